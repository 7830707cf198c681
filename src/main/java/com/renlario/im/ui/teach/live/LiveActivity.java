/*
 * Builds the live-class home screen for the current user: a banner carousel at the top, a card for
 * the newest live session and a card for the newest recording. Each of the three is filled from
 * its own request to the paint API. initData picks the school id from the intent's student or from
 * the user's first school config, shows a local placeholder banner, then fires all three requests.
 * Their callbacks store the first result in firstVo or reviewVo, which the click listeners read
 * later. MyPagerAdapter owns the banner pages and indicator dots, and Adscroll drives it from a
 * Timer once more than one banner has arrived.
 */
package com.renlario.im.ui.teach.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.LimitSpeedViewPager;
import com.torvalio.widget.grid.DynamicHeightImageView;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.teach.live.BannerVo;
import com.renlario.im.vo.teach.live.LivingListVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.live_list_layout)
public class LiveActivity extends BaseActivity{

	/**
	 * Created in initData; every request below goes through this one client.
	 */
	private PaintApi api;
	@ViewInject(R.id.living_layout)
	private LinearLayout living_layout;
	@ViewInject(R.id.review_layout)
	private LinearLayout review_layout;
	@ViewInject(R.id.img_living_content)
	private DynamicHeightImageView img_living_content;
	@ViewInject(R.id.img_review_content)
	private DynamicHeightImageView img_review_content;
	@ViewInject(R.id.time_tv)
	private TextView time_tv;
	@ViewInject(R.id.address_tv)
	private TextView address_tv;
	@ViewInject(R.id.apply_btn)
	private ImageView apply_btn;

	private MyApplication application;

