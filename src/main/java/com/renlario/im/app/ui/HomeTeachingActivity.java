package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlario.im.R;
import com.renlario.im.ui.teach.picbook.PicBookActivitys;
import com.renlario.im.app.ui.teach.SongActivitys;
import com.renlario.im.MyApplication;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

public class HomeTeachingActivity extends BaseActivity implements
		View.OnClickListener {
	private Intent intent;

	private MyApplication application;

	private LinearLayout picture_book;
	private LinearLayout songs;
	private LinearLayout work;
	private LinearLayout show_class;
	private LinearLayout education_information;
	private LinearLayout professional_growth;
	private LinearLayout books_management;

	private LinearLayout layout1;
	private LinearLayout layout2;
	private LinearLayout layout3;

	private CustomerVo customerVo;
	private UserInfoVo userInfoVo;
	private String type;
	
	private LinearLayout parent_books_management;

	private LinearLayout teach_professional_growth;
	private ImageView img_picture_book;
	private ImageView img_songs;
	private ImageView img_work;
	private ImageView img_show_class;
	private ImageView img_education_information;
	private ImageView img_professional_growth;
	private ImageView img_books_management;
	private ImageView teach_img_books_management;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_teach_layout);
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		customerVo = application.getCustomerVo();
		super.baseInit();
		BindView();
		initData();
		addLisener();
	}

	@Override
	protected void initTitle() {
		this.setTitleContent("教学");
	}

	// 绑定View
	private void BindView() {
		picture_book = (LinearLayout) findViewById(R.id.picture_book);
		songs = (LinearLayout) findViewById(R.id.songs);
		work = (LinearLayout) findViewById(R.id.work);
		show_class = (LinearLayout) findViewById(R.id.show_class);
		education_information = (LinearLayout) findViewById(R.id.education_information);
		professional_growth = (LinearLayout) findViewById(R.id.professional_growth);
		books_management = (LinearLayout) findViewById(R.id.books_management);

		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		layout3 = (LinearLayout) findViewById(R.id.layout3);

		img_picture_book = (ImageView) findViewById(R.id.img_picture_book);
		img_songs = (ImageView) findViewById(R.id.img_songs);
		img_work = (ImageView) findViewById(R.id.img_work);
		img_show_class = (ImageView) findViewById(R.id.img_show_class);
		img_education_information = (ImageView) findViewById(R.id.img_education_information);
		img_professional_growth = (ImageView) findViewById(R.id.img_professional_growth);
		img_books_management = (ImageView) findViewById(R.id.img_books_management);
		teach_img_books_management = (ImageView) findViewById(R.id.teach_img_books_management);

		teach_professional_growth = (LinearLayout) findViewById(R.id.teach_professional_growth);
		parent_books_management=(LinearLayout) findViewById(R.id.parent_books_management);
	}

	private void initData() {

		type = userInfoVo.getType();
		if(TextUtils.isEmpty(type)||type.equals("2")){
			teach_professional_growth.setVisibility(View.GONE);
			parent_books_management.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.GONE);
		} 
		
		int width = getResources().getDisplayMetrics().widthPixels;

		ViewGroup.LayoutParams param = layout1.getLayoutParams();
		param.height = width / 3;

		param = layout2.getLayoutParams();
		param.height = width / 3;

		param = layout3.getLayoutParams();
		param.height = width / 3;

		param = img_picture_book.getLayoutParams();
		param.height = width / 6;
		param.width = width / 6;

		param = img_songs.getLayoutParams();
		param.height = width / 6;
		param.width = width / 6;

		param = img_work.getLayoutParams();
		param.height = width / 6;
		param.width = width / 6;

		param = img_show_class.getLayoutParams();
		param.height = width / 6;
		param.width = width / 6;

		param = img_education_information.getLayoutParams();
		param.height = width / 6;
		param.width = width / 6;

		param = img_professional_growth.getLayoutParams();
		param.height = width / 6;
		param.width = width / 6;

		param = img_books_management.getLayoutParams();
		param.height = width / 6;
		param.width = width / 6;

		param = teach_img_books_management.getLayoutParams();
		param.height = width / 6;
		param.width = width / 6;

	}

	private void addLisener() {
		picture_book.setOnClickListener(HomeTeachingActivity.this);
		songs.setOnClickListener(HomeTeachingActivity.this);
		work.setOnClickListener(HomeTeachingActivity.this);
		show_class.setOnClickListener(HomeTeachingActivity.this);
		education_information.setOnClickListener(HomeTeachingActivity.this);
		professional_growth.setOnClickListener(HomeTeachingActivity.this);
		books_management.setOnClickListener(HomeTeachingActivity.this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			try {
				Intent intent = new Intent("intent.action.ACTION_CALLBACK");
				sendBroadcast(intent);
				return false;
			} catch (Exception e) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.picture_book://绘本
			intent = new Intent(HomeTeachingActivity.this, PicBookActivitys.class);
			startActivity(intent);
			break;
		case R.id.songs://儿歌
			intent = new Intent(HomeTeachingActivity.this, SongActivitys.class);
			startActivity(intent);
			break;
		case R.id.work:
			if(TextUtils.isEmpty(type)){
				showToast("亲,您还未加入班级,暂时无法体验!");
			}else{
				if (type.equals("2")) {
					intent = new Intent(HomeTeachingActivity.this, ChildrenListActivity.class);
					intent.putExtra("data", 4);
				} else {
					intent = new Intent(HomeTeachingActivity.this, ClassListActivity.class);
					intent.putExtra("data", 7);
				}
				startActivity(intent);
			}
			break;
			
		case R.id.show_class:
			if(TextUtils.isEmpty(type)){
				showToast("亲,您还未加入班级,暂时无法体验!");
			}else{
				if (type.equals("2")) {
					intent = new Intent(this, ChildrenListActivity.class);
					intent.putExtra("data", 5);
				} else {
					intent = new Intent(this, ClassListActivity.class);
					intent.putExtra("data", 8);
				}
				startActivity(intent);
			}
			
			break;
		case R.id.education_information://教育资讯
			if(TextUtils.isEmpty(type)){
				showToast("亲,您还未加入班级,暂时无法体验!");
			}else{
				String url="http://www.eduportal.example/portal/wap_pages/app/educationInfo/educationInfo.html?userId="+
						userInfoVo.getUid()+"&nickName="+customerVo.getName();
				intent=new Intent(HomeTeachingActivity.this, MyWebView.class);
				intent.putExtra("url", url);
				intent.putExtra("title", "教育资讯");
				intent.putExtra("isShare", "1");
				startActivity(intent);
			}
			break;
		case R.id.professional_growth:
			if(!(TextUtils.isEmpty(type))&&(type.equals("1")||type.equals("3")||type.equals("11"))){
				String url="http://www.eduportal.example/KMS/toProfessionalDevelopmentPage_phone.jhtml";
				WebViewActivity.goWebView(HomeTeachingActivity.this, url, "专业成长", null, 1);
			}else{
				Manage();
			}
			break;
		case R.id.books_management://图书管理
			Manage();
			break;
		}
	}
		
		private void Manage(){
			String schoolId;
			if(TextUtils.isEmpty(type)){
				showToast("亲,您还未加入班级,暂时无法体验!");
			}else{
				if(type.equals("2")){
					if(userInfoVo.getStudentList().size()<1){
						showToast("亲,您还未加入班级,暂时无法体验!");
						return;
					}
					StudentVo student=userInfoVo.getStudentList().get(0);
					schoolId=student.getSchoolId();
					
				}else if(type.equals("1")||type.equals("3")||type.equals("11")){
					if(userInfoVo.getClassList().size()<1){
						showToast("亲,您还未加入班级,暂时无法体验!");
						return;
					}
					ClassVo classVo=userInfoVo.getClassList().get(0);
					schoolId=classVo.getSchoolId();
				}else{
					showToast("亲,您还未加入班级,暂时无法体验!");
					return;
				}
				intent = new Intent(this, MyWebView.class);
				String urlString = "http://www.eduportal.example/SchoolPage/pages/borrowerManage/borrowerManage.html?userId="
						+ userInfoVo.getEcode() +"&schoolId="+schoolId+
						"&token="+application.getToken()+"&userType="+userInfoVo.getType();
				intent.putExtra("url", urlString);
				startActivity(intent);
				}
			}
}
