/*
 * Fetches the current student's works from the server and shows them in a grid; tapping a work
 * opens WorkShowActivity with the whole list and the tapped index. onCreate takes the student id
 * from the local database, then baseInit creates the add dialog, the request is sent, and OnClick
 * wires the grid and dialog listeners. The server reply is URL-decoded and parsed as a JSON array,
 * which also fills photoList, the list the tap handler indexes into. The title's right button
 * opens the add dialog, whose add-photo button hands off to SelectPhotoActivity and closes this
 * screen.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlario.im.R;
import com.renlario.im.adapter.WorksViewAdapter;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.control.DialogWorksAdd;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.WorksVo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class WorksActivity extends BaseActivity {
	@ViewInject(id = R.id.album_list_gridview)
	private GridView albumGridView;
	private WorksViewAdapter albumadapter;
	private DialogWorksAdd dialogPothoAlbum;
	@ViewInject(id = R.id.album_prompt)
	private View albumPrompt;
	/**
	 * Copy of the last non-empty server result; the grid's adapter holds the same element objects,
	 * so indexOf maps a tapped item back to its position.
	 */
	private List<WorksVo> photoList;
	String sid;
	private FinalDb stDB;
	/**
	 * Request code passed when WorkShowActivity is started.
	 */
	private static final int REQUEST = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.album);
		photoList = new ArrayList<WorksVo>();
		stDB = this.getFinalDb();
		List<StudentVo> students = stDB.findAll(StudentVo.class);
		// Only the last stored student's sid survives the loop; with no students sid stays null.
		for (int i = 0; i < students.size(); i++) {
			sid = students.get(i).getSid();
		}

		baseInit();
		getNetworkAlbum();
		OnClick();
	}

	private void OnClick() {
		albumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int postion, long arg3) {

				WorksVo worksVo = (WorksVo) albumadapter.getItem(postion);
				int photoindex=photoList.indexOf(worksVo);
				Intent intent = new Intent(WorksActivity.this,
						WorkShowActivity.class);
				intent.putExtra("worksName", worksVo.getName());
				// The list travels as a Serializable extra, which the ArrayList created in
				// onCreate satisfies.
				intent.putExtra("worksList", (Serializable) photoList);
				intent.putExtra("photoindex", photoindex);
				startActivityForResult(intent,REQUEST);

			}

		});
		/**
		 * dialog中点击选照片
		 */
		View.OnClickListener dialogPhotoOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == dialogPothoAlbum.getBtnAddphoto()) {
					dialogPothoAlbum.cancel();
					selectPhoto();

				}

			}
		};

		// dialogPothoAlbum must already exist here; it is created in baseInit, which onCreate
		// calls before this method.
		dialogPothoAlbum.addLisener(dialogPhotoOnClickListener);
	}

	private void selectPhoto() {
		Intent intent = new Intent(WorksActivity.this,
				SelectPhotoActivity.class);
		// String concatenation turns a null sid into the text null.
		intent.putExtra("sid", ""+sid);
		intent.putExtra("albumName", "");
		intent.putExtra("flag", "works");
		startActivity(intent);
		// This screen finishes after starting photo selection, so going back from there does not
		// return to it.
		finish();
	}

	private void getNetworkAlbum() {
		// Three checks run in order, network, mounted storage, then available storage; the first
		// one that fails shows its toast and no request is sent.
		if (!NetworkUtils.isConnected(this)) {
			showToast(this.getResources().getString(R.string.toast_network));
			return;
		}
		if (!FileTool.isMounted()) {
			showToast(this.getResources()
					.getString(R.string.toast_sdcard_mounted));
			return;
		}
		if (!FileTool.isSDCardAvailable()) {
			showToast(this.getResources().getString(
					R.string.toast_sdcard_available));
			return;
		}
		BusinessApi busA = new BusinessApi();
		String uid= this.getUserInfoVo().getUid();
		Log.v("个人作品的Sid",String.valueOf(sid));
		// All request arguments are fixed literals except the end time, which is the current time
		// as a 14-digit string.
		String endTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		busA.growListAction(uid,sid, "2", "1", "20140102000000", endTime, "0", "20",
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("正在获取作品列表......");
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getWaitDialog().dismiss();
						// An empty data string leaves the grid as it is; an encoding error is only
						// printed.
						String data = ErrorCode.getData(t);
						if (!"".equals(data)) {
							Log.v("data", data);
							 try {
								String data1=URLDecoder.decode(data, "utf-8");
								Log.v("data1", data1);
								showAlbum(data1);
								 
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getWaitDialog().setMessage("获取成长作品失败......");
						getWaitDialog().dismiss();
					}
				});
		return;

	}

	private void showAlbum(String data) {
		List<WorksVo> albumList = JSON.parseArray(data, WorksVo.class);
		// A non-empty result replaces photoList element by element and gets a new adapter; an
		// empty one leaves photoList and the grid's adapter unchanged.
		if (!albumList.isEmpty()) {
			photoList.clear();
			for(int i=0;i<albumList.size();i++){
				photoList.add(albumList.get(i));
			}
			albumadapter = new WorksViewAdapter(albumList, this);
			albumGridView.setAdapter(albumadapter);

		} else {
			TextView textView = (TextView) LayoutInflater.from(this).inflate(
					R.layout.album_prompt, null).findViewById(R.id.albums_txt);
			textView.setVisibility(View.VISIBLE);
			textView.setText(R.string.friend_album_no);
		}
	}

	@Override
	protected void initTitle() {
		setTitleContent(this.getResources().getString(
				R.string.growth_record_works_tag));
		setBtnBack();
		// This title image is the entry point to the add dialog through titleBtnRight.
		setTitleRightBackgound(R.drawable.title_more);
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		// Created here so that OnClick, which runs after baseInit, can attach its listener to the
		// dialog.
		dialogPothoAlbum = new DialogWorksAdd(this);
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		dialogPothoAlbum.show();
	}

}
