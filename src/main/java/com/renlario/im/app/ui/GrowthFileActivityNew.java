/*
 * Shows a paged, scrolling timeline of growth records in one of two modes picked by the "tag"
 * extra: a student's archive ("1") or a class show ("2"). onCreate reads the signed-in user from
 * the application and the displayed owner from the intent, builds the header, attaches MyAdapter
 * and asks for the first page. getGrowthList fetches pageSize records, starting at the number of
 * rows already shown, then appends them and turns off load-more when a page comes back short.
 * Tapping a row opens RecordDetailActivity for a result, and rows deleted there are removed
 * locally. In class mode their IDs are collected and handed back to the caller when the user goes
 * back.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.torvalio.widget.XListView.IXListViewListener;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi.ClientAjaxCallback;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.CommentVo;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.GrowthFileVo;
import com.renlario.im.vo.PicVo;
import com.renlario.im.vo.RecordDetailVo;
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

public class GrowthFileActivityNew extends BaseActivity implements
		IXListViewListener
{

	/**
	 * Two groups of identity values: headImg, nickname, background and uid belong to the signed-in
	 * user, while the show* fields, sid, clsId and creater describe the archive being displayed
	 * and feed both the request and the detail screen.
	 */
	private String headImg, nickname, background, uid, showheadImg,
			showbackground, showuid, clsId, creater, sid, tag, showName;
	private String titleString;
	/**
	 * Upper time bound (yyyyMMddHHmmss) sent with each page request; null until the first page
	 * arrives, and reset to null whenever the list is reloaded from scratch.
	 */
	private String endTime;
	private MyApplication application;
	private CustomerVo customerVo;
	private UserInfoVo userInfoVo;
	private FinalBitmap finalBitmap;
	private View headView;
	private XListView listView;
	private ImageView viewAvatar, viewBackll;
	private TextView viewUserName;
	private OnClickListener individualAction;
	private MyAdapter listAdapter;
	private ChangeConverPopupWindow menuWindow; // 扩展操作的弹出菜单
	private StudentVo studentVo;
	/**
	 * Collected only in class mode (tag "2") and returned to the caller as the "blId" extra when
	 * the user leaves.
	 */
	private List<String> Delete_blIdList; // 需要返回父Activity的已删除记录ID列表
	
	/**
	 * Recomputed from the adapter's row count before every request, so after two full pages of 4
	 * the next request starts at 8.
	 */
	private int startRecord=0;
	private int pageSize=4;
	
	/**
	 * True while a page request is in flight; onLoadMore checks it so a second scroll-triggered
	 * request is not sent on top of the first.
	 */
	private boolean isReving=false;
	/**
	 * Position of the last tapped row, read when RecordDetailActivity returns with
	 * DELETEQUEST_CODE to know which row to drop.
	 */
	private int select_index=-1;
	
	/**
	 * REQUEST_CODE reloads the header background, ADDREQUEST_CODE reloads the whole list, and
	 * DELETEQUEST_CODE removes the selected row; onActivityResult dispatches on these.
	 */
	public static final int REQUEST_CODE=10,ADDREQUEST_CODE=11,DELETEQUEST_CODE=12;//请求码
	
	/**
	 * Handles buttons in the popup menu; the menu is dismissed first, and the add button opens
	 * AddPhotoActivity with tag "0" under REQUEST_CODE.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_add_to_growth: {
				Intent intent = new Intent(GrowthFileActivityNew.this,
						AddPhotoActivity.class);
				intent.putExtra("tag", "0");
				startActivityForResult(intent, REQUEST_CODE);
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.baby_layout);
		// The mode string decides which extras are read below; with any value other than "1" or
		// "2", the show fields, sid and clsId stay null.
		tag = getIntent().getExtras().getString("tag");
		application = (MyApplication) getApplication();
		customerVo = application.getCustomerVo();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		nickname = customerVo.getName();
		headImg = customerVo.getHead();
		background = customerVo.getBackground();

		// Class-show mode: the owner's head image, background, name, uid and class come from the
		// extras, and the title falls back to a fixed label when no name was passed.
		if (tag.equals("2"))
		{
			clsId = getIntent().getExtras().getString("clsId");
			showheadImg = getIntent().getExtras().getString("headImg");
			showbackground = getIntent().getExtras().getString("backImg");
			showName = getIntent().getExtras().getString("nickname");
			creater = getIntent().getExtras().getString("creater");
			showuid = getIntent().getExtras().getString("uid");
			sid = getIntent().getExtras().getString("sid");
			titleString = showName;
			if (TextUtils.isEmpty(titleString))
			{
				titleString = "班级秀";
			}
		}
		else if (tag.equals("1"))
		{
			studentVo = (StudentVo) getIntent().getSerializableExtra("studentVo");
			showheadImg = studentVo.getPicUrl();
			showbackground = background;
			showName = studentVo.getStuName();
			creater = null;
			sid = studentVo.getSid();
			clsId = null;
			showuid = uid;	
			titleString="成长档案";
		}
		
		// Must exist before any back handling, because titleBtnBack and onKeyDown read its size.
		Delete_blIdList=new ArrayList<String>();
		
		endTime = null;
		// init has to run before the adapter is attached because it looks up listView.
		// getGrowthList comes after the adapter because it reads the adapter's count as the
		// offset.
		init();

		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
		getGrowthList();
		baseInit();
	}

	@Override
	protected void baseInit()
	{
		super.baseInit();

	}

	@Override
	protected void titleBtnBack()
	{
		// A result is set only in class mode and only if something was deleted; otherwise the
		// caller gets whatever result was already set.
		if (tag.equals("2")&&Delete_blIdList.size()>0)
		{
			Intent intent = new Intent();
			intent.putExtra("blId", (Serializable) Delete_blIdList);
			setResult(RESULT_OK, intent);
		}
		super.titleBtnBack();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors titleBtnBack for the hardware back key, setting the result before super handles
		// the key and finishes the screen.
		if(KeyEvent.KEYCODE_BACK==keyCode)
		{
			if (tag.equals("2")&&Delete_blIdList.size()>0)
			{
				Intent intent = new Intent();
				intent.putExtra("blId", (Serializable) Delete_blIdList);
				setResult(RESULT_OK, intent);
			}
		}
		return super.onKeyDown(keyCode, event);
		
	}
	
	/**
	 * 添加班级秀浏览记录
	 * @param fuid
	 * @param userId
	 * @param classShowId
	 */
	public void AddBrowseClassShow(String fuid, String userId,String classShowId)
	{
		// Records a view of someone else's class-show entry: the request is sent only when the
		// network is available and the viewer's uid differs from the owner fuid. The reply is only
		// decoded and logged.
		if (NetworkUtils.isnetWorkAvilable(getBaseContext())&&
			!TextUtils.equals(uid, fuid))
		{
			BusinessApi busA = new BusinessApi();
			busA.AddBrowseClassShowAction(uid, userId, classShowId,
					new ClientAjaxCallback()
					{

						@Override
						public void onSuccess(String t)
						{
							super.onSuccess(t);

							// Also ends any pull indicator on the list, since stopLoad calls both
							// stopLoadMore and stopRefresh.
							stopLoad();
							Logger.v("xdyLog.Rev", "添加班级浏览记录：" + t);
							String data = ErrorCode.getData(getBaseContext(), t);
							if (!TextUtils.isEmpty(data))
							{
								try
								{
									data    = URLDecoder.decode(data, "utf-8");
								}
								catch (Exception e)
								{
									e.printStackTrace();
									showToast("数据异常!");
									Logger.v("xdyLog.Error", "获取浏览记录异常");
									return;
								}	
								Logger.v("xdyLog.Rev", "data:" + data);
							}

						}

						@Override
						public void onFailure(Throwable t, String strMsg)
						{
							super.onFailure(t, strMsg);
							Logger.v("xdyLog.Rev", "添加班级浏览记录失败");
						}
					});
		}
	}
	
	/**
	 * 获取成长档案列表
	 */
	public void getGrowthList()
	{
		// Checks run in order and only the first failing one acts. Only the checkNetWork branch
		// stops the list indicators and clears isReving; the other branches just show a toast.
		if (!checkNetWork())
		{
			stopLoad();
			isReving=false;
		} else if (!NetworkUtils.isConnected(this))
		{
			showToast(getResources().getString(R.string.toast_network));
		} else if (!FileTool.isMounted())
		{
			showToast(getResources().getString(R.string.toast_sdcard_mounted));
		} else if (!FileTool.isSDCardAvailable())
		{
			showToast(getResources().getString(R.string.toast_sdcard_available));
		} else
		{
			BusinessApi busA = new BusinessApi();
			// Student mode sends ctype "0" with the student's sid; class mode sends ctype "1" with
			// sid omitted, so clsId and creater identify the records.
			String ctype="0";
			String getsid=sid;
			if (tag.equals("2"))
			{
				ctype="1";
				getsid=null;
			}
			
			// Set before the request goes out, so onLoadMore ignores scrolls until onSuccess or
			// onFailure clears it again.
			isReving=true;
			startRecord=listAdapter.getCount();
			Logger.v("xdyLog.Send", "uid:" + uid + "  sid:" + getsid
					 + "  clsId:" + clsId + "  creater:"
					+ creater + "  ctype:" + ctype + " endTime:" + endTime
					+ "  startRecord:" + startRecord + "  pageSize:" + pageSize);
			busA.growShowListAction(uid, 
									getsid, 
									clsId, 
									creater, 
									null, 
									null, 
									ctype, 
									null, 
									endTime, 
									startRecord + "", 
									pageSize + "",
									null, 
									null,
									new ClientAjaxCallback()
			{

				@Override
				@SuppressLint("SimpleDateFormat")
				public void onSuccess(String t)
				{
					super.onSuccess(t);
					stopLoad();
					String data = ErrorCode.getData(getBaseContext(), t);

					// An empty payload leaves the list as it is and just allows the next load.
					if (TextUtils.isEmpty(data))
					{
						Logger.v("xdyLog.Rev", "data为空");
						isReving=false;
					}
					else
					{
						try
						{
							data    = URLDecoder.decode(data, "utf-8");
						} 
						catch (UnsupportedEncodingException e)
						{
							e.printStackTrace();
							Logger.v("xdyLog.Error", "加入成功档案异常");
							Toast.makeText(GrowthFileActivityNew.this, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();
							return;
						}	
						
						Logger.v("xdyLog.Rev", "获取成长档案信息["+startRecord+"]:" + data);

						// An empty JSON array means the server has nothing further, so the
						// footer's load-more is turned off.
						if (TextUtils.isEmpty(data) || data.equals("[]"))
						{
							listView.setPullLoadEnable(false);
						} 
						else
						{
							// The literal "0" is treated as an error reply and is only logged; the
							// list is not touched.
							if (!data.equals("0"))
							{
								List<GrowthFileVo> growthFiles = JSON.parseArray(data,GrowthFileVo.class);
								// For each record, "<br>" in the text becomes a newline for the
								// TextView, and the comment and like fields start empty instead of
								// null.
								for (GrowthFileVo growthFileVo : growthFiles)
								{
									String contentString = growthFileVo.getVal();
									if (!TextUtils.isEmpty(contentString))
									{
										contentString = contentString.replace("<br>", "\n");
										growthFileVo.setVal(contentString);
									}
									
									String comment_like = null;	//评论点赞
									List<String> comment_loginnameList = new ArrayList<String>();
									List<CommentVo> listcommentVos = new ArrayList<CommentVo>();
									growthFileVo.setComment_like(comment_like);
									growthFileVo
											.setComment_loginnameList(comment_loginnameList);
									growthFileVo
											.setListcommentVos(listcommentVos);
								}
								listAdapter.addList(growthFiles);

								// Only when the first page arrives is the bound pinned to one
								// second after the top item's update time; e.g. a top time ending
								// in 12:30:59 gives an endTime ending in 12:31:00.
								if (endTime == null
										&& listAdapter.getCount() > 0)
								{
									String temptimeString = listAdapter
											.getItem(0)
											.getUpdateTime();
									if (!TextUtils.isEmpty(temptimeString))
									{
										try
										{
											int itime = (int) (new SimpleDateFormat(
													"yyyyMMddHHmmss")
													.parse(temptimeString)
													.getTime() / 1000 + 1);
											Date curDate = new Date(itime * 1000L);
											endTime = new SimpleDateFormat(
													"yyyyMMddHHmmss")
													.format(curDate);
										} 
										catch (ParseException e)
										{
											e.printStackTrace();
											// If the time cannot be parsed, the bound stays null,
											// so the next page is requested without one.
											endTime = null;
										}

									}
								}

								// A short page means the end was reached: with pageSize 4, a reply
								// of 3 records disables load-more, while exactly 4 leaves it on.
								if (growthFiles.size() < pageSize)
								{
									listView.setPullLoadEnable(false);
								}
							}
							else
							{
								Logger.v("xdyLog.Rev", "获取成长档案信息错误");
							}
						}
						
						// Cleared after the "[]" and "0" replies as well as after a normal page.
						isReving=false;
					}

				}

				@Override
				public void onFailure(Throwable t, String strMsg)
				{
					// Any transport failure stops the indicators and frees the loading flag, so
					// the next scroll can retry the same offset.
					super.onFailure(t, strMsg);
					stopLoad();
					isReving=false;
					showToast("网络堵车，请稍后再试!");
					Logger.v("xdyLog.Rev", "获取成长档案信息请求失败");
				}
			});
		}
	}

	private void init()
	{

		// The header is added here, before onCreate calls setAdapter, because older platform
		// versions accept a header only before an adapter is set.
		headView = LayoutInflater.from(this).inflate(
				R.layout.sns_header_item2, null);

		listView = (XListView) findViewById(R.id.listView);
		listView.addHeaderView(headView);
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);

		viewUserName = (TextView) findViewById(R.id.nickname_tv);
		if (!TextUtils.isEmpty(showName))
		{
			viewUserName.setText(showName);
		} else
		{
			viewUserName.setText("");
		}

		viewAvatar = (ImageView) findViewById(R.id.avatar_iv);
		// An empty image URL falls back to a bundled avatar; otherwise FinalBitmap loads the image
		// into the view.
		if (TextUtils.isEmpty(showheadImg))
		{
			Logger.v("xdyLog.Show", "头像为空,加载默认");
			viewAvatar.setImageResource(R.drawable.default_avatar);
		}
		else
		{
			finalBitmap.display(viewAvatar, showheadImg);
		}

		viewBackll = (ImageView) findViewById(R.id.sns_back_ll);

		if (!TextUtils.isEmpty(showbackground))
		{
			Logger.v("xdyLog.Show", "背景图片:" + showbackground);
			finalBitmap.display(viewBackll, showbackground);
		}
		else
		{
			Logger.v("xdyLog.Show", "背景为空,加载默认");
			viewBackll.setImageResource(R.drawable.test_1);
		}

		// The avatar click handler is attached only in student mode.
		if (tag.equals("1"))	// 个人中心
		{
			addLisener();
		}
		
		// Only load-more paging is used; pull-down refresh is turned off, and onRefresh is never
		// needed.
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
	}
	
	private void addLisener()
	{
		individualAction = new IndividualCenterOnClick();
		viewAvatar.setOnClickListener(individualAction);
	}

	/**
	 * Dispatches clicks by view id. The avatar case opens ChildInfoActivity with the StudentVo and
	 * does nothing when there is no student.
	 */
	class IndividualCenterOnClick implements OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			int id = v.getId();

			switch (id)
			{
			case R.id.sns_back_ll:
				menuWindow = new ChangeConverPopupWindow(
						GrowthFileActivityNew.this, itemsOnClick);
				menuWindow.showAtLocation(
						(View) findViewById(R.id.linear_baby_layout),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.avatar_iv:
				if (studentVo!=null)
				{
					Intent intent=new Intent(GrowthFileActivityNew.this, ChildInfoActivity.class);
					intent.putExtra("data", studentVo);
					startActivity(intent);
				}
				
				break;
			}
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// After a cover change, the background is read again from the stored customer and shown
		// only when it is non-empty.
		if (RESULT_OK==resultCode&&requestCode==REQUEST_CODE)
		{
			customerVo = getMyCustomerVo();
			background = customerVo.getBackground();
			if (!TextUtils.isEmpty(background))
			{
				Logger.v("xdyLog.Show", "背景图片:" + background);
				finalBitmap.display(viewBackll, background);
			}
		}
		else if (RESULT_OK==resultCode&&requestCode==ADDREQUEST_CODE)
		{
			finalBitmap.flushCache();
			listAdapter.getLists().clear();
			listAdapter.notifyDataSetChanged();
			listView.setPullLoadEnable(true);
			endTime=null;
			getGrowthList();
		}
		else if (RESULT_OK==resultCode&&requestCode==DELETEQUEST_CODE)
		{
			// Bounds check against the current rows, e.g. with 5 rows only indexes 0 to 4 are
			// removed. The ID is collected before the row is removed, because removal changes what
			// getItem returns.
			if (select_index>=0&&select_index<=(listAdapter.getCount()-1))
			{
				if (tag.equals("2"))
				{
					Delete_blIdList.add(listAdapter.getItem(select_index).getBlId());	
				}
				
				listAdapter.removeObject(listAdapter.getItem(select_index));
			}
		}
	}
	
	@Override
	protected void initTitle()
	{
		// An empty title falls back to the fixed archive label.
		if (TextUtils.isEmpty(titleString))
		{
			setTitleContent("成长档案");
		}
		else
		{
			setTitleContent(titleString);	
		}
		
		setBtnBack();
		// Only student mode shows the two right-side title buttons, which are wired to
		// titleBtnRight and titleBtnRight1.
		if (tag.equals("1"))
		{
			setTitleRightBackgound(R.drawable.title_take_photo);
			setTitleRightBackgound1(R.drawable.title_edit);
		}
		
	}

	/**
	 * Resets a recycled row before binding: it hides the image block and count labels, clears
	 * every image, the text and the click listener, so nothing carries over from the item the row
	 * last showed.
	 */
	public static void ViewHolderInit(ViewHolder viewHolder)
	{
		viewHolder.image_relativelayout.setVisibility(View.GONE);
		viewHolder.temp.setVisibility(View.GONE);
		viewHolder.num.setVisibility(View.GONE);
		viewHolder.linearlayout
				.setOnClickListener(null);
		viewHolder.linearlayout.setBackgroundColor(Color.TRANSPARENT);
	
		viewHolder.image.setImageDrawable(null);
		viewHolder.image4_1.setImageDrawable(null);
		viewHolder.image4_2.setImageDrawable(null);
		viewHolder.image4_3.setImageDrawable(null);
		viewHolder.image4_4.setImageDrawable(null);
		viewHolder.image2_1.setImageDrawable(null);
		viewHolder.image2_2.setImageDrawable(null);
		
		viewHolder.content.setText("");
	}

	/**
	 * Caches the child views of a growth_item row so getView looks them up once per inflated row.
	 */
	static class ViewHolder
	{
		public LinearLayout linearlayout;
		public RelativeLayout image_relativelayout;
		public ImageView image, image4_1, image4_2, image4_3, image4_4, image2_1;
		public ImageView image2_2;
		public TextView temp;
		public TextView num;
		public TextView content;
		public TextView textDay, textMonth;

		public static ViewHolder getInstance(View view)
		{
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.textDay = (TextView) view
					.findViewById(R.id.sns_day);
			viewHolder.textMonth = (TextView) view
					.findViewById(R.id.sns_month);

			viewHolder.linearlayout=(LinearLayout) view
					.findViewById(R.id.linearlayout);
			
			viewHolder.image_relativelayout = (RelativeLayout) view
					.findViewById(R.id.image_relativelayout);
			viewHolder.image = (ImageView) view
					.findViewById(R.id.image);
			viewHolder.image4_1 = (ImageView) view
					.findViewById(R.id.image4_1);
			viewHolder.image4_2 = (ImageView) view
					.findViewById(R.id.image4_2);
			viewHolder.image4_3 = (ImageView) view
					.findViewById(R.id.image4_3);
			viewHolder.image4_4 = (ImageView) view
					.findViewById(R.id.image4_4);
			viewHolder.image2_1 = (ImageView) view
					.findViewById(R.id.image2_1);
			viewHolder.image2_2 = (ImageView) view
					.findViewById(R.id.image2_2);
			viewHolder.content = (TextView) view
					.findViewById(R.id.content);
			viewHolder.temp = (TextView) view
					.findViewById(R.id.temp);
			viewHolder.num = (TextView) view
					.findViewById(R.id.num);
			return viewHolder;
		}

	}

	@Override
	public void onRefresh()
	{
		
		
	}

	@Override
	public void onLoadMore()
	{
		
		finalBitmap.flushCache();
		
		// The image cache is flushed on every load-more, and the fetch is skipped while a previous
		// request is still in flight.
		if (!isReving)
		{
			getGrowthList();	
		}
		else
		{
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
		
	}

	/**
	 * Adapter over GrowthFileVo rows; each row gets its date labels, a body chosen by record type,
	 * and a click that opens the detail screen.
	 */
	class MyAdapter extends ObjectBaseAdapter<GrowthFileVo>
	{
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = null;

			// A reused row already carries its ViewHolder as a tag; a new row is inflated and
			// tagged once.
			if (convertView != null)
			{
				viewHolder = (ViewHolder) convertView.getTag();
			} else
			{
				convertView = LayoutInflater
						.from(getBaseContext()).inflate(
								R.layout.growth_item, null);
				viewHolder = ViewHolder
						.getInstance(convertView);

				convertView.setTag(viewHolder);
			}
			
			ViewHolderInit(viewHolder);
			Logger.v("xdyLog.Show", "------------position:" + position + "------------");
			bindView(viewHolder, position, convertView);

			return convertView;
		}

		/**
		 * 设定日期，日期相同的后面一条信息不显示
		 * 
		 * @param position
		 * @param MonthDayText
		 *            [0]:月 [1]:日
		 */
		@SuppressLint("SimpleDateFormat")
		private void bindDateView(int position, String[] MonthDayText)
		{
			// Fills the month and day labels by comparing this item's calendar day with the item
			// above. The same day gives blank labels, so e.g. records at 09:00 and 18:00 on one
			// day show the date only on the first. Otherwise the day shows "today", "yesterday" or
			// month and day.
			GrowthFileVo curData = getItem(position);
			try
			{
				Date curDate = new SimpleDateFormat("yyyyMMddHHmmss")
						.parse(curData.getUpdateTime());
				String curDateString = new SimpleDateFormat("yyyyMMdd")
						.format(curDate);

				String backDateString = null;
				if (position > 0)
				{
					GrowthFileVo backData = getItem(position - 1);
					Date backDate = new SimpleDateFormat("yyyyMMddHHmmss")
							.parse(backData.getUpdateTime());
					backDateString = new SimpleDateFormat("yyyyMMdd")
							.format(backDate);
				}

				System.out.println("position:" + position + "  curDateString:"
						+ curDateString + "  backDateString:" + backDateString);
				if (position != 0 && curDateString.equals(backDateString))
				{
					MonthDayText[0] = "";
					MonthDayText[1] = "";
				}
				else
				{
					final String TodayString;
					final String YesterdayString;
					Date TodayDate = new Date();
					// One Calendar holds the current time; it gives today's date, and then, moved
					// back one day, yesterday's.
					Calendar calendar = Calendar.getInstance();
					TodayDate = calendar.getTime();
					TodayString = new SimpleDateFormat("yyyyMMdd")
							.format(TodayDate);
					if (TodayString.equals(curDateString))
					{
						MonthDayText[0] = "";
						MonthDayText[1] = "今天";
					}
					else
					{
						Date Yesterday = new Date();
						calendar.add(Calendar.DATE, -1);
						Yesterday = calendar.getTime();
						YesterdayString = new SimpleDateFormat("yyyyMMdd")
								.format(Yesterday);
						if (YesterdayString.equals(curDateString))
						{
							MonthDayText[0] = "";
							MonthDayText[1] = "昨天";

						}
						else
						{
							MonthDayText[0] = new SimpleDateFormat("MM月")
									.format(curDate);
							MonthDayText[1] = new SimpleDateFormat("dd")
									.format(curDate);
						}

					}
				}

			} catch (ParseException e1)
			{
				e1.printStackTrace();
			}
		}

		private void bindView(ViewHolder viewHolder,
				final int position, View convertView)
		{
			final int index=position;
			final GrowthFileVo growthFileVo=getItem(position);

			String[] monthday = { "", "" };
			bindDateView(position, monthday);
			viewHolder.textMonth.setText(monthday[0]);
			viewHolder.textDay.setText(monthday[1]);

			final String typeString = growthFileVo.getType();
			// A type that cannot be parsed stays 0 and falls through to the normal text and
			// picture branch.
			int itype=0;
			try
			{
				itype=Integer.parseInt(typeString);
			} 
			catch (Exception e)
			{
				Logger.v("xdyLog.Error", "类型错误:"+typeString);
				e.printStackTrace();
			}
			Logger.v("xdyLog.Show", "类型:" + typeString);
			final String contentString = growthFileVo.getVal();
			Logger.v("xdyLog.Show", "内容:" + contentString);
			
			// Type 5 and types 21 to 30 are shown as grey rows with a fixed line of text instead
			// of their content; inside the range, 22, 29 and any unlisted code use the generic
			// line.
			if (itype==5)	//宝宝评估
			{	
				Logger.v("xdyLog.Show", "宝宝评估,类型:"+itype);
				viewHolder.linearlayout.setBackgroundColor(getResources().getColor(R.color.gray));
				viewHolder.content.setText("这是一条宝宝评估信息");
			}
			else if(itype>=21&&itype<=30)	//推送分享
			{	
				final int share_type=itype;
				Logger.v("xdyLog.Show", "推送分享,类型:"+share_type);
				
				viewHolder.linearlayout.setBackgroundColor(getResources().getColor(R.color.gray));
				switch (itype)
				{
				case 21:
					viewHolder.content.setText("这是一条食谱信息");
					break;

				case 23:
					viewHolder.content.setText("这是一条教师点评信息");
					break;
				case 24:
					viewHolder.content.setText("这是一条投票信息");
					break;
				case 25:
					viewHolder.content.setText("这是一条资讯推送信息");
					break;
				case 26:
					viewHolder.content.setText("这是一条教学信息");
					break;
				case 27:
					viewHolder.content.setText("这是一条教师通知");
					break;
				case 28:
					viewHolder.content.setText("这是一条考勤接送信息");
					break;
				case 30:
					viewHolder.content.setText("这是一条宝宝评估信息");
					break;

				default:
					viewHolder.content.setText("这是一条信息");
					break;
				}
				
			}
			else
			{
				// Text is set only when present; an empty value keeps the blank text that
				// ViewHolderInit left.
				if (!TextUtils.isEmpty(contentString))
				{
					viewHolder.content.setVisibility(View.VISIBLE);
					viewHolder.content.setText(contentString);
				}
				
				String pics = growthFileVo.getPics();
				if (!TextUtils.isEmpty(pics))
				{	
					// Pictures arrive as a JSON array of PicVo. For type 1 only a video icon is
					// shown in the single image slot, and the URL is just logged.
					List<PicVo> picvoList=JSON.parseArray(pics, PicVo.class);
					if (itype==1)		// 视频
					{
						if (picvoList!=null&&picvoList.size()>0)
						{
							String atachUrl=picvoList.get(0).getAtachUrl();
							Logger.v("xdyLog.Show", "视频url:"+atachUrl);
							viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
							viewHolder.image.setImageResource(R.drawable.videomode);
						}
					}
					else 				//图片
					{
						if (picvoList!=null&&picvoList.size()>0)
						{
							// The slots used depend on the count: 1 uses image, 2 uses image2_1
							// and image2_2, 3 uses image2_1, image4_2 and image4_4, and 4 or more
							// fill the four grid cells. Above 4 a total label is added, e.g. 7
							// pictures show the first four and "7".
							int num=picvoList.size();
							Logger.v("xdyLog.Show", "图片张数:"+num);
							viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
							
							final List<GrowthFileVo> growlist=new ArrayList<GrowthFileVo>();
							
							String url;
							for (PicVo picVo:picvoList)
							{
								GrowthFileVo growth=new GrowthFileVo();
								growth.setName("图片");
								growth.setUrl(picVo.getAtachUrl());
								growlist.add(growth);
							}
							
							if (num==1)
							{
								url=picvoList.get(0).getAtachUrl();
								GrowthFileActivityNew.this.finalBitmap.display(viewHolder.image, url);
	
							}else if (num==2)
							{
								String url_0=picvoList.get(0).getAtachUrl();
								GrowthFileActivityNew.this.finalBitmap.display(viewHolder.image2_1, url_0);
	
									
								String url_1=picvoList.get(1).getAtachUrl();
								GrowthFileActivityNew.this.finalBitmap.display(viewHolder.image2_2, url_1);
								
							}else if (num==3)
							{
								String url_0=picvoList.get(0).getAtachUrl();
								GrowthFileActivityNew.this.finalBitmap.display(viewHolder.image2_1, url_0);
								
								String url_1=picvoList.get(1).getAtachUrl();
								GrowthFileActivityNew.this.finalBitmap.display(viewHolder.image4_2, url_1);
								
								String url_2=picvoList.get(2).getAtachUrl();
								GrowthFileActivityNew.this.finalBitmap.display(viewHolder.image4_4, url_2);
							}
							else 
							{
								String url_0=picvoList.get(0).getAtachUrl();
									GrowthFileActivityNew.this.finalBitmap.display(viewHolder.image4_1, url_0);
									
								
								String url_1=picvoList.get(1).getAtachUrl();
									GrowthFileActivityNew.this.finalBitmap.display(viewHolder.image4_2, url_1);
								
								String url_2=picvoList.get(2).getAtachUrl();
									GrowthFileActivityNew.this.finalBitmap.display(viewHolder.image4_3, url_2);
								
								String url_3=picvoList.get(3).getAtachUrl();
								GrowthFileActivityNew.this.finalBitmap.display(viewHolder.image4_4, url_3);
								
								if (num>4)
								{
									viewHolder.temp.setVisibility(View.VISIBLE);
									viewHolder.num.setVisibility(View.VISIBLE);
									viewHolder.num.setText("共"+num+"张");	
								}
								
							}
							
						}	
					}
					
				}
			}

			
			// Row click: logs a browse for the displayed owner, remembers the position for a later
			// delete, and copies the pictures, owner identity and record fields into a
			// RecordDetailVo. The detail screen then opens under DELETEQUEST_CODE.
			viewHolder.linearlayout
					.setOnClickListener(new android.view.View.OnClickListener()
					{

						@Override
						public void onClick(View paramView)
						{
							GrowthFileActivityNew.this.AddBrowseClassShow(showuid, growthFileVo.getCreater(), growthFileVo.getBlId());
							select_index=index;
							Intent intent = new Intent(
									GrowthFileActivityNew.this,
									RecordDetailActivity.class);
							RecordDetailVo recordDetailVo=new RecordDetailVo();
							
							List<String> picUrlList=new ArrayList<String>();
							String pics=growthFileVo.getPics();
							if (!TextUtils.isEmpty(pics))
							{
								List<PicVo> picvoList=JSON.parseArray(pics, PicVo.class);
								if (picvoList!=null&&picvoList.size()>0)
								{
									for (PicVo picvo:picvoList)
									{
										picUrlList.add(picvo.getAtachUrl());
									}
								}
							}
							
							recordDetailVo.setPicUrlList(picUrlList);
							recordDetailVo.setName(showName);
							recordDetailVo.setUid(showuid);
							recordDetailVo.setHeadImg(showheadImg);
							recordDetailVo.setResId(growthFileVo.getBlId());
							recordDetailVo.setTip(growthFileVo.getName());
							recordDetailVo.setVal(growthFileVo.getVal());
							recordDetailVo.setType(growthFileVo.getType());
							recordDetailVo.setUpdateTime(growthFileVo.getUpdateTime());
							
							intent.putExtra("tag", tag);
							intent.putExtra("sid", sid);
							intent.putExtra("data", recordDetailVo);
							startActivityForResult(intent, DELETEQUEST_CODE);
						}

					});
		}

		@Override
		public GrowthFileVo getItem(int position)
		{
			return super.getItem(position);
		}

		/**
		 * Exposes the backing list itself, so onActivityResult can clear it and then call
		 * notifyDataSetChanged.
		 */
		public List<GrowthFileVo> getLists()
		{
			return lists;
		}

		@Override
		public void addObject(GrowthFileVo t)
		{
			lists.add(t);
		}

		/**
		 * A null page is ignored; otherwise the rows are appended after the existing ones and the
		 * list is redrawn once.
		 */
		@Override
		public void addList(List<GrowthFileVo> lists)
		{
			if (lists != null)
			{
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

	}
	
	/**
	 * Ends both the load-more footer and the refresh header, whichever one is showing.
	 */
	private void stopLoad()
	{
		
		listView.stopLoadMore();
		listView.stopRefresh();
	}
	
	/**
	 * Opens AddMultiplePhotoActivity with tag "10" under ADDREQUEST_CODE, so a successful return
	 * reloads the list from the start.
	 */
	@Override
	protected void titleBtnRight1()
	{
		super.titleBtnRight();
		
		Intent intent = new Intent(GrowthFileActivityNew.this,
				AddMultiplePhotoActivity.class);
		intent.putExtra("tag", "10");
		intent.putExtra("uid", uid);
		intent.putExtra("sid", sid);
		intent.putExtra("title","成长档案");
		startActivityForResult(intent, ADDREQUEST_CODE);
		
	}
	
	/**
	 * Same as titleBtnRight1 but with tag "11"; both pass the signed-in uid and the student sid to
	 * the add screen.
	 */
	@Override
	protected void titleBtnRight()
	{
		super.titleBtnRight();
		Intent intent = new Intent(GrowthFileActivityNew.this,
				AddMultiplePhotoActivity.class);
		intent.putExtra("tag", "11");
		intent.putExtra("uid", uid);
		intent.putExtra("sid", sid);
		intent.putExtra("title","成长档案");
		startActivityForResult(intent, ADDREQUEST_CODE);
	}

}
