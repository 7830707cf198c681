/*
 * Shows the experts returned by BusinessApi.expertListAction for category "3" in a list, and opens
 * ExpertQAActivity with the tapped expert and tag "3". onCreate reads the uid and finds the list;
 * baseInit then attaches the adapter and click listener, and getExperList fetches the data. The
 * response passes through ErrorCode.getData and URL decoding, then is parsed into ExpertVo objects
 * that replace the adapter's contents.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.vo.ExpertVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PreSchoolEducationActivity extends BaseActivity {
	private MyAdapter listAdapter;
	private ListView listView;
	private MyApplication application;
	private String uid;
	private UserInfoVo	userInfoVo;
	
	@Override
	protected void initTitle() {		
		setTitleContent("幼儿教育");
		setBtnBack();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_layout);
		application = (MyApplication)getApplication();
		userInfoVo = application.getUserInfoVo();
		uid=userInfoVo.getUid();
		// The list must be found before baseInit, which sets its adapter.
		listView=(ListView)findViewById(R.id.lvContact);
		
		baseInit();		
		getExperList();
	}
	
	@Override
	protected void baseInit() {
		super.baseInit();		
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new ListItemOnClick());		
	}
	
	private void getExperList() {
		BusinessApi busA = new BusinessApi();
		busA.expertListAction(uid,"3", new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				
				String data = ErrorCode.getData(getBaseContext(), t);
				
				// null, an empty JSON array "[]" and "0" all leave the list unchanged.
				if(data!=null && !data.equals("[]")){
					if(!data.equals("0")){
						try {
							System.out.println("幼儿管理="+URLDecoder.decode(data, "utf-8"));
							// The data is decoded twice, once for the log line and once for
							// showAlbum.
							showAlbum(URLDecoder.decode(data, "utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}					
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);		
				Log.v("获取专家信息请求失败", strMsg);

			}
		});
	}
	
	private void showAlbum(String data){
		List<ExpertVo> growthFiles = JSON.parseArray(data, ExpertVo.class);
		listAdapter.addList(growthFiles);
	}
	

	class MyAdapter extends ObjectBaseAdapter<ExpertVo> {

		private FinalBitmap finalBitmap;

		@Override
		public void addList(List<ExpertVo> lists) {
			super.removeAll();
			super.addList(lists);
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public ExpertVo getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater
						.from(getBaseContext()).inflate(
								R.layout.contact_item1, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			bindView(viewHolder, position);
			return convertView;
		}

		private void bindView(ViewHolder viewHolder, int position) {

			final ExpertVo  expertVo = getItem(position);

			// Creates a FinalBitmap on each bind rather than keeping one per adapter.
			finalBitmap = FinalFactory.createFinalAlbumBitmap(PreSchoolEducationActivity.this);
			// Only URLs starting with "http:" are loaded; otherwise sex "0" gets the male avatar,
			// and any other value, including empty, gets the female one.
			if ( (expertVo.getPicUrl() != null) &&  (expertVo.getPicUrl().startsWith("http:"))) {
				finalBitmap.display(viewHolder.imgHead, expertVo.getPicUrl());
			} else if (!TextUtils.isEmpty(expertVo.getSex()) && expertVo.getSex().equals("0")) {
				viewHolder.imgHead.setImageResource(R.drawable.head_man);
			} else {
				viewHolder.imgHead.setImageResource(R.drawable.head_woman);
			}

			viewHolder.txtUsername.setText(expertVo.getTrueName());
			viewHolder.phone.setText(expertVo.getPhone());

			// Dials with ACTION_CALL when the phone is non-blank, otherwise shows a toast;
			// getInstance hides this button, so the listener acts only if the button is shown
			// again.
			viewHolder.btnCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String telNum = expertVo.getPhone();
					if (telNum != null && !telNum.trim().equals("")) {
						Intent telI = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNum));
						startActivity(telI);
					} else{
						Toast.makeText(PreSchoolEducationActivity.this, "电话号为空", Toast.LENGTH_SHORT).show();
					}

				}
			});
		}
	}

	static class ViewHolder {
		TextView txtCatalog, txtUsername, children, phone;
		ImageView imgHead;
		ImageButton btnCall;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			// Hides the catalog, children, phone and call views, so each row shows only the avatar
			// and name.
			viewHolder.txtCatalog = (TextView) view.findViewById(R.id.contactitem_catalog);
			viewHolder.txtCatalog.setVisibility(View.GONE);
			viewHolder.children = (TextView) view.findViewById(R.id.parents);
			viewHolder.children.setVisibility(View.GONE);
			viewHolder.txtUsername = (TextView) view.findViewById(R.id.parents_name);
			viewHolder.phone = (TextView)view.findViewById(R.id.phone_number);
			viewHolder.phone.setVisibility(View.GONE);
			viewHolder.imgHead = (ImageView) view.findViewById(R.id.contactitem_avatar_iv);
			viewHolder.btnCall = (ImageButton) view.findViewById(R.id.contactitem_call);
			viewHolder.btnCall.setVisibility(View.GONE);
			return viewHolder;
		}
	}

	/**
	 * 
	 *@description 内部类用于处理  listview点击事件
	 */
	class ListItemOnClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
			// getItem returns the list element at that position, so the null check only guards a
			// null entry in the parsed list.
			ExpertVo customerVo = listAdapter.getItem(position);
			if(customerVo != null){
				Intent intent = new Intent(PreSchoolEducationActivity.this,ExpertQAActivity.class);
				intent.putExtra("data",customerVo);
				intent.putExtra("tag", "3");
				startActivity(intent);
			}
		}
	}
}
