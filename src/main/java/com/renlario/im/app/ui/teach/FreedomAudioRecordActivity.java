package com.renlario.im.app.ui.teach;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.renlario.im.R;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.app.ui.adpater.AddMultiplePhotoAdapter;
import com.renlario.im.photo.SelectMultiplePhotoActivity;
import com.renlario.im.photo.bean.PhotoInfo;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Free recording over pictures: the pictures picked for the grid (uploaded with the recording),
 * and below them the record fragment, replaced by the finish fragment once a take is done.
 */
public class FreedomAudioRecordActivity extends BaseActivity {

	private static final int PHOTO_LOCAL = 1;

	@ViewInject(id = R.id.gridview)
	private GridView gridview;
	@ViewInject(id = R.id.add_img)
	private ImageView addImg;

	public AddMultiplePhotoAdapter gridAdapter;
	/** The file of the current take; the record fragment sets it, the finish fragment plays it. */
	public String recordFilepath;
	public FreedomAudioRecordFragment recordfragment;
	public FreedomAudioFinishFragment finishFragment = new FreedomAudioFinishFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freedom_audio_record_layout);
		baseInit();
		gridAdapter = new AddMultiplePhotoAdapter(this);
		gridview.setAdapter(gridAdapter);
		addImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FreedomAudioRecordActivity.this, SelectMultiplePhotoActivity.class);
				intent.putExtra("count", gridAdapter.getCount());
				startActivityForResult(intent, PHOTO_LOCAL);
			}
		});
		recordfragment = new FreedomAudioRecordFragment();
		getFragmentManager().beginTransaction().replace(R.id.content_fragment, recordfragment).commit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		setBtnBack();
		setTitleContent("自由录音");
	}

	/** Leaving asks first: the shown fragment's dialog deletes the take and closes the screen. */
	@Override
	protected void titleBtnBack() {
		if (finishFragment.isAdded()) {
			finishFragment.close_Dialog("确定放弃本次录音吗?");
		} else if (recordfragment != null && recordfragment.isAdded()) {
			recordfragment.close_Dialog("确定放弃本次录音吗?");
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		titleBtnBack();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == PHOTO_LOCAL && data != null) {
			gridAdapter.addList((List<PhotoInfo>) data.getSerializableExtra("ImageList"));
		}
	}

	/** The rotation the photo's EXIF orientation asks for, 0 if none or unreadable. */
	public int getBitmapDegree(String path) {
		return com.renlario.im.ui.teach.diy.DiyListActivity.getBitmapDegree(path);
	}

	/** A copy rotated by degree, as the upload action makes it. */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		return com.renlario.im.app.action.UploadAction.rotateBitmapByDegree(bm, degree);
	}
}
