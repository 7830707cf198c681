/*
 * Logs a parent in through the full login flow and opens the photo-frame template screen for a
 * child id. It waits for two templates and for a cell's picture to load. Then it picks the second
 * template, confirms, and checks that the test backend stored its model id.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.app.control.PromptDialog;
import com.renlario.im.ui.LoginActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older photo-frame screen: templates from the stand-in, one chosen for a child and kept. */
@RunWith(RobolectricTestRunner.class)
public class SecletModelActivityTest {
    /**
     * Starts the test backend and resets its data so each test begins from the seed.
     */
    @Before
    public void setUp() {
        TestSupport.startServer();
        server.BackendServer.reset();
    }

    @Test
    public void parentChoosesATemplateForAChild() {
        LoginActivityTest.login("13800000001", "parent123");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Login finishes in the background, so this waits until the app holds the user with that
        // phone before the screen is built.
        waitFor(() -> app.getUserInfoVo() != null && "13800000001".equals(app.getUserInfoVo().getPhone()));
        SecletModelActivity a = Robolectric.buildActivity(SecletModelActivity.class,
                new Intent(app, SecletModelActivity.class).putExtra("sid", "101")).setup().get();
        GridView grid = a.findViewById(R.id.album_list_gridview);
        // The grid's adapter is set and filled after a background load, so both are polled.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // each cell shows its template's picture (60 pixels wide), not the placeholder
        ImageView cell = grid.getAdapter().getView(1, null, grid).findViewById(R.id.select_model_img);
        // A width of 60 tells the downloaded picture apart from the placeholder.
        waitFor(() -> cell.getDrawable() != null && cell.getDrawable().getIntrinsicWidth() == 60);

        grid.performItemClick(null, 1, 1);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // A list dialog may appear after the tap; if one is showing, its first item is taken,
        // otherwise the flow goes straight on to the prompt.
        if (chooser != null && chooser.isShowing()) shadowOf(chooser).clickOnItem(0);
        ((PromptDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject kept = server.BackendServer.db().getJSONArray("oldPicModels").getJSONObject(0);
        // The second cell is template 72, so the record stored must carry that id.
        assertEquals("72", kept.getString("modelId"));
    }
}
