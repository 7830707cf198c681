/*
 * Plays one work's recorded media from a local file and shows either its assignment requirements
 * or its comment list, depending on the intent extras. initData reads the extras, chooses which
 * views are visible and loads an embedded web page. onResume prepares a VideoView or a MediaPlayer
 * from recordFilepath and sets the seek bar maximum. The play button then starts playback and a
 * 500 ms Timer whose task posts progress messages to mHandler on the main thread. Comment pages,
 * praise, comment posting and share links go through PaintApi callbacks that update the shared
 * adapter and isApplause.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PaintApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.ui.teach.song.TeachAudioKGRecordActivity;
import com.renlario.im.ui.teach.song.TeachAudioRecordActivity;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.WorkComListVo;
import com.renlario.im.vo.WorkCommentVo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;

/**
 * 播放作品的视频、音频并显示评论
 *
 */

public class PlayMediaActivity extends WeixinShareBaseActivity implements View.OnClickListener,XListView.IXListViewListener{  
    private MyApplication application;
    
    private VideoView videoView;
    private RelativeLayout videoRelayout;
    private WebView work_web;
    private UserInfoVo userInfoVo;
    private FinalBitmap finalBitmap;
    private MediaController mController;
    private TextView tv_work_requirements;
    private LinearLayout layout_show;
    private View line1;
    private TextView btn_start;
    private LinearLayout layout_work_requirements;
    
    private PaintApi api;
    /**
     * All of these strings are copied from intent extras in initData, except url, which
     * getShareUrl fills from the server response; workType, videoType and type are compared with
     * equals, so they must be present in the intent.
     */
    private String stuId,userId,paintId,paintName,titleName,videoUrl,videoType,type,url,workType,recordFilepath,
    			   pureMusicUrl,lyricsUrl,listenFilepath,wordFilepath,H5;
    /**
     * Mirrors the selected state of img_praise; it is set from the comment list response and
     * flipped after each successful praise request.
     */
    private boolean isApplause;
    private TextView time;  
    private TextView total_time; // 歌曲总时长  
	public Timer timer;  
    private SeekBar timeseekbar;
    private ImageView back_imageview,playbutton,img_share,img_praise,img_comment;
    private ComListAdapter adapter;
    private XListView comment_listview;
    /**
     * Holds only the most recently fetched page; the adapter keeps the accumulated list of all
     * loaded pages.
     */
    private List<WorkCommentVo> commentlist = new ArrayList<WorkCommentVo>();
    /**
     * Page size sent with each comment request; a returned page shorter than this turns off
     * pull-to-load.
     */
    private int pageSize = 6;
    private View commentInput;
    private EditText editInput;
    private Button btnSend;
    private TimerTask mTimerTask;
    private KG_SharePopupWindow menuWindow;
    /**
     * Message codes handled by mHandler: UPDATESEEK redraws the current progress, ENDSEEK shows
     * the end position, and PAUSE toggles the play button if media is playing.
     */
    private static final int UPDATESEEK = 10;// 进度改变
	private static final int ENDSEEK = 11;// 歌曲播放完成
	private static final int PAUSE = 12;// 音乐的暂停和播放 
    
	/**
	 * Playback position in whole seconds, written by the timer thread and read by mHandler; it is
	 * also the unit of the seek bar.
	 */
	int progress = 0;				//当前进度
	protected boolean isplay=false;				//是否正在播放
	protected boolean isSave=false;				//保存
	/**
	 * Media length in seconds, rounded up, set once the duration is known; it stays 0 until then.
	 */
	private int maxprogree = 0;			//最大进度
    protected MediaPlayer mMediaPlayer = null;
    private Handler mHandler;
	private PowerManager powerManager = null;
	/**
	 * Full wake lock acquired in onResume and released in onPause, keeping the screen on while
	 * this page is in front.
	 */
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Video position in milliseconds, saved on pause and used by onResume to seek back.
	 */
	private int playmsec=0;			//当前播放时间
	
