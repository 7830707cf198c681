/*
 * Shows a swipeable list of play activities or guides, chosen by the "activity" intent extra, with
 * text tabs kept in step with the pager. initData builds three PlayActivityFragment pages from the
 * codes "2", "3" and "4" plus that extra, and hands the list to PlayViewPagerAdapter. In
 * "myActivity" mode it retitles the screen, relabels the tabs and hides the fourth tab. Tab clicks
 * move the pager, and swipes update the tabs through onPageSelected. The fourth tab opens
 * NewActivitiesActivity for a result, and a successful return closes this screen with RESULT_OK
 * for its own caller.
 */
package com.renlario.im.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renlario.im.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title PlayActivityOrStrategy.java
 * @Desc 玩乐 活动/攻略 列表界面
 */
public class PlayActivityOrStrategy extends FragmentActivity implements OnPageChangeListener, OnClickListener {

    /**
     * Request code for the NewActivitiesActivity launch; onActivityResult matches on it to close
     * this screen after an activity is added.
     */
    public static final int ADDREQUEST_CODE = 11;
    private ViewPager pager;
    /**
     * Page fragments in pager order; the adapter keeps this same list, so entry i is page i and is
     * paired with tab rb(i+1).
     */
    private List<Fragment> activityList = new ArrayList<Fragment>();
    private TextView rb1, rb2, rb3, rb4;
    private ImageButton imgbtn;
    private TextView txtTitle;
    /**
     * Passed to every page fragment; the value "myActivity" also switches the title and tab
     * labels.
     */
    private String activityType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_tab_activity);
        BindView();
        initData();
        addLisener();
    }

    private void BindView() {
        pager = (ViewPager) findViewById(R.id.pager);
        rb1 = (TextView) findViewById(R.id.rb1);
        rb2 = (TextView) findViewById(R.id.rb2);
        rb3 = (TextView) findViewById(R.id.rb3);
        rb4 = (TextView) findViewById(R.id.rb4);
        imgbtn = (ImageButton) findViewById(R.id.title_back);
        txtTitle = (TextView) findViewById(R.id.title);
        imgbtn.setVisibility(View.VISIBLE);
    }

    private void initData() {
        txtTitle.setText("攻略");
        // Read before any tab is set up; equals is called on it directly below, so the extra must
        // be present.
        activityType = getIntent().getStringExtra("activity");

        Fragment f1 = PlayActivityFragment.getFragment("2", activityType);
        Fragment f2 = PlayActivityFragment.getFragment("3", activityType);
        Fragment f3 = PlayActivityFragment.getFragment("4",activityType);


        if (activityType.equals("myActivity")) {
            txtTitle.setText("我的活动");

            rb1.setText("我发起的");
            rb2.setText("我参与的");
            rb3.setText("我关注的");
            // Three pages exist in either mode; hiding rb4 here also removes the only way this
            // screen opens NewActivitiesActivity.
            rb4.setVisibility(View.GONE);
        }
        activityList.add(f1);
        activityList.add(f2);
        activityList.add(f3);

        // rb1 is preselected to match page 0, which the pager shows first.
        pager.setAdapter(new PlayViewPagerAdapter(getSupportFragmentManager(), activityList));
        rb1.setSelected(true);
    }

    private void addLisener() {
        pager.setOnPageChangeListener(this);
        imgbtn.setOnClickListener(this);
        rb1.setOnClickListener(this);
        rb2.setOnClickListener(this);
        rb3.setOnClickListener(this);
        rb4.setOnClickListener(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 返回结果页面
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case ADDREQUEST_CODE:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    /**
     * Serves pages straight from the list it is given, one page per element, so changes to that
     * list change the pages.
     */
    public class PlayViewPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> list;

        public PlayViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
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
        // Mirrors a swipe into the tabs so the same tab lights up as a click would give; rb4 is
        // never set selected anywhere.
        switch (position) {
            case 0:
                rb1.setSelected(true);
                rb2.setSelected(false);
                rb3.setSelected(false);
                pager.setCurrentItem(0);
                break;
            case 1:
                rb2.setSelected(true);
                rb1.setSelected(false);
                rb3.setSelected(false);
                pager.setCurrentItem(1);
                break;
            case 2:
                rb3.setSelected(true);
                rb2.setSelected(false);
                rb1.setSelected(false);
                pager.setCurrentItem(2);
                break;

            case 3:
                // 添加活动
                Intent add_itent = new Intent(PlayActivityOrStrategy.this, NewActivitiesActivity.class);
                startActivityForResult(add_itent, ADDREQUEST_CODE);

                break;

        }
    }

    @Override
    public void onClick(View v) {
        Intent mIntent;
        // Each tab click selects its tab, clears the other two and moves the pager; when the page
        // actually changes, onPageSelected then applies the same state again.
        switch (v.getId()) {
            case R.id.rb1:
                rb1.setSelected(true);
                rb2.setSelected(false);
                rb3.setSelected(false);
                pager.setCurrentItem(0);
                break;
            case R.id.rb2:
                rb2.setSelected(true);
                rb1.setSelected(false);
                rb3.setSelected(false);
                pager.setCurrentItem(1);
                break;
            case R.id.rb3:
                rb3.setSelected(true);
                rb2.setSelected(false);
                rb1.setSelected(false);
                pager.setCurrentItem(2);
                break;
            // rb4 is an action, not a page: it starts NewActivitiesActivity, and the result is
            // handled in onActivityResult.
            case R.id.rb4:
                // 添加活动
                mIntent = new Intent(PlayActivityOrStrategy.this, NewActivitiesActivity.class);
                startActivityForResult(mIntent, ADDREQUEST_CODE);
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }
}
