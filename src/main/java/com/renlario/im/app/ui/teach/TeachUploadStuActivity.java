/*
 * Lets a teacher name a recorded picture book or song, pick one of the students passed in the
 * intent, optionally share it to that student's class, and save it on the server. InitData reads
 * the intent extras, builds one radio button per student and preselects the first one. Pressing
 * the title's right button either saves right away through updateMyProduct or first uploads the
 * recording through uploadAudio, which then calls updateMyProduct on success. The shared upload
 * flag drives the title text, the save path and the back-key prompt.
 */
package com.renlario.im.app.ui.teach;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.app.api.AlbumApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PaintApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.MyApplication;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class TeachUploadStuActivity extends BaseActivity{
	protected Context context;
	private UserInfoVo userInfoVo;
	private String videoUrl;
	private String videoType;
	private String paintName;
	private String paintType;//0:绘本 其他:歌曲
	/**
	 * Holds "0" until a file upload succeeds or the intent passes "1". Once it is "1", saving
	 * skips the upload and leaving the page no longer prompts.
	 */
	private String upload = "0" ;//0:没有上传 1:上传成功
	private String sourceId;
	private String imgs ;
	private String stuid;
	private String recordFilepath;
	private String clsid;
	
	
	@ViewInject(id = R.id.name)
	private EditText name;

	@ViewInject(id = R.id.classCheckBox)
	private CheckBox classCheckBox;
	
	@ViewInject(id = R.id.radiogroup)
	private RadioGroup radiogroup;//选择学生列表

	private MyApplication application;
	/**
	 * Its positions match the radio button IDs assigned in InitData, so a checked ID can be used
	 * directly as an index into this list.
	 */
	private List<StudentVo> studentList = new ArrayList<StudentVo>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teach_uploadstu_layout);
		this.context = this;
		
		InitData();
		addLisener();
		super.baseInit();
		
	}
	
	@Override
	protected void initTitle() {
		super.setBtnBack();
		// Reads upload and paintType, which InitData sets from the extras; if paintType were still
		// null here, equals would throw.
		if(upload.equals("1"))//分享到班级
			setTitleContent("分享到班级");
		else  if(paintType.equals("0")) { //上传到我的绘本
			setTitleContent("上传到我的绘本");
		}else {
			
			setTitleContent("上传到我的歌曲");
		}
		
		setTitleRight("确定");
	}
	
	
	@SuppressLint({ "NewApi", "InflateParams" }) 
	private void InitData(){
		application = (MyApplication)getApplication();
		userInfoVo = application.getUserInfoVo();
		Bundle bundle = this.getIntent().getExtras();
		// Each extra has a fallback: paintType defaults to "0" (picture book) and videoType to "2"
		// (audio).
		paintName = bundle.getString("paintName","");
		paintType = bundle.getString("paintType", "0");//0:绘本 其他:歌曲
		videoUrl = bundle.getString("videoUrl","");
		videoType = bundle.getString("videoType","2");//视频为3,音频为2
		sourceId = bundle.getString("sourceId","");
		upload = bundle.getString("upload", "0");
		imgs = bundle.getString("allphotoUrl",null);
		recordFilepath = bundle.getString("recordFilepath", "");
		studentList = (List<StudentVo>) bundle.getSerializable("studentVoList"); 
		if(!TextUtils.isEmpty(paintName))
			name.setText(paintName);
		for (int i = 0 ; i < studentList.size(); i++) {
			StudentVo vo = studentList.get(i);
			RadioButton tempButton=(RadioButton) LayoutInflater.from(this).inflate(R.layout.teach_radiobutton_item, null);
			// Uses the list index as the view ID so onCheckedChanged can map checkedId back to
			// studentList.
			tempButton.setId(i); 
		    tempButton.setText(vo.getStuName() + "("+vo.getClsName()+")");  
		    // The first student is selected by default, so stuid and clsid are set without any
		    // user action; if the list is empty they stay null.
		    if(i == 0){
		    	tempButton.setChecked(true);
		    	stuid = studentList.get(0).getSid();
		    	clsid = studentList.get(0).getClsId();
		    }
		    radiogroup.addView(tempButton); 
		}
	}
	
	private void addLisener(){
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){ 
	        @Override 
	        public void onCheckedChanged(RadioGroup group, int checkedId) { 
	        	//按选中项的ID取对应学生
           		stuid = studentList.get(checkedId).getSid();
           		clsid = studentList.get(checkedId).getClsId();
	        } 
	     });
	}
	
	
	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		// Trimming means a title of only spaces counts as empty and is rejected.
		paintName = name.getText().toString().trim();
		
		if(TextUtils.isEmpty(paintName))
			showToast("标题不能为空");
		else
		{
			// When the file is already on the server, only the product record is saved; otherwise
			// the upload runs first and its success handler calls updateMyProduct.
			if(upload.equals("1"))//已上传,直接更新作品
				updateMyProduct();
			else//先上传音频
				try {
					uploadAudio();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
		}
	}

	


	@Override
	protected void titleBtnBack() {
		
		// The user is asked to confirm only while nothing has been uploaded, because confirming
		// deletes the local recording.
		if(upload.equals("0")){
			close_Dialog("您还未上传,确认要关闭吗？");
		}else{
			finish();
		}
			
	}
	
	@Override
	public void onBackPressed() {
		if(upload.equals("0")){
			close_Dialog("您还未上传,确认要关闭吗？");
		}else{
			finish();
		}
	}



	/**
	 * 关闭提示框, 确认后删除录音文件并关闭页面
	 */
	protected void close_Dialog(String alert) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alert);

		builder.setTitle("提示");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The recording is deleted only if it exists, and the page closes in either case.
				File file = new File(recordFilepath);
				if(file.exists()){
					file.delete();
				}
				finish();
			}
		});

		builder.setNegativeButton("取消",	
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		Dialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	
	
	/**
	 * 保存作品, 勾选班级时同时分享到班级
	 */
	public void  updateMyProduct(){
		// An empty class ID means no sharing; the selected student's class is sent only when the
		// checkbox is ticked.
		String shareclsid = "";
		if(classCheckBox.isChecked()){
			shareclsid = this.clsid;
		}
		PaintApi api = new PaintApi();
		api.updateMyProductAction(this, userInfoVo.getEcode(), paintName, 
				paintType, videoUrl, videoType, imgs, sourceId, stuid, shareclsid,
				new PanLvApi.ClientAjaxCallback() {
			
			@Override
			public void onStart() {
				super.onStart();
				if(paintType.equals("0"))//绘本
					getWaitDialog().setMessage("正在上传到我的绘本...");
				else
					getWaitDialog().setMessage("正在上传到我的歌曲...");
				getWaitDialog().setCanceledOnTouchOutside(false);
				getWaitDialog().show();
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The dialog is closed and the page finishes with RESULT_OK only when the response
				// is not an error.
				if(!ErrorCode.isError(TeachUploadStuActivity.this, t)){
					getWaitDialog().cancel();
					if(paintType.equals("0"))//绘本
						showToast("上传到我的绘本成功!");
					else
						showToast("上传到我的歌曲成功!");
					setResult(RESULT_OK);
					finish();
				}
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().cancel();
				showToast("网络超时,请稍候再试");
			}
		});
	}
	
	
	/**
	 * 上传音频或视频文件, 成功后保存作品
	 * @throws FileNotFoundException 
	 */
	private void uploadAudio() throws FileNotFoundException{
		File file = new File(recordFilepath);
		if(!file.exists())
		{
			showToast("音频文件不存在");
		}
		else{
			
			// Maps videoType to the upload file type: "2" (audio) gives "3", and any other value,
			// such as "3" for video, gives "4".
			String filetype = "4";
			if(videoType.equals("2"))//音频
				filetype = "3";

			AlbumApi albumApi = new AlbumApi();
			albumApi.upload(userInfoVo.getUid(), filetype, file,
					new PanLvApi.ClientAjaxCallback() {

						@Override
						public void onStart() {
							super.onStart();
							String tipString = "正在上传音频...";
							if(videoType.equals("3"))//视频
								tipString = "正在上传视频...";
							
							getWaitDialog().setMessage(tipString);
							getWaitDialog().show();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							getWaitDialog().dismiss();
							if (!ErrorCode.isError(TeachUploadStuActivity.this, t)) {
								String data = ErrorCode.getData(t);
								if (!TextUtils.isEmpty(data)) {
									JSONObject JObject = JSON.parseObject(data);
									// The URL returned by the server replaces videoUrl so
									// updateMyProduct sends the uploaded location. Setting upload
									// to "1" means a retry after a failed save skips re-uploading
									// and the back key closes without prompting.
									videoUrl = JObject.getString("photoUrl");
									upload="1";
									updateMyProduct();
								}
							}
						}
						
						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							getWaitDialog().dismiss();
							showToast("网络超时,请稍候再试");
						}
					});	
		}
	}
}
