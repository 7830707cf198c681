/*
 * Lets the user record a short video, preview it and upload it, then hands the uploaded URLs back
 * to the caller. Tapping the record button checks audio, camera and storage permissions and opens
 * DiyCameraActivity with the chosen quality and a length limit. Its result under request code 0
 * supplies the file path, which is stored in filename and drawn as a thumbnail. The play icon and
 * the upload button both read that filename. The upload button also reads quality and asks for
 * confirmation before a high-quality upload off Wi-Fi. up() drives a loading dialog through the
 * upload callbacks and, on success, finishes with RESULT_OK and the URLs as extras.
 */
package com.renlario.im.ui.teach.diy;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.PermissionUtils;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.FileServerApi;
import com.renlario.im.photo.util.NetUtil;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.VideoPlayActivity;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 秒拍
 * */
@ContentView(R.layout.activity_secondphotos)
public class RecordVideoActivity extends BaseActivity{
	public static final String TAG = "RecordVideoActivity";

	@ViewInject(R.id.imgvw_thumb) ImageView imgvw_thumb;   // 秒拍视频截图
	@ViewInject(R.id.imgvw_play) ImageView imgvw_play;             // 播放图标

	private int quality = 0;	// 选择画质，0为普通画质，1为高清画质
	private String filename;	// 录制的视频地址
	/**
	 * User id read from the application's user info in onCreate; up() sends it with every upload.
	 */
	private String uid;
	private final int time = 30; //秒拍时间30s
	/**
	 * A single Toast built in onCreate and reused through setText, so onCreate must run before any
	 * handler that shows it.
	 */
	private Toast mToast;

	/**
	 * Uploads the recorded file, with callers checking first that it exists. Progress and outcome
	 * arrive through the callback below, which shows, updates and cancels the shared loading
	 * dialog.
	 */
	public void up(File file){
		FileServerApi fileServerApi = new FileServerApi();
		fileServerApi.uploadVideo(uid, file, new Callback.ProgressCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Logger.v(TAG, "onSuccess:"+result);
				// A null payload from ErrorCode.getObjectData ends here with the dialog already
				// cancelled and the activity still open, so the user can upload again.
				String datas = ErrorCode.getObjectData(result);
				getLoadingDialog().cancel();
				if (datas == null) return;
				String videoUrl = JSON.parseObject(datas).getString("photoUrl");		// 视频URL
				String otherUrl = JSON.parseObject(datas).getString("otherUrl");
				String videoPreview = JSON.parseObject(datas).getString("videoPreview");
				// The caller receives the three fields under the keys url, otherUrl and
				// videoPreview, together with RESULT_OK.
				Intent intent = new Intent();
				intent.putExtra("url", videoUrl);
				intent.putExtra("otherUrl", otherUrl);
				intent.putExtra("videoPreview", videoPreview);
				setResult(RESULT_OK, intent);
				finish();
				mToast.setText("上传成功!");
				mToast.setDuration(Toast.LENGTH_LONG);
				mToast.show();
			}
			@Override
			public void onFinished() {
				Logger.v(TAG, "onFinished");
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				Logger.v(TAG, "onError");
				getLoadingDialog().cancel();
				showToast("上传视频失败，请稍后再试！");
			}
			@Override
			public void onCancelled(Callback.CancelledException arg0) {
				Logger.v(TAG, "onCancelled");
			}
			@Override
			public void onWaiting() {
				Logger.v(TAG, "onWaiting");
			}
			@Override
			public void onStarted() {
				Logger.v(TAG, "onStarted");
				getLoadingDialog().setMessage("正在上传...");
				getLoadingDialog().setCancelable(false);
				getLoadingDialog().setCanceledOnTouchOutside(false);
				getLoadingDialog().show();
			}
			@Override
			public void onLoading(long total, long current, boolean arg2) {
				// The percentage comes from bytes sent and is truncated by the int cast: 512 of
				// 2048 gives 0.25, shown as 25%.
				float t = (float) current/(float) total;
				int pro = (int) (t*100);
				getLoadingDialog().setMessage("正在上传  "+pro+"%...");
				Logger.v(TAG, current+"/"+total+"("+pro+"%)");
			}
		});
	}

	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent("秒拍");
	}

	@Override
	protected void titleBtnBack() {
		super.titleBtnBack();
		// Back also reports RESULT_OK but with no intent, so the caller gets no url extra in that
		// case.
		setResult(RESULT_OK);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		uid = ((MyApplication)getApplication()).getUserInfoVo().getUid();

		imgvw_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(filename)) return;
				if (new File(filename).exists()) {
					String path = filename.indexOf("file://")!=-1 ? filename:"file://"+filename;
					VideoPlayActivity.start(RecordVideoActivity.this, path, "", "");
				}
			}
		});
		mToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		baseInit();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the value passed as the last argument to DiyCameraActivity.go. The
		// recorder returns the saved path under the extra key data, and that path also feeds the
		// play and upload buttons.
		if (requestCode == 0 && resultCode == RESULT_OK){
			imgvw_play.setVisibility(View.VISIBLE);
			filename = data.getStringExtra("data");
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filename,MediaStore.Images.Thumbnails.MICRO_KIND);		// 根据录制的视频获取缩略图
			imgvw_thumb.setImageBitmap(bitmap);
		}
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_photo:
			PermissionUtils.checkPermission(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO,
					Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
					new PermissionUtils.CheckResult() {
				@Override
				public void success() {
					// The limit passed to the recorder depends on quality: 300 for normal quality,
					// and the 30 held in time for high quality.
					int time1 = time;
					if (quality == 0) time1 = 300;
					DiyCameraActivity.go(RecordVideoActivity.this, quality, time1, 0);
				}

				@Override
				public void fail(String tip) {
					showToast(tip);
				}
			});

			break;
		case R.id.rdbtn_quality_low:
			quality = 0;
			break;
		case R.id.rdbtn_quality_high:
			// Off Wi-Fi the user is only warned; high quality is still selected.
			if (!NetUtil.isWifi(RecordVideoActivity.this)){
				mToast.setText("建议在Wifi状态下进行高清秒拍!");
				mToast.setDuration(Toast.LENGTH_LONG);
				mToast.show();
			}
			quality = 1;
			break;
		case R.id.btn_update:
			// An empty path and a missing file both give the same prompt to record first.
			if(!TextUtils.isEmpty(filename)){
				final File file = new File(filename);
				if (file.exists()){
					// 高清画质且非Wifi时先确认再上传
					if (quality == 1 && !NetUtil.isWifi(RecordVideoActivity.this)){
						new AlertDialog.Builder(RecordVideoActivity.this)
								.setMessage("确定在没有Wifi情况下上传高清视频!")
								.setTitle("温馨提示")
								.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										up(file);
									}
								}).setNegativeButton(R.string.cancel, null).create().show();
					}else{
						up(file);
					}
				}else{
					mToast.setText("请先进行秒拍!");
					mToast.setDuration(Toast.LENGTH_LONG);
					mToast.show();
				}
			}else{
				mToast.setText("请先进行秒拍!");
				mToast.setDuration(Toast.LENGTH_LONG);
				mToast.show();
			}
			break;

			default:
				break;
		}
	}
}
