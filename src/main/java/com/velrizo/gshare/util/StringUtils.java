/*
 * Static string helpers with no shared state: random alphanumeric ids, length capping, blank
 * checks and a one-line rendering of a map.
 */
package com.velrizo.gshare.util;

import java.util.Map;
import java.util.Random;

public class StringUtils {

	/**
	 * 产生随机流水号
	 * 
	 * @param length 生成随机字符串的长度
	 * @return 随机流水号
	 */
	public static String createFlowId(int length) {
		try {
			Random random = new Random();
			String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
			StringBuffer flowId = new StringBuffer();

			// A zero or negative length skips the loop and returns the empty string; each
			// character is drawn independently from the 62 listed letters and digits.
			for (int i = 0; i < length; i++) {
				flowId.append(chars.charAt(random.nextInt(chars.length())));
			}
			return flowId.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// The fallback is a decimal number whose length does not follow the requested length.
			return String.valueOf(new Random().nextLong() + 1);
		}
	}

	/**
	 * 截取指定字符串
	 * 
	 * @param str 字符串
	 * @param limit 截取长度,最大值
	 * @return 指定字符串
	 */
	public static String getSubString(String str, int limit) {
		if (str == null)
			return null;
		// A negative limit reaches substring for any non-null string and throws
		// StringIndexOutOfBoundsException.
		if (str.length() > limit) {
			return str.substring(0, limit);
		} else {
			return str;
		}
	}

	/**
	 * 检查字符串是否为空
	 * 
	 * @param str 字符串
	 * @return 是否为空
	 */
	public static boolean isEmpty(String str) {
		// Whitespace-only text counts as empty because of trim.
		return str == null || str.trim().length() <= 0;
	}

	public static String mapToString(Map<String, Object> map) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("( ");
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			buffer.append(key)
			.append(":")
			.append(value)
			.append(" , ");
		}
		// 去掉最后一个分隔符（空 map 时没有分隔符）
		int lastComma = buffer.lastIndexOf(",");
		// Only the final comma is removed, leaving its spaces: {a=1, b=2} in that iteration order
		// gives "( a:1 , b:2  )" and an empty map gives "( )".
		if (lastComma >= 0)
			buffer.deleteCharAt(lastComma);
		buffer.append(")");
		return buffer.toString();
	}
}