	/**
	 * Student passed in under "studentVo"; it is only read for parent accounts, to find the
	 * school.
	 */
	private StudentVo mStudentVo;
	/**
	 * First item of the live list, null until that request returns a non-empty list; the card
	 * listeners do nothing while it is null.
	 */
	private LivingListVo firstVo;
	/**
	 * First item of the recording list; its attendee join URL is what the recording card plays.
	 */
	private LivingListVo reviewVo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.baseInit();
		// initData creates api and userInfoVo, which every request method below needs, so it has
		// to come before any fetch.
		initData();
		addListener();
	}

	@Override
	protected void onDestroy() {
		// The banner timer is stopped and left set, so a late banner response does not start it again.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent("直播课堂");
	}

	private UserInfoVo userInfoVo;
	/**
	 * Shared xUtils image options for every picture loaded on this screen, built once when the
	 * activity object is created.
	 */
	private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);
	/**
	 * School id sent with every request and forwarded to the list screens; it stays null when no
	 * school is found, for example a parent account opened without a student extra.
	 */
	private String compInfoId;
	private void initData() {
		api = new PaintApi();
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		mStudentVo = (StudentVo)getIntent().getSerializableExtra("studentVo");

		// Type "2" marks a parent account, whose school comes from the chosen student; any other
		// type uses the first entry of its own school config list, and an empty list leaves
		// compInfoId null.
		if(userInfoVo.getType().equals("2")){//家长
			if(mStudentVo != null) {
				compInfoId = mStudentVo.getSchoolId();
			}
		}else{
			if(userInfoVo.getSchoolConfigList().size() > 0){
				compInfoId = userInfoVo.getSchoolConfigList().get(0).getSchoolId();
			}
		}

		// A ratio of 0.5 makes each card image half as tall as it is wide.
		img_living_content.setHeightRatio(0.5);
		img_review_content.setHeightRatio(0.5);
		int w = getResources().getDisplayMetrics().widthPixels;

		// Until the banner request answers, the carousel holds one local placeholder of type "0";
		// with a single banner, instantiateItem shows its resource id instead of loading a URL.
		adapter_ad = new MyPagerAdapter();
		BannerVo bannerVo=new BannerVo();
		bannerVo.setResId(R.drawable.def_banner);
		bannerVo.setType("0");
		banlist.add(bannerVo);
		adapter_ad.addList(banlist);
		vwpager_ad.setAdapter(adapter_ad);
		vwpager_ad.setOnPageChangeListener(adapter_ad);
		vwpager_ad.setScrollSpeed(1100);// 设置滚动速度
// 设置ViewPager控件的高度为宽度的三分之一
		ViewGroup.LayoutParams l = vwpager_ad.getLayoutParams();
		// For example, a 1080-pixel-wide screen gives a 360-pixel banner; the existing params
		// object is changed in place.
		l.height = w / 3;
		// The three requests run independently; their callbacks may arrive in any order, and each
		// touches only its own views and field.
		getBannerList();
		getLivingList();
		getReviewList();
	}

	private void addListener() {
		//正在直播
		living_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LiveActivity.this, LiveListActivity.class);
				intent.putExtra("compInfoId", compInfoId);
				startActivity(intent);
			}
		});
		//精彩回顾
		review_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LiveActivity.this, ReviewListActivity.class);
				intent.putExtra("compInfoId", compInfoId);
				startActivity(intent);
			}
		});
		//直播
		img_living_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks before the live list has loaded, or when it came back empty, are ignored.
				if(firstVo != null) {
					Intent intent = new Intent(LiveActivity.this, LiveDetailActivity.class);
					intent.putExtra("roomInitVo", firstVo);
					startActivity(intent);
				}
			}
		});
		//直播
		info_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(firstVo != null) {
					Intent intent = new Intent(LiveActivity.this, LiveDetailActivity.class);
					intent.putExtra("roomInitVo", firstVo);
					startActivity(intent);
				}
			}
		});
		//精彩回顾
		img_review_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The recording opens only when it carries a non-empty join URL, which is passed
				// on as the playback parameter.
				if(reviewVo != null && !TextUtils.isEmpty(reviewVo.getAttendeeJoinUrl())) {
					Intent intent = new Intent(LiveActivity.this, FindOnDemandActivity.class);
					intent.putExtra("play_param", reviewVo.getAttendeeJoinUrl());
					startActivity(intent);
				}
			}
		});

		//预约直播
		apply_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast("此功能暂未开放，敬请期待~");
			}
		});
	}

	@ViewInject(R.id.ultra_view_pager)
	private LimitSpeedViewPager vwpager_ad;
	@ViewInject(R.id.lnrlyt_sub)
	private LinearLayout lnrlyt_sub;
	@ViewInject(R.id.dynamic_layout)
	private RelativeLayout dynamic_layout;
	@ViewInject(R.id.info_layout)
	private LinearLayout info_layout;
	/**
	 * Banner data used to seed the placeholder; the adapter copies entries into its own list on
	 * addList.
	 */
	private List<BannerVo> banlist = new ArrayList<>();
	private MyPagerAdapter adapter_ad;
	/**
	 * Non-null once Adscroll has started auto-scrolling; Adscroll refuses to start a second timer
	 * while it is set.
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Five seconds, used both as the first delay and as the period between auto-scroll steps.
	 */
	private static long DELAY = 5 * 1000;

	/**
	 * Serves one ImageView per banner to the ViewPager and keeps a matching row of indicator dots
	 * in lnrlyt_sub; the lists are index-aligned, so page i, dot i and banner i belong together.
	 */
	public class MyPagerAdapter extends PagerAdapter implements
			ViewPager.OnPageChangeListener {

		private List<ImageView> vwpager_content_vws = new ArrayList<ImageView>();
		private List<ImageView> stubVws = new ArrayList<ImageView>();
		private List<BannerVo> compVos = new ArrayList<>();
		/**
		 * Index of the page whose dot is white; onPageSelected and getNextPage both read it.
		 */
		private int curPage;
		private final int padding = getResources().getDimensionPixelSize(
				R.dimen.circle_padding);

		/**
		 * Replaces all pages and dots rather than appending, so it can be called again when real
		 * banners replace the placeholder; the first dot starts white and curPage resets to 0,
		 * while a null or empty list leaves no pages.
		 */
		public void addList(List<BannerVo> compVos) {
			vwpager_content_vws.clear();
			stubVws.clear();
			this.compVos.clear();
			lnrlyt_sub.removeAllViews();
			if (compVos != null && !compVos.isEmpty()) {
				for (BannerVo v : compVos) {
					ImageView imageView = new ImageView(LiveActivity.this);
					imageView.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					vwpager_content_vws.add(imageView);
					ImageView imageViewStub = new ImageView(LiveActivity.this);
					imageViewStub.setImageResource(R.drawable.gray_circle);
					imageViewStub.setPadding(padding, 0, padding, 20);
					stubVws.add(imageViewStub);
					lnrlyt_sub.addView(imageViewStub);
					this.compVos.add(v);
				}
				stubVws.get(0).setImageResource(R.drawable.white_cicle);
				curPage = 0;
			}
		}

		@Override
		public int getCount() {
			return vwpager_content_vws.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only views still in the current list are removed; a position beyond it, left over
			// from before addList shrank the list, is skipped.
			if (position < vwpager_content_vws.size()) {
				ImageView vw = vwpager_content_vws.get(position);
				((ViewPager) container).removeView(vw);
			}
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			ViewPager vp = (ViewPager) container;
			ImageView view = vwpager_content_vws.get(position);
			final BannerVo compInfoVo = compVos.get(position);
			// A lone banner with a resource id, such as the placeholder, shows that drawable;
			// otherwise the picture URL is loaded, with the live or recording background as
			// fallback depending on type.
			if (LiveActivity.this.adapter_ad.getCount() == 1&& compInfoVo.getResId() != 0) {
				view.setImageResource(compInfoVo.getResId());
			} else{
				if(compInfoVo.getType().equals("0")){
					XUtilsBitmapFactory.display(view, compInfoVo.getPicUrl(),
							R.drawable.live_bg, options);
				}else{
					XUtilsBitmapFactory.display(view, compInfoVo.getPicUrl(),
							R.drawable.review_bg, options);
				}
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type "0" banners open a live room and need join URL, share URL and room id
					// all present, otherwise the tap does nothing; picture, title and memo are
					// copied only when set, and other types play the join URL as a recording.
					if(compInfoVo.getType().equals("0")){
						Intent intent = new Intent(LiveActivity.this, LiveDetailActivity.class);
						LivingListVo vo = new LivingListVo();
						if(TextUtils.isEmpty(compInfoVo.getAttendeeJoinUrl()))
							return;
						vo.setAttendeeJoinUrl(compInfoVo.getAttendeeJoinUrl());
						if(TextUtils.isEmpty(compInfoVo.getShareUrl()))
							return;
						vo.setShareUrl(compInfoVo.getShareUrl());
						if(TextUtils.isEmpty(compInfoVo.getLivingRoomId()))
							return;
						vo.setLivingRoomId(compInfoVo.getLivingRoomId());
						if(!TextUtils.isEmpty(compInfoVo.getPicUrl()))
							vo.setPicUrl(compInfoVo.getPicUrl());
						if(!TextUtils.isEmpty(compInfoVo.getTitle()))
							vo.setTitle(compInfoVo.getTitle());
						if(!TextUtils.isEmpty(compInfoVo.getMemo()))
							vo.setMemo(compInfoVo.getMemo());
						intent.putExtra("roomInitVo", vo);
						startActivity(intent);
					}else{
						Intent intent = new Intent(LiveActivity.this, FindOnDemandActivity.class);
						if(TextUtils.isEmpty(compInfoVo.getAttendeeJoinUrl()))
							return;
						intent.putExtra("play_param", compInfoVo.getAttendeeJoinUrl());
						startActivity(intent);
					}
				}
			});
			vp.addView(view);
			// The view itself is the page key, matching the identity check in isViewFromObject.
			return vwpager_content_vws.get(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// The old dot is greyed before the new one is whitened; moving from page 2 to page 0
			// turns dot 2 grey and dot 0 white.
			stubVws.get(curPage).setImageResource(R.drawable.gray_circle);
			curPage = position;
			stubVws.get(position).setImageResource(R.drawable.white_cicle);
		}

		public int getNextPage() {
			// Wraps round: with 3 banners and curPage 2 this gives (2 + 1) % 3 = 0.
			return (curPage + 1) % getCount();
		}
	}

	public void Adscroll() {
		// A single banner, such as the placeholder, never scrolls.
		if (adapter_ad.getCount() <= 1)
			return;
		// Only one timer is started, even when the banner request succeeds more than once.
		if (timer != null)
			return;
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// 滚动下一个

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						int next_page = adapter_ad.getNextPage();
						// Wrapping back to page 0 jumps there without animation instead of
						// scrolling back across every page.
						if (next_page == 0)
							vwpager_ad.setCurrentItem(next_page, false);
						vwpager_ad.setCurrentItem(next_page, true);
					}
				});
			}
		};
		// With DELAY at 5000 ms, the first step comes 5 s after start and then one follows every 5
		// s at a fixed rate.
		timer.scheduleAtFixedRate(timerTask, DELAY, DELAY);
	}

	/**
	 * 获取广告列表
	 */

		public void getBannerList() {
		// Sends the user and school ids; on success the parsed banners replace the placeholder.
		api.getBannerList(this, userInfoVo.getUserId(),compInfoId ,new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// When isError reports an error, the placeholder banner stays.
				if (ErrorCode.isError(LiveActivity.this,t))
					return;
				String data = ErrorCode.getObjectData(t);
				// A missing, blank or "[]" payload also keeps the placeholder.
				if (data == null || TextUtils.isEmpty(data) || data.equals("[]")){
					return;
				}
				List<BannerVo> datas = JSON.parseArray(data, BannerVo.class);
				if (datas.size() > 0) {
					adapter_ad.addList(datas);
					// Setting the adapter again makes the pager rebuild its pages from the new
					// list.
					vwpager_ad.setAdapter(adapter_ad);
					// Auto-scroll is started only here, after real banners arrive.
					Adscroll();//广告滚动
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});
	}

	/**
	 * 预约直播
	 */
	public void applyAction(String liveSubject, String phone,
							String description) {
		// Sends the subject, phone and description with the user id; the response gets no handling
		// beyond the base callback.
		api.applyAction(this, userInfoVo.getUserId(), liveSubject,phone,description,new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});
	}


	/**
	 * 获取直播列表
	 */
	public void getLivingList() {
		// The "0" and "5" strings sit where LiveListActivity passes its row offset and page size;
		// only the first returned item is shown.
		api.getLivingList(this, userInfoVo.getUserId(),compInfoId, 0 + "", 5 + "",new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (ErrorCode.isError(LiveActivity.this,t))
					return;
				String data = ErrorCode.getObjectData(t);
				// An empty payload returns before the size check, so the card keeps whatever it
				// showed before.
				if (data == null || TextUtils.isEmpty(data) || data.equals("[]")){
					return;
				}
				List<LivingListVo> datas = JSON.parseArray(data, LivingListVo.class);
				if(datas.size() == 0){
					img_living_content.setVisibility(View.GONE);
				}else{
					img_living_content.setVisibility(View.VISIBLE);
					firstVo = datas.get(0);
					XUtilsBitmapFactory.display(img_living_content, datas.get(0).getPicUrl(),
							R.drawable.live_bg, options);
					// Title and memo fill the two text lines and are hidden when empty, so blank
					// lines take no space.
					if(!TextUtils.isEmpty(datas.get(0).getTitle())){
						time_tv.setText(datas.get(0).getTitle());
						time_tv.setVisibility(View.VISIBLE);
					}else{
						time_tv.setText("");
						time_tv.setVisibility(View.GONE);
					}
					if(!TextUtils.isEmpty(datas.get(0).getMemo())){
						address_tv.setText(datas.get(0).getMemo());
						address_tv.setVisibility(View.VISIBLE);
					}else{
						address_tv.setText("");
						address_tv.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});
	}

	/**
	 * 获取点播列表
	 */
	public void getReviewList() {
		// Same paging arguments as the live request, but for recordings; only the first one fills
		// the card, and no text lines are set.
		api.getVodList(this, userInfoVo.getUserId(),compInfoId, 0 + "", 5 + "",new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (ErrorCode.isError(LiveActivity.this,t))
					return;
				String data = ErrorCode.getObjectData(t);
				if (data == null || TextUtils.isEmpty(data) || data.equals("[]")){
					return;
				}
				List<LivingListVo> datas = JSON.parseArray(data, LivingListVo.class);
				if(datas.size() == 0){
					img_review_content.setVisibility(View.GONE);
				}else{
					img_review_content.setVisibility(View.VISIBLE);
					reviewVo = datas.get(0);
					XUtilsBitmapFactory.display(img_review_content, datas.get(0).getPicUrl(),
							R.drawable.review_bg, options);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});
	}


}
