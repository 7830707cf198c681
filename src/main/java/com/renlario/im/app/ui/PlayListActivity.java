/*
 * Shows a paged, pull-to-refresh list of activities from the server, with a search box, a profile
 * lookup for each row's creator, and a tap action that loads the applicant list before opening the
 * detail screen. Every reload follows the same order: reset endTime, clear the adapter, re-enable
 * pull-load, bump requestSeq and clear isReving, then ask the list to start loading. GetPlayList
 * uses the adapter's current count as the page offset. It appends each reply, then calls
 * getUserInfo for every new row, which fills rows from the application's profile cache or from the
 * network.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.command.TextdescTool;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ActivityPicVo;
import com.renlario.im.vo.ActivityVo;
import com.renlario.im.vo.ApplyVo;
import com.renlario.im.vo.CreTimeVo;
import com.renlario.im.vo.UserInfo2Vo;
import com.renlario.im.vo.UserInfoVo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * The share-platform callbacks and handleMessage have empty or constant bodies, so the behaviour
 * comes from the list listener methods, the click handlers and the two adapters.
 */
public class PlayListActivity extends BaseActivity implements XListView.IXListViewListener,
		PlatformActionListener, Handler.Callback
{

	/**
	 * Used for every startActivityForResult here, and onActivityResult reloads the list only when
	 * a result comes back with this code and RESULT_OK.
	 */
	public static final int REQUEST_CODE = 11;
	
	private ImageView imageView;
	private EditText edtInput;
	private ImageView imgSearch;

	private XListView listView;

	private MyAdapter listAdapter;
	/**
	 * Paused while the list scrolls and resumed when it goes idle, and its cache is flushed before
	 * each page load.
	 */
	private FinalBitmap finalBitmap;

	/**
	 * Set on each request: the application's area code when utype is 1, otherwise the fixed value
	 * "000000".
	 */
	private String areaCode;

	private MyApplication application;

	private String uid;

	private UserInfoVo userInfoVo;

	/**
	 * Upper bound on creation time sent with each list request, in yyyyMMddHHmmss form; each
	 * reload restores this initial value, and GetPlayList compares against it to detect the first
	 * page so that later pages keep the cutoff taken from that page.
	 */
	private String endTime = "20520101000000";

	/**
	 * True while a list request is in flight; onRefresh and onLoadMore only log and return while
	 * it is set.
	 */
	private boolean isReving = false;
	/** Sequence number of the latest list request. Replies to older requests are ignored. */
	private int requestSeq = 0;

	/**
	 * startRecord is the adapter count when a request is sent, used both as the server offset and
	 * as the first row needing a profile; a reply shorter than pageSize disables pull-load.
	 */
	private int startRecord = 0, pageSize = 4;

	/**
	 * Search text sent as the filter; null means unfiltered, and it is cleared on pull-refresh and
	 * before opening PlayMyActivity.
	 */
	private String selectField = null;
	
	private int utype=1;//1：一起玩，2：我发布的，3：我参与的

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xlist_layout);
		// BindView must run before initData, which resizes imageView and attaches the adapter to
		// the listView that BindView assigns.
		BindView();
		initData();
		addLisener();

		baseInit();
	}

	private void BindView()
	{
		View headView = LayoutInflater.from(this).inflate(R.layout.playlisthead_layout, null);
		listView = (XListView) findViewById(R.id.listView);
		// The header is added here, before initData calls setAdapter, which matters on older
		// Android versions that reject headers added after the adapter.
		listView.addHeaderView(headView);

		imageView = (ImageView) findViewById(R.id.image);
		edtInput = (EditText) findViewById(R.id.edt_input);
		imgSearch = (ImageView) findViewById(R.id.img_search);

		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);

	}

	private void initData()
	{
		// 按屏幕宽度设置顶部图片的宽高
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// The top image fills the screen width and keeps a 638:174 ratio; a 1276-pixel-wide screen
		// gives a height of 1276 / 638.0 * 174 = 348.
		params.width = getResources().getDisplayMetrics().widthPixels;
		params.height = (int) (getResources().getDisplayMetrics().widthPixels / 638.0 * 174);
		imageView.setLayoutParams(params);
		Logger.v("xdyLog.Show", "width:" + params.width + " height:" + params.height);
		
		try
		{
			// getExtras() returns null when no extras were passed, so the catch falls back to 1;
			// extras without the key yield 0, which gets the default title in initTitle and the
			// "000000" area code in GetPlayList.
			utype = getIntent().getExtras().getInt("utype");
		} catch (Exception e)
		{
			utype = 1;
		}
		Logger.v("xdyLog.Show", "utype:"+utype);
		
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		// Sent as the caller id with every list, profile and applicant request.
		uid = userInfoVo.getUid();

		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);

		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
		// The list starts empty with endTime at its initial value, so this begins loading the
		// first page.
		listView.startLoadMore();
		listView.setRefreshDateTime();
	}

	private void addLisener()
	{
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Image loading is paused during touch scrolls and flings, and when scrolling
				// stops the adapter redraws so rows that were bound while paused request their
				// images again.
				switch (scrollState)
				{
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						finalBitmap.onPause();
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						finalBitmap.onResume();
						listAdapter.notifyDataSetChanged();
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						finalBitmap.onPause();
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

			}
		});

		imgSearch.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// An empty box gives "" rather than null, so the empty string is still sent as the
				// filter.
				selectField = edtInput.getText().toString();
				finalBitmap.flushCache();
				endTime = "20520101000000";
				listAdapter.removeAll();
				listView.setPullLoadEnable(true);
				// Bumping requestSeq makes any reply still in flight fail its sequence check, and
				// clearing isReving lets the new load start at once.
				requestSeq++;
				isReving = false;
				// Stopping first resets the list's loading state so that the following
				// startLoadMore begins a fresh load.
				listView.stopLoadMore();
				listView.startLoadMore();
				hideSoftKeyboard();
			}
		});

	}
	
	@Override
	protected void titleBtnRight()
	{
		super.titleBtnRight();
		// Adding an activity returns through onActivityResult, which reloads the list on
		// RESULT_OK.
		Intent intent = new Intent(this, PlayAddActivity.class);
		startActivityForResult(intent, REQUEST_CODE);
	}
	
	@Override
	protected void titleBtnRight1()
	{
		super.titleBtnRight();
		// The search is cleared before leaving, so a reload on return starts unfiltered.
		edtInput.setText("");
		selectField =null;
		Intent intent = new Intent(this, PlayMyActivity.class);
		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode && requestCode == REQUEST_CODE)
		{
			// The area name is read again so the title matches the application's current area
			// after the reload.
			if(utype==1)
				setTitleContent("一起玩(" + application.getAreaName() + ")");
			// Same reset sequence as the search button: drop the cached bitmaps, restore endTime,
			// clear rows, re-enable pull-load, invalidate pending replies and start loading again.
			finalBitmap.flushCache();
			endTime = "20520101000000";
			listAdapter.removeAll();
			listView.setPullLoadEnable(true);
			requestSeq++;
			isReving = false;
			listView.stopLoadMore();
			listView.startLoadMore();
			listView.setRefreshDateTime();
		}
	}

	@Override
	protected void initTitle()
	{
		setBtnBack();
		// Only the "play together" mode (utype 1) gets the two right-hand title buttons; modes 2
		// and 3 get fixed titles, and any other value falls back to the area title.
		if(utype==1)
		{
			setTitleContent("一起玩(" + application.getAreaName() + ")");
			setTitleRightBackgound(R.drawable.title_edit);
			setTitleRightBackgound1(R.drawable.title_important);
		}
		else if(utype==2)
		{
			setTitleContent("我发布的活动");
			edtInput.setHint("标签/主题");
		}	
		else if(utype==3)
		{
			setTitleContent("我参与的活动");
		}	
		else
			setTitleContent("一起玩(" + application.getAreaName() + ")");
		hideSoftKeyboard();
	}

	@Override
	protected void titleBtnBack()
	{
		// RESULT_OK is reported to the caller both here and on the hardware back key in onKeyDown.
		setResult(RESULT_OK);
		super.titleBtnBack();
		hideSoftKeyboard();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onRefresh()
	{
		// A pull-to-refresh clears the search and resets paging, then fetches the first page
		// directly, because the adapter is empty and startRecord becomes 0.
		if (!isReving)
		{
			listView.setRefreshDateTime();
			edtInput.setText("");
			selectField = null;
			getPhotoBitmap().flushCache();
			endTime = "20520101000000";
			listAdapter.removeAll();
			listView.setPullLoadEnable(true);
			GetPlayList();
		} else
		{
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}

	@Override
	public void onLoadMore()
	{
		if (!isReving)
		{
			// No reset here: the next offset comes from how many rows the adapter already holds.
			finalBitmap.flushCache();
			GetPlayList();
		} else
		{
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}

	private void stopLoad()
	{
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	public void GetPlayList()
	{
		// When checkNetWork fails, the list indicators are stopped and isReving is cleared; the
		// three checks below only show a toast and return, before any request state is touched.
		if (!checkNetWork())
		{
			stopLoad();
			isReving = false;
			return;
		}

		if (!NetworkUtils.isConnected(this))
		{
			showToast(getResources().getString(R.string.toast_network));
			return;
		}
		else if (!FileTool.isMounted())
		{
			showToast(getResources().getString(R.string.toast_sdcard_mounted));
			return;
		}
		else if (!FileTool.isSDCardAvailable())
		{
			showToast(getResources().getString(R.string.toast_sdcard_available));
			return;
		}

		// 用于访问网络
		BusinessApi busA = new BusinessApi();
		isReving = true;
		// The captured seq lets both callbacks tell whether a newer reload has started since this
		// request was sent.
		final int seq = ++requestSeq;

		// With 8 rows already shown and pageSize 4, this asks the server for records starting at
		// offset 8, and profiles are then fetched for rows 8 onward.
		startRecord = listAdapter.getCount();
		if (utype == 1)
		{
			areaCode = application.getAreaCode();
		}
		else
		{
			areaCode = "000000";
		}
		
		Logger.v("xdyLog.Send", "获取活动列表uid:" + uid + "  startRecord:" + startRecord + "  endTime:" + endTime);
		// All arguments go as strings: uid, "0", a fixed lower time bound, endTime, offset, page
		// size, list mode, area code and the search filter, which may be null.
		busA.GetActivityListAction(uid, "0", "20120101000000", endTime, startRecord + "", pageSize + "",utype+"",areaCode, selectField,
				new PanLvApi.ClientAjaxCallback()
				{

					@Override
					public void onSuccess(String t)
					{
						super.onSuccess(t);
						// A reply for an older request is dropped entirely; for example, pressing
						// search while a page is loading bumps requestSeq, so the old reply no
						// longer matches.
						if (seq != requestSeq)
						{
							return;
						}

						// Indicators are stopped before parsing, so every early return below still
						// leaves the list idle.
						stopLoad();

						Logger.v("xdyLog.Rev", "获取活动列表[" + startRecord + "]:" + t);

						String data = ErrorCode.getData(getBaseContext(), t);
						if (TextUtils.isEmpty(data))
						{
							isReving = false;
							return;
						}
						String revString = null;
						try
						{
							revString = URLDecoder.decode(data, "utf-8");
						} catch (Exception e)
						{
							e.printStackTrace();
							isReving = false;
							showToast("数据异常!");
							Logger.v("xdyLog.Error", "获取活动异常");
							return;
						}
						Logger.v("xdyLog.Rev", "data:" + revString);

						// An empty result or "[]" means nothing more to load, so pull-load is
						// turned off.
						if (TextUtils.isEmpty(revString) || revString.equals("[]"))
						{
							listView.setPullLoadEnable(false);
							isReving = false;
							return;
						}

						// "0" is logged as an error but leaves pull-load enabled, so the user can
						// try loading again.
						if (revString.equals("0"))
						{
							Logger.v("xdyLog.Rev", "获取活动错误");
							isReving = false;
							return;
						}

						List<ActivityVo> addActivityVosList = new ArrayList<ActivityVo>();
						try
						{
							// If parsing fails, the empty list above is kept: addList adds
							// nothing, and because 0 < pageSize pull-load is then disabled.
							addActivityVosList = JSON.parseArray(revString, ActivityVo.class);
						} catch (Exception e)
						{
							e.printStackTrace();
							isReving = false;
							showToast("数据异常!");
							Logger.v("xdyLog.Error", "获取活动异常!");
						}
						listAdapter.addList(addActivityVosList);
						// Runs only for the first page after a reset, taking the cutoff from row
						// 0, the first item of the reply.
						if (endTime.equals("20520101000000") && listAdapter.getCount() > 0)
						{
							try
							{
								CreTimeVo cretimevo = listAdapter.getItem(0).getCreateTime();
								if (cretimevo != null)
								{
									String timeString = cretimevo.getTime();
									if (!TextUtils.isEmpty(timeString))
									{
										// 取第一条的创建时间,按秒取整后加一秒作为结束时间
										int itime = (int) (Long.parseLong(timeString) / 1000 + 1);
										Date endDate = new Date((long) itime * 1000);
										endTime = new SimpleDateFormat("yyyyMMddHHmmss").format(endDate);
									}
								}
							} catch (Exception e)
							{
								e.printStackTrace();

							}
						}
						// A short page is treated as the last one.
						if (addActivityVosList.size() < pageSize)
						{
							listView.setPullLoadEnable(false);
						}

						int listcount = listAdapter.getCount();
						// Only the rows appended by this reply get a profile lookup; earlier rows
						// already had theirs requested.
						for (int i = startRecord; i < listcount; i++)
						{
							getUserInfo(i);
						}
						isReving = false;
					}

					@Override
					public void onFailure(Throwable t, String strMsg)
					{
						super.onFailure(t, strMsg);
						if (seq != requestSeq)
						{
							return;
						}
						stopLoad();
						isReving = false;
						showToast("网络堵车，请稍后再试!");
						Logger.v("xdyLog.Rev", "获取活动失败");
					}
				});
	}

	public void getUserInfo(int index)
	{
		// Captured for the callback, which stores the profile back into the same adapter position.
		final int curindex = index;
		final ActivityVo activityVo = listAdapter.getItem(index);
		// 获取个人信息
		final String createId = activityVo.getCreateId();
		List<UserInfo2Vo> userInfo2Vos = application.getListUserInfo2Vos();
		// The application-wide profile list acts as a cache: a creator already there is attached
		// to the row without any network call.
		for (UserInfo2Vo vo : userInfo2Vos)
		{
			if (createId.equals(vo.getUserId()))
			{
				listAdapter.getItem(curindex).setUserInfo2Vo(vo);
				listAdapter.notifyDataSetChanged();
				return;
			}
		}

		if (!NetworkUtils.isConnected(this))
		{
			showToast(getResources().getString(R.string.toast_network));
			return;
		}

		// 用于访问网络
		BusinessApi busA = new BusinessApi();
		Logger.v("xdyLog.Send", "获取第" + index + "条活动的用户信息  " + "uid:" + uid + "  " + "createId:" + createId);
		busA.userInfoAction(uid, createId, null, new PanLvApi.ClientAjaxCallback()
		{

			@Override
			public void onSuccess(String t)
			{
				super.onSuccess(t);
				Logger.v("xdyLog.Rev", "获取用户信息[createId:" + createId + "]:" + t);
				String data = ErrorCode.getData(getBaseContext(), t);
				if (!TextUtils.isEmpty(data))
				{
					String revString = null;
					try
					{
						revString = URLDecoder.decode(data, "utf-8");
					} catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
						Logger.v("xdyLog.Error", "获取第" + curindex + "条活动的用户信息异常");
						return;
					}
					Logger.v("xdyLog.Rev", "data:" + revString);

					if (TextUtils.isEmpty(revString) || revString.equals("[]"))
					{
						return;
					}

					if (revString.equals("0"))
					{
						Logger.v("xdyLog.Rev", "获取用户信息错误");
						return;
					}

					JSONObject jsonObject = JSON.parseObject(revString);
					UserInfo2Vo userInfo2Vo = JSON.toJavaObject(jsonObject, UserInfo2Vo.class);

					// The adapter may have been cleared by a reload while this request ran, so the
					// index is checked before use.
					if (listAdapter.getCount() > curindex)
					{
						listAdapter.getItem(curindex).setUserInfo2Vo(userInfo2Vo);
						listAdapter.notifyDataSetChanged();
					}

					// Several rows by the same creator can each start a request before any reply
					// arrives, so the profile is added to the cache only if no entry with the same
					// user id is there yet.
					List<UserInfo2Vo> userInfo2Vos = application.getListUserInfo2Vos();
					for (UserInfo2Vo vo : userInfo2Vos)
					{
						if (userInfo2Vo.getUserId().equals(vo.getUserId()))
						{
							return;
						}
					}

					application.AddUserInfo2Vo(userInfo2Vo);
				}

			}

			@Override
			public void onFailure(Throwable t, String strMsg)
			{
				super.onFailure(t, strMsg);
			}
		});
	}

	
	
	/**
	 * Loads the applicant list for one activity behind a wait dialog, then opens
	 * PlayDetailActivity with the activity and that list, using REQUEST_CODE so a RESULT_OK return
	 * reloads this list.
	 */
	public void GetApplyInfo(final ActivityVo activityVo)
	{
		if (!NetworkUtils.isConnected(this))
		{
			showToast(getResources().getString(R.string.toast_network));
			return;
		}
		else if (!FileTool.isMounted())
		{
			showToast(getResources().getString(R.string.toast_sdcard_mounted));
			return;
		}
		else if (!FileTool.isSDCardAvailable())
		{
			showToast(getResources().getString(R.string.toast_sdcard_available));
			return;
		}

		// 用于访问网络
		BusinessApi busA = new BusinessApi();
		final String activityId = activityVo.getActivityId();
		Logger.v("xdyLog.Send", "获取活动报名人员列表" + "uid:" + uid + "  " + "activityId:" + activityId);
		busA.ApplyListActivityAction(uid, activityId, new PanLvApi.ClientAjaxCallback()
		{

			@Override
			public void onStart()
			{
				super.onStart();
				getWaitDialog().setMessage("获取中...");
				Logger.v("xdyLog.Send", "获取活动报名人员列表...");
				// Touches outside the dialog do not dismiss it, so a reply normally finds it still
				// showing.
				getWaitDialog().setCanceledOnTouchOutside(false);
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t)
			{
				super.onSuccess(t);
				Logger.v("xdyLog.Rev", "获取活动报名人员列表:" + t);

				// A reply that arrives after the dialog has gone, for example because it was
				// dismissed, is dropped and no detail screen opens.
				if (getWaitDialog().isShowing())
				{
					getWaitDialog().cancel();
				}
				else
				{
					return;
				}

				String data = ErrorCode.getData(getBaseContext(), t);
				if (TextUtils.isEmpty(data))
				{
					return;
				}
				String revString = null;
				try
				{
					revString = URLDecoder.decode(data, "utf-8");
				} catch (Exception e)
				{
					e.printStackTrace();
					isReving = false;
					showToast("数据异常!");
					Logger.v("xdyLog.Error", "获取活动报名人员异常");
					return;
				}
				Logger.v("xdyLog.Rev", "data:" + revString);

				List<ApplyVo> applyVoList = new ArrayList<ApplyVo>();
				// An empty reply, "[]" or "0" leaves the list empty, and the detail screen still
				// opens.
				if (!TextUtils.isEmpty(revString) && !revString.equals("[]") && !revString.equals("0"))
				{
					applyVoList = JSON.parseArray(revString, ApplyVo.class);
				}
				
				Intent intent = new Intent(PlayListActivity.this, PlayDetailActivity.class);
				intent.putExtra("activityVo", activityVo);
				// The list is passed as a Serializable extra under "applyVoList", next to the
				// activity under "activityVo".
				intent.putExtra("applyVoList", (Serializable) applyVoList);
				startActivityForResult(intent, REQUEST_CODE);
			}

			@Override
			public void onFailure(Throwable t, String strMsg)
			{
				super.onFailure(t, strMsg);
				getWaitDialog().cancel();
				showToast("网络堵车，请稍后再试!");
				Logger.v("xdyLog.Rev", "获取活动报名人员列表失败");
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		return false;
	}

	/**
	 * Recycled rows keep their previous content, so both picture views are hidden and the avatar
	 * and name are reset before each bind.
	 */
	public static void ViewHolderInit(ViewHolder viewHolder)
	{
		viewHolder.onlyone_image.setVisibility(View.GONE);
		viewHolder.multiple_image.setVisibility(View.GONE);
		viewHolder.headImg.setImageResource(R.drawable.default_avatar);
		viewHolder.userName.setText("");
	}

	@Override
	public void onCancel(Platform arg0, int arg1)
	{

	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2)
	{
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2)
	{
	}

	/**
	 * Rows are the ActivityVo objects held in the base adapter's lists field; GetPlayList appends
	 * pages through addList and getUserInfo writes profiles into them by position.
	 */
	class MyAdapter extends ObjectBaseAdapter<ActivityVo>
	{

		@Override
		public ActivityVo getItem(int position)
		{
			return super.getItem(position);
		}

		@Override
		public void addList(List<ActivityVo> lists)
		{
			// A null list is ignored, and a non-null one is appended and redrawn in one step.
			if (null != lists)
			{
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@SuppressWarnings("unchecked")
		public List<ActivityVo> getLists()
		{
			return lists;
		}

		@Override
		public void addObject(ActivityVo t)
		{
			// Unlike addList, this does not call notifyDataSetChanged.
			lists.add(t);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			// The holder is created once when a row is inflated and stored as its tag, so later
			// binds skip the findViewById lookups.
			if (null != convertView)
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			else
			{
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.playlist_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}

			ViewHolderInit(viewHolder);

			Logger.v("xdyLog.Show", "------------position:" + position+"------------");
			try
			{
				// Any exception while binding is caught and logged, so the row is returned as far
				// as it was bound on top of the reset state.
				bindView(viewHolder, position, convertView);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(ViewHolder viewHolder, int position, View convertView)
		{
			final ActivityVo activityVo = getItem(position);

			// The avatar comes from the profile that getUserInfo attaches to the activity, not
			// from the activity's own fields.
			String tempString = activityVo.getUserInfo2Vo().getPicAddr();// 头像
			if (TextUtils.isEmpty(tempString))
			{
				Logger.v("xdyLog.Show", "头像为空,加载默认");
				viewHolder.headImg.setImageResource(R.drawable.default_avatar);
			}
			else
			{
				Logger.v("xdyLog.Show", "头像:" + tempString);
				finalBitmap.display(viewHolder.headImg, tempString);
			}

			tempString = activityVo.getTrueName();// 昵称
			if (TextUtils.isEmpty(tempString))
			{
				Logger.v("xdyLog.Show", "姓名为空");
				viewHolder.userName.setText("");
			}
			else
			{
				Logger.v("xdyLog.Show", "姓名:" + tempString);
				viewHolder.userName.setText(tempString);
			}

			tempString = activityVo.getName();// 标题
			if (TextUtils.isEmpty(tempString))
			{
				viewHolder.activityName.setText("");
				Logger.v("xdyLog.Show", "标题为空");
			}
			else
			{
				viewHolder.activityName.setText(tempString);
				Logger.v("xdyLog.Show", "标题:" + tempString);
			}

			viewHolder.time.setText("");
			CreTimeVo cretimevo = activityVo.getCreateTime();// 时间
			if (cretimevo != null)
			{
				tempString = cretimevo.getTime();
				Logger.v("xdyLog.Show", "时间:" + tempString);
				if (!TextUtils.isEmpty(tempString))
				{
					// The creation time string is passed to TextdescTool.timeDifference for
					// display.
					viewHolder.time.setText(TextdescTool.timeDifference(tempString));
				}
			}

			String typeName = activityVo.getTypeName();// 活动类型
			if (TextUtils.isEmpty(typeName))
				viewHolder.activityType.setText("其他");
			else
				viewHolder.activityType.setText(typeName);

			String stateString = activityVo.getState();// 活动状态
			// State codes "0" to "4" map to five labels, and an empty or any other value shows the
			// fallback label.
			if (TextUtils.isEmpty(stateString))
				viewHolder.activityState.setText("异常");
			else if (stateString.equals("0"))
				viewHolder.activityState.setText("未开始");
			else if (stateString.equals("1"))
				viewHolder.activityState.setText("正在报名");
			else if (stateString.equals("2"))
				viewHolder.activityState.setText("报名截止");
			else if (stateString.equals("3"))
				viewHolder.activityState.setText("活动进行中");
			else if (stateString.equals("4"))
				viewHolder.activityState.setText("活动结束");
			else
				viewHolder.activityState.setText("异常");

			tempString = activityVo.getCounts();// 活动报名人数
			if (TextUtils.isEmpty(tempString))
			{
				viewHolder.counts.setText("已有0人报名参加");
			}
			else
			{
				viewHolder.counts.setText("已有" + tempString + "人报名参加");
			}

			// 初始化Url List
			List<String> stringlist = new ArrayList<String>();
			// 处理init
			List<ActivityPicVo> piclist = activityVo.getActivityPic();
			// One picture shows in the single image view and opens in PicShowActivity when tapped;
			// two or more go into the grid; none clears the single image view, which stays hidden
			// from the reset.
			int size = piclist.size();
			if (size <= 0)
			{
				viewHolder.onlyone_image.setImageDrawable(null);
			}
			else if (size == 1)// 单图
			{
				final String urlString = piclist.get(0).getFurl();
				if (!TextUtils.isEmpty(urlString))
				{
					Logger.v("xdyLog.Show", "单图,url:" + urlString);
					viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
					viewHolder.onlyone_image.setVisibility(View.VISIBLE);
					finalBitmap.display(viewHolder.onlyone_image, urlString);
					viewHolder.onlyone_image.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							List<String> urllist = new ArrayList<String>();
							urllist.add(urlString);
							Intent intent = new Intent(PlayListActivity.this, PicShowActivity.class);
							intent.putExtra("list", (Serializable) urllist);
							startActivity(intent);
						}
					});
				}
			}
			else
			{
				// Empty URLs are skipped, so if every picture lacks a URL the grid stays hidden.
				List<String> urlList = new ArrayList<String>();
				for (int i = 0; i < size; i++)
				{
					if (!TextUtils.isEmpty(piclist.get(i).getFurl()))
						urlList.add(piclist.get(i).getFurl());
				}
				if (urlList.size() > 0)
				{
					Logger.v("xdyLog.Show", "多图,张数:" + urlList.size());
					// 多图
					viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
					viewHolder.multiple_image.setVisibility(View.VISIBLE);
					MultPhotoAdapter multPhotoAdapter = new MultPhotoAdapter(PlayListActivity.this, urlList);
					viewHolder.multiple_image.setAdapter(multPhotoAdapter);
				}
			}

			// Tapping a row loads its applicants first, and GetApplyInfo opens the detail screen
			// only after that reply arrives.
			viewHolder.layout.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					GetApplyInfo(activityVo);
				}
			});

		}

	}

	/**
	 * Grid adapter for one row's picture URLs; getItem and getItemId return constants, so only the
	 * position is used to find the URL.
	 */
	class MultPhotoAdapter extends BaseAdapter
	{
		private List<String> urllist;

		public MultPhotoAdapter(Context context, List<String> list)
		{
			this.urllist = list;
		}

		@Override
		public int getCount()
		{
			return urllist.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ImageView iv;
			if (convertView == null)
			{
				convertView = View.inflate(PlayListActivity.this, R.layout.multiplephoto_item, null);
				iv = (ImageView) convertView.findViewById(R.id.ItemImage);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(iv);
			}
			else
			{
				iv = (ImageView) convertView.getTag();
			}
			// 加载资料
			if (parent.getChildCount() == position)
			{
				String urlString = urllist.get(position);
				Logger.v("xdyLog.Show", position + ":" + urlString);
				try
				{
					finalBitmap.display(iv, urlString);
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				// The whole URL list and the tapped position are passed, so PicShowActivity
				// receives every picture of the row plus the index of the tapped one.
				final int index = position;// 所有图片的位置
				iv.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// 打开图片显示界面
						Intent intent = new Intent(PlayListActivity.this, PicShowActivity.class);
						intent.putExtra("list", (Serializable) urllist);
						intent.putExtra("index", index);
						startActivity(intent);
					}

				});
			}

			return convertView;
		}

	}

	/**
	 * Holds the views of one playlist_item row, looked up once by getInstance and then kept as the
	 * row's tag.
	 */
	static class ViewHolder
	{
		public LinearLayout layout;
		public ImageView headImg;
		public TextView userName;
		public TextView activityName;
		public TextView activityType;
		public TextView activityState;

		public RelativeLayout image_relativelayout;
		public ImageView onlyone_image;
		public GridView multiple_image;

		public TextView time;
		public TextView counts;
		public TextView detail;
		public View line;

		public static ViewHolder getInstance(View view)
		{
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.layout = (LinearLayout) view.findViewById(R.id.layout);
			viewHolder.headImg = (ImageView) view.findViewById(R.id.headImg);
			viewHolder.userName = (TextView) view.findViewById(R.id.userName);
			viewHolder.activityName = (TextView) view.findViewById(R.id.activityName);
			viewHolder.activityType = (TextView) view.findViewById(R.id.activityType);
			viewHolder.activityState = (TextView) view.findViewById(R.id.activityState);

			viewHolder.image_relativelayout = (RelativeLayout) view.findViewById(R.id.image_relativelayout);
			viewHolder.onlyone_image = (ImageView) view.findViewById(R.id.onlyone_image);
			viewHolder.multiple_image = (GridView) view.findViewById(R.id.multiple_image);

			viewHolder.time = (TextView) view.findViewById(R.id.time);
			viewHolder.counts = (TextView) view.findViewById(R.id.counts);
			viewHolder.detail = (TextView) view.findViewById(R.id.detail);
			viewHolder.line = view.findViewById(R.id.line_layout);

			return viewHolder;
		}
	}

	/**
	 * Wraps the ItemImage view of one grid cell, looked up once by getInstance.
	 */
	static class MultViewHolder
	{
		public ImageView imageView;

		public static MultViewHolder getInstance(View view)
		{
			MultViewHolder multViewHolder = new MultViewHolder();
			multViewHolder.imageView = (ImageView) view.findViewById(R.id.ItemImage);

			return multViewHolder;
		}
	}
}
