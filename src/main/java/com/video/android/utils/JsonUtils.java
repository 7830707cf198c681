package com.video.android.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * JSON text to and from the maps the karaoke screens exchange with the data service.
 */
public class JsonUtils {

	public static String mapTojson(HashMap<String, Object> map) {
		return JSON.toJSONString(map);
	}

	public static String listTojson(List<HashMap<String, Object>> list) {
		return JSON.toJSONString(list);
	}

	/** Nested objects and arrays come back as maps and lists of maps. */
	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> mapToMap(String json) {
		JSONObject object = JSON.parseObject(json);
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (String key : object.keySet()) {
			Object value = object.get(key);
			if (value instanceof JSONObject) {
				value = mapToMap(((JSONObject) value).toJSONString());
			} else if (value instanceof List) {
				List<Object> items = new java.util.ArrayList<Object>();
				for (Object item : (List<Object>) value) {
					items.add(item instanceof JSONObject ? mapToMap(((JSONObject) item).toJSONString()) : item);
				}
				value = items;
			}
			map.put(key, value);
		}
		return map;
	}
}
