/*
 * Shows a class's feed of posts in a pull-to-load list, with likes, comments, replies, deletion,
 * reposting and media viewing. onCreate reads the logged-in user from the application and a
 * ClassVo or StudentVo from the intent. GetClassGrowthRecord then pages rows into MyAdapter by
 * offset, and each new row starts a getUserInfo and a getCommentList request whose replies patch
 * that row and redraw it. Commenting shares comment_index, comment_type and comment_val: a menu or
 * reply tap sets them, addComment posts, and UpdateComment reloads the row's comments or falls
 * back to RefreshComment's local patch. isReving stops load-more while a page or comment request
 * is in flight.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.torvalio.widget.XListView.IXListViewListener;
import com.renlario.im.R;
import com.renlario.im.ui.ContentDetailActivity;
import com.renlario.im.ui.VideoPlayActivity;
import com.renlario.im.SharedStorage;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.DeleteData;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.ZhuanZai;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi.ClientAjaxCallback;
import com.renlario.im.app.control.DialogMultSelect;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.command.TextdescTool;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.BrowseVo;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.CommentVo;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.GrowthFileVo;
import com.renlario.im.vo.PicVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfo2Vo;
import com.renlario.im.vo.UserInfoVo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Feed screen for one class. It listens to the XListView for load-more. Its Handler.Callback
 * implementation returns false for every message.
 */
