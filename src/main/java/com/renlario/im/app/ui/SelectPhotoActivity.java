package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;

/**
 * Adds a photo to the child's growth record: hands on to AddPhotoActivity (tag "1", the growth
 * record), which picks, names and uploads it for the stored child, the same sid the callers send.
 */
public class SelectPhotoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, AddPhotoActivity.class);
		intent.putExtra("tag", "1");
		startActivity(intent);
		finish();
	}
}
