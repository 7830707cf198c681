/*
 * Plays one video full screen with the JZ video player, taking the video URL, thumbnail and title
 * from the intent. start() launches it with autoplay on; onCreate shows a toast and finishes when
 * the URL is empty, otherwise it sets up the player and registers itself as the player's global
 * user-action listener. Playback is paused in onPause and resumed in onRestart, and all players
 * are released on destroy. When a video finishes on its own, the screen replaces itself with a
 * fresh copy that does not autoplay, with no transition animation.
 */
package com.renlario.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.jzvd.JZUserAction;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.torvalio.image.XUtilsBitmapFactory;
import com.renlario.im.R;

public class VideoPlayActivity extends AppCompatActivity implements JZUserAction
{

    /**
     * Extra keys are private, so only start() and restartForCompletion fill them.
     */
    private static final String KEY_URL_VIDEO = "KEY_URL_VIDEO";
    private static final String KEY_URL_THUMB = "KEY_URL_THUMB";
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_AUTO_PLAY = "KEY_AUTO_PLAY";

    private boolean mAutoPlay;
    private String mVideoUrl;
    private String mThumbUrl;
    private String mVideoTitle;
    private JZVideoPlayerStandard mPlayer;

    public static void start(Activity activity, String videoUrl, String videoTitle, String thumbUrl)
    {
        Intent intent = new Intent(activity, VideoPlayActivity.class);
        intent.putExtra(KEY_URL_VIDEO, videoUrl)
                .putExtra(KEY_URL_THUMB, thumbUrl)
                .putExtra(KEY_TITLE, videoTitle)
                .putExtra(KEY_AUTO_PLAY, true);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title bar must be removed before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_play);

        mVideoUrl = getIntent().getStringExtra(KEY_URL_VIDEO);
        mThumbUrl = getIntent().getStringExtra(KEY_URL_THUMB);
        mVideoTitle = getIntent().getStringExtra(KEY_TITLE);
        // Defaults to false when the extra is missing.
        mAutoPlay = getIntent().getBooleanExtra(KEY_AUTO_PLAY, false);

        // Ends here before the player is set up, so the rest of onCreate runs only with a
        // non-empty URL.
        if (TextUtils.isEmpty(mVideoUrl)) {
            Toast.makeText(this, R.string.error_illegal_url_video, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        mPlayer = (JZVideoPlayerStandard) findViewById(R.id.video_player);
        XUtilsBitmapFactory.display(mPlayer.thumbImageView, mThumbUrl, XUtilsBitmapFactory.getImageOptions(this));
        mPlayer.setUp(mVideoUrl, 2, mVideoTitle);
        // The listener is static, so this activity gets events from any JZ player until another
        // listener is set.
        JZVideoPlayerStandard.setJzUserAction(this);
        mPlayer.fullscreenButton.setVisibility(View.GONE);
        mPlayer.backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                VideoPlayActivity.this.onBackPressed();
            }
        });

        if (mAutoPlay)
            mPlayer.startVideo();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Only a player past preparing and not in error is paused; idle, preparing and error
        // states are left alone.
        if (isVideoPlaying())
            JZVideoPlayer.goOnPlayOnPause();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (isVideoPlaying())
            JZVideoPlayer.goOnPlayOnResume();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        JZVideoPlayer.releaseAllVideos();
        super.onDestroy();
    }

    private boolean isVideoPlaying()
    {
        // Each of the four excluded states counts as not playing; every other state counts as
        // playing.
        return mPlayer.currentState != JZVideoPlayer.CURRENT_STATE_NORMAL
                && mPlayer.currentState != JZVideoPlayer.CURRENT_STATE_PREPARING
                && mPlayer.currentState != JZVideoPlayer.CURRENT_STATE_PREPARING_CHANGING_URL
                && mPlayer.currentState != JZVideoPlayer.CURRENT_STATE_ERROR;
    }

    @Override
    public void onEvent(int type, Object url, int screen, Object... objects)
    {
        // Only natural completion is handled; every other user action is ignored.
        if (type == JZUserAction.ON_AUTO_COMPLETE) {
            restartForCompletion();
        }
    }

    /**
     * Finishing and restarting with autoplay off returns the player to its thumbnail state.
     * overridePendingTransition(0, 0) removes the swap animation.
     */
    private void restartForCompletion()
    {
        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.putExtra(KEY_URL_VIDEO, mVideoUrl)
                .putExtra(KEY_URL_THUMB, mThumbUrl)
                .putExtra(KEY_TITLE, mVideoTitle)
                .putExtra(KEY_AUTO_PLAY, false);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

}
