/*
 * Shows a student's growth history for a date range as a list of dated entries, each either a text
 * note or an image with a name. onCreate takes sid from the locally stored StudentVo rows, then
 * getNetworkAlbum sends uid, sid and the start and end extras to BusinessApi.growHistoryAction.
 * The reply payload is URL-decoded and handed to showAlbum, which refills albumList and binds a
 * MyAdapter over that same list. Tapping a row opens WorkShowActivity with the whole list and the
 * tapped entry's index.
 */
package com.renlario.im.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.WorksVo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

public class GrowthHistoryDetailsActivity extends BaseActivity {
   
	/**
	 * 作品展示请求码
	 */
	private static final int REQUEST = 15;
	/**
	 * 成长历史作品列表
	 */
	 List<WorksVo> albumList ;
	/**
	 * 成长历史列表
	 */
	ListView listView=null;
	
	/**成长历史列表适配器*/
	MyAdapter listAdapter;
	
	ArrayList<String> listString;
	
	/**
	 * 主界面数据库 返回数据
	 */
	private FinalDb stDB;
	
	/**
	 * 主界面全局变量
	 */
	private MyApplication application;

	viewHolder2 holder2=null;
	
	/**
	 * Student id sent with the history request; set in onCreate from the stored students and left
	 * null when none are stored.
	 */
	String sid;
	String type = null;
	
	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent(getResources().getString(R.string.growth_record_growth_history_tag));
		application = (MyApplication) getApplication();
		application.getUserInfoVo();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.growth_history_details);
		baseInit();
		listView = (ListView) findViewById(R.id.listView);
		stDB = getFinalDb();
		
		// Each pass overwrites sid, so with several stored students the last one in findAll's
		// order is the one used.
		final List<StudentVo> students = stDB.findAll(StudentVo.class);
		for (int i = 0; i < students.size(); i++) {

			sid = students.get(i).getSid();
			System.out.println("sid------" + sid);
		}
	
		// albumList must exist before the request starts, since showAlbum clears and refills it
		// and the click listener looks entries up in it.
		albumList=new ArrayList<WorksVo>();
		getNetworkAlbum();
	
		OnClick();
		
		
	}

	
		private void OnClick() {
			// 为ListView关联点击监听器
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> adapterview, View view,
						int postion, long i) {
					// The adapter wraps albumList itself, so the entry at this position is an
					// element of albumList and indexOf yields an index of it, passed as photoindex
					// together with the full list.
					WorksVo worksVo= (WorksVo)listAdapter.getItem(postion);
					int photoindex = albumList.indexOf(worksVo);
					
					Intent intent = new Intent(GrowthHistoryDetailsActivity.this,WorkShowActivity.class);
					intent.putExtra("worksName", worksVo.getName());
					// The list travels as a Serializable extra, so every WorksVo element must
					// itself be serializable when the Intent is written.
					intent.putExtra("worksList", (Serializable)albumList);
					intent.putExtra("photoindex", photoindex);
					startActivityForResult(intent, REQUEST);
							
				}
			});
	
	}

		/**
		 * 请求获取成长内容
		 */
		private void getNetworkAlbum(){
			// The request is sent only when the network is connected and external storage is both
			// mounted and available; each failed check shows its own toast and nothing is sent.
			if (NetworkUtils.isConnected(this)) {
				if (FileTool.isMounted()) {
					if (FileTool.isSDCardAvailable()) {
						// 请求成长历史
						BusinessApi busA = new BusinessApi();
						String uid = getUserInfoVo().getUid();
						
						Log.v("成长历史中的Sid", String.valueOf(sid));
						// The start and end values come from the launching Intent, so getExtras()
						// must be non-null or this call throws NullPointerException.
						busA.growHistoryAction(uid, sid,getIntent().getExtras().getString("start"),  getIntent().getExtras().getString("end"), "0","20", new PanLvApi.ClientAjaxCallback() {
									@Override
									public void onStart() {

										super.onStart();
										getWaitDialog().setMessage("正在获取成长历史......");
										getWaitDialog().show();

									}

									@Override
									public void onSuccess(String t) {
										super.onSuccess(t);
										
										// The wait dialog from onStart is dismissed before
										// parsing, so it closes even when the payload is empty or
										// decoding fails.
										getWaitDialog().dismiss();
										String data = ErrorCode.getData(t);
										Log.v("成长历史的data=====", String.valueOf(data));
										
										// A null or empty payload leaves the list untouched;
										// otherwise it is URL-decoded as UTF-8, turning %XX
										// escapes and '+' back into characters, before JSON
										// parsing.
										if(data != null && !"".equals(data)){
											try {
												String data1=URLDecoder.decode(data, "utf-8");
												Log.v("成长历史data1", data1);
												
												showAlbum(data1);
												
											} catch (UnsupportedEncodingException e) {
												
												e.printStackTrace();
											}
										}

									}

									@Override
									public void onFailure(Throwable t, String strMsg) {
										super.onFailure(t, strMsg);

										getWaitDialog().setMessage("获取成长历史失败......");
										getWaitDialog().dismiss();

									}
								
								});
						
					}else {
						showToast(getResources().getString(R.string.toast_sdcard_available));
					}
				} else {
					showToast(getResources().getString(R.string.toast_sdcard_mounted));
				}
			} else {
				showToast(getResources().getString(R.string.toast_network));
			}	
		
		}

	
	
	@Override
	protected void baseInit() {

		super.baseInit();

	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

/**
 * Parses data as a JSON array of WorksVo. A non-empty array replaces albumList's contents and a
 * new MyAdapter is bound over albumList; an empty array leaves list and adapter as they were and
 * only prepares the no-albums prompt text.
 */
private void showAlbum(String data){
		
		
		List<WorksVo> List1=null;
		List1=JSON.parseArray(data, WorksVo.class);
		
		if(!List1.isEmpty()){
			
			albumList.clear();
			for(int i = 0; i < List1.size(); i++)
			{
				
				albumList.add(List1.get(i));
	
			}
			 
		   	listAdapter=new MyAdapter(albumList,this);
		   	
			
		   	listView.setAdapter(listAdapter);
		}else{
			 
			
			View promptView = LayoutInflater.from(this).inflate(
					R.layout.album_prompt, null);
			TextView albumsNo = (TextView) promptView
					.findViewById(R.id.albums_txt);
			albumsNo.setVisibility(View.VISIBLE);
			albumsNo.setText(R.string.friend_album_no);
		}
		
		
	}

/**
 * Displays one fixed remote image in imageView through finalBitmap; the context argument is not
 * read.
 */
protected void showPhotoInfo(Context context, ImageView imageView,
		FinalBitmap finalBitmap) {

	finalBitmap.display(imageView,
			"http://ww3.sinaimg.cn/mw600/814495e4jw1dm3s9vsxo6j.jpg");
}

		/**
		 * Binds WorksVo entries to two row layouts: type "9" entries use R.layout.list with day,
		 * month and the entry's val text, all others use R.layout.list2 with day, month, name and
		 * the image at getUrl.
		 */
		class MyAdapter extends BaseAdapter {
			
			List<WorksVo> albumList;
			Context mContext;
			LayoutInflater inflater;
			LinearLayout linearLayout = null;
			private FinalBitmap finalBitmap;
			TextView tex;

			final int VIEW_TYPE = 2;
			final int TYPE_1 = 0;
			final int TYPE_2 = 1;
	
	
			public MyAdapter(List<WorksVo> albumList,Context context){
				this.albumList = albumList;
				mContext = context;
				inflater = LayoutInflater.from(mContext);
				// One FinalBitmap per adapter loads every row image.
				finalBitmap = FinalFactory.createFinalAlbumBitmap(context);
			}
			@Override
			public int getCount() {
				
				return albumList.size();
			}
			
           @Override
			public int getItemViewType(int position) {	
				// Maps the entry's type to a row kind: "9" gives TYPE_1 (0), anything else TYPE_2
				// (1); getType() must not return null. Both values stay within 0 to
				// getViewTypeCount()-1, as ListView requires.
				return albumList.get(position).getType().equals("9")?TYPE_1:TYPE_2;
			}
			@Override
			public int getViewTypeCount() {
				// Declaring two view types makes ListView recycle rows per type, so a non-null
				// converView always matches the type of this position and the tag casts below
				// hold.
				return VIEW_TYPE;
			}
			@Override
			public Object getItem(int position) {
				
			
				return albumList.get(position);
			}

			@Override
			public long getItemId(int position) {
				
				// The id is simply the position.
				return position;
			}

			@Override
			public View getView(final int position, View converView, ViewGroup parent) {	
				
				viewHolder1 holder1 =null;
				viewHolder2 holder2 =null;
			
				int type = getItemViewType(position);
				WorksVo work =  albumList.get(position);
			
				// A fresh row is inflated with parent for its layout params but not attached, and
				// its holder is stored as the tag so recycled rows skip the findViewById lookups.
				if(converView == null){
					switch(type){
					
					case TYPE_1:					
							converView = inflater.inflate(R.layout.list, parent,false);
							holder1 =new viewHolder1();
							holder1.textView11 = (TextView) converView.findViewById(R.id.sns_day);
							holder1.textView12 = (TextView) converView.findViewById(R.id.sns_month);
							holder1.textView13 = (TextView) converView.findViewById(R.id.lis_tv_3);
							
							converView.setTag(holder1);
							
						
						break;
					case TYPE_2:
							converView = inflater.inflate(R.layout.list2, parent,false);
							holder2 =new viewHolder2();
							holder2.textView21 = (TextView) converView.findViewById(R.id.sns_day);
							holder2.textView22 = (TextView) converView.findViewById(R.id.sns_month);
							holder2.imageView = (ImageView) converView.findViewById(R.id.lis_image);
							holder2.textView23 = (TextView) converView.findViewById(R.id.lis_tv_23);
							
							converView.setTag(holder2);
							
						break;
					}
					
				}else{
					switch(type){
					case TYPE_1:
						holder1 = (viewHolder1) converView.getTag();
						break;
					case TYPE_2:
						holder2 = (viewHolder2) converView.getTag();
						break;
					
					}
					
					
				}
				switch(type){
				  case TYPE_1:
					     
					     String time0 = work.getUpdateTime();
					     String month="";
					     String day="";
					     // updateTime must have at least 8 characters; characters 4-5 are taken as
					     // month and 6-7 as day, e.g. "20140315" gives day "15" and month shown as
					     // "03月".
					     month=time0.substring(4,6);
					     day=time0.substring(6,8);
					   
					     holder1.textView11.setText(day);
						holder1.textView12.setText(month+"月");
					
						holder1.textView13.setText(work.getVal());

					  break;
				  case TYPE_2:
					
			
					  String time1 = work.getUpdateTime();
					  String month1="";
					  String day1="";
					  month1=time1.substring(4,6);
					  day1=time1.substring(6,8);
					  
						holder2.textView21.setText(day1);
						holder2.textView22.setText(month1+"月");
						holder2.textView23.setText(work.getName());
					    // Image loading for the row is handed to finalBitmap with the entry's URL.
					    finalBitmap.display(holder2.imageView, albumList.get(position).getUrl());
						
		
					  
				}

				return converView;
			}
		}
	
		class viewHolder1{	
			TextView textView11,textView12,textView13;
		
		}
		
		class viewHolder2{
			TextView textView21,textView22,textView23;
			ImageView imageView;
		
		}
}
