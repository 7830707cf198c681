package com.renlario.im.adapter;

import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.app.vo.SessionVo;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.GroupVo;
import com.renlario.im.vo.SessionList;

import net.tsz.afinal.db.sqlite.DbModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat sessions kept in the local store, newest first, each with the person (the friend of the
 * session's fuid, kept by FriendListAction, which fetches them when the person is not kept yet) or
 * the group ("name@conference") it is with; rows as in SearchSessionAdapter.
 */
public class SessionAdapter extends SearchSessionAdapter {
	private BaseActivity activity;

	public SessionAdapter(BaseActivity context) {
		super(context);
		this.activity = context;
	}

	public void initSessionList() {
		List<SessionVo> list = new ArrayList<SessionVo>();
		for (SessionList session : activity.getFinalDb().findAll(SessionList.class)) {
			SessionVo vo = new SessionVo();
			vo.setSessionList(session);
			bind(vo);
			list.add(vo);
		}
		addSessionList(list, true);
	}

	/** Replaces the session of the same id, or adds it; the list stays newest first. */
	public void updateOrInsertSession(SessionVo vo, SessionList session) {
		for (SessionVo old : getSessionVos()) {
			if (old.getSessionList() != null && old.getSessionList().getId() == session.getId()) {
				old.setSessionList(session);
				sort();
				notifyDataSetChanged();
				return;
			}
		}
		bind(vo);
		addSession(vo);
	}

	private void bind(final SessionVo vo) {
		final String fuid = vo.getSessionList().getFuid();
		if (fuid != null && fuid.endsWith("@conference")) {
			DbModel group = activity.getFinalDb().findDbModelBySQL("select id from grouplist where groupname=?", fuid.split("@")[0]);
			if (group != null) {
				vo.setGroupVo(activity.getFinalDb().findById(group.getInt("id"), GroupVo.class));
			}
		} else if (fuid != null) {
			vo.setCustomerVo(activity.getFinalDb().findById(fuid, CustomerVo.class));
			if (vo.getCustomerVo() == null) { // the contacts screen not opened yet
				activity.getShangwupanlvApplication().getFriendListAction().pushFriendList(new Runnable() {
					@Override
					public void run() {
						vo.setCustomerVo(activity.getFinalDb().findById(fuid, CustomerVo.class));
						notifyDataSetChanged();
					}
				});
			}
		}
	}
}
