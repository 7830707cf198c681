/*
 * Adapts the newer base activity for these screens. Both setContentView overloads inject annotated
 * views once the layout is in place. The prompt dialog, database, bitmap loaders, http client and
 * wait bar are each created on first use and then kept for the activity's life. Several methods
 * keep old names and forward to the newer base. The title remembers its base text so setTitileNum
 * can add and remove an unread count.
 */
package com.renlario.im.app.ui;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.control.PromptDialog;
import com.renlario.im.vo.CustomerVo;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

import org.xutils.x;

/**
 * 旧版界面的基类: 在新版 com.renlario.im.ui.BaseActivity (标题栏、等待框、提示、登录用户) 之上,
 * setContentView 后注入 afinal 的 @ViewInject 字段, 并提供旧版界面用的数据库、图片、提示框等
 */
public class BaseActivity extends com.renlario.im.ui.BaseActivity {
	private PromptDialog promptDialog;
	private FinalDb finalDb;
	private FinalBitmap photoBitmap;
	private FinalBitmap headBitmap;
	private FinalHttp finalHttp;
	private ProgressBar waitBar;
	private CharSequence titleText;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection must follow the layout, because the annotated fields are looked up in the
		// content view; running it earlier would leave them null.
		injectViews();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		injectViews();
	}

	/** 新版基类的标题栏字段 (xUtils) 和本界面的 afinal 字段 */
	private void injectViews() {
		// xUtils fills the base class's title-bar fields first, then afinal fills this screen's
		// own fields.
		x.view().inject(this);
		FinalActivity.initInjectedView(this);
	}

	public ProgressDialog getWaitDialog() {
		return getLoadingDialog();
	}

	public PromptDialog getPromptDialog() {
		if (promptDialog == null) {
			// When this activity is embedded in a parent activity, the dialog is built on the
			// parent so it attaches to the outer window.
			promptDialog = new PromptDialog(getParent() != null ? getParent() : this);
		}
		return promptDialog;
	}

	public MyApplication getShangwupanlvApplication() {
		return (MyApplication) getApplication();
	}

	public CustomerVo getMyCustomerVo() {
		return getShangwupanlvApplication().getCustomerVo();
	}

	/** 当前用户的数据库 */
	public FinalDb getFinalDb() {
		if (finalDb == null) {
			// The database is bound to the user logged in at the first call and stays so for this
			// activity's life.
			finalDb = FinalFactory.createFinalDb(this, getUserInfoVo());
		}
		return finalDb;
	}

	public FinalHttp getFinalHttp() {
		if (finalHttp == null) {
			finalHttp = new FinalHttp();
		}
		return finalHttp;
	}

	public FinalBitmap getPhotoBitmap() {
		if (photoBitmap == null) {
			photoBitmap = FinalFactory.createFinalAlbumBitmap(this);
		}
		return photoBitmap;
	}

	public FinalBitmap getHeadBitmap() {
		if (headBitmap == null) {
			headBitmap = FinalFactory.createFinalBitmap(this);
		}
		return headBitmap;
	}

	public NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public SharedPreferences getSharedPreferences() {
		// One private preferences file, named after the package.
		return getSharedPreferences(getPackageName(), MODE_PRIVATE);
	}

	public String getIntentAction() {
		return getIntent().getAction();
	}

	public TextView getTxtTitle() {
		return getTitleTextView();
	}

	public View getViewTitle() {
		return getTitleView();
	}

	public ImageView getTitleIcon() {
		return (ImageView) findViewById(R.id.title_img_left);
	}

	public ImageView getImgTitleRight() {
		return (ImageView) findViewById(R.id.title_img_right);
	}

	/** 标题栏的等待圈, 标题栏没有时是一个不显示的 ProgressBar */
	public ProgressBar getWaitBar() {
		if (waitBar == null) {
			waitBar = new ProgressBar(this);
			// Created detached and hidden and never added to a layout here, so callers can show or
			// hide it even without a title-bar wait circle.
			waitBar.setVisibility(View.GONE);
		}
		return waitBar;
	}

	public void setTitleImg(int resId) {
		getTitleIcon().setImageResource(resId);
		getTitleIcon().setVisibility(View.VISIBLE);
	}

	public void setTitleLeftBackgound(int resId) {
		setTitleLeftBackground(resId);
	}

	public void setTitleRightBackgound(int resId) {
		setTitleRightBackground(resId);
	}

	@Override
	public void setTitleContent(String title) {
		super.setTitleContent(title);
		// Keeps the base title so setTitileNum appends the count to it instead of to an earlier
		// count.
		titleText = title;
	}

	/** 标题后显示未读数, 0 时不显示 */
	public void setTitileNum(int num) {
		TextView title = getTitleTextView();
		if (title == null) {
			return;
		}
		// If the title was set some other way, its current text becomes the base. For example,
		// "消息" with num 3 shows "消息(3)", and num 0 later restores "消息".
		if (titleText == null) {
			titleText = title.getText();
		}
		title.setText(num > 0 ? titleText + "(" + num + ")" : titleText);
	}

	/**
	 * Does nothing by default; screens override it to act on their right title button.
	 */
	protected void titleBtnRight1() {
	}

	/** 群组列表变化后由界面刷新 (GroupActivity) */
	public void updateGroupList() {
	}

	/** The second right image (setTitleRightBackgound1) is the older screens' titleBtnRight1. */
	@Override
	protected void titleBtnRight2() {
		// Routes the newer base's second right button to the older hook, so screens that override
		// titleBtnRight1 still receive the click.
		titleBtnRight1();
	}
}
