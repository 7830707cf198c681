/*
 * Shows one activity passed in through the intent and lets the viewer sign up, cancel a sign-up,
 * invite friends or open the sign-up list. onCreate sets the layout, then initData reads the
 * "activityVo" and "applyVoList" extras. From them it decides which buttons show, based on whether
 * the current user created the activity, whether they appear among the applicants, and the
 * activity state, and it fills the text and image views. addLisener then wires the buttons, and
 * ExitActivity sends the cancel request. A successful cancel, or any child screen opened with
 * REQUEST_CODE that returns RESULT_OK, makes this screen return RESULT_OK and close.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ActivityPicVo;
import com.renlario.im.vo.ActivityVo;
import com.renlario.im.vo.TogetherPlayVo;
import com.renlario.im.vo.ApplyVo;
import com.renlario.im.vo.CreTimeVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.Serializable;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class PlayDetailActivity extends BaseActivity {

	// 头像
	@ViewInject(id = R.id.headImg)
	private ImageView headImageView;
	// 姓名
	@ViewInject(id = R.id.userName)
	private TextView userNameTextView;
	// 主题
	@ViewInject(id = R.id.name)
	private TextView nameTextView;
	// 类型
	@ViewInject(id = R.id.type)
	private TextView typeTextView;
	// 发表时间
	@ViewInject(id = R.id.time)
	private TextView timeTextView;
	// 截止日期
	@ViewInject(id = R.id.endDate)
	private TextView endDateTextView;
	// 活动总人数限制
	@ViewInject(id = R.id.totals)
	private TextView totalsTextView;
	// 当前报名总人数
	@ViewInject(id = R.id.count)
	private TextView countTextView;
	// 报名信息
	@ViewInject(id = R.id.applyinfo)
	private Button applyinfoButton;

	// 邀请好友
	@ViewInject(id = R.id.rinvitefriend)
	private Button rinvitefriendButton;
	// 活动描述
	@ViewInject(id = R.id.description)
	private EditText descriptionEditText;

	// 报名,取消
	@ViewInject(id = R.id.apply)
	private Button applyButton;
	@ViewInject(id = R.id.multiple_image)
	private GridView multiple_image;
	@ViewInject(id = R.id.onlyone_image)
	private ImageView onlyone_image;

	@ViewInject(id = R.id.image_relativelayout)
	private RelativeLayout image_relativelayout;

	/**
	 * Set true only when the current uid is found among the applicants; it switches the apply
	 * button between opening the sign-up form and confirming a cancellation.
	 */
	private Boolean isApply = false;

	private ActivityVo activityVo;

	private UserInfoVo userInfoVo;

	private MyApplication application;

	private String uid;

	/**
	 * The current user's own sign-up id, taken from the first matching applicant; ExitActivity
	 * sends it, and it stays null when the user has not signed up.
	 */
	private String applyId;

	/**
	 * Replaced in initData by the intent extra, then handed on unchanged to the sign-up list
	 * screen.
	 */
	private List<ApplyVo> applyVoList = new ArrayList<ApplyVo>();

	/**
	 * Shared by the sign-up form and the sign-up list screens; onActivityResult matches on it to
	 * close this screen after either one succeeds.
	 */
	public static final int REQUEST_CODE = 11;

	/** 图片加载器 */
	private FinalBitmap finalBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playdetail_layout);
		// The layout must be set before initData and addLisener, because both of them use the view
		// fields.
		BindView();
		initData();
		addLisener();
		super.baseInit();
	}

	private void BindView() {
		// Writes the default display's metrics in place into the DisplayMetrics object returned by
		// MyApplication.getDisplayMetrics(); no views are bound here.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = MyApplication.getDisplayMetrics();
		display.getMetrics(metrics);
	}

	@SuppressLint("SimpleDateFormat")
	private void initData() {

		application = ((MyApplication) getApplication());
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		activityVo = (ActivityVo) getIntent()
				.getSerializableExtra("activityVo");
		// For a user who did not create the activity, this extra must be present, because the loop
		// below iterates it directly.
		applyVoList = (List<ApplyVo>) getIntent().getSerializableExtra(
				"applyVoList");
		// The cases work out like this. The creator never sees the sign-up button. A non-creator
		// already in the list gets a cancel button. A non-creator not in the list loses the invite
		// and sign-up-list buttons.
		if (!uid.equals(activityVo.getUid())) {
			// 如果不是创始人
			for (ApplyVo applyVo : applyVoList) {
				if (uid.equals(applyVo.getUid())) {
					// 已报名
					applyId = applyVo.getApplyId();
					applyButton.setText("取消报名");
					isApply = true;
					// Stops at the first match, so only that entry's applyId is used for
					// cancelling.
					break;
				}
			}
			if (!isApply) {
				rinvitefriendButton.setVisibility(View.GONE);
				applyinfoButton.setVisibility(View.GONE);
			}
			String stateString = activityVo.getState();
			// Only a state of exactly "1" keeps sign-up and invite available; a null, empty or any
			// other value hides both.
			if (TextUtils.isEmpty(stateString) || (!stateString.equals("1"))) {
				// 报名状态
				applyButton.setVisibility(View.GONE);
				rinvitefriendButton.setVisibility(View.GONE);
			}
		} else {
			// 是创始人，隐藏部分
			applyButton.setVisibility(View.GONE);// 隐藏报名按钮
			String stateString = activityVo.getState();
			if (TextUtils.isEmpty(stateString) || (!stateString.equals("1"))) {
				rinvitefriendButton.setVisibility(View.GONE);
			}
		}

		// 显示值
		String tempString = "";
		// The creator's info object must be non-null here; an empty picture address falls back to
		// the bundled default avatar.
		tempString = activityVo.getUserInfo2Vo().getPicAddr();
		if (TextUtils.isEmpty(tempString)) {
			Logger.v("xdyLog.Show", "头像为空,加载默认");
			headImageView.setImageResource(R.drawable.default_avatar);
		} else {
			Logger.v("xdyLog.Show", "头像:" + tempString);
			finalBitmap.display(headImageView, tempString);
		}

		tempString = activityVo.getTrueName();
		if (TextUtils.isEmpty(tempString)) {
			userNameTextView.setText("");
			Logger.v("xdyLog.Show", "姓名为空");
		} else {
			userNameTextView.setText(tempString);
			Logger.v("xdyLog.Show", "姓名:" + tempString);
		}

		tempString = activityVo.getName();
		if (TextUtils.isEmpty(tempString)) {
			nameTextView.setText("");
			Logger.v("xdyLog.Show", "标题为空");
		} else {
			nameTextView.setText(tempString);
			Logger.v("xdyLog.Show", "标题:" + tempString);
		}

		tempString = activityVo.getTypeName();
		if (TextUtils.isEmpty(tempString)) {
			// An empty type name is shown as the fixed fallback label instead of a blank.
			typeTextView.setText("其他");
		} else {
			typeTextView.setText(tempString);
		}

		// Cleared first, so a missing, empty or non-numeric time leaves the field blank rather
		// than showing stale text.
		timeTextView.setText("");
		CreTimeVo cretimevo = activityVo.getCreateTime();
		if (cretimevo != null) {
			tempString = cretimevo.getTime();
			Logger.v("xdyLog.Show", "时间:" + tempString);
			if (!TextUtils.isEmpty(tempString)) {
				try {
					// The time is epoch milliseconds as a string, formatted in the device's
					// default time zone. For example, "1000" shows one second after the epoch, and
					// "abc" throws NumberFormatException, which is caught and logged.
					long longtime = Long.parseLong(tempString);
					Date curDate = new Date(longtime);
					String curDateString = new SimpleDateFormat(
							"yyyy年MM月dd日 HH:mm:ss").format(curDate);
					timeTextView.setText("发布时间：" + curDateString);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.v("xdyLog.Show", "时间错误");
				}
			}
		}

		tempString = activityVo.getDescription();
		if (TextUtils.isEmpty(tempString)) {
			descriptionEditText.setText("");
			Logger.v("xdyLog.Show", "内容为空");
		} else {
			descriptionEditText.setText(tempString);
			Logger.v("xdyLog.Show", "内容:" + tempString);
		}

		tempString = activityVo.getTotals();
		if (TextUtils.isEmpty(tempString)) {
			totalsTextView.setText("");
			Logger.v("xdyLog.Show", "活动人数限制为空");
		} else {
			totalsTextView.setText(tempString);
			Logger.v("xdyLog.Show", "活动人数限制:" + tempString);
		}

		tempString = activityVo.getCounts();
		if (TextUtils.isEmpty(tempString)) {
			countTextView.setText("");
			Logger.v("xdyLog.Show", "当前报名人数为空");
		} else {
			countTextView.setText(tempString);
			Logger.v("xdyLog.Show", "当前报名人数:" + tempString);
		}

		// Same handling as the publish time, but only the date part is shown.
		endDateTextView.setText("");
		CreTimeVo endTimeVo = activityVo.getEndtime();
		if (endTimeVo != null) {
			tempString = endTimeVo.getTime();
			Logger.v("xdyLog.Show", "时间:" + tempString);
			if (!TextUtils.isEmpty(tempString)) {
				try {
					long longtime = Long.parseLong(tempString);
					Date curDate = new Date(longtime);
					String curDateString = new SimpleDateFormat("yyyy年MM月dd日")
							.format(curDate);
					endDateTextView.setText(curDateString);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.v("xdyLog.Show", "报名截止日期错误");
				}
			}
		}

		// 显示图片
		List<String> urllist = new ArrayList<String>();
		// The picture list must be non-null. Zero pictures clears the single image, one picture
		// uses the single image view, and two or more go into the grid.
		List<ActivityPicVo> piclist = activityVo.getActivityPic();
		final int size = piclist.size();
		if (size <= 0) {
			// 无图片
			onlyone_image.setImageDrawable(null);
		} else if (size == 1) {
			final String urlString = piclist.get(0).getFurl();
			if (!TextUtils.isEmpty(urlString)) {
				Logger.v("xdyLog.Show", "单图,url:" + urlString);
				// The image container is made visible only here and in the grid branch, so with no
				// usable URL it keeps whatever visibility the layout gives it.
				image_relativelayout.setVisibility(View.VISIBLE);
				onlyone_image.setVisibility(View.VISIBLE);// 显示单图
				finalBitmap.display(onlyone_image, urlString);
				// A tap opens the viewer with a one-element list and no "index" extra.
				onlyone_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						List<String> urllist = new ArrayList<String>();// 转变成url的list集合
						urllist.add(urlString);
						Intent intent = new Intent(PlayDetailActivity.this,
								PicShowActivity.class);
						intent.putExtra("list", (Serializable) urllist);
						startActivity(intent);
					}
				});
			}
		} else {
			// Entries with empty URLs are dropped. For example, three pictures with one empty URL
			// give a two-item grid, and grid positions then index this filtered list.
			for (int i = 0; i < size; i++) {
				if (!TextUtils.isEmpty(piclist.get(i).getFurl())) {
					urllist.add(piclist.get(i).getFurl());// 添加url
				}
			}
			if (urllist.size() > 0) {
				Logger.v("xdyLog.Show", "多图,张数:" + urllist.size());
				image_relativelayout.setVisibility(View.VISIBLE);
				multiple_image.setVisibility(View.VISIBLE);// 显示多图
				MultPhotoAdapter multPhotoAdapter = new MultPhotoAdapter(this,
						urllist);
				multiple_image.setAdapter(multPhotoAdapter);
			}
		}

	}

	private void addLisener() {
		// 邀请好友
		rinvitefriendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调出选择好友列表界面
				Intent intent = new Intent(PlayDetailActivity.this,
						PlayShareFriendListActivity.class);
				// 获取urlink
				String urlString = activityVo.getUrl();
				if (!TextUtils.isEmpty(urlString)) {
					intent.putExtra("urlString", urlString);
					Logger.v("xdyLog.Send", "urlString:" + urlString);
					startActivity(intent);
				} else {
					Logger.v("xdyLog.Send", "urlString为空");
					showToast("此活动不支持邀请好友");
				}

			}
		});
		// 报名信息
		applyinfoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PlayDetailActivity.this,
						PlayApplyDetailActivity.class);
				intent.putExtra("activityVo", activityVo);
				intent.putExtra("applyVoList", (Serializable) applyVoList);
				// A RESULT_OK from this screen also closes the detail screen through
				// onActivityResult.
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An existing sign-up leads to a confirmation dialog. "确定" runs ExitActivity, and
				// "返回" only dismisses the dialog.
				if (isApply) {
					new AlertDialog.Builder(PlayDetailActivity.this)
							.setMessage("确定取消报名?")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											ExitActivity();
										}
									})
							.setNegativeButton("返回",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				} else {
					// The sign-up form is given a TogetherPlayVo copied field by field from the
					// activity, with a fixed status name.
					Intent intent = new Intent(PlayDetailActivity.this,
							PlayApplyActivity.class);
					TogetherPlayVo playVo = new TogetherPlayVo(); // the sign-up screen reads the activity in this form
					playVo.setActivityId(activityVo.getActivityId());
					playVo.setActivityName(activityVo.getName());
					playVo.setCost(activityVo.getCost()); // a paid activity's sign-up makes an order to pay
					playVo.setPics(activityVo.getActivityPic()); // the payment screen shows them, with these
					playVo.setTrueName(activityVo.getTrueName());
					playVo.setTotals(activityVo.getTotals());
					playVo.setPartakeNum(activityVo.getCounts());
					playVo.setType(activityVo.getTypeName());
					playVo.setStatus(activityVo.getState()); // the form opens only while signing up (state 1), as the lists word it
					playVo.setStatusName("正在报名");
					// Formats the end time with date and seconds. A missing end time or a
					// non-numeric value throws inside the try, so the end date is left unset and
					// the form still opens.
					try { playVo.setEndDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(activityVo.getEndtime().getTime())))); } catch (Exception e) { } // the deadline, as the newer lists give it
					intent.putExtra("activityVo", playVo);
					startActivityForResult(intent, REQUEST_CODE);
				}

			}
		});
	}

	@Override
	protected void initTitle() {
		super.setBtnBack();
		setTitleContent("详情");
	}

	@Override
	protected void titleBtnBack() {
		super.titleBtnBack();
		hideSoftKeyboard();
	}

	@Override
	protected void titleBtnRight() {
	}

	// 返回执行
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed child result leaves this screen open; only RESULT_OK for
		// REQUEST_CODE is passed back to the caller.
		if (RESULT_OK == resultCode) {
			if (requestCode == REQUEST_CODE) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public void ExitActivity() {
		// The checks run in order: network, then mounted storage, then SD card availability. The
		// first one that fails shows its toast, and no request is sent.
		if (!NetworkUtils.isConnected(this)) {
			showToast(getResources().getString(R.string.toast_network));
		} else if (!FileTool.isMounted()) {
			showToast(getResources().getString(R.string.toast_sdcard_mounted));
		} else if (!FileTool.isSDCardAvailable()) {
			showToast(getResources()
					.getString(R.string.toast_sdcard_available));
		} else {
			BusinessApi busA = new BusinessApi();
			Logger.v("xdyLog.Send", "取消报名uid:" + uid + "  applyId:" + applyId);
			busA.exitActivityAction(uid, applyId, new PanLvApi.ClientAjaxCallback() {
				@Override
				public void onStart() {
					super.onStart();
					getWaitDialog().setMessage("处理中,请稍候...");
					Logger.v("xdyLog.Send", "取消报名...");
					// Touching outside cannot close the wait dialog. onSuccess relies on the
					// dialog still showing, so a result that arrives after the dialog was closed
					// in some other way is ignored.
					getWaitDialog().setCanceledOnTouchOutside(false);
					getWaitDialog().show();
				}

				public void onSuccess(String t) {
					super.onSuccess(t);
					Logger.v("xdyLog.Rev", "取消报名返回结果:" + t);
					if (getWaitDialog().isShowing()) {
						getWaitDialog().cancel();
						// ErrorCode.getData extracts the reply payload. When that payload is
						// empty, nothing more is shown to the user.
						t = ErrorCode.getData(getBaseContext(), t);
						if (!TextUtils.isEmpty(t)) {
							String revString;
							try {
								revString = URLDecoder.decode(t, "utf-8");
							} catch (Exception e) {
								e.printStackTrace();
								showToast("数据异常!");
								Logger.v("xdyLog.Error", "取消报名数据异常");
								return;
							}
							Logger.v("xdyLog.Rev", "data:" + revString);
							// Only a decoded payload of exactly "1" counts as success. It returns
							// RESULT_OK, so the screen that opened this one also learns of the
							// change; any other value only shows the failure toast.
							if (!TextUtils.isEmpty(revString)
									&& revString.equals("1")) {
								showToast("取消成功");
								setResult(RESULT_OK);
								finish();
							} else {
								showToast("取消失败,请稍候再试!");
							}
						}
					}
				}

				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					// Cancelled unconditionally here, unlike onSuccess, which checks first whether
					// the dialog is still showing.
					getWaitDialog().cancel();
					showToast("网络堵车，请稍后再试!");
					Logger.v("xdyLog.Rev", "取消报名失败");
				}
			});
		}
	}

	static class MultViewHolder {
		ImageView imageView;

		/**
		 * Builds a holder around the ItemImage view found inside the given item view.
		 */
		public static MultViewHolder getInstance(View view) {
			MultViewHolder multViewHolder = new MultViewHolder();
			multViewHolder.imageView = (ImageView) view.findViewById(R.id.ItemImage);
			return multViewHolder;
		}

	}

	/** 多图列表适配器 */
	class MultPhotoAdapter extends BaseAdapter {
		/**
		 * Holds the filtered URL list by reference, and every tile's click handler passes this
		 * same list to the viewer.
		 */
		private List<String> urllist;

		public MultPhotoAdapter(Context context, List<String> list) {
			this.urllist = list;
		}

		@Override
		public int getCount() {
			return urllist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView iv;
			// A fresh item is inflated only when there is no view to recycle. Its ImageView is
			// stored as the tag, so reused views skip the lookup, and the crop scale type is set
			// once, at inflation.
			if (convertView == null) {
				convertView = View.inflate(PlayDetailActivity.this,
						R.layout.multiplephoto_item, null);
				iv = (ImageView) convertView.findViewById(R.id.ItemImage);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(iv);
			} else {
				iv = (ImageView) convertView.getTag();
			}

			// 加载图片
			{
				final String urlString = urllist.get(position);
				Logger.v("xdyLog.Show", position + ":" + urlString);
				// Exceptions from loading are caught and logged, so one failing URL still lets the
				// adapter return its item view.
				try {
					finalBitmap.display(iv, urlString);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The listener is replaced on every bind, so a recycled tile opens the viewer at
				// its current position in the full list.
				final int index = position;
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PlayDetailActivity.this,
								PicShowActivity.class);
						intent.putExtra("list", (Serializable) urllist);
						intent.putExtra("index", index);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	}
}
