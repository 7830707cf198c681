/*
 * Drives one teacher flow from start to end. It opens the growth albums, picks an entry from the
 * menu dialog and opens the new-album screen from the intent that entry started. It checks that
 * saving without a photo is refused, then feeds a written JPEG back as the picker's result, saves,
 * and reopens album 1 in the gallery to find the upload first. Each screen is opened from the
 * intent the previous one started, so the steps must run in this order.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.renlario.im.R;
import com.renlario.im.photo.SelectMultiplePhotoActivity;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.ui.home.classhow.GalleryActivity;
import com.renlario.im.vo.AlbumVo;
import com.renlario.im.vo.home.classhow.PhotoListVo;
import com.torvalio.widget.grid.XStaggeredGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** A photo added to a class album from the growth record's albums (添加照片): picked, uploaded, and shown in the album. */
@RunWith(RobolectricTestRunner.class)
public class NewAlbumActivityTest {

    @Test
    public void teacherAddsAPhotoToAnAlbum() throws Exception {
        OldScreens.login("13800000002", "teacher123");
        GrowthVideoActivity albums = OldScreens.open(GrowthVideoActivity.class);
        // The right title image opens a dialog whose body holds the menu choices; the child at
        // index 1 of that body is the one clicked next.
        albums.findViewById(R.id.view_title_img_right).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_model_body)).getChildAt(1).performClick(); // 添加照片
        NewAlbumActivity add = OldScreens.open(NewAlbumActivity.class, shadowOf(albums).getNextStartedActivity());
        Spinner album = add.findViewById(R.id.album_spinner);
        // The album spinner is filled from a request, so its selection stays null until the reply
        // arrives.
        waitFor(() -> album.getSelectedItem() != null);
        assertEquals("六一儿童节", ((AlbumVo) album.getSelectedItem()).getAlbumName());
        // Saving now, with no picture chosen, raises the warning toast checked on the next line.
        add.findViewById(R.id.title_right).performClick();
        assertEquals("你还未添加图片", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.album_img_recover).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(SelectMultiplePhotoActivity.class.getName(), pick.getComponent().getClassName());
        // An 8 by 6 JPEG is written to the app cache so the upload reads an actual file; that
        // width and height reappear in the query of the uploaded URL asserted at the end.
        File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "swing.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out); }
        PhotoInfo photo = new PhotoInfo();
        photo.setPath_absolute(jpg.getPath());
        // The picker's result is delivered straight through the shadow, with the photo list under
        // the ImageList extra, as if SelectMultiplePhotoActivity had returned RESULT_OK.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("ImageList", new ArrayList<>(List.of(photo))));
        add.findViewById(R.id.title_right).performClick();
        // Saving uploads the photo and then finishes the screen; waiting on isFinishing keeps the
        // next-started check from running too early.
        waitFor(add::isFinishing);
        assertEquals(GrowthVideoActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        GalleryActivity gallery = OldScreens.open(GalleryActivity.class, GalleryActivity.getStartIntent(add, false, "1")); // the album, reopened
        XStaggeredGridView grid = gallery.findViewById(R.id.xsgv_classhow);
        // Album 1 must hold two items after the upload, and item 0 must be the new photo.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertTrue(((PhotoListVo) grid.getAdapter().getItem(0)).getPhotoUrl().endsWith("/FileServer/upload/7000.jpg?width=8&height=6")); // the picked photo, uploaded
    }
}
