/*
 * Orders GroupVo objects by ascending priority. Equal priorities, or an exception thrown while
 * comparing such as a null argument, give 0.
 */
package com.renlario.im.command;

import com.renlario.im.vo.GroupVo;

import java.util.Comparator;

public class GroupComparator implements Comparator<GroupVo> {

	@Override
	public int compare(GroupVo lhs, GroupVo rhs) {
		int result = 0;
		try {
			if (lhs.getPriority() < rhs.getPriority()) {
				result = -1;
			} else if (lhs.getPriority() > rhs.getPriority()) {
				result = 1;
			} else {
				result = 0;
			}
		} catch (Exception e) {
		}

		return result;
	}
}
