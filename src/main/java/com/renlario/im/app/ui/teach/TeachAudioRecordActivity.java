/*
 * Records an audio answer for a teaching item, with a one-second timer driving the elapsed-time
 * display up to a time limit, then hands the recording to TeachAudioPlayActivity. InitData reads
 * the item's extras, computes the limit and creates the MR_Audio recorder for a new file path. It
 * then shows either a JavaScript-enabled web page (playtype "0") or a plain image, and starts the
 * timer. The begin/finish button toggles between Begin and Finish; the timer thread counts seconds
 * only while isStart is true and posts to mHandler. mHandler updates the views and, at the limit,
 * stops the recorder and triggers Finish itself. Leaving while recording asks for confirmation;
 * leaving otherwise deletes the recording file.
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
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.video.android.activity.MR_Audio;
import com.video.android.utils.Utilities;
import com.renlario.im.R;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.app.ui.MyWebView;
import com.renlario.im.service.Logger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class TeachAudioRecordActivity  extends BaseActivity {

	@ViewInject(id = R.id.resetbutton)
	private ImageView resetbutton;
	@ViewInject(id = R.id.beginorfinishbutton )
	private ImageView beginorfinishbutton;
	@ViewInject(id = R.id.time)
	private TextView time;
	@ViewInject(id = R.id.resetlayout)
	private LinearLayout resetlayout;
	@ViewInject(id = R.id.beginorfinishlayout)
	private LinearLayout beginorfinishlayout;
	@ViewInject(id = R.id.beginorfinishtextview)
	private TextView beginorfinishtextview;
	@ViewInject(id = R.id.timeseekbar)
	private SeekBar timeSeekBar;
	@ViewInject(id = R.id.totaltime)
	private TextView totaltime;
	@ViewInject(id = R.id.webview)
	private WebView webview;
	@ViewInject(id = R.id.imageview)
	private ImageView imageview;
	
	// Daemon timer scheduled in BeginTime; once cancelled (at the limit, from the close dialog or
	// in EndTime) it cannot be scheduled again.
	public Timer timer = new Timer(true);
	// Seconds counted while recording; written on the timer thread and reset there on every tick
	// where isStart is false.
	public int m_nTime = 0;
	// isStart holds from a successful Begin until Finish or reset; isEnd marks that the recorder
	// was already stopped, so Finish skips a second stop.
	private  Boolean isStart;
	private Boolean isEnd;
	private MR_Audio mr_Audio;
	private Handler mHandler;
	private TimerTask mTimerTask;
	int progress = 0;
	private String singname;
	private String tag = "2";
	private String playtype = "0";
	private String urlString,sourceId;
	private Context context;
	private String pureMusicUrl;
	private String musicUrl;
	private String musicFilepath;
	private String wordUrl;
	private String wordFilepath;
	private String listenFilepath;
	private String stuId;
	private int length = 0;
	// Recording limit in seconds, never below 300 even when the caller passes a shorter length.
	private int audiomaxprogree;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams. FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.teach_audiorecord_layout);
		context = this;
		InitData();
		addLisener();
		// Runs after InitData, so base-class setup sees the playtype, tag and singname read from
		// the intent rather than the field defaults.
		super.baseInit();
	}
	@Override
	protected void initTitle() {
		super.setBtnBack();
		// playtype "0" is the speaking mode; within it, tag "3" titles the screen with the item
		// name instead of the fixed text.
		if(playtype.equals("0")){
			if(tag.equals("3")){
				setTitleContent(singname);
			}else{
				setTitleContent("我要讲");
			}
		}else{
			setTitleContent("我要唱");
		}
	}
	@Override
	protected void titleBtnBack() {
		if(isStart){
			close_Dialog("您的录音还未上传，确定要关闭吗?");
		}else{
			// When not recording, any partial file at recordFilepath is discarded before closing.
			File file = new File(recordFilepath);
			if(file.exists()){
				file.delete();
			}
			finish();
		}
	}

	private String recordFilepath;
	@SuppressLint("HandlerLeak")
	private void InitData() {

		Bundle bundle = this.getIntent().getExtras();
		playtype = bundle.getString("playtype", "0");
		tag = bundle.getString("tag", "2");
		singname = bundle.getString("singname", "");
		urlString = bundle.getString("urlString", "");
		sourceId = bundle.getString("sourceId", "");
		musicFilepath = bundle.getString("musicFilepath", "");
		musicUrl = bundle.getString("musicUrl", "");
		listenFilepath = bundle.getString("listenFilepath", "");
		pureMusicUrl = bundle.getString("pureMusicUrl", "");
		wordFilepath = bundle.getString("wordFilepath", "");
		wordUrl = bundle.getString("wordUrl", "");
		stuId = bundle.getString("stuId", "");
		length = bundle.getInt("length", 300);
		// For example, length 240 gives a limit of 300, while length 420 keeps 420.
		audiomaxprogree = length>300?length:300;
		
		// Formats seconds as MM:SS digit by digit (tens of minutes, minutes, tens of seconds,
		// seconds): 300 gives "05:00" and 754 gives "12:34".
		totaltime.setText(""+audiomaxprogree/600+audiomaxprogree%600/60+":"+audiomaxprogree%60/10+audiomaxprogree%10);
		timeSeekBar.setMax(audiomaxprogree);
		// The seek bar only displays progress; all input on it is turned off.
		timeSeekBar.setEnabled(false);
		timeSeekBar.setClickable(false);
		timeSeekBar.setSelected(false);
		timeSeekBar.setFocusable(false);
		timeSeekBar.setProgress(progress);
		isStart = false;
		isEnd = false;
		// Each activity gets its own file name, made from a UUID and a timestamp to the second, in
		// the record directory on external storage.
		recordFilepath = getPatch("record")+createFilePath()+".m4a";
		mr_Audio = new MR_Audio(context,recordFilepath);
		mr_Audio.onResume();
		
		mHandler = new Handler(){
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				// Normal ticks arrive with what 0 and the formatted time in their data; what 1
				// means the limit was reached.
				if(msg.what!=1){
					Bundle bundle = msg.getData();
					time.setText(bundle.getString("time", "00:00"));
					timeSeekBar.setProgress(progress);
				}else{
					// At the limit the timer is stopped, the display is pinned to the limit and
					// the recorder is stopped. isEnd is set so that the simulated click, with
					// isStart still true, runs Finish without stopping the recorder twice.
					timer.cancel();
					time.setText(""+audiomaxprogree/600+audiomaxprogree%600/60+":"+audiomaxprogree%60/10+audiomaxprogree%10);
					timeSeekBar.setProgress(progress);
					Logger.v("xdyLog.Show","录音时长达到上限,停止录音");
					isEnd = true;
					mr_Audio.stop();
					beginorfinishlayout.performClick();
				}
			}
			
		};
		
		if(playtype.equals("0")){
			 imageview.setVisibility(View.GONE);
			 webview.setVisibility(View.VISIBLE);
			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true); 
			webSettings.setUseWideViewPort(true);
	        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小  
	        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存模式  
	        webSettings.setDomStorageEnabled(true);	 
	        JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(this); 
	        // Pages loaded here can call AndroidFunction.AndroidResult to open a URL they report.
	        webview.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");
	        
	        webview.setWebChromeClient(new WebChromeClient());
			if(!TextUtils.isEmpty(urlString)){
				webview.loadUrl(urlString);
			}else{
				webview.loadUrl("http://www.eduportal.example/menhu/");
			}
		}else{
			 imageview.setVisibility(View.VISIBLE);
			 webview.setVisibility(View.GONE);
			 
		}
		
		// The timer runs from creation; ticks before Begin only hold the counters at zero.
		BeginTime();
	}
	private void addLisener() {
		resetlayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A running recording is paused and isStart cleared, so the next timer tick resets
				// the counters as well.
				if(isStart){
					isStart = false;
					mr_Audio.onPause();
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				timeSeekBar.setProgress(0);
				time.setText("00:00");
				m_nTime = 0;
				isStart = false;
				isEnd = false;
				beginorfinishbutton.setImageResource(R.drawable.teach_begin);
				beginorfinishtextview.setText("开始录制");
			}
		});
		beginorfinishlayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!isStart){
					Begin();
				}else{
					Finish();
				}
			}
		});

	}
	private void Begin() {
		// The UI switches to the finish state only if the recorder reports a successful start;
		// otherwise the button stays on begin.
		if(mr_Audio.start()){
			isStart = true;
			beginorfinishbutton.setImageResource(R.drawable.teach_finish);
			beginorfinishtextview.setText("完成录制");
		}
	}
	private void Finish() {

		// When the time limit has already stopped the recorder, isEnd is true and only end() is
		// called.
		if(!isEnd){
			mr_Audio.stop();
		}
		mr_Audio.end();
		Logger.v("xdyLog.Show","录音完成,跳转到保存界面");
		isStart = false;
		isEnd = true;
		beginorfinishbutton.setImageResource(R.drawable.teach_begin);
		beginorfinishtextview.setText("开始录制");
		finishRecord();
	}
	private void BeginTime() {
		mTimerTask = new TimerTask(){
			@Override
			public void run() {
				// Runs on the timer thread, so it only counts and posts; view updates happen in
				// mHandler, which was created on the main thread in InitData.
				if(!isStart){
					m_nTime = 0;
					progress = 0;
				}else{
					m_nTime++;
					progress++;
					Message mesasge = mHandler.obtainMessage();
					// m_nTime is incremented before this check, so with a limit of 300 the 300th
					// tick sends what 1 instead of a time string.
					if(audiomaxprogree>m_nTime){
						String tempTime = ""+m_nTime/600+m_nTime%600/60+":"+m_nTime%60/10+m_nTime%10;
						Bundle bundle = new Bundle();
						bundle.putString("time", tempTime);
						mesasge.setData(bundle);
					}else{
						mesasge.what = 1;
					}
				mHandler.sendMessage(mesasge);
				}
			}
		};
		timer.schedule(mTimerTask, 0, 1000);
	}
	
	private void EndTime() {
		m_nTime = 0;
		progress = 0;
		try {
			// Calling cancel again after the limit handler or the close dialog already cancelled
			// the timer has no further effect.
			timer.cancel();
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		// Same rule as the title back button: confirm while recording, otherwise delete any file
		// and close.
		if(isStart){
			close_Dialog("您的录音还未上传，确定要关闭吗?");
		}else{
			File file = new File(recordFilepath);
			if(file.exists()){
				file.delete();
			}
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mr_Audio!=null){
			mr_Audio.end();
		}
		EndTime();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void finishRecord() {
		try {
			// Passes every extra this activity received, plus the new recordFilepath, to
			// TeachAudioPlayActivity and then closes this screen; if starting it throws, the
			// screen still closes.
			Intent intent = new Intent(this, TeachAudioPlayActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("recordFilepath", recordFilepath);
			bundle.putString("musicUrl", musicUrl);
			bundle.putString("musicFilepath", musicFilepath);
			bundle.putString("pureMusicUrl", pureMusicUrl);
			bundle.putString("listenFilepath", listenFilepath);
			bundle.putString("wordUrl", wordUrl);
			bundle.putString("wordFilepath", wordFilepath);
			bundle.putString("singname", singname);
			bundle.putString("urlString", urlString);
			bundle.putString("sourceId", sourceId);
			bundle.putInt("length", length);
			bundle.putString("playtype", playtype);
			bundle.putString("tag", tag);
			bundle.putString("stuId", stuId);
			intent.putExtras(bundle);
			startActivityForResult( intent, 1);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
	}
	public class JavaScriptInterface { 
		 
        Context context; 
 
        JavaScriptInterface(Context c) { 
            context = c; 
        } 
 
        @JavascriptInterface
        public void AndroidResult(String resultString) { 
        	Logger.v("xdyLog.Result",resultString);
        	// Only a JSON object with a non-empty "url" value opens MyWebView, titled with the
        	// item name; malformed JSON is logged and ignored.
        	if(!TextUtils.isEmpty(resultString)){
				try {
					JSONObject jsonObject = JSONObject.parseObject(resultString);
					if(jsonObject.containsKey("url")){
						String urlString = jsonObject.getString("url");
						if(!TextUtils.isEmpty(urlString)){
							Intent intent = new Intent(TeachAudioRecordActivity.this,MyWebView.class);
							intent.putExtra("url", urlString);
							intent.putExtra("title", singname);
							startActivity(intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        } 
 
    } 
	
	
	protected void close_Dialog(String alert){ 
		 	AlertDialog.Builder builder = new AlertDialog.Builder(TeachAudioRecordActivity.this); 
	        builder.setMessage(alert); 
	        builder.setTitle("提示"); 
	        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog, int which) 
	            { 
	            	try {
	            		// Confirming discards the recording: the timer stops, the file at
	            		// recordFilepath is deleted and the screen closes.
	            		timer.cancel();
	            		File file = new File(recordFilepath);
	            		if(file.exists()){
	            			file.delete();
	            		}
	            		finish();
	            		
	            	} catch (Exception e) {
	            		e.printStackTrace();
	            		finish();
	            		return;
	            	}
	            } 
	        }); 
	        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() 
	        { 
	            public void onClick(DialogInterface dialog, int which) 
	            { 
	                dialog.dismiss(); 
	            } 
	        }); 
	        Dialog alertDialog = builder.create(); 
	        alertDialog.show(); 
	}
	@SuppressLint("SimpleDateFormat") private String createFilePath() {
		final String uuid = Utilities.getUUID();
		// The name is the UUID, an underscore and the current local time as yyyyMMddHHmmss; the
		// caller adds the .m4a extension.
		return uuid + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
	private String getPatch(String localPath) {
		// Builds the external storage root plus /qimingxing/, localPath and a trailing slash,
		// creating the directory if needed. If resolving the canonical path throws, the empty
		// string is returned and the caller's path becomes relative.
		String externalPath = "";
		try {
			externalPath = Environment.getExternalStorageDirectory().getCanonicalFile().getAbsolutePath();
			externalPath = externalPath+"/qimingxing/"+localPath+"/";
			File F = new File(externalPath);
			if(!F.exists()){
				F.mkdirs();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return externalPath ;
	}
}
