/*
 * Extends the location config with three string settings, two glory values and a VIP state, each
 * stored and returned unchanged with no default, so any that are unset read as null.
 */
package com.renlario.im.vo;

public class FindPartnerLocationConfigVo extends LocationConfigVo {

	private String gloryNumOne;// 荣耀值；升级条件也可通过此配置；我参与招募的活动
	private String gloryNumTwo;// 发起人；信任荣耀值 ； 我发起的活动
	private String vipState;// 0非vip用户，1vip用户；此处默认值；若为空；vip信息修改读取服务端

	public String getGloryNumOne() {
		return gloryNumOne;
	}

	public String getGloryNumTwo() {
		return gloryNumTwo;
	}

	public String getVipState() {
		return vipState;
	}

	public void setGloryNumOne(String gloryNumOne) {
		this.gloryNumOne = gloryNumOne;
	}

	public void setGloryNumTwo(String gloryNumTwo) {
		this.gloryNumTwo = gloryNumTwo;
	}

	public void setVipState(String vipState) {
		this.vipState = vipState;
	}
}
