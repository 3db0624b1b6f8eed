package com.zalneren.chuanyue.utils;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.zalneren.chuanyue.common.LogHelper;

public class JsonUtils {
	private JsonUtils() {
	}

	/**
	 * Parses a UTF-8 JSON body into the given type; null when the body is missing or does not parse.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T json2bean(byte[] json, Type type) {
		if (json == null) {
			return null;
		}
		try {
			return (T) new Gson().fromJson(new String(json, "UTF-8"), type);
		} catch (Exception e) {
			LogHelper.d("JsonUtils", "unparsable body: " + e);
			return null;
		}
	}
}
