package com.renlario.im.ui.home;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.ChildrenListActivity;
import com.renlario.im.ui.ClassListActivity;
import com.renlario.im.ui.LoginActivityTest;
import com.renlario.im.ui.TXWebView;
import com.renlario.im.ui.teach.MyTeach;
import com.renlario.im.ui.teach.live.LiveActivity;
import com.renlario.im.vo.FuncInfoVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/** Each role's home menu: every entry it lists opens its screen (through the child or class picker where it asks one). */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    private Intent next() {
        waitFor(() -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    /** The screen an entry ends at, the first child or class picked where a picker opens and stays. */
    private String opens(Intent started) {
        Class<? extends Activity> picker = started.getComponent().getClassName().equals(ChildrenListActivity.class.getName()) ? ChildrenListActivity.class
                : started.getComponent().getClassName().equals(ClassListActivity.class.getName()) ? ClassListActivity.class : null;
        if (picker == null) return started.getComponent().getClassName();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(picker, started).create();
        if (!c.get().isFinishing()) {
            GridView grid = c.start().postCreate(null).resume().get().findViewById(R.id.gridView);
            grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageView).performClick();
        }
        return opens(next());
    }

    @Test
    public void everyRolesMenuEntriesOpen() {
        for (String[] role : new String[][] {{"13800000001", "parent123", "DZ,SP,WJDC,JCSJ"}, {"13800000002", "teacher123", "DM,GZHB,SP,WJDC,JCSJ,DZ"},
                {"13800000003", "head123", "GZHB,SP,WJDC,JCSJ,DZ"}}) {
            waitFor(LoginActivityTest.login(role[0], role[1])::isFinishing);
            app.clearNextStartedActivities();
            GridView menu = Robolectric.buildActivity(MyHome.class).setup().get().findViewById(R.id.chart_face_gv);
            List<String> codes = new ArrayList<>();
            for (int i = 0; i < menu.getAdapter().getCount(); i++) codes.add(((FuncInfoVo) menu.getAdapter().getItem(i)).getCode());
            for (String code : role[2].split(",")) assertTrue(role[1] + " " + code, codes.contains(code));
            for (int i = 0; i < codes.size(); i++) {
                if (codes.get(i).equals("QB") || codes.get(i).equals("SPJK") && role[1].startsWith("parent")) continue; // expands the grid; a paid entry
                menu.performItemClick(null, i, i);
                assertTrue(codes.get(i), opens(next()).endsWith("Activity")); // a screen, not a closed entry's toast
            }
            MyTeach teach = Robolectric.buildActivity(MyTeach.class).setup().get();
            for (int tile : new int[] {R.id.teach_layout32, R.id.teach_layout33}) { // live lessons, the library
                teach.findViewById(tile).performClick();
                assertEquals(tile == R.id.teach_layout32 ? LiveActivity.class.getName() : TXWebView.class.getName(), opens(next()));
            }
        }
    }
}
