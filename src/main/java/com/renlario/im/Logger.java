/*
 * Wraps android.util.Log so that output appears only when BuildConfig.DEBUG is true, and splits
 * long messages into pieces of at most LOG_MAX_LENGTH characters so that each piece is logged in
 * full. Each public method repeats the same gate and split at a different Log level; the overloads
 * that take a Throwable pass it along with every piece.
 */
package com.renlario.im;

public class Logger {

    /**
     * Chunk size in characters; a message of exactly this length or shorter is logged in a single
     * call.
     */
    private static int LOG_MAX_LENGTH = 2000;

    public static void v(String TAG, String msg) {
        // DEBUG is false in this build, so every method here returns without logging.
        if (BuildConfig.DEBUG) {
            // msg is read before the try, so a null msg throws NullPointerException whenever DEBUG
            // is true.
            if (msg.length() > LOG_MAX_LENGTH) {
                // Any exception while splitting ends the loop silently: pieces already logged
                // stay, and the rest are dropped.
                try {
                    // count is the number of full chunks, and the loop runs count+1 times to pick
                    // up the remainder; e.g. length 4500 gives count 2 and pieces [0,2000),
                    // [2000,4000), [4000,4500), while length 4000 logs an empty last piece.
                    for (int i = 0, count = msg.length() / LOG_MAX_LENGTH; i <= count; i++) {
                        // The end index is capped at msg.length(), so the last substring never
                        // overruns the message.
                        android.util.Log.v(TAG, msg.substring(i * LOG_MAX_LENGTH, (1 + i) * LOG_MAX_LENGTH < msg.length() ? (1 + i) * LOG_MAX_LENGTH : msg.length()));
                    }
                } catch (Exception x) {
                }
            } else {
                android.util.Log.v(TAG, msg);
            }
        }
    }

    public static void d(String TAG, String msg) {
        if (BuildConfig.DEBUG) {
            if (msg.length() > LOG_MAX_LENGTH) {
                try {
                    for (int i = 0, count = msg.length() / LOG_MAX_LENGTH; i <= count; i++) {
                        android.util.Log.d(TAG, msg.substring(i * LOG_MAX_LENGTH, (1 + i) * LOG_MAX_LENGTH < msg.length() ? (1 + i) * LOG_MAX_LENGTH : msg.length()));
                    }
                } catch (Exception x) {
                }
            } else {
                android.util.Log.d(TAG, msg);
            }
        }
    }

    public static void d(String TAG, String msg, Throwable tr) {
        if (BuildConfig.DEBUG) {
            if (msg.length() > LOG_MAX_LENGTH) {
                try {
                    for (int i = 0, count = msg.length() / LOG_MAX_LENGTH; i <= count; i++) {
                        // tr goes with every piece, so its stack trace is printed once per piece.
                        android.util.Log.d(TAG, msg.substring(i * LOG_MAX_LENGTH, (1 + i) * LOG_MAX_LENGTH < msg.length() ? (1 + i) * LOG_MAX_LENGTH : msg.length()), tr);
                    }
                } catch (Exception x) {
                }
            } else {
                android.util.Log.d(TAG, msg, tr);
            }
        }
    }

    public static void e(String TAG, String msg) {
        if (BuildConfig.DEBUG) {
            if (msg.length() > LOG_MAX_LENGTH) {
                try {
                    for (int i = 0, count = msg.length() / LOG_MAX_LENGTH; i <= count; i++) {
                        android.util.Log.e(TAG, msg.substring(i * LOG_MAX_LENGTH, (1 + i) * LOG_MAX_LENGTH < msg.length() ? (1 + i) * LOG_MAX_LENGTH : msg.length()));
                    }
                } catch (Exception x) {
                }
            } else {
                android.util.Log.e(TAG, msg);
            }
        }
    }

    public static void e(String TAG, String msg, Throwable tr) {
        if (BuildConfig.DEBUG) {
            if (msg.length() > LOG_MAX_LENGTH) {
                try {
                    for (int i = 0, count = msg.length() / LOG_MAX_LENGTH; i <= count; i++) {
                        android.util.Log.e(TAG, msg.substring(i * LOG_MAX_LENGTH, (1 + i) * LOG_MAX_LENGTH < msg.length() ? (1 + i) * LOG_MAX_LENGTH : msg.length()), tr);
                    }
                } catch (Exception x) {
                }
            } else {
                android.util.Log.e(TAG, msg, tr);
            }
        }
    }

    public static void i(String TAG, String msg) {
        if (BuildConfig.DEBUG) {
            if (msg.length() > LOG_MAX_LENGTH) {
                try {
                    for (int i = 0, count = msg.length() / LOG_MAX_LENGTH; i <= count; i++) {

                        // Same split as the other levels, wrapped across two lines.
                        android.util.Log.i(TAG, msg.substring(i * LOG_MAX_LENGTH
                                , (1 + i) * LOG_MAX_LENGTH < msg.length() ? (1 + i) * LOG_MAX_LENGTH : msg.length()));
                    }
                } catch (Exception x) {
                }
            } else {
                android.util.Log.i(TAG, msg);
            }
        }
    }

    public static void w(String TAG, String msg) {
        if (BuildConfig.DEBUG) {
            if (msg.length() > LOG_MAX_LENGTH) {
                try {
                    for (int i = 0, count = msg.length() / LOG_MAX_LENGTH; i <= count; i++) {
                        android.util.Log.w(TAG, msg.substring(i * LOG_MAX_LENGTH, (1 + i) * LOG_MAX_LENGTH < msg.length() ? (1 + i) * LOG_MAX_LENGTH : msg.length()));
                    }
                } catch (Exception x) {
                }
            } else {
                android.util.Log.w(TAG, msg);
            }
        }
    }
    


}
