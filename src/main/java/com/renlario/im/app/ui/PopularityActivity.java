package com.renlario.im.app.ui;

import android.os.Bundle;

import com.renlario.im.R;

/**
 * The popularity ranking that the karaoke screens (ListtleStartActivity, KG_MainActivity) open:
 * one RankingFragment of the "populaKing" list.
 */
public class PopularityActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popularity_activity);
		super.baseInit();
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.popularity_content, RankingFragment.getFragment("1")).commit();
		}
	}

	@Override
	protected void initTitle() {
		super.setBtnBack();
		setTitleContent("人气榜");
	}
}
