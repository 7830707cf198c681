package com.renlario.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** Helpers for the tests: the stand-in backend and waiting for the app's asynchronous requests. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Starts the stand-in backend, its store back at the seed data, so each test starts from it.
     * The tests share one Robolectric sandbox (none changes its configuration), so one stand-in
     * serves them all.
     */
    public static void startServer() {
        server.BackendServer.start();
        server.BackendServer.reset();
    }

    /** Forgets a singleton (its static "instance"): it lives as long as the process, which all the tests share, holding the first test's context. */
    public static void forgetInstance(Class<?> singleton) {
        try {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The list measured and laid out 480 x 4000, as a screen would (Robolectric lays out none): its rows are then its children. */
    public static RecyclerView layOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    /** The laid-out row of a list whose text view id shows text, or null. */
    public static View row(RecyclerView rv, int id, String text) {
        layOut(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(id);
            if (tv != null && text.equals(tv.getText().toString())) return rv.getChildAt(i);
        }
        return null;
    }

    /** Runs the main looper (once there is one: not before a class's tests), its clock moving on 100 ms a turn, until the condition holds (15 s at the most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            if (Looper.getMainLooper() != null) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /**
     * On a comment screen that shows one comment: a reply to it, then a plain comment, while the
     * stand-in keeps each comment sent to path but answers it success without the new comment.
     */
    public static void replyThenCommentAnsweredWithoutData(Activity detail, String path, String reply, String plain) {
        Map<String, BackendServer.Handler> routes = ReflectionHelpers.getStaticField(BackendServer.class, "ROUTES");
        BackendServer.Handler comment = routes.get(path);
        BackendServer.route(path, p -> { comment.handle(p); return BackendServer.ok("评论成功", ""); });
        try {
            ListView comments = detail.findViewById(R.id.comment_list);
            comments.getAdapter().getView(0, null, comments).findViewById(R.id.comment_item).performClick();
            EditText input = detail.findViewById(R.id.album_comment_content_et);
            input.setText(reply);
            detail.findViewById(R.id.album_comment_send_btn).performClick();
            TextView count = detail.findViewById(R.id.tv_comment_num);
            waitFor(() -> "2".equals(count.getText().toString()));
            input.setText(plain);
            detail.findViewById(R.id.album_comment_send_btn).performClick();
            waitFor(() -> "3".equals(count.getText().toString()));
        } finally {
            BackendServer.route(path, comment);
        }
    }
}
