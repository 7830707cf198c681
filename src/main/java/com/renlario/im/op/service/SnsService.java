package com.renlario.im.op.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service of a signed-in user's message connection: IndexTabActivity starts it, a
 * sign-out stops it. The connection itself (XmppManager) is not in the build yet, so the service
 * only runs while started.
 */
public class SnsService extends Service {

    public static void actionStopService(Context context) {
        context.stopService(new Intent(context, SnsService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
