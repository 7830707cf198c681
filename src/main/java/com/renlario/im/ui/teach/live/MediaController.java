package com.renlario.im.ui.teach.live;

import android.app.Activity;
import android.content.Context;

import com.pili.pldroid.player.IMediaController;

/**
 * The play/pause and seek bar over the on-demand player. authority, attendeeToken and freeTime
 * (seconds a viewer without authority may watch) describe the viewer's rights to paid lessons;
 * the player stand-in has no paid content, so they are not enforced.
 */
public class MediaController extends android.widget.MediaController implements IMediaController {

    public MediaController(Context context, boolean useFastForward, boolean disableProgress, String authority,
                           String attendeeToken, int freeTime, Activity activity) {
        super(context, useFastForward);
    }
}
