package com.renlario.im.op.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.renlario.im.MyApplication;
import com.renlario.im.vo.UserInfoVo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Background service of a signed-in user's message connection: IndexTabActivity starts it, a
 * sign-out stops it. It holds the XmppManager of the signed-in user (user id and password), whose
 * tasks run one at a time on the service's executor (TaskSubmitter) and are counted (TaskTracker).
 */
public class SnsService extends Service {
    private ExecutorService executorService;
    private TaskSubmitter taskSubmitter;
    private TaskTracker taskTracker;
    private XmppManager xmppManager;
    private boolean isReconnection;
    /** The XmppManager of the service running for the signed-in user; the chat screens send over it. */
    private static XmppManager running;

    @Override
    public void onCreate() {
        super.onCreate();
        executorService = Executors.newSingleThreadExecutor();
        taskSubmitter = new TaskSubmitter();
        taskTracker = new TaskTracker();
    }

    public static void actionStopService(Context context) {
        context.stopService(new Intent(context, SnsService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UserInfoVo user = getUserInfoVo();
        if (xmppManager == null && user != null && !TextUtils.isEmpty(user.getUid()) && !"0".equals(user.getUid())) {
            xmppManager = new XmppManager(this, user.getUid(), user.getUid(), user.getPassword(), (MyApplication) getApplication());
            running = xmppManager;
            saveXmppType(XmppTypeManager.XmppType.XMPP_STATE_START);
            xmppManager.connect();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (xmppManager != null) {
            if (running == xmppManager) running = null;
            xmppManager.disconnect();
            xmppManager = null;
        }
        executorService.shutdown();
        super.onDestroy();
    }

    public XmppManager getXmppManager() {
        return xmppManager;
    }

    /** The signed-in user's XmppManager, or null when no service runs for one. */
    public static XmppManager getRunningXmppManager() {
        return running;
    }

    public UserInfoVo getUserInfoVo() {
        return ((MyApplication) getApplication()).getUserInfoVo();
    }

    public void saveXmppType(String type) {
        new XmppTypeManager(this).saveXmppType(type);
    }

    public boolean GetIsReconnection() {
        return isReconnection;
    }

    public void SetIsReconnection(boolean isReconnection) {
        this.isReconnection = isReconnection;
    }

    public TaskSubmitter getTaskSubmitter() {
        return taskSubmitter;
    }

    public TaskTracker getTaskTracker() {
        return taskTracker;
    }

    /** Runs the connection's tasks on the service's executor; none once the service is stopping. */
    public class TaskSubmitter {
        public Future<?> submit(Runnable task) {
            if (executorService.isTerminated() || executorService.isShutdown() || task == null) {
                return null;
            }
            return executorService.submit(task);
        }
    }

    /** Counts the connection's tasks queued or running. */
    public static class TaskTracker {
        public int count;

        public synchronized void increase() {
            count++;
        }

        public synchronized void decrease() {
            count--;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
