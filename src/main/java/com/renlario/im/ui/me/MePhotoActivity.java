/*
 * Loads a student's family relation (one child and the parents) from the server and shows each
 * person's avatar in a grid, where the user can change the avatar or bind an attendance card.
 * request fetches the relation and, only when it has parents, stores it and calls initData to
 * build both adapters. Tapping an avatar records who was tapped, then setDialog offers viewing,
 * camera or gallery; the chosen bitmap reaches selectPhoto and then upLoadHead, which updates the
 * row and calls upImgUrl. The card button goes through setUpBindingCardDialog and requestBinCard,
 * which appends the new number to that row.
 */
package com.renlario.im.ui.me;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvalio.common.PermissionUtils;
import com.torvalio.common.ToastUtil;
import com.torvalio.image.BitmapUtils;
import com.torvalio.image.ImageInfoAction;
import com.torvalio.image.ImageLoader;
import com.torvalio.widget.ActionSheetDialog;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.FileServerApi;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.BindCardDialogFragment;
import com.renlario.im.ui.ImageDisplayActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.me.ChildrenVo;
import com.renlario.im.vo.me.ParentVo;
import com.renlario.im.vo.me.RelationVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 头像设置
 */
@ContentView(R.layout.photo_layout)
public class MePhotoActivity extends BaseActivity {
	@ViewInject(R.id.children_view)
	private GridView children_view;
	@ViewInject(R.id.children_layout)
	private LinearLayout children_layout;
	@ViewInject(R.id.parent_view)
	private GridView parent_view;
	@ViewInject(R.id.parent_layout)
	private LinearLayout parent_layout;
	private ParentAdapter parentAdapter;
	private ChildrenAdapter childrenAdapter;
	private List<ParentVo> parentsList = new ArrayList<>();
	private MyApplication application;
	private ImageInfoAction imageInfoAction;
	private ImageInfoAction.OnBitmapListener imageBitmapListener;
	/**
	 * Uploaded avatars are resized to 640 by 853 in selectPhoto.
	 */
	public static final int outWidth = 640;// 图片宽
	public static final int outHeight = 853;// 图片高
	private UserInfoVo userInfoVo;
	private String photoUrl;
	private RelationVo relationVo;
	private ChildrenVo children;
	/**
	 * 是否是家长，判断点击头像是不是家长的
	 */
	private boolean isParent;
	/**
	 * Index of the tapped row in the tapped grid; it is set together with isParent, headId and
	 * userType by the avatar click listeners, and read later by setDialog and upLoadHead.
	 */
	private int mposition;
	private String studentId;
	/**
	 * Resized copy of the chosen photo, which is what gets uploaded; the previous copy is recycled
	 * before it is replaced.
	 */
	private Bitmap tempBitmap;
	/** 选中的图片 */
	private Bitmap selectBitmap;
	/**
	 * Side length in pixels of each square avatar, computed in initData and applied in both
	 * adapters' getView.
	 */
	private int imagewidth;
	/**
	 * Captured at tap time and sent by upImgUrl after an upload succeeds, so they must stay the
	 * values of the row whose avatar is being changed.
	 */
	private String headId;
	private String userType;

	public static void start(Context context, String stuId) {
		context.startActivity(getStartIntent(context, stuId));
	}

	/**
	 * The "studentId" extra is read in onCreate and passed to request.
	 */
	public static Intent getStartIntent(Context context, String stuId) {
		Intent starter = new Intent(context, MePhotoActivity.class);
		starter.putExtra("studentId", stuId);
		return starter;
	}

