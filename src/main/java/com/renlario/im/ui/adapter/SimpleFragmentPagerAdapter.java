/*
 * Backs a FragmentPagerAdapter with fragment and title lists that can be replaced later; a null
 * list counts as empty. The page count follows the fragment list alone.
 */
package com.renlario.im.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of given fragments with given titles. The lists can be replaced later; call
 * notifyDataSetChanged after, and pages whose fragment changed are rebuilt.
 */
public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragments = new ArrayList<>();
    private List<String> mTitles = new ArrayList<>();

    public SimpleFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(List<Fragment> fragments) {
        mFragments = fragments == null ? new ArrayList<Fragment>() : fragments;
    }

    public void setTitles(List<String> titles) {
        mTitles = titles == null ? new ArrayList<String>() : titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public long getItemId(int position) {
        // Keys each page by the fragment object's identity rather than its position, so
        // FragmentPagerAdapter's fragment tag changes when another fragment takes the position,
        // and the new fragment is added instead of the old one being reused.
        return System.identityHashCode(mFragments.get(position));
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        int index = mFragments.indexOf(object);
        // A fragment that is no longer in the list gets POSITION_NONE, so the pager drops its
        // page; a fragment still present reports its current index.
        return index < 0 ? POSITION_NONE : index;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // There may be fewer titles than fragments; positions without a title get null.
        return position < mTitles.size() ? mTitles.get(position) : null;
    }
}
