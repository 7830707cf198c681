/*
 * Lets the user collect photos from the camera or from a multi-select picker, shows them in a
 * four-column grid that ends in an add tile, then uploads them and submits their URLs. initData
 * fills mPhotoList from the launching intent and builds the adapter, and addListener builds the
 * add-tile click handler. onActivityResult appends picked photos to both mPhotoList and the
 * adapter. The right title button starts uploadPhoto, which sends one photo per request and chains
 * to the next index from its callback; after the last index, commitAddedPhoto submits all uploaded
 * URLs and finishes with RESULT_OK. mStartPos records where a failed run stopped, so the next
 * press resumes there.
 */
package com.renlario.im.ui.home.classhow;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;

import com.torvalio.common.FileTool;
import com.torvalio.common.FormatUtil;
import com.torvalio.common.PermissionUtils;
import com.torvalio.common.ToastUtil;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.ActionSheetDialog;
import com.torvalio.widget.ActionSheetDialog.OnSheetItemClickListener;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.FileServerApi;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi.ClientAjaxCallback;
import com.renlario.im.photo.SelectMultiplePhotoActivity;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.ui.adapter.ViewHolder;
import com.renlario.im.vo.SchoolConfigVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 添加图片
 */
@ContentView(R.layout.activity_photoselect)
public class AddPhotoActivity extends BaseActivity {
	public static final String TAG = AddPhotoActivity.class.getSimpleName();
	private Context mContext = this;
	private PhotoAdapter mAdapter;
	@ViewInject(R.id.gridview)
	private GridView mGv;
	private String mCameraDir;
	public static final int MAX_WIDTH = 640;
	public static final int REQUEST_TAKE_PHOTO = 1;
	public static final int REQUEST_FROM_ALBUM = 2;
	private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this); // 显示图片处理类
	private OnClickListener mAddPhotoListener;
	private static final String KEY_PHOTO_FILE = "KEY_PHOTO_FILE";
	private File mPhotoFile;
	private String mAlbumId;
	private UserInfoVo mUserInfoVo;
	public static final int MAX_HEIGHT = 853;
	private boolean mIsEdit;
	private List<PhotoInfo> mPhotoList;
	private int mStartPos = 0; // 从这个位置上传图片。当上传中断时，便于下次从此位置继续上传

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target path saved by onSaveInstanceState, so a camera result that
		// arrives after the activity was recreated still knows which file was written.
		if (savedInstanceState != null && savedInstanceState.getString(KEY_PHOTO_FILE) != null) {
			mPhotoFile = new File(savedInstanceState.getString(KEY_PHOTO_FILE));
		}
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
		// initData must run first because it creates the adapter and reads the intent extras;
		// mAddPhotoListener is only read later, when getView renders the grid cells.
		initData();
		baseInit();
		addListener();
	}

	private void addListener() {
		mAddPhotoListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				new ActionSheetDialog(mContext).builder().setCancelable(true).setTitle(R.string.action_sheet_dialog_title)
						.addSheetItem(R.string.from_camera, null, new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								String[] permissionList = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
								PermissionUtils.checkPermission(getActivity(), permissionList, new PermissionUtils.CheckResult() {
									@Override
									public void success() {
										// Each capture gets a fresh file in the external cache
										// Camera directory; mPhotoFile keeps it until
										// onActivityResult reads it back.
										mPhotoFile = new File(mCameraDir, FileTool.createFileName("classhow_", ".jpg"));
										Uri uri = Uri.fromFile(mPhotoFile);
										Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
										intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
										startActivityForResult(intent, REQUEST_TAKE_PHOTO);
									}

									@Override
									public void fail(String errorTip) {
										ToastUtil.showShortTime(getActivity(), errorTip);
									}
								});
							}
						}).addSheetItem(R.string.from_gallery, null, new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								String[] permissionList = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
								PermissionUtils.checkPermission(getActivity(), permissionList, new PermissionUtils.CheckResult() {
									@Override
									public void success() {
										Intent intent = new Intent();
										intent.setClass(mContext, SelectMultiplePhotoActivity.class);
										startActivityForResult(intent, REQUEST_FROM_ALBUM);
									}

									@Override
									public void fail(String errorTip) {
										ToastUtil.showShortTime(getActivity(), errorTip);
									}
								});
							}
						}).show();
			}
		};
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mPhotoFile != null) {
			outState.putString(KEY_PHOTO_FILE, mPhotoFile.getAbsolutePath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker leaves both the list and the grid unchanged.
		if (Activity.RESULT_OK != resultCode) {
			return;
		}

		switch (requestCode) {
		case REQUEST_TAKE_PHOTO:
			// Relies on mPhotoFile being set by the camera branch above or restored in onCreate.
			Uri localUri = Uri.fromFile(mPhotoFile);
			Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
			// Asks the media scanner to index the new file so it shows up in the device gallery.
			sendBroadcast(localIntent);
			PhotoInfo photoInfo = new PhotoInfo();
			photoInfo.setPath_absolute(mPhotoFile.getAbsolutePath());
			mPhotoList.add(photoInfo);
			// getCount() - 1 is the add tile's index, and getView treats the last position as the
			// add tile, so new photos go in front of it; with 2 photos plus the tile, the count is
			// 3, the insert goes at 2 and the tile moves to 3.
			mAdapter.addObject(photoInfo, mAdapter.getCount() - 1);
			break;

		case REQUEST_FROM_ALBUM:
			@SuppressWarnings("unchecked")
			List<PhotoInfo> list = (List<PhotoInfo>) data.getSerializableExtra("ImageList");
			mPhotoList.addAll(list);
			mAdapter.addList(list, mAdapter.getCount() - 1);
			break;
		default:
			break;
		}
	}

	private class PhotoAdapter extends ObjectBaseAdapter<PhotoInfo> {
		private int mPhotoSize;

		public PhotoAdapter() {
			// A quarter of the screen width matches the four columns set in initData; on a 1080 px
			// wide screen, each cell is 270 px square.
			mPhotoSize = getResources().getDisplayMetrics().widthPixels / 4;
			// An empty PhotoInfo with no path acts as the trailing add tile.
			addObject(new PhotoInfo());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_add_photo, position);
			PhotoInfo photoInfo = getItem(position);
			View view = viewHolder.getConvertView();
			ImageView ivContent = (ImageView) viewHolder.getView(R.id.iv_content);
			LayoutParams layoutParams = ivContent.getLayoutParams();
			layoutParams.width = mPhotoSize;
			layoutParams.height = mPhotoSize;
			if (position == getCount() - 1) {
				ivContent.setImageResource(R.drawable.addphoto_btn);
				ivContent.setOnClickListener(mAddPhotoListener);
			} else {
				// Clears the listener because ViewHolder may hand back a view that was previously
				// the add tile.
				ivContent.setOnClickListener(null);
				XUtilsBitmapFactory.display(ivContent, photoInfo.getPath_absolute(), R.drawable.df_pic, options);
			}
			return view;
		}
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		mUserInfoVo = getUserInfoVo();
		mCameraDir = FileTool.getExternalCacheDir(this, "Camera");
		mGv.setNumColumns(4);
		mAdapter = new PhotoAdapter();
		mGv.setAdapter(mAdapter);
		mAlbumId = getIntent().getStringExtra("albumId");
		mIsEdit = getIntent().getBooleanExtra("isEdit", false);
		mPhotoList = (List<PhotoInfo>) getIntent().getSerializableExtra("photoList");
		if (mPhotoList != null) {
			// Photos passed in by the caller are placed ahead of the add tile; if none were
			// passed, an empty list is used so later size checks have a list to read.
			mAdapter.addList(mPhotoList, mAdapter.getCount() - 1);
		} else {
			mPhotoList = new ArrayList<>();
		}
	}

	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent("添加图片");
		setTitleRight("上传");
	}

	@Override
	protected void titleBtnRight() {
		// Only the add tile is showing, so there is nothing to upload.
		if (mPhotoList.size() == 0) {
			showToast("你还未添加图片");
			return;
		}

		// 只要mPhotoList的最后元素，photoURL值不为空，就不上传图片了（直接提交）
		int count = mPhotoList.size();
		// If the last photo already has a remote URL, an earlier run uploaded everything but the
		// commit did not finish, so only the commit is repeated. Otherwise, uploading resumes at
		// mStartPos.
		PhotoInfo optInfo = mPhotoList.get(count - 1);
		if (TextUtils.isEmpty(optInfo.getPhotoUrl())) {
			uploadPhoto(mStartPos);
		} else {
			commitAddedPhoto();
		}
	}

	/**
	 * 上传图片，一次一张
	 * 
	 * @param position 要上传的图片在列表中的位置
	 */
	private void uploadPhoto(final int position) {
		// This bounds check also ends the recursive chain once position passes the last index.
		if (mPhotoList.isEmpty() || position < 0 || position > mPhotoList.size() - 1) {
			return;
		}

		final PhotoInfo model = mPhotoList.get(position);
		String photoUrl = model.getPath_absolute();
		// A photo with no local path stops the chain before any dialog is shown.
		if (TextUtils.isEmpty(photoUrl)) {
			return;
		}

		showLoadingDialog();
		FileServerApi api = new FileServerApi();
		List<SchoolConfigVo> schoolConfigList = mUserInfoVo.getSchoolConfigList();
		String schoolName = null;
		// Only the first school config's name is sent; with no config, null is sent.
		if (schoolConfigList != null && !schoolConfigList.isEmpty()) {
			schoolName = schoolConfigList.get(0).getSchoolName();
		}
		api.classhowPicUpload(mUserInfoVo.getUid(), photoUrl, schoolName, new ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getLoadingDialog().setCancelable(false);
				// With 5 photos, mStartPos 0 and position 1, the message reads 共5张 … 第2张.
				getLoadingDialog().setMessage("共" + (mPhotoList.size() - mStartPos) + "张图片，正在上传第" + (position + 1) + "张...");
				if (!getLoadingDialog().isShowing()) {
					getLoadingDialog().show();
				}
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// On a server-reported error, the index is kept for the next retry and the chain
				// stops here.
				if (ErrorCode.isError(mContext, t)) {
					mStartPos = position;
					getLoadingDialog().dismiss();
					return;
				}

				String objdata = ErrorCode.getObjectData(t);
				if (TextUtils.isEmpty(objdata)) {
					getLoadingDialog().dismiss();
					mStartPos = position;
					showToast("上传第" + (position + 1) + "张图片失败");
				} else {
					// The stored remote URL is what titleBtnRight and commitAddedPhoto check to
					// tell uploaded photos from pending ones.
					String photoUrl = ErrorCode.getObject(objdata, "photoUrl");
					model.setPhotoUrl(photoUrl);
				}

				// Commit only after the last index; otherwise the next upload starts from inside
				// this callback, so requests run strictly one after another.
				if (position == mPhotoList.size() - 1) { // 上传完毕
					commitAddedPhoto();
				} else {
					uploadPhoto(position + 1);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				// The next press of the upload button restarts from this index instead of from 0.
				mStartPos = position;
				getLoadingDialog().dismiss();
				showToast("上传第" + (position + 1) + "张图片失败");
			}
		});
	}

	/**
	 * 提交已上传的图片
	 */
	private void commitAddedPhoto() {
		// Without a network, nothing is sent and the dialog left by the upload chain is not
		// dismissed here.
		if (!checkNetWork()) {
			return;
		}

		PaintApi api = new PaintApi();
		StringBuilder photosUrl = new StringBuilder();
		for (PhotoInfo photoInfo : mPhotoList) {
			String photoUrl = photoInfo.getPhotoUrl();
			String absolutePath = photoInfo.getPath_absolute();
			// Only photos that have both a local path and an uploaded URL are submitted; each
			// entry ends with a "|" separator.
			if (!TextUtils.isEmpty(photoUrl) && !TextUtils.isEmpty(absolutePath)) {
				String str = FormatUtil.appendWh(absolutePath, photoUrl) + "|";
				photosUrl.append(str);
			}
		}

		// Reached when no photo has an uploaded URL yet.
		if (photosUrl.length() == 0) {
			showToast("photosUrl为空");
			return;
		}

		// 去掉最后一个|
		int idx = photosUrl.lastIndexOf("|");
		// Removes only the trailing separator, so "a|b|" becomes "a|b".
		photosUrl.deleteCharAt(idx);

		api.commitAddedPhoto(mContext, mUserInfoVo.getUserId(), mAlbumId, photosUrl.toString(), new ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getLoadingDialog().setMessage("请稍后...");
				if (!getLoadingDialog().isShowing()) {
					getLoadingDialog().show();
				}
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getLoadingDialog().dismiss();
				if (ErrorCode.isError(mContext, t)) {
					return;
				}
				showToast("图片上传成功");
				// RESULT_OK tells the caller that the album gained photos.
				setResult(Activity.RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getLoadingDialog().dismiss();
				showToast("图片上传失败，请重试");
			}
		});
	}

	@Override
	protected void titleBtnBack() {
		// Back also reports RESULT_OK, so the caller gets OK whether or not anything was
		// committed.
		setResult(Activity.RESULT_OK);
		onBackPressed();
	}
}
