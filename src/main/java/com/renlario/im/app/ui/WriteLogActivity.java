/*
 * Lets a user write up to 1000 characters and submit them either as a notice or as a growth record
 * entry, depending on the user type from the application's user info and the tag extra. onCreate
 * reads the user, tag, class id and student id, which both initTitle and the submit path depend
 * on. The right title button validates the text and picks publishNotice for type 3, 11 or 1 with
 * tag 1 or 2, and addGrow for every other case. A successful notice returns the text to the caller
 * with WRIGHT_LOG_RESULT_CODE; a successful growth entry returns RESULT_OK.
 */
package com.renlario.im.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class WriteLogActivity extends BaseActivity {

	@ViewInject(id=R.id.edit_talk_content)
	private EditText editTextContent;//发布了文字内容
	
	private MyApplication application;
	private FinalDb stDB;
	private UserInfoVo userInfoVo;
	private String uid;
	
	private String sid;
	private String clsId;
	
	private String type;//得到类型 2为家长
	
	public static final int WRIGHT_LOG_RESULT_CODE = 12;//返回结果码
	private String TAG = "WriteLogActivity";
	
	@ViewInject(id=R.id.limit_number)
	private TextView limitNuber;//限制个数
	/**
	 * Maximum text length; the counter label shows how many of these remain.
	 */
	private int num = 1000;//限制个数为1000
	/**
	 * Value of the tag extra; 1 and 2 choose the notice or teaching-content variants in both the
	 * title and the submit path.
	 */
	private int tag;
	
	@Override
	protected void initTitle() {
		// The first two branches cover any type except 2 with tag 1 or 2; everything else, type 2
		// or another tag, reaches the final branch, where type 1 gets the content title and the
		// rest the log title.
		if (!type.equals("2") && tag == 1) {
			setTitleContent("发通知");
			setBtnBack();
			setTitleRightBackgound(R.drawable.confirm);
		}else if(!type.equals("2") && tag == 2){
			setTitleContent("教学内容");
			setBtnBack();
			setTitleRightBackgound(R.drawable.confirm);
		} else {
			//判断类型
			if (type.equals("1")) {
				setTitleContent("发内容");
			} else {
				setTitleContent("写日志");
			}			
			setBtnBack();
			setTitleRightBackgound(R.drawable.confirm);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talking);
		application = (MyApplication) getApplication();
		userInfoVo=application.getUserInfoVo();
		uid =userInfoVo.getUid();
		type = userInfoVo.getType();
		stDB = getFinalDb();
		
		// The tag extra must be an Integer; if it is missing, unboxing null throws.
		tag = (Integer) getIntent().getSerializableExtra("tag");
		//班级ID
		clsId = (String) getIntent().getSerializableExtra("clsId");
		// Only the last stored student's sid survives the loop; with no students sid stays null.
		List<StudentVo> students = stDB.findAll(StudentVo.class);
		for (int i = 0; i < students.size(); i++) {
			StudentVo student = students.get(i);
			sid = student.getSid();
			System.out.println("sid------"+sid);
		}
		
		limitNuber.setText("0/" + num);
		editTextContent.addTextChangedListener(new TextWatcher(){
			
			private CharSequence temp;
			private int selectionStart;  
	        private int selectionEnd;  
	
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;    
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Remaining count, e.g. 40 characters typed shows 960/1000.
				int number = num - s.length();
				limitNuber.setText(number + "/" + num);
				selectionStart = editTextContent.getSelectionStart();  
	            selectionEnd = editTextContent.getSelectionEnd();  
	            // Past the limit the character just before the caret is removed: with 1001
	            // characters and the caret at 1001, the range 1000 to 1001 is deleted.
	            if (temp.length() > num) {  
	                s.delete(selectionStart - 1, selectionEnd);  
	                int tempSelection = selectionEnd;  
	                editTextContent.setText(s);  
	                editTextContent.setSelection(tempSelection);
	            } 
			}
		});
		
		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
	}
	
	/*
	 * 提交成功后提示，确定后返回内容
	 */
	protected void submitSuccess(String desc) {
		// Held in a final local so the dialog's click listener can return it.
		final String content = desc;
		getPromptDialog().addCannel(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** 取消显示消息Dialog */
				getPromptDialog().cancel();
				// Closing the dialog hands the submitted text back under the data extra with
				// WRIGHT_LOG_RESULT_CODE and finishes the screen.
				Intent intent=new Intent();
				intent.putExtra("data", content);
				WriteLogActivity.this.setResult(WRIGHT_LOG_RESULT_CODE, intent);			
				WriteLogActivity.this.finish();
			}
		});
		/** 设置消息Dialog确定按钮的文字 */
		getPromptDialog().setCannelText("确定");
		getPromptDialog().setMessage("提交成功");
		getPromptDialog().show();
	}


	@Override
	protected void titleBtnBack() {
		super.titleBtnBack();
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		
		String content = editTextContent.getText().toString();//内容
		// Empty text is rejected with a toast and nothing is sent.
		if(TextUtils.isEmpty(content)){
			showToast("内容不能为空!");
		}else {	
			hideSoftKeyboard();
			//type为3||11 tag=1发通知
			if((type.equals("3") || type.equals("11"))  && tag==1){
				publishNotice("0",null,null,content,"0");
				
				
			}else if((type.equals("3") || type.equals("11")) && tag==2){
				publishNotice("1",null,null,content,"0");
				
				
			}else if(type.equals("1") &&  tag==1){
				publishNotice("0",userInfoVo.getSchoolId(),clsId,content,"2");
				
			}else if(type.equals("1") &&  tag==2){
				publishNotice("1",userInfoVo.getSchoolId(),clsId,content,"2");
				
			} else {
				addGrow(content);			
			}
		}
	}
	/**
	 * 添加内容
	 */
	public void addGrow(String content){
		BusinessApi busA = new BusinessApi();
		// ctype is 1 for type 1 users and 0 for every other type.
		String ctype="0";
		 if(type.equals("1")){
			 ctype="1";
		}
		 busA.addGrowAction(uid, sid, "9", "0", ctype, clsId, null, null, content, null, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("发表中......");
				getWaitDialog().show();
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The URL-decoded data must equal 1 for success; then the server's desc, if any,
				// replaces the default toast, RESULT_OK is set and titleBtnBack is called. A null
				// data shows nothing.
				String data=ErrorCode.getData(WriteLogActivity.this.getBaseContext(), t);
				String desc=ErrorCode.getDesc(t);
				getWaitDialog().cancel();
				try {
					if(data != null){
						System.out.println("加入成长档案="+URLDecoder.decode(data, "utf-8"));
						if("1".equals(URLDecoder.decode(data, "utf-8"))){
							if(TextUtils.isEmpty(desc)){
								showToast("发布成功!");
							}else{
								showToast(desc);
							}						
							WriteLogActivity.this.setResult(Activity.RESULT_OK);
							titleBtnBack();
						}else{
							showToast("提交失败!");
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				// A failed request only closes the wait dialog and shows a toast, leaving the text
				// in place for another attempt.
				getWaitDialog().cancel();
				showToast("提交失败!");
				Log.v("加入成长档案请求失败", strMsg);
			}
			
		});
	}
	
	/**
	 * 发布通知
	 * @param infoType 通知的类型：0：老师，1：家长
	 * @param schoolId
	 * @param clsId
	 */
	public void publishNotice(String infoType,String schoolId,String clsId, String content,String sendType){
		Logger.v(TAG, "schoolId=" + schoolId);
		Logger.v(TAG, "clsId=" + clsId);
		final String sent = content;
		// Only the success callback is overridden: data 1 opens the success dialog, and any other
		// reply shows nothing.
		new BusinessApi().phonePushAction(uid, schoolId, clsId, null, null, sendType, infoType, content, null, 0, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if ("1".equals(ErrorCode.getData(WriteLogActivity.this, t))) submitSuccess(sent);
			}
		});
	}
	
}
