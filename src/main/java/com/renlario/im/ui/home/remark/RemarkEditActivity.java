/*
 * Shows one student's details from the launching intent and lets the user write a remark, fill it
 * from a picked template, attach badge images in a grid, and record and play back a voice clip of
 * up to about 30 seconds. The title's right button turns the text and badges into HTML and, when a
 * recording file exists, uploads it first and passes the returned URL with the HTML to the
 * comment-saving call. Recording and playback share the progress counter and the seek bar: a
 * one-second timer drives them while recording, and a half-second timer drives them during
 * playback, each posting to its own main-thread handler. The isStart, isEnd and isplay flags track
 * the recorder and player state across the buttons, the lifecycle callbacks and the publish check.
 * Begin must run before End, and releaseMedia discards the player so the next Play builds a new
 * one.
 */
package com.renlario.im.ui.home.remark;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvalio.common.FileTool;
import com.torvalio.common.PermissionUtils;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.ActionSheetDialog;
import com.torvalio.widget.XListView;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.FileServerApi;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.home.remark.ClassStudentVo;
import com.renlario.im.vo.home.remark.ModelVo;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout is injected through the annotation. The view fields below are bound by id from that
 * layout before onCreate's own code reads them.
 */
@ContentView(R.layout.remarkedit_layout)
public class RemarkEditActivity extends BaseActivity implements XListView.IXListViewListener {
    @ViewInject(R.id.addAudio)
    private ImageView addAudio;
    @ViewInject(R.id.remarkedittext)
    private EditText remarkEditText;
    @ViewInject(R.id.addMode)
    private ImageView addMode;
    @ViewInject(R.id.addBadge)
    private ImageView addBadge;
    @ViewInject(R.id.gridView)
    private GridView gridView;

    @ViewInject(R.id.audiolayout)
    private LinearLayout audioLayout;
    @ViewInject(R.id.timeseekbar)
    private SeekBar timeSeekBar;
    @ViewInject(R.id.opbutton)
    private Button opButton;
    @ViewInject(R.id.resetbutton)
    private Button resetButton;
    @ViewInject(R.id.playbutton)
    private Button playButton;

    // 学生信息
    @ViewInject(R.id.picUrl)
    private ImageView picUrlImageView;
    @ViewInject(R.id.show_class)
    private TextView classView;
    @ViewInject(R.id.show_card)
    private TextView cardView;
    @ViewInject(R.id.show_name)
    private TextView nameView;
    @ViewInject(R.id.show_num)
    private TextView seatNumView;


    /**
     * Set to this activity in onCreate; used only to show toasts from the recording code.
     */
    private Context context;
    private UserInfoVo userInfoVo;
    /**
     * True while a saveComment request is in flight, so that a second publish only re-shows the
     * loading dialog instead of sending again.
     */
    private boolean isReving = false;
    private String clsName;
    private String uid;
    private String sid;
    private ClassStudentVo studentVo;
    /**
     * True from a successful Begin until End; opButton uses it to choose between starting and
     * stopping.
     */
    private Boolean isStart = false;
    /**
     * Seconds shown on the seek bar. While recording it counts timer ticks from 0; during playback
     * it holds the player position in whole seconds plus one, capped at maxprogree.
     */
    int progress = 0;
    /**
     * Message codes for mplayHandler only; mHandler uses what == 1 and the default 0 instead.
     */
    private static final int UPDATESEEK = 20;
    private static final int ENDSEEK = 21;
    private static final int PAUSE = 22;
    /**
     * Recording ticks, incremented alongside progress; once it passes 30 the timer asks mHandler
     * to stop the recording.
     */
    public int m_nTime = 0;
    private Handler mHandler;
    private TimerTask mTimerTask;
    private Timer timer;
    private MediaRecorder mMediaRecorder;
    private String recordFilepath;
    /**
     * The current recording. Whether it exists decides if publishing uploads audio, and it is
     * deleted on reset, when the panel is hidden and in onDestroy.
     */
    private File soundFile;
    /**
     * Set once the recorder has been stopped, so that End does not call stop() a second time after
     * the automatic stop at the time limit.
     */
    private Boolean isEnd = false;

    private boolean isplay = false;
    private Timer playtimer;
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    private MediaPlayer mMediaPlayer = null;
    private Handler mplayHandler;
    public int m_nplayTime = 0;
    private TimerTask playTimerTask;
    /**
     * Playback length in whole seconds, rounded up; becomes the seek bar maximum while the clip
     * plays.
     */
    private int maxprogree = 0;
    /**
     * Request codes that onActivityResult uses to tell the template picker from the badge picker.
     */
    public static final int AddMode_CODE = 10;

