/*
 * Builds a home screen whose list view carries two headers, a looping ad banner and a category
 * menu, above a paged list of library entries; the category string from the intent picks the
 * title, banner type and menu icons. onCreate reads the type before any request goes out, and init
 * then adds the headers and asks for the first page with a loading dialog. Pull-to-refresh reloads
 * the banner and the list from offset 0, and load-more appends from the adapter's current count.
 * The banner listener field is shared by every banner adapter, so the indicator dots are rebuilt
 * each time an adapter receives data.
 */
package com.renlario.im.ui.teach.science;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.Utilities;
import com.torvalio.image.ImageLoader;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.LimitSpeedViewPager;
import com.torvalio.widget.ShapedImageView;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.TXWebView;
import com.renlario.im.ui.adapter.BannerAdapter;
import com.renlario.im.vo.home.AdInfoVo;
import com.renlario.im.vo.teach.science.ScienceHomeTypeVo;
import com.renlario.im.vo.teach.science.ScienceLibraryListResponseVo;
import com.renlario.im.vo.teach.science.ScienceLibraryVo;

import java.util.Arrays;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_xlv)
public class ScienceHomeActivity extends BaseActivity {
    /**
     * 轮播图操作监听
     */
    private BannerAdapter.OnDataChangeListener mBannerDataChangeListener = new BannerAdapter.OnDataChangeListener() {
        @Override
        public void onAddList(List dataList) {
            // indicator指示点
            mIndicator.removeAllViews();
            for (int i = 0; i < dataList.size(); i++) {
                //设置广告点
                ImageView iv = new ImageView(ScienceHomeActivity.this);
                iv.setImageResource(R.drawable.white_cicle);
                //设置广告点左右间隔
                int dipValue = DensityUtil.dip2px(5);
                // The padding gives 5 dp on the left and right, and 20 raw pixels below each dot.
                iv.setPadding(dipValue, 0, dipValue, 20);
                mIndicator.addView(iv);
            }
            //默认显示第一页
            ((ImageView) mIndicator.getChildAt(0)).setImageResource(R.drawable.gray_circle);
        }

        @Override
        public void onShow(ShapedImageView siv, Object curVo) {
            AdInfoVo vo = (AdInfoVo) curVo;
            // The image load is skipped once the activity is finishing.
            if (!isFinishing()) {
                ImageLoader.load(getActivity(), vo.getImgUrl(), siv, R.color.disable, R.drawable.def_banner, true);
            }
        }

        // Exactly one dot, the one at the selected position, gets the gray image, and every other
        // dot gets the white one. For example, position 2 with 4 dots makes dot 2 gray and dots 0,
        // 1 and 3 white.
        @Override
        public void onPageSelected(int position, Object curVo) {
            //改变点状态
            for (int i = 0; i < mIndicator.getChildCount(); i++) {
                ImageView iv = (ImageView) mIndicator.getChildAt(i);
                if (i == position) {
                    iv.setImageResource(R.drawable.gray_circle);
                } else {
                    iv.setImageResource(R.drawable.white_cicle);
                }
            }
        }

        @Override
        public void onClick(int position, Object curVo, List dataList) {
            // Only a non-empty redirect URL does anything. Type 1 opens the web view with the URL,
            // the title and a share flag of "1". Type 2 hands the URL to jumpToDetailOf. Any other
            // type is ignored.
            AdInfoVo vo = (AdInfoVo) curVo;
            int redirectType = vo.getType();
            String redictUrl = vo.getRedictUrl();//跳转链接
            if (!TextUtils.isEmpty(redictUrl)) {
                if (redirectType == 1) {
                    Intent intent = new Intent(ScienceHomeActivity.this, TXWebView.class);
                    intent.putExtra("url", redictUrl);
                    intent.putExtra("title", vo.getTitle());
                    intent.putExtra("isShare", "1");
                    startActivity(intent);

                } else if (redirectType == 2) {
                    Utilities.getInstance().jumpToDetailOf(ScienceHomeActivity.this, redictUrl);
                }
            }
        }
    };

    /**
     * The category string from the intent. "3" selects the parents' title, and "2" selects the
     * first icon set; both select banner types in requestBanner.
     */
    private String mType;
    private XListView mXListView;

    private ScienceLibraryListAdapter mLibraryListAdapter;
    /**科技宝典分类列表布局*/
    private View mTypeMenuLayout;
    /**指示点*/
    private LinearLayout mIndicator;
    private LimitSpeedViewPager mBanner;

