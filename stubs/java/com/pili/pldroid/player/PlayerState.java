// Stand-in for PLDroidPlayer's PlayerState (com.pili.pldroid.player): what a player is doing.
package com.pili.pldroid.player;

public enum PlayerState {
    IDLE, PREPARING, PREPARED, PLAYING, PAUSED, COMPLETED, ERROR
}
