package com.renlario.im.app.control;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.renlario.im.MyApplication;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.FriendApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.vo.CustomerVo;

import java.util.List;

/**
 * The logged-in user's friends (the older contacts): pushFriendList() fetches them from the server
 * and posts them to the handler set (ContactsActivity's codes: SUCCESS with the list, ERR on
 * failure); the last list fetched stays here until clearFriendlist(), and in the user's local
 * friends table (CustomerVo by uid), where the chat lists and class contacts look friends up.
 */
public class FriendListAction {

	/** ContactsActivity.HEADLER_SUCCESS and HEADLER_ERR */
	public static final int SUCCESS = 102, ERR = 103;

	private MyApplication application;
	private Handler handler;
	private List<CustomerVo> friendList;

	public FriendListAction(MyApplication application) {
		this.application = application;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/** Whether a list was fetched since the last clear. */
	public boolean isLocalFriendInfo() {
		return friendList != null;
	}

	public List<CustomerVo> getFriendList() {
		return friendList;
	}

	public void clearFriendlist() {
		friendList = null;
	}

	public void pushFriendList() {
		pushFriendList(null);
	}

	/** Fetches the friends as pushFriendList() does; then, if not null, runs once they are kept. */
	public void pushFriendList(final Runnable then) {
		new FriendApi().friendList(application.getUserInfoVo().getUid(), new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (ErrorCode.isError(application, t)) {
					post(ERR, null);
					return;
				}
				String data = ErrorCode.getData(t);
				friendList = JSON.parseArray(data == null || data.equals("") ? "[]" : data, CustomerVo.class);
				FinalFactory.createFinalDb(application, application.getUserInfoVo()).saveListEx(friendList);
				post(SUCCESS, friendList);
				if (then != null) then.run();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				post(ERR, null);
			}
		});
	}

	private void post(int what, Object obj) {
		if (handler != null) handler.obtainMessage(what, obj).sendToTarget();
	}
}
