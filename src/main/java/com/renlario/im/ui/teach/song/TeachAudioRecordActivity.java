/*
 * Records one audio take up to a time cap, shows the elapsed time on a read-only seek bar, and
 * then hands the file to a playback screen. InitData reads the launch extras, creates the recorder
 * on a unique .m4a path and starts a one-second timer. The start/finish button passes a permission
 * check and then toggles between Begin and Finish. Each timer tick is posted to a main-thread
 * handler, which either updates the display or, at the cap, stops recording and clicks finish
 * itself. Finish forwards the launch extras plus the recording path to TeachAudioPlayActivity and
 * closes this screen; leaving early deletes the file.
 */
package com.renlario.im.ui.teach.song;

import android.Manifest;
import android.app.AlertDialog;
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
import com.torvalio.common.PermissionUtils;
import com.torvalio.common.Utilities;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.TXWebView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.teach_audiorecord_layout)
public class TeachAudioRecordActivity extends BaseActivity {
    @ViewInject(R.id.beginorfinishlayout)
    private LinearLayout beginorfinishlayout;
    @ViewInject(R.id.beginorfinishbutton)
    private ImageView beginorfinishbutton;
    @ViewInject(R.id.beginorfinishtextview)
    private TextView beginorfinishtextview;
    @ViewInject(R.id.resetlayout)
    private LinearLayout resetlayout;
    @ViewInject(R.id.resetbutton)
    private ImageView resetbutton;
    @ViewInject(R.id.timeseekbar)
    private SeekBar timeSeekBar;
    @ViewInject(R.id.time)
    private TextView time;
    @ViewInject(R.id.totaltime)
    private TextView totaltime;
    private Context context;
    private com.torvalio.common.MR_Audio mr_Audio;
    /**
     * True only between a successful recorder start and Finish, reset or the close dialog; the
     * timer counts only while it is true, and back navigation asks for confirmation while it is
     * true.
     */
    private Boolean isStart;
    /**
     * Set by the cap handler after it has already stopped the recorder, so Finish skips a second
     * stop.
     */
    private Boolean isEnd;

    /**
     * A daemon timer; once cancelled it cannot schedule again, so BeginTime's task runs at most
     * once per activity.
     */
    public Timer timer = new Timer(true);
    /**
     * Seconds recorded so far; each tick while not recording sets it back to 0.
     */
    public int m_nTime = 0;
    /**
     * Increments alongside m_nTime on the timer thread and is read by the handler to move the seek
     * bar.
     */
    int progress = 0;
    private Handler mHandler;
    private TimerTask mTimerTask;
    private String urlString;
    private String musicUrl;
    private String listenFilepath;
    private String musicFilepath;
    private String pureMusicUrl;
    private String wordFilepath;
    private String wordUrl;
    private String singname;
    private String recordFilepath;
    private String sourceId;
    private String tag = "2";
    private String playtype = "1";
    private String stuId;

    private int length = 0;
    /**
     * Recording cap in seconds, never below 300; it is also the seek bar maximum.
     */
    private int audiomaxprogree = 0;

