/*
 * Builds rows for list adapters: each call appends one new map holding the icon int under ICON and
 * the message under MSG to the given list.
 */
package com.renlario.im.command;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterUtil {
	private AdapterUtil() {
	}
	
	public static final String ICON = "ICON";
	public static final String MSG = "MSG";
	
	public static void putData(int icon, String msg,
			List<Map<String, Object>> data_index) {

		Map<String, Object> map = new HashMap<String, Object>();

		map.put(ICON, icon);
		map.put(MSG, msg);

		data_index.add(map);
	}
}
