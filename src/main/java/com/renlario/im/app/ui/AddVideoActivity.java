/*
 * Lets the user attach a picked video to a post, write text, choose visibility and sharing, and
 * then publish it through one or two server requests. onCreate opens SecondsPhotosActivity for a
 * result. The returned "url" and "filename" become urlString and filename, and a thumbnail of the
 * local file is shown. The "tag" extra decides which ids are read, the text limit, and what
 * titleBtnRight sends: tags "21" and "11" go to addGrow, and "51" goes to addFirendCirCle.
 * share_status links the two requests, and leaving the screen through the title back button or the
 * back key deletes the local video.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlario.im.R;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.control.DialogDeletePhoto;
import com.renlario.im.app.control.DialogMultSelect;
import com.renlario.im.app.ui.adpater.AddMultiplePhotoAdapter;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Its fields hold the publish state shared by the dialogs, the result handler and both request
 * callbacks.
 */
public class AddVideoActivity extends BaseActivity {
	
	public static final int PHOTO_LOCAL = 1;
	/**
	 * Request code for the video picker started in onCreate. An OK result carries the upload url
	 * and the local file path; any other result finishes this screen.
	 */
	public static final int PHOTO_CAMERA = 2;
	public static final int PHOTO_VIDEO = 3;
	/**
	 * Request codes for picking a child or a class when sharing needs an id that the user info
	 * cannot settle on its own.
	 */
	public static final int SELECTCHILDRENREQUEST_CODE = 11;
	public static final int SELECTCLASSREQUEST_CODE = 12;
	
