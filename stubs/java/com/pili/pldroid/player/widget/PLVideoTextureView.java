// Stand-in for PLDroidPlayer's PLVideoTextureView (com.pili.pldroid.player.widget): plays a video
// path or stream URL through the platform's android.widget.VideoView held inside this frame,
// which keeps the video's own aspect ratio, and reports state, completion and errors in the
// PLDroid shapes.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PlayerState;

/**
 * Plays the given path through the inner platform view and keeps a PlayerState that the platform's
 * prepared, completion and error callbacks move along. A prepare timeout from the AVOptions ends
 * with error code -2. Unlike PLDroidPlayer, the display aspect ratio here is only stored.
 */
public class PLVideoTextureView extends FrameLayout {
    public static final int ASPECT_RATIO_PAVED_PARENT = 2;

    private final VideoView video;
    private PlayerState state = PlayerState.IDLE;
    private boolean wantPlay;
    private int aspectRatio;
    private AVOptions options = new AVOptions();
    private View bufferingIndicator;
    private IMediaController controller;
    private PLOnCompletionListener completionListener;
    private PLOnErrorListener errorListener;

    private final Runnable prepareTimeout = new Runnable() {
        @Override
        public void run() {
            if (state == PlayerState.PREPARING) {
                video.stopPlayback();
                fail(-2);
            }
        }
    };

    public PLVideoTextureView(Context context) {
        this(context, null);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        video = new VideoView(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                removeCallbacks(prepareTimeout);
                state = wantPlay ? PlayerState.PLAYING : PlayerState.PREPARED;
                showBuffering(false);
            }
        });
        video.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    showBuffering(what == MediaPlayer.MEDIA_INFO_BUFFERING_START);
                }
                return false;
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state = PlayerState.COMPLETED;
                wantPlay = false;
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            }
        });
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return fail(extra == MediaPlayer.MEDIA_ERROR_IO ? -3 : extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT ? -4 : -2);
            }
        });
    }

    private boolean fail(int code) {
        removeCallbacks(prepareTimeout);
        state = PlayerState.ERROR;
        wantPlay = false;
        showBuffering(false);
        // An unhandled error is still taken as handled here, so the platform shows no dialog.
        if (errorListener != null) {
            errorListener.onError(code);
        }
        return true;
    }

    private void showBuffering(boolean show) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setAVOptions(AVOptions options) {
        this.options = options == null ? new AVOptions() : options;
    }

    /**
     * The mode is only stored and read back; it never reaches the inner view, so
     * ASPECT_RATIO_PAVED_PARENT does not stretch the picture to fill the frame as it does in
     * PLDroidPlayer.
     */
    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
    }

    public int getDisplayAspectRatio() {
        return aspectRatio;
    }

    public void setBufferingIndicator(View indicator) {
        bufferingIndicator = indicator;
    }

    public void setMediaController(IMediaController controller) {
        this.controller = controller;
        if (controller != null) {
            controller.setMediaPlayer(video);
            controller.setAnchorView(this);
        }
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        errorListener = listener;
    }

    public void setVideoPath(String path) {
        removeCallbacks(prepareTimeout);
        state = PlayerState.PREPARING;
        showBuffering(true);
        video.setVideoPath(path);
        int timeout = options.getInteger(AVOptions.KEY_PREPARE_TIMEOUT, 0);
        if (timeout > 0) {
            postDelayed(prepareTimeout, timeout);
        }
    }

    public void start() {
        wantPlay = true;
        video.start();
        if (state != PlayerState.PREPARING && state != PlayerState.IDLE && state != PlayerState.ERROR) {
            state = PlayerState.PLAYING;
        }
    }

    public void pause() {
        wantPlay = false;
        video.pause();
        if (state == PlayerState.PLAYING) {
            state = PlayerState.PAUSED;
        }
    }

    public void stopPlayback() {
        removeCallbacks(prepareTimeout);
        wantPlay = false;
        video.stopPlayback();
        state = PlayerState.IDLE;
        showBuffering(false);
    }

    public boolean isPlaying() {
        return video.isPlaying();
    }

    public PlayerState getPlayerState() {
        return state;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (controller != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (controller.isShowing()) {
                controller.hide();
            } else {
                controller.show();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
