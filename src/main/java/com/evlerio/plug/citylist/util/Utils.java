/*
 * Converts Chinese text to pinyin with pinyin4j. getPingYin builds a lowercase string with no
 * tones and writes ü as v. getHeadChar is built on getPingYin, so both use the same output format.
 */
package com.evlerio.plug.citylist.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 城市选择用到的拼音工具：汉字转拼音（小写、无声调）和取首字母。
 */
public class Utils {

	/**
	 * 汉字转拼音，如"北京"得到"beijing"；多音字取 pinyin4j 给出的第一个读音，非汉字原样保留。
	 */
	public static String getPingYin(String name) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder pinyin = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] readings = null;
			// Only characters from U+4E00 to U+9FA5 are looked up; digits, letters and everything
			// else go straight to the lowercase copy below.
			if (Character.toString(c).matches("[\\u4E00-\\u9FA5]")) {
				try {
					readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			}
			// A failed or empty lookup also keeps the character itself, lowercased, so the result
			// is never shorter than the input.
			if (readings != null && readings.length > 0) {
				pinyin.append(readings[0]);
			} else {
				pinyin.append(Character.toLowerCase(c));
			}
		}
		return pinyin.toString();
	}

	/**
	 * 取拼音首字母（大写），如"北京"得到"B"；空名字返回"#"。
	 */
	public static String getHeadChar(String name) {
		String pinyin = getPingYin(name);
		if (pinyin.length() == 0) {
			return "#";
		}
		return pinyin.substring(0, 1).toUpperCase();
	}
}
