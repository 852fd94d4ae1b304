/*
 * Builds a pinyin spelling one character at a time with pinyin4j: a character the library knows
 * adds its reading in lowercase without tone marks, an ASCII letter is kept lowercased, and
 * anything else, such as digits, spaces or punctuation, is dropped.
 */
package com.vallalia.yuepiao.city;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音：小写、不带声调，只保留字母，如 北京 → beijing
 */
public class PinYin {

	public static String getPinYin(String zhongwen) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes the vowel ü as the letter v, so the output stays within a to z.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		// A null argument throws NullPointerException here, before any character is converted.
		for (char c : zhongwen.toCharArray()) {
			try {
				// 多音字取第一个读音
				String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (pinyins != null && pinyins.length > 0) {
					sb.append(pinyins[0]);
				} else if (Character.isLetter(c) && c < 128) {
					sb.append(Character.toLowerCase(c));
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// The exception is caught per character, so only that character is skipped and the
				// rest of the string is still converted.
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
