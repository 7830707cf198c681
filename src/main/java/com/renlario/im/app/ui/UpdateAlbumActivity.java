/*
 * Reuses the new-album form to rename an existing album. The inherited onCreate builds the form,
 * the album from the "albumVo" extra fills the name field, and saving commits the name and privacy
 * through the shared Saved callback.
 */
package com.renlario.im.app.ui;

import android.os.Bundle;
import android.widget.EditText;

import com.renlario.im.R;
import com.renlario.im.api.PaintApi;
import com.renlario.im.vo.AlbumVo;

/** An album of the growth record ("albumVo") to rename, opened from GrowthVideoActivity. */
public class UpdateAlbumActivity extends NewAlbumActivity {
	private AlbumVo albumVo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read after super.onCreate, since the name field exists only once the form's layout is
		// set.
		albumVo = (AlbumVo) getIntent().getSerializableExtra("albumVo");
		if (albumVo != null) ((EditText) findViewById(R.id.album_edit_name)).setText(albumVo.getAlbumName());
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		// Runs after the parent sets the title, replacing only the heading.
		setTitleContent(getResources().getString(R.string.growth_record_growth_photo_tag));
	}

	@Override
	protected void titleBtnRight() {
		new PaintApi().commitGalleryInfo(this, getUserInfoVo().getUserId(), albumVo.getAlbumId(), name(), null, publicState(), getUserInfoVo().getClsId(), new Saved());
	}
}
