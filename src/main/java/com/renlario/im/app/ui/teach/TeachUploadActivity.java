/*
 * Lets the user name a recorded work, write a task requirement of up to 400 characters and tick
 * classes in two lists, then sends it all through chained server calls chosen by the uploadtype
 * intent extra. InitData fills the fields and both class lists from the intent. titleBtnRight
 * collects the ticked class ids into comma-joined strings, validates them and starts one of three
 * flows. Type 0 assigns a task and may then share to class works, type 1 sends everything in one
 * step call, and types 2 and 6 upload the record file, save it as the user's product and may then
 * assign a task. Each flow's success callback either starts the next call or finishes with
 * RESULT_OK.
 */
package com.renlario.im.app.ui.teach;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.api.AlbumApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PaintApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.ui.BaseActivity;
import com.torvalio.widget.NoScrollListView;
import com.renlario.im.MyApplication;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 
 * @ClassName: TeachUploadActivity
 * @Description: 上传作品页面
 */
public class TeachUploadActivity extends BaseActivity {

	@ViewInject(id = R.id.name)
	private EditText name;
	@ViewInject(id = R.id.shareListView)
	private NoScrollListView shareListView;
    @ViewInject(id = R.id.taskListView)
    private NoScrollListView taskListView;
	@ViewInject(id = R.id.content)
	private EditText content;
	@ViewInject(id = R.id.limit_number)
	private TextView limit_number;
	@ViewInject(id = R.id.talklayout)
	private LinearLayout talklayout;
	
	private UserInfoVo userInfoVo;
	private MyApplication application;
	