	@ViewInject(id=R.id.line)private View lineView;
	@ViewInject(id=R.id.content)private EditText content;
	@ViewInject(id=R.id.number)private TextView numberTextView;
	private TextView privStatusTextView,shareTextView;
	@ViewInject(id=R.id.addimageView)private ImageView addimageView;
	private AddMultiplePhotoAdapter gridAdapter;
	private String filename = null;//视频的临时路径
	private String urlString,titleString;
	/**
	 * privStatus is sent as "0" or "1". sid and clsId come from extras, from a single-entry list,
	 * or from a picker result.
	 */
	private String uid,sid,clsId,schid,type,privStatus,tag;
	/**
	 * share_status is 0 for no share, 1 for growth file, 2 for parent-child circle and 3 for class
	 * show. num is the text length cap, and it stays at 1666 only for tags "50" and "51".
	 */
	private int share_status,num=1666;
	private MyApplication application;
	private UserInfoVo userInfoVo;
	private List<StudentVo> studentVoList = new ArrayList<StudentVo>();//小孩List
	private List<ClassVo> classVoList = new ArrayList<ClassVo>();//班级List
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addvideo_layout);
		BindView();
		initData();
		addLisener();
		super.baseInit();
		Intent intent = new Intent();
		intent.setClass(this, SecondsPhotosActivity.class);
		// The picker starts last, after tag and ids are read, so its result finds those fields
		// already set.
		startActivityForResult(intent, PHOTO_VIDEO);		
	}

	private void BindView(){
		privStatusTextView = (TextView)findViewById(R.id.privStatus);
		shareTextView = (TextView)findViewById(R.id.share);
		// Fills the application's shared display metrics from the current screen.
		getWindowManager().getDefaultDisplay().getMetrics(MyApplication.getDisplayMetrics());
	}
	
	private void initData(){
		application = (MyApplication)getApplication();
		userInfoVo = application.getUserInfoVo();
		type = userInfoVo.getType();
		// Every later branch keys on tag. The values handled are "10", "11", "20", "21", "50" and
		// "51".
		tag = getIntent().getExtras().getString("tag");
		schid=null;privStatus="0";
		share_status=0;//默认不分享
		
		// Any other tag drops the cap to 200. For example, tag "21" gives a LengthFilter of 200
		// and the counter starts at "0/200".
		if (!tag.equals("50")&&
				!tag.equals("51")) {
			num=200;
		}
		content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(num)});	
		numberTextView.setText("0/"+num);
		// Class posts take clsId and clear sid, and the privacy row and its divider are hidden.
		if (tag.equals("20")||tag.equals("21")) {
			uid=getIntent().getExtras().getString("uid");
			clsId=getIntent().getExtras().getString("clsId");
			titleString=getIntent().getExtras().getString("title");
			sid=null;
			privStatusTextView.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		}else if (tag.equals("10")||tag.equals("11")) {
			uid=getIntent().getExtras().getString("uid");
			sid=getIntent().getExtras().getString("sid");
			titleString=getIntent().getExtras().getString("title");
			clsId=null;
			privStatusTextView.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		}else if (tag.equals("50")||
				tag.equals("51")) {
			uid=getIntent().getExtras().getString("uid");
			titleString=getIntent().getExtras().getString("title");
			sid=clsId=null;
		}
		// For tags "20", "10" and "50" the video preview is hidden.
		if (tag.equals("20")||tag.equals("10")||
				tag.equals("50")) {
			addimageView.setVisibility(View.GONE);
		}
		Logger.v("xdyLog.Show", "当前uid:"+uid+"  clsId:"+clsId+"  schid:"+schid+"  sid:"+sid);
	}
	
	private void addLisener(){
		addimageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// filename is set only when the picker returns OK. The tap opens the local file in
				// any external video player, provided the file still exists.
				File file = new File(filename);  
				if(file.exists()){  
					Intent it = new Intent(Intent.ACTION_VIEW);  
					it.setDataAndType(Uri.fromFile(file),("video/*"));  
					startActivity(it);  
				}    
						
			}
		
		});
		privStatusTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Button 0 sets privStatus "0" and button 1 sets "1", and the row label is updated
				// to match.
				String[] btnStrings = {"不公开","公开到门户网站"};
				final DialogMultSelect dialogMultSelect = new DialogMultSelect(AddVideoActivity.this, "隐私设置",btnStrings);
				dialogMultSelect.show();
				dialogMultSelect.getBtnButton(0).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogMultSelect.dismiss();
						privStatusTextView.setText("可见范围:  "+"不公开");
						privStatus="0";
					}
				});
				dialogMultSelect.getBtnButton(1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogMultSelect.dismiss();
						privStatusTextView.setText("可见范围:  "+"公开到门户网站");
						privStatus="1";
					}
				});
			}
		});
		shareTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] btnStrings = {"暂不分享","分享到亲子圈"};
				// For tags "50" and "51" the second option depends on user type: type "1" offers
				// class show, and any other type offers growth file.
				if (tag.equals("50")||
						tag.equals("51")) {
					if (type.equals("1")) {
						btnStrings[1]="分享到班级秀";
					}else {
						btnStrings[1]="分享到成长档案";
					}
				}
				final DialogMultSelect dialogMultSelect = new DialogMultSelect(AddVideoActivity.this, "分享设置",btnStrings);
				dialogMultSelect.show();
				dialogMultSelect.getBtnButton(0).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogMultSelect.dismiss();
						shareTextView.setText("是否分享:  "+"暂不分享");
						share_status=0;
					}
				});
				dialogMultSelect.getBtnButton(1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogMultSelect.dismiss();
						// The value set here must match the dialog text: 3 for type "1" and 1
						// otherwise under tags "50"/"51", and 2 for every other tag.
						if(tag.equals("50")||
								tag.equals("51")){
							if (type.equals("1")) {
								shareTextView.setText("是否分享:  "+"分享到班级秀");
								share_status=3;
							}else {
								shareTextView.setText("是否分享:  "+"分享到成长档案");
								share_status=1;
							}
						}else {
							shareTextView.setText("是否分享:  "+"分享到亲子圈");
							share_status=2;
						}
					}
				});
			}
		});
		
		content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current length against the cap; the LengthFilter keeps the length at
				// most num.
				numberTextView.setText(s.length()+"/"+num);
			}
		});
	}
	
	@Override
	protected void initTitle() {
		super.setBtnBack();
		// An empty or missing title extra falls back to the growth-file title.
		if (TextUtils.isEmpty(titleString)) {
			setTitleContent("成长档案");
		}else {
			setTitleContent(titleString);
		}
		setTitleRight("发布");
	}
	
	@Override
	protected void titleBtnBack() {
		super.titleBtnBack();
		// Deletes the temporary video. Successful publishes also end here, so a finished post
		// removes the local file.
		File file = new File(filename);
		if (file.exists()) {
			file.delete();
		}
		hideSoftKeyboard();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key removes the temporary file too, before the default back handling
		// runs.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			File file = new File(filename);
			if (file.exists()) {
				file.delete();
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		// Nothing is sent until the picker has returned an upload url.
		if(!TextUtils.isEmpty(urlString)){
			if (tag.equals("50")||
					tag.equals("51")) {
				// If the user has exactly one child, that child's sid is used directly. Otherwise
				// the child list opens, and onActivityResult calls this method again with sid set,
				// so this check then passes.
				if (share_status==1&&type.equals("2")) {
					if (TextUtils.isEmpty(sid)) {
						studentVoList = userInfoVo.getStudentList();
						if (studentVoList == null||studentVoList.size()!=1) {//小孩列表为空或者不止一个小孩需要先选择
							Intent intent = new Intent(AddVideoActivity.this, ChildrenListActivity.class);
							intent.putExtra("data", 3);
							startActivityForResult(intent, SELECTCHILDRENREQUEST_CODE);
							return;
						}
						sid=studentVoList.get(0).getSid();
					}
				}else if (share_status==3&&type.equals("1")) {
					if (TextUtils.isEmpty(clsId)) {
						classVoList = userInfoVo.getClassList();
						if (classVoList == null||classVoList.size()!=1) {//班级列表为空或者不止一个班级需要先选择
							Intent intent = new Intent(AddVideoActivity.this, ClassListActivity.class);
							intent.putExtra("data", 3);
							startActivityForResult(intent, SELECTCLASSREQUEST_CODE);
							return;
						}
						clsId = classVoList.get(0).getClsId();
					}
				}
			}	
			// Only these tags send a request. Example: tag "51" with share_status 1 sends
			// addFirendCirCle first, then addGrow once that succeeds.
			if (tag.equals("21")||
					tag.equals("11")) {
				addGrow(urlString);
			}else if (tag.equals("51")) {
				addFirendCirCle(urlString);
			}	
		}
		
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result from the child or class list sets sid or clsId and resumes publishing.
		if (RESULT_OK==resultCode) {
			
			// The thumbnail is built only if the local file exists; MICRO_KIND gives a small
			// preview image.
			if (requestCode == PHOTO_VIDEO) {				
				urlString = data.getStringExtra("url");
				filename = data.getStringExtra("filename");
				
				File file = new File(filename);  
				if(file.exists()){  
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filename, MediaStore.Video.Thumbnails.MICRO_KIND); 
	    		addimageView.setImageBitmap(bitmap);
                }
			}else if (requestCode == SELECTCHILDRENREQUEST_CODE) {
				sid = ((StudentVo) data.getSerializableExtra("studentVo")).getSid();
				titleBtnRight();
			}else if (requestCode == SELECTCLASSREQUEST_CODE) {
				clsId = ((ClassVo) data.getSerializableExtra("classVo")).getClsId();
				titleBtnRight();
			}
		}else if (requestCode == PHOTO_VIDEO) {
			finish();
		}
	}
	
	

	/**
	 * Builds a name from the current local time: the literal IMG, an underscore, year-month-day,
	 * an underscore, hour-minute-second, then ".jpg".
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	public void addGrow(String photoUrl){
		BusinessApi busA = new BusinessApi();
		String contentstring;
		String typeString;
		String ctype;
		contentstring = content.getText().toString();
		 // typeString is always "1". ctype is "1" for user type "1" and "0" for any other type.
		 ctype="0"; typeString="1";
		if (type.equals("1")) {
			ctype="1";
		}
			
		Logger.v("xdyLog.Send", "加入成长档案uid:"+uid+"  sid:"+sid+"  typeString:"+typeString+
				"  ctype:"+ctype+"  clsId:"+clsId+"  photoUrl:"+photoUrl+"  contentstring:"+contentstring);
		// The same text is passed in two adjacent argument slots, and the callback below drives
		// the wait dialog and the chaining.
		busA.addGrowAction(uid, sid, typeString, privStatus, ctype, clsId, photoUrl, contentstring, contentstring, null, new PanLvApi.ClientAjaxCallback(){
			@Override
			public void onStart() {
				super.onStart();
				
				// The wait message follows the tag, and the 50/51 message also depends on the user
				// type.
				if (tag.equals("10")||
						tag.equals("11")) {
					getWaitDialog().setMessage("正在发布成长档案...");
					Logger.v("xdyLog.Send", "正在发布成长档案...");
				}else if (tag.equals("20")) {
					getWaitDialog().setMessage("正在发布班级点滴...");
					Logger.v("xdyLog.Send", "正在发布班级点滴...");
				}else if (tag.equals("21")) {
					getWaitDialog().setMessage("正在发布精彩瞬间...");
					Logger.v("xdyLog.Send", "正在发布精彩瞬间...");
				}else if (tag.equals("50")||
						tag.equals("51")) {
					if (type.equals("1")) {
						getWaitDialog().setMessage("正在分享到班级...");
						Logger.v("xdyLog.Send", "正在分享到班级...");
					}else {
						getWaitDialog().setMessage("正在分享到成长档案...");
						Logger.v("xdyLog.Send", "正在分享到成长档案...");
					}
				}else {
					getWaitDialog().setMessage("正在发布...");
					Logger.v("xdyLog.Send", "正在发布...");
				}
				getWaitDialog().setCanceledOnTouchOutside(false);
				getWaitDialog().show();
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getWaitDialog().cancel();
				Logger.v("xdyLog.Rev", "发布成长档案结果:"+t);
				// ErrorCode splits the response into data and desc. Empty data is reported to the
				// user as a network timeout.
				String data = ErrorCode.getData(getBaseContext(), t);
				String desc = ErrorCode.getDesc(t);
				if(TextUtils.isEmpty(data)){
					Logger.v("xdyLog.Rev", "data为空");
					Toast.makeText(AddVideoActivity.this, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();
					return;
				}
				String revString = null;
				try {
					// The data is decoded as UTF-8. If decoding throws, revString stays null and
					// falls through to the timeout toast.
					revString = URLDecoder.decode(data, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Logger.v("xdyLog.Rev", "加入成长档案data:"+revString+"  desc:"+desc);
				
				if(!TextUtils.isEmpty(revString) && !revString.equals("[]")){
					// Only the exact string "1" counts as success. A non-empty desc replaces the
					// default success toast.
					if (revString.equals("1")) {
						if (TextUtils.isEmpty(desc)) {
							if (tag.equals("50")||
									tag.equals("51")) {
								showToast("分享成功!");
								Logger.v("xdyLog.Rev", "分享成功!");
							}else {
								showToast("发布成功!");
								Logger.v("xdyLog.Rev", "发布成功");
							}
						}else {
							showToast(desc);
							Logger.v("xdyLog.Rev", "desc:"+desc);
						}
						// With share_status 2 the post is also sent to the circle. Otherwise the
						// screen returns RESULT_OK and runs the back cleanup.
						if (share_status==2) {//如果分享到亲子则加入亲子
							addFirendCirCle(photoUrl);
						}else {
							setResult(RESULT_OK);
							AddVideoActivity.this.titleBtnBack();
						}
						
					}else {						
						// For tags "50"/"51" a failure still returns RESULT_OK and closes the
						// screen. For other tags the screen stays open so the user can press
						// publish again.
						if (tag.equals("50")||
								tag.equals("51")) {
							showToast("分享失败!");
							Logger.v("xdyLog.Rev", "分享失败!");
							setResult(RESULT_OK);
							AddVideoActivity.this.titleBtnBack();
						}else {
							showToast("发布失败!");
							Logger.v("xdyLog.Rev", "发布失败!");
						}						
					}
				}else{
					Toast.makeText(AddVideoActivity.this, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t,strMsg);
				// The dialog is cancelled first, so a failed request does not leave the screen
				// blocked.
				getWaitDialog().cancel();
				Toast.makeText(AddVideoActivity.this, "网络超时,请稍候再试", Toast.LENGTH_LONG)
						.show();
				Logger.v("xdyLog.Rev", "加入成长档案请求失败"+strMsg);
			}
		});
	}
	

	public void addFirendCirCle(String photoUrl){
		NewBusinessApi busA = new NewBusinessApi();
		String contentstring,type;
		final String title,photoUrl1,clsId1;
		contentstring = content.getText().toString();
		 // This local type shadows the user-type field and is always sent as "1". The callback
		 // does not read it.
		 type="1";
		 title=null;
		 photoUrl1=photoUrl;
		 clsId1=clsId;
		 if (TextUtils.isEmpty(contentstring)) {
			contentstring="";
		 }
		Logger.v("xdyLog.Send", "加入朋友圈uid:"+uid+"  type:"+type+"  schid:"+schid+"  clsId:"+clsId+"  photoUrl:"+photoUrl+"  contentstring:"+contentstring);
		busA.addFirendCircleAction(uid, type, privStatus, schid, clsId1, photoUrl1, title, contentstring, new PanLvApi.ClientAjaxCallback(){
			@Override
			public void onStart() {
				super.onStart();
				// Tags "10" through "21" are sharing a growth or class post to the circle, so the
				// message says so; other tags are direct posts.
				if (tag.equals("10")||
						tag.equals("11")||
						tag.equals("20")||
						tag.equals("21")
						) {
					getWaitDialog().setMessage("正在分享到亲子圈...");
					Logger.v("xdyLog.Send", "正在分享到朋友圈...");
				}else {
					getWaitDialog().setMessage("正在发布...");
					Logger.v("xdyLog.Send", "正在发布...");
				}
				getWaitDialog().setCanceledOnTouchOutside(false);
				getWaitDialog().show();
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getWaitDialog().cancel();
				Logger.v("xdyLog.Rev", "发布朋友圈结果:"+t);
				String data = ErrorCode.getData(getBaseContext(), t);
				String desc = ErrorCode.getDesc(t);
				if(TextUtils.isEmpty(data)){
					Logger.v("xdyLog.Rev", "data为空");
					return;
				}
				String revString = null;
				try {
					revString = URLDecoder.decode(data, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Logger.v("xdyLog.Rev", "加入朋友圈data:"+revString+"  desc:"+desc);
				// Success and failure are judged the same way as in addGrow: decoded data must
				// equal "1".
				if(!TextUtils.isEmpty(revString) && !revString.equals("[]")){
					if (revString.equals("1")) {
						if (TextUtils.isEmpty(desc)) {
							if (tag.equals("10")||
									tag.equals("11")||
									tag.equals("20")||
									tag.equals("21")) {
								showToast("分享成功!");
								Logger.v("xdyLog.Rev", "分享成功!");
							}else {
								showToast("发布成功!");
								Logger.v("xdyLog.Rev", "发布成功");
							}
						}else {
							showToast(desc);
							Logger.v("xdyLog.Rev", "desc:"+desc);
						}
						// With share_status 1 or 3 the growth request follows. Because addGrow
						// chains back only on share_status 2, at most two requests are sent.
						// Example: tag "51", type "2", share 1 sends this request, then addGrow,
						// which then closes the screen.
						if (share_status==1||share_status==3) {//如果分享到成长档案或班级秀
							addGrow(photoUrl);
						}else {
							setResult(RESULT_OK);
							AddVideoActivity.this.titleBtnBack();
						}						
					}else {						
						// For the sharing tags a failure closes the screen with RESULT_OK, while
						// tag "51" stays open.
						if (tag.equals("10")||
								tag.equals("11")||
								tag.equals("20")||
								tag.equals("21")) {
							showToast("分享失败!");
							Logger.v("xdyLog.Rev", "分享失败!");
							setResult(RESULT_OK);
							AddVideoActivity.this.titleBtnBack();
						}else {
							showToast("发布失败!");
							Logger.v("xdyLog.Rev", "发布失败!");
						}						
					}
				}else{
					Toast.makeText(AddVideoActivity.this, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t,strMsg);
				getWaitDialog().cancel();
				Toast.makeText(AddVideoActivity.this, "网络超时,请稍候再试", Toast.LENGTH_LONG)
						.show();
				Logger.v("xdyLog.Rev", "加入朋友圈请求失败"+strMsg);
			}
		});
	}
	
	/**
	 * Handles a grid item tap with a dialog that removes one item or all items from gridAdapter,
	 * and shows the add view again in both cases.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			final DialogDeletePhoto dialogDeletePhoto = new DialogDeletePhoto(AddVideoActivity.this);
			dialogDeletePhoto.show();
			dialogDeletePhoto.getBtnDeleteAll().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogDeletePhoto.dismiss();
					gridAdapter.removeAll();
					addimageView.setVisibility(View.VISIBLE);
				}
			});
			dialogDeletePhoto.getBtnDeleteOne().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogDeletePhoto.dismiss();
					// The position is checked against the adapter's current count before the item
					// is removed.
					if(position >= 0 && position < gridAdapter.getCount()){
						gridAdapter.removeObject(gridAdapter.getItem(position));
					}
					addimageView.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
}
