/*
 * Holds an account string, the holder's true name and an id, all as strings. It is serializable
 * with a fixed serialVersionUID, so the version check on reading passes as long as this number is
 * kept.
 */
package com.renlario.im.vo.me.points.paytransfer;

import java.io.Serializable;

public class AliAccountVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String account;
    private String trueName;
    private String id;

    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public String getTrueName() { return trueName; }
    public void setTrueName(String trueName) { this.trueName = trueName; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
}
