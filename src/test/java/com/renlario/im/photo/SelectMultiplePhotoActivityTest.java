/*
 * Drives the photo picker against a fake media store registered for the MediaStore authority, then
 * walks its two-step flow: the album list fills from the store's rows, tapping an album adds its
 * photo grid beside the list, back removes the grid and discards the selection, and the confirm
 * button returns the picked photos as a serializable list. The title text is the state checked at
 * each step, switching between the album prompt and a running count of selected photos.
 */
package com.renlario.im.photo;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.photo.bean.PhotoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The photo picker as the schedule editor opens it (one photo at most): the device's albums, one album's photos, the pick returned. */
@RunWith(RobolectricTestRunner.class)
public class SelectMultiplePhotoActivityTest {

    /** The device's media store: two photos in Camera, one in Screenshots, newest first. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers every non-thumbnail query with the same three rows, ignoring selection and sort
         * order; addRow needs one value per requested column, so the rows fit only a three-column
         * projection read as id, path and album name.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            // Thumbnail queries get an empty cursor with the asked columns, so no photo has a
            // thumbnail.
            if (uri.getPath().contains("thumbnails")) return c;
            // Camera's two rows are split by a Screenshots row; grouping them by album gives two
            // albums, Camera first with 2 photos, a.jpg then b.jpg.
            c.addRow(new Object[] {1, "/sdcard/DCIM/Camera/a.jpg", "Camera"});
            c.addRow(new Object[] {2, "/sdcard/Pictures/Screenshots/s.jpg", "Screenshots"});
            c.addRow(new Object[] {3, "/sdcard/DCIM/Camera/b.jpg", "Camera"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void picksOnePhotoOfAnAlbum() {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With maxpicsize 1, a second tap on a photo is refused, as checked near the end.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectMultiplePhotoActivity.class).putExtra("count", 0).putExtra("maxpicsize", 1);
        SelectMultiplePhotoActivity picker = Robolectric.buildActivity(SelectMultiplePhotoActivity.class, intent).setup().get();
        TextView title = picker.findViewById(R.id.title);
        assertEquals("请选择相册", title.getText().toString());
        ViewGroup body = picker.findViewById(R.id.body);
        AdapterView<?> albums = (AdapterView<?>) body.getChildAt(0);
        waitFor(() -> albums.getAdapter().getCount() == 2);
        View camera = albums.getAdapter().getView(0, null, albums);
        assertEquals("Camera（2）", ((TextView) ((ViewGroup) camera).getChildAt(1)).getText().toString());

        // Idling the main looper lets the album tap add the photo grid as the body's second child
        // before it is read.
        albums.performItemClick(camera, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("已选择0张", title.getText().toString());
        ((AdapterView<?>) body.getChildAt(1)).performItemClick(null, 0, 0);
        assertEquals("已选择1张", title.getText().toString());
        picker.findViewById(R.id.title_back).performClick(); // back to the albums: the pick is dropped
        ShadowLooper.idleMainLooper();
        assertEquals("请选择相册", title.getText().toString());
        assertEquals(1, body.getChildCount());
        assertEquals(View.VISIBLE, albums.getVisibility());

        // Re-opening the same album shows zero selected, proving the earlier pick was dropped
        // rather than kept.
        albums.performItemClick(camera, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("已选择0张", title.getText().toString());
        AdapterView<?> photos = (AdapterView<?>) body.getChildAt(1);
        assertEquals(2, photos.getAdapter().getCount());
        // Position 1 is b.jpg, the second Camera row in the store's order.
        photos.performItemClick(null, 1, 1);
        assertEquals("已选择1张", title.getText().toString());
        // The second pick is refused with a toast naming the limit and the count stays 1, so the
        // result below holds only b.jpg.
        photos.performItemClick(null, 0, 0);
        assertEquals("最多只能选择1张", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.title_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        @SuppressWarnings("unchecked")
        List<PhotoInfo> picked = (List<PhotoInfo>) shadowOf(picker).getResultIntent().getSerializableExtra("ImageList");
        assertEquals(1, picked.size());
        assertEquals("/sdcard/DCIM/Camera/b.jpg", picked.get(0).getPath_absolute());
    }
}
