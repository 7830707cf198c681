package com.renlario.im.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.ArrayAjaxCallback;
import com.renlario.im.app.api.BaseClientAjaxCallback;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.ui.common.FormatUtil;
import com.renlario.im.MyApplication;
import com.renlario.im.command.DensityUtil;
import com.torvalio.common.ToastUtil;
import com.renlario.im.vo.GovNoticeVo;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class GovNoticeActivity extends BaseActivity {
	
	public static final String GovTitle="GovTitle";
	public static final String GovTitleValue1 = "\u653f\u52a1\u4fe1\u606f";
	public static final String GovTitleValue2 = "\u653f\u7b56\u516c\u544a";
	public static final String GovType="GovType";
	
	@ViewInject(id=R.id.class_moving_list) private XListView lstvw;
	private GovNoticeAdapter govNoticeAdapter;
	private String type;
	private GovReceiver receiver;
	private String tag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_interactive_main);
		baseInit();
		registerReceiver();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		setBtnBack();
		Intent intent = getIntent();
		String title = intent.getStringExtra(GovTitle);
		type = intent.getStringExtra(GovType);
		// only this account may write notices
		if(((MyApplication)getApplication()).getUserInfoVo().getLoginname().equals("10000000000")
				&& !TextUtils.isEmpty(type) && type.equals("3")){
			setTitleRightBackgound(R.drawable.title_write);
		}
		setTitleContent("\u653f\u52a1");
		
		int len = title.length() - 2;
		if(len > 0){
			tag = title.substring(len);
		}
		
		setTitleContent(title);
		lstvw.setPullLoadEnable(true);
		lstvw.setPullRefreshEnable(true);
		lstvw.setDividerHeight(DensityUtil.dip2px(this, 7));
		govNoticeAdapter = new GovNoticeAdapter(this,type,lstvw);
		lstvw.setAdapter(govNoticeAdapter);
		lstvw.setOnItemClickListener(govNoticeAdapter);
		lstvw.setXListViewListener(govNoticeAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		govNoticeAdapter.updateItemStatus();
	}
	
	private void registerReceiver(){
		receiver = new GovReceiver();
		IntentFilter filter = new IntentFilter("intent.action.ACTION_GOV");
		registerReceiver(receiver, filter);
	}
	
	@Override
	public void finish() {
		unregisterReceiver(receiver);
		
		String sql = String.format("update tb_gov set status='%s' " +
				"where status='%s' and infoType in (%s,%s)",
				"READ","UNREAD",sqlNumber(type),sqlText(type));
		getFinalDb().execSql(sql);
		
		getNotificationManager().cancelAll();
		super.finish();
		overridePendingTransition(R.anim.push_left_to_right, R.anim.exit_left_to_right);
	}
	
	protected void titleBtnRight() {
		super.titleBtnRight();
		GovWriteActivity.go(this, type);
	}
	
	private static String sqlText(Object value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	
	private static String sqlNumber(Object value) {
		if(value == null){
			return "null";
		}
		String s = String.valueOf(value);
		return s.matches("-?\\d+") ? s : sqlText(s);
	}
	
	private class GovNoticeAdapter extends ObjectBaseAdapter<GovNoticeVo> implements AdapterView.OnItemClickListener, XListView.IXListViewListener{

		private BaseActivity context;
		private FinalBitmap finalBitmap;
		private LayoutInflater inflater;
		private BusinessApi businessApi;
		private BaseClientAjaxCallback callback;
		private String type;
		private String startDate;
		private String endDate;
		private boolean isRefresh;
		private int logoWidth;
		private int logoHeight;
		
		public GovNoticeAdapter(BaseActivity context,String type,XListView lstvw) {
			logoWidth = context.getResources().getDisplayMetrics().widthPixels -
					context.getResources().getDimensionPixelSize(R.dimen.adapter_gov_notice_bg_margin_left)*2 - 
					context.getResources().getDimensionPixelSize(R.dimen.adapter_gov_notice_margin_left)*2;
			logoHeight = logoWidth/2;
			
			this.type = type;
			this.context = context;
			inflater = LayoutInflater.from(context);
			finalBitmap = FinalFactory.createFinalBitmap(context);
			businessApi = new BusinessApi();
			callback = new ArrayAjaxCallback<GovNoticeVo>(context,GovNoticeVo.class,true) {
				@Override
				public void onStart() {
					super.onStart();
					context.getWaitDialog().setMessage("正在获取数据...");
					context.getWaitDialog().show();
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					context.getWaitDialog().dismiss();
					lstvw.stopRefresh();
					isRefresh = false;
				}

				@Override
				public void onResult(List<GovNoticeVo> t) {
					super.onResult(t);
					context.getWaitDialog().dismiss();
					lstvw.stopRefresh();
					isRefresh = false;
					if(t == null || t.isEmpty()){
						return ;
					}
					lstvw.setPullLoadEnable(true);
					lstvw.setRefreshTime(FormatUtil.getDate("yyyyMMddHHmmss", "yyyy/MM/dd HH:mm:ss", endDate));
					preferences.edit().putString(STARTDATE, endDate).commit();
					startDate = endDate;
					for(GovNoticeVo govNoticeVo : t){
						try {
							JSONObject obj = new JSONObject(govNoticeVo.getCreTime());
							long time = obj.optLong("time", System.currentTimeMillis());
							govNoticeVo.setCreTime(time+"");
							govNoticeVo.setTime(FormatUtil.longToDate(time, "yyyy-MM-dd"));
							govNoticeVo.setStatus("READ");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						String sql = String.format("infoId in (%s,%s)", 
								sqlNumber(govNoticeVo.getInfoId()),sqlText(govNoticeVo.getInfoId()));
						try{
							List<GovNoticeVo> vos = context.getFinalDb().findAllByWhere(GovNoticeVo.class, sql);
							if(vos != null){
								if(vos.size() > 1){
									context.getFinalDb().deleteByWhere(GovNoticeVo.class, sql);
									context.getFinalDb().save(govNoticeVo);
								}else if(vos.size() == 0){
									context.getFinalDb().save(govNoticeVo);
								}
							}
						}catch(Exception e){
							context.getFinalDb().save(govNoticeVo);
						}
					}
					removeAll();
					onLoadMore();
				}
			};
			
			updateStatusCallback = new BaseClientAjaxCallback(context,true){
				@Override
				public void onFinish(String t) {
					if("1".equals(t)){
						GovNoticeVo vo = getItem(selPos);
						vo.setLoginName("1");
						String sql = String.format("update tb_gov set loginName='1' where infoId=%s;", sqlText(vo.getInfoId()));
						context.getFinalDb().execSql(sql);
						notifyDataSetChanged();
					}
					
					if(!"0".equals(t)){
						selPos = -1;
					}
				}
			};
			
			preferences = context.getSharedPreferences(context.getUserInfoVo().getUid()+"_gov_"+type, Context.MODE_PRIVATE);
			endDate = FormatUtil.getDate("yyyyMMddHHmmss");
			startDate = preferences.getString(STARTDATE, null);
			if(startDate != null){
				lstvw.setRefreshTime(FormatUtil.getDate("yyyyMMddHHmmss", "yyyy/MM/dd HH:mm:ss", startDate));
			}
			
			onLoadMore();
			if(getCount() == 0){
				onRefresh();
			}
		}
		
		@Override
		public void addList(List<GovNoticeVo> lists) {
			this.lists.addAll(lists);
			notifyDataSetChanged();
		}
		
		public void removeAll(){
			lists.clear();
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler hodler;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.adapter_gov_notice, parent,false);
				hodler = new ViewHodler(convertView);
				convertView.setTag(hodler);
			}else{
				hodler = (ViewHodler) convertView.getTag();
			}
			GovNoticeVo vo = getItem(position);
			if("UNREAD".equals(vo.getStatus())){
				hodler.rltv_bg.setBackgroundResource(R.drawable.red_bg);
			}else{
				hodler.rltv_bg.setBackgroundResource(R.drawable.yellow_bg);
			}
			
			String topic = vo.getTopic();
			if(topic != null && "null".equals(topic)){
				topic=topic.replace("null", "");
			}
			hodler.txtvw_gov_title.setText(topic);
			hodler.txtvw_gov_time.setText(vo.getTime());
			String from;
			if(TextUtils.isEmpty(vo.getCreater())){
				from=vo.getSy_username();
			}else{
				from=vo.getCreater();
			}
			if(from !=null && !"null".equals(from)){
				hodler.txtvw_gov_from.setText(from);
			}else{
				hodler.txtvw_gov_from.setText("");
			}
			
			if(!TextUtils.isEmpty(vo.getCoverurl()) && !"null".equals(vo.getCoverurl())){
				hodler.imgvw_gov_logo.setVisibility(View.VISIBLE);
				finalBitmap.display(hodler.imgvw_gov_logo, vo.getCoverurl());
			}else{
				hodler.imgvw_gov_logo.setVisibility(View.GONE);
			}
			
			if(TextUtils.isEmpty(vo.getTips()) || "null".equals(vo.getTips())){
				hodler.txtvw_gov_tips.setVisibility(View.GONE);
			}else{
				hodler.txtvw_gov_tips.setVisibility(View.VISIBLE);
				hodler.txtvw_gov_tips.setText(vo.getTips());
			}
			
			if(vo.getIsNeedReback() == 1){
				hodler.imgvw_gov_status.setVisibility(View.VISIBLE);
				if(TextUtils.isEmpty(vo.getLoginName()) || "null".equals(vo.getLoginName())){
					hodler.imgvw_gov_status.setImageResource(R.drawable.notice_status_unread);
				}else{
					hodler.imgvw_gov_status.setImageResource(R.drawable.notice_status_read);
				}
			}else{
				hodler.imgvw_gov_status.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			GovNoticeVo vo = getItem(position-1);
			vo.setStatus("READ");
			
			setStatusPos(position);
			
			if(tag == null){
				WebViewActivity.goWebView(context, vo.getContents(), "详情",null,1);
			}else{
				WebViewActivity.goWebView(context, vo.getContents(),tag+"详情",null,1);
			}
			try{
				String sql = String.format("update tb_gov set status=%s where infoId in (%s,%s);", 
						sqlText(vo.getStatus()),sqlNumber(vo.getInfoId()),sqlText(vo.getInfoId()));
				context.getFinalDb().execSql(sql);
			}catch(Exception e){}
			notifyDataSetChanged();
		}
		
		class ViewHodler{
			RelativeLayout rltv_bg;
			ImageView imgvw_gov_status;
			TextView txtvw_gov_title;
			TextView txtvw_gov_time;
			TextView txtvw_gov_from;
			ImageView imgvw_gov_logo;
			TextView txtvw_gov_tips;
		
			public ViewHodler(View v) {
				rltv_bg = (RelativeLayout)v.findViewById(R.id.rltv_bg);
				imgvw_gov_status = (ImageView)v.findViewById(R.id.imgvw_gov_status);
				txtvw_gov_title = (TextView)v.findViewById(R.id.txtvw_gov_title);
				txtvw_gov_time = (TextView)v.findViewById(R.id.txtvw_gov_time);
				txtvw_gov_from = (TextView)v.findViewById(R.id.txtvw_gov_from);
				imgvw_gov_logo = (ImageView)v.findViewById(R.id.imgvw_gov_logo);
				txtvw_gov_tips = (TextView)v.findViewById(R.id.txtvw_gov_tips);
				
				ViewGroup.LayoutParams params = imgvw_gov_logo.getLayoutParams();
				params.height = logoHeight;
			}
		}

		protected static final long MINUTES = 1*60*1000L;
		private static final int PAGECOUNT = 10;
		private static final int PULLPAGECOUNT = 1000;
		private static final String STARTDATE = "STARTDATE";
		private SharedPreferences preferences;
		private int selPos = -1;
		private BaseClientAjaxCallback updateStatusCallback;

		protected void setStatusPos(int position) {
			GovNoticeVo vo = getItem(position-1);
			if(vo.getIsNeedReback() == 1 && 
					(TextUtils.isEmpty(vo.getLoginName()) || "null".equals(vo.getLoginName())) ){
				selPos = position-1;
			}
		}
		
		public void updateItemStatus(){
			if(selPos != -1){
				businessApi.getMsgBack(context.getUserInfoVo().getUid(), 
						getItem(selPos).getInfoId(), updateStatusCallback);
			}
		}
		
		@Override
		public void onRefresh() {
			long updatTime;
			String time = lstvw.getRefreshTime();
			if(TextUtils.isEmpty(time)){
				updatTime = 0;
			}else{
				updatTime = FormatUtil.getDate("yyyy/MM/dd HH:mm:ss",time);
			}
			long now = System.currentTimeMillis();
			long lDate = now - updatTime;
			if(lDate > MINUTES){
				endDate = FormatUtil.getDate("yyyyMMddHHmmss");
				isRefresh = true;
				businessApi.getNoticeHis(context.getUserInfoVo().getUid(), null, null, type, 
						context.getUserInfoVo().getType(), startDate, endDate, 0, PULLPAGECOUNT, callback);
			}else{
				lstvw.stopRefresh();
				ToastUtil.showLongTime(context, "太频繁同步数据，一分钟后重试！");
			}
		}

		@Override
		public void onLoadMore() {
			if(isRefresh){
				lstvw.stopLoadMore();
				ToastUtil.showLongTime(context, "正在同步数据请稍候重试！");
				return ;
			}
			try{
				String sql = String.format("select * from tb_gov where infoType in(%s,%s) order by infoId desc limit %s,%s", 
						sqlNumber(type),sqlText(type),getCount(),PAGECOUNT);
				List<GovNoticeVo> vos = context.getFinalDb().findAllBySql(GovNoticeVo.class,sql);
				addList(vos);
				lstvw.stopLoadMore();
				if(vos.size() < PAGECOUNT){
					lstvw.setPullLoadEnable(false);
				}
			}catch(Exception e){}
		}
	}
	
	
	private class GovReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			GovNoticeVo vo =(GovNoticeVo) intent.getSerializableExtra("intent.action.DATA_GOV");
			if(vo != null && type != null && 
					type.equals(vo.getInfoType()+"")){
				govNoticeAdapter.addObject(vo);
			}
		}
		
	}
}
