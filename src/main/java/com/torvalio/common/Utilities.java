/*
 * Miscellaneous helpers: dash-free UUIDs, Java serialization to and from byte arrays, and opening
 * a banner target either in the in-app web view or as an activity found by class name. The
 * serialization helpers return null instead of throwing. jumpToDetailOf is an instance method
 * reached through the lazily created singleton.
 */
package com.torvalio.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renlario.im.Logger;
import com.renlario.im.ui.TXWebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.UUID;

/**
 * 杂项工具：UUID、对象序列化、跳转到应用内的详情页
 */
public class Utilities {
    private static final String APP_PACKAGE = "com.renlario.im";
    private static Utilities instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized Utilities getInstance() {
        if (instance == null) {
            instance = new Utilities();
        }
        return instance;
    }

    /**
     * A random UUID without dashes, 32 hex characters.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Java serialization of the object graph; null for null input or when writing fails, e.g. when
     * a field is not serializable.
     */
    public static byte[] serialize(Serializable object) {
        if (object == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            // Closing flushes the object stream into bos, which must happen before its bytes are
            // taken.
            oos.close();
            return bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The object written by serialize, null for null or unreadable bytes.
     */
    public static Object deserialize(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            Object object = ois.readObject();
            ois.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens what a banner names: a web address in the web view, or an app screen such as
     * "ui.teach.science.ScienceDetailActivity?id=3" (class under com.renlario.im, or a full class
     * name), started with each query parameter as a String extra. A screen that doesn't exist is
     * ignored.
     */
    public void jumpToDetailOf(Context context, String target) {
        if (context == null || TextUtils.isEmpty(target)) {
            return;
        }
        Intent intent;
        // Only the http and https prefixes count as web addresses; anything else is read as a
        // class name.
        if (target.startsWith("http://") || target.startsWith("https://")) {
            intent = new Intent(context, TXWebView.class);
            intent.putExtra("url", target);
        } else {
            int q = target.indexOf('?');
            String name = q < 0 ? target : target.substring(0, q);
            intent = new Intent();
            // For example, "ui.teach.X" becomes "com.renlario.im.ui.teach.X", while a name that
            // already starts with "com.renlario.im." is kept as it is.
            intent.setClassName(context, name.startsWith(APP_PACKAGE + ".") ? name : APP_PACKAGE + "." + name);
            if (q >= 0) {
                // The made-up scheme and host give the Uri a hierarchical form, so its query
                // parser can split "?id=3&t=a" into id and t; each value arrives as a String.
                Uri uri = Uri.parse("app://detail/" + target.substring(q));
                for (String key : uri.getQueryParameterNames()) {
                    intent.putExtra(key, uri.getQueryParameter(key));
                }
            }
            // Checked only for app screens, so an unknown class is logged and dropped instead of
            // failing in startActivity; web intents skip this check.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                Logger.w("Utilities", "no screen for " + target);
                return;
            }
        }
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
