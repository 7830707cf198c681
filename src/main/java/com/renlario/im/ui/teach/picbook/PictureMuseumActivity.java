/*
 * Runs the picture-book home screen: a staggered grid whose header holds an auto-scrolling ad
 * banner, four category shortcuts, a short "today" pick list and an album list, followed by an
 * endlessly paged recommendation list. onCreate must run initView before initData, because
 * initData attaches adapters to the views initView looks up, and addListener needs the menu
 * layouts from the header. initData first loads locally saved records into userList. It then fires
 * the banner, home-page and first page requests. Each response marks items as downloaded by
 * matching their ids against userList. Clicking a book starts its audio download, waits if a
 * download is running, or fetches its details and opens the detail screen.
 */
package com.renlario.im.ui.teach.picbook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.NetworkUtils;
import com.torvalio.common.ResourceUtils;
import com.torvalio.common.Utilities;
import com.torvalio.db.XUtilsDbFactory;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.LimitSpeedViewPager;
import com.torvalio.widget.NoScrollGridView;
import com.torvalio.widget.NoScrollListView;
import com.torvalio.widget.ShapedImageView;
import com.torvalio.widget.grid.XStaggeredGridView;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi.ClientAjaxCallback;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.TXWebView;
import com.renlario.im.ui.adapter.BannerAdapter;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.home.AdInfoVo;
import com.renlario.im.vo.teach.picbook.AlbumVo;
import com.renlario.im.vo.teach.picbook.ImgListVo;
import com.renlario.im.vo.teach.picbook.PaintDetailVo;
import com.renlario.im.vo.teach.picbook.PaintHomeVo;
import com.renlario.im.vo.teach.picbook.PaintMuseumSearchVo;
import com.renlario.im.vo.teach.picbook.PaintVo;
import com.renlario.im.vo.teach.picbook.PicBook;
import com.renlario.im.vo.teach.picbook.TypeVo;
import com.renlario.im.vo.teach.picbook.UserDown;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.pic_museum_layout)
public class PictureMuseumActivity extends BaseActivity implements BannerAdapter.OnDataChangeListener,
		XStaggeredGridView.IXListViewListener {
	/**
	 * Passed to the banner's setAutoScroll as the interval between automatic page turns.
	 */
	public static final int DELAY = 3000;
	@ViewInject(R.id.gridView)
	private XStaggeredGridView gridView;
	/**
	 * Image options shared by every image load on this screen, both the banner and all three
	 * adapters.
	 */
	private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);
	private RecommendAdapter adapter;
	/**
	 * Set to true while a recommendation page request is in flight. Both onRefresh and onLoadMore
	 * check it so that overlapping requests are not sent; it is cleared on success, on failure and
	 * when there is no network.
	 */
	private boolean isReving = false;
	private LimitSpeedViewPager mBanner;
	private LinearLayout mIndicator;
	private NoScrollGridView rec_gridview;
	private ImageView selected_more_btn;
	// 分类
	private TextView menu1;
	private TextView menu2;
	private TextView menu3;
	private TextView menu4;
	private ImageView menu1_img;
	private ImageView menu2_img;
	private ImageView menu3_img;
	private ImageView menu4_img;
	private LinearLayout menu1_layout;
	private LinearLayout menu2_layout;
	private LinearLayout menu3_layout;
	private LinearLayout menu4_layout;
	private LinearLayout menu5_layout;
	// 相册
	private NoScrollListView album_listview;

	private RecTodayAdapter recTodayAdapter;
	private AlbumAdapter albumAdapter;
	private PaintApi api;
	/**
	 * Categories from the home response; indices 0 to 3 back the four category menus, both for
	 * their labels and for their click targets.
	 */
	private List<TypeVo> typeList = new ArrayList<TypeVo>();
	private List<PaintVo> recommendList = new ArrayList<PaintVo>();
	private List<AlbumVo> albumList = new ArrayList<AlbumVo>();
	/**
	 * Replaced by each recommendation page response, so it only ever holds the latest page; the
	 * full list lives in the adapter.
	 */
	private List<PaintVo> paintList = new ArrayList<PaintVo>();
	/**
	 * Locally stored records with ismusic = 1, built once in initData. Their data_id values decide
	 * which server items are marked as downloaded.
	 */
	private List<UserDown> userList = new ArrayList<UserDown>();

	@Override
	protected  void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// baseInit comes before initView so that the base screen setup, including the injected
		// content view, exists before header views are inflated and added to gridView.
		super.baseInit();
		initView();
		initData();
		addListener();
	}

	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent("绘本馆");
		setTitleRightBackground(R.drawable.search_title);

	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		startActivity(new Intent(PictureMuseumActivity.this, PicBookSearchActivity.class));

	}

	public void initView() {
		// initAd adds its header first, so the banner sits above the pic_museum_head header in the
		// grid.
		initAd();
		View headView = LayoutInflater.from(PictureMuseumActivity.this).inflate(R.layout.pic_museum_head, null);
		gridView.addHeaderView(headView);
		rec_gridview = (NoScrollGridView) headView.findViewById(R.id.rec_gridview);
		selected_more_btn = (ImageView) headView.findViewById(R.id.selected_more_btn);
		menu1 = (TextView) headView.findViewById(R.id.menu1);
		menu2 = (TextView) headView.findViewById(R.id.menu2);
		menu3 = (TextView) headView.findViewById(R.id.menu3);
		menu4 = (TextView) headView.findViewById(R.id.menu4);
		menu1_img = (ImageView) headView.findViewById(R.id.menu1_img);
		menu2_img = (ImageView) headView.findViewById(R.id.menu2_img);
		menu3_img = (ImageView) headView.findViewById(R.id.menu3_img);
		menu4_img = (ImageView) headView.findViewById(R.id.menu4_img);
		menu1_layout = (LinearLayout) headView.findViewById(R.id.menu1_layout);
		menu2_layout = (LinearLayout) headView.findViewById(R.id.menu2_layout);
		menu3_layout = (LinearLayout) headView.findViewById(R.id.menu3_layout);
		menu4_layout = (LinearLayout) headView.findViewById(R.id.menu4_layout);
		menu5_layout = (LinearLayout) headView.findViewById(R.id.menu5_layout);

		album_listview = (NoScrollListView) headView.findViewById(R.id.album_listview);

	}

	public void initData() {
		api = new PaintApi();
		// down数据库
		try {
			// The database is opened for the current user. A failure here is only logged, which
			// leaves userList empty, and then no server item gets marked as downloaded.
			List<PicBook> dbs = XUtilsDbFactory.createFinalDb(this, getUserInfoVo()).selector(PicBook.class)
					.where("ismusic", "=", "1").findAll();
			for (PicBook p : dbs) {
				UserDown down = new UserDown();
				down.setId(p.getId());
				down.setName(p.getName());
				down.setData_id(p.getData_id());
				down.setOriginal_path(p.getOriginal_path());
				down.setAccompany_path(p.getAccompany_path());
				down.setLyrics_path(p.getLyrics_path());
				down.setSonger(p.getSonger());
				down.setIsMusic(p.getIsMusic());
				down.setPoint(p.getPoint());
				userList.add(down);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// GetAd and getPaintHomeList only issue requests. Their callbacks fill recTodayAdapter,
		// albumAdapter and the banner, which are assigned a few lines below.
		GetAd();
		getPaintHomeList();

		gridView.setXListViewListener(this);
		// Paging is driven only by pull-to-load; pull-to-refresh is switched off, and
		// setPullLoadEnable(false) is called once a page comes back short or empty.
		gridView.setPullLoadEnable(true);
		gridView.setPullRefreshEnable(false);
		recTodayAdapter = new RecTodayAdapter();

		adapter = new RecommendAdapter();
		albumAdapter = new AlbumAdapter();
		album_listview.setAdapter(albumAdapter);
		rec_gridview.setAdapter(recTodayAdapter);
		gridView.setAdapter(adapter);
		// Starts the first load of the paged recommendation list; later pages are requested
		// through onLoadMore and getRecPicBook.
		gridView.startLoadMore();
	}

	public void addListener() {
		// Menus 1 to 4 open a search by the category at index 0 to 3 of typeList. They pass an
		// empty small-category id and use the category name as the search key. Nothing happens
		// until the home response has filled typeList.
		menu1_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (typeList != null && !typeList.isEmpty()) {
					searchPaintAlbum(typeList.get(0).getId(), "", typeList.get(0).getTypeName());
				}
			}
		});
		menu2_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (typeList != null && !typeList.isEmpty()) {
					searchPaintAlbum(typeList.get(1).getId(), "", typeList.get(1).getTypeName());
				}
			}
		});
		menu3_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (typeList != null && !typeList.isEmpty()) {
					searchPaintAlbum(typeList.get(2).getId(), "", typeList.get(2).getTypeName());
				}
			}
		});
		menu4_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (typeList != null && !typeList.isEmpty()) {
					searchPaintAlbum(typeList.get(3).getId(), "", typeList.get(3).getTypeName());
				}
			}
		});
		// The fifth menu does not depend on typeList and always opens the full category screen.
		menu5_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PictureMuseumActivity.this, PicSortActivity.class);
				startActivity(intent);
			}
		});

		selected_more_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PictureMuseumActivity.this, PicAlbumActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initAd() {
		int width = getResources().getDisplayMetrics().widthPixels;
		// The banner height keeps a 5:2 ratio to the screen width; for example, 1080 px wide gives
		// 1080 * 2 / 5 = 432 px tall. The width is reduced by 30 dp of margin.
		int height = width * 2 / 5;

		View adLayout = LayoutInflater.from(PictureMuseumActivity.this).inflate(R.layout.common_ad, null);
		gridView.addHeaderView(adLayout);
		mBanner = (LimitSpeedViewPager) adLayout.findViewById(R.id.ultra_view_pager);
		mIndicator = (LinearLayout) adLayout.findViewById(R.id.lnrlyt_sub);
		LayoutParams params = mBanner.getLayoutParams();
		params.height = height;
		params.width = width - DensityUtil.dip2px(30);
		mBanner.setOffscreenPageLimit(2);
		// A negative page margin together with an offscreen limit of 2 keeps the neighbouring
		// pages partly visible beside the current one.
		mBanner.setPageMargin(-25);
		mBanner.setScrollSpeed(1100);
		mBanner.setAutoScroll(DELAY);
		mBanner.setPageTransformer(false, mBanner);
		BannerAdapter<AdInfoVo> adapter = new BannerAdapter<AdInfoVo>();
		// The same adapter acts as both the page-change listener and the data source, and it
		// reports back to this activity through OnDataChangeListener (onAddList, onShow,
		// onPageSelected, onClick).
		mBanner.setOnPageChangeListener(adapter);
		adapter.setOnDataChangeListener(this);
		mBanner.setAdapter(adapter);
		// A single empty AdInfoVo fills the banner before the network answers, so onShow draws the
		// def_banner placeholder. It stays if the request fails or returns nothing.
		adapter.addList(Arrays.asList(new AdInfoVo()));
		mBanner.setLoop(true);
	}

	private void GetAd() {
		// Without a network the request is skipped and any pull-to-load indicator is stopped, so
		// the grid does not stay in its loading state.
		if (!checkNetWork()) {
			stopLoad();
			return;
		}
		PaintApi api = new PaintApi();
		api.getbannerListAction(this, getUserInfoVo().getUid(), getUserInfoVo().getUserId(), "2",
				new ClientAjaxCallback() {

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
					}

					public void onSuccess(String t) {
						super.onSuccess(t);
						stopLoad();
						hideLoadingDialog();
						// An error response or an empty or "[]" payload returns early, which keeps
						// the placeholder adapter in place.
						if (ErrorCode.isError(null, t)) {
							return;
						}
						String objectData = ErrorCode.getObjectData(t);
						if (TextUtils.isEmpty(objectData) || objectData.equals("[]")) {
							return;
						}
						List<AdInfoVo> list = JSON.parseArray(objectData, AdInfoVo.class);
						// A fresh adapter is built and wired exactly like the one in initAd,
						// rather than refilling the old one; setting it on mBanner swaps in the
						// real ad list.
						BannerAdapter<AdInfoVo> adapter = new BannerAdapter<AdInfoVo>();
						mBanner.setOnPageChangeListener(adapter);
						adapter.setOnDataChangeListener(PictureMuseumActivity.this);
						adapter.addList(list);
						mBanner.setAdapter(adapter);
					};

					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						hideLoadingDialog();
						stopLoad();
					};
				});
	}

	@Override
	public void onAddList(List dataList) {
		// Rebuilds the indicator with one dot per banner item, then highlights the first dot to
		// match page 0.
		mIndicator.removeAllViews();
		for (int i = 0; i < dataList.size(); i++) {
			ImageView img = new ImageView(this);
			img.setImageResource(R.drawable.white_cicle);
			int padding10 = DensityUtil.dip2px(5);
			img.setPadding(padding10, 0, padding10, 20);
			mIndicator.addView(img);
		}

		ImageView firstImg = (ImageView) mIndicator.getChildAt(0);
		firstImg.setImageResource(R.drawable.gray_circle);
	}

	@Override
	public void onShow(ShapedImageView siv, Object curVo) {
		AdInfoVo adInfoVo = (AdInfoVo) curVo;
		XUtilsBitmapFactory.display(siv, adInfoVo.getImgUrl(), R.drawable.def_banner, options);
	}

	@Override
	public void onPageSelected(int position, Object curVo) {
		// Highlights only the dot at the selected position and resets every other dot, so exactly
		// one dot shows as current.
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			ImageView img = (ImageView) mIndicator.getChildAt(i);
			if (i == position) {
				img.setImageResource(R.drawable.gray_circle);
			} else {
				img.setImageResource(R.drawable.white_cicle);
			}
		}
	}

	@Override
	public void onClick(int position, Object curVo, List dataList) {
		AdInfoVo adVo = (AdInfoVo) curVo;
		int type = adVo.getType();
		String redictUrl = adVo.getRedictUrl();
		Logger.d("xdyLog.Show", adVo.toString());
		// Ads without a redirect URL do nothing when tapped.
		if (TextUtils.isEmpty(redictUrl))
			return;
		// Type 1 opens the URL in the in-app web view with sharing on. Type 2 hands the URL to
		// Utilities.jumpToDetailOf. Any other type is ignored.
		switch (type) {
		case 1:
			Intent intent = new Intent(PictureMuseumActivity.this, TXWebView.class);
			intent.putExtra("url", redictUrl);
			intent.putExtra("title", adVo.getTitle());
			intent.putExtra("isShare", "1");
			startActivity(intent);
			break;
		case 2:
			Utilities.getInstance().jumpToDetailOf(this, redictUrl);
			break;
		}
	}

	/**
	 * Maps a remote audio URL to its local file by keeping only the last path segment and
	 * appending it to the mp3 folder. For example, "a/b/song.mp3" becomes "<external
	 * storage>/youqusong/mp3/song.mp3". A null or empty value, or the literal "null", gives null.
	 * When storage is not mounted, getPatch returns "", so the result is just "song.mp3".
	 */
	public String getLocalPath(String ori_path) {
		String localPath = null;
		if (!TextUtils.isEmpty(ori_path) && !ori_path.equals("null")) {
			String[] str = ori_path.split("/");
			localPath = getPatch("mp3") + str[str.length - 1];
		}
		return localPath;
	}

	/**
	 * 
	 * 获取本地保存路径
	 */
	protected String getPatch(String localPath) {
		String patch = "";
		// Shows a toast and returns "" when external storage is not mounted. Callers then build a
		// bare relative file name.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			showToast("SD卡不存在，请插入SD卡");
			return "";
		} else {
			try {
				// If getCanonicalFile throws, patch is still "" and that empty string is returned.
				// Otherwise the folder is created on demand and the path ends with "/".
				patch = Environment.getExternalStorageDirectory().getCanonicalFile() + "/youqusong/"
						+ localPath + "/";
				File file = new File(patch);
				if (!file.exists()) {
					file.mkdirs();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return patch;
		}
	}

	@Override
	public void onRefresh() {
		if (!isReving) {
			// A refresh clears the adapter first, so getRecPicBook computes an offset of 0 and
			// reloads from the start.
			adapter.removeAll();
			getRecPicBook();
		}
	}

	@Override
	public void onLoadMore() {
		if (!isReving) {
			getRecPicBook();
		}
	}

	private void stopLoad() {
		// Ends both the load-more and the refresh indicator, because the callers cannot tell which
		// gesture started the request.
		gridView.setRefreshDateTime();
		gridView.stopLoadMore();
		gridView.stopRefresh();
	}

	// 推荐图书
	public void getRecPicBook() {
		if (!checkNetWork()) {
			stopLoad();
			isReving = false;
			return;
		}
		isReving = true;
		// The offset is the number of items already shown, so pages continue from where the list
		// ends; with 12 items loaded, the request asks for 6 items starting at 12.
		int start = adapter.getCount();
		api.getPaintList(this, getUserInfoVo().getUserId(), start + "", "6", new ClientAjaxCallback() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				stopLoad();
				isReving = false;
				if (ErrorCode.isError(PictureMuseumActivity.this, t)) {
					return;
				}
				String objectData = ErrorCode.getObjectData(t);
				// An empty page means the end of the list, so further pull-to-load is turned off.
				if (TextUtils.isEmpty(objectData) || objectData.equals("[]")) {
					gridView.setPullLoadEnable(false);
					return;
				}
				paintList = JSON.parseArray(objectData, PaintVo.class);
				// A page shorter than the requested 6 is taken as the last one.
				if (paintList.size() < 6)
					gridView.setPullLoadEnable(false);
				// Marks download state. An item whose id matches some userList data_id ends with
				// isDown 2, and one with no match ends with 0. An id of "0", or an empty userList,
				// leaves the server's value untouched.
				for (int i = 0; i < paintList.size(); i++) {
					String id = paintList.get(i).getId() + "";
					if (userList == null || userList.size() <= 0 || "0".equals(id))
						continue;
					for (int j = 0; j < userList.size(); j++) {
						if (id.equals(userList.get(j).getData_id())) {
							paintList.get(i).setIsDown(2);
							break;
						} else
							paintList.get(i).setIsDown(0);
					}
				}
				adapter.addList(paintList);
			};

			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				stopLoad();
				isReving = false;
			};
		});
	}

	// 推荐，分类,推荐相册
	public void getPaintHomeList() {
		api.getPaintHomeList(this, getUserInfoVo().getUserId(), new ClientAjaxCallback() {

			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				hideLoadingDialog();
				if (ErrorCode.isError(PictureMuseumActivity.this, t)) {
					return;
				}
				String objectData = ErrorCode.getObjectData(t);
				if (TextUtils.isEmpty(objectData) || objectData.equals("[]")) {
					return;
				}
				// The home payload supplies three lists at once: categories for the menus, picks
				// for recTodayAdapter and albums for albumAdapter.
				PaintHomeVo paintHomeVo = JSON.parseObject(objectData, PaintHomeVo.class);
				typeList = paintHomeVo.getTypeList();
				// Indices 0 to 3 are read directly, so this code expects the type list to have at
				// least four entries.
				menu1.setText(typeList.get(0).getTypeName());
				XUtilsBitmapFactory.display(menu1_img, typeList.get(0).getTypeUrl(), R.drawable.menu1, options);
				menu2.setText(typeList.get(1).getTypeName());
				XUtilsBitmapFactory.display(menu2_img, typeList.get(1).getTypeUrl(), R.drawable.menu2, options);
				menu3.setText(typeList.get(2).getTypeName());
				XUtilsBitmapFactory.display(menu3_img, typeList.get(2).getTypeUrl(), R.drawable.menu3, options);
				menu4.setText(typeList.get(3).getTypeName());
				XUtilsBitmapFactory.display(menu4_img, typeList.get(3).getTypeUrl(), R.drawable.menu4, options);

				recommendList = paintHomeVo.getRecommendList();
				// Uses the same download marking as getRecPicBook, so the picks show the same
				// state as the paged list.
				for (int i = 0; i < recommendList.size(); i++) {
					String id = recommendList.get(i).getId() + "";
					if (userList == null || userList.size() <= 0 || "0".equals(id))
						continue;
					for (int j = 0; j < userList.size(); j++) {
						if (id.equals(userList.get(j).getData_id())) {
							recommendList.get(i).setIsDown(2);
							break;
						} else
							recommendList.get(i).setIsDown(0);
					}
				}
				// recTodayAdapter shows at most 4 of these picks and albumAdapter at most 5
				// albums, whatever the server sends.
				recTodayAdapter.addList(recommendList);
				albumList = paintHomeVo.getAlbumList();
				albumAdapter.addList(albumList);
			};

			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				hideLoadingDialog();
			};
		});
	}

	// 绘本详情
	public void getPaintDetail(String id, final String local_path) {
		api.getPaintDetail(this, getUserInfoVo().getUserId(), id, new ClientAjaxCallback() {

			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				hideLoadingDialog();
				if (ErrorCode.isError(PictureMuseumActivity.this, t)) {
					return;
				}
				String objectData = ErrorCode.getObjectData(t);
				if (TextUtils.isEmpty(objectData) || objectData.equals("[]")) {
					return;
				}
				PaintDetailVo paintDetailVo = JSON.parseObject(objectData, PaintDetailVo.class);
				// The detail screen therefore receives imgList with one extra empty entry at the
				// end, beyond what the server sent.
				paintDetailVo.getImgList().add(new ImgListVo());
				Intent intent = new Intent(PictureMuseumActivity.this, PicBookDetailActivity.class);
				intent.putExtra("detailVo", paintDetailVo);
				// local_path is the downloaded audio file for a book with audio, or "" when the
				// book has no audio URL.
				intent.putExtra("ori_path", local_path);
				startActivity(intent);
			};

			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				hideLoadingDialog();
				// Unlike the other requests here, a failure here tells the user with the failure
				// message.
				showToast(strMsg);
			};
		});
	}

	// 查询绘本馆
	public void searchPaintAlbum(final String bigCategoryId, final String smallCategoryId, String searchKey) {
		// Always asks for the first page, offset 0 with 6 items, and the result is handed to
		// AlbumAndStoryActivity, which receives the category ids so it can continue the search.
		api.searchPaintAlbum(PictureMuseumActivity.this, getUserInfoVo().getUserId(), 0, bigCategoryId,
				smallCategoryId, "", searchKey, 0, 6, new ClientAjaxCallback() {

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						hideLoadingDialog();
						if (ErrorCode.isError(PictureMuseumActivity.this, t)) {
							return;
						}
						String objectData = ErrorCode.getObjectData(t);
						// objectData is not checked for empty here, unlike the other callbacks, so
						// whatever JSON.parseObject gives is passed on as searchVo.
						final PaintMuseumSearchVo searchVo = JSON.parseObject(objectData,
								PaintMuseumSearchVo.class);
						Intent intent = new Intent(PictureMuseumActivity.this, AlbumAndStoryActivity.class);
						intent.putExtra("searchVo", searchVo);
						intent.putExtra("bigCategoryId", bigCategoryId);
						intent.putExtra("smallCategoryId", smallCategoryId);
						startActivity(intent);

					};

					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						hideLoadingDialog();
					};
				});
	}

	/**
	 * One holder type serves all three item layouts. findViewById returns null for ids missing
	 * from the inflated layout, so each adapter only touches the fields its own layout provides.
	 */
	static class ViewHolder {
		// 推荐
		public ShapedImageView rec_picbook_img;
		public TextView rec_picbook_tv;
		public TextView rec_read_num;
		public RelativeLayout rec_picbook_layout;

		// 相册
		public ImageView cover_img;
		public TextView album_name;
		public TextView album_num;
		public RelativeLayout album_layout;

		// 推荐绘本
		public ShapedImageView picbook_img;
		public TextView picbook_tv;
		public TextView read_num;
		public RelativeLayout rec_today_layout;

		/**
		 * pbBar, point and fl make up the download progress overlay for the recommendation item.
		 */
		private ProgressBar pbBar;
		private TextView point;
		private FrameLayout fl;

		/**
		 * The rec_today_ fields are the matching download progress overlay in the pick layout.
		 */
		private ProgressBar rec_today_pbBar;
		private TextView rec_today_point;
		private FrameLayout rec_today_fl;

		public static ViewHolder getInstance(View convertView) {
			ViewHolder mViewHolder = new ViewHolder();
			mViewHolder.rec_picbook_img = (ShapedImageView) convertView.findViewById(R.id.rec_picbook_img);
			mViewHolder.rec_picbook_tv = (TextView) convertView.findViewById(R.id.rec_picbook_tv);
			mViewHolder.rec_read_num = (TextView) convertView.findViewById(R.id.rec_read_num);
			mViewHolder.rec_picbook_layout = (RelativeLayout) convertView.findViewById(R.id.rec_picbook_layout);

			mViewHolder.cover_img = (ImageView) convertView.findViewById(R.id.cover_img);
			mViewHolder.album_name = (TextView) convertView.findViewById(R.id.album_name);
			mViewHolder.album_num = (TextView) convertView.findViewById(R.id.album_num);
			mViewHolder.album_layout = (RelativeLayout) convertView.findViewById(R.id.album_layout);

			mViewHolder.picbook_img = (ShapedImageView) convertView.findViewById(R.id.picbook_img);
			mViewHolder.picbook_tv = (TextView) convertView.findViewById(R.id.picbook_tv);
			mViewHolder.read_num = (TextView) convertView.findViewById(R.id.read_num);
			mViewHolder.rec_today_layout = (RelativeLayout) convertView.findViewById(R.id.rec_today_layout);

			mViewHolder.pbBar = (ProgressBar) convertView.findViewById(R.id.songItem_progress);
			mViewHolder.point = (TextView) convertView.findViewById(R.id.songItem_point);
			mViewHolder.fl = (FrameLayout) convertView.findViewById(R.id.songItem_fram);

			mViewHolder.rec_today_pbBar = (ProgressBar) convertView
					.findViewById(R.id.rec_today_songItem_progress);
			mViewHolder.rec_today_point = (TextView) convertView.findViewById(R.id.rec_today_songItem_point);
			mViewHolder.rec_today_fl = (FrameLayout) convertView.findViewById(R.id.rec_today_songItem_fram);

			return mViewHolder;
		}
	}

	class RecommendAdapter extends ObjectBaseAdapter<PaintVo> {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled views carry their holder as a tag, so only new views are inflated and
			// looked up.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(PictureMuseumActivity.this).inflate(
						R.layout.recommend_picbook_item, null);
				holder = ViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			}
			try {
				// The progress frame is hidden before binding because a recycled view may still
				// show an earlier item's progress; bindView makes it visible again only for an
				// item that is downloading.
				ViewHolderInit(holder);
				bindView(holder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(final ViewHolder holder, final int position, View convertView) {

			final PaintVo vo = lists.get(position);
			// isDown 1 means a download is in progress. Only then are the progress bar and
			// percentage text shown.
			if (vo.getIsDown() == 1) {
				holder.pbBar.setProgress(vo.getProgressLength());
				holder.point.setText(vo.getDownpoint());
				holder.fl.setVisibility(View.VISIBLE);
			}

			final String imgUrl = vo.getFaceUrl();
			final int width = getResources().getDisplayMetrics().widthPixels / 2;
			LayoutParams layoutParams = holder.rec_picbook_img.getLayoutParams();
			// The image height is half the screen width minus six times the
			// btn_sel_all_margin_right dimension.
			layoutParams.height = width - ResourceUtils.getXmlDef(PictureMuseumActivity.this, R.dimen.btn_sel_all_margin_right) * 6;
			// The thumbnail URL asks the server for a square image of half the screen width; on a
			// 1080 px screen this adds "?wh=540/540/s1".
			String smallImgurl = imgUrl + "?wh=" + width + "/" + width + "/s1";
			XUtilsBitmapFactory.display(holder.rec_picbook_img, smallImgurl, R.drawable.df_pic, options);
			holder.rec_picbook_tv.setText(vo.getPaintName());
			holder.rec_read_num.setText(vo.getReadNum());

			holder.rec_picbook_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!NetworkUtils.isnetWorkAvilable(PictureMuseumActivity.this)) {
						showToast(R.string.toast_network);
						return;
					}

					// Download states: 0 means not downloaded, 1 means downloading, and anything
					// else means downloaded, which opens the details with the local file path.
					int isDown = vo.getIsDown();
					String audioUrl = vo.getAudioUrl();
					if (!TextUtils.isEmpty(audioUrl)) {
						String songPath = getLocalPath(audioUrl);
						// 已下载但本地文件不存在时重新下载
						if (isDown != 0 && isDown != 1 && !TextUtils.isEmpty(songPath)) {
							if (!new File(songPath).exists()) {
								isDown = 0;
								Logger.v("xdyLog.Error", "文件被删除,需重新下载");
							}
						}
						if (isDown == 0) {
							// The downloader receives this adapter, its list and the position.
							// Marking the item 1 and refreshing right away shows the progress
							// frame and makes further taps show the "please wait" toast.
							new UploadUtilsStory(PictureMuseumActivity.this, RecommendAdapter.this,
									getLists(), position, "mp3", audioUrl, getUserInfoVo());
							vo.setIsDown(1);
							notifyDataSetChanged();
						} else if (isDown == 1) {
							showToast("努力下载中,请稍等");
						} else {
							getPaintDetail(vo.getId(), songPath);
						}
					} else {
						// Books without audio go straight to the detail screen with an empty local
						// path.
						getPaintDetail(vo.getId(), "");
					}

				}
			});
		}

		/**
		 * Resets the part of the holder that bindView only turns on, so a recycled view starts
		 * from the hidden state.
		 */
		public void ViewHolderInit(ViewHolder holder) {
			holder.fl.setVisibility(View.GONE);
		}
	}

	/**
	 * Works like RecommendAdapter, but with the pick layout and its rec_today_ holder fields, and
	 * it caps the visible count.
	 */
	class RecTodayAdapter extends ObjectBaseAdapter<PaintVo> {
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
			// Shows at most 4 picks; with 7 in the list, getCount returns 4 and only positions 0
			// to 3 are bound.
			if (super.getCount() > 4) {
				return 4;
			} else {
				return super.getCount();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(PictureMuseumActivity.this).inflate(
						R.layout.rec_today_picbook_item, null);
				holder = ViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			}
			try {
				ViewHolderInit(holder);
				bindView(holder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(final ViewHolder holder, final int position, View convertView) {

			final PaintVo vo = lists.get(position);
			if (vo.getIsDown() == 1) {
				holder.rec_today_pbBar.setProgress(vo.getProgressLength());
				holder.rec_today_point.setText(vo.getDownpoint());
				holder.rec_today_fl.setVisibility(View.VISIBLE);
			}

			final String imgUrl = vo.getFaceUrl();
			final int width = getResources().getDisplayMetrics().widthPixels / 2;
			LayoutParams layoutParams = holder.picbook_img.getLayoutParams();
			// The same sizing rule as the recommendation grid, but eight margin units are
			// subtracted instead of six.
			layoutParams.height = width - ResourceUtils.getXmlDef(PictureMuseumActivity.this, R.dimen.btn_sel_all_margin_right) * 8;
			String smallImgurl = imgUrl + "?wh=" + width + "/" + width + "/s1";
			XUtilsBitmapFactory.display(holder.picbook_img, smallImgurl, R.drawable.df_pic, options);
			holder.picbook_tv.setText(vo.getPaintName());
			holder.read_num.setText(vo.getReadNum());

			holder.rec_today_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!NetworkUtils.isnetWorkAvilable(PictureMuseumActivity.this)) {
						showToast(getString(R.string.toast_network));
						return;
					}
					// Follows the same download-state rules as the recommendation click handler,
					// using the rec_today_ progress views.
					int downIs = vo.getIsDown();
					String audioUrl = vo.getAudioUrl();
					if (!TextUtils.isEmpty(audioUrl)) {
						String songPath = getLocalPath(audioUrl);
						// 已下载但本地文件不存在时重新下载
						if (downIs != 0 && downIs != 1 && !TextUtils.isEmpty(songPath)) {
							if (!new File(songPath).exists()) {
								downIs = 0;
								Logger.v("xdyLog.Error", "文件被删除,需重新下载");
							}
						}
						if (downIs == 0) {
							new UploadUtilsStory(PictureMuseumActivity.this, RecTodayAdapter.this,
									getLists(), position, "mp3", audioUrl, getUserInfoVo());
							vo.setIsDown(1);
							notifyDataSetChanged();
						} else if (downIs == 1) {
							showToast("努力下载中,请稍等");
						} else {
							getPaintDetail(vo.getId(), songPath);
						}
					} else {
						getPaintDetail(vo.getId(), "");
					}

				}
			});
		}

		public void ViewHolderInit(ViewHolder holder) {
			holder.rec_today_fl.setVisibility(View.GONE);
		}
	}

	/**
	 * Album rows have no download state, so there is no progress frame to reset and no
	 * ViewHolderInit step.
	 */
	class AlbumAdapter extends ObjectBaseAdapter<AlbumVo> {
		@Override
		public void addList(List<AlbumVo> lists) {
			if (lists == null) {
				return;
			}
			getLists().addAll(lists);
			notifyDataSetChanged();
		}

		@Override
		public void addList(List<AlbumVo> lists, int position) {
			if (lists == null) {
				return;
			}
			getLists().addAll(position, lists);
			notifyDataSetChanged();
		}

		@Override
		public void addObject(AlbumVo t) {
			lists.add(t);
		}

		@Override
		public AlbumVo getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public List<AlbumVo> getLists() {
			return lists;
		}

		@Override
		public int getCount() {
			// Shows at most 5 albums, even though the header list does not scroll on its own.
			if (super.getCount() > 5) {
				return 5;
			} else {
				return super.getCount();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(PictureMuseumActivity.this).inflate(R.layout.pic_album_item, null);
				holder = ViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			}
			try {
				bindView(holder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(final ViewHolder holder, final int position, View convertView) {

			final AlbumVo albumVo = lists.get(position);

			final String imgUrl = albumVo.getFaceUrl();
			final int width = getResources().getDisplayMetrics().widthPixels / 2;
			String smallImgurl = imgUrl + "?wh=" + width + "/" + width + "/s1";
			XUtilsBitmapFactory
					.display(holder.cover_img, smallImgurl, R.drawable.df_pic, options);
			holder.album_name.setText(albumVo.getTitle());
			// The count is shown as a number followed by the 本 suffix.
			holder.album_num.setText(albumVo.getPaintNum() + "本");
			holder.album_layout.setOnClickListener(new OnClickListener() {

				@Override 
				public void onClick(View v) {
					// Opens the album's story list by passing its id to
					// PicStoryActivity.getStartIntent.
					PicStoryActivity.getStartIntent(PictureMuseumActivity.this, true, albumVo.getId());
				}
			});
		}
	}
}
