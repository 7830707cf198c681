// Stand-in for afinal's view injection (afinal is not served): sets each @ViewInject field of an
// activity (or of any object over a root view) to the view of its id, and wires the named click
// handlers.
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Only static injection helpers exist here. Afinal's FinalActivity is an Activity subclass that
 * injects its own fields once its content view is set, so an activity cannot extend this class the
 * way it could extend afinal's.
 */
public final class FinalActivity {
    private FinalActivity() { }

    public static void initInjectedView(Activity activity) {
        initInjectedView(activity, activity.getWindow().getDecorView());
    }

    public static void initInjectedView(final Object target, View root) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.getName().startsWith("android.")) break;
            for (Field f : c.getDeclaredFields()) {
                ViewInject vi = f.getAnnotation(ViewInject.class);
                if (vi == null) continue;
                View v = root.findViewById(vi.id());
                if (v == null) continue;
                try {
                    f.setAccessible(true);
                    f.set(target, v);
                } catch (Exception e) {
                    throw new IllegalStateException("cannot inject " + f, e);
                }
                if (!vi.click().isEmpty()) v.setOnClickListener(x -> call(target, vi.click(), new Class<?>[]{View.class}, x));
                if (!vi.longClick().isEmpty()) v.setOnLongClickListener(x -> Boolean.TRUE.equals(call(target, vi.longClick(), new Class<?>[]{View.class}, x)));
                if (!vi.itemClick().isEmpty() && v instanceof AbsListView)
                    ((AbsListView) v).setOnItemClickListener((p, x, pos, id) -> call(target, vi.itemClick(),
                            new Class<?>[]{AdapterView.class, View.class, int.class, long.class}, p, x, pos, id));
                if (!vi.itemLongClick().isEmpty() && v instanceof AbsListView)
                    ((AbsListView) v).setOnItemLongClickListener((p, x, pos, id) -> Boolean.TRUE.equals(call(target, vi.itemLongClick(),
                            new Class<?>[]{AdapterView.class, View.class, int.class, long.class}, p, x, pos, id)));
            }
        }
    }

    private static Object call(Object target, String name, Class<?>[] types, Object... args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, types);
                m.setAccessible(true);
                return m.invoke(target, args);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("no method " + name + " in " + target.getClass());
    }
}
