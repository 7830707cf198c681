package com.renlario.im.app.ui;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OldRestSmokeTest {
    @Test public void smoke() {
        OldScreens.login("13800000001", "parent123");
        Class<?>[] cs = {ContactActivity.class, FindActivity.class, GrowthVideoActivity.class, HappyGardenActivity.class, MyClass.class, NewAlbumActivity.class, NewFriendActivity.class, ParentsOrTeachersActivity.class, PlayListActivity.class, PlayMyActivity.class, PlayShareFriendListActivity.class, TogetherPlayActivity.class, UpdateAlbumActivity.class, WonderfulMomentsActivity.class, WonderfulMomentsSearchActivity.class, PlayActivityOrStrategy.class, PlayDetailActivity.class, TegetherPlayDetailActicity.class};
        StringBuilder sb = new StringBuilder();
        for (Class<?> c : cs) {
            try { OldScreens.open((Class<Activity>) c); sb.append("OK ").append(c.getSimpleName()).append('\n'); }
            catch (Throwable t) { sb.append("FAIL ").append(c.getSimpleName()).append(": ").append(t).append(" @ ").append(t.getStackTrace().length > 0 ? t.getStackTrace()[0] : "").append('\n');
              Throwable r = t; while (r.getCause() != null) r = r.getCause(); sb.append("   root: ").append(r).append(" @ ").append(r.getStackTrace().length>0?r.getStackTrace()[0]:"").append('\n'); }
        }
        System.out.println("SMOKE\n" + sb);
    }
}
