/*
 * Runs a karaoke recording screen that plays an accompaniment track and an original-vocal track
 * together, records the microphone to a new .m4a file, scrolls timestamped lyrics and scores the
 * take. InitData checks the song files, builds the two players and the recorder, loads and sorts
 * the lyrics, and schedules a 100 ms timer; the op button then starts all three at once. Each
 * timer tick reads the accompaniment position, advances the sentence and word counters and samples
 * the recorder amplitude, posting messages that mHandler applies on the UI thread. Finishing, or
 * reaching the end of the song, cancels the timer and passes the file paths and averaged score to
 * KG_AudioSaveActivity.
 */
package com.ellevan.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.video.android.activity.MR_Audio;
import com.video.android.activity.MR_AudioPlay;
import com.video.android.entity.LrcInfo;
import com.renlario.im.vo.teach.song.WordInfo;
import com.video.android.utils.ActivityContext;
import com.video.android.utils.Analysis;
import com.video.android.utils.ComparatorValues;
import com.video.android.utils.Utilities;
import com.renlario.im.R;
import com.renlario.im.app.ui.VerticalSeekBar;
import com.renlario.im.service.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

public class KG_MusicAudioActivity extends SystemBasicActivity {
    @ViewInject(id = R.id.name)
    private TextView nameTextView;
    @ViewInject(id = R.id.musicname)
    private TextView musicnameTextView;
    @ViewInject(id = R.id.time)
    private TextView timeTextView;
    @ViewInject(id = R.id.opbutton)
    private Button opButton;

    @ViewInject(id = R.id.typebutton)
    private Button typeButton;

    @ViewInject(id = R.id.videoimage)
    private ImageView videoImageView;
    @ViewInject(id = R.id.volbutton)
    private Button volButton;

    @ViewInject(id = R.id.musicPlay_tv1)
    private TextView tv1;
    @ViewInject(id = R.id.musicPlay_tv2)
    private TextView tv2;
    @ViewInject(id = R.id.vol2seekbar)
    private VerticalSeekBar seekMusic;
    @ViewInject(id = R.id.volseekbar)
    private VerticalSeekBar seekSystem;
    @ViewInject(id = R.id.timeseekbar)
    private SeekBar timeSeekBar;

    @ViewInject(id = R.id.vol_relayout)
    private RelativeLayout vol_relayout;

    private Bundle bundle;
    private Context context;
    private String singname;
    private String singer;
    /**
     * Paths of the accompaniment (musicFile) and original-vocal (listenFile) audio and the lyric
     * file, read from the launching intent and forwarded unchanged to the save or video screen.
     */
    private String musicFile;
    private String listenFile;
    private String wordFile;

    /**
     * True only from a successful startMusic until the next pause; the timer task, the back
     * handling and the op button all branch on it.
     */
    private Boolean isStart = false;

    /**
     * Both players run for the whole take and changeSelect only swaps which one has volume, so
     * switching never puts them out of step; banChang_Mr_AudioPlay is also the clock the timer
     * reads.
     */
    private MR_AudioPlay banChang_Mr_AudioPlay;
    private MR_AudioPlay yuanChang_Mr_AudioPlay;
    private MR_Audio mr_Audio;

    /**
     * Player gain from 0.0 to 1.0, taken from seekMusic's 0-100 progress and applied only to the
     * audible track.
     */
    private float vol = 1.0f;

    /**
     * Daemon timer that runs the lyric and scoring task every 100 ms; it is scheduled once in
     * BeginTime and cancelled in EndTime.
     */
    public Timer timer = new Timer(true);
    private TimerTask mTimerTask;
    private boolean isYuanChang = false;

    private String aacFile;
    private List<LrcInfo> list;
    /**
     * Ticks of 100 ms since the take started, so 10 ticks are one second; compared with totleTime
     * * 10 to find the end of the song and taken modulo 30 to sample the score every 3 seconds.
     */
    public int m_nTime = 0;
    /**
     * Last whole second pushed to the time display, so CHNAGE_TIME is posted once per new second
     * rather than on every tick.
     */
    private int secondTime = 0;

    /**
     * Index of the next lyric sentence to show; the sentence whose words are being highlighted is
     * the one before it.
     */
    private int currentSentence_index = 0;

    /**
     * Message codes for mHandler: show a new sentence, refresh the clock, extend the word
     * highlight, and end the take.
     */
    private static final int CHNAGE_SECTANCE = 21, CHNAGE_TIME = 22, CHNAGE_WORD = 23, CHNAGE_END = 24;

