/*
 * Plays a downloaded recording in a VideoView and shows the likes and comments attached to it.
 * onResume binds the file to the VideoView once, and the play button then starts or pauses
 * playback. While playing, a Timer samples the position every 500 ms and posts to a Handler, which
 * is the only place the seek bar and time label are changed. Like lists and comment lists are
 * requested through SystemDataService and arrive in setReceiverData, which routes them by request
 * ID. Each liker's avatar is looked up in the application's user cache first, then over the
 * network, and added to a horizontal strip.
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.alibaba.fastjson.JSON;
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

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

public class KG_VideoPlayActivity extends SystemBasicActivity {

private Context context;
@ViewInject(id = R.id.playbutton)private ImageView playButton;//播放按钮
@ViewInject(id = R.id.videoview)private VideoView videoView;
private MediaController mController;//视频view控制器
private TimerTask mTimerTask;//定时发送seekbar更新消息
@ViewInject(id = R.id.timeseekbar)private SeekBar timeSeekBar;//播放时间的seekbar
@ViewInject(id = R.id.time)private TextView timeTextView;//显示播放时间
@ViewInject(id = R.id.listView)private ListView listView;//评论列表
@ViewInject(id = R.id.likeimageview)private ImageView likeImageView;//喜欢
@ViewInject(id = R.id.likehead)private LinearLayout likeheadLayout;//顶表头像列表
@ViewInject(id = R.id.musicback)private ImageView musicbackImageView;
@ViewInject(id = R.id.praise_count)private TextView praisecountTextView;//顶表人数显示
private MyAdapter adapter;
private Handler mHandler;
public Timer timer;
protected String recordFilePath;//录音文件路径
protected String singname="";
private String userId;
private UserInfoVo userInfoVo;
private MyApplication application;
private boolean isplay=false;
/**
 * Position in milliseconds saved when playback is paused, so onResume can seek back to it.
 */
private int playmsec=0;//播放到的时间
 /**
  * Current playback position in whole seconds, written by the timer thread and read by the
  * Handler.
  */
 int progress=0;//进度
protected int platform=2;//默认不是唱歌
private MR_FanCricleDownloadVo downloadVo;
private String resId;//资源id
private String uid;
/**
 * Clip length in seconds, rounded up in onPrepared; it is also the upper bound for progress.
 */
private int  maxprogree=0;//最大进度
private int praisecount=0;//顶表人数
private int commentcount=0;//评论人数
/**
 * Message codes for mHandler; ENDSEEK fills the bar on completion, and PAUSE stops playback
 * through the play button's own click path.
 */
private final static int UPDATESEEK = 10; //更新seek
private final static int ENDSEEK = 11; //结束后处理
private final static int PAUSE = 12; //暂停
/**
 * Kind of action for the next KGCommentAction reply; the like button sets it to 0, and
 * Rev_commentRet branches on it.
 */
private int operation_type=0;//操作类型

@SuppressLint("NewApi")
@Override
protected void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
     setContentView(R.layout.kg_videoplay_layout);
     context=this;
	 // InitData must run before addLisener, because it creates mHandler and the adapter that the
	 // listeners and callbacks use.
	 InitData();
	 addLisener();
	 super.baseInit();
	
	}
