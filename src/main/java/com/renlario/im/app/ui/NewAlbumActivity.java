package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.renlario.im.adapter.AlbumAdapter;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.FileServerApi;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.photo.SelectMultiplePhotoActivity;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.vo.AlbumVo;
import com.torvalio.common.FormatUtil;
import com.torvalio.image.XUtilsBitmapFactory;

import java.util.List;

/**
 * A new album of the growth record ("tag" "0") or a photo added to one of the class's albums
 * ("tag" "1": the album chosen, the photo picked with the photo picker, uploaded and added as the
 * class albums add photos), opened from GrowthVideoActivity.
 */
public class NewAlbumActivity extends BaseActivity {
	private final AlbumAdapter albums = new AlbumAdapter();
	private String photo; // the picked photo's path

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_album_layout);
		baseInit();
	}

	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent(getResources().getString(adding() ? R.string.add_photo : R.string.album_add));
		setTitleRight("保存");
		if (adding()) {
			showAlbumsAndPicker();
			return;
		}
		((TextView) findViewById(R.id.txt_name)).setText("相册名:");
	}

	private boolean adding() {
		return "1".equals(getIntent().getStringExtra("tag"));
	}

	/** The class's albums (as the album list loads them) to choose from; the picture opens the photo picker for one photo. */
	private void showAlbumsAndPicker() {
		findViewById(R.id.album_check_privacy).setVisibility(View.GONE);
		findViewById(R.id.album_edit_name).setVisibility(View.GONE);
		((TextView) findViewById(R.id.txt_name)).setText("相册:");
		Spinner spinner = (Spinner) findViewById(R.id.album_spinner);
		spinner.setVisibility(View.VISIBLE);
		spinner.setAdapter(albums);
		new PaintApi().getClassShowList(this, getUserInfoVo().getUserId(), getUserInfoVo().getClsId(), "", "0", "100", new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				String data = ErrorCode.getObjectData(t);
				if (!TextUtils.isEmpty(data) && !"0".equals(data)) albums.addList(JSON.parseArray(data, AlbumVo.class));
			}
		});
		findViewById(R.id.album_img_recover).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(NewAlbumActivity.this, SelectMultiplePhotoActivity.class).putExtra("maxpicsize", 1), 1);
			}
		});
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != 1 || resultCode != RESULT_OK) return;
		photo = ((List<PhotoInfo>) data.getSerializableExtra("ImageList")).get(0).getPath_absolute();
		XUtilsBitmapFactory.display((ImageView) findViewById(R.id.album_img_recover), photo);
	}

	/** Saves the album of the user's class through the class albums' call, or adds the photo to the album chosen. */
	@Override
	protected void titleBtnRight() {
		AlbumVo album = (AlbumVo) ((Spinner) findViewById(R.id.album_spinner)).getSelectedItem();
		if (!adding()) {
			new PaintApi().createGallery(this, getUserInfoVo().getUserId(), name(), "", getUserInfoVo().getClsId(), publicState(), new Saved());
		} else if (album == null) {
			showToast(getResources().getString(R.string.friend_album_no));
		} else if (photo == null) {
			showToast("你还未添加图片");
		} else {
			addPhoto(album);
		}
	}

	/** Uploads the photo as the class albums do (the school's name its mark), then adds its address, with its size, to the album. */
	private void addPhoto(final AlbumVo album) {
		getWaitDialog().setMessage("正在上传......");
		getWaitDialog().show();
		String school = getUserInfoVo().getSchoolConfigList() == null || getUserInfoVo().getSchoolConfigList().isEmpty() ? null : getUserInfoVo().getSchoolConfigList().get(0).getSchoolName();
		new FileServerApi().classhowPicUpload(getUserInfoVo().getUid(), photo, school, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (ErrorCode.isError(NewAlbumActivity.this, t)) {
					getWaitDialog().dismiss();
					return;
				}
				String url = ErrorCode.getObject(ErrorCode.getObjectData(t), "photoUrl");
				new PaintApi().commitAddedPhoto(NewAlbumActivity.this, getUserInfoVo().getUserId(), album.getAlbumId(), FormatUtil.appendWh(photo, url), new Saved());
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().dismiss();
				showToast("图片上传失败，请重试");
			}
		});
	}

	String name() {
		return ((EditText) findViewById(R.id.album_edit_name)).getText().toString();
	}

	/** Open to the parents ("1") unless ticked private. */
	String publicState() {
		return ((CheckBox) findViewById(R.id.album_check_privacy)).isChecked() ? "0" : "1";
	}

	/** A saved album (or photo) shows in the album list again, which its caller closed on leaving. */
	class Saved extends PanLvApi.ClientAjaxCallback {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			getWaitDialog().dismiss();
			if (ErrorCode.isError(NewAlbumActivity.this, t)) return;
			startActivity(new Intent(NewAlbumActivity.this, GrowthVideoActivity.class));
			finish();
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			getWaitDialog().dismiss();
			showToast("保存失败，请重试");
		}
	}
}
