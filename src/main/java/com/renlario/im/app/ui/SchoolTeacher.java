/*
 * Builds a school panel from the school_teacher layout, sizes its tiles and turns tile taps into
 * screen launches. Most taps open ClassListActivity with an integer "data" extra whose value
 * differs per tile. Notice and tech taps use inherited handlers. The cook tile instead opens an
 * attendance-history web page built from the user's uid. setContent creates root, initView binds
 * the views and listeners from it, and adjustView then resizes the bound tiles, so the constructor
 * must keep this order.
 */
package com.renlario.im.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.R;

//老师
public class SchoolTeacher extends BaseSchool{

	private ImageView imgvw_notice,imgvw_class_show,
	imgvw_tech,imgvw_cook,imgvw_teachplan,imgvw_class_show_sub;

	
	public SchoolTeacher(BaseActivity activity, int height) {
		super(height);
		setContent(activity, R.layout.school_teacher);
		initView(activity);
		adjustView();
	}

	private void initView(Activity activity) {
		imgvw_class_show = (ImageView) root.findViewById(R.id.imgvw_class_show);//班级秀
		imgvw_class_show_sub = (ImageView)root.findViewById(R.id.imgvw_class_show_sub);
		imgvw_notice = (ImageView) root.findViewById(R.id.imgvw_notice);// 通知公告
		viewNoticeSub = (TextView) root.findViewById(R.id.txtvw_notice_sub);
		imgvw_tech = (ImageView) root.findViewById(R.id.imgvw_tech);// 作业签点
		viewTeachSub = (TextView) root.findViewById(R.id.txtvw_tech_sub);
		imgvw_teachplan = (ImageView) root.findViewById(R.id.imgvw_teachplan);// 教学计划
		imgvw_cook = (ImageView) root.findViewById(R.id.imgvw_cook);// 食谱
		viewCookBookSub = (TextView) root.findViewById(R.id.txtvw_cook_sub);
		
		// Only their listeners refer to the sign and comment tiles, so they are kept as locals.
		ImageView imgvw_sign = (ImageView) root.findViewById(R.id.imgvw_sign);//班级签到
		ImageView imgvw_comment = (ImageView) root.findViewById(R.id.imgvw_comment);//点评
		
		
		imgvw_class_show.setOnClickListener(this);
		imgvw_notice.setOnClickListener(this);
		imgvw_sign.setOnClickListener(this);
		imgvw_tech.setOnClickListener(this);
		imgvw_teachplan.setOnClickListener(this);
		imgvw_cook.setOnClickListener(this);
		imgvw_comment.setOnClickListener(this);
	}
	
	@Override
	public void adjustView() {
		
		int width = getWidth(activity);
		int height = getHeight(activity);
		
		
		ViewGroup.LayoutParams lp = imgvw_notice.getLayoutParams();
		lp.height = calSize(activity, height, 2, 2 / 7.0);
		lp.width = calSize(activity, width, 1, 0.5652173913043478);
		
		lp = imgvw_tech.getLayoutParams();
		lp.height = calSize(activity, height, 2, 2 / 7.0);
		
		// The teach-plan tile sets the narrow width, which tempWidth then carries over to the cook
		// tile.
		lp = imgvw_teachplan.getLayoutParams();
		lp.width = calSize(activity, width, 2, 1 / 3.0);
		
		int tempWidth= lp.width;
		
		lp = imgvw_cook.getLayoutParams();
		lp.width = tempWidth;
	}
	
	@Override
	protected void handleClassShow() {
		// Unlike SchoolParent, this reads the type fresh on each tap, and an empty value shows a
		// toast rather than a dialog.
		String type = activity.getUserInfoVo().getType();
		if(TextUtils.isEmpty(type)){
			
			activity.showToast("亲,您还未加入班级,暂时无法体验!");
			return ;
		}
		Intent intent = new Intent(activity,ClassListActivity.class);
		// SchoolOther sends the same extra value 2, and SchoolParent sends it to
		// ChildrenListActivity.
		intent.putExtra("data", 2);
		activity.startActivity(intent);
	}
	
	@Override
	public void classShowStub(boolean isVisual){
		
		// The base behaviour runs first, and then the local class-show indicator is toggled.
		super.classShowStub(isVisual);
		if(isVisual){
			
			imgvw_class_show_sub.setVisibility(View.VISIBLE);
		}else{
			
			imgvw_class_show_sub.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The extra values are sign 5, teach plan 6 and comment 1; each tile sends its own value to
	 * the same activity.
	 */
	private void handleSign() {
		Intent intent = new Intent(activity,ClassListActivity.class);
		intent.putExtra("data", 5);
		activity.startActivity(intent);
	}
	
	private void handleHome() {
		Intent intent = new Intent(activity,ClassListActivity.class);
		intent.putExtra("data", 4);
		activity.startActivity(intent);
		
	}
	
	private void handleTeachPlan() {
		Intent intent = new Intent(activity,ClassListActivity.class);
		intent.putExtra("data", 6);
		activity.startActivity(intent);
		
	}

	private void handleComment() {
		Intent intent = new Intent(activity,ClassListActivity.class);
		intent.putExtra("data", 1);
		activity.startActivity(intent);
		
	}
	
	@Override
	public View getView() {
		return root;
	}
	
	 
	private void handleCheckStatistics() {
		// The uid goes into the query string through %s, so a null uid becomes the text "null".
		String url = String.format(
				"%s/toAttHis_phone.jhtml?uid=%s","http://www.kms-portal.example/KMS",activity.getUserInfoVo().getUid());
		System.out.println(url);
		WebViewActivity.goWebView(activity, url, "考勤统计", null,1);
	}
	@Override
	public void onClick(View v) {
		// The sign and comment ids arrive here through the listeners set in initView; any other id
		// does nothing.
		switch (v.getId()) {
		// The cook tile id goes to the attendance-statistics page here, not to handleCook.
		case R.id.imgvw_cook:
			handleCheckStatistics();
			break;
		case R.id.imgvw_notice:
			handlerNotice();
			break;
		case R.id.imgvw_class_show:
			handleClassShow();
			break;
		case R.id.imgvw_teachplan:
			handleTeachPlan();
			break;
		case R.id.imgvw_tech:
			handleTech();
			break;
		case R.id.imgvw_comment:
			handleComment();
			break;
		case R.id.imgvw_sign:
			handleSign();
			break;
		default:
			break;
		}
	}
}
