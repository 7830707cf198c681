/*
 * Publishes a text post to the baby circle. onCreate reads the logged-in user and the locally
 * stored students to settle the school ID. The right title button checks the typed text and hands
 * it to addFriendsCircles. That method wraps the text in a fixed HTML page and sends it with the
 * user ID, school ID and a timestamp. Its callback drives the wait dialog, shows the outcome and
 * closes the screen on success.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.renlario.im.R;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 功能：发布宝宝圈发言
 */
public class PublishBabyCircleActivity extends BaseActivity{

	private MyApplication application;
	/**
	 * Result code that submitSuccess sets, together with the posted text under the "data" extra.
	 */
	public final static int WRIGHT_LOG_RESULT_CODE = 12;
	private String uid;
	private String sid;
	private String schid;
	private String type;
	private UserInfoVo userInfoVo;
	@ViewInject(id = R.id.edit_talk_content)
	private EditText editTextContent;
	
	/**
	 * Local database that holds the StudentVo rows read in onCreate.
	 */
	private FinalDb stDB;
	@Override
	protected void initTitle() {
		setTitleContent("宝宝圈");
		setTitleRightBackgound(R.drawable.confirm);
		setBtnBack();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talking);
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		type = userInfoVo.getType();
		//获取DB
		stDB=getFinalDb();
		//获得学生信息
		List<StudentVo> students=stDB.findAll(StudentVo.class);
		// Each pass overwrites sid, so the last stored student wins; with no rows, sid stays null.
		for (int i = 0; i < students.size(); i++) {
			sid=students.get(i).getSid();
			System.out.println("sid------"+sid);
		}
		// type must be non-null here. For type "1" the school ID comes from the user profile.
		// Otherwise it comes from the last stored student, and stays null if no student is stored.
		if(type.equals("1")){
			schid=userInfoVo.getSchoolId();
		}else{
			//获得学生信息  		//获得学校ID
			List<StudentVo> students2=stDB.findAll(StudentVo.class);
			for (int i = 0; i < students2.size(); i++) {
				sid=students2.get(i).getSid();
				schid=students2.get(i).getSchoolId();
				System.out.println("sid------"+sid);
			}
		}
		
		baseInit();
		
	}
	@Override
	protected void baseInit() {
		super.baseInit(); 
		
	} 
	
	/**
	 * The dialog's single button closes the dialog, returns the text under "data" with code 12,
	 * and finishes the activity.
	 */
	protected void submitSuccess(String con) {
		final String content=con;
		getPromptDialog().addCannel(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPromptDialog().cancel();
				Intent intent = new Intent();
				intent.putExtra("data", content);
				setResult(WRIGHT_LOG_RESULT_CODE, intent);
				finish();
			}
		});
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
		String content = editTextContent.getText().toString();
		// Empty or null text stops here with a toast, so no request is sent.
		if(TextUtils.isEmpty(content)){
			showToast("内容不能为空!");
			return;
		}
		hideSoftKeyboard();
		addFriendsCircles(content);
	} 
	
	public void addFriendsCircles(String contentString) {//发表朋友圈信息 
		BusinessApi busA=new BusinessApi();		  
		// Quotes and slashes in the template are already backslash-escaped, matching the escaping
		// applied to the user text below.
		String startString="<!DOCTYPE html PUBLIC \\\"-//W3C//DTD XHTML 1.0 Transitional//EN\\\" \\\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\\\"><html xmlns=\\\"http://www.w3.org/1999/xhtml\\\"><head><meta http-equiv=\\\"Content-Type\\\" content=\\\"text/html; charset=gb2312\\\" \\/><title>css2.0 VS ie<\\/title><style type=\\\"text/css\\\">body{font-size: 60px;text-align: left;margin: 0;padding: 0;}#pic{margin:0 auto;width:90%;padding:0;border:0px solid #333;}#pic img{max-width:80%;width:expression(document.body.clientWidth>document.getElementById(\\\"pic\\\").scrollWidth*8/10? \\\"80%\\\": \\\"auto\\\" );border:0px dashed #000;}<\\/style><\\/head><body>";
		String endString="<\\/body><\\/html>";
		Date curDate    = new Date();   
		//转义HTML字符、双引号和斜杠
		String tempString=TextUtils.htmlEncode(contentString).replace("\"", "\\\"").replace("/", "\\/");
		tempString= "<p>" + tempString + "</p>";
		tempString = startString+tempString+endString;
		 
        Calendar calendar=Calendar.getInstance();   
        // Replaces the earlier Date with the calendar's current time; both hold the current
        // moment.
        curDate = calendar.getTime();
        
		// Produces a 14-digit stamp running from the year down to the seconds, with no separators.
		String curString= new SimpleDateFormat("yyyyMMddHHmmss").format(curDate);
		
		System.out.println("uid:" + uid + "   schid:" + schid + "   time:" + curString);
		busA.addFriendsCirclesAction(uid, schid, null, null, curString, tempString, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("发布中.....");
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// If no payload is extracted, the wait dialog still closes but no toast is shown.
				String data = ErrorCode.getData(getBaseContext(), t);
				getWaitDialog().cancel();
				if (data != null) {
					try {
						System.out.println("发表宝宝圈信息="+URLDecoder.decode(data,"utf-8"));
						// Success only when the URL-decoded payload is exactly "1". RESULT_OK is
						// set before leaving through the back handler.
						if("1".equals(URLDecoder.decode(data,"utf-8"))){
							showToast("发表成功!");
							System.out.println("发表宝宝圈信息成功");
							setResult(RESULT_OK);
							titleBtnBack();
						}else{
							showToast("发表失败!");
							System.out.println("发表宝宝圈信息失败");
						}
						
						
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(Throwable t,String strMsg) {
				super.onFailure(t,strMsg);
				getWaitDialog().cancel();
				showToast("发表失败!");
				Log.v("发表失败",strMsg);
				System.out.println("请求发表到宝宝圈失败");
			}
		});
		
	}
}
