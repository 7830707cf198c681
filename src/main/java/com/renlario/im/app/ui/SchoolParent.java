/*
 * Builds a school panel from the school_parent layout, sizes its tiles and routes tile taps to
 * notice, tech, class-show, safety, cookbook and payment screens. The user type is read once in
 * the constructor. While that type is empty, each tap shows a reusable tip dialog instead of
 * navigating. safeSub and payStub refresh the safety and payment badges from the activity's
 * database through PromptUtil. Each keeps the last count in a field, which is fed back in on the
 * next call.
 */
package com.renlario.im.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.command.PromptUtil;

//家长
public class SchoolParent extends BaseSchool {

	private ImageView imgvw_notice, imgvw_tech, imgvw_safe, imgvw_pay,
			imgvw_cook, imgvw_class_show_sub;

	private TextView txtvw_safe_sub, txtvw_pay_sub;

	private AlertDialog myDialog = null;
	/**
	 * These are the last badge counts returned by PromptUtil; payStubNum is reset to 0 when the
	 * pay screen opens.
	 */
	private int safeStubNum, payStubNum;

	/**
	 * The type is captured only once, so a later change to the user's type is not seen until a new
	 * panel is built; a null or empty value gates every tile.
	 */
	String type;

	public SchoolParent(BaseActivity activity, int height) {
		super(height);
		setContent(activity, R.layout.school_parent);
		// The result of getUserInfoVo() is dereferenced directly, so it must be non-null by the
		// time this panel is constructed.
		type = activity.getUserInfoVo().getType();
		initView(activity);
		adjustView();
	}

	private void initView(Activity activity) {
		imgvw_notice = (ImageView) root.findViewById(R.id.imgvw_notice);
		viewNoticeSub = (TextView) root.findViewById(R.id.txtvw_notice_sub);
		imgvw_tech = (ImageView) root.findViewById(R.id.imgvw_tech);
		viewTeachSub = (TextView) root.findViewById(R.id.txtvw_tech_sub);
		// The class-show tile is needed only to attach its listener, so it stays a local variable.
		ImageView imgvw_class_show = (ImageView) root.findViewById(R.id.imgvw_class_show);
		imgvw_class_show_sub = (ImageView)root.findViewById(R.id.imgvw_class_show_sub);
		imgvw_safe = (ImageView) root.findViewById(R.id.imgvw_safe);
		txtvw_safe_sub = (TextView) root.findViewById(R.id.txtvw_safe_sub);
		imgvw_cook = (ImageView) root.findViewById(R.id.imgvw_cook);
		viewCookBookSub = (TextView) root.findViewById(R.id.txtvw_cook_sub);
		imgvw_pay = (ImageView) root.findViewById(R.id.imgvw_pay);
		txtvw_pay_sub = (TextView) root.findViewById(R.id.txtvw_pay_sub);

		imgvw_notice.setOnClickListener(this);
		imgvw_tech.setOnClickListener(this);
		imgvw_class_show.setOnClickListener(this);
		imgvw_safe.setOnClickListener(this);
		imgvw_cook.setOnClickListener(this);
		imgvw_pay.setOnClickListener(this);

	}

	@Override
	public void adjustView() {

		int containerHeight = getHeight(activity);
		int width = getWidth(activity);

		ViewGroup.LayoutParams lp = imgvw_notice.getLayoutParams();
		lp.height = calSize(activity, containerHeight, 2, 2 / 7.0);
		lp.width = calSize(activity, width, 1, 0.5652173913043478);

		lp = imgvw_tech.getLayoutParams();
		lp.height = calSize(activity, containerHeight, 2, 2 / 7.0);

		// tempWidth keeps the safe tile's width across the reassignment of lp, so the cook tile
		// gets the same width.
		lp = imgvw_safe.getLayoutParams();
		lp.width = calSize(activity, width, 2, 1 / 3.0);
		int tempWidth = lp.width;
		lp = imgvw_cook.getLayoutParams();
		lp.width = tempWidth;
	}

	@Override
	public View getView() {
		return root;
	}

	@Override
	protected void handleClassShow() {
		if(TextUtils.isEmpty(type)){
			showDialog();
			return ;
		}
		Intent intent = new Intent(activity, ChildrenListActivity.class);
		intent.putExtra("data", 2);
		activity.startActivity(intent);
	}

	private void showDialog() {
		// The dialog is created lazily on first use and then reused; later calls only show it
		// again.
		if(myDialog == null){
			myDialog = new AlertDialog.Builder(activity).create();
			// show() runs before setContentView so that the custom layout replaces the dialog's
			// own content, and the btn_vistor lookup below depends on that layout.
			myDialog.show();
			myDialog.getWindow().setContentView(R.layout.vistor_tip_layout);
			myDialog.getWindow().findViewById(R.id.btn_vistor).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					myDialog.dismiss();
				}
			});
		}else{
			myDialog.show();
		}
		
	}
	
	@Override
	public void classShowStub(boolean isVisual){
		
		// The base behaviour runs first, and then the local class-show indicator is shown or
		// hidden.
		super.classShowStub(isVisual);
		if(isVisual){
			imgvw_class_show_sub.setVisibility(View.VISIBLE);
		}else{
			
			imgvw_class_show_sub.setVisibility(View.GONE);
		}
	}
	private void handleSafe() {
		if(TextUtils.isEmpty(type)){
			showDialog();
			return ;
		}
		Intent intent = new Intent(activity, SafeSchoolActivity.class);
		activity.startActivity(intent);
	}

	public void safeSub() {
		// The previous count goes in and the refreshed count comes back, and onPrompt then
		// displays it on the safety badge.
		safeStubNum = PromptUtil.SafeStub(activity.getFinalDb(), safeStubNum);
		PromptUtil.onPrompt(txtvw_safe_sub, safeStubNum);
	}

	private void handlePay() {
		if(TextUtils.isEmpty(type)){
			showDialog();
			return ;
		}
		// The stored count is cleared here, so the next payStub call passes 0 as the previous
		// count.
		payStubNum = 0;
		PayActivity.go(activity);
	}

	public void payStub() {
		payStubNum = PromptUtil.payStub(activity.getFinalDb(), payStubNum);
		PromptUtil.onPrompt(txtvw_pay_sub, payStubNum);
	}

	@Override
	public void onClick(View v) {
		// Cook, notice and tech taps are gated here, while class-show, safe and pay taps are gated
		// inside their handlers, so every tile checks type before navigating.
		switch (v.getId()) {
		case R.id.imgvw_cook:
			if(TextUtils.isEmpty(type)){
				showDialog();
				return ;
			}
			handleCook();
			break;
		case R.id.imgvw_notice:
			if(TextUtils.isEmpty(type)){
				showDialog();
				return ;
			}
			handlerNotice();
			break;
		case R.id.imgvw_class_show:
			handleClassShow();
			break;
		case R.id.imgvw_tech:
			if(TextUtils.isEmpty(type)){
				showDialog();
				return ;
			}
			handleTech();
			break;
		case R.id.imgvw_safe:
			handleSafe();
			break;
		case R.id.imgvw_pay:
			handlePay();
			break;
		default:
			break;
		}
	}

}
