/*
 * Builds form-parameter requests for a set of remote operations and hands each one to postPanLv,
 * inherited from PanLvApi, with the endpoint fixed once by the constructor. Every public method
 * follows the same path: create a fresh AjaxParams, put the fixed platform value and an action
 * name, copy its arguments under wire keys, sometimes log the parameters under TAG, then post them
 * with the caller's callback. Methods return nothing, so results reach the caller only through
 * that callback. The only field is the constant TAG, so no state is shared between calls and the
 * methods can be called in any order. Three methods read the uid from the MyApplication user info
 * instead of taking it as an argument.
 */
package com.renlario.im.app.api;

import android.text.TextUtils;

import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.CompVo;
import com.renlario.im.vo.MarkVo;
import com.renlario.im.vo.OrderDetailVo;
import com.renlario.im.vo.OrderVo;
import com.renlario.im.vo.ParentWarnDetailVo;
import com.renlario.im.vo.ParentWarnVo;
import com.renlario.im.vo.SameVo;

import net.tsz.afinal.http.AjaxParams;

/**
 * Callers pick a callback type per method: ClientAjaxCallback, BaseClientAjaxCallback, or a
 * generic ArrayAjaxCallback or ObjectAjaxCallback typed with a vo class. For example,
 * getPayCostList takes ArrayAjaxCallback<OrderVo> and chargeDetail takes
 * ObjectAjaxCallback<ParentWarnDetailVo>, so changing a method's callback type changes what its
 * callers must supply.
 */
public class BusinessApi extends PanLvApi {

	/**
	 * Tag for the Logger.i calls that dump assembled parameters; newAddCommentAction logs under
	 * its own literal tag instead.
	 */
	private static final String TAG = "BusinessApi";
	/**
	 * The base URL is handed to PanLvApi once here, so every request this class posts goes through
	 * the same base. Changing this string redirects all methods at once.
	 */
	public BusinessApi() {
		super("http://business.example:6091/chat/index.php/business/Index/action");
	}

	/**
	 * Sends exactly the same keys and action value as ActivityAttention further down, so the two
	 * methods produce identical requests.
	 */
	public void AttentionAction(String uid, String utype, String activityId, ClientAjaxCallback callBack) {

		AjaxParams params = new AjaxParams();

		// Every method puts the same platform value and then an action value before its own
		// fields. Apart from the fields, the action value is what separates one request of this
		// class from another. Keys are sent exactly as spelled, so renaming a key string changes
		// the request the server receives.
		params.put("platform", "YEY");
		params.put("action", "activityAttention");
		params.put("uid", uid);
		params.put("utype", utype);
		params.put("activityId", activityId);

		postPanLv(params, callBack);
	}

	/**
	 * Eleven text fields are copied unchanged under the action addActivityNew. Numeric-looking
	 * values such as cost and totals must already be strings, because no conversion happens here.
	 */
	public void AddActivitiesAction(String uid, String name, String activityDate, String cost, String endDate, String type, String totals, String areaCode, String feature, String trip, String pics, ClientAjaxCallback callBack) {

		AjaxParams params = new AjaxParams();

		params.put("platform", "YEY");
		params.put("action", "addActivityNew");
		params.put("uid", uid);
		params.put("name", name);
		params.put("activityDate", activityDate);
		params.put("cost", cost);
		params.put("endDate", endDate);
		params.put("type", type);
		params.put("totals", totals);
		params.put("areaCode", areaCode);
		params.put("feature", feature);
		params.put("trip", trip);
		params.put("pics", pics);

		postPanLv(params, callBack);
	}

	/**
	 * Uses the same action value as GetActivityListActionNew, but sends utype, areaCode and
	 * selectField without a type key. Paging is expressed as a start offset plus a page size, both
	 * passed as text.
	 */
	public void ActivitiesListAction(String uid, String utype, String areaCode, String startDate, String endDate, String startRecord, String pageCount, String selectField, ClientAjaxCallback callBack) {

		AjaxParams params = new AjaxParams();

		params.put("platform", "YEY");
		params.put("action", "getActivityHisNew");
		params.put("uid", uid);
		params.put("utype", utype);
		params.put("areaCode", areaCode);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("selectField", selectField);

		postPanLv(params, callBack);
	}

	/**
	 * Filters by grade and cls only; unlike the list calls around it, this one sends no paging
	 * keys.
	 */
	public void childrenListAction(String uid, String grade, String cls, ClientAjaxCallback callBack) {

		AjaxParams params = new AjaxParams();

		params.put("platform", "YEY");
		params.put("action", "childrenList");
		params.put("uid", uid);
		params.put("grade", grade);
		params.put("cls", cls);

		postPanLv(params, callBack);
	}

	/**
	 * Paged list filtered by school id sid and class id clsId. startRecord and pageCount pass
	 * through as the caller's strings.
	 */
	public void teacherListAction(String uid, String sid, String clsId, String startRecord, String pageCount, ClientAjaxCallback callBack) {

		AjaxParams params = new AjaxParams();

		params.put("platform", "YEY");
		params.put("action", "teacherList");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("clsId", clsId);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);

