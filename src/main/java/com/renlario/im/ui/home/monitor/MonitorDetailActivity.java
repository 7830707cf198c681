/*
 * Shows live video for a list of monitors belonging to one student, one at a time, and lets the
 * user swipe or drag to the previous or next monitor and toggle full screen. init reads the
 * monitor id array, student id and start index from the intent, and switchMonitor bounds-checks an
 * index before requestMonitorInfoDetail fetches that monitor. A successful reply is stored in vo,
 * hls, leaveTime and currentMonitorPosition, and playback then starts either directly or from
 * inside the switch animation. While the player is PLAYING, a two-second timer reports viewing
 * every ten counted seconds through monitorInfoRecord, whose reply can pause playback and close
 * the screen. Player errors, handler message 9 and connectivity broadcasts all restart playback
 * through startPlay, but only while isReStart is still true.
 */
package com.renlario.im.ui.home.monitor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PlayerState;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.torvalio.common.AdjustViewUtil;
import com.torvalio.common.NetworkUtils;
import com.torvalio.widget.GestureScaleLayout;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.me.charge.ChargeActivity;
import com.renlario.im.vo.home.monitor.MonitorInfoRecordVo;
import com.renlario.im.vo.home.monitor.MonitorInfoVo;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;

/**
 * 视频监控
 * 使用PLVideoTextureView实现的视频播放界面
 */
@ContentView(R.layout.monitordetail_layout)
public class MonitorDetailActivity extends BaseActivity {

    /**
     * These three keys are written by start and read back by init, so both sides must use the same
     * constants.
     */
    private static final String KEY_EXTRA_MONITOR_LIST = "KEY_EXTRA_MONITOR_LIST";
    private static final String KEY_EXTRA_POSITION = "KEY_EXTRA_POSITION";
    private static final String KEY_EXTRA_STUDENT_ID = "KEY_EXTRA_STUDENT_ID";
    /**
     * Set only from a successful detail reply, together with vo; startPlay does nothing while it
     * is empty, so the timer and monitorInfoRecord cannot run before vo is assigned.
     */
    private String hls;
    private PLVideoTextureView surface_video_views;
    private View progress_layout;
    private ImageView backimage;
    private RelativeLayout nav_title;
    /**
     * Display pixels are read once in init. The small-screen video height uses integer division:
     * width 1080 gives 1080/16 = 67, then 67*9 = 603, not 607.5.
     */
    private int width, height;
    private Timer timer;
    private TimerTask timerTask;
    private String[] monitorIdArr;
    private MonitorInfoVo vo;
    private String stuId;
    /**
     * Remaining free viewing time from the last detail reply. The value -1 lets playback continue
     * in both the detail check and the record check.
     */
    private int leaveTime;
    private ConnectionReceiver connectionReceiver;
    /**
     * If the intent lacks the position extra, the -1 default makes switchMonitor show the
     * first-monitor toast and set the index to 0 without sending a request.
     */
    private int currentMonitorPosition = -1; // 当前视频监控位置
    /**
     * Read only when the requested orientation is SCREEN_ORIENTATION_SENSOR.
     */
    private boolean isPortrait = true;
    /**
     * isReStart gates every automatic restart: onResume, handler message 9 and the connectivity
     * receiver. It is cleared when a record reply pauses playback behind a dialog.
     */
    private Boolean isStart = false, isReStart = true;
    /**
     * Seconds of playing time counted in steps of 2 by the timer. The counter returns to 0 each
     * time it reaches 10, and it is not reset when playback restarts.
     */
    private int timecount = 0;

