/*
 * Shows another user's profile: name, school and avatar come from intent extras, while stats,
 * follow state and a song list come back from SystemDataService. Requests go out through
 * startService, tagged with requestID 20 for profile data or 22 for a follow change. Replies
 * return through setReceiverData, which hands them to receiverInfo or receiverConcernInfo by that
 * id. concernFlag is only set by the first profile reply, so the follow button relies on that
 * reply having arrived. page and sunNum carry paging state between onLoadMore and receiverInfo,
 * and isChange decides whether going back reports RESULT_OK.
 */
package com.renlario.im.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.ellevan.android.activity.OnLinePlayActivity;
import com.ellevan.android.activity.SystemBasicActivity;
import com.video.android.data.MR_FanCricleDownloadVo;
import com.video.android.service.SystemDataService;
import com.video.android.utils.ActivityContext;
import com.video.android.utils.JsonUtils;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.MyApplication;
import com.renlario.im.command.TranscodingUtil;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.OnlineMusicInfo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PopularityPerson extends SystemBasicActivity implements XListView.IXListViewListener{
	private ImageView head_img,attention;
	private TextView name,num,school;
	private TextView songNumtv,followsNumtv,fansNumtv;
	private XListView listView;
	private MusicAdapter adapter;
	private List<OnlineMusicInfo> onlineMusicInfo = new ArrayList<OnlineMusicInfo>();
	private Context context;
	private String concernFlag;
	private String userId;
	private UserInfoVo userInfoVo;
	private String usertype;
	/**
	 * True after a successful unfollow and false after a successful follow; titleBtnBack sets
	 * RESULT_OK only when it is true.
	 */
	private Boolean isChange = false;
	private int page = 1;
	
	private List<StudentVo> studentVos=new ArrayList<StudentVo>();
	/**
	 * Comma-joined student ids for a type "2" viewer, or the viewer's uid otherwise; sent as
	 * queryUidOrStuId on follow requests.
	 */
	private String queryUidOrStuIds = "";
	/**
	 * Amount the displayed fan count moves by on each follow or unfollow: the number of students
	 * for a type "2" viewer, otherwise 1.
	 */
	private int stuNum = 0;
	private String fansNum;
	
	private String select_loginName;
	private String select_userId;
	private String select_userType;
	private String select_uidOrStuId;
	/**
	 * Song count before the latest page was appended; receiverInfo scrolls to it so the first new
	 * row comes into view.
	 */
	private int sunNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popularity_person);
		context = this;
		// BindView must run before initData and addLisener, because both use the views it looks
		// up.
		baseInit();
		BindView();
		initData();
		addLisener();
	}
	
	@Override
	protected void titleBtnBack() {
		// Both branches go back; only an earlier unfollow adds RESULT_OK first.
		if (isChange) {
			setResult(RESULT_OK);
			super.titleBtnBack();
		}else {
			super.titleBtnBack();
		}
	}
	
	private void BindView(){
		head_img = (ImageView)findViewById(R.id.head_img);
		name = (TextView)findViewById(R.id.name);
		num = (TextView)findViewById(R.id.num);
		school = (TextView)findViewById(R.id.school);
		listView = (XListView)findViewById(R.id.listView);
		// Paging starts enabled and is turned off in receiverInfo once a page has fewer than 20
		// songs.
		listView.setPullLoadEnable(true);
		attention = (ImageView)findViewById(R.id.attention);
		songNumtv = (TextView) findViewById(R.id.songnum);
		followsNumtv = (TextView) findViewById(R.id.followsnum);
		fansNumtv = (TextView) findViewById(R.id.fansnum);
		
	}
	
	private void initData(){
		setBtnBack();
		setTitleContent("个人信息");
		
		// Only isSelf == 1 hides the follow button; the default -1 leaves it, and receiverInfo may
		// still make it visible.
		int isSelf = getIntent().getIntExtra("isSelf", -1);
		if (isSelf == 1) {
			attention.setVisibility(View.GONE);
		}
		// Own user id, empty if not stored; it is sent as "username" in both requests and compared
		// with the viewed loginName.
		userId = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userId", "");
		userInfoVo = MyApplication.getContext().getUserInfoVo();
		usertype = userInfoVo.getType();
		// For a type "2" viewer the query covers every student in the list; with a null list,
		// stuNum stays 0 and the id string stays empty.
		if (!TextUtils.isEmpty(usertype) && usertype.equals("2")) {
			 studentVos = userInfoVo.getStudentList();
             if(studentVos != null){
            	stuNum = studentVos.size();
       			 // Example: sids "a", "b", "c" give "a,b,c" and stuNum 3.
       			 for (int i = 0; i < studentVos.size(); i++) {
       				if (i == 0) {
       					queryUidOrStuIds = studentVos.get(i).getSid();
       				}else {
       					queryUidOrStuIds = queryUidOrStuIds+","+studentVos.get(i).getSid();
       				}
       			 }
             }
			 
		}else {
			stuNum = 1;
			queryUidOrStuIds = userInfoVo.getUid();
		}
		
		name.setText(getIntent().getStringExtra("name"));
		String schoolString = getIntent().getStringExtra("school");
		if (TextUtils.isEmpty(schoolString)) {
			school.setText("");
		}else {
			// The school is shown in parentheses, e.g. "(X)"; a missing one leaves the view blank.
			school.setText("("+schoolString+")");
		}
		 /*******初始化缓存图片**************/
		FinalBitmap bitmap=FinalFactory.createFinalAlbumBitmap(this);
		/********无头像地址时显示默认头像************/
		if(TextUtils.isEmpty(getIntent().getStringExtra("head_pic"))){
			head_img.setImageResource(R.drawable.default_avatar);
		}else{
			bitmap.display(head_img, getIntent().getStringExtra("head_pic"));
		}
		
		 select_loginName = getIntent().getStringExtra("loginName");
		 select_userId = getIntent().getStringExtra("userId");
		 select_userType = getIntent().getStringExtra("userType");
		 select_uidOrStuId = getIntent().getStringExtra("uidOrStuId");
		 // First page: 20 songs with page = 1. onLoadMore requests the following pages.
		 getUserInfo(userId,select_userId,select_userType,select_uidOrStuId,20,page);
	}
	
	private void addLisener(){
		attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flag "0" (not following) sends type 1 and "1" sends type 0. Any other value,
				// including before the first reply, sends nothing.
				if (concernFlag.equals("0")) {
					getConcernInfo(userId,select_userId,1);
				}else if (concernFlag.equals("1")) {
					getConcernInfo(userId,select_userId,0);
				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if(KeyEvent.KEYCODE_BACK == keyCode){
			flag = false;
			this.titleBtnBack();
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	public boolean isRegisterReceiver(){
		return true;
	}
	
	/**
	 * Packs the query into an ActivityContext and starts the service; requestID 20 routes the
	 * asynchronous reply to receiverInfo.
	 */
	public void getUserInfo(String userName,String userId,String userType,String uidOrStuId,int pageSize,int pageNum){
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("username", userName);
		map.put("userId", userId);
		map.put("userType", userType);
		map.put("uidOrStuId", uidOrStuId);
		map.put("pageSize", pageSize);
		map.put("pageNum", pageNum);
		ActivityContext request=new ActivityContext();
		request.setMap(map);
		Intent requestIntent = new Intent(this,SystemDataService.class);
		Bundle dataBundle = new Bundle();
		dataBundle.putInt("requestID",20);	
		dataBundle.putString("action",getIntentAction());
		dataBundle.putParcelable("request",request);
		requestIntent.putExtras(dataBundle);
		startService(requestIntent); 
	}
	
	/**
	 * requestID 22 routes the reply to receiverConcernInfo. queryUserType is "0" for a type "2"
	 * viewer and "1" otherwise.
	 */
	public void getConcernInfo(String userName,String userId,int type){
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("username", userName);
		map.put("userId", userId);
		map.put("type", type);
		if (!TextUtils.isEmpty(usertype) && usertype.equals("2")) {
			map.put("queryUserType", "0");
		}else {
			map.put("queryUserType", "1");
		}
		
		map.put("queryUidOrStuId", queryUidOrStuIds);
		map.put("userType", select_userType);
		map.put("uidOrStuId", select_uidOrStuId);
		ActivityContext request=new ActivityContext();
		request.setMap(map);
		Intent requestIntent = new Intent(this,SystemDataService.class);
		Bundle dataBundle = new Bundle();
		dataBundle.putInt("requestID",22);	
		dataBundle.putString("action",getIntentAction());
		dataBundle.putParcelable("request",request);
		requestIntent.putExtras(dataBundle);
		startService(requestIntent); 
	}
	
	/**
	 * Acts only on the first element and only when error is "0"; other error codes are ignored
	 * without feedback.
	 */
	public void receiverInfo(ArrayList<ActivityContext> dataList){
		if(null != dataList && dataList.size() > 0){
			ActivityContext response = dataList.get(0);
			HashMap<String,Object> map=response.getMap();
			String error = (String)map.get("error");
			if (error.equals("0")) {
				HashMap<String,Object> data = (HashMap<String, Object>) map.get("data");
				fansNum = (String)data.get("fansNum");
				num.setText((String)data.get("lastWeekLevel"));
				songNumtv.setText((String)data.get("songNum"));
				followsNumtv.setText((String)data.get("followsNum"));
				fansNumtv.setText(fansNum);
				concernFlag = (String) data.get("concernFlag");
				// The button appears whenever the viewer is not the viewed loginName, even if
				// isSelf hid it earlier.
				if (!userId.equals(select_loginName)) {
					attention.setVisibility(View.VISIBLE);
					if (concernFlag.equals("1")) {
						attention.setImageResource(R.drawable.u422);
					}else if (concernFlag.equals("0")) {
						attention.setImageResource(R.drawable.u420);
					}
				}
				
				// The data map is turned back into JSON and URL-decoded as a whole, so songList is
				// parsed from decoded text.
				String jsonString = JsonUtils.mapTojson(data);
				String jsondata = null;
				try {
					jsondata = URLDecoder.decode(jsonString, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				com.alibaba.fastjson.JSONObject json = JSON.parseObject(jsondata);
				String songsStrings = json.getString("songList");
				List<OnlineMusicInfo> newOnlineMusicInfo = new ArrayList<OnlineMusicInfo>();
				newOnlineMusicInfo = JSON.parseArray(songsStrings, OnlineMusicInfo.class);
				
				// A short page means no more pages exist, so pull-to-load is switched off.
				if (newOnlineMusicInfo.size()<20) {
					listView.setPullLoadEnable(false);
				}
				for (OnlineMusicInfo onlineMusicInfo2 : newOnlineMusicInfo) {
					onlineMusicInfo.add(onlineMusicInfo2);
				}
				// A new adapter is set on each reply, over the one growing list that holds every
				// page so far.
				adapter = new MusicAdapter(this, onlineMusicInfo, R.layout.musiclist_layout);
				
				listView.setXListViewListener(this);
				listView.setPullRefreshEnable(false);
				listView.setAdapter(adapter);
				// Example: the first reply with 20 songs scrolls to 0 and leaves sunNum at 20; a
				// second reply with 20 more scrolls to 20, the first new song, and leaves sunNum
				// at 40.
				listView.setSelection(sunNum);
				sunNum = onlineMusicInfo.size();
				adapter.notifyDataSetChanged();
				
				
			}
			
		}
	}
	
	public void receiverConcernInfo(ArrayList<ActivityContext> dataList){
		if(null != dataList && dataList.size() > 0){
			ActivityContext response = dataList.get(0);
			HashMap<String,Object> map=response.getMap();
			String error = (String)map.get("error");
			if (error.equals("0")) {
				Log.e("PopularityPerson", "success");
				// The reply carries no new state, so the flag, icon and fan count are flipped
				// locally from the current flag.
				if (concernFlag.equals("0")) {
					attention.setImageResource(R.drawable.u422);
					concernFlag = "1";
					isChange = false;
					// Example: fansNum "10" with stuNum 3 becomes "13"; the unfollow branch below
					// would give "7".
					fansNum = new StringBuilder(String.valueOf(Integer.parseInt(fansNum)+stuNum)).toString();
					fansNumtv.setText(fansNum);
				}else if (concernFlag.equals("1")) {
					attention.setImageResource(R.drawable.u420);
					concernFlag = "0";
					isChange = true;
					fansNum = new StringBuilder(String.valueOf(Integer.parseInt(fansNum)-stuNum)).toString();
					fansNumtv.setText(fansNum);
				}
			}else {
				// The toast shows the server's error code.
				showToast("操作失败("+error+")");
				Log.e("PopularityPerson", "fail");
			}
			
		}
	}
	

	@Override
	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {
		Logger.v("xdyLog.KG", "reqId:"+reqId);
		if(0 == reqId){
			Logger.v("xdyLog.KG", "接收数据异常");
		}else if (reqId == 20) {
			receiverInfo(dataList);
		}else if (reqId == 22) {
			receiverConcernInfo(dataList);
		}
	}
	
	/**
	 * Lists song names from the activity's shared list; getItem and getItemId return fixed values,
	 * so rows read the list directly.
	 */
	public class MusicAdapter extends BaseAdapter{
		private List<OnlineMusicInfo> list;
		private int layout;
		private Context context;
		public MusicAdapter(Context context,List<OnlineMusicInfo> list,int layout) {
			this.context = context;
			this.list = list;
			this.layout = layout;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView==null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(layout, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			bindView(viewHolder,position);
			return convertView;
		}
		
		/**
		 * Tapping the name opens OnLinePlayActivity with a download record built from the song;
		 * the name is passed through TranscodingUtil.encodeData and the praise and comment counts
		 * are left empty.
		 */
		public void bindView(ViewHolder viewHolder,int position){
			final OnlineMusicInfo onlineMusicInfo = list.get(position);
			
			viewHolder.name.setText(onlineMusicInfo.getSongName());
			viewHolder.name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MR_FanCricleDownloadVo downloadVo = new MR_FanCricleDownloadVo();
					downloadVo.setId(onlineMusicInfo.getSongId());
					downloadVo.setPraisecount("");
					downloadVo.setCommentscount("");
					downloadVo.setName(TranscodingUtil.encodeData(onlineMusicInfo.getSongName()));
					downloadVo.setPath(onlineMusicInfo.getSongUrl());
					
					String path=downloadVo.getPath();
					// Both an empty URL and the literal text "null" count as no playable address.
					if(TextUtils.isEmpty(path) || path.equals("null")){
						showToast("播放地址为空!");
					}else{
						Intent intent=new Intent(MusicAdapter.this.context,OnLinePlayActivity.class);
						intent.putExtra("downloadVo", downloadVo);
						startActivity(intent);
					}
				}
			});
			
		}
	}
	
	/**
	 * Caches the row's name view so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView  name;
		public static ViewHolder getInstance(View view){
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.name = (TextView) view.findViewById(R.id.name);
			return viewHolder;
		}
	}
	/**
	 * 刷新函数  暂时不用
	 */
	@Override
	public void onRefresh() {
		
	}
	
	/**
	 * 加载下一页函数
	 */
	@Override
	public void onLoadMore() {
		// Moves to the next page and asks for it; stopLoadMore runs at once, and receiverInfo
		// appends the page when its reply arrives.
		page++;
		getUserInfo(userId,select_userId,select_userType,select_uidOrStuId,20,page);
		listView.stopLoadMore();
		Log.e("PopularityPerson", ">>>>>>>>>>>"+page);
	}
}
