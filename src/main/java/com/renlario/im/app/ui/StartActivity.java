/*
 * Launch screen that waits for DeepShare's in-app data callback and then routes the user by how
 * many times this app version has been opened. DeepShare.init runs in onStart with this activity
 * as listener. onFailed and onInappDataReturned both call IsFirstOpen, whatever the parameters
 * hold. IsFirstOpen keeps a per-version open count in the "count" preferences. A count of 0 opens
 * the welcome screen, any other count opens the main tab screen, and the count is then
 * incremented.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.singulariti.deepshare.DeepShare;
import com.singulariti.deepshare.listeners.DSInappDataListener;
import com.renlario.im.R;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.ui.IndexTabActivity;
import com.renlario.im.ui.WelcomeActivity;

import org.json.JSONObject;

public class StartActivity extends Activity implements DSInappDataListener {

	SharedPreferences preferences;

	@Override
	@SuppressLint("WorldReadableFiles")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
	}

	private void IsFirstOpen() {
		MyApplication application = (MyApplication) getApplication();
		preferences = getSharedPreferences("count", MODE_PRIVATE);
		// The key includes the local version, so each new version starts again at 0 and shows the
		// welcome screen on its first open.
		String key = application.getLocalVersion() + "_count";
		int count = preferences.getInt(key, 0);
		Logger.v("xdyLog.Show", key + ":" + count);
		if (count == 0) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), WelcomeActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), IndexTabActivity.class);
			startActivity(intent);
			finish();
		}

		SharedPreferences.Editor editor = preferences.edit();
		// finish does not end this method, so the incremented count is still committed after the
		// next screen is started.
		editor.putInt(key, ++count);
		editor.commit();

	}

	@Override
	protected void onStart() {
		super.onStart();
		DeepShare.init(this, "YOUR_DEEPSHARE_APP_ID", this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		DeepShare.onStop();
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		// Stores the new intent so later getIntent calls return it.
		super.setIntent(intent);
	}

	@Override
	public void onFailed(String arg0) {
		Logger.v("xdyLog.H5", "DeepShare Failed");
		IsFirstOpen();
	}

	@Override
	public void onInappDataReturned(JSONObject params) {
		try {
			Logger.v("xdyLog.H5", "params:" + params);
			if (params != null && params.has("name")) {
				IsFirstOpen();
			} else {
				IsFirstOpen();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
