/*
 * Plays back a recorded story from the path in the launching intent, using a VideoView for paths
 * ending in .mp4 and a MediaPlayer for anything else. One play button toggles between playing and
 * paused. isplay holds the current state, and playMedia and playVideo update the button icon and
 * label the same way. A seek bar sets the system music volume directly, and the rating panel is
 * hidden unless the caller passes an isFanCricle value other than 3. The MediaPlayer is created on
 * the first press and torn down in onDestroy through releaseMedia.
 */
package com.ellevan.android.activity;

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
    private MediaPlayer mMediaPlayer;
    private String songPath, wordPath;
    private Context context;
    private Button play;
    /**
     * True while playback runs. Both play methods and both completion listeners change it, and it
     * decides whether the next press starts or pauses.
     */
    private boolean isplay = false;
    private ImageButton close;
    private TextView textPlay;
    private VideoView videoView;
    /**
     * Stays null until the first successful video setup, so it also marks that the VideoView
     * already has its path and listener.
     */
    private MediaController mController;
    private boolean isVideoOrNot = false;
    private ImageButton seekClose;
    // 音量调节
    private SeekBar seekSystem;
    private AudioManager audioManager;
    private int pointValue;
    private int isFanCricle = 0;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_play);

        RelativeLayout rel = (RelativeLayout) this.findViewById(R.id.freedomsing_result_rel);
        rel.setBackgroundResource(R.drawable.freedomsing_top_story_bg);

        Bundle bundle = this.getIntent().getExtras();
        context = this;
        songPath = bundle.getString("singpath", "");
        wordPath = bundle.getString("wordPath", "");
        pointValue = bundle.getInt("pointValue", 0);
        // Defaults to 3 when the extra is missing, which hides the rating and score views below;
        // only callers passing another value show the score.
        isFanCricle = bundle.getInt("isFanCricle", 3);
        // 判断路径是否以.mp4结尾
        isVideoOrNot = isVideo(songPath);
        play = (Button) findViewById(R.id.freedomsing_result_play);
        play.setOnClickListener(this);
        close = (ImageButton) findViewById(R.id.freedom_close);
        close.setOnClickListener(this);
        videoView = (VideoView) findViewById(R.id.recordPlay_video);
        TextView pingjia = (TextView) findViewById(R.id.freedomsing_pingjia);
        pingjia.setText(Utilities.getPingjia(pointValue));
        TextView source = (TextView) findViewById(R.id.freedomsing_point);
        source.setText("得分：" + pointValue + "分");

        // 如果来自翻唱，隐藏打分按钮和得分
        if (isFanCricle == 3) {
            pingjia.setVisibility(View.GONE);
            source.setVisibility(View.GONE);
        }

        textPlay = (TextView) findViewById(R.id.freedomsing_result_playText);

        seekSystem = (SeekBar) findViewById(R.id.musicPlay_seekMusic);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The bar's range equals the stream's volume steps, so each progress value is a volume
        // index. For example, with a maximum of 15 both the bar and the music volume start at 7 by
        // integer division.
        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        seekSystem.setMax(maxVolume);
        seekSystem.setProgress(maxVolume / 2);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, 0);
        // The listener is attached after setProgress, so that first value does not fire it. Any
        // later change, whether from the user or from code, sets the stream volume.
        seekSystem.setOnSeekBarChangeListener(seekSystemChangel);

        seekClose = (ImageButton) findViewById(R.id.freedom_pingjiaClose);
        // This close button only hides the volume panel, while change_btn below toggles it both
        // ways.
        seekClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                RelativeLayout rel = (RelativeLayout) findViewById(R.id.recordPlay_rel2);
                if (rel.getVisibility() == View.VISIBLE) {
                    rel.setVisibility(View.GONE);
                }
            }
        });

        Button change_btn = (Button) this.findViewById(R.id.btn_voiceClose);
        change_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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
        public void onStopTrackingTouch(SeekBar sbar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar sbar) {
        }

        @Override
        public void onProgressChanged(SeekBar sbar, int progress, boolean fromUser) {
            if (audioManager != null) {
                // Flags 0 change the volume without showing the system volume overlay or playing a
                // feedback sound.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.freedomsing_result_play:
                if (isVideoOrNot) {
                    playVideo();
                } else {
                    playMedia();
                }
                break;

            case R.id.freedom_close:
                // Close goes through onBackPressed, so both ways of leaving end in the same finish
                // call.
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Only the audio path ever creates mMediaPlayer, so for video there is nothing to release
        // here.
        if (!isVideoOrNot) {// 在不是video的情况下清空
            releaseMedia();
        }
        super.onDestroy();
    }

    private void playMedia() {
        try {

            // When checkSDcard returns false, the press plays nothing and any existing player is
            // released.
            if (checkSDcard()) {
                if (!isplay) {
                    if (mMediaPlayer == null) {

                        mMediaPlayer = new MediaPlayer();

                        mMediaPlayer.setDataSource(songPath);

                        // prepare is synchronous, so the UI thread waits until the file is ready.
                        // A bad path or an unsupported format throws and ends in the catch below
                        // with the format toast.
                        mMediaPlayer.prepare();

                        mMediaPlayer.start();
                        // When a track ends by itself, the icon, label and isplay return to the
                        // not-playing state. The next press then calls start on the same player,
                        // which restarts a completed track from the beginning.
                        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                try {
                                    play.setBackgroundDrawable(getResources().getDrawable(
                                            R.drawable.freedomsing_result_play));
                                    isplay = false;
                                    textPlay.setText("播放");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // Later presses reuse the prepared player, and start resumes from the
                        // paused position.
                        mMediaPlayer.start();
                    }
                    isplay = true;
                    System.out.println(isplay);
                    play.setBackgroundDrawable(getResources().getDrawable(R.drawable.freedomsing_result_parse));
                    textPlay.setText("暂停");
                } else {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.pause();
                        isplay = false;
                        play.setBackgroundDrawable(getResources().getDrawable(R.drawable.freedomsing_result_play));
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
     * 播放视频
     */
    private void playVideo() {
        try {
            if (checkSDcard()) {
                if (!isplay) {
                    if (mController == null) {
                        File file = new File(songPath);
                        // A missing file returns silently with mController still null and isplay
                        // false, so the next press tries the whole setup again.
                        if (!file.exists()) {
                            return;
                        }

                        mController = new MediaController(context);

                        videoView.setVideoPath(songPath);
                        videoView.setMediaController(mController);
                        // The controller and the view are linked both ways so the controller's own
                        // buttons drive this VideoView.
                        mController.setMediaPlayer(videoView);
                        videoView.requestFocus();
                        videoView.setVisibility(View.VISIBLE);
                        videoView.start();

                        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                isplay = false;
                                System.out.println("--------------complete------------------" + isplay);
                                play.setBackgroundDrawable(getResources().getDrawable(R.drawable.freedomsing_result_play));
                                textPlay.setText("播放");
                            }
                        });
                    } else {
                        videoView.start();
                    }
                    isplay = true;
                    play.setBackgroundDrawable(getResources().getDrawable(R.drawable.freedomsing_result_parse));
                    textPlay.setText("暂停");
                } else {
                    if (mController != null) {
                        // The pause happens only while the view is actually playing; otherwise
                        // isplay and the button keep their current state.
                        if (videoView.isPlaying()) {
                            videoView.pause();
                            isplay = false;
                            play.setBackgroundDrawable(getResources().getDrawable(R.drawable.freedomsing_result_play));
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
    public void setReceiverData(int cmd, ArrayList<ActivityContext> data) {

    }

    /**
     * Stops the player twice with a 100 ms sleep after each stop, then resets and releases it.
     * Each stop is wrapped on its own, so a failing stop still reaches release. The sleeps run on
     * the calling thread, so onDestroy and a press with checkSDcard false wait about 200 ms.
     */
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
            // Clearing the field lets a later playMedia call build a fresh player.
            mMediaPlayer = null;
        }
    }

    private boolean isVideo(String songPath) {
        // The check is case-sensitive and looks only at the suffix: "a.mp4" counts as video, while
        // "a.MP4" or the default empty path go to the audio player.
        if (songPath.endsWith(".mp4")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling the superclass back handling; the close button reaches this
        // same method.
        finish();
    }

}
