/*
 * Plain bean for one group member, with no checks in any setter, so nulls and any int pass through
 * unchanged and unset fields read as null or 0.
 */
package com.renlario.im.app.ui.group;

/** A member of a group chat room as the server lists it: jid, name, face, role; kept per room (groupid). */
public class groupuseritem {
    private int id;
    private String userjid;
    private String username;
    private String userface;
    /**
     * Any int is accepted; this class gives no meaning to particular role values and checks none.
     */
    private int role;
    /**
     * Kept as a String, unlike the int id, so matching members to a room compares text.
     */
    private String groupid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserjid() {
        return userjid;
    }

    public void setUserjid(String userjid) {
        this.userjid = userjid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserface() {
        return userface;
    }

    public void setUserface(String userface) {
        this.userface = userface;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }
}
