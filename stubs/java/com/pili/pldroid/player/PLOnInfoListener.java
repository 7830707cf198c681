// Stand-in for PLDroidPlayer's PLOnInfoListener (com.pili.pldroid.player): player info events.
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    void onInfo(int what, int extra);
}
