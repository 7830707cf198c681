/*
 * Builds a school home panel from the school_other layout and turns taps on its tiles into screen
 * launches. The constructor first inflates the layout into root. It then binds the tiles and badge
 * views in initView and sizes the tiles in adjustView, so each step needs the one before it.
 * onClick switches on the tapped view's id and calls either an inherited handler or one of the
 * local handlers, which start activities from the stored activity.
 */
package com.renlario.im.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.R;

public class SchoolOther extends BaseSchool{
	private static final String TAG = "SchoolOther";
	
	private ImageView imgvw_check_statistics,imgvw_notice,imgvw_parent_warn,imgvw_class_show,imgvw_teachplan;
	private ImageView  imgvw_class_show_sub,imgvw_cook;
	
	public SchoolOther(BaseActivity activity, int height) {
		super(height);
		// setContent must run before initView, because every view lookup goes through root.
		setContent(activity, R.layout.school_other);
		initView(activity);
		adjustView();
	}

	private void initView(Activity activity) {
		imgvw_notice = (ImageView) root.findViewById(R.id.imgvw_notice);// 通知公告
		imgvw_parent_warn = (ImageView) root.findViewById(R.id.imgvw_parent_warn);//作业签点
		imgvw_class_show = (ImageView) root.findViewById(R.id.imgvw_class_show);//班级秀
		imgvw_check_statistics = (ImageView) root.findViewById(R.id.imgvw_check_statistics);//考勤统计
		imgvw_cook = (ImageView) root.findViewById(R.id.imgvw_cook);//食谱
		imgvw_teachplan = (ImageView) root.findViewById(R.id.imgvw_teachplan);//教学计划
		
		// The badge views go into inherited fields rather than locals, so code in the superclass
		// can reach them.
		viewNoticeSub = (TextView) root.findViewById(R.id.txtvw_notice_sub);
		viewTeachSub = (TextView) root.findViewById(R.id.txtvw_parent_warn_sub);
		imgvw_class_show_sub = (ImageView)root.findViewById(R.id.imgvw_class_show_sub);
		viewCookBookSub = (TextView) root.findViewById(R.id.txtvw_cook_sub);
		
		imgvw_notice.setOnClickListener(this);
		imgvw_parent_warn.setOnClickListener(this);
		imgvw_class_show.setOnClickListener(this);
		imgvw_check_statistics.setOnClickListener(this);
		imgvw_cook.setOnClickListener(this);
		imgvw_teachplan.setOnClickListener(this);
		
	}
	@Override
	public void adjustView() {
		int containerHeight = getHeight(activity);
		
		int width = getWidth(activity);
		
		// The notice tile gets both its height and its width set, while the parent-warn tile below
		// only takes the same height.
		ViewGroup.LayoutParams lp = imgvw_notice.getLayoutParams();
		lp.height = calSize(activity, containerHeight, 2, 2 / 7.0);
		lp.width = calSize(activity, width, 1, 0.5652173913043478);
		
		lp = imgvw_parent_warn.getLayoutParams();
		lp.height = calSize(activity, containerHeight, 2, 2 / 7.0);
		
		lp = imgvw_check_statistics.getLayoutParams();
		lp.width = calSize(activity, width, 2, 1 / 3.0);
		
		
		// The width is saved before lp is reassigned, so the cook tile ends up exactly as wide as
		// the check-statistics tile.
		int tempWidth = lp.width;
		lp = imgvw_cook.getLayoutParams();
		lp.width = tempWidth;
		
		
	}
	
	@Override
	public View getView() {
		return root;
	}

	@Override
	public void handleClassShow() {
		Intent intent = new Intent(activity,ClassListActivity.class);
		// The extra value 2 is the same one SchoolTeacher.handleClassShow passes to this activity.
		intent.putExtra("data", 2);
		activity.startActivity(intent);
	}
	@Override
	public void classShowStub(boolean isVisual){
		if(isVisual){
			imgvw_class_show_sub.setVisibility(View.VISIBLE);
		}else{
			
			imgvw_class_show_sub.setVisibility(View.GONE);
		}
	}
	
	private void handleCheckStatistics() {
		Intent intent = new Intent(activity,AttendanceInquiryActivity.class);
		activity.startActivity(intent);
	}
	private void handleTeachPlan() {
		Intent intent = new Intent(activity,ClassListActivity.class);
		// The extra value 6 matches the one SchoolTeacher.handleTeachPlan sends.
		intent.putExtra("data", 6);
		activity.startActivity(intent);
		
	}

	@Override
	public void onClick(View v) {
		// Any id without a case falls to default and the tap does nothing.
		switch (v.getId()) {
		case R.id.imgvw_parent_warn:
			handleTech();
			break;
		case R.id.imgvw_cook:
			handleCook();
			break;
		case R.id.imgvw_notice:
			handlerNotice();
			break;
		case R.id.imgvw_class_show:
			handleClassShow();
			break;
		case R.id.imgvw_check_statistics:
			handleCheckStatistics();
			break;
		case R.id.imgvw_teachplan:
			handleTeachPlan();
			break;
		case R.id.imgvw_tech:
			handleTech();
			break;
		default:
			break;
		}
	}
}
