package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;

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
		if ("1".equals(getIntent().getStringExtra("tag"))) return;
		setTitleRight("保存");
		((TextView) findViewById(R.id.txt_name)).setText("相册名:");
	}

	/** Saves the album of the user's class through the class albums' call. */
	@Override
	protected void titleBtnRight() {
		new PaintApi().createGallery(this, getUserInfoVo().getUserId(), name(), "", getUserInfoVo().getClsId(), publicState(), new Saved());
	}

	String name() {
		return ((EditText) findViewById(R.id.album_edit_name)).getText().toString();
	}

	/** Open to the parents ("1") unless ticked private. */
	String publicState() {
		return ((CheckBox) findViewById(R.id.album_check_privacy)).isChecked() ? "0" : "1";
	}

	/** A saved album shows in the album list again, which its caller closed on leaving. */
	class Saved extends PanLvApi.ClientAjaxCallback {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			if (ErrorCode.isError(NewAlbumActivity.this, t)) return;
			startActivity(new Intent(NewAlbumActivity.this, GrowthVideoActivity.class));
			finish();
		}
	}
}
