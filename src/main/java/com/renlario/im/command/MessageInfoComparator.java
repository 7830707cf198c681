/*
 * Orders messages by send time parsed as a long, oldest first. If either time is null or not
 * numeric, parseLong throws, and the pair compares as equal (0).
 */
package com.renlario.im.command;

import com.renlario.im.vo.MessageInfo;

import java.util.Comparator;

public class MessageInfoComparator implements Comparator<MessageInfo> {

	@Override
	public int compare(MessageInfo lhs, MessageInfo rhs) {
		int result = 0;
		try {
			Long time1 = Long.parseLong(lhs.getSendTime());
			Long time2 = Long.parseLong(rhs.getSendTime());
			if (time1 < time2) {
				result = -1;
			} else if (time1 > time2) {
				result = 1;
			} else {
				result = 0;
			}
		} catch (Exception e) {
		}

		return result;
	}
}
