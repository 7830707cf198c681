/*
 * Shows growth photos of a date range in a grid and lets the user add photos. onCreate creates
 * worksList, takes sid from the stored students, runs baseInit (which builds the add dialog),
 * requests the list through BusinessApi.growListAction with the start and end extras, and then
 * wires the click listeners, which need that dialog. showAlbum copies the parsed works into
 * worksList and binds a WorksViewAdapter; tapping a cell opens WorkShowActivity at that work's
 * index. The title's right button shows the add dialog, whose add-photo button opens
 * SelectPhotoActivity and closes this screen.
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
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.WorksVo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class GrowthPhotoDetails extends BaseActivity {
    private static final int REQUEST = 15;
	/**
	 * 主界面全局变量
	 */
	private MyApplication application;
	/**
	 * 用户信息保存cookie
	 */
	private UserInfoVo userInfoCokie;
	
	/**
	 * 作品列表
	 */
	private List<WorksVo> worksList;
	/**
	 * 添加相册对话框
	 */
	private DialogWorksAdd dialogPothoAlbum;
	/**
	 * GridView适配器
	 */
	private WorksViewAdapter albumadapter;
	/**
	 * 主界面数据库 返回数据
	 */
	private  FinalDb  stDB;
	
	/**
	 * 成长照片列表
	 */
	@ViewInject(id = R.id.album_list_gridview)
	private GridView albumGridView;

	/**
	 * 当相册还没有数据时提示
	 */
	@ViewInject(id = R.id.album_prompt)
	private View albumPrompt;
	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent(getResources().getString(R.string.growth_record_growth_photo_tag));
		setTitleRightBackgound(R.drawable.title_more);
		application = (MyApplication) getApplication();
		userInfoCokie = application.getUserInfoVo();
		student = new StudentVo();

	}
	
	
	 /**
	  * Set to a new empty StudentVo in initTitle; requests use sid instead.
	  */
	 private StudentVo student;
	 String sid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album);
		worksList = new ArrayList<WorksVo>();
		stDB= getFinalDb();
		
		
		final List<StudentVo>  students= stDB.findAll(StudentVo.class);
		
		// Each pass overwrites sid, so the last stored student's id is used; with none stored sid
		// stays null.
		for(int i=0;i<students.size();i++) {
			
			sid=students.get(i).getSid();
			System.out.println("sid------"+sid);
		}
		
		
		// baseInit must run before OnClick because it creates dialogPothoAlbum, on which OnClick
		// registers a listener.
		baseInit();
		getNetworkAlbum();
		OnClick();
	}
	
	private void OnClick() {
		// 为GridView关联点击监听器
	    albumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int postion, long i) {
				WorksVo worksVo = (WorksVo)albumadapter.getItem(postion);
				// The adapter holds the parsed list while worksList holds the same objects copied
				// over, so indexOf finds the tapped work and gives its index in worksList.
				int photoindex = worksList.indexOf(worksVo);
				
				Intent intent = new Intent(GrowthPhotoDetails.this,WorkShowActivity.class);
				intent.putExtra("worksName", worksVo.getName());
				intent.putExtra("worksList", (Serializable)worksList);
				intent.putExtra("photoindex", photoindex);
				startActivityForResult(intent, REQUEST);
						
			   
			}
		});

		// 添加相册
		View.OnClickListener dialogPhotoOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the dialog's add-photo button reacts; the dialog is cancelled before the
				// photo picker opens.
				if (v == dialogPothoAlbum.getBtnAddphoto()) {
					dialogPothoAlbum.cancel();
					selectPhoto();
				}
			}
		};

		dialogPothoAlbum.addLisener(dialogPhotoOnClickListener);
	  
	}
	
	   
	/**
	 * 选择相片
	 */
	private void selectPhoto() {
		// 跳转到SelectPhotoActivity
		Intent it = new Intent(this, SelectPhotoActivity.class);
		// Concatenation with "" turns a null sid into the text "null" rather than passing null.
		it.putExtra("sid", ""+sid);
		it.putExtra("albumName", "");
		it.putExtra("flag", "photo");
		startActivity(it);
		// This screen finishes once SelectPhotoActivity is started, so going back does not return
		// here.
		this.finish();
	}
	
	@Override
	protected void baseInit() {
		super.baseInit();
		dialogPothoAlbum = new DialogWorksAdd(this);

	}

	
	
	private void getNetworkAlbum(){
		// The request is sent only when connected and storage is mounted and available; otherwise
		// a toast names the failed check.
		if (NetworkUtils.isConnected(this)) {
			if (FileTool.isMounted()) {
				if (FileTool.isSDCardAvailable()) {
					BusinessApi busA = new BusinessApi();
					String uid = getUserInfoVo().getUid();
					System.out.println("start="+getIntent().getExtras().getString("start"));
					System.out.println("end="+getIntent().getExtras().getString("end"));
					// start and end come from the launching Intent's extras, so getExtras() must
					// be non-null here.
					busA.growListAction(
							uid,
							sid,
							"0", null,
							getIntent().getExtras().getString("start"),
							getIntent().getExtras().getString("end"),
							"0","20",
							new PanLvApi.ClientAjaxCallback() {
								@Override
								public void onStart() {
									
									super.onStart();
									getWaitDialog().setMessage("正在获取成长照片......");
									getWaitDialog().show();
									
								}

								@Override
								public void onSuccess(String t) {
									super.onSuccess(t);
									getWaitDialog().dismiss();
									String data = ErrorCode.getData(t);
									// Only an empty-string payload is skipped; any other payload
									// is URL-decoded as UTF-8 before JSON parsing.
									if(!"".equals(data)){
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
								public void onFailure(Throwable t,
										String strMsg) {
									super.onFailure(t, strMsg);
									getWaitDialog().setMessage("获取照片失败......");
									getWaitDialog().dismiss();

								}
							});
					
					}else {
					showToast(getResources().getString(
							R.string.toast_sdcard_available));
				}
			} else {
				showToast(getResources().getString(
						R.string.toast_sdcard_mounted));
			}
		} else {
			showToast(getResources().getString(R.string.toast_network));
		}	
	}
	
	
	private void showAlbum(String data){
		
		
		List<WorksVo> albumList=null;
		albumList=JSON.parseArray(data, WorksVo.class);
		
		// An empty result keeps the previous worksList and adapter and only fills in the no-albums
		// prompt text.
		if(!albumList.isEmpty()){
			
			worksList.clear();
			for(int i = 0; i < albumList.size(); i++)
			{
				
				worksList.add(albumList.get(i));
	
			}
			 
		   	albumadapter=new WorksViewAdapter(albumList,this);		 
			albumGridView.setAdapter(albumadapter);
		}else{
			 
			
			View promptView = LayoutInflater.from(this).inflate(
					R.layout.album_prompt, null);
			TextView albumsNo = (TextView) promptView
					.findViewById(R.id.albums_txt);
			albumsNo.setVisibility(View.VISIBLE);
			albumsNo.setText(R.string.friend_album_no);
		}
		
		
	}
	
	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		// The title's right button opens the add-photo dialog built in baseInit.
		dialogPothoAlbum.show();
	}
}
