/*
 * Shows one joint-play activity passed in as a TogetherPlayVo, with an auto-advancing picture
 * carousel, and lets the user either pay now or pay on site. onCreate reads the intent extras,
 * binds the views, fills the text from the value object, builds one ImageView per picture and
 * starts a single-thread scheduler that moves the pager every two seconds through a main-thread
 * Handler. Paying now asks the server for a combined payment order and then opens
 * PayMessageActivity. A RESULT_OK from that screen, or a tap on pay on site, closes this screen
 * with RESULT_OK.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.ui.me.order.PayMessageActivity;
import com.renlario.im.app.ui.common.FormatUtil;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ActivityPicVo;
import com.renlario.im.vo.TogetherPlayVo;
import com.renlario.im.vo.UserInfoVo;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalBitmap;

public class TegetherPlayFinishActicity extends BaseActivity {
	private TextView txtUserName,
					 txtContent,
					 txtTime,
					 txtDeadLine,
					 txtTravelTime,
					 txtCost,
					 txtType,
					 txtNum,
					 txtStatus;
	
	private ImageView imgHead;
	
	/**
	 * Order id sent to the server when the combined payment order is requested.
	 */
	private String orderId;
	private Button btnPayIm,btnPaySite;
	private FinalBitmap finalBitmap;
	private TogetherPlayVo activityVo;
	private String userName;
	/**
	 * Participant count as a string; it multiplies the unit cost for the price and is also shown
	 * in the payment body text.
	 */
	private String counts;
	public static final int APPLYREQUEST_CODE  = 21;//报名
	public static final int ALIPAYREQUEST_CODE  = 11;//支付宝
	
	private List<ImageView> imageViews;
	private List<ActivityPicVo> adList;
	private ViewPager adViewPager;
    // 切换当前显示的图片
	private int currentItem = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.together_play_finish_layout);
		
		// The order of the calls below matters: BindView must run before initData and initAdData,
		// which write into the views, and initAdData must run before startAd, because ScrollTask
		// reads imageViews.
		activityVo = (TogetherPlayVo)getIntent().getSerializableExtra("data");
		orderId = getIntent().getStringExtra("orderId");
		userName = getIntent().getStringExtra("userName");
		counts = getIntent().getStringExtra("counts");
		application = (MyApplication)getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		
		BindView();
		baseInit();
		initData();
		initAdData();
		startAd();
		addLisener();
	}
	
	@Override
	protected void titleBtnBack() {
		// The title back button returns the value object under "data", in the same way as the
		// hardware back key.
		Intent intent=new Intent();
		intent.putExtra("data", activityVo);
		setResult(RESULT_OK, intent);
		this.finish();
	}
	
	/**
	 * Back returns activityVo under "data" with RESULT_OK and finishes. The event is then still
	 * passed on to the default handling.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent();
			intent.putExtra("data", activityVo);
			setResult(RESULT_OK, intent);
			finish();
		}
		
		return super.onKeyDown(keyCode, event);	
	}
	
	/**
	 * Copies fields of activityVo into the views and falls back to blank or default text when a
	 * field is empty.
	 */
	private void initData(){
		String tempString="";
		txtContent.setText(activityVo.getActivityName());
		txtCost.setText(activityVo.getCost());
		tempString = activityVo.getHead();
		if(TextUtils.isEmpty(tempString)){
			Logger.v("xdyLog.Show","头像为空,加载默认");
			imgHead.setImageResource(R.drawable.default_avatar);
		}
		else{
			Logger.v("xdyLog.Show","头像:" +tempString );
			finalBitmap.display(imgHead, tempString);
		}
		
		tempString = activityVo.getTrueName();
		if(TextUtils.isEmpty(tempString)){
			Logger.v("xdyLog.Show","姓名为空");
			txtUserName.setText("");
		}
		else{
			Logger.v("xdyLog.Show","姓名:" +tempString );
			txtUserName.setText(tempString);
		}
		
		tempString = activityVo.getActivityName();
		if(TextUtils.isEmpty(tempString)){
			txtContent.setText("");
			Logger.v("xdyLog.Show","标题为空");
		}
		else{
			txtContent.setText(tempString);
			Logger.v("xdyLog.Show","标题:" +tempString );
		}
		
		txtTime.setText("");
	    String str = activityVo.getCreateDate();
	    if(!TextUtils.isEmpty(str)){
			try {
				// Dates arrive as "yyyy-MM-dd hh:mm:ss" and are shown as "yyyy-MM-dd". If parsing
				// fails, the creation date stays blank.
				txtTime.setText(FormatUtil.getDate("yyyy-MM-dd hh:mm:ss", "yyyy-MM-dd", str));
			} catch (Exception e) {
				e.printStackTrace();
				Logger.v("xdyLog.Show","时间错误");
			}
	    }
		
	    txtDeadLine.setText("");
	    if(!TextUtils.isEmpty(activityVo.getEndDate())){
	    	try {
				// If parsing fails, the deadline view stays empty because it was cleared just
				// above. With no end date it shows the label alone.
				txtDeadLine.setText("报名截止日期    "+ FormatUtil.getDate("yyyy-MM-dd hh:mm:ss", "yyyy-MM-dd", activityVo.getEndDate()));
			} catch (Exception e) {
			}
	    }
	    else
			txtDeadLine.setText("报名截止日期    ");
	    
	    txtTravelTime.setText("");
	    if(!TextUtils.isEmpty(activityVo.getActivityDate())){
	    	try {
				txtTravelTime.setText("出行日期\n"+ FormatUtil.getDate("yyyy-MM-dd hh:mm:ss", "yyyy-MM-dd", activityVo.getActivityDate()));
			} catch (Exception e) {
				// If parsing fails, only the travel-date label is shown.
				txtTravelTime.setText("出行日期\n");
			}
	    }
	    
	    String typeName = activityVo.getType();
	    
	    if(TextUtils.isEmpty(typeName)){
	    	txtType.setText("活动类型\n其他");
	    }
	    else{
	    	txtType.setText("活动类型\n" +typeName);
	    }
	    
	    String cost = activityVo.getCost();
	    if(TextUtils.isEmpty(cost)){
	    	txtCost.setText("");
	    }
	    else{
	    	txtCost.setText("￥" +cost);
	    }
	    
	    // The text comes from statusName and the colour from the status code. "1" is green, "4"
	    // blue_bg, "5" gray, and "0", "2" and "3" are red. An empty or unknown code replaces the
	    // text with the error label and uses red, even when statusName was set.
	    String stateString = activityVo.getStatus();
	    String stateName   = activityVo.getStatusName();

	    if(TextUtils.isEmpty(stateName)){
	    	txtStatus.setText("异常");
	    	txtStatus.setBackgroundColor(getResources().getColor(R.color.red));
	    }
	    else{
	    	txtStatus.setText(stateName);
	    }
	    
	    // 按状态设置背景色
	    if(TextUtils.isEmpty(stateString)){
	    	txtStatus.setText("异常");
	    	txtStatus.setBackgroundColor(getResources().getColor(R.color.red));
	    }
	    else if(stateString.equals("0")){
	    	txtStatus.setBackgroundColor(getResources().getColor(R.color.red));
	    }
	    else if(stateString.equals("1")){
	    	txtStatus.setBackgroundColor(getResources().getColor(R.color.green));
	    }
	    else if(stateString.equals("2")){
	    	txtStatus.setBackgroundColor(getResources().getColor(R.color.red));
	    }
	    else if(stateString.equals("3")){
	    	txtStatus.setBackgroundColor(getResources().getColor(R.color.red));
	    }
	    else if(stateString.equals("4")){
	    	txtStatus.setBackgroundColor(getResources().getColor(R.color.blue_bg));
	    }
	    else if(stateString.equals("5")){
	    	txtStatus.setBackgroundColor(getResources().getColor(R.color.gray));
	    }
	    else{
	    	txtStatus.setText("异常");
	    	txtStatus.setBackgroundColor(getResources().getColor(R.color.red));
	    }
	    
	    // Example: totals "10" and partakeNum "3" give two lines, recruiting 10 and 3 signed up.
	    // An empty partakeNum shows 0 signed up, and empty totals shows only recruiting 0.
	    str = activityVo.getTotals();
	    if(TextUtils.isEmpty(str)){
	    	txtNum.setText("召集0人");
	    }
	    else{
	    	tempString = activityVo.getPartakeNum();
	    	if(TextUtils.isEmpty(tempString)){
	    		txtNum.setText("召集" +str +"人" +"\n" +"已报名" +"0" +"人");
	    	}
	    	else{
	    		txtNum.setText("召集" +str +"人" +"\n" +"已报名" +tempString +"人");
	    	}
	    }
	}

	private MyApplication application;

	private String uid;

	private UserInfoVo userInfoVo;

	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * Created on the main thread, so it is bound to the main looper. The background ScrollTask
	 * only changes currentItem and posts here, so setCurrentItem runs on the UI thread.
	 */
	private Handler handler = new Handler() {
	    	@Override
		 public void handleMessage(Message msg) {
		    	adViewPager.setCurrentItem(currentItem);
		    	}
	 };
	 
	 private void addLisener(){
		 btnPayIm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GetPayOrderConAction();
				}
		 });
		 
		 // Pay on site returns RESULT_OK with no data, unlike the back paths, which attach
		 // activityVo.
		 btnPaySite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_OK);
					finish();
				}
		 });
	 }
	 
	 @Override
	protected void initTitle() {
		super.initTitle();
		setBtnBack();
		setTitleContent("我要支付");
	}
	 
	 /**
	  * The adapter and the listener are installed before addDynamicView fills imageViews. The
	  * pages are created from that list later, when the pager lays out.
	  */
	 private void initAdData() {
		 adList = activityVo.getPics();
		 imageViews = new ArrayList<ImageView>();
		 adViewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
		 adViewPager.setOnPageChangeListener(new MyPageChangeListener());// 设置一个监听器，当ViewPager中的页面改变时调用
		 addDynamicView();
	 }
	 private void BindView() {
			adViewPager = (ViewPager) this.findViewById(R.id.vp);
			
			imgHead = (ImageView)this.findViewById(R.id.play_img_head);
			
			txtUserName = (TextView)this.findViewById(
					R.id.play_txt_name);
			txtContent = (TextView)this.findViewById(
					R.id.play_txt_content);
			txtTime = (TextView)this.findViewById(
					R.id.play_txt_time);
			
			txtStatus = (TextView)this.findViewById(
					R.id.play_status);
			
			txtDeadLine = (TextView)this.findViewById(
					R.id.play_txt_deadline);
			
			txtTravelTime = (TextView)this.findViewById(
					R.id.play_txt_travel_time);
			
			txtCost = (TextView)this.findViewById(
					R.id.play_txt_cost2);
			
			txtType = (TextView)this.findViewById(
					R.id.play_txt_type);
			
			txtNum = (TextView)this.findViewById(
					R.id.play_txt_num);
			
			adViewPager = (ViewPager) this.findViewById(R.id.vp);
			btnPayIm =(Button)this.findViewById(R.id.btn_pay_immediately);
			btnPaySite = (Button)this.findViewById(R.id.btn_pay_site);
			// The pager is sized to the screen width minus 5 px, at a 5:3 ratio using integer
			// division. For example, a width of 1080 gives 1075 × 645, since 1075/5 = 215 and
			// 215*3 = 645.
			ViewGroup.LayoutParams params = adViewPager.getLayoutParams();
			params.width = getResources().getDisplayMetrics().widthPixels-5;
			params.height = (params.width/5*3);
			adViewPager.setLayoutParams(params);
		}


    /**
     * Builds the page views in the same order as adList. An empty list gets one placeholder image,
     * so imageViews always holds at least one view. Pictures with an empty furl also use the
     * placeholder.
     */
    private void addDynamicView() {
    	if(adList.size() <= 0){
    		ImageView imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.u2252);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(imageView);
    	}
    	else{
    		for (int i = 0; i < adList.size(); i++) {
    			ImageView imageView = new ImageView(this);
    			if(TextUtils.isEmpty(adList.get(i).getFurl())){
    				imageView.setImageResource(R.drawable.u2252);
        		}
        		else{
        			finalBitmap.display(imageView, adList.get(i).getFurl());
        		}
    			
    			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    			imageViews.add(imageView);
    		}
    	}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
    
    private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return adList.size();
		}

		/**
		 * Adds the prebuilt ImageView for this position and returns it. The view is the page key,
		 * which is why isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView iv = imageViews.get(position);
			iv.setFocusable(false);
			((ViewPager) container).addView(iv);
			
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			return iv;
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returning null means the pager saves no page state of its own.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
    	private int oldPosition =0;
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		/**
		 * Stores the page the user swiped to, so the next automatic step continues from there.
		 */
		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			ActivityPicVo picVo = adList.get(position);

			oldPosition = position;
		}
	}
    
    private class ScrollTask implements Runnable {
        
        @Override
        public void run() {
            synchronized (adViewPager) {  
            	
                // Advances one page and wraps around. For example, with 3 images and currentItem
                // 2, (2+1)%3 gives 0, the first page.
                currentItem = (currentItem + 1) % imageViews.size();  
                handler.obtainMessage().sendToTarget();
            }
        }
    }
    
    private void startAd() {
        // First tick after 1 second, then every 2 seconds, on one background thread.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // 当Activity显示出来后，每两秒钟切换一次图片显示  
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2,
                TimeUnit.SECONDS);
    }
    
  @Override  
    protected void onStop() {  
        // shutdown stops further runs of the periodic carousel task once the screen is no longer
        // visible.
        super.onStop();
        // 当Activity不可见的时候停止切换  
        scheduledExecutorService.shutdown();  
    }
    
    /**
	 * 获取合并支付单号支付订单编号, 执行获取合并支付订单编号成功后,发送支付宝支付请求
	 */
	public void GetPayOrderConAction() {
		// Does nothing when checkNetWork reports no network.
		if(checkNetWork() ==false)return;
		
		NewBusinessApi busA = new NewBusinessApi();
		busA.getPayOrderConAction(getUserInfoVo().getUid(),"2","1",orderId, new PanLvApi.ClientAjaxCallback(){

			@Override
			public void onStart() {		
				super.onStart();
				// The wait dialog ignores taps outside it. It is closed in both onSuccess and
				// onFailure.
				getWaitDialog().setMessage("获取中...");
				Logger.v("xdyLog.Send","获取订单号...");		
				getWaitDialog().setCanceledOnTouchOutside(false);
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getWaitDialog().cancel();
				Logger.v("xdyLog.Rev","获取合并支付订单ID:" + t);
				
				// The payload and the description are pulled out of the raw response by ErrorCode.
				// If the payload is empty, the method ends with no message beyond closing the
				// dialog.
				String data = ErrorCode.getData(getBaseContext(),t);
				String desc = ErrorCode.getDesc(t);
				
				String orderConId="";
				String alipayrenmsgurl = "";
				String status = "";
				
				if(TextUtils.isEmpty(data)==false){
					try{
						// The payload is URL-encoded UTF-8. If decoding fails, a data-error toast
						// is shown and the method stops.
						data = URLDecoder.decode(data, "utf-8");
					}
					catch(Exception ex){
						ex.printStackTrace();
						showToast("数据异常!");
						Logger.v("xdyLog.Error","获取合并支付订单ID异常");
						return;
					}
					
					if(TextUtils.isEmpty(data) || data.equals("[]") || data.equals("0")){
						showToast("数据异常1!");
						Logger.v("xdyLog.Error","获取合并支付订单ID异常");
					}
					else{
						Logger.v("xdyLog.Rev","data:" +data );
						
						JSONObject jsonObject = JSON.parseObject(data);
						
						// The status is checked only when present and non-empty. A non-empty
						// description is shown instead of the status messages. Statuses "1", "2"
						// and "3" each show a specific toast and stop. Any other status falls
						// through to read the order fields.
						if(jsonObject.containsKey("status")){
							status = jsonObject.getString("status");
							if(TextUtils.isEmpty(status)==false){
								if(TextUtils.isEmpty(desc)){
									if(status.equals("1")){
										showToast("存在已支付的选项!");
										return;
									}
									else if(status.equals("2")){
										showToast("选项中存在待支付项,请到待付款订单中支付或者取消");
										return;
									}
									else if(status.equals("3")){
										showToast("选项中存在其他用户待付订单");
										return;
									}
								}
								else{
									showToast(desc);
									return;
								}
							}
						}
						
						orderConId = jsonObject.getString("orderConId");
						alipayrenmsgurl = jsonObject.getString("alipayrenmsgurl");
						
						// Both orderConId and alipayrenmsgurl must be non-empty before the payment
						// screen is opened.
						if(TextUtils.isEmpty(orderConId)){
							showToast("数据异常2!");
							Logger.v("xdyLog.Rev","orderConId为空");
							return;
						}
						else if(TextUtils.isEmpty(alipayrenmsgurl)){
							showToast("数据异常3!");
							Logger.v("xdyLog.Rev","alipayrenmsgurl为空");
							return;
						}
						
						// The cost and counts must be integer strings, because Integer.parseInt
						// throws NumberFormatException otherwise. Example: cost "50" and counts
						// "2" give a price of "100".
						int cost = Integer.parseInt(activityVo.getCost());
						int icounts = Integer.parseInt(counts);
						
						Intent intent = new Intent(TegetherPlayFinishActicity.this, PayMessageActivity.class);
		                intent.putExtra("subject", activityVo.getActivityName());
		                intent.putExtra("body", "一起玩(" +userName +"(" + counts +"人))" );
		                intent.putExtra("price", cost*icounts +"");
		                intent.putExtra("orderConId", orderConId);
		                intent.putExtra("alipayrenmsgurl", alipayrenmsgurl);
		                
		                // The result comes back in onActivityResult under ALIPAYREQUEST_CODE.
		                startActivityForResult(intent, ALIPAYREQUEST_CODE);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {	
				super.onFailure(t, strMsg);
				getWaitDialog().cancel();
				showToast("网络堵车，请稍后再试!");
				Logger.v("xdyLog.Rev","获取合并支付订单ID");			
			}
		});		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the payment screen closes this screen with RESULT_OK. Any other
		// result leaves it open so the user can try again.
		if(RESULT_OK == resultCode && requestCode==ALIPAYREQUEST_CODE){
			setResult(RESULT_OK);
			finish();
		}
	}
}
