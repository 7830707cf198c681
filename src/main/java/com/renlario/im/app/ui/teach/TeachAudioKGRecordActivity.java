/*
 * Runs a karaoke-style audio recording screen: it records the microphone while an accompaniment
 * track and an original-vocal track play together, and it scrolls time-stamped lyrics with
 * per-word highlighting. InitData reads the launch extras, sets up the two players and the
 * recorder, and starts a 100 ms timer. Each timer tick reads the accompaniment position and posts
 * messages to a main-thread Handler, which updates the seek bar, the clock and the two subtitle
 * lines. The start/finish button toggles isStart, which gates all timer work. Finishing hands the
 * recording path and song extras to TeachAudioPlayActivity, and leaving without finishing deletes
 * the partial recording.
 */
package com.renlario.im.app.ui.teach;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.video.android.activity.MR_Audio;
import com.video.android.activity.MR_AudioPlay;
import com.video.android.entity.LrcInfo;
import com.renlario.im.vo.teach.song.WordInfo;
import com.video.android.utils.Analysis;
import com.video.android.utils.ComparatorValues;
import com.video.android.utils.Utilities;
import com.renlario.im.R;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.service.Logger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

public class TeachAudioKGRecordActivity extends BaseActivity {
	
	private  MR_Audio mr_Audio;//录音类
	private MR_AudioPlay banChang_Mr_AudioPlay;//播放伴唱类
	private MR_AudioPlay yuanChang_Mr_AudioPlay;//播放原唱类
	private Context context;
	
	@ViewInject(id = R.id.imageview)
	private ImageView imageview;//更新背景图片
	@ViewInject(id = R.id.webview)
	private WebView webview;//更新网页的URL的WEBVIEW控件
	@ViewInject(id = R.id.videoimage)
	private ImageView videoimage;//切换到视频录制的按钮
	@ViewInject(id = R.id.listenbutton)
	private ImageView listenbutton;//原唱与伴唱的切换
	@ViewInject(id = R.id.resetbutton)
	private ImageView resetbutton;//重新录制
	@ViewInject(id = R.id.beginorfinishbutton)
	private ImageView beginorfinishbutton;//用来更新录音的状态
	@ViewInject(id = R.id.musicPlay_tv1)
	private TextView tv1;//字幕的第一行
	@ViewInject(id = R.id.musicPlay_tv2)
	private TextView tv2;//字幕的第二行
	@ViewInject(id = R.id.listentextview)
	private TextView listentextview;//原唱与伴唱切换的动态更新的文字
	@ViewInject(id = R.id.beginorfinishtextview)
	private TextView beginorfinishtextview;//开始录制与完成状态录制的动态文字
	@ViewInject(id = R.id.time)
	private TextView time;//当前语音时间位置
	@ViewInject(id = R.id.totaltime)
	private TextView totaltime;//语音总时间
	@ViewInject(id = R.id.listenlayout)
	private RelativeLayout listenlayout;//原唱与伴唱的切换
	@ViewInject(id = R.id.musicPlay_tvRel)
	private RelativeLayout musicPlay_tvRel;
	
	@ViewInject(id = R.id.beginorfinishlayout)
	private LinearLayout beginorfinishlayout;//是否录制的状态更新按钮布局
	@ViewInject(id = R.id.resetlayout)
	private LinearLayout resetlayout;//是否重新录制的布局
	@ViewInject(id = R.id.timeseekbar)
	private SeekBar timeSeekBar;//语音播放的时间进度条

	private Handler mHandler;//用于更新UI界面的消息对象
	int progress = 0;//设置默认的进度值
	
	private String musicFilepath;//歌曲的本地播放地址
	private String listenFilepath;//原唱歌曲的本地播放地址
	private String musicUrl;//用来下载歌曲的URL
	private String singname;//显示这首歌曲的名字
	private String recordFilepath;//用户本地录制的文件名
	
