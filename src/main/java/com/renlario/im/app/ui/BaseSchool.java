/*
 * Base for a home-screen item: it inflates a layout, sizes it from screen metrics and dimension
 * resources, and routes taps on its entries to the notice, parent-warning and weekly-recipe
 * screens. Each entry keeps a badge counter field. A stub method refreshes that counter from the
 * local database through PromptUtil and shows it in its TextView, and the matching handler resets
 * it before navigating. The screen handleTech opens depends on the user type string: type "2"
 * picks a child, type "1" a class, and types "3" and "11" use a leader dialog. Dialogs and the
 * child adapter are created on first use and kept in fields for later taps.
 */
package com.renlario.im.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torvalio.widget.ParentWarnDialog;
import com.torvalio.widget.ParentWarnLeaderDialog;
import com.torvalio.widget.SameClassDialog;
import com.renlario.im.R;
import com.renlario.im.adapter.SchoolVoAdapter;
import com.renlario.im.command.PromptUtil;
import com.renlario.im.vo.SchoolVo;
import com.renlario.im.vo.StudentVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页的item
 */
public abstract class BaseSchool implements View.OnClickListener{
	/**
	 * Fixed pixel allowances for the footer/header and the status bar, subtracted in getHeight
	 * only when no positive height was given.
	 */
	final static int FOOT_HEAD = 98;
	final static int STATUS_BAR = 30;
	protected BaseActivity activity;
	protected View root;
	protected TextView viewNoticeSub,viewTeachSub,viewCookBookSub;
	/**
	 * A positive value is used as it is; zero or a negative value is replaced on the first
	 * getHeight call.
	 */
	private int height;
	private int noticeStub,teachSub,cookieStub;
	private SchoolDialog dialog;
	private SchoolVoAdapter schoolVoAdapter;
	private ParentWarnDialog sameClassDialog;
	private SendObjSelectDialog sendObjSelectDialog;
	
	public BaseSchool(int height) {
		this.height = height;
	}
	
	public View getView() {
		return root;
	}
	
	
	public void setContent(BaseActivity activity,int layout){
		this.activity = activity;
		// Must be called before getView or any handler, since it sets both activity and root.
		root = LayoutInflater.from(activity).inflate(layout, null);
	}
	/**
	 * 获取显示区域的长宽
	 * @param activity
	 * @return
	 */
	protected int getHeight(Activity activity){
		Resources r = activity.getResources();
		// A non-positive height works as an offset from the screen height: with heightPixels 1920
		// and height -50 it becomes 1920 - 98 - 30 - 50 = 1742. That value is stored, so later
		// calls skip this branch.
		if(height <= 0){
			height = r.getDisplayMetrics().heightPixels - FOOT_HEAD  - STATUS_BAR + height;
		}
		int topHeight = r.getDimensionPixelOffset(R.dimen.custom_title_height);

		int margin_top = r.getDimensionPixelOffset(R.dimen.home_margin_top);
		int margin_bottom = r.getDimensionPixelOffset(R.dimen.home_margin_bottom);
		// The result is the stored height minus the home top and bottom margins and the custom
		// title height.
		return height - margin_top - margin_bottom - topHeight;
	}
	
	protected int getWidth(Activity activity){
		Resources r = activity.getResources();
		int margin_left = r.getDimensionPixelOffset(R.dimen.home_margin_left);
		int margin_right = r.getDimensionPixelOffset(R.dimen.home_margin_right);
		return r.getDisplayMetrics().widthPixels - margin_left - margin_right;
	}
	
	protected int calSize(Activity activity,int size,int num,double y){
		int margin = activity.getResources().getDimensionPixelOffset(R.dimen.home_margin);
		// Subtracts num margins from size, scales by y and truncates: size 1000, margin 10, num 3
		// and y 0.5 give (1000 - 30) * 0.5 = 485.
		return (int) ((size - margin * num) * y);
	}
	
	public abstract void adjustView();
	
	/**
	 * 通知公告
	 */
	protected void handlerNotice(){
		// The badge count is cleared before the list opens, so the list screen always receives 0.
		noticeStub = 0;
		NewClassMovingActivity.go(activity, noticeStub);
	}
	
	public void noticeStub(){
		// Passes the previous count together with fixed numeric arguments and stores the returned
		// value for the badge.
		noticeStub = PromptUtil.NewNoticeStub(activity.getFinalDb(),noticeStub,23,24,
				27,30,46,26);
		PromptUtil.onPrompt(viewNoticeSub, noticeStub);
	}
	
