/*
 * Shows a teacher sign-in screen whose list holds pick-up and attendance notices of message type
 * 28, and lets the user share one to a growth record. onCreate reads the user and a student id and
 * then calls baseInit, which registers a broadcast receiver and wires the pull-to-refresh list to
 * a NewSafeSchoolAdapter for clicks. Each matching broadcast is pushed through the main-thread
 * handler to the top of that list, and the system notification is cleared. On leaving, unfinished
 * type-28 notices are marked finished in the local database before the screen closes. The
 * growth-record share goes through a confirm dialog and then a BusinessApi request whose reply is
 * checked for "1".
 */
package com.renlario.im.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvalio.widget.XListView;
import com.renlario.im.app.SystemNotifiy;
import com.renlario.im.R;
import com.renlario.im.adapter.NewSafeSchoolAdapter;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.control.PromptDialog;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.TranscodingUtil;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.NewNoticeVo;
import com.renlario.im.vo.NotifiyVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 教师签到
 */
public class TeacherRegistrationActivity extends BaseActivity{
	private static final String EDIT = "编辑";
	private static final String END = "完成";
	private static final String TAG = "平安校园";
	
	@ViewInject(id = R.id.class_moving_list)	private XListView listMsgView;
	private MyAdapter adapter;
	private LinearLayout mainContent;
	private Handler handler = new Handler();
	private FinalDb finalDb;
	
	private String sid;
	private FinalDb stDB;
	private String uid;
	