	private String playtype = "0";//播放的类型，为0时显示网页
	private String urlString;//网页的URL
	private String sourceId;//资源ID
	private String tag="2";//类型标记，为3时标题显示歌曲名字
	
	private String pureMusicUrl;//播放该歌曲的单独的URL下载地址
	private int length=0;//歌曲时间的长度
	
	/**
	 * Length of the accompaniment track in whole seconds, taken from the player in InitData; it is
	 * the seek bar maximum and sets the auto-finish limit in the timer task.
	 */
	private int audiomaxprogree = 0;
	private boolean isYuanChang = false;//默认为播放伴唱歌曲
	private float vol = (float) 1.0;//设置默认的恢复时的音量
	public Timer timer = new Timer(true);//进度计时器
	public int m_nTime = 0;//计时器走过的次数，每次100毫秒
	private int secondTime = 0;//一共的秒数
	
	private TimerTask mTimerTask;//设置进度条的事件对象
	/**
	 * Handler message codes: a new lyric line is due, the displayed second changed, more
	 * characters of the current line are due, or the track has reached its end.
	 */
	private static final int CHNAGE_SECTANCE = 21;
	private static final int CHNAGE_TIME = 22;
	private static final int CHNAGE_WORD = 23;
	private static final int CHNAGE_END = 24;
	/**
	 * Copies of the indices carried in the last sentence and word messages, as read on the main
	 * thread.
	 */
	private int currentSectanceTime;
	private int currentWordTime;
	
	private int currentWord_index;//当前字的的索引
	private int showWord_index;//当前句子中已高亮的字数
	private List<LrcInfo> list;//用来保存解析出来的句子信息
	private int currentSentence_index=0;//用来保存解析出来的句子顺序索引
	private long currentPosition;//用来保存当前播放的毫秒数
	
	/**
	 * isStart is true only while recording is active; isEnd marks that Finish has already run, so
	 * the recorder is not stopped twice.
	 */
	private Boolean isStart;
	private Boolean isEnd;
	private String wordUrl;
	private String wordFilepath;
	private String stuId;//学生ID
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//加入屏幕常亮的代码，防止手机自动锁屏
		
