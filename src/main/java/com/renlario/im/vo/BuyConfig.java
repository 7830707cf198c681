/*
 * Plain mutable pair of int credit and value, both zero until set.
 */
package com.renlario.im.vo;

public class BuyConfig {

	private int credit;
	private int value;
	
	public int getCredit() {
		return credit;
	}
	
	public int getValue() {
		return value;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public void setValue(int value) {
		this.value = value;
	}
	
}
