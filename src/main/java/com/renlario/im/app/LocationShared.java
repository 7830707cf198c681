/*
 * One instance per process holds a single editor of the "location" preferences. The setters only
 * stage values and commitLoc writes them together, so nothing is saved until commitLoc is called.
 */
package com.renlario.im.app;

import android.content.Context;
import android.content.SharedPreferences;

/** The last location of the user (address, latitude, longitude), kept in the preferences. */
public class LocationShared {
	private static LocationShared instance;
	private final SharedPreferences.Editor editor;

	private LocationShared(Context context) {
		// The application context is used so that the singleton does not keep an activity alive.
		editor = context.getApplicationContext().getSharedPreferences("location", Context.MODE_PRIVATE).edit();
	}

	public static synchronized LocationShared getInstance(Context context) {
		if (instance == null) instance = new LocationShared(context);
		return instance;
	}

	public void setLocationaddr(String addr) { editor.putString("locationaddr", addr); }
	public void setLocationlat(String lat) { editor.putString("locationlat", lat); }
	public void setLocationlon(String lon) { editor.putString("locationlon", lon); }

	public void commitLoc() { editor.commit(); }
}