		postPanLv(params, callBack);
	}

	/**
	 * 成长档案列表
	 * 
	 * @param uid
	 * @param sid
	 * @param type
	 * @param privStatus
	 * @param startDate
	 * @param endDate
	 * @param startRecord
	 * @param pageCount
	 * @param callBack
	 */
	public void growListAction(String uid, String sid, String type, String privStatus, String startDate, String endDate, String startRecord, String pageCount, ClientAjaxCallback callBack) {
		// One of three methods that send the action growList. They differ only in which filter
		// keys they add. This one adds type and privStatus to the date range and paging.
		// growShowListAction adds clsId, creater, ctype, selectField and activityId on top of
		// these, and growHistoryAction sends only dates and paging.
		AjaxParams params = new AjaxParams();

		params.put("platform", "YEY");
		params.put("action", "growList");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("type", type);
		params.put("privStatus", privStatus);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);

		postPanLv(params, callBack);
	}

	/**
	 * The widest growList variant, with thirteen fields. It logs the full parameter set before
	 * posting, so the log shows exactly what was sent.
	 */
	public void growShowListAction(String uid, String sid, String clsId, String creater, String type, String privStatus, String ctype, String startDate, String endDate, String startRecord, String pageCount, String selectField, String activityId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "growList");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("clsId", clsId);
		params.put("creater", creater);
		params.put("type", type);
		params.put("privStatus", privStatus);
		params.put("ctype", ctype);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("selectField", selectField);
		params.put("activityId", activityId);

		Logger.i(TAG, params.toString());
		postPanLv(params, callBack);
	}

	/**
	 * The narrowest growList variant: no type, privacy or class filters, just sid, the date range
	 * and paging.
	 */
	public void growHistoryAction(String uid, String sid, String startDate, String endDate, String startRecord, String pageCount, ClientAjaxCallback callBack) {

		AjaxParams params = new AjaxParams();

		params.put("platform", "YEY");
		params.put("action", "growList");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);

		postPanLv(params, callBack);

	}

	/**
	 * Posts action addGrow with ten content fields. The longer overload below adds activity, vote
	 * and coordinate keys; Java picks between them by the number of arguments.
	 */
	public void addGrowAction(String uid, String sid, String type, String privStatus, String ctype, String clsId, String wkUrl, String wkName, String wkContent, String catalog, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "addGrow");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("type", type);
		params.put("privStatus", privStatus);
		params.put("ctype", ctype);
		params.put("clsId", clsId);
		params.put("wkUrl", wkUrl);
		params.put("wkName", wkName);
		params.put("wkContent", wkContent);
		params.put("catalog", catalog);
		postPanLv(params, callBack);
	}

    public void addGrowAction(String uid, String sid, String type,
                              String privStatus, String ctype, String clsId,
                              String wkUrl, String wkName, String wkContent,
                              String catalog, String activityId, String type_id,// 活动id.
                              String content_type,//类型(0：普通意见投票，1：多选意见投票，2：普通满意度投票，3：指导性投票)
                              String remark,// 说明
                              String memo, // 投票标题
                              String y, // 纬度
                              String x, // 经度
                              ClientAjaxCallback callBack) {
		// Puts the same ten fields as the shorter overload, in the same order, and then appends
		// the extra keys. Callers without vote data can use the shorter form instead of passing
		// nulls here.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "addGrow");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("type", type);
		params.put("privStatus", privStatus);
		params.put("ctype", ctype);
		params.put("clsId", clsId);
		params.put("wkUrl", wkUrl);
		params.put("wkName", wkName);
		params.put("wkContent", wkContent);
		params.put("catalog", catalog);
        // 投票
        params.put("activityId", activityId);
        params.put("type_id", type_id);
        params.put("content_type", content_type);
        params.put("remark", remark);
        params.put("memo", memo);
        params.put("y", y);
        params.put("x", x);


        // Logs after every key is in place, so the log line reflects the complete request about to
        // be posted.
        Logger.i(TAG, params.toString());
		postPanLv(params, callBack);
	}

	/**
	 * Lists family entries for a user and school; takes no paging or date arguments.
	 */
	public void familyListAction(String uid, String sid, ClientAjaxCallback callBack) {

		AjaxParams params = new AjaxParams();

		params.put("platform", "YEY");
		params.put("action", "familyList");
		params.put("uid", uid);
		params.put("sid", sid);

		postPanLv(params, callBack);
	}

	/**
	 * Adds a device id devid to the usual date range and paging keys.
	 */
	public void pickupListAction(String uid, String sid, String devid, String startDate, String endDate, String startRecord, String pageCount, ClientAjaxCallback callBack) {

		AjaxParams params = new AjaxParams();

		params.put("platform", "YEY");
		params.put("action", "pickupList");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("devid", devid);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);

		postPanLv(params, callBack);
	}

	/**
	 * Same key layout as growHistoryAction and callListAction, differing only in the action value.
	 */
	public void attendanceAction(String uid, String sid, String startDate, String endDate, String startRecord, String pageCount, ClientAjaxCallback callBack) {

		AjaxParams params = new AjaxParams();

		params.put("platform", "YEY");
		params.put("action", "attendance");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);

		postPanLv(params, callBack);
	}

	/**
	 * The argument voteinfo is sent under the key voteInfo, with a capital I. The key string, not
	 * the parameter name, is what reaches the server.
	 */
	public void voteResultAction(String uid, String voteId, String voteinfo, ClientAjaxCallback callBack) {

		AjaxParams params = new AjaxParams();

		params.put("platform", "YEY");
		params.put("action", "voteResult");
		params.put("uid", uid);
		params.put("voteId", voteId);
		params.put("voteInfo", voteinfo);

		postPanLv(params, callBack);
	}

	/**
	 * Sends only uid and sid besides the fixed keys.
	 */
	public void locationAction(String uid, String sid, ClientAjaxCallback callBack) {

		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "location");
		params.put("uid", uid);
		params.put("sid", sid);

		postPanLv(params, callBack);
	}

	/**
	 * Paged, date-bounded list keyed by sid; the layout matches attendanceAction apart from the
	 * action value.
	 */
	public void callListAction(String uid, String sid, String startDate, String endDate, String startRecord, String pageCount, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "callList");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);

		postPanLv(params, callBack);
	}

	/**
	 * Identifies the school with the key schoolId, whereas methods such as familyListAction use
	 * sid for a similar argument.
	 */
	public void videoDevListAction(String uid, String schoolId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "videoDevList");
		params.put("uid", uid);
		params.put("schoolId", schoolId);

		postPanLv(params, callBack);
	}

	/**
	 * Narrows a video request by device id, a type value and a start and end date, all passed
	 * through as strings.
	 */
	public void playVideoAction(String uid, String schoolId, String devid, String type, String startDate, String endDate, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "playVideo");
		params.put("uid", uid);
		params.put("schoolId", schoolId);
		params.put("devid", devid);
		params.put("type", type);
		params.put("startDate", startDate);
		params.put("endDate", endDate);

		postPanLv(params, callBack);
	}

	/**
	 * Logs the parameters before posting, unlike most list methods in this class.
	 */
	public void classListAction(String uid, String schoolId, String type, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "classList");
		params.put("uid", uid);
		params.put("schoolId", schoolId);
		params.put("type", type);

		Logger.i(TAG, params.toString());
		postPanLv(params, callBack);
	}

	/**
	 * Paged parent list for one class within one school.
	 */
	public void parentListAction(String uid, String schoolId, String clsId, String startRecord, String pageCount, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "parentList");
		params.put("uid", uid);
		params.put("schoolId", schoolId);
		params.put("clsId", clsId);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);

		postPanLv(params, callBack);
	}

	/**
	 * Sends comContent exactly as given. newAddCommentAction, by contrast, escapes backslashes and
	 * quotes and rewrites line breaks first, so the two comment actions receive differently
	 * encoded text for the same input.
	 */
	public void addCommentAction(String uid, String opuid, String opnickname, String type, String resId, String comContent, String comTime, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "addComment");
		params.put("uid", uid);
		params.put("opuid", opuid);
		params.put("opnickname", opnickname);
		params.put("type", type);
		params.put("resId", resId);
		params.put("comContent", comContent);
		params.put("comTime", comTime);

		postPanLv(params, callBack);
	}

	/**
	 * The log call comes after postPanLv; params is not touched again, so the logged values still
	 * match what was posted.
	 */
	public void commentListAction(String uid, String type, String resId, String startTime, String endTime, String startRecord, String pageCount, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "commentList");
		params.put("uid", uid);
		params.put("type", type);
		params.put("resId", resId);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);

		postPanLv(params, callBack);

		Logger.i(TAG, params.toString());
	}

	/**
	 * Uses the key names startTime and endTime rather than startDate and endDate; each action has
	 * its own key names, and they are not interchangeable.
	 */
	public void infomationTypeListAction(String uid, String schoolId, String clsId, String type, String startTime, String endTime, String startRecord, String pageCount, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "infomationTypeList");
		params.put("uid", uid);
		params.put("schoolId", schoolId);
		params.put("clsId", clsId);
		params.put("type", type);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);

		postPanLv(params, callBack);
	}

	/**
	 * Filters by clsId and infoTypeId with a time range and paging. The keys put here are the
	 * whole request.
	 */
	public void infomationListAction(String uid, String schoolId, String clsId, String infoTypeId, String startTime, String endTime, String startRecord, String pageCount, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "infomationList");
		params.put("uid", uid);
		params.put("clsId", clsId);
		params.put("infoTypeId", infoTypeId);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);

		postPanLv(params, callBack);
	}

	/**
	 * Four-argument overload: besides uid and infoTypeId it also sends schoolId and clsId.
	 */
	public void subscribeInfomationAction(String uid, String schoolId, String clsId, String infoTypeId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "subscribeInfomation");
		params.put("uid", uid);
		params.put("schoolId", schoolId);
		params.put("clsId", clsId);
		params.put("infoTypeId", infoTypeId);

		postPanLv(params, callBack);
	}

	/**
	 * Two-argument overload with the same action value; it sends only uid and infoTypeId.
	 */
	public void subscribeInfomationAction(String uid, String infoTypeId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "subscribeInfomation");
		params.put("uid", uid);
		params.put("infoTypeId", infoTypeId);

		postPanLv(params, callBack);
	}

	/**
	 * The key sy_username is copied verbatim from the argument of the same name.
	 */
	public void deleteSubscribeInfoAction(String uid, String sy_username, String infoTypeId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "deleteSubscribeInfo");
		params.put("uid", uid);
		params.put("sy_username", sy_username);
		params.put("infoTypeId", infoTypeId);

		postPanLv(params, callBack);
	}

	/**
	 * Sends the caller's ecode string under the action bindEcode, with no formatting applied.
	 */
	public void bindEcodeAction(String uid, String ecode, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "bindEcode");
		params.put("uid", uid);
		params.put("ecode", ecode);

		postPanLv(params, callBack);
	}

	/**
	 * isNeedReback is the only int argument here and is turned into text by string concatenation.
	 * For example, 1 becomes "1" and 0 becomes "0". The method logs the parameters before posting.
	 */
	public void phonePushAction(String uid, String schoolId, String clsId, String teacherClass, String userId, String type, String infoType, String content, String tips, int isNeedReback, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "phonePush");
		params.put("uid", uid);
		params.put("schoolId", schoolId);
		params.put("clsId", clsId);
		params.put("teacherClass", teacherClass);
		params.put("userId", userId);
		params.put("type", type);
		params.put("infoType", infoType);
		params.put("content", content);
		params.put("tips", tips);
		params.put("isNeedReback", isNeedReback+"");

		Logger.i(TAG, params.toString());
		postPanLv(params, callBack);
	}

	/**
	 * The content argument is sent under the plural key contents.
	 */
	public void addFriendsCirclesAction(String uid, String schoolId, String clsId, String type, String addTime, String content, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "addFriendsCircles");
		params.put("uid", uid);
		params.put("schoolId", schoolId);
		params.put("clsId", clsId);
		params.put("type", type);
		params.put("addTime", addTime);
		params.put("contents", content);

		postPanLv(params, callBack);
	}

	/**
	 * Paged, time-bounded list filtered by school, class and type, with the key names startTime
	 * and endTime.
	 */
	public void friendsCirclesAction(String uid, String schoolId, String clsId, String type, String startTime, String endTime, String startRecord, String pageCount, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "friendsCircles");
		params.put("uid", uid);
		params.put("schoolId", schoolId);
		params.put("clsId", clsId);
		params.put("type", type);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);

		postPanLv(params, callBack);
	}

	/**
	 * Searches by username with paging; no date filter is sent.
	 */
	public void userListAction(String uid, String username, String startRecord, String pageCount, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "userList");
		params.put("uid", uid);
		params.put("username", username);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);

		postPanLv(params, callBack);
	}

	/**
	 * Sends both userid and username; this method does not check which of them is filled.
	 */
	public void userInfoAction(String uid, String userid, String username, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "userInfo");
		params.put("uid", uid);
		params.put("userid", userid);
		params.put("username", username);

		postPanLv(params, callBack);
	}

	/**
	 * Two-argument overload that posts the action expertList.
	 */
	public void expertListAction(String uid, String restypeid, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "expertList");
		params.put("uid", uid);
		params.put("restypeid", restypeid);

		postPanLv(params, callBack);
	}

	/**
	 * Despite sharing the name expertListAction, this five-argument overload posts a different
	 * action, askexpert, carrying the question fields. The argument count decides which request
	 * goes out.
	 */
	public void expertListAction(String uid, String askname, String restypeid, String expertid, String contents, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "askexpert");
		params.put("uid", uid);
		params.put("askname", askname);
		params.put("restypeid", restypeid);
		params.put("expertid", expertid);
		params.put("contents", contents);

		postPanLv(params, callBack);
	}

	/**
	 * Sends a single type filter besides uid.
	 */
	public void pointRuleListAction(String uid, String type, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "pointRuleList");
		params.put("uid", uid);
		params.put("type", type);

		postPanLv(params, callBack);
	}

	/**
	 * Same key set as commentListAction, but posts the action newCommentList.
	 */
	public void getFriendCommentListAction(String uid, String type, String resId, String startTime, String endTime, String startRecord, String pageCount, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "newCommentList");
		params.put("uid", uid);
		params.put("type", type);
		params.put("resId", resId);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);

		postPanLv(params, callBack);

	}

	/**
	 * Pairs with getFriendCommentListAction, which uses the same new-style action family. Only
	 * comContent is altered before sending; every other argument is copied as given.
	 */
	public void newAddCommentAction(String uid, String type, String opuid, String opnickname, String resId, String comContent, String comTime, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		// The guard skips both null and empty text, so replace is never called on null. Inside it
		// the order matters. Backslashes are doubled first, so the backslashes added in front of
		// quotes are not doubled again. The two-character CRLF pair is replaced before a bare LF,
		// so a Windows line break becomes one <br> and not a stray CR followed by <br>. For
		// example, a"b, then a newline, then c becomes a\"b<br>c.
		if (!TextUtils.isEmpty(comContent)) {
			// 转义反斜杠和引号，换行替换为<br>
			comContent = comContent.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r\n", "<br>").replace("\n", "<br>");
		}
		// Verbose log under its own tag, written after escaping, so it shows the text that will
		// actually be posted.
		Logger.v("xdyLog.Send", "comContent:" + comContent);
		params.put("platform", "YEY");
		params.put("action", "newAddComment");
		params.put("uid", uid);
		params.put("type", type);
		params.put("opuid", opuid);
		params.put("opnickname", opnickname);
		params.put("resId", resId);
		params.put("comContent", comContent);
		params.put("comTime", comTime);

		postPanLv(params, callBack);
	}

	/**
	 * Carries the same content keys as addGrowAction, plus tuid and resid, and posts the action
	 * addClassGrow.
	 */
	public void addClassToGrowthAction(String uid, String sid, String tuid, String resid, String type, String privStatus, String ctype, String clsId, String wkUrl, String wkName, String wkContent, String catalog, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "addClassGrow");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("tuid", tuid);
		params.put("resid", resid);
		params.put("type", type);
		params.put("privStatus", privStatus);
		params.put("ctype", ctype);
		params.put("clsId", clsId);
		params.put("wkUrl", wkUrl);
		params.put("wkName", wkName);
		params.put("wkContent", wkContent);
		params.put("catalog", catalog);
		postPanLv(params, callBack);
	}

	/**
	 * Looks up a single record by resid under the action getCompetitionInfo.
	 */
	public void getCompetitionInfoAction(String uid, String resid, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "getCompetitionInfo");
		params.put("uid", uid);
		params.put("resid", resid);
		postPanLv(params, callBack);
	}

	/**
	 * The json argument goes out unchanged under the key studentInfos. Callers must serialise the
	 * student data themselves before calling.
	 */
	public void callName(String uid, String json, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "callName");
		params.put("uid", uid);
		params.put("studentInfos", json);

		Logger.i(TAG, params.toString());

		postPanLv(params, callBack);

	}

	/***
	 * 添加活动
	 */
	public void addActivityAction(String uid, String name, String type, String userType, String areaCode, String totals, String aim, String activityAddress, String credits, String cost, String begtime, String endtime, String description, String remark, String typeId, String pic, ClientAjaxCallback callBack) {
		// Sixteen fields copied straight through under the action addActivity. Begin and end times
		// use the key names begtime and endtime, and the picture goes under pic.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "addActivity");
		params.put("uid", uid);
		params.put("name", name);
		params.put("type", type);
		params.put("userType", userType);
		params.put("areaCode", areaCode);
		params.put("totals", totals);
		params.put("aim", aim);
		params.put("activityAddress", activityAddress);
		params.put("credits", credits);
		params.put("cost", cost);
		params.put("begtime", begtime);
		params.put("endtime", endtime);
		params.put("description", description);
		params.put("remark", remark);
		params.put("typeId", typeId);
		params.put("pic", pic);

		postPanLv(params, callBack);
	}

	/**
	 * 获取活动列表
	 * 
	 * @param uid
	 * @param startDate
	 * @param endDate
	 * @param startRecord
	 * @param pageCount
	 * @param callBack
	 */
	public void GetActivityListAction(String uid, String type, String startDate, String endDate, String startRecord, String pageCount, String utype, String areaCode, String selectField, ClientAjaxCallback callBack) {
		// Posts the action getActivityHis. The method below has the same keys and differs only by
		// posting getActivityHisNew.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "getActivityHis");
		params.put("uid", uid);
		params.put("type", type);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("utype", utype);// 1.教师
		// 2.家长
		params.put("areaCode", areaCode);// 教师.3339 家长.标示
		params.put("selectField", selectField);// 0.不查询详情 1.查询详情
		postPanLv(params, callBack);
	}

    /**
     * Same parameters and key order as GetActivityListAction; only the action value differs.
     */
    public void GetActivityListActionNew(String uid, String type, String startDate, String endDate, String startRecord, String pageCount, String utype, String areaCode, String selectField, ClientAjaxCallback callBack) {
        AjaxParams params = new AjaxParams();
        params.put("platform", "YEY");
        params.put("action", "getActivityHisNew");
        params.put("uid", uid);
        params.put("type", type);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("startRecord", startRecord);
        params.put("pageCount", pageCount);
        params.put("utype", utype);// 1.教师
        // 2.家长
        params.put("areaCode", areaCode);// 教师.3339 家长.标示
        params.put("selectField", selectField);// 0.不查询详情 1.查询详情
        postPanLv(params, callBack);
    }


	/**
	 * 活动详情关注
	 * 
	 * @param uid
	 * @param utype
	 * @param activityId
	 * @param callBack
	 */
	public void ActivityAttention(String uid, String utype, String activityId, ClientAjaxCallback callBack) {

		// Produces a request identical to AttentionAction's; either method can be used.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "activityAttention");
		params.put("uid", uid);
		params.put("utype", utype);
		params.put("activityId", activityId);
		postPanLv(params, callBack);
	}

	/**
	 * 活动评论列表
	 * 
	 * @param uid
	 * @param activityId
	 * @param callBack
	 */
	public void getActivityComments(String uid, String activityId, String startRecord, String pageCount, ClientAjaxCallback callBack) {
		// Paged comment list for one activity.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "getActivityComments");
		params.put("uid", uid);
		params.put("activityId", activityId);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);

		postPanLv(params, callBack);
	}

	/**
	 * 活动评论添加
	 * 
	 * @param uid
	 * @param contents
	 * @param activityId
	 * @param replyId
	 * @param callBack
	 */
	public void activityAddComments(String uid, String contents, String activityId, String replyId, String touser, String tonickname, ClientAjaxCallback callBack) {
		// Only uid, contents and activityId are put into the request, under the action
		// activityAddComments.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "activityAddComments");
		params.put("uid", uid);
		params.put("contents", contents);// 评论内容
		params.put("activityId", activityId);
		postPanLv(params, callBack);
	}

	/**
	 * 活动报名
	 * 
	 * @param uid
	 * @param activityId
	 * @param callBack
	 */
	public void ApplyActivityAction(String uid, String activityId, String username, String vcount, String phone, String remark, String costs, ClientAjaxCallback callBack) {
		// vcount and costs are sent as the caller's strings; any count or amount formatting must
		// happen before the call.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "addActivityApply");
		params.put("uid", uid);
		params.put("activityId", activityId);
		params.put("username", username);
		params.put("vcount", vcount);// 参加人数
		params.put("phone", phone);
		params.put("remark", remark);
		params.put("costs", costs);
		postPanLv(params, callBack);
	}

	/**
	 * 根据活动id获取该活动下面的所有报名信息
	 * 
	 * @param uid
	 * @param activity_id
	 * @param callBack
	 */
	public void ApplyListActivityAction(String uid, String activity_id, ClientAjaxCallback callBack) {
		// Uses the underscore key activity_id, unlike the camel-case activityId used by the
		// activity methods above.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "getActivityApplyList");
		params.put("uid", uid);
		params.put("activity_id", activity_id);

		postPanLv(params, callBack);
	}

	/**
	 * 取消活动
	 * 
	 * @param uid
	 * @param activity_id
	 * @param callBack
	 */
	public void cancleActivityAction(String uid, String activity_id, ClientAjaxCallback callBack) {
		// Keyed by activity_id, like ApplyListActivityAction; the action value is spelled
		// cancleActivity.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "cancleActivity");
		params.put("uid", uid);
		params.put("activity_id", activity_id);

		postPanLv(params, callBack);
	}

	/**
	 * 通过报名
	 * 
	 * @param uid
	 * @param applyId
	 * @param callBack
	 */
	public void auditActivityApplyAction(String uid, String applyId, ClientAjaxCallback callBack) {
		// Approves one application identified by applyId.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "auditActivityApply");
		params.put("uid", uid);
		params.put("applyId", applyId);

		postPanLv(params, callBack);
	}

	/**
	 * 退出活动
	 * 
	 * @param uid
	 * @param apply_id
	 * @param callBack
	 */
	public void exitActivityAction(String uid, String apply_id, ClientAjaxCallback callBack) {
		// Uses the underscore key apply_id, while auditActivityApplyAction uses applyId for its
		// application id.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "exitActivity");
		params.put("uid", uid);
		params.put("apply_id", apply_id);

		postPanLv(params, callBack);
	}

	/**
	 * 点评获取接口
	 *
	 * @param uid
	 * @param type 被点评人身份(0,老师,1,家长)
	 * @param ptype 点评类型(0,点评的孩子,1,点评的老师)
	 * @param startDate 开始日期
	 * @param endDate 结束日期
	 * @param startRecord 开始位置 默认为0开始
	 * @param pageCount 每页记录数 默认为10
	 * @param callback
	 */
	public void getPayCostList(String uid, int type, int ptype, String startDate, String endDate, int startRecord, int pageCount, ArrayAjaxCallback<OrderVo> callback) {
		// type, ptype, startRecord and pageCount are ints turned into text by concatenation. For
		// example, 0, 1, 0 and 10 are sent as "0", "1", "0" and "10". The parameters are logged
		// before posting.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "getPayCostList");
		params.put("uid", uid);
		params.put("type", type + "");
		params.put("ptype", ptype + "");
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("startRecord", startRecord + "");
		params.put("pageCount", pageCount + "");
		Logger.i(TAG, params.toString());
		postPanLv(params, callback);
	}

	/**
	 *
	 * @param uid
	 * @param orderId 点评ID
	 * @param callBack
	 */
	public void getPayCostDetails(String uid, String orderId, ArrayAjaxCallback<OrderDetailVo> callBack) {
		// Fetches one record's details by orderId; the callback is typed with OrderDetailVo.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "getPayCostDetails");
		params.put("uid", uid);
		params.put("orderId", orderId);
		Logger.i(TAG, params.toString());
		postPanLv(params, callBack);
	}

	/**
	 * 删除点评
	 *
	 * @param uid
	 * @param orderId 点评ID
	 * @param callback
	 */
	public void PayCostList(String uid, String orderId, BaseClientAjaxCallback callback) {
		// Takes a BaseClientAjaxCallback rather than a typed one, and sends orderId under the
		// action PayCostList.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "PayCostList");
		params.put("uid", uid);
		params.put("orderId", orderId);
		Logger.i(TAG, params.toString());
		postPanLv(params, callback);
	}

	/**
	 * 获取校友或者同事列表
	 * @param uid
	 * @param clsId 仅查同届时传班级ID
	 * @param schoolId 仅查同事时传学校ID
	 * @param type 0同届家长1校友或同届2同事
	 * @param utype 1-教师,2-家长2)
	 * @param startRecord 开始位置 默认为0
	 * @param pageCount 每页显示数 默认为10
	 * @param callback
	 */
	public void getPersonList(String uid, String clsId, String schoolId, int type, String utype, int startRecord, int pageCount, ArrayAjaxCallback<SameVo> callback) {
		// type and pageCount are ints and utype is already a string. Writing "" + pageCount and
		// startRecord + "" gives the same text, so 20 becomes "20" either way.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "getPersonList");
		params.put("uid", uid);
		params.put("clsId", clsId);
		params.put("schoolId", schoolId);
		params.put("type", type + "");
		params.put("utype", utype);
		params.put("startRecord", startRecord + "");
		params.put("pageCount", "" + pageCount);
		Logger.i(TAG, params.toString());
		postPanLv(params, callback);
	}

	/**
	 *
	 * @param uid
	 * @param noticeId 消息ID
	 * @param callback
	 */
	public void getMsgBack(String uid, String noticeId, BaseClientAjaxCallback callback) {
		// Sends a single noticeId and logs the parameters before posting.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "getMsgBack");
		params.put("uid", uid);
		params.put("noticeId", noticeId);
		Logger.i(TAG, params.toString());
		postPanLv(params, callback);
	}

	/**
	 *
	 * @param uid
	 * @param startDate 开始时间
	 * @param endDate 结束时间
	 * @param startRecord 开始位置
	 * @param pageCount 每页记录数
	 * @param callback
	 */
	public void getPointsLog(String uid, String startDate, String endDate, String startRecord, String pageCount, BaseClientAjaxCallback callback) {
		// Every argument is a string and passes through unchanged, including the paging values.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "getPointsLog");
		params.put("uid", uid);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		Logger.i(TAG, params.toString());
		postPanLv(params, callback);
	}

	/**
	 * 获取活动类型
	 * @param uid
	 * @param startRecord
	 * @param pageCount
	 * @param callback
	 */
	public void getActivityType(String uid, int startRecord, String pageCount, ArrayAjaxCallback<MarkVo> callback) {
		// Mixed types: startRecord is an int converted to text, while pageCount is passed as a
		// string. Callers must match these types.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "getActivityType");
		params.put("uid", uid);
		params.put("startRecord", startRecord + "");
		params.put("pageCount", pageCount);
		Logger.i(TAG, params.toString());
		postPanLv(params, callback);

	}

	/**
	 * 获取主动找服务老师获取点评触发接口
	 * @param uid
	 * @param classId 班级Id
	 * @param startDate 开始时间
	 * @param endDate 结束时间
	 * @param startRecord 开始位置
	 * @param pageCount 每页显示数
	 * @param callback
	 */
	public void getChangedHis(String uid, String classId, String startDate, String endDate, int startRecord, int pageCount, ArrayAjaxCallback<ParentWarnVo> callback) {
		// The method name says Changed but the action posted is getChargedHis; the action string
		// is what the server sees.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "getChargedHis");
		params.put("uid", uid);
		params.put("classId", classId);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("startRecord", startRecord + "");
		params.put("pageCount", pageCount + "");
		Logger.i(TAG, params.toString());
		postPanLv(params, callback);
	}

	/**
	 * 获取详情
	 * @param uid
	 * @param chargeId 获取点评触发ID
	 * @param callback
	 */
	public void chargeDetail(String uid, String chargeId, ObjectAjaxCallback<ParentWarnDetailVo> callback) {
		// Uses ObjectAjaxCallback, typed with ParentWarnDetailVo, instead of the array form used
		// by getChangedHis.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "chargeDetail");
		params.put("uid", uid);
		params.put("chargeId", chargeId);
		Logger.i(TAG, params.toString());
		postPanLv(params, callback);
	}

	/**
	 *
	 * @param uid
	 * @param chargeId 触发获取点评ID
	 * @param content 回复信息
	 * @param callback
	 */
	public void doneCharged(String uid, String chargeId, String content, BaseClientAjaxCallback callback) {
		// The chargeId argument is sent under the key chargedId, while chargeDetail sends the same
		// kind of id under chargeId. Each key matches its own action.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "doneCharged");
		params.put("uid", uid);
		params.put("content", content);
		params.put("chargedId", chargeId);
		Logger.i(TAG, params.toString());
		postPanLv(params, callback);
	}

	/**
	 * 添加获取点评
	 * @param uid
	 * @param title	 标题
	 * @param clsId  班ID
	 * @param userId 工号或者学号
	 * @param type 类型(1跟进帮助,2,其它)
	 * @param content 内容
	 * @param pic 图片
	 * @param studentId 学生ID
	 * @param startTime 起始时间
	 * @param endTime 结束时间
	 * @param callback
	 */
	public void addCharged(String uid, String title, String clsId, String userId, int type, String content, String pic, String studentId, String startTime, String endTime, BaseClientAjaxCallback callback) {
		// type is an int converted to text. For example, 1 becomes "1" and 2 becomes "2". Every
		// other argument is copied as a string.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "addCharged");
		params.put("uid", uid);
		params.put("title", title);
		params.put("clsId", clsId);
		params.put("userId", userId);
		params.put("type", type + "");
		params.put("content", content);
		params.put("pic", pic);
		params.put("studentId", studentId);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		Logger.i(TAG, params.toString());
		postPanLv(params, callback);
	}

	/**
	 * 获取地区信息
	 * @param uid
	 * @param callBack
	 */
	public void getAreaInfo(String uid, ClientAjaxCallback callBack) {
		// Sends only uid; the result comes back through the untyped ClientAjaxCallback.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "getAreaInfo");
		params.put("uid", uid);
		postPanLv(params, callBack);
	}

	/**
	 * Uses an ArrayAjaxCallback typed with CompVo and logs the parameters before posting.
	 */
	public void getSchoolInfo(String uid, String type, ArrayAjaxCallback<CompVo> callback) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "getSchoolInfo");
		params.put("uid", uid);
		params.put("type", type);
		Logger.i(TAG, params.toString());
		postPanLv(params, callback);
	}

	/**
	 * 获取教学计划列表
	 * 
	 * @param uid
	 * @param beginTime
	 * @param endTime
	 * @param startRecord
	 * @param pageCount
	 * @param teacherId
	 * @param callBack
	 */
	public void GetTeachPlayListAction(String uid, String classId, String beginTime, String endTime, String startRecord, String pageCount, String teacherId, ClientAjaxCallback callBack) {
		// The action value TeachPlanList starts with a capital letter and is sent exactly as
		// written.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "TeachPlanList");
		params.put("uid", uid);
		params.put("classId", classId);
		params.put("beginTime", beginTime);
		params.put("endTime", endTime);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("teacherId", teacherId);

		postPanLv(params, callBack);
	}

	/**
	 * Unlike every other method in this class, it sends no uid at all, only username.
	 */
	public void activateAccountAction(String username, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "activateAccount");
		params.put("username", username);
		postPanLv(params, callBack);
	}

	/**
	 * 添加用户的默认地址
	 * 
	 * @param uid
	 * @param addr
	 * @param phone
	 * @param zipCode
	 * @param place
	 * @param name
	 * @param type
	 * @param stype
	 * @param callBack
	 */
	public void setUseAddr(String uid, String addr, String phone, String zipCode, String place, String name, String type, String stype, ClientAjaxCallback callBack) {
		// Carries the full address record; the key stype travels alongside type.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "setUseAddr");
		params.put("uid", uid);
		params.put("addr", addr);
		params.put("phone", phone);
		params.put("zipCode", zipCode);
		params.put("place", place);
		params.put("name", name);
		params.put("type", type);
		params.put("stype", stype);
		postPanLv(params, callBack);
	}

	/**
	 * 获取用户地址
	 * @param uid
	 * @param type 1 服装社
	 * @param stype	0 默认 1 支持送货到校
	 * @param startRecord
	 * @param pageCount
	 * @param callBack
	 */
	public void getUseAddr(String uid, String type, String stype, String startRecord, String pageCount, ClientAjaxCallback callBack) {
		// Paged address list filtered by type and stype.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "getUseAddr");
		params.put("uid", uid);
		params.put("type", type);
		params.put("stype", stype);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		postPanLv(params, callBack);
	}

	/**
	 * 设置默认地址
	 * 
	 * @param uid
	 * @param userExtId
	 * @param type
	 * @param callBack
	 */
	public void setDefaultAddr(String uid, String userExtId, String type, String stype, ClientAjaxCallback callBack) {
		// Refers to an entry by userExtId, not by the addrId used in updateUseAddr and
		// deleteAddrAction.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "setDefaultAddr");
		params.put("uid", uid);
		params.put("userExtId", userExtId);
		params.put("type", type);
		params.put("stype", stype);
		postPanLv(params, callBack);
	}

	/**
	 * 更新用户的默认地址
	 * 
	 * @param uid
	 * @param addrId
	 * @param addr
	 * @param phone
	 * @param zipCode
	 * @param place
	 * @param name
	 * @param type
	 * @param stype
	 * @param callBack
	 */
	public void updateUseAddr(String uid, String addrId, String addr, String phone, String zipCode, String place, String name, String type, String stype, ClientAjaxCallback callBack) {
		// Same fields as setUseAddr plus addrId, in the same order, posted under the action
		// updateUseAddr.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "updateUseAddr");
		params.put("uid", uid);
		params.put("addrId", addrId);
		params.put("addr", addr);
		params.put("phone", phone);
		params.put("zipCode", zipCode);
		params.put("place", place);
		params.put("name", name);
		params.put("type", type);
		params.put("stype", stype);
		postPanLv(params, callBack);
	}

	/**
	 * 获取点名接口
	 * @param uid
	 * @param classId 班级ID
	 * @param beginTime 标记时间
	 * @param endTime 标记时间
	 * @param startRecord 开始位置
	 * @param pageCount  每页显示数
	 * @param callback
	 */
	public void getCallRoll(String uid, String classId, String beginTime, String endTime, String startRecord, String pageCount, BaseClientAjaxCallback callback) {
		// Uses beginTime and endTime rather than the startDate and endDate keys used elsewhere,
		// and logs the parameters before posting.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "getCallRoll");
		params.put("uid", uid);
		params.put("classId", classId);
		params.put("beginTime", beginTime);
		params.put("endTime", endTime);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		Logger.i(TAG, params.toString());
		postPanLv(params, callback);
	}

	/**
	 * 根据地区ID或者学校ID或者自定义ID查老师或者同事
	 * @param uid
	 * @param schoolId 当儿园ID
	 * @param clsId 班级ID
	 * @param type 1地区查老师2，学校查同事3自定义组查老师
	 * @param startDate 时间
	 * @param endDate 时间
	 * @param startRecord  开始位置
	 * @param pageCount 每页显示数
	 * @param callback
	 */
	public void getUserByCSId(String uid, String schoolId, String clsId, String type, String startDate, String endDate, String startRecord, String pageCount, ClientAjaxCallback callback) {
		// Logs the parameters before posting; all eight filter and paging values are strings
		// passed through.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "getUserByCSId");
		params.put("uid", uid);
		params.put("schoolId", schoolId);
		params.put("clsId", clsId);
		params.put("type", type);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		Logger.i(TAG, params.toString());
		postPanLv(params, callback);
	}

	/**
	 * Deletes by addrId alone, under the action deleteAddr.
	 */
	public void deleteAddrAction(String uid, String addrId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "deleteAddr");
		params.put("uid", uid);
		params.put("addrId", addrId);
		postPanLv(params, callBack);
	}

	/**
	 * Sends userId as well as uid, together with the classShowId being recorded.
	 */
	public void AddBrowseClassShowAction(String uid, String userId, String classShowId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "addBrowseClassShow");
		params.put("uid", uid);
		params.put("userId", userId);
		params.put("classShowId", classShowId);
		postPanLv(params, callBack);
	}

	/**
	 * The method name says Get but the action posted is selectBrowseClassShow.
	 */
	public void GetBrowseClassShowAction(String uid, String classShowId, ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "selectBrowseClassShow");
		params.put("uid", uid);
		params.put("classShowId", classShowId);
		postPanLv(params, callBack);
	}

	/**
	 * 撤回消息
	 * @param uid
	 * @param stype 0:群聊 1点对点 2向所有老师或者家长发送(需要发动态的传4) 3（学校）发给班主任或者班主任任课老师 5全部家长6所有老师7发送给全园8管理员点对点 5管理员群发
	 * @param type 0老师1家长
	 * @param types 消息IDS
	 * @param ctype 1:撤回消息，11:拒收消息，12：拒发消息
	 * @param startDate
	 * @param endDate
	 * @param startRecord
	 * @param pageCount
	 * @param callback
	 */
	public void getNoticeHis(String uid, String stype, String type, String types, String ctype, String startDate, String endDate, int startRecord, int pageCount, BaseClientAjaxCallback callback) {
		// startRecord is always sent, converted from int, so 0 becomes "0".
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "getNoticeHis");
		params.put("uid", uid);
		params.put("stype", stype);
		params.put("type", type);
		params.put("types", types);
		params.put("ctype", ctype);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("startRecord", startRecord + "");
		// pageCount is put only when it is positive. Passing 0 or a negative number leaves the key
		// out of the request entirely instead of sending "0".
		if (pageCount > 0) {
			params.put("pageCount", pageCount + "");
		}
		Logger.i(TAG, params.toString());
		postPanLv(params, callback);
	}

	/**
	 * 获取点名列表
	 * @param uid
	 * @param clsId 班ID
	 * @param type 类型，不穿默认为查询某班 1 查询某个人 2某天（不传默认为此类）
	 * @param startDate 开始时间
	 * @param endDate 结束时间
	 * @param startRecord 开始位置
	 * @param pageCount 每页显示数
	 * @param callback
	 */
	public void getMuster(String uid, String clsId, int type, String startDate, String endDate, String startRecord, String pageCount, BaseClientAjaxCallback callback) {
		// type is an int converted to text. The two date arguments get time-of-day suffixes before
		// they are sent.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "getMuster");
		params.put("uid", uid);
		params.put("clsId", clsId);
		params.put("type", type + "");
		// Appends 000000 to the start date and 235959 to the end date, so the range spans from the
		// first to the last second of the given days. The suffixes are joined onto whatever text
		// is passed, so callers should pass day-only values.
		params.put("startDate", startDate + "000000");
		params.put("endDate", endDate + "235959");
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		Logger.i(TAG, params.toString());
		postPanLv(params, callback);
	}

	/**
	 * 老师端点名列表
	 * 
	 * @param uid
	 * @param begtime
	 * @param endtime
	 * @param current
	 * @param size
	 * @param callBack
	 */
	public void selectSignInByTeacherAction(String uid, String begtime, String endtime, String current, String size, ClientAjaxCallback callBack) {
		// Paging here uses the keys current and size instead of startRecord and pageCount, with
		// begtime and endtime for the range.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "selectSignInByTeacher");
		params.put("uid", uid);
		params.put("begtime", begtime);
		params.put("endtime", endtime);
		params.put("current", current);
		params.put("size", size);
		postPanLv(params, callBack);
	}

	/**
	 * Sends a start time, an end time, a week value and the contents text, all as strings, under
	 * the action addCookBook.
	 */
	public void addCookBookAction(String uid, String starttime, String endtime, String week, String contents, BaseClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "addCookBook");
		params.put("uid", uid);
		params.put("starttime", starttime);
		params.put("endtime", endtime);
		params.put("week", week);
		params.put("contents", contents);
		postPanLv(params, callBack);
	}

	/**
	 * The uid comes from the current application user instead of an argument, so a user must
	 * already be loaded in MyApplication before calling. The final modifiers only stop the two
	 * arguments from being reassigned inside the method.
	 */
	public void addGovernmentNotice(final String coverurl, final int isNeedReback, String textType, String infoTopic, String infoType, String tips, String recipient, String contents, BaseClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "addGovernmentNotice");
		params.put("uid", MyApplication.getInstance().getUserInfoVo().getUid());
		params.put("coverurl", coverurl);
		params.put("isNeedReback", isNeedReback+"");
		params.put("textType", textType);
		params.put("infoTopic", infoTopic);
		params.put("contents", contents);
		params.put("infoType", infoType);
		params.put("tips", tips);
		params.put("recipient", recipient);
		// contents is put a second time with the same value. The pair appears once in the request
		// as long as the key is not changed, because both puts use the same key and value.
		params.put("contents", contents);
		postPanLv(params, callBack);
	}

	/**
	 * 管理员端获取用户列表
	 * 
	 * @param type
	 * @param schoolId
	 * @param areaId
	 * @param oganizationId
	 * @param callBack
	 */
	public void getUserInf(String type,  String schoolId, String areaId, String oganizationId, BaseClientAjaxCallback callBack) {
		// Like addGovernmentNotice, it reads the uid from MyApplication rather than from the
		// caller. It depends on the user info being set first.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "getUserInf");
		params.put("uid", MyApplication.getInstance().getUserInfoVo().getUid());
		params.put("type", type);
		// 发布人类型：1-老师；2-家长
		params.put("schoolId", schoolId);// 园Id
		params.put("areaId", areaId);// 地区Id
		params.put("oganizationId", oganizationId);// 集团Id

		postPanLv(params, callBack);
	}

	/**
	 * 		获取幼儿园学校信息接口
	 * @param areaId 地区Id（可选）
	 * @param compType 2为幼儿园(可选)
	 * @param oganizationId 集团id（可选 null为全部）
	 * @param callBack 回调
	 */
	public void getSchoolInf(String areaId, String compType, String oganizationId, BaseClientAjaxCallback callBack) {
		// Reads the uid from the application user info, like the two methods above, and logs the
		// parameters before posting.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "getSchoolInf");
		params.put("uid", MyApplication.getInstance().getUserInfoVo().getUid());
		params.put("areaId", areaId);// 地区Id
		params.put("compType", compType);
		params.put("oganizationId", oganizationId);// 集团Id
		Logger.i(TAG, params.toString());
		postPanLv(params, callBack);
	}

	/**
	 * 联系人端获取订单列表
	 * @param uid
	 * @param type 0：未支付，1：已支付，2：全部（可选，不填默认为未支付 ， 0不为空 ）
	 * @param startDate 开始日期（非必填,不填默认为空）
	 * @param endDate 结束日期（非必填，不填默认为空）
	 * @param startRecord 开始位置（可选 ， 默认为0）
	 * @param pageCount 每页记录数（可选 ， 默认为10）
	 * @param callBack 回调
	 */
	public void GetOrderListAction(String uid, String type, String startDate, String endDate, String startRecord, String pageCount, ClientAjaxCallback callBack) {
		// Five filters besides uid, all passed as strings; any defaults for missing values are
		// left to the request as built here.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "getOrderList");
		params.put("uid", uid);
		params.put("type", type);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		postPanLv(params, callBack);
	}

	/**
	 * 获取订单详情
	 * @param uid
	 * @param orderCode 
	 * 订单编号 此处获取下logcode传过来的
	 * @param callBack
	 * 
	 */
	public void GetOrderDetailsAction(String uid, String orderCode, ClientAjaxCallback callBack) {
		// Sends a single orderCode under the action getOrderDetails.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "getOrderDetails");
		params.put("uid", uid);
		params.put("orderCode", orderCode);
		postPanLv(params, callBack);
	}

	/**
	 * 取消订单
	 * @param uid
	 * @param orderCode 订单code
	 * @param callBack
	 */
	public void cancleOrderAction(String uid, String orderCode, ClientAjaxCallback callBack) {
		// Takes the same orderCode key as GetOrderDetailsAction, but posts the action value
		// cancleOrder.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "cancleOrder");
		params.put("uid", uid);
		params.put("orderCode", orderCode);
		postPanLv(params, callBack);
	}

	/**
	 * 根据uid检测用户登陆状态接口
	 * @param uid
	 * @param res 1：已经登陆 0：默认未登陆
	 * @param callBack
	 */
	public void GetLoginStatusAction(String uid, String res, ClientAjaxCallback callBack) {
		// Posts the action isLogin; the res argument goes out as the caller's string.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "isLogin");
		params.put("uid", uid);
		params.put("res", res);
		postPanLv(params, callBack);
	}
	
	
}
