package com.renlario.im.command;

import com.renlario.im.app.vo.SessionVo;

import java.util.Comparator;

/**
 * 会话排序: the session updated last comes first (one without a SessionList last)
 */
public class SessionComparator implements Comparator<SessionVo> {

	@Override
	public int compare(SessionVo a, SessionVo b) {
		long ta = a.getSessionList() == null ? Long.MIN_VALUE : a.getSessionList().getUpdateTime();
		long tb = b.getSessionList() == null ? Long.MIN_VALUE : b.getSessionList().getUpdateTime();
		return Long.compare(tb, ta);
	}
}
