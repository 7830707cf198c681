/*
 * Stores one remembered login account as a row of tb_loginusers through xUtils column annotations,
 * keyed by phone. The password-remembering, last-user and auto-login flags are strings rather than
 * booleans. Their getters return "0" when the column is null, which the existing comments treat as
 * the off state.
 */
package com.renlario.im.vo;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 登录用户vo
 *
 */
@Table(name = "tb_loginusers")
public class LoginUserVo implements Serializable {
    private static final long serialVersionUID = -1L;

    /**
     * isId = true makes phone the row key, so two stored accounts cannot share a phone number.
     */
    @Column(name = "phone", isId = true)
    private String phone;
    @Column(name = "password")
    private String password;
    /**
     * Only null is mapped to "0" by the getters; any other stored string, such as "1", is returned
     * as is, so callers compare strings.
     */
    @Column(name = "isrememberpassword")
    private String isrememberpassword;
    @Column(name = "islast")
    private String islast;
    @Column(name = "isauto")
    private String isauto;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIsrememberpassword() {
        // 默认是不记住密码
        return isrememberpassword == null ? "0" : isrememberpassword;
    }

    public void setIsrememberpassword(String isrememberpassword) {
        this.isrememberpassword = isrememberpassword;
    }

    public String getIslast() {
        // 默认不是上次登录用户
        return islast == null ? "0" : islast;
    }

    public void setIslast(String islast) {
        this.islast = islast;
    }

    public String getIsauto() {
        // 默认不自动登录
        return isauto == null ? "0" : isauto;
    }

    public void setIsauto(String isauto) {
        this.isauto = isauto;
    }

}
