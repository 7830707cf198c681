/*
 * Sorts customers by the pinyin form of the name TextdescTool gives. A null or empty name becomes
 * "#" before conversion, and the results are compared with String.compareTo.
 */
package com.renlario.im.command;

import android.text.TextUtils;

import com.renlario.im.vo.CustomerVo;

import java.util.Comparator;

public class PinyinComparator implements Comparator<CustomerVo> {

	@Override
	public int compare(CustomerVo lhs, CustomerVo rhs) {
		String l = TextdescTool.getCusName(lhs);
		String r = TextdescTool.getCusName(rhs);
		if (TextUtils.isEmpty(l)) {
			l = "#";
		}
		if (TextUtils.isEmpty(r)) {
			r = "#";
		}
		return PingYinUtil.getPingYin(l)
				.compareTo(PingYinUtil.getPingYin(r));
	}

}
