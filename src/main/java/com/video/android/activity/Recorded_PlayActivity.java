/*
 * Plays back one recording passed in through the intent and shows the score that came with it. A
 * path ending in .mp4 plays as video in a VideoView, and any other path plays as audio through a
 * MediaPlayer. One button toggles between playing and paused. The click handlers and the
 * completion listeners keep the isplay flag, the button background and the label text in step. A
 * seek bar drives the system music-stream volume, starting at half of its maximum, and onDestroy
 * releases only the audio player.
 */
package com.video.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.video.android.utils.ActivityContext;
import com.video.android.utils.Utilities;
import com.renlario.im.R;

import java.io.File;
import java.util.ArrayList;

public class Recorded_PlayActivity extends SystemBasicActivity {
	private Context context;
	private VideoView videoView;
	private MediaPlayer mMediaPlayer;
	private String wordPath;
	private String songPath;
	private Button play;
	private boolean isplay = false;
	private TextView textPlay;
	private MediaController mController;
	private int pointValue;
	/**
	 * Decided once in onCreate; it picks which play method runs and whether onDestroy releases the
	 * MediaPlayer.
	 */
	private boolean isVideoOrNot = false;// 录制文件是音频还是视频
	private int isFanCricle = 0;

	private ImageButton close;

	private SeekBar seekSystem;

	private AudioManager audioManager;