    /**
     * The position indexes monitorIdArr and selects the first monitor to load.
     */
    public static void start(Context context, String stuId, String[] monitorIdArr, int position) {
        Intent intent = new Intent(context, MonitorDetailActivity.class);
        intent.putExtra(KEY_EXTRA_STUDENT_ID, stuId);
        intent.putExtra(KEY_EXTRA_MONITOR_LIST, monitorIdArr);
        intent.putExtra(KEY_EXTRA_POSITION, position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        baseInit();
        // init must run before switchMonitor, because it fills monitorIdArr and
        // currentMonitorPosition from the intent.
        init();
        switchMonitor(currentMonitorPosition, true, true);
    }


    private void init() {
        monitorIdArr = getIntent().getStringArrayExtra(KEY_EXTRA_MONITOR_LIST);
        // getExtras is non-null whenever the screen was opened through start, which always puts
        // extras.
        stuId = getIntent().getExtras().getString(KEY_EXTRA_STUDENT_ID, "");
        currentMonitorPosition = getIntent().getIntExtra(KEY_EXTRA_POSITION, -1);

        mLayoutVideo = (GestureScaleLayout) findViewById(R.id.layout_video);
        surface_video_views = (PLVideoTextureView) findViewById(R.id.surface_video_view);
        nav_title = (RelativeLayout) findViewById(R.id.title_relayout);
        progress_layout = findViewById(R.id.progress_layout);
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        // Gives the player a 16:9 box across the full width; the placeholder image below gets the
        // same height, so the image covers the video until the first frame.
        surface_video_views.getLayoutParams().height = (width / 16) * 9;
        backimage = (ImageView) findViewById(R.id.backimage);
        backimage.getLayoutParams().height = (width / 16) * 9;
        mIvFullScreen = (ImageView) findViewById(R.id.iv_full_screen);
        mViewFullScreen = findViewById(R.id.view_full_screen);
        mViewScaleReset = findViewById(R.id.view_scale_reset);
        mTextViewTipsSwitch = (TextView) findViewById(R.id.tv_tips_switch);

        mViewFullScreen.setOnClickListener(this);
        mViewScaleReset.setOnClickListener(this);

        mLayoutVideo.setScaleChangedCallback(new GestureScaleLayout.ScaleChangedCallback() {
            @Override
            public void onChanged(float scale) {
                // The hint to swipe is shown only while the layout reports that swiping is
                // possible at the current scale.
                mTextViewTipsSwitch.setText(mLayoutVideo.canSwipe() ? getString(R.string.swipe_to_switch_monitor) : "");
            }
        });

        // A swipe to the right goes back one monitor, and a swipe to the left goes forward one.
        mLayoutVideo.setSwipeCallback(new GestureScaleLayout.SwipeCallback() {
            @Override
            public void onSwipeToRight() {
                playPrev();
            }

            @Override
            public void onSwipeToLeft() {
                playNext();
            }
        });

        // Compares the dragged view's edges with thresholds at one third and two thirds of the
        // screen width. For width 1080 the thresholds are 360 and 720. Dragging right offers the
        // previous monitor once the left edge passes 360, and dragging left offers the next one
        // once the right edge falls below 720.
        mLayoutVideo.setDragCallback(new GestureScaleLayout.DragCallback() {

            private boolean canPlayPrev(View view) {
                return view.getLeft() > getTriggerX(false);
            }

            private boolean canPlayNext(View view) {
                return view.getRight() < getTriggerX(true);
            }

            private int getTriggerX(boolean swipeToRight) {
                int width = getW();
                // Divides before multiplying, so rounding happens first: width 1000 gives 1000/3 =
                // 333, and 333*2 = 666.
                return swipeToRight ?
                        width / 3 * 2 : // 2/3 of the whole width
                        width / 3;      // 1/3 of the whole width
            }

            private int getW() {
                if (mInFullScreen) {
                    AdjustViewUtil.getScreenHeightPx(getActivity());
                } else {
                    AdjustViewUtil.getScreenWidthPx(getActivity());
                }
                // The value used for the thresholds is the screen width from AdjustViewUtil.
                return AdjustViewUtil.getScreenWidthPx(getActivity());
            }

            @Override
            public void onDragging(View view, boolean swipeToRight) {
                float alpha;
                String text;
                // While a drag is past its threshold, the view fades to 0.6 and the release hint
                // is shown; otherwise full opacity returns and the hint is cleared.
                if (swipeToRight && canPlayPrev(view)) {
                    alpha = 0.6f;
                    text = "松开切到上一个视频";
                } else if (!swipeToRight && canPlayNext(view)) {
                    alpha = 0.6f;
                    text = "松开切到下一个视频";
                } else {
                    alpha = 1f;
                    text = "";
                }
                view.setAlpha(alpha);
                mTextViewTipsSwitch.setText(text);
            }

            @Override
            public void onDragRelease(View view, boolean swipeToRight) {
                // Opacity is restored before the test, so the view is opaque whether or not a
                // switch follows. The same tests as onDragging ensure that the action on release
                // matches the hint shown last.
                view.setAlpha(1f);
                if (swipeToRight && canPlayPrev(view)) {
                    playPrev();
                } else if (!swipeToRight && canPlayNext(view)) {
                    playNext();
                }
            }
        });

        // The player shows and hides progress_layout itself while it buffers.
        surface_video_views.setBufferingIndicator(progress_layout);
        surface_video_views.setOnErrorListener(mOnErrorListener);

        // 初始化AVOptions
        AVOptions options = new AVOptions();
        // All four options are in milliseconds: a 10 s open/read timeout, 2 s of normal buffering,
        // and a 4 s cap above which the player stops receiving data.
        options.setInteger("timeout", 10 * 1000);
        // 解码方式，0为软解
        options.setInteger("mediacodec", 0);
        // 设置默认缓冲区的时长
        options.setInteger("cache-buffer-duration", 2000);
        // 设置最大缓冲区的时长，当大于此值时，将停止接收数据
        options.setInteger("max-cache-buffer-duration", 4000);
        surface_video_views.setAVOptions(options);
        surface_video_views.setDisplayAspectRatio(3);
        // The spinner stays up until handler message 1 or the player's own buffering indicator
        // hides it.
        progress_layout.setVisibility(View.VISIBLE);
        // Registered once here and released in closeActivity or onDestroy.
        registerConnectionReceiver();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setBtnBack();
        setTitleContent("视频监控");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // closeActivity stops the timer, unregisters the receiver and stops the player before
        // finishing.
        closeActivity();
    }

    @Override
    protected void onDestroy() {
        stopTimer();
        unregisterConnectionReceiver();
        // Drops any pending delayed reconnect message 9, so startPlay cannot run on a player that
        // has already been released.
        mHandler.removeCallbacksAndMessages(null);
        surface_video_views.stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Rapid repeat taps are ignored. Taps during the switch animation are ignored as well, so
        // layout params are not changed while the view is scaled and moving.
        if (isFastDoubleClick()) {
            return;
        }
        if (isSwitchAnimationPlaying) return;
        final int id = v.getId();
        if (id == mViewFullScreen.getId()) {
            // The scale is reset without animation first, so full screen or small mode always
            // starts from the unscaled layout.
            resetScale(false);
            toggleFullScreenState();
        } else if (id == mViewScaleReset.getId()) {
            resetScale(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume does not resume this paused state. startPlay sets the path again and restarts
        // the stream. On the first onResume hls is still empty, so nothing plays until the detail
        // reply arrives.
        surface_video_views.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (isReStart) {
                startPlay();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Names for the literal what values used by mHandler. Value 2 has no case in handleMessage.
     */
    interface HANDLER {
        // 加入成功
        int SUCCESSJOIN = 1;
        // 加入太早了
        int JOIN_TOO_EARLY = 2;
        // 尝试重新连接
        int RECONNECTING = 9;
        // 暂停
        int VIDEO_PAUSE = 10;
    }

    /**
     * Created while the activity is constructed, so it handles messages on the main thread and may
     * touch views.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Marks the video as started and hides both the spinner and the placeholder
                    // image.
                    isStart = true;
                    progress_layout.setVisibility(View.GONE);
                    backimage.setVisibility(View.GONE);
                    break;
                case 9:
                    // With no network, the retry is dropped. The connectivity receiver restarts
                    // playback once a network connects.
                    if (!NetworkUtils.isnetWorkAvilable(MonitorDetailActivity.this)) {
                        return;
                    }
                    if (isReStart) startPlay();
                    break;
                case 10:
                    // Marks playback as stopped, shows the spinner and queues a restart 15 s
                    // later.
                    isStart = false;
                    progress_layout.setVisibility(View.VISIBLE);
                    sendReconnectMessage(true);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private PLOnErrorListener mOnErrorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode) {
            // Only codes -4 and -3 schedule a reconnect. Code -4 passes false, so it replaces any
            // queued retry with one 2 s away. Code -3 passes true and adds a 15 s retry on top of
            // queued ones. Code -2 and all other codes are only logged.
            boolean needReconnect = false;
            String errorText;
            boolean zhibo = true;
            switch (errorCode) {
                case -4:
                    zhibo = false;
                    errorText = "Read frame time out";
                    needReconnect = true;
                    break;
                case -3:
                    errorText = "Network IO error";
                    needReconnect = true;
                    break;
                case -2:
                    errorText = "error open";
                    break;
                default:
                    errorText = "Unknown error";
                    break;
            }
            Logger.v("xdyLog.JK", "" + errorText);
            if (needReconnect) {
                sendReconnectMessage(zhibo);
            }
            return true;
        }
    };

    private PLOnInfoListener mOnInfoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
        }
    };

    private void playNext() {
        // The index is changed before the request is sent. switchMonitor clamps it back if it runs
        // past either end, and a successful reply sets it to the requested position.
        switchMonitor(++currentMonitorPosition, false, true);
    }

    private void playPrev() {
        switchMonitor(--currentMonitorPosition, false, false);
    }

    private GestureScaleLayout mLayoutVideo;
    private ImageView mIvFullScreen;
    // 点击切到全屏的控件
    private View mViewFullScreen;
    // 点击恢复原来大小的控件
    private View mViewScaleReset;
    private TextView mTextViewTipsSwitch;

    private void resetScale(boolean animate) {
        // Restores the container to MATCH_PARENT in both directions, then asks the gesture layout
        // to undo any pinch zoom, animated or not.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutVideo.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mLayoutVideo.setLayoutParams(params);
        mLayoutVideo.resetScale(animate);
    }

    /**
     * With 3 monitors, position 3 shows the last-monitor toast, clamps the index to 2 and resets
     * the zoom without sending a request. Position 1 requests monitorIdArr[1].
     */
    private void switchMonitor(int position, boolean firstLoad, boolean switchToNext) {
        if (position < 0) {
            showToast("已经是第一个监控了");
            currentMonitorPosition = 0;
            resetScale(true);
            return;
        }
        if (position >= monitorIdArr.length) {
            showToast("已经是第最后一个监控了");
            currentMonitorPosition = monitorIdArr.length - 1;
            resetScale(true);
            return;
        }
        requestMonitorInfoDetail(monitorIdArr[position], position, firstLoad, switchToNext);
    }

    private boolean mInFullScreen = false;

    // 全屏/退出全屏功能
    private void toggleFullScreenState() {
        // Decides by the requested orientation, not the current one. Any requested value outside
        // these five cases matches nothing and leaves the screen as it is.
        final int orientation = getRequestedOrientation();
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                goFullScreen();
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                goSmall();
                break;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                if (isPortrait) {
                    goFullScreen();
                } else {
                    goSmall();
                }
                break;
        }
    }

    // 返回键：竖屏时关闭页面，横屏时退出全屏
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. Portrait closes the screen, landscape returns to small
        // mode, and any other requested orientation does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final int orientation = getRequestedOrientation();
            switch (orientation) {
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    closeActivity();
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    goSmall();
                    break;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goFullScreen() {
        // Hides the title bar, forces landscape and stretches the video and placeholder to the
        // height read in init. mInFullScreen records the mode for the drag callback.
        nav_title.setVisibility(View.GONE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        surface_video_views.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        surface_video_views.getLayoutParams().height = height;
        backimage.getLayoutParams().height = height;
        mIvFullScreen.setImageResource(R.drawable.ic_fullscreen_exit_white);
        mInFullScreen = true;
    }

    private void goSmall() {
        // Undoes goFullScreen step by step, using the same 16:9 height that init computes.
        nav_title.setVisibility(View.VISIBLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        surface_video_views.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        surface_video_views.getLayoutParams().height = (width / 16) * 9;
        backimage.getLayoutParams().height = (width / 16) * 9;
        mIvFullScreen.setImageResource(R.drawable.ic_fullscreen_white);
        mInFullScreen = false;
    }

    /**
     * With needRestartTime, a retry is added at 10*1500 = 15000 ms without clearing queued ones.
     * Otherwise queued retries are removed first and one is posted at 2000 ms, so repeated calls
     * collapse into a single retry.
     */
    private void sendReconnectMessage(boolean needRestartTime) {
        progress_layout.setVisibility(View.VISIBLE);
        if (needRestartTime) {
            mHandler.sendEmptyMessageDelayed(9, 10 * 1500);
        } else {
            mHandler.removeMessages(9);
            mHandler.sendEmptyMessageDelayed(9, 2000);
        }
    }

    /**
     * 开始播放
     */
    private void startPlay() {
        // Setting the path on every call restarts the stream from the live source. startTimer also
        // replaces any running timer.
        if (TextUtils.isEmpty(hls)) return;
        surface_video_views.setVideoPath(hls);
        surface_video_views.start();
        startTimer();
    }

    private void startTimer() {
        // Stopping first keeps only one timer running, so ticks cannot double-count.
        stopTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread every 2 s, starting at once. Only ticks in
                // the PLAYING state count: five playing ticks reach 10, which resets the counter
                // and sends one record request.
                if (surface_video_views.getPlayerState() == PlayerState.PLAYING) {
                    timecount += 2;
                    Logger.v("xdyLog.JK", "timecount:" + timecount);
                    if (timecount >= 10) {
                        timecount = 0;
                        monitorInfoRecord();
                    }
                }
            }
        };
        timer.schedule(timerTask, 0, 2 * 1000);
    }

    /**
     * 停止Timer
     */
    private void stopTimer() {
        if (timer != null) {
            // Timer.cancel discards its scheduled tasks. Clearing both fields lets the next
            // startTimer build a fresh pair.
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * 监控记录API调用
     */
    private void monitorInfoRecord() {
        // Returns silently when offline. The request carries the user id, student id, the current
        // monitor's id and record id, and the leaveTime from the last detail reply.
        if (!NetworkUtils.isnetWorkAvilable(getBaseContext())) {
            return;
        }
        PaintApi api = new PaintApi();
        api.monitorInfoRecord(this,
                getUserInfoVo().getUserId(),
                stuId,
                vo.getMonitorId(),
                vo.getRecId(), leaveTime, new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onSuccess(String strResult) {
                        super.onSuccess(strResult);
                        if (ErrorCode.isError(null, strResult)) return;
                        String monitorData = ErrorCode.getObjectData(strResult);
                        MonitorInfoRecordVo monitorVo = JSON.parseObject(monitorData, MonitorInfoRecordVo.class);
                        // If the status is not "0", a dialog follows and then the screen closes.
                        // If the status is "0", playback continues when the stored leaveTime is -1
                        // or the reply's leaveTime is above 0. For example, stored 30 with reply
                        // "0" fails both tests, so a user of type "2" gets the charge dialog and
                        // other types see nothing.
                        if (vo != null) {
                            String status = monitorVo.getMonitorStatus();
                            String statusDesc = monitorVo.getStatusDesc();
                            int leaveTime = 0;
                            try {
                                // This local shadows the field, and the parsed value is never
                                // written back to it. A missing or non-numeric value stays 0.
                                leaveTime = Integer.parseInt(monitorVo.getLeaveTime());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (TextUtils.isEmpty(status) || !status.equals("0")) {
                                if (TextUtils.isEmpty(statusDesc)) {
                                    statusDesc = "不在时间范围内";
                                }
                            } else {
                                if (MonitorDetailActivity.this.leaveTime == -1 || leaveTime > 0) { // 正常显示视频
                                    // 说明视频可以播放
                                    return;
                                }
                                if (getUserInfoVo().getType().equals("2")) {
                                    surface_video_views.pause();
                                    // Pausing and clearing isReStart keeps onResume, message 9 and
                                    // the receiver from restarting playback behind the dialog.
                                    // stopTimer stops further reports.
                                    isReStart = false;
                                    stopTimer();
                                    // The dialog cannot be cancelled, so the user must either open
                                    // ChargeActivity with the student id and code "SPJK" or close
                                    // this screen.
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(MonitorDetailActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setCancelable(false);
                                    builder.setMessage("免费观看时长已用完，需开通后方可使用");
                                    builder.setPositiveButton("前往开通", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(MonitorDetailActivity.this, ChargeActivity.class);
                                            intent.putExtra("stuId", stuId);
                                            intent.putExtra("code", "SPJK");
                                            startActivity(intent);
                                            closeActivity();
                                        }
                                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            closeActivity();
                                        }
                                    }).show();
                                    return;
                                }
                                return;
                            }
                            // Reached only when the status is not "0"; the reply's description is
                            // used, or a default message when it is empty.
                            statusDesc = TextUtils.isEmpty(statusDesc) ? "不在时间范围内" : statusDesc;
                            surface_video_views.pause();
                            isReStart = false;
                            stopTimer();
                            new AlertDialog.Builder(MonitorDetailActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                    .setMessage(statusDesc)
                                    .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            closeActivity();
                                        }
                                    })
                                    .show();
                        }
                    }
                });
    }

    /**
     * 获取监控详情，成功后切换到该监控并播放
     */
    private void requestMonitorInfoDetail(final String monitorId, final int position, final boolean firstLoad, final boolean switchToNext) {
        if (!checkNetWork()) {
            return;
        }
        PaintApi api = new PaintApi();
        api.getMonitorInfoDetail(getActivity(), getUserInfoVo().getUserId(), stuId, monitorId, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                // A first load and a switch show different loading messages in the same dialog.
                String message = firstLoad ? getString(R.string.loading) : "正在切换视频...";
                showLoadingDialog(message);
            }

            @Override
            public void onSuccess(String strResult) {
                super.onSuccess(strResult);
                try {
                    // On an error reply only the loading dialog is closed, and vo, hls and the
                    // current playback are left as they were.
                    if (ErrorCode.isError(getActivity(), strResult)) {
                        getLoadingDialog().dismiss();
                        return;
                    }
                    String objectData = ErrorCode.getObjectData(strResult);
                    String objectDesc = ErrorCode.getObjectDesc(strResult);
                    MonitorInfoVo monitorInfoVo = JSON.parseObject(objectData, MonitorInfoVo.class);

                    String status = monitorInfoVo.getMonitorStatus();
                    // A status other than "0" closes the whole screen, even when the user was
                    // switching away from a monitor that was playing.
                    if (TextUtils.isEmpty(status) || !status.equals("0")) {
                        if (TextUtils.isEmpty(objectDesc)) {
                            objectDesc = "不在时间范围内";
                        }
                        getLoadingDialog().dismiss();
                        showToast(objectDesc);
                        closeActivity();
                        return;
                    }

                    int leaveTime = 0;
                    try {
                        // A missing or invalid value stays 0 and counts as used up. For example,
                        // "-1" passes, "45" passes, and "0" or "abc" both lead to the dialog
                        // below.
                        leaveTime = Integer.parseInt(monitorInfoVo.getLeaveTime());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (leaveTime <= 0 && leaveTime != -1) {
                        hideLoadingDialog();
                        // Unlike the record dialog, this one is cancelable, and its buttons are
                        // reversed: "前往开通" is the negative button. Both buttons close the screen.
                        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setMessage("免费观看时长已用完，需开通后方可使用")
                                .setNegativeButton("前往开通", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(getActivity(), ChargeActivity.class);
                                        intent.putExtra("stuId", stuId);
                                        intent.putExtra("code", "SPJK");
                                        startActivity(intent);
                                        closeActivity();
                                    }
                                })
                                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        closeActivity();
                                    }
                                }).show();
                        return;
                    }

                    hideLoadingDialog();
                    // A monitor with no stream address is reported as offline, and the screen
                    // closes.
                    if (TextUtils.isEmpty(monitorInfoVo.getHls())) {
                        if (TextUtils.isEmpty(objectDesc)) {
                            objectDesc = "监控不在线";
                        }
                        showToast(objectDesc);
                        closeActivity();
                        return;
                    }

                    // State is committed only after every check passes, so a rejected switch
                    // leaves the previous stream in vo and hls.
                    vo = monitorInfoVo;
                    hls = vo.getHls();
                    MonitorDetailActivity.this.leaveTime = leaveTime;
                    MonitorDetailActivity.this.currentMonitorPosition = position;
                    setTitleContent(vo.getMonitorName());
                    // Posts an event on the default EventBus carrying the monitor id, for any
                    // subscriber that wants a screenshot.
                    EventBus.getDefault().post(new MonitorScreenshotRequestedEvent(monitorId));
                    // A first load plays at once. A switch resets the zoom and lets the animation
                    // start playback.
                    if (firstLoad) {
                        startPlay();
                    } else {
                        resetScale(false);
                        startSwitchAnimationAndPlay(switchToNext);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    hideLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                // On a network failure the loading dialog is closed and the failure message is
                // shown, with no state changed.
                getLoadingDialog().dismiss();
                showToast(strMsg);
            }
        });
    }

    /**
     * True from the start of the switch animation until it ends or is cancelled; onClick ignores
     * taps while it is set.
     */
    private boolean isSwitchAnimationPlaying;

    /**
     * Runs four 400 ms steps in order, 1600 ms in total. The view shrinks to 0.65, slides off by
     * 1.5 screen widths toward the swipe, enters from the opposite side back to 0, then grows back
     * to 1. With width 1080, endSwipeX is 1620, and "next" goes 0 → -1620, then 1620 → 0.
     */
    public void startSwitchAnimationAndPlay(final boolean switchToNext) {
        AnimatorSet set = new AnimatorSet();
        AnimatorSet startAnimatorSet = new AnimatorSet();
        AnimatorSet endAnimatorSet = new AnimatorSet();
        final int endSwipeX = (int) (1.5 * AdjustViewUtil.getScreenWidthPx(getActivity()));
        final View view = mLayoutVideo;

        AnimatorSet scaleSet = new AnimatorSet();
        ObjectAnimator a1 = ObjectAnimator.ofFloat(view, "scaleX", 0.65f);
        a1.setDuration(400);
        a1.setInterpolator(new OvershootInterpolator());
        ObjectAnimator a2 = ObjectAnimator.ofFloat(view, "scaleY", 0.65f);
        a2.setDuration(400);
        a2.setInterpolator(new OvershootInterpolator());
        scaleSet.playTogether(a1, a2);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0f, switchToNext ? -endSwipeX : endSwipeX);
        animator.setDuration(400);
        animator.setInterpolator(new AnticipateOvershootInterpolator());
        startAnimatorSet.playSequentially(scaleSet, animator);
        ObjectAnimator startPlaceAnimator = ObjectAnimator.ofFloat(view, "translationX", switchToNext ? endSwipeX : -endSwipeX, 0f);
        startPlaceAnimator.setDuration(400);
        startPlaceAnimator.setInterpolator(new OvershootInterpolator());
        // Playback starts as the view begins sliding back in, so the new stream loads while the
        // view is still moving.
        startPlaceAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                startPlay();
            }
        });

        AnimatorSet backScaleSet = new AnimatorSet();
        ObjectAnimator b1 = ObjectAnimator.ofFloat(view, "scaleX", 1f);
        b1.setDuration(400);
        b1.setInterpolator(new OvershootInterpolator());
        ObjectAnimator b2 = ObjectAnimator.ofFloat(view, "scaleY", 1f);
        b2.setDuration(400);
        b2.setInterpolator(new OvershootInterpolator());
        backScaleSet.playTogether(b1, b2);
        endAnimatorSet.playSequentially(startPlaceAnimator, backScaleSet);

        set.playSequentially(startAnimatorSet, endAnimatorSet);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isSwitchAnimationPlaying = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isSwitchAnimationPlaying = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // A cancelled animation restores scale and translation, so the video is not left
                // shrunk or off screen.
                view.setScaleX(1f);
                view.setScaleY(1f);
                view.setTranslationX(0);
                isSwitchAnimationPlaying = false;
            }
        });
        set.start();
    }

    /**
     * The timer, the connectivity receiver and the player are all released here before finish;
     * onDestroy also releases them for other exits.
     */
    private void closeActivity() {
        stopTimer();
        unregisterConnectionReceiver();
        // The player is stopped only if it is playing. onDestroy calls stopPlayback again
        // regardless.
        if (surface_video_views.isPlaying()) {
            surface_video_views.stopPlayback();
        }
        finish();
    }

    private void registerConnectionReceiver() {
        // Unregistering first keeps a single receiver registered, even if this method is called
        // again.
        unregisterConnectionReceiver();
        connectionReceiver = new ConnectionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionReceiver, filter);
    }

    private void unregisterConnectionReceiver() {
        // A null field means nothing is registered. An exception from unregisterReceiver is
        // swallowed, and the field is cleared either way.
        if (connectionReceiver == null) {
            return;
        }
        try {
            unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        } catch (Exception e) {
            connectionReceiver = null;
        }
    }

    /**
     * 检测网络状态
     */
    private class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // CONNECTIVITY_ACTION is a sticky broadcast, so registering in init delivers the
            // current state at once; startPlay then returns early because hls is still empty.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            try {
                // getNetworkInfo returns null for a network type the device lacks. The resulting
                // exception lands in the empty catch, and the broadcast is ignored.
                if (mobNetInfo.isConnected()) {
                } else if (wifiNetInfo.isConnected()) {
                } else {
                    // With neither mobile nor Wi-Fi connected, the user is told and reporting
                    // stops, but the player itself is left alone.
                    showToast("网络已断开!");
                    stopTimer();
                    return;
                }
                // A connected network restarts the stream only while isReStart allows it, so a
                // paused screen behind a dialog stays paused.
                if (isReStart) {
                    progress_layout.setVisibility(View.VISIBLE);
                    startPlay();
                }
            } catch (Exception e) {
            }
        }
    }
}
