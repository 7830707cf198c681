/*
 * Receives push messages as JSON, drops those whose time is more than thirty days old, and queues
 * the rest for a single background worker that handles them in arrival order. The worker decodes
 * each push's content, saves a typed record to the current user's database, posts a tray
 * notification through SystemNotify and, for ad pushes, opens AdActivity on the main thread.
 * notifyMessage and the worker share the queue under lock. A CloseRunnable on the main looper ends
 * the worker once it has been idle, and the next push cancels pending closes or starts a new
 * worker.
 */
package com.renlario.im.op.service.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvalio.common.FormatUtil;
import com.torvalio.db.XUtilsDbFactory;
import com.renlario.im.Logger;
import com.renlario.im.command.TranscodingUtil;
import com.renlario.im.op.service.XmppManager;
import com.renlario.im.op.vo.NotifyVo;
import com.renlario.im.op.vo.PushChargeVo;
import com.renlario.im.op.vo.PushNotifyVo;
import com.renlario.im.op.vo.PushParentWarnVo;
import com.renlario.im.op.vo.PushRecipeVo;
import com.renlario.im.op.vo.PushRegistrationVo;
import com.renlario.im.op.vo.PushSystemNotifyVo;
import com.renlario.im.op.vo.PushTeachCommentVo;
import com.renlario.im.ui.AdActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 *  这里受理系统推送相关的消息
 *
 */
public class NotifySystemMessage {

    private static final String TAG = "xdyLog.XMPP.NotifySystemMessage";

    /**
     * Guards notifyVos, which is filled by the caller of notifyMessage and drained by the worker
     * thread.
     */
    private Object lock = new Object();
    private List<NotifyVo> notifyVos = new ArrayList<>();

    /**
     * Set by CloseRunnable and finalize and read by the worker loop; each new worker resets it to
     * false when it starts.
     */
    private volatile boolean isStop = false;

    /**
     * Null means no worker is running. CloseRunnable clears it, and a worker leaves its loop once
     * this no longer refers to itself.
     */
    private volatile DelayThread delayThread;
    /**
     * Bound to the main looper, so CloseRunnable and the AdActivity launch run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private CloseRunnable closeRunnable = new CloseRunnable();


    private SystemNotify systemNotify;

    private XmppManager xmppManager;
    private DbManager dbManager;

    /**
     * 1000L makes the product a long: 2,592,000,000 ms is thirty days, which would exceed the int
     * range.
     */
    private static final long MONTIME = 1000L * 60 * 60 * 24 * 30;

    /**
     * SystemNotify is built once here. dbManager is opened again for every push in handleNotifyVo.
     */
    public NotifySystemMessage(XmppManager xmppManager) {

        this.xmppManager = xmppManager;
        systemNotify = new SystemNotify(xmppManager.getSnsService());
    }

    private boolean isContinue(String time){

        // Right-pads the string to 13 characters with zeros. For example, "1600000000" becomes
        // "1600000000000", which is the original value times 1000. Strings of 13 or more
        // characters are left unchanged, and a null time becomes "null000000000", which fails to
        // parse.
        long _time = Long.parseLong(String.format("%-13s", time).replace(" ", "0"));

        long a = System.currentTimeMillis() - _time;

        Logger.i(TAG,a +":"+MONTIME);

        // A push exactly MONTIME old is still accepted; only an older one is rejected.
        if(a > MONTIME){
            return false;
        } else {
            return true;
        }
    }

