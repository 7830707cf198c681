/*
 * Shows the 发现 screen: a list of feature entries plus six image tiles, each opening another screen
 * or web page or showing a toast. onCreate binds the list, then initdata fills two parallel lists
 * of names and icons, adding the 专业成长 row only for user types "1", "3" or "11", and wires list
 * clicks; addLisener then wires the tiles. For any non-empty type other than "0", initData2 copies
 * the user's area into MyApplication, fetching the second profile through getUserInfo when it is
 * missing. It also downloads the area list through GetAreaInfo when AreaAction has none stored.
 * Both network callbacks write into this activity's fields and into the shared MyApplication
 * instance.
 */
package com.renlario.im.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvalio.widget.XListView;
import com.ellevan.android.activity.ListtleStartActivity;
import com.renlario.im.R;
import com.renlario.im.app.api.AreaAction;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.AreaVo;
import com.renlario.im.vo.UserInfo2Vo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 发现界面
 */
public class FindActivity extends BaseActivity {
	/**
	 * 修改地区请求码
	 */
	public static final int CHANGEAREAREQUEST_CODE = 11;


	/**
	 * Found by id in BindView rather than injected, so it must be bound before initdata sets its
	 * adapter.
	 */
	private XListView xListView;

	/**
	 * The six tiles are filled in by the ViewInject annotations, which must happen before
	 * addLisener runs or setOnClickListener would hit null fields.
	 */
	@ViewInject(id = R.id.tablerow_01)
	private ImageView tablerow01;
	@ViewInject(id = R.id.tablerow_02)
	private ImageView tablerow02;
	@ViewInject(id = R.id.tablerow_03)
	private ImageView tablerow03;
	@ViewInject(id = R.id.tablerow_04)
	private ImageView tablerow04;
	@ViewInject(id = R.id.tablerow_05)
	private ImageView tablerow05;
	@ViewInject(id = R.id.tablerow_06)
	private ImageView tablerow06;

 


	private MyApplication application;
	private UserInfoVo userInfoVo;
	private UserInfo2Vo userInfo2Vo;
	/**
	 * Both are copied from the application's UserInfoVo; type decides which list rows and tile
	 * actions are offered, and uid is sent with the area request.
	 */
	private String uid, type;
	private AreaAction areaAction;
	/**
	 * Set true when an area request starts and false on every success, empty-data and failure path
	 * of that request.
	 */
	private Boolean recvArea = false;// 是否正在获取地区
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	// 条目名称及图标
	private List<String> arr = new ArrayList<String>();
	/**
	 * Kept index-aligned with arr: each add to arr has a matching add here, so the adapter can
	 * read the same position from both.
	 */
	List<Integer> dra = new ArrayList<Integer>();

