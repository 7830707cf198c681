/*
 * Lists experts fetched from the server and opens a question-and-answer screen for the one tapped.
 * onCreate reads the user id, then baseInit sets up the list and adapter, then the list is
 * requested with type "2". The reply is URL-decoded, parsed from JSON into ExpertVo objects, and
 * replaces the adapter's contents. Each row shows the expert's name and an avatar taken from a web
 * URL or chosen by the sex field, while ViewHolder hides the phone text and call button.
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
 * 儿童管理
 * */

public class ChildManagedActivity extends BaseActivity {

	private MyApplication application;
	private MyAdapter listAdapter;
	private ListView listView;
	private UserInfoVo userInfoVo;
	private String uid;

	@Override
	protected void initTitle() {
		setTitleContent("幼儿管理");
		setBtnBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_layout);
		// The logged-in user's uid comes from the application object and must be set before
		// getExperList sends it.
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		// listView is looked up before baseInit because the overridden baseInit attaches the
		// adapter and click listener to it.
		listView = (ListView) findViewById(R.id.lvContact);
		baseInit();
		getExperList();
	}

	@Override
	protected void baseInit() {
		super.baseInit();

		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);

		// 在ListView当中我们要对其进行单项Item点击
		listView.setOnItemClickListener(new ListItemOnClick());

	}

	// 获取专家列表
	private void getExperList() {
		BusinessApi busA = new BusinessApi();
		busA.expertListAction(uid, "2", new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				t = ErrorCode.getData(getBaseContext(), t);
				// A null, "[]" or "0" result leaves the list unchanged. Any other result is
				// URL-decoded as UTF-8 before parsing.
				if (t != null && !t.equals("[]") && !t.equals("0")) {
					try {
						System.out.println("幼儿管理="+URLDecoder.decode(t, "utf-8"));
						showAlbum(URLDecoder.decode(t, "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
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

	private void showAlbum(String t) {
		// The decoded text must be a JSON array of ExpertVo objects.
		List<ExpertVo> growthFiles = JSON.parseArray(t, ExpertVo.class);
		listAdapter.addList(growthFiles);
	}

	/** 列表单项Item点击事件 */
	class ListItemOnClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			ExpertVo customerVo = listAdapter.getItem(position);
			if (customerVo != null) {
				// The tapped expert is passed under "data" together with tag "2".
				Intent intent = new Intent(ChildManagedActivity.this,
						ExpertQAActivity.class);
				intent.putExtra("data", customerVo);
				intent.putExtra("tag", "2");
				startActivity(intent);
			}
		}
	}

	/** 专家列表适配器 */

	class MyAdapter extends ObjectBaseAdapter<ExpertVo> {
		private FinalBitmap finalBitmap;

		@Override
		public void addList(List<ExpertVo> lists) {
			// Clearing first makes each response replace the list rather than append to it.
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
			ViewHolder viewHolder;

			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.contact_item1, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			bindView(viewHolder, position);
			return convertView;
		}

		private void bindView(ViewHolder viewHolder, int position) {
			final ExpertVo expertVo = this.getItem(position);

			finalBitmap = FinalFactory.createFinalAlbumBitmap(ChildManagedActivity.this);

			// Only URLs starting with "http:" are loaded from the web. Any other URL, or none,
			// falls back to a bundled head: sex "0" gives head_man, and any other or empty value
			// gives head_woman.
			if (expertVo.getPicUrl() != null
					&& expertVo.getPicUrl().startsWith("http:")) {
				finalBitmap.display(viewHolder.imgHead, expertVo.getPicUrl());
			} else {
				if (!TextUtils.isEmpty(expertVo.getSex())
						&& expertVo.getSex().equals("0")) {
					viewHolder.imgHead.setImageResource(R.drawable.head_man);
				} else {
					viewHolder.imgHead.setImageResource(R.drawable.head_woman);
				}
			}

			viewHolder.txtUsername.setText(expertVo.getTrueName());
			viewHolder.phone.setText(expertVo.getPhone());
			viewHolder.btnCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The number is read when the button is pressed. An empty or blank number
					// shows a toast and places no call.
					String telNum = expertVo.getPhone();
					if (telNum == null || telNum.trim().equals("")) {
						Toast.makeText(ChildManagedActivity.this, "电话号为空",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// ACTION_CALL with a tel: URI starts the call directly rather than opening the
					// dialler.
					Intent telI = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + telNum));
					startActivity(telI);
				}
			});
		}
	}

	// ViewHolder静态类
	static class ViewHolder {
		TextView children, phone, txtUsername, txtCatalog;
		ImageView imgHead;
		ImageButton btnCall;

		public static ViewHolder getInstance(View view) {
			// The catalog header, children label, phone text and call button are all hidden, so a
			// row shows only the avatar and name.
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.txtCatalog = (TextView) view
					.findViewById(R.id.contactitem_catalog);
			viewHolder.txtCatalog.setVisibility(View.GONE);
			viewHolder.children = (TextView) view.findViewById(R.id.parents);
			viewHolder.children.setVisibility(View.GONE);
			viewHolder.txtUsername = (TextView) view
					.findViewById(R.id.parents_name);
			viewHolder.phone = (TextView) view.findViewById(R.id.phone_number);
			viewHolder.phone.setVisibility(View.GONE);
			viewHolder.imgHead = (ImageView) view
					.findViewById(R.id.contactitem_avatar_iv);
			viewHolder.btnCall = (ImageButton) view
					.findViewById(R.id.contactitem_call);
			viewHolder.btnCall.setVisibility(View.GONE);
			return viewHolder;
		}

	}
}
