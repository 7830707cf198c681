/*
 * Plain holder for one user's profile: two id fields, true and login names, a picture address,
 * email, address, phone, sex and comp_info_id. Every field is a String, null until set, and every
 * accessor passes values through unchanged. Unlike most sibling value objects it does not
 * implement Serializable, so it cannot go where a Serializable is required, such as
 * Intent.putExtra(String, Serializable).
 */
package com.renlario.im.vo;

public class SameVo {
	/**
	 * uid and user_id are separate fields, and nothing here keeps them in step.
	 */
	private String uid;
	private String true_name;
	private String pic_addr;
	private String user_id;
	private String user_email;
	private String user_addr;
	private String comp_info_id;
	private String login_name;
	private String phone;
	/**
	 * Sex is kept as text; no encoding of its values is defined here.
	 */
	private String user_sex;
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getPic_addr() {
		return pic_addr;
	}
	public void setPic_addr(String pic_addr) {
		this.pic_addr = pic_addr;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getUser_addr() {
		return user_addr;
	}
	public void setUser_addr(String user_addr) {
		this.user_addr = user_addr;
	}
	public String getTrue_name() {
		return true_name;
	}
	public void setTrue_name(String true_name) {
		this.true_name = true_name;
	}
	public String getLogin_name() {
		return login_name;
	}
	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}
	public String getComp_info_id() {
		return comp_info_id;
	}
	public void setComp_info_id(String comp_info_id) {
		this.comp_info_id = comp_info_id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUser_sex() {
		return user_sex;
	}
	public void setUser_sex(String user_sex) {
		this.user_sex = user_sex;
	}
	public String getUser_email() {
		return user_email;
	}
	public void setUser_email(String user_email) {
		this.user_email = user_email;
	}
	
  
}
