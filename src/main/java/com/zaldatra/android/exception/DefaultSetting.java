/*
 * Lazily created singleton that gives the error-report upload base, the preferences file name and
 * the key prefix for unsent reports.
 */
package com.zaldatra.android.exception;

import com.renlario.im.MyApplication;
import com.renlario.im.R;

/**
 * Where error reports go and under which names unsent ones are kept.
 */
public class DefaultSetting {
	private static DefaultSetting instance;

	public static synchronized DefaultSetting getInstance() {
		if (instance == null) {
			instance = new DefaultSetting();
		}
		return instance;
	}

	public String getDEFAULT_UPLOAD_URL() {
		// Built on every call from the internet_ip string resource plus the report path.
		return MyApplication.getContext().getString(R.string.internet_ip) + "errorReport/";
	}

	public String getDEFAULT_SHAREDPREFERENCES_NAME() {
		return "error_recorder";
	}

	public String getDEFAULT_ERROR_PREFIX() {
		return "error_";
	}
}
