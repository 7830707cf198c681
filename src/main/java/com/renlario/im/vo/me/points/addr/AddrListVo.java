/*
 * A short address row for a list, with an id, a single address string, phone, name and an int
 * type; it is serializable like AddrDetailVo.
 */
package com.renlario.im.vo.me.points.addr;

import java.io.Serializable;

public class AddrListVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String address;
    private String phone;
    private String trueName;
    /**
     * This int defaults to 0; the class attaches no meaning to its values and accepts any int.
     */
    private int type;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getTrueName() { return trueName; }
    public void setTrueName(String trueName) { this.trueName = trueName; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
