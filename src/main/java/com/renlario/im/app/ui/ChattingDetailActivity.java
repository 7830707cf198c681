package com.renlario.im.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.FriendApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.command.TextdescTool;
import com.renlario.im.vo.CustomerVo;

/**
 * A person's details (the CustomerVo passed as "data"): head, name and signature, the pictures
 * the person shows, and the buttons its subclasses show: add as friend (with the apply text) for
 * a stranger, say hello (the chat with the person) for a friend, neither for oneself.
 * Subclasses set the layout chatting_info and call baseInit().
 */
public class ChattingDetailActivity extends BaseActivity {
	protected CustomerVo customerVo;

	@Override
	protected void initTitle() {
		setTitleContent("详细资料");
		setBtnBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customerVo = (CustomerVo) getIntent().getSerializableExtra("data");
		if (customerVo == null) {
			customerVo = new CustomerVo();
		}
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		getBtnAddFriend().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFriend();
			}
		});
		getNetworkAlbum();
	}

	public Button getBtnAddFriend() {
		return (Button) findViewById(R.id.chatting_info_add_friend);
	}

	public Button getBtnSayHello() {
		return (Button) findViewById(R.id.chatting_info_say_hello);
	}

	/** Shows the apply text the friend request carries. */
	protected void showApply() {
		findViewById(R.id.chatting_info_apply).setVisibility(View.VISIBLE);
	}

	protected void showHeadInfo() {
		((TextView) findViewById(R.id.chatting_info_name)).setText(TextdescTool.getCustomerName(customerVo));
		((TextView) findViewById(R.id.chatting_info_sign)).setText(customerVo.getSign() == null ? "" : customerVo.getSign());
		ImageView head = (ImageView) findViewById(R.id.chatting_info_head);
		if (!TextUtils.isEmpty(customerVo.getHead())) {
			getPhotoBitmap().display(head, customerVo.getHead());
		}
	}

	/** The pictures of the person (head and background), shown in the album row. */
	protected void getNetworkAlbum() {
		LinearLayout album = (LinearLayout) findViewById(R.id.chatting_info_album);
		album.removeAllViews();
		for (String url : new String[] { customerVo.getHead(), customerVo.getBackground() }) {
			if (!TextUtils.isEmpty(url)) {
				ImageView img = new ImageView(this);
				album.addView(img, new LinearLayout.LayoutParams(160, 160));
				getPhotoBitmap().display(img, url);
			}
		}
	}

	/** Sends the friend request with the apply text. */
	protected void addFriend() {
		String content = ((EditText) findViewById(R.id.chatting_info_apply)).getText().toString();
		new FriendApi().toFriend(getUserInfoVo().getUid(), customerVo.getUid(), content, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!ErrorCode.isError(getBaseContext(), t)) {
					showToast(ErrorCode.getDesc(t));
					getBtnAddFriend().setEnabled(false);
				}
			}
		});
	}
}
