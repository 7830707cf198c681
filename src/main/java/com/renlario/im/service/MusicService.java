/*
 * Plays a list of StoryVo audio items through one MediaPlayer and is driven by startService
 * intents. Each intent carries either a whole list or a single StoryVo. If that differs from what
 * is loaded, it replaces the list and starts again from index 0; otherwise it toggles between
 * pause and resume. Each item is prepared asynchronously: onPrepared starts it, onCompletion moves
 * to the next item or stops the service, and onError broadcasts and stops for most errors. Every
 * broadcast carries the current list and index under KEY_STORY_PLAY_LIST and KEY_CUR_POSITION.
 */
package com.renlario.im.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.widget.Toast;

import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.vo.StoryVo;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 故事播放服务
 */

public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    /**
     * Created in onCreate and set to null in onDestroy. Every prepare, completion and error
     * callback of this player comes back to this service.
     */
    private MediaPlayer mPlayer;
    /**
     * Replaced by the list deserialized from the start intent when a reload happens, so it is not
     * always the ArrayList created in onCreate.
     */
    private List<StoryVo> mPlayList;
    /**
     * Index into mPlayList of the item being prepared or played. It is reset to 0 on reload and
     * incremented in onCompletion.
     */
    private int mCurPosition;
    /**
     * Used both as the extra key the service reads from its start intent and as the key in every
     * broadcast it sends.
     */
    public static final String KEY_STORY_PLAY_LIST = "storyPlayList";
    /**
     * Broadcast actions sent out by this service to report playback state.
     */
    public static final String ACTION_START_PLAY = "intent.action.ACTION_START_PLAY";
    public static final String KEY_CUR_POSITION = "curPosition";
    public static final String ACTION_COMPLETE_PLAY = "intent.action.ACTION_COMPLETE_PLAY";
    public static final String ACTION_ON_ERROR = "intent.action.ACTION_ON_ERROR";
    public static final String ACTION_CONTINUE_TO_PLAY = "intent.action.ACTION_CONTINUE_TO_PLAY";
    public static final String ACTION_PAUSE_PLAY = "intent.action.ACTION_PAUSE_PLAY";

    public MusicService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 初始化一些数据
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(MusicService.this);
        mPlayer.setOnErrorListener(MusicService.this);
        mPlayer.setOnCompletionListener(MusicService.this);

        mPlayList = new ArrayList<>();
        mCurPosition = 0;

        Logger.d("xdyLog.Show", "MusicService onCreate called:" + mPlayer);

    }

    //onCreate --> onStartCommand to start or pause the mPlayer;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // An absent extra, or one that is neither a List nor a StoryVo, leaves reLoad at 0, so
            // the call just toggles pause or resume.
            Serializable playList = intent.getSerializableExtra(KEY_STORY_PLAY_LIST);
            int reLoad = 0;
            if (playList instanceof List<?>) {
                List<StoryVo> templist = (List<StoryVo>) playList;
                // A reload happens only if the incoming list has an element not found in the
                // current one. For example, current [A,B,C] with incoming [C,A] or [] toggles
                // playback instead of reloading.
                if (!mPlayList.containsAll(templist)) {
                    mPlayList = templist;
                    reLoad = 1;
                } else {
                    reLoad = 0;
                }

            } else if (playList instanceof StoryVo) {
                // With exactly one item loaded, it is replaced only when unequal. With zero or
                // several loaded, the list is always cleared and reloaded, even if it already
                // contains this item.
                if (mPlayList.size() == 1) {
                    StoryVo temp = (StoryVo) playList;
                    if (!mPlayList.contains(temp)) {
                        mPlayList.set(0, temp);
                        reLoad = 1;
                    } else {
                        //当前以在播放列表中
                        reLoad = 0;
                    }
                } else {
                    mPlayList.clear();
                    mPlayList.add((StoryVo) playList);
                    reLoad = 1;
                }
            }
            if (reLoad == 1) {
                // A reload always starts from the first item, whatever was playing before.
                mCurPosition = 0;
                preparePlayer(mCurPosition);
            } else {
                //当前播放器在播放则暂停，否则继续播放
                String action = "";
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    action = ACTION_PAUSE_PLAY;
                } else {
                    mPlayer.start();
                    action = ACTION_CONTINUE_TO_PLAY;
                }
                //广播播放状态
                Intent pauseStartIntent = new Intent(action);
                // The list and index are sent so receivers can tell which item was paused or
                // resumed.
                pauseStartIntent.putExtra(KEY_STORY_PLAY_LIST, (Serializable) mPlayList);
                pauseStartIntent.putExtra(KEY_CUR_POSITION, mCurPosition);
                sendBroadcast(pauseStartIntent);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 准备播放器
     */
    private void preparePlayer(int index) {
        //播放位置有效
        if (index >= 0 && index <= mPlayList.size() - 1) {
            // setDataSource is only valid on an idle player, so reset is needed before reusing a
            // player that has already played an item.
            mPlayer.reset();
            try {
                StoryVo vo = mPlayList.get(index);
                mPlayer.setDataSource(vo.getAttachUrl());
                // Returns at once; playback begins in onPrepared, or onError is called if
                // preparation fails.
                mPlayer.prepareAsync();
                Toast.makeText(MusicService.this, "准备播放" + vo.getTitle(), Toast.LENGTH_SHORT).show();
                Logger.d("xdyLog.Show", "共" + mPlayList.size() + "首" + " 准备播放第" + index + "首：" + mPlayList.get(index));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 释放资源
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("xdyLog.Show", "MusicService onDestroy called");
        // Frees the native player. Any later call on mPlayer would throw a NullPointerException.
        mPlayer.release();
        mPlayer = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * 准备之后开始播放
     *
     * @param mp
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts the prepared item, then announces ACTION_START_PLAY with the current index.
        mp.start();
        Intent startIntent = new Intent(ACTION_START_PLAY);
        startIntent.putExtra(KEY_STORY_PLAY_LIST, (Serializable) mPlayList);
        startIntent.putExtra(KEY_CUR_POSITION, mCurPosition);
        sendBroadcast(startIntent);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Intent errorIntent = new Intent(ACTION_ON_ERROR);
        errorIntent.putExtra(KEY_STORY_PLAY_LIST, (Serializable) mPlayList);
        errorIntent.putExtra(KEY_CUR_POSITION, mCurPosition);
        // Read before the switch so the item's title can go into the error toast.
        StoryVo tempVo = mPlayList.get(mCurPosition);
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN: {
                String whatMsg = "Unspecified media player error, extra:";
                // For MEDIA_ERROR_IO and unlisted extras, it toasts, stops the service, broadcasts
                // and returns true. For MALFORMED, UNSUPPORTED and TIMED_OUT it only logs and
                // returns false, so MediaPlayer then calls onCompletion, which moves on to the
                // next item or finishes.
                switch (extra) {
                    case MediaPlayer.MEDIA_ERROR_IO:
                        whatMsg += " File or network related operation errors";
                        Toast.makeText(MusicService.this,
                                getString(R.string.media_error, tempVo.getTitle(), what, extra),
                                Toast.LENGTH_SHORT).show();
                        stopSelf();
                        sendBroadcast(errorIntent);
                        return true;
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        whatMsg += " Bitstream is not conforming to the related coding standard or file spec";
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        whatMsg += " Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature";
                        break;
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        whatMsg += " Some operation takes too long to complete";
                        break;
                    default:
                        Toast.makeText(MusicService.this,
                                getString(R.string.media_error, tempVo.getTitle(), what, extra),
                                Toast.LENGTH_SHORT).show();
                        stopSelf();
                        sendBroadcast(errorIntent);
                        return true;
                }
                Logger.d("xdyLog.Show", "onError called, what: " + whatMsg);
                return false;
            }
            // Server died: it broadcasts and stops without a toast. Returning true keeps
            // onCompletion from being called.
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED: {
                sendBroadcast(errorIntent);
                stopSelf();
                return true;
            }
            default:
                Toast.makeText(MusicService.this,
                        getString(R.string.media_error, tempVo.getTitle(), what, extra),
                        Toast.LENGTH_SHORT).show();
                stopSelf();
                sendBroadcast(errorIntent);
                return true;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Intent completeIntent = new Intent(ACTION_COMPLETE_PLAY);
        completeIntent.putExtra(KEY_STORY_PLAY_LIST, (Serializable) mPlayList);
        // The index is put in before the increment below, so receivers get the index of the item
        // that just finished.
        completeIntent.putExtra(KEY_CUR_POSITION, mCurPosition);
        //单曲播放情况下
        if (mPlayList.size() == 1) {
            Logger.d("xdyLog.Show", mPlayList.get(0) + " 播放完毕");
            sendBroadcast(completeIntent);
            stopSelf();
        }
        //连续播放
        else {
            // For example, with three items, finishing index 0 prepares index 1. After index 2 the
            // index becomes 3, which is greater than 2, so the service broadcasts completion and
            // stops.
            mCurPosition++;
            if (mCurPosition > mPlayList.size() - 1) {
                Logger.d("xdyLog.Show", mCurPosition + "首歌播放完毕");
                //all of the songs are played.notify and stop service
                sendBroadcast(completeIntent);
                stopSelf();
            } else {
                preparePlayer(mCurPosition);
            }
        }
    }
}
