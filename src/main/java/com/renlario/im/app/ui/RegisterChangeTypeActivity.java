/*
 * Role-choice step reached after registration. Each of the five buttons stores a fixed code in
 * registertype: button1 "3", button2 "1", button3 "2", button4 "8", button5 "11". It then opens
 * RegisterWebVwActivity with that code in the "registertype" extra and finishes, so going back
 * skips this screen.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renlario.im.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class RegisterChangeTypeActivity extends BaseActivity {
	@ViewInject(id = R.id.button1)
	private Button button1;
	@ViewInject(id = R.id.button2)
	private Button button2;
	@ViewInject(id = R.id.button3)
	private Button button3;
	@ViewInject(id = R.id.button4)
	private Button button4;
	@ViewInject(id = R.id.button5)
	private Button button5;
	/**
	 * Holds the code of the last button pressed; only the click handlers write it, just before it
	 * is put into the intent.
	 */
	private String registertype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Unlike RegisterActivity, the layout here is set before super.onCreate is called.
		setContentView(R.layout.register_changetype);
		super.onCreate(savedInstanceState);
		baseInit();
		addLisener();
	}

	private void addLisener() {
		// The five handlers differ only in the code they assign; to add a role, copy one and
		// change the code.
		button1.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				registertype="3";
				Intent intent=new Intent(RegisterChangeTypeActivity.this,RegisterWebVwActivity.class);
				intent.putExtra("registertype", registertype);
				startActivity(intent);
				finish();
			}
		});
		
		button2.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				registertype="1";
				Intent intent=new Intent(RegisterChangeTypeActivity.this,RegisterWebVwActivity.class);
				intent.putExtra("registertype", registertype);
				startActivity(intent);
				finish();
			}
		});
		
		button3.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				registertype="2";
				Intent intent=new Intent(RegisterChangeTypeActivity.this,RegisterWebVwActivity.class);
				intent.putExtra("registertype", registertype);
				startActivity(intent);
				finish();
			}
		});
		
		button4.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				registertype="8";
				Intent intent=new Intent(RegisterChangeTypeActivity.this,RegisterWebVwActivity.class);
				intent.putExtra("registertype", registertype);
				startActivity(intent);
				finish();
			}
		});
		
		button5.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				registertype="11";
				Intent intent=new Intent(RegisterChangeTypeActivity.this,RegisterWebVwActivity.class);
				intent.putExtra("registertype", registertype);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void initTitle() {
		// The title text means "choose role"; no right title button label is set here.
		setTitleContent("选择角色");

	}

	/**
	 * The right title button deliberately does nothing on this screen.
	 */
	@Override
	protected void titleBtnRight() {

	}

}
