/*
 * Null and empty strings fail, as does any string with a character outside U+4E00 to U+9FA5, such
 * as a space or a Latin letter.
 */
package com.torvalia.venture.util;

public class RegularExpressions {

	/** 只含汉字的姓名 */
	public static boolean checkNameChinese(String name) {
		return name != null && name.matches("^[\\u4e00-\\u9fa5]+$");
	}
}
