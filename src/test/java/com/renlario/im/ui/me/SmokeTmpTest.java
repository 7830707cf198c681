package com.renlario.im.ui.me;

import android.app.Activity;
import android.content.Intent;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.LoginActivityTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.nio.file.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTmpTest {
    @Test
    public void all() throws Exception {
        TestSupport.startServer();
        Activity l = LoginActivityTest.login(System.getProperty("ph", "13800000001"), System.getProperty("pw", "parent123"));
        TestSupport.waitFor(l::isFinishing);
        for (String n : Files.readAllLines(Paths.get("/tmp/me-acts.txt"))) {
            if (n.isEmpty()) continue;
            try {
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(n);
                Activity a = Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
                for (int i = 0; i < 20; i++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(50); }
                System.out.println("SMOKE OK " + n);
            } catch (Throwable t) {
                Throwable r = t; while (r.getCause() != null) r = r.getCause();
                StackTraceElement at = null;
                for (StackTraceElement e : r.getStackTrace()) if (e.getClassName().startsWith("com.renlario")) { at = e; break; }
                System.out.println("SMOKE FAIL " + n + " : " + r + " @ " + at);
            }
        }
    }
}
