/*
 * Activity whose only member is an empty initTitle.
 */
package com.renlario.im.app.ui;

public class ChildInfoEditActivity extends BaseActivity {

	@Override
	protected void initTitle() {
	}

}
