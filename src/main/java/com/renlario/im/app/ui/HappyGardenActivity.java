/*
 * Shows a menu of five tiles, each opening another screen, plus a title-bar popup and a badge on
 * the competition tile. The badge holds a count of unfinished rows read from the local database.
 * It is refreshed in onResume and by a broadcast receiver that stays registered only between
 * onResume and onPause. The back key sends a callback broadcast instead of running the default
 * handling. A result code of 20 from a child screen starts a background sign-out that ends on
 * LoginActivity.
 */
package com.renlario.im.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ellevan.android.activity.KG_FriendCricleActivity;
import com.ellevan.android.activity.SongOrStoryActivity;
import com.renlario.im.R;
import com.renlario.im.ui.me.NotifyActivity;
import com.renlario.im.ui.me.info.ModifyPasswordActivity;
import com.renlario.im.ui.me.set.MeSetActivity;
import com.renlario.im.ui.LoginActivity;
import com.torvalio.common.LocalAuth;
import com.renlario.im.op.service.SnsService;
import com.renlario.im.vo.CustomerVo;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.db.sqlite.DbModel;

public class HappyGardenActivity extends BaseActivity {
	
	/**
	 * Created in onCreate and shown by titleBtnRight, anchored to the title's right image.
	 */
	private MoreSettingPopupwindow popupwindow;
	
	/**
	 * One listener instance shared by all five tiles, which it tells apart by view id.
	 */
	private View.OnClickListener individualAction;
	
	@ViewInject(id = R.id.happy_item_sing)
	private View viewSing;
	@ViewInject(id = R.id.happy_item_speak)
	private View viewSpeak;
	@ViewInject(id = R.id.happy_item_play)
	private View viewPlay;
	@ViewInject(id = R.id.happy_item_friend)
	private View viewFriend;
	@ViewInject(id = R.id.happy_item_competition)
	private View viewCompetition;
	
	
	/**
	 * Badge for the competition tile; updateSub alone sets its text and visibility.
	 */
	@ViewInject(id = R.id.competition_subscript)
	private TextView competitionSub;
	
	/**
	 * Tile listeners are attached here, so the tiles do not respond until the title has been
	 * initialised.
	 */
	@Override
	protected void initTitle() {
		setTitleContent("欢乐园");
		addLisener();
		setTitleRightBackgound(R.drawable.title_more);
	}
	
	private void addLisener() {
		individualAction = new IndividualCenterOnClick();
		viewSing.setOnClickListener(individualAction);
		viewSpeak.setOnClickListener(individualAction);
		viewFriend.setOnClickListener(individualAction);
		viewCompetition.setOnClickListener(individualAction);
		viewPlay.setOnClickListener(individualAction);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.happy_garden_layout);
		baseInit();
		// Built after baseInit; titleBtnRight dereferences it, so it must exist before the right
		// title button can be tapped.
		popupwindow = new MoreSettingPopupwindow(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause keeps the receiver paired with the visible
		// period; updateSub rereads the count each time the screen returns.
		registerRecevier();
		updateSub();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Android throws IllegalArgumentException when unregistering a receiver that is not
		// registered, so this relies on onResume having run first.
		unregisterReceiver(refreshUiReceiver);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the callback broadcast and returns false without calling super, so the
		// default back handling in super.onKeyDown is not run. If sending throws, control falls
		// through to super.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			try {
				Intent intent = new Intent("intent.action.ACTION_CALLBACK");
				sendBroadcast(intent);
				return false;
			} catch (Exception e) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	void individualCenter() {
		Intent intent = new Intent(this, com.renlario.im.ui.me.MeActivity.class);
		startActivity(intent);
	}
	
	void myPoints() {
		Intent intent = new Intent(this, MyPointsActivity.class);
		startActivity(intent);
	}
	
	void systemNotice() {
		Intent intent = new Intent(this, NotifyActivity.class);
		startActivity(intent);
	}

	void modifyPasswordAction() {
		Intent intent = new Intent(this, ModifyPasswordActivity.class);
		// Request code 100; onActivityResult does not check it and acts on result code 20 alone.
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child that returns result code 20, whatever the request code, triggers the sign-out
		// in loginAction.
		if (20 == resultCode) {
			loginAction();
		}
	}

	void moreAction(){
		Intent intent = new Intent(this, MeSetActivity.class);
		startActivity(intent);
	}
	
	void infoAction(){
		// The current user's CustomerVo is passed under the "data" extra.
		CustomerVo customerVo = getMyCustomerVo();
		Intent intent = new Intent(this, MyChattingActivity.class);
		intent.putExtra("data", customerVo);
		startActivity(intent);
	}
	void privaccyAction(){
		Intent intent = new Intent(this , PrivacySettingsActivity.class);
		startActivity(intent);
	}
	