	private PromptDialog  promptDialog;
	private UserInfoVo userInfoVo;
	private String type;
	private BroadcastReceiver receiver;
	private String str;
	private MyApplication application;
	private NewSafeSchoolAdapter safeAdapter;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_interactive_main);
		mainContent = (LinearLayout) findViewById(R.id.main_content);		
		// The first user object is used only to read the user type; it is then replaced by the
		// application's copy, which supplies the uid and later the database.
		userInfoVo = getUserInfoVo();
		type = userInfoVo.getType();
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();		
		uid = userInfoVo.getUid();
		
		stDB = getFinalDb();
		List<StudentVo> sids = stDB.findAll(StudentVo.class);
		// The loop keeps only the last stored student's id, so with three students sid ends as the
		// third one's; with no rows sid stays null and is sent as null by addGrowth.
		for (int i = 0; i < sids.size(); i++) {
			sid = sids.get(i).getSid();
			Logger.v("平安校园","sid------" +sid );
		}	
		Logger.v("平安校园","班级动态用户type="+type);
		
		baseInit();
	} 
	
	@Override
	protected void baseInit() {
		super.baseInit();
		receiver = new MyBroadcast();
		registerReceiver();		
		// Needs userInfoVo from onCreate, so baseInit must run after it is set.
		finalDb = FinalFactory.createFinalDb(getBaseContext(), userInfoVo);
		listMsgView.setHeadText("下拉刷新列表");
		listMsgView.setFooterText("上拉获取历史记录");
		safeAdapter=new NewSafeSchoolAdapter(this, listMsgView,2);
		listMsgView.setPullLoadEnable(true);
		listMsgView.setPullRefreshEnable(true);
		listMsgView.setOnItemClickListener(safeAdapter);
		listMsgView.setOnItemLongClickListener(safeAdapter);
	}
	
	@Override
	public void onBackPressed() {
		// Formats to state='nofinish' and type in(28,'28'), so rows match whether type was stored
		// as a number or as text.
		String where =String.format("state='%s' and type in(%d,'%d')","nofinish",28,28);
		List<NewNoticeVo> newNoticeVos=finalDb.findAllByWhere(NewNoticeVo.class, where);
		if(newNoticeVos!=null && !newNoticeVos.isEmpty()){
			for(NewNoticeVo newNoticeVo:newNoticeVos){
				newNoticeVo.setState("finish");
				finalDb.update(newNoticeVo);
			}	
			
			// The system notification is cancelled only when at least one notice was marked
			// finished.
			getNotificationManager().cancel(SystemNotifiy.NOTION_ID);
		}
		// finish() runs 500 ms later on the main handler instead of at once.
		handler.postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, 500);
	};
	
	@Override
	protected void titleBtnBack(){
		onBackPressed();
	}
	
	@Override
	protected void initTitle() {
		setTitleContent("教师签到");
		setBtnBack();
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
	}
	
	private void registerReceiver(){
	    IntentFilter filter = new IntentFilter("com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE");
		// Paired with the unregister in onDestroy; the receiver object is created in baseInit just
		// before this call.
		registerNotExportedReceiver(receiver, filter);
	}
	private void unregisterReceiver(){
		// Calls Activity's one-argument unregisterReceiver with the field set in baseInit.
		unregisterReceiver(receiver);
	}
	
	@Override protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
	}
	
	class MyAdapter extends ObjectBaseAdapter<NotifiyVo> { 
		/**
		 * Set by edit() and cleared by end(); each change invalidates every row so they are
		 * rebuilt.
		 */
		private boolean isEdit  = false;
		private FinalBitmap finalBitmap;
	
		public void edit() {
			isEdit = true;
			notifyDataSetInvalidated();
		}
		
		public void end() {
			isEdit = false;
			notifyDataSetInvalidated();
		}
		
		@Override public View getView(int position, View convertView, ViewGroup parent) { 
			ViewHolder viewHolder;
			// A recycled row already carries its ViewHolder as its tag, so views are only looked
			// up when a new row is inflated.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.safe_school_item_layout,null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);	
			}
				bindView(viewHolder, position);
				return convertView;
		  }
	
			private void bindView(ViewHolder viewHolder, int position) {
				NotifiyVo notifiyVo = this.getItem(position);
				// A new album bitmap loader is taken from FinalFactory on every bind and used by
				// pickUpInfoShow for the image.
				finalBitmap = FinalFactory.createFinalAlbumBitmap(TeacherRegistrationActivity.this);		
				// Here type is the activity's user type; user type "1" hides the share button, and
				// since type never changes a recycled hidden button stays hidden.
				if(type.equals("1")){
					viewHolder.btnShare.setVisibility(View.GONE);
				}				
				viewHolder.btnShare.setOnClickListener(addGrowthFile);
				// The tag carries the row's notice so addGrowthFile can read it back from the
				// clicked view.
				viewHolder.btnShare.setTag(notifiyVo);	
				
				// This local type is the message type and shadows the user type used above; only
				// 28 is drawn, other types leave the row's old contents.
				int type = notifiyVo.getType();
				switch (type) {
				case 28:// 接送信息		
					pickUpInfoShow("23", viewHolder, notifiyVo);
					break;
				default:
					break;
				}				
			}
			
			/**
			 * 接送
			 * @param string
			 * @param viewHolder
			 * @param notifiyVo
			 */
			private void pickUpInfoShow(String string, ViewHolder viewHolder,NotifiyVo notifiyVo) {
				String content=TranscodingUtil.showData(notifiyVo.getContent());
				// Only content ending in "}" is parsed as JSON; anything else is logged as
				// incomplete and the row is left unchanged.
				if(content.endsWith("}")){
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
					if(notifiyVo.getTime()!=null){
						// The stored time is in seconds; appending "000" gives milliseconds, so
						// "12" becomes 12000 ms before formatting.
						Date queTime = new Date(Long.parseLong(notifiyVo.getTime()+"000")); 	   
						String queTimeStr = formatter.format(queTime);
						viewHolder.titleTime.setText(queTimeStr);
					}
					try {
						JSONObject jobjet=JSON.parseObject(content);
						if(jobjet.containsKey("pics")){
							// Only the first entry of the pics array is used; a URL starting with
							// "http:" is loaded, anything else shows the default picture.
							String urls = (String) jobjet.getJSONArray("pics").get(0);							
							if(!TextUtils.isEmpty(urls) && urls.startsWith("http:")){
								finalBitmap.display(viewHolder.image, urls);
							}else{
								viewHolder.image.setImageResource(R.drawable.paxy_default);
							}
						}
						String studentName = null;
						String startdate = null;
						if(jobjet.containsKey("studentName")){
							studentName = jobjet.getString("studentName");
						}
						if(jobjet.containsKey("startdate")){
							startdate = jobjet.getString("startdate");
						}
						// A missing studentName or startdate key leaves the value null, which
						// prints as the text "null" in the title.
						viewHolder.title.setText("考勤信息\r\n"+
								studentName+"\r\n"+
								"("+startdate+")");
					} catch (Exception e) {
						Logger.v("接送消息", "接送消息異常");
						e.printStackTrace();
					}
				}else{
					Logger.v("接送消息", "接送消息不完整");
				}			
			}		
	  }

	/**
	 * 列表项视图缓存
	 */
	static class ViewHolder {
		TextView titleTime;
		TextView title;
		ImageView image;
		Button btnShare;
		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.titleTime = (TextView) view.findViewById(R.id.class_moving_title_time);
			viewHolder.title = (TextView) view.findViewById(R.id.class_moving_title);
			viewHolder.image = (ImageView) view.findViewById(R.id.class_moving_image);
			viewHolder.btnShare = (Button) view.findViewById(R.id.share_to_growth);
			return viewHolder;
		}
	}
	
	
	/**
	 * 消息接收
	 */
	class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE".equals(intent.getAction())) {
				// The first extra only decides whether the message is type 28; the row actually
				// added comes from the second extra.
				NotifiyVo vo = (NotifiyVo) intent.getSerializableExtra("extras_message");
				boolean isFit = (vo.getType() == 28);
				if (isFit) {
					final NewNoticeVo notifiyVo = (NewNoticeVo) intent.getSerializableExtra("extras_message_new");
					// The list change is posted to the handler created with the activity, so the
					// adapter is modified on that thread.
					handler.post(new Runnable() {
						public void run() {							
							if (28==notifiyVo.getType()) {
								getShangwupanlvApplication().getCustomerVo().setHeadattest("1");
							} 
							// Position 0 puts the newest notice at the top of the list.
							safeAdapter.addObjectByPos(0,notifiyVo);
								
							removeNotify();
						}
					});
				}
			}
		}
	}
	

	class NotifiyOnClick implements android.widget.AdapterView.OnItemClickListener {
		@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Logger.v("点击了==", position+"");
			// Reads the notice from the adapter field and clears the system notification before
			// acting on the click.
			NotifiyVo notifiyVo = adapter.getItem(position);
			getNotificationManager().cancel(SystemNotifiy.NOTION_ID);
			
			int type = notifiyVo.getType();
			String sent = notifiyVo.getSent();
			// The sender JSON is parsed only to log its name; a parse error is ignored and the
			// click continues.
			if(!TextUtils.isEmpty(sent)){
				String name;
				try {
					com.alibaba.fastjson.JSONObject sentObjet = JSONObject.parseObject(sent);
					name = sentObjet.getString("name");
					Logger.v("通知name", name);					
				} catch (Exception e 	) {
				}			
			}
			
			switch (type) {
			case 28:// 接送信息的处理
				// Type 28 opens the detail screen with the raw content string as its "data" extra.
				showPickUpInfo(notifiyVo);
				break;
			default:
				break;
			}
			// Every type except 1 is marked finished and saved, which also refreshes the list.
			if(1 != type){
				notifiyVo.setState("finish");
				modifyNotifiyItem(notifiyVo);										
			}
		}
							
		private void showPickUpInfo(NotifiyVo notifiyVo) {
			Intent intent=new Intent(TeacherRegistrationActivity.this,SafeSchoolDetailActivity.class);
			intent.putExtra("data", notifiyVo.getContent());
			startActivity(intent);		
		}
	   }
		
	class NotifiyOnLongClick implements android.widget.AdapterView.OnItemLongClickListener {
		@Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The notice is captured as final so the confirm button deletes the row that was
			// long-pressed; returning true consumes the long press.
			final NotifiyVo notifiyVo = adapter.getItem(position);
			getPromptDialog().addCannel();
			getPromptDialog().setMessage("是否要删除该条记录？");
			getPromptDialog().setConfirmText("删除");
			getPromptDialog().addConfirm(new View.OnClickListener() {
				@Override public void onClick(View v) {
					delNotifiyItem(notifiyVo);
					getPromptDialog().cancel();
				}
			});
			getPromptDialog().show();
			return true;
		}
   }
		
	private View.OnClickListener delNotifiy = new View.OnClickListener() {
		@Override public void onClick(View v) {
			final NotifiyVo notifiyVo = (NotifiyVo) v.getTag();
			if (notifiyVo != null) {
				delNotifiyItem(notifiyVo);
			}
		}
	};
	
	/**
	 * 添加成长档案
	 */
	private View.OnClickListener addGrowthFile = new View.OnClickListener() {
		@Override public void onClick(View v) {
			final NotifiyVo notifiyVo = (NotifiyVo) v.getTag();//加入成长档案的内容
			if (notifiyVo != null) {
				getPromptDialog().addCannel();
				getPromptDialog().setMessage("确认加入成长档案？");
				getPromptDialog().setConfirmText("确定");
				getPromptDialog().addConfirm(new View.OnClickListener() {
					@Override public void onClick(View v) {
						addGrowth(notifiyVo.getType(),notifiyVo.getContent());						
						getPromptDialog().cancel();
					}
				});
				getPromptDialog().show();					
			}
		}
	};
	
	/**
	 * Rebuilds all rows and sends the refresh action broadcast so the change is announced outside
	 * this screen.
	 */
	void notifiyIndexUpdateNotify(){
		adapter.notifyDataSetInvalidated();
		sendBroadcast(new Intent("intent.action.ACTION_REFRESH_NOTIFIY"));				
	}
	
   /**
    * A failed database update is ignored, and the list is refreshed anyway.
    */
   void modifyNotifiyItem(NotifiyVo notifiyVo){
		try {
			finalDb.update(notifiyVo);
		} catch (Exception e) {
		}
		notifiyIndexUpdateNotify();
	}
	
   /**
    * The row is removed from the adapter first, so it leaves the list even if the database delete
    * then fails.
    */
   void delNotifiyItem(NotifiyVo notifiyVo){
		adapter.removeObject(notifiyVo);
		try {
			finalDb.delete(notifiyVo);
		} catch (Exception e) {
		}
		try {
			notifiyIndexUpdateNotify();
		} catch (Exception e) {
		}
	}
	
	void removeNotify(){
		getNotificationManager().cancel(SystemNotifiy.NOTION_ID);
	}
	
	/**
	 * 加入成长档案
	 * @param notifiyType 类型
	 * @param content 内容
	 */
	private void addGrowth(final int notifiyType, String content) {
		// Sends the message type as text, the stored sid and uid, fixed "0" and empty values, and
		// the notice content as given.
		BusinessApi busA = new BusinessApi();
		
		Logger.v("加入成长档案","uid="+uid);
		Logger.v("加入成长档案","sid="+sid);
		Logger.v("加入成长档案","pushType="+notifiyType);
		Logger.v("加入成长档案","content="+content);
		
		busA.addGrowAction(uid, sid, notifiyType+"", "0", "0", "", null, null,
				content, null,new PanLvApi.ClientAjaxCallback() {
					@Override public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("加入成长档案......");  
						getWaitDialog().show();
					}

					@Override public void onSuccess(String t) {
						super.onSuccess(t);
						// The wait dialog is closed before the reply is checked; a null data value
						// shows no toast.
						String data = ErrorCode.getData(getBaseContext(), t);
						getWaitDialog().cancel();
						if (data != null) {
							try {
								System.out.println("加入成长档案="+java.net.URLDecoder.decode(data, "utf-8")); 
								Logger.v("加入成长档案","URLDecoder.decode"+java.net.URLDecoder.decode(data, "utf-8"));
								// The URL-decoded reply must be exactly "1" for the success toast;
								// any other value shows the failure toast.
								if("1".equals(java.net.URLDecoder.decode(data, "utf-8"))){
									showToast("分享成功!");
								}else{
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
						// On failure only the wait dialog is closed; no message is shown.
						getWaitDialog().cancel();
					}
		});
	}
	
	private void getModelList(){
		NewBusinessApi busA = new NewBusinessApi();
		// Requests model list entries for uid with the fixed arguments "6", "0" and "1000"; any
		// non-null reply data is logged after URL-decoding.
		busA.modelListAction(uid, "6", "0", "1000",new PanLvApi.ClientAjaxCallback() {
			@Override public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("获取相框模板中......");  
				getWaitDialog().show();
			}

			@Override public void onSuccess(String t) {
				super.onSuccess(t);
				String data = ErrorCode.getData(getBaseContext(), t);
				getWaitDialog().cancel();
				if (data != null) {
					try {
						Logger.v("相框模板", java.net.URLDecoder.decode(data, "utf-8"));
						showToast("分享成功! ");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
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
