/*
 * Shows a menu screen whose three views each open another activity: the picture-book list, the
 * user's own picture-book list, and a free audio-recording screen. onCreate sets the layout, back
 * button and title, then registers this activity as the click listener for all three injected
 * views, and onClick picks the target by view id.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.renlario.im.R;
import com.renlario.im.app.ui.teach.FreedomAudioRecordActivity;
import com.renlario.im.app.ui.teach.MyPicBookListActivity;
import com.renlario.im.app.ui.teach.PicBookListActivity;

import net.tsz.afinal.annotation.view.ViewInject;

public class PicBookActivity extends  BaseActivity implements View.OnClickListener{

	@ViewInject(id=R.id.item_pic_book)
	private RelativeLayout itemPicBook;
	@ViewInject(id=R.id.item_pic_book_my)
	private RelativeLayout itemPicBookMy;
	@ViewInject(id=R.id.img_speak)
	private Button imgSpeak;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_book_layout);
		baseInit();
		addListener();
	}
	
	@Override
	protected void baseInit() {
		super.baseInit();
		setBtnBack();
		setTitleContent("绘本");
	}
	
	private void addListener(){
		itemPicBook.setOnClickListener(this);
		itemPicBookMy.setOnClickListener(this);
		imgSpeak.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both list screens get the same three extras and differ only in the platform value: 2 for
		// the general list, 3 for the user's list. searchVal is put explicitly as null.
		switch (v.getId()) {
		case R.id.item_pic_book:
			Intent bookyIntent = new Intent(this, PicBookListActivity.class);
			Bundle bookData = new Bundle();
			bookData.putInt("platform", 2);
			bookData.putInt("type", 0);
			bookData.putString("searchVal", null);
			bookyIntent.putExtras(bookData);
			startActivity(bookyIntent);
			break;
		case R.id.item_pic_book_my:
			Intent mybookyIntent = new Intent(this, MyPicBookListActivity.class);
			Bundle data = new Bundle();
			data.putInt("platform", 3);
			data.putInt("type", 0);
			data.putString("searchVal", null);
			mybookyIntent.putExtras(data);
			startActivity(mybookyIntent);
			break;
		case R.id.img_speak:
			// The recording screen is started with no extras.
			Intent soundIntent = new Intent(this, FreedomAudioRecordActivity.class);
			startActivity(soundIntent);
			break;
		default:
			break;
		}
	}
	
}
