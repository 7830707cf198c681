/*
 * Raw comparator that orders strings by pinyin, with null treated as "#". A non-String argument
 * makes the cast throw ClassCastException.
 */
package com.renlario.im.command;

import java.util.Comparator;

public class PinyinComparator2 implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		String l = (String)lhs;
		String r = (String)rhs;
		if (null == l) {
			l = "#";
		}
		if (null == r) {
			r = "#";
		}
		return PingYinUtil.getPingYin(l)
				.compareTo(PingYinUtil.getPingYin(r));
	}

}