	/**
	 * The order matters: baseInit and areaAction must exist, and the list must be bound, before
	 * initdata uses them; addLisener comes last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_layout);
		super.baseInit();
		areaAction = new AreaAction(this);

		BindView();
		initdata();
		addLisener();
	}

	private void BindView() {
		xListView = (XListView) findViewById(R.id.listView);
		
	}

	private void initdata() {
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		type = userInfoVo.getType();
		// With type "1", rows are [专业成长, 小明星, 点点日报]; any other type gives only [小明星, 点点日报], which
		// the click handler detects by size.
		if (!TextUtils.isEmpty(type)&&(type.equals("1") || type.equals("3") || type.equals("11"))) {
			arr.add("专业成长");
			dra.add(R.drawable.specialized_growth);
		}
		arr.add("小明星");
		arr.add("点点日报");
		dra.add(R.drawable.starlet);
		dra.add(R.drawable.daily);
		FindAdapter adapter = new FindAdapter(this, arr, dra,
				R.layout.find_item_layout);
		xListView.setAdapter(adapter);
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A size below 3 means the two-row menu, so positions 1 and 2 map to
				// WonderfulMomentsActivity and the daily page; any other position does nothing.
				if(arr.size()<3&&dra.size()<3){
					switch (position) {

					case 1:
						Intent intent2 = new Intent(FindActivity.this,
								WonderfulMomentsActivity.class);
						startActivity(intent2);
						break;
					case 2:
						InformationPushActivity.go(FindActivity.this, "11", "点点日报", "");
						break;
					}
				}else{
					// Three-row menu: positions 1 to 3 open the 专业成长 web page,
					// ListtleStartActivity and the daily page.
					switch (position) {

					case 1:
						String url = "http://www.school.example/KMS/toProfessionalDevelopmentPage_phone.jhtml";
						WebViewActivity.goWebView(FindActivity.this, url, "专业成长", null, 1);
						break;
					case 2:
						Intent intent = new Intent(FindActivity.this,ListtleStartActivity.class);
						startActivity(intent);
						break;
						case 3:
							InformationPushActivity.go(FindActivity.this, "11", "点点日报", "");
							break;
						}
					
				}
					
			}
		});

		// A null or empty type skips the area work just like "0" does; only a non-empty type other
		// than "0" reaches initData2.
		if (!TextUtils.isEmpty(type)) {
			if (type.equals("0"))
				return;
			else
				initData2();
		}

	}

	/**
	 * Re-reads the user objects from the application, so it sees any profile that was stored after
	 * initdata ran.
	 */
	private void initData2() {
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		userInfo2Vo = application.getUserInfo2Vo();
		uid = userInfoVo.getUid();
		type = userInfoVo.getType();

		Logger.v("xdyLog.Show", "配置areaName:" + application.getAreaName()
				+ " areaCode:" + application.getAreaCode());
		if (userInfo2Vo != null) {
			if (userInfo2Vo.getArea() != null) {
				String areaName = userInfo2Vo.getArea().getAreaName();
				String areaCode = userInfo2Vo.getArea().getAreaCode();
				Logger.v("xdyLog.Show", "用户areaName:" + areaName + " areaCode:"
						+ areaCode);
				if (!TextUtils.isEmpty(areaName)
						&& !TextUtils.isEmpty(areaCode)) {
					// The application's area is only overwritten while its code still equals
					// "000000"; an area already chosen is kept.
					if (application.getAreaCode().equals("000000")) {
						application.setAreaCode(areaCode);
						application.setAreaName(areaName);
					}
				}
			}
		} else {
			// With no second profile stored, it is requested only for types "1", "2" and "3";
			// getUserInfo then applies the same area rule when the reply arrives.
			if(!TextUtils.isEmpty(type))
			{
				if(type.equals("1") || type.equals("2") || type.equals("3"))
				{
					getUserInfo();
				}
			}
		}

		// The area list is downloaded only when AreaAction reports that none is stored.
		if (!areaAction.IsExistArea())
			GetAreaInfo();

	}

