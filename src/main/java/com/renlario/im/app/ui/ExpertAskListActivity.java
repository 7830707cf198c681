/*
 * Shows a paged list of questions put to experts, each with its answer, like count and comment
 * count, above a gallery of experts fetched for the same `data` category. onCreate reads the
 * signed-in user, wires both adapters and the search box, then starts `getExperList` and the first
 * `GetAskList` page. Each page reply is appended to `AskListAdapter`, and `getCommentList` then
 * runs once per new row to fill in its like names and comments. Pull-to-refresh, a returned
 * add-question result and the expert-answer broadcast all clear the rows and reload from offset 0.
 * The `askListRequest` counter and the `isReving` flag keep overlapping page replies from
 * appending stale or duplicate rows.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.control.NSDateGet;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.InputMethodUtil;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.command.TextdescTool;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.CommentVo;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.ExpertAskListVo;
import com.renlario.im.vo.ExpertVo;
import com.renlario.im.vo.GrowthFileVo;
import com.renlario.im.vo.NotifiyVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * XListView calls back into onRefresh and onLoadMore because init registers this activity with
 * setXListViewListener.
 */
public class ExpertAskListActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * When a started activity returns RESULT_OK with this code, onActivityResult clears the
	 * question list and reloads it from the start.
	 */
	public static final int ADDREQUEST_CODE = 0x000b;
	/**
	 * Used as the request code when a question's detail screen is opened from its answer text.
	 */
	public static final int DELETEQUEST_CODE = 0x000c;
	private static final String FILE_NAME = "/pic_glance_back.jpg";
	public static final int REQUEST_CODE = 0x000a;
	/**
	 * Request code used when MultPhotoAdapter opens the full-screen image viewer.
	 */
	public static final int REQUEST = 0x000f;
	private String background;
	private Button btnSend;
	private NewBusinessApi busA;
	private String clsId;
	private View commentInput;
	private CustomerVo customerVo;
	private NSDateGet d;
	/**
	 * Category number read from the launching intent, default 1. It is sent as a string to the
	 * expert-list and ask-list requests, used as the typeId when notifications are cleared, and
	 * passed on as the "tag" extra. Several methods declare a local or parameter of the same name
	 * that hides this field.
	 */
	private int data;
	private EditText editInput;

	@ViewInject(id = R.id.edtxt_filter)
	private EditText edtxt_filter;

	private ExpertAdapter expertAdapter;
	private FinalBitmap finalBitmap;
	private String headImg;
	ArrayList<String> listString;
	private XListView listView;
	private String loginname;
	private String nickname;
	private String schoolId;
	private String sid;
	private FinalDb stDB;

	AskListAdapter askListAdapter;

	private Gallery gallery_index;

	private String testImage;
	private String type;
	private String uid;
	private UserInfoVo userInfoVo;
	private final String TAG = "ExpertAskListActivity";

	private MyApplication application;

	/**
	 * Filled in onCreate with each local student's sid when the user is not of type "1".
	 */
	private List<String> sidList = new ArrayList<String>();

	/**
	 * True while a page request is in flight. onLoadMore skips while it is set. Every reply path
	 * that gets past the staleness check clears it, and so does the failed network check.
	 */
	private boolean isReving = false;
	/**
	 * Counts the page requests. Only the latest one's reply is applied, so a page asked for before
	 * a refresh is not added to the reloaded list.
	 */
	private int askListRequest = 0;
	/**
	 * Offset of the page being requested, taken as the row count when the request starts, and
	 * reused in the reply to know which rows are new.
	 */
	private int startRecord = 0;
	/**
	 * A page with fewer rows than this turns load-more off. GetAskList sends the page size as the
	 * literal "4", so the two must be changed together.
	 */
	private final int pageSize = 4;

	private int comment_index = 0;

	/**
	 * Set on back press so comment replies that arrive while the screen is closing no longer touch
	 * the adapter.
	 */
	private boolean isFinish = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expert_ask_list);
		// 底部按钮
		commentInput = findViewById(R.id.comment_input_tv);
		editInput = (EditText) findViewById(R.id.album_comment_content_et);
		btnSend = (Button) findViewById(R.id.album_comment_send_btn);
		// 获取系统基本信息
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		customerVo = application.getCustomerVo();
		uid = userInfoVo.getUid();
		type = userInfoVo.getType();
		loginname = userInfoVo.getLoginname();
		nickname = customerVo.getName();
		headImg = customerVo.getHead();
		background = customerVo.getBackground();
		stDB = FinalFactory.createFinalDb(this,userInfoVo);
		sid = "";
		// 家长
		if (!type.equals("1")) {
			List<StudentVo> students = stDB.findAll(StudentVo.class);
			for (int i = 0; i < students.size(); i++) {
				clsId = students.get(i).getClsId();
				sid = students.get(i).getSid();
				Logger.v("xdyLog.Show", "sid:" + sid);
				sidList.add(sid);
			}
			for (int i = 0; i < students.size(); i++) {
				schoolId = students.get(i).getSchoolId();
			}
		}// 老师
		else {
			clsId = userInfoVo.getClsId();
			schoolId = userInfoVo.getSchoolId();
		}
		Logger.v("xdyLog.Show", "当前uid:" + uid + "  type:" + type + "  schoolId:" + schoolId + "  clsId:" + clsId
				+ "  loginname:" + loginname + "  nickname:" + nickname + "  headImg:" + headImg);
		data = getIntent().getIntExtra("data",1);
		// init must run before listView.setAdapter below, because init is what assigns listView.
		init();
		// d has to be set before GetAskList runs, because each page reply calls getCommentList,
		// which reads the date range from d.
		d = NSDateGet.getInstance();
		d.getDateInterval(30);
		// 获取专家广告信息
		expertAdapter = new ExpertAdapter();
		gallery_index = (Gallery)findViewById(R.id.gallery_index);
		gallery_index.setAdapter(expertAdapter);
		// Tapping an expert opens ExpertQAActivity with that ExpertVo and the category as a string
		// "tag".
		gallery_index.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ExpertVo customerVo = expertAdapter.getItem(position);
				if(customerVo != null){
					Intent intent = new Intent(ExpertAskListActivity.this,ExpertQAActivity.class);
					intent.putExtra("data", customerVo);
					intent.putExtra("tag", data+"");
					startActivity(intent);
				}
			}
		});
		//构建并设置AskListAdapter
		askListAdapter = new AskListAdapter();
		listView.setAdapter(askListAdapter);
		// Each edit re-runs the search over the snapshot. Load-more stays off while any text is
		// present, because publishResults swaps the adapter's rows for the filtered list, and
		// GetAskList counts from and appends to that same list.
		edtxt_filter.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				askListAdapter.getFilter().filter(s.toString());
				boolean isPullLoad = TextUtils.isEmpty(s);
				listView.setPullLoadEnable(isPullLoad);
			}
		});
		//获取专家列表与咨询列表
		getExperList();
		// Both requests are asynchronous and independent, so the gallery and the question list can
		// fill in either order.
		GetAskList();
		baseInit();
	}

	/**
	 * Marks the screen as finishing, marks its notifications as read, then finishes 250 ms later
	 * through the shared handler.
	 */
	public void onBackPressed() {
		isFinish = true;
		clearSub();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				finish();
			}
		},250L);
	}
	private void clearSub(){
		// For data = 1 the clause reads state='nofinish' and type in ('29',29) and typeId='1'. The
		// rows are read through getFinalDb() and each one is written back as "finish" through
		// stDB.
		String where = String.format("state='%s' and type in ('%s',%s) and typeId='%s'", "nofinish",
				29 + "", 29 + "", data + "");
		List<NotifiyVo> anotifiyVo = getFinalDb().findAllByWhere(NotifiyVo.class, where);
		if (anotifiyVo != null) {
			for (NotifiyVo notifiyVo : anotifiyVo) {
				notifiyVo.setState("finish");
				stDB.update(notifiyVo);
			}//将所有未读记录标为已读
			Logger.i(TAG, where);
			Logger.i(TAG, JSON.toJSONString(anotifiyVo)+":"+anotifiyVo.size());
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		//注册接收器
		registerRecevier();
		// The tag holds the row position saved when a detail screen was opened. Only that row's
		// comments are reloaded, and clearing the tag keeps the reload from repeating on a later
		// resume.
		Integer pos = (Integer) listView.getTag();
		if(pos != null && pos > -1){
			getCommentList(pos);
			//重新获取评论列表数据
			listView.setTag(null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so a pushed answer reloads the list only while
		// it is shown.
		unregisterReceiver(refreshUiReceiver);
	}
	/**
	 * 初始化控件
	 */
	private void init() {
		// busA is the NewBusinessApi used for page requests. getCommentList and getExperList
		// create their own BusinessApi instead.
		busA = new NewBusinessApi();
		listView = (XListView) findViewById(R.id.listView);
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		// Opens AskExpertActivity for the expert currently selected in the gallery. It does
		// nothing when no item is selected (position -1).
		int index = gallery_index.getSelectedItemPosition();
		if(index > -1){
			ExpertVo customerVo = expertAdapter.getItem(index);
			if(customerVo != null){
				Intent intent = new Intent(this,AskExpertActivity.class);
				intent.putExtra("data",customerVo);
				intent.putExtra("tag",data+"");
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a question is added, the list is cleared so that the
		// reload starts again at offset 0.
		if (RESULT_OK == resultCode && requestCode == REQUEST_CODE) {

		} else if (RESULT_OK == resultCode && requestCode == ADDREQUEST_CODE) {
			// Inside this method the Intent parameter named data hides the int field, but
			// GetAskList still reads the field when it builds its request.
			finalBitmap.flushCache();
			askListAdapter.getLists().clear();
			listView.setPullLoadEnable(true);
			d.getDateInterval(30);
			GetAskList();
		} else if (RESULT_OK == resultCode && requestCode == DELETEQUEST_CODE) {

			data.getStringArrayListExtra("blId");

		}
	}

	@Override
	protected void initTitle() {
		setTitleContent("专家咨询");
		setBtnBack();
		setTitleRightBackgound(R.drawable.title_edit);
		setTitleRightBackgound1(R.drawable.title_search);
	}

	protected void baseInit() {
		super.baseInit();

	}

	@Override
	public void onRefresh() {
		// Clearing first makes GetAskList request from offset 0. Load-more is turned back on
		// because an earlier short page may have turned it off. The search's snapshot goes too,
		// so the next search or its clearing works on the reloaded rows.
		askListAdapter.getLists().clear();
		askListAdapter.mFilterData = null;
		listView.setPullLoadEnable(true);
		GetAskList();
	}

	/**
	 * The isReving guard stops two requests from leaving with the same offset. With 8 rows shown,
	 * both would ask for offset 8, and the same four rows would be appended twice.
	 */
	@Override
	public void onLoadMore() {
		finalBitmap.flushCache();
		if (!isReving)
			GetAskList();

	}

	@Override
	protected void titleBtnBack() {
		onBackPressed();
	}

	/**
	 * Ends both the header and the footer loading states, so the same call serves refresh and
	 * load-more.
	 */
	private void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * 根据起始位置，分页拉取咨询列表数据
	 */
	public void GetAskList() {
		// Only this first check resets the list's loading state. The later checks show a toast and
		// return before isReving is set, so a later pull can try again.
		if (!checkNetWork()) {
			stopLoad();
			isReving = false;
			return;
		}
		if (!NetworkUtils.isConnected(this)) {
			showToast(getResources().getString(R.string.toast_network));
			return;
		}
		if (!FileTool.isMounted()) {
			showToast(getResources().getString(R.string.toast_sdcard_mounted));
			return;
		}
		if (!FileTool.isSDCardAvailable()) {
			showToast(getResources().getString(R.string.toast_sdcard_available));
			return;
		}
		isReving = true;
		// Each call takes a new ticket. If a load-more holds ticket 3 and a refresh then takes
		// ticket 4, the reply to ticket 3 is ignored.
		final int request = ++askListRequest;
		// The offset is the number of rows already held. After two full pages that is 8, so the
		// request asks for 4 rows starting at 8.
		startRecord = askListAdapter.getCount();
		//每次拉取4条咨询信息
		busA.askListAction(uid, data+"", startRecord+"", "4", new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (request != askListRequest) return;
				stopLoad();
				// This local string hides the int field data for the rest of the callback.
				String data = ErrorCode.getData(getBaseContext(), t);
				if (TextUtils.isEmpty(data)) {
					Logger.v("xdyLog.Rev", "data为空");
					isReving = false;
				} else {
					String revString = null;
					try {
						revString = URLDecoder.decode(data, "utf-8");
					} catch (UnsupportedEncodingException e2) {
						e2.printStackTrace();
					}
					Logger.v("xdyLog.Rev", "获取班级秀信息[" + startRecord + "]:" + revString);

					// An empty decoded reply or "[]" means there are no more rows, so load-more is
					// turned off. "0" is only logged and leaves load-more as it was.
					if (!TextUtils.isEmpty(revString) && !revString.equals("[]")) {

						// 获取咨询列表失败
						if (revString.equals("0")) {
							Logger.v("xdyLog.Rev", "获取班级秀信息错误");
						} else {
							Logger.i(TAG, revString);
							List<ExpertAskListVo> addGrowthFileVolist = JSON.parseArray(revString, ExpertAskListVo.class);
							// New rows start with a null like string and empty like and comment
							// lists. bindView reads the sizes of these lists, so a row can be
							// drawn before its comments arrive.
							for (ExpertAskListVo growthFileVo : addGrowthFileVolist) {
								String likeString = null;
								List<String> loginname_list = new ArrayList<String>();
								List<CommentVo> commentVo_list = new ArrayList<CommentVo>();
								growthFileVo.setComment_like(likeString);
								growthFileVo.setComment_loginnameList(loginname_list);
								growthFileVo.setListcommentVos(commentVo_list);
							}
							askListAdapter.addList(addGrowthFileVolist);
							int listcount = askListAdapter.getCount();
							// For example, a reply of 3 rows is shorter than pageSize 4, so this
							// was the last page.
							if (addGrowthFileVolist.size() < pageSize) {
								listView.setPullLoadEnable(false);
							}
							// One comment request is made per new row only. With startRecord 8 and
							// three new rows, positions 8, 9 and 10 are fetched.
							for (int i = startRecord; i < listcount; i++) {
								getCommentList(i);
							}

						}
					} else {
						listView.setPullLoadEnable(false);
					}
					isReving = false;
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				if (request != askListRequest) return;
				stopLoad();
				isReving = false;
				showToast("网络堵车，请稍后再试!");
				Logger.v("xdyLog.Rev", "获取班级秀信息失败");
			}
		});
	}

	/**
	 * 获取问题的评论列表
	 * @param index
	 */
	public void getCommentList(int index) {
		// index must fall within the adapter's current rows, since the row is looked up right away
		// and its respId is needed for the request. The row object is captured, not the position,
		// for use in the reply.
		final int curindex = index;
		final ExpertAskListVo growthFileVo = askListAdapter.getItem(index);
		BusinessApi busA = new BusinessApi();
		d.getDateInterval(30);
		Logger.v("xdyLog.Send", "获取第"+index+"条班级秀的评论");
		busA.commentListAction(uid, "7", growthFileVo.getRespId(), d.getStartDate(), d.getEndDate(), "0", "1000",
				new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// Unlike the page requests, there is no ticket check here. Replies are
						// dropped only once the screen is finishing.
						if(isFinish) return;
						String data = ErrorCode.getData(getBaseContext(), t);

						if (!TextUtils.isEmpty(data)) {
							String revString = null;
							try {
								revString = URLDecoder.decode(data, "utf-8");
							} catch (UnsupportedEncodingException e2) {
								e2.printStackTrace();
							}
							Logger.i(TAG, "getCommentList:"+(curindex+1)+",信息:"+revString);
							if (!TextUtils.isEmpty(revString) && !revString.equals("[]")) {
								if (revString.equals("0")) {
									Logger.v("xdyLog.Rev", "获取评论信息错误");
								} else {

									List<CommentVo> commentVos_list = JSON.parseArray(revString, CommentVo.class);

									String likeString = null;
									List<String> loginNameList = new ArrayList<String>();
									List<CommentVo> temp_list = new ArrayList<CommentVo>();
									for (CommentVo commentVo : commentVos_list) {
										// Comments whose text equals this marker count as likes
										// rather than being listed. For likes from user A
										// (nickname "Li"), A again, and B (empty nickname), the
										// like string becomes "Li、*" and two login names are kept.
										if (commentVo.getComContents().equals("goodComment2014")) {
											String nickName = commentVo.getNickName();
											String loginName = commentVo.getLoginName();
											// 同一用户的赞只计一次
											if (!loginNameList.contains(loginName)) {
												if (TextUtils.isEmpty(nickName)) {
													nickName = "*";
												}
												if (TextUtils.isEmpty(likeString)) {
													likeString = nickName;
												} else {
													likeString += "、" + nickName;
												}
												loginNameList.add(loginName);
											}

										}else{
											temp_list.add(commentVo);
										}
									}
									// The result goes to the question it was asked for, which a
									// refresh or a search may have moved from curindex or dropped.
									growthFileVo.setComment_like(likeString);
									growthFileVo.setComment_loginnameList(loginNameList);
									growthFileVo.setListcommentVos(temp_list);
									askListAdapter.notifyDataSetChanged();


								}
							}
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						if(isFinish) return;
						Logger.v("获取评论信息失败", strMsg);
						Logger.v("xdyLog.Rev", "获取评论信息失败");
					}
				});
	}
	
	/**
	 * Fetches the experts for the category. The "[]" and "0" checks are made on the raw reply
	 * before URL-decoding, and only a decoded reply is passed to showAlbum.
	 */
	private void getExperList(){
        BusinessApi busA = new BusinessApi();
        busA.expertListAction(uid,data+"", new PanLvApi.ClientAjaxCallback() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                String data = ErrorCode.getData(getBaseContext(), t);
                if (!TextUtils.isEmpty(data)
                        && !data.equals("[]")) {
                	if(data.equals("0")) return;
                    String content;
					try {
						 content = URLDecoder.decode(data, "utf-8");
						 Logger.i(TAG, "getExperList:" + data);
						 showAlbum(content);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}//转码 
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                Logger.v(TAG, "getExperList failure:" +strMsg);
            }
        });
	}
	/**
	 * The parsed experts replace the gallery contents, because ExpertAdapter.addList removes all
	 * items first.
	 */
	private void showAlbum(String data){
		List<ExpertVo> growthFiles = JSON.parseArray(data, ExpertVo.class);
		expertAdapter.addList(growthFiles);
	}
	@Override
	protected void titleBtnRight1() {
		super.titleBtnRight1();
		// Toggles the search box. Hiding it first clears the text, which through the watcher
		// restores the snapshot rows and turns load-more back on.
		if(edtxt_filter.getVisibility() == View.GONE){
			edtxt_filter.setVisibility(View.VISIBLE);
			edtxt_filter.setFocusable(true);
			edtxt_filter.setFocusableInTouchMode(true);
			edtxt_filter.requestFocus();
			InputMethodUtil.openInputMethod(this);
		}else{
			edtxt_filter.setText("");
			InputMethodUtil.closeInputMethod(this,edtxt_filter);
		
			edtxt_filter.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the question rows in the inherited lists field. The search replaces that list with a
	 * filtered copy, and mFilterData keeps the full set as it stood when the search first ran
	 * after a load.
	 */
	class AskListAdapter extends ObjectBaseAdapter<ExpertAskListVo> implements Filterable {
		private ChangeCommentWindow changecommentWindow;
		private SimpleFilter mFilter;
		private ArrayList<ExpertAskListVo> mFilterData;
		@Override
		public void addList(List<ExpertAskListVo> lists) {
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(ExpertAskListVo t) {
			lists.add(t);
		}

		@Override
		public ExpertAskListVo getItem(int position) {
			// Out-of-range positions give null instead of calling the base class, so callers must
			// check the result.
			return position > -1 && position < getCount()?super.getItem(position):null;
		}

		public List<ExpertAskListVo> getLists() {
			return lists;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = getLayoutInflater().inflate(R.layout.expert_ask_list_layout, parent, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}

			bindView(viewHolder, position, convertView);
			return convertView;
		}

		/**
		 * 绑定Holder所对应View的各个子控件信息
		 */
		@SuppressLint("SimpleDateFormat")
		private void bindView(ViewHolder viewHolder, final int position, View convertView) {
			// The like and comment counts come from lists that GetAskList sets to empty and
			// getCommentList fills, so they read 0 until the comment reply arrives.
			final ExpertAskListVo eAVo = getItem(position);
			Logger.v("专家咨询", "eAVo.getListcommentVos().size()="+eAVo.getListcommentVos().size());
			Logger.v("专家咨询", "eAVo.getComment_loginnameList().size()="+eAVo.getComment_loginnameList().size());

			viewHolder.ask_name.setText(eAVo.getName());
			viewHolder.ask_time.setText(TextdescTool.timeDifference1(eAVo.getCreTime()));
			String answer = eAVo.getRespContent();
			// A missing answer may arrive as the text "null", so it is shown as blank, like an
			// empty one.
			if(TextUtils.isEmpty(answer) || "null".equals(answer))
				viewHolder.answer.setText("");
			else
				viewHolder.answer.setText(answer);
			// The question text is parsed as HTML, while the answer is shown as plain text.
			viewHolder.question.setText(Html.fromHtml(eAVo.getDescription()));
			viewHolder.comment.setText("评论(" + eAVo.getListcommentVos().size() + ")");
			viewHolder.like.setText("被赞(" + eAVo.getComment_loginnameList().size() + ")");
			String username = eAVo.getTrueName();
			viewHolder.answer_name.setText(username);
			comment_index = position;
			viewHolder.time.setText(TextdescTool.timeDifference1(eAVo.getRespTime()));
			viewHolder.answer_time_tv.setText(TextdescTool.timeDifference1(eAVo.getRespTime()));
			//唯一入口 点开看详情或回复
			viewHolder.answer.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ExpertAskListActivity.this, ExpertAskListDetailActivity.class);
					intent.putExtra("data", eAVo);
					startActivityForResult(intent, DELETEQUEST_CODE);
					// The saved position indexes the list shown at click time. onResume passes it
					// back to getCommentList, which reads the adapter's current list.
					listView.setTag(position);//记录位置，返回时只更新该条的评论
				}

				
			});
		}

		/**
		 * Shows the soft keyboard for the given field after a 100 ms delay on a new Handler.
		 */
		private void popupInputMethodWindow(final EditText editText) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(
							INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(editText, 0);
				}
			}, 100);
		}

		/**
		 * Posts a comment of type "6" on the given resource. A decoded reply of "1" is logged as
		 * success; the list is not updated either way.
		 */
		public void addComment(String resId, String comContent) {
			BusinessApi busA = new BusinessApi();
			Logger.v("xdyLog.Send", "uid:" + uid + "  resid:" + resId + "  comContent:" + comContent);
			busA.addCommentAction(uid, null, null, "6", resId, comContent, null, new PanLvApi.ClientAjaxCallback() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					String data = ErrorCode.getData(getBaseContext(), t);
					if (!TextUtils.isEmpty(data)) {
						try {
							Logger.v("xdyLog.Rev", "评论:" + URLDecoder.decode(data, "utf-8"));
							if (URLDecoder.decode(data, "utf-8").equals("1"))
								Logger.v("xdyLog.Rev", "评论成功");
							else {
								Logger.v("xdyLog.Rev", "评论失败");
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);

					Logger.v("评论请求失败", strMsg);
				}
			});

		}

		/**
		 * Sends a delete for the given resource id and only logs the decoded reply, comparing it
		 * with "1".
		 */
		public void DeleteGrowth(String resId) {
			NewBusinessApi busA = new NewBusinessApi();
			Logger.v("xdyLog.Send", "uid:" + uid + "  resid:" + resId);
			busA.deleteGrowAction(uid, resId, new PanLvApi.ClientAjaxCallback() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					String data = ErrorCode.getData(getBaseContext(), t);
					if (!TextUtils.isEmpty(data)) {
						try {
							Logger.v("xdyLog.Rev", "删除成长档案信息:" + URLDecoder.decode(data, "utf-8"));
							if (URLDecoder.decode(data, "utf-8").equals("1"))
								Logger.v("xdyLog.Rev", "删除成功");
							else {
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

					Logger.v("删除请求失败", strMsg + "");
				}
			});
		}

		@Override
		public Filter getFilter() {
			// One filter instance is created lazily and reused for every search.
			if (mFilter == null) {
				mFilter = new SimpleFilter();
			}
			return mFilter;
		}

		/**
		 * Both time and answer_time_tv are bound to the answer time.
		 */
		class ViewHolder {
			TextView answer_name;
			TextView answer_time_tv;
			TextView answer;
			public TextView time;
			public TextView comment;
			public TextView like;
			TextView question;
			TextView ask_name;
			TextView ask_time;

			public ViewHolder(View view) {
				ask_name = (TextView) view.findViewById(R.id.ask_name);
				ask_time = (TextView) view.findViewById(R.id.ask_time);
				question = (TextView) view.findViewById(R.id.ask_id);
				answer_name = (TextView) view.findViewById(R.id.expert_answer_name_tv);
				answer_time_tv = (TextView) view.findViewById(R.id.expert_answer_time_tv);
				answer = (TextView) view.findViewById(R.id.expert_answer_tv);
				time = (TextView) view.findViewById(R.id.expert_ask_time);
				comment = (TextView) view.findViewById(R.id.expert_ask_comment);
				like = (TextView) view.findViewById(R.id.expert_ask_like);
			}
		}

		/**
		 * performFiltering runs off the main thread under Android's Filter, and publishResults
		 * runs back on it.
		 */
		private class SimpleFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();
				
				// The snapshot is taken the first time filtering runs after a (re)load. An empty
				// prefix restores exactly that snapshot.
				if (mFilterData == null) {
				    // After a refresh or an add, the snapshot is dropped or stale. The next filter
				    // run therefore copies the rows held at that moment.
				    mFilterData = new ArrayList<ExpertAskListVo>(getLists());
				}
				if (prefix == null || prefix.length() == 0) {
				    ArrayList<ExpertAskListVo> list = mFilterData;
				    results.values = list;
				    results.count = list.size();
				} else {
				    ArrayList<ExpertAskListVo> unfilteredValues = mFilterData;
				    int count = unfilteredValues.size();

				    ArrayList<ExpertAskListVo> newValues = new ArrayList<ExpertAskListVo>(count);

				    for (int i = 0; i < count; i++) {
				        ExpertAskListVo h = unfilteredValues.get(i);
				        if (h != null) {
				        	// Matching is a case-sensitive substring test on the asker's name, the
				        	// question or the answer. The answer may be null and is checked first.
				        	// A prefix found only in the answer still keeps the row.
				        	boolean isIncludeName = h.getName().contains(prefix);
				        	boolean isIncludeQues = h.getDescription().contains(prefix);
				        	boolean isIncludeResp = h.getRespContent() != null && h.getRespContent().contains(prefix);

				            if (isIncludeName || isIncludeQues || isIncludeResp) {
				                newValues.add(h);
				            }
				        }
				    }

				    results.values = newValues;
				    results.count = newValues.size();
				}

				return results;
				
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// With an empty prefix, the adapter takes the snapshot list object itself, so rows
				// loaded afterwards are appended to the snapshot too. Zero matches invalidate the
				// list instead of just refreshing it.
				lists = (List<ExpertAskListVo>) results.values;
				if (results.count > 0) {
				    notifyDataSetChanged();
				} else {
				    notifyDataSetInvalidated();
				}
			}

		}


	}

	/**
	 * Holds the name and text views of one comment row, for MyComAdapter.
	 */
	static class ComViewHolder {
		TextView comcontent;
		TextView comcontentname;

		public static ComViewHolder getInstance(View view) {
			ComViewHolder comviewHolder = new ComViewHolder();
			comviewHolder.comcontentname = (TextView) view.findViewById(R.id.comcontent_name);
			comviewHolder.comcontent = (TextView) view.findViewById(R.id.comcontent_text);
			return comviewHolder;
		}
	}//每条评论的view

	/**
	 * Adapter for the expert gallery. Each addList replaces all experts, and getItemId returns 0
	 * for every item.
	 */
	class ExpertAdapter extends ObjectBaseAdapter<ExpertVo>{

		private FinalBitmap finalBitmap;

		@Override
		public void addList(List<ExpertVo> lists) {
			// Removing all items before adding keeps a repeated expert fetch from duplicating the
			// gallery.
			super.removeAll();
			super.addList(lists);
			notifyDataSetChanged();
			
		}
		public int getCount() {
			return lists.size();
		}

		@Override
		public ExpertVo getItem(int position) {
			return lists.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				// 实例化布局，得到View类对象
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.contact_item1, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}

			bindView(viewHolder, position);
			return convertView;
		}

		/**
		 * 绑定Holder所对应View的各个子控件信息
		 */
		private void bindView(ViewHolder viewHolder, int position) {
			final ExpertVo expertVo = getItem(position);
			// A new FinalBitmap is obtained from FinalFactory on every bind.
			finalBitmap = FinalFactory.createFinalAlbumBitmap(ExpertAskListActivity.this);

			// Only URLs beginning with "http:" are loaded. Otherwise sex "0" shows head_man, and
			// any other value, including empty, shows head_woman.
			if (expertVo.getPicUrl() != null && expertVo.getPicUrl().startsWith("http:")) {
				finalBitmap.display(viewHolder.imgHead, expertVo.getPicUrl());
			} else {
				// 根据性别选择头像
				if (!TextUtils.isEmpty(expertVo.getSex()) && expertVo.getSex().equals("0"))
					viewHolder.imgHead.setImageResource(R.drawable.head_man);
				else
					viewHolder.imgHead.setImageResource(R.drawable.head_woman);
			}

			viewHolder.txtUsername.setText(expertVo.getTrueName());
			viewHolder.phone.setText(expertVo.getPhone());
			viewHolder.btnCall.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String telNum = expertVo.getPhone();
					if (telNum == null || telNum.trim().equals("")) {
						Toast.makeText(ExpertAskListActivity.this, "电话号为空", Toast.LENGTH_SHORT).show();
						return;
					}
					// ACTION_CALL places the call directly and needs the CALL_PHONE permission. An
					// empty or blank number only shows a toast.
					Intent telI = new Intent("android.intent.action.CALL", Uri.parse("tel:" + telNum));
					startActivity(telI);
				}
			});
		}

		class ViewHolder {
			TextView txtCatalog;
			TextView children;
			TextView txtUsername;
			TextView phone;
			ImageView imgHead;
			ImageButton btnCall;

			/**
			 * The catalog, parents, phone and call views are hidden here, so a gallery cell shows
			 * only the avatar and the name.
			 */
			public ViewHolder(View view) {
				// 找到控件
				txtCatalog = (TextView) view.findViewById(R.id.contactitem_catalog);
				txtCatalog.setVisibility(View.GONE);
				children = (TextView) view.findViewById(R.id.parents);
				children.setVisibility(View.GONE);
				txtUsername = (TextView) view.findViewById(R.id.parents_name);
				phone = (TextView) view.findViewById(R.id.phone_number);
				phone.setVisibility(View.GONE);
				imgHead = (ImageView) view.findViewById(R.id.contactitem_avatar_iv);
				btnCall = (ImageButton) view.findViewById(R.id.contactitem_call);
				btnCall.setVisibility(View.GONE);

			}
		}
		
	}
	/**
	 * grid实现
	**/
	class MultPhotoAdapter extends BaseAdapter{

		/**
		 * Backs a grid of one item's images, each opening WorkShowActivity at its index with the
		 * whole list.
		 */
		private List<GrowthFileVo> list;

		public MultPhotoAdapter(Context context, List<GrowthFileVo> list) {
			this.list = list;
		}

		public int getCount() {
			return list.size();
			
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
			ImageView iv = null;
			if (convertView == null) {
				convertView = View.inflate(ExpertAskListActivity.this, R.layout.multiplephoto_item, null);
				iv = (ImageView) convertView.findViewById(R.id.ItemImage);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

				convertView.setTag(iv);
			} else {
				iv = (ImageView) convertView.getTag();
			}
			// An image is loaded and made clickable only when the position equals the parent's
			// current child count. Any other call returns the view as it is.
			if(parent .getChildCount() == position){
				String urlString = list.get(position).getUrl();
				Logger.v("xdyLog.Show", position + ":" + urlString);
				// Uses the activity's FinalBitmap set in init, not the ExpertAdapter's own
				// instance.
				finalBitmap.display(iv, urlString);
				final int index = position;
				iv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(ExpertAskListActivity.this, WorkShowActivity.class);
						String worksName = "图片" ;
						intent.putExtra("worksName", worksName);
						intent.putExtra("worksList", (Serializable) list);
						intent.putExtra("photoindex", index);
						//从第一页中点击查看
						startActivityForResult(intent, REQUEST);
					}
				});
			}

			return convertView;
		}

	}

	/**
	 * Holds the single image view of a grid cell.
	 */
	static class MultViewHolder {
		ImageView imageView;

		public static MultViewHolder getInstance(View view) {
			MultViewHolder multViewHolder = new MultViewHolder();
			multViewHolder.imageView = (ImageView) view.findViewById(R.id.ItemImage);
			return multViewHolder;
		}
	}
	
	
	
	/**
	 * list实现
	**/
	class MyComAdapter extends BaseAdapter {

		/**
		 * Comment rows shown by this adapter. An empty nickname is shown as "*:" and empty text as
		 * blank.
		 */
		private List<CommentVo> list;
		public MyComAdapter(Context context, List<CommentVo> list) {
			this.list = list;
		}

		public int getCount() {
			return list.size();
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
			ComViewHolder comviewHolder = null;
			if (convertView != null) {
				comviewHolder = (ComViewHolder) convertView.getTag();
			} else {
				// 实例化布局，得到View类对象
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.babycircle_comcontent_item, null);
				// 设置对象的tag
				comviewHolder = ComViewHolder.getInstance(convertView);
				convertView.setTag(comviewHolder);
			}
			
			CommentVo commentVo = list.get(position);
			String nameString = commentVo.getNickName();
			if (TextUtils.isEmpty(nameString)) {
				comviewHolder.comcontentname.setText("*:");
			}else {
				comviewHolder.comcontentname.setText(nameString + ":");
			}
			
			String contentString = commentVo.getComContents();
			if(TextUtils.isEmpty(contentString))
				comviewHolder.comcontent.setText("");
			else
				comviewHolder.comcontent.setText(contentString);
			Logger.v("xdyLog.Show", "评论:" + nameString + "：" + contentString);
			return convertView;
		}

	}

		/**
		 * Listens for the expert-answer action while the screen is resumed. onPause unregisters
		 * it, so each resume must register again.
		 */
		private void registerRecevier() {
			IntentFilter filter = new IntentFilter();
			filter.addAction("intent.action.ACTION_EXPERT_ANSWER");

			// 注册对应的BroadcastReceiver
			registerReceiver(refreshUiReceiver, filter);
		}
		
		/**
		 * Created when the activity is constructed. onBackPressed uses it to delay finish().
		 */
		private Handler handler = new Handler();
		
		private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {

			// A pushed answer runs the same path as pull-to-refresh: the rows and the search
			// snapshot are cleared, and loading restarts from offset 0.
			@Override
			public void onReceive(Context context, Intent intent) {
				//专家回复后重新获取咨询列表
				onRefresh();
			}
		};
}