public class ClassGrowthRecordActivity extends BaseActivity implements
		IXListViewListener, Callback {
	/**
	 * Request code for AddPhotoActivity opened from the cover menu. An OK result reloads the
	 * customer record and redisplays its background in viewBackll.
	 */
	public static final int EDITBACKREQUEST_CODE = 11;
	/**
	 * Request code used when the avatar opens MyChattingActivity. onActivityResult has no branch
	 * for it.
	 */
	public static final int EDITHEADREQUEST_CODE = 12;
	/**
	 * Request code shared by the photo and video composers. An OK result clears the feed and
	 * reloads it from offset 0.
	 */
	public static final int ADDREQUEST_CODE = 13;
	/**
	 * Request code for GrowthFileActivityNew. An OK result carries a "blId" string list of posts
	 * to drop from the feed.
	 */
	public static final int DELETEQUEST_CODE = 14;
	/**
	 * Preference key prefix. The user's uid is appended, and the computed endTime is stored under
	 * the result.
	 */
	private static final String CLASS_SHOW_TIME_KEY = "class_show_gettime";
	public static final int REQUEST = 15;
	/**
	 * Created anew on each cover tap. itemsOnClick dismisses it before acting on the button.
	 */
	ChangeConverPopupWindow menuWindow;
	private FinalBitmap finalBitmap;
	private SharedPreferences sharedPreferences;
	private XListView listView;
	private View headView;
	private EditText edtInput;
	private ImageView imgSearch;
	/**
	 * Snapshot of the search box taken once in init. The search click reads the box itself, not
	 * this field.
	 */
	private String input;

	private MyApplication application;
	private UserInfoVo userInfoVo;
	private CustomerVo customerVo;
	/**
	 * User type from the login record. "1", "3" and "11" take the class path in onCreate and in
	 * search. Only "1" gets the compose buttons and the editable avatar. "2" adds sid to
	 * photo-viewer intents.
	 */
	private String type;
	private String loginname;
	private String nickname;
	private String headImg;
	private String background;
	private String uid; // 已登录的用户id
	/**
	 * True while a feed page or a comment submission is in flight. onLoadMore sends nothing while
	 * it is set, so a comment round trip also pauses paging.
	 */
	private boolean isReving = false;
	/**
	 * Offset of the next page, recomputed just before each request and also logged in the reply.
	 */
	private int startRecord = 0;
	/**
	 * Running count of rows the server returned but GetClassGrowthRecord dropped for their type.
	 * Without it the offset would ask again for rows already seen. Example: pages of 4 with one
	 * row dropped leave 7 rows shown, and the next offset is 7 + 1 = 8.
	 */
	private int invalidRecord = 0;
	private StudentVo studentVo;
	private String schoolId;
	private String clsId;
	private String clsName;
	private ImageView viewBackll;
	private ImageView viewAvatar;
	private TextView viewUserName;
	/**
	 * Null until the first page arrives. Then it holds the first row's update time plus one second
	 * and is sent with every later page request. onActivityResult resets it to null after a new
	 * post so the next first page sets it again.
	 */
	private String endTime;
	private String showName;
	private String showheadImg;
	/**
	 * Null on the class path. On the student path it is the student's sid, passed to the person
	 * page, the photo viewer for type "2" and the growth-file share.
	 */
	private String sid;
	/**
	 * Rows requested per page. A reply whose kept plus dropped rows number fewer than this turns
	 * load-more off.
	 */
	private int pageSize = 4;
	private ClassVo classVo;
	/**
	 * Feed position of the row being liked, commented or replied to. The comment button and reply
	 * taps set it. addComment's success path, UpdateComment and RefreshComment read it later, so
	 * it must not change between submit and reply.
	 */
	private int comment_index = 0;
	/**
	 * addComment picks its toasts from this value, and RefreshComment picks its local patch from
	 * it.
	 */
	private int comment_type = 0; // 0 点赞 2 评论内容
	/**
	 * Text of the last submitted like or comment. RefreshComment appends it as a local comment
	 * when the reload fails.
	 */
	private String comment_val = null;
	private Button btnSend;
	private EditText editInput;
	/**
	 * Bottom comment bar. Comment and reply taps show it; a send, the comment button or the back
	 * key hides it.
	 */
	private View commentInput;
	/**
	 * Cache of fetched user records. getUserInfo looks up a row's creator here by userId before
	 * asking the server, and adds each new reply unless that userId is already cached.
	 */
	private List<UserInfo2Vo> userInfo2VosList = new ArrayList<UserInfo2Vo>();

	// 点击分享传递的参数
	String zhuanzai_contentString;
	/**
	 * Built on each share as the shared post's attachment URLs joined by "#", or null when it has
	 * none.
	 */
	String zhuanzai_urlString = null;
	String picString;
	String zhuanzai_type;
	String tuidString;
	String residString;
	private String shareString;

	MyAdapter listAdapter;
	ArrayList<String> listString;

	SelectPicPopupWindow popupWindow;

	/**
	 * Handles the cover menu. Its only action is the add-to-growth button, which opens
	 * AddPhotoActivity with tag "0" under EDITBACKREQUEST_CODE.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// Dismissed before the switch, so any button in the menu closes it.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_add_to_growth:
				Intent intent = new Intent(ClassGrowthRecordActivity.this,
						AddPhotoActivity.class);
				intent.putExtra("tag", "0");
				startActivityForResult(intent, EDITBACKREQUEST_CODE);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Order matters here: the user fields must be read before the type branch; init must find
	 * listView before the adapter is set; and the adapter must exist before GetClassGrowthRecord,
	 * which reads its count for the offset.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_growthrecord_layout_2);

		sharedPreferences = SharedStorage
				.getConfigSharedPreferences(getBaseContext());
		commentInput = this.findViewById(R.id.comment_input_tv);
		editInput = (EditText) findViewById(R.id.album_comment_content_et);
		btnSend = (Button) findViewById(R.id.album_comment_send_btn);

		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		customerVo = application.getCustomerVo();
		uid = userInfoVo.getUid();
		type = userInfoVo.getType();
		loginname = userInfoVo.getLoginname();
		nickname = customerVo.getName();
		headImg = customerVo.getHead();
		background = customerVo.getBackground();
		sid = null;

		// Broadcasts ACTION_REFRESH_CLASS_SHOW with data=false each time the screen is created.
		Intent refresh_intent = new Intent(
				"intent.action.ACTION_REFRESH_CLASS_SHOW");
		refresh_intent.putExtra("data", false);
		sendBroadcast(refresh_intent);

		// The class path needs a "classVo" extra and shows the user's own name and head. Every
		// other type needs "studentVo" and shows the student's name and picture. A missing extra
		// fails on the next getter.
		if (type.equals("1") || type.equals("3") || type.equals("11")) {
			classVo = (ClassVo) getIntent().getSerializableExtra("classVo");
			schoolId = classVo.getSchoolId();
			clsId = classVo.getClsId();
			clsName = classVo.getClsName();
			showName = nickname;
			showheadImg = headImg;
			Logger.v("xdyLog.Show", "教师信息" + "schoolId:" + schoolId
					+ "  clsId:" + clsId + "  clsName:" + clsName + "  sid:"
					+ sid + "  showName:" + showName + "  showheadImg:"
					+ showheadImg);
		} else {
			studentVo = (StudentVo) getIntent()
					.getSerializableExtra("studentVo");
			schoolId = studentVo.getSchoolId();
			clsId = studentVo.getClsId();
			clsName = studentVo.getClsName();
			sid = studentVo.getSid();
			showName = studentVo.getStuName();
			showheadImg = studentVo.getPicUrl();
			Logger.v("xdyLog.Show", "学生信息" + " schoolId:" + schoolId
					+ "  clsId:" + clsId + "  clsName:" + clsName + "  sid:"
					+ sid + "  showName:" + showName + "  showheadImg:"
					+ showheadImg);
		}
		Logger.v("xdyLog.Show", "用户信息" + "uid:" + uid + "  type:" + type
				+ "  loginname:" + loginname + "  nickname:" + nickname
				+ "  headImg:" + headImg);

		init();
		// A null endTime makes the first reply set it from the newest row.
		endTime = null;
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
		GetClassGrowthRecord();

		baseInit();
	}

	/**
	 * The search header is added here, before onCreate sets the adapter. Older ListView versions
	 * require headers to be added first.
	 */
	private void init() {
		headView = LayoutInflater.from(ClassGrowthRecordActivity.this).inflate(
				R.layout.search_head, null);
		listView = (XListView) findViewById(R.id.listView);
		listView.addHeaderView(headView);
		// One bitmap loader serves avatars, single images, the video cover and the grid cells.
		// onLoadMore and a new post flush its cache.
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		
		edtInput = (EditText) findViewById(R.id.edt_input);
		imgSearch = (ImageView) findViewById(R.id.img_search);
		input = edtInput.getText().toString();
		
		imgSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// An empty query shows a toast and opens nothing.
				if (TextUtils.isEmpty(edtInput.getText().toString())) {
					showToast("请输入要搜索的内容");
				} else {
					// Opens the search screen with the query and the same ClassVo or StudentVo
					// that onCreate chose for this user type.
					Intent intent = new Intent(ClassGrowthRecordActivity.this,ClassGrowthRecordSearchActivity.class);
					intent.putExtra("data", edtInput.getText().toString());
					if (type.equals("1") || type.equals("3") || type.equals("11")) {
						intent.putExtra("classVo",classVo);
					} else {
						intent.putExtra("studentVo", studentVo);
					}
					startActivity(intent);
				}
			}
		});

		// Load-more is on and pull-to-refresh is off, so only onLoadMore ever fires; onRefresh
		// stays empty.
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
	}

	/**
	 * Binds the cover and avatar taps. The cover tap opens the cover menu at the bottom of the
	 * root layout, wired to itemsOnClick.
	 */
	private void addLisener() {
		viewBackll.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 实例化ChangeConverPopupWindow
				menuWindow = new ChangeConverPopupWindow(
						ClassGrowthRecordActivity.this, itemsOnClick);
				// 显示窗口
				menuWindow
						.showAtLocation(
								(View) ClassGrowthRecordActivity.this
										.findViewById(R.id.class_growthrecord_layout),
								Gravity.BOTTOM | Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
		});

		viewAvatar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only type "1" can open its own profile from the avatar, passing the current
				// customer record.
				if (type.equals("1")) {
					CustomerVo customerVo = getMyCustomerVo();
					Intent intent = new Intent(ClassGrowthRecordActivity.this,
							MyChattingActivity.class);
					intent.putExtra("data", customerVo);
					startActivityForResult(intent, EDITHEADREQUEST_CODE);
				}
			}
		});
	}

	/**
	 * Photo composer for type "1": tag "21", uid, clsId and a title of the class name plus "班级秀".
	 * The result returns under ADDREQUEST_CODE.
	 */
	@Override
	protected void titleBtnRight1() {
		super.titleBtnRight();
		if (type.equals("1")) {
			/*** 图文分享 */
			Intent intent = new Intent(ClassGrowthRecordActivity.this,
					AddMultiplePhotoActivity.class);
			intent.putExtra("tag", "21");
			intent.putExtra("uid", uid);
			intent.putExtra("clsId", clsId);
			intent.putExtra("title", clsName + "班级秀");
			startActivityForResult(intent, ADDREQUEST_CODE);
		}
	}

	/**
	 * Video composer for type "1", using the same extras as the photo composer but a fixed title.
	 * The result also returns under ADDREQUEST_CODE.
	 */
	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		if (type.equals("1")) {
			String title = "精彩瞬间";
			/*** 视频分享 */
			Intent intent = new Intent(ClassGrowthRecordActivity.this,
					AddVideoActivity.class);
			intent.putExtra("tag", "21");
			intent.putExtra("uid", uid);
			intent.putExtra("clsId", clsId);
			intent.putExtra("title", title);
			startActivityForResult(intent, ADDREQUEST_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cover changed: the background is reloaded from the customer record and shown only when
		// it is not empty.
		if (RESULT_OK == resultCode && requestCode == EDITBACKREQUEST_CODE) {
			customerVo = getMyCustomerVo();
			background = customerVo.getBackground();
			if (!TextUtils.isEmpty(background)) {
				Logger.v("xdyLog.Show", "背景图片:" + background);
				finalBitmap.display(viewBackll, background);
			}
		} else if (RESULT_OK == resultCode && requestCode == ADDREQUEST_CODE) {
			finalBitmap.flushCache();
			listAdapter.getLists().clear();
			listAdapter.notifyDataSetChanged();
			listView.setPullLoadEnable(true);
			endTime = null;
			invalidRecord = 0;
			GetClassGrowthRecord();
		} else if (RESULT_OK == resultCode && requestCode == DELETEQUEST_CODE) {
			// For each returned id, only the first matching row is removed. The break leaves the
			// inner loop right after removeObject changes the list it is iterating.
			List<String> deleteList = data.getStringArrayListExtra("blId");
			for (String blId : deleteList) {
				Logger.v("xdyLog.Show", "blId:" + blId);
				for (GrowthFileVo growthFileVo : listAdapter.getLists()) {
					if (blId.equals(growthFileVo.getBlId())) {
						listAdapter.removeObject(growthFileVo);
						break;
					}
				}
			}
		}
	}

	/**
	 * Shows the video and photo buttons only for type "1", the only type whose titleBtnRight
	 * handlers open a composer.
	 */
	@Override
	protected void initTitle() {
		setTitleContent(clsName + "班级秀");
		setBtnBack();
		if (type.equals("1")) {
			setTitleRightBackgound(R.drawable.title_video);
			setTitleRightBackgound1(R.drawable.title_take_photo);
		}
	}

	@Override
	protected void baseInit() {
		super.baseInit();
	}

	/**
	 * Back while the comment bar is showing only hides the bar. super is skipped for that press;
	 * all other keys go to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isTrue;
		if ((KeyEvent.KEYCODE_BACK == keyCode)
				&& (commentInput.getVisibility() == View.VISIBLE)) {
			commentInput.setVisibility(View.GONE);
			isTrue = false;
		} else {
			isTrue = super.onKeyDown(keyCode, event);
		}
		return isTrue;
	}

	@Override
	public void onRefresh() {

	}

	/**
	 * Each load-more request flushes the bitmap cache first. A request made while isReving is set
	 * is only logged.
	 */
	@Override
	public void onLoadMore() {
		finalBitmap.flushCache();
		if (!isReving) {
			GetClassGrowthRecord();
		} else {
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}

	/**
	 * Ends both the load-more footer and the refresh header so neither spinner stays on after a
	 * reply.
	 */
	private void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * Records a view of a post. fuid is the post owner's uid, and viewing one's own post records
	 * nothing. Offline, it returns silently. The reply is only decoded and logged, though stopLoad
	 * also runs on it.
	 */
	public void AddBrowseClassShow(final String fuid, String userId,
			String classShowId) {
		if (!NetworkUtils.isnetWorkAvilable(getBaseContext())) {
			return;
		}

		if (!TextUtils.equals(uid, fuid)) {
			BusinessApi busA = new BusinessApi();
			busA.AddBrowseClassShowAction(uid, userId, classShowId,
					new ClientAjaxCallback() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							stopLoad();
							Logger.v("xdyLog.Rev", "添加浏览记录：" + t);
							String data = ErrorCode.getData(
									getBaseContext(), t);
							if (!TextUtils.isEmpty(data)) {
								String revString;
								try {
									revString = URLDecoder.decode(data,
											"utf-8");
								} catch (Exception e) {
									e.printStackTrace();
									showToast("数据异常!");
									Logger.v("xdyLog.Error", "获取浏览记录异常");
									return;
								}
								Logger.v("xdyLog.Rev", "data:" + revString);
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							Logger.v("xdyLog.Rev", "添加浏览记录失败");
						}
					});
		}
	}

	/**
	 * Fetches a post's viewers and opens BrowseActivity with them, behind a wait dialog that
	 * cannot be dismissed by touching outside it.
	 */
	public void GetBrowseClassShow(String classShowId) {
		if (!checkNetWork()) {
			stopLoad();
			return;
		}

		BusinessApi busA = new BusinessApi();
		busA.GetBrowseClassShowAction(uid, classShowId,
				new ClientAjaxCallback() {

					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("获取中...");
						Logger.v("xdyLog.Send", "获取浏览记录列表...");

						getWaitDialog().setCanceledOnTouchOutside(false);
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						stopLoad();
						Logger.v("xdyLog.Rev", "获取浏览记录：" + t);
						// The reply is used only while the wait dialog is still showing; otherwise
						// nothing opens.
						if (getWaitDialog().isShowing()) {
							getWaitDialog().cancel();
							String data = ErrorCode.getData(
									getBaseContext(), t);
							if (!TextUtils.isEmpty(data)) {
								String revString;
								try {
									revString = URLDecoder.decode(data,
											"utf-8");
								} catch (Exception e) {
									e.printStackTrace();
									showToast("数据异常!");
									Logger.v("xdyLog.Error", "获取浏览记录异常");
									return;
								}
								Logger.v("xdyLog.Rev", "data:" + revString);
								List<BrowseVo> browseVoList = new ArrayList<BrowseVo>();
								// An empty, "[]" or "0" reply still opens BrowseActivity, with an
								// empty list. A reply whose data part is empty opens nothing.
								if (!TextUtils.isEmpty(revString)
										&& !revString.equals("[]")
										&& !revString.equals("0")) {
									browseVoList = JSON.parseArray(revString,
											BrowseVo.class);
								}
								Intent intent = new Intent(
										ClassGrowthRecordActivity.this,
										BrowseActivity.class);
								intent.putExtra("browseVoList",
										(Serializable) browseVoList);
								startActivity(intent);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getWaitDialog().cancel();
						showToast("网络堵车，请稍后再试!");
						Logger.v("xdyLog.Rev", "获取浏览记录失败");
					}
				});
	}

	/**
	 * Loads one feed page. The request goes out only if checkNetWork, connectivity and both
	 * storage checks pass; a failed check shows a toast instead.
	 */
	public void GetClassGrowthRecord() {
		if (!checkNetWork()) {
			stopLoad();
			isReving = false;
			return;
		}

		if (!NetworkUtils.isConnected(this)) {
			showToast(getResources().getString(R.string.toast_network));
		} else if (!FileTool.isMounted()) {
			showToast(getResources().getString(R.string.toast_sdcard_mounted));
		} else if (!FileTool.isSDCardAvailable()) {
			showToast(getResources().getString(R.string.toast_sdcard_available));
		} else {
			BusinessApi busA = new BusinessApi();
			// Set before the request so that onLoadMore ignores further pulls until one of the
			// callback's exits clears it.
			isReving = true;
			// The next page starts after every row already received, including rows dropped for
			// an unsupported type. This has to be read before the reply adds rows.
			startRecord = listAdapter.getCount() + invalidRecord;
			Logger.v("xdyLog.Send", "uid:" + uid + "  clsId:" + clsId
					+ "  endTime:" + endTime + "  startRecord:" + startRecord
					+ "  pageSize:" + pageSize);
			// The page window is endTime, startRecord and pageSize, all sent as strings.
			busA.growShowListAction(uid, null, clsId, null, null, null, "1",
					null, endTime, startRecord + "", pageSize + "", null, null,
					new ClientAjaxCallback() {
						@SuppressLint("SimpleDateFormat")
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							stopLoad();
							Logger.v("xdyLog.Rev", "获取班级秀信息[" + startRecord + "]:" + t);
							String data = ErrorCode.getData(
									getBaseContext(), t);

							// An empty data part ends quietly, with load-more left on so a later
							// pull can try again.
							if (TextUtils.isEmpty(data)) {
								isReving = false;
								return;
							}

							String revString;
							try {
								revString = URLDecoder.decode(data, "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								isReving = false;
								showToast("数据异常!");
								Logger.v("xdyLog.Error", "获取班级秀异常");
								return;
							}
							Logger.v("xdyLog.Rev", "data:" + revString);

							// An empty array means no more rows, so load-more is turned off. A
							// bare "0" is treated as a server error and load-more stays on.
							if (TextUtils.isEmpty(revString)
									|| revString.equals("[]")) {
								listView.setPullLoadEnable(false);
								isReving = false;
								return;
							} else if (revString.equals("0")) {
								Logger.v("xdyLog.Rev", "获取班级秀信息错误");
								isReving = false;
								return;
							}

							List<GrowthFileVo> addGrowthFileVolist = new ArrayList<GrowthFileVo>();
							int invalidData = 0;
							try {
								addGrowthFileVolist = JSON.parseArray(revString,
										GrowthFileVo.class);
								int list_size = addGrowthFileVolist.size();
								// Walks backwards so that remove(i) never shifts a row not yet
								// checked. Only types "0" and "1" are kept. Example: types [0, 5,
								// 1, 22] drop indexes 3 and 1, leaving 2 rows and invalidData 2.
								for (int i = list_size - 1; i >= 0; i--) {
									if (!addGrowthFileVolist.get(i).getType()
											.equals("0")
											&& !addGrowthFileVolist.get(i)
													.getType().equals("1")) {
										addGrowthFileVolist.remove(i);
										invalidData++;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								isReving = false;
								showToast("数据异常!!");
								Logger.v("xdyLog.Error", "获取班级秀异常!");
							}

							// Each kept row gets "<br>" turned into line breaks. Its like, liker,
							// comment and user fields are also reset to empty values, so bindView
							// can call size() and getUserInfo2Vo() before the per-row replies
							// arrive.
							for (GrowthFileVo growthFileVo : addGrowthFileVolist) {
								String contentString = growthFileVo.getVal();
								if (!TextUtils.isEmpty(contentString)) {
									contentString = contentString.replace(
											"<br>", "\n");
									growthFileVo.setVal(contentString);
								}
								String comcontent_like = null;
								List<String> comment_loginnameList = new ArrayList<String>();
								List<CommentVo> listcommentVos = new ArrayList<CommentVo>();
								UserInfo2Vo userInfo2Vo = new UserInfo2Vo();
								growthFileVo.setComment_like(comcontent_like);
								growthFileVo
										.setComment_loginnameList(comment_loginnameList);
								growthFileVo.setListcommentVos(listcommentVos);
								growthFileVo.setUserInfo2Vo(userInfo2Vo);
							}

							listAdapter.addList(addGrowthFileVolist);
							invalidRecord += invalidData;
							// endTime is derived once per load sequence from the first row's
							// yyyyMMddHHmmss update time: milliseconds are cut by integer division
							// and one second is added. Example: 08:30:15 becomes 08:30:16. A parse
							// failure leaves it null, so the next page tries again.
							if (endTime == null) {
								int listSize = listAdapter.getCount();
								if (listSize > 0) {
									String temptimeString = listAdapter
											.getItem(0).getUpdateTime();
									if (!TextUtils.isEmpty(temptimeString)) {
										try {
											SimpleDateFormat format = new SimpleDateFormat(
													"yyyyMMddHHmmss");
											Date frist = format
													.parse(temptimeString);
											long currentTime = frist.getTime();
											// The seconds fit in an int and are widened back with
											// 1000L, so the multiplication is done in long
											// arithmetic.
											int delay_time = (int) (currentTime / 1000 + 1);
											Date curDate = new Date(
													delay_time * 1000L);
											SimpleDateFormat time = new SimpleDateFormat(
													"yyyyMMddHHmmss");
											endTime = time.format(curDate);
											Editor editor = sharedPreferences
													.edit();
											editor.putString(
													CLASS_SHOW_TIME_KEY + uid,
													endTime);
											editor.commit();
										} catch (ParseException e) {
											e.printStackTrace();
											endTime = null;
										}
									}
								}
							}
							// Counts kept and dropped rows together, so a page padded by dropped
							// rows still counts as full. Example: 2 kept + 2 dropped = 4 keeps
							// loading; 3 kept + 0 dropped turns it off.
							if ((addGrowthFileVolist.size() + invalidData) < pageSize) {
								listView.setPullLoadEnable(false);
							}
							int listcount = listAdapter.getCount();
							// Only the rows added by this page request their user info and
							// comments.
							for (int i = listcount - addGrowthFileVolist.size(); i < listcount; i++) {
								getUserInfo(i);
								getCommentList(i);
							}
							isReving = false;
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							stopLoad();
							isReving = false;
							showToast("网络堵车，请稍后再试!");
							Logger.v("xdyLog.Rev", "获取班级秀信息失败");
						}
					});
		}
	}

	/**
	 * Fills a row's user record. A cache hit sets it and redraws at once. A miss while offline
	 * only shows a toast. Otherwise the reply is parsed as one JSON object.
	 */
	public void getUserInfo(final int index) {
		GrowthFileVo growthFileVo = listAdapter.getItem(index);
		final String userid = growthFileVo.getCreater();
		for (UserInfo2Vo vo : userInfo2VosList) {
			if (userid.equals(vo.getUserId())) {
				listAdapter.getItem(index).setUserInfo2Vo(vo);
				listAdapter.notifyDataSetChanged();
				return;
			}
		}
		if (!NetworkUtils.isConnected(this)) {
			showToast(getResources().getString(R.string.toast_network));
		} else {
			BusinessApi busA = new BusinessApi();
			Logger.v("xdyLog.Send", "获取第" + index + "条班级秀的用户信息  uid:" + uid
					+ "  userid:" + userid);
			busA.userInfoAction(uid, userid, null, new ClientAjaxCallback() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Logger.v("xdyLog.Rev", "获取用户信息[uid:" + userid + "]:" + t);
					String data = ErrorCode.getData(
							getBaseContext(), t);
					if (TextUtils.isEmpty(data)) {
						return;
					}

					String revString;
					try {
						revString = URLDecoder.decode(data, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						Logger.v("xdyLog.Error", "获取第" + index + "条班级秀的用户信息异常");
						return;
					}

					Logger.v("xdyLog.Rev", "data:" + revString);

					if (TextUtils.isEmpty(revString)
							|| revString.equals("[]")) {
						return;
					} else if (revString.equals("0")) {
						Logger.v("xdyLog.Rev", "获取用户信息错误");
						return;
					}

					UserInfo2Vo userInfo2Vo = JSON.toJavaObject(
							JSON.parseObject((revString)), UserInfo2Vo.class);
					// The row is patched only if its index still exists, because the feed may have
					// been cleared or shortened while the request was out.
					if (listAdapter.getCount() > index) {
						listAdapter.getItem(index).setUserInfo2Vo(userInfo2Vo);
						listAdapter.notifyDataSetChanged();
					}

					// Two rows by the same creator can both miss the cache before the first reply
					// lands, so the second reply is not cached twice.
					for (UserInfo2Vo vo : userInfo2VosList) {
						if (userInfo2Vo.getUserId().equals(vo.getUserId())) {
							return;
						}
					}
					userInfo2VosList.add(userInfo2Vo);
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
				}

			});
		}
	}

	/**
	 * Requests up to 1000 entries, from offset 0, for resource type "6" and the row's blId. Unlike
	 * the page load, this sends without a network check.
	 */
	public void getCommentList(final int index) {
		GrowthFileVo growthFileVo = listAdapter.getItem(index);
		BusinessApi busA = new BusinessApi();
		Logger.v("xdyLog.Send", "获取第" + index + "条班级秀的评论");
		busA.commentListAction(uid, "6", growthFileVo.getBlId(), null, null,
				"0", "1000", new ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Logger.v("xdyLog.Rev", "获取第" + index + "条班级秀评论结果:" + t);
						String data = ErrorCode.getData(
								getBaseContext(), t);
						if (TextUtils.isEmpty(data)) {
							return;
						}

						String revString;
						try {
							revString = URLDecoder.decode(data, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							Logger.v("xdyLog.Error", "获取第" + index
									+ "条班级秀的评论信息异常");
							return;
						}

						Logger.v("xdyLog.Rev", "data:" + revString);

						if (TextUtils.isEmpty(revString)
								|| revString.equals("[]")) {
							return;
						} else if (revString.equals("0")) {
							Logger.v("xdyLog.Rev", "获取评论信息错误");
							return;
						}

						List<CommentVo> commentVos_list = JSON.parseArray(
								revString, CommentVo.class);
						String comcontent_like = null;
						List<String> comment_loginnameList = new ArrayList<String>();
						List<CommentVo> listcommentVos = new ArrayList<CommentVo>();
						// 区分点赞与评论
						for (CommentVo commentVo : commentVos_list) {
							String uidString = commentVo.getUid();
							String nickName = commentVo.getNickName();
							String loginName = commentVo.getLoginName();
							if (TextUtils.isEmpty(nickName)
									|| TextUtils.isEmpty(uidString)) {
								continue;
							}
							if (commentVo.getComContents().equals(
									"goodComment2014")) {
								if (comment_loginnameList.contains(loginName)) {
									continue;
								}
								if (TextUtils.isEmpty(comcontent_like)) {
									comcontent_like = nickName;
								} else {
									comcontent_like = comcontent_like + "、"
											+ nickName;
								}
								comment_loginnameList.add(loginName);
							} else {
								listcommentVos.add(commentVo);
							}
						}

						// Patched only if the row still exists, for the same reason as in
						// getUserInfo.
						if (listAdapter.getCount() > index) {
							listAdapter.getItem(index).setComment_like(
									comcontent_like);
							listAdapter.getItem(index).setComment_loginnameList(
									comment_loginnameList);
							listAdapter.getItem(index).setListcommentVos(
									listcommentVos);
							listAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Logger.v("xdyLog.Rev", "获取评论信息失败：" + strMsg);
					}
				});
	}

	/**
	 * Feed adapter over GrowthFileVo rows, using the lists field it inherits.
	 */
	class MyAdapter extends ObjectBaseAdapter<GrowthFileVo> {
		private ChangeCommentWindow changecommentWindow;

		@Override
		public void addList(List<GrowthFileVo> lists) {
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(GrowthFileVo t) {
			lists.add(t);
		}

		@Override
		public GrowthFileVo getItem(int position) {
			return super.getItem(position);
		}

		/**
		 * Reuses the row's ViewHolder from the view tag. ViewHolderInit runs before every bind so
		 * that a recycled row does not keep the last row's media, text or like block.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.class_growthrecord_item_2, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ViewHolderInit(viewHolder);
			Logger.v("xdyLog.Show", "------------" + "position:" + position
					+ "------------");
			bindView(viewHolder, position, convertView);
			return convertView;
		}

		public List<GrowthFileVo> getLists() {
			return lists;
		}

		/**
		 * Binds one feed row and wires all of its taps. Click handlers capture this row's
		 * growthFileVo and position, so taps act on the row as it was bound.
		 */
		@SuppressLint("SimpleDateFormat")
		private void bindView(ViewHolder viewHolder, final int id,
				final View convertView) {
			final GrowthFileVo growthFileVo = getItem(id);
			final String headImg;
			String tempString;
			long logtime;
			// 头像
			if (loginname.equals(growthFileVo.getUserInfo2Vo().getLoginName())
					&& !TextUtils.isEmpty(showheadImg)) {
				tempString = showheadImg;
			} else {
				tempString = growthFileVo.getUserInfo2Vo().getPicAddr();
			}
			if (TextUtils.isEmpty(tempString)) {
				Logger.v("xdyLog.Show", "头像为空,加载默认");
				viewHolder.headImg
						.setImageResource(R.drawable.default_avatar);
			} else {
				Logger.v("xdyLog.Show", "头像:" + tempString);
				finalBitmap.display(viewHolder.headImg, tempString);
			}
			headImg = tempString;

			// 用户名
			tempString = growthFileVo.getUserInfo2Vo().getNickName();
			if (TextUtils.isEmpty(tempString)) {
				Logger.v("xdyLog.Show", "姓名为空");
				viewHolder.userName.setText("");
			} else {
				Logger.v("xdyLog.Show", "姓名:" + tempString);
				viewHolder.userName.setText(tempString);
			}

			String nameString = growthFileVo.getName();
			if(!TextUtils.isEmpty(nameString)){
				// A titled post hides the tip but keeps its space.
				viewHolder.tip.setVisibility(View.INVISIBLE);
				Logger.v("xdyLog.Show", "标题:" + nameString);
			}

			// 时间
			tempString = growthFileVo.getUpdateTime();
			if (!TextUtils.isEmpty(tempString)) {
				try {
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					Date frist = format.parse(tempString);
					logtime = frist.getTime();
					Logger.v("xdyLog.Show", "时间:" + tempString + "(" + logtime
							+ ")");

					viewHolder.time.setText(TextdescTool
							.timeDifference("" + logtime));
				} catch (ParseException e) {
					e.printStackTrace();
					Logger.v("xdyLog.Show", "时间为空");
					viewHolder.time.setText("");
				}
			} else {
				Logger.v("xdyLog.Show", "时间为空");
				viewHolder.time.setText("");
			}

			// 浏览次数
			tempString = growthFileVo.getSelectCount();
			if (!TextUtils.isEmpty(tempString)) {
				int count = 0;
				try {
					count = Integer.parseInt(tempString);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (count > 0)
					viewHolder.browsecount.setText("浏览" + tempString + "次");
			}

			// The delete link appears only on rows whose author uid is the current uid. Confirming
			// removes the row locally first and then sends DeleteGrowth, whose reply is only
			// logged.
			if (uid.equals(growthFileVo.getUserInfo2Vo().getUid())) {
				viewHolder.delete.setVisibility(View.VISIBLE);
				viewHolder.delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(ClassGrowthRecordActivity.this)
								.setMessage("确定删除此条信息吗?")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												listAdapter
														.removeObject(growthFileVo);
												DeleteGrowth(growthFileVo
														.getBlId());

											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).show();
					}
				});
			} else {
				viewHolder.delete.setVisibility(View.GONE);
			}

			// The whole like and comment block hides only when there are no likes and no comments.
			// Each bind creates a new MyComAdapter that holds the row's position, for replies.
			String comcontent_like = growthFileVo.getComment_like();
			List<CommentVo> commentVos_list = growthFileVo.getListcommentVos();

			if (TextUtils.isEmpty(comcontent_like)
					&& commentVos_list.size() <= 0) {
				Logger.v("xdyLog.Show", "无赞，无评论");
				viewHolder.comcontents_linearlayout.setVisibility(View.GONE);
			} else {
				viewHolder.comcontents_linearlayout.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(comcontent_like)) {
					Logger.v("xdyLog.Show", "无赞");
					viewHolder.comcontents_like_linearlayout
							.setVisibility(View.GONE);
				} else {
					Logger.v("xdyLog.Show", "赞:" + comcontent_like);
					viewHolder.comcontents_like_linearlayout
							.setVisibility(View.VISIBLE);
					viewHolder.comcontents_like_name
							.setText(comcontent_like);
				}
				if (commentVos_list.size() <= 0) {
					Logger.v("xdyLog.Show", "无评论");
					viewHolder.comcontents_list.setVisibility(View.GONE);
				} else {
					Logger.v("xdyLog.Show", "评论条数:" + commentVos_list.size());
					viewHolder.comcontents_list.setVisibility(View.VISIBLE);
					MyComAdapter myComAdapter = new MyComAdapter(
							ClassGrowthRecordActivity.this, commentVos_list,
							id);
					viewHolder.comcontents_list.setAdapter(myComAdapter);
				}
			}

			// A type that fails to parse counts as 0, which takes the plain-post branch. The page
			// load keeps only types "0" and "1", so the 5 and 21–30 branches serve rows that carry
			// those types.
			String typeString = growthFileVo.getType();
			int itype = 0;
			try {
				itype = Integer.parseInt(typeString);
			} catch (Exception e) {
				Logger.v("xdyLog.Error", "类型错误:" + typeString);
				e.printStackTrace();
			}
			final int share_type = itype;
			Logger.v("xdyLog.Show", "类型:" + typeString);

			// The visible text of a post is its name. val is passed as the data of share cards and
			// reposts.
			final String contentString = growthFileVo.getName();
			Logger.v("xdyLog.Show", "内容:" + contentString);
			// Type 5 shows a fixed card. Tapping it opens SystemInfoShowWebView with val as data
			// and type 5.
			if (itype == 5) { // 宝宝评估
				Logger.v("xdyLog.Show", "宝宝评估,类型:" + itype);
				viewHolder.tip.setVisibility(View.VISIBLE);
				viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
				viewHolder.share_linearlayout.setVisibility(View.VISIBLE);
				viewHolder.tip.setText("收到了一个推送");
				viewHolder.share_content.setText("这是一条宝宝评估信息，点击查看详情");

				viewHolder.share_linearlayout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent111111 = new Intent(
										ClassGrowthRecordActivity.this,
										SystemInfoShowWebView.class);
								intent111111.putExtra("data",
										growthFileVo.getVal());
								intent111111.putExtra("type", 5);
								startActivity(intent111111);
							}
						});
			} else if (itype >= 21 && itype <= 30) {// 推送分享
				Logger.v("xdyLog.Show", "推送分享,类型:" + share_type);
				viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
				viewHolder.share_linearlayout.setVisibility(View.VISIBLE);

				viewHolder.share_image.setImageDrawable(null);
				viewHolder.tip.setVisibility(View.VISIBLE);
				viewHolder.tip.setText("分享了一条信息");

				switch (share_type) {
				case 21:
					viewHolder.share_content.setText("这是一条食谱信息，点击查看详情");
					break;
				case 23:
					viewHolder.share_content.setText("这是一条教师点评信息，点击查看详情");
					break;
				case 24:
					viewHolder.share_content.setText("这是一条投票信息，点击查看详情");
					break;
				case 25:
					viewHolder.share_content.setText("这是一条资讯推送信息，点击查看详情");
					break;
				case 26:
					viewHolder.share_content.setText("这是一条教学信息，点击查看详情");
					break;
				case 27:
					viewHolder.share_content.setText("这是一条教师通知，点击查看详情");
					break;
				case 28:
					viewHolder.share_content.setText("这是一条考勤接送信息，点击查看详情");
					break;
				case 30:
					viewHolder.share_content.setText("这是一条宝宝评估信息，点击查看详情");
					break;
				default:
					viewHolder.share_content.setText("这是一条信息，点击查看详情");
					break;
				}
				final String valString = growthFileVo.getVal();
				viewHolder.share_linearlayout
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Each type opens its own screen with val as data: 21 goes to the
								// recipe detail, 24 to the vote screen with tag 1, and 28 to the
								// attendance detail. 23, 25, 26, 27 and 30 open
								// SystemInfoShowWebView with the type passed along.
								switch (share_type) {
								case 21:// 食谱
									Intent i = new Intent(
											ClassGrowthRecordActivity.this,
											BabyWeekRecipeDetail.class);
									i.putExtra("data", valString);
									i.putExtra("type", share_type);
									startActivity(i);
									break;
								case 23:// 点评
									Intent intent1 = new Intent(
											ClassGrowthRecordActivity.this,
											SystemInfoShowWebView.class);
									intent1.putExtra("data", valString);
									intent1.putExtra("type", share_type);
									startActivity(intent1);
									break;
								case 24:// 投票
									Intent intent = new Intent(
											ClassGrowthRecordActivity.this,
											VoteBehaceActivity.class);
									intent.putExtra("tag", 1);
									intent.putExtra("data", valString);
									startActivity(intent);
									break;
								case 25:// 资讯
									Intent intent11111 = new Intent(
											ClassGrowthRecordActivity.this,
											SystemInfoShowWebView.class);
									intent11111.putExtra("data", valString);
									intent11111.putExtra("type", share_type);
									startActivity(intent11111);
									break;
								case 26:// 教学
									Intent intent11 = new Intent(
											ClassGrowthRecordActivity.this,
											SystemInfoShowWebView.class);
									intent11.putExtra("data", valString);
									intent11.putExtra("type", share_type);
									startActivity(intent11);
									break;
								case 27:// 教师通知
									Intent intent111 = new Intent(
											ClassGrowthRecordActivity.this,
											SystemInfoShowWebView.class);
									intent111.putExtra("data", valString);
									intent111.putExtra("type", share_type);
									startActivity(intent111);
									break;
								case 28:// 考勤接送
									Intent intent1111 = new Intent(
											ClassGrowthRecordActivity.this,
											SafeSchoolDetailActivity.class);
									intent1111.putExtra("data", valString);
									startActivity(intent1111);
									break;
								case 30:// 宝宝评估
									Intent intent111111 = new Intent(
											ClassGrowthRecordActivity.this,
											SystemInfoShowWebView.class);
									intent111111.putExtra("data", valString);
									intent111111.putExtra("type", share_type);
									startActivity(intent111111);
									break;
								default:
									break;
								}
							}
						});

			} else {
				// A titled plain post shows its name. Tapping it records a view and opens the full
				// text.
				if (!TextUtils.isEmpty(contentString)) {
					viewHolder.content.setVisibility(View.VISIBLE);
					viewHolder.content.setText(contentString);
					viewHolder.content.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AddBrowseClassShow(growthFileVo.getUserInfo2Vo()
									.getUid(), growthFileVo.getCreater(),
									growthFileVo.getBlId());
							Intent intent = new Intent(
									ClassGrowthRecordActivity.this,
									ContentDetailActivity.class);
							intent.putExtra("title", "查看全文");
							intent.putExtra("content",
									contentString);
							startActivity(intent);
						}
					});
				}

				// pics is a JSON array of PicVo. Type 1 plays the first attachment as a video.
				// Other types show exactly one picture as a single image and two or more as a
				// grid. An empty or null array shows no media.
				String pics = growthFileVo.getPics();
				if (!TextUtils.isEmpty(pics)) {
					List<PicVo> picvoList = JSON.parseArray(pics, PicVo.class);
					if (itype == 1) { // 视频
						if ((picvoList != null) && (picvoList.size() > 0)) {
							final String urlString = picvoList.get(0)
									.getAtachUrl();
							Logger.v("xdyLog.Show", "视频url:" + urlString);
							viewHolder.image_relativelayout
									.setVisibility(View.VISIBLE);
							viewHolder.video_image
									.setVisibility(View.VISIBLE);
							viewHolder.video_image
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											AddBrowseClassShow(
													growthFileVo
															.getUserInfo2Vo()
															.getUid(),
													growthFileVo.getCreater(),
													growthFileVo.getBlId());
											Intent intent = new Intent(
													ClassGrowthRecordActivity.this,
													VideoPlayActivity.class);
											Logger.v("xdyLog.Send", "url:"
													+ urlString);
											intent.putExtra("url", urlString);
											startActivity(intent);
										}
									});
						}
					} else {
						// Opens PicShowActivity with a one-URL list and tag "2". sid is added only
						// for type "2", and the post's name, author uid and blId are sent for
						// sharing from the viewer.
						if ((picvoList != null) && (picvoList.size() == 1)) {
							final String urlString = picvoList.get(0)
									.getAtachUrl();
							Logger.v("xdyLog.Show", "单图,url:" + urlString);

							viewHolder.image_relativelayout
									.setVisibility(View.VISIBLE);
							viewHolder.onlyone_image.setVisibility(View.VISIBLE);
							finalBitmap.display(viewHolder.onlyone_image,
									urlString);
							viewHolder.onlyone_image
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											AddBrowseClassShow(
													growthFileVo
															.getUserInfo2Vo()
															.getUid(),
													growthFileVo.getCreater(),
													growthFileVo.getBlId());
											Intent intent = new Intent(
													ClassGrowthRecordActivity.this,
													PicShowActivity.class);
											List<String> picList = new ArrayList<String>();
											picList.add(urlString);
											intent.putExtra("list",
													(Serializable) picList);
											intent.putExtra("tag", "2");

											if (type.equals("2")) {
												intent.putExtra("sid", sid);
											}
											intent.putExtra("shareString",
													growthFileVo.getName());
											intent.putExtra("fuid", growthFileVo
													.getUserInfo2Vo().getUid());
											intent.putExtra("resid",
													growthFileVo.getBlId());
											startActivity(intent);
										}
									});
						} else if ((picvoList != null)
								&& (picvoList.size() > 1)) {
							Logger.v("xdyLog.Show", "多图,张数:"
									+ picvoList.size());
							// Each picture becomes a clone of the row with its own URL and a null
							// comment list, since the grid only needs the picture and the post's
							// ids. The clone keeps pics, so tapping any cell can rebuild the whole
							// picture list.
							List<GrowthFileVo> growlist = new ArrayList<GrowthFileVo>();
							GrowthFileVo vo = getItem(id);
							for (PicVo picVo : picvoList) {
								GrowthFileVo growth = vo.clone();
								growth.setUrl(picVo.getAtachUrl());
								growth.setListcommentVos(null);
								growlist.add(growth);
							}

							System.out.println(JSON.toJSONString(growlist));

							viewHolder.image_relativelayout
									.setVisibility(View.VISIBLE);
							viewHolder.multiple_image
									.setVisibility(View.VISIBLE);
							MultPhotoAdapter multPhotoAdapter = new MultPhotoAdapter(
									ClassGrowthRecordActivity.this, growlist);
							viewHolder.multiple_image
									.setAdapter(multPhotoAdapter);
						}
					}
				}
			}

			// 点击头像、用户名
			viewHolder.headImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ClassGrowthRecordActivity.this,
							GrowthFileActivityNew.class);
					intent.putExtra("tag", "2");
					intent.putExtra("sid", sid);
					intent.putExtra("clsId", clsId);
					intent.putExtra("headImg", headImg);
					intent.putExtra("uid", growthFileVo.getUserInfo2Vo().getUid());
					if (loginname.equals(growthFileVo.getUserInfo2Vo()
							.getLoginName())
							&& !TextUtils.isEmpty(background)) {
						intent.putExtra("backImg", background);
					} else {
						intent.putExtra("backImg", "");
					}
					intent.putExtra("nickname", growthFileVo.getUserInfo2Vo()
							.getNickName());
					intent.putExtra("creater", growthFileVo.getUserInfo2Vo()
							.getUserId());
					startActivityForResult(intent, DELETEQUEST_CODE);
				}
			});
			viewHolder.userName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ClassGrowthRecordActivity.this,
							GrowthFileActivityNew.class);
					intent.putExtra("tag", "2");
					intent.putExtra("sid", sid);
					intent.putExtra("clsId", clsId);
					intent.putExtra("headImg", headImg);
					intent.putExtra("uid", growthFileVo.getUserInfo2Vo().getUid());
					if (loginname.equals(growthFileVo.getUserInfo2Vo()
							.getLoginName())
							&& !TextUtils.isEmpty(background)) {
						intent.putExtra("backImg", background);
					} else {
						intent.putExtra("backImg", "");
					}
					intent.putExtra("nickname", growthFileVo.getUserInfo2Vo()
							.getNickName());
					intent.putExtra("creater", growthFileVo.getUserInfo2Vo()
							.getUserId());
					startActivityForResult(intent, DELETEQUEST_CODE);
				}
			});

			// Stores the row position for later submit steps, clears and hides the comment bar and
			// its keyboard, then checks the liker list for the user's login name. A match passes
			// "已赞" to the menu; otherwise it gets null. The menu drops down 400 px left and 75 px
			// up from the button.
			viewHolder.ImgBtnComment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					comment_index = id;
					String isLikeString = null;
					editInput.setText("");
					commentInput.setVisibility(View.GONE);
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(
							editInput.getWindowToken(), 0);

					int curindex = comment_index;
					Logger.v("xdyLog.Click", "开始点评第" + curindex + "条");

					List<String> comment_loginnameList = listAdapter
							.getItem(comment_index).getComment_loginnameList();
					for (String loginnameString : comment_loginnameList) {
						if (loginnameString.equals(loginname)) {
							isLikeString = "已赞";
							break;
						}
					}

					changecommentWindow = new ChangeCommentWindow(
							ClassGrowthRecordActivity.this,
							changecommentClickListener, isLikeString);
					changecommentWindow
							.showAsDropDown(v, -400, -75);
				}
			});

			viewHolder.share.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The teacher types get only the repost option. The other types also get
					// sharing to the student's growth file, which uses sid.
					if (type.equals("1") || type.equals("3")
							|| type.equals("11")) {// 教师
						String[] btnStrings = { "转载到动态", "取消" };
						final DialogMultSelect dialogMultSelect = new DialogMultSelect(
								ClassGrowthRecordActivity.this, "转载", btnStrings);
						dialogMultSelect.show();
						dialogMultSelect.getBtnButton(0).setOnClickListener(
								new OnClickListener() {
									public void onClick(View v) {
										dialogMultSelect.dismiss();
										zhuanzai_contentString = growthFileVo
												.getVal();
										// Reset before rebuilding so the previous share's URLs are
										// not prefixed. Example: attachments u1 and u2 give
										// "u1#u2". A null parse result counts as no pictures and
										// leaves the value null.
										zhuanzai_urlString = null;
										picString = growthFileVo.getPics();
										zhuanzai_type = growthFileVo.getType();
										tuidString = growthFileVo
												.getUserInfo2Vo().getUid();
										residString = growthFileVo.getBlId();
										shareString = growthFileVo.getName();

										List<PicVo> picvosList = JSON
												.parseArray(picString,
														PicVo.class);
										if (picvosList == null) picvosList = new ArrayList<PicVo>();
										for (PicVo picVo : picvosList) {
											if (TextUtils
													.isEmpty(zhuanzai_urlString)) {
												zhuanzai_urlString = picVo
														.getAtachUrl();
											} else {
												zhuanzai_urlString = zhuanzai_urlString
														+ "#"
														+ picVo.getAtachUrl();
											}
										}

										final ClassGrowthShareInfo info = new ClassGrowthShareInfo(
												ClassGrowthRecordActivity.this,
												shareString);
										info.show();
										info.getBtnCancle().setOnClickListener(
												new OnClickListener() {
													public void onClick(View v) {
														info.dismiss();
													}
												});
										info.getBtnShare().setOnClickListener(
												new OnClickListener() {
													public void onClick(View v) {
														// Whatever the user edited in the dialog replaces
														// the post's name as the share text.
														shareString = info
																.getTextShare()
																.getText()
																.toString();
														ZhuanZai.ToFriend(
																ClassGrowthRecordActivity.this,
																2, uid,
																tuidString,
																residString,
																zhuanzai_type,
																zhuanzai_urlString,
																shareString,
																null);
														info.dismiss();
													}
												});
									}
								});

						dialogMultSelect.getBtnButton(1).setOnClickListener(
								new OnClickListener() {
									public void onClick(View v) {
										dialogMultSelect.dismiss();
									}
								});
					} else {
						String[] btnStrings = { "转载到动态", "分享到成长档案", "取消" };
						final DialogMultSelect dialogMultSelect = new DialogMultSelect(
								ClassGrowthRecordActivity.this, "转载", btnStrings);
						dialogMultSelect.show();
						dialogMultSelect.getBtnButton(0).setOnClickListener(
								new OnClickListener() {
									public void onClick(View v) {
										dialogMultSelect.dismiss();
										zhuanzai_contentString = growthFileVo
												.getVal();
										zhuanzai_urlString = null;
										picString = growthFileVo.getPics();
										zhuanzai_type = growthFileVo.getType();
										tuidString = growthFileVo
												.getUserInfo2Vo().getUid();
										residString = growthFileVo.getBlId();
										shareString = growthFileVo.getName();

										List<PicVo> picvosList = JSON
												.parseArray(picString,
														PicVo.class);
										if (picvosList == null) picvosList = new ArrayList<PicVo>();
										for (PicVo picVo : picvosList) {
											if (TextUtils
													.isEmpty(zhuanzai_urlString)) {
												zhuanzai_urlString = picVo
														.getAtachUrl();
											} else {
												zhuanzai_urlString = zhuanzai_urlString
														+ "#"
														+ picVo.getAtachUrl();
											}
										}

										final ClassGrowthShareInfo info = new ClassGrowthShareInfo(
												ClassGrowthRecordActivity.this,
												shareString);
										info.show();
										info.getBtnCancle().setOnClickListener(
												new OnClickListener() {
													public void onClick(View v) {
														info.dismiss();
													}
												});
										info.getBtnShare().setOnClickListener(
												new OnClickListener() {
													public void onClick(View v) {
														shareString = info
																.getTextShare()
																.getText()
																.toString();
														ZhuanZai.ToFriend(
																ClassGrowthRecordActivity.this,
																2, uid,
																tuidString,
																residString,
																zhuanzai_type,
																zhuanzai_urlString,
																shareString,
																null);
														info.dismiss();
													}
												});
									}
								});
						dialogMultSelect.getBtnButton(1).setOnClickListener(
								new OnClickListener() {
									public void onClick(View v) {
										dialogMultSelect.dismiss();
										zhuanzai_contentString = growthFileVo
												.getVal();
										zhuanzai_urlString = null;
										// This branch reads pics into a local variable, leaving
										// the picString field as it was.
										String picString = growthFileVo.getPics();
										zhuanzai_type = growthFileVo.getType();
										tuidString = growthFileVo
												.getUserInfo2Vo().getUid();
										residString = growthFileVo.getBlId();
										shareString = growthFileVo.getName();

										List<PicVo> picvosList = JSON
												.parseArray(picString,
														PicVo.class);
										if (picvosList == null) picvosList = new ArrayList<PicVo>();
										for (PicVo picVo : picvosList) {
											if (TextUtils
													.isEmpty(zhuanzai_urlString)) {
												zhuanzai_urlString = picVo
														.getAtachUrl();
											} else {
												zhuanzai_urlString = zhuanzai_urlString
														+ "#"
														+ picVo.getAtachUrl();
											}
										}

										final ClassGrowthShareInfo info = new ClassGrowthShareInfo(
												ClassGrowthRecordActivity.this,
												shareString);
										// The same dialog is retitled and its button renamed for
										// the growth-file share.
										info.getShareTitle().setText("分享到成长档案");
										info.getBtnShare().setText("分享");
										info.show();
										info.getBtnCancle().setOnClickListener(
												new OnClickListener() {
													public void onClick(View v) {
														info.dismiss();
													}
												});
										info.getBtnShare().setOnClickListener(
												new OnClickListener() {
													public void onClick(View v) {
														shareString = info
																.getTextShare()
																.getText()
																.toString();
														ZhuanZai.ToGrowth(
																ClassGrowthRecordActivity.this,
																2, uid, sid,
																tuidString,
																residString,
																zhuanzai_type,
																zhuanzai_urlString,
																shareString);
														info.dismiss();
													}
												});
									}
								});
						dialogMultSelect.getBtnButton(2).setOnClickListener(
								new OnClickListener() {
									public void onClick(View v) {
										dialogMultSelect.dismiss();
									}
								});
					}
				}
			});

			// Tapping the view count opens the list of viewers for this post.
			viewHolder.browsecount.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GetBrowseClassShow(growthFileVo.getBlId());
				}
			});
		}

		/**
		 * Handles the like/comment menu. A like records type 0 and sends the like marker straight
		 * away. A comment shows the bar and rebinds btnSend to post a top-level comment with no
		 * opuid or opnickname. Rebinding replaces any earlier target, so each send goes only to
		 * the current row.
		 */
		private OnClickListener changecommentClickListener = new OnClickListener() {
			public void onClick(View v) {
				changecommentWindow.dismiss();
				int curindex = comment_index;
				switch (v.getId()) {
				case R.id.comment_like_linearlayout: // 点赞
					Logger.v("xdyLog.Click", "点赞第" + curindex + "条");
					comment_type = 0;
					comment_val = "goodComment2014";
					addComment(listAdapter.getItem(comment_index).getBlId(),
							"goodComment2014", null, null);
					break;
				case R.id.comment_linearlayout:
					Logger.v("xdyLog.Click", "开始评论第" + curindex + "条");
					commentInput.setVisibility(View.VISIBLE);
					editInput.setText("");
					editInput.setHint("评论");
					// Focus is requested first, then the keyboard is raised after a delay by
					// popupInputMethodWindow.
					editInput.requestFocus();
					editInput.setFocusable(true);
					editInput.setFocusableInTouchMode(true);
					popupInputMethodWindow(editInput);
					btnSend.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							String editString = editInput.getText().toString()
									.trim();
							if (TextUtils.isEmpty(editString)) {
								editInput.setText("");
								showToast("评论内容不能为空");
							} else {
								editInput.setText("");
								commentInput.setVisibility(View.GONE);
								comment_type = 2;
								comment_val = editString;
								addComment(listAdapter.getItem(comment_index)
										.getBlId(), editString, null, null);
								InputMethodManager inputManager = (InputMethodManager) editInput
										.getContext().getSystemService(
												Context.INPUT_METHOD_SERVICE);
								inputManager.hideSoftInputFromWindow(editInput
										.getWindowToken(), 0);
							}
						}
					});
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Caches a feed row's views. getInstance also shows the share button once per inflated row,
	 * since nothing hides it later.
	 */
	static class ViewHolder {
		public ImageView headImg;// 头像
		public TextView userName;// 用户名
		public TextView tip;
		public TextView content;// 内容
		public RelativeLayout image_relativelayout;
		public LinearLayout share_linearlayout; // 分享消息的布局
		public ImageView share_image;
		public TextView share_content;
		public ImageView onlyone_image;
		public ImageView video_image;
		public GridView multiple_image;
		public TextView time; // 时间
		public TextView address;// 地址
		public TextView delete; // 删除
		public TextView browsecount; // 浏览次数
		public LinearLayout comcontents_linearlayout;
		public LinearLayout comcontents_like_linearlayout;
		public TextView comcontents_like_name;
		public ListView comcontents_list;
		public ImageButton ImgBtnComment;

		public View line;
		public ImageButton share;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.headImg = (ImageView) view.findViewById(R.id.headImg);
			viewHolder.userName = (TextView) view.findViewById(R.id.name);
			viewHolder.tip = (TextView) view.findViewById(R.id.tip);
			viewHolder.content = (TextView) view.findViewById(R.id.content);
			viewHolder.image_relativelayout = (RelativeLayout) view.findViewById(R.id.image_relativelayout);
			viewHolder.share_linearlayout = (LinearLayout) view.findViewById(R.id.share_linearlayout);
			viewHolder.share_image = (ImageView) view.findViewById(R.id.share_image);
			viewHolder.share_content = (TextView) view.findViewById(R.id.share_content);
			viewHolder.onlyone_image = (ImageView) view.findViewById(R.id.onlyone_image);
			viewHolder.video_image = (ImageView) view.findViewById(R.id.video_image);
			viewHolder.multiple_image = (GridView) view.findViewById(R.id.multiple_image);
			viewHolder.time = (TextView) view.findViewById(R.id.time);
			viewHolder.address = (TextView) view.findViewById(R.id.address);
			viewHolder.delete = (TextView) view.findViewById(R.id.delete);
			viewHolder.browsecount = (TextView) view.findViewById(R.id.browsecount);
			viewHolder.comcontents_linearlayout = (LinearLayout) view.findViewById(R.id.comcontents_linearLayout);
			viewHolder.comcontents_like_linearlayout = (LinearLayout) view.findViewById(R.id.comcontents_like_linearLayout);
			viewHolder.comcontents_like_name = (TextView) view.findViewById(R.id.comcontents_like_name);
			viewHolder.comcontents_list = (ListView) view.findViewById(R.id.comcontents_list);
			viewHolder.ImgBtnComment = (ImageButton) view.findViewById(R.id.addcontent);
			viewHolder.line = view.findViewById(R.id.line_layout);
			viewHolder.share = (ImageButton) view.findViewById(R.id.share);
			viewHolder.share.setVisibility(View.VISIBLE);
			return viewHolder;
		}
	}

	/**
	 * Resets only the views that bindView sets on some paths: tip, content and view-count text,
	 * and the media, share-card and like blocks.
	 */
	public static void ViewHolderInit(ViewHolder viewHolder) {
		viewHolder.tip.setText("");
		viewHolder.content.setText("");
		viewHolder.browsecount.setText("");
		viewHolder.image_relativelayout.setVisibility(View.GONE);
		viewHolder.share_linearlayout.setVisibility(View.GONE);
		viewHolder.onlyone_image.setVisibility(View.GONE);
		viewHolder.video_image.setVisibility(View.GONE);
		viewHolder.multiple_image.setVisibility(View.GONE);
		viewHolder.comcontents_like_linearlayout.setVisibility(View.GONE);
	}

	/**
	 * Deletes a post on the server. A decoded "1" is logged as success and anything else as
	 * failure. The UI is not touched because bindView has already removed the row.
	 */
	public void DeleteGrowth(String resId) {
		NewBusinessApi busA = new NewBusinessApi();
		Logger.v("xdyLog.Send", "uid:" + uid + "  resid:" + resId);
		busA.deleteGrowAction(uid, resId, new ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				String data = ErrorCode
						.getData(getBaseContext(), t);
				if (!TextUtils.isEmpty(data)) {
					try {
						Logger.v("xdyLog.Rev",
								"删除成长档案信息:" + URLDecoder.decode(data, "utf-8"));
						String datasString;
						datasString = URLDecoder.decode(data, "utf-8");
						if (datasString.equals("1")) {
							Logger.v("xdyLog.Rev", "删除成功");
						} else {
							Logger.v("xdyLog.Rev", "删除失败");
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				Log.v("删除请求失败", strMsg);
			}

		});
	}

	/**
	 * Grid of one cloned row per picture. getItem and getItemId are not used for binding and
	 * return null and 0.
	 */
	class MultPhotoAdapter extends BaseAdapter {
		private List<GrowthFileVo> list;

		public MultPhotoAdapter(Context context, List<GrowthFileVo> list) {
			this.list = list;
		}

		public int getCount() {
			return this.list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0L;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageView iv;
			if (convertView == null) {
				convertView = View.inflate(ClassGrowthRecordActivity.this,
						R.layout.multiplephoto_item, null);
				iv = (ImageView) convertView.findViewById(R.id.ItemImage);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(iv);
			} else {
				iv = (ImageView) convertView.getTag();
			}
			// The image and click handler are bound only when the grid holds exactly position
			// children, that is, while the cell is being appended in order. Other calls return the
			// view as it is.
			if (parent.getChildCount() == position) {
				String urlString = (this.list.get(position)).getUrl();
				Logger.v("xdyLog.Show", position + ":" + urlString);
				finalBitmap.display(iv, urlString);
				iv.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Records a view, then opens PicShowActivity with every attachment of the
						// post at the tapped index. The sid rule and share extras match the
						// single-image tap.
						AddBrowseClassShow(list.get(position).getUserInfo2Vo()
								.getUid(), list.get(position).getCreater(), list
								.get(position).getBlId());
						Intent intent = new Intent(
								ClassGrowthRecordActivity.this,
								PicShowActivity.class);
						List<String> picList = new ArrayList<String>();
						GrowthFileVo growthFileVo = list.get(position);
						String pics = growthFileVo.getPics();
						if (!TextUtils.isEmpty(pics)) {
							List<PicVo> picvoList = JSON.parseArray(pics, PicVo.class);
							if ((picvoList != null) && (picvoList.size() > 0)) {
								for (PicVo picvo : picvoList) {
									picList.add(picvo.getAtachUrl());
								}
							}
						}
						intent.putExtra("list", (Serializable) picList);
						intent.putExtra("index", position);
						intent.putExtra("tag", "2");
						if (type.equals("2")) {
							intent.putExtra("sid", sid);
						}
						intent.putExtra("shareString", growthFileVo.getName());
						intent.putExtra("fuid", growthFileVo.getUserInfo2Vo()
								.getUid());
						intent.putExtra("resid", growthFileVo.getBlId());
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Wraps the ItemImage view of a grid cell.
	 */
	static class MultViewHolder {
		ImageView imageView;

		public static MultViewHolder getInstance(View v) {
			MultViewHolder holder = new MultViewHolder();
			holder.imageView = ((ImageView) v.findViewById(R.id.ItemImage));
			return holder;
		}
	}

	/**
	 * Renders one post's comments inside its feed row. index is the row's feed position, used when
	 * a reply is sent.
	 */
	class MyComAdapter extends BaseAdapter {
		private List<CommentVo> list;
		private int index;

		public MyComAdapter(Context context, List<CommentVo> list, int index) {
			this.list = list;
			this.index = index;
		}

		public int getCount() {
			return this.list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0L;
		}

		/**
		 * Removes the comment from the list given to the constructor and redraws this inner list.
		 */
		public void removeObject(CommentVo t) {
			this.list.remove(t);
			notifyDataSetChanged();
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ComViewHolder comViewHolder = null;
			if (convertView != null) {
				comViewHolder = (ComViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.babycircle_comcontent_item, null);
				comViewHolder = ComViewHolder.getInstance(convertView);
				convertView.setTag(comViewHolder);
			}
			ComViewHolderInit(comViewHolder);
			final CommentVo commentVo = this.list.get(position);
			final String nameString = commentVo.getNickName();
			final String uidString = commentVo.getUid();
			String opuid = commentVo.getOpuid();
			String opnickname = commentVo.getOpnickname();
			// A plain comment reads "name: text". A reply reads "name 回复 opname: text". A missing
			// commenter name shows as "*".
			if (TextUtils.isEmpty(opuid) || TextUtils.isEmpty(opnickname)) {
				if (TextUtils.isEmpty(nameString))
					comViewHolder.comcontentname.setText("*: ");
				else {
					comViewHolder.comcontentname.setText(nameString + ": ");
				}
			} else {
				if (TextUtils.isEmpty(nameString)) {
					comViewHolder.comcontentname.setText("*");
				} else
					comViewHolder.comcontentname.setText(nameString);
				comViewHolder.tip.setText("回复");
				comViewHolder.opname.setText(opnickname + ": ");
			}
			String contentString = commentVo.getComContents();
			if (TextUtils.isEmpty(contentString))
				comViewHolder.comcontent.setText("");
			else {
				comViewHolder.comcontent.setText(contentString);
			}
			// Tapping one's own comment asks to delete it: DeleteData.DeleteComment is sent, the
			// comment is removed locally and the feed redrawn. Tapping someone else's comment
			// targets this row for a reply, and send posts to the comment's resId with the
			// commenter's uid and name as opuid and opnickname.
			comViewHolder.linearLayout.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if (uid.equals(commentVo.getUid())) {
								new AlertDialog.Builder(
										ClassGrowthRecordActivity.this).setMessage("确定删除此条评论吗?")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														DeleteData.DeleteComment(ClassGrowthRecordActivity.this, 2, uid, commentVo.getId());
														removeObject(commentVo);
														listAdapter
																.notifyDataSetChanged();
													}
												})
										.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

													}
												}).show();
							} else {
								comment_index = index;
								commentInput.setVisibility(View.VISIBLE);
								editInput.setText("");
								if (TextUtils.isEmpty(nameString))
									editInput.setHint("回复*:");
								else {
									editInput.setHint("回复" + nameString + ":");
								}
								editInput.requestFocus();
								editInput.setFocusable(true);
								editInput.setFocusableInTouchMode(true);
								popupInputMethodWindow(editInput);
								btnSend.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										String editString = editInput.getText()
												.toString().trim();
										if (TextUtils.isEmpty(editString)) {
											editInput.setText("");
											showToast("评论内容不能为空");
										} else {
											editInput.setText("");
											commentInput
													.setVisibility(View.GONE);
											comment_type = 2;
											comment_val = editString;
											addComment(commentVo.getResId(),
													editString, uidString,
													nameString);
											InputMethodManager inputManager = (InputMethodManager) editInput
													.getContext()
													.getSystemService(
															Context.INPUT_METHOD_SERVICE);
											inputManager
													.hideSoftInputFromWindow(
															editInput
																	.getWindowToken(),
															0);
										}
									}
								});
							}
						}
					});
			Logger.v("xdyLog.Show", "评论:" + nameString + "：" + contentString);
			return convertView;
		}
	}

	/**
	 * Holds the name, reply marker, target name and text views of one comment line.
	 */
	static class ComViewHolder {
		TextView comcontentname;
		TextView opname;
		TextView comcontent;
		TextView tip;
		LinearLayout linearLayout;

		public static ComViewHolder getInstance(View view) {
			ComViewHolder comViewHolder = new ComViewHolder();
			comViewHolder.linearLayout = (LinearLayout) view.findViewById(R.id.comcontent_line);
			comViewHolder.comcontentname = (TextView) view.findViewById(R.id.comcontent_name);
			comViewHolder.tip = (TextView) view.findViewById(R.id.tip);
			comViewHolder.opname = (TextView) view.findViewById(R.id.op_name);
			comViewHolder.comcontent = (TextView) view.findViewById(R.id.comcontent_text);
			return comViewHolder;
		}
	}

	/**
	 * Clears the reply parts so a recycled plain comment does not keep "回复" and a target name.
	 */
	public static void ComViewHolderInit(ComViewHolder comViewHolder) {
		comViewHolder.tip.setText("");
		comViewHolder.opname.setText("");
	}

	/**
	 * Local patch used when the comment reload fails. A like appends the user's nickname with "、"
	 * and adds uid to the liker list. A comment appends a CommentVo with login name, nickname and
	 * comment_val. Example: likes "A" become "A、nickname". Any exception is printed and dropped.
	 */
	private void RefreshComment() {
		try {
			Logger.v("xdyLog.Rev", "刷新失败,本地刷新");
			if (comment_type == 0) {
				String comcontent_like = listAdapter.getItem(comment_index)
						.getComment_like();
				List<String> comment_loginnameList = new ArrayList<String>();

				// With no likes yet, a fresh liker list holding only uid replaces the row's list.
				if (TextUtils.isEmpty(comcontent_like)) {
					comcontent_like = nickname;
					comment_loginnameList.add(uid);
				} else {
					comcontent_like = comcontent_like + "、" + nickname;
					comment_loginnameList = listAdapter.getItem(comment_index)
							.getComment_loginnameList();
					comment_loginnameList.add(uid);
				}
				listAdapter.getItem(comment_index).setComment_like(
						comcontent_like);
				listAdapter.getItem(comment_index).setComment_loginnameList(
						comment_loginnameList);
				listAdapter.notifyDataSetChanged();
			} else if (comment_type == 2) {
				List<CommentVo> commentVoList = new ArrayList<CommentVo>();
				CommentVo commentVo = new CommentVo();
				commentVo.setLoginName(loginname);
				commentVo.setNickName(nickname);
				commentVo.setComContents(comment_val);
				commentVoList = listAdapter.getItem(comment_index)
						.getListcommentVos();
				commentVoList.add(commentVo);
				listAdapter.getItem(comment_index)
						.setListcommentVos(commentVoList);
				listAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts showSoftInput 100 ms later on a main-thread Handler, which gives the bar that was just
	 * made visible a layout pass before the keyboard is requested.
	 */
	private void popupInputMethodWindow(final EditText editText) {
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
			}
		};
		handler.postDelayed(runnable, 100);
	}

	/**
	 * Posts a like or comment on resource type "6". opuid and opnickname are null for top-level
	 * comments and likes, and set for replies. isReving is set for the whole round trip, and
	 * onStart shows a wait dialog that cannot be dismissed by touching outside it.
	 */
	public void addComment(String resId, String comContent, String opuid,
			String opnickname) {
		if (!checkNetWork()) {
			isReving = false;
			return;
		}
		isReving = true;
		BusinessApi busA = new BusinessApi();
		Logger.v("xdyLog.Send", "uid:" + uid + "  opuid:" + opuid
				+ "  opnickname:" + opnickname + "  resid:" + resId
				+ "  comContent:" + comContent);
		busA.addCommentAction(uid, opuid, opnickname, "6", resId, comContent,
				null, new ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("正在提交,请稍候...");
						Logger.v("xdyLog.Send", "正在提交,请稍候...");
						getWaitDialog().setCanceledOnTouchOutside(false);
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							Logger.v("xdyLog.Rev", "发布评论结果:" + t);
							String data = ErrorCode.getData(
									getBaseContext(), t);
							// A non-empty server desc replaces the default success or failure
							// toast.
							String desc = ErrorCode.getDesc(t);
							if (!TextUtils.isEmpty(data)) {
								String revsString;
								revsString = URLDecoder.decode(data, "utf-8");
								Logger.v("xdyLog.Rev", "data:" + revsString
										+ "  desc:" + desc);
								if (revsString.equals("1")) {
									if (TextUtils.isEmpty(desc)) {
										if (comment_type == 0) {
											showToast("点赞成功!");
											Logger.v("xdyLog.Rev", "点赞成功");
										} else if (comment_type == 2) {
											showToast("评论成功!");
											Logger.v("xdyLog.Rev", "评论成功");
										}
									} else {
										showToast(desc);
									}
									// On success the wait dialog and isReving are left as they are
									// and this method returns. UpdateComment then changes the
									// dialog's message, cancels it and clears isReving.
									UpdateComment(comment_index);
									return;
								}
							}
							if (TextUtils.isEmpty(desc)) {
								if (comment_type == 0) {
									showToast("点赞失败!");
									Logger.v("xdyLog.Rev", "点赞失败");
								} else if (comment_type == 2) {
									showToast("评论失败!");
									Logger.v("xdyLog.Rev", "评论失败");
								}
							} else {
								showToast(desc);
							}
							getWaitDialog().cancel();
							isReving = false;
						} catch (Exception e) {
							e.printStackTrace();
							getWaitDialog().cancel();
							isReving = false;
							showToast("提交失败,请稍候再试");
							Logger.v("xdyLog.Rev", "评论接收异常");
							return;
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getWaitDialog().cancel();
						isReving = false;
						showToast("提交失败,请稍候再试");
						Logger.v("xdyLog.Rev", "评论请求失败");
					}

				});
	}

	/**
	 * Reloads every comment of the row at index after a successful submit, splitting likes from
	 * comments the same way getCommentList does. An empty, "[]" or "0" reply, or a decode or parse
	 * failure, falls back to RefreshComment.
	 */
	public void UpdateComment(final int index) {
		BusinessApi busA = new BusinessApi();
		busA.commentListAction(uid, "6", listAdapter.getItem(index).getBlId(),
				null, null, "0", "1000", new ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("提交成功,正在刷新...");
						Logger.v("xdyLog.Send", "评论成功,正在刷新评论...");
						getWaitDialog().setCanceledOnTouchOutside(false);
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// Runs first, so every success path releases the dialog and isReving
						// opened by addComment.
						getWaitDialog().cancel();
						isReving = false;

						final int curindex = index;
						Logger.v("xdyLog.Rev", "刷新第" + curindex + "条朋友圈的评论结果:"
								+ t);

						String data = ErrorCode.getData(
								getBaseContext(), t);
						if (TextUtils.isEmpty(data)) {
							RefreshComment();
							return;
						}

						String revString;
						try {
							revString = URLDecoder.decode(data, "utf-8");
							Logger.v("xdyLog.Rev", "data:" + revString);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							Logger.v("xdyLog.Error", "获取第" + curindex
									+ "条班级秀的评论信息异常");
							RefreshComment();
							return;
						}

						// An empty array also counts as a failed reload. Example: the first like
						// on a row whose reload comes back "[]" still appears through the local
						// patch.
						if (TextUtils.isEmpty(revString)
								|| revString.equals("[]")
								|| revString.equals("0")) {
							RefreshComment();
							return;
						}

						try {
							List<CommentVo> commentVos_list = JSON.parseArray(
									revString, CommentVo.class);
							String comcontent_like = null;
							List<String> comment_loginnameList = new ArrayList<String>();
							List<CommentVo> listcommentVos = new ArrayList<CommentVo>();
							// 区分点赞与评论
							for (CommentVo commentVo : commentVos_list) {
								String uidString = commentVo.getUid();
								String nickName = commentVo.getNickName();
								String loginName = commentVo.getLoginName();
								if (TextUtils.isEmpty(nickName)
										|| TextUtils.isEmpty(uidString)) {
									continue;
								}
								if (commentVo.getComContents().equals(
										"goodComment2014")) {
									if (comment_loginnameList
											.contains(loginName)) {
										continue;
									}
									if (TextUtils.isEmpty(comcontent_like))
										comcontent_like = nickName;
									else
										comcontent_like = comcontent_like
												+ "、" + nickName;
									comment_loginnameList.add(loginName);
								} else {
									listcommentVos.add(commentVo);
								}
							}

							listAdapter.getItem(curindex).setComment_like(
									comcontent_like);
							listAdapter.getItem(curindex)
									.setComment_loginnameList(
											comment_loginnameList);
							listAdapter.getItem(curindex).setListcommentVos(
									listcommentVos);
							listAdapter.notifyDataSetChanged();
							return;
						} catch (Exception e) {
							e.printStackTrace();
							Logger.v("xdyLog.Rev", "评论信息解析异常");
						}

						RefreshComment();
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Logger.v("xdyLog.Rev", "获取评论信息失败");
						// On a failed request the dialog is cancelled here, isReving is reset and
						// the row is patched locally.
						getWaitDialog().cancel();
						isReving = false;
						RefreshComment();
					}
				});
	}

	/**
	 * Returns false for every message, so none is consumed.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
