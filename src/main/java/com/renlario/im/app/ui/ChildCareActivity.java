/*
 * Loads the experts for category tag "1" from the backend and lists each one with an avatar and
 * name; tapping a row opens ExpertQAActivity for that expert. onCreate reads the user's uid,
 * baseInit attaches the adapter, and then getExperList sends the request. On success, the payload
 * is URL-decoded, parsed into ExpertVo objects by showAlbum, and used to replace the adapter's
 * contents.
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

/**
 * 幼儿保健（列表展示专家头像和姓名，数据来源于专家列表）
 */
public class ChildCareActivity extends BaseActivity  {
	private ListView listView;
	private MyAdapter listAdapter;

	private MyApplication application;
	private UserInfoVo userInfoVo;
	private String uid;// 用户uid
	
	@Override
	protected void initTitle() {
		setTitleContent("幼儿保健");
		setBtnBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_layout);

		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		// The uid is captured once here, and the expert request sends this value.
		uid = userInfoVo.getUid();
		
		listView = (ListView) findViewById(R.id.lvContact);

		// baseInit must run before getExperList because the success callback passes the parsed
		// items to listAdapter, which is created in baseInit.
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

	/**
	 * 获取专家信息
	 */
	private void getExperList() {
		BusinessApi busA = new BusinessApi();
		// 上传参数 tag：1 幼儿保健
		busA.expertListAction(uid, "1", new PanLvApi.ClientAjaxCallback() {
			 
			@Override
			public void onStart() {
				super.onStart();
			}
 
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				String data = ErrorCode.getData(getBaseContext(), t);
				// A null, "[]" or "0" payload counts as no experts; the list keeps whatever it
				// already shows, which is empty on first load.
				if (data != null && !data.equals("[]") && !data.equals("0")) {
					
					try {
						System.out.println("幼儿保健="+URLDecoder.decode(data, "utf-8"));
						// The emptiness check above runs on the still-encoded text, so an encoded
						// empty array such as "%5B%5D" passes it and becomes "[]" only here.
						showAlbum(URLDecoder.decode(data, "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
				}
			}
 
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				// A failure is only logged: the list stays unchanged and the user sees no message.
				Log.v("获取专家信息请求失败", strMsg);

			}
		});
 
	}
	
	/**
	 * 显示专家列表
	 * 
	 * @param data
	 */
	private void showAlbum(String data) {
 
		List<ExpertVo> growthFiles = JSON.parseArray(data, ExpertVo.class);
		listAdapter.addList(growthFiles);
	}
  
	class ListItemOnClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes the adapter's backing list directly.
			ExpertVo customerVo = listAdapter.getItem(position);
			if (customerVo != null) {
				Intent intent = new Intent(ChildCareActivity.this,ExpertQAActivity.class);
				intent.putExtra("data", customerVo);
				intent.putExtra("tag", "1");
				startActivity(intent);
			}
		}
	}
 
 

	class MyAdapter extends ObjectBaseAdapter<ExpertVo> {
		private FinalBitmap finalBitmap;
		@Override
		public void addList(List<ExpertVo> lists) {
			// Clearing before adding makes each response replace the list instead of appending to
			// it, so a repeated request never duplicates rows.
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
			// Every row reports id 0, so clicks rely on the position, not the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.contact_item1, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			bindView(viewHolder, position);
			return convertView;
		}

		private void bindView(ViewHolder viewHolder, int position) {
			
			final ExpertVo customerVo = getItem(position);
			// A new FinalBitmap is created on every bind and overwrites this field.
			finalBitmap = FinalFactory.createFinalAlbumBitmap(ChildCareActivity.this);
			if(null!=customerVo.getPicUrl()&&customerVo.getPicUrl().startsWith("http:"))
				finalBitmap.display(viewHolder.imgHead, customerVo.getPicUrl());
			else if(!TextUtils.isEmpty(customerVo.getSex()) && customerVo.getSex().equals("0"))
				viewHolder.imgHead.setImageResource(R.drawable.head_man);
			else
				viewHolder.imgHead.setImageResource(R.drawable.head_woman);
			
				
			viewHolder.txtUsername.setText(customerVo.getTrueName());
			viewHolder.phone.setText(customerVo.getPhone());
			// The listener is reset on each bind so a recycled row dials its current expert;
			// getInstance hides this button, so the listener only matters if the button is shown
			// again.
			viewHolder.btnCall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 拨打专家电话
					String telNum = customerVo.getPhone();
					if (telNum != null && !telNum.trim().equals("")) {
						// ACTION_CALL places the call directly, without a dialer confirmation, and
						// requires the CALL_PHONE permission.
						Intent telI = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNum));
						startActivity(telI);
					} else {
						Toast.makeText(ChildCareActivity.this, "电话号为空", Toast.LENGTH_SHORT).show();
					}
				}

			});
		}

	}

	/**
	 * Caches the row's view lookups once per inflated view, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView txtCatalog;
		TextView children;
		TextView txtUsername;
		TextView phone;

		ImageView imgHead;
		ImageButton btnCall;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.txtCatalog = (TextView) view.findViewById(R.id.contactitem_catalog);
			// The catalog header, second label, phone text and call button are hidden once here,
			// and recycled rows keep them hidden.
			viewHolder.txtCatalog.setVisibility(View.GONE);
			viewHolder.children = (TextView) view.findViewById(R.id.parents);
			viewHolder.children.setVisibility(View.GONE);
			viewHolder.txtUsername = (TextView) view.findViewById(R.id.parents_name);
			viewHolder.phone = (TextView) view.findViewById(R.id.phone_number);
			viewHolder.phone.setVisibility(View.GONE);
			viewHolder.imgHead = (ImageView) view.findViewById(R.id.contactitem_avatar_iv);
			viewHolder.btnCall = (ImageButton) view.findViewById(R.id.contactitem_call);
			viewHolder.btnCall.setVisibility(View.GONE);
			return viewHolder;
		}
	}

}
