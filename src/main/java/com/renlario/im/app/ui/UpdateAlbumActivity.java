package com.renlario.im.app.ui;

import android.os.Bundle;
import android.widget.EditText;

import com.renlario.im.R;
import com.renlario.im.vo.AlbumVo;

/** An album of the growth record ("albumVo") to rename, opened from GrowthVideoActivity. */
public class UpdateAlbumActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_album_layout);
		baseInit();
		AlbumVo albumVo = (AlbumVo) getIntent().getSerializableExtra("albumVo");
		if (albumVo != null) ((EditText) findViewById(R.id.album_edit_name)).setText(albumVo.getAlbumName());
	}

	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent(getResources().getString(R.string.growth_record_growth_photo_tag));
	}
}
