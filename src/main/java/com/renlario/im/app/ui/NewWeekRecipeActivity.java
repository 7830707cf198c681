/*
 * Shows the current user's stored notifications of types 22, 23, 24, 26 and 27, newest id first,
 * and keeps the list current while the screen is open. onCreate reads the user and student records
 * and then calls baseInit, which registers the broadcast receiver, opens the per-user notification
 * database, attaches the adapter and loads the rows. Each row is drawn from its notification's
 * decoded JSON content according to its type. A tap opens a detail screen for that type, marks the
 * item "finish" in the database and broadcasts a refresh. Broadcasts that arrive are appended on
 * the main thread through the shared Handler, and the receiver is unregistered in onDestroy.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.app.SystemNotifiy;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.control.PromptDialog;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.TextdescTool;
import com.renlario.im.command.TranscodingUtil;
import com.renlario.im.vo.NotifiyVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class NewWeekRecipeActivity extends BaseActivity {
	private static final String EDIT = "编辑";
	private static final String END = "完成";
	private MyAdapter adapter;
	@ViewInject(id = R.id.class_moving_list)
	private ListView listMsgView;
	private BroadcastReceiver receiver;
	private FinalDb finalDb;
	/**
	 * Created with the activity, so the receiver's posted work runs on the UI thread where the
	 * adapter may be changed.
	 */
	private Handler handler = new Handler();
	private String type;
	private MyApplication application;
	private UserInfoVo userInfoVo;
	private String uid;
	private String sid;
	private LinearLayout mainContent;
	private PromptDialog promptDialog;
	private FinalDb stDB;
	/**
	 * Set in onCreate to the sid of the last StudentVo row; it stays null if the table is empty,
	 * and addGrow sends it as is.
	 */
	private String str;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_interactive_main);
		mainContent = (LinearLayout) findViewById(R.id.main_content);
		userInfoVo = getUserInfoVo();
		// The role comes from getUserInfoVo(), while uid and the notification database use the
		// application's UserInfoVo assigned just below.
		type = userInfoVo.getType();
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		stDB = getFinalDb();
		List<StudentVo> studentDatas = stDB.findAll(StudentVo.class);
		// Each pass overwrites sid, so only the last student found is kept.
		for (int i = 0; i < studentDatas.size(); i++) {
			StudentVo vo = studentDatas.get(i);
			sid = vo.getSid();
			System.out.println("sid------" + sid);
		}
		System.out.println("班级动态用户type=" + type);
		baseInit();
	}
	
	/**
	 * 标题栏初始化
	 */
	@Override
	protected void initTitle() {
		setTitleContent(getResources().getString(R.string.myclass_class_moving_tag));
		setBtnBack();
		// Only role "1" gets the right-hand button; type must be non-null here, or equals throws.
		if (type.equals("1")) {
			setTitleRight("发通知");
		}
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		// The receiver must exist before registerReceiver() reads the field.
		receiver = new MyBroadcast();
		registerReceiver();
		// Notifications are read from this per-user database, a separate instance from stDB.
		finalDb = FinalFactory.createFinalDb(NewWeekRecipeActivity.this
				.getBaseContext(), userInfoVo);
		adapter = new MyAdapter();
		listMsgView.setAdapter(adapter);
		listMsgView.setOnItemClickListener(new NotifiyOnClick());
		initAdaperView();
	}

	/**
	 * 点击了发通知的事件
	 */
	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		// The same role check as initTitle, so other roles can never open WriteLogActivity from
		// here.
		if (type.equals("1")) {
			Intent intent = new Intent(this, WriteLogActivity.class);
			intent.putExtra("tag", 1);
			startActivity(intent);
		}
	}

	private void initAdaperView() {
		// Clears the status-bar notification, since its content is now on screen.
		removeNotify();

		List<NotifiyVo> objs = finalDb.findAllDESC(NotifiyVo.class, "id");
		List<NotifiyVo> temp = new ArrayList<NotifiyVo>();
		if (objs != null) {
			for (int i = 0; i < objs.size(); i++) {
				NotifiyVo n = objs.get(i);
				// Rows of any other type stay in the database but are not listed; for example,
				// stored types 1, 24 and 27 give a list of 24 and 27.
				if (n.getType() == 24 || n.getType() == 23 || n.getType() == 22  || n.getType() == 26 || n.getType() == 27) {
					temp.add(n);
				}
			}
			// A null result leaves the adapter unchanged.
			adapter.addList(temp);
		}
	}

	private void registerReceiver() {
		String action = "com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE";
		IntentFilter filter = new IntentFilter(action);
		// Helper from BaseActivity; the action string must match the one checked in
		// MyBroadcast.onReceive.
		registerNotExportedReceiver(receiver, filter);
	}

	private void unregisterReceiver() {
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
	}

	/**
	 * Adapter over NotifiyVo rows; the isEdit flag is switched through edit() and end().
	 */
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
			ViewHolder viewHolder;
			View view = convertView;
			// A recycled row already carries its ViewHolder as a tag, so the findViewById lookups
			// are skipped.
			if (convertView != null) {
				viewHolder =  (ViewHolder) convertView.getTag();
			} else {
				LayoutInflater in = LayoutInflater.from(NewWeekRecipeActivity.this.getBaseContext());
				view = in.inflate(R.layout.home_interactive_new, null);
				viewHolder = ViewHolder.getInstance(view);
			}
			view.setTag(viewHolder);
			bindView(viewHolder, position);
			return view;
		}

		private FinalBitmap finalBitmap;

		private void bindView(ViewHolder viewHolder, int position) {
			NotifiyVo notifiyVo = getItem(position);
			// A new FinalBitmap is fetched on every bind, before the type switch uses it.
			finalBitmap = FinalFactory.createFinalAlbumBitmap(NewWeekRecipeActivity.this);
			int type = notifiyVo.getType();
			switch (type) {
			case 24:
				VoteInfoShow("24", viewHolder, notifiyVo);
				break;
			case 23:
				commentInfoShow(viewHolder, notifiyVo);
				break;
			case 27:
				teacherNotifyShow(viewHolder, notifiyVo);
				break;
			case 26:
				teachMessageShow(viewHolder, notifiyVo);
				break;

			// Types with no case here, including 22, write nothing into the row.
			default:
				break;
			}
		}

		private void teachMessageShow(ViewHolder viewHolder,
				NotifiyVo notifiyVo) {
			// Content is first decoded by TranscodingUtil.showData and then shown as plain text.
			String content = TranscodingUtil.showData(notifiyVo.getContent());
			viewHolder.title.setText("教学信息");
			viewHolder.content.setText(content);
		}

		private void teacherNotifyShow(ViewHolder viewHolder,
				NotifiyVo notifiyVo) {
			String content = TranscodingUtil.showData(notifiyVo.getContent());
			viewHolder.title.setText("通知");
			viewHolder.content.setText(content);
		}

		private void VoteInfoShow(String type, ViewHolder viewHolder,
				final NotifiyVo notifiyVo) {
			String content = TranscodingUtil.showData(notifiyVo.getContent());
			// The decoded content must be a JSON object with createTime, voteName, voteDesc and
			// optional coverurl.
			JSONObject jsonObject = JSON.parseObject(content);
			String titleTimeStr = jsonObject.getString("createTime");
			try {
				// createTime is expected as yyyyMMddHHmmss; if parsing fails the exception is
				// printed and titleTime keeps its previous text.
				Date date = new SimpleDateFormat("yyyyMMddHHmmss").parse(titleTimeStr);
				String dataTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(date);
				viewHolder.titleTime.setText(dataTime);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			
			String voteName = jsonObject.getString("voteName");
			viewHolder.title.setText(voteName);
			String contentData = jsonObject.getString("voteDesc");
			
			String coverurl = jsonObject.getString("coverurl");
			// When coverurl is missing, the app icon is shown instead of a remote image.
			if (coverurl != null) {
				finalBitmap.display(viewHolder.image,coverurl);
			} else {
				viewHolder.image.setImageResource(R.drawable.ic_launcher);
			}
			
			viewHolder.content.setText(contentData);
			// getTime() holds seconds; appending "000" to the string turns them into milliseconds,
			// so 1500 becomes "1500000".
			viewHolder.time.setText(TextdescTool.timeDifference(notifiyVo.getTime() + "000"));
			
			viewHolder.btnShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		}

		private void commentInfoShow(ViewHolder viewHolder,
				final NotifiyVo notifiyVo) {
			String content = TranscodingUtil.showData(notifiyVo.getContent());
			JSONObject jsonObject = JSON.parseObject(content);
			
			System.out.println("教师点评的content=" + content);
			
			String titleTimeStr = jsonObject.getString("createTime");
			// Here createTime is a nested object whose year is counted from 1900 and whose month
			// is zero-based, so month "0" is shown as 1; day is shown as given.
			JSONObject timeObj = JSON.parseObject(titleTimeStr);
			int year = Integer.parseInt(timeObj.getString("year")) + 1900;
			int month = Integer.parseInt(timeObj.getString("month")) + 1;
			String day = timeObj.getString("date");
			viewHolder.titleTime.setText(year + "年" + month + "月" + day + "日");

			String coverurl = jsonObject.getString("coverurl");
			if (coverurl != null) {
				finalBitmap.display(viewHolder.image,coverurl);
			} else {
				viewHolder.image.setImageResource(R.drawable.ic_launcher);
			}
			// Cleared so a recycled row does not keep another item's text.
			viewHolder.content.setText("");
			String title = jsonObject.getString("topic");
			viewHolder.title.setText(title);
		}

		void addGrowth() {
			// The dialog is built once and reused; its confirm button only shows a toast and
			// closes it.
			if (promptDialog == null) {
				promptDialog = new PromptDialog(NewWeekRecipeActivity.this);
				promptDialog.setMessage("确定加入成长档案？");
				promptDialog.addCannel();
				promptDialog.addConfirm(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(NewWeekRecipeActivity.this,
								"加入成功", Toast.LENGTH_LONG).show();
						promptDialog.cancel();
					}
				});
			}
			promptDialog.show();
		}
		
		/**
		 * 添加成长档案
		 */
		public void addGrow(String pushType , String content) {
			BusinessApi busA = new BusinessApi();
			// Sends uid, the sid chosen in onCreate, fixed values "9", "0", "0" and the caller's
			// push type and content.
			busA.addGrowAction(uid, sid, "9", "0", "0", "", pushType, null, content, null, new PanLvApi.ClientAjaxCallback() {
				
				@Override
				public void onSuccess(String data) {
					super.onSuccess(data);
					// ErrorCode.getData extracts the payload; the wait dialog is closed before it
					// is checked.
					String encodedResult = ErrorCode.getData(getBaseContext(), data);
					getWaitDialog().cancel();
					if (encodedResult!=null){
						try {
							System.out.println("加入成长档案=" + URLDecoder.decode(encodedResult, "utf-8"));
							// Success means the URL-decoded payload equals "1"; a null payload
							// shows no toast.
							boolean result = "1".equals(URLDecoder.decode(encodedResult, "utf-8"));
							if (result) {
								showToast("提交成功!");
							} else {
								showToast("提交失败!");
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

				}

				@Override
				public void onStart() {
					super.onStart();
					// Shown before the request so that onSuccess has a dialog to cancel.
					getWaitDialog().setMessage("加入成长档案......");
					getWaitDialog().show();
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					// A failure is only logged.
					Log.v("加入成长档案请求失败" ,strMsg);
				}
			});
		}

	}

	private View.OnClickListener delNotifiy = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The NotifiyVo is read from the clicked view's tag; a view without a tag does
			// nothing.
			NotifiyVo notifiyVo = (NotifiyVo) v.getTag();
			if (notifiyVo != null) {
				delNotifiyItem(notifiyVo);
			}
		}
	};

	class MyBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if ("com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE".equals(action)) {
				// The message arrives as a Serializable NotifiyVo under "extras_message".
				final NotifiyVo notifiyVo = (NotifiyVo) intent.getSerializableExtra("extras_message");

				notifiyVo.getContent();
				// Posted to the UI thread because the adapter is changed here.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (24 == notifiyVo.getType()) {
							// A type 24 message also sets headattest to "1" on the application's
							// customer record.
							getShangwupanlvApplication().getCustomerVo().setHeadattest("1");
						}
						// Appended without the type filter used by initAdaperView, so a broadcast
						// of any type is listed.
						adapter.addObject(notifiyVo);
						removeNotify();
					}
				});
			}

		}

	}

	void notifiyIndexUpdateNotify() {
		adapter.notifyDataSetInvalidated();
		// Tells other screens that the stored notifications changed.
		sendBroadcast(new Intent("intent.action.ACTION_REFRESH_NOTIFIY"));
	}

	void modifyNotifiyItem(NotifiyVo notifiyVo) {
		try {
			// Update errors are swallowed; the list is refreshed either way.
			finalDb.update(notifiyVo);
		} catch (Exception e) {
		}
		notifiyIndexUpdateNotify();
	}

	void delNotifiyItem(NotifiyVo notifiyVo) {
		// Removed from the list first, so it leaves the screen even if the database delete fails.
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

	class NotifiyOnLongClick implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			final NotifiyVo notifiyVo = adapter.getItem(position);
			// Shared dialog from the base class; buttons and text are set again on each long
			// press.
			getPromptDialog().addCannel();
			getPromptDialog().setMessage("是否要删除该条通知!");
			getPromptDialog().setConfirmText("删除");
			getPromptDialog().addConfirm(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delNotifiyItem(notifiyVo);
					getPromptDialog().cancel();
				}
			});
			getPromptDialog().show();
			// Returning true consumes the long press so no normal click follows.
			return true;
		}

	}

	class NotifiyOnClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.v("点击了==", position + "");
			NotifiyVo notifiyVo = (NotifiyVo) parent.getItemAtPosition(position); // the list has a header row
			getNotificationManager().cancel(SystemNotifiy.NOTION_ID);
			int type = notifiyVo.getType();
			String sent = notifiyVo.getSent();
			if (!TextUtils.isEmpty(sent)) {
				try {
					// The sent field is parsed only to log its name; bad JSON is ignored.
					JSONObject jsonObject = JSONObject.parseObject(sent);
					String name = jsonObject.getString("name");
					Log.v("通知name", name);
				} catch (Exception e) {
				}
			}
			switch (type) {
			case 24:
				showVoteInfo(notifiyVo);
				break;
			case 23:
				showCommentInfo(notifiyVo);
				break;
			case 27:
				showTeacherNotify(notifiyVo);
				break;
			case 26:
				showTeachMessage(notifiyVo);
				break;

			default: break;
			}
			// Every type except 1, including types with no case above, is marked "finish" and
			// saved.
			if (1 != type) {
				notifiyVo.setState("finish");
				modifyNotifiyItem(notifiyVo);
			}
		}

		private void showTeacherNotify(NotifiyVo notifiyVo) {
			Intent intent = new Intent(NewWeekRecipeActivity.this,SystemInfoShowWebView.class);
			// Passes the decoded content string to the web view screen.
			intent.putExtra("data", TranscodingUtil.showData(notifiyVo.getContent()));
			startActivity(intent);
		}

		private void showTeachMessage(NotifiyVo notifiyVo) {
			Intent intent = new Intent(NewWeekRecipeActivity.this,SystemInfoShowWebView.class);
			intent.putExtra("data", TranscodingUtil.showData(notifiyVo.getContent()));
			startActivity(intent);
		}

		private void showVoteInfo(NotifiyVo notifiyVo) {
			Intent intent = new Intent(NewWeekRecipeActivity.this,VoteBehaceActivity.class);
			intent.putExtra("tag", 0);
			// Passes the whole NotifiyVo, with tag 0, to VoteBehaceActivity.
			intent.putExtra("data", notifiyVo);
			startActivity(intent);
		}

		private void showCommentInfo(NotifiyVo notifiyVo) {
			Intent intent = new Intent(NewWeekRecipeActivity.this,SystemInfoShowWebView.class);
			JSONObject temp = JSON.parseObject(TranscodingUtil.showData(notifiyVo.getContent()));
			// Only the remark field of the decoded JSON is shown; the content must parse to an
			// object.
			intent.putExtra("data", temp.getString("remark"));
			
			String data = TranscodingUtil.showData(notifiyVo.getContent());
			System.out.println("教师点评data=" + JSON.parseObject(data));
			
			startActivity(intent);
		}

	}

	/**
	 * Both methods switch only the adapter's isEdit flag and invalidate the list.
	 */
	private void editSessionList() {
		adapter.edit();
	}

	private void endEdit() {
		adapter.end();
	}

	/**
	 * Caches the subviews of a home_interactive_new row so that getView looks each one up only
	 * once per inflated view.
	 */
	static class ViewHolder {
		TextView titleTime;
		TextView title;
		TextView content;
		ImageView image;
		TextView time;
		ImageButton btnShare;
		public static ViewHolder getInstance(View v) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.titleTime = (TextView) v.findViewById(R.id.home_interctive_title_time);
			viewHolder.title = (TextView) v.findViewById(R.id.home_interctive_title);
			viewHolder.time = (TextView) v.findViewById(R.id.home_interctive_time);
			viewHolder.image = (ImageView) v.findViewById(R.id.home_image);
			viewHolder.content = (TextView) v.findViewById(R.id.home_content);
			viewHolder.btnShare = (ImageButton) v.findViewById(R.id.add_to_growth);
			return viewHolder;
		}

	}

}
