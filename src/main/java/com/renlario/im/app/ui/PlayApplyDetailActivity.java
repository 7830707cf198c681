/*
 * Shows the sign-up details of one activity that arrives through the intent, and lets that
 * activity's creator approve pending applications or cancel the activity. initData fills the
 * header from the ActivityVo extra. For the creator it then lists every ApplyVo through
 * ApplyAdapter; for anyone else it shows only the current user's own application status. Approving
 * a row runs ChkApply, which on success updates that ApplyVo and the approved count and sets
 * returnRefresh, so leaving the screen later reports RESULT_OK. Cancelling goes through a confirm
 * dialog to CancleActivity, which finishes with RESULT_OK on success.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ActivityPicVo;
import com.renlario.im.vo.ActivityVo;
import com.renlario.im.vo.ApplyVo;
import com.renlario.im.vo.CreTimeVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

//活动报名的详情,发起人可以审核
public class PlayApplyDetailActivity extends BaseActivity{
	/**
	 * Read from the "activityVo" intent extra in initData; header text, pictures, the creator
	 * check and the cancel request all come from it.
	 */
	private ActivityVo activityVo;
	private FinalBitmap finalBitmap;
	/**
	 * Becomes false when the logged-in uid differs from the activity's uid; that choice decides
	 * between the own-status tip and the full review list.
	 */
	private Boolean isCreate = true;
	private String uid;
	private MyApplication application;
	private UserInfoVo userInfoVo;
	private ApplyAdapter applyAdapter;
	
	/**
	 * Replaced by the "applyVoList" intent extra in initData, and shared with ApplyAdapter, which
	 * reads and changes the same list.
	 */
	private List<ApplyVo> applyVoList = new ArrayList<ApplyVo>();

	/**
	 * Set only after a successful approval; both back paths then call setResult(RESULT_OK), so the
	 * caller knows the data changed.
	 */
	private Boolean returnRefresh = false;
	
	//头布局
	@ViewInject(id=R.id.headImg)
	private ImageView headImageView;
	@ViewInject(id=R.id.name)
	private TextView nameTextView;
	@ViewInject(id=R.id.description)
	private EditText descriptionEditText;
	@ViewInject(id=R.id.type)
	private TextView typeTextView;
	@ViewInject(id=R.id.userName)
	private TextView userNameTextView;
	@ViewInject(id=R.id.time)
	private TextView timeTextView;
	@ViewInject(id=R.id.count)
	private TextView countTextView;
	@ViewInject(id=R.id.image_relativelayout)
	private RelativeLayout image_relativelayout;
	@ViewInject(id=R.id.onlyone_image)
	private ImageView onlyone_image;
	@ViewInject(id=R.id.multiple_image)
	private GridView multiple_image;
	
	@ViewInject(id=R.id.applytip)
	private TextView applytipTextView;
	
	@ViewInject(id=R.id.applycancle)
	private Button applycancleButton;
	
	@ViewInject(id=R.id.applylist)
	private ListView listView;
	
	//已通过审核的活动报名总人数
	private int ischkCount;
	
	
	/**
	 * initData runs after setContentView because it writes into the layout's views, and addLisener
	 * runs after it so the cancel button is already set up.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playapplydetail_layout);
		BindView();
		initData();
		addLisener();
		super.baseInit();
	}
	
	/**
	 * Fills the shared DisplayMetrics from the default display; nothing else is bound here.
	 */
	private void BindView(){
		getWindowManager().getDefaultDisplay().getMetrics(
				MyApplication.getDisplayMetrics());
	}
	
	@SuppressLint("SimpleDateFormat")
	private void initData() {
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		// Both extras are read without null checks, so the starting screen must always supply
		// "activityVo" and "applyVoList".
		activityVo = (ActivityVo) getIntent().getSerializableExtra("activityVo");
		applyVoList = (List<ApplyVo>) getIntent().getSerializableExtra("applyVoList");
		
		//是否是活动的发起人
		if(!uid.equals(activityVo.getUid())){
			isCreate = false;
			applycancleButton.setVisibility(View.GONE);
		}
		
		//加载头像,姓名,标题,报名人数
		//加载头像
		String tempString = activityVo.getUserInfo2Vo().getPicAddr();
		// An empty avatar address falls back to the bundled default image instead of starting a
		// load.
		if(TextUtils.isEmpty(tempString)){
			Logger.v("xdyLog.Show", "头像为空,加载默认");
			headImageView.setImageResource(R.drawable.default_avatar);
		}else {
			Logger.v("xdyLog.Show", "头像:"+tempString);
			finalBitmap.display(headImageView, tempString);
		}
		
		//加载姓名
		tempString = activityVo.getTrueName();
		if(TextUtils.isEmpty(tempString)){
			userNameTextView.setText("");
			Logger.v("xdyLog.Show", "姓名为空");
		}else {
			userNameTextView.setText(tempString);
			Logger.v("xdyLog.Show", "姓名:"+tempString);
		}
		
		//加载标题
		tempString = activityVo.getName();
		if(TextUtils.isEmpty(tempString)){
			nameTextView.setText("");
			Logger.v("xdyLog.Show", "标题为空");
		}else {
			nameTextView.setText(tempString);
			Logger.v("xdyLog.Show", "标题:"+tempString);
		}
		
		//加载活动类型
		String typeName = activityVo.getTypeName();
		// An empty type name is shown as "其他" rather than left blank.
		if(TextUtils.isEmpty(typeName)){
			typeTextView.setText("其他");
		}else {
			typeTextView.setText(typeName);
		}
		
		//加载时间
		timeTextView.setText("");
		// The text is cleared first, so a missing time, an unparsable value or a format error all
		// leave the field blank instead of showing stale text.
		CreTimeVo cretimevo = activityVo.getCreateTime();
		if(cretimevo != null){
			tempString = cretimevo.getTime();
			Logger.v("xdyLog.Show", "时间:"+tempString);
			if(!TextUtils.isEmpty(tempString)){
				try {
					// The value is read as epoch milliseconds; "1000" would be one second after
					// the epoch, shown in the device's local time zone.
					long longtime = Long.parseLong(tempString);
					java.util.Date curDate = new java.util.Date(longtime);
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy年MM月dd日 HH:mm:ss");
					String curDateString = formatter.format(curDate);
					timeTextView.setText("发布时间："+curDateString);
					
				} catch (Exception e) {
					e.printStackTrace();
					Logger.v("xdyLog.Show", "时间错误");
				}
			}
		}
		
		//加载报名人数
		tempString = activityVo.getCounts();
		// ischkCount starts from the counts text and is later raised by approvals. If the text
		// isn't a number, say "abc", the view still shows "abc" but the counter starts at 0.
		if(TextUtils.isEmpty(tempString)){
			countTextView.setText("");
			ischkCount = 0;
			Logger.v("xdyLog.Show", "当前报名人数为空");
		}else {
			countTextView.setText(tempString);
			Logger.v("xdyLog.Show", "当前报名人数:"+tempString);
			try {
				ischkCount = Integer.parseInt(tempString);
			} catch (Exception e) {
				ischkCount = 0;
			}
		}
		
		//加载配图
		List<ActivityPicVo> piclist = new ArrayList<ActivityPicVo>(); 
		// The empty list made on the line above is replaced at once, so the size check below runs
		// on whatever getActivityPic returns.
		piclist = activityVo.getActivityPic();
		int size = piclist.size();
		// No pictures clears the single image. The picture container is made visible only in the
		// branches below, and only when at least one usable URL exists.
		if(size <= 0){
			onlyone_image.setImageDrawable(null);
		}else {
			
			//单张图
			if( size == 1){
				// With exactly one picture, an empty furl shows nothing. Otherwise a tap opens
				// PicShowActivity with a one-item list and no "index" extra.
				final String urlString = piclist.get(0).getFurl();
				if(!TextUtils.isEmpty(urlString)){
					Logger.v("xdyLog.Show", "单图,url:"+urlString);
					image_relativelayout.setVisibility(View.VISIBLE);
					onlyone_image.setVisibility(View.VISIBLE);
					finalBitmap.display(onlyone_image, urlString);
					onlyone_image.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							List<String> urllist = new ArrayList<String>();
							urllist.add(urlString);
							Intent intent = new Intent(PlayApplyDetailActivity.this, PicShowActivity.class);
							intent.putExtra("list", (Serializable) urllist);
							PlayApplyDetailActivity.this.startActivity(intent);
						}
					});
				}
			}else {
				//多图
				List<String> urllist = new ArrayList<String>();
				// Empty furl entries are dropped. For example, three pictures with one empty URL
				// give a grid of two, and the grid positions then match the list passed on tap.
				for(int i=0;i<size;i++){
					if(!TextUtils.isEmpty(piclist.get(i).getFurl())){
						urllist.add(piclist.get(i).getFurl());
					}
				}
				if(urllist.size()>0){
					Logger.v("xdyLog.Show", "多图,张数:"+urllist.size());
					image_relativelayout.setVisibility(View.VISIBLE);
					multiple_image.setVisibility(View.VISIBLE);
					MultPhotoAdapter multPhotoAdapter = new MultPhotoAdapter(this, urllist);
					multiple_image.setAdapter(multPhotoAdapter);
					
				}
			}
		}
		
		
		//加载报名人员信息
		if(!isCreate){
			// The tip defaults to "not signed up". The loop replaces it with the first entry whose
			// uid matches the current user; an empty or "0" ischk means pending, and anything else
			// means approved.
			applytipTextView.setVisibility(View.VISIBLE);
			applytipTextView.setText("您还未报名");
			for(ApplyVo applyVo : applyVoList){
				if(uid.equals(applyVo.getUid()) ){
					String ischkString = applyVo.getIschk();
					String vcount = applyVo.getVcount();
					String tip;
					if(TextUtils.isEmpty(ischkString) || "0".equals(ischkString)){
						tip = "您申请的报名信息("+vcount+"人)正在等待审核";
					}else {
						tip = "您申请的报名信息("+vcount+"人)已通过审核";
					}
					applytipTextView.setText(tip);
					break;
				}
			}
		}else {
			// An empty list leaves the tip visible, and applyAdapter stays null; only a row
			// button, which exists only when the adapter is set, can lead to ChkApply using it.
			if(applyVoList.size()>0){
				applytipTextView.setVisibility(View.GONE);
				Logger.v("xdyLog.Show", "报名条数:"+applyVoList.size());
				applyAdapter = new ApplyAdapter(this, applyVoList);
				listView.setAdapter(applyAdapter);
			}else{
				applytipTextView.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * The negative button does nothing, so the dialog just closes. Only the positive button sends
	 * the cancel request.
	 */
	private void addLisener() {
		//取消活动
		applycancleButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				new AlertDialog.Builder(PlayApplyDetailActivity.this)
				.setMessage("确定取消活动?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CancleActivity();
					}
				})
				.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
			}
		});
		
	}
	
	@Override
	protected void initTitle() {
		super.setBtnBack();
		setTitleContent("报名信息");
	}
	@Override
	protected void titleBtnBack() {
		// Applies the same result rule as onKeyDown, so the title-bar back and the hardware back
		// report the same result.
		if(returnRefresh){			
			setResult(Activity.RESULT_OK);
		}
		super.titleBtnBack();
		hideSoftKeyboard();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key sets the result; other keys pass straight through to the base handler.
		if(KeyEvent.KEYCODE_BACK == keyCode && returnRefresh){
			setResult(Activity.RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void titleBtnRight() {
		
	}
	
	/**
	 * Holds the same list object as applyVoList, so setIschk in ChkApply shows up here after
	 * notifyDataSetChanged.
	 */
	class ApplyAdapter extends BaseAdapter {
		private List<ApplyVo> list;
		
		public ApplyAdapter(Context context,List<ApplyVo> list) {
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		
		/**
		 * Removes by equals from the shared list and redraws; the activity's applyVoList field
		 * changes as well, since it is the same list.
		 */
		public void removeObject(ApplyVo t) {
			list.remove(t);
			notifyDataSetChanged();
		}
		
		/**
		 * Recycled rows keep their holder in the view tag, and ApplyViewHolderInit resets them
		 * before binding, because a reused row could still show the previous item's text or
		 * status.
		 */
		@SuppressLint("SimpleDateFormat")
		public View getView(final int position, View convertView, ViewGroup parent) {
			ApplyViewHolder applyviewHolder = null;
			if(convertView != null){			
				applyviewHolder = (ApplyViewHolder) convertView.getTag();
			}else {
				convertView = LayoutInflater.from(PlayApplyDetailActivity.this.getBaseContext()).inflate(R.layout.playapplylist_item, null);
				applyviewHolder = PlayApplyDetailActivity.ApplyViewHolder.getInstance(convertView);
				convertView.setTag(applyviewHolder);
			}
			PlayApplyDetailActivity.ApplyViewHolderInit(applyviewHolder);
			
			ApplyVo  applyVo = list.get(position);

			//报名人
			String nameString = applyVo.getName();
			if(!TextUtils.isEmpty(nameString)){
				applyviewHolder.name.setText(nameString+"("+applyVo.getVcount()+"人)");
			}
			
			//手机
			String phoneString = applyVo.getPhone();
			if(!TextUtils.isEmpty(phoneString)){
				applyviewHolder.phone.setText(phoneString);
			}
			
			//审核
			String ischkString = applyVo.getIschk();
			// Pending (empty or "0") shows the approve button; any other value shows the approved
			// label. The listener captures this row's applyId and position for ChkApply.
			if(TextUtils.isEmpty(ischkString) || "0".equals(ischkString)){
				applyviewHolder.ischkButton.setVisibility(View.VISIBLE);
				applyviewHolder.ischkButton.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						ChkApply(applyVo.getApplyId(),position);
					}
				});
			}else {
				applyviewHolder.ischk.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
		public ApplyVo getItem(int position) {
			return list.get(position);
		}
		
		/**
		 * Every item reports id 0, so ids can't tell rows apart.
		 */
		public long getItemId(int position) {
			return 0;
		}
		
	}
	
	/**
	 * Caches the four row views found by id in playapplylist_item, so getView doesn't look them up
	 * again.
	 */
	static class ApplyViewHolder{
		TextView name,phone,ischk;
		Button ischkButton;
		public static PlayApplyDetailActivity.ApplyViewHolder getInstance(View view) {
			PlayApplyDetailActivity.ApplyViewHolder comviewHolder = new PlayApplyDetailActivity.ApplyViewHolder();
			comviewHolder.name  = (TextView) view.findViewById(R.id.name);
			comviewHolder.phone = (TextView) view.findViewById(R.id.phone);
			comviewHolder.ischk = (TextView) view.findViewById(R.id.ischk);
			comviewHolder.ischkButton = (Button) view.findViewById(R.id.ischkbutton);
			return comviewHolder;
		}
	}
	/**
	 * Blanks the name and phone and hides both the approval label and the approve button; getView
	 * shows just one of those two for each row.
	 */
	public static void ApplyViewHolderInit(PlayApplyDetailActivity.ApplyViewHolder comviewHolder){
		comviewHolder.name.setText("");
		comviewHolder.phone.setText("");
		comviewHolder.ischk.setVisibility(View.GONE);
		comviewHolder.ischkButton.setVisibility(View.GONE);
	}
	
	
	//多图适配器
	class MultPhotoAdapter extends BaseAdapter {
		/**
		 * Holds only non-empty picture URLs, in the order initData kept them.
		 */
		private List<String> urllist;
		
		public MultPhotoAdapter(Context context,List<String> list) {
			this.urllist = list;
		}
		@Override
		public int getCount() {
			return urllist.size();
		}
		
		public Object getItem(int position) {
			return null;
		}
		
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * The ImageView itself is stored as the tag, so a recycled cell skips findViewById and
		 * keeps CENTER_CROP.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ImageView iv;
			if(convertView == null){
				convertView = View.inflate(PlayApplyDetailActivity.this, R.layout.multiplephoto_item, null);
				iv = (ImageView) convertView.findViewById(R.id.ItemImage);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);  
				convertView.setTag(iv);
			}else {
				iv = (ImageView) convertView.getTag();
			}
			// The image is loaded and the click set only when position equals the parent's current
			// child count. Calls where they differ return the cell without starting a new load or
			// setting a listener.
			if(parent.getChildCount() == position){
				String urlString = urllist.get(position);
				
				Logger.v("xdyLog.Show", ""+position+":"+urlString);
				try {
					finalBitmap.display(iv,urlString);	
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The tap passes the whole URL list plus this index, so PicShowActivity can start
				// at the tapped picture.
				final int index = position;
				iv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(PlayApplyDetailActivity.this, PicShowActivity.class);
						intent.putExtra("list", (Serializable) urllist);
						intent.putExtra("index", index);
						PlayApplyDetailActivity.this.startActivity(intent);
					}
				});
			}
			return convertView;
		}
		
	}
	
	/**
	 * Wraps the grid cell's ItemImage view in a holder made by getInstance.
	 */
	static class MultViewHolder{
		ImageView imageView ;
		public static MultViewHolder getInstance(View view){
			MultViewHolder multViewHolder = new MultViewHolder();
			multViewHolder.imageView = (ImageView) view.findViewById(R.id.ItemImage);
			return multViewHolder;
		}
	}
	
	
	//取消活动
	public void CancleActivity(){
		// Checks run in order: network, then storage mounted, then storage available. The first
		// one that fails shows its toast and no request is sent.
		if(!NetworkUtils.isConnected(PlayApplyDetailActivity.this)){
			super.showToast(PlayApplyDetailActivity.this.getResources().getString(R.string.toast_network));
			return;
		}else if(!FileTool.isMounted()){
			super.showToast(PlayApplyDetailActivity.this.getResources().getString(R.string.toast_sdcard_mounted));
			return;
		}else if(!FileTool.isSDCardAvailable()){
			super.showToast(PlayApplyDetailActivity.this.getResources().getString(R.string.toast_sdcard_available));
			return;
		}
		BusinessApi busA = new BusinessApi();
		
		final String activityId = activityVo.getActivityId();
		
		Logger.v("xdyLog.Send", "取消活动uid:"+uid+"  activityId:"+activityId);
		// The callback methods drive the wait dialog: onStart shows it and cannot be dismissed by
		// touching outside, and onSuccess or onFailure closes it.
		busA.cancleActivityAction(uid, activityId, new PanLvApi.ClientAjaxCallback() {
			
			@Override
			public void onStart() {
				super.onStart();
				PlayApplyDetailActivity.this.getWaitDialog().setMessage("处理中,请稍候...");
				Logger.v("xdyLog.Send", "取消活动...");
				PlayApplyDetailActivity.this.getWaitDialog().setCanceledOnTouchOutside(false);
				PlayApplyDetailActivity.this.getWaitDialog().show();
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Logger.v("xdyLog.Rev", "取消活动返回结果:"+t);
				// If the wait dialog is no longer showing when the reply arrives, the reply is
				// ignored: no toast, no result, no finish.
				if(!PlayApplyDetailActivity.this.getWaitDialog().isShowing()){
					return;
				}
				PlayApplyDetailActivity.this.getWaitDialog().cancel();
				// ErrorCode.getData extracts the payload; an empty payload ends here silently once
				// the dialog is closed.
				String data = ErrorCode.getData(PlayApplyDetailActivity.this.getBaseContext(), t);
				if(TextUtils.isEmpty(data)){
					return;
				}
				String revString = null;
				try {
					revString = URLDecoder.decode(data, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
					PlayApplyDetailActivity.this.showToast("数据异常!");
					Logger.v("xdyLog.Error", "获取活动数据异常");
					return;
				}
				
				Logger.v("xdyLog.Rev", "data:"+revString);
				// Only the decoded payload "1" counts as cancelled; the screen then returns
				// RESULT_OK and closes. Any other value shows the failure toast.
				if(!TextUtils.isEmpty(revString) && revString.equals("1")){
					PlayApplyDetailActivity.this.showToast("取消成功");
					PlayApplyDetailActivity.this.setResult(Activity.RESULT_OK);
					PlayApplyDetailActivity.this.finish();
				}else {
					PlayApplyDetailActivity.this.showToast("取消失败,请稍候再试!");
				}
				
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// A transport failure closes the dialog and shows the network toast; the screen
				// stays open.
				super.onFailure(t, strMsg);
				PlayApplyDetailActivity.this.getWaitDialog().cancel();
				PlayApplyDetailActivity.this.showToast("网络堵车，请稍后再试!");
				Logger.v("xdyLog.Rev", "取消活动报名失败");
			}
			
		});
	}
	
	
	
	//审核报名
	public void ChkApply(final String applyId,final int position){
		
		// position is the adapter row that was tapped; the success path writes the new status back
		// to that same item.
		BusinessApi busA = new BusinessApi();
		
		Logger.v("xdyLog.Send", "审核报名uid:"+uid+" applyId:"+applyId);
		busA.auditActivityApplyAction(uid, applyId, new PanLvApi.ClientAjaxCallback() {
			
			@Override
			public void onStart() {
				super.onStart();
				PlayApplyDetailActivity.this.getWaitDialog().setMessage("正在审核...");
				Logger.v("xdyLog.Send", "正在审核...");
				PlayApplyDetailActivity.this.getWaitDialog().setCanceledOnTouchOutside(false);
				PlayApplyDetailActivity.this.getWaitDialog().show();
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				
				// The dialog is closed on every reply, before the payload is checked.
				PlayApplyDetailActivity.this.getWaitDialog().cancel();
				String data = ErrorCode.getData(PlayApplyDetailActivity.this.getBaseContext(), t);
				String desc = ErrorCode.getDesc(t);
				
				if(TextUtils.isEmpty(data)){
					Logger.v("xdyLog.Rev", "data为空");
					return;
				}
				String revString = null;
				try {
					revString = URLDecoder.decode(data, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Logger.v("xdyLog.Rev", "审核结果data:"+revString+"  desc:"+desc);
				
				// An empty payload returns before this point. If decoding fails, revString stays
				// null; that case and "[]" both fall to the timeout toast. Any other non-empty
				// value is either a success ("1") or a failure.
				if(!TextUtils.isEmpty(revString) && !revString.equals("[]")){
					//只有返回的数据为1,表示审核成功,提示
					if(revString.equals("1")){
						// On success the row is marked "1", so after the redraw it shows the
						// approved label instead of the button.
						returnRefresh = true;
						applyAdapter.getItem(position).setIschk("1");
						applyAdapter.notifyDataSetChanged();
						
						
						// Approved people are counted by the application's vcount, not by one per
						// row: with ischkCount 5 and vcount "3" the header shows 8. A non-numeric
						// vcount leaves the count unchanged but still rewrites the header.
						String temp = PlayApplyDetailActivity.this.applyAdapter.getItem(position).getVcount();
						if(!TextUtils.isEmpty(temp)){
							try {
								ischkCount += Integer.parseInt(temp);
							} catch (Exception e) {
							}
							countTextView.setText(ischkCount+"");
						}
						
						// A description returned by the server takes the place of the default
						// success or failure toast text.
						if(TextUtils.isEmpty(desc)){
							PlayApplyDetailActivity.this.showToast("审核成功!");
							Logger.v("xdyLog.Rev", "审核成功");
						}else {
							PlayApplyDetailActivity.this.showToast(desc);
							Logger.v("xdyLog.Rev", "desc:"+desc);
						}
					}else {
						//数据不为1,审核失败,提示
						if(TextUtils.isEmpty(desc)){
							PlayApplyDetailActivity.this.showToast("审核失败!");
							Logger.v("xdyLog.Rev", "报名失败!");
						}else {
							PlayApplyDetailActivity.this.showToast(desc);
							Logger.v("xdyLog.Rev", "desc:"+desc);
						}
					}
					
				}else {
					Toast toast = Toast.makeText(PlayApplyDetailActivity.this, "网络超时,请稍候再试", Toast.LENGTH_LONG);
					toast.show();
				}
				
			}

			// Unlike the success path, a failure changes no row and no count; it only closes the
			// dialog and shows a long toast.
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				PlayApplyDetailActivity.this.getWaitDialog().cancel();
				Toast toast = Toast.makeText(PlayApplyDetailActivity.this, "网络超时,请稍候再试", Toast.LENGTH_LONG);
				toast.show();
				Logger.v("xdyLog.Rev", "审核请求失败"+strMsg);
			}
			
		});
	}
	
	
	
}
