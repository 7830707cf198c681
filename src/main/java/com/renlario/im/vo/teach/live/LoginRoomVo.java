/*
 * Holds the room figures returned on entering a live room: head count, applause count, chat count,
 * living time and a message id, all as strings. toString prints every field on one bracketed line,
 * which suits logging.
 */
package com.renlario.im.vo.teach.live;

import java.io.Serializable;

public class LoginRoomVo implements Serializable
{
    private static final long serialVersionUID = -6783629111402618983L;

    private String usertotalnum;//房间内人数

    private String applausenum; // 粉丝数

    private String chatnum;

    private String livingtime;

    /**
     * Like the other fields, it defaults to null and is stored without any format check.
     */
    private String messageid;

    public String getUsertotalnum() {
        return usertotalnum;
    }

    public void setUsertotalnum(String usertotalnum) {
        this.usertotalnum = usertotalnum;
    }

    public String getApplausenum() {
        return applausenum;
    }

    public void setApplausenum(String applausenum) {
        this.applausenum = applausenum;
    }

    public String getChatnum() {
        return chatnum;
    }

    public void setChatnum(String chatnum) {
        this.chatnum = chatnum;
    }

    public String getLivingtime() {
        return livingtime;
    }

    public void setLivingtime(String livingtime) {
        this.livingtime = livingtime;
    }

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    @Override
    public String toString() {
        // Null fields print as the text null. A new instance, for example, prints LoginRoomVo
        // [usertotalnum=null, applausenum=null, ...].
        return "LoginRoomVo [usertotalnum=" + usertotalnum + ", applausenum="
                + applausenum + ", chatnum=" + chatnum + ", livingtime="
                + livingtime + ", messageid=" + messageid + "]";
    }


}
