/*
 * Shows a morning-check detail screen: onCreate sets the layout and then calls baseInit, which
 * binds the photo and three text views and starts loading a fixed remote image into the photo
 * through the activity's FinalBitmap.
 */
package com.renlario.im.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.R;

import net.tsz.afinal.FinalBitmap;

public class MorningCheckMsgDetailsActivity extends BaseActivity {
	private TextView tStudentName, tHealth, tTemperature;
	private String studentName, temperature, health;
	private ImageView mphoto = null;

	String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.morningcheckmsg);
		// Must come after setContentView, since the view lookups in baseInit need the inflated
		// layout.
		baseInit();
	}
	
	@Override
	protected void baseInit() {
		super.baseInit();
		mphoto = (ImageView) findViewById(R.id.morning_check_img);
		showPhotoInfo(this, mphoto, getHeadBitmap());
		tStudentName = (TextView) findViewById(R.id.moring_check_txt_date_2);
		tHealth = (TextView) findViewById(R.id.moring_check_txt_health_2);
		tTemperature = (TextView) findViewById(R.id.moring_check_txt_temperature_2);
	}

	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent("晨检信息");
	}
	
	protected void showPhotoInfo(Context context, ImageView imageView,
			FinalBitmap headBitmap) {
		
		// FinalBitmap loads the image from a fixed address, not from any field of this activity.
		headBitmap
				.display(
						imageView,
						"http://d.hiphotos.baidu.com/image/w%3D2048/sign=922bd906ba0e7bec23da04e11b16b838/dc54564e9258d10918f464bbd358ccbf6c814da0.jpg");
		
	}
}
