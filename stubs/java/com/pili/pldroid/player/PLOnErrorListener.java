// Stand-in for PLDroidPlayer's PLOnErrorListener (com.pili.pldroid.player). Codes as the callers
// read them: -2 the stream could not be opened, -3 network IO error, -4 read timed out. Returns
// true when the error is handled.
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    boolean onError(int errorCode);
}
