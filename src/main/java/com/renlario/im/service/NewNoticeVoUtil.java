/*
 * Turns a raw push notification into a NewNoticeVo for display. toNewNoticeVo copies the type and
 * a formatted time, then picks a content parser by the numeric type; type codes with no case keep
 * only type and time. Each parser reads its JSON content through getString and getInt, which
 * delete every key they read, so the JSON left at the end holds only unused fields and is stored
 * with setOtherStr. A malformed content string is caught and printed, leaving the notice with only
 * the fields set before the failure.
 */
package com.renlario.im.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.renlario.im.app.ui.common.FormatUtil;
import com.renlario.im.vo.NewNoticeVo;
import com.renlario.im.vo.NotifiyVo;

import org.json.JSONException;
import org.json.JSONObject;

public class NewNoticeVoUtil {
	public static NewNoticeVo toNewNoticeVo(NotifiyVo notifiyVo) {
		NewNoticeVo newNoticeVo = new NewNoticeVo();
		newNoticeVo.setType(notifiyVo.getType());
		// Set before the switch; the pick-up parser later overwrites it with the content's
		// startdate, or with an empty string when that key is absent.
		newNoticeVo.setTime(FormatUtil.longToDate(notifiyVo.getTime(),
				"yyyy-MM-dd HH:mm:ss"));
		switch (notifiyVo.getType()) {
		// Types 27 and 46 fall through to the same notice parser.
		case 27:
		case 46:
			teacherInitNotice(newNoticeVo, notifiyVo.getContent());
			break;
		case 26:
			teachInitMessage(newNoticeVo, notifiyVo.getContent());
			break;
		case 28:
			pickUpInitNotice(newNoticeVo, notifiyVo.getContent());
			break;
		case 23:
			commentInitNotice(newNoticeVo, notifiyVo.getContent());
			break;
		case 24:
			voteInitNotice(newNoticeVo, notifiyVo.getContent());
			break;
		case 30:
			badyInitNotice(newNoticeVo, notifiyVo.getContent());
			break;
		default:
			break;
		}
		return newNoticeVo;
	}

