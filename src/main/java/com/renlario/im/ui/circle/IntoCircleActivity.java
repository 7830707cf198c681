/*
 * Shows the user's own circles in a swipeable list and a page of other circles in a footer list,
 * with a keyword search that opens a results screen. Every server call goes through PaintApi with
 * a callback. Each success handler first checks ErrorCode.isError, then extracts the data string,
 * parses it with fastjson and replaces the contents of the matching adapter. getCircleList fills
 * both lists, getMyCircle refreshes only the own list, and changeCircle pages the other list using
 * the shared startRecord and pageCount offsets. A broadcast, a RESULT_OK return from the article
 * list, a quit and a join all reload both lists through getCircleList.
 */
package com.renlario.im.ui.circle;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.SoftKeyboardUtil;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.NoScrollListView;
import com.torvalio.widget.slidelistview.Menu;
import com.torvalio.widget.slidelistview.MenuItem;
import com.torvalio.widget.slidelistview.SlideAndDragListView;
import com.torvalio.widget.slidelistview.Utils;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.notice.NoticeNeedRefreshEvent;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.circle.CircleInfoVo;
import com.renlario.im.vo.circle.CircleListVo;
import com.renlario.im.vo.circle.OtherCircleVo;
import com.renlario.im.vo.circle.SearchListVo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.image.ImageOptions;

/**
 * 进入我的企业圈页
 */
public class IntoCircleActivity extends BaseActivity {

	private LinearLayout edit_layout, left_layout;
	private RelativeLayout search_layout;
	private TextView title_right, my_join_tv;
	private EditText editSearch;

	private SlideAndDragListView<OtherCircleVo> my_circle;
	private NoScrollListView other_circle_listview;
	private LinearLayout change_layout;

	private Menu mMenu;
	private MyCircleAdapter myCircleAdapter;
	private OtherCircleAdapter otherCircleAdapter;

