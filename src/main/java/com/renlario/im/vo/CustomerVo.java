/*
 * Serializable person record stored as a row of the local friends table through afinal, with an
 * int id and the profile kept as strings. clone gives a field-by-field copy. Since every field is
 * a String or an int, changing a field of the copy leaves the original as it was.
 */
package com.renlario.im.vo;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * CustomerVo
 */
public class CustomerVo implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	/**
	 * A plain int column; the table's key is uid, not this field.
	 */
	private int id;
	private String name;
	private String head;
	private String background;
	// the key of the local friends table (FriendListAction), where the chat lists look friends up by uid
	@Id(column = "uid")
	private String uid;
	private String phone;
	private String sex;
	private String childName;
	private String friend;
	private String parentName;
	/**
	 * birthday, height, weight and salary are strings, so any arithmetic or date use needs parsing
	 * by the caller.
	 */
	private String birthday;
	private String height;
	private String interest;
	private String profession;
	private String qq;
	private String salary;
	private String sign;
	private String weight;
	private String headattest;
	/**
	 * speakName is a separate field from name, each has its own setter, and neither is derived
	 * from the other.
	 */
	private String speakName;
	// "1" 家长; agent, vip: "1" when the person is one
	private String customertype;
	/**
	 * agent and vip are strings rather than booleans, so a test compares text. Writing it as
	 * "1".equals(vip) also copes with a null value.
	 */
	private String agent;
	private String vip;
	private String local;
	private String online;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	/**
	 * This value is the table key, so saving two records with the same uid addresses one row.
	 */
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public String getFriend() {
		return friend;
	}

	public void setFriend(String friend) {
		this.friend = friend;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getSalary() {
		return salary;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	/**
	 * A shallow copy through Object.clone: fields are copied by value, and the copy shares the
	 * same immutable String objects.
	 */
	@Override
	public CustomerVo clone() {
		try {
			return (CustomerVo) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen while the class implements Cloneable, so the exception is
			// rethrown as an error rather than declared.
			throw new AssertionError(e);
		}
	}

	public String getHeadattest() {
		return headattest;
	}

	public void setHeadattest(String headattest) {
		this.headattest = headattest;
	}

	public String getSpeakName() {
		return speakName;
	}

	public void setSpeakName(String speakName) {
		this.speakName = speakName;
	}

	public String getCustomertype() {
		return customertype;
	}

	public void setCustomertype(String customertype) {
		this.customertype = customertype;
	}

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}
}