@Override
protected void initTitle() {
	super.setBtnBack();
	// An explicit song name wins; otherwise the title depends on platform, where 2 (the default)
	// gives the story title.
	if (TextUtils.isEmpty(singname)) {
		if (platform ==2) {
		  setTitleContent("故事");
		}else {
		  setTitleContent("歌曲");
		}
	}else {
    setTitleContent(singname);
	}
}

	    /**
	     * 重写左上角返回按钮
	     */
	    @Override
	    protected void titleBtnBack() {
	    	Intent intent=new Intent();
	    	intent.putExtra("comments_count", commentcount);
	    	intent.putExtra("praise_count", praisecount);
	    	// The caller gets the updated comment and like counts back.
	    	setResult(RESULT_OK, intent);
	    	finish();
	    }
	    
	    /**
	     * 点击了手机的返回按钮
	     */
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Sets the same result extras as titleBtnBack, so the caller gets the counts whichever
			// back path is taken; super still handles the key.
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				Intent intent = new Intent();
				intent.putExtra("comments_count", commentcount);
				intent.putExtra("praise_count", praisecount);
				setResult(RESULT_OK, intent);
			}
			return super.onKeyDown(keyCode, event);
		}
    
	@SuppressLint({ "NewApi", "HandlerLeak" })
	private void InitData(){
		application=(MyApplication)getApplication();
		userInfoVo=application.getUserInfoVo();
		uid=userInfoVo.getUid();
		SharedPreferences preferences = context.getSharedPreferences("userInfo",Context.MODE_PRIVATE);
        userId=preferences.getString("userId", "");
        
		  // The Intent must carry a serializable downloadVo; its ID becomes resId for every
		  // comment and like request.
		  downloadVo=(MR_FanCricleDownloadVo) getIntent().getSerializableExtra("downloadVo");
		  resId=downloadVo.getId();
		  
		  // Counts that cannot be parsed fall back to 0; both values are overwritten later by the
		  // sizes of the lists the server returns.
		  try {
			  praisecount=Integer.parseInt(downloadVo.getPraisecount());
			} catch (Exception e) {
				praisecount=0;
			}
			praisecountTextView.setText(praisecount+"");
			
			try {
				commentcount=Integer.parseInt(downloadVo.getCommentscount());
			} catch (Exception e) {
				commentcount=0;
			}
		 
		  Bundle bundle=getIntent().getExtras();
		  recordFilePath=bundle.getString("recordFilepath","");
		  platform=bundle.getInt("platform", 2);//默认不是唱歌
		 try {
			singname=bundle.getString("singname","");
		} catch (Exception e) {
			singname="";
		}
		  
		  Logger.v("xdyLog.Show", "recordFilePath:"+recordFilePath);
		  // The seek bar only displays progress; disabling input keeps the user from dragging it
		  // out of step with the VideoView.
		  timeSeekBar.setEnabled(false);
		  timeSeekBar.setClickable(false);
		  timeSeekBar.setSelected(false);
		  timeSeekBar.setFocusable(false);
		  
		  mHandler = new Handler() {
	          @Override
	          public void handleMessage(Message msg) {
	        	  // Runs on the main thread, so the timer thread never touches views directly. The
	        	  // label is built digit by digit: for progress 125 it gives 0, 2, ':', 0, 5,
	        	  // which is "02:05".
	        	  if (msg.what==UPDATESEEK) {
	        		    timeSeekBar.setProgress(progress);
		        		timeTextView.setText(""+progress/600+(progress%600/60)+":"+progress%60/10+progress%60%10);
	        	  }else if (msg.what==ENDSEEK) {
	        		  
	        		  timeSeekBar.setProgress(maxprogree);
		        	  timeTextView.setText(""+maxprogree/600+(maxprogree%600/60)+":"+maxprogree%60/10+maxprogree%60%10);
	        	 }else if (msg.what==PAUSE) {
					// Clicking the button while isplay is true takes the pause branch, which saves
					// playmsec and stops the timer.
					if (isplay) {
						 playButton.performClick();
					  }
				}
	          }
	      };
	      
	      adapter=new MyAdapter();
	      listView.setAdapter(adapter);
		  
	      // Status "0" requests the like list (request 19) and "1" requests the comments (request
	      // 18); page size 1000 fetches everything in one page.
	      GetComments(1, 1000, "0");//获取顶表人数
		  GetComments(1, 1000, "1");//获取评论
	}
	
	private void addLisener(){
		
		playButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// When checkSDcard returns false the click does nothing.
				if (!checkSDcard()) {
					return;
				}
				try {
				 if (isplay) {
					// mController is created in onResume only after the file is found to exist;
					// until then both branches are skipped.
					if (mController != null) {
						if (videoView.isPlaying()) {
							videoView.pause();
							// Remembering the position lets onResume seek back after the activity
							// returns to the foreground.
							playmsec=videoView.getCurrentPosition();
							isplay = false;
							stopTimer();
							playButton.setImageResource(R.drawable.music_play);
						}
					}
				} else {
						if (mController !=null) {
							videoView.setVisibility(View.VISIBLE);
							videoView.start();//开始播放
							startTimer();
							
							// On completion the state goes back to the start: progress and
							// playmsec are set to 0, and ENDSEEK moves the bar and label to
							// maxprogree.
							videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								
								@Override
								public void onCompletion(MediaPlayer mediaPlayer) {
									isplay=false;
									playButton.setImageResource(R.drawable.music_play);
									stopTimer();
									progress = 0;
									playmsec=0;
									mHandler.sendEmptyMessage(ENDSEEK);
								}
							});
							
					            isplay = true;
					            playButton.setImageResource(R.drawable.music_stop);
						  }
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		likeImageView.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("ShowToast")
			public void onClick(View v) {
				// Without a network connection a toast is shown and no request is sent.
				if (!checkNetWork()) {
					Toast.makeText(context, getResources().getString(R.string.toast_network), 5000).show();
					return;
				}
				getWaitDialog().setMessage("处理中...");
				getWaitDialog().setCanceledOnTouchOutside(false);
				getWaitDialog().show();
				// The reply comes back through setReceiverData as request 17, and Rev_commentRet
				// reads this type to treat it as a like.
				operation_type=0;
				KGBusinessApi kgBusinessApi=new KGBusinessApi();
				// Status "0" marks the action as a like for this resource; getIntentAction() is
				// the broadcast action under which the reply is delivered.
				kgBusinessApi.KGCommentAction(context, userId, null, null, "0", downloadVo.getId(), null, null, null, getIntentAction());
			}
		});
		
	}
	
	
	
	
	
	
	 private void startTimer() {
	        // A new Timer is created on every start; stopTimer cancels and clears it, so pause and
	        // start must alternate.
	        timer = new Timer();
	         mTimerTask = new TimerTask() {
	             public void run() {
	            	 int msec = videoView.getCurrentPosition();
	            	 // A position of 0 is skipped, so the bar does not jump back to zero before
	            	 // playback has really begun.
	            	 if (msec!=0) {
	            		 // Integer division truncates: 4700 ms becomes 4 s. The value is clamped
	            		 // to maxprogree so the bar never passes its maximum.
	            		 progress = msec/1000;
	            		 if (progress>maxprogree) {
	            			 progress = maxprogree;
						 }
		            	 mHandler.sendEmptyMessage(UPDATESEEK);
					}
	             }
	         };
	        // Runs at once and then every 500 ms on the Timer's background thread.
	        timer.schedule(mTimerTask, 0, 500);
	    }
	 
	 private void stopTimer(){
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (mTimerTask!=null) {
				mTimerTask.cancel();
				mTimerTask=null;
			}
			
		}
	 
	 @Override
		public void onBackPressed() {
			finish();
		 }
	 
	 @Override
		protected void onDestroy() {
		 stopTimer();
		 // Drops pending UPDATESEEK, ENDSEEK and PAUSE messages so none of them reach views after
		 // the activity is destroyed.
		 mHandler.removeCallbacksAndMessages(null);
		 super.onDestroy();
		}
		
	 @Override
		public void onPause() {
			super.onPause();
			Logger.v("xdyLog.KG", "onPause");
			// Goes through the Handler rather than clicking directly; the message checks isplay
			// before pausing.
			mHandler.sendEmptyMessage(PAUSE);
		}
	 @SuppressLint("ShowToast")
	 @Override
		protected void onResume() {
			super.onResume();
			Logger.v("xdyLog.KG", "onResume");
			try {
				// The VideoView is hidden on every resume and shown again only when the user
				// presses play.
				videoView.setVisibility(View.GONE);
				// The first resume binds the file; later resumes only seek back to the saved
				// position.
				if (mController==null) {
					Logger.v("xdyLog.KG", "123");
					// A missing file ends the activity, because playback has nothing to fall back
					// on.
					File file=new File(recordFilePath);
					if (!file.exists()) {
						Toast.makeText(context, "文件出错,请删除后重新下载", 5000).show();  
						finish();
						return;
					} 
					mController =new MediaController(context);
					// The controller is attached but kept invisible; the custom button and seek
					// bar are the only visible controls.
					mController.setVisibility(View.INVISIBLE);
					videoView.setVideoPath(recordFilePath);
					videoView.setMediaController(mController);
					mController.setMediaPlayer(videoView);
					videoView.requestFocus();
					videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						
						public void onPrepared(MediaPlayer mp) {
							// Rounds up to whole seconds: 12300 ms gives 13, and exactly 12000 ms
							// gives 12.
							int duration =videoView.getDuration();
							if (duration%1000==0) {
								maxprogree=duration/1000;
							}else {
								maxprogree=duration/1000+1;
							}
							
							Logger.v("xdyLog.KG", "duration:"+duration+"  maxprogree:"+maxprogree);
							timeSeekBar.setMax(maxprogree);
							timeSeekBar.setProgress(progress);
						}
					});
				}else {
					// Seeks half a second before the pause point, and never below 0: a pause at
					// 4200 ms resumes at 3700, and one at 300 ms resumes at 0.
					playmsec=playmsec-500;
					if (playmsec<0) {
						playmsec=0;
					}
					videoView.seekTo(playmsec);
				}
			} catch (Exception e) {
				e.printStackTrace();
				
				Toast.makeText(context, "文件出错,请删除后重新下载", 5000).show();  
				finish();
			}
		}
	 
	 @Override
	    public boolean isRegisterReceiver() {
	        return true;
	    }
	 
	 
	 /**
	  * Builds the request map and sends it to SystemDataService with a request ID chosen from
	  * stutas; the result is routed back by that ID. Offline, nothing is sent.
	  */
	 private void GetComments(int pageNum, int pageSize,String stutas){
		    if (checkNetWork()) {
		   	 HashMap<String, Object> map=new HashMap<String, Object>();
		        map.put("userId", userId);
		        map.put("resId",resId);
		        map.put("stutas",stutas);
		        map.put("pageSize", pageSize);
		        map.put("pageNum", pageNum);
		        ActivityContext ac=new ActivityContext();
		        ac.setMap(map);
				Intent intent=new Intent(context,SystemDataService.class);
				Bundle bundle=new Bundle();
				// Any status other than "0" is sent as a comment request (18).
				if ("1".equals(stutas)) {
					bundle.putInt("requestID", 18);
				}else if ("0".equals(stutas)) {
					bundle.putInt("requestID", 19);
				}else {
					bundle.putInt("requestID", 18);
				}
				bundle.putString("action", getIntentAction());
				bundle.putParcelable("request", ac);
				intent.putExtras(bundle);
				startService(intent);
		   }
	 }
	 
	    @Override
		public void setReceiverData(int reqID,ArrayList<ActivityContext> resultList) {
	    	Logger.v("xdyLog.KG", "reqId:"+reqID);
	    	// The wait dialog is cancelled on every reply while operation_type is 0, including the
	    	// list replies for comments and likes.
	    	if (operation_type==0) {
	    	 getWaitDialog().cancel();
			}
			// Request ID 0 signals a failed receive and is only logged.
			if (reqID == 0) {
				Logger.v("xdyLog.KG", "接收数据异常");
			}
			else if (reqID==18) {
				Rev_commentList(resultList, 1);
			}else if (reqID==19) {
				Rev_commentList(resultList, 0);
			}else if (reqID==17) {
				Rev_commentRet(resultList);
			}
		}
	    
		@SuppressLint("ShowToast")
		private void Rev_commentRet(ArrayList<ActivityContext> resultList) {
			if (resultList!=null) {
				// Only the first ActivityContext is read. Its "state" value decides the outcome:
				// "1" is success and "2" means already liked.
				ActivityContext ac=resultList.get(0);
				HashMap<String, Object> map=ac.getMap();
				String state="";
				if (map.get("state")==null) {
					state="";
				}else {
					state=map.get("state").toString();
				}
				
				if (!TextUtils.isEmpty(state)&&"1".equals(state)) {
					
					if (operation_type==0) {
						Logger.v("xdyLog.KG", "点赞成功");
						// On a successful like the count is incremented locally, and the user's
						// own avatar is put at the front of the strip (type 0).
						praisecount++;
						praisecountTextView.setText(praisecount+"");
						getUserInfo(userId,0);
					}else if (operation_type==2) {
						Logger.v("xdyLog.KG", "转载成功");
					}
					
				}else {
					
					if (operation_type==0) {
						// For a like, a state of "2" gets its own message; any other non-success
						// state gets a generic failure toast.
						if (!TextUtils.isEmpty(state)&&"2".equals(state)) {
							Logger.v("xdyLog.KG", "已经点赞");
							Toast.makeText(context, "您已经点赞过!", 5000).show();
						}else {
							Logger.v("xdyLog.KG", "点赞失败");
							Toast.makeText(context, "点赞失败,可能已经点赞过!", 5000).show();
						}
					}else if (operation_type==2) {
						Logger.v("xdyLog.KG", "转载失败");
					}
					
				}
			}else {
				Logger.v("xdyLog.KG", "接收信息失败3");
			}
			
		}
	    
	    @SuppressLint("ShowToast")
		private void Rev_commentList(ArrayList<ActivityContext> resultList,int stutas) {
	    	if (resultList!=null&&resultList.size()>0) {
	    		ActivityContext ac=resultList.get(0);
	    		HashMap<String, Object> map=ac.getMap();
	    		String state="";
	    		if (map.get("state")==null) {
	    			state="";
	    		}else {
	    			state=map.get("state").toString();
	    		}
	    		
	    		// The comment list is turned back into JSON so fastjson can bind it to
	    		// MR_FriendCommentVo objects. An empty or "[]" result leaves the UI unchanged.
	    		if (!TextUtils.isEmpty(state)&&"1".equals(state)) {
	    		  try {
	    			List<HashMap<String, Object>> comment=(List<HashMap<String, Object>>) map.get("comment");
	    			String jsoncomment=JsonUtils.listTojson(comment);
	    			if (!TextUtils.isEmpty(jsoncomment)&&!"[]".equals(jsoncomment)) {
	    			List<MR_FriendCommentVo>	list=JSON.parseArray(jsoncomment, MR_FriendCommentVo.class);
	    			
	    			
	    			if (stutas==1) {
    					//评论
    					adapter.addList(list);
    					// Comment count and like count are set to the list sizes, not added to the
    					// values passed in from the Intent.
    					commentcount=list.size();
	    			}else if (stutas==0) {
						//顶表
    					praisecount=list.size();
    					praisecountTextView.setText(praisecount+"");
    					// Each liker gets an avatar appended in list order (type 1); getUserInfo
    					// may finish asynchronously, so network lookups can land out of order.
    					for (int i = 0; i < list.size(); i++) {
    						getUserInfo(list.get(i).getUserName(),1);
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
	    
	    public void getUserInfo(final String userName,final int type){
			//先从本地取，如果没有，再从网络取
			List<UserInfo2Vo> list= application.getListUserInfo2Vos();
	        for (int i = 0; i < list.size(); i++) {
				UserInfo2Vo userInfo2Vo=list.get(i);
				if (userName.equals(userInfo2Vo.getLoginName())) {
					if (!TextUtils.isEmpty(userInfo2Vo.getPicAddr())) {
						AddView(userInfo2Vo.getPicAddr(), type);
					}else {
						AddView("", type);
					}
					return;
				}
			}
	        // Offline, a default avatar still takes the slot, so the strip shows one entry per
	        // liker.
	        if (!NetworkUtils.isConnected(this)) {
	        	AddView("", type);
	        	return;
	        }
	        
	        BusinessApi busA=new BusinessApi();
			busA.userInfoAction(uid, null,userName, new PanLvApi.ClientAjaxCallback() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Logger.v("xdyLog.Rev", "获取用户信息[userName:"+userName+"]:"+t);
					// Empty data, "[]" and "0" after URL decoding are all treated as no user, and
					// each gets the default avatar.
					String data=ErrorCode.getData(null, t);
					if (TextUtils.isEmpty(data)) {
						AddView("", type);
					}else {
						try {
							data=URLDecoder.decode(data,"utf-8");
						} catch (UnsupportedEncodingException e2) {
							e2.printStackTrace();
							AddView("", type);
							return;
						}
						Logger.v("xdyLog.Rev", "data:"+data);
						if (TextUtils.isEmpty(data)||data.equals("[]")) {
							AddView("", type);
						}else {
							if (data.equals("0")) {
								Logger.v("xdyLog.Rev", "获取用户信息错误");
								AddView("", type);
							}else {
								UserInfo2Vo userInfo2Vo=JSON.toJavaObject(JSON.parseObject(data),UserInfo2Vo.class);
								if (!TextUtils.isEmpty(userInfo2Vo.getPicAddr())) {
									AddView(userInfo2Vo.getPicAddr(), type);
								}else {
									AddView("", type);
								}
								//处理完加到全局变量中
								List<UserInfo2Vo> list= application.getListUserInfo2Vos();
						        for (int j = 0; j < list.size(); j++) {
						        	UserInfo2Vo userInfo2Vo2=list.get(j);
						        	if (userInfo2Vo.getLoginName().equals(userInfo2Vo2.getLoginName())) {
										return;
									}
								}
						        
						        application.AddUserInfo2Vo(userInfo2Vo);
							}
						    
						}
						
					}
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					// A failed request still adds a default avatar so the strip keeps one entry
					// per request.
					AddView("", type);
				}
			});
	    }
	    
	    
		/**
		 * Inflates one avatar view. A non-empty URL is loaded by the image loader, with the
		 * default male avatar as placeholder; otherwise the default is set directly.
		 */
		private void AddView(String urlPath,int type){
			View view=LayoutInflater.from(this).inflate(R.layout.imagelayout, null);
			ImageView image=(ImageView) view.findViewById(R.id.headcircleimage);
			Logger.v("xdyLog.KG", "添加头像url:"+urlPath);
			if (!TextUtils.isEmpty(urlPath)) {
				CheckImageLoaderConfiguration.checkImageLoaderConfiguration(context);
				UniversalImageLoadTool.disPlay(urlPath, new ImageViewAware(image),R.drawable.default_user_male);
			}else {
				image.setImageResource(R.drawable.default_user_male);
			}
			// Type 0, the user's own new like, is inserted at the front; type 1 entries from the
			// like list are appended.
			if (type==0) {
				likeheadLayout.addView(view,0);
			}else {
				likeheadLayout.addView(view);
			}
			
		}
	    
	    @Override
	    @SuppressLint("ShowToast")
		public boolean checkNetWork() {
			if (!NetworkUtils.isnetWorkAvilable(getBaseContext())) {
				return false;
			}
			return true;
		}
	 
	 
	 
	 /**
	  * Backs the comment list: rows are appended through addList and drawn by getView.
	  */
	 class MyAdapter extends ObjectBaseAdapter<MR_FriendCommentVo> {

			@Override
			public void addList(List<MR_FriendCommentVo> lists) {
				// A null list is ignored; otherwise the comments are appended to the current ones,
				// not replacing them, and the ListView is refreshed.
				if (lists != null) {
					getLists().addAll(lists);
					notifyDataSetChanged();
				}
			}

			@Override
			public void addObject(MR_FriendCommentVo t) {
				// Unlike addList, this does not call notifyDataSetChanged; the caller must do that
				// for the new row to appear.
				lists.add(t);
			}

			@Override
			public MR_FriendCommentVo getItem(int position) {
				return super.getItem(position);
			}

			public List<MR_FriendCommentVo> getLists() {
				return lists;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder = null;
				// Recycled rows reuse the ViewHolder stored in their tag; new rows are inflated
				// and tagged once.
				if (convertView != null) {
					viewHolder = (ViewHolder) convertView.getTag();
				} else {
		            convertView = LayoutInflater.from(context).inflate(R.layout.kg_friendcriclecomments_item, null);
		            viewHolder = ViewHolder.getInstance(convertView);
		            convertView.setTag(viewHolder);
		          }
				
				// Rows alternate between two background colours by position, set on every bind
				// because recycled views keep the old colour.
				if (position%2==0) {
					viewHolder.layout.setBackgroundColor(Color.parseColor("#f5efe3"));
				}else {
					viewHolder.layout.setBackgroundColor(Color.parseColor("#f9f8f3"));
				}
				
				bindView(viewHolder, position, convertView);
				return convertView;
			}

			private void bindView(ViewHolder viewHolder, int position,
					View convertView) {
				
				MR_FriendCommentVo commentVo=getItem(position);
				String commentString=TranscodingUtil.showData(commentVo.getCom_contents());
				// Each field is cleared when empty, so a recycled row never shows text left over
				// from another comment.
				if (!TextUtils.isEmpty(commentString)) {
					viewHolder.comments.setText(commentString);
				}else {
					viewHolder.comments.setText("");
				}
				
				String cnameString=TranscodingUtil.showData(commentVo.getCname());
				if (!TextUtils.isEmpty(cnameString)) {
					viewHolder.com_name.setText(cnameString);
				}else {
					viewHolder.com_name.setText("");
				}
				
				String timeString=commentVo.getCom_time();
				if (!TextUtils.isEmpty(timeString)) {
					// The raw comment time is shown as a relative description from TextdescTool.
					viewHolder.com_time.setText(TextdescTool.timeDifference(timeString));
				}else {
					viewHolder.com_time.setText("");
				}
				
			}
			
			
		}
	 
	 /**
	  * Caches the four child views of one comment row, so findViewById runs only when a row is
	  * first inflated.
	  */
	 static class ViewHolder {
			private LinearLayout layout;
			private TextView comments;
			private TextView com_name;
			private TextView com_time;
			public static ViewHolder getInstance(View view) {
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.layout=(LinearLayout) view.findViewById(R.id.layout);
				viewHolder.comments=(TextView) view.findViewById(R.id.comments);
				viewHolder.com_name=(TextView) view.findViewById(R.id.com_name);
				viewHolder.com_time=(TextView) view.findViewById(R.id.com_time);
				return viewHolder;
			}
		}
	 
}
