package com.renlario.im.app.ui;

import static com.renlario.im.app.ui.OldScreens.open;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.AdapterView;

import com.renlario.im.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Probe3Test {
    static void dump(View v, StringBuilder sb) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) sb.append("{list ").append(((AdapterView<?>) v).getAdapter().getCount()).append('}');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb);
    }
    static void probe(String who, Class<? extends Activity> c, Intent i) {
        try {
            Activity a = open(c, i);
            long e = System.currentTimeMillis() + 2500; while (System.currentTimeMillis() < e) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); try { Thread.sleep(20); } catch (InterruptedException x) { } }
            StringBuilder sb = new StringBuilder(); dump(a.getWindow().getDecorView(), sb);
            System.out.println("PROBE " + who + " OK " + sb);
        } catch (Throwable t) {
            System.out.println("PROBE " + who + " FAIL " + t);
            t.printStackTrace(System.out);
        }
    }
    @Test
    public void probe() {
        OldScreens.login("13800000002", "teacher123");
        probe("MyWebView", MyWebView.class, new Intent().putExtra("url", "http://localhost/x").putExtra("title", "积分抽奖"));
        probe("NewWriteLog", NewWriteLogActivity.class, new Intent());
        probe("GrowthShow", GrowthShowActivity.class, new Intent());
        probe("AttStat", AttendanceStatisticsActivity.class, new Intent());
        probe("Competion", CompetionAtcivity.class, new Intent());
        probe("Pay", PayActivity.class, new Intent());
        probe("FriendsGrowth", FriendsGrowthShowActivity.class, new Intent().putExtra("sid", "1"));
    }
}
