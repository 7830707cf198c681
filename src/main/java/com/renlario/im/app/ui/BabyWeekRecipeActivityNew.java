/*
 * Lists the baby recipe notifications kept in the local notification table and keeps the list
 * current. onCreate reads the user type and uid and picks a student sid. baseInit then registers
 * the broadcast receiver, opens the notification database built from the user info, attaches the
 * adapter and tap listener, and loads the rows. New notifications arrive by broadcast and are
 * appended on the main thread, and the system notification is cleared. Tapping a recipe row opens
 * the week recipe screen and marks the row finished; changed or deleted rows are written back and
 * a refresh broadcast is sent.
 */
package com.renlario.im.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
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
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.SystemNotifiy;
import com.renlario.im.app.control.PromptDialog;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.TranscodingUtil;
import com.renlario.im.vo.BabyWeekRecipeVo;
import com.renlario.im.vo.NotifiyVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class BabyWeekRecipeActivityNew extends BaseActivity  {
	
	private MyAdapter adapter;
	private BroadcastReceiver receiver;
	private FinalDb finalDb;
	private UserInfoVo userInfoVo;
	private LinearLayout mainContent;
	/**
	 * Created with the activity on the main thread, so the receiver can post list changes back
	 * onto the UI thread through it.
	 */
	private Handler handler = new Handler();
	private static final String END = "完成";
    private static final String EDIT = "编辑";
    
    @ViewInject(id = R.id.class_moving_list)
	private ListView listMsgView;
    
    private MyApplication application;
    private String uid;
    private String sid;
	private String type;
    private String str;
    private PromptDialog promptDialog;
    private FinalDb stDB;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_interactive_main);
		mainContent = (LinearLayout) findViewById(R.id.main_content);
		userInfoVo = getUserInfoVo();
		type=userInfoVo.getType();
		application = (MyApplication) getApplication();
		// The type was read from getUserInfoVo() above; from here on userInfoVo is the
		// application's copy, which supplies uid and later the notification database.
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
	    stDB = this.getFinalDb();
	    List<StudentVo> students = stDB.findAll(StudentVo.class);
        // Each pass overwrites sid, so it ends as the last student's sid, or stays null when the
        // student table is empty.
        for (int i = 0; i < students.size(); i++) {
        sid=students.get(i).getSid();
        System.out.println("sid------"+sid);
        }
        
		System.out.println("班级动态用户type="+type);

		// Runs after type is set, because loading the rows binds views that call type.equals.
		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();

	    receiver = new MyBroadcast();
		registerReceiver();
		
		// Must exist before initAdaperView, which reads and deletes through it.
		finalDb = FinalFactory.createFinalDb(getBaseContext(), userInfoVo);
		adapter = new MyAdapter();
		listMsgView.setAdapter(adapter);
		listMsgView.setOnItemClickListener(new NotifiyOnClick());
		initAdaperView();
	}

	@Override
	protected void initTitle() {
		setTitleContent("宝宝食谱");
		setBtnBack();
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();

	}

	/**
	 * 初始化试图数据
	 */
	private void initAdaperView() {
		// 把通知设置为已阅
		removeNotify();
		// Only type 21 rows whose decoded content (a JSON array) ends with "]" are listed. Type 21 rows that fail
		// this are deleted from the table, while other types stay stored but are not shown.
		List<NotifiyVo> notifiyVos = finalDb.findAllDESC(NotifiyVo.class, "id");
		List<NotifiyVo> notifiyVos1 = new ArrayList<NotifiyVo>();
		if (notifiyVos != null) {
			for (int i=0; i<notifiyVos.size(); i++) {
				NotifiyVo n = notifiyVos.get(i);
				if(n.getType() == 21) {
					String content = TranscodingUtil.showData(n.getContent());
					if(content.endsWith("]")) {
						notifiyVos1.add(n);
					} else {
						// Deletes from the table only; the list being walked is not changed, so
						// the index loop still visits every row.
						finalDb.delete(n);
					}
				}
			}
			// The kept rows are added once, after the loop; when the query returns null the
			// adapter stays empty.
			adapter.addList(notifiyVos1);
		}
	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		// onReceive checks for this same action string, so both must change together.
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
	
	/**
	 * getInstance looks up the four row views once; getView stores the holder as the view's tag so
	 * recycled rows skip the lookups.
	 */
	static class ViewHolder {
		TextView titleTime;
		TextView title;
		ImageView image;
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
	
	/**
	 * 适配器
	 * 
	 */
	class MyAdapter extends ObjectBaseAdapter<NotifiyVo> {

		private boolean isEdit = false;

		/**
		 * Turns on edit mode and invalidates the data set so every visible row is rebuilt; end()
		 * does the reverse.
		 */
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
			ViewHolder viewHolder;
			// A recycled view already carries its holder as a tag; a new view is inflated from the
			// row layout and gets a new holder.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.class_moving_layout, null);
				viewHolder = ViewHolder.getInstance(convertView);
			}
			convertView.setTag(viewHolder);

			bindView(viewHolder, position);
			return convertView;
		}

		
		private FinalBitmap finalBitmap;

		private void bindView(final ViewHolder viewHolder, int position) {
			final NotifiyVo notifiyVo = getItem(position);
			finalBitmap = FinalFactory
					.createFinalAlbumBitmap(BabyWeekRecipeActivityNew.this);
			// This type is the activity's String field, because the int local of the same name is
			// declared only afterwards; user type "1" hides the share button.
			if (type.equals("1")) {
				viewHolder.btnShare.setVisibility(View.GONE);
			}
			int type = notifiyVo.getType();
			// Only type 21 rows get their content filled in; other types keep whatever the
			// inflated or recycled view already shows.
			switch (type) {
			case 21:
				cookBookerShow(viewHolder, notifiyVo);
				break;
			default:
			}			
			return;
			
		}
	
		private void cookBookerShow(ViewHolder viewHolder,
				final NotifiyVo notifiyVo) {
			// The stored content is decoded, then parsed as an array of daily recipes, and the
			// title uses the first day's week number: for example woy "12" gives "第12周宝宝食谱".
			String content = TranscodingUtil.showData(notifiyVo.getContent());;
			List<BabyWeekRecipeVo> weekRecipe = JSON.parseArray(content, BabyWeekRecipeVo.class);
			if (weekRecipe != null) {
				String woy = weekRecipe.get(0).getWoy();
				viewHolder.title.setText("第" + woy + "周宝宝食谱");
			}
			viewHolder.image.setImageResource(R.drawable.cover2);
			viewHolder.titleTime.setVisibility(View.GONE);
			// The share button is hidden for every recipe row, whatever the user type.
			viewHolder.btnShare.setVisibility(View.GONE);
		}

		/**
		 * Posts the given content to the growth file for the current uid and the sid picked in
		 * onCreate, showing a wait dialog while the request runs.
		 */
		private void addGrowth(final String pushType, final String content) {
			BusinessApi busA = new BusinessApi();
			busA.addGrowAction(uid, sid, "9", "0", "0", "", pushType, null,
					content, null, new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							getWaitDialog().setMessage("加入成长档案......");
							getWaitDialog().show();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							// The wait dialog is dismissed whatever the answer; a null data value
							// shows no toast.
							String data = ErrorCode.getData(getBaseContext(), t);
							getWaitDialog().cancel();
							try {
								if (data != null) {
									System.out.println("加入成长档案="+URLDecoder.decode(data, "utf-8"));
									// The response is URL-decoded as UTF-8, and only the exact
									// value "1" counts as success.
									if ("1".equals(URLDecoder.decode(data, "utf-8"))) {
										showToast("提交成功!");
									} else {
										showToast("提交失败!");
									}
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
						};
					});
		}

	}

	/**
	 * 广播接收
	 */
	class MyBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE"
					.equals(action)) {
				// The notification comes as a Serializable extra under "extras_message".
				final NotifiyVo notifiyVo = (NotifiyVo) intent
						.getSerializableExtra("extras_message");
				notifiyVo.getContent();
				// The list and application state are changed inside the posted Runnable, so the
				// work runs on the handler's main thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (24 == notifiyVo
								.getType()) { // 来自获取到通知则为完善头像状态
							getShangwupanlvApplication().getCustomerVo()
									.setHeadattest("1");
						}
						// Received notifications are appended whatever their type, unlike the
						// startup load, which keeps only type 21.
						adapter.addObject(notifiyVo);
						// 把通知设置为已阅
						removeNotify();
					}
				});
			}
		}

	}

	class NotifiyOnClick implements android.widget.AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.v("点击了==", position + "");
			final NotifiyVo notifiyVo = (NotifiyVo) parent.getItemAtPosition(position); // the list has a header row
			// Tapping any row also clears the system notification.
			getNotificationManager().cancel(SystemNotifiy.NOTION_ID);
			
			int type = notifiyVo.getType();
			String sent = notifiyVo.getSent();
			// The sender name is only logged; bad JSON in sent is swallowed so the tap still goes
			// on.
			if (!TextUtils.isEmpty(sent)) {
				try {
					String name = JSONObject.parseObject(sent).getString("name");
					Log.v("通知name", name);
				} catch (Exception e) {
					
				}
				
			}
			switch (type) {
			case 21:
				showCookBooks(notifiyVo);
				break;
				default:
			}
			
			// Every type other than 1 is marked "finish" and saved, including types that opened
			// nothing.
			if (1 != type) {
				notifiyVo.setState("finish"); // 修改状态
				modifyNotifiyItem(notifiyVo);
			}
			return;
		}
		
		private void showCookBooks(NotifiyVo notifiyVo) {
			Intent intent = new Intent(BabyWeekRecipeActivityNew.this, BabyWeekRecipeActivity.class);
			// The raw stored content is passed on; the list itself decodes it with TranscodingUtil
			// before parsing.
			intent.putExtra("data", notifiyVo.getContent());
			startActivity(intent);
		}

		
	}
	
	/**
	 * 启动长时间按住监听
	 */
	class NotifiyOnLongClick implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The row is taken from the adapter by position, and only deleted once the user
			// confirms in the prompt dialog.
			final NotifiyVo notifiyVo = adapter.getItem(position);
			getPromptDialog().addCannel();
			getPromptDialog().setMessage("是否要删除该条通知!");
			getPromptDialog().setConfirmText("删除");
			getPromptDialog().addConfirm(new View.OnClickListener() {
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
	 * Invalidates this list and broadcasts the refresh action so other screens reload their
	 * notifications.
	 */
	void notifiyIndexUpdateNotify() { // 首页刷新
		adapter.notifyDataSetInvalidated();
		sendBroadcast(new Intent(
				"intent.action.ACTION_REFRESH_NOTIFIY"));
	}

	/**
	 * 修改通知
	 * 
	 * @param notifiyVo
	 */
	void modifyNotifiyItem(NotifiyVo notifiyVo) {
		// A failed update is ignored, and the refresh below still runs.
		try {
			finalDb.update(notifiyVo);
		} catch (Exception e) {
		}
		notifiyIndexUpdateNotify();
	}
	
	/**
	 * 删除通知
	 * 
	 * @param notifiyVo
	 */
	void delNotifiyItem(NotifiyVo notifiyVo) {
		// The row leaves the list before the database delete, so the screen updates even when that
		// delete fails.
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

	/**
	 * Expects the clicked view's tag to hold the NotifiyVo; a view with no tag is ignored.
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in baseInit.
		unregisterReceiver();
		
	}

	void removeNotify() {
		// 清除 Notification
		getNotificationManager().cancel(SystemNotifiy.NOTION_ID);
	}
}
