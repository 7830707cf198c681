/*
 * Shows one user's post timeline, fetched page by page from the server and rendered in an
 * XListView under a header with that user's name, avatar and background. onCreate reads the viewed
 * user from Intent extras and builds the views. GetFriendsCircles then requests a page after the
 * selectshowid cursor, and JsonFirendCircle merges each post with its likes and comments before
 * appending it to MyAdapter. onLoadMore asks for the next page unless isReving marks a request in
 * flight. Tapping a row opens a detail screen for a result; RESULT_OK removes that row, and its
 * showid is handed back to the caller through the "blId" extra on back.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PaintApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.BabyCircleVo;
import com.renlario.im.vo.CommentVo;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.FriendCircleVo;
import com.renlario.im.vo.GrowthFileVo;
import com.renlario.im.vo.RecordDetailVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 他人家园
 *
 */
public class CircleFriendActivity extends BaseActivity implements XListView.IXListViewListener{
	
    
	
	/* 请求识别码 */
    public static final int DELETEQUEST_CODE = 12;


	/**
	 * Identity of the viewed user, taken from the launching Intent; selectshowid is the paging
	 * cursor, holding the showid of the last loaded post, or null to ask for the first page.
	 */
	private String select_uid = null, select_nickname = null,selectshowid = null;
	private String select_headImg = null,select_background = null;
	/**
	 * True while a page request is pending; onLoadMore reads it to avoid overlapping requests, and
	 * each exit path of the request code shown sets it back to false.
	 */
	private boolean isReving = false;
	ArrayList<String> listString;
	List<BabyCircleVo> testList;

