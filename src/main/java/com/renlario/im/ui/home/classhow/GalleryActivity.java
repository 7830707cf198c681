/*
 * Shows one album's photos in a staggered grid that pages in from the server, and lets the user
 * add photos, filter by date, batch-delete or open a photo. Loading starts from initData through
 * the grid's load-more mechanism, which reaches getPhotoList. Each reply may refresh the album
 * info (title, intro and which title buttons show) and appends a page to the adapter, using the
 * adapter's item count as the next offset. The adapter holds the batch-selection flag, which the
 * title buttons, back press and add button all check and reset. Camera or picker results go on to
 * AddPhotoActivity, and lists returned from editing, adding or viewing replace or patch the grid;
 * mIsModified then makes back press report RESULT_OK to the caller.
 */
package com.renlario.im.ui.home.classhow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.AddPhotoUtils;
import com.torvalio.common.FormatUtil;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.ActionSheetDialog;
import com.torvalio.widget.ShapedImageView;
import com.torvalio.widget.grid.XStaggeredGridView;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.ui.adapter.ViewHolder;
import com.renlario.im.vo.DateVo;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.home.classhow.GalleryInfoVo;
import com.renlario.im.vo.home.classhow.PhotoListVo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 相册列表
 *
 */
@ContentView(R.layout.activity_classhow_gallery)
public class GalleryActivity extends BaseActivity implements XStaggeredGridView.IXListViewListener {
	public static final String TAG = "GalleryActivity";
	/**
	 * These request codes share one branch in onActivityResult, so they must differ from
	 * AddPhotoUtils.ADD_PHOTO_CAMERA and ADD_PHOTO_LOCAL, since a switch rejects duplicate case
	 * labels.
	 */
	public static final int REQUEST_TO_ADD_PHOTO = 4;
	public final static int REQUEST_EDIT = 1;
	public static final int REQUEST_DELETE_PHOTO = 11;

	@ViewInject(R.id.xsgv_classhow)
	private XStaggeredGridView mXsgv;
	@ViewInject(R.id.iv_classhow_add)
	private ImageView mIvAdd;
	@ViewInject(R.id.et_gallery_intro)
	private EditText mEtGalleryIntro;

	private Context mContext = this;
	private UserInfoVo mUserInfo;
	private PaintApi mApi;
	private GalleryAdapter mAdapter;
	private ImageOptions options;
	private GalleryInfoVo mGalleryInfo;

	private String mAlbumId;
	/**
	 * Page size sent with each request; a reply holding fewer photos than this marks the list as
	 * fully loaded.
	 */
	private int mPageCount = 10;
	/**
	 * Set whenever photos are added, deleted or reloaded; on leaving, it makes the activity return
	 * RESULT_OK so the caller can refresh.
	 */
	private boolean mIsModified = false;
	private ActionSheetDialog mDialog;
	private String selDate;
	/**
	 * Date filter sent with every page request, where empty means all dates; changing it also
	 * clears the adapter so paging restarts at offset 0.
	 */
	private String selectDate = "";
	private static final String KEY_PHOTO_FILE = "KEY_PHOTO_FILE";
	private AddPhotoUtils addPhotoUtils = new AddPhotoUtils();
	/**
	 * Created in initCameraDir only when the server allows management; the camera result clears
	 * and reuses it, while the picker result replaces it.
	 */
	private List<PhotoInfo> mPhotoList;

	/**
	 * Puts the album id in the intent and starts the activity only when start is true; the intent
	 * is returned either way, so a caller can use startActivityForResult instead.
	 */
	public static Intent getStartIntent(Context context, boolean start, String albumId) {
		Intent intent = new Intent(context, GalleryActivity.class);
		intent.putExtra("albumId", albumId);
		if (start) {
			context.startActivity(intent);
		}
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output path, because the activity may be recreated while the camera
		// app runs and the camera result reads that path.
		if (savedInstanceState != null) {
			addPhotoUtils.mPhotoAbsPath = savedInstanceState.getString(KEY_PHOTO_FILE);
		}
		// Installs a VM policy built from a fresh builder, replacing the current one before any
		// file Uri is used.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
		// initData must run before addListener, because the click handler uses mAdapter and
		// mDialog, which initData creates.
		initData();
		baseInit();
		addListener();
	}