	/**
	 * userInfoVo must be loaded before request, which sends its user id; imageInfoAction is set up
	 * in initParam before any photo result can arrive. The initData call here returns at once,
	 * because relationVo is still null until request succeeds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApplication) this.getApplication();
		userInfoVo = application.getUserInfoVo();
		studentId = getIntent().getStringExtra("studentId");
		baseInit();
		initParam();
		initData();
		addListener();
		request(studentId);
	}

	/**
	 * Photos come back from ImageInfoAction through this listener, which hands every bitmap to
	 * selectPhoto whatever its bimType; the camera output size is set to the display's full width
	 * and height.
	 */
	private void initParam() {
		imageBitmapListener = new ImageInfoAction.OnBitmapListener() {

			@Override
			public void getToBitmap(int bimType, Bitmap bm) {

				selectPhoto(bm);
			}
		};
		imageInfoAction = new ImageInfoAction(this);
		imageInfoAction.setOnBitmapListener(imageBitmapListener);

		Display display = getWindowManager().getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();
		imageInfoAction.setOutHeight(height);// 拍照，图片高度
		imageInfoAction.setOutWidth(width);// 拍照，图片宽度

	}

	/**
	 * A null bitmap is ignored. The old resized copy and the old selection are each recycled
	 * before being replaced, so at most one of each is held, and the upload starts at once.
	 */
	void selectPhoto(Bitmap bm) {
		if (bm != null) {
			if (tempBitmap != null) {
				tempBitmap.recycle();
			}
			tempBitmap = BitmapUtils.resizeImage(bm, outWidth,
					outHeight);
			if (selectBitmap != null) {
				selectBitmap.recycle();
			}
			selectBitmap = bm;
			upLoadHead();
		}
	}

	@Override
	protected void initTitle() {
		setTitleContent("考勤卡设置");
		setBtnBack();
	}

	/**
	 * Each call builds new adapters from relationVo, so repeated calls replace the rows rather
	 * than appending to them. The adapter list receives the same ParentVo references as
	 * parentsList, so edits made through parentsList show up after notifyDataSetChanged.
	 */
	private void initData() {
		if (relationVo == null) {
			return;
		}
		children = relationVo.getChildren();
		parentsList = relationVo.getParents();
		if (children == null) {
			children_layout.setVisibility(View.GONE);
		}
		if (parentsList.size() == 0) {
			parent_layout.setVisibility(View.GONE);
		}
		childrenAdapter = new ChildrenAdapter();
		childrenAdapter.addObject(children);
		children_view.setAdapter(childrenAdapter);
		parentAdapter = new ParentAdapter();
		parentAdapter.addList(parentsList);
		parent_view.setAdapter(parentAdapter);
		// The multiplication is done first: on a screen 1080 pixels wide with 1dp equal to 3
		// pixels, (1080 - 40*3) / 3 gives 320 pixels per avatar.
		imagewidth = (getResources().getDisplayMetrics().widthPixels - 40
				* getResources().getDimensionPixelOffset(R.dimen.dimen_1dp)) / 3;
	}

