/*
 * Shows a paged feed of circle posts with likes, comments, replies, deletion and sharing, and
 * keeps an unread-comment banner in sync through broadcasts. Pages flow from
 * GetAllFriendCircleRecord to JsonFirendCircle, which parses the posts and splits each one's
 * comment entries into a liker-name string and a comment list. Then getUserInfo fills in each
 * author, one post at a time, from the application cache or the network before the page reaches
 * MyAdapter. The isReving flag keeps feed loads and comment submits from overlapping, and
 * selectshowid acts as the paging cursor. The comment_index, comment_type and comment_val fields
 * carry the post being liked or commented on from the click handlers through addFriendComment to
 * getFriendCommentList and the RefreshComment local fallback.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.ContentDetailActivity;
import com.renlario.im.ui.VideoPlayActivity;
import com.renlario.im.SharedStorage;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.DeleteData;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.ZhuanZai;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PaintApi;
import com.renlario.im.app.api.PanLvApi.ClientAjaxCallback;
import com.renlario.im.app.control.DialogMultSelect;
import com.renlario.im.MyApplication;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.command.TextdescTool;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.CommentVo;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.FriendCircleVo;
import com.renlario.im.vo.IMuserInfoVo;
import com.renlario.im.vo.PushCommentVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

public class CircleActivity extends BaseActivity implements XListView.IXListViewListener{
	/**
	 * Request codes passed to startActivityForResult and dispatched in onActivityResult;
	 * EDITBACKREQUEST_CODE and EDITHEADREQUEST_CODE both cause a full initData reload, so their
	 * values only need to differ from the other codes.
	 */
	public static final int EDITBACKREQUEST_CODE = 11; //编辑朋友圈背景和图像的标识
	public static final int SELECTCHILDRENREQUEST_CODE = 15; //选择孩子请求
	public static final int SELECTCLASSREQUEST_CODE = 16; //选择班级请求
	public static final int ADDREQUEST_CODE = 13; //新增好友动态
	public static final int DELETEQUEST_CODE = 14; //删除动态
	public static final int EDITHEADREQUEST_CODE = 12; //编辑个人头像
	private FinalBitmap finalBitmap;
	private MyApplication application;
	private XListView listView;
	private View headView;
	private ImageView viewBackll;
	private ImageView viewAvatar;
	private ChangeConverPopupWindow menuWindow;
	private TextView viewUserName;
	private Context context;
	private String showName;
	private String showheadImg;
	private String showbackground; 
	private String uid;
	private String type;
	private String headImg;
	private String nickname;
	private String sid;
	private String clsId;
	private String background;
	private String loginname;
	private UserInfoVo userInfoVo;
	private CustomerVo customerVo;
	private FinalDb finalDb;
	private LinearLayout newcommentLinearLayout;
	private ImageView newcommentImageView;
	private TextView newcommentTextView;
	private MyAdapter listAdapter;
	private SharedPreferences sharedPreferences;
	/**
	 * Paging cursor: showid of the last post appended to the adapter; null asks the server for the
	 * first page, and GetAllFriendCircleRecord resets it to null whenever the adapter is empty.
	 */
	private String selectshowid = null;
	/**
	 * True from the moment a feed page or comment submit is sent until its callback chain
	 * finishes; onRefresh and onLoadMore only log and return while it is set, so each path that
	 * ends a request must clear it.
	 */
	private boolean isReving = false;
	/**
	 * Number of posts asked for per page, sent to the server as a string.
	 */
	private int pageSize = 6;
	/**
	 * Adapter position of the post being liked or commented on; set by the comment icon or a reply
	 * click and read later by changecommentClickListener, addFriendComment callbacks and
	 * RefreshComment.
	 */
	private int comment_index = 0;
	/**
	 * 0 for a like and 2 for a comment or reply; chooses the success toast in addFriendComment and
	 * the branch taken in RefreshComment.
	 */
	private int comment_type = 0;
	/**
	 * Text of the last submitted comment, used by RefreshComment to add it locally when the server
	 * refresh fails.
	 */
	private String comment_val = null;
	/**
	 * Collects posts whose author data has been resolved during one getUserInfo chain; cleared
	 * before the chain starts and after the page is appended.
	 */
	private List<FriendCircleVo> tempList = new ArrayList<FriendCircleVo>();
	private View commentInput;
	private EditText editInput;
	private Button btnSend;
	private List<StudentVo> studentVoList = new ArrayList<StudentVo>();
	/**
	 * Snapshot of the post picked through the share button; kept in fields because the child- and
	 * class-selection activities return later through onActivityResult and still need these
	 * values.
	 */
	private String zhuanzai_contentString = null;
	private String zhuanzai_urlString = null;
	private String zhuanzai_type = null;
	private String zhuanzai_fuid = null;
	private String zhuanzai_resid = null;
	/**
	 * uid is appended to this key, so each signed-in user stores the top showid of their own first
	 * page separately.
	 */
	private static final String FRIENDGETMAXSHOWID_KEY = "friend_getmaxshowid";
	/**
	 * Unread pushed comments from the local database, newest first, so element 0 is the latest
	 * one; reloaded by NewComment.
	 */
	List<PushCommentVo> pushCommentVoslist = new ArrayList<PushCommentVo>();
	private BroadcastReceiver refreshUiReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        
                String action = intent.getAction();
                if ("intent.action.ACTION_NEWCOMMENT_FRIEND".equals(action)) {
                	// NewComment rebroadcasts this same action with self=true, so skipping
                	// self-sent intents keeps the receiver from reacting to its own broadcast in a
                	// loop.
                	boolean isself = intent.getBooleanExtra("self", false);
                	Logger.v("xdyLog.NewComment", "亲子圈界面,收到新评论消息isself:"+isself);
                	if(!isself){
                		NewComment();
                		if(pushCommentVoslist.size()>0){
                			// Only the newest unread comment's res_id is matched against loaded
                			// showids, and only the first matching post is re-fetched, silently
                			// with type 0 so no wait dialog or local fallback occurs.
                			String resid = pushCommentVoslist.get(0).getRes_id();
                			for(int i = 0;i<listAdapter.getCount();i++){
                				if(resid.equals(listAdapter.getItem(i).getShowid())){
                					getFriendCommentList(i, 0);
                					break;
                				}
                			}
                		}
                	}
                
                } else if("intent.action.ACTION_REFRESH_FRIENDCRICLE".equals(action)){
                	// A refresh request from elsewhere goes through the same path as
                	// pull-to-refresh, including the isReving guard.
                	onRefresh();
                }
            }

     };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: BindView finds the views that initData writes to, initData creates
		// listAdapter and finalDb, and the receiver is registered only after that because
		// onReceive uses both.
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.class_growthrecord_layout);
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		sharedPreferences = SharedStorage.getConfigSharedPreferences(getBaseContext());
		BindView();
		initData();
		addLisener();
		//初始化广播
				 IntentFilter intentFilter=new IntentFilter();
			     intentFilter.addAction("intent.action.ACTION_NEWCOMMENT_FRIEND");
			     intentFilter.addAction("intent.action.ACTION_REFRESH_FRIENDCRICLE");
			     registerReceiver(refreshUiReceiver, intentFilter); 
			     // Announces on open, with data=false, the same message that onRefresh and a new
			     // post send, before any page has been loaded.
			     Intent intent = new Intent("intent.action.ACTION_NEWMESSAGE_FRIEND");
			     intent.putExtra("data", false);
				 sendBroadcast(intent);
	    baseInit();
	}
	
	/**
	 * Reads the unread comment rows, shows or hides the banner, loads the latest commenter's
	 * avatar and broadcasts the tip state with self=true so other listeners can update while this
	 * activity's receiver ignores it.
	 */
	private void NewComment(){
		// Where clause for FinalDb: rows with isread '0', newest com_time first.
		String fuidWhere = "isread='0' order by com_time desc";
		pushCommentVoslist =  finalDb.findAllByWhere(PushCommentVo.class, fuidWhere);
		Logger.v("xdyLog.NewComment", "亲子圈界面,新评论条数"+pushCommentVoslist.size());
        if(pushCommentVoslist.size()>0){
        	newcommentLinearLayout.setVisibility(View.VISIBLE);
        	// Banner text is the unread count followed by a fixed suffix; three unread rows give
        	// "3" plus the suffix.
        	String commentString = new String(pushCommentVoslist.size()+"条新消息");
			newcommentTextView.setText(commentString);
			getCommentUserInfo(pushCommentVoslist.get(0).getCom_user());
			Intent intent = new Intent("intent.action.ACTION_NEWCOMMENT_FRIEND");
			intent.putExtra("tip", true);
			intent.putExtra("self", true);
			sendBroadcast(intent);
        }else{
        	newcommentLinearLayout.setVisibility(View.GONE);
        	Intent intent = new Intent("intent.action.ACTION_NEWCOMMENT_FRIEND");
        	intent.putExtra("tip", false);
        	intent.putExtra("self", true);
			sendBroadcast(intent);
        }
	}
	/**
	 * 获取评论用户头像信息
	 * 
	 * @param fuid
	 */
	@SuppressLint("SimpleDateFormat")
	public void getCommentUserInfo(String fuid) {
		// Scans the cached user list linearly and returns at the first uid match; fuid is
		// dereferenced for each entry, so a null fuid throws once the cache holds any user.
		for (IMuserInfoVo ui : application.getListIMuserInfoVos()) {
			if (!fuid.equals(ui.getUid())) {
				continue;
			}
			String head = ui.getHead();
			if (TextUtils.isEmpty(head)) {
				newcommentImageView.setImageResource(R.drawable.default_avatar);
			} else {
				finalBitmap.display(newcommentImageView, head);
			}
			return;
		}

		// With no connection the banner falls back to the default avatar instead of fetching.
		if (!NetworkUtils.isConnected(this)) {
			newcommentImageView.setImageResource(R.drawable.default_avatar);
		} else {
			PaintApi api = new PaintApi();
			api.GetUserInfoAction(fuid, new ClientAjaxCallback() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					String data = ErrorCode.getData(getBaseContext(), t);
					try {
						if (TextUtils.isEmpty(data)) {
							newcommentImageView.setImageResource(R.drawable.default_avatar);
						} else {
							String revString = data;
							// A body of "0" or "[]" counts as no user; in that case the image view
							// is left as it was and nothing is cached.
							if (!TextUtils.isEmpty(revString)&& !revString.equals("0") && !revString.equals("[]")) {
								JSONObject jsonObject = JSON.parseObject(revString);
								IMuserInfoVo iMuserInfoVo = JSON.toJavaObject(jsonObject, IMuserInfoVo.class);
								String head = iMuserInfoVo.getHead();
								if (TextUtils.isEmpty(head)) {
									newcommentImageView.setImageResource(R.drawable.default_avatar);
								} else {
									finalBitmap.display(newcommentImageView, head);
								}
								// Caching the fetched user lets later calls here and in
								// getUserInfo skip the request for the same uid.
								application.AddIMuserInfoVos(iMuserInfoVo);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						newcommentImageView.setImageResource(R.drawable.default_avatar);
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					newcommentImageView.setImageResource(R.drawable.default_avatar);
				}
			});
		}
	}
	
	/**
	 * The header is inflated without a parent and added before initData calls setAdapter; the
	 * name, avatar and background views are then looked up through the activity's findViewById.
	 */
	private void BindView(){
		commentInput = findViewById(R.id.comment_input_tv);
		editInput = (EditText) findViewById(R.id.album_comment_content_et);
		btnSend = (Button) findViewById(R.id.album_comment_send_btn);
		LayoutInflater inflater = LayoutInflater.from(this);
		headView = inflater.inflate(R.layout.sns_header_item2, null);
		listView = (XListView) findViewById(R.id.listView);
		listView.addHeaderView(headView);
		newcommentLinearLayout = (LinearLayout)findViewById(R.id.sns_notify_list);
		newcommentImageView = (ImageView) findViewById(R.id.sns_notify_lastimg);
		newcommentTextView = (TextView) findViewById(R.id.sns_notify_tips);
		viewUserName = (TextView) findViewById(R.id.nickname_tv);
		viewAvatar = (ImageView) findViewById(R.id.avatar_iv);
		viewBackll = (ImageView) findViewById(R.id.sns_back_ll);
		// This activity receives the list's pull callbacks, onRefresh and onLoadMore.
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
	}
	
	/**
	 * Runs in onCreate and again after an edit result; it re-reads the user and customer records
	 * from the application, creates a new empty adapter (dropping loaded posts) and restarts
	 * loading, except when type is empty, where pulling is disabled and the list stays empty.
	 */
	private void initData(){
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		customerVo = application.getCustomerVo();
		// The database is built per user, so the unread-comment rows read by NewComment belong to
		// the current account.
		finalDb = FinalFactory.createFinalDb(getBaseContext(), userInfoVo);
        uid = userInfoVo.getUid();
        type = userInfoVo.getType();
        loginname = userInfoVo.getLoginname();
        nickname = customerVo.getName();
        headImg = customerVo.getHead();
        background = customerVo.getBackground();
        showName = nickname;
        showheadImg = headImg;
        showbackground = background;
        // Share targets from an earlier session are cleared so a new share must pick a child or
        // class again.
        sid = null;
        clsId = null;
        Logger.v("xdyLog.Show", "用户信息uid:"+uid+"  type:"+type+"  loginname:"+loginname+"  nickname:"+nickname+"  headImg:"+headImg+"  background:"+background);
        if (!TextUtils.isEmpty(showName)) {
			viewUserName.setText(showName);
		} else {
			viewUserName.setText("");
		}
		if (TextUtils.isEmpty(showheadImg)) {
			Logger.v("xdyLog.Show", "头像为空,加载默认");
			viewAvatar.setImageResource(R.drawable.default_avatar);
		} else {
			finalBitmap.display(viewAvatar, showheadImg);
		}
		if (TextUtils.isEmpty(showbackground)) {
			Logger.v("xdyLog.Show", "背景为空,加载默认");
			viewBackll.setImageResource(R.drawable.test_1);
		} else {
			finalBitmap.display(viewBackll, showbackground);
		}
		if(TextUtils.isEmpty(type)){
			showToast("亲,您还未加入班级,暂时无法体验!");
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			listAdapter = new MyAdapter();
			listView.setAdapter(listAdapter);
		}else{
			// NewComment needs finalDb, which is assigned above.
			NewComment();
			listAdapter = new MyAdapter();
			listView.setAdapter(listAdapter);
			// Begins the list's load-more state with an empty adapter, so the next
			// GetAllFriendCircleRecord call requests from the first page.
			listView.startLoadMore();
			listView.setRefreshDateTime();
		}
	}
	
	private void addLisener(){
		//编辑头像背景
		viewBackll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(TextUtils.isEmpty(type)){
					showToast("亲,您还未加入班级,暂时无法体验!");
				}else{
					// The popup's only handled button starts AddPhotoActivity under
					// EDITBACKREQUEST_CODE, whose OK result reloads everything through initData.
					menuWindow = new ChangeConverPopupWindow(CircleActivity.this, itemsOnClick);
				    //显示窗口
				    menuWindow.showAtLocation((View) CircleActivity.this.findViewById(R.id.class_growthrecord_layout), 
				      Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
				}
			}
		});
		
		//查看本人动态
		viewAvatar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(TextUtils.isEmpty(type)){
					showToast("亲,您还未加入班级,暂时无法体验!");
				}else{
				String userId = uid;
				Intent intent = new Intent(CircleActivity.this,CircleFriendActivity.class);
				intent.putExtra("uid", userId);
				intent.putExtra("nickname", nickname);
				intent.putExtra("head", headImg);
				intent.putExtra("background",background);
				// Opens the user's own posts under DELETEQUEST_CODE so posts deleted there are
				// removed from this list when it returns.
				startActivityForResult(intent,DELETEQUEST_CODE);
				}
			}
		});
		//查看新评论
		newcommentLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// All unread rows are marked read in the database before leaving; the banner is
				// visible only when the list is non-empty, so get(0) below is the newest comment's
				// time.
				for(PushCommentVo pushCommentVo:pushCommentVoslist){
					pushCommentVo.setIsread("1");
					finalDb.update(pushCommentVo);
				}
				newcommentLinearLayout.setVisibility(View.GONE);
				Intent intent = new Intent("intent.action.ACTION_NEWCOMMENT_FRIEND");
				intent.putExtra("tip", false);
				intent.putExtra("self", true);
				sendBroadcast(intent);
				Intent intent2 = new Intent(CircleActivity.this, NewCommentActivity.class);
				intent2.putExtra("maxtime", pushCommentVoslist.get(0).getCom_time());
				intent2.putExtra("size", pushCommentVoslist.size());
				startActivity(intent2);
			}
		});
		// Image loading is paused while the user drags or flings and resumed when scrolling stops,
		// with a redraw so rows bound during the pause show their images.
		listView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState){
				case OnScrollListener.SCROLL_STATE_IDLE:
					finalBitmap.onResume();
					listAdapter.notifyDataSetChanged();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					finalBitmap.onPause();
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					finalBitmap.onPause();
					break;
				}
			}
				
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
			}
			
		});
	}
	/**
	 * 发帖
	 */
	@Override
	protected void titleBtnRight1() {
		// Starts the composer with tag "50"; its result comes back under ADDREQUEST_CODE and
		// reloads the feed from the first page.
		super.titleBtnRight();
		if(TextUtils.isEmpty(type)){
			showToast("亲,您还未加入班级,暂时无法体验!");
		}else{
			Intent intent3 = new Intent(this, AddMultiplePhotoActivity.class);
    		intent3.putExtra("tag", "50");
    		intent3.putExtra("uid", uid);
    		intent3.putExtra("title", "发表文字");
        	startActivityForResult(intent3,ADDREQUEST_CODE);
		}
	}
	@Override
	protected void titleBtnRight() {
		// Same composer as titleBtnRight1 but with tag "51" and a different title; handled by the
		// same ADDREQUEST_CODE branch.
		super.titleBtnRight();
		if(TextUtils.isEmpty(type)){
			showToast("亲,您还未加入班级,暂时无法体验!");
		}else{
			Intent intent = new Intent(this, AddMultiplePhotoActivity.class);
    		intent.putExtra("tag", "51");
    		intent.putExtra("uid", uid);
    		intent.putExtra("title", "发图文");
			startActivityForResult(intent,ADDREQUEST_CODE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(refreshUiReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (RESULT_OK == resultCode) {
			if (requestCode == EDITBACKREQUEST_CODE||requestCode == EDITHEADREQUEST_CODE){
				initData();
			}else if(requestCode == ADDREQUEST_CODE){
				// Clearing the adapter first makes GetAllFriendCircleRecord reset selectshowid to
				// null, so the first page is fetched again and its top showid re-stored.
				listView.setRefreshDateTime();
				finalBitmap.flushCache();
				listAdapter.getLists().clear();
				listAdapter.notifyDataSetChanged();
				listView.setPullLoadEnable(true);
				Intent intent = new Intent("intent.action.ACTION_NEWMESSAGE_FRIEND");
				intent.putExtra("data", false);
				sendBroadcast(intent);
				GetAllFriendCircleRecord();
			}else if(requestCode == DELETEQUEST_CODE){
				// Each returned id removes the first post with that showid; the inner loop must
				// stop right after removeObject because the list being iterated has just been
				// changed.
				List<String> deleteList = data.getStringArrayListExtra("blId");
				for (String blId : deleteList) {
					Logger.v("xdyLog.Show", "blId:"+blId);
					for (FriendCircleVo friendCircleVo : listAdapter.getLists()) {
						if(blId.equals(friendCircleVo.getShowid())){
							listAdapter.removeObject(friendCircleVo);
							break;
						}
					}
				}
			}else if(requestCode == SELECTCHILDRENREQUEST_CODE){
				// A chosen child opens the share dialog prefilled with the saved post text;
				// pressing share sends whatever text the user left in the dialog.
				StudentVo studentVo = (StudentVo) data.getSerializableExtra("studentVo");
				sid = studentVo.getSid();
				final ClassGrowthShareInfo info = new ClassGrowthShareInfo(context, zhuanzai_contentString);
				info.getShareTitle().setText("分享到成长档案");
				info.getBtnShare().setText("分享");
				info.show();
				info.getBtnCancle().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						info.dismiss();
					}
				});
				info.getBtnShare().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						zhuanzai_contentString = info.getTextShare().getText().toString();
						ZhuanZai.ToGrowth(CircleActivity.this, 1, uid, sid, zhuanzai_fuid, zhuanzai_resid, zhuanzai_type, zhuanzai_urlString, zhuanzai_contentString);
						info.dismiss();
					}
				});
			}else if(requestCode == SELECTCLASSREQUEST_CODE){
				// A chosen class shares right away with the saved post fields and no edit dialog.
				ClassVo classVo = (ClassVo) data.getSerializableExtra("classVo");
				clsId = classVo.getClsId();
				ZhuanZai.ToClass(this, 1, uid, clsId, zhuanzai_fuid, zhuanzai_resid, zhuanzai_type, zhuanzai_urlString, zhuanzai_contentString);
			}
		}
	}

	@Override
	protected void initTitle() {
		setTitleContent("动态");
		setTitleRightBackgound(R.drawable.title_take_photo);
		setTitleRightBackgound1(R.drawable.title_edit);
	}

	@Override
	protected void baseInit() {
		super.baseInit();
	}

	/**
	 * Back first closes an open comment input and consumes the key; otherwise it broadcasts
	 * ACTION_CALLBACK and returns false so the system handles back as usual. Any exception falls
	 * through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			try{
				if(commentInput.getVisibility() == View.VISIBLE){
					commentInput.setVisibility(View.GONE);
					return true;
				}else{
					Intent intent = new Intent("intent.action.ACTION_CALLBACK");
		    		sendBroadcast(intent);
					return false;
				}
			}catch(Exception e){
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onRefresh() {
		// The photo cache is flushed even when a load is already running and the refresh itself is
		// skipped.
		getPhotoBitmap().flushCache();
		if(!isReving){
			listView.setRefreshDateTime();
			// Clearing the user cache makes getUserInfo fetch every author again, so changed
			// avatars or names show after a refresh.
			application.CleanListIMuserInfoVos();
			listAdapter.removeAll();
			// Load-more is turned back on because an earlier empty page may have disabled it in
			// JsonFirendCircle.
			listView.setPullLoadEnable(true);
			Intent intent = new Intent("intent.action.ACTION_NEWMESSAGE_FRIEND");
			intent.putExtra("data", false);
			sendBroadcast(intent);
			GetAllFriendCircleRecord();
		}else{
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
		
	}
	@Override
	public void onLoadMore() {
		finalBitmap.flushCache();
		if(!isReving){
			GetAllFriendCircleRecord();
		}else{
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}

	/**
	 * Ends both the refresh and the load-more indicators, since callers cannot tell which one
	 * started the request.
	 */
	private void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}
	/**
	 * 获取朋友圈信息
	 */
	public void GetAllFriendCircleRecord(){
		// With no network both indicators stop and the flag is cleared, so a later pull can try
		// again.
		if(!checkNetWork()){
			stopLoad();
			isReving = false;
		}else{
			if(listAdapter.getCount() == 0){
				selectshowid = null;
			}
			PaintApi api = new PaintApi();
			// Set before sending so overlapping pulls are rejected; each callback path below or
			// later in the chain clears it.
			isReving = true;
			api.GetDynamicCircleListAction(this, uid, selectshowid, "2", String.valueOf(pageSize), new ClientAjaxCallback() {
				
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						String data = ErrorCode.getData(getBaseContext(), t);
						
						// An empty data body ends the load without touching the list or the
						// cursor.
						if (TextUtils.isEmpty(data)) {
							stopLoad();
							isReving = false;
						} else {
							JsonFirendCircle(data);
						}

					} catch (Exception e) {
						e.printStackTrace();
						Logger.v("xdyLog.Error", "解析data错误");
						stopLoad();
						isReving = false;
					}
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					stopLoad();
					isReving = false;
					showToast("网络堵车，请稍后再试!");
					Logger.v("xdyLog.Rev", "获取亲子圈信息失败");
				}
			});
		}
	}
	
	/**
	 * 处理返回朋友圈Json
	 * @param data
	 */
	void JsonFirendCircle(String data){
		com.alibaba.fastjson.JSONObject datajsonObject = JSON.parseObject(data);
		String result = datajsonObject.getString("result");
		com.alibaba.fastjson.JSONArray commallJsonArray = null;
		try {
			// A missing or malformed commall is tolerated; the posts are still shown, each with no
			// likes and an empty comment list.
			commallJsonArray = JSON.parseArray(datajsonObject.getString("commall"));
		} catch (Exception e) {
			e.printStackTrace();
			Logger.v("xdyLog.Error", "new JSONArray Error");
		}
		
		// An empty or "[]" result means there are no further pages, so load-more is disabled; "0"
		// below only stops this load and leaves load-more enabled.
		if (TextUtils.isEmpty(result) || result.equals("[]")) {
			listView.setPullLoadEnable(false);
			stopLoad();
			isReving = false;
		}else if(result.equals("0")){
			Logger.v("xdyLog.Rev", "获取朋友圈信息错误");
			stopLoad();
			isReving = false;
		}else{
			List<FriendCircleVo> addFirendCircleVosList = JSON.parseArray(result, FriendCircleVo.class);
			for (FriendCircleVo friendCircleVo : addFirendCircleVosList) {
				String contentString = friendCircleVo.getVal();
				if(!TextUtils.isEmpty(contentString)){
					// The server marks line breaks as "<br>", which are turned into newlines for
					// display; comment text below gets the same treatment.
					contentString = contentString.replace("<br>","\n");
					friendCircleVo.setVal(contentString);
				}
				String showidString = friendCircleVo.getShowid();
				List<CommentVo> commentVo_list = new ArrayList<CommentVo>();
				String likeString = null;
				List<String> loginNameList = new ArrayList<String>();
				//评论与点赞
				for(int i =0;commallJsonArray != null && i<commallJsonArray.size();i++){
					try {
						com.alibaba.fastjson.JSONObject obj = commallJsonArray.getJSONObject(i);
						String commsString = obj.getString(showidString);
						if(!TextUtils.isEmpty(commsString)){
							if(commsString.equals("[]") || commsString.equals("0")){
								break;
							}else{
								List<CommentVo> commentVos_list = JSON.parseArray(commsString, CommentVo.class);
								for(CommentVo commentVo:commentVos_list){
									String comContents = commentVo.getComContents();
									if(!TextUtils.isEmpty(comContents)){
										comContents = comContents.replace("<br>", "\n");
										commentVo.setComContents(comContents);
									}
									String uidString = commentVo.getUid();
									String nickName = commentVo.getNickName();
									// loginName is filled from the uid, so loginNameList holds
									// liker uids; the comment icon later checks it against the
									// current uid to mark the post as already liked.
									String loginName = commentVo.getUid();
									if(!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(uidString)){
										// A comment whose text equals "goodComment2014" counts as
										// a like rather than a comment, with each uid counted
										// once. Likes from A, B and again A give "A、B" and two
										// uids. Entries with an empty nickname or uid are dropped
										// altogether.
										if(commentVo.getComContents().equals("goodComment2014")){
											if(!loginNameList.contains(loginName)){
												if(TextUtils.isEmpty(likeString)){
													likeString = nickName;
												}else{
													likeString = likeString+"、"+nickName;
												}
												loginNameList.add(loginName);
											}
										}else{
											commentVo_list.add(commentVo);
										}
									}
								}
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				friendCircleVo.setComment_like(likeString);
				friendCircleVo.setComment_loginnameList(loginNameList);
				friendCircleVo.setListcommentVos(commentVo_list);
			}
			// tempList is emptied before the author-lookup chain starts, because a chain stopped
			// earlier may have left posts in it.
			tempList.clear();
			getUserInfo(addFirendCircleVosList);
		}
	}
	
	
	
	/**
	 * 获取用户头像信息
	 * @param friendCircleVos
	 */
	@SuppressLint("SimpleDateFormat")
	public void getUserInfo(final List<FriendCircleVo> friendCircleVos){
		final List<FriendCircleVo> friendCircleVosList = friendCircleVos;
		final String fuid = friendCircleVosList.get(0).getUid();
		for (IMuserInfoVo ui : application.getListIMuserInfoVos()) {
			if (!fuid.equals(ui.getUid())) {
				continue;
			}
			// A cache hit needs no request, so the chain goes on at once.
			friendCircleVosList.get(0).setHead(ui.getHead());
			friendCircleVosList.get(0).setNickName(ui.getName());
			friendCircleVosList.get(0).setBackground(ui.getBackground());
			tempList.add(friendCircleVosList.get(0));
			friendCircleVosList.remove(0);
			if(friendCircleVosList.size()>0){
				getUserInfo(friendCircleVosList);
			}else{
				// The last post appends the page. On a first page (empty cursor) the top showid is
				// stored under the per-user key; then the cursor moves to the last post. A page
				// with showids 90 down to 85 stores 90 and leaves the cursor at 85.
				listAdapter.addList(tempList);
				if(TextUtils.isEmpty(selectshowid)){
					Editor editor = sharedPreferences.edit();
					editor.putString(FRIENDGETMAXSHOWID_KEY+uid, tempList.get(0).getShowid());
					editor.commit();
				}
				selectshowid = tempList.get(tempList.size()-1).getShowid();
				tempList.clear();
				stopLoad();
				isReving = false;
			}
			return;
		}

		// Offline, the chain stops: posts already moved to tempList are not appended, and the
		// loading state is cleared.
		if (!NetworkUtils.isConnected(this)) {
			showToast(getResources().getString(R.string.toast_network));
			stopLoad();
			isReving = false;
		} else {
			PaintApi api = new PaintApi();
			api.GetUserInfoAction(fuid, new ClientAjaxCallback() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					String data = ErrorCode.getData(getBaseContext(), t);
					try {
						// An empty data body stops the chain the same way, leaving the page
						// unappended.
						if (TextUtils.isEmpty(data)) {
							stopLoad();
							isReving = false;
						} else {
							String revString = data;
							// On "0" or "[]" the post is still appended, only without author head,
							// name or background.
							if (!TextUtils.isEmpty(revString)&& !revString.equals("0") && !revString.equals("[]")) {
									JSONObject jsonObject = JSON.parseObject(revString);
									IMuserInfoVo iMuserInfoVo = JSON.toJavaObject(jsonObject, IMuserInfoVo.class);
									friendCircleVosList.get(0).setHead(iMuserInfoVo.getHead());
									friendCircleVosList.get(0).setNickName(iMuserInfoVo.getName());
									friendCircleVosList.get(0).setBackground(iMuserInfoVo.getBackground());
									application.AddIMuserInfoVos(iMuserInfoVo);
							}
							tempList.add(friendCircleVosList.get(0));
							friendCircleVosList.remove(0);
							if(friendCircleVosList.size()>0){
								getUserInfo(friendCircleVosList);
							}else{
								listAdapter.addList(tempList);
								if(TextUtils.isEmpty(selectshowid)){
									Editor editor = sharedPreferences.edit();
									editor.putString(FRIENDGETMAXSHOWID_KEY+uid, tempList.get(0).getShowid());
									editor.commit();
								}
								selectshowid = tempList.get(tempList.size()-1).getShowid();
								tempList.clear();
								stopLoad();
								isReving = false;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						stopLoad();
						isReving = false;
					}
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					stopLoad();
					isReving = false;
				}
			});
		}
	}
	
	/**
	 * Holds the sub-views of one comment row so recycled rows skip repeated findViewById calls.
	 */
	static class  ComViewHolder{
		LinearLayout linearLayout;
		TextView comcontentname;
		TextView tip;
		TextView opname;
		TextView comcontent;
		public static ComViewHolder getInstance(View view) {
			ComViewHolder comviewHolder = new ComViewHolder();
			comviewHolder.linearLayout = (LinearLayout) view.findViewById(R.id.comcontent_line);
			comviewHolder.comcontentname = (TextView) view.findViewById(R.id.comcontent_name);
			comviewHolder.tip = (TextView) view.findViewById(R.id.tip);
			comviewHolder.opname = (TextView) view.findViewById(R.id.op_name);
			comviewHolder.comcontent = (TextView) view.findViewById(R.id.comcontent_text);
			return comviewHolder;
		}
	}
	/**
	 * Lists one post's comments inside a main-list row; index is that post's position in
	 * listAdapter and becomes comment_index when the user replies, so the right post is refreshed
	 * afterwards.
	 */
	class MyComAdapter extends BaseAdapter{
		private int index;
		private List<CommentVo> list;
		public MyComAdapter(Context context, List<CommentVo> list,int index)
		{
			this.list = list;
			this.index = index;
		}
		@Override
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
		
		public void removeObject(CommentVo t){
			list.remove(t);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ComViewHolder comviewHolder = null;
			if (convertView != null) {
				comviewHolder = (ComViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.babycircle_comcontent_item, null);
				comviewHolder = ComViewHolder.getInstance(convertView);
				convertView.setTag(comviewHolder);
			}
			ComViewHolderInit(comviewHolder);
			final CommentVo commentVo = list.get(position);
			final String nameString = commentVo.getNickName();
			final String uidString = commentVo.getUid();
			String opuid = commentVo.getOpuid();
			String opnickname = commentVo.getOpnickname();
			String contentString = commentVo.getComContents();
			//1是昵称,2是"回复",3是被回复人,4是内容
			int [] num  = new int [4];
			String temp;
			if(TextUtils.isEmpty(nameString)){
				temp = "*";
				num[0] = 1;
			}else{
				num[0] = nameString.length();
				temp = nameString;
			}
			if(TextUtils.isEmpty(opuid)){
				num[2] = 2;
				temp = temp+": ";
			}else{
				if(TextUtils.isEmpty(opnickname)){
					num[1] = 2;
					num[2] = 3;
					temp = temp+"回复*: ";
				}else{
					num[1] = 2;
					num[2] = 2+opnickname.length();
					temp = temp+"回复"+opnickname+": ";
				}
			}
			if(!TextUtils.isEmpty(contentString)){
				num[3] = contentString.length();
				temp = temp+contentString;
			}
			SpannableStringBuilder builder = new SpannableStringBuilder(temp);
			// start adds up segment lengths in the order they were appended to temp; zero-length
			// segments are skipped so each span lines up with its text.
			int start = 0;
			if(num[0]!=0){
				// The name and reply-target segments get the fixed colour rgb(87, 107, 149); the
				// "回复" word and the content use the my_black resource.
				builder.setSpan(new ForegroundColorSpan(Color.rgb(87, 107, 149)), start, start+num[0], Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
				start = start+num[0];
			}
			if(num[1]!=0){
				builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_black)), start, start+num[1], Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				start = start+num[1];
			}
			if(num[2]!=0){
				builder.setSpan(new ForegroundColorSpan(Color.rgb(87, 107, 149)), start, start+num[2], Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
				start = start+num[2];
			}
			if(num[3]!=0){
				builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_black)), start, start+num[3], Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				start = start+num[3];
			}

			comviewHolder.comcontent.setText(builder);
			comviewHolder.linearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping one's own comment offers deletion; tapping anyone else's opens the
					// input as a reply to that person.
					if(uid.equals(commentVo.getUid())){
				    	new AlertDialog.Builder(context).setMessage("确定删除此条评论吗?").setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The delete request is sent and the row removed at once without
								// waiting for the server; listAdapter is also notified so the
								// outer row is redrawn.
								DeleteData.DeleteComment(CircleActivity.this, 1, uid, commentVo.getId());
								removeObject(commentVo);
								listAdapter.notifyDataSetChanged();
							}
						}).setNegativeButton("取消",new DialogInterface.OnClickListener()  {
							@Override
							public void onClick(DialogInterface dialog, int which) {}
						}).show();
					}else{
						comment_index = index;
						commentInput.setVisibility(View.VISIBLE);
						editInput.setText("");
						if(TextUtils.isEmpty(nameString)){
							editInput.setHint("回复*:");
						}else{
							editInput.setHint("回复"+nameString+":");
						}
						editInput.requestFocus();
						editInput.setFocusable(true);
						editInput.setFocusableInTouchMode(true);
						popupInputMethodWindow(editInput);
						// The send listener is replaced each time the input opens, so a send
						// always goes to the comment tapped most recently.
						btnSend.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								String editString = editInput.getText().toString().trim();
								if(TextUtils.isEmpty(editString)){
									editInput.setText("");
									showToast("评论内容不能为空");
								}else{
									editInput.setText("");
									commentInput.setVisibility(View.GONE);
									comment_type = 2;
									comment_val = editString;
									// A reply sends the tapped comment's resId together with its
									// author's uid and name as the reply target.
									addFriendComment(commentVo.getResId(), editString, uidString, nameString);
									InputMethodManager inputManager = (InputMethodManager) editInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
									inputManager.hideSoftInputFromWindow(editInput.getWindowToken(), 0);
								}
							}
						});
					}
				}
			});
			return convertView;
		}
	
	}
	/**
	 * 重新获取某条动态的评论
	 * @param index 动态在列表中的位置
	 * @param type 1表示提交评论后刷新,失败时本地刷新
	 */
	public void getFriendCommentList(final int index,final int type){
		final int curindex = index;
		FriendCircleVo friendCircleVo = listAdapter.getItem(index);
		PaintApi api = new PaintApi();
		api.getDynamicCommentListAction(this, friendCircleVo.getShowid(), new ClientAjaxCallback() {
			
			@Override
			public void onStart() {
				super.onStart();
				if(type == 1){
					getWaitDialog().setMessage("提交成功,正在刷新...");
					getWaitDialog().setCanceledOnTouchOutside(false);
					getWaitDialog().show();
				}
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if(type == 1){
					getWaitDialog().cancel();
					isReving = false;
				}
				String data = ErrorCode.getData(getBaseContext(), t);
				if (TextUtils.isEmpty(data)) {
					if(type == 1){
						RefreshComment();
					}
				} else {
					String revString = data;
					if (!TextUtils.isEmpty(revString)&& !revString.equals("[]") && !revString.equals("0")) {
							try{
								List<CommentVo> commentVos_list = JSON.parseArray(revString, CommentVo.class);
								List<CommentVo> temp_list = new ArrayList<CommentVo>();
								String likeString = null;
								List<String> loginNameList = new ArrayList<String>();
								for(CommentVo commentVo:commentVos_list){
									// A null comment text throws here and lands in the catch
									// below, which for type 1 falls back to RefreshComment.
									String comContents = commentVo.getComContents().replace("<br>", "\n");
									commentVo.setComContents(comContents);
									String uidString = commentVo.getUid();
									String nickName = commentVo.getNickName();
									String loginName = commentVo.getUid();
									if(!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(uidString)){
										if(commentVo.getComContents().equals("goodComment2014")){
											if(!loginNameList.contains(loginName)){
												if(TextUtils.isEmpty(likeString)){
													likeString = nickName;
												}else{
													likeString = likeString+"、"+nickName;
												}
												loginNameList.add(loginName);
											}
										}else{
											temp_list.add(commentVo);
										}
									}
								}
								// The position is checked again because a refresh may have shrunk
								// the list while the request was out.
								if(listAdapter.getCount()>curindex){
									listAdapter.getItem(curindex).setComment_like(likeString);
									listAdapter.getItem(curindex).setComment_loginnameList(loginNameList);
									listAdapter.getItem(curindex).setListcommentVos(temp_list);
									listAdapter.notifyDataSetChanged();
								}
							}catch(Exception e){
								e.printStackTrace();
								Logger.v("xdyLog.Rev", "评论信息解析异常");
								if(type == 1){
									RefreshComment();
								}
							}
					}else{
						if(type == 1){
							RefreshComment();
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				Logger.v("xdyLog.Rev", "获取评论信息失败");
				if(type == 1){
					getWaitDialog().cancel();
					isReving = false;
					RefreshComment();
				}
			}
		});
		
	}
	
	/**
	 * 本地刷新评论,comment_type 0是点赞,2是评论或回复
	 */
	private void RefreshComment(){
		try{
			Logger.v("xdyLog.Rev", "刷新失败,本地刷新");
			if(comment_type == 0){
				//点赞
				
				String likeString = listAdapter.getItem(comment_index).getComment_like();
				List<String> loginnameList = new ArrayList<String>();
				if(TextUtils.isEmpty(likeString)){
					likeString = nickname;
					loginnameList.add(uid);
				}else{
					// An existing like string "A" becomes "A、" plus the user's nickname, and the
					// user's uid is added to the post's liker list so the icon then shows the post
					// as liked.
					likeString = likeString+"、"+nickname;
					loginnameList = listAdapter.getItem(comment_index).getComment_loginnameList();
					loginnameList.add(uid);
				}
				listAdapter.getItem(comment_index).setComment_like(likeString);
				listAdapter.getItem(comment_index).setComment_loginnameList(loginnameList);
				listAdapter.notifyDataSetChanged();
					
			}else if(comment_type == 2){
				//评论或回复
				List<CommentVo> commentVoList = new ArrayList<CommentVo>();
				// The local comment has no uid, so MyComAdapter never offers it for deletion;
				// tapping it opens a reply instead.
				CommentVo commentVo = new CommentVo();
				commentVo.setLoginName(loginname);
				commentVo.setNickName(nickname);
				commentVo.setComContents(comment_val);
				commentVoList = listAdapter.getItem(comment_index).getListcommentVos();
				commentVoList.add(commentVo);
				listAdapter.getItem(comment_index).setListcommentVos(commentVoList);
				listAdapter.notifyDataSetChanged();
					
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 删除朋友圈
	 * @param vo 
	 */
	public void DeleteFriendCircle(final FriendCircleVo vo){
		PaintApi api = new PaintApi();
		api.deleteDynamicAction(this, vo.getShowid(), new ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if(!ErrorCode.isError(CircleActivity.this, t)){
					listAdapter.removeObject(vo);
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
	 * 朋友圈点赞评论
	 * @param resId 帖子ID
	 * @param comContent 评论内容
	 * @param opuid 被回复人ID
	 * @param opnickname 被回复人昵称
	 */
	public void addFriendComment(String resId,String comContent,String opuid,String opnickname){
		if(!checkNetWork()){
			isReving = false;
		}else{
			isReving = true;
			PaintApi api = new PaintApi();
			api.AddComentDynamicAction(this, uid, "5", opuid, opnickname, resId, comContent, null, new ClientAjaxCallback() {
				@Override
				public void onStart() {
					super.onStart();
					getWaitDialog().setMessage("正在提交,请稍候...");
					getWaitDialog().setCanceledOnTouchOutside(false);
					getWaitDialog().show();
				}
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					getWaitDialog().cancel();
					isReving = false;
					// On success the server's desc text is preferred over the local toast, and the
					// post is then refetched with type 1 so the new like or comment appears.
					if(!ErrorCode.isError(CircleActivity.this, t)){
						 String desc = ErrorCode.getDataEx(CircleActivity.this, t, "desc");
						 if(TextUtils.isEmpty(desc)){
							 if(comment_type == 0){
								 showToast("点赞成功!");
							 }else if(comment_type == 2){
									showToast("评论成功!");
							}
						 }else{
							 showToast(desc);
						 }
						 getFriendCommentList(comment_index,1);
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
	}
	
	/**
	 * Shows the soft keyboard 100 ms later, which gives the focus changes made just before the
	 * call time to apply.
	 */
	private void popupInputMethodWindow(final EditText editText)
    {
        Handler handler = new Handler();
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        };
        handler.postDelayed(runnable, 100);
    }
	
	//为弹出窗口实现监听类 
	private OnClickListener itemsOnClick = new OnClickListener(){
	
	        public void onClick(View v) {
	            menuWindow.dismiss();
	            switch (v.getId()) {
	        	case R.id.btn_add_to_growth:
	        		Intent intent = new Intent(CircleActivity.this, AddPhotoActivity.class);
	        		intent.putExtra("tag", "0");
					startActivityForResult(intent,EDITBACKREQUEST_CODE);
	        		break;
	            default:
	                break;
	            }
	        }
	 };
	
	 /**
	  * Handles the like/comment window opened by a row's comment icon; it relies on comment_index
	  * having been set by that click.
	  */
	 private OnClickListener changecommentClickListener = new OnClickListener() {		 
		 
        @Override
        public void onClick(View v) {
        	changecommentWindow.dismiss();
        	int curindex = comment_index;
            switch (v.getId()) {
            case  R.id.comment_like_linearlayout:
            	//点赞
                Logger.v("xdyLog.Click", "点赞第"+curindex+"条");
                comment_type = 0;
                // comment_type and comment_val are set before sending so both the toast and the
                // RefreshComment fallback treat this as a like.
                comment_val = "goodComment2014";
                addFriendComment(listAdapter.getItem(comment_index).getShowid(),"goodComment2014",null,null);
                break;
            case  R.id.comment_linearlayout:
            	//评论
            	Logger.v("xdyLog.Click", "开始评论第"+curindex+"条");
            	commentInput.setVisibility(View.VISIBLE);
				editInput.setText("");
				editInput.setHint("评论");
				editInput.requestFocus();
				editInput.setFocusable(true);
				editInput.setFocusableInTouchMode(true);
				popupInputMethodWindow(editInput);
				btnSend.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String editString = editInput.getText().toString().trim();
						if(TextUtils.isEmpty(editString)){
							editInput.setText("");
							showToast("评论内容不能为空");
						}else{
							editInput.setText("");
							commentInput.setVisibility(View.GONE);
							comment_type = 2;
							comment_val = editString;
							// A top-level comment sends null reply target fields, which
							// MyComAdapter later shows as "name: text" with no reply part.
							addFriendComment(listAdapter.getItem(comment_index).getShowid(),editString,null,null);
							InputMethodManager inputManager = (InputMethodManager) editInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(editInput.getWindowToken(), 0);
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
     * Recreated on each comment-icon click, with the "已赞" label when the current uid is already
     * among the likers.
     */
    private ChangeCommentWindow changecommentWindow;
	/**
	 * 主界面适配器
	 */
	class MyAdapter extends ObjectBaseAdapter<FriendCircleVo>{
		@Override
		public void addList(List<FriendCircleVo> lists) {
			// A null list is ignored; otherwise the posts are appended and the list redrawn.
			if(lists!=null){
				this.getLists().addAll(lists);
				this.notifyDataSetChanged();
			}
		}
		@Override
		public void addObject(FriendCircleVo t) {
			// Appends without notifying, so the caller must call notifyDataSetChanged itself.
			this.lists.add(t);
		}
		@Override
		public FriendCircleVo getItem(int position) {
			return super.getItem(position);
		}
		public List<FriendCircleVo> getLists() {
			return this.lists;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.circle_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}

			// Recycled rows are reset first because bindView only turns on the parts that a post's
			// type needs.
			ViewHolderInit(viewHolder);
			// An exception while binding is only printed, leaving that row partly filled.
			try {
				bindView(viewHolder, position,convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
		
		private void bindView(final ViewHolder viewHolder, int position,View convertView) 
		{
			// The position is captured for the click handlers; it becomes comment_index and the
			// comment adapter's index.
			final int id = position;
			final FriendCircleVo friendCircleVo = getItem(position);
			String tempString = friendCircleVo.getHead();
			String nameString;
			if (TextUtils.isEmpty(tempString)) {
				viewHolder.headImg.setImageResource(R.drawable.default_avatar);
			} else {
				finalBitmap.display(viewHolder.headImg, tempString);
			}
			tempString = friendCircleVo.getNickName();
			if(TextUtils.isEmpty(tempString)){
				viewHolder.userName.setText("");
			}else{
				viewHolder.userName.setText(tempString);
			}
			nameString = friendCircleVo.getName();
			if(!TextUtils.isEmpty(nameString)){
				viewHolder.tip.setVisibility(View.VISIBLE);
				viewHolder.tip.setText(nameString);
			}
			
			//时间
			tempString = friendCircleVo.getCre_time();
			if(!TextUtils.isEmpty(tempString)){
				// Three zeros are appended to the time string before formatting, which makes the
				// value a thousand times larger; "12" becomes "12000".
				viewHolder.time.setText(TextdescTool.timeDifference(tempString+"000"));
			}else{
				viewHolder.time.setText("");
			}
			//删除
			if(uid.equals(friendCircleVo.getUid())){
				viewHolder.delete.setVisibility(View.VISIBLE);
				viewHolder.delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(context)
						.setMessage("确定删除此条信息吗?")
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								DeleteFriendCircle(friendCircleVo);
							}
						})
						.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {}
						}).show();
					}
				});
				
			}else{
				viewHolder.delete.setVisibility(View.GONE);
			}
			//评论
			String comcontent_like = friendCircleVo.getComment_like();
			List<CommentVo> commentVos_list =  friendCircleVo.getListcommentVos();
			// The whole comment block hides when there are no likes and no comments; the comment
			// list must be non-null, which JsonFirendCircle always sets.
			if(TextUtils.isEmpty(comcontent_like) && commentVos_list.size()<=0){
				viewHolder.comcontents_linearlayout.setVisibility(View.GONE);
			}else{
				viewHolder.comcontents_linearlayout.setVisibility(View.VISIBLE);
				if(TextUtils.isEmpty(comcontent_like)){
					viewHolder.comcontents_like_linearlayout.setVisibility(View.GONE);
				}else{
					viewHolder.comcontents_like_linearlayout.setVisibility(View.VISIBLE);
					viewHolder.comcontents_like_name.setText(comcontent_like);
				}
				if(commentVos_list.size()<=0){
					viewHolder.comcontents_list.setVisibility(View.GONE);
				}else{
					viewHolder.comcontents_list.setVisibility(View.VISIBLE);
					// A new comment adapter is made on every bind, tied to this row's position.
					MyComAdapter myComAdapter = new MyComAdapter(CircleActivity.this, commentVos_list,id);
					viewHolder.comcontents_list.setAdapter(myComAdapter);
				}
			}
			//显示
			int itype = 0;
			String typeString = friendCircleVo.getType();
			try {
				// A missing or non-numeric type leaves itype at 0, which falls through to the
				// text-and-picture branch.
				itype = Integer.parseInt(typeString);
			} catch (Exception e) {
				Logger.v("xdyLog.Error", "类型错误:"+typeString);
				e.printStackTrace();
			}
			final String contentString = friendCircleVo.getVal();
			// Type 5 shows a fixed push notice and opens the post's val in SystemInfoShowWebView
			// with type 5.
			if(itype == 5){
				Logger.v("xdyLog.Show", "宝宝评估,类型:"+itype);
				viewHolder.tip.setVisibility(View.VISIBLE);
				viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
				viewHolder.share_linearlayout.setVisibility(View.VISIBLE);
				viewHolder.tip.setText("收到了一个推送");
     		   	viewHolder.share_content.setText("这是一条宝宝评估信息，点击查看详情");
			    viewHolder.share_linearlayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(CircleActivity.this,SystemInfoShowWebView.class);
	        			i.putExtra("data", friendCircleVo.getVal());
	        			i.putExtra("type", 5);
	        			startActivity(i);
					}
				});
			}else if(itype>=21 && itype<=30){
				//分享
				final int share_type = itype;
				Logger.v("xdyLog.Show", "推送分享,类型:"+share_type);
        		viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
        		viewHolder.share_linearlayout.setVisibility(View.VISIBLE);
        		viewHolder.share_image.setImageDrawable(null);
        		viewHolder.tip.setVisibility(View.VISIBLE);
        		viewHolder.tip.setText("分享了一条信息");
				switch(itype){
        		   case 21:
        	   			//食谱
        			   viewHolder.share_content.setText("这是一条食谱信息，点击查看详情");
        			   break;
        		   case 23:
        			   //教师点评
        			   viewHolder.share_content.setText("这是一条教师点评信息，点击查看详情");
        			   break; 
        		   case 24:
        			   //投票
        			   viewHolder.share_content.setText("这是一条投票信息，点击查看详情");
        			   break; 
        		   case 25:
        			   //资讯推送
        			   viewHolder.share_content.setText("这是一条资讯推送信息，点击查看详情");
        			   break;
        		   case 26:
        			   //教学信息
        			   viewHolder.share_content.setText("这是一条教学信息，点击查看详情");
        			   break;
        		   case 27:
        			   //教师通知
        			   viewHolder.share_content.setText("这是一条教师通知，点击查看详情");
        			   break;
        		   case 28:
        			   //考勤接送
        			   viewHolder.share_content.setText("这是一条考勤接送信息，点击查看详情");
        			   break;
        		   case 30:
        			 //宝宝评估
        			   viewHolder.share_content.setText("这是一条宝宝评估信息，点击查看详情");
        			   break;
        		   default:
        			   viewHolder.share_content.setText("这是一条信息，点击查看详情");
        			   break; 
        		}
				final String valString = friendCircleVo.getVal();
        		viewHolder.share_linearlayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 switch(share_type){
	        			   case 21:
	        		   			//食谱
	        				   	Intent i = new Intent(CircleActivity.this,BabyWeekRecipeDetail.class);
	        	    			i.putExtra("data", valString);
	        	    			i.putExtra("type", share_type);
	        	    			startActivity(i);
	        				   break;
	        			   case 23:
	        				   //教师点评
	        				   Intent intent1 = new Intent(CircleActivity.this,SystemInfoShowWebView.class);
	        				   intent1.putExtra("data", valString);
		        			   intent1.putExtra("type", share_type);
		        			   startActivity(intent1);
	        				   break; 
	        			   case 24:
	        				   //投票
	        				   Intent intent = new Intent(CircleActivity.this,VoteBehaceActivity.class);
	                           intent.putExtra("tag", 1);
	                           intent.putExtra("data", valString);
	                           startActivity(intent);
	        				   break; 
	        			   case 25:
	        				   //资讯推送
	        				   Intent intent11111 = new Intent(CircleActivity.this,SystemInfoShowWebView.class);
	        				   intent11111.putExtra("data", valString);
	        				   intent11111.putExtra("type", share_type);
	                   		   startActivity(intent11111);
	        				   break;
	        			   case 26:
	        				   //教学信息
	        				   Intent intent11 = new Intent(CircleActivity.this,SystemInfoShowWebView.class);
	        				   intent11.putExtra("data", valString);
	        				   intent11.putExtra("type", share_type);
	                    	   startActivity(intent11);
	        				   break;
	        			   case 27:
	        				   //教师通知
	        				   Intent intent111 = new Intent(CircleActivity.this,SystemInfoShowWebView.class);
	        				   intent111.putExtra("data", valString);
	        				   intent111.putExtra("type", share_type);
	        				   startActivity(intent111);
	        				   break;
	        			   case 28:
	        				   //考勤接送
	        				   Intent intent1111 = new Intent(CircleActivity.this, SafeSchoolDetailActivity.class);
	                		   intent1111.putExtra("data", valString);
	                		   startActivity(intent1111);
	        				   break;
	        			   case 30:
	        				   //宝宝评估
	        				   Intent intent111111 = new Intent(CircleActivity.this,SystemInfoShowWebView.class);
	        				   intent111111.putExtra("data", valString);
	        				   intent111111.putExtra("type", share_type);
	        	    		   startActivity(intent111111);
	        				   break;
	        		   }
					}
				});
			}else{
				//文字图片
				if(!TextUtils.isEmpty(contentString)){
					viewHolder.content.setVisibility(View.VISIBLE);
					viewHolder.content.setText(contentString);
					viewHolder.content.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
		    				Intent intent = new Intent(CircleActivity.this, ContentDetailActivity.class);
		    				intent.putExtra("title", "查看全文");
		    				intent.putExtra("content", contentString);
		    				startActivity(intent);
						}
					});
				}
				String pics = friendCircleVo.getUrl();
				if(!TextUtils.isEmpty(pics)){
					// Media URLs are joined with "#". A url made only of "#" splits into zero
					// pieces and takes the no-picture path below.
					String [] picArray = pics.split("#");
					int size = picArray.length;
					// Types 1 and 6 treat the first URL as a video that opens in
					// VideoPlayActivity; any further URLs are ignored.
					if(itype == 1 || itype == 6){
						//视频
						if(size>0){
						   final String urlString = picArray[0];
						   Logger.v("xdyLog.Show", "视频url:"+urlString);
			    		   viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
			    		   viewHolder.video_image.setVisibility(View.VISIBLE);
		    			   viewHolder.video_image.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(CircleActivity.this, VideoPlayActivity.class);
			    				intent.putExtra("url", urlString);
			    				startActivity(intent);
							}
						});
						}
					}else{
						if(size<=0){
			    			//没有图片
			    			viewHolder.onlyone_image.setImageDrawable(null);
						}else if(size ==1){
							//一张图片
							final String urlString = picArray[0];
			    			viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
			    			viewHolder.onlyone_image.setVisibility(View.VISIBLE);
			    			finalBitmap.display(viewHolder.onlyone_image, urlString);
			    			viewHolder.onlyone_image.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									List<String> urllist = new ArrayList<String>();
			    					urllist.add(urlString);
			    					Intent intent = new Intent(CircleActivity.this, PicShowActivity.class);
									intent.putExtra("list", (Serializable)urllist);
									startActivity(intent);
								}
							});
			    		}else{
			    			//多张图片
			    			List<String> urlList = new ArrayList<String>();
			    			// Collection stops at the first empty piece, so "a##b" yields only
			    			// "a"; the log still reports the raw piece count.
			    			for (int i = 0; i < size; i++) {
			    				if(TextUtils.isEmpty(picArray[i])){
			    					break;
			    				}
			    				urlList.add(picArray[i]);
							}
			    			Logger.v("xdyLog.Show", "多图,张数:"+size);
			    			viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
			    			viewHolder.multiple_image.setVisibility(View.VISIBLE);
			    			MultPhotoAdapter multPhotoAdapter = new MultPhotoAdapter(CircleActivity.this,urlList);
			    			viewHolder.multiple_image.setAdapter(multPhotoAdapter);
			    		}
					}
				}
			}
			//点击头像
			viewHolder.headImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String userId = friendCircleVo.getUid();
					Intent intent = new Intent(CircleActivity.this, CircleFriendActivity.class);
					intent.putExtra("uid", userId);
					intent.putExtra("nickname", friendCircleVo.getNickName());
					intent.putExtra("head", friendCircleVo.getHead());
					intent.putExtra("background",friendCircleVo.getBackground());
					startActivityForResult(intent,DELETEQUEST_CODE);
				}
			});
			//点击昵称
			viewHolder.userName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String userId = friendCircleVo.getUid();
					Intent intent = new Intent(CircleActivity.this, CircleFriendActivity.class);
					intent.putExtra("uid", userId);
					intent.putExtra("nickname", friendCircleVo.getNickName());
					intent.putExtra("head", friendCircleVo.getHead());
					intent.putExtra("background", friendCircleVo.getBackground());
					startActivityForResult(intent,DELETEQUEST_CODE);
				}
			});
			//点赞评论
    		viewHolder.ImgBtnComment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//点击图标
					if(!TextUtils.isEmpty(type)){
						// The row position is stored before the window opens, and any open comment
						// input is closed so a later send cannot go to a different post.
						comment_index = id;
						editInput.setText("");
		    			commentInput.setVisibility(View.GONE);
		    			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		    			inputManager.hideSoftInputFromWindow(editInput.getWindowToken(),0);
	    				final int curindex = comment_index;
	    				Logger.v("xdyLog.Click", "开始点评第"+curindex+"条");
                		boolean isLick = false;
	    				String isLikeString = null;
            			// The liker list holds uids; finding the current uid passes "已赞" to the
            			// window, otherwise null is passed.
            			List<String> comment_loginnameList = listAdapter.getItem(comment_index).getComment_loginnameList();
    					for(String loginnameString:comment_loginnameList){
	    					if(loginnameString.equals(uid)){
            					isLick = true;
	    						break;
	    					}
	    				}
    					if(isLick){
    						isLikeString = "已赞";
    					}
            			changecommentWindow = new ChangeCommentWindow(CircleActivity.this, changecommentClickListener,isLikeString);
            			// The window is anchored under the icon and shifted by -400 and -75
            			// pixels.
            			changecommentWindow.showAsDropDown(v,-400,-75);
					}else{
						//判断是否有班级
						showToast("亲,您还未加入班级,暂时无法体验!");
					}
				}
			});
    		
    		//转载
    		viewHolder.share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(TextUtils.isEmpty(type)){
						showToast("亲,您还未加入班级,暂时无法体验!");
					}else{
		    			// The post's fields are saved so the share dialog and later activity
		    			// results can use them.
		    			zhuanzai_contentString = friendCircleVo.getVal();
		    	   		zhuanzai_urlString = friendCircleVo.getUrl();
		    	   		zhuanzai_type = friendCircleVo.getType();
		    	   		zhuanzai_fuid = friendCircleVo.getUid();
		    	   		zhuanzai_resid = friendCircleVo.getShowid();
		    	   		String [] btnStrings = null;
		    	   		// The buttons depend on the user's type: "1", "3" and "11" get two
		    	   		// buttons, "2" gets a third only for posts of type "0" or "1", and any
		    	   		// other value shows the no-class toast and stops.
		    	   		if(type.equals("1")){
		    	   			btnStrings = new String[]{"转载","取消"};
		    	   		}else if(type.equals("2")){
		    	   			if(zhuanzai_type.equals("0") || zhuanzai_type.equals("1")){
		    	   				btnStrings = new String[]{"转载","分享到成长档案","取消"};
		    	   			}else{
		    	   				btnStrings = new String[]{"转载","取消"};
		    	   			}
		    	   		}else if(type.equals("3") || type.equals("11")){
		    	   			btnStrings = new String[]{"转载","取消"};
		    	   		}
		    	   		else{
		    	   			showToast("亲,您还未加入班级,暂时无法体验!");
		    	   			return;
		    	   		}
		    	   		final DialogMultSelect dialogMultSelect = new DialogMultSelect(context, "选择操作", btnStrings);
		    	   		dialogMultSelect.show();
		    	   		// i tracks button positions in the dialog: 0 is always the first button,
		    	   		// and cancel is always last, at 1 or 2.
		    	   		int i = 0;
		    	   		dialogMultSelect.getBtnButton(i).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Logger.v("xdyLog.Click", "点击了转载");
								dialogMultSelect.dismiss();
								ZhuanZai.ToFriend(CircleActivity.this, 1, uid, zhuanzai_fuid, zhuanzai_resid, zhuanzai_type, zhuanzai_urlString, zhuanzai_contentString, null);
							}
						});
		    	   		if(type.equals("2")){
		    	   			if(zhuanzai_type.equals("0") || zhuanzai_type.equals("1")){
		    	   				i++;
				    	   		dialogMultSelect.getBtnButton(i).setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialogMultSelect.dismiss();
										Logger.v("xdyLog.Click", "点击了分享到成长档案");
										studentVoList = userInfoVo.getStudentList();
										// Exactly one student is shared to directly; none, several
										// or a null list go through ChildrenListActivity, whose
										// result arrives under SELECTCHILDRENREQUEST_CODE.
										if(studentVoList!=null && studentVoList.size() == 1){
												sid = studentVoList.get(0).getSid();
												final ClassGrowthShareInfo info = new ClassGrowthShareInfo(context, zhuanzai_contentString);
												info.getShareTitle().setText("分享到成长档案");
												info.getBtnShare().setText("分享");
												info.show();
												info.getBtnCancle().setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														info.dismiss();
													}
												});
												info.getBtnShare().setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														 zhuanzai_contentString = info.getTextShare().getText().toString();
														 ZhuanZai.ToGrowth(CircleActivity.this, 1, uid, sid, zhuanzai_fuid, zhuanzai_resid, zhuanzai_type, zhuanzai_urlString, zhuanzai_contentString);
														 info.dismiss();
													}
												});
										}else{
												Intent intent = new Intent(CircleActivity.this, ChildrenListActivity.class);
												intent.putExtra("data", 3);
												startActivityForResult(intent, SELECTCHILDRENREQUEST_CODE);
										}
									}
								});
		    	   			}
		    	   		}
		    	   		i++;
		    	   		dialogMultSelect.getBtnButton(i).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Logger.v("xdyLog.Click", "点击了取消");
								dialogMultSelect.dismiss();
							}
						});
					}
				}
			});
		}
		
	}

	/**
	 * Returns the row's optional parts to hidden and clears the tip text, so each bind starts from
	 * the same state.
	 */
	public static void ViewHolderInit(ViewHolder viewHolder){
		viewHolder.tip.setText("");
		viewHolder.content.setVisibility(View.GONE);
		viewHolder.image_relativelayout.setVisibility(View.GONE);
		viewHolder.share_linearlayout.setVisibility(View.GONE);
		viewHolder.onlyone_image.setVisibility(View.GONE);
		viewHolder.video_image.setVisibility(View.GONE);
		viewHolder.multiple_image.setVisibility(View.GONE);
		viewHolder.comcontents_like_linearlayout.setVisibility(View.GONE);
	}
	/**
	 * Clears the comment row's name, tip and target texts; the content text is always set again in
	 * getView.
	 */
	public static void ComViewHolderInit(ComViewHolder comviewHolder){
		comviewHolder.comcontentname.setText("");
		comviewHolder.tip.setText("");
		comviewHolder.opname.setText("");
	}
	/**
	 * Holds every sub-view of a feed row, looked up once when the row is inflated.
	 */
	static class ViewHolder {
		public ImageView headImg;
		public TextView userName;
		public TextView tip;
		public TextView content;
		public RelativeLayout image_relativelayout;
		public LinearLayout share_linearlayout;
		public ImageView share_image;
		public TextView share_content;
		public ImageView onlyone_image;
		public ImageView video_image;
		public GridView multiple_image;
		public TextView time;
		public TextView address;
		public TextView delete;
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
			viewHolder.comcontents_linearlayout = (LinearLayout) view.findViewById(R.id.comcontents_linearLayout);
			viewHolder.comcontents_like_linearlayout = (LinearLayout) view.findViewById(R.id.comcontents_like_linearLayout);
			viewHolder.comcontents_like_name = (TextView) view.findViewById(R.id.comcontents_like_name);
			viewHolder.comcontents_list = (ListView) view.findViewById(R.id.comcontents_list);
			viewHolder.ImgBtnComment = (ImageButton) view.findViewById(R.id.addcontent);
			viewHolder.line = view.findViewById(R.id.line_layout);
			viewHolder.share = (ImageButton) view.findViewById(R.id.share);
			return viewHolder;
		}
	}
	static class MultViewHolder {
		ImageView imageView;
		public static MultViewHolder getInstance(View view) {
			MultViewHolder multViewHolder = new MultViewHolder();
			multViewHolder.imageView = (ImageView) view.findViewById(R.id.ItemImage);
			return multViewHolder;
		}
	}
	/**
	 * Grid adapter for posts with several pictures; tapping a cell opens PicShowActivity with the
	 * full list and the tapped index.
	 */
	class MultPhotoAdapter extends BaseAdapter{
		private List<String> urllist;
		
		public MultPhotoAdapter(Context context, List<String> list)
		{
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
			ImageView  iv;
			if (convertView == null) {
				convertView = View.inflate(CircleActivity.this,R.layout.multiplephoto_item,null);
				iv = (ImageView) convertView.findViewById(R.id.ItemImage);
				//解决图片拉伸问题
					iv.setScaleType(ScaleType.CENTER_CROP);
				convertView.setTag(iv);
			}else {
				iv = (ImageView)convertView.getTag();
			}
			//避免重复加载同一位置的图片
			if(parent.getChildCount() == position){
				String urlString = urllist.get(position);
					try {
							finalBitmap.display(iv, urlString);

					} catch (Exception e) {
						e.printStackTrace();
					}
				final int index = position;
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
    					Intent intent = new Intent(CircleActivity.this, PicShowActivity.class);
						intent.putExtra("list", (Serializable)urllist);
						intent.putExtra("index", index);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	
	}
}