    /**
     * The type goes under the same key that onCreate reads back.
     */
    public static void start(Context context, String type) {
        Intent intent = new Intent(context, ScienceHomeActivity.class);
        intent.putExtra("KEY_EXTRA_TYPE", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type must be read before baseInit and init, because init's list request passes mType
        // on.
        mType = getIntent().getStringExtra("KEY_EXTRA_TYPE");
        super.baseInit();
        init();
    }

    @Override
    protected void initTitle() {
        // Only "3" gets the parents' title; any other value, null included, falls back to the
        // other title.
        String title = "3".equals(mType) ? "家长宝典" : "点点科创";
        setBtnBack();
        setTitleContent(title);
        setTitleRightBackground(R.drawable.search_title);
    }

    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();
        //直接跳转到搜索界面
        ScienceSearchActivity.start(getActivity(), mType);
    }

    /**
     * initAd adds its header first, so the banner sits above the category menu. The menu stays
     * INVISIBLE, which keeps its space, until setUpTypeMenu has real data for it.
     */
    private void init() {
        initAd();
        //分类菜单栏布局
        mTypeMenuLayout = LayoutInflater.from(this).inflate(R.layout.include_header_menu_science, null);
        mTypeMenuLayout.setVisibility(View.INVISIBLE);
        getXListView().addHeaderView(mTypeMenuLayout);
        getXListView().setAdapter(getLibraryListAdapter());
        // The first load starts from offset 0 and shows the loading dialog.
        requestLibraryList(true, true);

    }

