/*
 * Plays one audio or video item passed in the launching intent, from a local downloaded copy or
 * streamed from the server, and shows its likes and a paged comment list below the player.
 * onCreate binds views, reads the item in InitData, wires listeners and registers a
 * download-broadcast receiver. Playback starts when the SurfaceView's surface is created:
 * PlayMovie prepares the player off the main thread, Ok starts it, and upDateSeekBar ticks
 * mHandler every 100 ms while the shared flag is true. Server replies arrive in setReceiverData by
 * request id, with operation_type naming the pending user action.
 */
package com.ellevan.android.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.video.android.data.MR_FanCricleDownloadVo;
import com.video.android.data.MR_FriendCommentVo;
import com.video.android.db.DBManager;
import com.video.android.entity.UserDown;
import com.video.android.service.SystemDataService;
import com.video.android.utils.ActivityContext;
import com.video.android.utils.JsonUtils;
import com.video.android.utils.TimerTaskHelper;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the list listener so pulling up on the comment list requests the next page through
 * onLoadMore.
 */
public class OnLinePlayActivity extends SystemBasicActivity implements XListView.IXListViewListener {
	private SurfaceView surfaceView;
	private SeekBar timeSeekBar;
	private TextView timeTextView,commentTextView,likeTextView;
	private String singname ="";
	private ImageView playButton,backimageView;
	private MediaPlayer mediaPlayer;
	/**
	 * Keeps upDateSeekBar rescheduling itself; cleared on completion, when the surface is
	 * destroyed, or when the handler finds no player.
	 */
	private boolean flag = true;
	/**
	 * Playback position in milliseconds saved on pause or surface loss, so playback can resume
	 * from it.
	 */
	private int postSize = 0;
	private upDateSeekBar update;
	private ProgressBar pBar ;
	private String localFilePath ,onlineurlString;
	private View headView,commentInput;
	/**
	 * Start from the intent's values, change locally on like, comment and download, and go back to
	 * the caller in the result intent.
	 */
	private int praisecount = 0,commentcount =0,downloadcount = 0;
    private LinearLayout  likeheadLayout;
    private EditText editInput;
    private Button btnSend;
    /**
     * operation_type is 0 for like, 1 for comment and 3 for the download report sent from
     * initTitle; pageNum is the next comment page, from 1; pageSize is 6 per page.
     */
    private int operation_type = 0 ,pageNum = 1 ,pageSize = 6;
    private XListView	listView;
    private Context context;
    private boolean isReving = false; 
    private TextView praisecountTextView;
    private MR_FanCricleDownloadVo downloadVo;
    private String resId,path,userId,uid;
    private MyApplication application;
    private UserInfoVo userInfoVo;
    /**
     * isDownloaded needs both a database record and the local file; isDownloading blocks repeat
     * taps; isDownloadStop, set in onDestroy, makes the download thread abort.
     */
    private boolean isDownloading =false,isDownloaded =false ,isDownloadStop = false;
	/**
	 * platform is 1 unless the item type is "1", then 2; it picks the server task in updateCount
	 * and is passed to the database record.
	 */
	private int platform = 1,progress; 
	private MyAdapter adapter;
	private String mSavePath;
	/**
	 * Slot 0 holds the media path and slot 1 the lyrics path; the download thread skips a slot
	 * left null.
	 */
	private String[]  downLoadAddress;
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlineplay_layout);
		context = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Order matters: InitData writes into views found by BindView, and addLisener uses the
		// MediaPlayer that InitData creates.
		BindView();
		InitData();
		addLisener();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		IntentFilter filter = new IntentFilter();
		filter.addAction("intent.action.ACTION_DOWN_POINT");
		filter.addAction("intent.action.ACTION_DOWN_FINISH");
		filter.addAction("intent.action.ACTION_DOWN_ERROR");
		registerReceiver(refreshUiReceiver, filter);   
		super.baseInit();
	}
	/**
	 * Returns true when either query, second argument 1 then 2, finds a row for this item id; any
	 * exception gives false.
	 */
	private boolean IsDownLoad() {
		
		try {
			DBManager db = new DBManager(context);
			db.openDB();
			List<UserDown> list = db.queryDownLoadEx(2, 1, downloadVo.getId());
			if(list.size()>0){
				db.closeDB();
				return true ;
			}else{
				list=db.queryDownLoadEx(2, 2, downloadVo.getId());
				if(list.size()>0){
					db.closeDB();
					return true ;
				}
			}
			db.closeDB();
		} catch (Exception e) {
			e.printStackTrace();		
		}	
		return false;
	}
	@Override
	protected void initTitle() {
		super.setBtnBack();
		if(isDownloaded){
			setTitleRight("已下载");
		}else{
			setTitleRightBackgound(R.drawable.download);
			operation_type = 3 ;
			KGBusinessApi kgBusinessApi = new KGBusinessApi();	
			kgBusinessApi.KGCommentAction(context, userId, null, null, "3",downloadVo.getId(), null, null, null,this.getIntentAction());
		} 
		if(TextUtils.isEmpty(singname)){
			if(isVideo(onlineurlString)){
				setTitleContent("视频播放");
			}else{
				setTitleContent("音频播放");
			}
			
		}else{
			setTitleContent(singname);
		}
	}
	@Override
	public void onRefresh() {
		
	}
	@Override
	public void onLoadMore() {
		// Skips the request while isReving is set, so page requests don't overlap.
		if(!isReving){
			GetComments(pageNum, pageSize, "1");
		}else{
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}
	private void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}
	@Override
	protected void titleBtnBack() {
		Intent intent = new Intent();
		intent.putExtra("comments_count", commentcount);
		intent.putExtra("praise_count", praisecount);
		intent.putExtra("download_count", downloadcount);
		setResult(RESULT_OK, intent);
		this.finish();
	}
	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		if(!isDownloaded){
			if(!isDownloading){
				isDownloading = true ;
				// Counted locally when the download starts, before it is known to succeed.
				downloadcount = downloadcount+1;
				DownLoad();				
			}
		}	
	}
	private void DownLoad() {
		String wordpath = downloadVo.getWordpath();	
		downLoadAddress = new String[2];
		// The literal text "null" is treated like an empty path, as in InitData.
		if(!TextUtils.isEmpty(path)&&!path.equals("null")){
			downLoadAddress[0] =  path;
		}
		if(!TextUtils.isEmpty(wordpath)&&!wordpath.equals("null")){
			downLoadAddress[1] =wordpath;
		}
		// Used as a subfolder name by getPatch, so files land in the same folder where InitData
		// looks for localFilePath.
		mSavePath = "mp3";
		downloadApkThread apkThread = new downloadApkThread();
		apkThread.start();
		// The server report runs alongside the download thread and doesn't wait for it.
		updateCount();
	}
	private void updateCount() {	
		// The reply is only logged and its state read; the handler returns true in every case.
		TimerTaskHelper tt = new TimerTaskHelper(new TimerTaskHelper.HandleResponse() {	
			@Override
			public boolean HandleResult(HashMap<String, Object> map) {
				Logger.v("xdyLog.Rev", "接收到的数据:"+map);
				try{
					String state ;
					if(map.get("state")==null){
						state = "";
					}else{
						state = map.get("state").toString();
					}
					if(!TextUtils.isEmpty(state)){
						if(state.equals("1")){
						}
					}
				}catch(Exception e){
					
				}
				return true;
			}
		});
		Logger.v("xdyLog.Send", "新增下载次数platform:"+platform+"  userId:"+userId+"  dataId:"+downloadVo.getId());
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("data_id",downloadVo.getId());
		hm.put("userId",userId);
		// Platform 1 reports through one server task and platform 2 through another, both with the
		// same data_id and userId.
		if(platform == 1){
			tt.startTaskImmediatly("updateCountByAndr",hm);
		}else{
			tt.startTaskImmediatly("updateStroiesCountByAndr",hm);
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) { 
			// With the comment box open, back only closes it and consumes the key.
			if(commentInput.getVisibility()==View.VISIBLE){
				commentInput.setVisibility(View.GONE);
				return true;
			}else{
				// The result is set before default back handling goes on to onBackPressed and
				// finish.
				Intent intent = new Intent();
				intent.putExtra("comments_count", commentcount);
				intent.putExtra("praise_count", praisecount);
				intent.putExtra("download_count", downloadcount);
				setResult(RESULT_OK, intent);
			}
		}
		// Any other key, and back without the comment box, takes the default path.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	private boolean isVideo(String filePath){
		// Only a lowercase ".mp4" ending counts as video; null, empty or any other ending means
		// audio.
		if(!TextUtils.isEmpty(filePath)&&filePath.endsWith(".mp4")){
			return true ;
		}
		return false;
	}
	private void BindView() {
		commentInput = findViewById(R.id.comment_input_tv);
		editInput = (EditText) findViewById(R.id.album_comment_content_et);
		btnSend = (Button) findViewById(R.id.album_comment_send_btn);
		// Comment text is capped at 100 characters.
		editInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
		headView = LayoutInflater.from(this).inflate(R.layout.onlineplay_layout_header, null);
		listView = (XListView) findViewById(R.id.listView);
		// The player controls and like row sit in a header view, so they scroll with the comments.
		listView.addHeaderView(headView);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		// Only pull-up loading is used, which is why onRefresh does nothing.
		listView.setPullRefreshEnable(false);	
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		backimageView = (ImageView) findViewById(R.id.back_imageview);
		pBar = (ProgressBar) findViewById(R.id.pbar);
		timeTextView = (TextView) findViewById(R.id.time);
		timeSeekBar = (SeekBar) findViewById(R.id.timeseekbar);
		playButton = (ImageView) findViewById(R.id.playbutton);
		likeTextView = (TextView) findViewById(R.id.liketextview);
		commentTextView = (TextView) findViewById(R.id.commenttextview);
		likeheadLayout = (LinearLayout) findViewById(R.id.likehead);
		praisecountTextView = (TextView) findViewById(R.id.praise_count);		
	}
	private void InitData() {
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		// userId comes from saved preferences and uid from the application's user object; both are
		// sent with server requests.
		userId = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString(
				"userId", "");
		downloadVo = (MR_FanCricleDownloadVo) getIntent().getSerializableExtra("downloadVo");
		// A missing or non-numeric count becomes 0 instead of failing the screen; the same applies
		// to the two counts below.
		try {
			praisecount = Integer.parseInt(downloadVo.getPraisecount());
		} catch (Exception e) {
			praisecount =0;
		}
		praisecountTextView.setText(praisecount+"");
		try {
			commentcount = Integer.parseInt(downloadVo.getCommentscount());
		} catch (Exception e) {
			commentcount =0;
		}
		try {
			downloadcount = Integer.parseInt(downloadVo.getDownloadcount());
		} catch (Exception e) {
			downloadcount =0;
		}
		String typeString = downloadVo.getType();
		// Item type "1" switches to platform 2, which changes the report task and the database
		// record.
		if(!TextUtils.isEmpty(typeString)&&typeString.equals("1")){
			platform = 2 ;
		}
		singname = TranscodingUtil.showData(downloadVo.getName());
		path = downloadVo.getPath();
		if(!TextUtils.isEmpty(path)&&!path.equals("null")){
			// The local name is the last segment of the server path, e.g. path "a/b/song.mp3"
			// gives getPatch("mp3") + "song.mp3".
			String[] temp = path.split("/");
			localFilePath = getPatch("mp3")+temp[temp.length-1];
			// The stream URL is the server base from resources followed by the item path.
			onlineurlString =  MyApplication.getContext().getString(R.string.internet_ip_2)+path;
			Logger.v("xdyLog.Show", "singname:"+singname+" localFilePath:"+localFilePath+" onlineurlString:"+onlineurlString);
			if(isVideo(onlineurlString)){
				backimageView.setVisibility(View.GONE);
			}else{
				backimageView.setVisibility(View.VISIBLE);
			}
			resId = downloadVo.getId();
			File file = new File(localFilePath);
			// Both checks are needed: a database row without the file, or a file without a row,
			// still counts as not downloaded.
			if(IsDownLoad()&&file.exists()){
				isDownloaded = true ;
			}
			// The seek bar only shows progress; user seeking is turned off.
			timeSeekBar.setEnabled(false);
			timeSeekBar.setClickable(false);
			timeSeekBar.setSelected(false);
			timeSeekBar.setFocusable(false);
			// The player and updater exist only when the path is valid; the listeners and surface
			// callbacks use them afterwards.
			mediaPlayer = new MediaPlayer();
			update = new upDateSeekBar();
			// Status "0" with 1000 per page asks for the like list in one request (request id 19)
			// to fill the praise count and avatars.
			GetComments(1, 1000, "0");
			adapter = new MyAdapter();
			listView.setAdapter(adapter);
			// Starts the paged comment list, which comes back as request id 18.
			listView.startLoadMore();
		}else{
			showToast("播放地址为空!");
		}
	}
	private void addLisener() {
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pausing saves the position so a later surface recreation resumes from it.
				if(mediaPlayer.isPlaying()){
                    playButton.setImageResource(R.drawable.music_play);
					mediaPlayer.pause();
					postSize = mediaPlayer.getCurrentPosition();
				}else{
					playButton.setImageResource(R.drawable.music_stop);
					// flag is false after completion or surface loss, so the stopped updater is
					// started again here.
					if(!flag){
						flag =true ;
						new Thread(update).start();
					}
					mediaPlayer.start();
				}
			}
		});
		likeTextView.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				// The like request needs a network; offline only a toast is shown.
				if (!checkNetWork()) {
					Toast.makeText(context, getResources().getString(R.string.toast_network),5000).show();
				}else{
					getWaitDialog().setMessage("处理中...");
					getWaitDialog().setCanceledOnTouchOutside(false);
					getWaitDialog().show();	
					operation_type = 0 ;
					KGBusinessApi kgBusinessApi = new KGBusinessApi();	
					kgBusinessApi.KGCommentAction(context, userId, null, null, "0",downloadVo.getId(), null, null, null,getIntentAction());
				}
			}
		});
		commentTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the input clears old text and pops up the keyboard after a short delay.
				commentInput.setVisibility(View.VISIBLE);
				editInput.setText("");
				editInput.setHint("评论");
				editInput.requestFocus();
				editInput.setFocusable(true);
				editInput.setFocusableInTouchMode(true);

				popupInputMethodWindow(editInput);
				// The send listener is set again each time the box opens, replacing the earlier
				// one.
				btnSend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Text that is empty after trimming is rejected and the box stays open.
						String editString = editInput.getText().toString().trim();
						if(TextUtils.isEmpty(editString)){
							editInput.setText("");
							showToast("评论内容不能为空");
						}else{
							
							//隐藏软键盘  
				            InputMethodManager inputManager = (InputMethodManager)editInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
				            inputManager.hideSoftInputFromWindow(editInput.getWindowToken(), 0); 							
							editInput.setText("");
							commentInput.setVisibility(View.GONE);
							getWaitDialog().setMessage("正在提交...");
							getWaitDialog().setCanceledOnTouchOutside(false);
							getWaitDialog().show();	
							// operation_type 1 makes Rev_commentRet treat the reply as a comment
							// result and reload the list.
							operation_type = 1 ;
							KGBusinessApi kgBusinessApi = new KGBusinessApi();	
							kgBusinessApi.KGCommentAction(context, userId, null, null, "1",resId, editString, null, null,getIntentAction());
						}
					}
				});
			}
		});
		// Playback starts only from this callback, once the surface exists.
		surfaceView.getHolder().addCallback(new surFaceView());
		if(!TextUtils.isEmpty(path)&&!path.equals("null")){
			// Completion resets the play icon and clears flag, which ends the seek-bar loop.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					playButton.setImageResource(R.drawable.music_play);
					flag = false ;
				}
			});
		}
	}
	private void popupInputMethodWindow(final EditText editText) {
         // The 100 ms delay lets the EditText become visible and focused before the keyboard is
         // asked for.
         final Handler handler = new Handler();
         handler.postDelayed(new Runnable() {
             @Override
             public void run() {
                  InputMethodManager inputManager =(InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                  inputManager.showSoftInput(editText, 0);
             }
         }, 100L);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mediaPlayer!=null){
			// stop throws IllegalStateException in states where stopping is not allowed; catching
			// it lets release still run.
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}	
		// Tells a running download thread to close its streams and delete the partial file.
		isDownloadStop = true ;
		unregisterReceiver(refreshUiReceiver);
		System.gc();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@SuppressLint("ShowToast")
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * The first run happens on a new Thread; after that mHandler reposts it, so later runs happen
	 * on the main thread every 100 ms until flag is false.
	 */
	class upDateSeekBar implements Runnable{

		@Override
		public void run() {

			mHandler.sendMessage(Message.obtain());
			if(flag){
				mHandler.postDelayed(update, 100);
			}
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			// what 2 is the failure sent by PlayMovie; the updater's empty messages have what 0
			// and count as progress ticks.
			if(msg.what == 2){
				pBar.setVisibility(View.GONE);
				showToast("播放失败");
				return;
			}
			// A released player (after onDestroy) stops the loop.
			if(mediaPlayer == null){
				flag = false ;
			}else if(mediaPlayer.isPlaying()){
				flag = true ;
				int position = mediaPlayer.getCurrentPosition();
				int mMax =  mediaPlayer.getDuration();
				int sMax = timeSeekBar.getMax();
				// Position is scaled to the bar range, e.g. 30000 ms of 120000 ms with max 100
				// gives 25.
				timeSeekBar.setProgress(position*sMax/mMax);
				position = position/1000;
				// Seconds become mm:ss digit by digit, e.g. 754 s gives 754/600=1, 154/60=2,
				// 34/10=3, 4, so "12:34".
				String timeposition	 = position/600+""+position%600/60+":"+position%60/10+""+ position%10;
				timeTextView.setText(timeposition);
			}
		}
	};
	/**
	 * Carries the saved position into the prepared callback so playback can seek there.
	 */
	class Ok implements MediaPlayer.OnPreparedListener{
		int postSize;
		
		public Ok(int postSize) {
			super();
			this.postSize = postSize;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			pBar.setVisibility(View.GONE);
			playButton.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.music_stop);
			if(mediaPlayer != null){
				mediaPlayer.start();
				// Seeks after start only when resuming from a saved position.
				if(postSize >0){
					
					mediaPlayer.seekTo(postSize);
				}
				// A new updater run starts on each prepare, since flag may have stopped the
				// earlier loop.
				new Thread(update).start();
			}
		}
		
	}
	/**
	 * prepare() blocks while the source loads, so it runs on this thread instead of the main
	 * thread.
	 */
	class PlayMovie extends Thread{
		
		int post = 0;
		public PlayMovie(int post) {
			this.post  = post;
		}
		@Override
		public void run() {
			Message message = Message.obtain();
			try {
				// reset returns the player to idle so it can be reused after the stop in
				// surfaceDestroyed.
				mediaPlayer.reset();				
				// A downloaded copy is preferred over streaming.
				if(isDownloaded){
					mediaPlayer.setDataSource(localFilePath);
				}else{
					mediaPlayer.setDataSource(onlineurlString);
				}

				// The surface is attached before prepare so video frames have somewhere to draw;
				// audio just plays.
				mediaPlayer.setDisplay(surfaceView.getHolder());
				mediaPlayer.setOnPreparedListener(new Ok(post));
				mediaPlayer.prepare();			
			} catch (Exception e) {
				// Any failure in setup or prepare is reported to mHandler as what 2.
				message.what = 2;
				mHandler.sendMessage(message);
			}
			super.run();
		}	
	}
	private class surFaceView implements SurfaceHolder.Callback{

		@Override
		public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
				int arg3) {
			
		}
		@Override
		public void surfaceCreated(SurfaceHolder arg0) {
				// The spinner shows until Ok.onPrepared hides it and brings the play button back.
				pBar.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.GONE);
				// Resume case: a saved position is passed to PlayMovie, and the bar is preset from
				// it.
				if(postSize>0&&onlineurlString != null){
					int mMax =  mediaPlayer.getDuration();
					new PlayMovie(postSize).start();
					flag = true;
					int sMax = timeSeekBar.getMax();
					// Guards the division when the duration isn't known yet.
					if(mMax>0){
						timeSeekBar.setProgress(postSize*sMax/mMax);	
					}
					// Cleared so a later recreation starts from 0 unless a new position is saved.
					postSize = 0;
				}else{
					new PlayMovie(0).start();
				}		
		}
		@Override
		public void surfaceDestroyed(SurfaceHolder arg0) {
			if(mediaPlayer != null){
				// Only a playing player saves its position; a paused one keeps the postSize taken
				// at pause time.
				if(mediaPlayer.isPlaying()){
					postSize = mediaPlayer.getCurrentPosition();
					mediaPlayer.stop();
					flag = false;
					pBar.setVisibility(View.VISIBLE);
					playButton.setVisibility(View.GONE);
				}
			}
		}
	}
	@Override
	public boolean isRegisterReceiver() {
		return true;
	}
	/**
	 * Nothing is sent offline; status "1" maps to request id 18 (paged list) and "0" to 19 (like
	 * list), and the reply comes back through setReceiverData.
	 */
	private void GetComments(int pageNum, int pageSize, String stutas) {
		if (checkNetWork()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("userId", userId);
			map.put("resId", resId);
			map.put("stutas", stutas);
			map.put("pageSize", pageSize);
			map.put("pageNum", pageNum);
			ActivityContext request = new ActivityContext();
			request.setMap(map);
			Intent requestIntent = new Intent(context,SystemDataService.class);
			Bundle dataBundle = new Bundle();
			if("1".equals(stutas)){
				dataBundle.putInt("requestID",18);
			}else if("0".equals(stutas)){
				dataBundle.putInt("requestID",19);
			}
			dataBundle.putString("action", this.getIntentAction());
			dataBundle.putParcelable("request", request);
			requestIntent.putExtras(dataBundle);
			startService(requestIntent);
		}
	}
	@Override
	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {
		Logger.v("xdyLog.KG", "reqId:" + reqId);
		// The wait dialog is shown only for like and comment, so only those replies close it.
		if(operation_type == 0||operation_type == 1){
			getWaitDialog().cancel();
		}	
		if (reqId == 0) {
			Logger.v("xdyLog.KG", "接收数据异常");
		} else if (reqId == 18) {
			// Paged-list replies end the list's loading animation before the data is added.
			stopLoad();
			isReving = false ;
			Rev_commentList(dataList,1);
		} else if (reqId == 19) {		
			Rev_commentList(dataList,0);
		}else if(reqId == 17){
			Rev_commentRet(dataList);
		}
	}
	@SuppressLint("ShowToast")
	private void Rev_commentRet(ArrayList<ActivityContext> dataList) {
		if (dataList != null) {
			// Only the first entry's map is read; its "state" of "1" means success.
			HashMap<String, Object> map = dataList.get(0).getMap();
			String state ;
			if(map.get("state")==null){
				state = "";
			}else{
				state = map.get("state").toString();
			}
			if(!TextUtils.isEmpty(state)&&"1".equals(state)){
				if(operation_type == 0){//点赞
					Logger.v("xdyLog.KG", "点赞成功");
					// A new like adds the current user's avatar at the front (type 0).
					praisecount = praisecount +1 ;
					praisecountTextView.setText(""+praisecount);	
					getUserInfo(userId,0);
				}else if(operation_type == 1){
					commentcount = commentcount+1;
					Logger.v("xdyLog.KG", "评论成功");
					// After a new comment the list is cleared and reloaded from page 1 so the new
					// entry shows.
					pageNum = 1;
					adapter.removeAll();
					listView.setPullLoadEnable(true);
					listView.startLoadMore();//刷新新数据
				}
			}else{
				if(operation_type == 0){//点赞
					// For likes, state "2" means already liked; any other state gets a general
					// failure toast.
					if((!TextUtils.isEmpty(state))&&"2".equals(state)){
						Logger.v("xdyLog.KG", "已经点赞");
						Toast.makeText(context, "您已经点赞过!",5000).show();
					}else{
						Logger.v("xdyLog.KG", "点赞失败");
						Toast.makeText(context, "点赞失败,可能已经点赞过!",5000).show();
					}
				}else if(operation_type == 1){
					Logger.v("xdyLog.KG", "评论失败");
				}
			}	
		}else{
			Logger.v("xdyLog.KG", "接收信息失败3");
		}

	}
	@SuppressLint("ShowToast")
	private void Rev_commentList(ArrayList<ActivityContext> dataList,int status) {
		
		if(dataList != null && dataList.size() > 0){
		HashMap<String, Object> map = dataList.get(0).getMap();
		String state;
		if (map.get("state") == null) {
			state = "";
		} else {
			state = map.get("state").toString();
		}

		if ((!TextUtils.isEmpty(state)) && "1".equals(state)) {
				try {
					// The cast is unchecked; a wrong shape ends in the catch below and is only
					// logged.
					List<HashMap<String, Object>> comment = (List<HashMap<String, Object>>) map.get("comment");
					String jsoncomment = JsonUtils.listTojson(comment);
					if ((!TextUtils.isEmpty(jsoncomment)) && (!"[]"
							.equals(jsoncomment))) {
						List<MR_FriendCommentVo> list = JSON.parseArray(jsoncomment, MR_FriendCommentVo.class);
						// Paged result: rows are appended and pageNum advances; fewer than
						// pageSize rows, e.g. 4 of 6, means the last page and disables pulling.
						if(status==1){
							adapter.addList(list);
							pageNum = pageNum + 1;
							if (list.size() < pageSize) {
								listView.setPullLoadEnable(false);
							}
						}else if(status ==0){
							// Like list: the praise count becomes the number of entries, and each
							// user's avatar is appended (type 1).
							praisecount  = list.size();
							praisecountTextView.setText(praisecount+"");
							for(int i=0;i<list.size();i++){
								getUserInfo(list.get(i).getUserName(), 1);	
							}
						}
					} else {//加载新数据的时候会进来
						// An empty result also turns off loading more.
						listView.setPullLoadEnable(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.v("xdyLog.KG", "接收信息失败1");
				}
		} else {
			Logger.v("xdyLog.KG", "接收信息失败2");
		}
		}else{
			Logger.v("xdyLog.KG", "接收信息失败3");
		}
	
	}
	class MyAdapter extends ObjectBaseAdapter<MR_FriendCommentVo> {

		@Override
		public void addList(List<MR_FriendCommentVo> lists) {
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}

		}

		@Override
		public void addObject(MR_FriendCommentVo t) {
			// Unlike addList, this adds no change notification; the caller must refresh the list.
			lists.add(t);
		}

		@Override
		public MR_FriendCommentVo getItem(int position) {
			return super.getItem(position);
		}

		public List<MR_FriendCommentVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.kg_friendcriclecomments_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			// Rows alternate between two background colors by position parity.
			if (position % 2 == 0) {
				viewHolder.layout.setBackgroundColor(Color.parseColor("#f5efe3"));
			} else {
				viewHolder.layout.setBackgroundColor(Color.parseColor("#f9f8f3"));
			}
			bindView(viewHolder, position, convertView);
			return convertView;
		}

		private void bindView(ViewHolder viewHolder, int position,
				View convertView) {
			MR_FriendCommentVo commentVo = this.getItem(position);
			String commentString = TranscodingUtil.showData(commentVo.getCom_contents());
			// Each field is set even when empty, so a recycled row never keeps the previous row's
			// text.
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
				// The stored comment time is shown as a relative difference text.
				viewHolder.com_time.setText(TextdescTool.timeDifference(timeString));
			}else{
				viewHolder.com_time.setText("");
			}
		}
	}

	static class ViewHolder {
		private TextView comments;
		private TextView com_name;
		private LinearLayout layout; 
		private TextView com_time;
		/**
		 * Looks up the row's views once; getView keeps the holder as the row's tag for reuse.
		 */
		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.layout = (LinearLayout) view.findViewById(R.id.layout);
			viewHolder.comments = (TextView) view.findViewById(R.id.comments);
			viewHolder.com_name = (TextView) view.findViewById(R.id.com_name);
			viewHolder.com_time = (TextView) view.findViewById(R.id.com_time);
			return viewHolder;
		}
	}
	/**
	 * Adds one avatar for userName: the cached user list is checked first, then the server; every
	 * path ends in exactly one AddView call, with the default image when no picture is found.
	 */
	public void getUserInfo(String userName,final int type){
		for(UserInfo2Vo userInfo2Vo:application.getListUserInfo2Vos()){
			if(userName.equals(userInfo2Vo.getLoginName())){
					if(!TextUtils.isEmpty(userInfo2Vo.getPicAddr())){
						AddView(userInfo2Vo.getPicAddr(),type);	
					}else{
						AddView("",type);	
					}			
					return;//终止
			}			
		}
		// Offline, the default avatar is added without a request.
		if (!NetworkUtils.isConnected(this)) {
			AddView("",type);
        }else{
			BusinessApi busA = new BusinessApi();
			busA.userInfoAction(uid, null, userName, new PanLvApi.ClientAjaxCallback(){
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Logger.v("xdyLog.Rev","获取用户信息[userName:"+userName+"]:" +t);	
					// The payload is taken from the response and URL-decoded as UTF-8 before
					// parsing.
					String data = ErrorCode.getData(null, t);	
					if (TextUtils.isEmpty(data)) {
						AddView("",type);		
					} else {
						try {
							data = URLDecoder.decode(data,"utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							AddView("",type);	
							return;
						}
						Logger.v("xdyLog.Rev", "data:"+data);
						// An empty list or "0" means no usable user, so the default avatar is
						// used.
						if(TextUtils.isEmpty(data)||data.equals("[]")){
							AddView("",type);
							return ;
						}else if(data.equals("0")){	
							Logger.v("xdyLog.Rev", "获取用户信息错误");
							AddView("",type);
							return;
						}else{
							UserInfo2Vo userInfo2Vo = JSON.toJavaObject(JSON.parseObject(data), UserInfo2Vo.class);
							if(!TextUtils.isEmpty(userInfo2Vo.getPicAddr())){
								AddView(userInfo2Vo.getPicAddr(),type);
							}else{
								AddView("",type);
							}						
							// The fetched user is cached only when its login name is not already
							// in the application list.
							for(UserInfo2Vo userInfo2 :application.getListUserInfo2Vos()){
								 if(userInfo2Vo.getLoginName().equals(userInfo2.getLoginName())){
									 return;
								 }
							 }	
							application.AddUserInfo2Vo(userInfo2Vo);
						}
					}	
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);  
					AddView("",type);
				}
			});
        }
	}
	/**
	 * type 0 inserts the avatar at the front of the like row (a fresh like); any other type
	 * appends it.
	 */
	private void AddView(String url,int type){
		View view = LayoutInflater.from(this).inflate(R.layout.imagelayout, null);
		ImageView image = (ImageView) view.findViewById(R.id.headcircleimage);
		Logger.v("xdyLog.KG", "添加头像url:"+url);
		if(!TextUtils.isEmpty(url)){
			// The loader's configuration is checked before display, with the default avatar as
			// placeholder.
			CheckImageLoaderConfiguration.checkImageLoaderConfiguration(context);
			UniversalImageLoadTool.disPlay(url, new ImageViewAware(image), R.drawable.default_user_male);
		}else{
			image.setImageResource(R.drawable.default_user_male);
		}
		if(type==0){
			likeheadLayout.addView(view,0);
		}else{
			likeheadLayout.addView(view);
		}
	}
	@SuppressLint("ShowToast")
	@Override
	public boolean checkNetWork() {
		return NetworkUtils.isnetWorkAvilable(this.getBaseContext());
	}
	@SuppressLint("ShowToast")
	@Override
	protected String getPatch(String localPath) {
		// Returns "<external storage>/youqusong/<localPath>/" and creates it when missing; returns
		// "" when storage is not mounted or the canonical path fails.
		String path = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				path = Environment.getExternalStorageDirectory()
						.getCanonicalFile()
						+ "/youqusong/"
						+ localPath + "/";
				File file = new File(path);
				if(!file.exists()){
					file.mkdirs();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(context, "SD卡不存在，请插入SD卡", 5000).show();
		}
		return path;
	}
	/**
	 * Runs on the main thread, so title changes from download broadcasts are done here and not on
	 * the download thread.
	 */
	private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();		
			if ("intent.action.ACTION_DOWN_POINT".equals(action)) {
				 // The download thread keeps the percent text, e.g. "50%", in downloadVo before
				 // broadcasting.
				 setTitleRight(downloadVo.getDownpoint());	
				 setTitleRightBackgound(0);	
			}else if ("intent.action.ACTION_DOWN_FINISH".equals(action)) {
				// Finish marks the item downloaded, so later taps do nothing and later plays use
				// the local file.
				isDownloaded = true ;
				isDownloading = false ;
				setTitleRight("已下载");
				setTitleRightBackgound(0);
			}else if ("intent.action.ACTION_DOWN_ERROR".equals(action)) {
				// On error the download icon comes back and a new tap may start again.
				isDownloading = false; 
				setTitleRight("");
				setTitleRightBackgound(R.drawable.download);
			}
		}
	};
	/**
	 * Downloads the filled slots of downLoadAddress into getPatch(mSavePath), records the item in
	 * the database, and broadcasts progress, finish or error.
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String sdpath = getPatch(mSavePath);
					String ipAddress = MyApplication.getContext().getString(R.string.internet_ip_2);
					int length = 0 ;
					// first pass: sum content lengths for overall progress
					for(int i=0;i<2;i++){
						if(downLoadAddress[i]!=null){
							URL url = new URL(ipAddress+downLoadAddress[i]);			
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.connect();
							length = length+conn.getContentLength();
							conn.disconnect();
						}
					}
					// count runs across both files, so the percent covers the combined size.
					int count = 0;
					for(int i=0;i<2;i++){
						if(downLoadAddress[i]!=null){
							URL url = new URL(ipAddress+downLoadAddress[i]);			
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							InputStream is = conn.getInputStream();
								File file = new File(mSavePath);
								if (!file.exists()) {
									file.mkdir();
								}													
								// Each file keeps the last segment of its server path as its name,
								// matching InitData's localFilePath.
								String[] temp = downLoadAddress[i].split("/");
								File apkFile = new File(sdpath,temp[temp.length-1]);
								FileOutputStream fos = new FileOutputStream(apkFile);
								int numread ;
								byte buf[] = new byte[1024];
								while (true) {
									numread = is.read(buf);
									if (numread == -1) {
										fos.flush();
										fos.close();
										is.close();
										conn.disconnect();
										break;
									}
									// Checked once per chunk; stopping deletes the partial file
									// and returns with no broadcast.
									if(isDownloadStop){
										fos.flush();
										fos.close();
										is.close();
										conn.disconnect();
										apkFile.delete();
										return;
									}
									count += numread;
									// E.g. 512000 of 1024000 bytes gives 50.
									progress = (int) (((float) count / length) * 100);
									int progresslen = downloadVo.getProgressLength();
									// A broadcast goes out only when the whole percent changes,
									// not for every 1024-byte chunk.
									if (progresslen != progress) {					
										downloadVo.setProgressLength(progress);
										downloadVo.setDownpoint(progress+"%");			
										Logger.v("xdyLog.KG", "---progress"+progress+"---");							
										Intent intent = new Intent(
												"intent.action.ACTION_DOWN_POINT");
										context.sendBroadcast(intent);
									}
									fos.write(buf, 0, numread);
								}	
							
						}					
					}	
					// The record keeps the local paths of the files in the filled slots plus item
					// details, stored under the current platform.
					DBManager db = new DBManager(context);
					UserDown ud = new UserDown();
					if(downLoadAddress[0]!=null){
						String[] temp1 = downLoadAddress[0].split("/");
						String aacp = sdpath+temp1[temp1.length-1];
						ud.setOriginal_path(aacp);
					}
					if(downLoadAddress[1]!=null){
						String[] temp3 = downLoadAddress[1].split("/");
						String lyri = sdpath+temp3[temp3.length-1];
						ud.setLyrics_path(lyri);
					}
					ud.setSonger(downloadVo.getCname());
					ud.setName(downloadVo.getName());
					ud.setData_id(downloadVo.getId());
					ud.setIsMusic(2);
					ud.setPoint(downloadVo.getPoint());
					db.addDown(ud, platform);
					db.closeDB();
					Intent intent = new Intent(
							"intent.action.ACTION_DOWN_FINISH");
					context.sendBroadcast(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Intent intent = new Intent("intent.action.ACTION_DOWN_ERROR");
				context.sendBroadcast(intent);
			}
		}
	}
}
