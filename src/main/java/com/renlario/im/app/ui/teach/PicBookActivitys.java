/*
 * Shows a two-page picture-book screen in which a ViewPager and a pair of radio buttons stay in
 * step: checking a button moves the pager, and selecting a page checks the matching button. The
 * two pages are a PicBookListFragment and a MyPicBookListFragment, both built from the logged-in
 * user's ecode. onCreate must bind views before initData and addLisener, because both use the view
 * fields. The title bar's right button opens SearchFragmentActivity, told which page is active.
 * The speak button opens FreedomAudioRecordActivity only for users whose type is set.
 */
package com.renlario.im.app.ui.teach;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.im.R;
import com.renlario.im.MyApplication;
import com.renlario.im.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PicBookActivitys extends FragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	private static final String TAG = "PublishedCourseListActivity";

	private RadioButton rb1, rb2;
	private RadioGroup rg;
	private ViewPager viewPager;
	/**
	 * Page order matters: index 0 belongs to rb1 and index 1 to rb2, and the adapter keeps this
	 * same list object.
	 */
	private List<Fragment> rankingList = new ArrayList<Fragment>();
	
	private ImageView title_back;
	private TextView titleNameTextView;
	private Button imgSpeak;
	private ImageButton imgTitleRight;
	
	private MyApplication application;
	private UserInfoVo userInfoVo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.published_course_layout);
		// Order is required: initData and addLisener both dereference the fields that bindView
		// fills in.
		bindView();
		initData();
		addLisener();
	}

	public void bindView() {
		rg = (RadioGroup) this.findViewById(R.id.rg);
		rb1 = (RadioButton) this.findViewById(R.id.rb1);
		rb2 = (RadioButton) this.findViewById(R.id.rb2);

		viewPager = (ViewPager) findViewById(R.id.pager);
		title_back = (ImageView) findViewById(R.id.title_back);
		titleNameTextView = (TextView) findViewById(R.id.title);
		imgSpeak = (Button) findViewById(R.id.img_speak);
		imgTitleRight=(ImageButton) findViewById(R.id.title_img_right);
		// This must come after imgTitleRight is looked up on the line above, since the helper sets
		// its image and visibility.
		setTitleRightBackgound(R.drawable.search_title);
	}

	public void initData() {
		application = (MyApplication) getApplication();
		// Read once here; the ecode becomes both fragments' user id, and its type gates the speak
		// button in onClick.
		userInfoVo = application.getUserInfoVo();
		
		title_back.setVisibility(View.VISIBLE);
		titleNameTextView.setVisibility(View.VISIBLE);
		titleNameTextView.setText("绘本");
		
		Fragment singleCourseFragment = PicBookListFragment.getFragment(userInfoVo.getEcode()); //单课程
		Fragment classCourseFragment = MyPicBookListFragment.getFragment(userInfoVo.getEcode());//班级课程
		rankingList.add(singleCourseFragment);
		
		rankingList.add(classCourseFragment);
		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), rankingList));
		// 默认设置页面加载成功后展示单课
		rb1.setChecked(true);
	}

	/**
	 * The radio listener is attached only after initData has checked rb1. That first check
	 * therefore calls no setCurrentItem, and the pager starts on page 0 by its own default.
	 */
	public void addLisener() {
		title_back.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
		imgSpeak.setOnClickListener(this);
		imgTitleRight.setOnClickListener(this);
		// This is one half of a two-way sync with onPageSelected. The loop ends because
		// re-checking an already checked button does not report a new change.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@SuppressLint("NewApi")
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb1:
					viewPager.setCurrentItem(0);
					break;
				case R.id.rb2:
					viewPager.setCurrentItem(1);
					break;
				}
			}
		});
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar home item closes the screen, just as the title back button does.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			this.finish();
			break;
		case R.id.img_speak:
			// A null or empty type counts as not yet in a class, so a toast is shown instead of
			// opening the recorder.
			if(TextUtils.isEmpty(userInfoVo.getType())){
				Toast.makeText(getBaseContext(), "亲,您还未加入班级,暂时无法体验!",Toast.LENGTH_SHORT).show();
			}else{
				Intent intent=new Intent(PicBookActivitys.this, FreedomAudioRecordActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.title_img_right:
			Intent intent = new Intent(PicBookActivitys.this, SearchFragmentActivity.class);
			Bundle b = new Bundle();
			b.putInt("platform", 2);
			// tag tells the search screen which page was showing: 0 while rb1 is checked,
			// otherwise 1. platform 2 and type 0 match the arguments the list fragment is built
			// with.
			if (rb1.isChecked()) {
				b.putInt("tag", 0);
			} else {
				b.putInt("tag", 1);
			}
			b.putInt("type", 0);
			intent.putExtras(b);
			startActivity(intent);
			break;
		default:
			break;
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
		// Positions 0 and 1 map to rb1 and rb2; any other position leaves the buttons unchanged.
		switch (position) {
		case 0:
			rb1.setChecked(true);
			break;
		case 1:
			rb2.setChecked(true);
			break;
		}
	}

	
	private void setTitleRightBackgound(int drawableId) {
		imgTitleRight.setImageResource(drawableId);
		imgTitleRight.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Serves pages straight from the shared list by index, so the page count always equals the
	 * list size, here 2.
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> list;

		public MyViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			// Keeps the caller's list reference, not a copy, so later changes to rankingList
			// affect the pager.
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) { // 返回当前页面
			return list.get(position);
		}

		@Override
		public int getCount() { // 返回总页数
			return list.size();
		}

	}
}
