/*
 * Shows a rules screen: onCreate renders the HTML string passed in the intent extra "data" as
 * styled text, and the title's left button goes back.
 */
package com.renlario.im.app.ui;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.renlario.im.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class DetailRulesActivity extends BaseActivity{
	@ViewInject(id = R.id.detail_rules)
	private TextView tvDetailRules;
	
	
	@Override
	protected void initTitle() {
		setTitleContent("详细规则");
		setTitleLeftBackgound(R.drawable.title_back);
	}
	
	@Override
	protected void titleBtnLeft() {
		super.titleBtnLeft();
		onBackPressed();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_rules_layout);
		baseInit();
		// The extra is cast to String, so the caller must pass the rules as a String under "data".
		String data = (String) getIntent().getSerializableExtra("data");
		tvDetailRules.setText(Html.fromHtml(data));
	}
	
}