	/** 接宝贝 */
	private static void pickUpInitNotice(NewNoticeVo newNoticeVo,
			String userInfoJson) {
		JSONObject json;
		try {
			json = new JSONObject(userInfoJson);
			// Stores the whole raw JSON string before any key is removed, unlike the other
			// parsers, which store a single field as contents.
			newNoticeVo.setContents(userInfoJson);
			newNoticeVo.setTitle(getString(json, "studentName"));
			// 图片
			String imgarray = getString(json, "pics");
			// Only the first picture URL is kept; an empty array or a blank first entry leaves the
			// image unset.
			JSONArray jsonarray = JSON.parseArray(imgarray);
			String url = (jsonarray != null && !jsonarray.isEmpty()) ? (String) jsonarray.get(0) : null;
			if (!TextUtils.isEmpty(url)) {
				newNoticeVo.setImgUrl(url);
			}
			newNoticeVo.setTime(getString(json, "startdate"));
			newNoticeVo.setNoticeId(getString(json, "id"));
			// 剩余数据
			newNoticeVo.setOtherStr(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 投票活动 */
	private static void voteInitNotice(NewNoticeVo newNoticeVo, String userInfoJson) {
		JSONObject json;
		try {
			json = new JSONObject(userInfoJson);
			// 标题
			String name = getString(json, "voteName");
			// Without a vote name the title is the plain label; otherwise the name is followed by
			// the label in parentheses.
			if (TextUtils.isEmpty(name)) {
				newNoticeVo.setTitle("投票活动");
			} else {
				newNoticeVo.setTitle(new StringBuilder().append(name).append("(投票活动)")
						.toString());
			}
			// 要求
			newNoticeVo.setDesc(getString(json, "voteDesc"));
			// 内容
			newNoticeVo.setContents(getString(json, "items"));
			// 封面
			newNoticeVo.setImgUrl(getString(json, "coverurl"));
			// 剩余数据
			newNoticeVo.setOtherStr(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 教师点评 */
	private static void commentInitNotice(NewNoticeVo newNoticeVo, String userInfoJson) {
		JSONObject json;
		try {
			json = new JSONObject(userInfoJson);
			// 标题
			newNoticeVo.setTitle(new StringBuilder().append(getString(json, "topic")).append("(教师点评)").toString());
			// 要求
			newNoticeVo.setDesc(getString(json, "tips"));
			// 内容
			newNoticeVo.setContents(getString(json, "remark"));
			// 封面
			newNoticeVo.setImgUrl(getString(json, "coverurl"));
			// 剩余数据
			newNoticeVo.setOtherStr(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 宝宝评估 */
	private static void badyInitNotice(NewNoticeVo newNoticeVo, String userInfoJson) {
		JSONObject json;
		try {
			json = new JSONObject(userInfoJson);
			// 标题
			String postname = getString(json, "topic");
			if (TextUtils.isEmpty(postname)) {
				newNoticeVo.setTitle("宝宝评估");
			} else {
				newNoticeVo.setTitle(new StringBuilder().append(postname).append("(宝宝评估)")
						.toString());
			}
			// 要求
			newNoticeVo.setDesc(getString(json, "tips"));
			// 内容
			newNoticeVo.setContents(getString(json, "desc"));
			// 封面
			newNoticeVo.setImgUrl(getString(json, "url"));
			// 剩余数据
			newNoticeVo.setOtherStr(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 公告通知 */
	private static void teacherInitNotice(NewNoticeVo newNoticeVo, String userInfoJson) {
		JSONObject json;
		try {
			json = new JSONObject(userInfoJson);
			String postname = getString(json, "topic");
			// 标题
			if (TextUtils.isEmpty(postname)) {
				newNoticeVo.setTitle("公告通知");
			} else {
				newNoticeVo.setTitle(postname);
			}
			// 要求
			newNoticeVo.setDesc(getString(json, "tips"));
			// 内容
			newNoticeVo.setContents(getString(json, "content"));
			// 封面
			newNoticeVo.setImgUrl(getString(json, "coverurl"));
			// 是否需要反馈
			newNoticeVo.setIsNeedReback(getInt(json, "isNeedReback"));
			newNoticeVo.setNoticeId(getString(json, "id"));
			// 剩余数据
			newNoticeVo.setOtherStr(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 教师消息 */
	private static void teachInitMessage(NewNoticeVo newNoticeVo, String userInfoJson) {
		JSONObject json;
		try {
			json = new JSONObject(userInfoJson);
			String postname = getString(json, "topic");
			// 标题
			newNoticeVo.setTitle(postname);
			// 要求
			newNoticeVo.setDesc(getString(json, "tips"));
			// 内容
			newNoticeVo.setContents(getString(json, "content"));
			// 封面
			newNoticeVo.setImgUrl(getString(json, "coverurl"));
			// 是否需要反馈
			newNoticeVo.setIsNeedReback(getInt(json, "isNeedReback"));
			newNoticeVo.setNoticeId(getString(json, "id"));
			// 剩余数据
			newNoticeVo.setOtherStr(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/** 从json 中获取String 并且删除key value */
	public static String getString(JSONObject json, String key)
			throws JSONException {
		// Absent keys give an empty string rather than null, so callers can set fields directly;
		// the read key is removed so it drops out of the leftover JSON.
		String value = "";
		if (json.has(key)) {
			value = json.getString(key);
			json.remove(key);
		}
		return value;
	}

	/** 从json 中获取int 并且删除key value */
	public static int getInt(JSONObject json, String key) throws JSONException {
		// -1 marks an absent key; a present value that cannot be read as an int throws
		// JSONException to the caller.
		int j = -1;
		if (json.has(key)) {
			j = json.getInt(key);
			json.remove(key);
		}
		return j;
	}

	/** remove key */
	public static void removeKey(JSONObject json, String key) {
		// Deletes a key without reading it; an absent key is ignored.
		if (json.has(key)) {
			json.remove(key);
		}
	}
}
