/*
 * Signs in as a teacher and drives the album screens. The title image opens a dialog whose first
 * entry starts the new-album form. Tapping a grid item opens an album dialog whose update button
 * starts the rename form. save fills a form's name, saves it, waits for the form to finish, opens
 * the list the form starts and waits until that list shows the name.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.renlario.im.R;
import com.renlario.im.app.control.DialogAlbum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The growth albums: one made (新建相册), then renamed (修改); the album list shows each. */
@RunWith(RobolectricTestRunner.class)
public class GrowthVideoActivityTest {

    /**
     * Serves both forms, since each has album_edit_name and title_right and starts the album list
     * when saved; that intent is read from the form's shadow.
     */
    private static GrowthVideoActivity save(BaseActivity form, String name) {
        form.<EditText>findViewById(R.id.album_edit_name).setText(name);
        form.findViewById(R.id.title_right).performClick();
        waitFor(form::isFinishing);
        GrowthVideoActivity list = OldScreens.open(GrowthVideoActivity.class, shadowOf(form).getNextStartedActivity());
        OldScreens.waitShows(list, name);
        return list;
    }

    @Test
    public void teacherMakesAndRenamesAnAlbum() {
        OldScreens.login("13800000002", "teacher123");
        GrowthVideoActivity albums = OldScreens.open(GrowthVideoActivity.class);
        albums.findViewById(R.id.view_title_img_right).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_model_body)).getChildAt(0).performClick(); // 新建相册
        albums = save(OldScreens.open(NewAlbumActivity.class, shadowOf(albums).getNextStartedActivity()), "春游");
        GridView grid = albums.findViewById(R.id.album_list_gridview);
        // Taps the first album, the one just made.
        grid.performItemClick(null, 0, 0);
        ((DialogAlbum) ShadowDialog.getLatestDialog()).getBtnUpdate().performClick();
        UpdateAlbumActivity update = OldScreens.open(UpdateAlbumActivity.class, shadowOf(albums).getNextStartedActivity());
        // The returned list is not used, because save itself waits until the new name shows.
        save(update, "秋游");
    }
}
