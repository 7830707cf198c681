/*
 * Home screen that works in one of two modes, songs or stories, chosen by the "platform" extra (1
 * means songs, anything else means stories). InitData reads the mode and sets the title, search
 * hint, tile images and labels to match. It shows a LoadDialog only the first time this screen is
 * opened. Clicks on the search button and the six tiles open list, recording, played or uploaded
 * screens, and every launch passes the same platform value on. This activity registers no
 * broadcast receiver, and the back key finishes it through titleBtnBack.
 */
package com.ellevan.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.video.android.utils.ActivityContext;
import com.renlario.im.R;
import com.renlario.im.app.ui.LoadDialog;

import java.util.ArrayList;

/**
 * 首页
 * 
 */
public class SongOrStoryActivity extends SystemBasicActivity {
	private Intent intent;
	private RelativeLayout rel_sing,rel_list,rel_new,rel_top,rel_listen,rel_record;
	private Button reserch;
	private EditText searchInput;
	private Bundle bundle;
	/**
	 * Stays 2 unless the launching intent supplies "platform". The value 1 selects song mode, and
	 * any other value (2, 0, 3 and so on) selects story mode.
	 */
	private int platform=2;
	private ImageButton btnTitleBack;
	private TextView txtTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_songorstory);
		BindView();
		InitData();
	}

	/**
	 * Must run before InitData, which uses these fields straight away.
	 */
	private void BindView() {
		txtTitle = (TextView) findViewById(R.id.title);
		btnTitleBack = (ImageButton) findViewById(R.id.title_back);
		reserch=(Button) findViewById(R.id.main_reserch);
		searchInput=(EditText)findViewById(R.id.reserch_text);
		rel_sing=(RelativeLayout)findViewById(R.id.main_sing_rel);
		rel_list=(RelativeLayout)findViewById(R.id.main_singlist_rel);
		rel_new=(RelativeLayout)findViewById(R.id.main_new_rel1);
		rel_top=(RelativeLayout)findViewById(R.id.main_new_rel2);
		rel_listen=(RelativeLayout)findViewById(R.id.main_new_rel3);
		rel_record=(RelativeLayout)findViewById(R.id.main_new_rel4);
	}

	private void InitData() {
		// An extras bundle without a "platform" key gives 2, which means story mode.
		platform=getIntent().getExtras().getInt("platform", 2);
		setBtnBack();
		// The flag is keyed by the class name, and both branches read and set the same key. The
		// LoadDialog therefore appears once in total, not once per mode, and the flag is set to
		// true as soon as it is shown.
		SharedPreferences pref = getSharedPreferences("first_load", Context.MODE_PRIVATE);
		String stateName = this.getClass().getName();
		boolean mRef = pref.getBoolean(stateName, false);
		// For example, platform 1 shows "learn to sing" with song images, while platform 2 shows
		// "tell a story" with story images. The tile targets stay the same in both modes, and only
		// the platform passed on changes.
		if(platform==1){
			if(!mRef){
				new LoadDialog.Builder(this).setImageResource(R.drawable.ic_launcher).create().show();
				pref.edit().putBoolean(stateName, true).commit();
			}
			setTitleContent("我要学唱歌");
			searchInput.setHint("歌曲名/歌手名");
			((ImageView)findViewById(R.id.freedomsing_btn)).setBackgroundResource(R.drawable.main_freedomsing_btn_new);
			((ImageView)findViewById(R.id.freedomsing_list_btn)).setBackgroundResource(R.drawable.main_singlist_btn_new);
			((ImageView)findViewById(R.id.main_new_bt1)).setBackgroundResource(R.drawable.new_songs);
			((TextView)findViewById(R.id.main_new_text1)).setText(R.string.new_songs);
			((ImageView)findViewById(R.id.main_new_bt2)).setBackgroundResource(R.drawable.list_songs);
			((TextView)findViewById(R.id.main_new_text2)).setText(R.string.list_songs);
			((ImageView)findViewById(R.id.main_new_bt3)).setBackgroundResource(R.drawable.friend_songs);
			((TextView)findViewById(R.id.main_new_text3)).setText("已点歌曲");
			((ImageView)findViewById(R.id.main_new_bt4)).setBackgroundResource(R.drawable.friend_songs);
			((TextView)findViewById(R.id.main_new_text4)).setText("已录歌曲");
		}
		else{
			if(!mRef){
				new LoadDialog.Builder(this).setImageResource(R.drawable.ic_launcher).create().show();
				pref.edit().putBoolean(stateName, true).commit();
			}
			setTitleContent("我来讲故事");
			searchInput.setHint("请输入故事名进行搜索");
			((ImageView)findViewById(R.id.freedomsing_btn)).setBackgroundResource(R.drawable.story);
			((ImageView)findViewById(R.id.freedomsing_list_btn)).setBackgroundResource(R.drawable.storylist);
			((ImageView)findViewById(R.id.main_new_bt1)).setBackgroundResource(R.drawable.new_storys);
			((TextView)findViewById(R.id.main_new_text1)).setText(R.string.new_storys);
			((ImageView)findViewById(R.id.main_new_bt2)).setBackgroundResource(R.drawable.list_storys);
			((TextView)findViewById(R.id.main_new_text2)).setText(R.string.list_storys);
			((ImageView)findViewById(R.id.main_new_bt3)).setBackgroundResource(R.drawable.friend_storys);
			((TextView)findViewById(R.id.main_new_text3)).setText("已点故事");
			((ImageView)findViewById(R.id.main_new_bt4)).setBackgroundResource(R.drawable.friend_storys);
			((TextView)findViewById(R.id.main_new_text4)).setText("已录故事");
		}
		// Every clickable view routes back to onClick below, which tells them apart by view id.
		btnTitleBack.setOnClickListener(this);
		reserch.setOnClickListener(this);
		rel_sing.setOnClickListener(this);
		rel_list.setOnClickListener(this);
		rel_new.setOnClickListener(this);
		rel_top.setOnClickListener(this);
		rel_listen.setOnClickListener(this);
		rel_record.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		// The base class's onClick is empty, so this call has no effect.
		super.onClick(v);
		switch(v.getId()){
		case R.id.main_reserch:
			// Empty search text shows a prompt and breaks out of the switch before any screen is
			// opened. Text made only of spaces is sent as it is.
			if("".equals(searchInput.getText().toString())){
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setMessage("请输入您想要查询的条件");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
						
					}
				});
				builder.create().show();
				break;
			}
			intent=new Intent(this, KG_ListActivity.class);
			bundle=new Bundle();
			// Every branch puts platform into its bundle, so the target screen knows whether it is
			// showing songs or stories.
			bundle.putInt("platform", platform);
			bundle.putString("reserchtext", searchInput.getText().toString());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.main_sing_rel:
			// freedomsing
			intent=new Intent(this,MR_AudioActivity.class);
			bundle=new Bundle();
			bundle.putInt("platform", platform);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.main_singlist_rel:
			// singlist
			intent=new Intent(this,KG_ListActivity.class);
			bundle=new Bundle();
			bundle.putInt("platform", platform);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.main_new_rel1:
			//new_songs
			intent=new Intent(this,KG_ListActivity.class);
			bundle=new Bundle();
			bundle.putInt("platform", platform);
			// The same list activity is told apart by flags: "isnew"=1 for the newest list,
			// "isranklist"=1 for the ranking, and neither flag for the plain list or a search.
			bundle.putInt("isnew", 1);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.main_new_rel2:
			// list_top
			intent=new Intent(this,KG_ListActivity.class);
			bundle=new Bundle();
			bundle.putInt("platform", platform);
			bundle.putInt("isranklist", 1);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.main_new_rel3:
			// 已点歌曲
			intent=new Intent(this,KG_PlayedActivity.class);
			bundle=new Bundle();
			bundle.putInt("platform", platform);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.main_new_rel4:
			// 已录歌曲
			intent=new Intent(this,KG_UploadActivity.class);
			bundle=new Bundle();
			bundle.putInt("platform", platform);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.title_back:
			titleBtnBack();
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 【必须】注册广播接收器
	 */
	@Override
	public boolean isRegisterReceiver() {
		// Returning false means the base class never registers a receiver, so setReceiverData
		// below is never called through it.
		return false;
	}

	/**
	 * Empty, so the default back behaviour is suppressed and onKeyDown handles the back key
	 * instead.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * 在广播接收器中回来的的请求
	 */
	@Override
	public void setReceiverData(int requestID, ArrayList<ActivityContext> context) {
		
	}
	@Override
	public void setBtnBack() {
		btnTitleBack.setVisibility(View.VISIBLE);
	}
	@Override
	protected void titleBtnBack() {
		finish();
	}
	@Override
	public void setTitleContent(String str) {
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText(str);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes this screen through titleBtnBack, and the event is still passed on
		// to the superclass afterwards.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			titleBtnBack();
		}
		return super.onKeyDown(keyCode, event);
	}
}