	/**
	 * Depends on isParent and mposition having been set by the avatar click; "查看大图" is added only
	 * when the tapped person already has a head URL.
	 */
	public void setDialog() {
		ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this)
				.builder().setTitle("请选择操作").setCancelable(true)
				.setCanceledOnTouchOutside(true);
		String src = "";
		if (isParent) {
			src = parentAdapter.getLists().get(mposition).getHeadUrl();
		} else {
			src = childrenAdapter.getLists().get(mposition).getHeadUrl();
		}
		if (!TextUtils.isEmpty(src)) {
			actionSheetDialog.addSheetItem("查看大图", "0",
					ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {

						@Override
						public void onClick(int which) {
							Intent intent = new Intent(MePhotoActivity.this,
									ImageDisplayActivity.class);
							List<String> srcList = new ArrayList<String>();
							if (isParent) {
								srcList.add(parentAdapter.getLists().get(mposition)
												.getHeadUrl());
								intent.putExtra("list", (Serializable) srcList);

							} else {
								srcList.add(childrenAdapter.getLists()
										.get(mposition).getHeadUrl());
								intent.putExtra("list", (Serializable) srcList);
							}
							intent.putExtra("index", mposition);
							startActivity(intent);
						}
					});
		}
		actionSheetDialog.addSheetItem(
				"拍照",
				"1",
				ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						// The camera needs both camera and storage permission; if either check
						// fails, the returned tip is shown as a toast and no photo is taken.
						PermissionUtils.checkPermission(getActivity(),
								new String[] {
										Manifest.permission.CAMERA,
										Manifest.permission.WRITE_EXTERNAL_STORAGE },
								new PermissionUtils.CheckResult() {

									@Override
									public void success() {
										imageInfoAction.getCameraPhoto();
									}

									@Override
									public void fail(String errorTip) {
										ToastUtil.showShortTime(getActivity(),
												errorTip);
									}
								});
					}
				});

		actionSheetDialog.addSheetItem("从手机相册选择", "2",
				ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						// The gallery needs only storage permission.
						PermissionUtils.checkPermission(getActivity(),
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
								new PermissionUtils.CheckResult() {

									@Override
									public void success() {
										imageInfoAction.getLocolPhoto();
									}

									@Override
									public void fail(String errorTip) {
										ToastUtil.showShortTime(getActivity(),
												errorTip);
									}
								});

					}
				});
		actionSheetDialog.show();
	}

	/**
	 * Saves the uploaded avatar URL on the server for the given id and user type; the success
	 * toast appears only when ErrorCode.isError reports no error, and failures are left to the
	 * base callback.
	 */
	public void upImgUrl(String stuId, String userType, String url) {
		new PaintApi().upImgUrlAction(this, stuId, userType, url,
				new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (ErrorCode.isError(MePhotoActivity.this, t)) {
							return;
						}
						showToast("修改成功");

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {

						super.onFailure(t, strMsg);
					}

				});
	}

	/**
	 * Forwarding lets ImageInfoAction handle camera and gallery results and pass the bitmap to its
	 * listener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		imageInfoAction.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The loading dialog opened in onStart is hidden on both success and failure, and on failure
	 * the server message is shown.
	 */
	private void request(String studentId) {
		new PaintApi().getRelationAction(getActivity(), userInfoVo.getUserId(),
				studentId, new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog("获取家庭信息中,请稍候...");
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						hideLoadingDialog();
						if (ErrorCode.isError(getActivity(), t)) {
							return;
						}
						String jsData = ErrorCode.getObjectData(t);
						if (!TextUtils.isEmpty(jsData)) {
							RelationVo result = JSON.parseObject(jsData,
									RelationVo.class);
							// This local list hides the field of the same name. A relation is
							// accepted only when it has at least one parent; otherwise the "无家庭信息"
							// toast is shown and no rows are built. An empty data string shows
							// nothing.
							List<ParentVo> parentsList = result.getParents();
							if (parentsList != null && !parentsList.isEmpty()) {
								relationVo = result;
								initData();
								return;
							}
							showToast("无家庭信息");
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {

						super.onFailure(t, strMsg);
						hideLoadingDialog();
						showToast(strMsg);
					}
				});
	}

	/**
	 * On success the tapped row is updated on screen first and the new URL is then saved with
	 * upImgUrl, so the grid shows the new avatar even if that save fails. An empty photoUrl stops
	 * the process with a toast.
	 */
	private void upLoadHead() {

		// 图片上传
		new FileServerApi().upload(userInfoVo.getUid(), tempBitmap,
				new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onStart() {

						super.onStart();
						// Touches outside the dialog cannot dismiss it while the upload runs.
						getLoadingDialog().setMessage("上传头像..");
						getLoadingDialog().setCanceledOnTouchOutside(false);
						getLoadingDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getLoadingDialog().dismiss();
						if (ErrorCode.isError(MePhotoActivity.this, t)) {
							return;
						}
						String jsonData = ErrorCode.getObjectData(t);
						if (jsonData != null) {
							JSONObject object = JSON.parseObject(jsonData);
							photoUrl = object.getString("photoUrl");
							Logger.v("xdyLog.Rev", "photoUrl:" + photoUrl);
							if (TextUtils.isEmpty(photoUrl)) {
								showToast("照片不能为空");
								return;
							}
							if (isParent) {
								ParentVo parentVo = parentsList.get(mposition);
								parentVo.setHeadUrl(photoUrl);
								parentAdapter.notifyDataSetChanged();
							} else {
								children.setHeadUrl(photoUrl);
								childrenAdapter.notifyDataSetChanged();
							}
							upImgUrl(headId, userType, photoUrl);
						}

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {

						super.onFailure(t, strMsg);
						getLoadingDialog().dismiss();
						showToast("上传头像失败,请稍候再试");
					}
				});
	}

	/**
	 * addList skips null and refreshes the view, while addObject only appends without notifying.
	 */
	class ParentAdapter extends ObjectBaseAdapter<ParentVo> {

		@Override
		public void addList(List<ParentVo> list) {
			if (list == null) {
				return;
			}
			getLists().addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public void addObject(ParentVo object) {
			lists.add(object);

		}

		@Override
		public ParentVo getItem(int position) {

			return super.getItem(position);
		}

		@Override
		public List<ParentVo> getLists() {

			return lists;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.photo_item_bind_card, null);
				holder = ViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			}
			// Every bind forces the avatar to the square imagewidth, including on recycled rows.
			ViewGroup.LayoutParams lp = holder.me_photo.getLayoutParams();
			lp.width = imagewidth;
			lp.height = imagewidth;
			holder.me_photo.setLayoutParams(lp);

			// If binding throws, the error is printed and the row is still returned, possibly
			// showing stale content.
			try {
				bindView(holder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		private void bindView(final ViewHolder holder, final int position,
				View convertView) {
			ParentVo instance = lists.get(position);

			ImageLoader.load(getActivity(), instance.getHeadUrl(),
					holder.me_photo, R.drawable.pic_default_avatar_attendance,
					R.drawable.pic_default_avatar_attendance, false);

			// An empty title is set to "" so that a recycled row does not keep the previous
			// person's text.
			if (!TextUtils.isEmpty(instance.getTitle())) {
				holder.tv_describe.setText(instance.getTitle());
			} else {
				holder.tv_describe.setText("");
			}
			holder.me_photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isParent = true;
					mposition = position;
					headId = parentsList.get(position).getUserId();
					userType = parentsList.get(position).getUserType();
					setDialog();
				}
			});
			holder.tvBindingCard.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passing the row index makes the binding dialog treat this as a parent card.
					setUpBindingCardDialog(position);
				}
			});

		}
	}

	/**
	 * Same layout and binding as ParentAdapter, but for the child entry.
	 */
	class ChildrenAdapter extends ObjectBaseAdapter<ChildrenVo> {

		@Override
		public void addList(List<ChildrenVo> list) {
			if (list == null) {
				return;
			}
			getLists().addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public void addObject(ChildrenVo object) {
			lists.add(object);

		}

		@Override
		public ChildrenVo getItem(int position) {

			return super.getItem(position);
		}

		@Override
		public List<ChildrenVo> getLists() {

			return lists;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.photo_item_bind_card, null);
				holder = ViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			}
			ViewGroup.LayoutParams lp = holder.me_photo.getLayoutParams();
			lp.width = imagewidth;
			lp.height = imagewidth;
			holder.me_photo.setLayoutParams(lp);

			try {
				bindView(holder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		private void bindView(final ViewHolder holder, final int position,
				View convertView) {
			ChildrenVo instance = lists.get(position);

			ImageLoader.load(getActivity(), instance.getHeadUrl(),
					holder.me_photo, R.drawable.pic_default_avatar_attendance,
					R.drawable.pic_default_avatar_attendance, false);

			if (!TextUtils.isEmpty(instance.getStuName())) {
				holder.tv_describe.setText(instance.getStuName());
			} else {
				holder.tv_describe.setText("");
			}
			holder.me_photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isParent = false;
					mposition = position;
					// Ids come from the children field, not from lists.get(position), because the
					// grid holds that single child.
					headId = children.getStuId();
					userType = children.getUserType();
					setDialog();
				}
			});
			holder.tvBindingCard.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passing null marks this as the student's card in setUpBindingCardDialog.
					setUpBindingCardDialog(null);
				}
			});

		}
	}

	/**
	 * Created once per inflated row and kept in the view tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	static class ViewHolder {
		// 头像
		public ImageView me_photo;
		// 描述
		TextView tv_describe;
		TextView tvBindingCard;

		public static ViewHolder getInstance(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.me_photo = (ImageView) convertView
					.findViewById(R.id.me_photo);
			holder.tv_describe = (TextView) convertView
					.findViewById(R.id.tv_describe);
			holder.tvBindingCard = (TextView) convertView.findViewById(R.id.tv_binding_card);
			return holder;
		}
	}

	/**
	 * A null position binds the student's card with parent id "0"; otherwise the card goes to the
	 * parent at that index.
	 */
	private void setUpBindingCardDialog(final Integer position) {
		BindCardDialogFragment fragment = BindCardDialogFragment.newInstance();
		fragment.setCallback(new BindCardDialogFragment.Callback() {
			@Override
			public void onClickPositive(View view, final String cardNo) {
				// Empty numbers and numbers starting with '0' are rejected, for example "0123".
				if (TextUtils.isEmpty(cardNo) || cardNo.charAt(0) == '0') {
					showToast("请输入正确的卡号");
					return;
				}
				int schType;//0学生，2家长
				String parentUserId;
				if (position == null) {
					schType = 0;
					parentUserId = "0";
				} else {
					schType = 2;
					parentUserId = parentsList.get(position).getUserId();
				}
				// The student id and school id always come from the child entry, even when binding
				// a parent's card.
				String stuId = children.getStuId();

				requestBinCard(userInfoVo.getUserId(), cardNo, schType, children.getSchoolId(), parentUserId, stuId, position);
			}

			@Override
			public void onClickNegative(View view) {

			}
		});
		fragment.show(this);
	}

	/**
	 * On success the new number is appended to the target's comma-separated card list: an empty
	 * old value becomes "456", and "123" becomes "123,456". Only the local object is changed, and
	 * no notifyDataSetChanged is called. On failure the loading dialog is dismissed only if it is
	 * showing.
	 */
	private void requestBinCard(String userId, final String newCardNum, int schoolType, int schoolId, String parentUserId, String stuId, final Integer position) {
		new PaintApi().bindingCard(this, userId, newCardNum, schoolType, schoolId, parentUserId, stuId, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}

			@Override
			public void onFailure(Throwable t, String errorMessage) {
				super.onFailure(t, errorMessage);
				if (getLoadingDialog().isShowing()) {
					getLoadingDialog().dismiss();
				}
				showToast(errorMessage);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				hideLoadingDialog();
				if (ErrorCode.isError(MePhotoActivity.this, t)) {
					return;
				}
				showToast(ErrorCode.getObjectDesc(t));
				if (position == null) {
					String oldcard = children.getCardNo();
					if (TextUtils.isEmpty(oldcard)) {
						children.setCardNo(newCardNum);
					} else {
						String cardNo = oldcard.concat("," + newCardNum);
						children.setCardNo(cardNo);
					}
				} else {
					ParentVo parentVo = parentsList.get(position);
					String oldcard = parentVo.getCardNo();
					if (TextUtils.isEmpty(oldcard)) {
						parentVo.setCardNo(newCardNum);
					} else {
						String cardNo = oldcard + "," + newCardNum;
						parentVo.setCardNo(cardNo);
					}
				}
			}
		});
	}

	private void addListener() {

	}
}
