/*
 * Shows one science library: a cover image and a pager with two tabs, a list of entries labelled
 * with their count and a text introduction. start carries the type, library id and cover URL, and
 * uses a scene transition from the tapped view when the API level, cover and view allow it.
 * onCreate loads the cover from the extra, attaches an empty pager adapter and requests the data.
 * A successful response fills the introduction, reloads the cover from the server's URL, gives the
 * list to the list fragment, and then rebuilds the pager with both fragments.
 */
package com.renlario.im.ui.teach.science;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.google.android.material.tabs.TabLayout;
import com.torvalio.image.ImageLoader;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.SimpleFragmentPagerAdapter;
import com.renlario.im.vo.teach.science.ScienceLibraryDetailVo;
import com.renlario.im.vo.teach.science.ScienceListResponseVo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;

/**
 * 科技库详情
 */
@ContentView(R.layout.activity_science_library_detail)
public class ScienceLibraryDetailActivity extends BaseActivity {
    /**
     * These keys are used by both starters and read back in onCreate.
     */
    private static final String KEY_EXTRA_TYPE = "KEY_EXTRA_TYPE";
    private static final String KEY_EXTRA_ID_LIBRARY = "KEY_EXTRA_ID_LIBRARY";
    private static final String KEY_EXTRA_URL_COVER = "KEY_EXTRA_URL_COVER";

    private String mType;
    private String mIdLibrary;

    private ImageView mImageViewCover;
    private ScienceListFragment mScienceListFragment;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    private SimpleFragmentPagerAdapter mPagerAdapter;
    private ScienceLibraryInfoFragment mLibraryInfoFragment;
    private int mCountScience;

    public static void start(Activity context, String type, String idLibrary, String urlCover, View view) {
        Intent intent = new Intent(context, ScienceLibraryDetailActivity.class);
        intent.putExtra(KEY_EXTRA_TYPE, type);
        intent.putExtra(KEY_EXTRA_ID_LIBRARY, idLibrary);

        intent.putExtra(KEY_EXTRA_URL_COVER, urlCover);
        // The shared-element transition runs only on Lollipop or later, with a non-empty cover URL
        // and a non-null view. Otherwise the activity starts plainly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && !TextUtils.isEmpty(urlCover) && view != null) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    context, view, ViewCompat.getTransitionName(view));
            context.startActivity(intent, options.toBundle());
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * This intent carries no cover URL, so the cover appears only once the response brings its
     * face URL.
     */
    public static Intent getStartIntent(Context context, String type, String idLibrary) {
        Intent intent = new Intent(context, ScienceLibraryDetailActivity.class);
        intent.putExtra(KEY_EXTRA_TYPE, type);
        intent.putExtra(KEY_EXTRA_ID_LIBRARY, idLibrary);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.baseInit();
        mType = getIntent().getStringExtra(KEY_EXTRA_TYPE);
        mIdLibrary = getIntent().getStringExtra(KEY_EXTRA_ID_LIBRARY);
        String urlCover = getIntent().getStringExtra(KEY_EXTRA_URL_COVER);
        mImageViewCover = (ImageView) findViewById(R.id.iv_cover);
        mViewPager = (ViewPager) findViewById(R.id.vp);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        ImageLoader.load(getActivity(), urlCover, mImageViewCover);
        // The adapter starts with no fragments. setUpViewPager fills it after the first successful
        // response.
        mPagerAdapter = new SimpleFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        requestList(true, true);
    }

    @Override
    protected void initTitle() {
        setBtnBack();
        setTitleContent("");
        // A transparent, empty title lets the cover show beneath it.
        setTitleBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Created once, with the listener attached at creation, so pull events in the list fragment
     * come back to requestList.
     */
    private ScienceListFragment getScienceListFragment() {
        if (mScienceListFragment == null) {
            mScienceListFragment = ScienceListFragment.newInstance(mType);
            mScienceListFragment.setIXListViewListener(mIXListViewListener);
        }
        return mScienceListFragment;
    }

    private ScienceLibraryInfoFragment getLibraryInfoFragment() {
        if (mLibraryInfoFragment == null) {
            mLibraryInfoFragment = ScienceLibraryInfoFragment.newInstance();
        }
        return mLibraryInfoFragment;
    }

    /**
     * Both a refresh and load-more call requestList without a dialog, and the request carries the
     * same type, user and library id either way.
     */
    private XListView.IXListViewListener mIXListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            requestList(true, false);
        }

        @Override
        public void onLoadMore() {
            requestList(false, false);
        }
    };

    /***  请求首页信息*/
    private void requestList( final boolean isRefresh, final boolean showDialog) {
        PaintApi.getInstance().getScienceList(
                getActivity(),
                mType,
                getUserInfoVo().getUserId(),
                mIdLibrary,
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (showDialog) {
                            showLoadingDialog();
                        }
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        ScienceListResponseVo responseVo = JSON.parseObject(t, ScienceListResponseVo.class);
                        if (responseVo != null && responseVo.isOk()) {
                            //简介信息
                            ScienceLibraryDetailVo libraryDetailVo = responseVo.getData().getScienceLibraryDetail();
                            // The introduction and server cover are applied only when the detail
                            // is present. The list is set either way.
                            if (libraryDetailVo != null) {
                                getLibraryInfoFragment().setInfo(libraryDetailVo.getMemo());
                                ImageLoader.load(
                                        getActivity(),
                                        libraryDetailVo.getFaceUrl(),
                                        mImageViewCover
                                );
                            }

                            //列表
                            getScienceListFragment().setData(responseVo.getData().getDateList());
                            // The count becomes part of the list tab title. For example, 12
                            // entries give a title ending in "(12)".
                            mCountScience = responseVo.getData().getDateList().size();
                            setUpViewPager();
                        }
                       // This runs for OK and non-OK responses alike, so the pull state and the
                       // dialog are always ended.
                       stopRefreshing();
                    }

                    @Override
                    public void onFailure(Throwable t, String s) {
                        super.onFailure(t, s);
                        stopRefreshing();
                    }
                }
        );
    }

    /**
     * Ends the list fragment's pull state and hides the loading dialog.
     */
    public void stopRefreshing(){
        getScienceListFragment().stopRefreshing();
        hideLoadingDialog();
    }

    /**
     * Each call builds new lists but reuses the same two fragment instances, list first and
     * introduction second. notifyDataSetChanged then makes the pager and tabs pick up the new
     * titles.
     */
    private void setUpViewPager() {
        List<Fragment> fragments=new ArrayList<>();
        List<String>titles=new ArrayList<>();
        fragments.add(getScienceListFragment());
        fragments.add(getLibraryInfoFragment());
        titles.add("列表("+mCountScience+")");
        titles.add("简介");
        mTabLayout.setVisibility(View.VISIBLE);
        mPagerAdapter.setFragments(fragments);
        mPagerAdapter.setTitles(titles);
        mPagerAdapter.notifyDataSetChanged();

    }


}
