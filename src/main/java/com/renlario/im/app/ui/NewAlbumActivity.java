package com.renlario.im.app.ui;

import android.os.Bundle;

import com.renlario.im.R;

/** A new album of the growth record ("tag" "0") or a photo added to one ("tag" "1"), opened from GrowthVideoActivity. */
public class NewAlbumActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_album_layout);
		baseInit();
	}

	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent(getResources().getString("1".equals(getIntent().getStringExtra("tag")) ? R.string.add_photo : R.string.album_add));
	}
}
