package server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.renlario.im.TestSupport;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OldTests1ScratchTest {
    static final List<String> ACTS = Collections.synchronizedList(new ArrayList<>());
    static String dump(android.view.View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0) b.append("|").append(((android.widget.TextView) v).getText());
        if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) v).getAdapter() != null) {
            android.widget.Adapter ad = ((android.widget.AdapterView<?>) v).getAdapter();
            b.append(" {" + ad.getCount() + " rows:");
            for (int i = 0; i < ad.getCount(); i++) try { b.append(dump(ad.getView(i, null, (android.view.ViewGroup) v))); } catch (Throwable t) { b.append("!" + t); }
            b.append("}");
        }
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(dump(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
    @Test
    public void triage() throws Exception {
        TestSupport.startServer();
        for (String path : new String[] {"/chat/index.php/business/Index/action", "/chatting/index.php/business/Index/action",
                "/chatting/index.php/newbusiness/Index/action", "/xinochatting/index.php/newbusiness/Index/action",
                "/xinochatting/index.php/sundry/Index/action", "/xinochatting/index.php/user/Index/action",
                "/chat/index.php/user/Index/action", "/xinochatting/index.php/friend/Index/action",
                "/xinochatting/index.php/userinfo/Index/action"}) {
            BackendServer.route(path, p -> { ACTS.add(p.get("action") + (OldRoutes.ACTIONS.containsKey(p.get("action")) ? "" : "(MISSING)")); return OldRoutes.action(p); });
        }
        String who = System.getProperty("who", "13800000001:parent123").toString();
        StringBuilder out = new StringBuilder();
        for (String n : Files.readAllLines(Paths.get(System.getProperty("list", "/tmp/oldtests1-ok.txt")))) {
            com.renlario.im.app.ui.OldScreensAccess.login(who.split(":")[0], who.split(":")[1]);
            ACTS.clear();
            String r;
            try {
                Class<? extends android.app.Activity> c = (Class) Class.forName("com.renlario.im.app.ui." + n);
                android.app.Activity act = Robolectric.buildActivity(c).setup().get();
                for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20); }
                r = "OK " + dump(act.getWindow().getDecorView());
            } catch (Throwable t) {
                Throwable c = t; while (c.getCause() != null) c = c.getCause();
                StackTraceElement at = null; for (StackTraceElement e : c.getStackTrace()) if (e.getClassName().startsWith("com.renlario")) { at = e; break; }
                r = "FAIL " + c + " @ " + at;
            }
            out.append(n).append(": ").append(r).append(" ").append(ACTS).append('\n');
            System.err.println("TRIAGE " + n + ": " + r + " " + ACTS);
        }
        Files.writeString(Paths.get("/tmp/oldtests1-triage.txt"), out);
    }
}
