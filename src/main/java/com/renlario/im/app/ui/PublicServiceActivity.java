package com.renlario.im.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renlario.im.R;
import com.renlario.im.ui.LoginActivity;
import com.renlario.im.app.FinalFactory;
import com.torvalio.common.LocalAuth;
import com.renlario.im.app.control.PromptDialog;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.ui.adpater.InfomationInfoVoAdapter;
import com.renlario.im.app.vo.MenuVo;
import com.renlario.im.MyApplication;
import com.renlario.im.command.PromptUtil;
import com.renlario.im.service.Logger;
import com.renlario.im.service.MenuVoParser;
import com.renlario.im.op.service.SnsService;
import com.renlario.im.vo.InfomationInfoVo;
import com.renlario.im.vo.TestVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.db.sqlite.DbModel;

public class PublicServiceActivity extends BaseActivity {
	private MoreSettingPopupwindow popupwindow;
	@ViewInject(id = R.id.information_lstvw)
	private ListView informationGraid;
	/**
	 * MenuVo list
	 */
	private List<MenuVo> menuVos;
	private InfomationInfoVoAdapter informationAdapter;
	private MyApplication application;
	private UserInfoVo userInfoVo;
	private String uid;
	private String des;
	private String type;
	private final static String TAG="PublicServiceActivity"; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information);
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		type = userInfoVo.getType();
		
		baseInit();
		getData();
		onClick();
		popupwindow = new MoreSettingPopupwindow(this);
		if(TextUtils.isEmpty(type)){
			showToast("亲,您还未加入班级,暂时无法体验!");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		Logger.i(TAG,"onResume");
		updateSub();
		registerRecevier();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(refreshUiReceiver);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    if (KeyEvent.KEYCODE_BACK == keyCode) {      //按下的如果是BACK  
	        try {
				sendBroadcast(new Intent("intent.action.ACTION_CALLBACK"));
				return false;
			} catch (Exception e) {
			}
	     }  
	    return super.onKeyDown(keyCode, event);  
	}
	@Override
	protected void baseInit() {
		super.baseInit();
		userInfoVo = getUserInfoVo();
		FinalFactory.createFinalDb(this.getBaseContext(), userInfoVo);
		informationAdapter = new InfomationInfoVoAdapter(this);
		menuVos = new ArrayList<MenuVo>();
		try {
			InputStream in = getAssets()
					.open("activity/PublicServiceActivity.xml");
			List<MenuVo> localMenuVos = MenuVoParser.getMenus(in);
			in.close();
			List<InfomationInfoVo> infomationInfoVos = MenuVoParser
					.menusToInfos(this, localMenuVos);
			informationAdapter.addList(infomationInfoVos);
			menuVos.addAll(localMenuVos);
			updateSub();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		informationGraid.setAdapter(informationAdapter);
	}
	
	@Override
	protected void initTitle() {
		if(type.equals("1")){
			setTitleContent("订阅");
		}else{
			setTitleContent("服务");
		}
		setTitleRightBackgound(R.drawable.title_more);
		setTitleLeft("添加");
	}
	
	@Override
	protected void titleBtnLeft() {
		super.titleBtnLeft();
		Intent intent = new Intent(this, AddChannelActivity.class);
		startActivityForResult(intent, 10);
	}

	/**
	 * 更新频道内容条数
	 */
	private void updateSub() {
		List<InfomationInfoVo> infomationInfoVos = informationAdapter
				.getLists();
		InfomationInfoVo infomationInfoVo = infomationInfoVos
				.get(0);
		try {
			String sql = String
					.format("select count(*) num from tb_infomation where i_status='%s' and typeId in('%s',%s)",
							"nofinish",
							infomationInfoVo.getTypeId(),
							infomationInfoVo.getTypeId());
			DbModel model = getFinalDb().findDbModelBySQL(sql);

			if (model != null) {
				int num = model.getInt("num");
				infomationInfoVo.setUnread(num);
			} else {
				infomationInfoVo.setUnread(0);
			}
		} catch (Exception e) {
			Logger.i(TAG, e.toString());
			infomationInfoVo.setUnread(0);
		}
		// 系统
		int num = PromptUtil.SystemStub(this.getFinalDb());
		infomationInfoVos.get(2).setUnread(num);

		informationAdapter.notifyDataSetChanged();
	}
	private void getData() {
		TestVo  testVo=new TestVo();
		testVo.setChannelPic("http://img3.3lian.com/2006/015/32/AN006_L.jpg");
		testVo.setChannelDes("儿童读物");
	}
	/**
	 * 绑定点击事件
	 */
	private void onClick() {
		/**
		 * 进入相关页面
		 */
		informationGraid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(TextUtils.isEmpty(type)){
					showToast("亲,您还未加入班级,暂时无法体验!");
				}else{
					InfomationInfoVo info = informationAdapter.getItem(position);
				MenuVo menuVo = MenuVoParser.getItemForList(position, menuVos);
				if (TextUtils.isEmpty(menuVo.getAction())) {
					showToast("此功能暂未开放");
				} else {
					Intent intent = MenuVoParser.getIntentForList(position,
							menuVo);
					boolean isDigit = TextUtils.isDigitsOnly(menuVo.getId());
					if (isDigit) {
						intent.putExtra("data", info);
					}
					Logger.i("PublicServiceActivity", isDigit+"");
					startActivityForResult(intent, 10);
				}
			}
		}
	});

		informationGraid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				int size = menuVos.size()-1;
				if (position > size) {
					Logger.v("频道退订", "position=" + position);
					Logger.v("频道退订",
							"getTypeId()="
									+ informationAdapter.getItem(position)
											.getTypeId());
					cancelChannel(informationAdapter.getItem(position));
				}
				return true;
			}
		});

	}
	public void addFriendsCircles() {//添加朋友圈信息
		BusinessApi busA=new BusinessApi();
		busA.addFriendsCirclesAction(uid,"44", des,des,des,des,new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("添加朋友圈信息.....");
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				String data = ErrorCode.getData(getBaseContext(), t);
				getWaitDialog().cancel();
				if (data != null) {
					try {
						System.out.println("添加朋友圈信息="+URLDecoder.decode(data,"utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(Throwable t,String strMsg) {
				super.onFailure(t,strMsg);
				getWaitDialog().cancel();
				Log.v("添加朋友圈信息失败",strMsg);
			}
		});
	}
	
	/**
	 * 取消订阅
	 */
	private InfomationInfoVo infomationInfoVo;
	/**
	 * prompt dialog
	 */
	private PromptDialog promptDialog;
	private void cancelChannel(InfomationInfoVo invo) {
		infomationInfoVo = invo;
		if (promptDialog == null) {
			promptDialog = new PromptDialog(this);
			promptDialog.setMessage("确定取消订阅此频道？");
			promptDialog.addCannel();
			promptDialog.addConfirm(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BusinessApi businessApi = new BusinessApi();	
					businessApi.deleteSubscribeInfoAction(uid,null, infomationInfoVo.getTypeId(), 
							new PanLvApi.ClientAjaxCallback() {

								@Override
								public void onStart() {
									super.onStart();
									getWaitDialog().setMessage("正在退订该频道......");
									getWaitDialog().show();
								}

								@Override
								public void onSuccess(String t) {
									super.onSuccess(t);
									String data = ErrorCode.getData(
											getBaseContext(), t);
									getWaitDialog().cancel(); 
									if (data != null) {
										try {
											System.out.println("退订资讯"+URLDecoder.decode(data,"utf-8"));
											if(URLDecoder.decode(data,"utf-8").equals("1")){  
												promptDialog.cancel();
												showToast("退订成功！");
												Logger.v("频道退订","id = " + infomationInfoVo.getTypeId());
												informationAdapter.removeObject( infomationInfoVo);
											}
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
									}
								}

								@Override
								public void onFailure(Throwable t,String strMsg) {
									super.onFailure(t,strMsg);
									getWaitDialog().cancel();
									Log.v("取消订阅资讯请求失败",strMsg);
								}
							});
				} 
			});
		}
		promptDialog.show();
	}
	
	
	/**
	 * 响应添加跳转结果接受
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			InfomationInfoVo inVo = (InfomationInfoVo) data.getExtras().getSerializable("data");
			informationAdapter.addObject(inVo);
			informationAdapter.notifyDataSetChanged();
			break;
		case 20:
			loginAction();
			break;
		default:
			break;
		} 
	}
	
	void loginAction(){
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				sendBroadcast(new Intent("intent.action.ACTION_LOGIN_OUT"));
				getWaitDialog().setMessage("注销");
				getWaitDialog().show();
			}

			@Override
			protected Void doInBackground(Void... params) {

				stopService(new Intent(getBaseContext(), SnsService.class));

				new LocalAuth(getBaseContext()).logined();

				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				getNotificationManager().cancelAll();
				getWaitDialog().cancel();
				Intent intent = new Intent(PublicServiceActivity.this,
						LoginActivity.class);
				startActivity(intent);
				PublicServiceActivity.this.finish();
			}
		}.execute();
	}
	
	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		popupwindow.show(getImgTitleRight());
	}

	private  void registerRecevier() {
		new IntentFilter(
				"com.sns.notify.yixun.ACTION_NOTIFY_CHAT_MESSAGE");
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.action.ACTION_REFRESH_SERVICE");
		registerReceiver(refreshUiReceiver, filter);
	}
	private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("intent.action.ACTION_REFRESH_SERVICE".equals(action)){
				/**
				 * 系统通知，更新通知
				 */
				updateSub();
			}
		}

	};
	
}
