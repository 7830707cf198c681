/*
 * Lists DIY works in a staggered grid with pull-to-refresh and paged load-more, and lets the user
 * start a new work from the camera, the gallery or a draft. A "tag" extra picks the mode: "0"
 * browses all works (optionally filtered by a category string), "1" shows the user's own works
 * with long-press delete, and "2" shows favorites. Each page comes from PaintApi, is URL-decoded,
 * is parsed into DiyInfoVo items and is appended to MyAdapter. Photos from the camera or gallery
 * become a PhotoInfo list that is handed to DiyEditActivity. A child screen that returns result
 * code 1 makes the grid reload from offset 0.
 */
package com.renlario.im.ui.teach.diy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.FileTool;
import com.torvalio.common.FormatUtil;
import com.torvalio.common.PermissionUtils;
import com.torvalio.common.ToastUtil;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.ActionSheetDialog;
import com.torvalio.widget.ShapedImageView;
import com.torvalio.widget.grid.DynamicHeightImageView;
import com.torvalio.widget.grid.XStaggeredGridView;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.photo.SelectMultiplePhotoActivity;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.teach.diy.DiyInfoVo;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/*
 * 临摹DIY
 */
@ContentView(R.layout.diy_layout)
public class DiyListActivity extends BaseActivity implements XStaggeredGridView.IXListViewListener {
	public static final String TAG = "DiyListActivity";
	@ViewInject(R.id.listView)
	private XStaggeredGridView listView;
	/**
	 * Read once in onCreate; its user id goes with every list and delete request.
	 */
	private UserInfoVo userInfoVo;
	private MyAdapter listAdapter;
	/**
	 * Built in the constructor, before onCreate, and shared by every cover and avatar load in the
	 * adapter.
	 */
	private ImageOptions options;
	/**
	 * List mode sent to the server and checked by the title, the back handling and the long-press
	 * handling. It defaults to "0" when the starting intent carries no "tag".
	 */
	private String tag="0";

	@ViewInject(R.id.adddiy)
	private ImageView ivAddDiy;
	/**
	 * Names an int extra holding a string resource id; that string is both the title and the
	 * server-side category filter.
	 */
	public static final String KEY_SORT_RES_ID = "sortResId";

	public DiyListActivity() {
		options = XUtilsBitmapFactory.getImageOptions(this);
	}

	/**
	 * Only the category id is put in the intent, so tag stays "0" and the list is filtered by that
	 * category.
	 */
	public static void startBySort(Context context, int sortResId) {
		Intent intent = new Intent(context, DiyListActivity.class);
		intent.putExtra(KEY_SORT_RES_ID, sortResId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending camera path after the activity is recreated, so a PHOTO_CAMERA
		// result can still find the file; onSaveInstanceState writes this value.
		if (savedInstanceState != null && savedInstanceState.getString("photoNameString") != null) {
			photoNameString = savedInstanceState.getString("photoNameString");
			currCameraPhotoFile = new File(photoNameString);
		}
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());// 用空策略替换默认策略，向第三方应用传递file://路径时不再抛出异常
		builder.detectFileUriExposure();
		userInfoVo = getUserInfoVo();
		// tag is read before initData starts loading, so the first request already carries the
		// right mode.
		tag = this.getIntent().getExtras().getString("tag", tag);
		baseInit();
		initData();
		addListener();
		// An empty cameraDir makes the camera action show a toast instead of launching the camera.
		cameraDir = FileTool.getExternalCacheDir(this, "Camera");
	}

