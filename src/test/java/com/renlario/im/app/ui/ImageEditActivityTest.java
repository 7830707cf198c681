package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.renlario.im.R;
import com.renlario.im.app.action.ImageEditAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The image editor: a photo opened, its crop tool started with it, the crop applied and handed back; its direction tool turns it left. */
@RunWith(RobolectricTestRunner.class)
public class ImageEditActivityTest {

    /** The editor's tool of that index, started with a photo of the parent's. */
    private static Intent tool(int index) throws Exception {
        OldScreens.login("13800000001", "parent123");
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageEditActivity edit = OldScreens.open(ImageEditActivity.class, new Intent().putExtra("image_data", photo.getPath()).putExtra("image_pos", 0));
        GridView tools = edit.findViewById(R.id.grdvw_index);
        Intent[] started = new Intent[1];
        waitFor(() -> { // a tap while the photo still loads only tells the user to wait
            tools.performItemClick(null, index, index);
            return (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
        });
        return started[0];
    }

    /** 左转: the picture's top edge, left to right, then runs upwards. */
    @Test
    public void parentTurnsAPhotoLeft() throws Exception {
        ImageDirectionActivity dir = OldScreens.open(ImageDirectionActivity.class, tool(1));
        waitFor(() -> dir.background != null);
        dir.findViewById(R.id.btn_direction_left).performClick();
        float[] topEdge = {0, 0, 200, 0};
        ((ImageView) ((ViewGroup) dir.findViewById(R.id.imgvw_background)).getChildAt(0)).getImageMatrix().mapPoints(topEdge);
        assertTrue(topEdge[3] < topEdge[1]);
        assertFalse(topEdge[2] - topEdge[0] > 1);
    }

    @Test
    public void parentCropsAPhoto() throws Exception {
        Intent crop = tool(2);
        assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());

        ImageCropActivity c = OldScreens.open(ImageCropActivity.class, crop);
        waitFor(() -> c.background != null);
        c.getBtnTitleRight().performClick();
        waitFor(c::isFinishing);
        assertEquals(ImageEditAction.OTHER_RESULT, shadowOf(c).getResultCode());
        assertTrue(new File(shadowOf(c).getResultIntent().getStringExtra("EDIT_DATA")).exists());
    }
}
