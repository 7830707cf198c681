/*
 * Shows a scrolling timeline of growth-record entries fetched from the server for the student id
 * passed in the launching intent, under a header with the user's name, avatar and background
 * image. onCreate builds the views, then getGrowthList requests a 30-day window starting at offset
 * currPage. The callback URL-decodes the payload, and showAlbum parses it into a batch that is
 * appended to MyAdapter. Pulling up to load more repeats the request at the next offset. MyAdapter
 * draws text rows when an entry's url is empty and photo rows otherwise, and shows a month/day
 * label only on the first row of each day.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.control.NSDateGet;
import com.renlario.im.app.ui.common.FinalOnloadBitmap;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.command.TextdescTool;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.GrowthFileVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

/**
 * The activity is its own XListView listener: pull-up calls onLoadMore, and pull-to-refresh is
 * turned off in init, so onRefresh stays empty.
 */
public class FriendsGrowthShowActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private XListView listView;
	private FinalDb stDB;
	/**
	 * Read from the "sid" intent extra and sent with every list request to choose whose records
	 * are returned.
	 */
	String sid;
	/**
	 * Holds only the most recent batch: showAlbum clears and refills it whenever a non-empty batch
	 * arrives, while the adapter keeps every row loaded so far.
	 */
	List<GrowthFileVo> testList;
	MyAdapter listAdapter;
	private FinalBitmap finalBitmap;
	private int currPage = 0;
	private NSDateGet d;
	private Handler handler = new Handler();
	private View headView;
	private ImageView viewBackll;
	private TextView viewUserName;
	private ImageView viewAvatar;
	private MyApplication application;
	private UserInfoVo userInfoVo;
	private String uid;
	/**
	 * Rebuilt on each tap of the background image; itemsOnClick dismisses it, so it is always set
	 * before that listener can run.
	 */
	ChangeConverPopupWindow menuWindow;
	/**
	 * Passed when opening detail screens; onActivityResult does not act on results for this code.
	 */
	private static final int REQUEST = 15;
	/**
	 * The only request code onActivityResult reacts to: a successful AddPhotoActivity launched
	 * from the background popup triggers a redraw of the background.
	 */
	public static final int REQUEST_CODE = 10;
	private View.OnClickListener individualAction;
	/**
	 * Dismisses the background popup first, so it closes whichever button was pressed. Only
	 * btn_add_to_growth acts: it opens AddPhotoActivity with the string tag "0", for a result, so
	 * the new background can be shown on return.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			// 上傳照片
			case R.id.btn_add_to_growth:
				Intent intent = new Intent(FriendsGrowthShowActivity.this,
						AddPhotoActivity.class);
				intent.putExtra("tag", "0");
				startActivityForResult(intent, REQUEST_CODE);
				break;
			default:
				break;
			}
		}
	};

	SelectPicPopupWindow popupWindow;
	/**
	 * Handles the title-bar menu. The same btn_add_to_growth id used in itemsOnClick means "write
	 * a log" here and opens WriteLogActivity with the integer tag 3. btn_save_to_phone opens
	 * AddPhotoActivity with the string tag "1". Neither screen is opened for a result.
	 */
	private View.OnClickListener titleRighIitemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			popupWindow.dismiss();
			switch (v.getId()) {
			// 写日志
			case R.id.btn_add_to_growth:
				Intent intent = new Intent(FriendsGrowthShowActivity.this,
						WriteLogActivity.class);
				intent.putExtra("tag", 3);
				startActivity(intent);
				break;
			// 上传照片
			case R.id.btn_save_to_phone:
				Intent intent2 = new Intent(FriendsGrowthShowActivity.this,
						AddPhotoActivity.class);
				intent2.putExtra("tag", "1");
				startActivity(intent2);

				break;
			default:
				break;
			}
		}
	};

	ArrayList<String> listString;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must run before getGrowthList, because a failed network check calls
		// listView.stopRefresh.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.growth_history_details);
		init();// 初始化
		testList = new ArrayList<GrowthFileVo>();
		stDB = getFinalDb();
		// 信息列表
		sid = (String) getIntent().getSerializableExtra("sid");
		stDB.findAll(StudentVo.class);
		application = (MyApplication) this.getApplication();
		userInfoVo = application.getUserInfoVo();
		// The logged-in user's id, sent with sid on every list request.
		uid = userInfoVo.getUid();
		d = NSDateGet.getInstance();
		getGrowthList();
		baseInit();

	}

	/**
	 * The header is added here, before baseInit calls setAdapter, because older ListView versions
	 * reject addHeaderView once an adapter is set.
	 */
	private void init() {
		headView = LayoutInflater.from(this).inflate(
				R.layout.sns_header_item2, null);
		listView = (XListView) findViewById(R.id.listView);
		listView.addHeaderView(headView);
		viewUserName = (TextView) findViewById(R.id.nickname_tv);
		viewAvatar = (ImageView) findViewById(R.id.avatar_iv);
		CustomerVo customerVo = getMyCustomerVo();
		String name = TextdescTool.getCustomerName(customerVo);
		viewUserName.setText(name);
		viewBackll = (ImageView) findViewById(R.id.sns_back_ll);
		CustomerVo customer = getMyCustomerVo();
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		finalBitmap.display(viewBackll, customer.getBackground());
		addLisener();
		listView.setXListViewListener(this);
		// Load-more starts enabled and is turned off once the server returns an empty or short
		// batch.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
	}

	private void addLisener() {
		individualAction = new IndividualCenterOnClick();
		viewBackll.setOnClickListener(individualAction);

	}

	/**
	 * Reloads the background from the current customer record only for REQUEST_CODE with
	 * RESULT_OK; cancelled or other results leave it unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			CustomerVo customerVo = getMyCustomerVo();
			finalBitmap.display(viewBackll, customerVo.getBackground());
		}
	}

	// requestCode 对应调用startActivityForResult()时传入的第三个参数。
	// resultCode 对应通过 setResult()传入的第一个参数。

	@Override
	protected void onStart() {
		// Runs every time the screen becomes visible, so an avatar changed on another screen shows
		// up on return.
		super.onStart();
		// 设置头像
		FinalOnloadBitmap.finalDisplay(
				getBaseContext(), 
				getMyCustomerVo(),
				viewAvatar,
				getHeadBitmap());
	}

	@Override
	protected void initTitle() {
		setTitleContent(getResources().getString(
				R.string.person_business_growth_record_tag));
		setBtnBack();
		setTitleRightBackgound(R.drawable.title_more); // its menu: write a log, add a photo
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		// Starts empty; rows arrive only through addList in showAlbum.
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
	}

	/**
	 * Each guard returns before any request is sent. A checkNetWork failure only stops the refresh
	 * indicator, while the connectivity and SD-card checks show a toast instead.
	 */
	public void getGrowthList() {
		if (!checkNetWork()) {
			listView.stopRefresh();
			return;
		}
		if (!NetworkUtils.isConnected(this)) {
			showToast(getResources().getString(R.string.toast_network));
			return;
		}
		if (!FileTool.isMounted()) {
			showToast(getResources().getString(R.string.toast_sdcard_mounted));
			return;
		}
		if (!FileTool.isSDCardAvailable()) {
			showToast(getResources().getString(
					R.string.toast_sdcard_available));
			return;
		}
		BusinessApi busA = new BusinessApi();
		// Sets the 30-day interval that getStartDate and getEndDate then return, so it must come
		// before those reads. The page size "3" must match the offset step in showAlbum.
		d.getDateInterval(30);
		busA.growListAction(uid, sid, null, null, d.getStartDate(),
				d.getEndDate(), currPage + "", "3",
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						stopLoad();
						String data = ErrorCode.getData(getBaseContext(),
								result);
						if (data == null || data.equals("[]")
								|| data.equals("0")) {
							stopLoad();
							listView.setPullLoadEnable(false);
							return;

						} else {
							try {
								if ("[]".equals(URLDecoder.decode(data,
										"utf-8"))) {
									listView.setPullLoadEnable(false);
									return;
								}

							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							try {
								System.out.println("获取成长档案信息="
										+ URLDecoder.decode(data, "utf-8"));
								showAlbum(URLDecoder.decode(data, "utf-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}

					}

					// currPage is not advanced on failure, so the next pull-up retries the same
					// offset.
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						stopLoad();
						Log.v(" 获取成长档案信息请求失败", strMsg);
					}
				});

	}

	/**
	 * Worked example: a first batch of 3 fills testList with 3 entries, gives the adapter 3 rows
	 * and sets currPage to 3. A second batch of 2 replaces testList with those 2, gives the
	 * adapter 5 rows, sets currPage to 6, and disables load-more because 2 is fewer than 3. If
	 * parsing throws, the catch only stops loading, so no rows are added and the offset does not
	 * move.
	 */
	private void showAlbum(String result) {
		try {
			List<GrowthFileVo> list = JSON.parseArray(result,
					GrowthFileVo.class);
			if (!list.isEmpty()) {
				testList.clear();
				for (int i = 0; i < list.size(); i++) {
					testList.add(list.get(i));
				}
			}
			listAdapter.addList(testList);
			// currPage is an item offset rather than a page number. Each load asks for "3" items, so
			// the offsets run 0, 3, 6 and this step must stay equal to that size. It advances only
			// after a batch arrives.
			currPage = currPage + 3;
			if (list.size() < 3) {
				listView.setPullLoadEnable(false);
			}
		} catch (Exception e) {
			stopLoad();
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Clears the photo bitmap cache before each further page is requested.
		getPhotoBitmap().flushCache();
		getGrowthList();
	}

	private void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * Builds a new popup on each press; the third label is left empty.
	 */
	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		popupWindow = new SelectPicPopupWindow(FriendsGrowthShowActivity.this,
				titleRighIitemsOnClick, "寫日誌", "上傳照片", "");
		// 显示窗口

		popupWindow.showAtLocation(
				(View) findViewById(R.id.growth_history_details_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	private void OnClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterview, View view,
					int postion, long id) {
				GrowthFileVo worksVo = listAdapter.getItem(postion);
				int type = listAdapter.getItemViewType(postion);
				switch (type) {
				case 0:
					break;
				case 1:
					int photoindex = testList.indexOf(worksVo);
					Intent intent = new Intent(FriendsGrowthShowActivity.this,
							WorkShowActivity.class);
					intent.putExtra("worksName", worksVo.getName());
					intent.putExtra("worksList", (Serializable) testList);
					intent.putExtra("photoindex", photoindex);
					startActivityForResult(intent, REQUEST);
					break;
				}
			}
		});
	}

	/**
	 * Attached to the background image in addLisener; ids other than sns_back_ll are ignored.
	 */
	class IndividualCenterOnClick implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			// 背景墙
			case R.id.sns_back_ll:
				menuWindow = new ChangeConverPopupWindow(
						FriendsGrowthShowActivity.this, itemsOnClick);
				// 显示窗口
				menuWindow.showAtLocation(
						(View) findViewById(R.id.growth_history_details_layout),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
				break;
			default:
				break;

			}
		}
	}

	class MyAdapter extends ObjectBaseAdapter<GrowthFileVo> {

		final int VIEW_TYPE = 2;
		final int TYPE_1 = 0;
		final int TYPE_2 = 1;

		/**
		 * Appends to the adapter's own list instead of replacing it, so rows pile up across
		 * batches. It then logs every row's val and tells the list to redraw.
		 */
		@Override
		public void addList(List<GrowthFileVo> lists) {

			if (lists != null) {
				getLists().addAll(lists);
				for (int i = 0; i < getLists().size(); i++) {

					System.out.println("list=" + getLists().get(i).getVal());
				}
				this.notifyDataSetChanged();

			}
		}

		@Override
		public void addObject(GrowthFileVo t) {
			lists.add(t);
		}

		@Override
		public GrowthFileVo getItem(int position) {
			return super.getItem(position);
		}

		public List<GrowthFileVo> getLists() {
			return lists;
		}

		/**
		 * An entry with a null or empty url gives 0 (text row, layout list); any other url gives 1
		 * (photo row, layout list2). ListView requires these values to stay below
		 * getViewTypeCount, which returns 2.
		 */
		@Override
		public int getItemViewType(int position) {
			return (getItem(position).getUrl() == null || getItem(position)
					.getUrl().equals("")) ? TYPE_1 : TYPE_2;
		}

		@Override
		public int getViewTypeCount() {

			return VIEW_TYPE;
		}

		/**
		 * Because getViewTypeCount reports two types, ListView only hands back a recycled view of
		 * the same type. Its tag therefore already holds the matching holder, and a fresh view is
		 * inflated and tagged only when convertView is null.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			ViewHolder1 viewHolder1 = null;

			int type = getItemViewType(position);

			if (convertView != null) {
				switch (type) {
				case TYPE_1:
					viewHolder1 = (ViewHolder1) convertView.getTag();
					break;
				case TYPE_2:
					viewHolder = (ViewHolder) convertView.getTag();
					break;
				}
			} else {
				switch (type) {
				case TYPE_1:
					convertView = LayoutInflater.from(getBaseContext()).inflate(
							R.layout.list, null);
					viewHolder1 = ViewHolder1.getInstance(convertView);
					convertView.setTag(viewHolder1);
					break;
				case TYPE_2:
					convertView = LayoutInflater.from(getBaseContext()).inflate(
							R.layout.list2, null);
					viewHolder = ViewHolder.getInstance(convertView);
					convertView.setTag(viewHolder);
					break;

				}

			}
			switch (type) {
			case TYPE_1:
				bindView(viewHolder1, position);
				break;
			case TYPE_2:

				bindView(viewHolder, position);
				break;
			}
			return convertView;
		}

		/**
		 * Writes the month label into MonthDayText[0] and the day label into [1]. The entry's
		 * updateTime is parsed as yyyyMMddHHmmss and reduced to its calendar day. If the previous
		 * row falls on the same day, both labels are blanked. Otherwise today shows "今天",
		 * yesterday shows "昨天", and any other day with month 03 and day 07 shows "03月" and "07".
		 * If parsing fails, the array keeps whatever the caller put in it, which is empty strings.
		 */
		private void bindDateView(int position, String[] MonthDayText) {

			String chineseafter = "月";
			GrowthFileVo curData = getItem(position);

			try {
				Date curDate = new SimpleDateFormat("yyyyMMddHHmmss")
						.parse(curData.getUpdateTime());
				String curDateString = new SimpleDateFormat("yyyyMMdd")
						.format(curDate);

				String backDateString = null;
				if (position > 0) {

					GrowthFileVo backData = getItem(position - 1);
					Date backDate = new SimpleDateFormat("yyyyMMddHHmmss")
							.parse(backData.getUpdateTime());
					backDateString = new SimpleDateFormat("yyyyMMdd")
							.format(backDate);

				}
				System.out.println("position:" + position + "  curDateString:"
						+ curDateString + "  backDateString:" + backDateString);
				// Position 0 has no previous row, so it always gets a label.
				if (position != 0 && curDateString.equals(backDateString)) {
					MonthDayText[0] = "";
					MonthDayText[1] = "";
				} else {
					// 获取当前日期
					Date TodayDate = new Date();
					Calendar calendar = Calendar.getInstance();
					TodayDate = calendar.getTime();
					String TodayString = new SimpleDateFormat("yyyyMMdd")
							.format(TodayDate);
					if (TodayString.equals(curDateString)) {
						MonthDayText[0] = "";
						MonthDayText[1] = "今天";
					} else {
						// 如果昨天相同显示昨天
						Date Yesterday = new Date();
						// Steps back one day from the same calendar instance that produced today,
						// so "yesterday" is measured from now.
						calendar.add(Calendar.DAY_OF_MONTH, -1);
						Yesterday = calendar.getTime();
						String YesterdayString = new SimpleDateFormat(
								"yyyyMMdd").format(Yesterday);
						if (YesterdayString.equals(curDateString)) {
							MonthDayText[0] = "";
							MonthDayText[1] = "昨天";
						} else {
							MonthDayText[0] = new SimpleDateFormat("MM"
									+ chineseafter).format(curDate);
							MonthDayText[1] = new SimpleDateFormat("dd")
									.format(curDate);
						}

					}

				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Photo rows show the entry's name as the caption and load the image from its url. A new
		 * click listener is set on every bind, so a recycled view opens GrowthFileShowActivity for
		 * the entry at its current position.
		 */
		private void bindView(ViewHolder viewHolder, final int id) {
			GrowthFileVo curData = getItem(id);
			viewHolder.textContent.setText(curData.getName());
			finalBitmap.display(viewHolder.imageView, curData.getUrl());
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(FriendsGrowthShowActivity.this,
							GrowthFileShowActivity.class);
					intent.putExtra("worksName", "");
					intent.putExtra("data", getItem(id));
					intent.putExtra("photoindex", "");
					startActivityForResult(intent, REQUEST);
				}
			});
			String[] monthday = { "", "" };
			bindDateView(id, monthday);
			viewHolder.textMonth.setText(monthday[0]);
			viewHolder.textDay.setText(monthday[1]);
		}

		/**
		 * Text rows show the entry's val instead of its name, on a gray background, and have no
		 * image.
		 */
		private void bindView(ViewHolder1 viewHolder, final int id) {
			GrowthFileVo curData = getItem(id);

			viewHolder.textContent.setText(curData.getVal());
			viewHolder.textContent.setBackgroundColor(getResources().getColor(
					R.color.gray));
			// 日期文本
			String[] monthday = { "", "" };
			bindDateView(id, monthday);
			viewHolder.textMonth.setText(monthday[0]);
			viewHolder.textDay.setText(monthday[1]);
		}
	}

	/**
	 * Caches the list2 view lookups so recycled photo rows skip findViewById. Its content id,
	 * lis_tv_23, differs from ViewHolder1's because the two layouts differ.
	 */
	static class ViewHolder {

		public TextView textMonth;
		public TextView textDay;
		public TextView textAddress; // 地址
		public TextView textContent; // 详情
		public ImageView imageView; // 活动图片

		public static ViewHolder getInstance(View v) {
			ViewHolder holder = new ViewHolder();
			holder.textDay = (TextView) v.findViewById(R.id.sns_day);
			holder.textMonth = (TextView) v.findViewById(R.id.sns_month);
			holder.textAddress = (TextView) v.findViewById(R.id.address);
			holder.imageView = (ImageView) v.findViewById(R.id.lis_image);
			holder.textContent = (TextView) v.findViewById(R.id.lis_tv_23);
			return holder;
		}
	}

	/**
	 * Holds the same lookups for the text-only list layout, without an image, and reads its
	 * content from lis_tv_3.
	 */
	static class ViewHolder1 {
		public TextView textMonth;
		public TextView textDay;
		public TextView textAddress; // 地址
		public TextView textContent; // 详情

		public static ViewHolder1 getInstance(View v) {
			ViewHolder1 holder1 = new ViewHolder1();
			holder1.textDay = (TextView) v.findViewById(R.id.sns_day);
			holder1.textMonth = (TextView) v.findViewById(R.id.sns_month);
			holder1.textAddress = (TextView) v.findViewById(R.id.address);
			holder1.textContent = (TextView) v.findViewById(R.id.lis_tv_3);

			return holder1;
		}
	}

}
