/*
 * Base for Notifiy implementations: it keeps the SnsService it was built with and looks up the
 * system NotificationManager from it once, then hands both to subclasses through getters.
 */
package com.renlario.im.app;

import android.app.NotificationManager;
import android.content.Context;

import com.renlario.im.op.service.SnsService;

public abstract class AbstractNotifiy implements Notifiy {
    private SnsService service;
    private NotificationManager notificationManager;
    
    public AbstractNotifiy(SnsService context) {
        this.service = context;
        // Looked up only here, so every later getNotificationManager call returns this same
        // instance.
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    
    public NotificationManager getNotificationManager() {
        return notificationManager;
    }
    
    public SnsService getService() {
        return service;
    }

}
