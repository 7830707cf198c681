/*
 * Shows a paged feed of growth-record posts for the one activity passed in the launching intent,
 * and lets the user like, comment, reply, delete and repost. Each page comes from
 * BusinessApi.growShowListAction and is filtered to types "0" and "1". It is then appended to
 * MyAdapter, and every new row fires getUserInfo and getCommentList, which later fill author and
 * comment data into the same GrowthFileVo objects. The fields comment_index, comment_type and
 * comment_val carry the target row and the kind of a pending like or comment from the click
 * handlers through addComment into UpdateComment and RefreshComment. The zhuanzai_*, tuidString
 * and residString fields hold a row being reposted until ZhuanZai is called, which can be after
 * the child picker returns. isReving is shared by page loading and comment submission, and
 * onLoadMore skips a page request while it is set.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.renlario.im.vo.ActivityVo;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.CommentVo;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.GrowthFileVo;
import com.renlario.im.vo.PicVo;
import com.renlario.im.vo.RecordDetailVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfo2Vo;
import com.renlario.im.vo.UserInfoVo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ClassGrowthRecordDetailActivity extends BaseActivity implements
		IXListViewListener, Callback {

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. EDITBACKREQUEST_CODE
	 * comes from the background menu, ADDREQUEST_CODE from the upload buttons, DELETEQUEST_CODE
	 * from opening a row's detail screen, and SELECTCHILDRENREQUEST_CODE from the child picker
	 * during a repost to a growth record. EDITHEADREQUEST_CODE is sent by the avatar click in
	 * addLisener.
	 */
	public static final int EDITBACKREQUEST_CODE = 11;
	public static final int EDITHEADREQUEST_CODE = 12;
	public static final int ADDREQUEST_CODE = 13;
	public static final int DELETEQUEST_CODE = 14;
	public static final int SELECTCHILDRENREQUEST_CODE = 15;

	private MyApplication application;
	private ActivityVo activityVo;
	private ClassVo classVo;
	private UserInfoVo userInfoVo;
	private CustomerVo customerVo;
	private StudentVo studentVo;
	private String uid;
	private String schoolId;
	private String loginname;
	private String nickname;
	private String background;
	private String clsName;

	private View headView;
	private ImageView viewBackll;
	private ImageView viewAvatar;
	private TextView viewUserName;
	private ImageView imgSearch;

	private XListView listView;


	/**
	 * Set just before a page request or a comment submission goes out, and cleared when that
	 * request finishes or fails. onLoadMore reads it so a second page request is not started while
	 * one is pending.
	 */
	private boolean isReving = false;

	/**
	 * Offset sent with each page request, recomputed in GetClassGrowthRecord from the adapter size
	 * plus invalidRecord, so the value kept here between calls is only for logging.
	 */
	private int startRecord = 0;
	/**
	 * Running count of rows the server returned that the type filter dropped. They still occupy
	 * server offsets, so they are added to startRecord. It must go back to 0 whenever the adapter
	 * is cleared.
	 */
	private int invalidRecord = 0;
	/**
	 * Rows asked for per request. A reply whose kept plus dropped rows number fewer than this is
	 * taken as the last page. For example, 2 kept plus 1 dropped is 3, which is less than 4, so
	 * pull-to-load is turned off.
	 */
	private int pageSize = 4;

	private String input;
	private View commentInput;
	private EditText editInput;
	private Button btnSend;

	/**
	 * Adapter position of the row the pending like or comment applies to. It is set by the row's
	 * comment button or by a reply tap in MyComAdapter, and read again after the network round
	 * trip by addComment, UpdateComment and RefreshComment.
	 */
	private int comment_index = 0;
	/**
	 * Kind of the pending submission: 0 for a like, 2 for a text comment. It selects the toast
	 * text in addComment and the local update path in RefreshComment.
	 */
	private int comment_type = 0;
	/**
	 * Text of the pending submission, which RefreshComment appends locally when the fresh comment
	 * list cannot be loaded.
	 */
	private String comment_val = null;

	private FinalBitmap finalBitmap;

	private EditText edtInput;
	MyAdapter listAdapter;
	ChangeConverPopupWindow menuWindow;

	SelectPicPopupWindow popupWindow;
	ArrayList<String> listString;
	private String endTime = null;
	private String clsId;
	private String type;
	/**
	 * Student id used when reposting to a growth record. It is cleared in onCreate and then filled
	 * from the user's only student or from the child picker. Once set, later reposts skip the
	 * picker. It is also passed to PicShowActivity when the user type is "2".
	 */
	private String sid;

	/**
	 * Cache of author profiles, searched by userId in getUserInfo before any network call. Entries
	 * are added only when no entry with the same userId is present.
	 */
	private List<UserInfo2Vo> userInfo2VosList = new ArrayList<UserInfo2Vo>();
	private List<StudentVo> studentVoList = new ArrayList<StudentVo>();

	/**
	 * Repost state copied from a row when a repost option is tapped. It has to live in fields
	 * because the growth-record path may only finish in onActivityResult after
	 * ChildrenListActivity returns.
	 */
	String zhuanzai_type;
	String zhuanzai_urlString = null;
	String zhuanzai_contentString;
	String tuidString;
	String residString;
	private String headImg;
	private String showName;
	private String showheadImg;
	String picString;
	private String shareString;

	/**
	 * Reads the logged-in user's data from MyApplication, sets up the list and adapter, then loads
	 * the first page. The adapter must be attached before GetClassGrowthRecord runs, because that
	 * method reads listAdapter.getCount() to compute the offset.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_growthrecord_layout_2);
		commentInput = findViewById(R.id.comment_input_tv);
		editInput = (EditText) findViewById(R.id.album_comment_content_et);
		btnSend = (Button) findViewById(R.id.album_comment_send_btn);
		application = (MyApplication) this.getApplication();
		userInfoVo = application.getUserInfoVo();
		customerVo = application.getCustomerVo();
		uid = userInfoVo.getUid();
		type = userInfoVo.getType();
		loginname = userInfoVo.getLoginname();
		nickname = customerVo.getName();
		headImg = customerVo.getHead();
		background = customerVo.getBackground();
		sid = null;
		// Sends the refresh-class-show broadcast with "data" set to false each time this screen is
		// created.
		Intent intent11111 = new Intent(
				"intent.action.ACTION_REFRESH_CLASS_SHOW");
		intent11111.putExtra("data", false);
		sendBroadcast(intent11111);
		// activityVo is required: onCreate calls activityVo.getActivityId() right after init, and
		// initTitle and the upload buttons read it too.
		try {
			// 接受传递的值
			activityVo = (ActivityVo) getIntent().getSerializableExtra(
					"activityVo");
		} catch (Exception e) {

		}
		// init assigns listView, so it has to run before the adapter and item listener are set on
		// it below.
		init();

		endTime = null;

		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new imtemClick());

		GetClassGrowthRecord(activityVo.getActivityId());
		baseInit();

	}

	/**
	 * Configures the XListView for pull-up paging only. Pulling up calls onLoadMore, and pull-down
	 * refresh is disabled, which is why onRefresh is empty.
	 */
	private void init() {
		listView = (XListView) findViewById(R.id.listView);
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);

		listView.setXListViewListener(this);
		// 上拉加载更多
		listView.setPullLoadEnable(true);
		// 下拉刷新
		listView.setPullRefreshEnable(false);

	}

	/**
	 * Wires the header views. Tapping the background opens ChangeConverPopupWindow with
	 * itemsOnClick. Tapping the avatar opens MyChattingActivity with the user's CustomerVo, but
	 * only when the user type is "1".
	 */
	private void addLisener() {
		viewBackll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow = new ChangeConverPopupWindow(
						ClassGrowthRecordDetailActivity.this, itemsOnClick);
				menuWindow.showAtLocation(
						(View) findViewById(R.id.class_growthrecord_layout),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		viewAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type.equals("1")) {
					CustomerVo customerVo = getMyCustomerVo();
					Intent intent = new Intent(
							ClassGrowthRecordDetailActivity.this,
							MyChattingActivity.class);
					intent.putExtra("data", customerVo);
					startActivityForResult(intent, EDITHEADREQUEST_CODE);
				}
			}
		});
	}

	/**
	 * Launches AddMultiplePhotoActivity with the same extras and request code as titleBtnRight, so
	 * its result also reloads the feed through the ADDREQUEST_CODE branch.
	 */
	@Override
	protected void titleBtnRight1() {
		super.titleBtnRight();
		Intent intent3 = new Intent(ClassGrowthRecordDetailActivity.this,
				AddMultiplePhotoActivity.class);
		intent3.putExtra("tag", "61");
		intent3.putExtra("uid", uid);
		intent3.putExtra("clsId", clsId);
		intent3.putExtra("title", "精彩瞬间");
		intent3.putExtra("activityId", activityVo.getActivityId());
		startActivityForResult(intent3, ADDREQUEST_CODE);

	}
	
	/**
	 * Handles the right title button, which initTitle shows only for apply types 1 and 2. It opens
	 * AddMultiplePhotoActivity with tag "61", the user id, clsId, a fixed title and this
	 * activity's id. A RESULT_OK return reloads the list from the first page.
	 */
	@Override
	protected void titleBtnRight() {
		
		super.titleBtnRight();
			Intent intent3 = new Intent(ClassGrowthRecordDetailActivity.this,
					AddMultiplePhotoActivity.class);
			intent3.putExtra("tag", "61");
			intent3.putExtra("uid", uid);
			intent3.putExtra("clsId", clsId);
			intent3.putExtra("title", "精彩瞬间");
			intent3.putExtra("activityId", activityVo.getActivityId());
			startActivityForResult(intent3, ADDREQUEST_CODE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the selected-child branch runs regardless of result code.
		if (RESULT_OK == resultCode && requestCode == EDITBACKREQUEST_CODE) {
			// Rereads the CustomerVo after the background editor returns, and redraws the
			// background only when the new URL is non-empty.
			customerVo = getMyCustomerVo();
			background = customerVo.getBackground();
			if (!TextUtils.isEmpty(background)) {
				Logger.v("xdyLog.Show", "背景图片:" + background);
				finalBitmap.display(viewBackll, background);
			}
		} else if (RESULT_OK == resultCode && requestCode == ADDREQUEST_CODE) {
			// Restarts paging from zero after an upload. Clearing the adapter makes getCount() 0
			// and invalidRecord is reset, so the next startRecord is 0. Pull-to-load is re-enabled
			// because a short earlier page may have turned it off. flushCache drops cached bitmaps
			// before the reload.
			finalBitmap.flushCache();
			listAdapter.getLists().clear();
			listAdapter.notifyDataSetChanged();
			listView.setPullLoadEnable(true);
			endTime = null;
			invalidRecord = 0;
			GetClassGrowthRecord(activityVo.getActivityId());
		} else if (RESULT_OK == resultCode && requestCode == DELETEQUEST_CODE) {
			// The detail screen returns the ids of deleted posts under "blId". Each id removes the
			// first row with that blId. The break leaves the inner loop right after the removal,
			// so iteration does not go on over the list that was just changed.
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

		}else if (requestCode == SELECTCHILDRENREQUEST_CODE && data != null) {
			// Finishes a repost to a growth record after the child picker returns. The chosen
			// student's sid is stored for later reposts, and the repost fields saved when the
			// share option was tapped are passed to ZhuanZai.ToGrowth.
			StudentVo studentVo = (StudentVo) data
					.getSerializableExtra("studentVo");
			sid = studentVo.getSid();
			ZhuanZai.ToGrowth(ClassGrowthRecordDetailActivity.this, 1, uid,
					sid, tuidString, residString, zhuanzai_type,
					zhuanzai_urlString, zhuanzai_contentString);
		}
	}

	@Override
	protected void initTitle() {
		// Uses a fixed title when the activity has no name. The upload button appears only when
		// applyType is 1 or 2.
		if (TextUtils.isEmpty(activityVo.getName())) {
			setTitleContent("精彩瞬间");
		} else {
			setTitleContent(activityVo.getName());
		}
		setBtnBack();
		activityVo.getName();
		if (activityVo.getApplyType() == 1 || activityVo.getApplyType() == 2) {
			setTitleRight("上传");
		}
	}

	@Override
	protected void baseInit() {
		super.baseInit();
	}

	/**
	 * 改变背景
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		// Dismisses the popup before acting. Only btn_add_to_growth does anything: it opens
		// AddPhotoActivity with tag "0", and the result returns under EDITBACKREQUEST_CODE to
		// redraw the background.
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_add_to_growth:
				Intent intent = new Intent(ClassGrowthRecordDetailActivity.this,
						AddPhotoActivity.class);
				intent.putExtra("tag", "0");
				startActivityForResult(intent, EDITBACKREQUEST_CODE);
				break;
			default:
				break;
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the comment input bar is showing, Back only hides it and returns without passing
		// the key to super. Otherwise the key goes to the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& commentInput.getVisibility() == View.VISIBLE) {
			commentInput.setVisibility(View.GONE);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Flushes the bitmap cache, then asks for the next page unless a page or comment request
		// is already in flight.
		finalBitmap.flushCache();
		if (!isReving) {
			GetClassGrowthRecord(activityVo.getActivityId());
		} else {
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}

	private void stopLoad() {
		// Resets both the load-more footer and the refresh header, so the XListView stops its
		// loading indicator whatever the outcome.
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * 获取精彩瞬间集合
	 * 
	 * @param activityId
	 */
	public void GetClassGrowthRecord(String activityId) {
		// Each precondition returns before a request is built. Only the first check also stops the
		// loading indicator and clears isReving. The network, SD-card mounted and SD-card space
		// checks show a toast and return.
		if (!checkNetWork()) {
			stopLoad();
			isReving = false;
			return;
		}
		if (!NetworkUtils.isConnected(this)) {
			showToast(getResources().getString(R.string.toast_network));
			return;
		}
		//判断sd卡是否存在
		if (!FileTool.isMounted()) {
		    showToast(getResources().getString(R.string.toast_sdcard_mounted));
		    return;
		}
		  //判断sd卡是否空间不足
		if (!FileTool.isSDCardAvailable()) {
		    showToast(getResources().getString(R.string.toast_sdcard_available));
		    return;
		}
		
		BusinessApi busA = new BusinessApi();
		isReving = true;
		// Paging is by offset: the next request starts after every row already received, including
		// rows dropped for an unsupported type. Every path that clears the adapter must also let
		// this restart from 0.
		startRecord = listAdapter.getCount() + invalidRecord;
		Logger.v("xdyLog.Send", "uid:" + uid + "  clsId:" + clsId
				+ "  endTime:" + endTime + "  startRecord:" + startRecord
				+ "  pageSize:" + pageSize);
		// Sends endTime, the computed offset and pageSize as strings, together with the fixed
		// arguments shown and the activity id. The anonymous callback below runs when the reply
		// arrives.
		busA.growShowListAction(uid, null, null, null, null, null, "4", null,
				endTime, startRecord + "", pageSize + "", null, activityId,
				new ClientAjaxCallback() {

					@SuppressLint("SimpleDateFormat")
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);

						// Stops the loading indicator first, so every reply ends the pull-up
						// animation, including empty and malformed ones.
						stopLoad();
						Logger.v("xdyLog.Rev", "获取班级秀信息["
								+ startRecord + "]:" + t);
						// The payload extracted by ErrorCode.getData is URL-decoded as UTF-8
						// before it is compared or parsed. A decoding failure shows a toast and
						// abandons this page.
						String data = ErrorCode.getData(getBaseContext(), t);
						if (TextUtils.isEmpty(data)) {
							isReving = false;
							return;
						}
						try {
							data = URLDecoder.decode(data, "utf-8");
						} catch (UnsupportedEncodingException e2) {
							e2.printStackTrace();
							isReving = false;
							showToast("数据异常!");
							Logger.v("xdyLog.Error", "获取班级秀异常");
							return;
						}
						Logger.v("xdyLog.Rev", "data:" + data);
						// An empty payload or an empty JSON array means there are no more rows, so
						// pull-to-load is switched off.
						if (TextUtils.isEmpty(data) || data.equals("[]")) {
							listView.setPullLoadEnable(false);
							isReving = false;
							return;
						}
						// A payload of exactly "0" is treated as an error reply: it is logged and
						// nothing is added, though isReving is still cleared below.
						if (!data.equals("0")) {
							List<GrowthFileVo> addGrowthFileVolist = new ArrayList<GrowthFileVo>();
							int nums = 0;
							try {
								// 转换成json数据处理
								addGrowthFileVolist = JSON.parseArray(data,
										GrowthFileVo.class);

								// Walks backwards so that remove(i) only shifts elements already
								// visited. Only types "0" and "1" are kept, and nums counts the
								// rest. For example, types ["0","3","1","7"] leave two rows and
								// give nums = 2.
								for (int i = addGrowthFileVolist.size() - 1; i >= 0; i--) {
									if (!addGrowthFileVolist.get(i).getType()
											.equals("0")
											&& !addGrowthFileVolist.get(i)
													.getType().equals("1")) {
										addGrowthFileVolist.remove(i);
										nums++;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								isReving = false;
								showToast("数据异常!!");
								Logger.v("xdyLog.Error",
										"获取班级秀异常!");
							}
							// Turns "<br>" in the text into newlines and gives each row an empty
							// like list, an empty comment list and a blank UserInfo2Vo. bindView
							// can then draw the row before getUserInfo and getCommentList answer.
							for (GrowthFileVo growthFileVo : addGrowthFileVolist) {
								String content = growthFileVo.getVal();
								if (!TextUtils.isEmpty(content)) {
									content = content.replace("<br>", "\n");
									growthFileVo.setVal(content);
								}
								List<String> loginnameList = new ArrayList<String>();
								String comcontent_like = null;
								List<CommentVo> listcommentVos = new ArrayList<CommentVo>();
								UserInfo2Vo userInfo2Vo = new UserInfo2Vo();
								growthFileVo
										.setComment_like(comcontent_like);
								growthFileVo
										.setComment_loginnameList(loginnameList);
								growthFileVo.setListcommentVos(listcommentVos);
								growthFileVo.setUserInfo2Vo(userInfo2Vo);
							}

							// Appends the kept rows, then adds the dropped count to invalidRecord
							// so the next offset skips them. For example, with 4 rows shown and 1
							// dropped earlier, a reply of 3 kept and 1 dropped makes the next
							// startRecord 7 + 2 = 9.
							listAdapter.addList(addGrowthFileVolist);
							invalidRecord += nums;
							if (addGrowthFileVolist.size() + nums < pageSize) {
								listView.setPullLoadEnable(false);
							}
							// Visits only the rows just appended. If the adapter had 4 rows and 3
							// were added, listcount is 7 and i runs from 4 to 6. Each of those
							// rows then sends two requests, one for its author and one for its
							// comments.
							int listcount = listAdapter.getCount();
							for (int i = listcount - addGrowthFileVolist.size(); i < listcount; i++) {
								getUserInfo(i);
								getCommentList(i);
							}

						} else {
							Logger.v("xdyLog.Rev", "获取班级秀信息错误");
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

	/**
	 * 获取用户信息
	 */
	public void getUserInfo(int index) {
		// Fills in the author of the row at index. A cached profile with the same userId is
		// applied at once and no request is sent. Otherwise the profile is fetched, written to the
		// row if the index is still in range, and cached once per userId.
		final int curindex = index;

		GrowthFileVo growthFileVo = listAdapter.getItem(index);
		final String userid = growthFileVo.getCreater();

		// Cache lookup by the row's creator id. A hit updates the row, refreshes the list and
		// returns without any network call.
		for (UserInfo2Vo userInfo2Vo : userInfo2VosList) {
			if (userid.equals(userInfo2Vo.getUserId())) {
				listAdapter.getItem(curindex).setUserInfo2Vo(userInfo2Vo);
				listAdapter.notifyDataSetChanged();
				return;
			}
		}

		if (!NetworkUtils.isConnected(this)) {
			showToast(getResources().getString(R.string.toast_network));
			return;
		}
		BusinessApi busA = new BusinessApi();
		Logger.v("xdyLog.Send", "获取第" + index + "条班级秀的用户信息"
				+ "  uid:" + uid + "  userid:" + userid);
		busA.userInfoAction(uid, userid, null, new ClientAjaxCallback() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);

				Logger.v("xdyLog.Rev", "获取用户信息[uid:" + userid + "]:"
						+ t);
				String data = ErrorCode.getData(getBaseContext(), t);
				if (TextUtils.isEmpty(data)) {

				} else {
					try {
						data = URLDecoder.decode(data, "utf-8");
					} catch (UnsupportedEncodingException e2) {
						e2.printStackTrace();
						Logger.v("xdyLog.Error", "获取第" + curindex
								+ "条班级秀的用户信息异常");
						return;
					}
					Logger.v("xdyLog.Rev", "data:" + data);
					if (TextUtils.isEmpty(data) || data.equals("[]")) {
						return;
					}
					if (!data.equals("0")) {
						com.alibaba.fastjson.JSONObject tempjson = JSON
								.parseObject(data);
						UserInfo2Vo userInfo2Vo = JSON.toJavaObject(tempjson,
								UserInfo2Vo.class);
						// The index was captured before the request, and the adapter may have been
						// cleared or shortened since, so the write is skipped when the index is
						// past the end.
						if (listAdapter.getCount() > curindex) {
							listAdapter.getItem(curindex).setUserInfo2Vo(
									userInfo2Vo);
							listAdapter.notifyDataSetChanged();
						}
						// Two rows by the same author in one page both miss the cache and both
						// send a request. This check keeps only one cache entry for that userId.
						boolean isunique = true;
						for (UserInfo2Vo temp : userInfo2VosList) {
							if (userInfo2Vo.getUserId().equals(temp.getUserId())) {
								isunique = false;
								break;
							}
						}
						if (isunique) {
							userInfo2VosList.add(userInfo2Vo);
						}
					} else {
						Logger.v("xdyLog.Rev", "获取用户信息错误");
						return;
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});

	}

	/**
	 * 获取该信息的评论集合
	 */
	public void getCommentList(int index) {
		// Loads every comment of the row at index with the fixed arguments shown, then splits them
		// into likes and text comments. Entries without a nickname or uid are skipped. Entries
		// whose text equals "goodComment2014" count as likes, and the rest are kept as comments.
		final int curindex = index;
		GrowthFileVo growthFileVo = listAdapter.getItem(index);
		BusinessApi busA = new BusinessApi();
		Logger.v("xdyLog.Send", "获取第" + index + "条班级秀的评论");
		busA.commentListAction(uid, "6", growthFileVo.getBlId(), null, null,
				"0", "1000", new ClientAjaxCallback() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Logger.v("xdyLog.Rev", "获取第" + curindex
								+ "条班级秀评论结果:" + t);
						String data = ErrorCode.getData(getBaseContext(), t);
						if (TextUtils.isEmpty(data)) {
							return;
						}
						try {
							data = URLDecoder.decode(data, "utf-8");
						} catch (UnsupportedEncodingException e2) {
							e2.printStackTrace();
							Logger.v("xdyLog.Error", "获取第" + curindex
									+ "条班级秀的评论信息异常");
							return;
						}
						Logger.v("xdyLog.Rev", "data:" + data);
						if (!TextUtils.isEmpty(data)) {
							if (!data.equals("[]")) {
								if (!data.equals("0")) {
									List<CommentVo> commentVos_list = JSON
											.parseArray(data, CommentVo.class);
									String uidString;
									String comcontent_like = null;
									List<String> loginnameList = new ArrayList<String>();
									List<CommentVo> temp_list = new ArrayList<CommentVo>();
									for (CommentVo commentVo : commentVos_list) {
										uidString = commentVo.getUid();
										String nameString = commentVo
												.getNickName();
										String loginnameString = commentVo
												.getLoginName();
										if (TextUtils.isEmpty(nameString)
												|| TextUtils
														.isEmpty(uidString)) {

										} else {
											// Likes are de-duplicated by login name, and nicknames
											// are joined with "、". For example, likes from A
											// (login a), B (login b) and A again give the text
											// "A、B" and the login list [a, b].
											if (commentVo.getComContents()
													.equals("goodComment2014")) {
												if (loginnameList
														.contains(loginnameString)) {

												} else {
													if (TextUtils
															.isEmpty(comcontent_like)) {
														comcontent_like = nameString;
													} else {
														// 点赞
														comcontent_like += "、"
																+ nameString;
													}
													loginnameList
															.add(loginnameString);
												}
											} else {
												temp_list.add(commentVo);
											}

										}
									}
									// Checks that the index is still in range, as in getUserInfo,
									// because the list can shrink while the request is pending.
									if (listAdapter.getCount() > curindex) {
										listAdapter.getItem(curindex)
												.setComment_like(
														comcontent_like);
										listAdapter.getItem(curindex)
												.setComment_loginnameList(
														loginnameList);
										listAdapter.getItem(curindex)
												.setListcommentVos(temp_list);
										listAdapter.notifyDataSetChanged();
									}
								} else {
									Logger.v("xdyLog.Rev",
											"获取评论信息错误");
									return;
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Logger.v("xdyLog.Rev", "获取评论信息失败："
								+ strMsg);
					}
				});
	}

	/**
	 * 暂时刷新,等待真实刷新
	 */
	private void RefreshComment() {
		// Local fallback used when UpdateComment cannot load the fresh list. For a like, it
		// appends the user's nickname to the like text (for example "A" becomes "A、Me") and adds
		// uid to the like list. For a comment, it appends a CommentVo built from the login name,
		// nickname and comment_val. Any exception is printed and ignored.
		try {
			Logger.v("xdyLog.Rev", "刷新失败,本地刷新");
			if (comment_type == 0) {
				String comcontent_like = listAdapter.getItem(comment_index)
						.getComment_like();
				List<String> loginnameList = new ArrayList<String>();
				if (TextUtils.isEmpty(comcontent_like)) {
					comcontent_like = nickname;

					loginnameList.add(uid);
				} else {
					comcontent_like += "、" + nickname;

					loginnameList = listAdapter.getItem(comment_index)
							.getComment_loginnameList();
					loginnameList.add(uid);
				}
				listAdapter.getItem(comment_index).setComment_like(
						comcontent_like);
				listAdapter.getItem(comment_index).setComment_loginnameList(
						loginnameList);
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
				listAdapter.getItem(comment_index).setListcommentVos(
						commentVoList);
				listAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 弹出评论框
	 */
	private void popupInputMethodWindow(final EditText editText) {
		// 弹出输入法
		new Handler().postDelayed(new Runnable() {
			// Runs 100 ms after the caller has made the input bar visible and focused the
			// EditText. It then asks the input method manager to show the keyboard for that field.
			// The Handler is bound to the calling thread's looper.
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
			}
		}, 100);
	}

	/**
	 * Opens NewRecordDetailActivity for the tapped row. The position is reduced by one because the
	 * XListView counts its header as the first position. The launch uses DELETEQUEST_CODE, so
	 * deletions made there remove rows here in onActivityResult.
	 */
	private class imtemClick implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Intent intent = new Intent(ClassGrowthRecordDetailActivity.this,
					NewRecordDetailActivity.class);
			GrowthFileVo growthFileVo = listAdapter.getItem(position - 1);
			RecordDetailVo recordDetailVo = new RecordDetailVo();
			List<String> picUrlList = new ArrayList<String>();
			String temp = growthFileVo.getPics();
			if (!TextUtils.isEmpty(temp)) {

				// The row's pics field holds a JSON array of PicVo, and only their attachment URLs
				// are passed on to the detail screen.
				List<PicVo> picvoList = JSON.parseArray(temp, PicVo.class);

				if (picvoList != null && picvoList.size() > 0) {
					for (PicVo picVo : picvoList) {
						picUrlList.add(picVo.getAtachUrl());
					}
				}

			}
			recordDetailVo.setPicUrlList(picUrlList);
			// The author's name, uid and avatar come from the UserInfo2Vo that getUserInfo filled
			// in. Before that reply they are the blank placeholder values set in
			// GetClassGrowthRecord.
			recordDetailVo.setName(growthFileVo.getUserInfo2Vo().getNickName());
			recordDetailVo.setUid(growthFileVo.getUserInfo2Vo().getUid());
			recordDetailVo
					.setHeadImg(growthFileVo.getUserInfo2Vo().getPicAddr());
			recordDetailVo.setResId(growthFileVo.getBlId());
			recordDetailVo.setTip(growthFileVo.getName());
			recordDetailVo.setVal(growthFileVo.getVal());
			recordDetailVo.setType(growthFileVo.getType());
			recordDetailVo.setUpdateTime(growthFileVo.getUpdateTime());
			intent.putExtra("tag", "2");
			intent.putExtra("sid", growthFileVo.getSid());
			intent.putExtra("data", recordDetailVo);

			startActivityForResult(intent, DELETEQUEST_CODE);
		}
	}

	/**
	 * Submits a like or comment for resId. opuid and opnickname are non-null only for a reply. A
	 * wait dialog shows on start. When the decoded payload is "1", it shows a success toast (or
	 * the server's desc text) and hands over to UpdateComment(comment_index), which later closes
	 * the dialog and clears isReving. Any other reply shows a failure toast and closes the dialog
	 * here.
	 */
	public void addComment(String resId, final String comContent,
			String opuid, String opnickname) {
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
							String data = ErrorCode.getData(getBaseContext(), t);
							String desc = ErrorCode.getDesc(t);
							if (TextUtils.isEmpty(data)) {

							} else {
								data = URLDecoder.decode(data, "utf-8");
								Logger.v("xdyLog.Rev", "data:" + data
										+ "  desc:" + desc);
								// The early return leaves the wait dialog open and isReving set on
								// purpose, because UpdateComment's callbacks change the dialog's
								// message, cancel it and clear the flag.
								if (data.equals("1")) {
									if (TextUtils.isEmpty(desc)) {
										if (comment_type == 0) {
											showToast("点赞成功!");
											Logger.v("xdyLog.Rev",
													"点赞成功");
										} else if (comment_type == 2) {
											showToast("评论成功!");
											Logger.v("xdyLog.Rev",
													"评论成功");
										}

									} else {
										showToast(desc);
									}
									UpdateComment(comment_index);
									return;
								}
							}

							// Reached for an empty payload and for any payload other than "1". A
							// non-empty desc from the server replaces the default failure text.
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
	 * 刷新该评论
	 */
	public void UpdateComment(int index) {
		// Reloads the full comment list of the row at index after a successful submission, using
		// the same like and comment split as getCommentList. When the payload is empty, "0" or
		// "[]", when decoding or parsing fails, or when the request fails, it falls back to
		// RefreshComment, which applies the submission locally.
		BusinessApi busA = new BusinessApi();
		final GrowthFileVo growthFileVo = listAdapter.getItem(index);
		final int curindex = index;
		busA.commentListAction(uid, "6", growthFileVo.getBlId(), null, null,
				"0", "1000", new ClientAjaxCallback() {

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
						// Closes the wait dialog opened by addComment and clears isReving as soon
						// as any reply arrives, before the payload is examined.
						getWaitDialog().cancel();
						isReving = false;
						Logger.v("xdyLog.Rev", "刷新第" + curindex
								+ "条朋友圈的评论结果:" + t);
						String data = ErrorCode.getData(getBaseContext(), t);
						String comcontent_like;
						List<String> loginnameList;
						if (TextUtils.isEmpty(data)) {
							RefreshComment();
						} else {
							try {
								data = URLDecoder.decode(data, "utf-8");
								Logger.v("xdyLog.Rev", "data:" + data);
							} catch (UnsupportedEncodingException e2) {
								e2.printStackTrace();
								Logger.v("xdyLog.Error", "获取第"
										+ curindex + "条班级秀的评论信息异常");
								RefreshComment();
								return;
							}

							// A successful submission followed by an empty, "0" or "[]" payload
							// still leads to RefreshComment, so the user's own like or comment
							// appears anyway.
							if (!TextUtils.isEmpty(data) && !data.equals("[]")
									&& !data.equals("0")) {
								try {
									List<CommentVo> commentVos_list = JSON
											.parseArray(data, CommentVo.class);
									String uidString;
									comcontent_like = null;
									loginnameList = new ArrayList<String>();
									List<CommentVo> temp_list = new ArrayList<CommentVo>();
									for (CommentVo commentVo : commentVos_list) {
										uidString = commentVo.getUid();
										String nameString = commentVo
												.getNickName();
										String loginnameString = commentVo
												.getLoginName();
										if (TextUtils.isEmpty(nameString)
												|| TextUtils
														.isEmpty(uidString)) {

										} else {
											if (commentVo.getComContents()
													.equals("goodComment2014")) {
												if (loginnameList
														.contains(loginnameString)) {

												} else {
													if (TextUtils
															.isEmpty(comcontent_like)) {
														comcontent_like = nameString;
													} else {
														comcontent_like += "、"
																+ nameString;
													}
													loginnameList
															.add(loginnameString);
												}
											} else {
												temp_list.add(commentVo);
											}
										}
									}
									listAdapter.getItem(curindex)
											.setComment_like(
													comcontent_like);
									listAdapter.getItem(curindex)
											.setComment_loginnameList(
													loginnameList);
									listAdapter.getItem(curindex)
											.setListcommentVos(temp_list);
									listAdapter.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
									Logger.v("xdyLog.Rev",
											"评论信息解析异常");
									RefreshComment();
								}
							} else {
								RefreshComment();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Logger.v("xdyLog.Rev", "获取评论信息失败");
						getWaitDialog().cancel();
						isReving = false;
						RefreshComment();
					}
				});
	}

	/**
	 * 删除
	 * 
	 * @param resId
	 */
	public void DeleteGrowth(String resId) {
		// Sends the delete request for one post. The caller has already removed the row from the
		// adapter, so the reply is only logged and is never applied to the list.
		final NewBusinessApi busA = new NewBusinessApi();

		Logger.v("xdyLog.Send", "uid:" + uid + "  resid:" + resId);
		busA.deleteGrowAction(uid, resId, new ClientAjaxCallback() {
			@Override

			public void onSuccess(String t) {

				super.onSuccess(t);
				String data = ErrorCode.getData(getBaseContext(), t);
				if (TextUtils.isEmpty(data)) {

				} else {
					try {
						Logger.v("xdyLog.Rev", "删除成长档案信息:"
								+ URLDecoder.decode(data, "utf-8"));

						if (URLDecoder.decode(data, "utf-8").equals("1")) {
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
	 * Adapter over the GrowthFileVo rows of the feed. Its lists field comes from
	 * ObjectBaseAdapter. Rows are also changed in place by the asynchronous author and comment
	 * callbacks, which then call notifyDataSetChanged.
	 */
	class MyAdapter extends ObjectBaseAdapter<GrowthFileVo> {
		private ChangeCommentWindow changecommentWindow;

		private OnClickListener changecommentClickListener = new OnClickListener() {

			// Handles the choice made in the popup opened by a row's comment button. A like is
			// submitted at once with the like marker text. A comment opens the input bar and
			// rebinds btnSend. curindex is only used in the log lines.
			public void onClick(View v) {
				changecommentWindow.dismiss();
				final int curindex = comment_index;
				switch (v.getId()) {
				case R.id.comment_like_linearlayout:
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

					// 获取焦点
					editInput.requestFocus();
					editInput.setFocusable(true);
					editInput.setFocusableInTouchMode(true);
					popupInputMethodWindow(editInput);
					// setOnClickListener replaces any earlier send handler, including one set by a
					// reply tap in MyComAdapter, so Send always submits for the most recently
					// chosen target. The text is trimmed, and blank input only shows a toast.
					btnSend.setOnClickListener(new OnClickListener() {
						@Override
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
								inputManager.hideSoftInputFromWindow(
										editInput.getWindowToken(), 0);
							}
						}

					});

					break;

				default:
					break;
				}
			}

		};

		/**
		 * A null list is ignored. Otherwise the rows are appended and the list is redrawn once.
		 */
		@Override
		public void addList(List<GrowthFileVo> t) {
			if (t != null) {
				getLists().addAll(t);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(GrowthFileVo t) {
			// Appends without notifying, so the caller must call notifyDataSetChanged itself.
			lists.add(t);
		}

		@Override
		public GrowthFileVo getItem(int position) {
			return super.getItem(position);
		}

		public List<GrowthFileVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.class_growthrecord_item_2, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			ViewHolderInit(viewHolder);
			Logger.v("xdyLog.Show", "------------position:"
					+ position + "------------");
			bindView(viewHolder, position, convertView);
			return convertView;
		}

		/**
		 * Fills one row from its GrowthFileVo and attaches all of its click handlers. Most
		 * handlers capture growthFileVo or the position id, so they act on the row as it was when
		 * bound.
		 */
		@SuppressLint("SimpleDateFormat")
		private void bindView(ViewHolder viewHolder, int position,
				View convertView) {
			final int id = position;
			final GrowthFileVo growthFileVo = getItem(position);
			String temp;

			// The user's own posts use showheadImg when it is set. Other posts use the author's
			// picAddr, and an empty value shows the default avatar.
			if (loginname.equals(growthFileVo.getUserInfo2Vo().getLoginName())
					&& !TextUtils.isEmpty(showheadImg)) {
				temp = showheadImg;
			} else {
				temp = growthFileVo.getUserInfo2Vo().getPicAddr();
			}
			if (TextUtils.isEmpty(temp)) {
				Logger.v("xdyLog.Show", "头像为空,加载默认");
				viewHolder.headImg.setImageResource(R.drawable.default_avatar);
			} else {
				Logger.v("xdyLog.Show", "头像:" + temp);
				finalBitmap.display(viewHolder.headImg,
						temp);
			}

			
			temp = growthFileVo.getUserInfo2Vo().getNickName();
			if (TextUtils.isEmpty(temp)) {
				Logger.v("xdyLog.Show", "姓名为空");
				viewHolder.userName.setText("");
			} else {
				Logger.v("xdyLog.Show", "姓名:" + temp);
				viewHolder.userName.setText(temp);
			}

//			如果是标题
			final String contentString;
			contentString = growthFileVo.getName();
			// A non-empty name hides the tip line but keeps its space (INVISIBLE). The type
			// branches below may make it visible again.
			if (!TextUtils.isEmpty(contentString)) {
				// 标题
				viewHolder.tip.setVisibility(View.INVISIBLE);
				Logger.v("xdyLog.Show", "标题:" + contentString);
			}
			
			//设置时间
			temp = growthFileVo.getUpdateTime();
			// updateTime is parsed with the 14-digit pattern yyyyMMddHHmmss into milliseconds.
			// That number is passed as a string to TextdescTool.timeDifference. An empty or
			// unparsable value leaves the time blank.
			if (!TextUtils.isEmpty(temp)) {
				long logtime = 0;
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					logtime = sdf.parse(temp).getTime();
					Logger.v("xdyLog.Show", "时间:" + temp + "("
							+ logtime + ")");
					viewHolder.time.setText(TextdescTool
							.timeDifference(logtime + ""));
				} catch (ParseException e) {
					e.printStackTrace();
					Logger.v("xdyLog.Show", "时间为空");
					viewHolder.time.setText("");
				}

			} else {
				Logger.v("xdyLog.Show", "时间为空");
				viewHolder.time.setText("");
			}
			
			
			//删除
			if (uid.equals(growthFileVo.getUserInfo2Vo().getUid())) {
				viewHolder.delete.setVisibility(View.VISIBLE);
				viewHolder.delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(ClassGrowthRecordDetailActivity.this)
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
										}).setNegativeButton("取消", new DialogInterface.OnClickListener() {// 设置取消按钮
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

			// 点赞列表
			String comcontent_like = growthFileVo.getComment_like();
			List<CommentVo> commentVos_list = growthFileVo.getListcommentVos();
			// The comment area is hidden only when there are no likes and no comments. This relies
			// on listcommentVos being non-null, as set by the placeholder in GetClassGrowthRecord
			// or by the comment loaders.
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
					viewHolder.comcontents_like_name.setText(comcontent_like);
				}

				if (commentVos_list.size() <= 0) {
					Logger.v("xdyLog.Show", "无评论");
					viewHolder.comcontents_list.setVisibility(View.GONE);
				} else {
					Logger.v("xdyLog.Show",
							"评论条数:" + commentVos_list.size());
					viewHolder.comcontents_list.setVisibility(View.VISIBLE);
					// A new MyComAdapter is built on every bind. It holds the row's own comment
					// list and its position id, so replies target this row and deletions change
					// the row's list directly.
					MyComAdapter myComAdapter = new MyComAdapter(
							ClassGrowthRecordDetailActivity.this, commentVos_list, id);
					viewHolder.comcontents_list.setAdapter(myComAdapter);
				}
			}

			// A type that is not a number falls back to 0 and takes the default content branch
			// below.
			final String typeString = growthFileVo.getType();
			int itype = 0;
			try {
				itype = Integer.parseInt(typeString);
			} catch (Exception e) {
				Logger.v("xdyLog.Error", "类型错误:" + typeString);
				e.printStackTrace();
			}
			Logger.v("xdyLog.Show", "类型:" + typeString);
			Logger.v("xdyLog.Show", "内容:" + contentString);
			//宝宝评估
			if (itype == 5) {
				
				Logger.v("xdyLog.Show", "宝宝评估,类型:" + itype);
				viewHolder.tip.setVisibility(View.VISIBLE);
				viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
				viewHolder.share_linearlayout.setVisibility(View.VISIBLE);
				viewHolder.tip.setText("收到了一个推送");
				viewHolder.share_content.setText("这是一条宝宝评估信息，点击查看详情");
				viewHolder.share_linearlayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent111111 = new Intent(
								ClassGrowthRecordDetailActivity.this,
								SystemInfoShowWebView.class);
						intent111111.putExtra("data",
								growthFileVo.getVal());
						intent111111.putExtra("type", 5);
						ClassGrowthRecordDetailActivity.this
								.startActivity(intent111111);
					}
				});
			} 
			else if (itype >= 21 && itype <= 30) {
				final int share_type = itype;
				
				Logger.v("xdyLog.Show", "推送分享,类型:" + share_type);
				viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
				viewHolder.share_linearlayout.setVisibility(View.VISIBLE);
				viewHolder.share_image.setImageDrawable(null);
				viewHolder.tip.setVisibility(View.VISIBLE);
				viewHolder.tip.setText("分享了一条信息");
				switch (itype) {
				case 28:
					viewHolder.share_content.setText("这是一条考勤接送信息，点击查看详情");
					break;
				case 27:
					viewHolder.share_content.setText("这是一条教师通知，点击查看详情");
					break;
				case 30:
					viewHolder.share_content.setText("这是一条宝宝评估信息，点击查看详情");
					break;
				case 23:
					viewHolder.share_content.setText("这是一条教师点评信息，点击查看详情");
					break;
				case 25:
					viewHolder.share_content.setText("这是一条资讯推送信息，点击查看详情");
					break;
				case 26:
					viewHolder.share_content.setText("这是一条教学信息，点击查看详情");
					break;
				case 21:
					viewHolder.share_content.setText("这是一条食谱信息，点击查看详情");
					break;
				case 24:
					viewHolder.share_content.setText("这是一条投票信息，点击查看详情");
					break;
				default:
					viewHolder.share_content.setText("这是一条信息，点击查看详情");
					break;
				}
				final String valString = growthFileVo
						.getVal();
				viewHolder.share_linearlayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent;
						switch (share_type) {
						case 28:
							intent = new Intent(
									ClassGrowthRecordDetailActivity.this,
									SafeSchoolDetailActivity.class);
							intent.putExtra("data", valString);
							ClassGrowthRecordDetailActivity.this
									.startActivity(intent);
							break;
						case 27:
							intent = new Intent(
									ClassGrowthRecordDetailActivity.this,
									SystemInfoShowWebView.class);
							intent.putExtra("data", valString);
							intent.putExtra("type", share_type);
							ClassGrowthRecordDetailActivity.this
									.startActivity(intent);
							break;
						case 30:
							intent = new Intent(
									ClassGrowthRecordDetailActivity.this,
									SystemInfoShowWebView.class);
							intent.putExtra("data", valString);
							intent.putExtra("type", share_type);
							ClassGrowthRecordDetailActivity.this
									.startActivity(intent);
							break;
						case 23:
							intent = new Intent(
									ClassGrowthRecordDetailActivity.this,
									SystemInfoShowWebView.class);
							intent.putExtra("data", valString);
							intent.putExtra("type", share_type);
							ClassGrowthRecordDetailActivity.this
									.startActivity(intent);
							break;
						case 26:
							intent = new Intent(
									ClassGrowthRecordDetailActivity.this,
									SystemInfoShowWebView.class);
							intent.putExtra("data", valString);
							intent.putExtra("type", share_type);
							ClassGrowthRecordDetailActivity.this
									.startActivity(intent);
							break;
						case 25:
							intent = new Intent(
									ClassGrowthRecordDetailActivity.this,
									SystemInfoShowWebView.class);
							intent.putExtra("data", valString);
							intent.putExtra("type", share_type);
							ClassGrowthRecordDetailActivity.this
									.startActivity(intent);
							break;
						case 24:
							intent = new Intent(
									ClassGrowthRecordDetailActivity.this,
									VoteBehaceActivity.class);
							intent.putExtra("tag", 1);
							intent.putExtra("data", valString);

							ClassGrowthRecordDetailActivity.this
									.startActivity(intent);
							break;
						case 21:
							intent = new Intent(
									ClassGrowthRecordDetailActivity.this,
									BabyWeekRecipeDetail.class);
							intent.putExtra("data", valString);
							intent.putExtra("type", share_type);
							ClassGrowthRecordDetailActivity.this
									.startActivity(intent);
							break;
						default:
							break;
						}
					}
				});

			} else {
				
				// The default branch shows the post's name text. Tapping it opens
				// ContentDetailActivity with the full text.
				if (!TextUtils.isEmpty(contentString)) {
					
					viewHolder.content.setVisibility(View.VISIBLE);
					viewHolder.content.setText(contentString);
					viewHolder.content
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											ClassGrowthRecordDetailActivity.this,
											ContentDetailActivity.class);
									intent.putExtra("title", "查看全文");
									intent.putExtra("content", contentString);
									startActivity(intent);
								}
							});
				}
				temp = growthFileVo.getPics();
				if (!TextUtils.isEmpty(temp)) {

					List<PicVo> picvoList = JSON.parseArray(temp, PicVo.class);
					// Type 1 is a video: the first attachment URL is played in VideoPlayActivity
					// when the play icon is tapped. Any other type is drawn as a single image or
					// as a grid, depending on the picture count.
					if (itype == 1) {
						if (picvoList != null && picvoList.size() > 0) {
							final String urlString = picvoList.get(0)
									.getAtachUrl();

							Logger.v("xdyLog.Show", "视频url:"
									+ urlString);
							viewHolder.image_relativelayout
									.setVisibility(View.VISIBLE);
							viewHolder.video_image
									.setVisibility(View.VISIBLE);
							viewHolder.video_image
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent(
													ClassGrowthRecordDetailActivity.this,
													VideoPlayActivity.class);
											Logger.v("xdyLog.Send",
													"url:" + urlString);
											intent.putExtra("url", urlString);
											startActivity(intent);
										}
									});
						}
					} else if (picvoList != null && picvoList.size() == 1) {
						final String urlString = picvoList.get(0)
								.getAtachUrl();

						Logger.v("xdyLog.Show", "单图,url:"
								+ urlString);
						viewHolder.image_relativelayout
								.setVisibility(View.VISIBLE);
						viewHolder.onlyone_image
								.setVisibility(View.VISIBLE);
						finalBitmap.display(
								viewHolder.onlyone_image,
								urlString);
						viewHolder.onlyone_image
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// Opens the viewer with a one-element URL list plus the
										// post's name, the author's uid and the blId. When the
										// user type is "2", sid is also passed.
										Intent intent = new Intent(
												ClassGrowthRecordDetailActivity.this,
												PicShowActivity.class);
										List<String> picList = new ArrayList<String>();
										picList.add(urlString);
										intent.putExtra("list",
												(Serializable) picList);
										intent.putExtra("tag", "3");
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
					} else if (picvoList != null && picvoList.size() > 1) {
						Logger.v("xdyLog.Show", "多图,张数:"
								+ picvoList.size());
						// One clone of the row is made per picture, with the picture's URL set and
						// comments cleared. Each clone keeps the original pics JSON, so a grid
						// cell can rebuild the full URL list when tapped.
						List<GrowthFileVo> growlist = new ArrayList<GrowthFileVo>();
						GrowthFileVo vo = getItem(position);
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
								ClassGrowthRecordDetailActivity.this, growlist);
						viewHolder.multiple_image.setAdapter(multPhotoAdapter);
					}
				}
			}

			viewHolder.ImgBtnComment
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Records this row as the target of the next like or comment, then
							// closes any open input bar and keyboard before showing the popup.
							comment_index = id;
							editInput.setText("");
							commentInput.setVisibility(View.GONE);
							InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(
									editInput.getWindowToken(), 0);
							String comcontent_like = null;

							int curindex = comment_index;
							Logger.v("xdyLog.Click", "开始点评第"
									+ curindex + "条");
							
							List<String> loginnameList = listAdapter.getItem(
									comment_index).getComment_loginnameList();
							
							// The popup gets the "已赞" label only when the user's login name is
							// already in the row's like list. Otherwise it gets null.
							for (String loginnameString : loginnameList) {
								if (loginnameString.equals(loginname)) {
									comcontent_like = "已赞";
									break;
								}
							}

							changecommentWindow = new ChangeCommentWindow(
									ClassGrowthRecordDetailActivity.this,
									changecommentClickListener, comcontent_like);
							// 显示窗口
							changecommentWindow
									.showAsDropDown(v, -400, -75); // 设置layout在PopupWindow中显示的位置

						}
					});
			
			viewHolder.share.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Users of type "1", "3" or "11" get only the option to repost to the feed.
					// Other users also get the option to share to a growth record.
					if (type.equals("1") || type.equals("3") || type.equals("11")) {
						final String[] btnStrings = {
								"转载到动态", "取消" };
						final DialogMultSelect dialogMultSelect = new DialogMultSelect(
								ClassGrowthRecordDetailActivity.this, "转载",
								btnStrings);
						dialogMultSelect.show();
						dialogMultSelect.getBtnButton(0).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialogMultSelect.dismiss();
										// Copies the row into the shared repost fields and joins
										// the attachment URLs with "#". For example, three
										// pictures u1, u2 and u3 give "u1#u2#u3", and a post
										// without pictures leaves the URL null.
										zhuanzai_contentString = growthFileVo.getVal();
										zhuanzai_urlString = null;
										picString = growthFileVo.getPics();
										zhuanzai_type = growthFileVo.getType();
										tuidString = growthFileVo.getUserInfo2Vo().getUid();
										residString = growthFileVo.getBlId();

										shareString = growthFileVo.getName();
										List<PicVo> picvosList = JSON
												.parseArray(picString,
														PicVo.class);
										for (PicVo picVo : picvosList != null ? picvosList : new ArrayList<PicVo>()) {
											if (TextUtils
													.isEmpty(zhuanzai_urlString)) {
												zhuanzai_urlString = picVo
														.getAtachUrl();
											} else {
												zhuanzai_urlString += "#"
														+ picVo.getAtachUrl();
											}
										}
										// ClassGrowthShareInfo shows the post's name as editable
										// text. Its Share button sends whatever text is in the
										// field at that moment through ZhuanZai.ToFriend.
										final ClassGrowthShareInfo info = new ClassGrowthShareInfo(
												ClassGrowthRecordDetailActivity.this,
												shareString);
										info.show();
										info.getBtnCancle().setOnClickListener(
												new OnClickListener() {

													@Override
													public void onClick(View v) {
														info.dismiss();
													}
												});

										info.getBtnShare().setOnClickListener(
												new OnClickListener() {

													@Override
													public void onClick(View v) {
														shareString = info
																.getTextShare()
																.getText()
																.toString();
														ZhuanZai.ToFriend(
																ClassGrowthRecordDetailActivity.this,
																0,
																uid,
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

									@Override
									public void onClick(View v) {
										dialogMultSelect.dismiss();
									}
								});
					}else {
						final String[] btnStrings;
						btnStrings = new String[] {
								"转载到动态", "分享到成长档案", "取消" };
						final DialogMultSelect dialogMultSelect = new DialogMultSelect(
								ClassGrowthRecordDetailActivity.this, "转载",
								btnStrings);
						dialogMultSelect.show();
						dialogMultSelect.getBtnButton(0).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialogMultSelect.dismiss();
										zhuanzai_contentString = growthFileVo.getVal();
										zhuanzai_urlString = null;
										picString = growthFileVo.getPics();
										zhuanzai_type = growthFileVo.getType();
										tuidString = growthFileVo.getUserInfo2Vo().getUid();
										residString = growthFileVo.getBlId();

										shareString = growthFileVo.getName();
										List<PicVo> picvosList = JSON
												.parseArray(picString,
														PicVo.class);
										for (PicVo picVo : picvosList) {
											if (TextUtils
													.isEmpty(zhuanzai_urlString)) {
												zhuanzai_urlString = picVo
														.getAtachUrl();
											} else {
												zhuanzai_urlString += "#"
														+ picVo.getAtachUrl();
											}
										}
										final ClassGrowthShareInfo info = new ClassGrowthShareInfo(
												ClassGrowthRecordDetailActivity.this,
												shareString);
										info.show();
										info.getBtnCancle().setOnClickListener(
												new OnClickListener() {

													@Override
													public void onClick(View v) {
														info.dismiss();
													}
												});

										info.getBtnShare().setOnClickListener(
												new OnClickListener() {

													@Override
													public void onClick(View v) {
														shareString = info
																.getTextShare()
																.getText()
																.toString();
														ZhuanZai.ToFriend(
																ClassGrowthRecordDetailActivity.this,
																0,
																uid,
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

									@Override
									public void onClick(View v) {
										dialogMultSelect.dismiss();
										zhuanzai_contentString = growthFileVo.getVal();
										zhuanzai_urlString = null;
										picString = growthFileVo.getPics();
										zhuanzai_type = growthFileVo.getType();
										tuidString = growthFileVo.getUserInfo2Vo().getUid();
										residString = growthFileVo.getBlId();

										shareString = growthFileVo.getName();
										List<PicVo> picvosList = JSON
												.parseArray(picString,
														PicVo.class);

										for (PicVo picVo : picvosList != null ? picvosList : new ArrayList<PicVo>()) {
											if (TextUtils
													.isEmpty(zhuanzai_urlString)) {
												zhuanzai_urlString = picVo
														.getAtachUrl();
											} else {
												zhuanzai_urlString += "#"
														+ picVo.getAtachUrl();
											}
										}
										// With no sid yet, a user with exactly one student reposts
										// to that student directly. Otherwise ChildrenListActivity
										// is opened with "data" set to 3, and the repost finishes
										// in onActivityResult under SELECTCHILDRENREQUEST_CODE.
										// Once sid is set, later reposts skip this choice.
										if (TextUtils.isEmpty(sid)) {
											studentVoList = userInfoVo
													.getStudentList();
											if (studentVoList != null
													&& studentVoList.size() == 1) {
												sid = studentVoList.get(0)
														.getSid();

												ZhuanZai.ToGrowth(
														ClassGrowthRecordDetailActivity.this,
														1,
														uid,
														sid,
														tuidString,
														residString,
														zhuanzai_type,
														zhuanzai_urlString,
														zhuanzai_contentString);
											} else {
												Intent intent = new Intent(
														ClassGrowthRecordDetailActivity.this,
														ChildrenListActivity.class);
												intent.putExtra("data", 3);
												startActivityForResult(intent,
														SELECTCHILDRENREQUEST_CODE);
											}
										} else {
											ZhuanZai.ToGrowth(
													ClassGrowthRecordDetailActivity.this,
													1, uid, sid,
													tuidString, residString,
													zhuanzai_type,
													zhuanzai_urlString,
													zhuanzai_contentString);
										}
									}
								});

						dialogMultSelect.getBtnButton(2).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialogMultSelect.dismiss();
									}
								});
					}
						
					
				}
			});

		}

	}

	/**
	 * Holds the child views of one feed row, looked up once by getInstance and kept in the row's
	 * tag for reuse.
	 */
	static class ViewHolder {
		public ImageView headImg;
		public TextView userName;
		public TextView tip;
		public TextView content;
        public RelativeLayout image_relativelayout;
        public GridView multiple_image;
        public LinearLayout share_linearlayout;
        public ImageView share_image;
        public TextView share_content;
        public ImageView onlyone_image;
		public ImageView video_image;	
		public TextView time;
		public TextView address;
		public TextView delete;
		public LinearLayout comcontents_linearlayout;
		public LinearLayout comcontents_like_linearlayout;
		public TextView comcontents_like_name;
		public ListView comcontents_list;
		public ImageButton ImgBtnComment;
		public ImageButton share;
		public View line;

		public static ViewHolder getInstance(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.headImg = (ImageView) convertView
					.findViewById(R.id.headImg);
			holder.userName = (TextView) convertView.findViewById(R.id.name);
			holder.tip = (TextView) convertView.findViewById(R.id.tip);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.image_relativelayout = (RelativeLayout) convertView
					.findViewById(R.id.image_relativelayout);
			holder.share_linearlayout = (LinearLayout) convertView
					.findViewById(R.id.share_linearlayout);
			holder.share_image = (ImageView) convertView.findViewById(R.id.share_image);
			holder.share_content = (TextView) convertView.findViewById(R.id.share_content);
			holder.onlyone_image = (ImageView) convertView
					.findViewById(R.id.onlyone_image);
			holder.video_image = (ImageView) convertView
					.findViewById(R.id.video_image);	
			holder.multiple_image = (GridView) convertView.findViewById(R.id.multiple_image);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.delete = (TextView) convertView.findViewById(R.id.delete);
			holder.comcontents_linearlayout = (LinearLayout) convertView
					.findViewById(R.id.comcontents_linearLayout);
			holder.comcontents_like_linearlayout = (LinearLayout) convertView
					.findViewById(R.id.comcontents_like_linearLayout);
			holder.comcontents_like_name = (TextView) convertView
					.findViewById(R.id.comcontents_like_name);
			holder.comcontents_list = (ListView) convertView
					.findViewById(R.id.comcontents_list);
			holder.ImgBtnComment = (ImageButton) convertView
					.findViewById(R.id.addcontent);
			holder.line = convertView.findViewById(R.id.line_layout);
			holder.share = (ImageButton) convertView.findViewById(R.id.share);
			return holder;
		}

	}

	/**
	 * Clears the tip and content text and hides the image area, share box, single image, video
	 * icon, grid and like line. bindView then shows only what the current post needs.
	 */
	public static void ViewHolderInit(ViewHolder viewHolder) {
		viewHolder.tip.setText("");
		viewHolder.content.setText("");
		viewHolder.image_relativelayout.setVisibility(View.GONE);
        viewHolder.share_linearlayout.setVisibility(View.GONE);
        viewHolder.onlyone_image.setVisibility(View.GONE);
		viewHolder.video_image.setVisibility(View.GONE);	
		viewHolder.multiple_image.setVisibility(View.GONE);
		viewHolder.comcontents_like_linearlayout.setVisibility(View.GONE);
	}

	/**
	 * Grid adapter for the multiple-picture case. Each item is a GrowthFileVo clone carrying one
	 * picture URL. getItem and getItemId return placeholders, so only getView reads the list.
	 */
	class MultPhotoAdapter extends BaseAdapter {
		private List<GrowthFileVo> list;

		public MultPhotoAdapter(Context context, List<GrowthFileVo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return this.list.size();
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
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ClassGrowthRecordDetailActivity.this,
						R.layout.multiplephoto_item, null);
				final ImageView iv = (ImageView) convertView
						.findViewById(R.id.ItemImage);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(iv);
			}

			ImageView iv = (ImageView) convertView.getTag();
			// The image and click handler are bound only while the parent's child count equals
			// position, that is, while this cell is the next child being added. Calls made at
			// other times return the cell as it is.
			if (parent.getChildCount() == position) {
				final String urlString = list.get(position).getUrl();
				Logger.v("xdyLog.Show", position + ":" + urlString);
				finalBitmap.display(iv,
						urlString);
				iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Rebuilds the list of every picture URL from the clone's pics JSON and
						// passes the tapped position as "index". For example, tapping the third
						// cell opens the viewer at index 2 of all the post's pictures.
						Intent intent = new Intent(
								ClassGrowthRecordDetailActivity.this,
								PicShowActivity.class);
						List<String> picList = new ArrayList<String>();
						GrowthFileVo growthFileVo = list.get(position);
						String pics = growthFileVo.getPics();
						if (!TextUtils.isEmpty(pics)) {

							List<PicVo> picvoList = JSON.parseArray(pics,
									PicVo.class);

							if (picvoList != null && picvoList.size() > 0) {
								for (PicVo picvo : picvoList) {
									picList.add(picvo.getAtachUrl());
								}
							}
						}
						intent.putExtra("list", (Serializable) picList);
						intent.putExtra("index", position);
						intent.putExtra("tag", "3");
						if (type.equals("2")) {
							intent.putExtra("sid", sid);
						}
						intent.putExtra("shareString", growthFileVo.getName());
						intent.putExtra("fuid", growthFileVo.getUserInfo2Vo().getUid());
						intent.putExtra("resid", growthFileVo.getBlId());
						startActivity(intent);
					}
				});
			}

			return convertView;
		}

	}

	static class MultViewHolder {
		public ImageView imageView;

		public static MultViewHolder getInstance(View convertView) {
			MultViewHolder holder = new MultViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.ItemImage);
			return holder;
		}

	}

	/**
	 * Adapter for the text comments of one feed row. list is the row's own listcommentVos object,
	 * not a copy, and index is the row's position, which is used as the target for replies.
	 */
	class MyComAdapter extends BaseAdapter {
		private List<CommentVo> list;
		private int index;

		public MyComAdapter(Context context, List<CommentVo> list, int index) {
			this.list = list;
			this.index = index;
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		public void removeObject(CommentVo t) {
			list.remove(t);
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ComViewHolder comviewHolder;
			if (convertView != null) {
				comviewHolder = (ComViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.babycircle_comcontent_item, null);
				comviewHolder = ComViewHolder.getInstance(convertView);
				convertView.setTag(comviewHolder);
			}
			ComViewHolderInit(comviewHolder);
			final CommentVo commentVo = list.get(position);
			final String nameString = commentVo.getNickName();
			final String uidString = commentVo.getUid();
			final String opuid = commentVo.getOpuid();
			final String opnickname = commentVo.getOpnickname();
			// A comment with both opuid and opnickname is drawn as a reply: the author name, then
			// a tip word, then the replied-to name with a colon. Other comments show only "name:
			// ". A missing name is shown as "*".
			if (TextUtils.isEmpty(opuid) || TextUtils.isEmpty(opnickname)) {
				if (TextUtils.isEmpty(nameString)) {
					comviewHolder.comcontentname.setText("*: ");
				} else {
					comviewHolder.comcontentname.setText(nameString + ": ");
				}
			} else {
				if (TextUtils.isEmpty(nameString)) {
					comviewHolder.comcontentname.setText("*");
				} else {
					comviewHolder.comcontentname.setText(nameString);
				}
				comviewHolder.tip.setText("回复");

				comviewHolder.opname.setText(opnickname + ": ");
			}
			final String contentString = commentVo.getComContents();
			if (TextUtils.isEmpty(contentString)) {
				comviewHolder.comcontent.setText("");
			} else {
				comviewHolder.comcontent.setText(contentString);
			}

			comviewHolder.linearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the user's own comment offers deletion. Other comments start a reply
					// instead. Deletion sends DeleteData.DeleteComment, removes the entry from the
					// row's shared list and redraws the outer feed so the row's height updates.
					if (uid.equals(commentVo.getUid())) {
						new AlertDialog.Builder(ClassGrowthRecordDetailActivity.this)
								.setMessage("确定删除此条评论吗?")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												DeleteData.DeleteComment(ClassGrowthRecordDetailActivity.this,
														2, uid,
														commentVo.getId());
												removeObject(commentVo);
												listAdapter.notifyDataSetChanged();
											}
										}).setNegativeButton("取消", new DialogInterface.OnClickListener() {// 设置取消按钮
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
								}).show();
					} else {
						// A reply targets this adapter's row, and its hint shows the name being
						// replied to. Send calls addComment with the comment's resId and the
						// comment author's uid and name as the reply target.
						comment_index = index;
						commentInput.setVisibility(View.VISIBLE);
						editInput.setText("");
						if (TextUtils.isEmpty(nameString)) {
							editInput.setHint("回复*:");
						} else {
							editInput.setHint("回复" + nameString + ":");
						}
						editInput.requestFocus();
						editInput.setFocusable(true);
						editInput.setFocusableInTouchMode(true);
						popupInputMethodWindow(editInput);
						btnSend.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								String editString = editInput.getText()
										.toString().trim();
								if (TextUtils.isEmpty(editString)) {
									editInput.setText("");
									showToast("评论内容不能为空");
								} else {
									editInput.setText("");
									commentInput.setVisibility(View.GONE);
									comment_type = 2;
									comment_val = editString;
									addComment(commentVo.getResId(),
											editString, uidString, nameString);
									InputMethodManager inputManager = (InputMethodManager) editInput
											.getContext()
											.getSystemService(
													Context.INPUT_METHOD_SERVICE);
									inputManager.hideSoftInputFromWindow(
											editInput.getWindowToken(), 0);
								}
							}

						});
					}
				}
			});
			Logger.v("xdyLog.Show", "评论:" + nameString + "："
					+ contentString);
			return convertView;
		}
	}

	/**
	 * Holds the child views of one comment line, found once and kept in the view's tag.
	 */
	static class ComViewHolder {
		LinearLayout linearLayout;
		TextView comcontentname;
		TextView tip;
		TextView opname;
		TextView comcontent;

		public static ComViewHolder getInstance(View convertView) {
			ComViewHolder holder = new ComViewHolder();
			holder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.comcontent_line);
			holder.comcontentname = (TextView) convertView
					.findViewById(R.id.comcontent_name);
			holder.tip = (TextView) convertView
					.findViewById(R.id.tip);
			holder.opname = (TextView) convertView
					.findViewById(R.id.op_name);
			holder.comcontent = (TextView) convertView
					.findViewById(R.id.comcontent_text);
			return holder;
		}

	}

	/**
	 * Clears the reply tip and replied-to name, so a recycled line drawn for a plain comment does
	 * not keep the text from an earlier reply.
	 */
	public static void ComViewHolderInit(ComViewHolder comviewHolder) {
		comviewHolder.tip.setText("");
		comviewHolder.opname.setText("");
	}

	/**
	 * Returns false for every message, so this Callback handles nothing itself.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

}
