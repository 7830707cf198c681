/*
 * Holds only the headPic of one rewardList entry in WonderfulDetailVo.
 */
package com.renlario.im.vo.teach.wonderfulsecond;

public class WonderfulRewardVo {
    private String headPic;

    public String getHeadPic() { return headPic; }
    public void setHeadPic(String headPic) { this.headPic = headPic; }
}
