/*
 * Acts as a song menu screen. Tiles and a search box each start another activity with a platform
 * value of 1 plus a flag or the search text, and the title bar's right button opens a drop-down
 * with two more destinations. onCreate finds the views, routes their clicks to onClick, fills the
 * drop-down data and shows a load dialog on first start. onResume sends the user to LoginActivity
 * whenever no cached user info exists. The drop-down is built from moreList, so iniData has to run
 * before the right button is first tapped, and each navigation overwrites the shared intent field.
 */
package com.video.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ellevan.android.activity.KG_ListActivity;
import com.ellevan.android.activity.KG_PlayedActivity;
import com.ellevan.android.activity.KG_UploadActivity;
import com.ellevan.android.activity.MR_AudioActivity;
import com.ellevan.android.activity.MR_FanCricleActivity;
import com.video.android.utils.ActivityContext;
import com.renlario.im.R;
import com.renlario.im.app.cache.UserInfoCache;
import com.renlario.im.app.ui.LoadDialog;
import com.renlario.im.app.ui.LoginActivity;
import com.renlario.im.MyApplication;
import com.renlario.im.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends SystemBasicActivity  {

	private PopupWindow pwMyPopWindow;// popupWindow

	private ListView lvPopupList;// popupWindow中的List

	private TextView txtTitle;
	
	/**
	 * Also sets the popup's height, and matches the two entries that iniData adds; adding entries
	 * without raising it leaves the extra rows outside the initial height.
	 */
	private int NUM_OF_VISIBLE_LIST_ROWS = 2;// popupWindow中可见listItem的数量
	
	/**
	 * Rows for the popup menu. Each map's share_key becomes the row text and img_key the row
	 * image, and a row's index decides what onItemClick opens.
	 */
	List<Map<String,Object>> moreList;
	
	Intent intent;
	
	private ImageButton btnTitleBack;

	private ImageButton imgTitleRight;
	
	private RelativeLayout songList;
	
	private RelativeLayout newSong;
	
	private Button reserch;
	
	private ImageView freedomSing;
	
	private ImageView imgSongList;
	
	private RelativeLayout userSong;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_music);
		((ImageView) findViewById(R.id.main_new_bt))
				.setBackgroundResource(R.drawable.new_songs);
		((TextView) findViewById(R.id.main_new_text))
				.setText(R.string.new_songs);
		((ImageView) findViewById(R.id.main_new_bt1))
				.setBackgroundResource(R.drawable.list_songs);
		((TextView) findViewById(R.id.main_new_text1))
				.setText(R.string.list_songs);
		((ImageView) findViewById(R.id.main_new_bt2))
				.setBackgroundResource(R.drawable.friend_songs);
		((TextView) findViewById(R.id.main_new_text2))
				.setText(R.string.friend_songs);
		
		//自由点歌
		RelativeLayout sing = (RelativeLayout) findViewById(R.id.main_sing_rel);
		// Passing this compiles because the activity, through SystemBasicActivity, is a
		// View.OnClickListener. Every wired view lands in onClick below and is told apart by its
		// view id.
		sing.setOnClickListener(this);
		
		//点歌列表
		RelativeLayout singList = (RelativeLayout) findViewById(R.id.main_singlist_rel);
		singList.setOnClickListener(this);
		
		//新歌首发
		newSong = (RelativeLayout) findViewById(R.id.main_new_rel1);
		newSong.setOnClickListener(this);
		
		//Top排行
		songList = (RelativeLayout) findViewById(R.id.main_new_rel2);
		songList.setOnClickListener(this);
		
		//歌库搜索
		reserch = (Button)findViewById(R.id.main_reserch);
		reserch.setOnClickListener(this);
		
		//自由点歌图标
		freedomSing = (ImageView)findViewById(R.id.freedomsing_btn);
		freedomSing.setBackgroundResource(R.drawable.main_freedomsing_btn_new);
		
		//自由点歌列表图标
		imgSongList = (ImageView)findViewById(R.id.freedomsing_list_btn);
		imgSongList.setBackgroundResource(R.drawable.main_singlist_btn_new);
		
		btnTitleBack = (ImageButton) findViewById(R.id.title_back);
		btnTitleBack.setOnClickListener(this);
		
		imgTitleRight = (ImageButton) findViewById(R.id.title_img_right);
		imgTitleRight.setOnClickListener(this);
		
		txtTitle = (TextView) findViewById(R.id.title);
		
		setBtnBack();
		setTitleContent("我要学唱歌");
		setTitleRightBackgound(R.drawable.title_more);
		// Fills moreList now so the popup that titleBtnRight builds later has data.
		iniData();
		
		
		// The key is this class's name, so each class that uses first_load tracks its own first
		// start. The default of false shows the dialog once, and commit writes the flag
		// synchronously before onCreate returns.
		SharedPreferences preferences = getSharedPreferences("first_load", Context.MODE_PRIVATE);
		String name = getClass().getName();
		boolean firstLoad = preferences.getBoolean(name, false);
		if (!firstLoad) {
			LoadDialog.Builder builder = new LoadDialog.Builder(this);
			builder.setImageResource(R.drawable.ic_launcher).create().show();
			preferences.edit().putBoolean(name, true).commit();
		}
	}

	/*
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// The base class handles the click first; the id then picks the destination.
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		
		//点击自由点歌
		case R.id.main_sing_rel:
				intent = new Intent(this, MR_AudioActivity.class);
				Bundle bundleSing = new Bundle();
				bundleSing.putInt("platform", 1);
				intent.putExtras(bundleSing);
				startActivity(intent);
			break;
		
		//点歌列表
		case R.id.main_singlist_rel:
				intent = new Intent(this, KG_ListActivity.class);
				Bundle bundlelist = new Bundle();
				bundlelist.putInt("platform", 1);
				intent.putExtras(bundlelist);
				startActivity(intent);
			break;
			
		//新歌首发
		case R.id.main_new_rel1:
				intent = new Intent(this, KG_ListActivity.class);
				Bundle bundleNew = new Bundle();
				bundleNew.putInt("platform", 1);
				// Opens the same activity as the song list, told apart only by isnew set to 1; the
				// Top tile uses isranklist instead.
				bundleNew.putInt("isnew", 1);
				intent.putExtras(bundleNew);
				startActivity(intent);
			break;
			
		//Top排行
		case R.id.main_new_rel2:
				intent = new Intent(this, KG_ListActivity.class);
				Bundle bundleListNew = new Bundle();
				bundleListNew.putInt("platform", 1);
				bundleListNew.putInt("isranklist", 1);
				intent.putExtras(bundleListNew);
				startActivity(intent);
			break;
		
		case R.id.main_new_rel3:
			intent = new Intent(this, MR_FanCricleActivity.class);
			Bundle fan = new Bundle();
			fan.putInt("platform", 1);
			intent.putExtras(fan);
			startActivity(intent);
			break;

		//返回上级
		case R.id.title_back:
			titleBtnBack();
			break;
		case R.id.title_img_right:
			titleBtnRight();
			break;
		
		//歌库搜索
		case R.id.main_reserch:
				EditText edText = (EditText)findViewById(R.id.reserch_text);
				// Only an exactly empty string is rejected; a single space, for example, is
				// non-empty and is sent as the search text.
				if("".equals(edText.getText().toString())){
					AlertDialog.Builder builder = new AlertDialog.Builder(this); 
					builder.setMessage("请输入您想要查询的条件");
					builder.setTitle("提示");
					builder.setPositiveButton("确认", 
					        new android.content.DialogInterface.OnClickListener() {
					                                      public void onClick(DialogInterface dialog, int which) {
					                dialog.dismiss();
					            }
					});
					builder.create().show();
				}else{
					intent = new Intent(this, KG_ListActivity.class);
					Bundle bundleReserch = new Bundle();
					bundleReserch.putInt("platform", 1);
					// The raw text, untrimmed, is passed to KG_ListActivity under the key
					// reserchtext.
					bundleReserch.putString("reserchtext", edText.getText().toString());
					intent.putExtras(bundleReserch);
					startActivity(intent);
				}
			break;
			
			
		default:
			break;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity here, and the event still goes on to the base handler
		// afterwards.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			titleBtnBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void titleBtnBack(){

           finish();
	  
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	
	}
	

	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, not only at creation, so once the cached user is cleared the
		// next return to this screen goes to login. overridePendingTransition(0, 0) removes the
		// animation between the two screens.
		if (!isLogin()) {
		intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
		finish();
		}
	}

	@Override
	public boolean isRegisterReceiver(){
		return false;
	}
	@Override
	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {

	}

	/**
	 * Logged in means the user-info cache returns a non-null record; nothing else about the record
	 * is checked.
	 */
	private boolean isLogin() {
		UserInfoCache cache = new UserInfoCache(getBaseContext());
		UserInfoVo userInfoVo = cache.getCacheUserInfo();
		return userInfoVo != null;
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back handling entirely, so this method does not itself finish the
		// activity.
		MyApplication.getContext().onTerminate();
	}

	/**
	 * 设置btnTitleBack显示状态
	 */
	public void setBtnBack() {
		btnTitleBack.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置titleBar右边按钮的背景
	 * @param resId 图片资源ID
	 */
	public void setTitleRightBackgound(int resId) {
		imgTitleRight.setBackgroundResource(resId);
		imgTitleRight.setVisibility(View.VISIBLE);
	}

	public ImageView getImgTitleRight() {
		return imgTitleRight;
	}

	/**
	 * titlebar右边按钮的监听
	 */
	protected void titleBtnRight() {
		// A new PopupWindow and adapter are built on every tap, replacing the previous one held in
		// pwMyPopWindow.
		iniPopupWindow();
		if (pwMyPopWindow.isShowing()) {
			pwMyPopWindow.dismiss();// 关闭
		} else {
			pwMyPopWindow.showAsDropDown(getImgTitleRight()); // 显示
		}
	}

	/**
	 * 设置titleBar的标题内容
	 * @param str 字符串
	 */
	public void setTitleContent(String str) {
		setViewText(txtTitle, str);
	}

	private void setViewText(TextView tv, String str) {
		tv.setVisibility(View.VISIBLE);
		// Appending an empty string turns a null argument into the text "null" instead of failing.
		tv.setText(str + "");
	}

	public TextView getTxtTitle() {
		return txtTitle;
	}
	/**
	 * 初始化PopupWindow
	 */
	private void iniPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 引入窗口配置文件
        View view = inflater.inflate(R.layout.task_detail_popupwindow, null);
        lvPopupList=(ListView) view.findViewById(R.id.lv_popup_list);
        // 创建PopupWindow对象
        pwMyPopWindow = new PopupWindow(view);
        pwMyPopWindow.setFocusable(true);// 可获取焦点
        
        // SimpleAdapter puts the share_key string into tv_list_item. Because img_key holds an int
        // resource id, it sets that id as the image of img_list_item.
        SimpleAdapter adapter =new SimpleAdapter(
        		MainActivity.this,
				moreList,
				R.layout.list_item_popupwindow,
				new String []{"share_key","img_key"},
				new int[]{R.id.tv_list_item,R.id.img_list_item});
        lvPopupList.setAdapter(adapter);
        
        lvPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 // Positions follow the insertion order in iniData: 0 is the first map and 1 the
				 // second. Reordering the list there changes which activity each row opens.
				 switch (position) {
				// 已点歌曲
					case 0:
						intent = new Intent(MainActivity.this, KG_PlayedActivity.class);
						Bundle mybundle = new Bundle();
						mybundle.putInt("platform", 1);
						intent.putExtras(mybundle);
						startActivity(intent);					
						break;
					// 已录歌曲
					case 1:
						intent = new Intent(MainActivity.this, KG_UploadActivity.class);
						Bundle uploadBundle = new Bundle();
						uploadBundle.putInt("platform", 1);
						intent.putExtras(uploadBundle);
						startActivity(intent);		
						break;
					default:
						break;
				}
				// The popup is dismissed after any row click, including positions that match no
				// case.
				if (pwMyPopWindow.isShowing()) {
					pwMyPopWindow.dismiss();
				}
			}
        });
        // Measured with a zero, unspecified height spec, a ListView reports about one row's
        // height, which is why the height below multiplies it by the row count.
        lvPopupList.measure(0, 0);// 先测量出listView的宽高
        pwMyPopWindow.setWidth(lvPopupList.getMeasuredWidth());
        //设置高度，由NUM_OF_VISIBLE_LIST_ROWS决定
        pwMyPopWindow.setHeight(lvPopupList.getMeasuredHeight()*NUM_OF_VISIBLE_LIST_ROWS+(NUM_OF_VISIBLE_LIST_ROWS-1)*1);
        // A non-null background is what lets a PopupWindow respond to outside touches, so together
        // with setOutsideTouchable a tap outside dismisses it.
        pwMyPopWindow.setBackgroundDrawable(new BitmapDrawable());//设置空的背景
        pwMyPopWindow.setOutsideTouchable(true);//设置可以通过窗口外部进行操作
	}
	/**
	 * 初始化PopupWindow中ListView的数据
	 */
	private void iniData() {
		// A fresh list on each call; the two maps added below are the popup's only rows.
		moreList=new ArrayList<Map<String,Object>>();
		
		Map<String,Object> map1=new HashMap<String, Object>();
		map1.put("share_key", "已点歌曲");
		map1.put("img_key", R.drawable.title_gr);
		moreList.add(map1);
		
		Map<String,Object> map2=new HashMap<String, Object>();
		map2.put("share_key", "已录歌曲");
		map2.put("img_key", R.drawable.title_points);
		moreList.add(map2);
	}
}
