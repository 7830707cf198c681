/*
 * Records a short video through CameraActivity, shows its thumbnail with a play control, and
 * uploads the file through AlbumApi. On a successful upload it returns the file URL and the local
 * path to the caller as the activity result. The quality field, set by the two quality buttons,
 * decides the recording length and whether a Wi-Fi warning or confirmation appears. onClick
 * dispatches by view id, and filename links the recording result to playback and upload.
 */
package com.renlario.im.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.renlario.im.app.api.AlbumApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.photo.util.NetUtil;
import com.renlario.im.vo.UserInfoVo;

import java.io.File;
import java.io.FileNotFoundException;

import net.tsz.afinal.annotation.view.ViewInject;

public class SecondsPhotosActivity extends BaseActivity{
	/**
	 * 0 means low quality and 1 means high; low is the default until a quality button is clicked.
	 */
	private int quality = 0;
	@ViewInject(id = R.id.imgvw_play)
	ImageView imgvw_play;
	@ViewInject(id=R.id.imgvw_thumb)
	ImageView imgvw_thumb;
	private Toast mToast;
	private final int time = 30;
	private String uid;
	private String filename;
	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent("秒拍");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secondphotos);
		MyApplication application = (MyApplication)getApplication();
		UserInfoVo userinfo = application.getUserInfoVo();
		uid = userinfo.getUid();
		imgvw_play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(filename)){
					File file = new File(filename);
					if(file.exists()){
						Intent it = new Intent(Intent.ACTION_VIEW);
						it.setDataAndType(Uri.fromFile(file), "video/*");
						startActivity(it);
					}
				}
			}
		});
		// A single Toast is reused, so each new message replaces the text of the one on screen
		// instead of queuing another.
		mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		baseInit();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK is handled. The recorded path is read from the "data"
		// extra, and a micro-size thumbnail is made from it.
		if(requestCode ==0 && resultCode == RESULT_OK){
			imgvw_play.setVisibility(View.VISIBLE);
			filename = data.getStringExtra("data");
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filename, MediaStore.Video.Thumbnails.MICRO_KIND);
			imgvw_thumb.setImageBitmap(bitmap);
		}
	}
	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rdbtn_quality_low:
			quality = 0;
			break;
		case R.id.rdbtn_quality_high:
			if(!NetUtil.isWifi(this)){
				mToast.setText("建议在Wifi状态下进行高清秒拍!");
				mToast.setDuration(Toast.LENGTH_LONG);
				mToast.show();
			}
			quality = 1;
			break;
		case R.id.btn_photo:
			// The recording limit depends on quality. For example, quality 1 keeps 30 while
			// quality 0 raises it to 300, and the value is passed to CameraActivity with request
			// code 0.
			int totalTime = 30;
			if(quality==0){
				totalTime = 300;
			}
			CameraActivity.go(this,quality,totalTime,0);
			break;
		case R.id.btn_update:
			// An empty path and a missing file give the same prompt to record first.
			if(TextUtils.isEmpty(filename)){
				mToast.setText("请先进行秒拍!");
				mToast.setDuration(Toast.LENGTH_LONG);
				mToast.show();
				return;
			}
			final File file = new File(filename);
			if(!file.exists()){
				mToast.setText("请先进行秒拍!");
				mToast.setDuration(Toast.LENGTH_LONG);
				mToast.show();
				return;
			}
			// High quality without Wi-Fi needs confirmation, and the upload then runs only from
			// the positive button. The return stops the direct upload below from also firing.
			if(quality==1 && !NetUtil.isWifi(this)){
				new AlertDialog.Builder(this).setMessage("确定在没有Wifi情况下上传高清视频!").setTitle("温馨提示").setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						upload(file);			
					}
		        }).setNegativeButton(R.string.cancel, null).create().show();
				return;
			}
			upload(file);
			break;
		default:
			break;
		}
	}
	
	private void upload(final File file) {
		AlbumApi albumApi = new AlbumApi();
		try {
			// The wait dialog is shown on start and cancelled on both success and failure.
			albumApi.upload(uid, "4", file, new PanLvApi.ClientAjaxCallback() {
				@Override
				public void onStart() {
					super.onStart();
					getWaitDialog().setMessage("正在上传......");
					getWaitDialog().show();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					String data = ErrorCode.getData(getBaseContext(), t);
					getWaitDialog().cancel();
					if (data != null) {
						// The result carries the server's photoUrl and the local filename.
						// finish() is called before the toast, and the toast is still displayed
						// after the activity closes.
						String photoUrl = JSON.parseObject(data).getString("photoUrl");
						Intent intent = new Intent();
						intent.putExtra("url", photoUrl);
						intent.putExtra("filename", filename);
						setResult(RESULT_OK, intent);
						finish();
						mToast.setText("上传成功!");
						mToast.setDuration(Toast.LENGTH_LONG);
						mToast.show();
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					mToast.setText("上传失败!");
					mToast.setDuration(Toast.LENGTH_LONG);
					mToast.show();
					getWaitDialog().cancel();
				}
			});
		} catch (FileNotFoundException e) {
			// A FileNotFoundException from starting the upload is only printed, and the user sees
			// no message.
			e.printStackTrace();
		}
	}
}