		setContentView(R.layout.teach_audiorecord_layout);
		context = this;
		// InitData must run before addLisener and baseInit because it builds the players and the
		// recorder that the listeners use, and it may close the screen when no song file exists.
		InitData();
		addLisener();
		super.baseInit();
	}
	
	@Override
	protected void initTitle() {
		super.setBtnBack();
		if (playtype.equals("0")){
			setTitleContent("我要讲");
		} else if (tag.equals("3")){
			setTitleContent(singname);
		} else {
			setTitleContent("我要唱");
		}
		
	}
	
	@Override
	protected void titleBtnBack() {
		// While recording, leaving needs confirmation; otherwise any partial recording file is
		// removed before the screen closes.
		if (isStart){
			close_Dialog("您的录音还未上传，确定要关闭吗?");
		} else {
			File file = new File(recordFilepath);
			if (file.exists()){
				file.delete();
			}
			finish();
		}
	}
	
	/*
	 * 初始化播放的相关参数
	 * 
	 */
	@SuppressLint({ "HandlerLeak", "NewApi", "SetJavaScriptEnabled" })
	private void InitData() {
		
		Bundle bundle = getIntent().getExtras();
		// Every extra has a default, so a missing key falls back to "0", "2", an empty string or a
		// length of 300.
		playtype = bundle.getString("playtype", "0");
		tag = bundle.getString("tag", "2");
		singname = bundle.getString("singname", "");
		urlString = bundle.getString("urlString", "");//查看的网页的URL地址
		sourceId = bundle.getString("sourceId", "");
		musicFilepath = bundle.getString("musicFilepath", "");
		musicUrl = bundle.getString("musicUrl", "");
		listenFilepath = bundle.getString("listenFilepath", "");
		pureMusicUrl = bundle.getString("pureMusicUrl", "");//获取这首歌曲的单独的URL下载地址
		wordFilepath = bundle.getString("wordFilepath", "");
		wordUrl = bundle.getString("wordUrl", "");
		length = bundle.getInt("length", 300);//播放时间的总长度	
		stuId = bundle.getString("stuId","");
		isStart = false;
		isEnd = false;
		// Playtype "0" shows the web page and hides the background image, the video switch and the
		// original/accompaniment toggle; any other playtype shows the song controls and the
		// subtitle area.
		if (playtype.equals("0")){
			videoimage.setVisibility(View.GONE);//默认不显示更新背景图片
			imageview.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
			listenlayout.setVisibility(View.GONE);
			WebSettings webSettings = webview.getSettings();//加载WEBVIEW的控制类
			webSettings.setJavaScriptEnabled(true);//加载JS效果
			webSettings.setUseWideViewPort(true);//自适应网页的显示
			webSettings.setLoadWithOverviewMode(true);//自适应网页加载的显示
			if (!TextUtils.isEmpty(urlString)){
				webview.loadUrl(urlString);//加载对应的网页界面
			} else {
				webview.loadUrl("http://www.school-portal.example/home/"); 
			}
		} else {
			videoimage.setVisibility(View.VISIBLE);
			imageview.setVisibility(View.VISIBLE);
			webview.setVisibility(View.GONE);
			listenlayout.setVisibility(View.VISIBLE);
			musicPlay_tvRel.setVisibility(View.VISIBLE);
		}
		
		File file = new File(musicFilepath);//保存下载的音乐的文件地址
		File lisfile = new File(listenFilepath);
		// If only one of the two audio files exists, both paths are pointed at it, so both players
		// play the same file. If neither exists, the screen shows a message and closes.
		if (file.exists() || lisfile.exists()){
			if (!lisfile.exists()){
				listenFilepath = musicFilepath;//如果原唱歌曲不存在的话，更新原唱的歌曲路径为当前路径
			}
			if (!file.exists()){
				musicFilepath = listenFilepath;
			}
			//初始化句子与时间的加载顺序
			try {
				// Lyrics are loaded only when a lyric path was given; a read or sort failure is
				// printed and leaves list null, which the lyric methods check before use.
				if (!"".equals(wordFilepath)){
					list = Analysis.readLRC(wordFilepath);//读取歌词文件保存到对应的LIST集合当中
					Collections.sort(list, new ComparatorValues());//对歌词的时间点重新排序
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The recording name is a UUID plus a timestamp with an .m4a extension, placed under
			// the "record" folder that getPatch creates.
			recordFilepath = getPatch("record") + createFilePath() +".m4a";//创建用来存储录音文件的存储路径
			//创建所有录音播放的对象实例
			mr_Audio =  new MR_Audio(context,recordFilepath);
			banChang_Mr_AudioPlay = new MR_AudioPlay(context, musicFilepath);
			yuanChang_Mr_AudioPlay = new MR_AudioPlay(context, listenFilepath);
			//初始化所有的录音播放文件对象的实例
			mr_Audio.onResume();
			banChang_Mr_AudioPlay.onResume();
			yuanChang_Mr_AudioPlay.onResume();
			
			// The clock is built digit by digit as tens of minutes, minutes, tens of seconds and
			// seconds. For 754 s: 754/600=1, 154/60=2, 34/10=3, 4, giving "12:34".
			audiomaxprogree = banChang_Mr_AudioPlay.getDuration()/1000;
			totaltime.setText(audiomaxprogree/600+""+audiomaxprogree%600/60+":"+audiomaxprogree%60/10+audiomaxprogree%10);
			timeSeekBar.setMax(audiomaxprogree);
			// The seek bar only shows progress; all user input to it is turned off.
			timeSeekBar.setEnabled(false);
			timeSeekBar.setClickable(false);
			timeSeekBar.setSelected(false);
			timeSeekBar.setFocusable(false);
			timeSeekBar.setProgress(progress);//设置进度的位置为初始化的位置
			// This Handler runs on the main thread and does every view update that the timer
			// thread requests.
			mHandler = new Handler(){
				
				@SuppressLint("NewApi")
				public void handleMessage(Message msg) { 
					switch(msg.what){
					case CHNAGE_SECTANCE:
						Bundle bundleSectance = msg.getData();
						if (bundleSectance != null){
							// If the bundle lacks the key, the current field value is used as the
							// fallback.
							currentSectanceTime = bundleSectance.getInt("currentSentence_index", currentSentence_index);
						}
						updateSectance(currentSectanceTime);
						break;
					case CHNAGE_WORD:
						Bundle bundleWord = msg.getData();
						if (bundleWord != null){
							currentWordTime = bundleWord.getInt("showWord_index", showWord_index);
						}
						updateWord(currentWordTime);
						break;
					case CHNAGE_TIME:
						timeSeekBar.setProgress(secondTime);//更新进度条
						time.setText(secondTime/600+""+(secondTime%600)/60+":"+(secondTime%60)/10+(secondTime%10));
						break; 
					case CHNAGE_END:
						// Reaching the track end clicks the start/finish button programmatically,
						// which runs Finish because isStart is still true.
						beginorfinishlayout.performClick();//模拟完成录制的动作，进行相关事件处理
						break; 
					} 
				}; 
			};
			// The timer starts now, but its task does nothing except reset counters until isStart
			// becomes true.
			BeginTime();//开启进度条事件计时器
		} else {
			showToast("歌曲文件不存在!");
			finish();
		}
	}

	/* 
	 * 为该类别当中的控件添加事件
	 */
	private void addLisener() {
		// Switching to video recording passes the song extras on and closes this screen without
		// saving a recording.
		videoimage.setOnClickListener(new OnClickListener() {//切换到视频录制界面
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TeachAudioKGRecordActivity.this,TeachVideoKGRecordActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("singname", singname);//歌曲的名字
				bundle.putString("sourceId", sourceId);
				bundle.putString("playtype", playtype);				
				bundle.putString("musicUrl", musicUrl);
				bundle.putString("musicFilepath", musicFilepath);
				bundle.putString("pureMusicUrl", pureMusicUrl);//获取这首歌曲的单独的URL下载地址
				bundle.putString("listenFilepath", listenFilepath);
				bundle.putString("wordUrl", wordUrl);
				bundle.putString("wordFilepath", wordFilepath);
				bundle.putString("tag", tag);
				bundle.putString("stuId", stuId);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();//把自己结束掉
			}
		});
		
		resetlayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//重新录制的事件的暂停处理
				if (isStart){
					isStart = false;
					mr_Audio.onPause();	
					banChang_Mr_AudioPlay.onPause();
					yuanChang_Mr_AudioPlay.onPause();
					banChang_Mr_AudioPlay.seekTo(0);
					yuanChang_Mr_AudioPlay.seekTo(0);
					try {
						// Waits one timer period (100 ms) after isStart is cleared before the
						// counters below are zeroed.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				isEnd = false;//重置处理结束的状态值
				//重置所有东西为初始0的状态
				timeSeekBar.setProgress(0);
				time.setText("00:00");
				
				m_nTime = 0;
				secondTime = 0;//重置时间为0的秒数
				currentSentence_index = 0;//重新初始化开始播放句子的索引
				currentWord_index = 0;//重新初始化开始播放字的索引
				showWord_index = 0;//重新初始化开始播放字的索引
				currentPosition=0;//重新初始化开始脚本播放时间的索引
				tv1.setText("");
				tv2.setText("");
				tv1.setTextColor(getResources().getColor(R.color.white));
				tv2.setTextColor(getResources().getColor(R.color.white));
				// Showing sentence 0 and highlighting zero characters puts the first lyric line
				// back in tv1 in white.
				updateSectance(currentSentence_index);
				updateWord(currentWord_index);
				//更新录制的按钮图标
				beginorfinishbutton.setImageResource(R.drawable.teach_begin);
				beginorfinishtextview.setText("开始录制");
			}
			
		});
		
		
		beginorfinishlayout.setOnClickListener(new OnClickListener() {
			/*
			 * 录制的开始与结束按钮的操作事件
			 */
			@Override
			public void onClick(View v) {
				if (!isStart){//表示录音还未开始
					Begin();
				} else {//表示开始录音了，需要关闭相关操作，而且更新关闭后的信息
					Finish();//完成录音之后的处理
				}
			}
		});
		
		listenlayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {	
				// Both tracks always play together, and this toggle only swaps their volumes, so
				// switching keeps the two in step. The label names the track the next tap will
				// switch to.
				if (isYuanChang) {//判断当前是否播放原唱的歌曲
					listenbutton.setImageResource(R.drawable.teach_yuanchang);
					listentextview.setText("原唱");
					isYuanChang = false;
					banChang_Mr_AudioPlay.setVolume(vol);
					yuanChang_Mr_AudioPlay.setVolume(0);
				} else {
					listenbutton.setImageResource(R.drawable.teach_banchang);
					listentextview.setText("伴唱");
					isYuanChang = true;
					banChang_Mr_AudioPlay.setVolume(0);
					yuanChang_Mr_AudioPlay.setVolume(vol);
				}
			}
		});
	}
	
	private void Begin(){//开始录音的操作函数
		try{
			// Volumes are set before starting so that only the chosen track is heard from the
			// first moment.
			if (isYuanChang){//开始录音时伴唱与原唱切换的逻辑更改
				banChang_Mr_AudioPlay.setVolume(0);
				yuanChang_Mr_AudioPlay.setVolume(vol);
			} else {
				banChang_Mr_AudioPlay.setVolume(vol);
				yuanChang_Mr_AudioPlay.setVolume(0);
			}
			
			banChang_Mr_AudioPlay.start();//开始播放伴唱音乐
			yuanChang_Mr_AudioPlay.start();//开始播放原唱音乐
			//开始录音,录音失败时无法点击开始录音,用户可通过后退键返回
			if(mr_Audio.start()){
			    isStart = true;
				//更新录制的按钮图标
				beginorfinishbutton.setImageResource(R.drawable.teach_finish);
				beginorfinishtextview.setText("完成录制");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void Finish() {//结束录音的操作函数
		// The recorder is stopped only if Finish has not already run; it is then released and the
		// reference is cleared, so onDestroy does not end it a second time.
		if (!isEnd) {
			mr_Audio.stop();//停止录音
		}
		mr_Audio.end();//录制的对象流的关闭
		mr_Audio = null;
		Logger.v("xdyLog.Show","录音完成,跳转到保存界面");
		isStart = false;
		isEnd = true;
		beginorfinishbutton.setImageResource(R.drawable.teach_begin);
		beginorfinishtextview.setText("开始录制");
		finishRecord();
	}
	
	private void BeginTime(){
		mTimerTask = new TimerTask() {
			
			@Override
			public void run() {
				// When idle, the counters are kept at zero, so the track length is counted only
				// from the moment recording starts.
				if (!isStart){
					m_nTime = 0;
					secondTime = 0;//重置时间为0的秒数
				} else {
					// The accompaniment player's position drives both the lyrics and the clock,
					// even when the original track is the audible one.
					currentPosition=banChang_Mr_AudioPlay.getPosition();//获取当前播放的毫秒数
					if (currentPosition > 0){
						getWordPosition(currentPosition);//获取播放的句子的索引
					}
					int s=(int) currentPosition/1000; //计算出当前播放到了多少秒
					// m_nTime counts 100 ms ticks, so audiomaxprogree*10 ticks equal the track
					// length. For a 180 s track, the end message is sent once m_nTime exceeds
					// 1800, about 180 s after the start.
					if (m_nTime > (audiomaxprogree * 10)){//表示播放结束了，直接进行完毕处理
						mHandler.sendEmptyMessage(CHNAGE_END);
					} else {
						// The clock is posted only when the whole second changes, is not zero, and
						// is within the track length, so a tick never sends the same second twice.
						if (s!=0 && (secondTime!=s)  && (s<=audiomaxprogree)){//秒数变化时更新播放进度
							secondTime = s;//重置时间为s秒
							mHandler.sendEmptyMessage(CHNAGE_TIME);
						}
					}
					m_nTime ++;
				}
			}
		};
		timer.schedule(mTimerTask, 0, 100);
	}
	
	private void EndTime(){
		m_nTime = 0;
		progress =0;
		try{
			// timer.cancel stops all scheduled tasks; any exception here is ignored.
			timer.cancel();
		}catch (Exception e){
			
		}
	}
	
	@Override
	public void onBackPressed() {
		if (isStart){
			close_Dialog("您的录音还未上传，确定要关闭吗?");
		} else {
			File file = new File(recordFilepath);
			if (file.exists()){
				file.delete();
			}
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each player and the recorder are released only when it exists, because InitData leaves
		// them null if no song file was found.
		if (banChang_Mr_AudioPlay != null)
			banChang_Mr_AudioPlay.end();
		if (yuanChang_Mr_AudioPlay != null)
			yuanChang_Mr_AudioPlay.end();
		if (mr_Audio != null)
			mr_Audio.end();
		EndTime();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/*
	 * 完成录音的操作函数
	 */
	protected void finishRecord() {
		try{
			// The recording path and all song extras go to the playback screen, and this screen
			// closes straight away, so it never handles that result itself.
			Intent intent = new Intent(this,TeachAudioPlayActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("recordFilepath", recordFilepath);
			bundle.putString("musicUrl", musicUrl);//歌曲的下载地址
			bundle.putString("musicFilepath", musicFilepath);//歌曲的本地存储地址
			bundle.putString("pureMusicUrl", pureMusicUrl);//获取这首歌曲的单独的URL下载地址
			bundle.putString("listenFilepath", listenFilepath);//原唱歌曲的存储地址
			bundle.putString("wordUrl", wordUrl);
			bundle.putString("wordFilepath", wordFilepath);
			bundle.putString("singname", singname);//歌曲的名字
			bundle.putString("urlString", urlString);//网页的链接地址
			bundle.putString("sourceId", sourceId);
			bundle.putInt("length", length);
			bundle.putString("playtype", playtype);
			bundle.putString("tag", tag);
			bundle.putString("stuId", stuId);
			intent.putExtras(bundle);
			this.startActivityForResult(intent, 1);
			finish();
		} catch (Exception e){
			e.printStackTrace();
			finish();
		}
	}
	
	/**
	 * 提示关闭的对话框
	 * 
	 * @param alert
	 */
	protected void close_Dialog(String alert) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alert);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						try {
							// Confirming cancels the progress timer, deletes the unsaved recording
							// and closes the screen; a failure still closes the screen.
							timer.cancel();
							File file = new File(recordFilepath);
							if (file.exists()){
								file.delete();
							}
							finish();
						} catch (Exception e) {
							e.printStackTrace();
							finish();
						}
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});

		Dialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	@SuppressLint("SimpleDateFormat")
	private String createFilePath() {
		// Builds "<uuid>_<yyyyMMddHHmmss>"; the UUID keeps the name unique even for two recordings
		// made in the same second.
		return new StringBuilder(String.valueOf(Utilities.getUUID())).append("_")
				.append(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())).toString();
	}
	
	/**
	 * 获取录制的文件存放的路径
	 * 
	 */
	private String getPatch(String localPath) {
		// Returns the external-storage folder for localPath with a trailing slash, creating it if
		// needed; if the canonical path lookup fails, it returns an empty string, so the caller's
		// file name is used without a folder.
		String path = "";
		try {
			String base = Environment.getExternalStorageDirectory()
					.getCanonicalFile().getAbsolutePath();
			path = base + "/qimingxing/" + localPath + "/";
			File file = new File(path);
			if (!file.exists() && !file.isDirectory()) {
				file.mkdirs();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}
	
	/*
	 * 检测当前需要播放的句子与字
	 * 
	 */
	private void getWordPosition(long current) {
		// Both checks add 500 ms to the position, so each line and word appears half a second
		// before its time stamp.
		long tempCuurent = current + 500;//提前500毫秒显示
		try {
			if (list != null) {
				// At most one new sentence is posted per tick. The message carries the index
				// before it is incremented, and the word counters restart for the new line.
				if (currentSentence_index < list.size()) {
					if (tempCuurent >= list.get(currentSentence_index).getLrc_time()
							) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("currentSentence_index",
								currentSentence_index);
						msg.setData(bundle);
						msg.what = CHNAGE_SECTANCE;
						mHandler.sendMessage(msg);
						currentSentence_index++;
						currentWord_index = 0;
						showWord_index = 0;
					}
				}

				// Words are matched against the sentence shown last (index minus one, or 0 before
				// the first line). At most one word advances per tick, and showWord_index adds
				// that word's character count. For words of 1 and 2 characters, the highlight
				// count goes 1, then 3.
				if (currentSentence_index <= list.size()) {
					int sentenceIndex4word =0;
					if(currentSentence_index>0){
						sentenceIndex4word = currentSentence_index-1;
					}
					List<WordInfo> Lrc = list.get(sentenceIndex4word).getLrc();
					if (Lrc != null) {
						if (currentWord_index < Lrc.size()) {
							WordInfo word = Lrc.get(currentWord_index);
							if (tempCuurent >= word.getTime()) {
								showWord_index+=word.getWord().length();
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putInt("showWord_index", showWord_index);
								msg.setData(bundle);
								msg.what = CHNAGE_WORD;
								mHandler.sendMessage(msg);
								currentWord_index++;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 更新当前句子的索引
	 * 
	 */
	private void updateSectance(int currentSentence_index) {
		try {
			if(list!=null){
				// Lines alternate between the two text views: even-indexed sentences go to tv1 and
				// odd-indexed ones to tv2, so a line stays visible while the next one is shown. A
				// new line always starts white.
				if (currentSentence_index % 2 == 0) {
					tv1.setText(list.get(currentSentence_index).getInfo());
					tv1.setTextColor(getResources().getColor(R.color.white));
				} else {
					tv2.setText(list.get(currentSentence_index).getInfo());
					tv2.setTextColor(getResources().getColor(R.color.white));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 更新正在播放的句子当中的第几个位置的索引
	 * 
	 */
	private void updateWord(int showWord_index) {
		int tempIndex=0;
		try {
			// This reads the shared sentence field rather than the message, so it highlights the
			// sentence that was shown most recently.
			if(currentSentence_index>0){
				tempIndex = currentSentence_index -1;
			}
			// Highlights the first showWord_index characters of the current sentence; a count
			// beyond the sentence length is not applied.
			if(showWord_index<=list.get(tempIndex).getInfo().length()){
				SpannableString spannableString = new SpannableString(list.get(tempIndex).getInfo()); 
				spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), 0, showWord_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The other view still holds the previous sentence and is turned fully yellow,
				// marking it as sung.
				if (tempIndex % 2 == 0) {
					tv1.setText(spannableString);
					tv2.setTextColor(getResources().getColor(R.color.yellow));
				} else {
					tv2.setText(spannableString);
					tv1.setTextColor(getResources().getColor(R.color.yellow));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
