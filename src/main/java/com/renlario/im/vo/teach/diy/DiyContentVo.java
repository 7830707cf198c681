/*
 * One content item of a diy post with two untyped strings, val1 and val2; it is serializable as an
 * element of DiyDetailVo's content list.
 */
package com.renlario.im.vo.teach.diy;

import java.io.Serializable;

public class DiyContentVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String val1;
    private String val2;

    public String getVal1() { return val1; }
    public void setVal1(String val1) { this.val1 = val1; }
    public String getVal2() { return val2; }
    public void setVal2(String val2) { this.val2 = val2; }
}
