/*
 * Shows the details of one group activity and lets the current user follow it, sign up or
 * withdraw, cancel it if they created it, comment on it, invite friends and share it. The activity
 * and its applicant list arrive as Intent extras, and initData uses them to fill the header and
 * choose which action buttons to show. Comments are fetched page by page into an XListView when it
 * asks to load more. A scheduled background task advances the picture pager by posting to a
 * main-thread Handler. Server results update the shared activityVo, which goes back to the caller
 * when the screen closes.
 */
package com.renlario.im.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.mob.tools.utils.UIHandler;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.control.DialogMultSelect;
import com.renlario.im.app.ui.common.FormatUtil;
import com.renlario.im.app.vo.ActivityCommentsVo;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ActivityPicVo;
import com.renlario.im.vo.ActivityVo;
import com.renlario.im.vo.ApplyVo;
import com.renlario.im.vo.TogetherPlayVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalBitmap;

/**
 * Acts as its own click listener, XListView listener, ShareSDK result listener and UIHandler
 * callback, so every callback below runs against this activity's fields.
 */
public class TegetherPlayDetailActicity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener, PlatformActionListener,
		Handler.Callback {
	private ImageView imgHead;
	private TextView txtUserName;
	private TextView txtContent;
	private TextView txtTime;
	private ImageView imgAttention;
	private ImageView imgShare;
	private TextView txtStatus;
	private TextView txtDeadLine;
	private TextView txtTravelTime;
	private TextView txtCost;
	private TextView txtType;
	private TextView txtNum;
	private ViewPager adViewPager;
	private TextView txtSpecial;
	private TextView txtTravel;
	private TextView txtComment;
	private TextView txtPhoto;
	private TextView txtMap;
	private Button btnComment;
	private Button btnPlayToge;
	private Button btnInvite;

	/**
	 * Supplies the logged-in user in onCreate; uid is read from that user once and used in every
	 * server request.
	 */
	private MyApplication application;
	private UserInfoVo userInfoVo;
	private FinalBitmap finalBitmap;
	private String uid;

	private Button btnSend;
	private EditText editInput;
	/**
	 * Holds the fetched comments; swapped out of the list for the feature and trip tabs and put
	 * back for the comment tab.
	 */
	private MyCommentAdapter adapter;
	/**
	 * One ImageView per pager page, built by addDynamicView; ScrollTask takes its size as the
	 * wrap-around count.
	 */
	private List<ImageView> imageViews;
	/**
	 * Shared state for the whole screen: server callbacks and onActivityResult change it, and both
	 * back paths return it to the caller.
	 */
	private TogetherPlayVo activityVo;

	/**
	 * True while a comment page request is in flight; onLoadMore checks it so that only one
	 * request runs at a time.
	 */
	private boolean isReving = false;
	/**
	 * Request code for PlayApplyActivity; its result carries the new sign-up id.
	 */
	public static final int APPLYREQUEST_CODE = 21;
	/**
	 * Request code for ApplyInfoActivity; its result carries an updated activityVo.
	 */
	public static final int APPLYNUM_CODE = 22;
	/**
	 * Pager index, written by ScrollTask on the executor thread and by MyPageChangeListener, and
	 * read by the main-thread handler.
	 */
	private int currentItem = 0;
	private XListView listView;
	private View commentInput;
	private View viewBottom;
	private View headView;

	/**
	 * Replaced by the "applyVoList" extra in onCreate; initData searches it for the current user's
	 * sign-up.
	 */
	private List<ApplyVo> applyVoList = new ArrayList<ApplyVo>();
	private List<ActivityPicVo> adList;
	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * Sign-up id of the current user, needed by ExitActivity to withdraw; set from the applicant
	 * list or from PlayApplyActivity's result.
	 */
	private String applyId;

	/**
	 * Overwritten with the adapter's item count before each comment request, so the value sent is
	 * an offset rather than a page index.
	 */
	private int pageNum = 1;
	/**
	 * Number of comments asked for per request; a shorter reply means there are no more pages.
	 */
	private int pageSize = 6;

	/**
	 * Set when the current user created the activity; makes the main button cancel the activity
	 * instead of signing up.
	 */
	private Boolean isCreate = false;
	/**
	 * Set while the current user is signed up; makes the main button withdraw the sign-up instead.
	 */
	private Boolean isApply = false;
	private String TAG = TegetherPlayDetailActicity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.together_paly_detail_layout);

		// A failed cast is swallowed here; since applyVoList is read first, a failure on it also
		// leaves activityVo unassigned.
		try {
			applyVoList = (List<ApplyVo>) getIntent().getSerializableExtra(
					"applyVoList");
			activityVo = (TogetherPlayVo) getIntent().getSerializableExtra(
					"data");
		} catch (Exception e1) {
		}

		// ShareSDK must be set up before share() builds a platform; both timeouts are in
		// milliseconds, 50 s to connect and 100 s to read.
		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(50000);
		ShareSDK.setReadTimeout(100000);

		// Writing the share thumbnail touches storage, so it runs off the main thread; TEST_IMAGE
		// stays null until it finishes.
		new Thread() {
			public void run() {
				initImagePath();
			}
		}.start();

		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);

		// Order matters: views must be bound before initData writes to them, and initAdData must
		// fill imageViews before startAd's task divides by its size.
		BindView();

		baseInit();

		initData();
		initAdData();
		startAd();
	}

	@Override
	protected void titleBtnBack() {
		Intent intent = new Intent();
		intent.putExtra("data", activityVo);
		// The caller gets the current activityVo back, including any concern-flag
		// and sign-up count changes made on this screen.
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Does the same as titleBtnBack, so the hardware back key also returns the current
		// activityVo with RESULT_OK.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("data", activityVo);
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Called when a comment request ends, or when a tab switch replaces the list, so the XListView
	 * stops showing its loading footer and header.
	 */
	private void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * Fills the header from activityVo and sets the button state from the user's role.
	 * Non-creators are checked against the applicant list to find their applyId. Sign-up and
	 * invite stay visible only when the status is "1".
	 */
	private void initData() {
		Logger.v("xdyLog.Show",
				"uid:" + uid + " vouid:" + activityVo.getUid());
		String stateString = null;
		// Non-creator path: a match in the applicant list means the user is already signed up, so
		// the button offers to withdraw and applyId is kept for ExitActivity.
		if (uid.equals(activityVo.getUid()) == false) {
			for (ApplyVo applyVo : applyVoList) {
				if (uid.equals(applyVo.getUid())) {
					applyId = applyVo.getApplyId();
					btnPlayToge.setText("取消报名");
					isApply = true;
					break;
				}
			}

			// Only signed-up users may invite friends.
			if (isApply == false) {
				btnInvite.setVisibility(View.INVISIBLE);
			}
			String statusString = activityVo.getStatus();
			// Any status other than "1", including empty, hides both the sign-up and invite
			// buttons.
			if ((TextUtils.isEmpty(statusString) == false)
					&& statusString.equals("1")) {
			} else {
				btnPlayToge.setVisibility(View.INVISIBLE);
				btnInvite.setVisibility(View.INVISIBLE);
			}
		} else {
			// Creator path: the main button offers to cancel the activity, and it and invite are
			// hidden unless the status is "1".
			isCreate = true;
			btnPlayToge.setText("取消活动");
			stateString = activityVo.getStatus();

			if ((TextUtils.isEmpty(stateString) == false)
					&& stateString.equals("1")) {
			} else {
				btnInvite.setVisibility(View.INVISIBLE);
				btnPlayToge.setVisibility(View.INVISIBLE);
			}
		}
		txtContent.setText(activityVo.getActivityName());
		txtCost.setText(activityVo.getCost());

		String tempString = activityVo.getHead();
		if (TextUtils.isEmpty(tempString)) {
			Logger.v("xdyLog.Show", "头像为空,加载默认");
			imgHead.setImageResource(R.drawable.default_avatar);
		} else {
			Logger.v("xdyLog.Show", "头像:" + tempString);
			finalBitmap.display(imgHead, tempString);
		}

		tempString = activityVo.getTrueName();
		if (TextUtils.isEmpty(tempString)) {
			Logger.v("xdyLog.Show", "姓名为空");
			txtUserName.setText("");
		} else {
			Logger.v("xdyLog.Show", "姓名:" + tempString);
			txtUserName.setText(tempString);
		}

		tempString = activityVo.getActivityName();
		if (TextUtils.isEmpty(tempString)) {
			txtContent.setText("");
			Logger.v("xdyLog.Show", "标题为空");

		} else {
			txtContent.setText(tempString);
			Logger.v("xdyLog.Show", "标题:" + tempString);

		}
		// Dates arrive as "yyyy-MM-dd hh:mm:ss" and are cut to "yyyy-MM-dd"; if parsing fails the
		// field stays blank.
		txtTime.setText("");
		String str = activityVo.getCreateDate();
		if (TextUtils.isEmpty(str) == false) {
			try {
				txtTime.setText(FormatUtil.getDate("yyyy-MM-dd hh:mm:ss",
						"yyyy-MM-dd", str));
			} catch (Exception e) {
				e.printStackTrace();
				Logger.v("xdyLog.Show", "时间错误");
			}
		}

		txtDeadLine.setText("");
		if (!TextUtils.isEmpty(activityVo.getEndDate())) {
			try {
				txtDeadLine.setText("报名截止日期    "
						+ FormatUtil.getDate("yyyy-MM-dd hh:mm:ss",
								"yyyy-MM-dd", activityVo.getEndDate()));
			} catch (Exception e) {
			}
		} else {
			txtDeadLine.setText("");
		}

		txtTravelTime.setText("");
		// If the travel date cannot be parsed, the label is still shown with an empty date line.
		if (!TextUtils.isEmpty(activityVo.getActivityDate())) {
			try {
				txtTravelTime.setText("出行日期" + "\n"
						+ FormatUtil.getDate("yyyy-MM-dd hh:mm:ss",
								"yyyy-MM-dd", activityVo.getActivityDate()));
			} catch (Exception e) {
				txtTravelTime.setText("出行日期" + "\n");
			}
		}

		String typeName = activityVo.getType();
		if (TextUtils.isEmpty(typeName)) {
			txtType.setText("活动类型" + "\n" + "其他");
		} else {
			txtType.setText("活动类型" + "\n" + typeName);
		}

		// Replaces the raw cost set above with one prefixed by the yuan sign, or blank when no
		// cost is given.
		String cost = activityVo.getCost();
		if (TextUtils.isEmpty(cost)) {
			txtCost.setText("");
		} else {
			txtCost.setText("￥" + cost);
		}

		// Status colour mapping: "1" green, "4" blue_bg, "5" gray, "0", "2" and "3" red, and any
		// other non-empty code shows "异常" on red. An empty status name or code hides the status
		// badge and the follow and share icons.
		stateString = activityVo.getStatus();
		String stateName = activityVo.getStatusName();
		if (TextUtils.isEmpty(stateName)) {
			txtStatus.setText("异常");
			txtStatus.setBackgroundColor(getResources().getColor(R.color.red));
			txtStatus.setVisibility(View.GONE);
			imgAttention.setVisibility(View.GONE);
			imgShare.setVisibility(View.GONE);
		} else {
			txtStatus.setText(stateName);
		}
		if (TextUtils.isEmpty(stateString)) {
			txtStatus.setText("异常");
			txtStatus.setBackgroundColor(getResources().getColor(R.color.red));
			txtStatus.setVisibility(View.GONE);
			imgAttention.setVisibility(View.GONE);
			imgShare.setVisibility(View.GONE);
		} else if (stateString.equals("0")) {
			txtStatus.setBackgroundColor(getResources().getColor(R.color.red));
		} else if (stateString.equals("1")) {
			txtStatus.setBackgroundColor(getResources().getColor(R.color.green));
		} else if (stateString.equals("2")) {
			txtStatus.setBackgroundColor(getResources().getColor(R.color.red));
		} else if (stateString.equals("3")) {
			txtStatus.setBackgroundColor(getResources().getColor(R.color.red));
		} else if (stateString.equals("4")) {
			txtStatus
					.setBackgroundColor(getResources().getColor(R.color.blue_bg));
		} else if (stateString.equals("5")) {
			txtStatus.setBackgroundColor(getResources().getColor(R.color.gray));
		} else {
			txtStatus.setText("异常");
			txtStatus.setBackgroundColor(getResources().getColor(R.color.red));
		}
		// Sign-up text: totals "10" with partakeNum "3" gives "召集10人\n已报名3人"; an empty partakeNum
		// counts as 0, and empty totals shows only "召集0人".
		str = activityVo.getTotals();
		if (TextUtils.isEmpty(str)) {
			txtNum.setText("召集0人");
		} else {
			tempString = activityVo.getPartakeNum();
			if (TextUtils.isEmpty(tempString)) {
				txtNum.setText("召集" + str + "人" + "\n" + "已报名0人");
			} else {
				txtNum.setText("召集" + str + "人" + "\n" + "已报名" + tempString
						+ "人");
			}
		}

		// An empty flag or "false" shows the unfollowed icon and "true" the followed one; any
		// other value leaves the layout's default image.
		String isConcern = activityVo.getConcernFlag();
		if (TextUtils.isEmpty(isConcern) || isConcern.equals("false")) {
			imgAttention.setImageResource(R.drawable.u1826);
		} else if (isConcern.equals("true")) {
			imgAttention.setImageResource(R.drawable.u1828);
		}

		// The adapter must exist before any load-more, because getActivityComments reads its count
		// for the request offset.
		adapter = new MyCommentAdapter();
		listView.setAdapter(adapter);
		listView.startLoadMore();

	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setBtnBack();
		setTitleContent("活动详情");
	}

	/**
	 * The pager adapter is attached before addDynamicView fills imageViews; instantiateItem reads
	 * imageViews by position when pages are created.
	 */
	private void initAdData() {
		adList = activityVo.getPics();
		imageViews = new ArrayList<ImageView>();
		adViewPager.setAdapter(new MyAdapter());
		adViewPager.setOnPageChangeListener(new MyPageChangeListener());

		addDynamicView();

	}

	private void BindView() {
		editInput = (EditText) findViewById(R.id.album_comment_content_et);
		btnSend = (Button) findViewById(R.id.album_comment_send_btn);

		// The detail header is inflated on its own and added as the XListView's header row, so it
		// scrolls together with the comments.
		headView = LayoutInflater.from(this).inflate(R.layout.together_play_layout,
				null);

		listView = (XListView) findViewById(R.id.listView);
		listView.addHeaderView(headView);
		

		// Only pull-up loading is used; pull-down refresh is off and onRefresh does nothing.
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);

		adViewPager = (ViewPager) findViewById(R.id.vp);

		imgHead = (ImageView) findViewById(R.id.play_img_head);
		txtUserName = (TextView) findViewById(R.id.play_txt_name);
		txtContent = (TextView) findViewById(R.id.play_txt_content);
		txtTime = (TextView) findViewById(R.id.play_txt_time);
		imgAttention = (ImageView) findViewById(R.id.play_img_attention2);
		imgShare = (ImageView) findViewById(R.id.play_img_share);
		txtStatus = (TextView) findViewById(R.id.play_status);
		txtDeadLine = (TextView) findViewById(R.id.play_txt_deadline);
		txtTravelTime = (TextView) findViewById(R.id.play_txt_travel_time);
		txtCost = (TextView) findViewById(R.id.play_txt_cost2);
		txtType = (TextView) findViewById(R.id.play_txt_type);
		txtNum = (TextView) findViewById(R.id.play_txt_num);

		adViewPager = (ViewPager) findViewById(R.id.vp);

		txtSpecial = (TextView) findViewById(R.id.play_txt_special);
		txtTravel = (TextView) findViewById(R.id.play_txt_travel);
		txtComment = (TextView) findViewById(R.id.play_txt_comment);
		txtPhoto = (TextView) findViewById(R.id.play_txt_photo);
		txtMap = (TextView) findViewById(R.id.play_txt_map);

		btnComment = (Button) findViewById(R.id.btn_comment);
		btnPlayToge = (Button) findViewById(R.id.btn_play_together);
		btnInvite = (Button) findViewById(R.id.btn_invite);

		commentInput = findViewById(R.id.tv_comment_input);
		viewBottom = findViewById(R.id.view_bottom);
		

		imgAttention.setOnClickListener(this);
		imgShare.setOnClickListener(this);
		txtNum.setOnClickListener(this);
		txtSpecial.setOnClickListener(this);
		txtTravel.setOnClickListener(this);
		txtComment.setOnClickListener(this);
		txtPhoto.setOnClickListener(this);
		txtMap.setOnClickListener(this);

		btnComment.setOnClickListener(this);
		btnPlayToge.setOnClickListener(this);
		btnInvite.setOnClickListener(this);

		ViewGroup.LayoutParams params = adViewPager.getLayoutParams();

		// Pager fills the screen width at a 5:3 aspect ratio
		params.width = getResources().getDisplayMetrics().widthPixels - 5;
		// Integer division runs first: a 1080-pixel screen gives width 1075, then 1075 / 5 = 215
		// and 215 * 3 = 645 pixels high.
		params.height = params.width / 5 * 3;

		adViewPager.setLayoutParams(params);

	}

	/**
	 * Builds one ImageView per picture, using the placeholder when a picture has no url. With no
	 * pictures a single placeholder is added, so imageViews is never empty and ScrollTask's modulo
	 * never divides by zero.
	 */
	private void addDynamicView() {

		if (adList.size() <= 0) {
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.u2252);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(imageView);
		} else {
			for (int i = 0; i < adList.size(); i++) {
				ImageView imageView = new ImageView(this);
				if (TextUtils.isEmpty(adList.get(i).getFurl())) {
					imageView.setImageResource(R.drawable.u2252);
				} else {
					finalBitmap.display(imageView, adList.get(i).getFurl());
				}

				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageViews.add(imageView);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results that are not RESULT_OK are ignored, so backing out of the apply or applicant
		// screen changes nothing here.
		if (RESULT_OK == resultCode) {
			if (requestCode == APPLYREQUEST_CODE) {
				// PlayApplyActivity returns the new sign-up id as "orderId"; an empty id closes
				// this screen and returns activityVo, and a non-empty one switches the buttons to
				// the signed-up state.
				applyId = data.getStringExtra("orderId");
				Logger.v("xdyLog.Show", "applyId:" + applyId);
				if (TextUtils.isEmpty(applyId)) {
					Intent intent = new Intent();
					intent.putExtra("data", activityVo);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					isApply = true;
					btnPlayToge.setText("取消报名");
					btnInvite.setVisibility(View.VISIBLE);
				}
			} else if (APPLYNUM_CODE == requestCode) {
				Logger.d(TAG, "activityVo="+activityVo.getPartakeNum());
				activityVo = (TogetherPlayVo) data.getExtras().getSerializable(
						"data");
				Logger.d(TAG, "activityVo2="+activityVo.getPartakeNum());
				if (TextUtils.isEmpty(activityVo.getTotals())) {
					txtNum.setText("召集0人");
				} else {
					if (TextUtils.isEmpty(activityVo.getPartakeNum())) {
						txtNum.setText("召集" + activityVo.getTotals() + "人" + "\n"
								+ "已报名0人");
					} else {
						txtNum.setText("召集" + activityVo.getTotals() + "人"
								+ "\n" + "已报名" + activityVo.getPartakeNum() + "人");
					}
				}
			}
		}
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs there and may touch the
	 * pager; it only applies the index ScrollTask computed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adViewPager.setCurrentItem(currentItem);
		}
	};

	/**
	 * One background thread ticks first after 1 s and then every 2 s. startAd is called only from
	 * onCreate, so auto-scrolling does not resume once onStop shuts the executor down.
	 */
	private void startAd() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2,
				TimeUnit.SECONDS);
	}

	@Override
	protected void onStop() {
		super.onStop();
		scheduledExecutorService.shutdown();
	}

	/**
	 * Dispatches every registered view. Feature and trip swap in a one-row ArrayAdapter and turn
	 * off load-more, the comment tab restores the comment adapter, and the applicant count and
	 * photo views both go through GetApplyInfo with type 1 or 2.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_img_attention2:
			// A followed activity sends utype "2" to unfollow and an unfollowed one sends "1"; any
			// other flag value, including null, does nothing.
			if ("true".equals(activityVo.getConcernFlag())) {
				AttentionAction("2", activityVo.getActivityId());
			} else if ("false".equals(activityVo.getConcernFlag())) {
				AttentionAction("1", activityVo.getActivityId());
			}
			break;
		case R.id.play_img_share:
			String shareUrl = activityVo.getUrl();
			if (TextUtils.isEmpty(shareUrl)) {
				Logger.v("xdyLog.Send", "urlString为空");
				showToast("此活动不支持分享");
			} else {
				share();
				Logger.v("xdyLog.Send", "urlString:" + shareUrl);
			}
			break;
		case R.id.btn_play_together:

			// The main button has three roles, checked in order: creator cancels the activity,
			// signed-up user withdraws, anyone else opens the apply screen for a result.
			if (isCreate == true) {
				new AlertDialog.Builder(this)
						.setMessage("确定取消活动?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										CancleActivity();
									}
								}).setNegativeButton("返回", null).show();
			} else {
				if (isApply == true) {
					new AlertDialog.Builder(this)
							.setMessage("确定取消报名?")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											ExitActivity();
										}
									}).setNegativeButton("返回", null).show();
				} else {
					Intent intent = new Intent(this, PlayApplyActivity.class);
					intent.putExtra("activityVo", activityVo);
					startActivityForResult(intent, APPLYREQUEST_CODE);
				}
			}

			break;
		case R.id.btn_invite:
			// Inviting needs the activity's share url; without it only a toast appears and the
			// friend list is not opened.
			Intent intent = new Intent(this, PlayShareFriendListActivity.class);

			String urlString = activityVo.getUrl();
			if (TextUtils.isEmpty(urlString)) {
				Logger.v("xdyLog.Send", "urlString为空");
				showToast("此活动不支持邀请好友");
			} else {
				intent.putExtra("urlString", urlString);
				Logger.v("xdyLog.Send", "urlString:" + urlString);
				startActivity(intent);
			}

			break;
		case R.id.btn_comment:
			addComment();
			break;
		case R.id.play_txt_num:
			GetApplyInfo(activityVo, 1);
			break;
		case R.id.play_txt_special:
			stopLoad();
			listView.setPullLoadEnable(false);
			ArrayList<String> argList = new ArrayList<String>();
			// An empty feature or trip text is shown as a fixed placeholder line, so the list
			// never ends up with zero rows.
			if (!TextUtils.isEmpty(activityVo.getFeature())) {
				argList.add(activityVo.getFeature());
			} else {
				argList.add("这家伙很懒，什么都没有留下！");
			}
			ArrayAdapter<String> specialAdapter = new ArrayAdapter<String>(
					this, R.layout.together_special_layout, R.id.txt_together,
					argList);
			listView.setAdapter(specialAdapter);
			break;
		case R.id.play_txt_travel:
			stopLoad();
			listView.setPullLoadEnable(false);
			ArrayList<String> toargList = new ArrayList<String>();
			if (!TextUtils.isEmpty(activityVo.getTrip())) {
				toargList.add(activityVo.getTrip());
			} else {
				toargList.add("这家伙很懒，什么都没有留下！");
			}
			ArrayAdapter<String> travelAdapter = new ArrayAdapter<String>(
					this, R.layout.together_special_layout, R.id.txt_together,
					toargList);
			listView.setAdapter(travelAdapter);

			break;
		case R.id.play_txt_comment:
			listView.setPullLoadEnable(true);
			listView.setAdapter(adapter);
			break;
		case R.id.play_txt_photo:
			GetApplyInfo(activityVo, 2);
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles following with utype "1" (follow) or "2" (unfollow) after the same four checks the
	 * other requests use, each failing with a toast. The reply is URL-decoded: "1" flips the icon
	 * and concernFlag, so the next click sends the opposite utype, and "0" shows a failure toast.
	 * An empty reply or "[]" is ignored.
	 */
	public void AttentionAction(String utype, String activityId) {
		if (checkNetWork()) {
			if (!NetworkUtils.isConnected(this)) {
				showToast(getResources().getString(R.string.toast_network));
			} else if (!FileTool.isMounted()) {
				showToast(getResources().getString(
						R.string.toast_sdcard_mounted));
			} else if (!FileTool.isSDCardAvailable()) {
				showToast(getResources().getString(
						R.string.toast_sdcard_available));
			} else {

				BusinessApi busA = new BusinessApi();

				busA.ActivityAttention(uid, utype, activityId,
						new PanLvApi.ClientAjaxCallback() {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								String data = ErrorCode.getData(
										getBaseContext(), t);

								if (!TextUtils.isEmpty(data)) {
									String revString = null;
									try {
										revString = URLDecoder.decode(data,
												"utf-8");
									} catch (Exception e2) {
										e2.printStackTrace();
										return;
									}
									if (TextUtils.isEmpty(revString)
											|| revString.equals("[]")) {
									} else {
										if (revString.equals("0")) {
											if (utype.equals("1")) {
												showToast("关注失败");
											} else if (utype.equals("2")) {
												showToast("取消关注失败");
											}
										} else if (revString.equals("1")) {
											if (utype.equals("2")) {
												imgAttention
														.setImageResource(R.drawable.u1826);
												activityVo
														.setConcernFlag("false");
												showToast("取消关注成功");

											} else if (utype.equals("1")) {
												imgAttention
														.setImageResource(R.drawable.u1828);
												activityVo
														.setConcernFlag("true");
												showToast("关注成功");
											}
										}

									}
								}
							}

							@Override
							public void onFailure(Throwable t, String strMsg) {
								super.onFailure(t, strMsg);
							}
						});
			}
		}
	}

	/**
	 * Posts a comment typed in addComment and closes the wait dialog addComment opened when the
	 * server replies. On "1" the comment list restarts from scratch, with the adapter re-attached
	 * and cleared, paging reset and load-more re-enabled, so the new comment is fetched with the
	 * others.
	 */
	public void activityAddComments(String contents, String activityId) {
		if (checkNetWork()) {
			if (!NetworkUtils.isConnected(this)) {
				showToast(getResources().getString(R.string.toast_network));
			} else if (!FileTool.isMounted()) {
				showToast(getResources().getString(
						R.string.toast_sdcard_mounted));
			} else if (!FileTool.isSDCardAvailable()) {
				showToast(getResources().getString(
						R.string.toast_sdcard_available));
			} else {
				BusinessApi busA = new BusinessApi();

				busA.activityAddComments(uid, contents, activityId,
						"", "", "",
						new PanLvApi.ClientAjaxCallback() {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								getWaitDialog().cancel();
								String data = ErrorCode.getData(
										getBaseContext(), t);
								if (!TextUtils.isEmpty(data)) {
									String revString = null;
									try {
										revString = URLDecoder.decode(data,
												"utf-8");
									} catch (Exception e2) {
										e2.printStackTrace();
										return;
									}
									if (TextUtils.isEmpty(revString)
											|| revString.equals("[]")) {
									} else {
										if (revString.equals("0")) {
											showToast("评论失败,请稍后再试。");
										} else if (revString.equals("1")) {
											showToast("评论成功");
											listView.setAdapter(adapter);
											pageNum = 1;
											adapter.removeAll();
											listView.setPullLoadEnable(true);
											listView.startLoadMore();
										}

									}

								}
							}

							@Override
							public void onFailure(Throwable t, String strMsg) {
								super.onFailure(t, strMsg);
							}
						});
			}
		}
	}

	public void getActivityComments(String activityId) {
		if (checkNetWork()) {
			if (!NetworkUtils.isConnected(this)) {
				showToast(getResources().getString(R.string.toast_network));
			} else if (!FileTool.isMounted()) {
				showToast(getResources().getString(
						R.string.toast_sdcard_mounted));
			} else if (!FileTool.isSDCardAvailable()) {
				showToast(getResources().getString(
						R.string.toast_sdcard_available));
			} else {
				// Marks a request in flight before sending, so onLoadMore ignores pull-ups until a
				// callback clears the flag.
				isReving = true;
				// The value sent is the number of comments already held: after a first full page
				// of 6 it sends "6". The increment after a success is replaced by this count on
				// the next call.
				pageNum = adapter.getCount();
				BusinessApi busA = new BusinessApi();
				busA.getActivityComments(uid, activityId, pageNum + "",
						pageSize + "", new PanLvApi.ClientAjaxCallback() {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								getWaitDialog().cancel();
								stopLoad();
								String data = ErrorCode.getData(
										getBaseContext(), t);
								List<ActivityCommentsVo> list = null;

								// Every path through the reply clears isReving, including parse
								// errors and onFailure, so load-more cannot stay blocked after a
								// reply.
								if (TextUtils.isEmpty(data)) {
									isReving = false;
								} else {
									try {
										isReving = true;
										String revString = URLDecoder.decode(
												data, "utf-8");
										if (TextUtils.isEmpty(revString)
												|| "[]".equals(revString)) {
											isReving = false;
											listView.setPullLoadEnable(false);
										} else {
											list = JSON
													.parseArray(
															revString,
															ActivityCommentsVo.class);
											if (list != null) {
												adapter.addList(list);
												pageNum++;
												// A short page ends paging: 4 comments when 6 were
												// asked for turns load-more off. An empty reply or
												// "[]" does the same.
												if(list.size()<pageSize){
													listView.setPullLoadEnable(false);
												}
											}

										}

										isReving = false;
									} catch (Exception e2) {
										isReving = false;
										e2.printStackTrace();
										return;
									}
								}
							}

							@Override
							public void onFailure(Throwable t, String strMsg) {
								isReving = false;
								super.onFailure(t, strMsg);
								stopLoad();
							}
						});
			}

		} else {
			isReving = false;
		}
	}

	/**
	 * Swaps the bottom action bar for the comment input and raises the keyboard. The send listener
	 * is set again on each call and captures nothing per call, so repeated calls do not stack
	 * behaviour.
	 */
	private void addComment() {
		viewBottom.setVisibility(View.GONE);
		commentInput.setVisibility(View.VISIBLE);
		editInput.setText("");
		editInput.setHint("评论");
		editInput.requestFocus();
		editInput.setFocusable(true);
		editInput.setFocusableInTouchMode(true);
		popupInputMethodWindow(editInput);

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String editString = editInput.getText().toString().trim();

				// Whitespace-only input is trimmed to empty and rejected before any request is
				// made.
				if (TextUtils.isEmpty(editString)) {
					editInput.setText("");
					showToast("评论内容不能为空");
				} else {
					InputMethodManager inputManager = (InputMethodManager) editInput
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(
							editInput.getWindowToken(), 0);

					editInput.setText("");
					commentInput.setVisibility(View.GONE);
					viewBottom.setVisibility(View.VISIBLE);

					// The dialog shown here is cancelled in activityAddComments' onSuccess.
					getWaitDialog().setMessage("正在提交...");
					getWaitDialog().setCanceledOnTouchOutside(false);
					getWaitDialog().show();

					activityAddComments(editString, activityVo.getActivityId());
				}
			}
		});

	}

	/**
	 * The keyboard request is posted 100 ms after focus is requested, so the EditText has taken
	 * focus by the time showSoftInput runs.
	 */
	private void popupInputMethodWindow(final EditText editText) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
			}
		}, 100);

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Drops pull-ups that arrive while a comment request is still running.
		if (!isReving) {
			getActivityComments(activityVo.getActivityId());
		} else {
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}

	/**
	 * Pages are the prebuilt ImageViews in imageViews: instantiateItem adds the view for a
	 * position to the pager, and destroyItem removes it again. isViewFromObject compares by
	 * identity because the returned key is the view itself.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return adList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = imageViews.get(position);
			iv.setFocusable(false);
			((ViewPager) container).addView(iv);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			return iv;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	// Advances the pager to the next image on each tick
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			synchronized (adViewPager) {
				// Runs on the executor thread, so it only computes the next index and posts to
				// handler, which moves the pager on the main thread. With 3 images, index 2 wraps
				// to (2 + 1) % 3 = 0.
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps currentItem in step with manual swipes, so the next automatic step continues
			// from the page the user chose.
			currentItem = position;
			ActivityPicVo vo = adList.get(position);
			oldPosition = position;
		}
	}

	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		private LinearLayout layout;
		private TextView comments;
		private TextView com_name;
		private TextView com_time;
		private ImageView comHead;

		public ViewHolder(View view) {
			layout = (LinearLayout) view.findViewById(R.id.layout);
			comments = (TextView) view.findViewById(R.id.comment_txt_content);
			com_name = (TextView) view.findViewById(R.id.comment_txt_name);
			com_time = (TextView) view.findViewById(R.id.comment_txt_time);
			comHead = (ImageView) view.findViewById(R.id.comment_img_head);
		}
	}

	/**
	 * Backed by the inherited lists field. addList appends a page and refreshes the list, while
	 * addObject appends without notifying.
	 */
	class MyCommentAdapter extends ObjectBaseAdapter<ActivityCommentsVo> {

		@Override
		public void addList(List<ActivityCommentsVo> lists) {
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(ActivityCommentsVo t) {
			lists.add(t);
		}

		@Override
		public ActivityCommentsVo getItem(int position) {
			return super.getItem(position);
		}

		public List<ActivityCommentsVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// New rows are inflated with the ViewHolder stored as their tag; recycled rows take it
			// back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.together_paly_comment_item, parent,
						false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}


			// A failing bind is logged and the row is still returned, so one malformed comment
			// cannot break the whole list.
			try {
				bindView(viewHolder, position);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		private void bindView(ViewHolder viewHolder, int position) {
			ActivityCommentsVo commentVo = getItem(position);
			String commentString = commentVo.getContents();
			if (TextUtils.isEmpty(commentString)) {
				viewHolder.comments.setText("");
			} else {
				viewHolder.comments.setText(commentString);
			}

			if (TextUtils.isEmpty(commentVo.getHead())) {
				Logger.v("xdyLog.Show", "头像为空,加载默认");
				viewHolder.comHead.setImageResource(R.drawable.default_avatar);
			} else {
				Logger.v("xdyLog.Show", "头像:" + commentVo.getHead());
				TegetherPlayDetailActicity.this.finalBitmap.display(viewHolder.comHead, commentVo.getHead());
			}

			String cnameString = commentVo.getTrueName();
			if (!TextUtils.isEmpty(cnameString)) {
				viewHolder.com_name.setText(cnameString);
			} else {
				viewHolder.com_name.setText("");
			}
			String timeString = commentVo.getTime();
			if (!TextUtils.isEmpty(timeString)) {
				try {
					viewHolder.com_time.setText(FormatUtil.getDate("yyyy-MM-dd hh:mm:ss", "yyyy-MM-dd", timeString));
				} catch (Exception e) {
				}
			} else {
				viewHolder.com_time.setText("");
			}

		}

	}

	/**
	 * Path of the share thumbnail, written by initImagePath on a background thread and read by
	 * getShareParams; null if writing failed.
	 */
	public static String TEST_IMAGE;

	public static String IMAGE_CACHE_PATH = "imageloader/Cache";

	/**
	 * Starts with a slash because it is appended straight onto a directory path.
	 */
	private static final String FILE_NAME = "/share_qimingxingyry.jpg";

	/**
	 * ShareSDK results are packed into a Message, with arg1 3 for cancel, 1 for complete and 2 for
	 * error and arg2 the action, and passed through UIHandler to handleMessage. Cancel and
	 * complete put the platform in obj, while error puts the Throwable there.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> arg2) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		String text;
		// Picks the toast text by arg1. For errors, the exception's simple class name decides
		// whether to show the missing-WeChat-client text instead of the generic failure text.
		switch (msg.arg1) {
		case 1:
		{
			text = getString(R.string.share_completed);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
			break;
		case 2:
		{
			text = getString(R.string.share_failed);
			if ("WechatClientNotExistException".equals(msg.obj.getClass()
					.getSimpleName())) {
				text = getString(R.string.wechat_client_inavailable);
			} else if ("WechatTimelineNotSupportedException".equals(msg.obj
					.getClass().getSimpleName())) {
				text = getString(R.string.wechat_client_inavailable);
			}
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
			break;
		case 3:
		{
			text = getString(R.string.share_canceled);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
			break;
		}

		return false;
	}

	/**
	 * Prefers external storage when it is mounted and present, and falls back to the app's files
	 * directory. The launcher icon is written there as a JPEG at quality 100, but only when the
	 * file does not exist yet. Any failure deletes the partial file and leaves TEST_IMAGE null.
	 */
	private void initImagePath() {
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + FILE_NAME;
			} else {
				TEST_IMAGE = getApplication().getFilesDir().getAbsolutePath()
						+ FILE_NAME;
			}
			File file = new File(TEST_IMAGE);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(this.getResources(),
						R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			if (TEST_IMAGE != null) {
				new File(TEST_IMAGE).delete();
			}
			TEST_IMAGE = null;
		}
	}

	/**
	 * Fetches the applicant list, then opens one of two screens: type 1 opens ApplyInfoActivity
	 * for a result, and type 2 opens the photo record screen. The local applyVoList shadows the
	 * field, which this request leaves unchanged.
	 */
	public void GetApplyInfo(final TogetherPlayVo activityVo, final int type) {
		if (!NetworkUtils.isConnected(this)) {
			showToast(getResources().getString(R.string.toast_network));
		} else if (!FileTool.isMounted()) {
			showToast(getResources()
					.getString(R.string.toast_sdcard_mounted));
		} else if (!FileTool.isSDCardAvailable()) {
			showToast(getResources().getString(
					R.string.toast_sdcard_available));
		} else {
			BusinessApi busA = new BusinessApi();
			String activityId = activityVo.getActivityId();
			Logger.v("xdyLog.Send", "获取活动报名人员列表" + "uid:" + uid
					+ "  activityId:" + activityId);

			busA.ApplyListActivityAction(uid, activityId,
					new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							getWaitDialog().setMessage("获取中...");
							Logger.v("xdyLog.Send", "获取活动报名人员列表...");
							getWaitDialog()
									.setCanceledOnTouchOutside(false);
							getWaitDialog().show();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Logger.v("xdyLog.Rev", "获取活动报名人员列表:" + t);
							// If the wait dialog has already been closed, the reply is dropped and
							// no screen is opened.
							if (getWaitDialog().isShowing() == false) {
								return;
							}
							getWaitDialog().cancel();
							String data = ErrorCode.getData(getBaseContext(), t);
							if (TextUtils.isEmpty(data)) {
							} else {
								String revString = null;
								try {
									revString = URLDecoder.decode(data,
											"utf-8");
								} catch (Exception e2) {
									e2.printStackTrace();
									isReving = false;
									showToast("数据异常!");
									Logger.v("xdyLog.Error", "获取活动报名人员异常");
									return;
								}
								Logger.v("xdyLog.Rev", "data:" + revString);
								List<ApplyVo> applyVoList = new ArrayList<ApplyVo>();
								// An empty reply, "[]" or "0" all mean no applicants, so the next
								// screen gets an empty list.
								if (TextUtils.isEmpty(revString)
										|| revString.equals("[]")
										|| revString.equals("0")) {
								} else {
									applyVoList = JSON.parseArray(revString,
											ApplyVo.class);
								}
								if (type == 1) {
									Intent intent = new Intent(
											TegetherPlayDetailActicity.this,
											ApplyInfoActivity.class);
									intent.putExtra("activityVo", activityVo);
									intent.putExtra("applyVoList",
											(Serializable) applyVoList);
									startActivityForResult(intent, APPLYNUM_CODE);
								} else if (type == 2) {
									Intent intent = new Intent(
											TegetherPlayDetailActicity.this,
											ClassGrowthRecordDetailActivity.class);
									ActivityVo a = new ActivityVo();
									a.setActivityId(activityVo.getActivityId());
									a.setName(activityVo.getActivityName());
									// The apply type passed to the photo screen is 1 for the
									// creator, 2 for a signed-up user and 3 for anyone else.
									if (uid.equals(activityVo.getUid()) == false) {
										Boolean isJoin = false;
										for (int i = 0; i < applyVoList
												.size(); i++) {
											if (uid.equals(applyVoList
													.get(i).getUid())) {
												isJoin = true;
											}
										}
										if (isJoin) {
											a.setApplyType(2);
										} else {
											a.setApplyType(3);
										}
									} else {
										a.setApplyType(1);
									}
									intent.putExtra("activityVo", a);
									startActivity(intent);
								}
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							getWaitDialog().cancel();
							showToast("网络堵车，请稍后再试!");
							Logger.v("xdyLog.Rev", "获取活动报名人员列表失败");

						}

					});
		}
	}

	/**
	 * Asks the server to cancel the activity. Only a decoded "1" counts as success, and then the
	 * screen closes with RESULT_OK and no data extra, unlike the back paths that return
	 * activityVo.
	 */
	public void CancleActivity() {
		if (!NetworkUtils.isConnected(this)) {
			showToast(getResources().getString(R.string.toast_network));
		} else {
			BusinessApi busA = new BusinessApi();
			String activityId = activityVo.getActivityId();
			Logger.v("xdyLog.Send", "取消活动" + "uid:" + uid + "  activityId:"
					+ activityId);

			busA.cancleActivityAction(uid, activityId,
					new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							getWaitDialog().setMessage("处理中,请稍候...");
							Logger.v("xdyLog.Send", "取消活动...");
							getWaitDialog()
									.setCanceledOnTouchOutside(false);
							getWaitDialog().show();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Logger.v("xdyLog.Rev", "取消活动返回结果:" + t);
							if (getWaitDialog().isShowing() == false) {
								return;
							}
							getWaitDialog().cancel();
							String data = ErrorCode.getData(getBaseContext(), t);
							if (TextUtils.isEmpty(data)) {
							} else {
								String revString = null;
								try {
									revString = URLDecoder.decode(data,
											"utf-8");
								} catch (Exception e2) {
									e2.printStackTrace();
									showToast("数据异常!");
									Logger.v("xdyLog.Error", "获取活动数据异常");
									return;
								}
								Logger.v("xdyLog.Rev", "data:" + revString);
								if (TextUtils.isEmpty(revString)) {
									showToast("取消失败,请稍候再试!");
								} else if (revString.equals("1")) {
									showToast("取消成功");
									setResult(RESULT_OK);
									finish();
								} else {
									showToast("取消失败,请稍候再试!");
								}
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							getWaitDialog().cancel();
							showToast("网络堵车，请稍后再试!");
							Logger.v("xdyLog.Rev", "取消活动报名失败");

						}

					});
		}
	}

	/**
	 * Withdraws the current user's sign-up by applyId. On "1" the button goes back to its join
	 * label and invite is hidden, so the next press of the main button opens the apply screen
	 * again.
	 */
	public void ExitActivity() {
		if (!NetworkUtils.isConnected(this)) {
			showToast(getResources().getString(R.string.toast_network));
		} else {
			BusinessApi busA = new BusinessApi();
			Logger.v("xdyLog.Send", "取消报名" + "uid:" + uid + "  applyId:"
					+ applyId);

			busA.exitActivityAction(uid, applyId, new PanLvApi.ClientAjaxCallback() {
				@Override
				public void onStart() {
					super.onStart();
					getWaitDialog().setMessage("处理中,请稍候...");
					Logger.v("xdyLog.Send", "取消报名...");
					getWaitDialog().setCanceledOnTouchOutside(false);
					getWaitDialog().show();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Logger.v("xdyLog.Rev", "取消报名返回结果:" + t);
					if (getWaitDialog().isShowing() == false) {
						return;
					}
					getWaitDialog().cancel();
					String data = ErrorCode.getData(getBaseContext(), t);
					if (TextUtils.isEmpty(data)) {
					} else {
						String revString = null;
						try {
							revString = URLDecoder.decode(data, "utf-8");
						} catch (Exception e2) {
							e2.printStackTrace();
							showToast("数据异常!");
							Logger.v("xdyLog.Error", "取消报名数据异常");
							return;
						}
						Logger.v("xdyLog.Rev", "data:" + revString);
						if (TextUtils.isEmpty(revString)) {
							showToast("取消失败,请稍候再试!");
						} else if (revString.equals("1")) {
							showToast("取消成功");
							isApply = false;
							btnPlayToge.setText("我要一起玩");
							btnInvite.setVisibility(View.INVISIBLE);
						} else {
							showToast("取消失败,请稍候再试!");
						}
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					getWaitDialog().cancel();
					showToast("网络堵车，请稍后再试!");
					Logger.v("xdyLog.Rev", "取消报名失败");

				}

			});
		}
	}

	/**
	 * Opens a four-button chooser whose buttons are looked up by index 0 to 3, so the order of
	 * btnStrings must match the listeners below.
	 */
	private void share() {
		super.titleBtnRight();

		String[] btnStrings = { "转载到动态", "发送给微信好友", "分享到微信朋友圈", "取消" };
		DialogMultSelect dialogMultSelect = new DialogMultSelect(this, "选择操作",
				btnStrings);
		dialogMultSelect.show();

		int index = 0;
		Button btnBtn = dialogMultSelect.getBtnButton(index);
		btnBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialogMultSelect.dismiss();

				// Joins all picture urls with '#'
				String zhuanzai_urlString = null;
				// The picture urls are joined with '#': urls a and b give "a#b", and no pictures
				// leave the value null.
				for (ActivityPicVo picVo : TegetherPlayDetailActicity.this.activityVo.getPics()) {
					if (TextUtils.isEmpty(zhuanzai_urlString)) {
						zhuanzai_urlString = picVo.getFurl();
					} else {
						zhuanzai_urlString = zhuanzai_urlString + "#" + picVo.getFurl();
					}
				}

				addFirendCirCle(zhuanzai_urlString, "有新的活动啦，点击链接查看 --" + TegetherPlayDetailActicity.this.activityVo.getUrl());
			}
		});

		index++;
		Button btnBtn1 = dialogMultSelect.getBtnButton(index);
		btnBtn1.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialogMultSelect.dismiss();
				try {
					// WeChat friends and Moments share the same webpage parameters and differ only
					// in the platform name.
					getShareParams(Wechat.NAME, TegetherPlayDetailActicity.this.activityVo.getUrl());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		index++;
		Button btnBtn2 = dialogMultSelect.getBtnButton(index);
		btnBtn2.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogMultSelect.dismiss();
				try {
					getShareParams(WechatMoments.NAME, TegetherPlayDetailActicity.this.activityVo.getUrl());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		index++;
		Button btnBtn3 = dialogMultSelect.getBtnButton(index);
		btnBtn3.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialogMultSelect.dismiss();
			}
		});
	}

	/**
	 * Posts the activity text and joined picture urls to the friend circle through NewBusinessApi.
	 * A decoded "1" shows the server's desc if there is one, or a default success toast. A failed
	 * decode leaves revString null, which falls into the timeout toast branch.
	 */
	public void addFirendCirCle(String photoUrl, String contentstring) {
		NewBusinessApi busA = new NewBusinessApi();
		String type = "0";
		String contents = "";
		if (!TextUtils.isEmpty(contentstring)) {
			contents = contentstring;
		}

		busA.addFirendCircleAction(getUserInfoVo().getUid(), type, "1",
				getUserInfoVo().getSchoolId(), null, photoUrl, null,
				contents, new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("正在分享到亲子圈...");
						getWaitDialog().setCanceledOnTouchOutside(false);
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getWaitDialog().cancel();

						String data = ErrorCode.getData(getBaseContext(), t);
						String desc = ErrorCode.getDesc(t);
						if (!TextUtils.isEmpty(data)) {
							String revString = null;
							try {
								revString = URLDecoder.decode(data, "utf-8");
							} catch (UnsupportedEncodingException e2) {
								e2.printStackTrace();
							}
							if (TextUtils.isEmpty(revString)
									|| revString.equals("[]")) {
								Toast.makeText(TegetherPlayDetailActicity.this,
										"网络超时,请稍候再试", Toast.LENGTH_LONG).show();
							} else {
								if (revString.equals("1")) {
									if (TextUtils.isEmpty(desc)) {
										showToast("分享成功!");
									} else {
										showToast(desc);
									}
								} else {
									showToast("分享失败!");
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getWaitDialog().cancel();
						Toast.makeText(TegetherPlayDetailActicity.this,
								"网络超时,请稍候再试", Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Builds a webpage share with TEST_IMAGE as its image, a fixed title and text, and the
	 * activity url. Results come back through this activity's PlatformActionListener methods.
	 */
	private void getShareParams(String platfrom, String url) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setImagePath(TEST_IMAGE);
		sp.setTitle("一起玩");
		sp.setText("又有新活动了，一起来参加吧!");
		sp.setUrl(url);

		Platform plat = null;

		plat = ShareSDK.getPlatform(platfrom);
		plat.setPlatformActionListener(this);
		plat.share(sp);
	}

}
