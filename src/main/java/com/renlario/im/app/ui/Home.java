/*
 * Activity that inflates my_class_layout and runs the shared base initialisation, with no
 * behaviour of its own.
 */
package com.renlario.im.app.ui;

import android.os.Bundle;

import com.renlario.im.R;

/**
 * 班级动态
 */
public class Home extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_class_layout);
		baseInit();
	}
}
