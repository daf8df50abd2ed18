package com.ralreno.onloc.common.util;

import com.ralreno.core.util.StringUtils;

// 字符串工具，repNull 沿用 StringUtils
public class StringUtil extends StringUtils {

	// null或空串
	public static boolean isNull(String str) {
		return str == null || str.length() == 0;
	}
}