    /**
     * Index of the next word to reach in the current sentence; showWord_index is the running count
     * of characters already reached, passed to updateWord as the highlight length.
     */
    private int currentWord_index;
    private int showWord_index;
    /**
     * sumPoint adds one capped amplitude score per sample and pointIndex counts the samples, so
     * the final score is their integer average.
     */
    private int sumPoint = 0;

    private int pointIndex = 0;
    /**
     * 音频管理
     */
    private AudioManager audioManager;
    /**
     * 唱歌总时长
     */
    private int totleTime;
    /**
     * 音频播放位置
     */
    private long currentPosition;
    /**
     * 当前句子中已高亮的字数
     */
    private int currentWordTime;
    /**
     * 当前播放到的句子
     */
    private int currentSectanceTime;

    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Lets onResume read the song duration and set up the progress bar only on the first resume.
     */
    private Boolean isfirst = true;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kg_musicaudio_layout);
        context = this;
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Full wake lock taken in onResume and released in onPause so the screen stays on while
        // singing.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        InitData();
        addLisener();
        super.baseInit();
    }

    @Override
    protected void initTitle() {
        super.setBtnBack();
        /*设置title的内容*/
        setTitleContent(singname);

    }

    /**
     * While a take is running, leaving asks for confirmation because the recording would be
     * discarded; otherwise the screen simply closes.
     */
    @Override
    protected void titleBtnBack() {
        if (isStart) {
            close_Dialog("您的录音还未保存，确定要关闭吗?");
        } else {
            finish();
        }
    }

    @SuppressLint({"NewApi", "ShowToast"})
    private void InitData() {
        bundle = this.getIntent().getExtras();
        singer = bundle.getString("singer", "");
        singname = bundle.getString("singname", "");
        musicFile = bundle.getString("musicFile", "");
        listenFile = bundle.getString("listenFile", "");
        wordFile = bundle.getString("wordFile", "");
        // The recording name joins a UUID and a yyyyMMddHHmmss stamp, appended to the path from
        // getPatch("record"), so each visit writes a new file.
        aacFile = getPatch("record") + createFilePath() + ".m4a";
        nameTextView.setText(singer);
        musicnameTextView.setText(singname);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // 系统最大音量
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The system slider spans the device's music stream range and both it and the stream start
        // at half; for example a maximum of 15 gives 7.
        seekSystem.setMax(maxVolume);
        seekSystem.setProgress(maxVolume / 2);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, 0);
        seekSystem.setOnSeekBarChangeListener(seekSystemChangel);
        // Progress is set before the listener is attached, so vol keeps its initial 1.0 until the
        // user moves this slider.
        seekMusic.setMax(100);
        seekMusic.setProgress(90);
        seekMusic.setOnSeekBarChangeListener(seekMusicChangel);
        // Both audio files must exist before any player is built; if either is missing the user is
        // told to delete and redownload the song and the activity finishes.
        File file = new File(musicFile);
        if (!file.exists()) {
            Toast.makeText(context, "文件出错,请到已点歌曲删除重新下载", 5000).show();
            finish();
        } else {
            file = new File(listenFile);
            if (!file.exists()) {
                Toast.makeText(context, "文件出错,请到已点歌曲删除重新下载", 5000).show();
                finish();
            } else {

                banChang_Mr_AudioPlay = new MR_AudioPlay(context, musicFile);
                yuanChang_Mr_AudioPlay = new MR_AudioPlay(context, listenFile);
                mr_Audio = new MR_Audio(context, aacFile);
                try {
                    // An empty wordFile means the song has no lyrics; list then stays null and the
                    // lyric code paths check for null and do nothing.
                    if (!"".equals(wordFile)) {
                        list = Analysis.readLRC(wordFile);
                        // 让歌词排序
                        Collections.sort(list, new ComparatorValues());

                        if (list == null) {
                            Toast.makeText(context, "暂时没有找到该歌曲对应的歌词", 5000).show();
                        }
                    } else {
                        Toast.makeText(context, "本歌曲无歌词", 5000).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The timer starts here, before the take, but its task only resets counters until
                // isStart becomes true.
                BeginTime();

            }
        }
    }

    private void addLisener() {
        opButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First press starts playback and recording; the second press cancels the timer
                // and hands the recording and song paths to the save screen.
                if (isStart == false) {
                    startMusic();
                } else {
                    try {

                        EndTime();
                        Intent intent = new Intent(KG_MusicAudioActivity.this, KG_AudioSaveActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("singer", singer);
                        bundle.putString("singname", singname);
                        bundle.putString("recordFilepath", aacFile);
                        bundle.putString("musicFile", musicFile);
                        bundle.putString("listenFile", listenFile);
                        bundle.putString("wordFile", wordFile);
                        // The score is the average of the sampled points, e.g. samples 60, 80 and
                        // 100 give 240 / 3 = 80; with no samples it falls back to 35.
                        bundle.putInt("point", pointIndex > 0 ? sumPoint / pointIndex : 35);
                        bundle.putInt("platform", 3);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                }

            }
        });
        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSelect();
            }
        });

        videoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to video mode removes any recording made here and reopens the same
                // song in KG_MusicVideoActivity.
                File file = new File(aacFile);
                if (file.exists()) {
                    file.delete();
                }
                Intent intent = new Intent(context, KG_MusicVideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("singer", singer);
                bundle.putString("singname", singname);
                bundle.putString("musicFile", musicFile);
                bundle.putString("listenFile", listenFile);
                bundle.putString("wordFile", wordFile);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });

        volButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Shows or hides the panel holding the two volume sliders.
                if (vol_relayout.getVisibility() == View.VISIBLE) {
                    vol_relayout.setVisibility(View.GONE);
                } else {
                    vol_relayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    VerticalSeekBar.OnSeekBarChangeListener seekMusicChangel = new VerticalSeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(VerticalSeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(VerticalSeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0-100 becomes a 0.0-1.0 gain, e.g. 45 gives 0.45, applied only to whichever
            // track is audible so the muted one stays silent.
            vol = progress;
            vol = vol / 100.0f;
            if (isYuanChang) {

                yuanChang_Mr_AudioPlay.setVolume(vol);
            } else {
                banChang_Mr_AudioPlay.setVolume(vol);
            }

        }
    };
    VerticalSeekBar.OnSeekBarChangeListener seekSystemChangel = new VerticalSeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(VerticalSeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(VerticalSeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
            if (audioManager != null) {
                // Writes the progress straight to the device music stream with flags 0, so no
                // system volume panel is shown.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

        }
    };

    /**
     * The task runs on the Timer's background thread, so it only updates counters and posts
     * messages; every view change goes through mHandler.
     */
    private void BeginTime() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Before a take the counters are held at zero, so a start always begins at tick 0
                // with an empty score.
                if (isStart == false) {

                    m_nTime = 0;
                    sumPoint = 0;
                    pointIndex = 0;
                    secondTime = 0;

                } else {
                    //歌曲播放位置
                    currentPosition = banChang_Mr_AudioPlay.getPosition();
                    // Lyric tracking waits for a positive position, skipping ticks before the
                    // player reports progress.
                    if (currentPosition > 0) {
                        getWordPosition(currentPosition);
                    }
                    //当前播放的是第几秒
                    int s = (int) currentPosition / 1000;
                    // With totleTime 180 the take ends once m_nTime passes 1800 ticks; CHNAGE_END
                    // clicks the op button on the UI thread, which saves.
                    if (m_nTime > totleTime * 10) {
                        mHandler.sendEmptyMessage(CHNAGE_END);
                    } else {
                        // Second 0 and seconds past the song length are not shown; comparing with
                        // secondTime makes the update fire once per new second.
                        if (s != 0 && secondTime != s && s <= totleTime) {
                            secondTime = s;
                            mHandler.sendEmptyMessage(CHNAGE_TIME);
                        }
                        // Every 30th tick one amplitude sample is scored as amplitude * 120 /
                        // 32768, capped at 100; e.g. 16384 gives 60, while 30000 gives 109 and
                        // counts as 100.
                        if (m_nTime % 30 == 0) {
                            int signlPoint = (mr_Audio.getMaxAmplitude() * 120) / 32768;
                            if (signlPoint > 100) {
                                sumPoint = sumPoint + 100;
                            } else {
                                sumPoint = sumPoint + signlPoint;
                            }
                            pointIndex++;
                            Logger.v("xdyLog.KG", "signlPoint:" + signlPoint + " sumPoint:" + sumPoint
                                    + " pointIndex:" + pointIndex);
                        }
                    }
                    m_nTime++;
                }
            }
        };
        timer.schedule(mTimerTask, 0, 100);
    }

    /**
     * A cancelled Timer cannot be scheduled again, and each caller of EndTime then leaves the
     * screen.
     */
    private void EndTime() {
        try {
            m_nTime = 0;
            timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both tracks and the recorder start together so the lyric clock read from the accompaniment
     * lines up with the recording, and the unselected track is muted at once. If a start throws,
     * isStart stays false and the button keeps its begin image.
     */
    @SuppressLint("ShowToast")
    private void startMusic() {

        try {
            banChang_Mr_AudioPlay.start();
            yuanChang_Mr_AudioPlay.start();
            mr_Audio.start();
            if (isYuanChang) {
                banChang_Mr_AudioPlay.setVolume(0);
                yuanChang_Mr_AudioPlay.setVolume(vol);
            } else {
                banChang_Mr_AudioPlay.setVolume(vol);
                yuanChang_Mr_AudioPlay.setVolume(0);
            }
            isStart = true;
            opButton.setBackgroundResource(R.drawable.music_finish);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Flips between original-vocal and accompaniment by swapping volumes, giving the current vol
     * to the newly audible track and updating the button image to match.
     */
    private void changeSelect() {
        if (isYuanChang) {
            typeButton.setBackgroundResource(R.drawable.music_yuan);
            isYuanChang = false;

            banChang_Mr_AudioPlay.setVolume(vol);
            yuanChang_Mr_AudioPlay.setVolume(0);
        } else {
            typeButton.setBackgroundResource(R.drawable.music_ban);
            isYuanChang = true;

            banChang_Mr_AudioPlay.setVolume(0);
            yuanChang_Mr_AudioPlay.setVolume(vol);
        }
    }

    @Override
    protected void onDestroy() {

        // Each resource is released only if InitData created it, since a missing song file
        // finishes the activity before the players exist.
        if (banChang_Mr_AudioPlay != null) {
            banChang_Mr_AudioPlay.end();
        }
        if (yuanChang_Mr_AudioPlay != null) {
            yuanChang_Mr_AudioPlay.end();
        }
        if (mr_Audio != null) {
            mr_Audio.end();
        }
        EndTime();
        super.onDestroy();
    }

    @Override
    public void onPause() {

        // Players always pause but the recorder only mid-take; isStart then becomes false, which
        // makes the timer task reset the score and counters.
        wakeLock.release();

        banChang_Mr_AudioPlay.onPause();
        yuanChang_Mr_AudioPlay.onPause();
        if (isStart) {
            mr_Audio.onPause();
        }
        isStart = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();

        banChang_Mr_AudioPlay.onResume();
        yuanChang_Mr_AudioPlay.onResume();
        mr_Audio.onResume();

        if (isfirst) {
            // The duration is divided by 1000 into whole seconds, e.g. 215400 gives 215 and the
            // title suffix "(03:35)".
            totleTime = banChang_Mr_AudioPlay.getDuration() / 1000;
            musicnameTextView.setText(singname + " (" + updateTime(totleTime) + ")");
            isfirst = false;

            timeSeekBar.setMax(totleTime);

            // The progress bar only displays elapsed time; input on it is disabled.
            timeSeekBar.setEnabled(false);
            timeSeekBar.setClickable(false);
            timeSeekBar.setSelected(false);
            timeSeekBar.setFocusable(false);
        }
        // Every resume returns the screen to a not-started state with the first sentence pending,
        // so a take interrupted by a pause has to be started again from the op button.
        timeSeekBar.setProgress(0);
        timeTextView.setText("00:00");
        m_nTime = 0;
        secondTime = 0;

        isStart = false;
        currentSentence_index = 0;
        mHandler.sendEmptyMessage(CHNAGE_TIME);
        tv1.setText("");
        tv2.setText("");
        opButton.setBackgroundResource(R.drawable.music_begin);

    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views while the timer thread only sends messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHNAGE_WORD:
                    Bundle bundleWord = msg.getData();
                    if (bundleWord != null) {
                        // The index carried in the message is used; the field value is only a
                        // fallback when the key is absent.
                        currentWordTime = bundleWord.getInt("showWord_index", showWord_index);
                    }
                    updateWord(currentWordTime);
                    break;
                case CHNAGE_SECTANCE:
                    Bundle bundleSectance = msg.getData();
                    if (bundleSectance != null) {
                        currentSectanceTime = bundleSectance.getInt("currentSentence_index", currentSentence_index);
                    }
                    updateSectance(currentSectanceTime);
                    break;
                case CHNAGE_TIME:
                    timeSeekBar.setProgress(secondTime);
                    // Builds mm:ss from single digits: tens of minutes, minutes, tens of seconds,
                    // seconds; e.g. 125 gives 0, 2, 0, 5, shown as "02:05".
                    timeTextView.setText("" + secondTime / 600 + secondTime % 600 / 60 + ":" + secondTime % 60 / 10
                            + secondTime % 10);
                    break;
                case CHNAGE_END:
                    // Reuses the op button's save path to finish the take when the song runs out.
                    opButton.performClick();
                    break;

            }
        }
    };

    /**
     * This screen registers no receiver, so setReceiverData has nothing to handle.
     */
    @Override
    public boolean isRegisterReceiver() {
        return false;
    }

    @Override
    public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {

    }

    /**
     * Returns "<uuid>_yyyyMMddHHmmss" using the current local time, used as the recording's file
     * name.
     */
    @SuppressLint("SimpleDateFormat")
    private String createFilePath() {
        return Utilities.getUUID() + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /**
     * Same digit layout as the CHNAGE_TIME display; the "0" default is returned only if formatting
     * throws.
     */
    private String updateTime(int mytime) {
        String timeText = "0";
        try {
            timeText = "" + mytime / 600 + mytime % 600 / 60 + ":" + mytime % 60 / 10 + mytime % 10;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeText;

    }

    /**
     * Even-numbered sentences go to tv1 and odd ones to tv2, so the lines alternate and the
     * previous sentence stays in the other view; the new text is reset to white.
     */
    private void updateSectance(int currentSentence_index) {

        try {

            if (list != null) {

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

    /**
     * Highlights the first showWord_index characters of the sentence just shown
     * (currentSentence_index - 1, or 0 before any); e.g. reaching "ab" then "cde" gives 5 and
     * colours a five-character line fully.
     */
    private void updateWord(int showWord_index) {
        try {
            int tempIndex = 0;
            if (currentSentence_index > 0) {
                tempIndex = currentSentence_index - 1;
            }
            // Highlight is applied while the character count is within the line's length.
            if (showWord_index <= list.get(tempIndex).getInfo().length()) {
                SpannableString spannableString = new SpannableString(list.get(tempIndex).getInfo());
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), 0,
                        showWord_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The line being sung gets the yellow span while the other view's whole text is
                // turned yellow.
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

    /**
     * Confirming cancels the timer, deletes the partial recording and closes; cancelling only
     * dismisses, leaving the take running.
     */
    protected void close_Dialog(String alert) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alert);
        builder.setTitle("提示");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {

                    EndTime();
                    File file = new File(aacFile);
                    if (file.exists()) {
                        file.delete();
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Same rule as the title back button: confirm only while a take is running.
     */
    @Override
    public void onBackPressed() {
        if (isStart) {
            close_Dialog("您的录音还未保存，确定要关闭吗?");
        } else {
            finish();
        }
    }

    /**
     * Called on each tick with the accompaniment position; the 500 ms added shows lyrics slightly
     * ahead of the audio. At most one sentence and one word advance per call, so a run of short
     * words is caught up over following ticks.
     */
    private void getWordPosition(long current) {

        current += 500;
        try {
            if (list != null) {
                if (currentSentence_index < list.size()) {

                    // Once the position reaches the sentence's timestamp it is posted for display,
                    // the index moves on and word tracking restarts for that sentence.
                    if (current >= list.get(currentSentence_index).getLrc_time()) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("currentSentence_index", currentSentence_index);
                        msg.setData(bundle);
                        msg.what = CHNAGE_SECTANCE;
                        mHandler.sendMessage(msg);
                        currentSentence_index += 1;
                        currentWord_index = 0;
                        showWord_index = 0;
                    }

                }
                // Using <= keeps the final sentence's words highlighting after the index has moved
                // past the end of the list.
                if (currentSentence_index <= list.size()) {
                    int sentenceIndex4word = 0;
                    if (currentSentence_index > 0) {
                        sentenceIndex4word = currentSentence_index - 1;
                    }
                    List<WordInfo> Lrc = list.get(sentenceIndex4word).getLrc();
                    if (Lrc != null) {
                        // Each word adds its character length once reached; e.g. "ab" at 1000 ms
                        // and "cde" at 1400 ms make showWord_index 2, then 5.
                        if (currentWord_index < Lrc.size()) {
                            WordInfo word = Lrc.get(currentWord_index);
                            if (current >= word.getTime()) {
                                showWord_index += word.getWord().length();
                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putInt("showWord_index", showWord_index);
                                msg.setData(bundle);
                                msg.what = CHNAGE_WORD;
                                mHandler.sendMessage(msg);
                                currentWord_index += 1;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