	/**
	 * Request parameters shared by the flows. Most come from the intent, but videoUrl and sourceId
	 * are overwritten by server replies during the upload chain, and the two id strings are
	 * rebuilt on every confirm tap.
	 */
	private String sourceId,recordFilepath, videoUrl,videoType,paintName,paintType,uploadtype="",imgs, upload="0",shareclsids, talkclsids,memo,pureMusicUrl,wordUrl;
	/**
	 * Maximum length of the requirement text, used both for the counter display and for trimming
	 * input.
	 */
	private int num = 400;
	/**
	 * Holds copies of the intent's classes with every box cleared, so ticking a class for sharing
	 * never changes the objects in the task list.
	 */
	private List<ClassVo> shareClassList = new ArrayList<ClassVo>();
	private List<ClassVo> talkClassList = new ArrayList<ClassVo>();
	/**
	 * Separate adapters back the task list and the share list; titleBtnRight reads check states
	 * from their live item lists.
	 */
	private MyAdapter shareClassAdapter = new MyAdapter();
	private MyAdapter talkClassAdapter = new MyAdapter();
	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teach_upload_layout);
		context = this;
		// InitData runs first so uploadtype, paintType and upload hold intent values before
		// anything else in the activity reads them.
		InitData();
		addLisener();
		super.baseInit();
	}

	/**
	 * 
	 * @Function: TeachUploadActivity.initTitle
	 * @Description: 初始化标题
	 */
	@Override
	protected void initTitle() {
		super.setBtnBack();
		// Types 2 and 6 save to the user's own collection, titled as a picture book when paintType
		// is "0" and as a song for any other value; every other type is titled as a task.
		if(uploadtype.equals("2") || uploadtype.equals("6")){
			if(paintType.equals("0")){
				setTitleContent("上传到我的绘本");
			}else{
				setTitleContent("上传到我的歌曲");		
			}
		}else{
			setTitleContent("作为任务");
		}	
		setTitleRight("确定");
	}

	@Override
	protected void titleBtnBack() {
		// upload comes from the intent. "0" asks for confirmation because leaving discards the
		// recording; any other value closes at once.
		if(upload.equals("0")){//未上传
			close_Dialog("您还未上传,确认要关闭吗？");
		}else{
			finish();
		}
	}
	@Override
	public void onBackPressed() {
		if(upload.equals("0")){//未上传
			close_Dialog("您还未上传,确认要关闭吗？");
		}else{
			finish();
		}
	}
	// 弹框代码
	protected void close_Dialog(String alert) {
		AlertDialog.Builder builder = new AlertDialog.Builder(TeachUploadActivity.this);
		builder.setMessage(alert);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//删除录音文件
				File file = new File(recordFilepath);
				if(file.exists()){
					file.delete();
				}
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog alertDialog = builder.create();
		alertDialog.show();
	}
	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		paintName = name.getText().toString().trim();
		memo = content.getText().toString().trim();
		// Reset before collecting so repeated taps do not append to ids from an earlier attempt.
		talkclsids = "";
		shareclsids = "";
		// Joins checked class ids in list order with commas, e.g. classes 11 and 15 ticked give
		// "11,15"; none ticked leaves an empty string.
		for(ClassVo vo : talkClassAdapter.getLists()){
			if(vo.getIscheck()){
				if(TextUtils.isEmpty(talkclsids)){
					talkclsids = vo.getClsId();
				}else{
					talkclsids += "," + vo.getClsId();
				}				
			}
		}
		for(ClassVo vo : shareClassAdapter.getLists()){
			if(vo.getIscheck()){
				if(TextUtils.isEmpty(shareclsids)){
					shareclsids = vo.getClsId();
				}else{
					shareclsids += "," + vo.getClsId();
				}
				
			}
		}
		if(TextUtils.isEmpty(paintName)){
			showToast("标题不能为空");
			return;
		}
		// Types 0 and 1 are tasks and need both a class and a requirement. Other types need a
		// requirement only when a task class is ticked, so type 2 with no class ticked passes with
		// an empty memo.
		if(uploadtype.equals("0") || uploadtype.equals("1")){
			if(TextUtils.isEmpty(talkclsids)){
				showToast("请选择任务班级");
				return;
			}else if(TextUtils.isEmpty(memo)){				
				showToast("任务要求不能为空");
				return;
			}
		}else{
			if(!TextUtils.isEmpty(talkclsids) && TextUtils.isEmpty(memo)){				
				showToast("任务要求不能为空");
				return;
			}
		}		
		// An uploadtype other than 0, 1, 2 or 6 passes validation but sends nothing.
		if(uploadtype.equals("0")){
			assignTaskTask();
		}else if(uploadtype.equals("1")){
			stepAssignTask();
		}else if(uploadtype.equals("2") || uploadtype.equals("6")){
			try {
				// The file goes up first because updateMyProduct sends the videoUrl returned by
				// that upload.
				uploadAudio();//先上传音视频文件
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("NewApi")
	private void InitData() {
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		// Expects extras with a classVoList entry; the loop below iterates that list directly.
		Bundle bundle = this.getIntent().getExtras();
		paintName = bundle.getString("paintName","");
		paintType = bundle.getString("paintType","0");
		videoUrl = bundle.getString("videoUrl","");
		videoType = bundle.getString("videoType","2");
		pureMusicUrl = bundle.getString("pureMusicUrl","");
		wordUrl = bundle.getString("wordUrl","");
		sourceId = bundle.getString("sourceId","");
		uploadtype = bundle.getString("uploadtype","0");
		upload = bundle.getString("upload","0");
		// imgs defaults to null rather than an empty string, unlike the other extras.
		imgs = bundle.getString("allphotoUrl",null);
		recordFilepath = bundle.getString("recordFilepath","");
		talkClassList = (List<ClassVo>) bundle.getSerializable("classVoList");
		// Copies only id, name, company name, grade and school id into fresh objects with the box
		// cleared.
		for(ClassVo vo : talkClassList){
			ClassVo tempVo = new ClassVo();
			tempVo.setClsId(vo.getClsId());
			tempVo.setClsName(vo.getClsName());
			tempVo.setIscheck(false);
			tempVo.setCompName(vo.getCompName());
			tempVo.setGrade(vo.getGrade());
			tempVo.setSchoolId(vo.getSchoolId());
			shareClassList.add(tempVo);
		}
		if(!TextUtils.isEmpty(paintName)){
			name.setText(paintName);
		}
		taskListView.setAdapter(talkClassAdapter);
		talkClassAdapter.addList(talkClassList);
		shareListView.setAdapter(shareClassAdapter);
		shareClassAdapter.addList(shareClassList);
	}

	private void addLisener() {
		// 内容编辑框
		content.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter shows remaining characters, e.g. 10 typed gives "390/400".
				int number = num - s.length();
				limit_number.setText(number + "/" + num);
				selectionStart = content.getSelectionStart();
				selectionEnd = content.getSelectionEnd();
				// Once the text passes 400 characters, removes the range from one before the
				// cursor start to the cursor end. Typing a 401st character at the end deletes
				// range 400 to 401; the text is then rewritten and the cursor is restored to the
				// old end position.
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					content.setText(s);
					content.setSelection(tempSelection);
				}
			}
		});

	}
	/**
	 * Used for type 1: sends the product fields, the requirement, the task class ids and the share
	 * class ids in a single request, passing paintName twice, and finishes with RESULT_OK when
	 * ErrorCode.isError returns false.
	 */
	public void stepAssignTask() {
		PaintApi api = new PaintApi();
		api.stepAssignTaskAction(this, userInfoVo.getEcode(),paintName,
				paintType,videoUrl,videoType,pureMusicUrl,wordUrl,imgs,sourceId,memo,paintName,talkclsids,shareclsids,
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("正在发布班级任务...");
						getWaitDialog().setCanceledOnTouchOutside(false);
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getWaitDialog().cancel();
						if (!ErrorCode.isError(TeachUploadActivity.this, t)) {
							showToast("班级任务发布成功!");							
							TeachUploadActivity.this.setResult(Activity.RESULT_OK);
							TeachUploadActivity.this.finish();
						}
					}
					// Network failures here and in the other flows only cancel the dialog and show
					// a toast, leaving the activity open so the user can tap confirm again.
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getWaitDialog().cancel();
						showToast("网络超时,请稍候再试");
					}
				});
	}
	/**
	 * Assigns the product identified by sourceId as a task to the classes in talkclsids, with the
	 * requirement and a fixed "1" argument. Type 0 calls it directly; types 2 and 6 call it after
	 * updateMyProduct has replaced sourceId with the saved product id.
	 */
	public void assignTaskTask() {
		PaintApi api = new PaintApi();
		api.assignTaskAction(this, userInfoVo.getEcode(),sourceId,
				"1",paintType,memo,paintName,talkclsids,
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("正在发布班级任务...");
						getWaitDialog().setCanceledOnTouchOutside(false);
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getWaitDialog().cancel();
						if (!ErrorCode.isError(TeachUploadActivity.this, t)) {
							showToast("班级任务发布成功!");
							// Only type 0 shares afterwards. Types 2 and 6 already sent
							// shareclsids with updateMyProduct, so they finish here.
							if(uploadtype.equals("0") && (!TextUtils.isEmpty(shareclsids))){//同时分享到班级作品
								ashareToClassProductTask();			
							}else{
								TeachUploadActivity.this.setResult(Activity.RESULT_OK);
								TeachUploadActivity.this.finish();
							}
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
	 * Last step of the type 0 chain: shares the same sourceId and title to the classes in
	 * shareclsids, then finishes with RESULT_OK.
	 */
	public void ashareToClassProductTask() {
		PaintApi api = new PaintApi();
		api.shareToClassProductAction(this, userInfoVo.getEcode(),sourceId,paintName,shareclsids,
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("正在分享到班级作品...");
						getWaitDialog().setCanceledOnTouchOutside(false);
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getWaitDialog().cancel();
						if (!ErrorCode.isError(TeachUploadActivity.this, t)) {
							showToast("分享班级作品成功!");
							TeachUploadActivity.this.setResult(Activity.RESULT_OK);
							TeachUploadActivity.this.finish();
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
	 * 上传音频文件
	 */
	private void uploadAudio() throws FileNotFoundException{
		File file= new File(recordFilepath);
		if(!file.exists()){
			showToast("音频文件不存在");
			return;
		}else{
			// The file type code is "3" when videoType is "2", the intent default, and "4" for any
			// other value.
			String filetype = "4";
			if(videoType.equals("2")){
				filetype = "3";	
			}
			AlbumApi albumApi = new AlbumApi();
			albumApi.upload(userInfoVo.getUid(), filetype, file,
					new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							String tipString = "正在上传音频...";
							// Only videoType "3" is described as video; "2" and any other value
							// show the audio message.
							if(videoType.equals("3")){
								tipString = "正在上传视频...";
							}
							getWaitDialog().setMessage(tipString);
							getWaitDialog().show();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							getWaitDialog().dismiss();
							if (!ErrorCode.isError(TeachUploadActivity.this, t)) {
								String data = ErrorCode.getData(t);
								if (!TextUtils.isEmpty(data)) {
									JSONObject json = JSON.parseObject(data);
									// The uploaded file's address arrives under photoUrl and
									// replaces videoUrl before the product is saved. An empty data
									// payload stops the chain with the activity still open.
									videoUrl = json.getString("photoUrl");    	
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
	/**
	 * Saves the uploaded file as the user's product with an empty requirement and the share class
	 * ids. The reply's id becomes sourceId, so a following task assignment refers to the saved
	 * product.
	 */
	public void updateMyProduct() {
		PaintApi api = new PaintApi();
		api.updateMyProductAction(this, userInfoVo.getEcode(),paintName,
				paintType,videoUrl,videoType,
				imgs,sourceId,"",shareclsids,
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						if(paintType.equals("0")){
							getWaitDialog().setMessage("正在上传到我的绘本...");
						}else{
							getWaitDialog().setMessage("正在上传到我的歌曲...");
						}
						getWaitDialog().setCanceledOnTouchOutside(false);
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getWaitDialog().cancel();
						if (!ErrorCode.isError(TeachUploadActivity.this, t)) {
							String data = ErrorCode.getData(t);
							if (!TextUtils.isEmpty(data)) {
								JSONObject json = JSON.parseObject(data);
								sourceId = json.getString("id");
								if(paintType.equals("0")){
									showToast("上传到我的绘本成功!");
								}else{
									showToast("上传到我的歌曲成功!");
								}	
								if(!TextUtils.isEmpty(talkclsids)){//同时布置为班级任务
									assignTaskTask();
								}else{
									TeachUploadActivity.this.setResult(Activity.RESULT_OK);
									TeachUploadActivity.this.finish();
								}
							}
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
	 * List adapter whose rows are checkboxes labelled with the class name. Ticking writes straight
	 * into the ClassVo, which is how titleBtnRight later sees the choice.
	 */
	class MyAdapter extends ObjectBaseAdapter<ClassVo> {		
		@Override
		public void addList(List<ClassVo> lists) {
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}		
		@Override
		public ClassVo getItem(int position) {
			return super.getItem(position);
		}		
		/**
		 * Returns the base class's own list field directly, so callers see live check states.
		 */
		public List<ClassVo> getLists() {
			return lists;
		}		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.teach_uploadclasslist_item, null);
				viewHolder = ViewHolder.getInstance(convertView);				
				convertView.setTag(viewHolder);
			}
			ClassVo classVo = getItem(position);
			viewHolder.checkBox.setText(classVo.getClsName());
			// The listener is replaced on every bind, so a recycled row writes to the item now at
			// this position.
			viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					getItem(position).setIscheck(isChecked);									
				}					
			});
			return convertView;
		}
	}
	/**
	 * Caches the checkbox lookup in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		CheckBox checkBox;
		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.checkBox = (CheckBox) view.findViewById(R.id.classCheckBox);
			return viewHolder;
		}
	}
}
