/*
 * Shows the stored type 28 attendance notices from the user's notice database and keeps the list
 * current from a system-message broadcast. Each item can be opened, deleted, or sent to the growth
 * archive. onCreate reads the user type and uid and takes a student sid, then calls baseInit,
 * which registers the receiver, opens the notice database, attaches the adapter and loads stored
 * rows through initAdaperView. Every loaded or clicked notice is marked "finish" and written back
 * through modifyNotifiyItem, which also invalidates the list and broadcasts a refresh. Deletion
 * and archiving both ask for confirmation through the shared prompt dialog before the database or
 * network call runs.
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
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.app.SystemNotifiy;
import com.renlario.im.R;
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
import com.renlario.im.vo.NotifiyVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class SafeSchoolActivityNew extends BaseActivity {

	private LinearLayout mainContent;

	/**
	 * Serves both as the log tag and as the screen title set in initTitle.
	 */
	private static final String TAG = "平安校园";

	private static final String END = "完成";

	private static final String EDIT = "编辑";

	@ViewInject(id = R.id.class_moving_list)
	private ListView listMsgView;

	private MyAdapter adapter;
	private PromptDialog promptDialog;

	private BroadcastReceiver receiver;

	private UserInfoVo userInfoVo;

	private FinalDb finalDb;

	/**
	 * Created with the activity on the main thread, so the receiver's posted list changes run on
	 * that thread's looper.
	 */
	private Handler handler = new Handler();
	private MyApplication application;

	/**
	 * type decides the user-facing controls: "2" gets the title-right button, and "1" hides each
	 * row's share button.
	 */
	private String uid, sid, type;

	private String str;
	private FinalDb stDB;// 用户的数据库

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_growthrecord_layout);
		mainContent = (LinearLayout) findViewById(R.id.main_content);
		userInfoVo = getUserInfoVo();
		// type is taken from the getUserInfoVo copy before the field is replaced by the
		// application's user info; uid and the notice database opened in baseInit come from the
		// latter.
		type = userInfoVo.getType();
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		stDB=getFinalDb();

		List<StudentVo> students = stDB.findAll(StudentVo.class);
		// sid is overwritten on every pass, so after the loop it holds the last student's sid, or
		// stays null when there are no students; that value goes to SecletModelActivity and
		// addGrowth.
		for (int i = 0; i < students.size(); i++) {
			sid = students.get(i).getSid();
			Logger.v(TAG, "sid------"+sid);
		}
		Logger.v(TAG, "班级动态用户type=" + type);
		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		receiver = new MyBroadcast();
		registerReceiver();
		// The notice database must exist before initAdaperView reads it below; stDB is a separate
		// handle used only for the student list.
		finalDb = FinalFactory.createFinalDb(getBaseContext(), userInfoVo);
		adapter = new MyAdapter();
		listMsgView.setAdapter(adapter);
		listMsgView.setOnItemClickListener(new NotifiyOnClick());
		listMsgView.setOnItemLongClickListener(new NotifiyOnLongClick());
		initAdaperView();
	}

	@Override
	protected void initTitle() {
		setTitleContent(TAG);
		setBtnBack();
		// Only type "2" users get the right-hand title button, which leads to titleBtnRight.
		if (type.equals("2"))
			setTitleRightBackgound(R.drawable.title_frame);
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		Intent intent = new Intent(this, SecletModelActivity.class);
		Logger.v(TAG, "sid="+sid);
		intent.putExtra("sid", sid);
		startActivity(intent);
	}

	/**
	 * Clears the system notification, then loads rows from the database. Each row of type 22 or 28
	 * is marked finished and saved. Rows whose decoded content ends with "}" are kept for the
	 * list, and the others are deleted. A row with empty content is saved but neither shown nor
	 * deleted.
	 */
	private void initAdaperView() {
		removeNotify();
		List<NotifiyVo> notifiyVos = finalDb.findAllByWhere(NotifiyVo.class,
				"type=28 and type ='28'");
		List<NotifiyVo> notifiyVos1 = new ArrayList<NotifiyVo>();
		if (notifiyVos != null) {
			for (int i = 0; i < notifiyVos.size(); i++) {
				NotifiyVo n = notifiyVos.get(i);
				if (n.getType() == 22 || n.getType() == 28) {
					n.setState("finish");
					// Each call invalidates the list and sends a refresh broadcast, so this
					// happens once per loaded row.
					modifyNotifiyItem(n);
					if (!TextUtils.isEmpty(n.getContent())) {
						// Same completeness check as pickUpInfoShow: content that does not end
						// with "}" is treated as truncated JSON.
						if (TranscodingUtil.showData(n.getContent()).endsWith(
								"}")) {
							notifiyVos1.add(n);
						} else {
							finalDb.delete(n);
						}
					}
				}
			}
			adapter.addList(notifiyVos1);
		}
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(
				"com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE");
		registerNotExportedReceiver(receiver, filter);
	}

	private void unregisterReceiver() {
		unregisterReceiver(receiver);

	}

	private void editSessionList() {
		adapter.edit();
	}

	private void endEdit() {
		adapter.end();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in baseInit.
		unregisterReceiver();
	}

	void notifiyIndexUpdateNotify() {
		adapter.notifyDataSetInvalidated();
		// Broadcast after every update or delete so that listeners of this action can refresh.
		sendBroadcast(new Intent(
				"intent.action.ACTION_REFRESH_NOTIFIY"));
	}

	void modifyNotifiyItem(NotifiyVo notifiyVo) {
		// An update failure is swallowed, and the list is refreshed either way.
		try {
			finalDb.update(notifiyVo);
		} catch (Exception e) {
		}
		notifiyIndexUpdateNotify();
	}

	void delNotifiyItem(NotifiyVo notifiyVo) {
		// The adapter entry is removed first, so the row disappears even if the database delete
		// throws.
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

	void removeNotify() {
		getNotificationManager().cancel(SystemNotifiy.NOTION_ID);
	}

	class MyAdapter extends ObjectBaseAdapter<NotifiyVo> {
		private boolean isEdit = false;

		public void edit() {
			isEdit = true;
			notifyDataSetInvalidated();
		}

		public void end() {
			isEdit = false;
			notifyDataSetInvalidated();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.safe_school_item_layout, null);
				viewHolder = ViewHolder.getInstance(convertView);
			}
			convertView.setTag(viewHolder);
			bindView(viewHolder, position);
			return convertView;
		}

		private FinalBitmap finalBitmap;
		private void bindView(ViewHolder viewHolder, int position) {
			NotifiyVo notifiyVo = getItem(position);
			// A new FinalBitmap is fetched on each bind and kept in the field that pickUpInfoShow
			// uses to load the cover image.
			finalBitmap = FinalFactory
					.createFinalAlbumBitmap(SafeSchoolActivityNew.this);

			// This is the activity's user type; the notice type declared below shadows it for the
			// switch.
			if(type.equals("1")){
				viewHolder.btnShare.setVisibility(View.GONE);
			}
			viewHolder.btnShare.setOnClickListener(addGrowthFile);
			// The tag carries the notice to the addGrowthFile listener.
			viewHolder.btnShare.setTag(notifiyVo);

			int type = notifiyVo.getType();
			// Only type 28 rows get their texts and image filled; other types leave the row's
			// views as they are.
			switch (type) {
			case 28:
				// 接送卡
				pickUpInfoShow("23", viewHolder, notifiyVo);
				break;
			default:
				break;
			}
		}

		private void pickUpInfoShow(String type, ViewHolder viewHolder,
				NotifiyVo notifiyVo) {
			String content = TranscodingUtil.showData(notifiyVo.getContent());
			
			// The content is parsed only when it looks complete; otherwise just a log line is
			// written.
			if (content.endsWith("}")) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				if (!(notifiyVo.getTime() == null)) {
					// The notice time is in seconds, and appending "000" turns it into
					// milliseconds as text; for example, "1500000000" becomes 1500000000000.
					Date queTime = new Date(Long.parseLong(notifiyVo.getTime()
							+ "000"));
					String time = formatter.format(queTime);
					viewHolder.titleTime.setText(time);
				}
				try {
					JSONObject object = JSON.parseObject(content);
					if (object.containsKey("pics")) {
						// Only the first picture is shown, and only when it starts with "http:".
						// An empty "pics" array throws here, which the catch below absorbs,
						// leaving the title unset.
						String url = (String) object.getJSONArray("pics")
								.get(0);
						if (!TextUtils.isEmpty(url) && url.startsWith("http:")) {
							finalBitmap.display(viewHolder.image, url);
						}else{
							viewHolder.image.setImageResource(R.drawable.paxy_default);
						}
					}
					// 姓名
					String studentName = null;
					if (object.containsKey("studentName")) {
						studentName = object.getString("studentName");
					}
					// 时间
					String time = null;
					if (object.containsKey("startdate")) {
						time = object.getString("startdate");
					}
					// Missing keys print as "null"; for example, studentName "A" with no startdate
					// gives "考勤信息\r\nA\r\n(null)".
					viewHolder.title.setText("考勤信息\r\n" + studentName+"\r\n("+time+")");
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
	 * 新增成长档案
	 * */
	private View.OnClickListener addGrowthFile = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The notice was put in the tag by bindView. On confirmation, its type and raw content
			// go to addGrowth, and the dialog is then closed.
			final NotifiyVo notifiyVo = (NotifiyVo) v.getTag();
			if (notifiyVo != null) {
				getPromptDialog().addCannel();
				getPromptDialog().setMessage("确认加入成长档案？");
				getPromptDialog().setConfirmText("确定");
				getPromptDialog().addConfirm(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						addGrowth(notifiyVo.getType(), notifiyVo.getContent());
						getPromptDialog().cancel();
					}
				});
				getPromptDialog().show();
			}
		}
	};

	/**
	 * 删除通知
	 */
	private View.OnClickListener delNotifiy = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NotifiyVo notifiyVo = (NotifiyVo) v.getTag();
			if (notifiyVo != null) {
				delNotifiyItem(notifiyVo);
			}
		}
	};

	/**
	 * Looked up once per inflated row and stored as the row's tag so that findViewById is not
	 * repeated on reuse.
	 */
	static class ViewHolder {
		// 封面
		ImageView image;

		// 標題
		TextView title;

		// 發布時間
		TextView titleTime;

		/**
		 * 分享到成长档案
		 */
		Button btnShare;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.titleTime = (TextView) view
					.findViewById(R.id.class_moving_title_time);

			viewHolder.title = (TextView) view
					.findViewById(R.id.class_moving_title);

			viewHolder.image = (ImageView) view
					.findViewById(R.id.class_moving_image);

			viewHolder.btnShare = (Button) view
					.findViewById(R.id.share_to_growth);

			return viewHolder;
		}
	}

	class MyBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE".equals(intent
					.getAction())) {
				// The notice is read from the "extras_message" extra, and the list change is
				// deferred to the handler.
				final NotifiyVo notifiyVo = (NotifiyVo) intent.getSerializableExtra("extras_message");
				notifiyVo.getContent();
				handler.post(new Runnable() {

					// 广播接受通知消息
					@Override
					public void run() {
						// Type 24 only flags the customer as verified. The notice is still
						// appended below like any other type, but only type 28 is bound in
						// bindView.
						if (24 == notifiyVo
								.getType()) {// 实名认证
							getShangwupanlvApplication().getCustomerVo()
									.setHeadattest("1");
						}
						adapter.addObject(notifiyVo);
						removeNotify();
					}
				});
			}
		}
	}

	class NotifiyOnClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			Logger.v("点击了==", position+"");
			// Cancels the system notification and logs the "name" field from the sent JSON,
			// ignoring parse errors. It then opens the detail view for type 28, and marks and
			// saves every type except 1 as finished.
			final NotifiyVo notifiyVo = adapter.getItem(position);
			getNotificationManager().cancel(SystemNotifiy.NOTION_ID);
			int type = notifiyVo.getType();
			String sent = notifiyVo.getSent();
			if (!TextUtils.isEmpty(sent)) {
				try {
					JSONObject object = JSONObject.parseObject(sent);
					String name = object.getString("name");
					Logger.v("通知name", name);
				} catch (Exception e) {
				}
			}
			switch (type) {
			case 28:
				// 接送卡
				showPickUpInfo(notifiyVo);
				break;
			default:
				break;
			}

			if (1 != type) {
				notifiyVo.setState("finish");
				modifyNotifiyItem(notifiyVo);
			}
		}

		private void showPickUpInfo(NotifiyVo notifiyVo) {
			// 点击查看新的界面
			Intent intent = new Intent(SafeSchoolActivityNew.this,
					SafeSchoolDetailActivity.class);
			// The stored content is passed without TranscodingUtil.showData, unlike the list
			// binding; the detail screen parses this string as JSON.
			intent.putExtra("data", notifiyVo.getContent());
			startActivity(intent);

		}
	}

	class NotifiyOnLongClick implements
			AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			final NotifiyVo notifiyVo = adapter.getItem(position);
			// The dialog only deletes after confirmation. Returning true consumes the long press,
			// so no ordinary item click follows it.
			getPromptDialog().addCannel();
			getPromptDialog().setMessage("是否要删除该条记录？");
			getPromptDialog().setConfirmText("删除");
			getPromptDialog().addConfirm(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delNotifiyItem(notifiyVo);
					getPromptDialog().cancel();
				}
			});
			getPromptDialog().show();
			return true;
		}
	}
	
	/**
	 * 添加档案文件
	 */
	private void addGrowth(int notifiyType,String content){
		BusinessApi busA = new BusinessApi();
		Logger.v("加入成长档案", "uid="+uid);
		Logger.v("加入成长档案", "sid="+sid);
		Logger.v("加入成长档案", "pushType="+notifiyType);
		Logger.v("加入成长档案", "content="+content);
		// Sends uid, sid, the notice type as text and the raw content, with fixed "0", "0", "" and
		// null for the remaining arguments. onStart shows the wait dialog, and both success and
		// failure close it.
		busA.addGrowAction(uid, sid, notifiyType+"", "0", "0", 
				"", null, null, content,null, new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("加入成长档案......");
				getWaitDialog().show();
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				String data = ErrorCode.getData(getBaseContext(), t);
				getWaitDialog().cancel();
				if (!(data == null)) {
					try {
						System.out.println("加入成长档案="
								+ URLDecoder.decode(data, "utf-8"));
						Logger.v("加入成长档案", "URLDecoder.decode"+URLDecoder.decode(data, "utf-8"));
						// The reply data is URL-decoded as UTF-8; only "1" counts as success, and
						// anything else, such as "0", shows the failure toast. Null data shows no
						// toast.
						if ("1".equals(URLDecoder.decode(data, "utf-8"))) {
							showToast("分享成功!");
						} else {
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
				// On failure, only the wait dialog is closed and no message is shown.
				getWaitDialog().cancel();
			}
		});
	}
	
	private void getModelList(){
		NewBusinessApi busA = new NewBusinessApi();
		busA.modelListAction(uid, "6", "0", "1000",
				new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("获取相框模板中......");
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						String data = ErrorCode.getData(getBaseContext(), t);
						getWaitDialog().cancel();
						if (!(data == null)) {
							try {
								Logger.v("相框模板", URLDecoder.decode(data, "utf-8"));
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
