/*
 * Shows two fragment pages, all songs at index 0 and the user's songs at index 1, and keeps them
 * in step with the rb1 and rb2 tabs in both directions. The title's right button opens the search
 * screen for whichever tab is checked, and because of that sync this is the page shown.
 */
package com.renlario.im.ui.teach.song;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renlario.im.R;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.teach.picbook.SearchFragmentActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The songs screen: two pages, all songs and the user's songs, switched by the tabs or by
 * swiping; the search button searches the list of the page shown.
 */
@ContentView(R.layout.song_list_layout)
public class SongActivitys extends BaseActivity {
    @ViewInject(R.id.pager)
    private ViewPager viewPager;
    @ViewInject(R.id.rg)
    private RadioGroup rg;
    @ViewInject(R.id.rb1)
    private RadioButton rb1;
    @ViewInject(R.id.rb2)
    private RadioButton rb2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit();
        // Built once per onCreate, and the adapter hands out these same two instances rather than
        // new ones on each getItem call.
        final Fragment[] pages = {SongListFragment.getFragment(), MySongListFragment.getFragment()};
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        // Checked before the listener is attached, so start-up selects the first tab without a
        // setCurrentItem call.
        rb1.setChecked(true);
        // Each listener only moves the other into a state it already has, such as selecting the
        // current page or checking an already checked button. That fires no further callback, so
        // the two listeners don't loop.
        rg.setOnCheckedChangeListener((group, checkedId) -> viewPager.setCurrentItem(checkedId == R.id.rb1 ? 0 : 1));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                (position == 0 ? rb1 : rb2).setChecked(true);
            }
        });
    }

    @Override
    protected void initTitle() {
        setBtnBack();
        setTitleContent("歌曲");
        setTitleRightBackground(R.drawable.search_title);
    }

    @Override
    protected void titleBtnRight() {
        // SearchFragment's tag 5 searches the songs, 6 the user's songs; platform 4 is the songs'.
        Intent intent = new Intent(this, SearchFragmentActivity.class);
        intent.putExtra("platform", 4);
        // rb1 is checked exactly when page 0 is shown, since the listeners keep tab and page in
        // step.
        intent.putExtra("tag", rb1.isChecked() ? 5 : 6);
        intent.putExtra("type", 1);
        startActivity(intent);
    }
}
