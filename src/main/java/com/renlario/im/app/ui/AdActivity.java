/*
 * Screen that plays a notification sound and shows text passed in the EXTRAL_TEXT extra. onCreate
 * sizes the image from the display and copies the sound asset into the cache once. onResume then
 * replays that file and reads the text from the current intent, which onNewIntent swaps so a
 * reused instance shows the new text. Leaving through back or the close button marks matching
 * "nofinish" records as "finish" in the local database.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.app.SystemNotifiy;
import com.renlario.im.command.AdjustViewUtil;
import com.renlario.im.command.Command;
import com.renlario.im.command.StreamTool;
import com.renlario.im.vo.NotifiyVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class AdActivity extends BaseActivity {
	public final static String EXTRAL_TEXT = "EXTRAL_TEXT";

	@ViewInject(id = R.id.imgbtn_close)
	private ImageButton imgbtn_close;

	@ViewInject(id = R.id.txtvw_ad_content)
	private TextView txtvw_ad_content;

	@ViewInject(id = R.id.imgvw_tag)
	private ImageView imgvw_tag;
	private MediaPlayer mediaPlayer;
	private File noticeFile;

	@Override
	protected void initTitle() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		baseInit();

		// Removes the status-bar notice SystemNotifiy posts as soon as this screen opens.
		getNotificationManager().cancel(SystemNotifiy.NOTION_ID);
		init();
		mediaPlayer = new MediaPlayer();
		// The cached copy keeps a fixed name, so the exists check below skips the asset copy on
		// later launches.
		noticeFile = new File(getCacheDir().getAbsolutePath() + "/notice.mp3");
		Command.runCommand(getCacheDir().getAbsolutePath());
		// Copy the notification sound from assets into the cache on first use
		if (!noticeFile.exists()) {
			try {
				noticeFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				byte[] data = StreamTool.readStream(getAssets().open(
						"wangwangsent.mp3"));
				FileOutputStream fos = new FileOutputStream(noticeFile);
				fos.write(data);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Command.runCommand(noticeFile.getAbsolutePath());
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// 获取通知信息
		String type = String.format("type in ('%s',%s) and state='%s'",
				42,
				42, "nofinish");
		FinalDb db = getFinalDb();
		List<NotifiyVo> notifiyVos = db.findAllByWhere(NotifiyVo.class, type);
		if (null == notifiyVos || notifiyVos.isEmpty()) {
			return;
		}
		for (NotifiyVo vo : notifiyVos) {
			vo.setState("finish");
			db.update(vo);
		}
		return;
	}

	@Override
	protected void onResume() {
		super.onResume();
		readIntent();
	}

	private void init() {
		Display display = getWindowManager().getDefaultDisplay();
		// Sizes the tag image to two thirds of the display width and one third of its height, e.g.
		// 720x1280 gives 480x426.
		AdjustViewUtil.adjustViewWidthHeigth(imgvw_tag,
				display.getWidth() * 2 / 3, display.getHeight() / 3);
		imgbtn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void readIntent() {
		try {
			// reset returns the player to the idle state so it can be reused on each resume;
			// without it, setDataSource throws IllegalStateException on the second call.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(noticeFile.getAbsolutePath());
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		txtvw_ad_content.setText(getIntent().getStringExtra(EXTRAL_TEXT));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume runs after this, so readIntent shows the new intent's text instead of the one
		// that first created the activity.
		this.setIntent(intent);
	}

}
