/*
 * Home screen activity: an ad banner and a large list header sit above a paged list of chosen
 * articles. The header holds a menu grid, a two-row notice ticker, four story slots, featured
 * picture books, DIY sort icons and science items. Setup runs once on the first global layout, in
 * the order initAd, initHeader, initData, and initData starts the network requests whose callbacks
 * fill each section. A broadcast receiver reloads the screen after login or logout and repaints
 * the story rows on play-state broadcasts. A Timer posts message 199 every five seconds to rotate
 * the ticker through msgList using the shared counter number, and onPause and onDestroy stop
 * MusicService.
 */
package com.renlario.im.ui.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvalio.common.NetworkUtils;
import com.torvalio.common.ResourceUtils;
import com.torvalio.common.Utilities;
import com.torvalio.db.XUtilsDbFactory;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.AutoVerticalScrollTextView;
import com.torvalio.widget.LimitSpeedViewPager;
import com.torvalio.widget.NoScrollGridView;
import com.torvalio.widget.NoScrollListView;
import com.torvalio.widget.ShapedImageView;
import com.torvalio.widget.XListView;
import com.torvalio.widget.grid.DynamicHeightImageView;
import com.umeng.analytics.MobclickAgent;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.AppUserLoginEngine;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.GetClassOrChildrenList;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.notice.NoticeListRefreshedEvent;
import com.renlario.im.notice.NoticeNeedRefreshEvent;
import com.renlario.im.notice.NoticeVo;
import com.renlario.im.service.MusicService;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.TXWebView;
import com.renlario.im.ui.adapter.BannerAdapter;
import com.renlario.im.ui.adapter.MenuAdapter;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.ui.circle.ArticleDetailActivity;
import com.renlario.im.ui.teach.diy.DiyListActivity;
import com.renlario.im.ui.teach.picbook.PicBookDetailActivity;
import com.renlario.im.ui.teach.picbook.PictureMuseumActivity;
import com.renlario.im.ui.teach.science.ScienceHomeActivity;
import com.renlario.im.ui.teach.science.ScienceLibraryDetailActivity;
import com.renlario.im.vo.FeastVo;
import com.renlario.im.vo.FuncInfoVo;
import com.renlario.im.vo.HomeSciCreationVo;
import com.renlario.im.vo.LoginUserVo;
import com.renlario.im.vo.MsgTopVo;
import com.renlario.im.vo.PaintVo;
import com.renlario.im.vo.SchoolConfigVo;
import com.renlario.im.vo.StoryVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.TopContentVo;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.home.AdInfoVo;
import com.renlario.im.vo.home.ChosenVo;
import com.renlario.im.vo.teach.picbook.ImgListVo;
import com.renlario.im.vo.teach.picbook.PaintDetailVo;
import com.renlario.im.vo.teach.picbook.PicBook;
import com.renlario.im.vo.teach.picbook.UserDown;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/* 首页
 * */