	private ImageButton seekClose;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_play);
		// Requires the starting intent to carry extras; the getString and getInt defaults only
		// cover missing keys.
		Bundle bundle = getIntent().getExtras();
		context = this;
		songPath = bundle.getString("singpath", "");
		wordPath = bundle.getString("wordPath", "");
		pointValue = bundle.getInt("pointValue", 0);
		// Defaults to 3 when the caller does not pass the key.
		isFanCricle = bundle.getInt("isFanCricle", 3);// 非粉丝团进入
		// The check is case-sensitive, so a path ending in ".MP4" is played as audio.
		isVideoOrNot = this.isVideo(songPath);
		play = (Button) findViewById(R.id.freedomsing_result_play);
		play.setOnClickListener(this);
		close = (ImageButton) findViewById(R.id.freedom_close);
		close.setOnClickListener(this);
		videoView = (VideoView) findViewById(R.id.recordPlay_video);
		TextView pingjia = (TextView) findViewById(R.id.freedomsing_pingjia);
		pingjia.setText(Utilities.getPingjia(pointValue));
		TextView source = (TextView) findViewById(R.id.freedomsing_point);
		source.setText("演唱得分：" + pointValue + "分");

		textPlay = (TextView) findViewById(R.id.freedomsing_result_playText);

		// 音量控制
		seekSystem = (SeekBar) findViewById(R.id.musicPlay_seekMusic);
		// With a maximum of 15, both the bar and the stream start at 7 because of integer
		// division.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取最大音量
		seekSystem.setMax(maxVolume);
		// The progress is set before the listener is attached, so this call does not trigger
		// onProgressChanged; the volume is set explicitly on the next line.
		seekSystem.setProgress(maxVolume / 2);
		audioManager
				.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, 0); // 初始化音量为中间值
		seekSystem.setOnSeekBarChangeListener(seekSystemChangel);

		// 音量调整关闭
		seekClose = (ImageButton) findViewById(R.id.freedom_pingjiaClose);
		// This close button can only hide the volume panel; change_btn below toggles it both ways.
		seekClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RelativeLayout rel = (RelativeLayout) findViewById(R.id.recordPlay_rel2);
				if (rel.getVisibility() == View.VISIBLE) {
					rel.setVisibility(View.GONE);
				}
			}
		});

		Button change_btn = (Button) findViewById(R.id.btn_voiceClose);
		change_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				RelativeLayout rel = (RelativeLayout) findViewById(R.id.recordPlay_rel2);
				if (rel.getVisibility() == View.VISIBLE) {
					rel.setVisibility(View.GONE);
				} else {
					rel.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	SeekBar.OnSeekBarChangeListener seekSystemChangel = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Every progress change, whether from the user or from code, sets the music stream
			// volume directly, with flags 0 so no system volume UI appears.
			if (audioManager != null){
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, 0);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closing goes through onBackPressed, which finishes the activity.
		case R.id.freedom_close:
			this.onBackPressed();
			break;
		case R.id.freedomsing_result_play:
			if (isVideoOrNot) {
				playVideo();
			} else {
				playMedia();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The VideoView is not released here; only the audio player is.
		if (!this.isVideoOrNot) {
			releaseMedia();
		}
		super.onDestroy();
	}

	/**
	 * The first press creates the player, loads songPath, prepares and starts it. Later presses
	 * resume the same player, and a press while playing pauses it. If checkSDcard fails the player
	 * is released. Any exception, such as an unsupported format, shows a toast.
	 */
	private void playMedia() {
		try {
			if (checkSDcard()) {
				if (!isplay) {
					if (mMediaPlayer == null) {
						mMediaPlayer = new MediaPlayer();
						mMediaPlayer.setDataSource(songPath);
						// prepare is synchronous and blocks the calling (UI) thread until the file
						// is ready.
						mMediaPlayer.prepare();
						mMediaPlayer.start();
						// On completion only the UI and flag are reset and the player is kept, so
						// the next press calls start on the finished player, which plays from the
						// beginning.
						mMediaPlayer
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										try {
											play.setBackgroundDrawable(getResources()
													.getDrawable(
															R.drawable.freedomsing_result_play));
											isplay = false;
											textPlay.setText("播放");
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
					} else {
						mMediaPlayer.start();
					}
					isplay = true;
					System.out.println(isplay);
					play.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.freedomsing_result_parse));
					textPlay.setText("暂停");
				} else {
					if (mMediaPlayer != null) {
						mMediaPlayer.pause();
						isplay = false;
						play.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.freedomsing_result_play));
						textPlay.setText("播放");
					}
				}
			} else {
				releaseMedia();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "亲，播放器暂不支持此格式", 5000).show();
		}
	}

	/**
	 * mController being null marks the first play: the file must exist or the method returns with
	 * no change. Later presses call start to resume. A press while isplay is set pauses only if
	 * the view is actually playing.
	 */
	private void playVideo() {
		try {
			if (checkSDcard()) {
				if (!isplay) {
					if (mController == null) {
						File file = new File(songPath);
						if (!file.exists()) {
							return;
						}
						// The controller and VideoView are linked both ways before start, so the
						// controller can drive playback.
						mController = new MediaController(context);
						videoView.setVideoPath(songPath);
						videoView.setMediaController(mController);
						mController.setMediaPlayer(videoView);
						videoView.requestFocus();
						videoView.setVisibility(View.VISIBLE);
						videoView.start();
						videoView
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer arg0) {
										isplay = false;
										System.out
												.println("--------------complete------------------"
														+ isplay);
										play.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.freedomsing_result_play));
										textPlay.setText("播放");
									}
								});

					} else {
						videoView.start();
					}
					isplay = true;
					play.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.freedomsing_result_parse));
					textPlay.setText("暂停");
				} else {
					if (mController != null) {
						// If isplay is set but the video has stopped, nothing changes here and the
						// flag stays set.
						if(videoView.isPlaying()){
							videoView.pause();
							isplay = false;
							play.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.freedomsing_result_play));
							textPlay.setText("播放");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean isRegisterReceiver() {
		return false;
	}

	@Override
	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {

	}

	/** 释放mediaplayer */
	private void releaseMedia() {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.setOnErrorListener(null);
				mMediaPlayer.setOnInfoListener(null);
				mMediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Log.e("error", "sleep for second stop error!!");
			}

			try {
				mMediaPlayer.stop();
			} catch (Exception e) {
				Log.e("error", "stop fail2", e);
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Log.e("TAG", "sleep for reset error Error", e);
			}
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

	}

	/**
	 * Decided only by the suffix, not by the file's content.
	 */
	private boolean isVideo(String filePath) {
		return filePath.endsWith(".mp4");
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
