/*
 * Shows a pushed system notice's text and clears that notice when the user leaves. init reads the
 * text and the stored notification id from the launching intent, fills the text view and sizes the
 * tag image from the display size. The close button and the back key both end in onBackPressed,
 * which deletes the stored PushSystemNotifyVo row with that id and cancels the status-bar
 * notification.
 */
package com.renlario.im.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalio.common.AdjustViewUtil;
import com.renlario.im.R;
import com.renlario.im.op.service.receiver.SystemNotify;
import com.renlario.im.op.vo.PushSystemNotifyVo;

import org.xutils.DbManager;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ad)
public class AdActivity extends BaseActivity {

    /**
     * Intent extra keys a launcher sets: the text to show and the id of the stored notification
     * row that is deleted on exit.
     */
    public static final String EXTRAL_TEXT = "EXTRAL_TEXT";
    public static final String EXTRAL_ID = "EXTRAL_ID";
    @ViewInject(R.id.txtvw_ad_content)
    private TextView txtvw_ad_content;
    @ViewInject(R.id.imgbtn_close)
    private ImageButton imgbtn_close;
    @ViewInject(R.id.imgvw_tag)
    private ImageView imgvw_tag;
    private String content;
    private String notifyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit();
        init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        DbManager db = getDB();
        try {
            // Each cleanup step has its own try, so a failing delete still lets the status-bar
            // notification be cancelled.
            db.deleteById(PushSystemNotifyVo.class, notifyId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(SystemNotify.SYS_NOTIFY_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        Intent intent = getIntent();
        content = intent.getStringExtra(EXTRAL_TEXT);
        notifyId = intent.getStringExtra(EXTRAL_ID);
        txtvw_ad_content.setText(content);

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // The tag image gets two thirds of the display width and one third of its height, with
        // integer division; a 1080x1920 display gives 720x640.
        AdjustViewUtil.adjustViewWidthHeigth(imgvw_tag, width * 2 / 3, height / 3);

        imgbtn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through onBackPressed gives the close button the same database and
                // notification cleanup as the back key.
                onBackPressed();
            }
        });
    }

}