	MyAdapter listAdapter;
	/**
	 * customerVo is the logged-in user's record from the application; select_CustomerVo is built
	 * from the extras for the viewed user; the avatar click passes one or the other depending on
	 * whose timeline this is.
	 */
	private CustomerVo customerVo,select_CustomerVo;
	private MyApplication application;
	/**
	 * pageSize is sent as the page size of each request; select_index remembers the tapped row so
	 * onActivityResult can remove it, with -1 meaning no row has been tapped.
	 */
	private int startRecord = 0,pageSize = 6, select_index = -1;//加载数据的起始位置
	private String endTime;
	private XListView listView;
	private View headView;
	private TextView viewUserName;
	private ImageView viewAvatar,viewBackll;
	private UserInfoVo userInfoVo;
	private FinalBitmap finalBitmap;
	private View.OnClickListener individualAction;
	/**
	 * Collects the showids of rows removed after the detail screen returned RESULT_OK; on back
	 * they are returned to the caller under the "blId" extra.
	 */
	private List<String> Delete_blIdList;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_layout);
		
		Intent intent = getIntent();
		// Extras read: "uid", "nickname", "head" and "background"; any of them may be null and is
		// then handled as empty further on.
		select_uid = intent.getStringExtra("uid");
		select_nickname = intent.getStringExtra("nickname");
		select_headImg = intent.getStringExtra("head");
		select_background = intent.getStringExtra("background");
		select_CustomerVo = new CustomerVo();
		select_CustomerVo.setUid(select_uid);
		select_CustomerVo.setName(select_nickname);
		select_CustomerVo.setHead(select_headImg);
		select_CustomerVo.setBackground(select_background);
		
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		customerVo = application.getCustomerVo();
		Logger.v("xdyLog.Show", "当前查看的uid:"+select_uid);
		Delete_blIdList = new ArrayList<String>();
		endTime = null;
		// init assigns listView, so it must run before the adapter is attached on the next lines.
		init();

		// The adapter must exist before GetFriendsCircles, which calls listAdapter.getCount() to
		// decide whether to reset the cursor.
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
		GetFriendsCircles();
		baseInit();

	}
	
	@Override
	protected void baseInit() {
		super.baseInit();

	}
	
	/**
	 * Starts one page request; without network it only ends the loading animation and clears
	 * isReving, so a later pull can retry.
	 */
	public void GetFriendsCircles()
	{
		//判断网络
		if(!checkNetWork()){
			stopLoad();
			isReving = false;
			return;
		}
		
		// An empty adapter means this is the first page, so the cursor is cleared and the server
		// is asked for the newest posts.
		if(listAdapter.getCount() == 0)
		{
			selectshowid = null;
		}
		//获取描述信息
		PaintApi api = new PaintApi();
		isReving = true;
		// Sends the viewed uid, the cursor, the fixed "1" and pageSize as a string; the result
		// arrives asynchronously in onSuccess or onFailure.
		api.GetDynamicCircleListAction(CircleFriendActivity.this,select_uid,selectshowid,"1",pageSize+"",new PanLvApi.ClientAjaxCallback(){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				
				try {
					// ErrorCode.getData extracts the payload from the raw response; an empty
					// payload leaves nothing to parse.
					String data = ErrorCode.getData(getBaseContext(), t);
					if(TextUtils.isEmpty(data))
					{
						Logger.v("xdyLog.Rev", "data为空");
						isReving = false;
						return;
					}
					JsonFirendCircle(data);
						
					
				} catch (Exception e) {
					// Any parse failure inside JsonFirendCircle lands here and ends the current
					// load.
					e.printStackTrace();
					Logger.v("xdyLog.Error", "解析data错误");
					stopLoad();
					isReving = false;
				}
			}

			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				stopLoad();
				isReving = false;
				showToast("网络堵车，请稍后再试!");
				Logger.v("xdyLog.Rev", "获取亲子圈信息失败");
			}


		});
	}
	
	/**
	 * Expects a JSON object with "result" (an array of posts, or "[]", or "0") and "commall" (an
	 * array of objects, each mapping a showid to that post's comment array); e.g. commall
	 * [{"s1":[...]},{"s2":"[]"}] gives post s1 its comments and s2 none.
	 */
	@SuppressLint("SimpleDateFormat")
	void JsonFirendCircle(String data)
	{
		com.alibaba.fastjson.JSONObject datajsonObject = JSON.parseObject(data);
		String 		result = datajsonObject.getString("result");
		JSONArray commallJsonArray = null;
		try {
			// If "commall" is missing or malformed, the array stays null and the posts are still
			// listed, each with no comments or likes, since the inner loop tests for null.
			commallJsonArray = JSON.parseArray(datajsonObject.getString("commall"));
		} catch (Exception e) {
			e.printStackTrace();
			Logger.v("xdyLog.Error", "new JSONArray Error");
		}
		
		// An empty result or "[]" means there are no more pages, so pull-to-load is switched off
		// and the footer stops asking.
		if(TextUtils.isEmpty(result) || result.equals("[]"))
		{
			listView.setPullLoadEnable(false);
			stopLoad();
			isReving = false;
			return;
		}
		
		// "0" is handled as a server error; pull-to-load stays enabled so the user can retry.
		if(result.equals("0"))
		{
			Logger.v("xdyLog.Rev", "获取朋友圈信息错误");
			stopLoad();
			isReving = false;
			return;
		}
		
		List<FriendCircleVo> addFirendCircleVosList = JSON.parseArray(result, FriendCircleVo.class);
		//整理嵌套的评论和数据
		for(FriendCircleVo friendCircleVo:addFirendCircleVosList)
		{
			String val = friendCircleVo.getVal();
			if(!TextUtils.isEmpty(val))
			{
				// Post text arrives with "<br>" for line breaks, which TextView needs as "\n".
				val = val.replace("<br>", "\n");
				friendCircleVo.setVal(val);
			}
			
			
			//整理评论
			String showId = friendCircleVo.getShowid();
			// Per-post accumulators: plain comments, a joined string of likers' nicknames, and the
			// uids already counted as likers.
			List<CommentVo> commentVo_list = new ArrayList<CommentVo>();
			String comment_like = null;
			List<String> comment_loginnameList = new ArrayList<String>();
			// Searches commall for the first object holding a non-empty value under this post's
			// showid; the break below stops the search there, even if that value is "[]" or "0".
			for(int i = 0 ; commallJsonArray != null && i < commallJsonArray.size();i++)
			{
				try {
					JSONObject obj=commallJsonArray.getJSONObject(i);
					String comms =  obj.getString(showId);
					if(!TextUtils.isEmpty(comms))
					{
						if(!comms.equals("[]")&&!comms.equals("0"))
						{
							List<CommentVo> commentVos_list = JSON.parseArray(comms, CommentVo.class);
							for(CommentVo commentVo:commentVos_list)
							{
								String conString = commentVo.getComContents();
								if(!TextUtils.isEmpty(conString))
								{
									conString = conString.replace("<br>", "\n");
									commentVo.setComContents(conString);
								}
								String uid = commentVo.getUid();
								String nickname = commentVo.getNickName();
								// loginName is also the uid, so likes are de-duplicated by uid.
								String loginName = commentVo.getUid();
								// Entries without both nickname and uid are dropped entirely.
								if(!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(uid))
								{
									// A comment whose content equals this marker counts as a like
									// rather than a comment; e.g. likes from uids 1, 2, 1 with
									// nicknames A, B, A give comment_like "A、B" and the uid list
									// [1, 2].
									if(commentVo.getComContents().equals("goodComment2014"))
									{
										if(!comment_loginnameList.contains(loginName))
										{
											if(TextUtils.isEmpty(comment_like))
											{
												comment_like = nickname;
											}
											else
											{
												comment_like = comment_like + "、" + nickname;
											}
											comment_loginnameList.add(loginName);
										}
										
									}
									else
									{
										// Ordinary comments keep the order in which the server
										// sent them.
										commentVo_list.add(commentVo);
									}
								}
								
							}
						}
						
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				

			}
			
			friendCircleVo.setComment_like(comment_like);
			friendCircleVo.setComment_loginnameList(comment_loginnameList);
			friendCircleVo.setListcommentVos(commentVo_list);
		}
		
		// addList appends and calls notifyDataSetChanged, so new posts follow the earlier pages.
		listAdapter.addList(addFirendCircleVosList);
		stopLoad();
		isReving = false;
		// The cursor advances to the showid of the last post in this page; the next request passes
		// it to get the posts after it.
		selectshowid =  addFirendCircleVosList.get(addFirendCircleVosList.size() - 1).getShowid();
		return;
	}
	
	private void init() {
	    // The header is added to the list before init returns, and so before onCreate attaches the
	    // adapter.
	    headView = LayoutInflater.from(this).inflate(R.layout.sns_header_item2, null);
	    listView = (XListView) findViewById(R.id.listView);
	    listView.addHeaderView(headView);
		finalBitmap = FinalFactory.createFinalAlbumBitmap(CircleFriendActivity.this);
		viewUserName = (TextView)findViewById(R.id.nickname_tv);
		// An empty nickname shows a blank label instead of null text.
		if(!TextUtils.isEmpty(select_nickname))
		{
			viewUserName.setText(select_nickname);
		}
		else
			viewUserName.setText("");
		
	    viewAvatar = (ImageView) findViewById(R.id.avatar_iv);
	    // With no avatar URL the bundled default image is shown; otherwise FinalBitmap loads it
	    // asynchronously.
	    if(TextUtils.isEmpty(select_headImg))
	    {
	    	Logger.v("xdyLog.Show", "头像为空,加载默认");
	    	viewAvatar.setImageResource(R.drawable.default_avatar);
	    }
	    else
	    	finalBitmap.display(viewAvatar, select_headImg);
	    viewBackll = (ImageView)findViewById(R.id.sns_back_ll);
	    if(!TextUtils.isEmpty(select_background))
		{
	    	Logger.v("xdyLog.Show", "背景图片:"+select_background);
	    	finalBitmap.display(viewBackll, select_background);
		}
		else
		{
			Logger.v("xdyLog.Show", "背景为空,加载默认");
			viewBackll.setImageResource(R.drawable.test_1);
		}
		addLisener();
		// Only load-more at the bottom is enabled; pull-to-refresh is off, which is why onRefresh
		// does nothing.
		listView.setXListViewListener(this);
		//设置是否可以下拉最后一个位置
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
	}
	
	private void addLisener() {
		individualAction = new IndividualCenterOnClick();
		viewAvatar.setOnClickListener(individualAction);
	}
	
    @Override
    protected void initTitle() {
    	// The "消息" right button appears only on the logged-in user's own timeline; titleBtnRight
    	// repeats the same uid check before acting.
    	if(select_CustomerVo!=null){
			setTitleContent(select_nickname);
		}
		setBtnBack();
		if(userInfoVo.getUid().equals(select_uid)){
			setTitleRight("消息");
		}
    }

    @Override
    protected void titleBtnRight() {
    	super.titleBtnRight();
    	if(userInfoVo.getUid().equals(select_uid)){
    		// Opens the new-comment screen with an empty "maxtime" and a size of 6.
    		Intent intent2 = new Intent(CircleFriendActivity.this,NewCommentActivity.class);
			intent2.putExtra("maxtime", "");
			intent2.putExtra("size", 6);
			startActivity(intent2);
		}
    }
    
    
	/**
	 * Resets a possibly recycled row: it hides the image area and count overlay, clears every
	 * image and the text, and drops the click listener, because bindView sets only what the
	 * current item needs and would otherwise leave the previous item's images showing.
	 */
	public static void ViewHolderInit(ViewHolder viewHolder) {
		viewHolder.image_relativelayout.setVisibility(View.GONE);
		viewHolder.temp.setVisibility(View.GONE);
		viewHolder.num.setVisibility(View.GONE);	
		viewHolder.linearlayout.setOnClickListener(null);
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

	class MyAdapter extends ObjectBaseAdapter<FriendCircleVo> {
		@Override
		public void addList(List<FriendCircleVo> lists) {
			// A null list is ignored; otherwise items are appended and the list is refreshed.
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}
		
		@Override
		public void addObject(FriendCircleVo t) {
			// Unlike addList this does not call notifyDataSetChanged, so callers must refresh the
			// list themselves.
			getLists().add(t);
		}
		@Override
		public FriendCircleVo getItem(int position) {
			return super.getItem(position);
		}

		public List<FriendCircleVo> getLists() {
			return lists;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;

			// A recycled row already carries its ViewHolder as a tag; a new row is inflated and
			// tagged once.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext())
						.inflate(R.layout.growth_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
				
			}
			ViewHolderInit(viewHolder);
			bindView(viewHolder, position,convertView);
			return convertView;
		}

		/**
		 * Fills a row: first the date label, then the text and images chosen by the post's numeric
		 * type, then a click handler that opens the detail screen.
		 */
		private void bindView(ViewHolder viewHolder, final int position,View convertView) {
			final int index = position;
			final FriendCircleVo friendCircleVo = getItem(position);
			String[] monthday = {"",""};
			bindDateView(position, monthday);
			viewHolder.textMonth.setText(monthday[0]);
			viewHolder.textDay.setText(monthday[1]);

			
			String typeString = friendCircleVo.getType();
			// A missing or non-numeric type leaves itype at 0, which falls through to the ordinary
			// post branch.
			int itype = 0;
			try {
				itype = Integer.parseInt(typeString);
			} catch (Exception e) {
				Logger.v("xdyLog.Error", "类型错误:"+typeString);
				e.printStackTrace();
			}
			String contentString = friendCircleVo.getVal();

			
			

			// Type 5 and types 21 to 30 show only a fixed description on a gray background, with
			// no images.
			if(itype == 5)
			{
				Logger.v("xdyLog.Show", "宝宝评估,类型:"+itype);
				viewHolder.linearlayout.setBackgroundColor(getResources().getColor(R.color.gray));
				viewHolder.content.setText("这是一条宝宝评估信息");
				
			}
			else if(itype >= 21 && itype <= 30)//推送消息
			{
				final int share_type = itype;
				Logger.v("xdyLog.Show", "推送分享,类型:"+share_type);
				viewHolder.linearlayout.setBackgroundColor(getResources().getColor(R.color.gray));
				switch (itype) {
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
				// An empty post text leaves the "" set by ViewHolderInit.
				if(!TextUtils.isEmpty(contentString))
				{
					viewHolder.content.setVisibility(View.VISIBLE);
					viewHolder.content.setText(contentString);
				}
				
				//处理图片
				String pics = friendCircleVo.getUrl();
				if(!TextUtils.isEmpty(pics))
				{
					// Image URLs are joined by '#'; e.g. "a#b#c" gives size 3. String.split drops
					// trailing empty strings, but an empty middle entry such as "a##b" stays in
					// the array.
					String[] picArray = pics.split("#");
					int size = picArray.length;
					
					
					// Type 1 shows the bundled video icon in the single image slot instead of
					// loading the URL.
					if(itype == 1) //视频
					{
						if(size > 0)
						{
							String urlString = picArray[0];
							viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
							viewHolder.image.setImageResource(R.drawable.videomode);
						}
					     
					}
					else
					{
						if(size > 0)
						{
							viewHolder.image_relativelayout.setVisibility(View.VISIBLE);
							
							List<GrowthFileVo> growlist = new ArrayList<GrowthFileVo>();
					        for (int i = 0; i < size; i++) {
					        	if(TextUtils.isEmpty(picArray[i]))
					        	{
					        		break;
					        	}
					            GrowthFileVo growth = new GrowthFileVo();
					            growth.setName("图片");
					            growth.setUrl(picArray[i]);
					            growlist.add(growth);
					        }
							
							// Layout by count: 1 uses the single image, 2 the two half slots, 3
							// three of the slots, and 4 or more the four grid cells; with 6 URLs
							// the first four are shown and the overlay reads "共6张".
							if (size == 1) {
								String urlString = picArray[0];
								finalBitmap.display(viewHolder.image, urlString);
						        
					        }else if(size == 2) {
					        	String urlString = picArray[0];
								finalBitmap.display(viewHolder.image2_1, urlString);
					        	urlString = picArray[1];
								finalBitmap.display(viewHolder.image2_2, urlString);
					        	
					        }else if(size == 3) {
					        	String urlString = picArray[0];
								finalBitmap.display(viewHolder.image2_1, urlString);
					        	urlString = picArray[1];
								finalBitmap.display(viewHolder.image4_2, urlString);
					        	urlString = picArray[2];
								finalBitmap.display(viewHolder.image4_4, urlString);
					        }else if(size >3)
							{
					        	String urlString = picArray[0];
								finalBitmap.display(viewHolder.image4_1, urlString);
					        	urlString = picArray[1];
								finalBitmap.display(viewHolder.image4_2, urlString);
					        	urlString = picArray[2];
								finalBitmap.display(viewHolder.image4_3, urlString);
					        	urlString = picArray[3];
								finalBitmap.display(viewHolder.image4_4, urlString);
								
								if(size>4)
								{
									viewHolder.temp.setVisibility(View.VISIBLE);
									viewHolder.num.setVisibility(View.VISIBLE);
									viewHolder.num.setText("共"+size+"张");
								}
							}
						}
					}
				}
				
			}
			viewHolder.linearlayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				@SuppressLint("SimpleDateFormat")
				public void onClick(View v) {
					//跳转至朋友圈详情
					select_index = index;
					Intent intent = new Intent(CircleFriendActivity.this,CircleFriendDetailActivity.class);
					RecordDetailVo recordDetailVo = new RecordDetailVo();
					List<String> picUrlList = new ArrayList<String>();
					String pics = friendCircleVo.getUrl();
					if(!TextUtils.isEmpty(pics))
					{
						String[] picArray = pics.split("#");
						int  size = picArray.length;
						for(int i = 0 ; i < size ; i++)
						{
							picUrlList.add(picArray[i]);
						}
					}
					
					// cre_time is seconds since the epoch as a string; multiplying by 1000L in
					// long arithmetic gives milliseconds without int overflow, and an empty value
					// becomes the epoch itself.
					int itime = 0;
					if(!TextUtils.isEmpty(friendCircleVo.getCre_time()))
						itime = Integer.parseInt(friendCircleVo.getCre_time());
					Date curDate = new Date(itime*1000L);
					String curDateString = new SimpleDateFormat("yyyyMMddHHmmss").format(curDate);
					recordDetailVo.setPicUrlList(picUrlList);
					recordDetailVo.setName(select_nickname);
					recordDetailVo.setUid(select_uid);
					recordDetailVo.setHeadImg(select_headImg);
					recordDetailVo.setResId(friendCircleVo.getShowid());
					recordDetailVo.setTip(friendCircleVo.getName());
					recordDetailVo.setVal(friendCircleVo.getVal());
					recordDetailVo.setType(friendCircleVo.getType());
					recordDetailVo.setUpdateTime(curDateString);
					recordDetailVo.setComment_like(friendCircleVo.getComment_like());
					recordDetailVo.setComment_loginnameList(friendCircleVo.getComment_loginnameList());
					recordDetailVo.setListcommentVos(friendCircleVo.getListcommentVos());
					// Tag "5" and the RecordDetailVo go to the detail screen, which is started for
					// a result with DELETEQUEST_CODE.
					intent.putExtra("tag", "5");
					intent.putExtra("data", recordDetailVo);
					startActivityForResult(intent,DELETEQUEST_CODE);
					
					
				}
			});

		}
        /**
         * 获得月份,日期对应的数组
         *
         * @param position
         * @param MonthDayText
         */
		@SuppressLint("SimpleDateFormat")
		private void bindDateView(int position,String[] MonthDayText) {
			//第一步，获取当前view的时间。

			FriendCircleVo curData = getItem(position);
			// A row shows a date only when its day differs from the row above, so posts from one
			// day share a single label.
			int itime = 0;
			if(!TextUtils.isEmpty(curData.getCre_time()))
				itime = Integer.parseInt(curData.getCre_time());
			Date curDate = new Date(itime*1000L);
			String curDateString = new SimpleDateFormat("yyyyMMdd").format(curDate);

			//第二步，得到之前一个view的时间。
			String backDateString = null;
			// e.g. posts at 10:00 and 08:00 on the same day both format to the same yyyyMMdd, so
			// the second row gets blank labels.
			if(position>0){
				FriendCircleVo backData = getItem(position-1);
				itime = 0;
				if(!TextUtils.isEmpty(backData.getCre_time()))
					itime = Integer.parseInt(backData.getCre_time());
				Date backDate = new Date(itime*1000L);
				backDateString = new SimpleDateFormat("yyyyMMdd").format(backDate);
			}
			
			//第三步，判断该显示日期还是空日期。显示空日期，说明时间一样。
			if(position==0 || !(curDateString.equals(backDateString))){
				//显示日期
				Date TodayDate = new Date();
				// Today and yesterday are compared as yyyyMMdd strings; Calendar.add with -1 day
				// handles month and year boundaries.
				Calendar calendar = Calendar.getInstance();
				TodayDate = calendar.getTime();
				String TodayString = new SimpleDateFormat("yyyyMMdd").format(TodayDate);
				if(TodayString.equals(curDateString))
				{
					 MonthDayText[0] = "";
					 MonthDayText[1] = "今天";
				}
				else
				{
					Date Yesterday = new Date();
					calendar.add(Calendar.DAY_OF_MONTH,-1);
					Yesterday = calendar.getTime();
					String YesterdayString = new SimpleDateFormat("yyyyMMdd").format(Yesterday);
					if(YesterdayString.equals(curDateString))
					{
						 MonthDayText[0] = "";
						 MonthDayText[1] = "昨天";
					}
					else
					{
						// Older days show the month with "月" in the first label and the two-digit
						// day in the second.
						MonthDayText[0] = new SimpleDateFormat("MM月").format(curDate);
						MonthDayText[1] = new SimpleDateFormat("dd").format(curDate);
					}
				}
				
			}else{
				MonthDayText[0] = "";
				MonthDayText[1] = "";
			}
		}

	}
	
	
    /**
     * Caches a row's child views from growth_item so getView avoids repeated findViewById calls;
     * one instance is stored as each row's tag.
     */
    static class ViewHolder{
    	
		public TextView textMonth = null;
		public TextView textDay = null;
		public ImageView image,image4_1,image4_2,image4_3,image4_4,image2_1,image2_2;
		public LinearLayout linearlayout;
		public RelativeLayout image_relativelayout;
		public TextView content,temp,num;
		
		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.textDay = (TextView) view.findViewById(R.id.sns_day);
			viewHolder.textMonth = (TextView) view.findViewById(R.id.sns_month);
			viewHolder.linearlayout = (LinearLayout) view.findViewById(R.id.linearlayout);
			viewHolder.image_relativelayout = (RelativeLayout) view.findViewById(R.id.image_relativelayout);
			viewHolder.image = (ImageView) view.findViewById(R.id.image);
			viewHolder.image4_1 = (ImageView) view.findViewById(R.id.image4_1);
			viewHolder.image4_2 = (ImageView) view.findViewById(R.id.image4_2);
			viewHolder.image4_3 = (ImageView) view.findViewById(R.id.image4_3);
			viewHolder.image4_4 = (ImageView) view.findViewById(R.id.image4_4);
			viewHolder.image2_1 = (ImageView) view.findViewById(R.id.image2_1);
			viewHolder.image2_2 = (ImageView) view.findViewById(R.id.image2_2);
			viewHolder.content = (TextView) view.findViewById(R.id.content);
			viewHolder.temp = (TextView) view.findViewById(R.id.temp);
			viewHolder.num = (TextView) view.findViewById(R.id.num);
			return viewHolder;
		}
	}
	
	
	/**
	 * On the avatar, opens MyChattingActivity with the logged-in user's record when this is their
	 * own timeline, otherwise FriendChattingActivity with the viewed user's record.
	 */
	class IndividualCenterOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			int id = v.getId();
			switch (id) {
			case R.id.avatar_iv:
				if(userInfoVo.getUid().equals(select_uid))
				{
					intent = new Intent(CircleFriendActivity.this,MyChattingActivity.class);
					intent.putExtra("data", customerVo);
				}
				else
				{	
					intent = new Intent(CircleFriendActivity.this,FriendChattingActivity.class);
					intent.putExtra("data", select_CustomerVo);
				}
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onRefresh() {
	}
	
	@Override
	public void onLoadMore() {
		
		// The image cache is flushed on every load-more attempt, even one that is then ignored.
		finalBitmap.flushCache();//清理缓存
		
		// A pull that arrives while a request is pending is only logged; it does not start a
		// second request.
		if(!isReving)
		{
			GetFriendsCircles();
		}
		else {
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}

	/**
	 * Ends both the footer and header loading animations, so each finished or failed request calls
	 * this.
	 */
	private void stopLoad(){
		
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(resultCode){
		case RESULT_OK:
			// Only a RESULT_OK from the detail screen removes a row, and only if select_index
			// still points inside the list.
			if(DELETEQUEST_CODE == requestCode){
				if(select_index>=0&&select_index<=listAdapter.getCount()-1){
					// The showid is recorded before the row is removed, because
					// getItem(select_index) would refer to a different post after removal.
					Delete_blIdList.add(listAdapter.getItem(select_index).getShowid());
					listAdapter.removeObject(listAdapter.getItem(select_index));
				}
			}

			break;

		default:
			break;
		}
	}
	
	@Override
	protected void titleBtnBack() {
		// Both the title back button and the hardware back key set the "blId" result when rows
		// were removed, so the caller receives it whichever way the user leaves.
		if(Delete_blIdList.size()>0){
			Intent intent_broad = new Intent();
			intent_broad.putExtra("blId", (Serializable)Delete_blIdList);
			setResult(RESULT_OK,intent_broad);
		}
		super.titleBtnBack();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	switch(keyCode)
    	{
    	case KeyEvent.KEYCODE_BACK:
    		// Only the back key sets a result here; every key, back included, is then passed on to
    		// the superclass handler.
    		if(Delete_blIdList.size()>0){
    			Intent intent_broad = new Intent();
    			intent_broad.putExtra("blId", (Serializable)Delete_blIdList);
    			setResult(RESULT_OK,intent_broad);
    		}
    	}
		
    	return super.onKeyDown(keyCode, event);
    }

	
}