	private void addLisener() {
		tablerow01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same type test as the list row, so only types "1", "3" and "11" open the 专业成长
				// page; the rest get the toast.
				if (!TextUtils.isEmpty(type)
						&& (type.equals("1") || type.equals("3") || type
								.equals("11"))) {
					String url = "http://www.school.example/KMS/toProfessionalDevelopmentPage_phone.jhtml";
					WebViewActivity.goWebView(FindActivity.this, url, "专业成长",
							null, 1);
				} else {
					showToast("亲,此功能正在建设,敬请期待.");
				}
			}
		});
		tablerow02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindActivity.this,
						KG_MainActivity.class);
				startActivity(intent);
			}
		});
		
		tablerow03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindActivity.this,
						SongActivity.class);
				startActivity(intent);
			}
		});
		tablerow04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast("亲,此功能正在建设,敬请期待.");
			}
		});
		tablerow05.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InformationPushActivity.go(FindActivity.this, "11", "点点日报", "");
			}
		});
		tablerow06.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindActivity.this,WonderfulMomentsActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Caches the two child views of one row so a recycled row does not repeat findViewById.
	 */
	static class ViewHolder {
		TextView name;
		ImageView find_img;

		public static ViewHolder getInstance(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.find_img = (ImageView) convertView
					.findViewById(R.id.find_img);
			holder.name = (TextView) convertView.findViewById(R.id.find_tv);
			return holder;
		}
	}

	/**
	 * Reads the activity's arr and dra lists by reference, so both must stay equal in length for
	 * every position getCount reports.
	 */
	public class FindAdapter extends BaseAdapter {

		private Context context;
		private List<String> list;
		private List<Integer> drawable;
		int layout;

		public FindAdapter(Context context, List<String> list,
				List<Integer> drawable, int layout) {
			super();
			this.context = context;
			this.list = list;
			this.drawable = drawable;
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

		/**
		 * Inflates the row layout only when no recycled view is passed in; otherwise it reuses the
		 * holder stored in the view's tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(layout, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			bindView(viewHolder, position);
			return convertView;
		}

		public void bindView(ViewHolder viewHolder, int position) {
			viewHolder.name.setText(list.get(position));
			viewHolder.find_img.setImageResource(drawable.get(position));
		}
	}

	@Override
	protected void initTitle() {
		setTitleContent("发现");
	}

	/**
	 * The back key sends the callback broadcast and returns false without calling super; other
	 * keys go to the base handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			try {
				Intent resultIntent = new Intent(
						"intent.action.ACTION_CALLBACK");
				sendBroadcast(resultIntent);
				return false;
			} catch (Exception e) {
			}
		}
		return super.onKeyDown(keyCode, event); // 其他keyCode的操作
	}
	
	 /**
	  * Only logs the current area after an area change returns RESULT_OK with request code 11.
	  */
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == RESULT_OK && requestCode == CHANGEAREAREQUEST_CODE )
				Logger.v("xdyLog.Show", "当前地区:" + application.getAreaName() + "("
						+ application.getAreaCode() + ")");
						}

	/**
	 * 获得用户信息
	 */
	public void getUserInfo() {
		String uid = userInfoVo.getUid();
		String userid = userInfoVo.getEcode();
		BusinessApi busA = new BusinessApi();
		busA.userInfoAction(uid, userid, null, new PanLvApi.ClientAjaxCallback() {
			public void onSuccess(String t) {
				super.onSuccess(t);
				// ErrorCode extracts the payload; the reply is URL-decoded as UTF-8, then an empty
				// string, "[]" or "0" ends the handler without a change.
				String data = ErrorCode.getData(null, t);
				if (!TextUtils.isEmpty(data)) {
					String revString = "";
					try {
						revString = URLDecoder.decode(data, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						Logger.v("xdyLog.Error", "获取用户信息异常");
						return;
					}
					Logger.v("xdyLog.Rev", "用户信息：" + revString);
					if (TextUtils.isEmpty(revString) || revString.equals("[]"))
						return;
					else if (revString.equals("0")) {// 若是0，则表示错误
						Logger.v("xdyLog.Rev", "获取用户信息错误");
						return;
					} else {// 解析用户信息,将用户信息保存到内存
						// The decoded JSON becomes the UserInfo2Vo that is stored in the
						// application, so later calls to initData2 find it there.
						JSONObject jsonObject = JSON.parseObject(revString);
						userInfo2Vo = JSON.toJavaObject(jsonObject,
								UserInfo2Vo.class);
						application.setUserInfo2Vo(userInfo2Vo);// 保存到内存中
						// 置默认地区
						if (userInfo2Vo.getArea() == null)
							return;
						String areaName = userInfo2Vo.getArea().getAreaName();
						String areaCode = userInfo2Vo.getArea().getAreaCode();
						Logger.v("xdyLog.Rev", "用户areaName:" + areaName
								+ " areaCode:" + areaCode);
						if (!TextUtils.isEmpty(areaName)
								&& !TextUtils.isEmpty(areaCode)) {
							if (application.getAreaCode().equals("000000")) {
								application.setAreaCode(areaCode);
								application.setAreaName(areaName);
							}
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});
	}

	/**
	 * Returns at once without a network connection, leaving recvArea unchanged; otherwise it
	 * requests the areas for uid.
	 */
	public void GetAreaInfo() {
		if (!checkNetWork())
			return;

		BusinessApi busA = new BusinessApi();
		recvArea = true;
		busA.getAreaInfo(uid, new PanLvApi.ClientAjaxCallback() {
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					// 取出data
					String data = ErrorCode.getData(getBaseContext(), t);
					if (!TextUtils.isEmpty(data)) {
						String revString = null;
						try {
							revString = URLDecoder.decode(data, "utf-8");
						} catch (Exception e) {
							e.printStackTrace();
						}
						Logger.v("xdyLog.Rev", "获取地区内容data:" + revString);
						List<AreaVo> areaList = null;
						// Parses the decoded payload as a JSON array of AreaVo; only a non-empty
						// result is saved, and a parse error falls through to the outer catch,
						// which shows the failure toast.
						areaList = JSON.parseArray(revString, AreaVo.class);
						if (areaList != null && areaList.size() > 0)
							areaAction.saveAreaList(areaList);
						recvArea = false;
					} else {
						recvArea = false;
						showToast("更新地区失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.v("xdyLog.Error", "解析data错误");
					recvArea = false;
					showToast("更新地区失败");
				}
			}

			// Network failure clears recvArea and shows the same toast as a bad payload.
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				Logger.v("xdyLog.Rev", "获取地区内容失败");
				recvArea = false;
				showToast("更新地区失败");
			}
		});
	}

}
