/*
 * Songs menu screen that turns three taps into launches of other screens, each given a Bundle of
 * fixed extras. The picture-book list gets platform 4 and the personal list gets platform 5, both
 * with type 1. The record button opens the audio recorder with tag "6" and playtype "1". Listeners
 * are attached in onCreate after the layout is set and baseInit has run.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.renlario.im.R;
import com.renlario.im.app.ui.teach.MyPicBookListActivity;
import com.renlario.im.app.ui.teach.PicBookListActivity;
import com.renlario.im.ui.teach.song.TeachAudioRecordActivity;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 儿歌
 */
public class SongActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.item_pic_book)
	private RelativeLayout itemPicBook;
	@ViewInject(id = R.id.item_pic_book_my)
	private RelativeLayout itemPicBookMy;

	@ViewInject(id = R.id.img_speak)
	private Button imgSpeak;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.song_layout);
		baseInit();
		addListener();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		setBtnBack();
		setTitleContent("歌曲");
	}

	private void addListener() {
		itemPicBook.setOnClickListener(this);
		itemPicBookMy.setOnClickListener(this);
		imgSpeak.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_pic_book:
			Intent intent = new Intent(this, PicBookListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("platform", 4);
			bundle.putInt("type", 1);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.item_pic_book_my:
			Intent intentMy = new Intent(this, MyPicBookListActivity.class);
			Bundle bundleMy = new Bundle();
			bundleMy.putInt("platform", 5);
			bundleMy.putInt("type", 1);
			intentMy.putExtras(bundleMy);
			startActivity(intentMy);
			break;
		case R.id.img_speak:
			Intent inSpeak = new Intent(this, TeachAudioRecordActivity.class);
			Bundle bundleSpeak = new Bundle();
			// These two extras are stored as strings, unlike the int extras of the other two
			// cases, so the recorder has to read them with getString.
			bundleSpeak.putString("tag", "6");
			bundleSpeak.putString("playtype", "1");
			inSpeak.putExtras(bundleSpeak);
			startActivity(inSpeak);
			break;
		default:
			break;
		}
	}

}
