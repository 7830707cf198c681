/*
 * Builds a home screen with an auto-scrolling ad banner above a role-specific menu page, and
 * routes broadcasts to that menu page so its badges refresh. onCreate sizes the banner and shows a
 * bundled default image, then fetches remote ads that replace it when any usable entry arrives.
 * The role page is built only after the first layout pass, because its height is whatever the root
 * has left below the banner. onResume and onPause start and stop the banner timer and reload the
 * role page's data. Two receivers are registered together and unregistered in onDestroy.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.LimitSpeedVewPager;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.ArrayAjaxCallback;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.CompInfoVo;
import com.renlario.im.vo.CompVo;
import com.renlario.im.vo.NewNoticeVo;
import com.renlario.im.vo.NotifiyVo;
import com.renlario.im.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class MyHome extends BaseActivity {
	private static final String TAG = "MyHome";
	private FinalBitmap finalBitmap;
	private BaseHome baseHome;
	private BaseSchool baseSchool;
	private MyPagerAdapter adapter_ad;

	/**
	 * Used as both the first delay and the period of the banner timer, in milliseconds.
	 */
	private static long DELAY = 5000L;
	private Timer timer;
	private TimerTask timerTask;

	private UserInfoVo userInfoVo;
	private String type;
	/**
	 * Holds the fallback ad, a local drawable with no URL, shown until remote ads load.
	 */
	private List<CompInfoVo> compVos_def = new ArrayList<CompInfoVo>(2);
	private BroadcastReceiver receiver;

	@ViewInject(id = R.id.vwpager_ad)
	private LimitSpeedVewPager vwpager_ad;
	@ViewInject(id = R.id.lnrlyt_sub)
	private LinearLayout lnrlyt_sub;

	@ViewInject(id = R.id.root)
	private LinearLayout root;

	/**
	 * Banner height in pixels, set in initData and subtracted from the root height in
	 * loadSchoolPart.
	 */
	private int adHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_home_layout);
		userInfoVo = getUserInfoVo();
		type = userInfoVo.getType();
		initData();
		baseInit();
	}

	/**
	 * 初始化广告控件
	 */
	private void initData() {
		// The adapter is built before the pager gets it, and the single default ad means the
		// banner shows one page at first.
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		adapter_ad = new MyPagerAdapter();
		compVos_def.add(new CompInfoVo(null, null, R.drawable.home_ad1));
		adapter_ad.addList(compVos_def);
		vwpager_ad.setAdapter(adapter_ad);
		vwpager_ad.setOnPageChangeListener(adapter_ad);
		vwpager_ad.setScrollSpeed(1100);
		ViewGroup.LayoutParams params = vwpager_ad.getLayoutParams();
		// Banner height is two fifths of the screen width; for example, 1080 px wide gives 1080 *
		// 2 / 5 = 432 px.
		adHeight = getResources().getDisplayMetrics().widthPixels * 2 / 5;
		params.height = adHeight;
		// With an empty role type, no ads are fetched here and only the default image stays.
		if (!TextUtils.isEmpty(type)) {
			GetAd();
			registerRecevier();
		}
	}

	private void loadSchoolPart() {
		// Runs after layout, so getHeight is real; for example, a 1800 px root with a 432 px
		// banner leaves 1368 px for the menu.
		int height = root.getHeight() - adHeight;
		Logger.i(TAG, "菜单所占高度:" + height);
		// 显示 角色 对应的 主页
		if (userInfoVo.getLoginname().equals("15800000000")) {
			baseSchool = new SchoolGov(this, height);
			root.addView(baseSchool.getView());
		} else {
			// Role type "1" picks the teacher page, "3" the leader page, "11" the doctor page, and
			// any other value the parent page.
			if (type.equals("1")) {
				baseHome = new HomeTeacher(this, height);
			} else if (type.equals("3")) {
				baseHome = new HomeLeader(this, height);
			} else if (type.equals("11")) {
				baseHome = new HomeDoctor(this, height);
			} else
				baseHome = new HomeParent(this, height);
			root.addView(baseHome.getView());
		}
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						// The listener removes itself first, so the role page is added once;
						// otherwise each later layout pass would add another view.
						root.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
						loadSchoolPart();
					}
				});
	}

	/**
	 * 每次更新角色主页的小红点状态
	 */
	private void updateStub() {
		if (baseHome != null) {
			if (baseHome instanceof HomeParent) {
				HomeParent baseHome = (HomeParent) this.baseHome;
				baseHome.safeSub();
				baseHome.payStub();
				baseHome.cookieStub();
				baseHome.techStub();
				baseHome.noticeStub();
			} else if (baseHome instanceof HomeDoctor) {
				HomeDoctor baseHome = (HomeDoctor) this.baseHome;
				baseHome.techStub();
				baseHome.noticeStub();
			} else if (baseHome instanceof HomeTeacher) {
				HomeTeacher baseHome = (HomeTeacher) this.baseHome;
				baseHome.techStub();
				baseHome.noticeStub();
			} else if (baseHome instanceof HomeLeader) {
				HomeLeader baseHome = (HomeLeader) this.baseHome;
				baseHome.techStub();
				baseHome.noticeStub();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Adscroll starts a timer only when none exists, which is why onPause nulls it.
		Adscroll();
		// Safe to repeat on every resume, because registerRecevier returns early once the receiver
		// field is set.
		registerRecevier();
		// On the first resume the role page may not exist yet, since it is built after layout, so
		// none of these branches run.
		if (baseHome instanceof HomeParent) {
			((HomeParent) baseHome).initData();
		} else if (baseHome instanceof HomeTeacher) {
			((HomeTeacher) baseHome).initData();
		} else if (baseHome instanceof HomeLeader) {
			((HomeLeader) baseHome).initData();
		} else if (baseHome instanceof HomeDoctor) {
			((HomeDoctor) baseHome).initData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (timer != null) {
			// A cancelled Timer cannot be reused, so it is also cleared to let the next onResume
			// create a new one.
			timer.cancel();
		}
		timer = null;
	}

	@Override
	public void onBackPressed() {
		// Sends an exit broadcast instead of calling super, so this activity does not finish
		// itself here.
		Intent intent = new Intent("intent.action.ACTION_EXIT_PEIBAN");
		sendBroadcast(intent);
	}

	@Override
	public void onFirstLoad() {
		// Reloads the user and role before the base class runs its first-load steps.
		userInfoVo = getUserInfoVo();
		type = userInfoVo.getType();
		super.onFirstLoad();
	}

	@Override
	protected void initTitle() {
	}

	/**
	 * Passes system notices of a fixed set of type codes to the parent page only; other roles
	 * ignore them.
	 */
	class MyBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE".equals(action)) {
				NotifiyVo notifiyVo = (NotifiyVo) intent
						.getSerializableExtra("extras_message");
				int type = notifiyVo.getType();
				// 系统通知类消息交给家长主页处理
				if (26 == type
						|| 27 == type
						|| 23 == type
						|| 24 == type
						|| 46 == type
						|| 30 == type
						|| 28 == type) {
					// The notice to deliver travels in a second extra, separate from the NotifiyVo
					// that carried the type.
					NewNoticeVo newnotifiyVo = (NewNoticeVo) intent
							.getSerializableExtra("extras_message_new");
					if (baseHome instanceof HomeParent) {
						((HomeParent) baseHome).RevNoticeVo(newnotifiyVo);
					}
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterRecevier();
	}

	private void GetAd() {
		BusinessApi api = new BusinessApi();
		// The callback's string is parsed here as a JSON array of CompVo, whose pic field holds a
		// second JSON array of ad entries.
		api.getSchoolInfo(
				userInfoVo.getUid(),
				type,
				new ArrayAjaxCallback<CompVo>(this, CompVo.class, true) {
					@Override
					public void onFinish(String t) {
						if (t != null) {
							List<CompVo> compVos = JSON.parseArray(t,
									CompVo.class);
							if (!compVos.isEmpty()) {
								List<CompInfoVo> homeList = new ArrayList<CompInfoVo>();
								for (CompVo compVo : compVos) {
									String pic = compVo.getPic();
									// Entries whose pic is empty or the literal empty array are
									// skipped before parsing.
									if (!TextUtils.isEmpty(pic)
											&& !"[]".equals(pic)) {
										List<CompInfoVo> vos = JSON
												.parseArray(pic,
														CompInfoVo.class);
										for (CompInfoVo compVo2 : vos) {
											// Ads without a URL are dropped, because the adapter
											// loads remote images from val1.
											if (!TextUtils.isEmpty(compVo2
													.getVal1())) {
												int i;
												// An ad is a duplicate only when both URL and
												// comp_info_id match an ad already kept; two entries
												// with the same URL but different ids are both kept.
												for (i = 0; i < homeList
														.size(); i++) {
													CompInfoVo vo = homeList
															.get(i);
													// 依据 val1 url值与 comp_info_id 去重
													if (vo.getVal1().equals(
															compVo2.getVal1())) {
														if (vo.getComp_info_id()
																.equals(compVo2
																		.getComp_info_id()))
															break;
													}
												}
												// The loop ends with i equal to the size only when
												// no match was found.
												if (i == homeList.size())
													homeList.add(compVo2);
											}
										}
									}
								}
								if (homeList.size() > 0) {
									// addList replaces the default ad, and setting the adapter
									// again makes the pager rebuild its pages from the new lists.
									adapter_ad.addList(homeList);
									vwpager_ad.setAdapter(adapter_ad);
								}
							}
						}
					}
				});
	}

	public void Adscroll() {
		// A single page needs no scrolling, and an existing timer means scrolling is already
		// running.
		if (adapter_ad.getCount() > 1 && timer == null) {
			timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// The timer thread must not touch views, so the page change is posted to the
					// UI thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							int page = adapter_ad.getNextPage();
							// When the next page wraps to 0 it jumps there without animation, so
							// the pager does not slide back across every page; the animated call
							// that follows targets the page that is already current.
							if (page == 0) {
								vwpager_ad.setCurrentItem(page, false);
							}
							vwpager_ad.setCurrentItem(page, true);
						}
					});
				}
			};
			timer.scheduleAtFixedRate(timerTask, DELAY, DELAY);
		}
	}

	private void unregisterRecevier() {
		unregisterReceiver(receiver);
		unregisterReceiver(refreshUiReceiver);
	}

	private void registerRecevier() {
		// Both receivers are registered together, so one null check guards both against double
		// registration.
		if (receiver != null)
			return;
		receiver = new MyBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE");
		registerNotExportedReceiver(receiver, filter);

		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("intent.action.ACTION_REFRESH_NOTICE");
		filter1.addAction("intent.action.ACTION_PARENT_WARN");
		filter1.addAction("intent.action.ACTION_REFRESH_SAFE");
		filter1.addAction("intent.action.ACTION_REFRESH_COOK");
		filter1.addAction("intent.action.ACTION_PAY_MONEY");
		registerReceiver(refreshUiReceiver, filter1);
	}

	/**
	 * Maps each refresh action to one badge update on the role page; notice and warning updates
	 * reach all four role types, while safety, cook and pay updates reach only the parent page.
	 */
	private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("intent.action.ACTION_REFRESH_NOTICE".equals(action)) {
				if (baseHome instanceof HomeParent) {
					HomeParent baseHome = (HomeParent) MyHome.this.baseHome;
					baseHome.noticeStub();
				} else if (baseHome instanceof HomeDoctor) {
					HomeDoctor baseHome = (HomeDoctor) MyHome.this.baseHome;
					baseHome.noticeStub();
				} else if (baseHome instanceof HomeTeacher) {
					HomeTeacher baseHome = (HomeTeacher) MyHome.this.baseHome;
					baseHome.noticeStub();
				} else if (baseHome instanceof HomeLeader) {
					HomeLeader baseHome = (HomeLeader) MyHome.this.baseHome;
					baseHome.noticeStub();
				}
			} else if ("intent.action.ACTION_PARENT_WARN".equals(action)) {
				if (baseHome instanceof HomeParent) {
					HomeParent baseHome = (HomeParent) MyHome.this.baseHome;
					baseHome.techStub();
				} else if (baseHome instanceof HomeDoctor) {
					HomeDoctor baseHome = (HomeDoctor) MyHome.this.baseHome;
					baseHome.techStub();
				} else if (baseHome instanceof HomeTeacher) {
					HomeTeacher baseHome = (HomeTeacher) MyHome.this.baseHome;
					baseHome.techStub();
				} else if (baseHome instanceof HomeLeader) {
					HomeLeader baseHome = (HomeLeader) MyHome.this.baseHome;
					baseHome.techStub();
				}
			} else if ("intent.action.ACTION_REFRESH_SAFE".equals(action)) {
				if (baseHome instanceof HomeParent) {
					HomeParent baseHome = (HomeParent) MyHome.this.baseHome;
					baseHome.safeSub();
				}
			} else if ("intent.action.ACTION_REFRESH_COOK".equals(action)) {
				if (baseHome instanceof HomeParent) {
					HomeParent baseHome = (HomeParent) MyHome.this.baseHome;
					baseHome.cookieStub();
				}
			} else if ("intent.action.ACTION_PAY_MONEY".equals(action)) {
				if (baseHome instanceof HomeParent) {
					HomeParent baseHome = (HomeParent) MyHome.this.baseHome;
					baseHome.payStub();
				}
			}
		}

	};

	/**
	 * Keeps three lists in step by position: page images, indicator dots in lnrlyt_sub, and ad
	 * data.
	 */
	public class MyPagerAdapter extends PagerAdapter implements
			ViewPager.OnPageChangeListener {

		private List<ImageView> vwpager_content_vws = new ArrayList<ImageView>();
		private List<ImageView> stubVws = new ArrayList<ImageView>();
		private List<CompInfoVo> compVos = new ArrayList<CompInfoVo>();
		private final int padding = getResources().getDimensionPixelSize(
				R.dimen.circle_padding);
		private int curPage;

		public void addList(List<CompInfoVo> icompVos) {
			// Each call replaces the whole set of pages and dots, so nothing from an earlier list
			// is kept.
			vwpager_content_vws.clear();
			stubVws.clear();
			compVos.clear();
			lnrlyt_sub.removeAllViews();

			// On null or empty input all lists stay cleared and the count is 0, which also keeps
			// the get(0) below from running on an empty list.
			if (icompVos == null || icompVos.isEmpty())
				return;
			for (CompInfoVo compVo : icompVos) {
				ImageView view = new ImageView(MyHome.this);
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				vwpager_content_vws.add(view);
				ImageView v = new ImageView(MyHome.this);
				v.setImageResource(R.drawable.gray_circle);
				v.setPadding(padding, 0, padding, 20);
				stubVws.add(v);
				lnrlyt_sub.addView(v);
				compVos.add(compVo);
			}
			stubVws.get(0).setImageResource(R.drawable.white_cicle);
			curPage = 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public int getCount() {
			return vwpager_content_vws.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Positions can fall outside the list after addList shrinks it, so only views still
			// held are removed.
			if (position < vwpager_content_vws.size()) {
				ImageView v = vwpager_content_vws.get(position);
				((ViewPager) container).removeView(v);
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ViewPager pager = (ViewPager) container;
			ImageView v = vwpager_content_vws.get(position);
			CompInfoVo compInfoVo = compVos.get(position);
			String val1 = compInfoVo.getVal1();
			// Entries without a URL show their bundled drawable; others load from the URL through
			// FinalBitmap.
			if (TextUtils.isEmpty(val1)) {
				v.setImageResource(compInfoVo.getResId());
			} else {
				finalBitmap.display(v, val1);
			}
			pager.addView(v);
			return vwpager_content_vws.get(position);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Moves the highlight by turning the old page's dot gray and the new page's dot white.
			stubVws.get(curPage).setImageResource(R.drawable.gray_circle);
			curPage = position;
			stubVws.get(curPage).setImageResource(R.drawable.white_cicle);
		}

		public int getNextPage() {
			// Wraps to the first page; for example, with 3 pages and curPage 2 it returns (2 + 1)
			// % 3 = 0. It needs at least one page, or the modulo divides by zero.
			return (curPage + 1) % getCount();
		}
	}

}
