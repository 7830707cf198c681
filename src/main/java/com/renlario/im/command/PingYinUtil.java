/*
 * Turns Chinese text into lowercase, toneless pinyin with pinyin4j, either as whole syllables run
 * together or as the first letter of each; both public methods go through convert.
 */
package com.renlario.im.command;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音(pinyin4j)
 */
public class PingYinUtil {

	/**
	 * 全拼, 小写无声调; 非汉字原样保留. null 得 "".
	 */
	public static String getPingYin(String inputString) {
		return convert(inputString, false);
	}

	/**
	 * 每个汉字拼音的首字母, 小写; 非汉字原样保留. null 得 "".
	 */
	public static String converterToFirstSpell(String chines) {
		return convert(chines, true);
	}

	private static String convert(String s, boolean first) {
		if (s == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü is written as v in the output.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			String[] py = null;
			// Chars up to 128 are copied without a lookup. Above that, a char pinyin4j can't map,
			// or one whose lookup throws, is copied as it is too.
			if (c > 128) {
				try {
					py = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (Exception e) {
					py = null;
				}
			}
			if (py != null && py.length > 0) {
				// Only the first reading of a character is used. For example, 中国 gives zhongguo in
				// full and zg as initials.
				sb.append(first ? py[0].substring(0, 1) : py[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
