/*
 * One content item of a diy draft: DiyContentVo's val1 and val2 plus val3 and sortFlag, as a
 * separate serializable type.
 */
package com.renlario.im.vo.teach.diy;

import java.io.Serializable;

public class DraftContentVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String val1;
    private String val2;
    /**
     * sortFlag is a string, so sorting by it compares text, and "10" sorts before "9" unless
     * parsed.
     */
    private String sortFlag;
    private String val3;

    public String getVal1() { return val1; }
    public void setVal1(String val1) { this.val1 = val1; }
    public String getVal2() { return val2; }
    public void setVal2(String val2) { this.val2 = val2; }
    public String getSortFlag() { return sortFlag; }
    public void setSortFlag(String sortFlag) { this.sortFlag = sortFlag; }
    public String getVal3() { return val3; }
    public void setVal3(String val3) { this.val3 = val3; }
}
