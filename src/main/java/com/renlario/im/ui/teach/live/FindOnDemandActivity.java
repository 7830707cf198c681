/*
 * Plays an on-demand video full screen from the path in the "play_param" extra, using a
 * PLVideoTextureView with a MediaController overlay. onCreate registers two receivers, then sets
 * up and starts the player. onStop pauses the player and onResume resumes it through startPlay,
 * which reloads the path after an error. A connectivity receiver pauses playback on a non-WiFi
 * connection and asks in a dialog whether to go on, and a logout broadcast stops playback and
 * closes the screen. Completion finishes the activity, and onDestroy releases the player and
 * unregisters both receivers.
 */
package com.renlario.im.ui.teach.live;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PlayerState;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.torvalio.common.NetworkUtils;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.ui.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.find_ondemand)
public class FindOnDemandActivity extends BaseActivity {
  @ViewInject(R.id.VideoView)
  private PLVideoTextureView mVideoView;

  @ViewInject(R.id.progressrelayout)
  private RelativeLayout progressrelayout;

  private int mDisplayAspectRatio = PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT;
  private static final String TAG = "FindVodPlayActivity";
  private String mVideoPath = null;
  private int freeTime;
  private String authority;
  private MediaController mMediaController;
  private String attendeeToken;

  @Override protected void onCreate(Bundle savedInstanceState) {
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    super.onCreate(savedInstanceState);
    // Receivers are registered before initPlayer, which can finish early on a missing path, so
    // onDestroy always has both registrations to remove.
    registerRecevier();
    initPlayer();
    addLisener();
  }


  private void addLisener() {
  }

  /**
   * 初始化播放
   */
  private void initPlayer() {
    mVideoPath = getIntent().getStringExtra("play_param");
    // freeTime and authority are fixed values (99999 and "0") rather than read from the intent;
    // only the path and the token come from the extras.
    freeTime = 99999;
    authority = "0";
    attendeeToken = getIntent().getStringExtra("attendeeToken");
    Logger.e(TAG, "vodIdOrLocalPath:"
        + mVideoPath
        + " freeTime:"
        + freeTime
        + " authority:"
        + authority
        + " attendeeToken:"
        + attendeeToken);
    // Without a path there is nothing to play: the screen closes, and the return keeps the player
    // from being configured with a null source.
    if (mVideoPath == null) {
      Toast.makeText(this, "点播数据异常", Toast.LENGTH_SHORT).show();
      finish();
      return;
    }

    // 1 -> hw codec enable, 0 -> disable
    int codec = 0;
    AVOptions options = new AVOptions();

    // the unit of timeout is ms
    options.setInteger(AVOptions.KEY_PREPARE_TIMEOUT, 10 * 1000);

    // 0 marks the source as on-demand rather than a live stream.
    options.setInteger(AVOptions.KEY_LIVE_STREAMING, 0);

    options.setInteger(AVOptions.KEY_MEDIACODEC, codec);
    mVideoView.setAVOptions(options);

    mVideoView.setDisplayAspectRatio(mDisplayAspectRatio);

    // The player shows this layout while it buffers.
    mVideoView.setBufferingIndicator(progressrelayout);
    mMediaController =
        new MediaController(this, false, false, authority, attendeeToken, freeTime, FindOnDemandActivity.this);
    mVideoView.setMediaController(mMediaController);

    mVideoView.setOnCompletionListener(mOnCompletionListener);
    mVideoView.setOnErrorListener(mOnErrorListener);

    mVideoView.setVideoPath(mVideoPath);
    mVideoView.start();
  }

  private PLOnErrorListener mOnErrorListener = new PLOnErrorListener() {
    // Every error code takes the default branch, so the code is only shown in a toast and the
    // activity stays open; a later startPlay sees the ERROR state and reloads the path.
    @Override public boolean onError(int errorCode) {
      switch (errorCode) {
        default:
          showToast("点播数据异常-"+errorCode);
          break;
      }
      return true;
    }
  };

  private PLOnCompletionListener mOnCompletionListener = new PLOnCompletionListener() {
    @Override public void onCompletion() {
      // Reaching the end of the video closes the screen.
      finish();
    }
  };

  protected void onStop() {
    super.onStop();
    // Pausing rather than stopping keeps the position that onResume continues from.
    mVideoView.pause();
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        // Playback is stopped before the default back handling finishes the activity; onDestroy
        // then calls release again, repeating pause and stopPlayback.
        release();
        break;
      default:
        break;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * onResume also runs right after onCreate, so start is called twice on first launch.
   * After onStop paused the player, this resumes it from the paused position.
   */
  protected void onResume() {
    super.onResume();
    startPlay();
  }

  /** Resumes from the paused position; a player that failed has no position, so its path is loaded again. */
  private void startPlay() {
    if (mVideoView.getPlayerState() == PlayerState.ERROR) mVideoView.setVideoPath(mVideoPath);
    mVideoView.start();
  }

  private void stopPlay() {
    if (mVideoView != null) {
      mVideoView.pause();
    }
  }

  private void release() {
    stopPlay();
    if (null != mVideoView) mVideoView.stopPlayback();
  }

  protected void onDestroy() {
    super.onDestroy();
    release();
    unregisterRecevier();
  }

  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      ConnectivityManager connectivityManager =
          (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

      NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      try {
        // Playback resumes on a connectivity change that leaves WiFi connected (a player that
        // failed while the network was gone loads its path again). On mobile data playback pauses
        // while the dialog asks the user.
        if (mobNetInfo.isConnected() || wifiNetInfo.isConnected()) {
          if (!NetworkUtils.isWiFiActive(FindOnDemandActivity.this)) {
            stopPlay();
            showDialog();
          } else {
            startPlay();
          }
        } else {
          // isConnect is never reset, so the lost-network toast appears at most once for each
          // activity instance.
          if (!isConnect) {
            isConnect = true;
            showToast(getResources().getString(R.string.toast_network));
          }
        }
      } catch (Exception e) {
      }
    }
  };

  public void showDialog() {
    // Continue restarts playback over mobile data; cancel closes the screen.
    AlertDialog.Builder dialog = new AlertDialog.Builder(FindOnDemandActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(R.string.video_tip)
        .setIcon(android.R.drawable.ic_dialog_info)
        .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            startPlay();
          }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

          @Override public void onClick(DialogInterface dialog, int which) {
            finish();
          }
        });
    dialog.show();
  }

  private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {

    @Override public void onReceive(Context context, Intent intent) {
      // Only the logout action is handled; playback is stopped before the activity finishes.
      if ("intent.action.ACTION_LOGIN_OUT_FINISH".equals(intent.getAction())) {
        Logger.v("xdyLog.Login", "注销成功，退出点播");
        release();
        finish();
      }
    }
  };
  private boolean isConnect;

  /**
   * 注册recevier
   */
  private void registerRecevier() {
    IntentFilter filter = new IntentFilter();
    // 注销后关闭界面
    filter.addAction("intent.action.ACTION_LOGIN_OUT_FINISH");
    registerReceiver(refreshUiReceiver, filter);

    IntentFilter filter1 = new IntentFilter();
    filter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    registerReceiver(receiver, filter1);
  }

  private void unregisterRecevier() {
    this.unregisterReceiver(refreshUiReceiver);
    this.unregisterReceiver(receiver);
  }
}