    private MyAdapter gridAdapter;
    public static final int AddBadge_CODE = 11;

    private MyApplication application;

    private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The wake lock is only created here; onResume acquires it and onPause releases it, so it
        // is held while the screen is in the foreground.
        wakeLock = this.powerManager.newWakeLock(26, "My Lock");
        // InitData builds both handlers before the listeners can fire, and baseInit creates the
        // grid adapter that onActivityResult and publishing use.
        InitData();
        addLisener();
        baseInit();
    }

    /**
     * The intent must carry a ClassStudentVo under "stuInfo"; the student id is read from it
     * straight away, so a missing extra ends in a NullPointerException.
     */
    private void InitData() {
        application = (MyApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        uid = userInfoVo.getUid();
        Intent intent = getIntent();
        studentVo = (ClassStudentVo) intent.getSerializableExtra("stuInfo");
        clsName = intent.getStringExtra("clsName");
        sid = studentVo.getStudentId();
        init();
    }

    private void init() {
        String sex = studentVo.getSex();
        String pic = studentVo.getStudentPic();
        // The default avatar depends on sex: "1" gets the female image, any other non-empty value
        // the male one, and an empty value the generic avatar.
        if (!TextUtils.isEmpty(sex)) {
            if (sex.equals("1")) {
                XUtilsBitmapFactory.display(picUrlImageView, pic, R.drawable.default_user_female, options);
            } else {
                XUtilsBitmapFactory.display(picUrlImageView, pic, R.drawable.default_user_male, options);
            }
        } else {
            XUtilsBitmapFactory.display(picUrlImageView, pic, R.drawable.default_avatar, options);
        }

        String chName = studentVo.getStudentName();
        if (!TextUtils.isEmpty(chName)) {
            nameView.setText(chName);
        } else {
            nameView.setText("");
        }

        if (!TextUtils.isEmpty(clsName)) {
            classView.setText(clsName);
        } else {
            classView.setText("");
        }

        String cardNo = studentVo.getCardNo();
        if (!TextUtils.isEmpty(cardNo)) {
            cardView.setText(cardNo);
        } else {
            cardView.setText("");
        }

        String SeatNum = studentVo.getSeatNum();
        if (!TextUtils.isEmpty(SeatNum)) {
            // The seat number gets a suffix, so "12" is shown as "12号".
            seatNumView.setText(SeatNum + "号");
        } else {
            seatNumView.setText("");
        }

        // A maximum of 30 matches the recording limit in BeginTime. The bar only displays
        // progress, so all user interaction with it is turned off.
        timeSeekBar.setMax(30);
        timeSeekBar.setEnabled(false);
        timeSeekBar.setClickable(false);
        timeSeekBar.setSelected(false);
        timeSeekBar.setFocusable(false);
        timeSeekBar.setProgress(progress);
        // Runs on the main thread with the ticks posted by the recording timer task.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Sent once m_nTime passes 30. The recorder is stopped here and isEnd is set,
                    // then clicking opButton runs its stop branch (isStart is still true and
                    // progress is 31), whose End skips stop() and only resets and releases the
                    // recorder. The bar is clamped to its maximum of 30.
                    case 1:
                        timer.cancel();
                        timeSeekBar.setProgress(progress);
                        Logger.v("xdyLog.Show", "录音时长达到上限,停止录音");
                        isEnd = true;
                        try {
                            mMediaRecorder.stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        opButton.performClick();
                        break;
                    default:
                        // Regular ticks carry a formatted time in their bundle; only progress is
                        // shown here.
                        timeSeekBar.setProgress(progress);
                        break;
                }
            }
        };

        mplayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == UPDATESEEK) {
                    timeSeekBar.setProgress(progress);
                } else if (msg.what == ENDSEEK) {
                    timeSeekBar.setProgress(maxprogree);
                } else if (msg.what == PAUSE) {
                    // PAUSE is posted from onResume; it pauses playback through the play button
                    // only if a clip is playing.
                    if (isplay) {
                        playButton.performClick();
                    }
                }
            }
        };
    }

    private void addLisener() {
        addAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording needs both the microphone and storage permissions; the panel toggles
                // only after both are granted.
                String[] pers = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                PermissionUtils.checkPermission(getActivity(), pers, new PermissionUtils.CheckResult() {
                    @Override
                    public void success() {
                        // Hiding the panel throws the recording away: the recorder, playback timer
                        // and player are stopped, the bar goes back to a 30-second scale, and the
                        // file is deleted, so a later publish sends text and badges only.
                        if (audioLayout.getVisibility() == View.VISIBLE) {
                            if (opButton.getVisibility() != View.VISIBLE) {
                                resetButton.setVisibility(View.INVISIBLE);
                                playButton.setVisibility(View.INVISIBLE);
                                opButton.setVisibility(View.VISIBLE);
                            }
                            audioLayout.setVisibility(View.GONE);
                            End();
                            stopTimer();
                            releaseMedia();

                            progress = 0;
                            timeSeekBar.setMax(30);
                            timeSeekBar.setProgress(progress);
                            if (((soundFile != null) && soundFile.exists())) {
                                soundFile.delete();
                            }
                        } else {
                            audioLayout.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void fail(String failStr) {
                        showToast(failStr);
                    }
                });

            }
        });

        addMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked template text comes back through onActivityResult with AddMode_CODE.
                Intent intent = new Intent(RemarkEditActivity.this, RemarkModeListActivity.class);
                startActivityForResult(intent, AddMode_CODE);
            }
        });

        addBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RemarkEditActivity.this, RemarkBadgeActivity.class);
                startActivityForResult(intent, AddBadge_CODE);
            }
        });

        // A tap on any badge offers to delete all badges or the tapped one.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                ActionSheetDialog actionSheetDialog = new ActionSheetDialog(RemarkEditActivity.this)
                        .builder().setTitle("请选择操作").setCancelable(true).setCanceledOnTouchOutside(true);
                actionSheetDialog.addSheetItem("删除全部", "1", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        gridAdapter.removeAll();
                    }
                });
                actionSheetDialog.addSheetItem("删除选中", "2", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {

                            @Override
                            public void onClick(int which) {
                                // The position is checked again because "delete all" could have
                                // emptied the grid while this dialog was open.
                                if (position >= 0 && position < gridAdapter.getCount()) {
                                    gridAdapter.removeObject(gridAdapter.getItem(position));
                                }
                            }
                        });
                actionSheetDialog.show();
            }
        });

        opButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between starting and stopping the recording.
                if (!isStart) {
                    Begin();
                } else {
                    // progress counts timer runs, and the first run fires immediately, so runs at
                    // 0 s, 1 s and 2 s give progress 3. Stopping is therefore refused until about
                    // two seconds have passed.
                    if (progress < 3) {
                        showToast("录音时长过短");
                        return;
                    }
                    End();
                    progress = 0;
                    timeSeekBar.setProgress(progress);
                    // After a stop, the record button is swapped for the reset and play buttons
                    // until a reset.
                    if (opButton.getVisibility() == View.VISIBLE) {
                        opButton.setVisibility(View.INVISIBLE);
                        resetButton.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting discards the recording in the same way as hiding the panel, but leaves
                // the panel open with the record button back in place.
                if (opButton.getVisibility() != View.VISIBLE) {
                    resetButton.setVisibility(View.INVISIBLE);
                    playButton.setVisibility(View.INVISIBLE);
                    opButton.setVisibility(View.VISIBLE);
                }
                End();
                stopTimer();
                releaseMedia();

                progress = 0;
                timeSeekBar.setMax(30);
                timeSeekBar.setProgress(progress);
                if (((soundFile != null) && soundFile.exists())) {
                    soundFile.delete();
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file can be gone after a reset, so it is checked before playback is toggled.
                if (((soundFile != null) && soundFile.exists())) {
                    Play();
                } else {
                    showToast("请检查文件是否被删除");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK reply must carry its extra: the template text is read for its length, so a
        // missing "modeldesc" would throw. The cursor is put after the inserted text.
        if ((RESULT_OK == resultCode) && (requestCode == AddMode_CODE)) {
            String modeString = data.getStringExtra("modeldesc");
            remarkEditText.setText(modeString);
            remarkEditText.setSelection(modeString.length());
        } else if ((RESULT_OK == resultCode) && (requestCode == AddBadge_CODE)) {
            // Each returned badge is appended, so the same badge can be added more than once.
            ModelVo modelVo = (ModelVo) data.getSerializableExtra("ModelVo");
            gridAdapter.addObject(modelVo);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops recording and playback and deletes the file, so an unpublished recording does not
        // outlive the screen.
        End();
        stopTimer();
        releaseMedia();
        if (((soundFile != null) && soundFile.exists())) {
            soundFile.delete();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        wakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
        // The message is handled on a later pass of the main loop and pauses playback that is
        // still marked as playing.
        mplayHandler.sendEmptyMessage(PAUSE);
    }

    @Override
    protected void initTitle() {
        setTitleContent("点评");
        setTitleRight("发布");
        setBtnBack();
    }

    @Override
    protected void baseInit() {
        super.baseInit();
        gridAdapter = new MyAdapter();
        gridView.setAdapter(gridAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();
        String text = remarkEditText.getText().toString();
        // Publishing is blocked only while a recording is running; a stopped recording or no
        // recording passes.
        if (isStart && !isEnd) {
            showToast("请先完成录音");
            return;
        }

        String badgesHtml = "";
        if (gridAdapter.getCount() > 0) {
            for (int i = 0; i < gridAdapter.getCount(); i++) {
                // Each badge becomes an img tag followed by a non-breaking space, in grid order;
                // two badges give two tags, each followed by &nbsp;.
                String html = "<img src=\"" + gridAdapter.getItem(i).getUrl() + "\"/>&nbsp;";
                badgesHtml = badgesHtml + html;
            }
        }
        // Text is required even when badges or a recording are attached.
        if (TextUtils.isEmpty(text)) {
            showToast("请输入点评内容");
        } else {
            // Text is HTML-encoded before the tags are added, so the inserted br and nbsp markup
            // is not escaped. "\r\n" is replaced before "\n" so a CRLF becomes a single br. For
            // example, "a b\nc" becomes "<p>a&nbsp;b<br>c</p>".
            text = TextUtils.htmlEncode(text);
            text = text.replace("\r\n", "<br>");
            text = text.replace("\n", "<br>");
            text = text.replace(" ", "&nbsp;");
            text = "<p>" + text + "</p>";
            if (gridAdapter.getCount() > 0) {
                text = text + badgesHtml;
            }
            // With a recording on disk the audio is uploaded first and addRemark runs from the
            // upload callback; otherwise the remark is saved at once with a null audio URL.
            if (((soundFile != null) && soundFile.exists())) {
                upload(soundFile, text);
            } else {
                addRemark(text, null);
            }
        }
    }

    /**
     * The callbacks run after the upload finishes. On success the "photoUrl" field of the returned
     * data becomes the audio URL for addRemark. If the data is null nothing more happens, and a
     * parse failure or an exception thrown by addRemark shows the failure toast.
     */
    private void upload(File file, final String string) {
        FileServerApi api = new FileServerApi();
        api.upload(uid, "3", file, new PanLvApi.ClientAjaxCallback() {

            @Override
            public void onStart() {
                super.onStart();
                getLoadingDialog().setMessage("正在上传......");
                getLoadingDialog().show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                getLoadingDialog().cancel();
                // ErrorCode.isError decides whether the server reply is an error; on an error this
                // callback just returns after the dialog is closed.
                if (ErrorCode.isError(RemarkEditActivity.this, t)) {
                    return;
                }
                String resultString = ErrorCode.getObjectData(t);
                String url = null;
                if (resultString != null) {
                    //判断返回的结果是否正确
                    try {
                        JSONObject object = JSON.parseObject(resultString);
                        url = object.getString("photoUrl");
                        addRemark(string, url);
                    } catch (Exception e) {
                        showToast("上传语音失败,请重试!");
                    }

                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                showToast("上传语音失败,请重试!");
                getLoadingDialog().cancel();
            }
        });
    }

    public void addRemark(String remarkString, String url) {
        // Without a network the flag is cleared so that a later publish can try again.
        if (!checkNetWork()) {
            isReving = false;
            return;
        }
        // A repeated publish while a request is pending only brings back the loading dialog.
        if (isReving) {
            getLoadingDialog().setMessage("正在上传点评...");
            getLoadingDialog().show();
            return;
        } else {
            isReving = true;
            PaintApi api = new PaintApi();
            api.saveComment(this, getUserInfoVo().getUserId(), sid, remarkString, url, new PanLvApi.ClientAjaxCallback() {

                @Override
                public void onStart() {
                    super.onStart();
                    getLoadingDialog().setMessage("正在上传点评...");
                    getLoadingDialog().setCanceledOnTouchOutside(false);
                    getLoadingDialog().show();
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    getLoadingDialog().cancel();
                    String msg;
                    Logger.v("xdyLog.Rev", "教师点评结果:" + t);
                    if (ErrorCode.isError(RemarkEditActivity.this, t)) {
                        return;
                    }
                    // The server's description is shown when it has one, otherwise a default
                    // success message. The screen then returns RESULT_OK to its caller and closes.
                    msg = ErrorCode.getObjectDesc(t);
                    if (TextUtils.isEmpty(msg)) {
                        showToast("点评成功");
                    } else {
                        showToast(msg);
                    }
                    setResult(RESULT_OK);
                    titleBtnBack();
                    isReving = false;
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    super.onFailure(t, strMsg);
                    getLoadingDialog().cancel();
                    showToast("网络超时,请稍候再试!");
                    isReving = false;
                }
            });

        }
    }

    /**
     * The timer task runs on the timer's background thread, so it only changes the counters and
     * posts to mHandler; the seek bar is updated on the main thread. The first run happens at
     * once, then one runs every second.
     */
    private void BeginTime() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {

                Logger.v("xdyLog.Show", "progress:" + progress);
                m_nTime++;
                progress++;
                Message message = mHandler.obtainMessage();
                String time;
                if (m_nTime <= 30) {
                    // The time is padded to two digits: 5 gives "00:05" and 12 gives "00:12".
                    if (m_nTime < 10) {
                        time = "00:0" + m_nTime;
                    } else {
                        time = "00:" + m_nTime;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("time", time);
                    message.setData(bundle);
                } else {
                    message.what = 1;
                }
                mHandler.sendMessage(message);
            }
        };
        // Passing true makes the timer thread a daemon, so it cannot keep the process alive.
        timer = new Timer(true);
        timer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * Cancels the recording timer and zeroes both counters; the play pause branch calls it as
     * well.
     */
    private void EndTime() {
        if (timer != null) {
            timer.cancel();
        }
        m_nTime = 0;
        progress = 0;
    }

    private void Begin() {
        // The recording is written under the external cache directory, so external storage must be
        // mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, "SD卡不存在，请插入SD卡", 5000).show();
            return;
        }
        try {
            String dir = FileTool.getExternalCacheDir(this, "remark");
            String filename = FileTool.createFileName(null, ".mp3");
            // A new file name is created for each recording, and dir is expected to end with a
            // separator because the two are joined directly.
            recordFilepath = dir + filename;
            // 建立录音 存放已经声明的file
            soundFile = new File(recordFilepath);
            // 创建媒体录音实例
            mMediaRecorder = new MediaRecorder();

            if (!soundFile.exists()) {
                soundFile.createNewFile();
            }
            // MediaRecorder needs the source, output format, encoder and output file set in this
            // order before prepare and start.
            mMediaRecorder.reset();
            //设置从麦克风采集声音
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            //设置音频文件格式
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            //设置音频文件编码
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(soundFile.getAbsolutePath());
            mMediaRecorder.prepare();
            //录制
            mMediaRecorder.start();
            Logger.v("xdyLog.Show", "录音开启成功");
            // The flags change only after start succeeds; if anything above throws they keep their
            // old values and the catch shows a toast instead.
            isStart = true;
            isEnd = false;
            isplay = false;
            BeginTime();
            opButton.setBackgroundResource(R.drawable.music_finish);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "请检查是否开启了其他录音软件", 5000).show();
            return;
        }
    }

    /**
     * Does nothing unless a recorder exists, which makes repeated calls from reset, the panel
     * toggle and onDestroy harmless.
     */
    private void End() {
        // 停止后释放 MediaRecorder 实例，下次录制时重新创建
        if (mMediaRecorder != null) {
            try {
                // After the automatic stop at the time limit, isEnd is already true and stop() is
                // skipped.
                if (!isEnd) {
                    mMediaRecorder.stop();
                }
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.v("xdyLog.Error", "录音完成抛出异常");
            }

            Logger.v("xdyLog.Show", "录音完成");
            // The flags and button image change even if the recorder threw, and EndTime cancels
            // the recording timer.
            isStart = false;
            isplay = false;
            isEnd = true;
            opButton.setBackgroundResource(R.drawable.music_begin);

            EndTime();
        }
    }

    /**
     * Every half second the player position is turned into seconds plus one: 2300 ms gives 3,
     * capped at maxprogree. Position 0 is skipped so that a player that has not advanced does not
     * move the bar.
     */
    private void startTimer() {
        playTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (mMediaPlayer != null) {
                    int position = mMediaPlayer.getCurrentPosition();
                    // 判断当前是否在播放
                    if (position != 0) {
                        progress = position / 1000;
                        progress++;
                        if (progress > maxprogree) {
                            progress = maxprogree;
                        }
                        mplayHandler.sendEmptyMessage(UPDATESEEK);
                    }
                }
            }
        };
        playtimer = new Timer();
        playtimer.schedule(playTimerTask, 0, 500);
    }

    /**
     * Cancels both the playback timer and its task and clears them, so startTimer can create fresh
     * ones and repeated calls do nothing.
     */
    private void stopTimer() {
        if (playtimer != null) {
            playtimer.cancel();
            playtimer = null;
        }
        if (playTimerTask != null) {
            playTimerTask.cancel();
            playTimerTask = null;
        }
    }

    private void Play() {
        try {
            // The player is built once per recording and then reused, so a start after a pause
            // resumes from the paused position.
            if (!isplay) {
                if (mMediaPlayer == null) {
                    mMediaPlayer = new MediaPlayer();
                    // 设置数据源
                    mMediaPlayer.setDataSource(recordFilepath);
                    mMediaPlayer.prepare();
                    int duration = mMediaPlayer.getDuration();
                    // The duration is rounded up to whole seconds: 4200 ms gives 5 and 4000 ms
                    // gives 4.
                    if (duration % 1000 == 0) {
                        maxprogree = duration / 1000;
                    } else {
                        maxprogree = duration / 1000 + 1;
                    }

                    Logger.v("xdyLog.Show", "duration:" + duration + "  maxprogree:" + maxprogree);
                    progress = 0;
                    timeSeekBar.setMax(maxprogree);
                    timeSeekBar.setProgress(progress);
                }

                mMediaPlayer.start();
                startTimer();
                // 播放完成一组MP3
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        try {
                            playButton.setBackgroundResource(R.drawable.music_play);
                            isplay = false;
                            //停止进度计时
                            stopTimer();
                            progress = 0;
                            mplayHandler.sendEmptyMessage(ENDSEEK);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                isplay = true;
                playButton.setBackgroundResource(R.drawable.music_stop);
            } else {
                // Pausing stops the playback timer, which the next start makes again, and goes
                // through EndTime(), which resets progress to 0 and cancels the recording timer.
                if (mMediaPlayer != null) {
                    mMediaPlayer.pause();
                    stopTimer();
                    EndTime();
                    isplay = false;
                    playButton.setBackgroundResource(R.drawable.music_play);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the listeners, then tries stop() twice with 100 ms pauses and ignores any failure
     * from those calls. The sleeps block the calling thread, which is the main thread for every
     * caller here. The player is then reset, released and cleared, so Play will create and prepare
     * a new one.
     */
    private void releaseMedia() {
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
            } catch (InterruptedException ex) {
                Logger.v("xdyLog.Show", "sleep for second stop error!!");
            }
            try {
                mMediaPlayer.stop();
            } catch (Exception ex) {
                Logger.v("xdyLog.Show", "stop fail2");
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                Logger.v("xdyLog.Show", "sleep for reset error Error");
            }
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Holds the image view of one grid cell; getView stores it as the cell's tag so recycled cells
     * skip findViewById.
     */
    static class ViewHolder {
        public ImageView imageView;

        public static ViewHolder getInstance(View view) {
            ViewHolder localViewHolder = new ViewHolder();
            localViewHolder.imageView = ((ImageView) view.findViewById(R.id.imageView));
            return localViewHolder;
        }
    }

    /**
     * Holds the chosen badges for the grid. Publishing reads their URLs in order, and the grid's
     * delete actions remove them.
     */
    class MyAdapter extends ObjectBaseAdapter<ModelVo> {

        @Override
        public void addList(List<ModelVo> lists) {
            // A null list is ignored instead of being added.
            if (lists == null) {
                return;
            }
            getLists().addAll(lists);
            notifyDataSetChanged();
        }

        @Override
        public void addObject(ModelVo modelVo) {
            getLists().add(modelVo);
            notifyDataSetChanged();
        }

        @Override
        public ModelVo getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public List<ModelVo> getLists() {
            return lists;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ModelVo imageVo = getItem(position);

            ViewHolder holder;

            // A recycled cell reuses the holder from its tag; a new cell is inflated and tagged.
            // The badge URL loads with the launcher icon as placeholder.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.gridview_item, null);
                holder = ViewHolder.getInstance(convertView);
                convertView.setTag(holder);
            }
            String url = imageVo.getUrl();
            XUtilsBitmapFactory.display(holder.imageView, url, R.drawable.ic_launcher, options);
            return convertView;
        }
    }
}
