package com.renlario.im;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The older screens' preference files: "config" for display settings, "core" for the session.
 */
public class SharedStorage {

	public static SharedPreferences getConfigSharedPreferences(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static SharedPreferences getCoreSharedPreferences(Context context) {
		return context.getSharedPreferences("core", Context.MODE_PRIVATE);
	}
}