	 /**
	  * Signs the user out in three stages of an AsyncTask: UI setup, background teardown, then
	  * navigation to LoginActivity.
	  */
	 void loginAction() {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Runs on the UI thread before any teardown, so receivers of the logout
					// broadcast hear it before the service stops; then it shows the wait dialog.
					sendBroadcast(new Intent("intent.action.ACTION_LOGIN_OUT"));
					getWaitDialog().setMessage("注销");
					getWaitDialog().show();
				}
				protected Void doInBackground(Void... params) {
					// Off the UI thread: stops SnsService, calls logined() on a fresh LocalAuth,
					// then waits 1500 ms. An interrupt is only printed, and the task still
					// finishes normally.
					stopService(new Intent(getBaseContext(), SnsService.class));
					LocalAuth localAuth = new LocalAuth(getBaseContext());
					localAuth.logined();
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}

				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// Back on the UI thread: clears every notification, closes the dialog and
					// opens LoginActivity. finish() removes this screen from the back stack.
					getNotificationManager().cancelAll();
					getWaitDialog().cancel();
					Intent intent = new Intent(HappyGardenActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}.execute();
		}
	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		popupwindow.show(getImgTitleRight());
	}
	
	/**
	 * Dispatches on the clicked view's id; ids not listed fall to default and do nothing.
	 */
	class IndividualCenterOnClick implements View.OnClickListener{
		public void onClick(View v) {
			switch (v.getId()) {
			// Sing and speak open the same SongOrStoryActivity and differ only in the "platform"
			// extra: 1 here, 2 for speak.
			case R.id.happy_item_sing:
				 Intent intent1 = new Intent(HappyGardenActivity.this , SongOrStoryActivity.class);
				 Bundle bundle = new Bundle();
				 bundle.putInt("platform", 1);
				 intent1.putExtras(bundle);
				 startActivity(intent1);
				
				break;
				
			case R.id.happy_item_speak:
				Intent intent = new Intent(HappyGardenActivity.this , SongOrStoryActivity.class);
				 Bundle bundle1 = new Bundle();
				 bundle1.putInt("platform", 2);
				 intent.putExtras(bundle1);
				 HappyGardenActivity.this.startActivity(intent);
				break;
				
			case R.id.happy_item_friend:
				Intent FriendIntent = new Intent(HappyGardenActivity.this, KG_FriendCricleActivity.class);
				startActivity(FriendIntent);
				break;
				
			case R.id.happy_item_competition:
				Intent intent3= new Intent(HappyGardenActivity.this, CompetionAtcivity.class);
				startActivity(intent3);
				break;
				
			case R.id.happy_item_play:
				Intent intent4 = new Intent(HappyGardenActivity.this, FindActivity.class);
				startActivity(intent4);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Acts only on ACTION_REFRESH_COMPETITION; any other action is ignored. onReceive runs on the
	 * main thread, so it can update the badge directly.
	 */
	private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("intent.action.ACTION_REFRESH_COMPETITION".equals(action)) {
				updateSub();
			}
		}
	};
	private void registerRecevier() {
		IntentFilter notifyFilter = new IntentFilter("com.sns.notify.yixun.ACTION_NOTIFY_CHAT_MESSAGE");
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("intent.action.ACTION_REFRESH_COMPETITION");
		// The receiver is registered for the refresh-competition action only.
		registerReceiver(refreshUiReceiver, mIntentFilter);
	}
	/**
	 * Counts rows whose i_status is 'nofinish' and whose typeId is in the list. For example, a
	 * count of 3 shows the badge with text "3". A count of 0, a null result or any exception hides
	 * the badge and clears its text.
	 */
	private void updateSub(){
		try {
			// The last placeholder is unquoted, so the IN list holds the text '48' and the number
			// 48.
			String sql = String.format(
					"select count(*) num from tb_infomation where i_status='%s' and typeId in('%s',%s)", "nofinish", "48", 48);
			DbModel dbModel = getFinalDb().findDbModelBySQL(sql);
			if(dbModel != null){
				if(dbModel.getInt("num")>0){
					competitionSub.setVisibility(View.VISIBLE);
					competitionSub.setText(dbModel.getInt("num")+"");
				}else {
					competitionSub.setVisibility(View.GONE);
					competitionSub.setText("");
				}
			}else{
				competitionSub.setVisibility(View.GONE);
				competitionSub.setText("");
			}
		} catch (Exception e) {
			competitionSub.setVisibility(View.GONE);
			competitionSub.setText("");
		}
	}
}
