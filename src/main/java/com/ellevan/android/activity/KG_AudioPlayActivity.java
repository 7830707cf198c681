/*
 * Plays a local audio file whose path comes from the launching intent, showing a read-only
 * progress bar and elapsed time, and lists the item's comments and the avatars of users who liked
 * it. onResume prepares the MediaPlayer, and the play button starts or pauses it. While it plays,
 * a Timer samples the position every 500 ms and posts messages to mHandler, which updates the
 * views on the main thread. onPause sends the PAUSE message and onDestroy stops the timer and
 * releases the player. Comment and like lists are fetched through SystemDataService and answered
 * in setReceiverData, and the like and comment counts go back to the caller as the activity
 * result.
 */
package com.ellevan.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.video.android.data.MR_FanCricleDownloadVo;
import com.video.android.data.MR_FriendCommentVo;
import com.video.android.service.SystemDataService;
import com.video.android.utils.ActivityContext;
import com.video.android.utils.JsonUtils;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.KGBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.photo.util.CheckImageLoaderConfiguration;
import com.renlario.im.photo.util.UniversalImageLoadTool;
import com.renlario.im.MyApplication;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.command.TextdescTool;
import com.renlario.im.command.TranscodingUtil;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.UserInfo2Vo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 播放音频
 */

public class KG_AudioPlayActivity extends SystemBasicActivity  {
	protected Context context;
	@ViewInject(id = R.id.playbutton)
	private ImageView playButton; 
	@ViewInject(id=R.id.likeimageview)
	private ImageView likeImageView;
	@ViewInject(id=R.id.listView)
	private ListView listView;
	@ViewInject(id=R.id.likehead)
	private LinearLayout likeheadLayout;
	@ViewInject(id=R.id.time)
	private TextView timeTextView;
	
	@ViewInject(id=R.id.timeseekbar)
	private SeekBar timeSeekBar;
	
	@ViewInject(id=R.id.praise_count)
	private TextView praisecountTextView;//点赞个数

	@ViewInject(id = R.id.musicback)
	private ImageView musicbackImageView;
	
	/**
	 * Created anew by each startTimer and set to null by stopTimer, so a non-null value means
	 * position sampling is running.
	 */
	public Timer timer;  
	
	protected String singname = "";
	
	
	/**
	 * Local path handed to MediaPlayer.setDataSource in onResume.
	 */
	protected String recordFilePath;
	protected MediaPlayer mMediaPlayer = null;
	/**
	 * Message codes for mHandler: UPDATESEEK shows the sampled progress, ENDSEEK shows the full
	 * length, and PAUSE pauses playback if it is running.
	 */
	private static final int UPDATESEEK = 10;   
	
	private static final int ENDSEEK = 11;   
	
	private static final int PAUSE = 12;   
	
	/**
	 * True between a successful start and the next pause or completion; the play button and the
	 * PAUSE message both branch on it.
	 */
	private boolean isplay = false;
	/**
	 * Elapsed time in whole seconds, rounded up. It is written by the timer thread and read by
	 * mHandler on the main thread.
	 */
	int progress = 0;
	private TimerTask mTimerTask;
	/**
	 * 1 and 2 pick the error text in onResume, and 2 also picks the default title; it is read from
	 * the intent with 2 as the default.
	 */
	protected int platform = 2;
	
	private Handler mHandler;
	
	private MyApplication application;
	private UserInfoVo userInfoVo;
	
	private String uid;
	private String userId;
	
	private MR_FanCricleDownloadVo downloadVo;
	
	private MyAdapter adapter;
	
	private String resId;
	
	/**
	 * Track length in whole seconds, rounded up. It is the seek bar maximum and the upper clamp
	 * for progress.
	 */
	private int maxprogree = 0;
	
	private PowerManager powerManager = null;

