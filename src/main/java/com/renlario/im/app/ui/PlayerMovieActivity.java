package com.renlario.im.app.ui;

import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import com.renlario.im.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放视频
 */
public class PlayerMovieActivity extends BaseActivity
{

	private SurfaceView surfaceview;

	/**
	 * Replaced in start() on the loading thread and read on the Timer thread, so it is volatile.
	 */
	private volatile MediaPlayer mediavideo = null;

	// Set on the player that start() loads.
	private MediaPlayer.OnCompletionListener completionvideo;

	private Button startvideo;

	// 停止视频播放
	private Button stopvideo;

	// 拖动视频播放
	private SeekBar seekbar_video;

	// 视频Timer和TimerTask
	private Timer timer;

	private TimerTask timertaskvideo;

	/**
	 * Written on the UI thread by the seek bar listener and read on the Timer thread, so it is
	 * volatile. While it is true, the timer leaves the seek bar alone so the thumb the user is
	 * dragging is not pulled back.
	 */
	private volatile boolean ischanging = false;

	private SurfaceHolder surfaceholder;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_play_movie);
		baseInit();
		String url = getIntent().getStringExtra("url");

		if (!TextUtils.isEmpty(url))
		{
			final Uri uri = Uri.parse(url);
			mediavideo = new MediaPlayer();
			// The player stays until onDestroy: the timer, the stop button and the seek bar still
			// use it.
			completionvideo = new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					Toast.makeText(PlayerMovieActivity.this, "播放完", Toast.LENGTH_LONG).show();
				}
			};

			// 监听暂停或播放视频的时间的改变对话条
			timer = new Timer();
			timertaskvideo = new TimerTask()
			{
				@Override
				public void run()
				{
					// Runs every 10 ms on the Timer's own thread. It updates progress only while
					// playing and not while the user is dragging.
					if (!ischanging && mediavideo.isPlaying())
					{
						seekbar_video.setProgress(mediavideo.getCurrentPosition());
					}
				}
			};

			// 监听视频前进与后退的拖动
			seekbar_video = (SeekBar) this.findViewById(R.id.sebk2);

			surfaceview = (SurfaceView) this.findViewById(R.id.sufview);
			startvideo = (Button) this.findViewById(R.id.startvideo);
			stopvideo = (Button) this.findViewById(R.id.stopvideo);
			surfaceholder = surfaceview.getHolder();
			surfaceholder.setFixedSize(10, 10);
			surfaceholder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			// Both kept disabled until start() has set the max and begun playback: the player has
			// no clip before, and stopping it then throws.
			seekbar_video.setEnabled(false);
			stopvideo.setEnabled(false);
			// 启动监听计时器
			timer.schedule(timertaskvideo, 0, 10);
			// 监听播放拖动条的状态
			seekbar_video.setOnSeekBarChangeListener(new SeekbarvideoEvent());
			startvideo.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				// 点击播放视频
				{
				}
			});

			// start() runs on a separate thread so that creating and preparing the player does not
			// block onCreate.
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					start(uri);
				}

			}).start();

			stopvideo.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				// 点击停止视频
				{
					mediavideo.stop();
					seekbar_video.setEnabled(false);
				}

			});

		}
	}

	@Override
	protected void initTitle()
	{
		setTitleContent("播放视频");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Both exist only when a url was given. The timer goes first, so that it reads no released
		// player.
		if (timer != null)
		{
			timer.cancel();
			mediavideo.release();
		}
	}

	/**
	 * 开始视频播放
	 */
	private void start(Uri uri)
	{
		// 得到要播放的视频
		MediaPlayer created = MediaPlayer.create(this, uri);
		// create gives null for a clip it cannot open (unreachable, or a format it cannot play). The
		// player from onCreate then stays, and so do the disabled seek bar and stop button.
		if (created == null)
		{
			return;
		}
		// A screen left while its clip loaded has released its player and timer; the new player is
		// not played.
		if (isDestroyed())
		{
			created.release();
			return;
		}
		// The player from onCreate, which has no clip, is released once the field holds the new
		// one.
		MediaPlayer first = mediavideo;
		mediavideo = created;
		first.release();
		mediavideo.setOnCompletionListener(completionvideo);
		// The max is the duration in milliseconds, the same unit as getCurrentPosition and seekTo.
		// A 90-second clip gives a max of 90000.
		seekbar_video.setMax(mediavideo.getDuration());
		mediavideo.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// 使用SurfaceView来显示
		mediavideo.setDisplay(surfaceholder);
		try
		{
			mediavideo.prepare();
		}
		catch (IllegalStateException e)
		{
			// 异常打印
			e.printStackTrace();
		}
		catch (IOException e)
		{
			// 异常打印
			e.printStackTrace();
		}
		// 播放视频
		mediavideo.start();
		// Views may only be changed on the UI thread; setMax and setProgress post their own redraw.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// 设置拖动播放使能
				seekbar_video.setEnabled(true);
				stopvideo.setEnabled(true);
			}
		});
	}

	// 监听视频前进与后退的拖动事件

	class SeekbarvideoEvent implements SeekBar.OnSeekBarChangeListener
	{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			// 锁定当前播放时间
			ischanging = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			// Progress is already in milliseconds because the max is the duration. The flag is
			// cleared after seeking, so the timer resumes updating from the new position.
			mediavideo.seekTo(seekBar.getProgress()); // 设置当前播放时间
			ischanging = false;
		}

	}

}
