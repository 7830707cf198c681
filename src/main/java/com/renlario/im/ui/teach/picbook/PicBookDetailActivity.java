/*
 * Shows a picture book one image at a time in a page-flip view and plays the book's narration in
 * step with the pages. It also lets the user record their own audio for each page, then merges and
 * uploads those recordings. Narration comes from one MediaPlayer; a 500 ms polling timer turns the
 * page once playback passes the page's end time. A 100 ms timer times each recording and stops it
 * at maxTime, and a 200 ms timer tracks playback of the user's clip. All three timers post to
 * mHandler, so UI and player work runs on the main thread. Recorded clips live in imgList, keyed
 * by page index; saving sorts them, joins their audio tracks with mp4parser, uploads the file and
 * then posts the page list with the returned audio URL.
 */
package com.renlario.im.ui.teach.picbook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.transition.TransitionManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.torvalio.common.MR_Audio;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.FileServerApi;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.teach.picbook.ImgListVo;
import com.renlario.im.vo.teach.picbook.PaintDetailVo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pic_book_detail)
public class PicBookDetailActivity extends BaseActivity {
    public static final String TAG = "PicBookDetailActivity";
    /**
     * Message codes handled by mHandler. UPDATE_FLIP turns the page automatically and RECORD_TIME
     * ends a recording that reached maxTime. The two countdown codes refresh button progress.
     * MEDIA_PLAY starts or resumes narration, and RECORD_END is the user's stop request.
     */
    private static final int UPDATE_FLIP = 10;
    private static final int RECORD_TIME = 11;
    private static final int RECORD_COUNTDOWN = 12;
    private static final int PLAY_COUNTDOWN = 13;
    private static final int MEDIA_PLAY = 14;
    private static final int RECORD_END = 15;
    @ViewInject(R.id.pageflipview)
    private PageWidget mPageFlipView;
    private PageWidgetAdapter pageAdapter;
    @ViewInject(R.id.back_btn)
    private ImageView back_btn;
    @ViewInject(R.id.share_btn)
    private TextView share_btn;
    @ViewInject(R.id.last_page)
    private ImageView last_page;
    @ViewInject(R.id.next_page)
    private ImageView next_page;
    /**
     * Zero-based index into detailVo.getImgList() of the page on screen. The same index, as a
     * decimal string, is the sortFlag key of that page's imgList entry.
     */
    private int pageNum;
    @ViewInject(R.id.record_btn)
    private ProgressButton record_btn;
    @ViewInject(R.id.replay_btn)
    private ImageView replay_btn;
    @ViewInject(R.id.content)
    private TextView content;
    @ViewInject(R.id.play_btn)
    private ProgressButton play_btn;
    @ViewInject(R.id.title_layout)
    private RelativeLayout title;
    @ViewInject(R.id.page_num_tv)
    private TextView page_num_tv;
    @ViewInject(R.id.small_btn)
    private ImageView small_btn;
    @ViewInject(R.id.bg_layout)
    private RelativeLayout bg_layout;
    /**
     * Only toggleFullScreenState sets isSelect and isFull, and it always sets them together;
     * isFull is the one read elsewhere to keep controls hidden in full screen.
     */
    private boolean isSelect;
    private boolean isFull;
    /**
     * Length in ms of the clip play_btn is playing, copied from the page's imgList entry; it is
     * the progress maximum for PLAY_COUNTDOWN.
     */
    private int length;
    @ViewInject(R.id.bottom_layout)
    private RelativeLayout bottom_layout;
    private int width,height;

    private boolean hasRecord;
    private PaintApi api;

    /**
     * Narration player for the whole book; each page plays by seeking inside this one file using
     * the page's start and end times.
     */
    protected MediaPlayer mMediaPlayer = null;
    /**
     * Player for the user's own clip on the current page; it is released on every page change and
     * when a new recording starts.
     */
    protected MediaPlayer recordMediaPlayer = null;
    /**
     * True while narration should be playing; the auto-flip timer only checks positions while it
     * is set.
     */
    protected boolean isPlay = true;
    private TimerTask mTimerTask;
    private Timer timer;
    /**
     * Set when the narration player reports completion, so the next replay tap seeks back to the
     * page start instead of resuming at the end of the file.
     */
    private Boolean isSysEnd = false;
    protected boolean isRecordPlay = false;
    private PaintDetailVo detailVo;

    private MR_Audio mr_Audio;
    private String recordFilepath;

    /**
     * User-side page list with at most one entry per page index added here, holding the recorded
     * clip path and length. The closing page never gets an entry. The list is serialized to JSON
     * on upload.
     */
    private List<ImgListVo> imgList = new ArrayList<>();
    /**
     * Minimum recording window of 10 000 ms; setMaxProgress raises maxTime above it only when the
     * page's narration span is longer.
     */
    private int DEFAULT_TIME = 10*1000;
    private int maxTime = DEFAULT_TIME;
    private TimerTask recordTimerTask;
    private Timer recordTimer;
    /**
     * Tick of the recording timer in ms; recordTime grows by this amount each tick, so recorded
     * lengths move in 100 ms steps.
     */
    private int recordtimemsec = 100;
    private int recordTime;
    /**
     * isStart is true while a recording runs; isEnd marks that the recorder has already been ended
     * for the current recording.
     */
    private boolean isStart, isEnd;

