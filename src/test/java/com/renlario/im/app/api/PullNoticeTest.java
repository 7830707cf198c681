/*
 * Checks notices through PullNotice and BusinessApi against BackendServer: pulled notices reach
 * the callback as a list of NewNoticeVo and are stored in FinalDb only once, only the headmaster
 * may publish a school notice, and a class notice reaches only that class. Each test logs in
 * through LoginActivityTest.login, waits until the application's user info shows that phone, and
 * builds a BaseActivity to give the requests their context and database.
 */
package com.renlario.im.app.api;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renlario.im.MyApplication;
import com.renlario.im.TestSupport;
import com.renlario.im.app.api.callback.IHttpObjectResult;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.ui.LoginActivityTest;
import com.renlario.im.vo.NewNoticeVo;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The older screens' notices: PanLvApi to the stand-in, kept in and read from FinalDb. */
@RunWith(RobolectricTestRunner.class)
public class PullNoticeTest {
    /**
     * onSuccess adds the result object and onFalse the string "false"; pull waits for the first
     * entry and returns it.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.startServer();
        server.BackendServer.reset();
    }

    /**
     * Waits on the phone because each account here has its own; a fresh activity is built for each
     * login.
     */
    private BaseActivity loginAs(String phone, String password) {
        LoginActivityTest.login(phone, password);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        waitFor(() -> phone.equals(app.getUserInfoVo().getPhone()));
        return Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    private List<NewNoticeVo> pull(BaseActivity activity) {
        // Cleared so that the wait sees only this pull's answer and not one left from an earlier
        // pull.
        results.clear();
        new PullNotice(activity, 1, "1", new IHttpObjectResult() {
            @Override public void onSuccess(Object object) { results.add(object); }
            @Override public void onFalse() { results.add("false"); }
        }).getNoticeHis(true);
        waitFor(() -> !results.isEmpty());
        return (List<NewNoticeVo>) results.get(0);
    }

    @Test
    public void pulledNoticesAreKeptAndReadFromTheDatabase() {
        BaseActivity activity = loginAs("13800000001", "parent123");
        List<NewNoticeVo> notices = pull(activity);
        assertEquals(1, notices.size());
        assertEquals("开学通知", notices.get(0).getTitle());
        assertEquals(26, notices.get(0).getType());
        // pulled again: the same notice is not stored twice
        pull(activity);
        // Counts rows with noticeId 5001 straight from the table, so a second stored copy of the
        // notice would give 2.
        assertEquals(1, activity.getFinalDb().findDbModelListBySQL("select * from " + FinalDb.tableName(NewNoticeVo.class) + " where noticeId=?", "5001").size());
    }

    @Test
    public void headmasterSendsANoticeThatIsPulledAndAParentMayNot() {
        BaseActivity head = loginAs("13800000003", "head123");
        List<String> answers = new ArrayList<>();
        // The headmaster publishes; onFinish collects the answer so that the pull below runs only
        // after the server has kept the notice.
        new BusinessApi().addGovernmentNotice("", 0, "1", "春游", "1", "带水壶", null, "http://www.school.example/n", // to no one named: the school
                new BaseClientAjaxCallback(head, false) {
                    @Override public void onFinish(String t) { answers.add(t); }
                });
        waitFor(() -> !answers.isEmpty());
        List<NewNoticeVo> notices = pull(head);
        assertEquals("春游", notices.get(0).getTitle());

        BaseActivity parent = loginAs("13800000001", "parent123");
        answers.clear();
        // A parent makes the same call: onFinish gets null, which String.valueOf turns into
        // "null", a toast reports the refusal, and the pull afterwards shows that nothing was
        // kept.
        new BusinessApi().addGovernmentNotice("", 0, "1", "假通知", "1", "", "11", "", new BaseClientAjaxCallback(parent, false) {
            @Override public void onFinish(String t) { answers.add(String.valueOf(t)); }
        });
        waitFor(() -> !answers.isEmpty());
        assertEquals("null", answers.get(0));
        assertEquals("没有发布权限", ShadowToast.getTextOfLatestToast());
        assertTrue(pull(parent).stream().noneMatch(n -> "假通知".equals(n.getTitle())));
    }

    /** A notice to class 12 (中一班): a parent with a child there pulls it, the teacher of class 11 doesn't. */
    @Test
    public void aClassNoticeReachesThatClassOnly() {
        loginAs("13800000003", "head123");
        List<String> answers = new ArrayList<>();
        // The headmaster pushes a notice to class "12"; the wait ensures the server has it before
        // either pull.
        new BusinessApi().phonePushAction("3001", "1", "12", null, null, "2", "1", "中一班明天郊游", null, 0, new PanLvApi.ClientAjaxCallback() {
            @Override public void onSuccess(String t) { answers.add(t); }
        });
        waitFor(() -> !answers.isEmpty());
        // Each loginAs switches the user, so the first pull runs as the parent and the second as
        // the class-11 teacher.
        assertTrue(pull(loginAs("13800000001", "parent123")).stream().anyMatch(n -> "中一班明天郊游".equals(n.getTitle())));
        assertTrue(pull(loginAs("13800000002", "teacher123")).stream().noneMatch(n -> "中一班明天郊游".equals(n.getTitle())));
    }
}
