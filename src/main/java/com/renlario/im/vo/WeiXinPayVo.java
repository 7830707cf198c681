/*
 * Holds only the out_trade_no value, with accessors named after the underscored field, as a
 * Serializable bean.
 */
package com.renlario.im.vo;

import java.io.Serializable;

/**
 * WeiXinPayVo
 */
public class WeiXinPayVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String out_trade_no;

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

}
