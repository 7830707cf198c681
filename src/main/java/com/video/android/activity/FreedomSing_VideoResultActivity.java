/*
 * Shows the result of a sung video recording with its score and rating, and lets the user play or
 * pause the video, save it under a name, discard it and record again, or leave. onCreate reads the
 * file path and score from the intent extras. onResume wires the views, sets the music stream to
 * half volume and, if the file exists, attaches a MediaController to the VideoView. During
 * playback a one-second Timer counts seconds in progress and posts to a main-thread Handler that
 * moves a display-only seek bar. isSave decides whether leaving asks to confirm, and confirming
 * deletes the recorded file.
 */
package com.video.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.video.android.db.DBManager;
import com.video.android.entity.UserRecord;
import com.video.android.utils.ActivityContext;
import com.renlario.im.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自由演唱-视频结果页面
 */
public class FreedomSing_VideoResultActivity extends SystemBasicActivity {
	/**
	 * Both timer and mTimerTask are created fresh by each startTimer call and are cancelled and
	 * nulled by stopTimer.
	 */
	public Timer timer;
	private TimerTask mTimerTask;
	private String recordFilePath;
	private ImageButton reset,save,close;
	private Button play;
	/**
	 * True while the play button shows the pause state; playVideo and the completion listener flip
	 * it.
	 */
	private boolean isplay=false;
	private TextView playText;
	private MediaController mController;
	private VideoView videoView;
	private Context context;
	/**
	 * The singing score, taken from the "point" extra with 60 as the default when the extra is
	 * absent.
	 */
	private int point;
	/**
	 * Set only after a successful database insert in saveDialog, so onBackPressed skips the
	 * discard prompt afterwards.
	 */
	private boolean isSave=false;
	private static final int UPDATESEEK =10;  
	private SeekBar seek,seekSystem;
	private AudioManager audioManager;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freedomsing_videoresult);
		Bundle bundle=getIntent().getExtras();
		context=this;
		// When no file exists at this path, onResume leaves mController null and playVideo then
		// does nothing.
		recordFilePath=bundle.getString("recordFilepath", "");
		point=bundle.getInt("point", 60);
		// Toggles the evaluation panel between shown and gone.
		Button change_btn=  (Button)findViewById(R.id.btn_voiceClose);	
		change_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RelativeLayout rel =(RelativeLayout)findViewById(R.id.freedom_VideoRel1);
				if(rel.getVisibility() ==View.VISIBLE){
					rel.setVisibility(View.GONE);
				}else{
					rel.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * All wiring runs here, so it repeats on every resume: listeners are set again, the volume is
	 * reset to half and a new Handler replaces the old one.
	 */
	protected void onResume() {
		super.onResume();
		reset=(ImageButton)findViewById(R.id.freedomsing_result_reset);
		reset.setOnClickListener(this);

		play=(Button)findViewById(R.id.freedomsing_result_play);
		play.setOnClickListener(this);

		videoView=(VideoView)findViewById(R.id.iVideo);

		save=(ImageButton)findViewById(R.id.freedomsing_result_save);
		save.setOnClickListener(this);

		close=(ImageButton)findViewById(R.id.freedom_close);
		close.setOnClickListener(this);

		TextView pingjia=(TextView)findViewById(R.id.freedomsing_pingjia);
		pingjia.setText(getPingjia(point));
		playText=(TextView)findViewById(R.id.freedomsing_result_text);
		TextView source=(TextView)findViewById(R.id.freedomsing_point);
		source.setText("演唱得分："+point+"分");

		ImageButton bt =(ImageButton)findViewById(R.id.freedom_pingjiaClose);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RelativeLayout rel =(RelativeLayout)findViewById(R.id.freedom_VideoRel1);			
				rel.setVisibility(View.GONE);
			}
		});

		seek=(SeekBar)findViewById(R.id.freedomsing_resultSeek);	
		seekSystem=(SeekBar)findViewById(R.id.musicPlay_seekMusic);	
		
		// The progress bar only displays elapsed seconds, so user input to it is turned off.
		seek.setEnabled(false);
		seek.setClickable(false);
		seek.setSelected(false);
		seek.setFocusable(false);
		
		audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// The starting volume is half the stream maximum by integer division; for example, a
		// maximum of 15 gives 7 on both the bar and the stream.
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ;
		seekSystem.setMax(maxVolume);
		seekSystem.setProgress(maxVolume/2);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume/2, 0);
		seekSystem.setOnSeekBarChangeListener(seekSystemChangel);
		
		// The handler is created on the main thread, so UPDATESEEK messages posted by the timer
		// thread update the SeekBar on the UI thread.
		mHandler=new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what==UPDATESEEK) {
					seek.setProgress(progress);
				}
			};
		};

		try {
			File file=new File(recordFilePath);
			if(file.exists()) {
				mController = new MediaController(context);
				videoView.setVideoPath(recordFilePath); 
				videoView.setMediaController(mController); 
				mController.setMediaPlayer(videoView); 
				videoView.requestFocus(); 
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						// The bar's range is in whole seconds to match one timer tick per second;
						// for example, 65,400 ms gives a maximum of 65.
						seek.setMax(videoView.getDuration()/1000);
						seek.setProgress(progress);
					}
				});	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public  void onClick(View v){
		int id=v.getId();
		switch (id) {
		// Discarding deletes the file when storage is available, then reopens the recording screen
		// and closes this one.
		case R.id.freedomsing_result_reset:
			if(checkSDcard()) {
				File file=new File(recordFilePath);
				if(file.exists()) {
					file.delete();
				}
			}
			Intent intent =new Intent(this,FreedomSing_VideoActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.freedomsing_result_save:
			if(checkSDcard()) {
				saveDialog();	
			}
			break;
		case R.id.freedomsing_result_play:
			if(checkSDcard()) {
					try {
						playVideo();
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			break;
		case R.id.freedom_close:
			onBackPressed();
			break;
		}
		

	}

	
	/**
	 * Leaving with an unsaved recording asks for confirmation first; close_Dialog deletes the file
	 * only if the user confirms.
	 */
	public void onBackPressed() {
		if(!isSave) {
			close_Dialog("您录制的视频还未保存,确认要离开吗？");
		}else {
			finish();
		}
	};

	@Override
	public boolean isRegisterReceiver() {
		return false;
	}

	@Override
	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	};


	/**
	 * 保存对话框
	 */
	private void saveDialog() {
		LayoutInflater inflater = getLayoutInflater();  
		// The dialog layout supplies the EditText that the positive button reads the video name
		// from.
		final View layout = inflater.inflate(R.layout.setname_dialog,  (ViewGroup)findViewById(R.id.dialog));  
		new AlertDialog.Builder(this).setView(layout).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				EditText name=(EditText)layout.findViewById(R.id.dialog_name);
				String recordName=name.getText().toString();
				// An empty name saves nothing and leaves isSave false; a name of spaces only is
				// not empty, so it passes.
				if("".equals(recordName)) {
					dialog.dismiss();
					Toast.makeText(context, "保存失败,视频名称不能为空", 5000).show();
				}else {
					DBManager db=new DBManager(context);
					UserRecord ur =new UserRecord();
					// The saved record holds the video path and the score as a string, with fixed
					// values for the flag and type fields.
					ur.setIsLoad(1);
					ur.setIsShare(1);
					ur.setName(recordName);
					ur.setType(1);
					ur.setPoint(point+"");
					ur.setSong_path(recordFilePath);
					ur.setUser("");
					ur.setWord_path("");
					db.add(ur,1);
					// The database is closed straight after the single insert, before the activity
					// finishes.
					db.closeDB();
					Toast.makeText(context, "保存成功", 5000).show();
					isSave=true;
					finish();
				}
			}
		}).setNegativeButton("取消", null).show();
	}
	
	/**
	 * 开始播放视频
	 */
	private void playVideo() {
		// A press while paused resumes the VideoView from its current position; progress is not
		// reset, so counting continues from the last value.
		if(!isplay) {
			if(mController !=null) {
				videoView.setVisibility(View.VISIBLE);
				videoView.start();
				startTimer();
				// On completion progress returns to 0, but no message is posted, so the bar keeps
				// its last value until the next play tick.
				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						isplay=false;
						play.setBackgroundDrawable(getResources().getDrawable(R.drawable.freedomsing_result_play));
						playText.setText("播放");
						stopTimer();
						progress=0;
					}
				});
				isplay=true;
				play.setBackgroundDrawable(getResources().getDrawable(R.drawable.freedomsing_result_parse));
				playText.setText("暂停");
			}
		}else {
			// A pause press only takes effect while the video is actually playing; otherwise the
			// state stays the same.
			if(mController !=null) {
				if(videoView.isPlaying()) {
					videoView.pause();
					isplay=false;
					stopTimer();
					play.setBackgroundDrawable(getResources().getDrawable(R.drawable.freedomsing_result_play));
					playText.setText("播放");
				}
			}
		}
	}


	/**
	 * Maps the score to a rating: 30 or below is pass (negative scores included), 31 to 70 is
	 * good, and above 70 is excellent; for example, 60 gives good.
	 */
	private String getPingjia(int point) {
		String pingjia="";
		if(point<= 30) {
			pingjia="综合评价：及格";
		}else if(point >30 && point<=70) {
			pingjia="综合评价：良好";
		}else if(point>70) {
			pingjia="综合评价：优秀";
		}
		return pingjia;
	}

	/**
	 * Confirming deletes the recorded file and finishes the activity; cancelling only closes the
	 * dialog.
	 */
	protected void close_Dialog(String alert) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alert);
		builder.setTitle("提示");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					File file=new File(recordFilePath);
					if(file.exists()) {
						file.delete();
					}
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,	int which) {
				dialog.dismiss();
			}
		});
		Dialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void startTimer() {
		timer=new Timer();
		mTimerTask=new TimerTask() {
			public void run() {
				progress++;
				mHandler.sendEmptyMessage(UPDATESEEK);
			}
		};
		// With zero delay the first tick runs at once, so starting from 0 shows 1 immediately, and
		// after three seconds progress reads 4.
		timer.schedule( mTimerTask, 0,1000);
	}

	private void stopTimer() {
		if(timer !=null) {
			timer.cancel();
			timer=null;
		}
		if(mTimerTask !=null) {
			mTimerTask.cancel();
			mTimerTask=null;
		}
	}
	private Handler mHandler;
	/**
	 * Elapsed playback seconds; the timer thread increments it and the handler reads it on the UI
	 * thread.
	 */
	int progress=0;
	
	
	
	/**
	 * Moving the volume bar sets the music stream volume to the bar's value directly, with no
	 * flags, so no system volume UI appears.
	 */
	SeekBar.OnSeekBarChangeListener seekSystemChangel=new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if(audioManager != null){ 
				audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, progress, 0 );
			}
		}
	};

}
