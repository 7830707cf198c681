/*
 * Lists the information items of one type, given by the "data" extra, and lets the user open,
 * delete or share each one to Wechat friends or Moments through ShareSDK. onCreate reads the user
 * and child ids and writes a default share image on a background thread. It then calls baseInit,
 * which registers the system-message receiver and builds InfomationAdapter, and that adapter fills
 * the XListView from PullInfomation's cache or by refreshing. clearStub marks this type's stored
 * records finished, both on create and on back press. Share outcomes reach handleMessage as
 * Messages whose arg1 selects the toast.
 */
package com.renlario.im.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.alibaba.fastjson.JSONObject;
import com.mob.tools.utils.UIHandler;
import com.torvalio.widget.XListView;
import com.renlario.im.app.SystemNotifiy;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.control.PromptDialog;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.FriendsCircles;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.api.PullInfomation;
import com.renlario.im.app.api.callback.IHttpObjectResult;
import com.renlario.im.app.control.DialogMultSelect;
import com.renlario.im.MyApplication;
import com.renlario.im.command.DensityUtil;
import com.renlario.im.command.TranscodingUtil;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.InfomationInfoVo;
import com.renlario.im.vo.InfomationVo;
import com.renlario.im.vo.NotifiyVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

/** 通知信息
 * 
 *
 */