    /**
     * The wake lock is created here, before onResume acquires it, and BindView must run before
     * initData and addLisener because both use the bound views.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_work_layout);
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		userId = userInfoVo.getEcode();
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		super.baseInit();
		BindView();
		initData();
		addLisener();
    }
    
    @Override
	protected void initTitle() {
		super.setBtnBack();
	}
	@Override
	protected void titleBtnBack() {
		this.setResult(RESULT_OK);
		hideSoftInput(); // 隐藏键盘
		finish();
	}

    /**
     * 绑定控件
     */
    private void BindView() {
    	work_web = (WebView)findViewById(R.id.work_web);
    	videoRelayout = (RelativeLayout)findViewById(R.id.videoRelayout);
        videoView = (VideoView)findViewById(R.id.surfaceview);
        back_imageview = (ImageView)findViewById(R.id.back_imageview);
        timeseekbar = (SeekBar) findViewById(R.id.timeseekbar);
        playbutton = (ImageView) findViewById(R.id.playbutton);
        img_share = (ImageView) findViewById(R.id.img_share);
        img_praise = (ImageView)findViewById(R.id.img_praise);
        img_comment = (ImageView)findViewById(R.id.img_comment);
        layout_work_requirements=(LinearLayout)findViewById(R.id.layout_work_requirements);
        btn_start=(TextView)findViewById(R.id.btn_start);
        layout_show = (LinearLayout)findViewById(R.id.layout_show);
        line1 = findViewById(R.id.line1);
        tv_work_requirements = (TextView)findViewById(R.id.tv_work_requirements);
        commentInput = findViewById(R.id.comment_input_tv);
        editInput = (EditText) findViewById(R.id.album_comment_content_et);
        btnSend = (Button) findViewById(R.id.album_comment_send_btn);
        time = (TextView) findViewById(R.id.played_time);  
        total_time = (TextView) findViewById(R.id.total_time); // 歌曲总时长 
        comment_listview = (XListView)findViewById(R.id.comment_listview);
        // Pull-to-load fetches further comment pages through onLoadMore; pull-to-refresh is off,
        // which matches the empty onRefresh.
        comment_listview.setPullLoadEnable(true);
        comment_listview.setPullRefreshEnable(false);
    }

    /**
     * 初始化数据
     */
    @SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
	private void initData() {
    	// Reads the work's extras, then shows the web page for workType "0" or the media area for
    	// "1", and either the requirements panel for type "0" or the comment list for type "1". It
    	// also builds mHandler and configures the WebView.
    	api = new PaintApi();
    	finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
    	paintId = getIntent().getStringExtra("paintId");
    	type = getIntent().getStringExtra("type"); //0 查看作业要求 1 查看他人作业
    	// A missing name becomes an empty string so the title never contains "null"; with a
    	// student name the title becomes paintName + "--" + stuName.
    	if(!TextUtils.isEmpty(getIntent().getStringExtra("paintName"))){
    		paintName = getIntent().getStringExtra("paintName");
    	}else{
    		paintName = "";
    	}
    	if(TextUtils.isEmpty(getIntent().getStringExtra("stuName"))){
    		 titleName = paintName;
    	}else{
    		 titleName = paintName + "--" + getIntent().getStringExtra("stuName");
    	}
    	setTitleContent(titleName);
    	videoUrl = getIntent().getStringExtra("videoUrl");
    	videoType = getIntent().getStringExtra("videoType");
    	workType = getIntent().getStringExtra("workType");
    	recordFilepath = getIntent().getStringExtra("recordFilepath");
    	H5 = getIntent().getStringExtra("H5");
    	pureMusicUrl = getIntent().getStringExtra("pureMusicUrl");
    	lyricsUrl = getIntent().getStringExtra("lyricsUrl");
    	stuId = getIntent().getStringExtra("stuId");
    	listenFilepath = getIntent().getStringExtra("listenFilepath");
    	wordFilepath = getIntent().getStringExtra("wordFilepath");
    	
    	if(workType.equals("0")){
    		work_web.setVisibility(View.VISIBLE);
    		videoRelayout.setVisibility(View.GONE);
    	}else if(workType.equals("1")){
    		work_web.setVisibility(View.GONE);
    		// videoType "2" is audio and shows the static back image, while "3" is video and shows
    		// the VideoView; other values leave both as laid out.
    		if(videoType.equals("2")){
    			videoView.setVisibility(View.GONE);
    			back_imageview.setVisibility(View.VISIBLE);
    		}else if(videoType.equals("3")){
    			videoView.setVisibility(View.VISIBLE);
    			back_imageview.setVisibility(View.GONE);
    		}
    	}
    	
    	if(type.equals("0")){
    		layout_work_requirements.setVisibility(View.VISIBLE);
    		// The start-recording button appears only when the user's type is "2".
    		if(userInfoVo.getType().equals("2")){
    			btn_start.setVisibility(View.VISIBLE);
    		}else{
    			btn_start.setVisibility(View.GONE);
    		}
    		comment_listview.setVisibility(View.GONE);
    		line1.setVisibility(View.GONE);
    		layout_show.setVisibility(View.GONE);
    		tv_work_requirements.setText(getIntent().getStringExtra("memo"));
    	}else if(type.equals("1")){
    		layout_work_requirements.setVisibility(View.GONE);
    		btn_start.setVisibility(View.GONE);
    		comment_listview.setVisibility(View.VISIBLE);
    		// The first page starts at record 0; later pages use the adapter's item count as the
    		// offset in onLoadMore.
    		getComList(0);
    		adapter = new ComListAdapter();
    		comment_listview.setAdapter(adapter);
    		comment_listview.startLoadMore();
    	}
		
        timeseekbar.setOnSeekBarChangeListener(playChangel);
        // Created on the main thread, so handleMessage runs there; the timer task posts to it
        // instead of touching views from its own thread.
        mHandler = new Handler() {  
            @Override
            public void handleMessage(Message msg) {  
            	if (msg.what == UPDATESEEK) {  
                    // 用于更新有进度调节条和播放时间
                    timeseekbar.setProgress(progress);  
                    // Formats seconds as mm:ss digit by digit: for progress 125, 125/600=0,
                    // 125%600/60=2, 125%60/10=0 and 125%10=5 give "02:05".
                    time.setText(progress/600+""+progress%600/60+":"+progress %60/10+""+ progress % 10);  
                } else if (msg.what == ENDSEEK) {  
                    // 播放结束，进度条和时间显示为最大值
                	timeseekbar.setProgress(maxprogree);  
                	time.setText(maxprogree/600+""+maxprogree%600/60+":"+maxprogree %60/10+""+ maxprogree % 10);  
                } else if (msg.what == PAUSE) {  
                    // 用于暂停时更改按钮的背景图片
                	if(isplay){
                		playbutton.performClick();
                	}
                }  
            };  
        };
        
        // JavaScript and DOM storage are enabled for the loaded page, and wide viewport plus
        // overview mode fit the page to the screen width.
        WebSettings webSettings = work_web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);        

		JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(this);
		// The page can call AndroidFunction.AndroidResult(json) to open a url taken from the
		// result in MyWebView.
		work_web.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");
		work_web.setWebChromeClient(new WebChromeClient());

        // Without an H5 extra the fixed portal address is loaded instead.
        if(!TextUtils.isEmpty(H5)){
			work_web.loadUrl(H5);
		}else{
			work_web.loadUrl("http://www.school-portal.example/menhu/");
		}
    }
    
    // 实现一个方法，但是按钮点击的时候 调用一次
    private void startTimer() {  
        // Each call makes a new Timer whose task runs at once and then every 500 ms on the Timer
        // thread; callers pair it with stopTimer on pause and completion.
        timer = new Timer();  
        mTimerTask = new TimerTask() {  
            @Override  
            public void run() {
            	// A position of 0 is skipped so the bar is not reset before playback has advanced,
            	// and the value is clamped to maxprogree.
            	if(isVedio()){
	            	int msec = videoView.getCurrentPosition();
	            	if(msec!=0){
	           			progress = msec/1000;
	           			if(progress > maxprogree){
	           				progress = maxprogree;
	           			}
	           			mHandler.sendEmptyMessage(UPDATESEEK);
	           		}
                }else{
                	if (mMediaPlayer != null) {  
		            	int msec= mMediaPlayer.getCurrentPosition();
		            	if(msec!=0){
		           			// The audio path adds one second after truncation, so 1500 ms shows as
		           			// 2 here while the video path would show 1; the clamp still keeps it
		           			// at most maxprogree.
		           			progress=msec/1000;
		           			progress++;
		           			if(progress >maxprogree){
		           				progress=maxprogree;
		           			}
		           			mHandler.sendEmptyMessage(UPDATESEEK); 
		           		}
                	}
                }
            }  
          
        };  
          
        timer.schedule(mTimerTask, 0, 500);  
    } 
    
 	// 停止计时器的方法 用于歌曲结束员歇菜
 	private void stopTimer() {  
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
 	 * Requests one page of comments starting at startRecord; on success it updates the praise
 	 * state and appends the page to the adapter, and on either outcome it ends the list's loading
 	 * indicator.
 	 */
 	public void getComList(int startRecord) {
		api.GetCommentListAction(PlayMediaActivity.this, userId,
				paintId, startRecord + "", pageSize + "",
				new PanLvApi.ClientAjaxCallback() {

					// 接口数据
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						comment_listview.stopLoadMore();
						if (!ErrorCode.isError(PlayMediaActivity.this, t)) {
							String data = ErrorCode.getData(null, t);
							if (!TextUtils.isEmpty(data)) {
								WorkComListVo list = JSON.parseObject(data,
										WorkComListVo.class);
								// Flag "0" clears the praise and "1" sets it; any other value
								// keeps the previous isApplause.
								if(list.getApplauseFlag().equals("0")){
									isApplause = false;
								}else if(list.getApplauseFlag().equals("1")){
									isApplause = true;
								}
								img_praise.setSelected(isApplause);
								commentlist = list.getCommentList();
								// A short page means there are no more records, so pull-to-load is
								// switched off; for example 4 comments with pageSize 6.
								if (commentlist.size() < pageSize) {
									comment_listview.setPullLoadEnable(false);
								}
								adapter.addList(commentlist);
								adapter.notifyDataSetChanged();
							}
						}

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						comment_listview.stopLoadMore();
					}

				});
	}
 	
 	/**
 	 * Sends either a praise or a comment: with content and answerUserId both empty, success is
 	 * handled as a praise toggle, otherwise as a posted comment or reply, after which the list is
 	 * cleared and reloaded from the start.
 	 */
 	public void commentProduct(final String isPraise, final String content, final String answerUserId) {
		api.CommentProductAction(PlayMediaActivity.this, userId,
				paintId, isPraise, content, answerUserId,
				new PanLvApi.ClientAjaxCallback() {

					// 接口数据
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (!ErrorCode.isError(PlayMediaActivity.this, t)) {
							if(TextUtils.isEmpty(content)&&TextUtils.isEmpty(answerUserId)){
								String desc = ErrorCode.getDataEx(null, t, "desc");
								if(!TextUtils.isEmpty(desc)){
									showToast(desc);
								}
								// The praise state is flipped locally; the response contributes
								// only the optional desc toast.
								isApplause = !isApplause;
								img_praise.setSelected(!img_praise.isSelected());
							}else{
								showToast("发布成功");
								// Clearing the adapter leaves its count at zero, so the next load
								// request, through onLoadMore, asks from offset 0.
								adapter.removeAll();
								comment_listview.setPullLoadEnable(true);
								comment_listview.startLoadMore();
							}
					   }
				     }
				    @Override
				    public void onFailure(Throwable t, String strMsg) {
					   super.onFailure(t, strMsg);
					}
				});
	}
 	
 	public void getShareUrl() {
		// Asks the server for a share link of type "0" for this work and, on success, opens the
		// share popup at the bottom of the screen with that link and titleName.
		api.getShareUrlAction(PlayMediaActivity.this, userId,"0",paintId,
				new PanLvApi.ClientAjaxCallback() {

					// 接口数据
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (!ErrorCode.isError(PlayMediaActivity.this, t)) {
							String data = ErrorCode.getData(null, t);
							JSONObject obj = JSON.parseObject(data);
							url = obj.getString("url");
							menuWindow = new KG_SharePopupWindow(PlayMediaActivity.this,url,titleName,"");
							menuWindow.showAtLocation((View) findViewById(R.id.img_share), Gravity.BOTTOM | Gravity.CENTER, 0, 0); // 需要指定Activity的根节点（xml文件）

						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
					}
				});
	}
    
	@SuppressLint("ShowToast")
	@Override
	protected void onResume() {
		wakeLock.acquire();
		super.onResume();
		Logger.v("xdyLog.Show", "onResume");
		try {
			if(isVedio()){
				// The VideoView stays hidden until the play button starts it.
				videoView.setVisibility(View.GONE);
				if (mController == null)
                {	
                	Logger.v("xdyLog.KG", "123");
					 File file= new File(recordFilepath);
					 // A missing local file ends the activity with a toast asking the user to
					 // delete and download again.
					 if(file.exists()){
		                mController = new MediaController(this);
		                //初始不显示播放控制
		                mController.setVisibility(View.INVISIBLE);
		                // 设置播放资源
		                videoView.setVideoPath(recordFilepath);
		                // 设置控制器
		                videoView.setMediaController(mController);
		                
		                mController.setMediaPlayer(videoView);
		                
		                videoView.requestFocus();
		                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
		                	@Override
		                    public void onPrepared(MediaPlayer mp) {
		                 		int duration = videoView.getDuration();
		                 		
		                 		// Duration is rounded up to whole seconds: 61500 ms gives 62,
		                 		// while 61000 ms gives 61.
		                 		if(duration%1000==0){
		        					maxprogree = duration/1000;	
		        				}else{
		        					maxprogree = duration/1000+1;	
		        				}
		                 		Logger.v("xdyLog.KG", "duration:"+duration+"  maxprogree:"+maxprogree);
		                 		
		                 		timeseekbar.setMax(maxprogree);
		       				    // Puts the bar at the current progress, which is 0 on first start.
		       				    timeseekbar.setProgress(progress);
		       				    
		       				    total_time.setText(maxprogree/600+""+maxprogree%600/60+":"+maxprogree %60/10+""+ maxprogree % 10);
		                    }
		                	
		                });
					 }else{
						 Toast.makeText(this, "文件出错,请删除后重新下载", 5000).show();
						 finish();
					 }
                }else{
                	// Backs the saved position off by 500 ms, clamped at 0: a pause at 10300 ms
                	// resumes from 9800.
                	playmsec -= 500; 
                	if(playmsec<0){
                		playmsec = 0;
                	}
                	videoView.seekTo(playmsec);
                }
			}else{
				if (mMediaPlayer == null) { 
					mMediaPlayer = new MediaPlayer(); 
					mMediaPlayer.setDataSource(recordFilepath);
					// prepare is synchronous, so getDuration is valid on the next line;
					// setDataSource or prepare failures fall into the catch below.
					mMediaPlayer.prepare(); 
					int duration = mMediaPlayer.getDuration();
					if(duration%1000==0){
    					maxprogree = duration/1000;	
    				}else{
    					maxprogree = duration/1000+1;	
    				}
             		Logger.v("xdyLog.Show", "duration:"+duration+"  maxprogree:"+maxprogree);
             		
             		timeseekbar.setMax(maxprogree);
       				timeseekbar.setProgress(progress);
       				
       				total_time.setText(maxprogree/600+""+maxprogree%600/60+":"+maxprogree %60/10+""+ maxprogree % 10);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "加载失败", 5000).show();
			finish();
		}
	}
	
	/*** 
     * 退出此页面 
     */  
    @Override  
	protected void onDestroy() {  
		super.onDestroy();
		Logger.v("xdyLog.Show", "onDestroy");
		stopTimer();
        releaseMedia();  
	} 
	@Override
	public void onPause() { 
			wakeLock.release();
			super.onPause();
	}
	
	//为了以防意外，我们要手动释放MediaPlayer所占的资源
	protected void releaseMedia(){
		 if(mMediaPlayer!=null){
				try
				{
					mMediaPlayer.setOnErrorListener(null);
					mMediaPlayer.setOnInfoListener(null);
					mMediaPlayer.stop();
				} catch (Exception e) {
					e.printStackTrace();
					Logger.v("xdyLog.Show", "stop error!!");
				}
				try
				{
					Thread.sleep(100);
				} catch (InterruptedException e1)  {
					Logger.v("xdyLog.Show", "sleep for second stop error!!");
				}		
				
				
				try{
					mMediaPlayer.stop();
				}catch(Exception ee){
					Logger.v("xdyLog.Show", "stop fail2");
				}
				
				try
				{
					Thread.sleep(100);
				} catch (InterruptedException e1)  {
					Logger.v("xdyLog.Show", "sleep for reset error Error");
				}
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
	 }
	 
    /**
     * Only the end of a drag acts: the bar value in seconds is multiplied by 1000 to seek the
     * VideoView or MediaPlayer, and the time label is set at once rather than on the next tick.
     */
    SeekBar.OnSeekBarChangeListener playChangel = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            //下边的方法是用于拖动以后，根据拖动的位置播放声音。
           int pro = seekBar.getProgress();
           if(isVedio()){
        	   videoView.seekTo(pro*1000);
           }else{
        	   mMediaPlayer.seekTo(pro*1000);  
           }
           time.setText(pro/600+""+pro%600/60+":"+pro %60/10+""+ pro % 10);    
        }
    };

    /**
     * Registers this activity for list events and clicks; the play button then gets its own
     * listener, which replaces the earlier one, so its clicks do not reach onClick.
     */
    private void addLisener(){
		comment_listview.setXListViewListener(this);
 		playbutton.setOnClickListener(this);
 		img_share.setOnClickListener(this);
 		img_praise.setOnClickListener(this);
 		img_comment.setOnClickListener(this);
 		btn_start.setOnClickListener(this);
    	playbutton.setOnClickListener( new View.OnClickListener(){  
			@Override
			public void onClick(View v) {
	            	try
	            	{
				        // isplay selects the action: false starts or resumes playback, true pauses
				        // it.
				        if (!isplay)
				        { 
				        	if(isVedio()){
								//控制器与VideoView绑定
				        		if(mController!=null){
				        			videoView.setVisibility(View.VISIBLE);
				        			videoView.start();
									startTimer();
									//设置播放完之后监听
									videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
									{
										//播放完毕之后
										@Override
										public void onCompletion(MediaPlayer arg0) 
										{
												isplay= false;
												playbutton.setImageResource(R.drawable.teach_play);   
												stopTimer();
												progress = 0;
												playmsec=0;
												mHandler.sendEmptyMessage(ENDSEEK);
											}
									});
									isplay=true;
						              playbutton.setImageResource(R.drawable.teach_pause);
				        		} 
				        	}else{
				        		try
				            	{
					        		if(mMediaPlayer == null){
					 		           Toast.makeText(PlayMediaActivity.this, "播放器初始化失败", Toast.LENGTH_LONG).show();
					 		           
					 	        	}else{
					 	        		mMediaPlayer.start();
					 	        		startTimer();
					 	        	}
									mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
									{
										@Override
										public void onCompletion(MediaPlayer arg0) 
										{
											try
											{
												playbutton.setImageResource(R.drawable.teach_play);
												isplay=false;
												stopTimer();
												progress = 0;
												mHandler.sendEmptyMessage(ENDSEEK);
											}
											catch(Exception e)
											{
												e.printStackTrace();
											}
										}
									});
									isplay=true;	//正在播放
					                playbutton.setImageResource(R.drawable.teach_pause);
								}
				                catch (Exception e)
				                {
				                    e.printStackTrace();
				                }  
				        	}
				        }else if(isplay){ 
				            //如果正在播放就暂停 
				            if(isVedio()){
				            	if(mController!=null){
				            		if(videoView.isPlaying()){
				            			videoView.pause();
										playmsec = videoView.getCurrentPosition();
										isplay = false;
										stopTimer();
										playbutton.setImageResource(R.drawable.teach_play);
				            		}
								}
				        	}else{
				        		if(mMediaPlayer!=null){
				                	// Pausing audio keeps the MediaPlayer's own position, so the
				                	// next start continues from there.
				                	mMediaPlayer.pause(); 
					                stopTimer(); 
					                isplay=false;
						          	playbutton.setImageResource(R.drawable.teach_play);
				                }
				        	}   
				        }
				    }
				    catch (Exception e)
				    {
				        e.printStackTrace();
				    }
			} 
    	});
    }
    
 	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PlayMediaActivity.this.setResult(RESULT_OK);
			hideSoftInput(); // 隐藏键盘
			finish();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
 	
 	// 实现自动弹出键盘
	private void popupInputMethodWindow(final EditText editText) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
			}
		}, 100);
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点赞
		case R.id.img_praise:
			// "1" with no content and no reply target makes commentProduct handle this as a praise
			// toggle.
			commentProduct("1",null,null);
			break;
			
		// 评论
		case R.id.img_comment:
			commentInput.setVisibility(View.VISIBLE);
			editInput.setText("");
			editInput.requestFocus();
			editInput.setFocusable(true);
			editInput.setFocusableInTouchMode(true);
			// 此处为得到焦点时的处理内容
			popupInputMethodWindow(editInput); // 调用软键盘

			// Each tap replaces the send listener, so the send button posts a top-level comment
			// with no answerUserId until a list item sets a reply listener.
			btnSend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String editString = editInput
							.getText().toString().trim();
					// Input is trimmed, so whitespace-only text is rejected with a toast and
					// nothing is sent.
					if (TextUtils.isEmpty(editString)) {
						editInput.setText("");
						showToast("输入内容不能为空");
					} else {
						editInput.setText("");
						commentInput.setVisibility(View.GONE);
						commentProduct("0",editString,null);
						InputMethodManager inputManager = (InputMethodManager) editInput
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(
								editInput.getWindowToken(), 0);
					}

				}
			});

			break;
	
		// 分享
		case R.id.img_share:
			getShareUrl();
			break;
		
		case R.id.btn_start: //开始录音
			// Opens the recorder that matches workType, passing the work's media urls, local files
			// and length, then finishes this page.
			Intent intent;
			if(workType.equals("0")){
				intent = new Intent(this,
						TeachAudioRecordActivity.class);
			}else{
				intent = new Intent(this,
						TeachAudioKGRecordActivity.class);
			}
			Bundle bundle = new Bundle();
			bundle.putString("tag", "3");
			bundle.putString("singname", paintName);
			bundle.putString("stuId", stuId);
			bundle.putString("urlString", H5);
			bundle.putString("sourceId", paintId);
			bundle.putString("playtype", workType);
			// length is maxprogree in seconds, or 0 if no duration had been read yet.
			bundle.putInt("length", maxprogree);
			bundle.putString("musicUrl", videoUrl);	//原唱url
			bundle.putString("musicFilepath", recordFilepath);//原唱文件
			bundle.putString("pureMusicUrl", pureMusicUrl);//伴唱url
			bundle.putString("listenFilepath", listenFilepath);//伴唱文件
			bundle.putString("wordUrl", lyricsUrl);//歌词url
			bundle.putString("wordFilepath", wordFilepath);//歌词文件
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
			finish();
			
			break;
		}
	}
	
	/**
	 * 判断播放资源为视频、还是音频（这里服务设定视频播放时，传参videoType为3，音频为2）
	 * @return 返回音频视频Boolean值,为真则说明是视频播放
	 */
	public boolean isVedio(){
		// videoType "3" means video; "2" and any other value are treated as audio.
		if(videoType.equals("2")){//播放音频
			return false;
		}else if(videoType.equals("3")){//播放视频
			return true;
		}
		return false;
	}
	
	/**
	 * Bridge object exposed to the page as AndroidFunction; only methods annotated with
	 * JavascriptInterface can be called from the script.
	 */
	public class JavaScriptInterface {

		Context context;

		/**
		 * Instantiate the interface and set the context
		 */
		JavaScriptInterface(Context c) {
			context = c;
		}
		
		/**
		 * 供网页中的JavaScript调用，结果中带url时打开该网页
		 */
		@JavascriptInterface
		public void AndroidResult(String resultString) {
			// Called from the page's script on a WebView background thread, not the main thread;
			// it expects JSON such as {"url": "..."} and opens a non-empty url in MyWebView with
			// this page's title. Empty input is ignored and parse errors are only printed.
			Logger.v("xdyLog.Result", resultString);
			if(!TextUtils.isEmpty(resultString)){
				try {
					JSONObject jsonObject=JSONObject.parseObject(resultString);
					if(jsonObject.containsKey("url")){
						String urlString=jsonObject.getString("url");
						if(!TextUtils.isEmpty(urlString)){
							Intent intent = new Intent(PlayMediaActivity.this,MyWebView.class);
							intent.putExtra("url", urlString);
							intent.putExtra("title", titleName);
							startActivity(intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
	}
	
	/**
	 * Adapter over the accumulated comment pages; rows use ViewHolder, and taps on others'
	 * comments open the shared comment box as a reply.
	 */
	class ComListAdapter extends ObjectBaseAdapter<WorkCommentVo> {

		@Override
		public void addList(List<WorkCommentVo> lists) {
			// A null page is ignored; otherwise items are appended and the list redrawn, so
			// callers need not notify again.
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(WorkCommentVo t) {
			lists.add(t);
		}

		@Override
		public WorkCommentVo getItem(int position) {
			return super.getItem(position);
		}

		public List<WorkCommentVo> getLists() {
			return lists;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row's holder from its tag, or inflates comment_item and stores a
			// new holder; binding errors are caught and printed so getView still returns the row.
			ViewHolder viewHolder = null;

			if (null != convertView) {

				viewHolder = (ViewHolder) convertView.getTag();

			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.comment_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}

			try {
				bindView(viewHolder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(ViewHolder viewHolder,int position,View convertView) {
			// Fills avatar, content, time and names; empty fields become blank text, and a missing
			// avatar url uses the default image.
			final WorkCommentVo commentVo = lists.get(position);
			final String nameString;
			if (!TextUtils.isEmpty(commentVo.getUserHeadUrl())) {
				finalBitmap.display(viewHolder.img_head,commentVo.getUserHeadUrl());
			} else {
				viewHolder.img_head.setImageResource(R.drawable.default_avatar);
			}
			if (!TextUtils.isEmpty(commentVo.getContent())) {
				viewHolder.content.setText(commentVo.getContent());
			} else {
				viewHolder.content.setText("");
			}
			if (!TextUtils.isEmpty(commentVo.getTime())) {
				viewHolder.comment_time.setText(commentVo.getTime());
			} else {
				viewHolder.comment_time.setText("");
			}
			nameString = commentVo.getNickName();
			// 回复
			if (!TextUtils.isEmpty(commentVo.getAnswerNickName())) {
				viewHolder.tip.setText("回复");
				viewHolder.op_name.setText(commentVo.getAnswerNickName()
						+ ": ");
				if (!TextUtils.isEmpty(commentVo.getNickName())) {
					viewHolder.user_name.setText(commentVo.getNickName());
				} else {
					viewHolder.user_name.setText("*");
				}
			} else {
				if (!TextUtils.isEmpty(commentVo.getNickName())) {
					viewHolder.user_name
							.setText(commentVo.getNickName()
									+ ": ");
				} else {
					viewHolder.user_name.setText("*: ");
				}
			}
			viewHolder.comment_layout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping your own comment does nothing; for others' comments the send
							// button is rebound to post a reply addressed to that comment's user.
							if (!userId.equals(commentVo.getUserId())) {
								commentInput.setVisibility(View.VISIBLE);
								editInput.setText("");
								if(TextUtils.isEmpty(nameString)){
									editInput.setHint("回复*:");
								} else {
									editInput.setHint("回复" + nameString + ":");
								}
								
								editInput.requestFocus();
								editInput.setFocusable(true);
								editInput.setFocusableInTouchMode(true);
								// 此处为得到焦点时的处理内容
								popupInputMethodWindow(editInput); // 调用软键盘
								btnSend.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												String editString = editInput
														.getText().toString()
														.trim();
												if (TextUtils.isEmpty(editString)) {
													editInput.setText("");
													showToast("输入内容不能为空");
												} else {
													editInput.setText("");
													commentInput.setVisibility(View.GONE);
													// Passing the comment's user id makes commentProduct
													// take the comment branch, which reloads the list on
													// success.
													commentProduct("0",editString,commentVo.getUserId());
													notifyDataSetChanged();
													InputMethodManager inputManager = (InputMethodManager) editInput
															.getContext()
															.getSystemService(
																	Context.INPUT_METHOD_SERVICE);
													inputManager.hideSoftInputFromWindow(
																	editInput.getWindowToken(),
																	0);
												}

											}
										});
							}
						}
					});
		}
	}
	
	/**
	 * Caches the row's child views so getView does not look them up again for recycled rows.
	 */
	static class ViewHolder {
		private TextView comment_time, content, user_name, op_name, tip;
		private ImageView img_head;
		private LinearLayout comment_layout;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.content = (TextView) view.findViewById(R.id.content);
			viewHolder.comment_time = (TextView) view
					.findViewById(R.id.comment_time);
			viewHolder.user_name = (TextView) view.findViewById(R.id.user_name);
			viewHolder.content = (TextView) view.findViewById(R.id.content);
			viewHolder.img_head = (ImageView) view.findViewById(R.id.img_head);
			viewHolder.tip = (TextView) view.findViewById(R.id.tip);
			viewHolder.op_name = (TextView) view.findViewById(R.id.op_name);
			viewHolder.comment_layout = (LinearLayout) view
					.findViewById(R.id.comment_layout);
			return viewHolder;
		}
	}

	public void hideSoftInput() {
		// Hides the keyboard with the decor view's window token, so it works whichever view has
		// focus.
		InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);  
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); 
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than request code 2 reloads the comment list from offset 0; request 2
		// is the recorder, started just before this page finishes.
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode != 2){
			adapter.removeAll();
			comment_listview.setPullLoadEnable(true);
			comment_listview.startLoadMore();
		}	//返回时刷新列表
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// Uses the number of comments already loaded as the next startRecord, for example 12 after
		// two full pages of 6.
		getComList(adapter.getCount());
	} 
}