	/**
	 * No separate first fetch is made here; startLoadMore begins loading, and with the adapter
	 * empty the load-more offset is 0.
	 */
	private void initData() {
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);// 加载更多
		listView.setPullRefreshEnable(true);// 刷新
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
		listView.startLoadMore();
	}

	@Override
	protected void initTitle() {
		setBtnBack();
		// Only the default mode keeps the add button, sets mDiyTypeName and shows the right-hand
		// pocket button. In modes "1" and "2" mDiyTypeName stays null, so detail screens opened
		// there get a null type name.
		if (tag.equals("1")) {
			setTitleContent("我发布的");
			ivAddDiy.setVisibility(View.GONE);
		} else if (tag.equals("2")) {
			setTitleContent("我的收藏");
			ivAddDiy.setVisibility(View.GONE);
		} else {
			// A missing extra reads as 0 and falls back to R.string.diy_title.
			int resId = this.getIntent().getIntExtra(KEY_SORT_RES_ID, 0);
			if (resId == 0) {
				resId = R.string.diy_title;
			}

			mDiyTypeName = getResources().getString(resId);
			setTitleContent(mDiyTypeName);
			setTitleRight("口袋");
		}

	}

	@Override
	protected void titleBtnBack() {
		// In mode "1" the caller gets RESULT_OK with pubTag "1". onKeyDown does the same for
		// hardware keys, so both exit paths report it.
		if (tag.equals("1")) {
			Intent intent = new Intent();
			intent.putExtra("pubTag", "1");
			DiyListActivity.this.setResult(RESULT_OK, intent);
		}
		super.titleBtnBack();
	}

	private void addListener() {

		ivAddDiy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionSheetDialog dialog = new ActionSheetDialog(
						DiyListActivity.this).builder().setTitle(
								R.string.action_sheet_dialog_title);
				dialog.addSheetItem(R.string.from_camera,
						ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

							@Override
							public void onClick(int which) {
								// Taking a photo needs both camera and storage permission; a
								// denial only shows the returned tip.
								PermissionUtils.checkPermission(getActivity(),
										new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }, new PermissionUtils.CheckResult() {

											@Override
											public void success() {
												/**************用intent启动拍照*****************/
												if (TextUtils.isEmpty(cameraDir)) {
													showToast("sd卡不可用");
												} else {
													String filename = FileTool.createFileName("IMG_", ".jpg");
													currCameraPhotoFile = new File(
															cameraDir, filename);
													// The path is also kept as a String because only
													// that form is saved in the instance state.
													photoNameString = cameraDir + filename;

													Logger.d(TAG, "照片保存路径："
															+ photoNameString);
													Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
													intent.putExtra("output", Uri.fromFile(currCameraPhotoFile));
													startActivityForResult(
															intent, PHOTO_CAMERA);//采用ForResult打开
												}

											}

											@Override
											public void fail(String errorTip) {
												ToastUtil.showShortTime(getActivity(), errorTip);
											}
										});
							}
						});
				dialog.addSheetItem(R.string.from_gallery,
						ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

							@Override
							public void onClick(int which) {
								PermissionUtils.checkPermission(getActivity(),
										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new PermissionUtils.CheckResult() {
											@Override
											public void success() {
												Intent intent = new Intent();
												intent.putExtra("count", "0");
												intent.setClass(DiyListActivity.this,
														SelectMultiplePhotoActivity.class);
												startActivityForResult(intent,
														PHOTO_LOCAL);
											}

											@Override
											public void fail(String errorTip) {
												ToastUtil.showShortTime(getActivity(), errorTip);
											}
										});
							}
						});
				// Drafts open with DIY_DRAFT, which the result switch does not handle; only a
				// result code of 1 from it causes a refresh.
				dialog.addSheetItem("从草稿箱选取", "", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {

							@Override
							public void onClick(int which) {
								Intent intent = new Intent(DiyListActivity.this, DiyDraftListActivity.class);
								startActivityForResult(intent, DIY_DRAFT);
							}
						});
				dialog.show();
			}
		});
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		// The pocket screen's result is handled the same way: only result code 1 refreshes the
		// list.
		startActivityForResult(new Intent(DiyListActivity.this, PocketActivity.class), DIY_POCKET);
	}

	/******************** List ********************/
	@Override
	public void onRefresh() {
		getDiyList(true);
	}

	@Override
	public void onLoadMore() {
		getDiyList(false);
	}

	/**
	 * Every response path and the no-network path call this, so the refresh header and load-more
	 * footer always stop spinning.
	 */
	private void stopLoad() {
		listView.setRefreshDateTime();
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * 当前操作为产品类型
	 */
	private String mDiyTypeName;

	// 得到Diy列表数据
	private void getDiyList(final boolean isRefresh) {
		// Without a network no request is sent, and the spinners are stopped at once.
		if (!checkNetWork()) {
			this.stopLoad();
			return;
		}

		// A refresh asks from 0; load-more asks from the current count. For example, with 20 items
		// shown, offset "20" and page size "10" fetch items 20–29.
		int offset = 0;
		if (!isRefresh) {
			offset = listAdapter.getCount();
		}

		// 仅在默认列表且指定了分类时按分类名过滤
		String sortName = null;
		int sortResId;
		// The category filter applies only in mode "0" with a non-zero resource id; the assignment
		// inside the condition captures that id.
		if ("0".equals(tag) && (sortResId = this.getIntent().getIntExtra(KEY_SORT_RES_ID, 0)) != 0) {
			sortName = getString(sortResId);
		}

		new PaintApi().getDiyListAction(this, null, userInfoVo.getUserId(),
				offset + "", "10", tag, sortName,
				new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						stopLoad();
						if (ErrorCode.isError(null, t)) {
							return;
						}
						// 处理数据
						String dataJson = ErrorCode.getObjectData(t);
						try {
							// The payload is URL-decoded before parsing. If decoding fails, the
							// undecoded text is parsed instead.
							dataJson = URLDecoder.decode(dataJson, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						List<DiyInfoVo> list = JSON.parseArray(dataJson, DiyInfoVo.class);
						// Old items are cleared only after a successful response, so a failed
						// refresh leaves the current grid in place.
						if (isRefresh) {
							listAdapter.removeAll();
						}
						listAdapter.addList(list);
						// A short page marks the end; for example, 7 items disables further
						// loading. A final page of exactly 10 leaves loading on until a later,
						// shorter page arrives.
						if (list.size() < 10) {
							listView.setFooterLoadAll();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						stopLoad();
					}

				});
	}

	// 得到Diy详情
	private void getDiyDetail(final String goodsId, final String diyTypeName) {
		DiyDetailActivity.getStartIntent(getActivity(), true, goodsId, diyTypeName);
	}

	// 作品删除
	public void workDelete(final int position, String goodsId) {
		if (!checkNetWork()) {
			return;
		}

		new PaintApi().workDeleteAction(this, userInfoVo.getUserId(), goodsId,
				new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// Unlike the list request, the activity is passed here, so error handling
						// gets a context.
						if (ErrorCode.isError(DiyListActivity.this, t)) {
							return;
						}
						listAdapter.removeObject(listAdapter.getItem(position));
						showToast("删除成功");
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);

					}

				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (tag.equals("1")) {
			Intent intent = new Intent();
			intent.putExtra("pubTag", "1");
			DiyListActivity.this.setResult(RESULT_OK, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 内部类
	 */
	static class ViewHolder {

		/**
		 * Looks each row view up once per inflated row; getView then keeps the holder as the row's
		 * tag so recycled rows skip the lookups.
		 */
		public static ViewHolder getInstance(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.ll_detail = (LinearLayout) convertView
					.findViewById(R.id.detaillayout);
			holder.imgUrl = (DynamicHeightImageView) convertView
					.findViewById(R.id.imgUrl);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.siv_head = (ShapedImageView) convertView
					.findViewById(R.id.headimg);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.readNum = (TextView) convertView.findViewById(R.id.readNum);
			return holder;
		}

		public TextView title;
		public ShapedImageView siv_head;
		public TextView name;
		public TextView readNum;
		public LinearLayout ll_detail;
		public DynamicHeightImageView imgUrl;

	}

	class MyAdapter extends ObjectBaseAdapter<DiyInfoVo> {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				// Inflates without a parent, so the grid itself sizes the row.
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.diy_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			// 绑定数据
			try {
				this.bindView(viewHolder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(final ViewHolder viewHolder, final int position,
							  View convertView) {
			final DiyInfoVo diyInfoVo = this.getItem(position);

			// 封面
			String faceUrl = diyInfoVo.getFaceUrl();
			// The height ratio is set before the image loads, so the cell has its final height
			// while the placeholder shows.
			double ratio = FormatUtil.getRatio(faceUrl, false);
			viewHolder.imgUrl.setHeightRatio(ratio);
			XUtilsBitmapFactory.display(viewHolder.imgUrl,
					diyInfoVo.getFaceUrl(), R.drawable.df_pic, options);

			// 标题
			String title = diyInfoVo.getTitle();
			// Both branches set text and visibility because rows are recycled; otherwise a
			// previous item's title could remain.
			if (!TextUtils.isEmpty(title)) {
				viewHolder.title.setText(title);
				viewHolder.title.setVisibility(View.VISIBLE);
			} else {
				viewHolder.title.setText("");
				viewHolder.title.setVisibility(View.GONE);
			}

			// 头像
			String headUrl = diyInfoVo.getHeadUrl();
			XUtilsBitmapFactory.display(viewHolder.siv_head, headUrl,
					R.drawable.default_avatar, options);

			// 昵称
			String nickName = diyInfoVo.getNickName();
			if (!TextUtils.isEmpty(nickName)) {
				viewHolder.name.setText(nickName);
				viewHolder.name.setVisibility(View.VISIBLE);
			} else {
				viewHolder.name.setText("");
				viewHolder.name.setVisibility(View.GONE);
			}

			String readNum = diyInfoVo.getReadNum();
			// An empty read count shows "0" rather than the recycled row's old value.
			if (!TextUtils.isEmpty(readNum)) {// 观看次数
				viewHolder.readNum.setText(readNum);
			} else {
				viewHolder.readNum.setText("0");
			}

			// Listeners are replaced on every bind, so they always point at the item currently in
			// the row.
			viewHolder.ll_detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getDiyDetail(diyInfoVo.getGoodsId(), mDiyTypeName);
				}
			});

			viewHolder.ll_detail.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Delete is offered only in mode "1", but returning true consumes the long
					// press in every mode, so no click fires after it.
					if (DiyListActivity.this.tag.equals("1")) {
						new AlertDialog.Builder(DiyListActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
								.setMessage(getString(R.string.del_msg, "作品"))
								.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												workDelete(position,
														diyInfoVo.getGoodsId());
											}
										}).setNegativeButton(R.string.cancel, null).show();
					}
					return true;
				}
			});
		}

	}

	/********************
	 * 进入作品编辑操作
	 ********************/
	public static final int DIY_DETAIL = 2;// 详情
	public static final int DIY_EDIT = 3;// 编辑动态
	public static final int DIY_DRAFT = 4;// 动态草稿
	/**
	 * Request codes must stay distinct, because onActivityResult tells the launched screens apart
	 * by these values.
	 */
	public static final int PHOTO_LOCAL = 1;// 本地
	public static final int PHOTO_CAMERA = 5;// 相机拍摄
	public static final int DIY_POCKET = 6;// 口袋

	/**
	 * Set just before the camera launches and read when its result returns.
	 */
	private File currCameraPhotoFile;
	private String photoNameString;

	private String cameraDir;
	/**
	 * Holds the photos handed to DiyEditActivity. A gallery result replaces it; a camera result
	 * empties it and adds the single new photo.
	 */
	private List<PhotoInfo> list = new ArrayList<>();

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the path here is what lets onCreate rebuild currCameraPhotoFile if the system
		// destroys the activity while the camera is open.
		outState.putString("photoNameString", photoNameString);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择返回
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case PHOTO_LOCAL:// 本地选取
				// Only the first returned photo is marked chosen; for example, three photos become
				// [true, false, false].
				list = (List<PhotoInfo>) data.getSerializableExtra("ImageList");
				for (int i = 0; i < list.size(); i++) {
					if (i == 0) {
						list.get(i).setChoose(true);
					} else {
						list.get(i).setChoose(false);
					}
				}
				/******** 跳转到进行编辑界面 ********/
				Intent intent = new Intent(DiyListActivity.this,
						DiyEditActivity.class);
				intent.putExtra("list", (Serializable) list);
				startActivityForResult(intent, DiyListActivity.DIY_EDIT);
				break;
			case PHOTO_CAMERA:// 相机拍摄
				Uri fileUri = Uri.fromFile(currCameraPhotoFile); //转化为uri
				// The media-scanner broadcast makes the new photo appear in the device gallery.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
				PhotoInfo photoInfo = new PhotoInfo();// 新建对象
				photoInfo.setPath_absolute(photoNameString);// 获取绝对路径
				photoInfo.setPath_file("file://" + photoNameString);
				photoInfo.setChoose(true);
				// removeAll of the list itself empties it.
				list.removeAll(list);
				list.add(photoInfo);

				/******** 跳转到进行编辑界面 ********/
				intent = new Intent(DiyListActivity.this, DiyEditActivity.class);
				intent.putExtra("list", (Serializable) list);

				startActivityForResult(intent, DiyListActivity.DIY_EDIT);

			default:
				break;
			}
		} else if (resultCode == 1) {
			getDiyList(true);
		}
	}

	/**
	 * 读取照片exif信息中的旋转角度
	 *
	 * @param path 照片路径
	 * @return 角度
	 */
	public static int getBitmapDegree(String path) {
		// Only the EXIF 90, 180 and 270 rotations give non-zero values. Normal, missing or
		// mirrored orientations and read errors all give 0.
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 将图片按照某个角度进行旋转
	 *
	 * @param bm     需要旋转的图片
	 * @param degree 旋转角度
	 * @return 旋转后的图片
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		// If createBitmap runs out of memory, returnBm stays null and the input is returned
		// unrotated. The input is recycled only when a different bitmap came back, so a source
		// that createBitmap hands back itself is never recycled.
		Bitmap returnBm = null;
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

}
