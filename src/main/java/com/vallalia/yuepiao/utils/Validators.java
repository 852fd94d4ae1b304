/*
 * Checks a mainland resident identity card number in three steps: its shape (17 digits plus a
 * digit or X in either case, or 15 digits), a real birth date that is not later than now, and, for
 * 18 characters only, the check character. The first step that fails decides the message returned.
 */
package com.vallalia.yuepiao.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号码校验
 */
public class Validators {

	// ISO 7064 MOD 11-2 的加权因子和校验码
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * 校验大陆居民身份证号码，合法时返回""，否则返回错误说明
	 */
	public static String IDCardValidate(String idCard) {
		if (idCard == null) {
			return "身份证号码不能为空";
		}
		String birth;
		if (idCard.matches("\\d{17}[\\dXx]")) {
			birth = idCard.substring(6, 14);
		} else if (idCard.matches("\\d{15}")) {
			// A 15-digit number holds a six-digit birth date with a two-digit year, always read as
			// 19xx, so "850312" becomes "19850312".
			birth = "19" + idCard.substring(6, 12);
		} else {
			return "身份证号码应为15位数字，或17位数字加一位数字或X";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects impossible dates such as 19850230 instead of rolling them over
		// into March.
		sdf.setLenient(false);
		try {
			Date date = sdf.parse(birth);
			if (date.after(new Date())) {
				return "身份证号码中的出生日期无效";
			}
		} catch (ParseException e) {
			return "身份证号码中的出生日期无效";
		}
		if (idCard.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				// Subtracting '0' turns each digit character into its value; the pattern matched
				// above guarantees the first 17 characters are digits.
				sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
			}
			// The remainder indexes CHECK_CODES: remainder 0 expects '1' and remainder 2 expects
			// 'X'; upper-casing the last character lets a lowercase x match too.
			if (Character.toUpperCase(idCard.charAt(17)) != CHECK_CODES.charAt(sum % 11)) {
				return "身份证号码校验位错误";
			}
		}
		return "";
	}
}