	private void addListener() {
		mIvAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving batch mode first clears the selections and restores the title button
				// labels before the source sheet opens.
				if (mAdapter.isBatchSelectionMode()) {
					mAdapter.setBatchSelectionMode(false);
				}
				mDialog.removeAllSheetItems().setTitle(R.string.action_sheet_dialog_title).addSheetItem(R.string.from_camera, null, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						addPhotoUtils.openCamera(GalleryActivity.this);
					}
				}).addSheetItem(R.string.from_gallery, null, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						addPhotoUtils.openPhoto(GalleryActivity.this, 0, 20);
					}
				}).show();
			}
		});
	}

	private void initData() {
		mUserInfo = getUserInfoVo();

		mAlbumId = getIntent().getStringExtra("albumId");
		mApi = new PaintApi();
		options = XUtilsBitmapFactory.getImageOptions(this);

		mXsgv.setXListViewListener(this);
		mXsgv.setPullRefreshEnable(false);
		mXsgv.setPullLoadEnable(true);
		mAdapter = new GalleryAdapter();
		mXsgv.setAdapter(mAdapter);
		// Pull-to-refresh is off, so onRefresh stays empty; paging is driven only through
		// load-more.
		mXsgv.startLoadMore();
		mDialog = new ActionSheetDialog(mContext).builder().setCancelable(true);
	}

	@Override
	protected void initTitle() {
		setBtnBack();
	}

	@Override
	public void onBackPressed() {
		// While batch mode is on, back only leaves that mode; a later press leaves the screen.
		if (mAdapter.isBatchSelectionMode()) {
			mAdapter.setBatchSelectionMode(false);
		} else {
			if (mIsModified) {
				setResult(RESULT_OK);
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void titleBtnRight() {
		// In batch mode the right button deletes. After confirming with the selected count, it
		// collects ids without removing items; they are removed only once the server accepts, in
		// batchDelPhoto.
		if (mAdapter.isBatchSelectionMode()) {
			if (mAdapter.getSelectedCount() <= 0) {
				showToast("请选择照片!");
				return;
			}
			new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(
					getString(R.string.del_pic_msg, mAdapter.getSelectedCount() + ""))
					.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							batchDelPhoto(mAdapter.deleteSelectedItem(false));
						}
					}).setNegativeButton(R.string.cancel, null).show();
		} else {
			// Outside batch mode the sheet offers editing the album (answered as REQUEST_EDIT) or
			// entering batch mode, which is refused when the grid is empty.
			mDialog.removeAllSheetItems().setTitle(null).addSheetItem("编辑相册", "", null, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					Intent intent = new Intent(mContext, GalleryInfoActivity.class);
					intent.putExtra("isEdit", true);
					if (null != mGalleryInfo) {
						intent.putExtra("galleryInfo", mGalleryInfo);
					}
					startActivityForResult(intent, REQUEST_EDIT);
				}
			}).addSheetItem("批量管理删除", "", null, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					if( mAdapter.getCount() == 0 ){
						showToast("没有照片可以删除");
					} else {
						mAdapter.setBatchSelectionMode(true);
					}
				}
			}).show();
		}
	}

	@Override
	protected void titleBtnRight2() {
		if (mAdapter.isBatchSelectionMode()) {
			mAdapter.setBatchSelectionMode(false);
		} else {
			// Without dates from the server there is nothing to filter by, so no sheet is shown.
			if (mGalleryInfo.getDateList() == null || mGalleryInfo.getDateList().size() <= 0) {
				return;
			}
			mDialog.removeAllSheetItems().setTitle("选择日期");
			// The "全部" item comes first at index 0, so date i sits at sheet index i + 1; the
			// listeners treat which as that index and map it back with which - 1. For example,
			// which 2 selects dateList index 1.
			mDialog.addSheetItem("全部", "", null, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					if (0 == which) {
						selectDate = "";
						// Clearing the adapter drops the offset to 0, because getPhotoList uses
						// the item count as the start index.
						mAdapter.removeAll();
						getPhotoList();
					}
				}
			});
			for (int i = 0; i < mGalleryInfo.getDateList().size(); i++) {
				DateVo vo = JSON.parseObject(mGalleryInfo.getDateList().get(i), DateVo.class);
				mDialog.addSheetItem(vo.getDateName(), "", null, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						if (0 == which) {
							selectDate = "";
						} else {
							DateVo vo = JSON.parseObject(mGalleryInfo.getDateList().get(which - 1), DateVo.class);
							selectDate = vo.getDateName();
						}
						mAdapter.removeAll();
						getPhotoList();
					}
				});
			}
			mDialog.show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_PHOTO_FILE, addPhotoUtils.mPhotoAbsPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {

			// Used only by the camera and picker branches to hand photos to AddPhotoActivity.
			Intent intent = new Intent(mContext, AddPhotoActivity.class);

			switch (requestCode) {
			case REQUEST_EDIT:
			case REQUEST_TO_ADD_PHOTO:
			case REQUEST_DELETE_PHOTO:
				if (null != data) {
					@SuppressWarnings("unchecked")
					List<PhotoListVo> list = (List<PhotoListVo>) data.getSerializableExtra("list");
					// A size change means photos were added or removed, so the whole list is
					// replaced and marked modified; for example, 12 shown and 11 returned. With
					// equal sizes, the items are taken to match by position and only the praise
					// flag is copied.
					int len = mAdapter.getCount();
					if (len != list.size()) {
						mIsModified = true;
						mAdapter.removeAll();
						mAdapter.addList(list);
					} else {
						for (int i = 0; i < len; i++) {
							String isPraised = list.get(i).getIsPraised();
							PhotoListVo vo = mAdapter.getItem(i);
							vo.setIsPraised(isPraised);
						}
					}
				} else {
					// With no list returned, the grid is emptied and reloaded from offset 0.
					mIsModified = true;
					mAdapter.removeAll();
					mXsgv.startLoadMore();
				}
				break;
			case AddPhotoUtils.ADD_PHOTO_CAMERA:
				// photo taken with the camera
				Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.fromFile(new File(addPhotoUtils.mPhotoAbsPath)));
				sendBroadcast(intent1);
				PhotoInfo info = new PhotoInfo();
				info.setPath_absolute(addPhotoUtils.mPhotoAbsPath);
				// Exactly one photo, the camera file, is passed to AddPhotoActivity.
				mPhotoList.clear();
				mPhotoList.add(info);
				intent.putExtra("photoList", (Serializable) mPhotoList);
				intent.putExtra("albumId", mAlbumId);
				startActivityForResult(intent, REQUEST_TO_ADD_PHOTO);
				break;
			case AddPhotoUtils.ADD_PHOTO_LOCAL:
				// photos picked from the gallery
				mPhotoList = (List<PhotoInfo>) data.getSerializableExtra("ImageList");
				intent.putExtra("photoList", (Serializable) mPhotoList);
				intent.putExtra("albumId", mAlbumId);
				startActivityForResult(intent, REQUEST_TO_ADD_PHOTO);
				break;
			}
		} else if (GalleryInfoActivity.RESULT_DELETE_ALBUM == resultCode) {
			setResult(resultCode);
			finish();
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		getPhotoList();
	}

	/** 批量删除 */
	private void batchDelPhoto(String photosId) {
		// An empty or null id string means nothing was selected, which is the case where
		// deleteSelectedItem returns null.
		if (!checkNetWork() || TextUtils.isEmpty(photosId)) {
			return;
		}

		mApi.batchDelPhoto(mContext, mUserInfo.getUserId(), photosId, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);

				if (ErrorCode.isError(mContext, t)) {
					return;
				}

				showToast("删除成功");
				mIsModified = true;
				// Passing true makes deleteSelectedItem remove the selected items locally, now
				// that the server has accepted.
				mAdapter.deleteSelectedItem(true);
				mAdapter.setBatchSelectionMode(false);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showToast("删除失败，请稍后重试");
			}
		});
	}

	private void getPhotoList() {
		if (!checkNetWork()) {
			// Stops the footer's loading state, which would otherwise stay active after an early
			// return.
			mXsgv.stopLoadMore();
			return;
		}

		// The offset is the number of items already shown; after two full pages it is "20".
		String index = String.valueOf(mAdapter.getCount());
		if (TextUtils.isEmpty(mAlbumId)) {
			return;
		}
		mApi.getPhotoList(mContext, mUserInfo.getUserId(), mAlbumId, selectDate, index, mPageCount + "",
				new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				mXsgv.stopLoadMore();

				if (ErrorCode.isError(mContext, t)) {
					return;
				}

				String data = ErrorCode.getObjectData(t);
				// Empty data or "0" means the server has nothing more, so the footer shows that
				// all items have loaded.
				if (TextUtils.isEmpty(data) || data.equals("0")) {
					mXsgv.setFooterLoadAll();
					return;
				}

				String infoStr = ErrorCode.getObject(data, "info");
				if (!TextUtils.isEmpty(infoStr)) {
					mGalleryInfo = JSON.parseObject(infoStr, GalleryInfoVo.class);

					// A value of "1" enables management: it shows the add button and the "管理"/"筛选"
					// buttons, except in batch mode, where they keep the "删除"/"取消" labels. It also
					// prepares mPhotoList. A value of "0" hides the manage button but keeps the
					// filter.
					if ("1".equals(mGalleryInfo.getShowMagBtn())) {
						initCameraDir();
						if (!mAdapter.isBatchSelectionMode()) {
							setTitleRight2("筛选");
							setTitleRight("管理");
						}
						mIvAdd.setVisibility(View.VISIBLE);
					} else if ("0".equals(mGalleryInfo.getShowMagBtn())) {
						getBtnTitleRight().setVisibility(View.GONE);
						setTitleRight2("筛选");
						getBtnTitleRight2().setVisibility(View.VISIBLE);
						mIvAdd.setVisibility(View.GONE);
					}

					setTitleContent(mGalleryInfo.getAlbumName());
					mEtGalleryIntro.setText(mGalleryInfo.getAlbumIntro());
				}

				String photoListStr = ErrorCode.getObject(data, "photoList");
				if (!TextUtils.isEmpty(photoListStr)) {
					List<PhotoListVo> list = JSON.parseArray(photoListStr, PhotoListVo.class);

					// A short page, for example 7 photos when 10 were asked for, is the last one.
					if (list.size() < mPageCount) {
						mXsgv.setFooterLoadAll();
					}
					mAdapter.addList(list);

				} else {
					mXsgv.setFooterLoadAll();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				mXsgv.stopLoadMore();
				showToast(strMsg);
			}
		});
	}

	private void initCameraDir() {
		if (mPhotoList == null) {
			mPhotoList = new ArrayList<>();
		}
	}

	/**
	 * Adapter over the PhotoListVo items in lists; it owns the batch-selection flag and cached
	 * height ratios for photos whose size is unknown.
	 */
	private class GalleryAdapter extends ObjectBaseAdapter<PhotoListVo> {
		/**
		 * Random ratios are cached by position so an item keeps its height each time it is
		 * rebound.
		 */
		private SparseArray<Double> mPosHeightRatios = new SparseArray<>();

		/** whether open batch selection mode */
		private boolean mIsBatchSelectionMode = false;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.item_classhow_gallery, position);
			convertView = holder.getConvertView();

			final PhotoListVo vo = getItem(position);

			ShapedImageView siv = (ShapedImageView) holder.getView(R.id.siv_photo);
			ImageView ivSelected = (ImageView) holder.getView(R.id.iv_select);

			if (mIsBatchSelectionMode) {
				ivSelected.setVisibility(View.VISIBLE);
				ivSelected.setSelected(vo.isSelected());
			} else {
				ivSelected.setVisibility(View.GONE);
			}

			siv.setHeightRatio(getPosHeightRatio(vo.getPhotoUrl(), position));
			XUtilsBitmapFactory.display(siv, vo.getPhotoUrl(), R.drawable.ic_classhow_def, options);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In batch mode a tap toggles the selection. Otherwise it opens the viewer
					// with the full list and position, whose result comes back as
					// REQUEST_DELETE_PHOTO.
					if (mIsBatchSelectionMode) {
						vo.setSelected(!vo.isSelected());
						notifyDataSetChanged();
					} else {
						Intent intent = new Intent(mContext, GalleryPicShowActivity.class);
						intent.putExtra("list", (Serializable) lists);
						intent.putExtra("mGalleryInfo", mGalleryInfo);
						intent.putExtra("index", position);
						startActivityForResult(intent, REQUEST_DELETE_PHOTO);
					}
				}
			});
			return convertView;
		}

		/**
		 * open/ close batch selection mode
		 * @param isOpenMode true if open mode
		 */
		public void setBatchSelectionMode(boolean isOpenMode) {
			mIsBatchSelectionMode = isOpenMode;

			// Closing the mode clears every selection and restores the normal labels; opening it
			// relabels the buttons as cancel and delete.
			if (isOpenMode == false) {
				for (PhotoListVo vo : lists) {
					vo.setSelected(false);
				}
				setTitleRight2("筛选");
				setTitleRight("管理");
			} else {
				setTitleRight2("取消");
				setTitleRight("删除");
			}
			notifyDataSetChanged();
		}

		public boolean isBatchSelectionMode() {
			return mIsBatchSelectionMode;
		}

		/**
		 * get selected item count.
		 */
		public int getSelectedCount() {
			int count = 0;
			// Outside batch mode the count is 0, even if items still carry a selected flag.
			if (mIsBatchSelectionMode) {
				for (PhotoListVo vo : lists) {
					if (vo.isSelected()) {
						count++;
					}
				}
			}

			return count;
		}

		/**
		 * 获取选中item的id, 并删除item
		 * @param isNeedDelete true if need delete item
		 */
		public String deleteSelectedItem(boolean isNeedDelete) {
			// Returns null when there is nothing to delete, which batchDelPhoto treats as a no-op.
			if (!mIsBatchSelectionMode || getSelectedCount() <= 0) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			Iterator<PhotoListVo> it = lists.iterator();
			while (it.hasNext()) {
				PhotoListVo vo = it.next();
				if (vo.isSelected()) {
					// The ids are joined with commas and the trailing comma is dropped, so "5,9,"
					// becomes "5,9". With isNeedDelete false the list stays unchanged.
					sb.append(vo.getPhotoId() + ",");
					if (isNeedDelete) {
						it.remove();
					}
					Log.d(TAG, lists.toString());
				}
			}
			notifyDataSetChanged();
			return sb.deleteCharAt(sb.lastIndexOf(",")).toString();
		}

		/**
		 * get image view height/ width ratio
		 * @param photoUrl image url
		 * @param position item position
		 * @return ratio
		 */
		private double getPosHeightRatio(String photoUrl, int position) {
			if (!TextUtils.isEmpty(photoUrl)) {
				// Width and height are read from the URL's parameters, and the ratio is height /
				// width; for example, height=600 and width=400 give 1.5.
				String strHeight = FormatUtil.getValueByName(photoUrl, "height");
				String strWidth = FormatUtil.getValueByName(photoUrl, "width");
				if( TextUtils.isEmpty(strWidth) || TextUtils.isEmpty(strHeight)){
					// Without a size, a random ratio in [1.0, 1.5) is cached per position, with 0
					// serving as the marker for "not yet cached".
					double ratio = mPosHeightRatios.get(position, Double.valueOf(0));
					if (ratio == 0) {
						ratio = 1.0 + new Random().nextDouble() / 2;
						mPosHeightRatios.append(position, ratio);
					}
					return ratio;
				}
				else {
					return Double.valueOf(strHeight) / Double.valueOf(strWidth);
				}
			}
			// An empty URL gives a square cell.
			return 1.0;
				
		}
	}

}