	/**
	 * 家校文化
	 */
	protected void handleTech(){
		teachSub = 0;
		String type = activity.getUserInfoVo().getType();
		if("2".equals(type)){
			//家长
			List<StudentVo> studentVos = activity.getUserInfoVo().getStudentList();
			// Children come from the user info first, with the local StudentVo table as the
			// fallback. A toast shows when both are empty, so goChildDialog never receives an
			// empty list.
			if(studentVos != null && studentVos.size()>0){
				goChildDialog(studentVos);
			}else{
				List<StudentVo> studentVos1 = activity.getFinalDb().findAll(StudentVo.class);
				if(studentVos1 != null && !studentVos1.isEmpty()){
					goChildDialog(studentVos1);
				}else{
					activity.showToast("无班级信息");
				}
			}
		}else if("1".equals(type)){
			//老师
			if(sameClassDialog == null){
				sameClassDialog = new ParentWarnDialog(activity);
				sameClassDialog.setResult(new DialogResult());
			}
			// With several classes the picker is shown; with exactly one, its class id goes
			// straight to ParentWarnActivity; with none, a toast is shown.
			if(sameClassDialog.getKeysNum() > 1){
				sameClassDialog.show();
			}else if(sameClassDialog.getKeysNum() == 1){
				ParentWarnActivity.go(activity, null, sameClassDialog.getSelClsId());
			}else{
				activity.showToast("无班级信息");
			}
		}else if("3".equals(type) || "11".equals(type)){
			//校长
			if(sendObjSelectDialog == null){
				sendObjSelectDialog = new ParentWarnLeaderDialog(activity);
				// The leader dialog is built once and reused; the chosen school's class id opens
				// the parent-warning screen.
				sendObjSelectDialog.setItemClickListener(new SendObjSelectDialog.ItemClickListener() {
					@Override
					public void onItemClick(SchoolVo schoolVo) {
						ParentWarnActivity.go(activity, null, schoolVo.getClsId());
					}
				});
				sendObjSelectDialog.setLeftBitton(R.drawable.title_back);
			}
			sendObjSelectDialog.show();
		}
	}
	
	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value){
		// Doubles each single quote so a value can sit inside a quoted SQL literal; null passes
		// through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
	private void goChildDialog(List<StudentVo> studentVos){
		// Only several children need a choice; a single child opens its parent-warning screen
		// directly.
		if(studentVos.size() > 1){
			List<SchoolVo> schoolVos = new ArrayList<SchoolVo>();
			// The adapter and its items are built on the first call. Later calls reuse the same
			// items and only refresh their unread counts.
			if(schoolVoAdapter == null){
				for(StudentVo studentVo : studentVos){
					String sql = String.format("select count(*) num from tb_parent_warn where chargedStatus='%s' and classId='%s'"
							, "UNREAD", escapeSql(studentVo.getClsId()));
					int num = 0;
					try {
						// A failed query leaves the unread count at 0 instead of stopping the
						// dialog.
						num = activity.getFinalDb().findDbModelBySQL(sql).getInt("num");
					} catch (Exception e) {
					}
					SchoolVo schoolVo = new SchoolVo();
					schoolVo.setSchoolName(studentVo.getStuName());
					schoolVo.setUnRead(num);
					schoolVo.setStudentVo(studentVo);
					schoolVos.add(schoolVo);
				}
				schoolVoAdapter = new SchoolVoAdapter(activity, schoolVos);
			}else{
				int count = schoolVoAdapter.getCount();
				for(int i=0;i<count;i++){
					SchoolVo schoolVo = schoolVoAdapter.getItem(i);
					String sql = String.format("select count(*) num from tb_parent_warn where chargedStatus='%s' and classId='%s'"
							, "UNREAD", escapeSql(schoolVo.getStudentVo().getClsId()));
					int num = 0;
					try {
						num = activity.getFinalDb().findDbModelBySQL(sql).getInt("num");
					} catch (Exception e) {
					}
					schoolVo.setUnRead(num);
				}
			}
			new AlertDialog.Builder(activity).setAdapter(schoolVoAdapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the tapped row, in the same order as the adapter items.
					ParentWarnActivity.go(activity, schoolVoAdapter.getItem(which).getStudentVo(), null);
					dialog.dismiss();
				}
			}).show();
		}else{
			ParentWarnActivity.go(activity, studentVos.get(0), null);
		}
	}
	
	public void techStub(){
		// Does the same refresh as techStub(TextView) but writes into the viewTeachSub field.
		teachSub = PromptUtil.parentWarnStub(activity.getFinalDb(), teachSub, null);
		PromptUtil.onPrompt(viewTeachSub, teachSub);	
	}
	
	public void techStub(TextView viewTeachSub){
		teachSub = PromptUtil.parentWarnStub(activity.getFinalDb(), teachSub, null);
		PromptUtil.onPrompt(viewTeachSub, teachSub);	
	}
	
	/**
	 * 每周食谱
	 */
	protected void handleCook(){
		if(dialog == null){
			dialog = new SchoolDialog(activity);
			dialog.setResult(new SchoolDialog.IDialogResult() {
				@Override
				public void onResult(String id, String name, boolean ischange) {
					BabyWeekRecipe.go(activity, id, name);
				}
			});
		}
		// A picker is shown only when there is more than one key; otherwise the recipe screen
		// opens with the dialog's current id and name.
		if(dialog.getKeysNum() > 1){
			dialog.show();
		}else{
			BabyWeekRecipe.go(activity, dialog.getSelId(), dialog.getSelName());
		}
	}
	
	public void cookStub(){
		cookieStub = PromptUtil.CookieStub(activity.getFinalDb(), cookieStub);
		PromptUtil.onPrompt(viewCookBookSub, cookieStub);
	}
	
	/**
	 * 班级通展示
	 */
	protected void handleClassShow(){
	}
	
	/**
	 * Empty by default; subclasses that show this entry override it together with handleClassShow.
	 */
	public void classShowStub(boolean isOpenClassShow){
	}
	
	/**
	 * 同班提示
	 */
	private class DialogResult implements SameClassDialog.IDialogResult{
		@Override
		public void onResult(String schoolId, String clsId, String name,
				boolean ischage) {
				// Only the class id is used; the school id, name and change flag are ignored.
				ParentWarnActivity.go(activity, null, clsId);
		}
	}
}
