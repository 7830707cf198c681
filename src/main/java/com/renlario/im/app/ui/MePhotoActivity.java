/*
 * Shows the head photos of a set of children and parents as two grids and lets the user replace
 * any of them. The RelationVo passed in the intent fills both grids, and tapping a cell records
 * which list and position was chosen in isParent and mposition. An action sheet then offers
 * viewing the photo large, taking a photo or picking one from the gallery. ImageInfoAction returns
 * the picture through its listener to selectPhoto, which resizes it and uploads it with AlbumApi.
 * On success the returned URL is written into the tapped item and then sent with the member's id
 * and type through upImgUrl.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.ActionSheetDialog;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.torvalio.image.ImageInfoAction;
import com.renlario.im.app.api.AlbumApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PaintApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.control.DialogMultSelect;
import com.renlario.im.app.ui.common.BitmapUtils;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.me.ChildrenVo;
import com.renlario.im.vo.me.ParentVo;
import com.renlario.im.vo.me.RelationVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 考勤照片
 * 
 */
public class MePhotoActivity extends BaseActivity {
	private MyApplication application;
		
	/**
	 * Target size for the bitmap that is uploaded; 853/640 is about 1.33, a 3:4 portrait ratio.
	 */
	public static final int outWidth = 640;
	public static final int outHeight = 853;
	private List<ChildrenVo> childrenList = new ArrayList<ChildrenVo>();
	private List<ParentVo> parentsList = new ArrayList<ParentVo>();
	/**
	 * Index of the tapped cell in the list chosen by isParent; setDialog and the upload callback
	 * read it later, so the result goes to whichever cell was tapped last.
	 */
	private int mposition;
	private ImageInfoAction imageInfoAction;
	private ImageInfoAction.OnBitmapListener imageBitmapListener;
	/**
	 * tempBitmap is the resized copy that upLoadHead sends; selectBitmap keeps the bitmap as
	 * delivered; each is recycled before it is replaced.
	 */
	private Bitmap tempBitmap, selectBitmap;
	/**
	 * Side length in pixels of every square grid cell, computed in initData and applied by both
	 * adapters.
	 */
	private int imagewidth;
	/**
	 * Id of the tapped child (stuId) or parent (userId), passed to upImgUrl with userType once the
	 * upload returns a URL.
	 */
	private String headId;
	private String userType;
	private GridView children_view, parent_view;
	private boolean isParent;
	private LinearLayout children_layout, parent_layout;

	// 定义一个图片异步加载对象
	private FinalBitmap finalBitmap;
	private String photoUrl;

	private RelationVo relationVo;

	private ParentAdapter parentAdapter;
	private ChildrenAdapter childrenAdapter;

