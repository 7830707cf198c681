/*
 * Shows a paged list of uploaded songs and stories, sorted by one of five order types that the
 * user picks with five image buttons. Pages are requested by starting SystemDataService with
 * request ID 16. Replies come back through setReceiverData, which routes ID 16 to the list handler
 * and ID 17 to the praise/reprint result handler. The isReving flag keeps a second list request
 * from starting while one is pending. operation_index and operation_type remember which row the
 * last action targeted, so later results and onActivityResult update that same row in the adapter.
 */
package com.ellevan.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.video.android.data.MR_FanCricleDownloadVo;
import com.video.android.service.SystemDataService;
import com.video.android.utils.ActivityContext;
import com.video.android.utils.JsonUtils;
import com.video.android.utils.TimerTaskHelper;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.ZhuanZai;
import com.renlario.im.app.api.KGBusinessApi;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.app.ui.PopularityPerson;
import com.renlario.im.MyApplication;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.command.TranscodingUtil;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.UserInfoVo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 好友圈
 *
 */

public class KG_FriendCricleActivity extends SystemBasicActivity implements XListView.IXListViewListener {
	
	/**
	 * Message code that updateCount's callback sends to mHandler, so the adapter refresh runs
	 * through the handler and not inside the callback.
	 */
	private final static int ADDDOWNLOADCOUNT = 1;	//操作类型(新增下载次数)
	/**
	 * Request codes checked in onActivityResult; PLAYQUEST_CODE is the one passed when a row's
	 * title opens the player.
	 */
	public final static int PLAYQUEST_CODE = 11;//播放请求
	public final static int COMMENTQUEST_CODE = 10;//评论请求
	