public class InformationPushActivity extends BaseActivity implements Handler.Callback,PlatformActionListener{  
	/**
	 * Path of the default share image, set by initImagePath on a background thread; it stays null
	 * until that thread finishes and becomes null again if writing fails, and getShareParams
	 * passes whatever it holds.
	 */
	public static String TEST_IMAGE;
	@ViewInject(id=R.id.class_moving_list)
	private XListView listMsgView;
	private UserInfoVo userInfoVo;
	private String type ; // 身份 
	private String uid;  // 用户uid
	private final String TAG = "InformationPushActivity";
	private static final String FILE_NAME = "/share_qimingxingyry.jpg";
	private static final String END = "完成";
	private String str;
	/**
	 * After the loop in onCreate this holds the sid of the last StudentVo found, or stays null
	 * when the table is empty; addGrowth sends it.
	 */
	private String sid;     //孩子id
    private MyApplication application;
	private InfomationAdapter infomationAdapter;
	private InfomationInfoVo info;
	private FinalDb finalDb;
	private BroadcastReceiver receiver;
	private LinearLayout mainContent;
	private FriendsCircles friendsCircles ;
	private FinalDb stDB;
	/**
	 * Created while the activity is constructed, so its posted runnables run on the main thread.
	 */
	private Handler handler = new Handler();
	private PromptDialog promptDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_interactive_main);
		mainContent = (LinearLayout)findViewById(R.id.main_content);
		userInfoVo = getUserInfoVo();
		// type comes from getUserInfoVo(), while the field is then replaced by the application's
		// UserInfoVo, which supplies uid and later the per-user database.
		type=userInfoVo.getType();
		application = (MyApplication)getApplication();
	    userInfoVo = application.getUserInfoVo();
	    uid = userInfoVo.getUid();

		// Must be present: clearStub, initTitle and the adapter constructor all read it; go() is
		// the method that supplies it.
		info = (InfomationInfoVo) getIntent().getSerializableExtra("data");
		
		stDB = getFinalDb();
		List<StudentVo> stu = stDB.findAll(StudentVo.class);
		// Each pass overwrites sid, so only the last row's value survives.
		for (int i = 0; i < stu.size(); i++) {
			sid = stu.get(i).getSid();
			System.out.println("sid------" + sid);
		}
		// The SDK is initialised before any share is started and stopped again in onDestroy.
		ShareSDK.initSDK(this);
		ShareSDK.setConnTimeout(50000);
		ShareSDK.setReadTimeout(100000);
	 	// Writing the image is file I/O, so it runs off the main thread; a share started before it
	 	// finishes sees whatever TEST_IMAGE holds at that moment.
	 	new Thread(){
				public void run() {
					initImagePath();  // 默认的分享图片
				};
			}.start();
		// Runs after info and userInfoVo are set, because the adapter built inside it uses
		// info.getTypeId() and the database is built from userInfoVo.
		this.baseInit();
		friendsCircles = new FriendsCircles(this, null);
		clearStub();
	}
	/** 创建 一个首次分享的默认图标 */
	private void initImagePath() {
		try {
			// Uses external storage only when it is mounted and its root exists, otherwise the
			// app's files directory; the result is either root plus "/share_qimingxingyry.jpg".
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ FILE_NAME;
			} else {
				TEST_IMAGE = getApplication().getFilesDir().getAbsolutePath()
						+ FILE_NAME;
			}
			File file = new File(TEST_IMAGE);

			// The launcher icon is written only once; an existing file is reused as-is on later
			// launches.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			// On any failure the partly written file is deleted and TEST_IMAGE is cleared, so
			// later shares carry no image path.
			t.printStackTrace();
			if (TEST_IMAGE != null) {
				new File(TEST_IMAGE).delete();
			}
			TEST_IMAGE = null;
		}
	}
	private void getShareParams(View view,String platfrom,String url) {
		// Builds a webpage share with a fixed title, the default image and the item's URL; the
		// platform name chooses between Wechat friends and Moments.
		Platform.ShareParams sp = new Platform.ShareParams();
		 sp.setShareType(Platform.SHARE_WEBPAGE);
		   sp.setImagePath(TEST_IMAGE); 
		   sp.setTitle("点点日报");
		   sp.setUrl(url);
		Platform plat = ShareSDK.getPlatform(platfrom);

	 
		// Set before share() so that completion, error and cancel are reported to this activity's
		// callbacks.
		plat.setPlatformActionListener(this);
		// 执行图文分享
		plat.share(sp);
	}
	@Override
	protected void baseInit() {
		super.baseInit();
		// Created before registerReceiver, which registers this field.
		receiver = new MyBroadcast();
		registerReceiver();
		// Per-user database built from userInfoVo; the long-press and delNotifiy deletions go
		// through it.
		finalDb = FinalFactory.createFinalDb(getBaseContext(), userInfoVo);
		listMsgView = (XListView) findViewById(R.id.class_moving_list);
		// Constructing the adapter attaches it to the list and starts loading data at once.
		infomationAdapter = new InfomationAdapter(this, listMsgView);
	}
	@Override
	protected void titleBtnBack() {
		onBackPressed();
	}
	private void clearStub() {
		// For typeId "12" the IN list becomes (12,'12'), so rows match whether typeId was stored
		// as a number or as text; for "ab" both entries are 'ab'. Only rows still "nofinish" are
		// changed to "finish".
		String typeId = String.valueOf(info.getTypeId());
		String sql = String.format("UPDATE tb_infomation SET i_status='%s' WHERE i_status='%s' AND typeId in(%s,%s)", "finish","nofinish",sqlNumberOrString(typeId),DatabaseUtils.sqlEscapeString(typeId));
		Logger.i(TAG, sql);
		getFinalDb().execSql(sql);
		this.getNotificationManager().cancel(SystemNotifiy.NOTION_ID);
	}
	private static String sqlNumberOrString(String value) {
		// Accepts an optional minus sign followed by digits only: "-7" is returned bare, while
		// "7a" is quoted and escaped.
		if (value.matches("-?\\d+")) {
			return value;
		}
		return DatabaseUtils.sqlEscapeString(value);
	}
	@Override
	public void onBackPressed() {
		clearStub();
		// super.onBackPressed is not called, so the activity closes only when this runnable runs
		// 150 ms later.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				finish();
			}
		}, 150);
	}
	@Override
	protected void initTitle() {
		// The title is the type name carried in the starting intent.
		this.setTitleContent(info.getTypeName());  //用 name  标题
		this.setBtnBack();  // 返回
	}
	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();  //写日志  到 日志发送页 

		// Only identity "1" opens WriteLogActivity, with tag 2; other identities do nothing here.
		if(type.equals("1")){
			Intent i=new Intent(this,WriteLogActivity.class);
			i.putExtra("tag",2);
			startActivity(i);
		}
	} 
	private void initAdaperView() {
	
	}

	class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			String action = intent.getAction();
			// The same action string registerReceiver filters on; any other action is ignored.
			if ("com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE".equals(action)) {
				final NotifiyVo notifiyVo =(NotifiyVo) intent.getSerializableExtra("extras_message");
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Type 25 refreshes the teaching info and updates the list. Every system
						// message cancels the older service's notice.
						if(25 == notifiyVo.getType()){
							sendBroadcast(new Intent("intent.action.ACTION_REFRESH_TEACH_INFO"));
							InfomationVo vo = (InfomationVo)intent.getSerializableExtra("extras_message_new");
							// The string typeId is compared with the item's typeId turned to text,
							// so "12" matches 12. removeObject drops an equal entry first, so the
							// addObject that follows does not leave a duplicate.
							if(info.getTypeId().equals(""+vo.getTypeId())){
								infomationAdapter.removeObject(vo);
								infomationAdapter.addObject(vo);
							}
						}
						removeNotify();
					}
				});
			}
		}
	}
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE");
		// The receiver is paired with the unregister call in onDestroy.
		registerNotExportedReceiver(receiver, filter);
	}
	
	private void unregisterReceiver() {
		unregisterReceiver(receiver);
	}
	
	private void editSessionList() {
		
	}
	
	private void endEdit() {
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
		ShareSDK.stopSDK(this); 
	}
	
	/**
	 * Backs the XListView and serves as its click, long-click and pull listener; lists is the
	 * backing list kept by ObjectBaseAdapter.
	 */
	class InfomationAdapter extends ObjectBaseAdapter<InfomationVo> implements AdapterView.OnItemClickListener,XListView.IXListViewListener,AdapterView.OnItemLongClickListener{

		private FinalBitmap finalBitmap;
		private LayoutInflater inflater;
		private BaseActivity activity;
		private XListView lstvw;
		private Handler handler;
		private int imgWidth;
		/**
		 * isRefresh and isLoad stop a second refresh or load from starting while one is running;
		 * the result callbacks and the delayed load clear them.
		 */
		private boolean isRefresh;
		private boolean isLoad;
		private PullInfomation pullInfomation;
		public InfomationAdapter(BaseActivity baseActivity,XListView lstvw) {
			super();
			finalBitmap = FinalFactory.createFinalAlbumBitmap(baseActivity);
			inflater = LayoutInflater.from(baseActivity);
			activity = baseActivity;
			this.lstvw = lstvw;
			handler = new Handler(baseActivity.getMainLooper());
			// Screen width less four 15 dp margins: on a 1080 px screen where dip2px gives 45 px,
			// that is 1080 - 180 = 900 px, and getView makes the image 900 by 450.
			imgWidth = getWindowManager().getDefaultDisplay().getWidth()-DensityUtil.dip2px(baseActivity, 15.0F)*4;
			lstvw.setPullLoadEnable(true);
			lstvw.setPullRefreshEnable(true);
			lstvw.setXListViewListener(this);
			lstvw.setOnItemClickListener(this);
			lstvw.setOnItemLongClickListener(this);
			lstvw.setAdapter(this);
			isRefresh = false;
			isLoad = false;
			
			// result is a field initializer, and those run before this constructor body, so the
			// callback is already set when it is passed here.
			pullInfomation = new PullInfomation(baseActivity,info.getTypeId(),result);
			// The cached first page is shown if there is one; otherwise onRefresh asks
			// PullInfomation for fresh data, which arrives through result.
			List<InfomationVo> vos =pullInfomation.getInfomationCache(true);
			if(vos!=null&&!vos.isEmpty()){
				lists.addAll(vos);
				notifyDataSetChanged();
			}else{
				this.onRefresh();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// The image size is set only when a row is inflated, because a recycled row keeps the
			// size it was given then.
			if(convertView!=null){
				viewHolder = (ViewHolder)convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.class_moving_layout, parent,false);
				viewHolder = new ViewHolder(convertView); 
				ViewGroup.LayoutParams params = viewHolder.image.getLayoutParams();
				params.width = imgWidth;
				params.height = imgWidth/2;
				convertView.setTag(viewHolder);
			}
			bindView(viewHolder,position);
			
			return convertView;
		}
		
		private void bindView(ViewHolder viewHolder,int position) {
			final InfomationVo infomationVo  = getItem(position);
			
			// The item is stored as the button's tag so that addGrowthFile can read it back on
			// click.
			viewHolder.btnShare.setOnClickListener(addGrowthFile);
			viewHolder.btnShare.setTag(infomationVo);
			viewHolder.titleTime.setText(infomationVo.getCreTime()); // 时间 
			viewHolder.title.setText(infomationVo.getTitle());   //标题
			viewHolder.des.setText(infomationVo.getTips()); //简介
			
			String coverurl = infomationVo.getCoverurl();
			// Only cover URLs that begin with "http:" are loaded; an empty URL or any other prefix
			// hides the image.
			if(!TextUtils.isEmpty(coverurl)&&coverurl.startsWith("http:")){
				finalBitmap.display(viewHolder.image, coverurl);
				viewHolder.image.setVisibility(View.VISIBLE);
				
			}else{
				viewHolder.image.setVisibility(View.GONE);
			}
		}
		
		class ViewHolder {
			TextView titleTime;
			TextView title;
			ImageView image;
			Button btnShare;
			TextView des;

			public ViewHolder(View view) {
				titleTime = (TextView) view.findViewById(R.id.class_moving_title_time);
				title = (TextView) view.findViewById(R.id.class_moving_title);
				image = (ImageView) view.findViewById(R.id.class_moving_image);
				btnShare = (Button) view.findViewById(R.id.share_to_growth);
				des = (TextView) view.findViewById(R.id.class_moving_des);

			}
		}
		@Override
		public void removeObject(InfomationVo t) {
			// indexOf relies on InfomationVo's equals; when nothing matches (-1) the list is left
			// unchanged.
			int pos = lists.indexOf(t);
			if(pos!=-1){
				lists.remove(pos);
			}
		}
		
		private IHttpObjectResult result  = new IHttpObjectResult() {
			
			@Override
			public void onSuccess(Object result) {
				List<InfomationVo> notifiyVos = (List<InfomationVo>) result;
				if(notifiyVos != null && !notifiyVos.isEmpty()){
					// A refresh replaces the list, while any other result is appended; a null or
					// empty result only stops the refresh indicator and keeps the current items.
					if(isRefresh){
						lists.clear();
						// updateTime also clears isRefresh, and it stamps the refresh time before
						// the indicator stops.
						updateTime();
						lstvw.stopRefresh();
					}
					lists.addAll(notifiyVos);
					notifyDataSetChanged();
				}else{
					if(isRefresh){
						lstvw.stopRefresh();
					}
				}
				isRefresh = false;
			}
			@Override
			public void onFalse() {
				if(isRefresh){
					lstvw.stopRefresh();
				}
				isRefresh = false;
			}
		};

		private void updateTime() {
			lstvw.setRefreshDateTime();
			isRefresh = false;
		}
		
		@Override
		public void onRefresh() {
			// Further pulls are ignored while a refresh is in flight.
			if(!isRefresh){
				isRefresh  = true;
				pullInfomation.infomationLis();
			}
		}

		@Override
		public void onLoadMore() {
			if(!isLoad){
				isLoad = true;
				// Waits 2000 ms and then reads the next cached page with false. stopLoadMore runs
				// even when nothing was added, so the footer always resets.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						List<InfomationVo> infomationVos = pullInfomation.getInfomationCache(false);
						if(infomationVos!=null&&!infomationVos.isEmpty()){
							lists.addAll(infomationVos);
							notifyDataSetChanged();
						}
						lstvw.stopLoadMore();
						isLoad = false;
					}
				}, 2000);
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			getNotificationManager().cancel(SystemNotifiy.NOTION_ID);
			// Positions are shifted by one for the list's header row, so position 1 maps to item
			// 0.
			InfomationVo infomationVo = getItem(position-1);
			
			// Opens the item's resDesc in WebViewActivity, with the item's type name as the title.
			WebViewActivity.goWebView(activity, infomationVo.getResDesc(), infomationVo.getTypeName(), null, 1);
		}
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			final InfomationVo notifiyVo = getItem(position-1);
			// The dialog asks for confirmation, and only its confirm button deletes.
			getPromptDialog().addCannel();
			getPromptDialog().setMessage("是否要删除该条通知!");
			getPromptDialog().setConfirmText("删除");
			getPromptDialog().addConfirm(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item leaves the adapter before the database delete. Exceptions from that
					// delete are swallowed, and the dialog is closed in both cases.
					removeObject(notifiyVo);
					try {
						finalDb.delete(notifiyVo);
						notifiyIndexUpdateNotify();
						notifyDataSetChanged();
					} catch (Exception e) {
					}
					getPromptDialog().cancel();
				}
			});
			getPromptDialog().show();
			// Returning true consumes the long press, so onItemClick does not also fire.
			return true;
		}
	}
	 
	
	
	//----------------------------------------------------------------------
	void notifiyIndexUpdateNotify() {
		// Tells other screens that listen for this action to reload their teaching info.
		this.sendBroadcast(new Intent("intent.action.ACTION_REFRESH_TEACH_INFO"));
	}
	
	private View.OnClickListener delNotifiy = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Expects a NotifiyVo as the view's tag; a view with no tag is ignored.
			final NotifiyVo notifiyVo = (NotifiyVo) v.getTag();
			if(notifiyVo != null){
				delNotifiyItem(notifiyVo);
			}
		}
	};
	void delNotifiyItem(NotifiyVo notifiyVo) {
		try {
			finalDb.delete(notifiyVo);
			notifiyIndexUpdateNotify();
		} catch (Exception e) {
		}
		
	}
	void removeNotify() {
		this.getNotificationManager().cancel(SystemNotifiy.NOTION_ID);
	}
	private View.OnClickListener addGrowthFile = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final InfomationVo notifiyVo = (InfomationVo) v.getTag(); 
			// The item's stored string is decoded by TranscodingUtil and parsed as JSON; its
			// "resDesc" becomes the shared URL, or "" when the key is absent.
			JSONObject contentObject = JSON.parseObject(TranscodingUtil.showData(notifiyVo.getAllString()));
			final String urlString = contentObject.containsKey("resDesc")?contentObject.getString("resDesc"):"";
			if(notifiyVo != null){
				String[] strings = new String[]{"发送给微信好友","分享到微信朋友圈","取消"};
				final DialogMultSelect dialogMultSelect = new DialogMultSelect(InformationPushActivity.this, "选择操作",strings);
				dialogMultSelect.show();
				// Buttons 0, 1 and 2 follow the order of strings: friend, Moments, cancel.
				int i = 0;
				dialogMultSelect.getBtnButton(i++).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogMultSelect.dismiss();
						try {
							Logger.v("xdyLog.Share","发送给微信好友:"+urlString);
							getShareParams(v,Wechat.NAME,urlString);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				dialogMultSelect.getBtnButton(i++).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogMultSelect.dismiss();
						try {
							Logger.v("xdyLog.Share","分享到微信朋友圈:"+urlString);
							getShareParams(v,WechatMoments.NAME,urlString);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				dialogMultSelect.getBtnButton(i++).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Logger.v("xdyLog.Click", "点击了取消");
						dialogMultSelect.dismiss();
					}
				});
			}
		}
	};
	
	private void addGrowth(int type, String str) {
	
	BusinessApi busA = new BusinessApi();
	Log.v("加入成长档案", "uid="+uid);
	Log.v("加入成长档案", "sid="+sid);
	Log.v("加入成长档案", "pushType="+type);
	Log.v("加入成长档案", "content="+str);
	
	// Sends uid, the last child sid, the push type and the content; the callbacks show a wait
	// dialog and close it on success or failure.
	busA.addGrowAction(uid, sid, type+"", "0", "0","", null, null, str, null, new PanLvApi.ClientAjaxCallback() {

		
		@Override
		public void onStart() {
			super.onStart();
			getWaitDialog().setMessage("加入成长档案......");
			getWaitDialog().show();

		
		}
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);	
			// A null content from ErrorCode.getData closes the dialog without a toast; otherwise
			// the URL-decoded value "1" means success and anything else means failure.
			String content = ErrorCode.getData(getBaseContext(), t);
			getWaitDialog().cancel();
			if ( content != null) {
				try {
					System.out.println("加入成长档案="+URLDecoder.decode(content, "utf-8"));
					Log.v("加入成长档案", "URLDecoder.decode"+URLDecoder.decode(content, "utf-8"));
					if ("1".equals(URLDecoder.decode(content, "utf-8"))){
						 showToast("分享成功! ");	
					}else {
						showToast("分享失败!");
					}	    		
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
				}
		
		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			getWaitDialog().cancel();
		}
	});
	}
  
	public void addFirendCirCle(String contentString,String type){
		// Skips empty input and the literal text "null"; the "id" field of the decoded JSON
		// becomes the resource id.
		if(TextUtils.isEmpty(contentString)||"null".equals(contentString)) return;
		String content = TranscodingUtil.showData(contentString);
		String resid = JSON.parseObject(content).getString("id");
		friendsCircles.otherFriendsCircles(null, resid, type, "0", null, null, null, null, contentString, 1);
	}
	public static void go(Context mCtx, String titleId, String titleName,
			String desc) {
		// Builds the InfomationInfoVo that onCreate reads from the "data" extra, with an empty
		// type URL.
		InfomationInfoVo titleInfo = new InfomationInfoVo();
		titleInfo.setTypeId(titleId);
		titleInfo.setTypeName(titleName);
		titleInfo.setTypeDesc(desc);
		titleInfo.setTypeUrl("");
		Intent intent = new Intent(mCtx, InformationPushActivity.class);
		intent.putExtra("data", titleInfo);
		mCtx.startActivity(intent);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		Logger.v("xdyLog.Show","msg:"+msg);
		String text = "";
		// arg1 is 1 from onComplete, 2 from onError and 3 from onCancel.
		switch (msg.arg1) {
		case 1:
			text = getString(R.string.share_completed);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			break;
		case 2:
			text = getString(R.string.share_failed);
			// In case 2, obj is the Throwable from onError, and the two class names checked here
			// switch the text to the client-unavailable message.
			if ("WechatClientNotExistException".equals(msg.obj.getClass().getSimpleName())) {
				text = getString(R.string.wechat_client_inavailable);
			} else if ("WechatTimelineNotSupportedException".equals(msg.obj.getClass().getSimpleName())) {
				text = getString(R.string.wechat_client_inavailable);
			}
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			break;
		case 3:
			text = getString(R.string.share_canceled);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			break;
		}
		return false;
	}
	@Override
	public void onCancel(Platform platform, int action) {
		Logger.v("xdyLog.Rev","分享取消");
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		// UIHandler delivers the message to this activity's handleMessage.
		UIHandler.sendMessage(msg, this);
	}
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		Logger.v("xdyLog.Rev","分享成功");
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		Logger.v("xdyLog.Rev","分享错误");
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		// Unlike the other two callbacks, obj here is the Throwable, which handleMessage inspects
		// by its class name.
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}
	
}