	private PowerManager.WakeLock wakeLock = null;
	
	
	/**
	 * The praise and comment counts start from the intent's values, are replaced by the sizes of
	 * the fetched lists, and are returned to the caller on back.
	 */
	private int praisecount = 0;
	private int commentcount = 0;
	/**
	 * Which action a result with reqId 17 belongs to: 0 is a like and 2 is a repost. The like
	 * click sets it to 0.
	 */
	private int operation_type = 0;
		
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kg_audioplay_layout);

		 
		context = this;
		// The full wake lock is created here, acquired in onResume and released in onPause, so it
		// is held only while the activity is in the foreground.
		powerManager= (PowerManager) getSystemService(Context.POWER_SERVICE);
	    wakeLock=this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
	    
		
		
		// InitData fills the fields and starts the list requests; addLisener then wires the
		// buttons to those fields.
		InitData();
		addLisener();
		
		super.baseInit();

		
		
	}
	
	
	
	@Override
	protected void initTitle() {
		super.setBtnBack();
		// Reads singname and platform, so the title is right only after InitData has filled them.
		// A missing song name falls back to a generic title chosen by platform.
		if(TextUtils.isEmpty(singname)){
			if(platform == 2){
			setTitleContent("故事");

			}else{
			setTitleContent("歌曲");
			}

		}else{
			setTitleContent(singname);
		
		}

	}

	
    /**  
     * 事件--返回健
     */  
    @Override
    protected void titleBtnBack(){
    		
    	// The caller receives the current counts, so likes and comments made here can be shown
    	// without a reload.
    	Intent intent = new Intent();
		intent.putExtra("comments_count",commentcount);
		intent.putExtra("praise_count",praisecount);
		setResult(RESULT_OK, intent);
		finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// The result must be set before super handles the key, because that path reaches
		// onBackPressed, which finishes without setting it.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Intent intent = new Intent();
			intent.putExtra("comments_count",commentcount);
			intent.putExtra("praise_count",praisecount);
			setResult(RESULT_OK, intent);
		}
        return super.onKeyDown(keyCode, event);
    }
	

	@SuppressLint({ "NewApi", "HandlerLeak" })
	private void InitData(){
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		// Assumes the application already holds a logged-in user; uid is used later as the
		// requester in userInfoAction.
		uid = userInfoVo.getUid();
		SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userId = sharedPreferences.getString("userId", "");
		
		// The launching intent must carry downloadVo, since its id is needed as resId for every
		// list and like request.
		downloadVo = (MR_FanCricleDownloadVo) getIntent().getSerializableExtra("downloadVo");
		resId = downloadVo.getId();
		// A missing or non-numeric count falls back to 0 instead of stopping the screen.
		try {
			praisecount = Integer.parseInt(downloadVo.getPraisecount());
		} catch (Exception e) {
			praisecount = 0;
		}

		praisecountTextView.setText(praisecount+"");
		try {
			 commentcount = Integer.parseInt(downloadVo.getCommentscount());
		} catch (Exception e) {
			commentcount = 0;
		}
		
		
		Bundle bundle = getIntent().getExtras();
		recordFilePath = bundle.getString("recordFilepath", "");

		platform = bundle.getInt("platform", 2);
		
		try {
		    singname = bundle.getString("singname", "");
		} catch (Exception e) {
			singname = "";
		}
		Logger.v("xdyLog.Show", "recordFilePath:"+recordFilePath);
		
		// The seek bar is display only, so the user cannot drag playback to another position.
		timeSeekBar.setEnabled(false);
		timeSeekBar.setClickable(false);
		timeSeekBar.setSelected(false);
		timeSeekBar.setFocusable(false);
		
		
		 mHandler = new Handler(){

	            @Override
	            public void handleMessage(Message msg) {
	            	if (msg.what == UPDATESEEK) {
	            		
	            		timeSeekBar.setProgress(progress);
	            		
	            		// Formats seconds as MM:SS one digit at a time. For example, 125 gives
	            		// 125/600=0, (125%600)/60=2, (125%60)/10=0 and 125%10=5, which shows
	            		// "02:05". Past 5999 seconds the first part grows beyond one digit.
	            		timeTextView.setText(progress/600+""+
	            	            (progress%600)/60+":"+
	            	            (progress%60)/10+""+progress%10);
	            	} else if (msg.what == ENDSEEK) {
	            		timeSeekBar.setProgress(maxprogree);
	            		timeTextView.setText(maxprogree/600+""+
	            		(maxprogree%600)/60+":"+
	            		(maxprogree%60)/10+""+maxprogree%10);
	            	} else if(msg.what == PAUSE) {
	            		if(isplay) {
	            			// The PAUSE message pauses playback by reusing the play button's click
	            			// path, so the icon, timer and isplay stay in step.
	            			playButton.performClick();
	            		}
	            	}
	            }
	        };
	        
	        
	    adapter = new MyAdapter();
	    listView.setAdapter(adapter);
	    
	    // Requests up to 1000 likes ("0") and 1000 comments ("1") in one page each. The replies
	    // come back separately, as requestID 19 and 18.
	    GetComments(1, 1000, "0");
	    GetComments(1, 1000, "1");
		
	}
	
	
	private void addLisener(){
		playButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every action here is skipped when checkSDcard reports false.
				boolean sdcardhavespace = checkSDcard();
				try {
					if (sdcardhavespace) {
						if (!isplay) {// 若MediaPlayer未播放
							// The player is created only in onResume. If it is missing, a toast is
							// shown instead of starting playback.
							if (mMediaPlayer == null) {
								try { 
						        	Toast.makeText(context, "播放器初始化失败", Toast.LENGTH_LONG).show();
								} catch (Exception e) {
									e.printStackTrace();
								}

							} else {
								mMediaPlayer.start();
								// The timer is started only after start(), so the first sample
								// reads an advancing position.
								startTimer();
							}
							mMediaPlayer
									.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

										@Override
										public void onCompletion(MediaPlayer mp) {
											// On natural completion the view shows the full length
											// through ENDSEEK and progress is reset to 0 for the
											// next run.
											try {
												playButton
														.setImageResource(R.drawable.music_play);//播放状态
												isplay = false;
												stopTimer();
												progress = 0;
												mHandler.sendEmptyMessage(ENDSEEK);
												
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});

							
							isplay = true;
							playButton
							.setImageResource(R.drawable.music_stop);
						} else {
							// 若MediaPlayer已在播放
							if (mMediaPlayer != null) {
								// Pausing keeps the player's position, so the next start resumes
								// from the same point.
								mMediaPlayer.pause();
								stopTimer();
								isplay = false;
								playButton
								.setImageResource(R.drawable.music_play);//播放状态
							}
						}
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		
		
	likeImageView.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				// 点赞处理
				if (!checkNetWork()) {
					Toast.makeText(context, getResources().getString(R.string.toast_network), 5000).show();
					return ;	
				}
				getWaitDialog().setMessage("处理中...");
    			getWaitDialog().setCanceledOnTouchOutside(false);
				getWaitDialog().show();
				// Setting 0 before the request makes Rev_commentRet and setReceiverData treat the
				// reply as a like and close the wait dialog.
				operation_type = 0;
				KGBusinessApi kgBusinessApi = new KGBusinessApi();
				kgBusinessApi.KGCommentAction(context, userId, null, null, "0", 
						downloadVo.getId(), null, null, null, getIntentAction());
				
			}
		});
	}
	
	
	
	@Override
	public void onBackPressed() {
		// Finishes without setting a result; the back key sets it first in onKeyDown.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.v("xdyLog.Show", "onDestroy");
		// The timer is stopped before the player is released, so no sample reads a released
		// player.
		stopTimer();
		releaseMedia();
	}
	
	
	
	@Override
	public void onPause() {
		// The lock is released before the pause path runs. The PAUSE message is handled later on
		// the main thread and pauses playback only if isplay is true.
		wakeLock.release();
		super.onPause();
		mHandler.sendEmptyMessage(PAUSE);  
	
	}
	@SuppressLint("ShowToast")
	@Override
	protected void onResume() {
		wakeLock.acquire();
		super.onResume();
		Logger.v("xdyLog.Show", "onResume");
		try {
			// The player is prepared only once per instance, so returning from onPause keeps its
			// position and state.
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();

				mMediaPlayer.setDataSource(recordFilePath);
				mMediaPlayer.prepare();
				int duration = mMediaPlayer.getDuration();//毫秒为单位
				// Rounds the length in milliseconds up to whole seconds. For example, 4000 gives 4
				// and 4500 gives 5.
				if(duration%1000==0){
					maxprogree = duration/1000;
				}else
				{
					maxprogree = duration/1000+1;
				}
				
				Logger.v("xdyLog.Show", "duration:"+duration+"  maxprogree:"+maxprogree);
				timeSeekBar.setMax(maxprogree);
				timeSeekBar.setProgress(progress);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();

			// Platforms 1 and 2 show the same message about a bad file; any other platform shows a
			// generic load failure. In each case the activity finishes.
			if (platform == 1) {
		        Toast.makeText(context, "文件出错,请删除后重新下载", 5000).show();
			} else if (platform == 2){
				Toast.makeText(context, "文件出错,请删除后重新下载", 5000).show();
			}else{
				Toast.makeText(context, "加载失败", 5000).show();

			}
			finish();
		}
	}
	
  @Override
  public boolean isRegisterReceiver() {
	// Always answers true to the base class.
	return true;
  }
	
	
	
	
	@SuppressLint("NewApi")
	protected void releaseMedia() {
		if (mMediaPlayer != null) {

			// Each stop is wrapped in its own try, so a failing stop still lets the code reach
			// reset and release.
			try {
				mMediaPlayer.setOnErrorListener(null);
				mMediaPlayer.setOnInfoListener(null);
				mMediaPlayer.stop();

			} catch (Exception e) {
				e.printStackTrace();
				Logger.v("xdyLog.Show", "stop error!!");
			}
			try {
				// Each of the two sleeps blocks the calling thread for about 100 ms during
				// release.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Logger.v("xdyLog.Show", "sleep for second stop error!!");
			}

			try {
				mMediaPlayer.stop();
			} catch (Exception e) {
				Logger.v("xdyLog.Show", "stop fail2");
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Logger.v("xdyLog.Show", "sleep for reset error Error");
			}

			// After release the field is set to null, so onResume would create a new player and
			// the play button would show its error toast.
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	private void startTimer() {
		timer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// This runs on the Timer thread, so it only computes progress and leaves view
				// updates to mHandler.
				if(mMediaPlayer != null){
					int second = mMediaPlayer.getCurrentPosition();
					// A position of 0 is skipped. Otherwise the value is rounded up to seconds and
					// clamped; for example, 2300 ms gives 2+1=3, and anything past maxprogree
					// becomes maxprogree.
					if(second != 0){
					progress = second/1000;
					progress++;
					if(progress > maxprogree){
						progress = maxprogree;
					}
					mHandler.sendEmptyMessage(UPDATESEEK);  
					}
					
				}
			}
		};
		// Samples at once and then every 500 ms until stopTimer cancels it.
		timer.schedule(mTimerTask, 0, 500);
	}

	private void stopTimer() {
		// Both the Timer and the task are cancelled and set to null, so a second call does
		// nothing.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	
	
	/**
	 * 获取评论或点赞列表
	 * @param pageNum
	 * @param pageSize
	 * @param stutas  状态：0 ：点赞；1:评论
	 */
	private void GetComments(int pageNum,int pageSize,String stutas){
		if (checkNetWork()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("userId", userId);
			map.put("resId", resId);
			map.put("stutas", stutas);
			map.put("pageSize", pageSize);
			map.put("pageNum", pageNum);
			ActivityContext request = new ActivityContext();
			request.setMap(map);
			Intent intent = new Intent(context, SystemDataService.class);
			Bundle bundle = new Bundle();
			// Status "1" maps to requestID 18 and "0" to 19, and any other value falls back to 18.
			// setReceiverData uses these same ids to route the reply.
			if ("1".equals(stutas) ) {
				bundle.putInt("requestID", 18);
			}else if("0".equals(stutas)) {
				bundle.putInt("requestID", 19);
			}else {
				bundle.putInt("requestID", 18);
			}
			// The action from getIntentAction is the address that the service's reply is sent back
			// to.
			bundle.putString("action", getIntentAction());
			bundle.putParcelable("request", request);
			intent.putExtras(bundle);
			startService(intent);
		}
		
	}
	
	@Override
	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {
		Logger.v("xdyLog.KG", "reqId:"+reqId);
		// operation_type starts at 0 and only a like sets it, so while it is 0 the wait dialog is
		// cancelled on every reply, list replies included.
		if (operation_type == 0) {
			getWaitDialog().cancel();
		}
		if (reqId == 0) {
			Logger.v("xdyLog.KG", "接收数据异常");
			return ;
		}
		if (reqId == 18) {//1:评论
			Rev_commentList(dataList, 1);
		}else if (reqId == 19) {//0:点赞
			Rev_commentList(dataList, 0);
		}else if (reqId == 17) {//17:点赞/转载结果
			Rev_commentRet(dataList);
		}
	}
	
	@SuppressLint("ShowToast")
	private void Rev_commentRet(ArrayList<ActivityContext> dataList){
		if (dataList != null) {
			HashMap<String, Object> map = dataList.get(0).getMap();
			String state = map.get("state") == null ? "" : map.get("state").toString();
			// State "1" means success. On a successful like, the count goes up by one and the
			// user's own avatar is put first.
			if (!TextUtils.isEmpty(state) && "1".equals(state)) {//成功
				if (operation_type == 0) {
					Logger.v("xdyLog.KG", "点赞成功");
					praisecount = praisecount + 1;
					praisecountTextView.setText(praisecount+"");
					getUserInfo(userId, 0);
					
				}else if (operation_type == 2) {
					Logger.v("xdyLog.KG", "转载成功");
				}
			}else {
				if (operation_type == 0) {
					// State "2" means the user has already liked the item; any other failure gets
					// a more general message.
					if (!TextUtils.isEmpty(state) && "2".equals(state)) {
						Logger.v("xdyLog.KG", "已经点赞");
						Toast.makeText(context, "您已经点赞过!", 5000).show();
					}else {
						Logger.v("xdyLog.KG", "点赞失败");
						Toast.makeText(context, "点赞失败,可能已经点赞过!", 5000).show();
					}
					
				}else if (operation_type == 2) {
					Logger.v("xdyLog.KG", "转载失败");
				}
			}
		}else {
			Logger.v("xdyLog.KG", "接收信息失败3");
		}
	}
	
	@SuppressLint("ShowToast")
	private void Rev_commentList(ArrayList<ActivityContext> dataList,int status){
		if (dataList != null && dataList.size() > 0) {
			HashMap<String, Object> map = dataList.get(0).getMap();
			String state = map.get("state") == null ? "" : map.get("state").toString();
			if (!TextUtils.isEmpty(state) && "1".equals(state)) {
				try {
					// The server's list is turned back into JSON so fastjson can map each entry
					// onto MR_FriendCommentVo.
					List<HashMap<String, Object>> comment = (List<HashMap<String, Object>>) map.get("comment");
					String jsoncomment = JsonUtils.listTojson(comment);
					if (!TextUtils.isEmpty(jsoncomment) && !"[]".equals(jsoncomment)) {
						List<MR_FriendCommentVo> list = JSON.parseArray(jsoncomment, MR_FriendCommentVo.class);
						if (status == 1) {
							adapter.addList(list);
							// Both counts are replaced by the size of the fetched page, not summed
							// with the earlier value.
							commentcount = list.size();
						}else if (status == 0) {
							praisecount = list.size();
							praisecountTextView.setText(praisecount + "");
							for (int i = 0; i < list.size(); i++) {
								MR_FriendCommentVo vo = list.get(i);
								// Each liker's avatar is appended in list order, but requests that
								// go to the server can finish in any order.
								getUserInfo(vo.getUserName(), 1);
							}
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.v("xdyLog.KG", "接收信息失败1");
				}
			}else {
				Logger.v("xdyLog.KG", "接收信息失败2");
			}
		}else {
			Logger.v("xdyLog.KG", "接收信息失败3");
		}
	}
	
	/**
	 * @param userName
	 * @param type  0:添加在最前面，1：最后面
	 */
	public void getUserInfo(String userName,int type){
		// The application's user cache is checked first by login name, and a hit adds the avatar
		// without a request.
		List<UserInfo2Vo> list = application.getListUserInfo2Vos();
		for (UserInfo2Vo vo : list) {
			if(!userName.equals(vo.getLoginName())){
				continue;
			}else{
				if(!TextUtils.isEmpty(vo.getPicAddr())){
					AddView(vo.getPicAddr(),type);
				}else {
					AddView("",type);
				}
				return ;
			}
		}      
		// When offline, the default avatar is shown, so each liker still gets a slot.
		if(!NetworkUtils.isConnected(this)) {
			AddView("",type);
			return;
		}
		BusinessApi busA = new BusinessApi();
		busA.userInfoAction(uid, null, userName,new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String str) {
				super.onSuccess(str);
				Logger.v("xdyLog.Rev", "获取用户信息[userName:"+userName+"]:"+str);
				// The returned data is URL-decoded and parsed as one user. The values "", "[]" and
				// "0" all fall back to the default avatar.
				String data = ErrorCode.getData(null, str);
				if (TextUtils.isEmpty(data)) {
					AddView("", type);
				}else {
					try {
						data = URLDecoder.decode(data,"utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						AddView("", type);
						return ;
					}
					Logger.v("xdyLog.Rev", "data:"+data);
					if (!TextUtils.isEmpty(data) && !data.equals("[]")) {
						if (!data.equals("0")) {
							JSONObject object = JSON.parseObject(data);
							UserInfo2Vo userInfo2Vo = JSON.toJavaObject(object, UserInfo2Vo.class);
							if (!TextUtils.isEmpty(userInfo2Vo.getPicAddr())) {
								AddView(userInfo2Vo.getPicAddr(), type);
							}else {
								AddView("", type);
							}
							// The user is added to the cache only if that login name is not
							// already present, since another request may have stored it while this
							// one was running.
							List<UserInfo2Vo> list = application.getListUserInfo2Vos();
							for (UserInfo2Vo vo : list) {
								if(userInfo2Vo.getLoginName().equals(vo.getLoginName())){
									return ;
								}
							}
							application.AddUserInfo2Vo(userInfo2Vo);
						}else {
							Logger.v("xdyLog.Rev", "获取用户信息错误");
							AddView("", type);
						}
					}else {
						AddView("", type);
					}
				}
				
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				// A failed request still adds a default avatar slot.
				AddView("", type);
			}
			
		});
	}

	private void AddView(String url,int type){
		View view = LayoutInflater.from(this).inflate(R.layout.imagelayout, null);
		ImageView image = (ImageView) view.findViewById(R.id.headcircleimage);
		Logger.v("xdyLog.KG", "添加头像url:"+url);
			// An empty url shows the default drawable at once; otherwise the image loader shows it
			// as the placeholder while loading.
			if(!TextUtils.isEmpty(url)){
				CheckImageLoaderConfiguration.checkImageLoaderConfiguration(context);
				UniversalImageLoadTool.disPlay(url, new ImageViewAware(image), R.drawable.default_user_male);
			}else{
				image.setImageResource(R.drawable.default_user_male);
			}
			// Type 0 inserts at the front, which is used for the user's own new like; any other
			// type appends.
			if (type == 0) {//添加在最前面
				likeheadLayout.addView(view, 0);
			}else {
				likeheadLayout.addView(view);
			}
	}

	
	@SuppressLint("ShowToast") @Override
	public boolean checkNetWork() {
		// Uses the base context to query network availability.
		return NetworkUtils.isnetWorkAvilable(getBaseContext());

	}
	
	class MyAdapter extends ObjectBaseAdapter<MR_FriendCommentVo>{

		@Override
		public void addList(List<MR_FriendCommentVo> lists) {
			// Appends to the current rows instead of replacing them, then refreshes the list. A
			// null list is ignored.
			if(lists!= null){
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(MR_FriendCommentVo t) {
			// Adds without notifyDataSetChanged, so the list does not redraw until another change
			// triggers a refresh.
			this.lists.add(t);
		}

		@Override
		public MR_FriendCommentVo getItem(int position) {
			return super.getItem(position);
		}

		public List<MR_FriendCommentVo> getLists() {
			return this.lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows reuse the ViewHolder stored in their tag, and new rows create one and
			// store it.
			if(convertView!=null){
				viewHolder = (ViewHolder) convertView.getTag();
			}else{
				convertView = LayoutInflater.from(context).inflate(R.layout.kg_friendcriclecomments_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
				
			}
			// Even and odd rows get alternating background colours.
			if(position%2 == 0){
				viewHolder.layout.setBackgroundColor(Color.parseColor("#f5efe3"));
			}else{
				viewHolder.layout.setBackgroundColor(Color.parseColor("#f9f8f3"));
			}
			bindView(viewHolder, position, convertView);
			return convertView;
		}
		 private void bindView(ViewHolder viewHolder,int position,View convertView){
			 MR_FriendCommentVo commentVo = this.getItem(position);

			 // Each text field is passed through TranscodingUtil.showData, and an empty result
			 // clears the view so a recycled row shows no old text.
			 String commentString = TranscodingUtil.showData(commentVo.getCom_contents());
			 if(!TextUtils.isEmpty(commentString)){
				 viewHolder.comments.setText(commentString);
			 }else{
				 viewHolder.comments.setText("");
			 }
			 String cnameString = TranscodingUtil.showData(commentVo.getCname());
			 if(!TextUtils.isEmpty(cnameString)){
				 viewHolder.com_name.setText(cnameString);
			 }else{
				 viewHolder.com_name.setText("");
			 }
			 String timeString = commentVo.getCom_time();
			 if(!TextUtils.isEmpty(timeString)){
				 // The comment time string is shown as the text from TextdescTool.timeDifference.
				 viewHolder.com_time.setText(TextdescTool.timeDifference(timeString));
			 }else{
				 viewHolder.com_time.setText("");
			 }
		 }
	}
	
	static class ViewHolder{
		private LinearLayout layout;
		private TextView comments,com_name,com_time;
		
		/**
		 * Looks up the row layout and the three text views once, so getView avoids repeated
		 * findViewById calls.
		 */
		public static ViewHolder getInstance(View view){
			ViewHolder viewHolder= new ViewHolder();
			viewHolder.layout=(LinearLayout) view.findViewById(R.id.layout);
			viewHolder.comments=(TextView) view.findViewById(R.id.comments);
			viewHolder.com_name=(TextView) view.findViewById(R.id.com_name);
			viewHolder.com_time=(TextView) view.findViewById(R.id.com_time);

			return viewHolder;
		}
	}

	
}
