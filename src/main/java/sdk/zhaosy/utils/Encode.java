/*
 * URL-encodes text as UTF-8 for form parameters, and returns the text unchanged if that encoding
 * is rejected.
 */
package sdk.zhaosy.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 参数编码
 */
public class Encode {
	private static String key;

	public static void init(String key) {
		Encode.key = key;
	}

	public static String URLEncode(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}
}
