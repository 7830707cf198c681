/*
 * Wraps one head picture string; it is serializable so DiyDetailVo's rewardList of these can be
 * serialized.
 */
package com.renlario.im.vo.teach.diy;

import java.io.Serializable;

public class RewardHeadVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String headPic;

    public String getHeadPic() { return headPic; }
    public void setHeadPic(String headPic) { this.headPic = headPic; }
}
