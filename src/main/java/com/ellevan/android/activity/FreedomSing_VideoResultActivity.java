/*
 * Shows a finished recording: it reads the file path and score from the launching intent, shows a
 * rating, plays the video, and lets the user save it to the database, delete it and record again,
 * or leave. Views and listeners are bound in onResume rather than onCreate, so each resume rebinds
 * them and seeks the video back to the seconds held in progress. A once-per-second Timer counts
 * progress up on its own thread and posts UPDATESEEK to mHandler, which moves the read-only seek
 * bar on the UI thread. playVideo starts and stops that timer in step with playback, and isSave
 * decides whether leaving asks first and deletes the file.
 */
package com.ellevan.android.activity;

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
 * 录制结果
 * 
 *
 */
public class FreedomSing_VideoResultActivity extends SystemBasicActivity{
	private VideoView videoView;
	private Button play;
	/**
	 * True while playback runs; set and cleared by playVideo and the completion listener, and
	 * onResume restarts the video when it is still set.
	 */
	private boolean isplay = false;
	private Context context;
	public Timer timer;
	private TimerTask mTimerTask;
	private Handler mHandler;
	private static final int UPDATESEEK = 10;
	/**
	 * Elapsed playback in whole seconds, counted by the timer rather than read from the player;
	 * used as the seek bar position and, times 1000, as the resume seek target in milliseconds.
	 */
	int progress = 0;
	private MediaController mController;
	private SeekBar seek,seekSystem;
	private ImageButton reset,save,close;
	private TextView playText;
	private String recordFilePath;
	/**
	 * Set only after a successful database insert; while false, back and close go through the
	 * dialog that deletes the file.
	 */
	private boolean isSave = false;
	private int point;
	private AudioManager audioManager;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freedomsing_videoresult);

		Bundle bundle = getIntent().getExtras();
		context = this;
		recordFilePath = bundle.getString("recordFilepath", "");
		// Defaults to 60 when the intent carries no score, which getPingjia places in the middle
		// band.
		point = bundle.getInt("point", 60);
		
		Button change_btn = (Button) this.findViewById(R.id.btn_voiceClose);
		change_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				RelativeLayout rel = (RelativeLayout)findViewById(R.id.freedom_VideoRel1);
				if(rel.getVisibility() == View.VISIBLE){
					rel.setVisibility(View.GONE);
				}else{
					rel.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		reset = (ImageButton)findViewById(R.id.freedomsing_result_reset);
		reset.setOnClickListener(this);
		play = (Button)findViewById(R.id.freedomsing_result_play);
		play.setOnClickListener(this);
		videoView = (VideoView) findViewById(R.id.iVideo);
		save = (ImageButton) findViewById(R.id.freedomsing_result_save);
		save.setOnClickListener(this);
		close = (ImageButton)findViewById(R.id.freedom_close);
		close.setOnClickListener(this);
		
		
		
		
		TextView pingjia = (TextView)findViewById(R.id.freedomsing_pingjia);
		pingjia.setText(getPingjia(point));
		
		playText = (TextView)findViewById(R.id.freedomsing_result_text);
		TextView source = (TextView)findViewById(R.id.freedomsing_point);
		source.setText("得分："+point+"分");
		
		ImageButton  pingjiaCloseButton = (ImageButton)findViewById(R.id.freedom_pingjiaClose);
		pingjiaCloseButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 RelativeLayout rel = (RelativeLayout)findViewById(R.id.freedom_VideoRel1);
				 	rel.setVisibility(View.GONE);
			}
		});
		
		seek = (SeekBar) findViewById(R.id.freedomsing_resultSeek);
		seekSystem = (SeekBar) findViewById(R.id.musicPlay_seekMusic);
		
		// The bar is display only, so its position comes solely from the timer ticks.
		seek.setEnabled(false);
		seek.setClickable(false);
		seek.setSelected(false);
		seek.setFocusable(false);
		
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		int maxVolume= audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); //获取系统最大音量
		seekSystem.setMax(maxVolume); 
		// Starts the volume bar and the real music stream at half the maximum, with integer
		// division, e.g. max 15 gives 7; the listener is attached after this, so this setProgress
		// does not fire it.
		seekSystem.setProgress(maxVolume/2); 
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume/2, 0); 
		seekSystem.setOnSeekBarChangeListener(seekSystemChangel);
		
		// Created in onResume on the main thread, so messages sent from the timer thread are
		// handled where views may be touched.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == UPDATESEEK){
					seek.setProgress(progress);
				}
			}
		};
		try {
			File file = new File(recordFilePath);
			// When the file is missing, mController stays null, and playVideo then does nothing.
			if (file.exists()) {
				mController = new MediaController(context);
				videoView.setVideoPath(recordFilePath);
				// 设置播放控制条
				videoView.setMediaController(mController);
				mController.setMediaPlayer(videoView);

				videoView.requestFocus();
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						// The bar's range is in seconds to match the timer, e.g. a 65400 ms video
						// gives a max of 65.
						seek.setMax(videoView.getDuration()/1000);
						seek.setProgress(progress);
					}
				});
				videoView.seekTo(progress * 1000);
				if (isplay) {
					videoView.start();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	SeekBar.OnSeekBarChangeListener seekSystemChangel= new SeekBar.OnSeekBarChangeListener(){
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
            // Every progress change sets the stream volume directly, whether or not the user
            // dragged it.
            if(audioManager !=null){
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,progress,0);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar){
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar){
        }
    };
    
    
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.freedom_close://关闭
			onBackPressed();
			break;
		case R.id.freedomsing_result_play://播放，暂停
			if(checkSDcard()){
				try {
					playVideo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// The file is deleted only when the storage check passes, but the record screen is always
		// opened and this one finished.
		case R.id.freedomsing_result_reset://重新录制
			if(checkSDcard()){
				File file = new File(recordFilePath);
				if(file.exists()){
					file.delete();
				}
			}
			Intent intent = new Intent(this,MR_VideoActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.freedomsing_result_save://保存到本地
			if(checkSDcard()){
				saveDialog();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Unsaved recordings need confirmation; accepting deletes the file.
		if(!isSave){
			close_Dialog("您录制的视频还未保存,确认要离开吗？");
		}else{
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the timer so its thread stops posting updates after the screen is gone.
		stopTimer();
	
	}

	@Override
	public boolean isRegisterReceiver() {
		return false;
	}

	@Override
	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {

	}
	
	/**
	 * 保存结果
	 */
	private void saveDialog(){
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.setname_dialog,(ViewGroup) findViewById(R.id.dialog));	
		new AlertDialog.Builder(this).setView(layout).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText edit = (EditText)layout.findViewById(R.id.dialog_name);
				String name = edit.getText().toString();
				// An empty name dismisses the dialog and saves nothing, so isSave stays false.
				if("".equals(name)){
					dialog.dismiss();
					Toast.makeText(context, "保存失败,视频名称不能为空", 5 * 1000).show();
				}else{
					DBManager db = new DBManager(context);
					UserRecord ur = new UserRecord();
					ur.setIsLoad(1);
					ur.setIsShare(1);
					ur.setName(name);
					ur.setType(1);		
					// The score is stored as text, e.g. 85 becomes "85".
					ur.setPoint(point+"");
					ur.setSong_path(recordFilePath);
					ur.setUser("");
					ur.setWord_path("");
					db.add(ur,2);
					db.closeDB();
					Toast.makeText(context, "保存成功", 5 * 1000).show();
					isSave = true;
					finish();
				}
			}
		}).setNegativeButton("取消", null).show();
	}
	
	/**
	 * Toggles between playing and paused, keeping the button image, label and timer in step.
	 */
	private void playVideo(){
		// 判断是否播放过
		if (!isplay) {
			if (mController != null) {
				videoView.setVisibility(View.VISIBLE);
				videoView.start();
				startTimer();
				// On natural end, resets state and progress to 0, so the next start counts from
				// the beginning.
				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						isplay = false;
						play.setBackgroundDrawable(getResources().getDrawable(R.drawable.freedomsing_result_play));
						playText.setText("播放");
						stopTimer();
						progress = 0;
					}
				});
				isplay = true;
				play.setBackgroundDrawable(getResources().getDrawable(R.drawable.freedomsing_result_parse));
				playText.setText("暂停");
			}
		} else {
			// Pauses only when the player is really playing, but the flag, timer and button are
			// reset either way.
			if (mController != null && videoView.isPlaying()) {
				videoView.pause();
			}
			isplay = false;
			stopTimer();
			play.setBackgroundDrawable(getResources().getDrawable(R.drawable.freedomsing_result_play));
			playText.setText("播放");
		}
	}
	
	private String getPingjia(int score){
		String str = "";
		// Bands are 30 and below, 31 to 70, and above 70, e.g. 30 gives the first text and 71 the
		// third.
		if(score <= 30){
			str =  "综合评价：及格";
		}else if(score > 30 && score <=70){
			str = "综合评价：良好";
		}else{
			str = "综合评价：优秀";
		}
		return str;
	}
	
	protected void close_Dialog(String alert) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alert);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Confirming discards the recording and closes; cancel only closes the
							// dialog.
							File file = new File(recordFilePath);
							if(file.exists()){
								file.delete();
							}
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		final Dialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	
	private void startTimer(){
		timer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				progress++;
				mHandler.sendEmptyMessage(UPDATESEEK);
			}
		};
		// Runs at once and then every 1000 ms, so progress goes up by one as soon as playback
		// starts.
		timer.schedule(mTimerTask, 0, 1000);
	}	
	/**
	 * Cancels and nulls both, so it can be called when nothing runs, and the next startTimer
	 * builds fresh ones.
	 */
	private void stopTimer(){
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if(mTimerTask!= null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
}