    /**
     * Created once. A refresh reloads both the banner and page 0 without a dialog, while load-more
     * requests only the next page of the list.
     */
    private XListView getXListView() {
        if (mXListView == null) {
            mXListView = (XListView) findViewById(R.id.xlv);
            mXListView.setPullRefreshEnable(true);
            mXListView.setPullLoadEnable(true);
            mXListView.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                    requestBanner();
                    requestLibraryList(true, false);
                }

                @Override
                public void onLoadMore() {
                    requestLibraryList(false, false);
                }
            });
        }
        return mXListView;
    }

    /**
     * Created once. Tapping an entry opens its detail screen with the library id and cover URL,
     * and passes the tapped view so the detail start can run a shared-element transition.
     */
    private ScienceLibraryListAdapter getLibraryListAdapter() {
        if (mLibraryListAdapter == null) {
            mLibraryListAdapter = new ScienceLibraryListAdapter(this) {
                @Override
                public void onScienceLibraryClick(View view, ScienceLibraryVo library, int pos) {
                    ScienceLibraryDetailActivity.start(
                            getActivity(),
                            mType,
                            library.getScienceLibraryId(),
                            library.getFaceUrl(),
                            view
                    );
                }
            };
        }
        return mLibraryListAdapter;
    }

    private void initAd() {
        //顶部广告
        float wid;//banner宽
        float hei;//banner高
        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        wid = screenWidth;
        // The banner height is two fifths of the screen width. For example, 1080 px gives 432 px,
        // and the width becomes the screen width minus 30 dp.
        hei = wid * 2 / 5;
        View headerView = LayoutInflater.from(this).inflate(R.layout.common_ad, null);
        getXListView().addHeaderView(headerView);
        mBanner = (LimitSpeedViewPager) headerView.findViewById(R.id.ultra_view_pager);
        mIndicator = (LinearLayout) headerView.findViewById(R.id.lnrlyt_sub);//轮播图指示点容器
        ViewGroup.LayoutParams lp = mBanner.getLayoutParams();
        lp.height = (int) hei;
        lp.width = screenWidth - DensityUtil.dip2px(30);
        mBanner.setOffscreenPageLimit(2);//预加载左右两页
        // The negative page margin and two offscreen pages let the neighbouring banners overlap
        // and show at the edges.
        mBanner.setPageMargin(-25);
        mBanner.setScrollSpeed(1100);// 控制scroller滚动速度
        mBanner.setAutoScroll(3000);// 设置自动滚动时间
        // The pager acts as its own page transformer.
        mBanner.setPageTransformer(false, mBanner);
        BannerAdapter bannerAdapter = new BannerAdapter();
        mBanner.setOnPageChangeListener(bannerAdapter);
        bannerAdapter.setOnDataChangeListener(mBannerDataChangeListener);
        mBanner.setAdapter(bannerAdapter);
        // A single empty ad is added so the pager has one page and one dot before the network
        // banner arrives.
        bannerAdapter.addList(Arrays.asList(new AdInfoVo()));
        mBanner.setLoop(true);
        requestBanner();
    }

    /**
     * Returns without a request when there is no network. The category maps to a banner type: "2"
     * becomes "3", "3" becomes "4", and anything else sends an empty string.
     */
    private void requestBanner() {
        if (!checkNetWork()) {
            return;
        }
        PaintApi api = new PaintApi();
        String bannerType = "";
        if (mType.equals("2")) {
            bannerType = "3";
        } else if (mType.equals("3")) {
            bannerType = "4";
        }
        api.getbannerListAction(this, getUserInfoVo().getUid(), getUserInfoVo().getUserId(), bannerType, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (ErrorCode.isError(null, t)) {
                    return;
                }
                String data = ErrorCode.getObjectData(t);
                // An empty or "[]" payload keeps the current banners, including the placeholder.
                if (!TextUtils.isEmpty(data) && !data.equals("[]")) {
                    List banners = JSON.parseArray(data, AdInfoVo.class);
                    // A fresh adapter is built and its data is added before it is attached. Its
                    // addList goes through onAddList, which rebuilds the dots for the new count.
                    BannerAdapter bannerAdapter = new BannerAdapter();
                    mBanner.setOnPageChangeListener(bannerAdapter);
                    bannerAdapter.setOnDataChangeListener(mBannerDataChangeListener);
                    bannerAdapter.addList(banners);
                    mBanner.setAdapter(bannerAdapter);
                }
            }

            @Override
            public void onFailure(Throwable t, String s) {
                super.onFailure(t, s);
            }
        });

    }

    /***  处理科技宝典类别栏*/
    private void setUpTypeMenu(final List<ScienceHomeTypeVo> typeVoList) {
        // A missing or empty type list hides the menu with GONE, so it takes no space in the
        // header.
        if (typeVoList == null || typeVoList.isEmpty()) {
            mTypeMenuLayout.setVisibility(View.GONE);
            return;
        }

        int size = typeVoList.size();

        // Fewer than four types are padded in place by repeating the last one. For example, [A, B]
        // becomes [A, B, B, B], which fills menus 1 to 4. This changes the caller's list.
        if (size < 4) {
            ScienceHomeTypeVo typeVo = typeVoList.get(size - 1);
            for (int i = 0; i < 4 - size; i++) {
                //拿最后一项凑满4项
                typeVoList.add(typeVo);
            }
        }
        final List<ScienceHomeTypeVo> typeVoShows = typeVoList;
        // Type "2" uses the plain icon set, and every other type uses the _bd set.
        boolean isDB = mType.equals("2");
        int iconFace1 = isDB ? R.drawable.ic_menu_science_1 : R.drawable.ic_menu_science_1_bd;
        int iconFace2 = isDB ? R.drawable.ic_menu_science_2 : R.drawable.ic_menu_science_2_bd;
        int iconFace3 = isDB ? R.drawable.ic_menu_science_3 : R.drawable.ic_menu_science_3_bd;
        int iconFace4 = isDB ? R.drawable.ic_menu_science_4 : R.drawable.ic_menu_science_4_bd;
        int iconFace5 = isDB ? R.drawable.ic_menu_science_5 : R.drawable.ic_menu_science_5_bd;


        TextView tvMenu1 = (TextView) mTypeMenuLayout.findViewById(R.id.menu1);
        TextView tvMenu2 = (TextView) mTypeMenuLayout.findViewById(R.id.menu2);
        TextView tvMenu3 = (TextView) mTypeMenuLayout.findViewById(R.id.menu3);
        TextView tvMenu4 = (TextView) mTypeMenuLayout.findViewById(R.id.menu4);
        ImageView icon1 = (ImageView) mTypeMenuLayout.findViewById(R.id.menu1_img);
        ImageView icon2 = (ImageView) mTypeMenuLayout.findViewById(R.id.menu2_img);
        ImageView icon3 = (ImageView) mTypeMenuLayout.findViewById(R.id.menu3_img);
        ImageView icon4 = (ImageView) mTypeMenuLayout.findViewById(R.id.menu4_img);
        ImageView icon5 = (ImageView) mTypeMenuLayout.findViewById(R.id.menu5_img);
        View menu1Layout = mTypeMenuLayout.findViewById(R.id.menu1_layout);
        View menu2Layout = mTypeMenuLayout.findViewById(R.id.menu2_layout);
        View menu3Layout = mTypeMenuLayout.findViewById(R.id.menu3_layout);
        View menu4Layout = mTypeMenuLayout.findViewById(R.id.menu4_layout);
        View menu5Layout = mTypeMenuLayout.findViewById(R.id.menu5_layout);
        tvMenu1.setText(typeVoShows.get(0).getTitle());
        tvMenu2.setText(typeVoShows.get(1).getTitle());
        tvMenu3.setText(typeVoShows.get(2).getTitle());
        tvMenu4.setText(typeVoShows.get(3).getTitle());
        // Icons 1 to 4 are loaded through XUtilsBitmapFactory with an empty URL and the chosen
        // drawable. Icon 5 is set straight from its resource.
        XUtilsBitmapFactory.display(icon1, "", iconFace1, XUtilsBitmapFactory.getImageOptions(getActivity()));
        XUtilsBitmapFactory.display(icon2, "", iconFace2, XUtilsBitmapFactory.getImageOptions(getActivity()));
        XUtilsBitmapFactory.display(icon3, "", iconFace3, XUtilsBitmapFactory.getImageOptions(getActivity()));
        XUtilsBitmapFactory.display(icon4, "", iconFace4, XUtilsBitmapFactory.getImageOptions(getActivity()));
        icon5.setImageResource(iconFace5);
        // Each of the first four menus opens the typed list with its type id turned into a string
        // and its title. Padded slots open the same type as the last real entry.
        menu1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchTypedLibraryActivity(typeVoShows.get(0).getId() + "", typeVoShows.get(0).getTitle());
            }
        });
        menu2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchTypedLibraryActivity(typeVoShows.get(1).getId() + "", typeVoShows.get(1).getTitle());
            }
        });
        menu3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchTypedLibraryActivity(typeVoShows.get(2).getId() + "", typeVoShows.get(2).getTitle());
            }
        });
        menu4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchTypedLibraryActivity(typeVoShows.get(3).getId() + "", typeVoShows.get(3).getTitle());
            }
        });
        // The fifth menu opens the full category list instead of a single type.
        menu5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScienceTypesActivity.start(getActivity(), mType);
            }
        });

        // The menu is shown only after all of its texts, icons and clicks are in place.
        mTypeMenuLayout.setVisibility(View.VISIBLE);
    }

    /***  跳到分类科技列表*/
    private void launchTypedLibraryActivity(String typeId, String typeTitle) {
        ScienceTypedLibraryActivity.start(getActivity(), mType, typeId, typeTitle);
    }

    /***  请求首页信息*/
    private void requestLibraryList(final boolean isRefresh, final boolean showDialog) {
        PaintApi.getInstance().getScienceLibraryList(
                getActivity(),
                mType,
                getUserInfoVo().getUserId(),
                "",
                "",
                isRefresh ? 0 : getLibraryListAdapter().getCount(),
                10,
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
                        ScienceLibraryListResponseVo responseVo = JSON.parseObject(t, ScienceLibraryListResponseVo.class);
                        if (responseVo != null && responseVo.isOk()) {

                            List<ScienceHomeTypeVo> typeVoList = responseVo.getData().getTypeList();
                            //SHOW菜单栏
                            setUpTypeMenu(typeVoList);

                            List<ScienceLibraryVo> dataList = responseVo.getData().getDateList();
                            if (isRefresh) {
                                // A refresh clears the old entries before the new page is added,
                                // which keeps offsets counted from 0.
                                getLibraryListAdapter().removeAll();
                            }

                            getLibraryListAdapter().addList(dataList);
                            stopRefreshing(getXListView());
                            // A page shorter than 10 entries, for example 7, marks the footer as
                            // all loaded.
                            if (dataList.size() < 10) {
                                getXListView().setFooterLoadAll();
                            }
                        } else {
                            // A response that is not OK, or cannot be parsed to an object, still
                            // ends the refresh state.
                            stopRefreshing(getXListView());
                        }

                    }

                    @Override
                    public void onFailure(Throwable t, String s) {
                        super.onFailure(t, s);
                        stopRefreshing(getXListView());
                    }
                }
        );
    }


}