	/**
	 * Backing list of every row loaded so far; each new page is appended, and it is cleared only
	 * when the sort order changes.
	 */
	private KG_FriendCricleAdapter adapter;
	/**
	 * The five sort buttons map to ordertype 1 to 5 in order; the selected one shows its "_c"
	 * drawable and the rest show the plain one.
	 */
	@ViewInject(id = R.id.image1)
	private ImageView image1;
	@ViewInject(id = R.id.image2)
	private ImageView image2;
	@ViewInject(id = R.id.image3)
	private ImageView image3;
	@ViewInject(id = R.id.image4)
	private ImageView image4;
	@ViewInject(id = R.id.image5)
	private ImageView image5;
	private FinalBitmap finalBitmap;
	private XListView listView;
	/**
	 * uid comes from the application's user info and is passed when reprinting; userId is read
	 * from the "userInfo" shared preferences (empty string if absent) and is sent with list and
	 * reprint requests.
	 */
	private UserInfoVo userInfoVo;//用户信息
	private String uid,userId;//用户ID
	private Context context; 
	/**
	 * Set to true when a list request or a reprint is sent, and cleared by setReceiverData on any
	 * reply, or when the network check fails; while true, load-more and sort changes are refused
	 * with a toast.
	 */
	private boolean isReving = false;//正在接收数据
	//分页信息
	private int pageSize = 7;//每页最多记录
	/**
	 * Next page to request, starting at 1; it goes up only after a non-empty page arrives and is
	 * reset to 1 on every sort change.
	 */
	private int pageNum = 1;//当前页数
	/**
	 * Adapter position of the row the user last acted on; results are applied to this position
	 * only if it is still below adapter.getCount().
	 */
	private int operation_index = 0;//操作项索引
	private int operation_type = 0;//操作类型(0点赞,2转载,3播放)
	/**
	 * Sent as the "type" parameter of the list request; starts at 5, so the first page is ordered
	 * by date.
	 */
	private int ordertype = 5;//排序类型(1下载量,2点赞量,3评论量,4转载量,5日期)
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADDDOWNLOADCOUNT:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kg_friendcricle_list);
		context = this;
		//绑定视图,初始化数据,添加事件
		BindView();
		initData();
		addLisener();
		super.baseInit();
	}
	@Override
	protected void initTitle() {
		super.setBtnBack();
		setTitleContent("我要秀");
		setTitleRightBackgound(R.drawable.fans);
		setTitleRightBackgound1(R.drawable.concern);
	}
	@Override
	protected void titleBtnRight() {//我的粉丝
		super.titleBtnRight();
		Intent intent = new Intent(this, FollowsAndFansActivity.class);
		intent.putExtra("type", 1);
		startActivity(intent);
	}
	@Override
	protected void titleBtnRight1() {//我的关注
		super.titleBtnRight1();
		Intent intent = new Intent(this, FollowsAndFansActivity.class);
		intent.putExtra("type", 0);
		startActivity(intent);
	}
	/** 绑定视图 */
	private void BindView() {
		listView = (XListView)findViewById(R.id.xlistView);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
	}
	/** 初始化数据 */
	private void initData() {
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		
		userInfoVo = MyApplication.getInstance().getUserInfoVo();
		uid = userInfoVo.getUid();
		userId = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userId", "");
		adapter = new KG_FriendCricleAdapter(this);
		listView.setAdapter(adapter);
		listView.startLoadMore();
	}
	/** 添加事件 */
	private void addLisener() {
		//设置为下载量
		image1.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				if(ordertype!=1){//排序类型(1下载量,2点赞量,3评论量,4转载量,5日期)
					if(!isReving){
						image1.setImageResource(R.drawable.kg_download_c);
						image2.setImageResource(R.drawable.kg_praise);
						image3.setImageResource(R.drawable.kg_comments);
						image4.setImageResource(R.drawable.kg_reserved);
						image5.setImageResource(R.drawable.kg_time);
						ordertype = 1;
						pageNum = 1;
						adapter.removeAll();
						listView.setPullLoadEnable(true);
						listView.startLoadMore();
					}else{
						Toast.makeText(context, "系统忙,请稍候再试", 5000).show();
						Logger.v("xdyLog.Send", "正在接收数据中");
					}
				}
			}
		});
		//设置为点赞量
		image2.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				if(ordertype!=2){//排序类型(1下载量,2点赞量,3评论量,4转载量,5日期)
					if(!isReving){
						image1.setImageResource(R.drawable.kg_download);
						image2.setImageResource(R.drawable.kg_praise_c);
						image3.setImageResource(R.drawable.kg_comments);
						image4.setImageResource(R.drawable.kg_reserved);
						image5.setImageResource(R.drawable.kg_time);
						ordertype = 2;
						pageNum = 1;
						adapter.removeAll();
						listView.setPullLoadEnable(true);
						listView.startLoadMore();
					}else{
						Toast.makeText(context, "系统忙,请稍候再试", 5000).show();
						Logger.v("xdyLog.Send", "正在接收数据中");
					}
				}
			}
		});
		//设置为评论量
		image3.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				if(ordertype!=3){//排序类型(1下载量,2点赞量,3评论量,4转载量,5日期)
					if(!isReving){
						image1.setImageResource(R.drawable.kg_download);
						image2.setImageResource(R.drawable.kg_praise);
						image3.setImageResource(R.drawable.kg_comments_c);
						image4.setImageResource(R.drawable.kg_reserved);
						image5.setImageResource(R.drawable.kg_time);
						ordertype = 3;
						pageNum = 1;
						adapter.removeAll();
						listView.setPullLoadEnable(true);
						listView.startLoadMore();
					}else{
						Toast.makeText(context, "系统忙,请稍候再试", 5000).show();
						Logger.v("xdyLog.Send", "正在接收数据中");
					}
				}
			}
		});
		//设置为转载量
		image4.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				if(ordertype!=4){//排序类型(1下载量,2点赞量,3评论量,4转载量,5日期)
					if(!isReving){
						image1.setImageResource(R.drawable.kg_download);
						image2.setImageResource(R.drawable.kg_praise);
						image3.setImageResource(R.drawable.kg_comments);
						image4.setImageResource(R.drawable.kg_reserved_c);
						image5.setImageResource(R.drawable.kg_time);
						ordertype = 4;
						pageNum = 1;
						adapter.removeAll();
						listView.setPullLoadEnable(true);
						listView.startLoadMore();
					}else{
						Toast.makeText(context, "系统忙,请稍候再试", 5000).show();
						Logger.v("xdyLog.Send", "正在接收数据中");
					}
				}
			}
		});
		//设置为时间
		image5.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				if(ordertype!=5){//排序类型(1下载量,2点赞量,3评论量,4转载量,5日期)
					if(!isReving){
						image1.setImageResource(R.drawable.kg_download);
						image2.setImageResource(R.drawable.kg_praise);
						image3.setImageResource(R.drawable.kg_comments);
						image4.setImageResource(R.drawable.kg_reserved);
						image5.setImageResource(R.drawable.kg_time_c);
						ordertype = 5;
						pageNum = 1;
						adapter.removeAll();
						listView.setPullLoadEnable(true);
						listView.startLoadMore();
					}else{
						Toast.makeText(context, "系统忙,请稍候再试", 5000).show();
						Logger.v("xdyLog.Send", "正在接收数据中");
					}
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public boolean isRegisterReceiver() {
		return true;
	}
	@Override
	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {
		Logger.v("xdyLog.KG", "reqId:"+reqId);
		isReving = false;
		stopLoad();
		if(operation_type == 0){
			getWaitDialog().cancel();
		}
		// reqId 0 marks a failed exchange and is only logged; any ID other than 0, 16 and 17 is
		// ignored.
		if (reqId == 0) {
			Logger.v("xdyLog.KG", "接收数据异常");
		} else if (reqId == 16) {//下载列表
			Rev_mrfriend_list(dataList);
		} else if (reqId == 17) {//点赞/转载结果
			Rev_mrfriend_comment(dataList);
		} 
	}
	/** 下载列表(点赞量，评论量，转载量)*/
	private void Get_mrfriend_list(int pageNum,final int pageSize) {
		Logger.v("xdyLog.KG", "pageNum:"+pageNum+" ordertype:"+ordertype);
		if(!checkNetWork()){
			stopLoad();
			isReving = false;
			return;
		}else{
			isReving = true;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("pageSize", pageSize);
		map.put("pageNum", pageNum);
		map.put("type", ordertype);
		// The parameters go into a map wrapped in an ActivityContext. That object is bundled with
		// request ID 16 and this activity's intent action, and the reply is later matched on that
		// ID in setReceiverData.
		ActivityContext request = new ActivityContext();
		request.setMap(map);
		Intent requestIntent = new Intent(context, SystemDataService.class);
		Bundle dataBundle = new Bundle();
		dataBundle.putInt("requestID", 16);  // 设置请求ID
		dataBundle.putString("action", getIntentAction());
		dataBundle.putParcelable("request", request);  // 设置请求参数
		requestIntent.putExtras(dataBundle);
		startService(requestIntent);
	}
	/**接收下载列表*/
	@SuppressLint("ShowToast") private void Rev_mrfriend_list(ArrayList<ActivityContext> dataList) {
		if(dataList!=null && dataList.size()>0){
	          HashMap<String,Object> map = dataList.get(0).getMap();
	          String state;
	          if(map.get("state")==null){
	        	  state = "";
	          }else{
	        	  state = map.get("state").toString();
	          }
	          if(!TextUtils.isEmpty(state) && "1".equals(state)){
	        	try{
		        	// The cast is unchecked. If "data" holds a different type, the failure
		        	// surfaces inside this try and ends at the same "unavailable" toast as a parse
		        	// error.
		        	List<HashMap<String,Object>> data = (List<HashMap<String,Object>>) map.get("data");
		        	String jsondata = JsonUtils.listTojson(data);
					// An empty page ("[]") neither appends rows nor advances pageNum, so the next
					// pull-up asks for the same page again.
					if(!TextUtils.isEmpty(jsondata) && !"[]".equals(jsondata)) {
						List<MR_FanCricleDownloadVo> list = JSON.parseArray(jsondata, MR_FanCricleDownloadVo.class);
						adapter.addList(list);
						pageNum++;
					}
					// Only the presence of "isLast" counts, not its value. Any non-null value
					// turns pull loading off until a sort change turns it back on.
					if(map.get("isLast")!=null){
						Logger.v("xdyLog.KG", "已是最后一条");
						listView.setPullLoadEnable(false);
					}
				}catch(Exception e){
					Toast.makeText(context, "亲,您暂时无法体验!", 5000).show();
					Logger.v("xdyLog.KG", "接收信息失败1");
				}
	          }else{
	        	  Toast.makeText(context, "亲,您暂时无法体验!", 5000).show();
	        	  Logger.v("xdyLog.KG", "接收信息失败2");
	          }
		}else{
			Toast.makeText(context, "网络连接异常,请您稍后再尝试", 5000).show();
			Logger.v("xdyLog.KG", "接收信息失败3");
		}
	}
	/**接收点赞/转载结果*/
	@SuppressLint("ShowToast") private void Rev_mrfriend_comment(ArrayList<ActivityContext> dataList) {
		if(dataList!=null && dataList.size()>0){
	          HashMap<String,Object> map = dataList.get(0).getMap();
	          String state;
	          if(map.get("state")==null){
	        	  state = "";
	          }else{
	        	  state = map.get("state").toString();
	          }
	          if(!TextUtils.isEmpty(state) && "1".equals(state)){
	        	if(operation_type == 0){//0点赞,2转载
	        		Logger.v("xdyLog.KG", "点赞成功");
	        		Toast.makeText(context, "点赞成功!", 5000).show();
	        		// This bounds check covers the list having shrunk between the action and the
	        		// reply, for example after a sort change emptied it.
	        		if(operation_index  < adapter.getCount()){
	        			int praisecount = 0;
	        			try{
	        				praisecount = Integer.parseInt(adapter.getItem(operation_index).getPraisecount());
	        			}catch(Exception e){}
	        			praisecount++;
	        			adapter.getItem(operation_index).setPraisecount(praisecount+"");
	        			adapter.notifyDataSetChanged();
	        		}
	        	}else if(operation_type == 2){
					Logger.v("xdyLog.KG", "转载成功");
					if(operation_index  < adapter.getCount()){
						int reservedcount = 0;
	        			try{
	        				reservedcount = Integer.parseInt(adapter.getItem(operation_index).getReservedcount());
	        			}catch(Exception e){}
	        			reservedcount++;
	        			adapter.getItem(operation_index).setReservedcount(reservedcount+"");
	        			adapter.notifyDataSetChanged();
	        		}
				}
	          }else{
	        	//0点赞,2转载
	        	  if(operation_type == 0){
	        		  if(!TextUtils.isEmpty(state) && "2".equals(state)){
	        			  Logger.v("xdyLog.KG", "已经点赞");
		        		  Toast.makeText(context, "您已经点赞过!", 5000).show();
	        		  }else{
	        			  Logger.v("xdyLog.KG", "点赞失败");
	        			  Toast.makeText(context, "点赞失败,可能已经点赞过!", 5000).show();
	        		  }
				}else if(operation_type == 2){
					Logger.v("xdyLog.KG", "转载失败");
				}
	          }
		}else{
			Logger.v("xdyLog.KG", "接收信息失败3");
		}
	}
	@Override
	public void onRefresh() {
	}
	@SuppressLint("ShowToast") @Override
	public void onLoadMore() {
		if(!isReving){
			Get_mrfriend_list(pageNum, pageSize);
		}else{
			Toast.makeText(context, "努力加载中,请稍候", 5000).show();
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}
	private void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
            if (requestCode == COMMENTQUEST_CODE) {
            	int comments_count = data.getIntExtra("comments_count", 0);
				if (comments_count > 0&&operation_index  < adapter.getCount()) {
					adapter.getItem(operation_index).setCommentscount(comments_count+"");
					adapter.notifyDataSetChanged();
				}
            }else if (requestCode == PLAYQUEST_CODE) {
            	int comments_count = data.getIntExtra("comments_count", 0);
				int praise_count = data.getIntExtra("praise_count", 0);
				int download_count = data.getIntExtra("download_count", 0);
				if (operation_index  < adapter.getCount()){
					if (comments_count > 0) {
						adapter.getItem(operation_index).setCommentscount(comments_count+"");
						adapter.notifyDataSetChanged();
					}
					if (praise_count > 0) {
						adapter.getItem(operation_index).setPraisecount(praise_count+"");
						adapter.notifyDataSetChanged();
					}
					if(download_count > 0){
						adapter.getItem(operation_index).setDownloadcount(download_count+"");
						adapter.notifyDataSetChanged();
					}
				}
            }
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
	/** 判断网络连接是否可用 */
	@Override
	@SuppressLint("ShowToast") public boolean checkNetWork(){
		boolean isOk;
		if(!NetworkUtils.isnetWorkAvilable(this.getBaseContext())){
			Toast.makeText(context, getResources().getString(R.string.toast_network), 5000).show();
			isOk = false;
		}else{
			isOk = true;
		}
		return isOk;
	}
	/**
	 * 自定义视图缓存列表适配器
	 * 
	 */
	class KG_FriendCricleAdapter extends ObjectBaseAdapter<MR_FanCricleDownloadVo> {
		private Context context;

		public KG_FriendCricleAdapter(Context context) {
			this.context = context;
		}

		@Override
		public void addList(List<MR_FanCricleDownloadVo> lists) {
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(MR_FanCricleDownloadVo t) {
			lists.add(t);
			notifyDataSetChanged();
		}

		@Override
		public MR_FanCricleDownloadVo getItem(int position) {
			return super.getItem(position);
		}

		/**
		 * Returns the adapter's own backing list, so changes made through it change the rows that
		 * are displayed.
		 */
		public List<MR_FanCricleDownloadVo> getLists() {
			return lists;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.my_pic_book_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			ViewHolderInit(viewHolder);
			bindView(viewHolder, position,convertView);
			return convertView;
		}

		@SuppressLint({ "ShowToast", "SimpleDateFormat" })
		private void bindView(final ViewHolder viewHolder,final int index, View convertView) {
			final MR_FanCricleDownloadVo downloadVo = getItem(index);
			viewHolder.singname.setText(TranscodingUtil.showData(downloadVo.getName()));
			viewHolder.singusername.setText(TranscodingUtil.showData(downloadVo.getTrueName()));
			//下载次数
			final String downloadcount = downloadVo.getDownloadcount();
			if(!TextUtils.isEmpty(downloadcount) && !"null".equals(downloadcount)){
				viewHolder.downloadcount.setText(downloadcount);
			}else{
				viewHolder.downloadcount.setText("0");
			}
			//点赞次数
			final String praisecount = downloadVo.getPraisecount();
			if(!TextUtils.isEmpty(praisecount) && !"null".equals(praisecount)){
				viewHolder.praisecount.setText(praisecount);
			}else{
				viewHolder.praisecount.setText("0");
			}
			//评论次数
			final String commentscount = downloadVo.getCommentscount();
			if(!TextUtils.isEmpty(commentscount) && !"null".equals(commentscount)){
				viewHolder.commentscount.setText(commentscount);
			}else{
				viewHolder.commentscount.setText("0");
			}
			//转载次数
			final String reservedcount = downloadVo.getReservedcount();
			if(!TextUtils.isEmpty(reservedcount) && !"null".equals(reservedcount)){
				viewHolder.reservedcount.setText(reservedcount);
			}else{
				viewHolder.reservedcount.setText("0");
			}
			final String typeString = downloadVo.getType();
			if(!TextUtils.isEmpty(typeString) && "1".equals(typeString)){
				viewHolder.singtype.setText("(故事)");
			}else{
				viewHolder.singtype.setText("(歌曲)");
			}
			//时间
			String creTime = downloadVo.getCreTime();
			if(TextUtils.isEmpty(creTime)){
    			viewHolder.singtime.setText("");
			}else{
				try{
					long ltime = Long.parseLong(creTime);//创建时间
					Date curDate = new Date(ltime);
					String curDateString = new SimpleDateFormat("yyyy-MM-dd").format(curDate);
					viewHolder.singtime.setText(curDateString);
				}catch(Exception e){
					e.printStackTrace();
					Logger.v("xdyLog.Show", "时间错误");
					viewHolder.singtime.setText("");
				}
			}
			String userHead = downloadVo.getUserHead();
			// With no avatar URL, the default avatar is shown; otherwise FinalBitmap loads the URL
			// into the image view.
			if (TextUtils.isEmpty(userHead)) {
	   			viewHolder.typeImg.setImageResource(R.drawable.default_avatar);
			}else{
				finalBitmap.display(viewHolder.typeImg,
						userHead);
			}
			// After confirmation (and only when the network is available), index and
			// operation_type 2 are stored so the reply can find this row. KGCommentAction sends
			// action "2" for the item's id. ZhuanZai.ToFriend shares the item's path, prefixed
			// with a string resource, using a tip text that depends on the item's type.
			viewHolder.reservedcount.setOnClickListener(new View.OnClickListener() {//转载
				
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(context)
		    		.setMessage("转载到动态?")
		    		.setPositiveButton("确定", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(checkNetWork()==false){
								stopLoad();
								isReving = false;
							}else{
								if(isReving){
									Toast.makeText(context, "努力加载中,请稍候", 5000).show();
								}
								isReving = true;
								operation_index = index;
								operation_type = 2;
								String tipString = "分享了一首歌曲";
								if(!TextUtils.isEmpty(typeString) && "1".equals(typeString)){
									tipString = "分享了一个故事";
								}
								KGBusinessApi kgBusinessApi = new KGBusinessApi();
								kgBusinessApi.KGCommentAction(context, userId, null, null, "2", downloadVo.getId(), null, null, null, getIntentAction());
								ZhuanZai.ToFriend((BaseActivity)context, 5, uid, null, downloadVo.getId(), "1", MyApplication.getContext().getString(R.string.internet_ip_2)+downloadVo.getPath(), null, tipString);
							}
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}
			});
			// Opens the player only if the path is neither empty nor "null". The row is remembered
			// first, so the counts returned under PLAYQUEST_CODE in onActivityResult are written
			// back to this row.
			viewHolder.singname.setOnClickListener(new View.OnClickListener() {//播放此歌曲
				
				@Override
				public void onClick(View v) {
					String path = downloadVo.getPath();
                	if(!TextUtils.isEmpty(path) && !path.equals("null")) {
                		//详情
                		operation_index = index;
                		operation_type = 3;
                		Intent intent = new Intent(context, OnLinePlayActivity.class);
        				intent.putExtra("downloadVo", downloadVo);
                   		startActivityForResult(intent, PLAYQUEST_CODE);
		            }else{
		            	showToast("播放地址为空!");
		            }
				}
			});
			// uploadUser is Base64-decoded with the platform's default charset to get the login
			// name passed on. Input that is not valid Base64 makes Base64.decode throw
			// IllegalArgumentException.
			viewHolder.typeImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//前往名人堂
					byte[] bloginName = Base64.decode(downloadVo.getUploadUser(), Base64.DEFAULT); 
					String loginName = new String(bloginName);
					Intent intent = new Intent(context,PopularityPerson.class);
					intent.putExtra("loginName",loginName);
					intent.putExtra("userId", downloadVo.getUserId());
					intent.putExtra("school", TranscodingUtil.showData(downloadVo.getSchoolName()));
					intent.putExtra("head_pic",downloadVo.getUserHead());
					intent.putExtra("name",TranscodingUtil.showData(downloadVo.getTrueName()));
					intent.putExtra("userType",downloadVo.getUserType());
					intent.putExtra("uidOrStuId", downloadVo.getUidOrStuId());
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Puts a row into its default state: the songList button is visible, the progress frame is
	 * hidden and all four counts show "0".
	 */
	@SuppressLint("ResourceAsColor") public static void ViewHolderInit(final ViewHolder viewHolder) {
		viewHolder.songListbtn.setVisibility(View.VISIBLE);
		viewHolder.fl.setVisibility(View.GONE);
		viewHolder.downloadcount.setText("0");
		viewHolder.praisecount.setText("0");
		viewHolder.commentscount.setText("0");
		viewHolder.reservedcount.setText("0");
	}

	/**
	 * Holds the child views of one inflated row, looked up once in getInstance and then reused
	 * each time the row is recycled.
	 */
	static class ViewHolder {
		private ImageView typeImg;
		private TextView singname;
		private TextView singusername;
		private TextView singtype;
		private Button songListbtn;
		private TextView singpoint;
		private TextView downloadcount;
		private TextView praisecount;
		private TextView commentscount;
		private TextView reservedcount;
		private TextView singtime;
		private ProgressBar pbBar;
		private TextView point;
		private FrameLayout fl;
		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.typeImg = (ImageView)view.findViewById(R.id.sing_typeImg);
			viewHolder.singname = (TextView)view.findViewById(R.id.sing_name);
			viewHolder.singusername = (TextView)view.findViewById(R.id.sing_username);
			viewHolder.singtype = (TextView)view.findViewById(R.id.sing_type);
			viewHolder.songListbtn = (Button)view.findViewById(R.id.songList_btn);
			viewHolder.singpoint = (TextView)view.findViewById(R.id.sing_point);
			viewHolder.downloadcount = (TextView)view.findViewById(R.id.sing_download_count);
			viewHolder.praisecount = (TextView)view.findViewById(R.id.sing_praise_count);
			viewHolder.commentscount = (TextView)view.findViewById(R.id.sing_comments_count);
			viewHolder.reservedcount = (TextView)view.findViewById(R.id.sing_reserved_count);
			viewHolder.singtime = (TextView)view.findViewById(R.id.sing_time);
			viewHolder.pbBar = (ProgressBar)view.findViewById(R.id.songItem_progress);
			viewHolder.point = (TextView)view.findViewById(R.id.songItem_point);
			viewHolder.fl = (FrameLayout)view.findViewById(R.id.songItem_fram);
			return viewHolder;
		}
	}
	/**
	 * The suffix check is case-sensitive: "clip.mp4" matches, while "clip.MP4" and an empty path
	 * do not.
	 */
	private boolean isVideo(String filePath){
		return !TextUtils.isEmpty(filePath) && filePath.endsWith(".mp4");
	}	
	 //更新下载次数
		private void updateCount(String dataId,int platform,final int index){
			TimerTaskHelper tt = new TimerTaskHelper(new TimerTaskHelper.HandleResponse() {
				
				@Override
				public boolean HandleResult(HashMap<String, Object> map) {
					Logger.v("xdyLog.Rev", "接收到的数据:" + map);
					try{
						String state;
						if (map.get("state") == null) {
							state = "";
						} else {
							state = map.get("state").toString();
						}
						if (!TextUtils.isEmpty(state)&& state.equals("1")) {
							if(index  < adapter.getCount()){
								int downloadcount = 0;
			        			try{
			        				downloadcount = Integer.parseInt(adapter.getItem(index).getDownloadcount());
			        			}catch(Exception e){}
			        			downloadcount++;
			        			adapter.getItem(index).setDownloadcount(downloadcount+"");
			        			mHandler.sendEmptyMessage(ADDDOWNLOADCOUNT);
								
							}
						 }
					 }catch (Exception e) {
					  }
				   return true;
				}
			});
			String userId = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userId", "");
			Logger.v("xdyLog.Send", "新增下载次数platform:"+platform+"  userId:"+userId+"  dataId:"+dataId);
			HashMap<String, Object>hm = new HashMap<String, Object>();
			hm.put("data_id",dataId);
			hm.put("userId",userId);
			if(platform==1){
				tt.startTaskImmediatly("updateCountByAndr", hm);
			}else{
				tt.startTaskImmediatly("updateStroiesCountByAndr", hm);
			}
			
		}
	  /** 获取存放文件的路径 */
		@Override
		@SuppressLint("ShowToast") 
	    protected String getPatch(String localPath) {
	      String patch = "";
	      if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(context, "SD卡不存在，请插入SD卡", 5000).show();
	        return "";
	      } else {
	        try {
	          patch = Environment.getExternalStorageDirectory()
	              .getCanonicalFile()
	              + "/youqusong/"
	              + localPath
	              + "/";
	          File createFile = new File(patch);
	          if (!createFile.exists()) {
	            createFile.mkdirs();
	          }
	        } catch (IOException e) {
	          e.printStackTrace();
	        }
	        return patch;
	      }
	    }
}