@ContentView(R.layout.my_home_layout)
public class MyHome extends BaseActivity implements XListView.IXListViewListener,
		OnClickListener, BannerAdapter.OnDataChangeListener {

	public static final String TAG = "MyHome";
	/**
	 * Auto-scroll interval in milliseconds handed to the banner pager in initAd; the ticker uses
	 * its own 5000 ms period in runTime.
	 */
	public static final int DELAY = 3000;
	private LimitSpeedViewPager mBanner;
	private MyAdapter listAdapter;
	private Context mContext;
	private TextView tv_auto_roll;
	private TextView tv_auto_roll2;

	private GridView mGvMenu;
	private LinearLayout mIndicator;
	/**
	 * Cached copy of the user's type string. It is compared with "0" for auto-login and with "2"
	 * to route "more" and picture book taps through GetClassOrChildrenList. It is refreshed only
	 * in onCreate and in the login and logout broadcasts.
	 */
	private String type;
	private UserInfoVo userInfoVo;
	@ViewInject(R.id.listView)
	private XListView listView;
	@ViewInject(R.id.root)
	private LinearLayout root;
	/**
	 * Ticker entries from getTopContent. The handler, both ticker click listeners and
	 * getTopContent all index it modulo its size, so an empty list must be checked before
	 * indexing.
	 */
	private List<MsgTopVo> msgList = new ArrayList<MsgTopVo>();
	private AutoVerticalScrollTextView textview_auto_roll;
	private AutoVerticalScrollTextView textview_auto_roll2;
	private LinearLayout auto_roll_layout;
	private LinearLayout auto_roll_layout2;
	/**
	 * Target of the top image tap; stays null until getTopContent succeeds.
	 */
	private String topUrl;
	private List<PaintVo> paintList = new ArrayList<PaintVo>();
	/**
	 * Rotation counter shared by the handler and the ticker click listeners. The first row shows
	 * msgList[number % size] and the second shows msgList[(number + 1) % size], so a tap opens the
	 * entry currently on screen.
	 */
	private int number = 0;
	/**
	 * Locally stored picture books with ismusic = 1, appended by initData and matched by data id
	 * in getTopContent to mark paints as already downloaded.
	 */
	private List<UserDown> userList = new ArrayList<UserDown>();
	private List<ChosenVo> chosenList = new ArrayList<ChosenVo>();
	/**
	 * Page size for getChosenList. A reply shorter than this turns off pull-to-load.
	 */
	private int pageSize = 6;
	/**
	 * Image options created in initAd and reused by every image load here, so initAd must run
	 * before initData and before any adapter binds.
	 */
	private ImageOptions options;
	private TextView change_layout;
	private ImageView all_play;
	private NoScrollGridView rec_grid_view;
	private ImageView top_img;
	private MyApplication application;
	/**
	 * Daemon timer created lazily in runTime and cancelled in onDestroy.
	 */
	public Timer timer;
	/**
	 * Set by runTime so that repeated getTopContent successes schedule the ticker task only once.
	 */
	private boolean isRunning;
	private RecyclerView mHorizontalRv;
	/**
	 * Menu grid height captured in initMenu, before any data is loaded, so initData can restore it
	 * on every reload.
	 */
	private int mInitialHeight;
	private TimerTask mTimerTask;
	private String loginName = "";
	private String loginPassword = "";

	/**
	 * Up to four stories shown in the header. It comes from userInfoVo or from
	 * randomStoryListRandom, and is indexed directly by the four slot views.
	 */
	private List<StoryVo> mStoryList;
	private ImageView mIvStoryDetail1;
	private ImageView mIvStoryDetail2;
	private ImageView mIvStoryDetail3;
	private ImageView mIvStoryDetail4;
	private TextView mTvStoryMore;
	private TextView mTvPicBookMore;
	private FeaturedPicBookAdapter mPicBookAdapter;
	private TextView mTvSciCreationMore;
	private NoScrollListView mNslvSciCreation;

	/**
	 * Created on the main thread as the activity is built, so the Timer thread's messages are
	 * handled on the UI thread. Example with three entries: number goes from 1 to 2, and the rows
	 * change from entries 1 and 2 to entries 2 and 0.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 199:
				textview_auto_roll.next();
				textview_auto_roll2.next();
				number++;
				// With no entries all four ticker views are blanked instead of indexing an empty
				// list.
				if ((msgList.size()) != 0) {
					tv_auto_roll.setText(msgList.get(number % msgList.size())
							.getTitlename());
					textview_auto_roll
							.setText(msgList.get(number % msgList.size())
									.getTitle());
					tv_auto_roll2
							.setText(msgList.get((number + 1) % msgList.size())
									.getTitlename());
					textview_auto_roll2.setText(msgList
							.get((number + 1) % msgList.size()).getTitle());
				} else {
					tv_auto_roll.setText("");
					textview_auto_roll.setText("");
					tv_auto_roll2.setText("");
					textview_auto_roll2.setText("");
				}

				break;
			default:
				break;
			}
		}
	};
	/**
	 * Receives every action registered in registerReceiver. Login and logout reload the screen;
	 * every other action, including the notice, safety, cook and circle ones, falls through to
	 * handleIntent.
	 */
	private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// After a login the cached user, type and stories are re-read from the application,
			// and the article list is cleared before initData reloads everything.
			if ("intent.action.ACTION_LOGIN_FINISH".equals(action)) {
				// 刷新首页登录UI
				userInfoVo = application.getUserInfoVo();
				type = userInfoVo.getType();
				mStoryList = userInfoVo.getStoryList();
				listAdapter.removeAll();
				initData();
				// 通知刷新我的班牌/班级通知UI
				EventBus.getDefault().post(new NoticeNeedRefreshEvent());
			} else if ("intent.action.ACTION_LOGIN_OUT_FINISH".equals(action)) {
				// 刷新首页注销UI
				userInfoVo = application.getUserInfoVo();
				type = userInfoVo.getType();
				// The banner is requested here and again inside initData, since logging out
				// changes the user ids sent with the request.
				GetAd();
				initData();

				// 刷新班牌记录UI
				updateTabNoticeState(null);
			} else {
				// 更新播放故事UI
				handleIntent(intent);
			}
		}
	};

	/**
	 * Pulls the play list and position from the extras. Actions that carry no "storyPlayList"
	 * reach refreshStoriesUI with a null list and return there without touching the UI.
	 */
	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		List<StoryVo> voList = (List<StoryVo>) intent
				.getSerializableExtra("storyPlayList");
		int curPosition = intent.getIntExtra("curPosition", -1);
		String action = intent.getAction();
		refreshStoriesUI(voList, curPosition, action);
	}

	/**
	 * Maps a play-state broadcast onto the four story rows and the play-all button. The broadcast
	 * names a position in its own list, which is converted to a row index with mStoryList.indexOf.
	 * That index is then used directly on mTvStoryNames, so the broadcast list's items must equal
	 * entries of mStoryList.
	 */
	private void refreshStoriesUI(List<StoryVo> voList, int curPosition,
			String action) {
		// 校验数据有效性
		if (voList == null || voList.isEmpty()
				|| (curPosition < 0 || curPosition > voList.size() - 1)) {
			return;
		}
		// 更新当前播放的故事item UI
		StoryVo curVo = voList.get(curPosition);
		// A story that is not among the header stories, for example after change_layout loaded a
		// new set, gives -1 and leaves the rows unchanged.
		int listCurPos = mStoryList.indexOf(curVo);
		if (listCurPos == -1) {
			return;
		}
		int playingColor = getResources().getColor(R.color.home_cur_story);

		// On start, the read record is sent and only the playing row is coloured with a pause
		// icon. Play-all shows pause only when more than one story is queued, so a single-story
		// play leaves it as play.
		if ("intent.action.ACTION_START_PLAY".equals(action)) {
			isReadAction(curVo.getId());
			if (voList.size() == 1) {
				all_play.setImageResource(R.drawable.btn_home_play_all);
			} else {
				all_play.setImageResource(R.drawable.btn_home_pause_all);
			}

			// Loops over all four rows so the previously playing row goes back to dark grey with a
			// play icon.
			for (int i = 0; i < mTvStoryNames.length; i++) {
				if (i == listCurPos) {
					mTvStoryNames[i].setTextColor(playingColor);
					mTvStoryNames[i].setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.btn_home_pause_single, 0, 0, 0);
				} else {
					mTvStoryNames[i].setTextColor(Color.DKGRAY);
					mTvStoryNames[i].setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.btn_home_play_single, 0, 0, 0);
				}
			}
		} else if ("intent.action.ACTION_PAUSE_PLAY".equals(action)) {
			// 更新指定播放故事item UI
			mTvStoryNames[listCurPos].setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.btn_home_play_single, 0, 0, 0);
			// 更新播放全部 UI
			if (voList.size() != 1) {
				all_play.setImageResource(R.drawable.btn_home_play_all);
			}
		} else if ("intent.action.ACTION_CONTINUE_TO_PLAY".equals(action)) {
			// 更新指定播放故事item UI
			mTvStoryNames[listCurPos].setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.btn_home_pause_single, 0, 0, 0);
			// 更新播放全部 UI
			if (voList.size() != 1) {
				all_play.setImageResource(R.drawable.btn_home_pause_all);
			}
		} else if ("intent.action.ACTION_COMPLETE_PLAY".equals(action)
				|| "intent.action.ACTION_ON_ERROR".equals(action)) {
			mTvStoryNames[listCurPos].setTextColor(Color.DKGRAY);
			// 更新指定播放故事item UI
			mTvStoryNames[listCurPos].setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.btn_home_play_single, 0, 0, 0);
			// 更新播放全部 UI
			if (voList.size() != 1) {
				all_play.setImageResource(R.drawable.btn_home_play_all);
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first, so the injected content view and its listView exist before they are
		// configured below.
		super.onCreate(savedInstanceState);
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		type = userInfoVo.getType();
		mContext = this;
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// Calls the overridden baseInit below, which defers all section setup until the first
		// layout pass.
		baseInit();
		registerReceiver();
		// Registered for onEventNoticeListRefreshed, and unregistered in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		// Work is deferred to the first global layout, and the listener removes itself on that
		// first call so the three init steps run only once. Header order follows call order: the
		// ad header is added before the main header.
		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// removeOnGlobalLayoutListener exists only from JELLY_BEAN, so the older
						// method name is used below that level.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							root.getViewTreeObserver().removeGlobalOnLayoutListener(
									this);
						} else {
							root.getViewTreeObserver().removeOnGlobalLayoutListener(
									this);
						}

						initAd();

						initHeader();

						initData();
					}
				});
	}

	/**
	 * The play actions drive refreshStoriesUI and the login actions reload the screen. The
	 * remaining actions end in handleIntent with no story extras, so they cause no visible change
	 * here.
	 */
	private void registerReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("intent.action.ACTION_REFRESH_NOTICE");
		mFilter.addAction("intent.action.ACTION_REFRESH_TEACHCOMMENT");
		mFilter.addAction("intent.action.ACTION_PARENT_WARN");
		mFilter.addAction("intent.action.ACTION_REFRESH_SAFE");
		mFilter.addAction("intent.action.ACTION_REFRESH_COOK");

		mFilter.addAction("intent.action.ACTION_LOGIN_FINISH");
		mFilter.addAction("intent.action.ACTION_LOGIN_OUT_FINISH");

		mFilter.addAction("intent.action.ACTION_START_PLAY");
		mFilter.addAction("intent.action.ACTION_PAUSE_PLAY");
		mFilter.addAction("intent.action.ACTION_CONTINUE_TO_PLAY");
		mFilter.addAction("intent.action.ACTION_COMPLETE_PLAY");
		mFilter.addAction("intent.action.ACTION_ON_ERROR");

		mFilter.addAction("intent.action.ACTION_CIRCLE");

		// Registration goes through the base class helper and is paired with unregisterReceiver in
		// onDestroy.
		registerNotExportedReceiver(refreshUiReceiver, mFilter);
	}

	private void initAd() {
		// The banner keeps a 5:2 aspect from the screen width; for example 1080 px gives a height
		// of 1080 * 2 / 5 = 432 px, with the width reduced by 30 dp of side margin.
		int screenWidth = DensityUtil.getScreenWidth();
		int bannerHeight = screenWidth * 2 / 5;

		View adView = LayoutInflater.from(this).inflate(R.layout.common_ad,
				null);
		listView.addHeaderView(adView);

		// 轮播
		mBanner = (LimitSpeedViewPager) findViewById(R.id.ultra_view_pager);
		mIndicator = (LinearLayout) findViewById(R.id.lnrlyt_sub);
		ViewGroup.LayoutParams vpParams = mBanner.getLayoutParams();
		vpParams.height = bannerHeight;
		vpParams.width = screenWidth - DensityUtil.dip2px(30);
		options = XUtilsBitmapFactory.getImageOptions(mContext);

		mBanner.setOffscreenPageLimit(2);
		// The negative margin with two offscreen pages lets the neighbouring pages show at the
		// edges, and the pager is its own page transformer.
		mBanner.setPageMargin(-25);
		mBanner.setScrollSpeed(1100);
		mBanner.setAutoScroll(DELAY);
		mBanner.setPageTransformer(false, mBanner);

		BannerAdapter bannerAdapter = new BannerAdapter<AdInfoVo>();
		mBanner.setAdapter(bannerAdapter);
		// A single empty AdInfoVo gives the looping pager one page until GetAd swaps in a new
		// adapter with the server list.
		bannerAdapter.addList(Collections.singletonList(new AdInfoVo()));

		mBanner.setOnPageChangeListener(bannerAdapter);
		// This activity receives onAddList, onShow, onPageSelected and onClick from the banner
		// adapter, which drive the indicator dots, image loading, the title and the tap handling.
		bannerAdapter.setOnDataChangeListener(MyHome.this);
		mBanner.setLoop(true);
	}

	/**
	 * Inflates the main list header and caches every view that the later callbacks write to.
	 * initMenu must run here, before initData reads the grid adapter and the saved height.
	 */
	private void initHeader() {

		View headerView = LayoutInflater.from(this).inflate(
				R.layout.header_my_home, null);
		listView.addHeaderView(headerView);

		mGvMenu = (GridView) headerView.findViewById(R.id.chart_face_gv);
		initMenu();

		auto_roll_layout = (LinearLayout) headerView
				.findViewById(R.id.auto_roll_layout);
		auto_roll_layout2 = (LinearLayout) headerView
				.findViewById(R.id.auto_roll_layout2);
		tv_auto_roll = (TextView) headerView.findViewById(R.id.tv_auto_roll);
		textview_auto_roll = (AutoVerticalScrollTextView) headerView
				.findViewById(R.id.textview_auto_roll);
		tv_auto_roll2 = (TextView) headerView.findViewById(R.id.tv_auto_roll2);
		textview_auto_roll2 = (AutoVerticalScrollTextView) headerView
				.findViewById(R.id.textview_auto_roll2);

		mIvStoryDetail1 = (ImageView) headerView
				.findViewById(R.id.iv_story_detail_1);
		mIvStoryDetail2 = (ImageView) headerView
				.findViewById(R.id.iv_story_detail_2);
		mIvStoryDetail3 = (ImageView) headerView
				.findViewById(R.id.iv_story_detail_3);
		mIvStoryDetail4 = (ImageView) headerView
				.findViewById(R.id.iv_story_detail_4);
		// Fixed at four rows. The index mapping in onClick and refreshStoriesUI assumes this
		// count.
		mTvStoryNames = new TextView[4];
		mTvStoryNames[0] = (TextView) headerView.findViewById(R.id.story_name1);
		mTvStoryNames[1] = (TextView) headerView.findViewById(R.id.story_name2);
		mTvStoryNames[2] = (TextView) headerView.findViewById(R.id.story_name3);
		mTvStoryNames[3] = (TextView) headerView.findViewById(R.id.story_name4);

		change_layout = (TextView) headerView.findViewById(R.id.change_layout);
		all_play = (ImageView) headerView.findViewById(R.id.all_play);

		rec_grid_view = (NoScrollGridView) headerView
				.findViewById(R.id.rec_gridview);
		top_img = (ImageView) headerView.findViewById(R.id.top_img);

		mTvStoryMore = (TextView) headerView.findViewById(R.id.tv_story_more);
		mTvPicBookMore = (TextView) headerView
				.findViewById(R.id.tv_picbook_more);

		// The article adapter is attached after both headers are added, so they stay above the
		// list rows.
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);

		mPicBookAdapter = new FeaturedPicBookAdapter();
		rec_grid_view.setAdapter(mPicBookAdapter);

		mHorizontalRv = (RecyclerView) headerView.findViewById(R.id.rv_diy_sort);
		initHorizontalList();

		mTvSciCreationMore=(TextView) headerView.findViewById(R.id.tv_sci_creation_more);
        mNslvSciCreation=(NoScrollListView) headerView.findViewById(R.id.nslv_sci_creation);
        // getTopContent later reads this adapter back with a cast, so it must stay a
        // SciCreationAdapter.
        mNslvSciCreation.setAdapter(new SciCreationAdapter());
		addListener();
	}

	/**
	 * Builds the horizontal strip of four DIY sort icons. Each item's value is its drawable id,
	 * and a tap translates it into the matching sort string id for DiyListActivity.
	 */
	private void initHorizontalList() {
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);

		// 设置RecyclerView 布局方式为横向布局
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		mHorizontalRv.setLayoutManager(layoutManager);

		DiySortAdapter diySortAdapter = new DiySortAdapter(getActivity()) {
			@Override
			public void onDiySortClick(View diySortItem, Integer rc, int position) {
				// Taps are ignored until isLogin passes.
				if (!isLogin()) {
					return;
				}
				int index = 0;
				// The drawable id picks the string resource id that DiyListActivity.startBySort
				// receives; an icon outside the four known ones returns without starting anything.
				switch (rc) {
					case R.drawable.btn_diy_sort_1:
						index = R.string.diy_sort_1;
						break;
					case R.drawable.btn_diy_sort_2:
						index = R.string.diy_sort_2;
						break;
					case R.drawable.btn_diy_sort_3:
						index = R.string.diy_sort_3;
						break;
					case R.drawable.btn_diy_sort_4:
						index = R.string.diy_sort_4;
						break;
					default:
						return;
				}
				DiyListActivity.startBySort(mContext, index);
			}
		};
		mHorizontalRv.setAdapter(diySortAdapter);

		Integer[] sortIcons = {R.drawable.btn_diy_sort_1, R.drawable.btn_diy_sort_2, R.drawable.btn_diy_sort_3, R.drawable.btn_diy_sort_4};
		diySortAdapter.setDataList(Arrays.asList(sortIcons));
	}

	/**
	 * Five columns, with the adapter itself handling item clicks. Child focus is blocked so that
	 * taps reach the grid's item click listener.
	 */
	private void initMenu() {
		mGvMenu.setNumColumns(5);
		mGvMenu.setBackgroundColor(Color.WHITE);
		mGvMenu.setVerticalSpacing(0);
		mGvMenu.setDescendantFocusability(GridView.FOCUS_BLOCK_DESCENDANTS);

		MenuAdapter menuAdapter = new MenuAdapter(mContext);
		mGvMenu.setAdapter(menuAdapter);
		mGvMenu.setOnItemClickListener(menuAdapter);
		// Read before any data is loaded, so this height is the layout default that initData
		// resets to on every reload.
		mInitialHeight = mGvMenu.getLayoutParams().height;
	}

	/**
	 * Reloads every header section for the current user. It is called on the first layout and
	 * again after login or logout, so it must tolerate repeated calls on views that already hold
	 * data.
	 */
	private void initData() {
		// 默认类型
		if ("0".equals(userInfoVo.getUserId())) {
			userInfoVo.setType("0");
		}

		// Restores the grid's original height before the menu items are replaced.
		ViewGroup.LayoutParams lp = mGvMenu.getLayoutParams();
		lp.height = mInitialHeight;
		mGvMenu.setLayoutParams(lp);

		MenuAdapter mGvAdapter = (MenuAdapter) mGvMenu.getAdapter();

		loadLogoesAsyncly();

		// 刷新 ui
		mGvAdapter.removeAll();
		mGvAdapter.addList(userInfoVo.getPowerListFiltered());

		// Fresh stories are fetched only when none are cached; otherwise the existing ones are
		// redrawn, which also stops MusicService.
		if (mStoryList == null || mStoryList.isEmpty()) {
			randomStoryListRandom();
		} else {
			resetStoryViews();
		}

		// Copies the locally saved music picture books into userList as UserDown records; a
		// database failure is only printed and leaves the list as it was. Entries are appended
		// without clearing the list first.
		try {
			List<PicBook> bl = XUtilsDbFactory.createFinalDb(this,
					getUserInfoVo()).selector(PicBook.class)
					.where("ismusic", "=", "1").findAll();
			for (PicBook picBook : bl) {
				UserDown userDown = new UserDown();
				userDown.setId(picBook.getId());
				userDown.setName(picBook.getName());
				userDown.setData_id(picBook.getData_id());
				userDown.setOriginal_path(picBook.getOriginal_path());
				userDown.setAccompany_path(picBook.getAccompany_path());
				userDown.setLyrics_path(picBook.getLyrics_path());
				userDown.setSonger(picBook.getSonger());
				userDown.setIsMusic(picBook.getIsMusic());
				userDown.setPoint(picBook.getPoint());
				userList.add(userDown);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		listView.startLoadMore();

		GetAd();

		getTopContent();
		// Auto-login uses only the first saved account marked islast = "1". The loop stops there
		// even if that account lacks the remember-password or auto flags, and the login runs only
		// when both flags are "1" and the network is available.
		if ("0".equals(type)) {
			// 自动登录
			Boolean isLoginOK = false;
			for (LoginUserVo loginUserVo : application.getLoginUserVos()) {
				if (loginUserVo.getIslast().equals("1")) {
					if (loginUserVo.getIsrememberpassword().equals("1")
							&& loginUserVo.getIsauto().equals("1")) {
						loginName = loginUserVo.getPhone();
						loginPassword = loginUserVo.getPassword();
						isLoginOK = true;
					}
					break;
				}
			}
			if (NetworkUtils.isnetWorkAvilable(mContext) && isLoginOK) {
				login(loginName, loginPassword);
			}
		}
	}

	/**
	 * Loads holiday icons over the first menu items. The loop stops at the shortest of the menu
	 * size, the icon count and five. For example, 7 functions and 3 icons load icons 0 to 2 onto
	 * functions 0 to 2.
	 */
	private void loadLogoesAsyncly() {
		FeastVo feastLogo = userInfoVo.getFeastLogo();
		if (feastLogo == null) {
			return;
		}
		String[] icons = feastLogo.getIcons();

		List<FuncInfoVo> lists = userInfoVo.getPowerListFiltered();
		for (int i = 0; i < lists.size() && i <= icons.length - 1 && i <= 4; i++) {
			final FuncInfoVo vo = lists.get(i);
			x.image().loadDrawable(icons[i], options,
					new Callback.CommonCallback<Drawable>() {
						@Override
						public void onSuccess(Drawable result) {
							// Each icon is attached to its FuncInfoVo as it arrives and the grid
							// is redrawn, so icons show up one by one; failures leave the normal
							// icon.
							vo.setFestivalLogo(result);
							((MenuAdapter) mGvMenu.getAdapter())
									.notifyDataSetChanged();
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {

						}

						@Override
						public void onCancelled(Callback.CancelledException cex) {

						}

						@Override
						public void onFinished() {

						}
					});
		}
	}

	/*
	 * 由在线路径得到sd卡中的mp3路径，路径为空时返回null
	 */
	public String getLocalPath(String ori_path) {
		// Keeps only the last path segment of the online path. For example ".../x/song.mp3"
		// becomes getPatch("mp3") + "song.mp3". Null, an empty string or the text "null" give
		// null.
		String path = null;
		String local_path = "";
		if (!TextUtils.isEmpty(ori_path) && !ori_path.equals("null")) {

			String[] split = ori_path.split("/");
			local_path = split[split.length - 1];
			String patch = getPatch("mp3");

			path = patch + local_path;
		}

		return path;
	}

	/**
	 * Builds the folder path under external storage and creates it if needed. When storage is not
	 * mounted a toast is shown and "" is returned, so getLocalPath then gives the bare file name.
	 */
	protected String getPatch(String ori_path) {
		String patch = "";

		boolean sdExist = android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);
		if (!sdExist) {// 如果不存在,

			showToast("SD卡不存在，请插入SD卡");
		} else {// 如果存在
			try {
				patch = Environment.getExternalStorageDirectory()
						.getCanonicalFile() + "/youqusong/" + ori_path + "/";
				File destDir = new File(patch);
				if (!destDir.exists()) {
					destDir.mkdirs();

				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return patch;

	}
	/**
	 * Returns the story rows to idle. It stops MusicService, writes each story title with a dark
	 * grey play icon, and sets play-all back to play. Rows are filled for as many stories as
	 * mStoryList holds.
	 */
	private void resetStoryViews() {
		if (mStoryList == null || mStoryList.isEmpty()) {
			return;
		}
		stopService(new Intent(mContext, MusicService.class));
		for (int i = 0; i < mStoryList.size(); i++) {
			String storyName = mStoryList.get(i).getTitle();
			mTvStoryNames[i].setText(storyName);
			mTvStoryNames[i].setTextColor(Color.DKGRAY);
			mTvStoryNames[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_home_play_single,
					0, 0, 0);

		}
		all_play.setImageResource(R.drawable.btn_home_play_all);
	}

	private void addListener() {
		mIvStoryDetail1.setOnClickListener(this);
		mIvStoryDetail2.setOnClickListener(this);
		mIvStoryDetail3.setOnClickListener(this);
		mIvStoryDetail4.setOnClickListener(this);
		all_play.setOnClickListener(this);

		mTvStoryNames[0].setOnClickListener(this);
		mTvStoryNames[1].setOnClickListener(this);
		mTvStoryNames[2].setOnClickListener(this);
		mTvStoryNames[3].setOnClickListener(this);

		// For type "2" the tap goes through GetClassOrChildrenList with 1 and 0; other users open
		// the story page in TXWebView with their user id and nickname added to the query.
		mTvStoryMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLogin()) {
					return;
				}
				if ("2".equals(type)) {
					GetClassOrChildrenList.GetChildrenList(MyHome.this, 1, 0);
				} else {
					String url = "https://www.school-portal.example/SchoolPage/module/bookStory.html#/?userId="
							+ userInfoVo.getUserId() + "&nickName="
							+ userInfoVo.getNickName();
					Intent intent = new Intent(MyHome.this, TXWebView.class);
					intent.putExtra("url", url);
					intent.putExtra("title","故事汇");
					intent.putExtra("isShare", "1");
					startActivity(intent);
				}
			}
		});
		change_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fetches a new random set of stories, which replaces mStoryList and resets the
				// rows.
				randomStoryListRandom();
			}
		});
		mTvSciCreationMore.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLogin()) {
					return;
				}
				ScienceHomeActivity.start(mContext,"2");
			}
		});
		mTvPicBookMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLogin()) {
					return;
				}
				// Same split as the story link: type "2" goes through GetClassOrChildrenList with
				// 16 and 0, and everyone else opens PictureMuseumActivity.
				if (type.equals("2")) {
					GetClassOrChildrenList.GetChildrenList(MyHome.this, 16, 0);
				}else{
					Intent intent = new Intent(MyHome.this,
							PictureMuseumActivity.class);
					startActivity(intent);
				}
			}
		});

		top_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent(MyHome.this, TXWebView.class);
				intent2.putExtra("url", topUrl);
				intent2.putExtra("isShare", "1");
				startActivity(intent2);
			}
		});

		// Opens the entry shown on the first ticker row, but only when its redirect type is "1";
		// resDesc is used as the URL.
		auto_roll_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (msgList.size() == 0) {
					return;
				}
				Log.e("xdyLog.xRev", msgList.get(number % msgList.size())
						.getResDesc());
				if (!TextUtils.isEmpty(msgList.get(number % msgList.size())
						.getRedictType())
						&& msgList.get(number % msgList.size()).getRedictType()
								.equals("1")) {
					Intent intent2 = new Intent(MyHome.this, TXWebView.class);
					intent2.putExtra(
							"url",
							msgList.get(number % msgList.size()).getResDesc());
					intent2.putExtra("isShare", "1");
					startActivity(intent2);

				}
			}
		});
		// Same as the first row but for entry (number + 1) % size, the one shown on the second
		// row.
		auto_roll_layout2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (msgList.size() == 0) {
					return;
				}
				if (!TextUtils.isEmpty(msgList.get((number + 1) % msgList.size())
						.getRedictType())
						&& msgList.get((number + 1) % msgList.size())
								.getRedictType().equals("1")) {
					Intent intent2 = new Intent(MyHome.this, TXWebView.class);
					intent2.putExtra("url",
							msgList.get((number + 1) % msgList.size())
									.getResDesc());
					intent2.putExtra("isShare", "1");
					startActivity(intent2);

				}
			}
		});

	}

	/**
	 * The four story title views, created and filled in initHeader and indexed by row in onClick,
	 * refreshStoriesUI and resetStoryViews.
	 */
	private TextView[] mTvStoryNames;

	/**
	 * Shared handler for the four story images, four story names and play-all. Without stories it
	 * shows a busy toast when the network is up and does nothing else. The first switch picks the
	 * item: a single StoryVo, or the whole list for play-all.
	 */
	@Override
	public void onClick(View v) {
		if (mStoryList == null || mStoryList.isEmpty()) {
			if (checkNetWork()) {
				showToast(getString(R.string.server_busy));
			}
			return;
		}
		// 单个故事或全部故事列表
		Serializable playItem = null;
		switch (v.getId()) {
		case R.id.iv_story_detail_1:
		case R.id.story_name1:
			playItem = mStoryList.get(0);
			break;
		case R.id.iv_story_detail_2:
		case R.id.story_name2:
			playItem = mStoryList.get(1);
			break;
		case R.id.iv_story_detail_3:
		case R.id.story_name3:
			playItem = mStoryList.get(2);
			break;
		case R.id.iv_story_detail_4:
		case R.id.story_name4:
			playItem = mStoryList.get(3);
			break;
		case R.id.all_play:
			playItem = (Serializable) mStoryList;
			break;
		}

		// Images open the story's resDesc page in TXWebView and return. Names and play-all fall
		// through to start MusicService with the chosen item under "storyPlayList". For example,
		// tapping story_name3 sends mStoryList.get(2).
		switch (v.getId()) {
		case R.id.iv_story_detail_1:
		case R.id.iv_story_detail_2:
		case R.id.iv_story_detail_3:
		case R.id.iv_story_detail_4:
			Intent intent = new Intent(mContext, TXWebView.class);
			StoryVo storyVo = (StoryVo) playItem;
			intent.putExtra("url", storyVo.getResDesc());
			intent.putExtra("title",storyVo.getTitle());
			intent.putExtra("isShare", "1");
			startActivity(intent);

			return;
		case R.id.story_name1:
		case R.id.story_name2:
		case R.id.story_name3:
		case R.id.story_name4:
		case R.id.all_play:
			break;
		default:
			return;
		}
		Intent intent = new Intent(mContext, MusicService.class);
		intent.putExtra("storyPlayList", playItem);
		startService(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Leaving the screen stops MusicService through resetStoryViews, so playback does not
		// continue in the background from here.
		resetStoryViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Clearing isRunning and cancelling the timer stops the ticker posts; the receiver and
		// MusicService are released too.
		isRunning = false;
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception e) {
			}
		}
		unregisterReceiver(refreshUiReceiver);
		stopService(new Intent(mContext, MusicService.class));
	}

	@Override
	public void onBackPressed() {
		// Back does not call super; it broadcasts the exit action and leaves handling to whoever
		// receives it.
		Intent intent = new Intent("intent.action.ACTION_EXIT_PEIBAN");
		sendBroadcast(intent);
	}

	/**
	 * Signs in with the saved account. On a valid reply the parsed user gets the saved password
	 * and remember flag and becomes the application's user. The LOGIN_FINISH broadcast then makes
	 * refreshUiReceiver reload this screen.
	 */
	private void login(String name, final String password) {
		AppUserLoginEngine.getInstance().userLogin(this, name, password,
				new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						if (ErrorCode.isError(null, data)) {
							return;
						}
						String msg = ErrorCode.getObjectData(data);
						if (TextUtils.isEmpty(msg)) {
							return;
						}

						JSONObject json = JSON.parseObject(msg);
						// 记录登录信息
						UserInfoVo userInfoVo = JSON.toJavaObject(json,
								UserInfoVo.class);
						userInfoVo.setPassword(loginPassword);
						userInfoVo.setIsrememberpassword("1");
						application.setUserInfoVo(userInfoVo);

						MobclickAgent.onProfileSignIn(loginName);

						try {
							// The short sleep runs on the callback's thread before the broadcast
							// is sent.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(
								"intent.action.ACTION_LOGIN_FINISH");
						sendBroadcast(intent);
					}

				});
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads the banner and re-enables paging. Clearing the adapter first
		// makes getChosenList request from offset 0, and the NoticeNeedRefreshEvent asks for the
		// notice list again.
		GetAd();
		listView.setPullLoadEnable(true);
		listAdapter.removeAll();
		getChosenList();

		EventBus.getDefault().post(new NoticeNeedRefreshEvent());

	}

	// 上拉加载
	@Override
	public void onLoadMore() {
		getChosenList();

	}

	// 停止刷新
	private void stopLoad() {
		listView.setRefreshDateTime();
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * Requests the banner list. On a non-empty reply it builds a new adapter, wires it to this
	 * activity and fills it before it replaces the placeholder adapter. An empty reply or "[]"
	 * keeps the current banners.
	 */
	private void GetAd() {

		if (!checkNetWork()) {
			stopLoad();
			return;
		}
		PaintApi paintApi = new PaintApi();
		paintApi.getbannerListAction(mContext, userInfoVo.getUid(),
				userInfoVo.getUserId(), "1", new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						stopLoad();
						if (ErrorCode.isError(null, data)) {
							return;
						}
						String msg = ErrorCode.getObjectData(data);
						if (TextUtils.isEmpty(msg) || msg.equals("[]")) {
							return;
						}
						List<AdInfoVo> adInfoList = JSON.parseArray(msg,
								AdInfoVo.class);

						BannerAdapter bannerAdapter = new BannerAdapter<AdInfoVo>();
						mBanner.setOnPageChangeListener(bannerAdapter);
						bannerAdapter.setOnDataChangeListener(MyHome.this);

						bannerAdapter.addList(adInfoList);

						mBanner.setAdapter(bannerAdapter);
					}

					@Override
					public void onFailure(Throwable t, String errorMsg) {
						super.onFailure(t, errorMsg);
						stopLoad();
					}
				});

	}

	/**
	 * Pages the article list using the current item count as the offset. For example, with 12
	 * items it asks for offset "12" and size "6"; a reply of 4 items is appended and load-more is
	 * turned off. An empty reply turns it off without adding anything.
	 */
	private void getChosenList() {
		if (!checkNetWork()) {
			stopLoad();
			return;
		}
		PaintApi paintApi = new PaintApi();
		paintApi.getChosenList(
				this,
				listAdapter.getCount() + "",
				pageSize + "",
				userInfoVo.getUserId(),
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						stopLoad();
						if (ErrorCode.isError(null, data)) {
							return;
						}
						String msg = ErrorCode.getObjectData(data);
						if (TextUtils.isEmpty(msg) || msg.equals("[]")) {
							listView.setPullLoadEnable(false);
							return;

						}
						chosenList = JSON.parseArray(msg, ChosenVo.class);
						if (chosenList.size() < pageSize) {
							listView.setPullLoadEnable(false);
						}
						listAdapter.addList(chosenList);

					}

					@Override
					public void onFailure(Throwable t, String errorMsg) {
						super.onFailure(t, errorMsg);
						stopLoad();
					}
				});
	}

	/**
	 * Fetches a random story set. The result is saved on userInfoVo as well, so later reloads in
	 * initData reuse it instead of fetching again; an empty reply keeps the old stories.
	 */
	public void randomStoryListRandom() {
		if (!checkNetWork()) {
			return;
		}
		PaintApi paintApi = new PaintApi();
		paintApi.storyListRandomAction(this, userInfoVo.getUserId(),
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						if (ErrorCode.isError(mContext, data)) {
							return;
						}
						String msg = ErrorCode.getObjectData(data);
						if (TextUtils.isEmpty(msg) || msg.equals("[]")) {
							return;
						}
						mStoryList = JSON.parseArray(msg, StoryVo.class);
						userInfoVo.setStoryList(mStoryList);
						resetStoryViews();
					}

					@Override
					public void onFailure(Throwable t, String errorMsg) {
						super.onFailure(t, errorMsg);
						showToast(errorMsg);
					}
				});
	}

	/**
	 * Shows a loading dialog, fetches the paint detail, then opens PicBookDetailActivity with it
	 * and the local audio path. The path is "" when there is no audio.
	 */
	public void getPaintDetail(String dataid, final String local_path) {
		if (!checkNetWork()) {
			return;
		}
		PaintApi paintApi = new PaintApi();
		paintApi.getPaintDetail(this, userInfoVo.getUserId(), dataid,
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getLoadingDialog().setMessage("获取中,请稍候...");
						getLoadingDialog().show();
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						getLoadingDialog().dismiss();
						if (ErrorCode.isError(MyHome.this, data)) {
							return;
						}
						String msg = ErrorCode.getObjectData(data);
						if (TextUtils.isEmpty(msg) || msg.equals("[]")) {
							return;
						}
						PaintDetailVo vo = JSON.parseObject(msg,
								PaintDetailVo.class);
						// An empty ImgListVo is appended to the image list before the detail
						// screen receives it.
						vo.getImgList().add(new ImgListVo());
						Intent intent = new Intent(MyHome.this,
								PicBookDetailActivity.class);
						intent.putExtra("detailVo", vo);
						intent.putExtra("ori_path", local_path);
						startActivity(intent);
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);

						getLoadingDialog().dismiss();
						showToast(strMsg);
					}

				});
	}

	/**
	 * Fetches the header content in one call: the top URL, the ticker list, featured paints and
	 * science items. The reply is URL-decoded before parsing, and the first success starts the
	 * ticker timer. Unlike the other requests it does not check the network first.
	 */
	public void getTopContent() {
		PaintApi paintApi = new PaintApi();
		paintApi.getTopContent(this, userInfoVo.getUserId(),
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						if (ErrorCode.isError(null, data)) {
							return;
						}
						String msg = ErrorCode.getObjectData(data);
						try {
							msg = URLDecoder.decode(msg, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if (TextUtils.isEmpty(msg) || msg.equals("[]")) {
							return;
						}
						TopContentVo vo = JSON.parseObject(msg,
								TopContentVo.class);

						topUrl = vo.getDdmsgTopUrl();

						msgList = vo.getDdmsgTop();

						paintList = vo.getPaintList();
						// Marks each paint against the local downloads. A paint whose id equals a
						// data id in userList gets 2 and the search stops; otherwise each
						// non-matching entry writes 0 in turn. Paints with id "0", or an empty
						// userList, keep their value from the server.
						for (int i = 0; i < paintList.size(); i++) {
							String id = paintList.get(i).getId() + "";
							if (userList != null && userList.size() > 0
									&& !"0".equals(id)) {
								for (int j = 0; j < userList.size(); j++) {

									if (id.equals(userList.get(j).getData_id())) {
										paintList.get(i).setIsDown(2);
										break;
									} else {
										paintList.get(i).setIsDown(0);
									}
								}
							}
						}
						mPicBookAdapter.removeAll();
						mPicBookAdapter.addList(paintList);

						SciCreationAdapter sciCreationAdapter= (SciCreationAdapter) mNslvSciCreation.getAdapter();
						sciCreationAdapter.removeAll();
						sciCreationAdapter.addList(vo.getScienceLibraryList());

						// One entry shows only the first ticker row. Two or more fill both rows
						// with entries 0 and 1, and none hides all four views.
						if (msgList.size() == 1) {
							tv_auto_roll
									.setText(msgList.get(0).getTitlename());
							textview_auto_roll.setText(msgList.get(0)
									.getTitle());
							tv_auto_roll2.setVisibility(View.GONE);
							textview_auto_roll2.setVisibility(View.GONE);
							tv_auto_roll.setVisibility(View.VISIBLE);
							textview_auto_roll.setVisibility(View.VISIBLE);
						} else {
							if (msgList != null && !msgList.equals("[]")
									&& msgList.size() != 0) {
								tv_auto_roll2.setVisibility(View.VISIBLE);
								textview_auto_roll2.setVisibility(View.VISIBLE);
								tv_auto_roll.setVisibility(View.VISIBLE);
								textview_auto_roll.setVisibility(View.VISIBLE);
								tv_auto_roll
										.setText(msgList.get(0).getTitlename());
								textview_auto_roll.setText(msgList.get(0)
										.getTitle());
								tv_auto_roll2.setText(msgList.get(1)
										.getTitlename());
								textview_auto_roll2.setText(msgList.get(1)
										.getTitle());
							} else {
								tv_auto_roll.setVisibility(View.GONE);
								textview_auto_roll.setVisibility(View.GONE);
								tv_auto_roll2.setVisibility(View.GONE);
								textview_auto_roll2.setVisibility(View.GONE);
							}
						}
						// Starts the five-second rotation only once, even though this callback
						// runs again on every reload.
						if (!isRunning) {
							runTime();
						}

					}

					@Override
					public void onFailure(Throwable t, String errorMsg) {
						super.onFailure(t, errorMsg);
					}
				});
	}

	/**
	 * Rebuilds one indicator dot per banner item and highlights the first. The title is set to the
	 * first school's name, or "校园" when there is no school config.
	 */
	@Override
	public void onAddList(List dataList) {
		mIndicator.removeAllViews();
		for (int i = 0; i < dataList.size(); i++) {
			ImageView img = new ImageView(mContext);
			img.setImageResource(R.drawable.white_cicle);
			int padding = DensityUtil.dip2px(5);
			img.setPadding(padding, 0, padding, 20);
			mIndicator.addView(img);
		}

		((ImageView) mIndicator.getChildAt(0))
				.setImageResource(R.drawable.gray_circle);
		List<SchoolConfigVo> schoolConfigList = getUserInfoVo().getSchoolConfigList();
		setTitleContent((schoolConfigList==null||schoolConfigList.isEmpty())?"校园":schoolConfigList.get(0).getSchoolName());
	}

	@Override
	public void onShow(ShapedImageView siv, Object curVo) {
		AdInfoVo curAdInfoVo = (AdInfoVo) curVo;
		XUtilsBitmapFactory.display(siv, curAdInfoVo.getImgUrl(),
				R.drawable.def_banner, options);

	}

	/**
	 * Highlights the dot at the selected position. The title cycles through the school names by
	 * position modulo their count; for example, with 3 schools position 4 shows school 1.
	 */
	@Override
	public void onPageSelected(int position, Object curVo) {
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			ImageView img = (ImageView) mIndicator.getChildAt(i);
			if (i == position) {
				img.setImageResource(R.drawable.gray_circle);
			} else {
				img.setImageResource(R.drawable.white_cicle);
			}
		}
		List<SchoolConfigVo> schoolConfigList = getUserInfoVo().getSchoolConfigList();
		setTitleContent((schoolConfigList==null||schoolConfigList.isEmpty())?"校园":schoolConfigList.get(position%schoolConfigList.size()).getSchoolName());
	}

	public void articleDetailAction(final String articleId, final String shareUrl) {
		boolean isHomeArticle = true;
		ArticleDetailActivity.getStartIntent(getActivity(), isHomeArticle, articleId);
	}

	/**
	 * 记录阅读记录
	 */
	public void isReadAction(String resourceid) {
		// Sends a read record for the resource only when the network is available; the reply is
		// ignored. refreshStoriesUI calls it each time a story starts playing.
		if (!checkNetWork()) {
			return;
		}
		PaintApi paintApi = new PaintApi();
		paintApi.isReadAction(mContext, resourceid, "0", "5",
				getUserInfoVo().getUserId(), "", new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);

					}

				});
	}

	/**
	 * Schedules message 199 to run at once and then every 5000 ms on a daemon timer created once
	 * and reused. The handler then rotates the ticker on the UI thread.
	 */
	public void runTime() {
		isRunning = true;
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(199);
			}
		};
		if (timer == null) {
			timer = new Timer(true);
		}
		timer.schedule(mTimerTask, 0, 5000);
	}

	/**
	 * Banner tap. An empty redirect URL does nothing. Type 1 opens the URL in TXWebView, type 2
	 * passes it to Utilities.jumpToDetailOf, and any other type is ignored.
	 */
	@Override
	public void onClick(int position, Object curVo, List dataList) {

		AdInfoVo adVo = (AdInfoVo) curVo;
		int type = adVo.getType();

		String redictUrl = adVo.getRedictUrl();

		Logger.d("xdyLog.Show", adVo.toString());

		// 不跳转
		if (TextUtils.isEmpty(redictUrl)) {
			return;
		}

		switch (type) {
			case 1:
				Intent intent = new Intent(mContext, TXWebView.class);
				intent.putExtra("url", redictUrl);
				intent.putExtra("title", adVo.getTitle());
				intent.putExtra("isShare", "1");
				startActivity(intent);
				break;
			case 2:
				Utilities.getInstance().jumpToDetailOf(mContext, redictUrl);
				break;
		}

	}

	/**
	 * EventBus delivery of the refreshed notice list, forwarded to the unread-state update.
	 */
	@Subscribe
	public void onEventNoticeListRefreshed(NoticeListRefreshedEvent eventInfo) {
		// 更新班牌惊叹号提示
		updateTabNoticeState(eventInfo.getNoticeList());
	}

	/**
	 * Pushes the notice list to every student of the current user and then to the menu adapter so
	 * the cards redraw their unread marks. Logout passes null here.
	 */
	private void updateTabNoticeState(List<NoticeVo> noticeList) {
		// 首页孩子卡片未读提示
		UserInfoVo userInfoVo = getUserInfoVo();
		if (userInfoVo != null) {
			List<StudentVo> studentList = userInfoVo.getStudentList();
			if (studentList != null && !studentList.isEmpty()) {
				int studentSize = studentList.size();
				for (int i = 0; i < studentSize; i++) {
					studentList.get(i).refreshUnreadNum(noticeList);
				}
			}
		}

		// 刷新孩子卡片未读提示
		MenuAdapter mGvAdapter = (MenuAdapter) mGvMenu.getAdapter();
		if (mGvAdapter == null) {
			return;
		}
		mGvAdapter.refreshNoticeState(noticeList);
	}

	/**
	 * View holder shared by both list adapters. It looks up every id from both item layouts, so
	 * ids missing from the inflated layout stay null and each adapter touches only its own subset.
	 */
	static class GodDamnViewHolder {
		public LinearLayout article_detail_layout;

		public ImageView head_img;
		public TextView name;
		public TextView content;

		public DynamicHeightImageView seleted_img;
		public DynamicHeightImageView seleted_img2;
		public DynamicHeightImageView seleted_img3;

		public DynamicHeightImageView single_img;

		public TextView qztj_tv;
		public TextView comment_tv;
		public TextView read_tv;

		public LinearLayout imgs_layout;

		public ImageView picbook_img;
		public TextView picbook_tv;
		public TextView read_num;
		public RelativeLayout rec_today_layout;
		private ProgressBar rec_today_pbBar;
		private TextView rec_today_point;
		private FrameLayout rec_today_fl;

		public static GodDamnViewHolder getInstance(View headView) {
			GodDamnViewHolder holder = new GodDamnViewHolder();

			holder.head_img = (ImageView) headView.findViewById(R.id.head_img);
			holder.name = (TextView) headView.findViewById(R.id.name);
			holder.content = (TextView) headView.findViewById(R.id.content);

			holder.seleted_img = (DynamicHeightImageView) headView
					.findViewById(R.id.seleted_img);
			holder.seleted_img2 = (DynamicHeightImageView) headView
					.findViewById(R.id.seleted_img2);
			holder.seleted_img3 = (DynamicHeightImageView) headView
					.findViewById(R.id.seleted_img3);

			holder.single_img = (DynamicHeightImageView) headView
					.findViewById(R.id.single_img);

			holder.qztj_tv = (TextView) headView.findViewById(R.id.qztj_tv);
			holder.comment_tv = (TextView) headView
					.findViewById(R.id.comment_tv);
			holder.read_tv = (TextView) headView.findViewById(R.id.read_tv);

			holder.imgs_layout = (LinearLayout) headView
					.findViewById(R.id.imgs_layout);
			holder.article_detail_layout = (LinearLayout) headView
					.findViewById(R.id.article_detail_layout);

			holder.picbook_img = (ImageView) headView
					.findViewById(R.id.picbook_img);

			holder.picbook_tv = (TextView) headView
					.findViewById(R.id.picbook_tv);
			holder.read_num = (TextView) headView.findViewById(R.id.read_num);

			holder.rec_today_layout = (RelativeLayout) headView
					.findViewById(R.id.rec_today_layout);
			holder.rec_today_pbBar = (ProgressBar) headView.findViewById(R.id.rec_today_songItem_progress);
			holder.rec_today_point = (TextView) headView.findViewById(R.id.rec_today_songItem_point);
			holder.rec_today_fl = (FrameLayout) headView.findViewById(R.id.rec_today_songItem_fram);

			return holder;
		}
	}

	/**
	 * Grid adapter for the featured picture books. It shows at most three paints and starts a
	 * download, reports one in progress, or opens the detail according to each paint's isDown
	 * value.
	 */
	class FeaturedPicBookAdapter extends ObjectBaseAdapter<PaintVo> {

		@Override
		public void addList(List<PaintVo> lists) {
			if (lists == null) {
				return;
			}
			getLists().addAll(lists);
			notifyDataSetChanged();
		}

		@Override
		public void addList(List<PaintVo> lists, int position) {
			if (lists == null) {
				return;
			}
			getLists().addAll(position, lists);
			notifyDataSetChanged();
		}

		@Override
		public void addObject(PaintVo t) {
			lists.add(t);
		}

		@Override
		public PaintVo getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public List<PaintVo> getLists() {
			return lists;
		}

		@Override
		public int getCount() {
			// Caps the grid at three cells whatever the list size; for example, five paints still
			// show three.
			if(super.getCount()>3){
				return 3;
			}
			return super.getCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GodDamnViewHolder holder = null;
			if (convertView != null) {
				holder = (GodDamnViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(MyHome.this).inflate(
						R.layout.rec_today_picbook_item, null);
				holder = GodDamnViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			}
			try {
				// Hides the progress frame first, because a recycled view may still show another
				// paint's download progress.
				ViewHolderInit(holder);
				bindView(holder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(final GodDamnViewHolder holder,
							  final int position, View convertView) {
			final PaintVo albumVo = lists.get(position);
			// Only isDown == 1 shows the progress bar and point text over the cover.
			if (albumVo.getIsDown() == 1) {
				holder.rec_today_pbBar.setProgress(albumVo.getProgressLength());
				holder.rec_today_point.setText(albumVo.getDownpoint());
				holder.rec_today_fl.setVisibility(View.VISIBLE);
			}
			String topImg = albumVo.getTopImg();

			// Covers are requested at a third of the screen width, square. For example, 1080 px
			// gives 360 and the URL suffix "?wh=360/360/s1"; the view's height is reduced by four
			// times the margin dimension.
			final int reqWidth = getResources().getDisplayMetrics().widthPixels
					/ 3;
			final int reqHeight = reqWidth;

			ViewGroup.LayoutParams lp = holder.picbook_img.getLayoutParams();
			lp.height = reqHeight - ResourceUtils.getXmlDef(MyHome.this,R.dimen.btn_sel_all_margin_right)*4;
			StringBuilder sb = new StringBuilder();
			sb.append(topImg);
			sb.append("?wh=");
			sb.append(reqWidth);
			sb.append("/");
			sb.append(reqHeight);
			sb.append("/s1");
			topImg = sb.toString();
			XUtilsBitmapFactory.display(holder.picbook_img, topImg,
					R.drawable.df_pic, options);

			holder.picbook_tv.setText(albumVo.getPaintName());
			holder.read_num.setText(albumVo.getReadNum());
			holder.rec_today_layout
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// For type "2" the tap first goes through GetClassOrChildrenList with
							// 20 and 0 and downloads only when its isUsed flag is then set; other
							// users go straight to downPicBook.
							if (type.equals("2")) {
								GetClassOrChildrenList.GetChildrenList(
										MyHome.this, 20, 0);
								if (GetClassOrChildrenList.isUsed) {
									downPicBook(albumVo, position);
								}
							} else {
								downPicBook(albumVo,
										position);
							}
						}
					});
		}

		public void ViewHolderInit(GodDamnViewHolder holder) {
			holder.rec_today_fl.setVisibility(View.GONE);
		}

		/**
		 * Decides by isDown. 0 starts UploadUtilsHomePicBook with the mp3 URL and marks the paint
		 * 1 at once. 1 shows a please-wait toast. Any other value opens the detail with the local
		 * file. A paint with no audio URL always opens the detail with an empty path.
		 */
		public void downPicBook(PaintVo albumVo, int position) {
			if (!NetworkUtils.isnetWorkAvilable(MyHome.this)) {
				showToast(R.string.toast_network);
				return;
			}
			int isDown = albumVo.getIsDown();
			String local_path;
			String audioUrl = albumVo.getAudioUrl();
			if (!TextUtils.isEmpty(audioUrl)) {
				local_path = getLocalPath(audioUrl);
			} else {
				getPaintDetail(albumVo.getId(), "");
				return;
			}
			// For values other than 0 and 1, a local file that no longer exists resets isDown to
			// 0, so the book is downloaded again.
			if (isDown != 0 && isDown != 1 && !TextUtils.isEmpty(local_path)) {
				File file = new File(local_path);
				if (!file.exists()) {// 文件被删除了
					Logger.v("xdyLog.Error", "文件被删除,需重新下载");
					isDown = 0;
				}
			}

			if (isDown == 0) {
				new UploadUtilsHomePicBook(MyHome.this, this, getLists(),
						position, "mp3", audioUrl, getUserInfoVo());
				albumVo.setIsDown(1);
				notifyDataSetChanged();
			} else if (isDown == 1) {
				showToast("努力下载中,请稍等");
			} else {
				getPaintDetail(albumVo.getId(), local_path);
			}
		}

	}

	/**
	 * Adapter for the paged list of chosen articles. Its count is the offset sent by
	 * getChosenList, so removeAll restarts paging from zero.
	 */
	class MyAdapter extends ObjectBaseAdapter<ChosenVo> {

		@Override
		public void addList(List<ChosenVo> lists) {
			if (lists == null) {
				return;
			}
			getLists().addAll(lists);
			notifyDataSetChanged();
		}

		@Override
		public void addObject(ChosenVo t) {
			lists.add(t);
		}

		@Override
		public ChosenVo getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public List<ChosenVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GodDamnViewHolder holder = null;
			if (convertView != null) {
				holder = (GodDamnViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(MyHome.this.getBaseContext())
						.inflate(R.layout.home_head_item, null);
				holder = GodDamnViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			}
			try {
				bindView(holder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(final GodDamnViewHolder holder, int position,
				View convertView) {
			final ChosenVo hostInfoVo = getItem(position);
			// A missing nickname is shown as "***".
			if (!TextUtils.isEmpty(hostInfoVo.getNickName())) {
				holder.name.setText(hostInfoVo.getNickName());
			} else {
				holder.name.setText("***");
			}
			holder.content.setText(hostInfoVo.getTitle());
			holder.qztj_tv.setText(hostInfoVo.getResCircle());
			holder.comment_tv.setText(hostInfoVo.getCommentNum());
			holder.read_tv.setText(hostInfoVo.getReadNum());

			XUtilsBitmapFactory.display(holder.head_img, hostInfoVo.getPicAddr(),
					R.drawable.default_avatar, options);
			// Opens the article through articleDetailAction with its id and share URL.
			holder.article_detail_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					articleDetailAction(hostInfoVo.getArticleId(), hostInfoVo.getShareUrl());
				}
			});

			// Thumbnails are square and the single image is 0.4 of its width, set on every bind
			// since views are recycled.
			holder.seleted_img.setHeightRatio(1.0);
			holder.seleted_img2.setHeightRatio(1.0);
			holder.seleted_img3.setHeightRatio(1.0);
			holder.single_img.setHeightRatio(0.4);

			// The image count picks the layout: one shows the wide single image, two show two
			// thumbnails with the third hidden but still taking space, and three show all three.
			// Zero or more than three hide every image view.
			if (hostInfoVo.getImgList().size() == 1) {
				holder.imgs_layout.setVisibility(View.GONE);
				holder.single_img.setVisibility(View.VISIBLE);

				XUtilsBitmapFactory.display(holder.single_img,
						hostInfoVo.getImgList().get(0), R.drawable.df_pic,
						options);

			} else if (hostInfoVo.getImgList().size() == 2) {
				holder.imgs_layout.setVisibility(View.VISIBLE);
				holder.single_img.setVisibility(View.GONE);
				holder.seleted_img3.setVisibility(View.INVISIBLE);

				XUtilsBitmapFactory.display(holder.seleted_img,
						hostInfoVo.getImgList().get(0), R.drawable.df_pic,
						options);
				XUtilsBitmapFactory.display(holder.seleted_img2,
						hostInfoVo.getImgList().get(1), R.drawable.df_pic,
						options);
			} else if (hostInfoVo.getImgList().size() == 3) {

				holder.imgs_layout.setVisibility(View.VISIBLE);
				holder.single_img.setVisibility(View.GONE);
				holder.seleted_img3.setVisibility(View.VISIBLE);

				XUtilsBitmapFactory.display(holder.seleted_img,
						hostInfoVo.getImgList().get(0), R.drawable.df_pic,
						options);
				XUtilsBitmapFactory.display(holder.seleted_img2,
						hostInfoVo.getImgList().get(1), R.drawable.df_pic,
						options);
				XUtilsBitmapFactory.display(holder.seleted_img3,
						hostInfoVo.getImgList().get(2), R.drawable.df_pic,
						options);
			} else {
				holder.imgs_layout.setVisibility(View.GONE);
				holder.single_img.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Adapter for the science items in the header. Each row shows only the cover at half height
	 * with its title hidden, and a tap opens ScienceLibraryDetailActivity with "2", the item id
	 * and its cover URL.
	 */
	private class SciCreationAdapter extends ObjectBaseAdapter<HomeSciCreationVo> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The shared ViewHolder helper inflates or reuses the item layout for this position.
			com.renlario.im.ui.adapter.ViewHolder viewHolder = com.renlario.im.ui.adapter.ViewHolder.get(mContext, convertView, parent, R.layout.item_science_library, position);
			View curConvertView = viewHolder.getConvertView();
			ShapedImageView sivCover = (ShapedImageView) viewHolder.getView(R.id.iv_cover);
			sivCover.setHeightRatio(0.5);
			TextView tvTag = (TextView) viewHolder.getView(R.id.tv_title);
			tvTag.setVisibility(View.GONE);
			final HomeSciCreationVo vo = getItem(position);
			XUtilsBitmapFactory.display(sivCover, vo.getFaceUrl(), R.drawable.df_pic, options);
			curConvertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ScienceLibraryDetailActivity.start((Activity) mContext,"2",vo.getId(),vo.getFaceUrl(),null);
				}
			});
			return curConvertView;
		}
	}

	}
