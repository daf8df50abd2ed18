package com.ralreno.core.util;

// 字符串工具
public class StringUtils {

	// null转为空串
	public static String repNull(String str) {
		return str == null ? "" : str;
	}
}
