/*
 * Screen for publishing a new short video or editing the text of one already published, chosen by
 * whether an InitVo arrives in the launching intent. initData reads the intent extras, builds the
 * class checkboxes and fills the form. The right title button sends the form, and for a new video
 * with no server URLs yet it first uploads the file through up(), whose success callback goes on
 * to wonderfulSecondUploadWork. mClassIdBuilder is shared state: the checkbox listener edits it
 * and both submit paths read it as the class id list. A Timer and a Handler pass a seconds counter
 * from a background thread to the loading dialog on the UI thread.
 */
package com.renlario.im.ui.home.wonderfulsecond;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.torvalio.image.XUtilsBitmapFactory;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.FileServerApi;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.photo.util.NetUtil;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.VideoPlayActivity;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.teach.wonderfulsecond.InitVo;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.video_upload)
public class VideoUploadOrModifyActivity extends BaseActivity{
	
	private static final String TAG = "VideoUploadOrModifyActivity";

	private MyApplication application;
	private PaintApi api;
	
	@ViewInject(R.id.edit_title)
	private EditText edit_title;
	@ViewInject(R.id.edit_desc)
	private EditText edit_desc;
	@ViewInject(R.id.iv_switch_full_or_wrap)
	private ImageView iv_switch_full_or_wrap;//全屏\收回
	/**
	 * 	图片加载选项
	 */
	private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);
	@ViewInject(R.id.video_play)
	private ImageView video_play;
	@ViewInject(R.id.iv_play)
	private ImageView iv_play;

	/**
	 * Present only in edit mode; its id, title, description, face URL, video URL, seconds and
	 * class ids seed the form and are sent back when editing.
	 */
	private InitVo initVo;//初始化数据
	
	private String second;//传过的秒数
	private String filename;//本地视频路径
	private String desc;//视频描述
	private String descString;//视频描述
	private String uid;
	private UserInfoVo userInfoVo;
	private String photoUrl;
	private String videoPreview;
	private String classId;
	private String titleString;
	/**
	 * Byte size from the intent's size extra; a missing extra leaves 0, which counts as under the
	 * 50 MB limit in titleBtnRight.
	 */
	private long size; //文件大小
	
	//编辑  新增
	private String id;
	/**
	 * A non-empty id means edit mode; it is copied from initVo in initData and decides the title
	 * texts, the submit branch and the back result.
	 */
	private String cmd;
	
	//勾选选择班级
	private StringBuilder mClassIdBuilder;
	/**
	 * Null when the user has a single class, because no boxes are built then; initCheckBoxesData
	 * returns early in that case.
	 */
	private CheckBox[] mCbs;
	@ViewInject(R.id.cbs_class_info)
	private LinearLayout mCbGroup;
	
	/**
	 * Read from the local_tag extra with a default of -1; only the value 0 shows the save button
	 * in new-upload mode.
	 */
	private int local_tag;//保存到本地的tag

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData runs before baseInit, so id and local_tag are already read from the intent when
		// the base setup runs.
		initData();
		addListener();
		super.baseInit();
	}


	@Override
	protected void titleBtnBack() {
		super.titleBtnBack();
		// RESULT_CANCELED is set only for a new upload. In edit mode the
		// result is left as it is.
		if(TextUtils.isEmpty(id)){
			setResult(RESULT_CANCELED);
		}
	}

	@Override
	protected void initTitle() {
		setBtnBack();
		if(!TextUtils.isEmpty(id)){
			setTitleContent("视频文字编辑");
			setTitleRight("确定");
		}else{
			setTitleContent("视频上传");
			setTitleRight("发布");
			if(local_tag == 0){
				setTitleRight2("保存");
			}
		}
	}
	/**
	 * Save handler: on a background thread it asks the media scanner to index the local video and
	 * writes a thumbnail into the image folder that initData creates, then waits two seconds. Back
	 * on the UI thread it closes the dialog and finishes with result code 1.
	 */
	@Override
	protected void titleBtnRight2() {
		super.titleBtnRight2();
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				getLoadingDialog().setMessage("保存中...");
				getLoadingDialog().show();
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				//保存到相册
				if(!TextUtils.isEmpty(filename))
				{
					File file = new File(filename);
					// The scan broadcast makes the recorded file visible in the gallery without
					// copying it.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
					/**
					 * 	生成视频缩略图
					 */
					try {
						String saveUrl = Environment.getExternalStorageDirectory().getCanonicalFile().getAbsolutePath()+"/diandianxueyuan/wonderfulsecond/image/";
						// The thumbnail takes the video's base name with a .jpg extension, built
						// by getFileName.
						saveUrl = saveUrl + getFileName(filename);
						MyBitMap.getVideoThumbnail(filename, saveUrl);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				getLoadingDialog().dismiss();
				showToast("保存成功");
				setResult(1);
				finish();
			}
			
		}.execute();
	}
	/**
	 * Submit handler for both modes. Each branch checks for a non-empty title and at least one
	 * selected class before any network call. In edit mode, the description and the two existing
	 * URLs are URL-encoded as UTF-8 and sent with the stored seconds value. In new mode, the
	 * description is encoded into the desc field, which up() later reads.
	 */
	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		//编辑接口 上传接口
		if(!TextUtils.isEmpty(id)){
			String title = edit_title.getText().toString().trim();
			if(TextUtils.isEmpty(title)){
				showToast("标题不能为空");
				return;
			}
			if(TextUtils.isEmpty(mClassIdBuilder.toString())){
				showToast("请先选择班级");
				return;
			}
			String desc = edit_desc.getText().toString().trim();
			
			try {
				if(!TextUtils.isEmpty(desc)){
					desc = URLEncoder.encode(desc, "UTF-8");
				}
				String faceUrl = "";
				String videoUrl = "";
				if(!TextUtils.isEmpty(initVo.getFaceUrl())){
				    faceUrl = URLEncoder.encode(initVo.getFaceUrl(), "UTF-8");
				}
				if(!TextUtils.isEmpty(initVo.getVideoUrl())){
				    videoUrl = URLEncoder.encode(initVo.getVideoUrl(), "UTF-8");
				}
				wonderfulSecondEditWork(id,mClassIdBuilder.toString(),initVo.getSecond(),title,desc,faceUrl,videoUrl);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}else{
			String title = edit_title.getText().toString().trim();
			if(TextUtils.isEmpty(title)){
				showToast("标题不能为空");
				return;
			}
			try {
				desc = edit_desc.getText().toString().trim();
				if(TextUtils.isEmpty(mClassIdBuilder.toString())){
					showToast("请先选择班级");
					return;
				}
				if(!TextUtils.isEmpty(desc)){
					desc = URLEncoder.encode(desc, "UTF-8");
				}
				// photoUrl is set only after a successful file upload, so after that a retry goes
				// straight to the publish API without uploading the file again.
				if(!TextUtils.isEmpty(photoUrl)){
					wonderfulSecondUploadWork(mClassIdBuilder.toString(),second,title,desc,videoPreview,photoUrl);
				}else{
					
					// Files inside the app's wonderfulsecond folder, or up to 50 * 1024 * 1024 =
					// 52,428,800 bytes, upload as they are; a larger file uses newPath when it is
					// set and falls back to the original path otherwise.
					if(filename.contains("/diandianxueyuan/wonderfulsecond/") ||size <= 50 * 1024 * 1024){
						uploadFile(title,filename);
					}else{
						if(!TextUtils.isEmpty(newPath)){
							//大于50M，进行压缩
							uploadFile(title,newPath);
						}else{
							uploadFile(title,filename);
						}
					}
					
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
		/**
		 * Maps a path to a thumbnail name, for example "/sdcard/v/clip.mp4" to "clip.jpg", and
		 * returns null when the path has no slash or no dot.
		 */
		public String getFileName(String pathandname){        
	        int start=pathandname.lastIndexOf("/");  
	        int end=pathandname.lastIndexOf(".")   ;  
	        if(start!=-1 && end!=-1){        
	            String name = pathandname.substring(start+1,end);
	            return name +".jpg";    
	        }else{        
	            return null;        
	        }
	    }


	private String newPath;
	private Compressor compressor;
	private int recordTime;
	/**
	 * 	创建文件夹名称
	 * @return
	 */
	private String createFilePath(){
		// Formats the current time as a 14-digit year-to-second string.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/**
	 * Checks that the path is non-empty and exists, then uploads. Off Wi-Fi it first asks for
	 * confirmation, and cancelling does nothing. The description sent is the already encoded desc
	 * field, not a parameter.
	 */
	private void uploadFile(final String title,String fileName)
	{
		if(!TextUtils.isEmpty(fileName)){
			final File file = new File(fileName);
			if(file.exists()){
				if(!NetUtil.isWifi(this)){
					new AlertDialog.Builder(this).setMessage("确定在没有Wifi情况下上传高清视频!").setTitle("温馨提示").setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									up(file,title,desc);
								}
							}).setNegativeButton(R.string.cancel, null).create().show();
				}else{
					up(file,title,desc);
				}
				
			}else{
				showToast("请先进行秒拍!");
			}
		}else{
			showToast("请先进行秒拍!");
		}
	}

	/**
	 * 	字符串转列表
	 * @param strs
	 * @return
	 */
	private List<String> stringToList(String strs){
		// Splitting drops trailing empty strings, so "3,7," gives ["3", "7"]; a leading comma
		// gives an empty first entry, which initCheckBoxesData skips.
		String[] str = strs.split(",");
		return Arrays.asList(str);
	}

	/**
	 * 	初始化多选框
	 * @param strList
	 */
	private void initCheckBoxesData(List<String> strList){
		if(strList == null || mCbs == null){
			return;
		}
		for(int i=0;i<mCbs.length;i++){
			for(String str : strList){
				if(!TextUtils.isEmpty(str)&& str.equals(mCbs[i].getTag())){
					mCbs[i].setChecked(true);
					break;
				}
			}
		}
	}
	private void initData() {
		api = new PaintApi();
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		compressor = new Compressor(this);
		filename = getIntent().getStringExtra("data");
		second = getIntent().getStringExtra("second");
		classId = getIntent().getStringExtra("classId");
		size  = getIntent().getLongExtra("size", 0);
		local_tag = getIntent().getIntExtra("local_tag", -1);
		initVo = (InitVo) getIntent().getSerializableExtra("initVo");
		List<ClassVo> classList = userInfoVo.getClassList();
		// With one class, the builder holds that single id with no trailing comma and the picker
		// is hidden; with several, it starts empty and fills from checkbox events.
		mClassIdBuilder = new StringBuilder();
		if(classList.size() == 1){
			mClassIdBuilder.append(classList.get(0).getClsId());
			mCbGroup.setVisibility(View.GONE);
		}else{
			initCheckBoxes(classList);
		}
		
		//初始化
		if(initVo!=null){
			titleString = initVo.getTitle();
			descString = initVo.getDesc();
			id = initVo.getId();
			if(!TextUtils.isEmpty(titleString)){
				edit_title.setText(titleString);
			}
			if(!TextUtils.isEmpty(descString)){
				edit_desc.setText(descString);
			}
			XUtilsBitmapFactory.display(video_play, initVo.getFaceUrl(), 
					R.drawable.df_pic,options);
			//创建选中
			initCheckBoxesData(stringToList(initVo.getClassId()));
		}else{
			// 获取当前系统时间
			String str = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System
					.currentTimeMillis()));
			edit_title.setText(str);
			//显示第一帧
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filename, MediaStore.Images.Thumbnails.MICRO_KIND);
			video_play.setImageBitmap(bitmap);
		}
		//计时
		BeginTime();
		try {
			// Ensures the thumbnail folder used by the save handler exists before any save.
			String dir = Environment.getExternalStorageDirectory().getCanonicalFile().getAbsolutePath()+"/diandianxueyuan/wonderfulsecond/image";
			File file = new File(dir);
			if(!file.exists()){
				file.mkdirs();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void addListener() {
		video_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String videoUrl = "";
				if(initVo!=null){
					videoUrl = initVo.getVideoUrl();
				}else{
					//本地文件添加file://
					if(filename.indexOf("file://")!=-1){
						videoUrl = filename;
					}else{
						videoUrl = "file://"+filename;
					}
				}
				VideoPlayActivity.start(VideoUploadOrModifyActivity.this,videoUrl,"","");
			}
		});
	}
	/**
	 * 趣秒拍--编辑作品
	 */
	public void wonderfulSecondEditWork(String id, String classId, String second, String title, String desc, String faceUrl, String videoUrl) {
		// Sends the edited fields to the edit API. On success it returns the trimmed, unencoded
		// title and description as RESULT_OK extras so the caller can update its display; a
		// server-reported error ends in ErrorCode.isError, and a transport failure only shows its
		// message.
		api.wonderfulSecondEditWork(VideoUploadOrModifyActivity.this, userInfoVo.getUserId(),id, classId, second, title, desc,
				faceUrl, videoUrl, new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String url) {
						super.onSuccess(url);
						if (ErrorCode.isError(VideoUploadOrModifyActivity.this,
								url)) {
							return;
						}

						String data = ErrorCode.getObjectDesc(url);
						if (TextUtils.isEmpty(data)) {
							showToast("修改成功");
						} else {
							showToast(data);
						}
						Intent intent = new Intent();
						intent.putExtra("title", edit_title.getText().toString().trim());
						intent.putExtra("desc", edit_desc.getText().toString().trim());
						VideoUploadOrModifyActivity.this.setResult(RESULT_OK, intent);
						finish();
					}
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						showToast(strMsg);
					}
				});
	}
	public void wonderfulSecondUploadWork(String classId, String second, String title, String desc, String faceUrl, String videoUrl) {
		// Publishes the work record using the URLs from the file upload. On success it deletes the
		// newPath file, if any, and finishes with RESULT_OK; on failure the activity stays open
		// with its fields intact for a retry.
		api.wonderfulSecondUploadWork(VideoUploadOrModifyActivity.this, userInfoVo.getUserId(), classId, title, second, desc, faceUrl, videoUrl, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String url) {
				super.onSuccess(url);
				if (ErrorCode.isError(VideoUploadOrModifyActivity.this,
						url)) {
					return;
				}
				String data = ErrorCode.getObjectDesc(url);
				if (!TextUtils.isEmpty(data)) {
					showToast(data);
				}
				if(!TextUtils.isEmpty(newPath)){
					//删除文件
					File file = new File(newPath);
					if(file.exists()){
						file.delete();
					}
				}
				setResult(RESULT_OK);
				finish();
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showToast(strMsg);
			}
		});
	}
	/**
	 * Uploads the video file for the given user id. The returned JSON data holds photoUrl and
	 * videoPreview, which are stored URL-encoded and then passed to wonderfulSecondUploadWork.
	 * When data is null, the dialog closes and nothing is published.
	 */
	public void up(final File file, final String title, final String desc){
		FileServerApi api = new FileServerApi();
		api.uploadVideo(uid, file, new Callback.ProgressCallback<String>() {
			
			@Override
			public void onSuccess(String str) {
				Logger.v(TAG, "onSuccess:"+str);
				String data = ErrorCode.getObjectData(str);
				getLoadingDialog().cancel();
				if (data != null) {

					// Keeping these in fields is what lets a second tap on submit skip the file
					// upload.
					photoUrl = JSON.parseObject(data).getString("photoUrl");
					videoPreview = JSON.parseObject(data).getString("videoPreview");
					try {
						photoUrl = URLEncoder.encode(photoUrl, "UTF-8");
						videoPreview = URLEncoder.encode(videoPreview, "UTF-8");
						wonderfulSecondUploadWork(mClassIdBuilder.toString(),second,title,desc,videoPreview,photoUrl);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
				}
			}
			@Override
			public void onFinished() {
				Logger.v(TAG, "onFinished");
			}
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				Logger.v(TAG, "onError");
				getLoadingDialog().cancel();
				showToast("上传视频失败，请稍后再试！");
			}
			@Override
			public void onCancelled(Callback.CancelledException arg0) {
				Logger.v(TAG, "onCancelled");
			}
			@Override
			public void onWaiting() {
				Logger.v(TAG, "onWaiting");
			}
			@Override
			public void onStarted() {
				Logger.v(TAG, "onStarted");
				getLoadingDialog().setMessage("正在上传...");
				// The dialog cannot be cancelled by the user during the upload; only onSuccess and
				// onError close it.
				getLoadingDialog().setCancelable(false);
				getLoadingDialog().setCanceledOnTouchOutside(false);
				getLoadingDialog().show();
			}
			/**
			 * 显示上传进度
			 */
			@Override
			public void onLoading(long total, long current, boolean arg2) {
				// Percent from bytes: 30 MB of 120 MB gives 0.25 * 100 = 25. The float cast keeps
				// the division from truncating to 0.
				int mProgress = (int) (current/(float)total * 100);
				getLoadingDialog().setMessage("正在上传  "+mProgress+"%...");
				Logger.v(TAG, current + "/" + total+"("+mProgress+"%)");
			}
		});
	}
	
	/**
	 * 	创建选择班级CheckBox
	 * @param classList
	 */
	private void initCheckBoxes(List<ClassVo> classList) {
		if(classList == null || classList.isEmpty()){
			return;
		}
		if(classList.size() == 1){
			return;
		}
		mCbs = new CheckBox[classList.size()];
		View view ;
		for (int i = 0; i < classList.size(); i++) {
			view = new View(this);
			view.setBackgroundColor(getResources().getColor(R.color.huise));
			mCbs[i] = new CheckBox(this);
			mCbs[i].setId(i+1);
			mCbs[i].setTag(classList.get(i).getClsId());
			mCbs[i].setOnCheckedChangeListener(mCbCheckedChangeListener);

			if(i == 0 ){
				mCbGroup.addView(view,LinearLayout.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(1));
			}
			mCbs[i].setBackgroundColor(getResources().getColor(R.color.white));
			mCbs[i].setCompoundDrawablePadding(DensityUtil.dip2px(7));
			mCbs[i].setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
			int padding = DensityUtil.dip2px(11);
			mCbs[i].setPadding(padding, padding, padding, padding);
			mCbs[i].setText(classList.get(i).getClsName());
			mCbs[i].setTextColor(getResources().getColor(R.color.my_black_text));
			mCbs[i].setSingleLine();
			mCbs[i].setTextSize(16);

			mCbs[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_wdfsec_cb, 0, 0, 0);

			mCbGroup.addView(mCbs[i]);

			view = new View(this);//分割线
			view.setBackgroundColor(getResources().getColor(R.color.huise));
			mCbGroup.addView(view,LinearLayout.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(1));
		}

	}
	/**
	 * Keeps mClassIdBuilder as "id," entries in check order. Unchecking finds ",tag," in a copy
	 * with a comma prepended, so the index lines up with the tag's start in the builder. For
	 * example, in "3,7," unchecking 7 finds index 2 in ",3,7," and deletes 2 to 4, which leaves
	 * "3,".
	 */
	private CompoundButton.OnCheckedChangeListener mCbCheckedChangeListener =
			new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					String tag = (String) buttonView.getTag();
					if(isChecked){
						mClassIdBuilder.append(tag + ",");
					} else {
						int startIndex = ("," + mClassIdBuilder).indexOf("," + tag + ",");
						int endIndex = startIndex + tag.length() + 1;
						mClassIdBuilder.delete(startIndex,endIndex);
					}
				}
			};



	/**
	 * Cancelling the Timer stops its background thread after the screen closes; any leftover
	 * newPath file is removed as well.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(recordTimer != null){
			recordTimer.cancel();
		}
		if(!TextUtils.isEmpty(newPath)){
			//删除文件
			File file = new File(newPath);
			if(file.exists()){
				file.delete();
			}
		}
	}
	
	private Timer recordTimer;
	private TimerTask recordTimerTask;
	private boolean isStart;
	/**
	 * Ticks once a second from time 0 on the Timer thread. While isStart is true it counts seconds
	 * and, if the dialog is showing, asks mHandler to refresh the text; otherwise it resets the
	 * count to 0.
	 */
	private void BeginTime(){
		recordTimer = new Timer(); 
		recordTimerTask = new TimerTask() { 
			
			@Override
			public void run() {
				if(isStart){
					recordTime++;
					if(getLoadingDialog().isShowing()){
						mHandler.sendEmptyMessage(UPDATE_DIALOG);
					}
				}else{
					recordTime = 0;
				}
			} 
		}; 
		recordTimer.schedule(recordTimerTask, 0, 1000);
	}
	
	private final static int UPDATE_DIALOG = 10;
	/**
	 * Created as the activity is built on the main thread, so handleMessage runs there and may
	 * touch the dialog, which the Timer thread must not do directly.
	 */
	public Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg) 
        {
        	switch (msg.what) {
			case UPDATE_DIALOG:
				getLoadingDialog().setMessage("转码需较长时间，请耐心等候..."+recordTime+"s");
				break;
			}
        	super.handleMessage(msg);
        }
    };

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Uses the same rule as titleBtnBack: only a new upload reports RESULT_CANCELED on back.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(TextUtils.isEmpty(id)){
				setResult(RESULT_CANCELED);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
