/*
 * Song list screen with two ViewPager pages, the song list and the user's own songs, kept in step
 * with two radio buttons. The title back button closes the screen. The right search icon opens a
 * search activity with platform 2, type 1 and a tag chosen by the checked page. The record button
 * opens the audio recorder unless the user has no type. bindView must run before initData and
 * addLisener, because both use the views it binds.
 */
package com.renlario.im.app.ui.teach;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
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
import com.renlario.im.ui.teach.picbook.SearchFragmentActivity;
import com.renlario.im.ui.teach.song.MySongListFragment;
import com.renlario.im.ui.teach.song.SongListFragment;
import com.renlario.im.ui.teach.song.TeachAudioRecordActivity;
import com.renlario.im.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "NewApi"})
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
/** 
 * @Description: 歌曲列表页面
 */
public class SongActivitys extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener {

	  private static final String TAG = "PublishedCourseListActivity";
	    private RadioGroup rg;
		private RadioButton rb1, rb2;
		private ImageView title_back;
		private ViewPager viewPager;
		// Page order is fixed: index 0 is SongListFragment and index 1 is MySongListFragment,
		// matching rb1 and rb2.
		private List<Fragment> rankingList = new ArrayList<Fragment>();
		private TextView titleNameTextView;
		private ImageView imgTitleRight;
		private Button imgSpeak;
		private MyApplication application;
		private UserInfoVo userInfoVo;
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.song_list_layout);
	        bindView();
	        initData();
	        addLisener();
	 
	    }
	    //控件绑定
		public void bindView() {
			rg = (RadioGroup) findViewById(R.id.rg);
			rb1 = (RadioButton) findViewById(R.id.rb1);
			rb2 = (RadioButton) findViewById(R.id.rb2);
			viewPager = (ViewPager) findViewById(R.id.pager);
			title_back = (ImageView) findViewById(R.id.title_back);
			titleNameTextView=(TextView) findViewById(R.id.title);
			imgSpeak=(Button) findViewById(R.id.img_speak);
			imgTitleRight = (ImageView) findViewById(R.id.title_img_right);
			// The right title icon is set to the search drawable and made visible; its click opens
			// the search screen.
			setTitleRightBackgound(R.drawable.search_title);
		}

		// 数据初始化操作
		public void initData() {
			 application = (MyApplication) getApplication();
		       userInfoVo = application.getUserInfoVo();
			title_back.setVisibility(View.VISIBLE);
			titleNameTextView.setVisibility(View.VISIBLE);
			titleNameTextView.setText("歌曲");
			Fragment singleCourseFragment =SongListFragment.getFragment();
			Fragment classCourseFragment =MySongListFragment.getFragment();
			rankingList.add(singleCourseFragment);
			rankingList.add(classCourseFragment);
			viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), rankingList));
			// rb1 is checked before the group listener is attached in addLisener, so this does not
			// trigger a page change; the pager already starts on page 0.
			rb1.setChecked(true);
		}

		// 监听
		public void addLisener() {
			title_back.setOnClickListener(this);
			viewPager.setOnPageChangeListener(this);
			imgSpeak.setOnClickListener(this);
			imgTitleRight.setOnClickListener(this);
			// Radio to page: rb1 selects page 0 and rb2 page 1. onPageSelected does the reverse,
			// so a swipe checks the matching button.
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

		// 标题栏返回键关闭页面
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handles the action-bar home item by closing the screen.
			if (item.getItemId() == android.R.id.home) {
				finish();
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
		//点击事件
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_speak:
				
				// An empty user type shows a "not yet in a class" toast and does not open the
				// recorder.
				if(TextUtils.isEmpty(userInfoVo.getType())){
					Toast.makeText(getBaseContext(), "亲,您还未加入班级,暂时无法体验!", Toast.LENGTH_SHORT).show();
				}else {
					Intent intent=new Intent(this, TeachAudioRecordActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("tag","6");// 歌曲录制
					bundle.putString("playtype", "1");
					intent.putExtras(bundle);
					startActivity(intent);	
				}
				
				break;
			case R.id.title_back:
				finish();
				break;
			case R.id.title_img_right:
				Intent intent = new Intent(this, SearchFragmentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("platform", 2);
				// The first page checked sends tag 5; the second sends tag 6. Platform 2 and type
				// 1 are sent either way.
				if(rb1.isChecked()){
					bundle.putInt("tag", 5);
				}else {
					bundle.putInt("tag", 6);
				}
				bundle.putInt("type", 1);
				intent.putExtras(bundle);
				startActivity(intent);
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
			// Sets the pager to the page just selected, then checks the matching radio so the
			// buttons follow swipes.
			viewPager.setCurrentItem(position);
			switch (position) {
			case 0:
				rb1.setChecked(true);
				break;
			case 1:
				rb2.setChecked(true);
				break;
			
			}
		}
		
		// Serves the prebuilt fragments from the list rather than creating one per position; the
		// count is the list size, which is 2 here.
		public class MyViewPagerAdapter extends FragmentPagerAdapter {

			private List<Fragment> list;

			public MyViewPagerAdapter(FragmentManager fragmentManager, List<Fragment> list) {
				super(fragmentManager);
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
		
		
		
		
		/**
		 * @Description: 动态设置右侧图标
		 * @param resId
		 */
		private void setTitleRightBackgound(int resId) {
		    // Sets the image and makes the right title icon visible.
		    imgTitleRight.setImageResource(resId);
		    imgTitleRight.setVisibility(View.VISIBLE);
		}
	    
}
