package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.LoginActivityTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Opening the older screens in tests: logged in, through the host, with their callers' extras. */
final class OldScreens {
    private OldScreens() { }

    /** Logged in, with a mounted SD card of room enough (the older screens check it before loading). */
    static void login(String phone, String password) {
        TestSupport.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        LoginActivityTest.login(phone, password);
        waitFor(() -> phone.equals(app.getUserInfoVo().getPhone()));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** A growth record of a child written today by a user, through the older API; waits until the stand-in keeps it. */
    static void grow(String uid, String sid, String type, String name) {
        int before = server.BackendServer.db().getJSONArray("oldGrowths") == null ? 0 : server.BackendServer.db().getJSONArray("oldGrowths").size();
        new com.renlario.im.app.api.BusinessApi().addGrowAction(uid, sid, type, "1", "0", null, null, name, name, null, new com.renlario.im.app.api.PanLvApi.ClientAjaxCallback());
        waitFor(() -> server.BackendServer.db().getJSONArray("oldGrowths") != null && server.BackendServer.db().getJSONArray("oldGrowths").size() > before);
    }

    /** The rows of a list, less its header and footer views, once the stand-in has filled it. */
    static int rows(ListView list) {
        waitFor(() -> list.getAdapter() != null && shown(list) > 0);
        return shown(list);
    }

    /** The rows a list shows now, less its header and footer views. */
    static int shown(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A text of row i of a list. */
    static String text(ListView list, int i, int id) {
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The texts of a view of each row of a list, in order, each followed by "|". */
    static String texts(ListView list, int id) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) s.append(text(list, i, id)).append('|');
        return s.toString();
    }

    /** The circle screens (activity_main) pulled down 90 px and let go: the header pads by a third of the pull while the circle keeps its place, and both are back once the refresh ends. */
    static void pullToRefresh(Activity a) {
        ListView list = a.findViewById(R.id.list);
        View header = list.getAdapter().getView(0, null, list);
        ImageView circle = a.findViewById(R.id.circle);
        a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 90, 0));
        assertEquals(30, header.getPaddingTop());
        assertEquals(0, header.getPaddingTop() + ((ViewGroup.MarginLayoutParams) circle.getLayoutParams()).topMargin);
        a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 90, 0));
        waitFor(() -> circle.getAnimation() == null); // stops turning on the refresh's last step
        assertEquals(0, header.getPaddingTop());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) circle.getLayoutParams()).topMargin);
    }

    /** Waits until a text shows in the screen: in a view, or in a row its lists make. */
    static void waitShows(Activity a, String text) {
        waitFor(() -> shows(a.getWindow().getDecorView(), text));
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            Adapter ad = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; i < ad.getCount(); i++) if (shows(ad.getView(i, null, (ViewGroup) v), text)) return true;
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