    private File appendFile = null;
    /**
     * Folder for the merged upload file; initData creates it, and append writes appendAudio.mp4
     * inside it each time, replacing the previous merge.
     */
    private String appendPath = "/sdcard/merge/append/";
    private String appendfilename = null;
    private UserInfoVo userInfoVo;
    private MyApplication application;
    /**
     * Local path of the narration file passed in by the caller; it is tried before streaming from
     * the book's audio URL.
     */
    private String ori_path;
    /**
     * sid is the student id sent with the save. It defaults to empty and may be replaced by
     * pickChildIfNecessary; clsId is passed through unchanged.
     */
    private String sid, clsId;
    private TimerTask playTimerTask;
    private Timer playTimer;
    private int play_progress;
    /**
     * Full wake lock that keeps the screen on; it is acquired in onResume and released in onPause,
     * so each acquire has a matching release.
     */
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen window flag is applied before the base class sets up the activity.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        // initData reads and writes the bound views and starts the record and clip-progress
        // timers; listeners are attached after it.
        initData();
        addListener();
        super.baseInit();
    }

    public void initData() {
        // The loading dialog stays up until the first MEDIA_PLAY message, sent from onResume,
        // cancels it.
        getLoadingDialog().setMessage("获取中,请稍候...");
        getLoadingDialog().show();
        api = new PaintApi();
        application = (MyApplication)getApplication();
        userInfoVo = application.getUserInfoVo();

        // Make sure the merge folder exists before append writes into it.
        appendFile = new File(appendPath);
        if (!appendFile.exists()) {
            appendFile.mkdirs();
        }
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        // detailVo is required: its image list is read right away, so an intent without it throws
        // a NullPointerException here.
        detailVo = (PaintDetailVo) getIntent().getSerializableExtra("detailVo");
        Log.e(TAG, detailVo+"");
        sid = getIntent().getStringExtra("sid");
        clsId = getIntent().getStringExtra("clsId");
        ori_path = getIntent().getStringExtra("ori_path");
        if (TextUtils.isEmpty(sid)) {
            sid = "";
        }
        // pageNum is still 0 here, so this shows the first page's text if it has any.
        if (!TextUtils.isEmpty(detailVo.getImgList().get(pageNum).getContents())) {
            content.setText(detailVo.getImgList().get(pageNum).getContents());
        }
        // Page counter. The denominator is size()-1 because the last image is the closing page
        // handled in nextPageAction. Example: 11 images on page 0 gives "1/10".
        page_num_tv.setText((pageNum+1)+"/"+(detailVo.getImgList().size()-1));
        pageAdapter = new PageWidgetAdapter(this,detailVo.getImgList());

        mPageFlipView.setAdapter(pageAdapter);
        // Sets maxTime for page 0 from its narration span.
        setMaxProgress();
        // Seed imgList with an empty entry for page 0, so the uploaded page list includes it even
        // without a recording.
        ImgListVo listVo = new ImgListVo();
        listVo.setSortFlag(""+pageNum);
        listVo.setImgUrl(detailVo.getImgList().get(pageNum).getImgUrl());
        if (!TextUtils.isEmpty(detailVo.getImgList().get(pageNum).getContents())) {
            listVo.setContents(detailVo.getImgList().get(pageNum).getContents());
        } else {
            listVo.setContents("");
        }

        listVo.setLength(0);
        imgList.add(listVo);
        // Framed layout: the book background takes 3/5 of each screen dimension and is pushed down
        // by 5/36 of the height. Example: on 1920x1080 that is 1152x648 with a 150 px top margin,
        // the same margin toggleFullScreenState restores.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(width*3/5,height*3/5);
        params1.setMargins(0,height*5/36,0,0);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bg_layout.setLayoutParams(params1);

        // The flip view fills the frame minus fixed margins; it is re-measured after a 500 ms
        // delay on a worker thread.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(60,20,60,62);
        mPageFlipView.setLayoutParams(params);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mPageFlipView.measure(params.width,params.height);
            }
        }).start();
        // Start with the bottom controls and the next arrow visible; the previous arrow keeps its
        // layout state until a page is turned.
        bottom_layout.setVisibility(View.VISIBLE);
        next_page.setVisibility(View.VISIBLE);
        replayIsVisibility();
        // Both timers run for the whole life of the activity and are cancelled in stopTimer; they
        // do nothing until a recording or clip playback starts.
        BeginTime();
        playTime();
    }

    @Override
    protected void onResume() {
        // Narration resumes through the handler. The MEDIA_PLAY branch creates the player on the
        // first resume and resumes or pauses it for the current page on later ones.
        wakeLock.acquire();
        super.onResume();
        mHandler.sendEmptyMessage(MEDIA_PLAY);
    }

    public void addListener(){
        // Called when a flip animation finishes; arrow taps and the auto flip both end up here.
        mPageFlipView.setPageScrollerListener(new PageWidget.PageScrollerListener() {
            @Override
            public void scrollFinished(boolean isLeftTurn) {
                // A running recording blocks the page change. A record tap calls stopPlay first,
                // so isPlay is false during a recording whenever a narration player exists.
                if (isStart&&!isPlay) {
                    showToast("正在录制中");
                    return;
                }
                // Animate the visibility changes the page actions make.
                TransitionManager.beginDelayedTransition((RelativeLayout) findViewById(R.id.rl_root));
                if (isLeftTurn) {
                    lastPageAction();
                } else {
                    nextPageAction();
                }
            }
        });

        record_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Narration is paused before a recording starts or stops.
                stopPlay();
                if (!isStart) {
                    beginRecording();
                } else {
                    // Stopping goes through RECORD_END, which ignores the request until at least
                    // 1000 ms have been recorded.
                    mHandler.sendEmptyMessage(RECORD_END);
                }
            }
        });

        play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Narration is paused first, so it never plays over the user's clip.
                stopPlay();
                try {
                    // Look up this page's clip by matching sortFlag; the last matching entry
                    // supplies the path and the length.
                    if (!isRecordPlay) {
                        if (recordMediaPlayer == null) {
                            String path = "";
                            Iterator<ImgListVo> iterator = imgList.iterator();
                            while (iterator.hasNext()) {
                                ImgListVo next = iterator.next();
                                if (next.getSortFlag().equals(""+pageNum)) {
                                    path = next.getAudioPath();
                                    length = next.getLength();
                                }
                            }
                            if (TextUtils.isEmpty(path)) {
                                showToast("请先录音");
                                return;
                            }
                            // The player is created once per page visit; later taps resume the
                            // same player until a page change releases it.
                            recordMediaPlayer = new MediaPlayer();
                            recordMediaPlayer.setDataSource(path);
                            recordMediaPlayer.prepare();
                            recordMediaPlayer.start();
                            // The maximum is the clip length in ms, so PLAY_COUNTDOWN's remaining
                            // time fills the bar from full to empty.
                            play_btn.setMax(length);
                            replay_btn.setVisibility(View.GONE);
                        } else {
                            recordMediaPlayer.start();
                            replay_btn.setVisibility(View.GONE);
                        }
                        // On completion the button returns to its idle state, and the replay
                        // button comes back only outside full screen.
                        recordMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                try {
                                    play_btn.setProgress(0);
                                    play_btn.setBackgroundResource(R.drawable.mediaplay_btn);
                                    isRecordPlay = false;
                                    if (!isFull) {
                                        replayIsVisibility();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        isRecordPlay = true;
                        play_btn.setBackgroundResource(R.drawable.media_pause);
                    } else {
                        // A second tap pauses the clip but keeps the player, so the next tap
                        // resumes from the same spot.
                        if (recordMediaPlayer != null) {
                            recordMediaPlayer.pause();
                            isRecordPlay = false;
                            play_btn.setBackgroundResource(R.drawable.mediaplay_btn);
                            replayIsVisibility();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        last_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are dropped.
                if (isFastDoubleClick()) return;
                if (isStart&&!isPlay) {
                    showToast("正在录制中");
                    return;
                }
                // The arrow only starts the flip animation; page state changes when scrollFinished
                // reports the turn.
                mPageFlipView.performBeforeTurnPage();
            }
        });

        next_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastDoubleClick()) return;
                if (isStart&&!isPlay) {
                    showToast("正在录制中");
                    return;
                }
                // Same flip call that the auto flip in mHandler uses.
                mPageFlipView.performLastTurnPage();
            }
        });

        replay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If isPlay is false, narration is paused or finished and the tap resumes it;
                    // otherwise the tap pauses it and shows the paused icon.
                    if (!isPlay) {
                        if (mMediaPlayer == null) {
                            try {
                                Toast.makeText(PicBookDetailActivity.this, "播放器初始化失败", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (replayIsVisibility()) {
                                if (mMediaPlayer != null) {
                                    // After narration reached the end of the file, playback
                                    // resumes from this page's start time, given in seconds and
                                    // converted to ms. A parse failure falls back to 0. Example:
                                    // "12.5" seeks to 12500.
                                    if(isSysEnd){
                                        int seekTo = 0;
                                        try {
                                            seekTo = (int) (Float.parseFloat(detailVo.getImgList().get(pageNum).getStartTime()) * 1000);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Log.e( TAG,"seekTo----:"+seekTo);
                                        mMediaPlayer.seekTo(seekTo);
                                    }
                                    isPlay = true;
                                    isSysEnd = false;
                                    mMediaPlayer.start();
                                }
                            } else {
                                if (mMediaPlayer != null) {
                                    mMediaPlayer.pause();
                                    isPlay = false;
                                }
                            }
                        }
                        replay_btn.setImageResource(R.drawable.replay);
                    } else {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.pause();
                            isPlay = false;
                            replay_btn.setImageResource(R.drawable.zanting);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In full screen, back only leaves full screen.
                if (isFull) {
                    toggleFullScreenState();
                } else {
                    if (isStart&&!isPlay) {
                        showToast("正在录制中");
                        return;
                    }

                    // Any page with a recorded path counts as unsaved work, so closing asks for
                    // confirmation; onDestroy deletes those files.
                    for (ImgListVo audioPath : imgList) {
                        if (!TextUtils.isEmpty(audioPath.getAudioPath())) {
                            hasRecord = true;
                        }
                    }
                    if (hasRecord) {
                        new AlertDialog.Builder(PicBookDetailActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setMessage("您的录音还未保存，确定要关闭吗？")
                                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .setNegativeButton(R.string.cancel,null).show();
                    } else {
                        finish();
                    }
                }
            }
        });

        small_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreenState();
            }
        });

        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickChildIfNecessary();
            }
        });
    }

    private void toggleFullScreenState() {
        TransitionManager.beginDelayedTransition((RelativeLayout) findViewById(R.id.rl_root));
        // Leaving full screen restores the framed layout and the controls that suit the current
        // page.
        if (isSelect) {
            isSelect = false;
            isFull = false;
            small_btn.setBackgroundResource(R.drawable.big_btn);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(width*3/5,height*3/5);
            // Fixed 150 px top margin; initData uses height*5/36, which gives the same value on a
            // 1080 px tall screen.
            params1.setMargins(0,150,0,0);
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bg_layout.setLayoutParams(params1);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(60,20,60,62);
            mPageFlipView.setLayoutParams(params);
            title.setVisibility(View.VISIBLE);
            // The previous arrow is hidden on page 0. The next arrow, counter and replay button
            // are hidden on the closing page, matching nextPageAction and lastPageAction.
            if (pageNum != 0) {
                last_page.setVisibility(View.VISIBLE);
            }
            if (pageNum != detailVo.getImgList().size()-1) {
                next_page.setVisibility(View.VISIBLE);
                page_num_tv.setVisibility(View.VISIBLE);
                replayIsVisibility();
            } else {
                replay_btn.setVisibility(View.GONE);
            }
            back_btn.setVisibility(View.VISIBLE);
        } else {
            // Entering full screen hides all controls and lets the frame fill the screen; after
            // 500 ms a worker thread re-measures the flip view to the screen size.
            isSelect = true;
            isFull = true;
            small_btn.setBackgroundResource(R.drawable.small_btn);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0,0,0,0);
            bg_layout.setLayoutParams(params);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            params1.setMargins(95,32,95,105);
            mPageFlipView.setLayoutParams(params1);
            last_page.setVisibility(View.GONE);
            next_page.setVisibility(View.GONE);
            replay_btn.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
            page_num_tv.setVisibility(View.GONE);
            back_btn.setVisibility(View.GONE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mPageFlipView.measure(width,height);
                }
            }).start();
        }
    }

    private void pickChildIfNecessary() {
        // Parent accounts must pick which child the save belongs to. No children clears sid, one
        // child is chosen automatically, and several open a picker that the upload waits for.
        // Other accounts keep the sid from the intent.
        if (userInfoVo.isParent()) {
            List<StudentVo> studentList = userInfoVo.getStudentList();
            if (studentList.isEmpty()) {
                sid = "";
            } else if (studentList.size() == 1) {
                sid = userInfoVo.getStudentList().get(0).getSid();
            } else {
                pickChild(studentList);
                return;
            }
        }
        prepareUploadAudio();
    }

    private void pickChild(final List<StudentVo> list) {
        // One-element array so the dialog callbacks can update the choice; it starts at 0 to match
        // the preselected item.
        final int[] selectedPosition = {0};

        int size = list.size();
        String[] names = new String[size];
        for (int i = 0; i < size; i++) {
            names[i] = list.get(i).getStuName();
        }

        new AlertDialog.Builder(getActivity()).setTitle("选择孩子").setCancelable(true)
            .setSingleChoiceItems(names, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectedPosition[0] = which;
                }
            })
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only confirming continues to the upload; cancel just closes the dialog.
                    PicBookDetailActivity.this.sid = list.get(selectedPosition[0]).getSid();
                    dialog.dismiss();
                    prepareUploadAudio();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
    }

    private void prepareUploadAudio() {
        // Delete a previous merge before building a new one.
        if (!TextUtils.isEmpty(appendfilename)) {
            File file = new File(appendfilename);
            if (file.exists()){
                file.delete();
            }
            appendfilename = null;
        }
        SortComparator sortComparator = new SortComparator();
        // Sort by page index, so the merged audio and the computed start and end times follow page
        // order, not recording order.
        Collections.sort(imgList, sortComparator);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                getLoadingDialog().setMessage("正在合成音频...");
                getLoadingDialog().show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The mp4 merge runs on a worker thread; uploadAudio runs afterwards on the main
                // thread and checks the returned path.
                appendfilename = append();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                uploadAudio();
            }
        }.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Release the wake lock taken in onResume.
        wakeLock.release();
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            isPlay = false;
            replay_btn.setImageResource(R.drawable.zanting);
        }

        // The user's clip player is fully released, while narration is only paused so onResume can
        // continue it.
        if (recordMediaPlayer != null) {
            releaseRecordMedia();
            play_btn.setProgress(0);
            isRecordPlay = false;
            play_btn.setBackgroundResource(R.drawable.mediaplay_btn);
        }

        // A recording still running is ended and stored for the current page.
        if (isStart) {
            finishRecording();
        }
    }

    /**
     * Stops the clip player, waits 100 ms, stops again and waits again, then resets and releases
     * it. A failed stop or sleep is logged and ignored. The sleeps run on the caller's thread, so
     * this blocks about 200 ms when a player exists and does nothing when it is null.
     */
    protected void releaseRecordMedia() {
        if (recordMediaPlayer != null) {
            try {
                recordMediaPlayer.setOnErrorListener(null);
                recordMediaPlayer.setOnInfoListener(null);
                recordMediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.v("xdyLog.Show", "stop error!!");
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Logger.v("xdyLog.Show", "sleep for second stop error!!");
            }
            try {
                recordMediaPlayer.stop();
            } catch (Exception e) {
                Logger.v("xdyLog.Show", "stop fail2");
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Logger.v("xdyLog.Show", "sleep for reset error Error");
            }
            recordMediaPlayer.reset();

            recordMediaPlayer.release();
            recordMediaPlayer = null;
        }
    }

    /**
     * Same teardown as releaseRecordMedia, applied to the narration player.
     */
    protected void releaseMedia() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setOnErrorListener(null);
                mMediaPlayer.setOnInfoListener(null);
                mMediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.v("xdyLog.Show", "stop error!!");
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Logger.v("xdyLog.Show", "sleep for second stop error!!");
            }
            try {
                mMediaPlayer.stop();
            } catch (Exception e) {
                Logger.v("xdyLog.Show", "stop fail2");
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Logger.v("xdyLog.Show", "sleep for reset error Error");
            }
            mMediaPlayer.reset();

            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Timers are cancelled before the players they poll are released.
        super.onDestroy();
        stopTimer();
        releaseMedia();
        releaseRecordMedia();
        if (mr_Audio != null) {
            mr_Audio.end();
        }
        // Every per-page recording and the merged file are deleted on exit, whether or not they
        // were uploaded.
        Iterator<ImgListVo> iterator = imgList.iterator();
        while (iterator.hasNext()) {
            ImgListVo next = iterator.next();
            String audioPath = next.getAudioPath();
            if (!TextUtils.isEmpty(audioPath)) {
                File file = new File(audioPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        if (!TextUtils.isEmpty(appendfilename)) {
            File file = new File(appendfilename);
            if (file.exists()){
                file.delete();
            }
            appendfilename = null;
        }
    }

    /**
     * Orders imgList entries numerically by sortFlag, so "2" comes before "10" (2 - 10 = -8). Each
     * sortFlag set in this class is a page index string; a non-numeric one would throw
     * NumberFormatException.
     */
    public class SortComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            ImgListVo c1 = (ImgListVo) lhs;
            ImgListVo c2 = (ImgListVo) rhs;
            return Integer.parseInt(c1.getSortFlag()) - Integer.parseInt(c2.getSortFlag());
        }
    }

    /**
     * Decides whether the current page has narration to replay, sets replay_btn visibility (never
     * showing it in full screen) and returns the answer. No book audio URL means false. With both
     * times present, the span must exceed 500 ms: start "2.0" and end "2.4" give 400 ms, so false.
     * A page missing either time counts as true. Unparsable times become 0.
     */
    public boolean replayIsVisibility(){
        if (TextUtils.isEmpty(detailVo.getAudioUrl())) {
            replay_btn.setVisibility(View.GONE);
            return false;
        }
        if (!TextUtils.isEmpty(detailVo.getImgList().get(pageNum).getStartTime())&&
                !TextUtils.isEmpty(detailVo.getImgList().get(pageNum).getEndTime())){
            int endPos = 0;
            int startPos = 0;
            try {
                endPos = (int) (Float.parseFloat(detailVo.getImgList().get(pageNum).getEndTime()) * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                startPos = (int) (Float.parseFloat(detailVo.getImgList().get(pageNum).getStartTime()) * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ((endPos-startPos) <=500) {
                replay_btn.setVisibility(View.GONE);
                return false;
            }
            if (!isFull) {
                replay_btn.setVisibility(View.VISIBLE);
            }
            return true;
        } else {
            if (!isFull) {
                replay_btn.setVisibility(View.VISIBLE);
            }
            return true;
        }
    }

    /**
     * Created as a field while the activity is built on the main thread, so it runs on the main
     * looper; the Timer threads post here, so UI and player calls happen on the main thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_FLIP:
                    // isPlay is cleared before the check, so any running recording blocks the auto
                    // flip. Otherwise the page turns and nextPageAction restarts narration for the
                    // new page through getSongLength.
                    isPlay = false;
                    if (isStart&&!isPlay) {
                        showToast("正在录制中");
                        return;
                    }
                    mPageFlipView.performLastTurnPage();
                    break;
                case RECORD_TIME:
                    // Recording reached maxTime. BeginTime has already cleared isStart; here the
                    // recorder is ended and the clip is stored.
                    isEnd = true;
                    record_btn.setProgress(0);
                    mr_Audio.end();
                    finishRecording();
                    break;
                case RECORD_COUNTDOWN:
                    // Progress shows the remaining time. Example: maxTime 10000 and recordTime
                    // 3500 gives 6500.
                    record_btn.setProgress(maxTime-recordTime);
                    break;
                case PLAY_COUNTDOWN:
                    // Remaining clip time: the clip length minus the position the play timer last
                    // read.
                    play_btn.setProgress(length-play_progress);
                    break;
                case MEDIA_PLAY:
                    // The first resume closes the initial loading dialog.
                    if (getLoadingDialog().isShowing()) {
                        getLoadingDialog().cancel();
                    }
                    // Nothing plays if the book has no audio URL or no local file path was passed
                    // in.
                    if (!TextUtils.isEmpty(detailVo.getAudioUrl()) && !TextUtils.isEmpty(ori_path)) {
                        try {
                            // The first call creates the player from the local file, starts it and
                            // starts the auto-flip polling with runTime.
                            if (mMediaPlayer == null) {
                                mMediaPlayer = new MediaPlayer();
                                mMediaPlayer.setDataSource(ori_path);
                                mMediaPlayer.prepare();
                                mMediaPlayer.start();
                                runTime();
                                isPlay = true;
                                isSysEnd = false;
                            } else {
                                // Later calls, one per onResume, resume narration only if the page
                                // has a narration span.
                                if (replayIsVisibility()) {
                                    isPlay = true;
                                    isSysEnd = false;
                                    mMediaPlayer.start();
                                } else {
                                    mMediaPlayer.pause();
                                    isPlay = false;
                                }
                                replay_btn.setImageResource(R.drawable.replay);
                            }
                            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    try {
                                        replay_btn.setImageResource(R.drawable.zanting);
                                        isPlay = false;
                                        isSysEnd = true;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // The local file failed, so the player is released and the book's
                            // audio URL is streamed instead, then the local file at ori_path is
                            // deleted. If streaming also fails, a toast is shown and the activity
                            // closes.
                            e.printStackTrace();
                            releaseMedia();
                            try {
                                if (mMediaPlayer == null) {
                                    mMediaPlayer = new MediaPlayer();
                                    mMediaPlayer.setDataSource(detailVo.getAudioUrl());
                                    mMediaPlayer.prepare();
                                    mMediaPlayer.start();
                                    isPlay = true;
                                    isSysEnd = false;
                                    runTime();
                                } else {
                                    if (replayIsVisibility()) {
                                        isPlay = true;
                                        isSysEnd = false;
                                        mMediaPlayer.start();
                                    } else {
                                        mMediaPlayer.pause();
                                        isPlay = false;
                                    }
                                    replay_btn.setImageResource(R.drawable.replay);
                                }

                                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        try {
                                            replay_btn.setImageResource(R.drawable.zanting);
                                            isPlay = false;
                                            isSysEnd = true;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                isPlay = true;
                                File file = new File(ori_path);
                                if (file.exists()) {
                                    Logger.v("xdyLog.Error","文件错误,删除文件:"+ori_path);
                                    file.delete();
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                showToast("加载失败");
                                finish();
                            }
                        }
                    }
                    break;
                case RECORD_END:
                    // Stop requests made before 1000 ms of recording are ignored; the recording
                    // continues until a later tap or maxTime.
                    if (recordTime >= 1000) {
                        finishRecording();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Recording clock, which runs from initData until stopTimer. Every 100 ms while isStart is
     * set, it adds 100 ms. At maxTime it clears isStart and posts RECORD_TIME; otherwise it posts
     * a progress update. Example: maxTime 10000 ends after 100 ticks.
     */
    private void BeginTime(){
        recordTimer = new Timer();
        recordTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (isStart) {
                    recordTime += recordtimemsec;
                    if (maxTime<=recordTime) {
                        Log.e(TAG, "recordingTime:" + recordTime);
                        isStart = false;
                        mHandler.sendEmptyMessage(RECORD_TIME);
                    } else {
                        mHandler.sendEmptyMessage(RECORD_COUNTDOWN);
                    }
                }
            }
        };
        recordTimer.schedule(recordTimerTask,0,recordtimemsec);
    }
    /**
     * Auto-flip polling every 500 ms while narration plays. When the position reaches the page's
     * end time, in seconds times 1000 and capped at the file duration, it posts UPDATE_FLIP;
     * UPDATE_FLIP clears isPlay, which stops further posts until narration resumes. Example: end
     * "15.2" on a 14000 ms file caps to 14000. Pages without an end time and a position of 0 are
     * skipped; an end time parsed as 0 pauses narration.
     */
    private void runTime(){
        timer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (isPlay && mMediaPlayer != null) {
                    if (TextUtils.isEmpty(detailVo.getImgList().get(pageNum).getEndTime())){
                        return;
                    }
                    int curPos = mMediaPlayer.getCurrentPosition();
                    int totalPos = mMediaPlayer.getDuration();
                    if (curPos == 0) {
                        return;
                    }
                    int endPos = 0;
                    try {
                        endPos = (int) (Float.parseFloat(detailVo.getImgList().get(pageNum).getEndTime()) * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (endPos == 0) {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.pause();
                            isPlay = false;
                        }
                    } else {
                        if (endPos > totalPos) {
                            endPos = totalPos;
                        }
                        if (curPos >= endPos) {
                            Log.e(TAG, "自动翻页，cur:"+curPos+" end:"+endPos);
                            mHandler.sendEmptyMessage(UPDATE_FLIP);
                        }
                    }
                }
            }
        };
        timer.schedule(mTimerTask, 0,500);
    }
    /**
     * Every 200 ms while a clip plays, copies its non-zero position into play_progress and posts
     * PLAY_COUNTDOWN.
     */
    private void playTime(){
        playTimer = new Timer();
        playTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (recordMediaPlayer != null && isRecordPlay) {
                    int curPos = recordMediaPlayer.getCurrentPosition();
                    if (curPos == 0) {
                        return;
                    }
                    play_progress = curPos;
                    Log.e(TAG, "play_progress:"+play_progress);
                    mHandler.sendEmptyMessage(PLAY_COUNTDOWN);
                }
            }
        };
        playTimer.schedule(playTimerTask, 0,200);
    }
    /**
     * Cancelling a Timer also discards its scheduled tasks, so the record and play tasks need no
     * separate cancel.
     */
    private void stopTimer(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
    }

    /**
     * Starts a recording for this page into a timestamped .m4a file. Only if mr_Audio.start()
     * succeeds: page flips are disabled and playback controls hidden, and any clip player is
     * released. The page's existing imgList entry is removed (finishRecording adds the
     * replacement), and the clock is reset with maxTime as the progress maximum.
     */
    private void beginRecording() {
        recordFilepath = getPatch("picbook") + createFilePath() + ".m4a";
        mr_Audio = new MR_Audio(this, recordFilepath);
        mr_Audio.onResume();
        if (mr_Audio.start()) {
            record_btn.setProgress(0);
            mPageFlipView.enable(false);
            play_btn.setVisibility(View.GONE);
            replay_btn.setVisibility(View.GONE);
            if (recordMediaPlayer != null) {
                releaseRecordMedia();
                play_btn.setProgress(0);
                play_btn.setBackgroundResource(R.drawable.mediaplay_btn);
                isRecordPlay = false;
            }
            Iterator<ImgListVo> iterator = imgList.iterator();
            while (iterator.hasNext()) {
                ImgListVo next = iterator.next();
                if (next.getSortFlag().equals(""+pageNum)) {
                    // Removing inside the loop is followed by break, so the iterator never
                    // advances after the list changes.
                    imgList.remove(next);
                    break;
                }
            }
            recordTime = 0;
            isStart = true;
            record_btn.setMax(maxTime);
            record_btn.setBackgroundResource(R.drawable.record_stop);
        }
    }

    /**
     * Ends the recording, restores the controls and appends an imgList entry for this page. The
     * entry holds the file path and the recorded length in ms from the 100 ms clock, for example
     * 3700 after 37 ticks. recordTime is then zeroed.
     */
    private void finishRecording() {
        if (!isEnd) {
            mr_Audio.end();
        }
        mPageFlipView.enable(true);
        play_btn.setVisibility(View.VISIBLE);
        mr_Audio.end();
        isStart = false;
        isEnd = true;
        play_btn.setProgress(0);
        record_btn.setProgress(0);
        record_btn.setBackgroundResource(R.drawable.record_btn);
        replayIsVisibility();
        ImgListVo listVo = new ImgListVo();
        listVo.setSortFlag(""+pageNum);
        listVo.setAudioPath(recordFilepath);
        listVo.setImgUrl(detailVo.getImgList().get(pageNum).getImgUrl());
        if (!TextUtils.isEmpty(detailVo.getImgList().get(pageNum).getContents())) {
            listVo.setContents(detailVo.getImgList().get(pageNum).getContents());
        } else {
            listVo.setContents("");
        }
        listVo.setLength(recordTime);
        imgList.add(listVo);
        recordTime = 0;
        releaseRecordMedia();
    }

    /**
     * Timestamp to the second in yyyyMMddHHmmss form, used as the recording's file name.
     */
    private String createFilePath() {
        long time = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date d1 = new Date(time);
        return format.format(d1);
    }

    /**
     * Builds <external storage>/diandianxueyuan/<localPath>/ and creates it if missing. On
     * IOException it returns an empty string, so the caller's path becomes a bare file name.
     */
    private String getPatch(String localPath) {
        String sdcardPath = "";
        File file = null;
        try {
            sdcardPath = Environment.getExternalStorageDirectory().getCanonicalFile().getAbsolutePath()+ "/diandianxueyuan/"+localPath+"/";
            file = new File(sdcardPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sdcardPath;
    }

    /**
     * Handles a finished forward flip; pageNum is incremented and rolled back if it passes the
     * last index. At the last index (the closing page), controls are hidden, share is shown,
     * narration is paused and no imgList entry is made. Other pages get their text, a new
     * placeholder entry if needed, play_btn only when a clip exists, synced narration and the
     * counter. Every path ends the recorder, recomputes maxTime and releases the clip player.
     */
    public void nextPageAction() {
        isEnd = false;
        if (!isFull) {
            last_page.setVisibility(View.VISIBLE);
        }
        recordTime = 0;
        record_btn.setBackgroundResource(R.drawable.record_btn);
        // Example with 11 images: moving from index 9 to 10 reaches the closing page, and a
        // further increment to 11 is undone.
        if (++pageNum < detailVo.getImgList().size()) {
            if (!TextUtils.isEmpty(detailVo.getImgList().get(pageNum).getContents())) {
                content.setText(detailVo.getImgList().get(pageNum).getContents());
            }
            if (recordMediaPlayer != null) {
                // Stop the previous page's clip; releaseRecordMedia at the end frees the player.
                recordMediaPlayer.stop();
                isRecordPlay = false;
                play_btn.setProgress(0);
                play_btn.setBackgroundResource(R.drawable.mediaplay_btn);
            }

            if (pageNum != detailVo.getImgList().size() -1) {
                if (!isFull) {
                    next_page.setVisibility(View.VISIBLE);
                }
                boolean isAdd = true;
                Iterator<ImgListVo> iterator = imgList.iterator();
                while (iterator.hasNext()) {
                    ImgListVo next = iterator.next();
                    if (next.getSortFlag().equals(""+pageNum)) {
                        isAdd = false;
                        break;
                    }
                }
                if (isAdd) {
                    ImgListVo listVo = new ImgListVo();
                    listVo.setSortFlag(""+pageNum);
                    listVo.setImgUrl(detailVo.getImgList().get(pageNum).getImgUrl());
                    if (!TextUtils.isEmpty(detailVo.getImgList().get(pageNum).getContents())) {
                        listVo.setContents(detailVo.getImgList().get(pageNum).getContents());
                    } else {
                        listVo.setContents("");
                    }
                    listVo.setLength(0);
                    imgList.add(listVo);
                    play_btn.setVisibility(View.GONE);
                } else {
                    Iterator<ImgListVo> iterator1 = imgList.iterator();
                    while (iterator1.hasNext()) {
                        ImgListVo next = iterator1.next();
                        if (next.getSortFlag().equals(""+pageNum)) {
                            if (!TextUtils.isEmpty(next.getAudioPath())) {
                                play_btn.setVisibility(View.VISIBLE);
                            } else {
                                play_btn.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                // Move narration to the new page's start.
                getSongLength();
                page_num_tv.setText((pageNum + 1)+"/"+(detailVo.getImgList().size()-1));
            } else {
                replay_btn.setVisibility(View.GONE);
                share_btn.setVisibility(View.VISIBLE);
                bottom_layout.setVisibility(View.GONE);
                next_page.setVisibility(View.GONE);
                page_num_tv.setVisibility(View.GONE);
                if (mMediaPlayer != null) {
                    mMediaPlayer.pause();
                    isPlay = false;
                    replay_btn.setImageResource(R.drawable.zanting);
                }
            }
        } else {
            pageNum--;
        }
        if (mr_Audio != null) {
            mr_Audio.end();
        }
        setMaxProgress();
        replay_btn.setImageResource(R.drawable.replay);
        releaseRecordMedia();
    }

    /**
     * Handles a finished backward flip. It is refused while recording and clamps at page 0. The
     * normal controls are restored (and hidden again in full screen), the page's text, counter and
     * play_btn are refreshed, and narration is resynced.
     */
    public void lastPageAction() {
        if(isStart) {
            showToast("正在录制中");
            return;
        }

        if (--pageNum < 0) {
            pageNum = 0;
        }
        if (pageNum == 0) {
            last_page.setVisibility(View.GONE);
        }
        if (recordMediaPlayer != null) {
            recordMediaPlayer.stop();
            isRecordPlay = false;
            play_btn.setProgress(0);
            play_btn.setBackgroundResource(R.drawable.mediaplay_btn);
        }

        if (mr_Audio != null) {
            mr_Audio.end();
        }
        Iterator<ImgListVo> iterator = imgList.iterator();
        while (iterator.hasNext()) {
            ImgListVo next = iterator.next();
            if (next.getSortFlag().equals(""+pageNum)) {
                // play_btn shows only when this page's entry has a recording.
                if (!TextUtils.isEmpty(next.getAudioPath())) {
                    play_btn.setVisibility(View.VISIBLE);
                } else {
                    play_btn.setVisibility(View.GONE);
                }
            }
        }
        page_num_tv.setText((pageNum + 1)+"/"+(detailVo.getImgList().size()-1));
        isEnd = false;
        recordTime = 0;
        record_btn.setBackgroundResource(R.drawable.record_btn);
        // Unlike nextPageAction, this sets the text even when it is empty.
        content.setText(detailVo.getImgList().get(pageNum).getContents());
        share_btn.setVisibility(View.GONE);
        bottom_layout.setVisibility(View.VISIBLE);
        replay_btn.setVisibility(View.VISIBLE);
        next_page.setVisibility(View.VISIBLE);
        page_num_tv.setVisibility(View.VISIBLE);
        if (isFull) {
            last_page.setVisibility(View.GONE);
            next_page.setVisibility(View.GONE);
            page_num_tv.setVisibility(View.GONE);
            replay_btn.setVisibility(View.GONE);
        }
        replay_btn.setImageResource(R.drawable.replay);
        setMaxProgress();
        getSongLength();
        releaseRecordMedia();
    }

    /**
     * Moves narration to the current page. With a span, playback starts and seeks to the page
     * start only when it is off by more than 1000 ms. Example: start 12000 and position 11500
     * gives 500, so no seek; position 9000 gives 3000, so it seeks. No start time just resumes,
     * and no span pauses.
     */
    public void getSongLength(){
        if (replayIsVisibility()) {
            if (!TextUtils.isEmpty(detailVo.getImgList().get(pageNum).getStartTime())) {
                int startPos = 0;
                try {
                    startPos = (int) (Float.parseFloat(detailVo.getImgList().get(pageNum).getStartTime()) * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mMediaPlayer != null) {
                    isPlay = true;
                    isSysEnd = false;
                    mMediaPlayer.start();
                    int deviation = (startPos - mMediaPlayer.getCurrentPosition());
                    Log.e(TAG, "deviation:"+deviation+" startPos:"+startPos+" cur:"+mMediaPlayer.getCurrentPosition());
                    if (deviation > 1000 || deviation < -1000) {
                        mMediaPlayer.seekTo(startPos);
                        Log.e(TAG, "第"+(pageNum+1)+"页"+" seekTo----:"+startPos);
                    } else {
                        Log.e(TAG, "第"+(pageNum+1)+"页"+" not seek");
                    }
                }
            } else {
                if (mMediaPlayer != null) {
                    isPlay = true;
                    isSysEnd = false;
                    mMediaPlayer.start();
                }
            }
        } else {
            isPlay = false;
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
                isPlay = false;
            }
        }
    }

    /**
     * maxTime is the page's narration span when that is over 10 s, otherwise 10 s. Example: start
     * "3.5" and end "17.2" give 13700; start "3" and end "8" give 5000, so 10000. Missing or
     * unparsable times become 0 and give 10000.
     */
    public void setMaxProgress(){
        int endTime = 0;
        try {
            endTime = (int)(Float.parseFloat(detailVo.getImgList().get(pageNum).getEndTime())*1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int startTime = 0;
        try {
            startTime = (int)(Float.parseFloat(detailVo.getImgList().get(pageNum).getStartTime())*1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (endTime > startTime) {
            int differenceTime = endTime - startTime;
            if (differenceTime > DEFAULT_TIME) {
                maxTime = differenceTime;
            } else {
                maxTime = DEFAULT_TIME;
            }
        } else {
            maxTime = DEFAULT_TIME;
        }
    }

    /**
     * Pauses narration when a player exists and shows the paused icon.
     */
    public void stopPlay() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            isPlay = false;
            replay_btn.setImageResource(R.drawable.zanting);
        }
    }

    /**
     * Runs on the AsyncTask worker thread. It walks the sorted imgList, measures each clip with
     * one MediaPlayer and writes cumulative start and end times (seconds, three decimals) into
     * each entry. Entries without a clip get an empty span at the current offset. Example: clips
     * of 3200 ms, none and 5000 ms give 0.000–3.200, 3.200–3.200 and 3.200–8.200. Returns "" when
     * there are no clips.
     */
    private String append() {
        List<String> list = new ArrayList<String>();
        MediaPlayer mediaplayer = new MediaPlayer();
        int slideStartTime = 0;
        for (int i = 0; i < imgList.size(); i++) {
            int slideEndTime = slideStartTime;
            String path = imgList.get(i).getAudioPath();
            // The path is queued for merging before it is measured, so a clip that fails to
            // measure is still merged but keeps an empty span.
            if (!TextUtils.isEmpty(path)) {
                list.add(imgList.get(i).getAudioPath());
                try {
                    mediaplayer.setDataSource(path);
                    mediaplayer.prepare();
                    slideEndTime = slideStartTime + mediaplayer.getDuration();
                    // reset lets the same player accept the next data source.
                    mediaplayer.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String startTimeSec = String.format("%.03f", slideStartTime / 1000.0);
            String endTimeSec = String.format("%.03f", slideEndTime / 1000.0);
            Logger.v("xdyLog.SampleActivity", " endTimeSec:" + endTimeSec);

            imgList.get(i).setStartTime(startTimeSec);
            imgList.get(i).setEndTime(endTimeSec);
            slideStartTime = slideEndTime;
        }
        if (list.size() == 0) {
            return "";
        }
        // Joins the sound tracks (handler "soun") of each clip in page order with AppendTrack and
        // writes one MP4 as appendAudio.mp4 in the merge folder.
        try {
            List<Movie> listMovies = new ArrayList<Movie>();
            Iterator<String> iterator = list.iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();
                if (!TextUtils.isEmpty(next)) {
                    listMovies.add(MovieCreator.build(next));
                }
            }
            List<Track> listTracks = new LinkedList<Track>();
            Iterator<Movie> iterator2 = listMovies.iterator();
            while (iterator2.hasNext()) {
                Movie movie = iterator2.next();
                for (Track track : movie.getTracks()) {
                    if (track.getHandler().equals("soun")) {
                        listTracks.add(track);
                    }
                }
            }
            Movie outputMovie = new Movie();
            if (!listTracks.isEmpty()) {
                outputMovie.addTrack(new AppendTrack(listTracks.toArray(new Track[listTracks.size()])));
            }
            Container outputFile = new DefaultMp4Builder().build(outputMovie);
            FileChannel fc = new RandomAccessFile(appendFile.getAbsolutePath() + "/appendAudio.mp4", "rw").getChannel();
            outputFile.writeContainer(fc);
            fc.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "拼接完成,并存储在"+appendFile.getAbsolutePath() + "/appendAudio.mp4");
        return appendFile.getAbsolutePath() + "/appendAudio.mp4";
    }

    /**
     * Saves the book record: user id, paint name, uploaded audio URL, JSON page list, student id
     * and clsId. On success it shows the server's message, or a default one, and closes the
     * activity; on failure it shows the error message and stays open.
     */
    public void updateMyPaints(String paintName, String audioUrl, String imgsList, String stuId){
        api.updateMyPaints(this, userInfoVo.getUserId(), paintName, audioUrl,
                imgsList, stuId, clsId,  new PanLvApi.ClientAjaxCallback(){
                    @Override
                    public void onStart() {
                        super.onStart();
                        getLoadingDialog().setMessage("获取中,请稍候...");
                        getLoadingDialog().show();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        getLoadingDialog().dismiss();
                        if (ErrorCode.isError(PicBookDetailActivity.this,t)) return;
                        String desc = ErrorCode.getObjectDesc(t);
                        if (TextUtils.isEmpty(desc)) {
                            showToast("保存成功");
                        } else {
                            showToast(desc);
                        }
                        finish();
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        getLoadingDialog().dismiss();
                        showToast(strMsg);
                    }
                });
    }

    /**
     * Runs on the main thread after append. An empty or missing merge file means nothing was
     * recorded. Otherwise the file is uploaded, and the response's photoUrl field is passed on as
     * the audio URL. imgList, now carrying start and end times, is sent to updateMyPaints as JSON.
     * A parse error is only logged.
     */
    private void uploadAudio() {
        if(TextUtils.isEmpty(appendfilename)) {
            getLoadingDialog().dismiss();
            showToast("音频文件不存在,请录制后保存");
            return;
        }
        final File file = new File(appendfilename);
        if (!file.exists()) {
            getLoadingDialog().dismiss();
            showToast("音频文件不存在,请录制后保存");
            return;
        }
        FileServerApi fileServerApi = new FileServerApi();
        fileServerApi.upload(userInfoVo.getUid(), "3", file, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                getLoadingDialog().setMessage("正在上传音频...");
                getLoadingDialog().show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                getLoadingDialog().dismiss();
                if (ErrorCode.isError(PicBookDetailActivity.this, t)) return;

                String object = ErrorCode.getObjectData(t);
                try {
                    JSONObject json = JSON.parseObject(object);
                    String photoUrl = json.getString("photoUrl");
                    String subjectSection = JSON.toJSONString(imgList);
                    // A null or empty paint name is sent as an empty string.
                    String paintname=detailVo.getPaintName()!=null&&!TextUtils.isEmpty(detailVo.getPaintName())?detailVo.getPaintName():"";
                    updateMyPaints(paintname, photoUrl, subjectSection, sid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                getLoadingDialog().dismiss();
                showToast("网络超时,请稍候再试");
            }
        });
    }

    /**
     * The back key follows back_btn's rules except for the recording check, and the event is
     * consumed in every back-key case.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFull) {
                toggleFullScreenState();
                return true;
            }
            for (ImgListVo audioPath : imgList) {
                if (!TextUtils.isEmpty(audioPath.getAudioPath())) {
                    hasRecord = true;
                }
            }
            if (hasRecord) {
                new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setMessage("您的录音还未保存，确定要关闭吗？")
                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.cancel,null).show();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
