// Stand-in for PLDroidPlayer's IMediaController (com.pili.pldroid.player): playback controls that
// a PLVideoTextureView drives and shows on touch.
package com.pili.pldroid.player;

import android.view.View;
import android.widget.MediaController.MediaPlayerControl;

public interface IMediaController {
    void setMediaPlayer(MediaPlayerControl player);

    void setAnchorView(View anchor);

    void show();

    void hide();

    boolean isShowing();
}