	private PaintApi api;
	private List<OtherCircleVo> otherCirclelist = new ArrayList<OtherCircleVo>();
	private List<OtherCircleVo> myCirclelist = new ArrayList<OtherCircleVo>();
	/**
	 * Built during field initialisation and shared by both adapters for every row image load.
	 */
	private ImageOptions options = XUtilsBitmapFactory
			.getImageOptions(IntoCircleActivity.this);
	private CircleListVo circlelist;
	private SearchListVo searchVo;
	/**
	 * Paging state for the other-circles list. getCircleList already loads records 0 to 2, so the
	 * next page starts at offset 3. Each changeCircle call requests pageCount records starting at
	 * the current startRecord.
	 */
	private int pageCount = 3, startRecord = 3;
	private IntentFilter intentFilter;
	/**
	 * Request code passed to startActivityForResult in getCircleInfo and matched again in
	 * onActivityResult.
	 */
	public static final int CirCle_List = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_article_list_layout);
		intentFilter = new IntentFilter();
		intentFilter.addAction("intent.action.ACTION_CIRCLE");
		// Registered before the views are bound. Each "intent.action.ACTION_CIRCLE" broadcast
		// reloads both lists through getCircleList.
		registerReceiver(myReceiver, intentFilter);
		// The order matters. initData sets adapters on the views found by bindView and issues the
		// first getCircleList, and addLisener attaches click handlers to the same views.
		bindView();
		initData();
		addLisener();
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			getCircleList();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the front, including the first start. The first start therefore
		// has both getCircleList and getMyCircle writing myCircleAdapter. Each one calls removeAll
		// before adding, so whichever response arrives last decides the list.
		getMyCircle();
		// 发送一条通知，更新ListView
		EventBus.getDefault().post(new NoticeNeedRefreshEvent());
	}

	public void bindView() {
		// The header layout is inflated without a parent and attached as the footer of my_circle.
		// The other-circles list and the change button are then looked up inside this inflated
		// view, not in the activity layout.
		View view = LayoutInflater.from(this).inflate(
				R.layout.circle_article_list_head, null);
		my_circle = (SlideAndDragListView) this.findViewById(R.id.my_circle);
		my_join_tv = (TextView) this.findViewById(R.id.my_join_tv);
		search_layout = (RelativeLayout) this.findViewById(R.id.search_layout);
		edit_layout = (LinearLayout) this.findViewById(R.id.edit_layout);
		left_layout = (LinearLayout) this.findViewById(R.id.left_layout);
		title_right = (TextView) this.findViewById(R.id.title_right);
		editSearch = (EditText) this.findViewById(R.id.title_search);
		my_circle.addFooterView(view);
		other_circle_listview = (NoScrollListView) view
				.findViewById(R.id.other_circle_listview);
		change_layout = (LinearLayout) view.findViewById(R.id.change_layout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After the callback broadcast the back key returns false without calling super. super
		// runs only if sending the broadcast throws.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			try {
				sendBroadcast(new Intent("intent.action.ACTION_CALLBACK"));
				return false;
			} catch (Exception e) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initData() {
		api = new PaintApi();
		mMenu = new Menu(true);
		// The order of these two addItem calls defines buttonPosition, so quit is 0 and top is 1.
		// Swapping the calls would swap which server action each button triggers in the listener
		// below.
		mMenu.addItem(new MenuItem.Builder()
				.setWidth(
						(int) getResources().getDimension(
								R.dimen.slv_item_bg_btn_width_img))
				.setBackground(Utils.getDrawable(this, R.drawable.btn_right0))
				.setText("退出").setDirection(MenuItem.DIRECTION_RIGHT)
				.setTextColor(Color.WHITE).setTextSize(14).build());
		mMenu.addItem(new MenuItem.Builder()
				.setWidth(
						(int) getResources().getDimension(
								R.dimen.slv_item_bg_btn_width_img))
				.setBackground(Utils.getDrawable(this, R.drawable.btn_right1))
				.setText("置顶").setDirection(MenuItem.DIRECTION_RIGHT)
				.setTextColor(Color.WHITE).setTextSize(14).build());
		myCircleAdapter = new MyCircleAdapter();
		otherCircleAdapter = new OtherCircleAdapter();
		my_circle.setMenu(mMenu);
		my_circle.setAdapter(myCircleAdapter);
		my_circle
				.setOnMenuItemClickListener(new SlideAndDragListView.OnMenuItemClickListener() {
					@Override
					public int onMenuItemClick(View v, int itemPosition,
							int buttonPosition, int direction) {
						// Both menu items were built with DIRECTION_RIGHT. buttonPosition follows the
						// order of addItem, so 0 is quit and 1 is top. Any other combination does
						// nothing and returns 0.
						switch (direction) {
						case MenuItem.DIRECTION_RIGHT:
							switch (buttonPosition) {
							case 0:
								// itemPosition indexes myCircleAdapter. The row stays on screen
								// until the server reply triggers a reload.
								quitCircle(myCircleAdapter.getItem(itemPosition)
										.getId());
								return 0;
							case 1:
								topCircle(myCircleAdapter.getItem(itemPosition)
										.getId());
								return 0;
							}
						}
						return 0;
					}
				});
		other_circle_listview.setAdapter(otherCircleAdapter);
		// Both adapters are attached before this first load, so its results land in visible lists.
		getCircleList();
	}

	private void addLisener() {
		change_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current offset. changeCircle then advances startRecord itself.
				changeCircle(startRecord);
			}
		});

		// 弹出搜索
		edit_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Search mode shows the search bar in place of the left title area and opens the
				// keyboard on the search field.
				search_layout.setVisibility(View.VISIBLE);
				left_layout.setVisibility(View.GONE);
				SoftKeyboardUtil.openSkb(editSearch);
			}
		});
		// 取消搜索
		title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling reverses the search-mode toggle and clears any typed keyword.
				search_layout.setVisibility(View.GONE);
				left_layout.setVisibility(View.VISIBLE);
				hideSoftKeyboard();
				editSearch.setText("");
			}
		});

		// 搜索关键字
		editSearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the IME search action starts a search. Returning false leaves the
						// event unconsumed, so the editor still runs its default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							String s = (v.getText().toString());
							searchAction(s);
						}
						return false;
					}
				});
	}

	/**
	 * The keyboard is hidden as the request starts. When the data is empty or "[]", nothing
	 * visible happens and the search bar keeps its text. Otherwise the bar is reset and
	 * SearchCircleActivity receives both the parsed result and the keyword.
	 */
	public void searchAction(final String searchVal) {
		api.circleSearchAction(IntoCircleActivity.this, getUserInfoVo()
				.getUserId(), searchVal, new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onStart() {
				super.onStart();
				hideSoftKeyboard();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (ErrorCode.isError(IntoCircleActivity.this, t)) {
					return;
				}
				String str = ErrorCode.getObjectData(t);
				if (!TextUtils.isEmpty(str) && !str.equals("[]")) {
					searchVo = JSON.parseObject(str, SearchListVo.class);
					editSearch.setText("");
					search_layout.setVisibility(View.GONE);
					left_layout.setVisibility(View.VISIBLE);
					Intent mIntent = new Intent(IntoCircleActivity.this,
							SearchCircleActivity.class);
					mIntent.putExtra("searchVo", searchVo);
					mIntent.putExtra("searchVal", searchVal);
					startActivity(mIntent);
				}
			}
		});
	}

	/**
	 * Requests offset "0" with count "3", matching the initial startRecord of 3. On empty or "[]"
	 * data, both adapters keep their old rows. Otherwise each adapter is cleared and refilled, and
	 * the "my join" label is hidden when the own list is empty.
	 */
	public void getCircleList() {
		api.getCircleList(IntoCircleActivity.this, getUserInfoVo().getUserId(),
				"0", "3", new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (ErrorCode.isError(IntoCircleActivity.this, t)) {
							return;
						}
						String str = ErrorCode.getObjectData(t);
						if (!TextUtils.isEmpty(str) && !str.equals("[]")) {
							circlelist = JSON.parseObject(str,
									CircleListVo.class);
							myCirclelist = circlelist.getMyCircle();
							otherCirclelist = circlelist.getOtherCircle();
							if (myCirclelist.size() == 0) {
								my_join_tv.setVisibility(View.GONE);
							} else {
								my_join_tv.setVisibility(View.VISIBLE);
							}
							myCircleAdapter.removeAll();
							myCircleAdapter.addList(myCirclelist);
							otherCircleAdapter.removeAll();
							otherCircleAdapter.addList(otherCirclelist);
						}
					}

					@Override
					public void onFailure(Throwable t, String errorMessage) {
						super.onFailure(t, errorMessage);
					}

				});
	}

	/**
	 * The loading dialog is dismissed on both success and failure. removeAll runs before the
	 * emptiness check, so an empty or "[]" response clears the own list and hides its label.
	 * my_circle is made visible here but never hidden.
	 */
	public void getMyCircle() {
		api.getMyCircle(IntoCircleActivity.this, getUserInfoVo().getUserId(),
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getLoadingDialog().setMessage("获取中,请稍候...");
						getLoadingDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (getLoadingDialog().isShowing()) {
							getLoadingDialog().dismiss();
						}
						if (ErrorCode.isError(IntoCircleActivity.this, t)) {
							return;
						}
						String str = ErrorCode.getObjectData(t);
						myCircleAdapter.removeAll();
						if (!TextUtils.isEmpty(str) && !str.equals("[]")) {
							my_join_tv.setVisibility(View.VISIBLE);
							my_circle.setVisibility(View.VISIBLE);
							myCirclelist = JSON.parseArray(str,
									OtherCircleVo.class);
							myCircleAdapter.addList(myCirclelist);
						} else {
							my_join_tv.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(Throwable t, String errorMessage) {
						super.onFailure(t, errorMessage);
						if (getLoadingDialog().isShowing()) {
							getLoadingDialog().dismiss();
						}
					}
				});
	}

	/**
	 * position is the row index captured when the row was bound. That row is removed at once, and
	 * getCircleList then reloads both lists from the server, replacing the other list again.
	 */
	public void joinCircle(String id, final int position) {
		api.joinCircleAction(IntoCircleActivity.this, id, getUserInfoVo()
				.getUserId(), new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (ErrorCode.isError(IntoCircleActivity.this, t)) {
					return;
				}
				otherCircleAdapter.removeObject(otherCircleAdapter
						.getItem(position));
				getCircleList();
			}
		});
	}

	public void changeCircle(final int startCount) {
		// startRecord is advanced before the request and stays advanced if the request fails. For
		// example, the first tap requests start 3, count 3 and sets startRecord to 6, and the
		// second tap requests start 6 and sets startRecord to 9.
		startRecord = pageCount + startCount;
		api.getOtherCircle(IntoCircleActivity.this, "" + startCount, ""
				+ pageCount, getUserInfoVo().getUserId(),
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getLoadingDialog().setMessage("获取中,请稍候...");
						getLoadingDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (getLoadingDialog().isShowing()) {
							getLoadingDialog().dismiss();
						}
						if (ErrorCode.isError(IntoCircleActivity.this, t)) {
							return;
						}
						String str = ErrorCode.getObjectData(t);
						if (!TextUtils.isEmpty(str) && !str.equals("[]")) {
							otherCirclelist = JSON.parseArray(str,
									OtherCircleVo.class);
							otherCircleAdapter.removeAll();
							otherCircleAdapter.addList(otherCirclelist);
						} else {
							showToast("没有更多圈子了");
							// Evaluates to 0. The next tap then requests from offset 0 again and
							// sets startRecord to 3, wrapping back to the first page.
							startRecord = startRecord - startRecord;
						}
					}

					@Override
					public void onFailure(Throwable t, String errorMessage) {
						super.onFailure(t, errorMessage);
						if (getLoadingDialog().isShowing()) {
							getLoadingDialog().dismiss();
						}
					}
				});
	}

	/**
	 * Shows the server's description when one is present, otherwise a default success text. It
	 * then reloads only the own list through getMyCircle.
	 */
	public void topCircle(String id) {
		api.topCircleAction(IntoCircleActivity.this, id, getUserInfoVo()
				.getUserId(), new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (ErrorCode.isError(IntoCircleActivity.this, t)) {
					return;
				}
				String desc = ErrorCode.getObjectDesc(t);
				if (TextUtils.isEmpty(desc)) {
					showToast("置顶成功");
				} else {
					showToast(desc);
				}
				getMyCircle();
			}
		});
	}

	/**
	 * Same message handling as topCircle, but it reloads both lists through getCircleList.
	 */
	public void quitCircle(String circleId) {
		api.quitCircleAction(IntoCircleActivity.this, circleId, getUserInfoVo()
				.getUserId(), new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (ErrorCode.isError(IntoCircleActivity.this, t)) {
					return;
				}
				String desc = ErrorCode.getObjectDesc(t);
				if (TextUtils.isEmpty(desc)) {
					showToast("退出成功");
				} else {
					showToast(desc);
				}
				getCircleList();
			}
		});
	}

	/**
	 * Rows for circles the user has not joined. Each row has a join action and a tap that opens
	 * the circle's article list with tag 2.
	 */
	@SuppressLint("ResourceAsColor")
	class OtherCircleAdapter extends ObjectBaseAdapter<OtherCircleVo> {

		@Override
		public void addList(List<OtherCircleVo> lists) {
			// A null list is ignored without notifying. A non-null list is appended to the backing
			// list returned by getLists.
			if (lists == null) {
				return;
			}
			getLists().addAll(lists);
			notifyDataSetChanged();
		}

		@Override
		public void addList(List<OtherCircleVo> lists, int location) {
			if (lists == null) {
				return;
			}
			getLists().addAll(location, lists);
			notifyDataSetChanged();
		}

		@Override
		public void addObject(OtherCircleVo t) {
			// Appends without calling notifyDataSetChanged, so the list view only updates when
			// something else notifies it.
			this.lists.add(t);

		}

		@Override
		public OtherCircleVo getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public List<OtherCircleVo> getLists() {
			return this.lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder tag = null;
			// A recycled row reuses the ViewHolder stored in its tag. A new row is inflated and
			// gets its holder stored once.
			if (convertView != null) {
				tag = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.other_circle_item, null);
				tag = ViewHolder.getInstance(convertView);
				convertView.setTag(tag);
			}
			// An exception while binding is only printed, and the row is returned with whatever
			// fields were set before it.
			try {
				bindView(tag, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(final ViewHolder viewHolder, final int position,
				View convertView) {
			final OtherCircleVo circleVo = this.lists.get(position);
			XUtilsBitmapFactory.display(viewHolder.img, circleVo.getFaceUrl(),
					R.drawable.df_pic, options);
			viewHolder.other_circle_name.setText(circleVo.getTitle());
			viewHolder.artitle_num.setText(circleVo.getArticleNum());
			viewHolder.member_num.setText(circleVo.getMemberNum());
			// Listeners are replaced on every bind, so a recycled view always acts on the circle
			// and position currently shown.
			viewHolder.add_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					joinCircle(circleVo.getId(), position);
				}
			});
			viewHolder.other_circle_layout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							getCircleInfo(circleVo.getId(), 2);

						}
					});
		}
	}

	/**
	 * tag is forwarded unchanged to ArticleListActivity: 1 comes from the own list and 2 from the
	 * other list. The activity is started for a result, so a RESULT_OK return refreshes both lists
	 * here.
	 */
	public void getCircleInfo(String id, final int tag) {
		api.circleInfoAction(this, id, getUserInfoVo().getUserId(),
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getLoadingDialog().setMessage("获取中,请稍候...");
						getLoadingDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (getLoadingDialog().isShowing()) {
							getLoadingDialog().dismiss();
						}
						if (ErrorCode.isError(IntoCircleActivity.this, t)) {
							return;
						}
						String str = ErrorCode.getObjectData(t);
						if (!TextUtils.isEmpty(str) && !str.equals("[]")) {
							CircleInfoVo circleInfoVo = JSON.parseObject(str,
									CircleInfoVo.class);
							Intent mIntent = new Intent(
									IntoCircleActivity.this,
									ArticleListActivity.class);
							mIntent.putExtra("circleInfoVo", circleInfoVo);
							mIntent.putExtra("tag", tag);
							startActivityForResult(mIntent, CirCle_List);
						}
					}

					@Override
					public void onFailure(Throwable t, String errorMessage) {
						super.onFailure(t, errorMessage);
						if (getLoadingDialog().isShowing()) {
							getLoadingDialog().dismiss();
						}
					}
				});
	}

	/**
	 * Mirrors OtherCircleAdapter but inflates my_circle_item, shows the memo instead of the
	 * counts, has no join action, and opens the article list with tag 1.
	 */
	@SuppressLint("ResourceAsColor")
	class MyCircleAdapter extends ObjectBaseAdapter<OtherCircleVo> {

		@Override
		public void addList(List<OtherCircleVo> lists) {
			if (lists == null) {
				return;
			}
			getLists().addAll(lists);
			notifyDataSetChanged();
		}

		@Override
		public void addList(List<OtherCircleVo> lists, int location) {
			if (lists == null) {
				return;
			}
			getLists().addAll(location, lists);
			notifyDataSetChanged();
		}

		@Override
		public void addObject(OtherCircleVo t) {
			this.lists.add(t);

		}

		@Override
		public OtherCircleVo getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public List<OtherCircleVo> getLists() {
			return this.lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder tag = null;
			if (convertView != null) {
				tag = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.my_circle_item, null);
				tag = ViewHolder.getInstance(convertView);
				convertView.setTag(tag);
			}
			try {
				bindView(tag, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(final ViewHolder viewHolder, int position,
				View convertView) {
			final OtherCircleVo circleVo = this.lists.get(position);
			XUtilsBitmapFactory.display(viewHolder.my_circle_img,
					circleVo.getFaceUrl(), R.drawable.df_pic, options);
			viewHolder.my_circle_name.setText(circleVo.getTitle());
			viewHolder.my_circle_content.setText(circleVo.getMemo());
			viewHolder.my_circle_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getCircleInfo(circleVo.getId(), 1);
				}
			});
		}
	}

	/**
	 * One holder type serves both row layouts. getInstance looks up the ids of both layouts, so
	 * the fields belonging to the other layout hold whatever findViewById returns for an id that
	 * view lacks.
	 */
	static class ViewHolder {
		public ImageView img;
		public LinearLayout add_layout, my_circle_layout, other_circle_layout;
		public TextView other_circle_name, artitle_num, member_num,
				my_circle_name, my_circle_content;
		public ImageView my_circle_img;

		public static ViewHolder getInstance(View view) {
			ViewHolder tag = new ViewHolder();
			tag.img = (ImageView) view.findViewById(R.id.img);
			tag.other_circle_name = (TextView) view
					.findViewById(R.id.other_circle_name);
			tag.artitle_num = (TextView) view.findViewById(R.id.artitle_num);
			tag.member_num = (TextView) view.findViewById(R.id.member_num);
			tag.my_circle_img = (ImageView) view
					.findViewById(R.id.my_circle_img);
			tag.add_layout = (LinearLayout) view.findViewById(R.id.add_layout);
			tag.my_circle_name = (TextView) view
					.findViewById(R.id.my_circle_name);
			tag.my_circle_content = (TextView) view
					.findViewById(R.id.my_circle_content);
			tag.my_circle_layout = (LinearLayout) view
					.findViewById(R.id.my_circle_layout);

			tag.other_circle_layout = (LinearLayout) view
					.findViewById(R.id.other_circle_layout);
			return tag;
		}
	}

	/*
	 * 文章列表页返回刷新数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return for the CirCle_List request reloads; any other result leaves the
		// lists as they are.
		if (RESULT_OK == resultCode) {
			if (requestCode == CirCle_List) {
				// 返回刷新列表
				getCircleList();
			}
		}
	}
}