    @ViewInject(R.id.imageview)
    private ImageView imageview;
    @ViewInject(R.id.webview)
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        // Must run before addLisener, because the click handlers use mr_Audio and recordFilepath,
        // which InitData creates.
        InitData();
        addLisener();
        super.baseInit();
    }

    @Override
    protected void initTitle() {
        super.setBtnBack();
        // playtype "0" with tag "3" titles the screen with the song name, playtype "0" with any
        // other tag uses the speaking title, and any other playtype uses the singing title.
        if (playtype.equals("0")) {
            if (tag.equals("3")) {
                setTitleContent(singname);
            } else {
                setTitleContent("我要讲");
            }
        } else {
            setTitleContent("我要唱");
        }
    }

    @Override
    protected void titleBtnBack() {
        // An unfinished recording needs confirmation; otherwise the file is deleted, if it exists,
        // before closing.
        if (isStart) {
            close_Dialog("您的录音还未上传，确定要关闭吗?");
        } else {
            File file = new File(recordFilepath);
            if (file.exists()) {
                file.delete();
            }
            finish();
        }
    }

    private void InitData() {
        Bundle bundle = this.getIntent().getExtras();
        playtype = bundle.getString("playtype", "1");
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
        int ll = bundle.getInt("length", 300);
        length = ll;
        // For example, length 120 gives a cap of 300 and length 420 gives a cap of 420.
        audiomaxprogree = length > 300 ? length : 300;

        // Digits are minutes/10, minutes%10, seconds/10, seconds%10; for 420 this is 0,7,0,0,
        // shown as "07:00".
        totaltime.setText("" + (audiomaxprogree / 600) + ((audiomaxprogree % 600) / 60) + ":" + ((audiomaxprogree % 60) / 10) + (audiomaxprogree % 10));
        timeSeekBar.setMax(audiomaxprogree);

        // The bar only displays progress and takes no user input.
        timeSeekBar.setEnabled(false);
        timeSeekBar.setClickable(false);
        timeSeekBar.setSelected(false);
        timeSeekBar.setFocusable(false);

        timeSeekBar.setProgress(progress);
        isStart = false;
        isEnd = false;
        String filename = createFilePath();
        // The file name is built from a UUID and a timestamp, so each screen writes its own file
        // under the "record" folder.
        recordFilepath = getPatch("record") + filename + ".m4a";
        mr_Audio = new com.torvalio.common.MR_Audio(context, recordFilepath);
        mr_Audio.onResume();
        // Created on the main thread so timer messages update views there. A what of 1 means the
        // cap was reached; any other what carries the formatted time under "time".
        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                if (msg.what != 1) {
                    Bundle data = msg.getData();
                    time.setText(data.getString("time", "00:00"));
                    timeSeekBar.setProgress(progress);
                } else {
                    timer.cancel();
                    time.setText("" + (audiomaxprogree / 600) + ((audiomaxprogree % 600) / 60) + ":" + ((audiomaxprogree % 60) / 10) + (audiomaxprogree % 10));
                    timeSeekBar.setProgress(progress);
                    Logger.v("xdyLog.Show", "录音时长达到上限,停止录音");
                    isEnd = true;
                    mr_Audio.stop();
                    // isEnd is set first so Finish skips stop(). The simulated click goes through
                    // the permission check and, since isStart is still true, reaches Finish.
                    beginorfinishlayout.performClick();
                }
            }
        };
        if (playtype.equals("0")) {
            imageview.setVisibility(View.GONE);
            webview.setVisibility(View.VISIBLE);
            WebSettings webSettings = webview.getSettings();

            //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setDomStorageEnabled(true);// 设置可以使用localStorage

            JavaScriptInterface jsi = new JavaScriptInterface(this);
            webview.addJavascriptInterface(jsi, "AndroidFunction");
            webview.setWebChromeClient(new WebChromeClient());
            // An empty urlString falls back to a fixed portal page.
            if (!TextUtils.isEmpty(this.urlString)) {
                webview.loadUrl(this.urlString);
            } else {
                webview.loadUrl("http://www.eduportal.example/menhu/");
            }
        } else {
            imageview.setVisibility(View.VISIBLE);
            webview.setVisibility(View.GONE);
        }
        // The timer starts at once, but it counts only after Begin sets isStart.
        BeginTime();
    }

    private void addLisener() {
        resetlayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (isStart) {
                    isStart = false;
                    // The recorder is paused only if a take is in progress. The 100 ms sleep runs
                    // on the main thread.
                    mr_Audio.onPause();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                timeSeekBar.setProgress(0);
                time.setText("00:00");
                // Reset clears counters and labels but keeps the recorder and file path, so the
                // next Begin starts the same mr_Audio again.
                m_nTime = 0;
                isStart = false;
                isEnd = false;
                beginorfinishbutton.setImageResource(R.drawable.teach_begin);
                beginorfinishtextview.setText("开始录制");
            }
        });
        beginorfinishlayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View view) {
                // Both permissions are checked on every click; on denial only a toast is shown,
                // and on success isStart picks Begin or Finish.
                PermissionUtils.checkPermission(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.CheckResult() {
                    @Override
                    public void success() {
                        if (!isStart) {
                            Begin();
                        } else {
                            Finish();
                        }
                    }

                    @Override
                    public void fail(String error) {
                        showToast(error);
                    }
                });
            }
        });
    }

    private void Begin() {
        // State and labels change only when the recorder reports a successful start.
        if (mr_Audio.start()) {
            isStart = true;
            beginorfinishbutton.setImageResource(R.drawable.teach_finish);
            beginorfinishtextview.setText("完成录制");
        }

    }

    private void Finish() {
        if (!isEnd) {
            mr_Audio.stop();
        }
        // end() is always called, whether the stop came from here or from the cap handler.
        mr_Audio.end();
        Logger.v("xdyLog.Show", "录音完成,跳转到保存界面");
        isStart = false;
        isEnd = true;
        beginorfinishbutton.setImageResource(R.drawable.teach_begin);
        beginorfinishtextview.setText("开始录制");
        finishRecord();
    }

    private void BeginTime() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // While idle, each tick zeroes both counters, so a new take starts from 0 at the
                // next tick.
                if (!isStart) {
                    m_nTime = 0;
                    progress = 0;
                    return;
                }
                m_nTime++;
                progress++;
                Message message = mHandler.obtainMessage();
                // With a cap of 300, ticks 1 to 299 send times up to "04:59", and tick 300 sends
                // what 1 instead of a time.
                if (audiomaxprogree <= m_nTime) { //声音时长达到上限,停止录音
                    message.what = 1;
                } else {
                    String str = "" +
                            (m_nTime / 600) +
                            ((m_nTime % 600) / 60) +
                            ":" +
                            ((m_nTime % 60) / 10) +
                            ((m_nTime % 10));
                    Bundle bundle = new Bundle();
                    bundle.putString("time", str);
                    message.setData(bundle);
                }
                mHandler.sendMessage(message);
            }
        };
        // First run at once, then every 1000 ms.
        timer.schedule(mTimerTask, 0, 1000);
    }

    private void EndTime() {
        m_nTime = 0;
        progress = 0;
        try {
            // Also reached after the cap handler or close dialog has already cancelled the timer.
            timer.cancel();
        } catch (Exception e) {
        }
    }

    /**
     * Same rule as the title back button.
     */
    public void onBackPressed() {
        if (isStart) {
            close_Dialog("您的录音还未上传，确定要关闭吗?");
        } else {
            File file = new File(recordFilepath);
            if (file.exists()) {
                file.delete();
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mr_Audio != null) {
            // Releases the recorder even if no take was started.
            mr_Audio.end();
        }
        EndTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Forwards every launch extra unchanged, plus recordFilepath, so the playback screen gets the
     * same song data and the new file.
     */
    protected void finishRecord() {
        try {
            Intent intent = new Intent(TeachAudioRecordActivity.this,
                    TeachAudioPlayActivity.class);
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
            // This screen finishes right after launching playback, and it also finishes if the
            // launch throws.
            startActivityForResult(intent, 1);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    //窗口
    protected void close_Dialog(String alert) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(alert);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Stops the timer before the unsent file is deleted and the screen closes.
                    timer.cancel();
                    File file = new File(recordFilepath);
                    if (file.exists()) {
                        file.delete();
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private String createFilePath() {
        // The underscore is part of the pattern, so the name reads as UUID, underscore, then year
        // through seconds.
        return Utilities.getUUID() + new SimpleDateFormat("_yyyyMMddHHmmss").format(new Date());
    }

    private String getPatch(String path) {
        String patch = "";
        try {
            // Folders are created on demand. On IOException an empty string is returned, so the
            // recording path becomes just the bare file name.
            patch = Environment.getExternalStorageDirectory().getCanonicalFile().getAbsolutePath() + "/qimingxing/" + path + "/";
            File file = new File(patch);
            if (!file.exists()) {
                file.mkdirs(); //不存在就创建
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return patch;
    }

    /**
     * Registered as "AndroidFunction" so the loaded page can call AndroidResult.
     */
    public class JavaScriptInterface {
        Context context;

        JavaScriptInterface(Context c) {
            this.context = c;
        }

        @JavascriptInterface
        public void AndroidResult(String resultString) {
            Logger.v("xdyLog.Result", resultString);
            if (!TextUtils.isEmpty(resultString)) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(resultString);
                    if (jsonObject.containsKey("url")) {
                        String result = jsonObject.getString("url");
                        if (!TextUtils.isEmpty(result)) {
                            Intent intent = new Intent(TeachAudioRecordActivity.this, TXWebView.class);
                            intent.putExtra("url", result);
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
}