    public void notifyMessage(String msg) {

        Logger.d(TAG, "收到推送：" + msg);

        // Any failure here, such as bad JSON or an unparsable time, is printed and the push is
        // dropped without being queued.
        try {
            JSONObject o = JSON.parseObject(msg);
            NotifyVo vo = JSON.toJavaObject(o, NotifyVo.class);


            if(!isContinue(vo.getTime())){
                return;
            }

            synchronized (lock){
                notifyVos.add(vo);
            }
            // Removes every close that an idle worker has posted, so a running worker is not
            // cleared while this new item waits in the queue.
            handler.removeCallbacks(closeRunnable);

            // A worker starts only when none exists, either on the first push or after
            // CloseRunnable has cleared the field.
            if (delayThread == null) {
                delayThread = new DelayThread();
                delayThread.start();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 开始系统推送信息的处理，分类之后，存数据库，显示，发通知
    private void handleNotifyVo(NotifyVo notifyVo) throws DbException {

        // The user type is read fresh for each push. Several cases below act only when it is "2".
        final String type = xmppManager.getSnsService()
                .getUserInfoVo().getType();

        Logger.v(TAG, "推送类型type:" + notifyVo.getType() + " usertype:" + type);

        // The database is opened for the user info current at handling time, so records land in
        // that user's database.
        dbManager = XUtilsDbFactory.createFinalDb(xmppManager.getSnsService(),
                xmppManager.getSnsService().getUserInfoVo());

        // Cases that handle a push store this decoded text back into notifyVo. Types with no case
        // keep their original content and produce no record or notification.
        String content = TranscodingUtil.showData(notifyVo.getContent());
        // TEACH_MESSAGE, TEACHER_NOTIFY, FRIEND_COMMENT and CLASS_COMMENT have no case here and
        // fall to default.
        switch (notifyVo.getType()) {
            case NotifyType.COOK_BOOKERS:
                if (type.equals("2")) {
                    notifyVo.setContent(content);

                    // The content is a JSON array. Only its first recipe is saved, and its school
                    // id becomes the typeId. An empty array saves nothing and shows no
                    // notification.
                    List<PushRecipeVo> list = JSON.parseArray(content, PushRecipeVo.class);
                    if (list.size() > 0) {
                        PushRecipeVo voRecipeVo = list.get(0);
                        dbManager.saveOrUpdate(voRecipeVo);
                        notifyVo.setTypeId(voRecipeVo.getSchoolId());
                        systemNotify.notify(notifyVo);
                    }

                }

                break;
            case NotifyType.COMMENT_INFO:// 评论信息
                if (type.equals("2")) {
                    notifyVo.setContent(content);
                    PushTeachCommentVo vo = JSON.toJavaObject(JSON.parseObject(content), PushTeachCommentVo.class);
                    dbManager.saveOrUpdate(vo);
                    systemNotify.notify(notifyVo);
                }
                break;
            case NotifyType.PUSH_NOTIFY: {
                notifyVo.setContent(content);
                PushNotifyVo vo = JSON.toJavaObject(JSON.parseObject(content), PushNotifyVo.class);
                dbManager.saveOrUpdate(vo);
                systemNotify.notify(notifyVo);
                break;
            }
            case NotifyType.PUSH_CHARGE:
                if (type.equals("2")) {
                    notifyVo.setContent(content);
                    PushChargeVo vo = JSON.toJavaObject(JSON.parseObject(content), PushChargeVo.class);
                    dbManager.saveOrUpdate(vo);
                    systemNotify.notify(notifyVo);
                }
                break;
            // These two types only notify; nothing is stored.
            case NotifyType.PUSH_WDF_SEC:
            case NotifyType.PUSH_CLASS_SHOW:
                notifyVo.setContent(content);
                systemNotify.notify(notifyVo);
                break;
            case NotifyType.PARENT_WARN:// 家长提醒
                if (type.equals("2") || type.equals("1")) {

                    notifyVo.setContent(content);

                    PushParentWarnVo vo = JSON.toJavaObject(JSON.parseObject(content), PushParentWarnVo.class);

                    dbManager.saveOrUpdate(vo);

                    systemNotify.notify(notifyVo);

                }
                break;

            case NotifyType.CHECK_NOTICE:// 审批通知
                notifyVo.setContent(content);
                // The record is built from the envelope's id, type and time rather than parsed
                // from the content. The time is converted to a formatted date string.
                PushSystemNotifyVo systemNotifyVo = new PushSystemNotifyVo();
                systemNotifyVo.setNotifyId(notifyVo.getId() + "");
                systemNotifyVo.setContent(content);
                systemNotifyVo.setTime(FormatUtil.longToDate(notifyVo.getTime(), "yyyy-MM-dd HH:mm:ss"));
                systemNotifyVo.setType(notifyVo.getType() + "");
                dbManager.saveOrUpdate(systemNotifyVo);

                systemNotify.notify(notifyVo);
                break;
            case NotifyType.AD_NOTICE: // 广告
                notifyVo.setContent(content);
                // These final copies are what the anonymous Runnable below captures.
                final String finalContent = content;
                final String notifyIdString = notifyVo.getId() + "";
                PushSystemNotifyVo pushSystemNotifyVo = new PushSystemNotifyVo();
                pushSystemNotifyVo.setNotifyId(notifyIdString);
                pushSystemNotifyVo.setContent(content);
                pushSystemNotifyVo.setTime(FormatUtil.longToDate(notifyVo.getTime(), "yyyy-MM-dd HH:mm:ss"));
                pushSystemNotifyVo.setType(notifyVo.getType() + "");
                // The launch is only queued on the main thread, so the save and notification below
                // go ahead without waiting for it. FLAG_ACTIVITY_NEW_TASK is required because the
                // activity is started from a service context rather than an activity.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 跳到广告界面
                        Context context = xmppManager.getSnsService();
                        Intent intent = new Intent(context, AdActivity.class);
                        intent.putExtra("EXTRAL_TEXT", finalContent);
                        intent.putExtra("EXTRAL_ID", notifyIdString);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });

                // Ad and approval pushes are stored as the same PushSystemNotifyVo kind, keyed by
                // the envelope id.
                dbManager.saveOrUpdate(pushSystemNotifyVo);

                systemNotify.notify(notifyVo);
                break;

            case NotifyType.PICK_UP_INFO:// 接送信息
                if (type.equals("2")) {
                    notifyVo.setContent(content);
                    PushRegistrationVo vo = JSON.toJavaObject(JSON.parseObject(content), PushRegistrationVo.class);
                    // The registration record takes the envelope id as its infoId.
                    vo.setInfoId(notifyVo.getId() + "");
                    dbManager.saveOrUpdate(vo);
                    systemNotify.notify(notifyVo);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Handles queued pushes one at a time, sleeping 400 ms between them. When the queue is empty
     * it schedules a close in 5 s and looks at the queue again every 400 ms.
     */
    private class DelayThread extends Thread {
        @Override
        public void run() {
            // This reset keeps a worker that is started after a close from stopping at once.
            isStop = false;

            while (!isStop && delayThread == this) {
                // The unlocked size check is only a quick test. The locked isEmpty check is what
                // makes the remove(0) below valid.
                while (notifyVos.size() > 0) {
                    NotifyVo notifyVo;
                    synchronized (lock) {
                        if (notifyVos.isEmpty()) {
                            break;
                        }
                        notifyVo = notifyVos.remove(0);
                    }
                    try {
                        handleNotifyVo(notifyVo);
                        // If handleNotifyVo throws, this pause is skipped. The push was already
                        // removed from the queue, so it is not retried.
                        Thread.sleep(400);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // 设置5秒的延迟，有新消息来时重置倒计时
                handler.postDelayed(closeRunnable, 5 * 1000);
                // 每400毫秒再看一次队列，不空转
                try {
                    // Interruption is ignored; the loop re-checks isStop and delayThread in any
                    // case. Each idle pass posts another close, but removeCallbacks clears them
                    // all. With no new push, the earliest close fires about 5 s after the queue
                    // first ran empty.
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                }
            }
        }
    }


    /**
     * Runs on the main thread. The worker sees these writes at its next loop check, within about
     * 400 ms, and exits. The next push then starts a fresh worker.
     */
    private class CloseRunnable implements Runnable {
        @Override
        public void run() {
            isStop = true;
            delayThread = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Pending closes are dropped and isStop is set, so a worker still looping exits at its
        // next check.
        handler.removeCallbacks(closeRunnable);
        isStop = true;
        super.finalize();
    }
}
