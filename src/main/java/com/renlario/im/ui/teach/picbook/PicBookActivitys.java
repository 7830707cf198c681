/*
 * Hosts three picture-book tabs in a ViewPager, kept in step with three radio buttons. initData
 * builds the recommended, all-books and my-books fragments in that order, each given sid and clsId
 * from the intent. A radio change moves the pager, and a page change checks the matching radio.
 * The right title button sends users whose type is "0" to login; other users go to search, which
 * is told the current tab.
 */
package com.renlario.im.ui.teach.picbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;

/**
 * Description: 绘本首界面
 */
@ContentView(R.layout.published_course_layout)
public class PicBookActivitys extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private final static String TAG = "PicBookActivitys";
	private List<Fragment> rankingList = new ArrayList<>();
	private ViewPager viewPager;
	private RadioGroup rg;
	private RadioButton rb1, rb2, rb3;
	private MyApplication application;

	private String sid, clsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike PicAlbumActivity, baseInit runs before the views are looked up and the fragments
		// are built.
		super.baseInit();
		bindView();   // findviewbyid
		initData();  // 给viewpage发送碎片
		addLisener();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setBtnBack();
		setTitleContent("绘本");
		setTitleRightBackground(R.drawable.search_title);
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		// A user type of "0" goes to login with tag "2" instead of search.
		if (application.getUserInfoVo().getType().equals("0")) {
			Intent intent = new Intent(PicBookActivitys.this, LoginActivity.class);
			intent.putExtra("tag", "2");
			startActivity(intent);
		} else {
			Intent intent = new Intent(PicBookActivitys.this, SearchFragmentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("platform", 2);
			// The tag follows the checked tab: rb1 gives -1, rb2 gives 0, rb3 gives 1.
			if (rb1.isChecked()) {
				bundle.putInt("tag", -1);
			} else if (rb2.isChecked()) {
				bundle.putInt("tag", 0);
			} else {
				bundle.putInt("tag", 1);
			}
			bundle.putInt("type", 0);
			bundle.putString("sid", sid);
			bundle.putString("clsId", clsId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	public void bindView() {
		rg = (RadioGroup) findViewById(R.id.rg);
		rb1 = (RadioButton) findViewById(R.id.rb1);
		rb2 = (RadioButton) findViewById(R.id.rb2);
		rb3 = (RadioButton) findViewById(R.id.rb3);
		viewPager = (ViewPager) findViewById(R.id.pager);
	}

	public void initData() {
		application = (MyApplication) getApplication();

		sid = getIntent().getStringExtra("sid");
		clsId = getIntent().getStringExtra("clsId");

		Fragment bookListFragment = PicBookListFragment.getFragment(sid, clsId);
		Fragment myBooksFragment = MyPicBookListFragment.getFragment(sid, clsId);
		Fragment recommendFragment = RecommendBookListFragment.getFragment(sid, clsId);

		// This order fixes the page indices: 0 recommended, 1 all books, 2 my books. It must match
		// the radio-to-page mapping below.
		rankingList.add(recommendFragment);
		rankingList.add(bookListFragment);
		rankingList.add(myBooksFragment);

		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), rankingList));
		// The radio listener is not attached until addLisener, so this only sets the first tab's
		// look. The pager is already on page 0.
		rb1.setChecked(true);
	}

	public void addLisener() {

		viewPager.setOnPageChangeListener(this);
		// Each radio id maps to one fixed page index, matching the order of rankingList.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rb1:
						viewPager.setCurrentItem(0);
						break;
					case R.id.rb2:
						viewPager.setCurrentItem(1);
						break;
					case R.id.rb3:
						viewPager.setCurrentItem(2);
						break;
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns the same fragment instances built in initData, by position.
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> list;

		public MyViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		viewPager.setCurrentItem(position);
		// Checks the radio that matches the page, so a swipe updates the tab bar.
		switch (position) {
			case 0:
				rb1.setChecked(true);
				break;
			case 1:
				rb2.setChecked(true);
				break;
			case 2:
				rb3.setChecked(true);
				break;
		}
	}
}