	private UserInfoVo userInfoVo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_layout);
		application=(MyApplication) this.getApplication();
		userInfoVo = application.getUserInfoVo();
		
		super.baseInit();
		// Views must be bound before initData, which hides layouts and sets adapters on them;
		// initParam must run before any tap, since setDialog relies on imageInfoAction.
		BindView();
		initParam();
		initData();
		addLisener();
	}

	private void initParam() {

		// Every bitmap ImageInfoAction produces goes to selectPhoto; the bimType argument is
		// ignored, so camera and gallery results are handled alike.
		imageBitmapListener = new ImageInfoAction.OnBitmapListener() {
			@Override
			public void getToBitmap(int bimType, Bitmap bm) {
				selectPhoto(bm);
			}
		};
		imageInfoAction = new ImageInfoAction(this);
		imageInfoAction.setOnBitmapListener(imageBitmapListener);
		// The display's width and height are passed to ImageInfoAction as its output size.
		Display display = getWindowManager().getDefaultDisplay();
		int PhotoWidth = display.getWidth();
		int PhotoHeight = display.getHeight();
		imageInfoAction.setOutHeight(PhotoHeight);
		imageInfoAction.setOutWidth(PhotoWidth);
	}

	void selectPhoto(Bitmap bitmap) {
		// A null bitmap is ignored, so nothing is uploaded and the previous bitmaps stay.
		if (bitmap != null) {
			if (tempBitmap != null)
				tempBitmap.recycle();
			// tempBitmap must be set before upLoadHead runs, because the upload reads this field
			// rather than taking a parameter.
			tempBitmap = BitmapUtils.resizeImage(bitmap, outWidth, outHeight);
			// 保存数据
			if (selectBitmap != null)
				selectBitmap.recycle();
			selectBitmap = bitmap;
			upLoadHead();
		}
	}

	@Override
	protected void initTitle() {
		setTitleContent("考勤照片");
		super.setBtnBack();
	}

	private void BindView() {
		
		parent_view = (GridView) this.findViewById(R.id.parent_view);
		children_view = (GridView) this.findViewById(R.id.children_view);
		children_layout = (LinearLayout) this.findViewById(R.id.children_layout);
		parent_layout = (LinearLayout) this.findViewById(R.id.parent_layout);
	}

	private void initData() {

		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		relationVo = (RelationVo) getIntent().getSerializableExtra("relationVo");
		// The extra "relationVo" and both of its lists must be non-null, because size() is called
		// on them directly.
		childrenList = relationVo.getChildren();
		parentsList = relationVo.getParents();
		// An empty list hides the whole section rather than showing an empty grid.
		if(childrenList.size() == 0)
		{
			children_layout.setVisibility(View.GONE);
		}
		if(parentsList.size() == 0)
		{
			parent_layout.setVisibility(View.GONE);
		}
		
		childrenAdapter = new ChildrenAdapter();
		childrenAdapter.addList(childrenList);
		children_view.setAdapter(childrenAdapter);

		parentAdapter = new ParentAdapter();
		parentAdapter.addList(parentsList);
		parent_view.setAdapter(parentAdapter);
		// Three columns after 40 dp of spacing; for example 1080 px wide with 1 dp = 3 px gives
		// (1080 - 120) / 3 = 320 px, and integer division drops any remainder.
		imagewidth = (getResources().getDisplayMetrics().widthPixels - (getResources().getDimensionPixelOffset(R.dimen.dimen_1dp) * 40)) / 3;
	}

	private void addLisener() {

		children_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The flag and position recorded here tell setDialog and the upload callback which
				// list and item to read and update.
				isParent = false;
				mposition = position;
				headId = childrenList.get(position).getStuId();
				userType = childrenList.get(position).getUserType();
				setDialog();
			}

		});

		
		parent_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				isParent = true;
				mposition = position;
				headId = parentsList.get(position).getUserId();
				userType = parentsList.get(position).getUserType();
				setDialog();
			}

		});

	}

	/**
	 * Builds a three-button dialog whose buttons are addressed by index 0, 1 and 2 through the
	 * pre-incremented ci; the first two start the cropping variants of the camera and gallery
	 * actions.
	 */
	private void setHead() {
		String[] Strings = { "拍照", "从手机相册选择", "取消" };
		final DialogMultSelect dialogMultSelect = new DialogMultSelect(this, "选择图片", Strings);
		Window w = dialogMultSelect.getWindow();
		w.setGravity(Gravity.CENTER);
		dialogMultSelect.show();
		int ci = 0;
		dialogMultSelect.getBtnButton(ci).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialogMultSelect.dismiss();
				imageInfoAction.getCropCameraPhoto();
			}
		});

		dialogMultSelect.getBtnButton(++ci).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialogMultSelect.dismiss();
				imageInfoAction.getCropLocolPhoto();
			}
		});

		dialogMultSelect.getBtnButton(++ci).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogMultSelect.dismiss();
			}
		});
	}

	public void setDialog() {
		ActionSheetDialog dialog = new ActionSheetDialog(this).builder().setTitle("请选择操作").setCancelable(true).setCanceledOnTouchOutside(true);

		// The URL is read from the adapter's copy of the list; the "view large" item is added only
		// when the tapped cell already has a photo.
		String url = null;
		if (isParent) {
			url = parentAdapter.getLists().get(mposition).getHeadUrl();
		} else {
			url = childrenAdapter.getLists().get(mposition).getHeadUrl();
		}
		if (!TextUtils.isEmpty(url)) {
			dialog.addSheetItem("查看大图", "0", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					Intent intent = new Intent(MePhotoActivity.this, PicShowActivity.class);
					List<String> list = new ArrayList<String>();
					if (isParent) {
						list.add(parentAdapter.getLists().get(mposition).getHeadUrl());
						intent.putExtra("list", (Serializable) list);
					} else {
						list.add(childrenAdapter.getLists().get(mposition).getHeadUrl());
						intent.putExtra("list", (Serializable) list);
					}
					intent.putExtra("index", mposition);
					startActivity(intent);

				}
			});

		}

		// These items use the uncropped camera and gallery actions, unlike setHead.
		dialog.addSheetItem("拍照", "1", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				imageInfoAction.getCameraPhoto();
			}
		});
		dialog.addSheetItem("从手机相册选择", "2", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				imageInfoAction.getLocolPhoto();
			}
		});
		dialog.show();
	}

	/**
	 * 上传头像
	 * 
	 * @param objectId
	 * @param type
	 * @param imgUrl
	 */
	public void upImgUrl(String objectId, String type, String imgUrl) {
		// Second step of a photo change: tells the server to attach the already uploaded URL to
		// the member identified by objectId and type, and shows a success toast only when
		// ErrorCode reports no error.
		PaintApi paintApi = new PaintApi();
		paintApi.upImgUrlAction(this, objectId, type, imgUrl, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!ErrorCode.isError(MePhotoActivity.this, t)) {
					showToast("修改成功");
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding is required so ImageInfoAction can finish the camera or gallery request and
		// call the bitmap listener.
		imageInfoAction.onActivityResult(requestCode, resultCode, data);
	}

	/** 上传头像 */
	private void upLoadHead() {
		AlbumApi ab = new AlbumApi();
		// The upload is made under the logged-in user's uid for every member; the tapped member's
		// identity is sent only afterwards, in upImgUrl.
		ab.upload(userInfoVo.getUid(), "2", tempBitmap, new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("上传头像..");
				// The wait dialog cannot be dismissed by touching outside it, so it stays up until
				// onSuccess or onFailure closes it.
				getWaitDialog().setCanceledOnTouchOutside(false);
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getWaitDialog().dismiss();
				if (!ErrorCode.isError(MePhotoActivity.this, t)) {
					// The response's data part is parsed as JSON and its photoUrl field is read; a
					// null data part ends the callback without a message.
					String data = ErrorCode.getData(MePhotoActivity.this, t);
					if (data != null) {
						photoUrl = JSON.parseObject(data).getString("photoUrl"); // 地址
						Logger.v("xdyLog.Rev", "photoUrl:" + photoUrl);
						// An empty URL stops here with a toast, so neither the grid nor the server
						// record is changed.
						if (TextUtils.isEmpty(photoUrl))
							showToast("照片不能为空");
						else {
							if (isParent) {
								// The adapter copied the list with addAll but holds the same item
								// objects, so setting the URL here changes what the grid draws
								// after notifyDataSetChanged.
								parentsList.get(mposition).setHeadUrl(photoUrl);
								parentAdapter.notifyDataSetChanged();
							} else {
								childrenList.get(mposition).setHeadUrl(photoUrl);
								childrenAdapter.notifyDataSetChanged();
							}
							upImgUrl(headId,userType, photoUrl);
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().dismiss();
				showToast("上传头像失败,请稍候再试");
			}
		});

	}

	/**
	 * Cached on each cell's tag so a recycled cell skips the findViewById lookups.
	 */
	static class ViewHolder {

		public ImageView me_photo;
		TextView tv_describe;

		public static ViewHolder getInstance(View view) {
			ViewHolder holder = new ViewHolder();
			holder.me_photo = (ImageView) view.findViewById(R.id.me_photo);
			holder.tv_describe = (TextView) view.findViewById(R.id.tv_describe);
			return holder;
		}
	}

	class ChildrenAdapter extends ObjectBaseAdapter<ChildrenVo> {

		@Override
		public void addList(List<ChildrenVo> lists) {
			// A null list is ignored; otherwise the items are appended to those already held, not
			// put in their place.
			if (lists != null) {
				this.getLists().addAll(lists);
				this.notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(ChildrenVo t) {

			lists.add(t);
		}

		@Override
		public ChildrenVo getItem(int position) {
			return (ChildrenVo) super.getItem(position);
		}

		public List<ChildrenVo> getLists() {
			return (List<ChildrenVo>) lists;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// A recycled cell reuses the holder stored in its tag; a new cell is inflated and gets
			// a holder attached.
			if (null != convertView) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.photo_item, null);
				holder = ViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			}
			// Each image is forced to an imagewidth square on every call, whether the cell is new
			// or recycled.
			android.view.ViewGroup.LayoutParams layoutParams = holder.me_photo.getLayoutParams();
			layoutParams.width = imagewidth;
			layoutParams.height = imagewidth;
			holder.me_photo.setLayoutParams(layoutParams);
			// Any exception while binding is printed and the cell is still returned, left with
			// whatever it showed before.
			try {
				bindView(holder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(ViewHolder holder, int position, View convertView) {
			ChildrenVo attends = lists.get(position);

			// An empty URL shows the add-photo image, so a child without a photo appears as an add
			// button.
			if (!TextUtils.isEmpty(attends.getHeadUrl())) {
				finalBitmap.display(holder.me_photo, attends.getHeadUrl());
			} else {
				holder.me_photo.setImageResource(R.drawable.addphoto_btn);
			}
			// The label is cleared when there is no name, so a recycled cell does not keep another
			// child's name.
			if (!TextUtils.isEmpty(attends.getStuName())) {
				holder.tv_describe.setText(attends.getStuName());
			} else {
				holder.tv_describe.setText("");
			}
		}
	}

	/**
	 * Works like ChildrenAdapter over ParentVo items, but labels each cell with the parent's
	 * title.
	 */
	class ParentAdapter extends ObjectBaseAdapter<ParentVo> {

		@Override
		public void addList(List<ParentVo> lists) {

			if (lists != null) {
				this.getLists().addAll(lists);
				this.notifyDataSetChanged();

			}
		}

		@Override
		public void addObject(ParentVo t) {

			lists.add(t);

		}

		@Override
		public ParentVo getItem(int position) {

			return (ParentVo) super.getItem(position);

		}

		public List<ParentVo> getLists() {

			return (List<ParentVo>) lists;

		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (null != convertView) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.photo_item, null);
				holder = ViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			}

			android.view.ViewGroup.LayoutParams layoutParams = holder.me_photo.getLayoutParams();
			layoutParams.width = imagewidth;
			layoutParams.height = imagewidth;
			holder.me_photo.setLayoutParams(layoutParams);
			try {
				bindView(holder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(ViewHolder holder, int position, View convertView) {
			ParentVo attends = lists.get(position);

			// Same rule as for children: an empty URL shows the add-photo image instead of loading
			// a picture.
			if (!TextUtils.isEmpty(attends.getHeadUrl())) {
				finalBitmap.display(holder.me_photo, attends.getHeadUrl());
			} else {
				holder.me_photo.setImageResource(R.drawable.addphoto_btn);
			}
			if (!TextUtils.isEmpty(attends.getTitle())) {
				holder.tv_describe.setText(attends.getTitle());
			} else {
				holder.tv_describe.setText("");
			}
		}
	}

}
