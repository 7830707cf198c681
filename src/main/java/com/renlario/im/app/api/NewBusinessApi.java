/*
 * Builds one request per server action. Each public method fills a fresh AjaxParams with the same
 * platform value, an action name and its own string arguments, then passes the params and the
 * caller's callback to the inherited postPanLv. No fields change after construction, so the
 * methods can be called in any order and no call depends on another. Results reach the caller only
 * through the callback, since every method returns void. The five circle posting and reprint
 * methods escape wkContent before adding it, while the other methods send their arguments as
 * given.
 */
package com.renlario.im.app.api;

import android.text.TextUtils;

import com.renlario.im.service.Logger;

import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

public class NewBusinessApi extends PanLvApi {

	/**
	 * Used only by getCookBook; the wkContent methods log under a separate literal tag instead.
	 */
	private static final String TAG = "NewBusinessApi";

	public NewBusinessApi() {
		// The endpoint is fixed once here for the whole class, so the methods below differ only in
		// the action value and the keys they add.
		super("http://server.example:6091/xinochatting/index.php/newbusiness/Index/action");
	}

	// 获取排行榜 action=populaKing uid type
	public void rankingListAction(String uid, String type,
			PanLvApi.ClientAjaxCallback callBack) {
		// A new local AjaxParams per call means two calls, even concurrent ones, never share or
		// leak parameters into each other.
		AjaxParams params = new AjaxParams();
		// Every method in this class sends this same platform value next to its action, including
		// the order methods that send no uid.
		params.put("platform", "YEY");
		params.put("action", "populaKing");
		params.put("uid", uid);
		params.put("type", type);
		// Nothing is returned; the server's answer, or a failure, can only come back through
		// callBack.
		postPanLv(params, callBack);
	}

	// 睿少点赞积分信息 action = pointInfo uid type ->stream(stream包含的参数如下uclass,
	// sname, username, spoint)
	public void pointInfoAction(String uid, String type,
			PanLvApi.ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "pointInfo");
		params.put("uid", uid);
		params.put("type", type);
		postPanLv(params, callBack);
	}

	// 获取睿少日记 action=privacyList uid
	public void privacyListAction(String uid,
			PanLvApi.ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "privacyList");
		params.put("uid", uid);
		postPanLv(params, callBack);
	}

	// 获取睿少开关 action=phonePrivacy uid type
	public void phonePrivacyAction(String uid, String type,
			PanLvApi.ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "phonePrivacy");
		params.put("uid", uid);
		params.put("type", type);
		postPanLv(params, callBack);
	}

	// 睿少提问设置 action=privacySet uid type typeid opuid username switch
	public void privacySetAction(String uid, String type, String typeid,
			String opuid, String username, String data,
			PanLvApi.ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "privacySet");
		params.put("uid", uid);
		params.put("type", type);
		params.put("typeid", typeid);
		params.put("opuid", opuid);
		params.put("username", username);
		// The data argument goes out under the key switch, because that Java keyword cannot be
		// used as a parameter name.
		params.put("switch", data);
		postPanLv(params, callBack);
	}

	// 睿少日记内容 action=askList uid typeid startRecord pageCount
	public void askListAction(String uid, String typeid, String startRecord,
			String pageCount, PanLvApi.ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "askList");
		params.put("uid", uid);
		params.put("typeid", typeid);
		// Paging values are passed through as strings with no range or number check here, so
		// callers must format them themselves.
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		postPanLv(params, callBack);
	}

	// 获取睿少模块设置action=modelList uid modelType startRecord pageCount
	public void modelListAction(String uid, String moedlType,
			String startRecord, String pageCount,
			PanLvApi.ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "modelList");
		params.put("uid", uid);
		// The parameter spelled moedlType is sent under the key modelType; renaming the parameter
		// does not change the request.
		params.put("modelType", moedlType);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		postPanLv(params, callBack);
	}

	// 读取留言action=remarkList uid sid schoolId startRecord pageCount
	public void remarkListAction(String uid, String sid, String schoolId,
			String startRecord, String pageCount,
			PanLvApi.ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "remarkList");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("schoolId", schoolId);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		postPanLv(params, callBack);
	}

	// 添加留言 action=remarkInfo uid，sid，schoolId，remark，resId, resType, audioUrl
	public void remarkInfoAction(String uid, String sid, String schoolId,
			String remark, String resId, String resType, String audioUrl,
			PanLvApi.ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "remarkInfo");
		params.put("uid", uid);
		params.put("sid", sid);
		params.put("schoolId", schoolId);
		params.put("remark", remark);
		params.put("resId", resId);
		params.put("resType", resType);
		// All seven remark fields are put unconditionally, so callers wanting to omit audio or a
		// resource still pass a value for each.
		params.put("audioUrl", audioUrl);
		postPanLv(params, callBack);
	}

	// 模块更新 action=modelUpdate uid
	public void modelUpdateAction(String uid,
			PanLvApi.ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "modelUpdate");
		params.put("uid", uid);
		postPanLv(params, callBack);
	}

	// 删除成长记录 action=deleteGrow uid growId
	public void deleteGrowAction(String uid, String growId,
			PanLvApi.ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "deleteGrow");
		params.put("uid", uid);
		params.put("growId", growId);
		postPanLv(params, callBack);
	}

	// 删除评论 action=deleteComment uid commId
	public void deleteCommentAction(String uid, String commId,
			PanLvApi.ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "deleteComment");
		params.put("uid", uid);
		params.put("commId", commId);
		postPanLv(params, callBack);
	}

	// 删除同学圈 action=deleteCircle uid circleId
	public void deleteCircleAction(String uid, String circleId,
			PanLvApi.ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "deleteCircle");
		params.put("uid", uid);
		params.put("circleId", circleId);
		postPanLv(params, callBack);
	}

	// 修改保存成长记录 action=updateGrow uid growId sid type privStatus wkUrl
	// wkName wkContent catalog
	public void updateGrowAction(String uid, String growId, String sid,
			String type, String privStatus, String wkUrl, String wkName,
			String wkContent, String catalog,
			PanLvApi.ClientAjaxCallback callBack) {
		// wkContent is sent exactly as given here, without the quote, backslash and line break
		// escaping the circle posting methods apply.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "updateGrow");
		params.put("uid", uid);
		params.put("growId", growId);
		params.put("sid", sid);
		params.put("type", type);
		params.put("privStatus", privStatus);
		params.put("wkUrl", wkUrl);
		params.put("wkName", wkName);
		params.put("wkContent", wkContent);
		params.put("catalog", catalog);
		postPanLv(params, callBack);
	}

	// 删除同学圈 action=deleteCircle uid circleId schoolId clsId type addTime
	// contents
	public void deleteCircleAction(String uid, String circleId,
			String schoolId, String clsId, String type, String addTime,
			String contents, PanLvApi.ClientAjaxCallback callBack) {
		// This overload shares its name and action value with the two-argument deleteCircleAction
		// but also sends schoolId, clsId, type, addTime and contents; Java picks which one runs by
		// argument count at compile time.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "deleteCircle");
		params.put("uid", uid);
		params.put("circleId", circleId);
		params.put("schoolId", schoolId);
		params.put("clsId", clsId);
		params.put("type", type);
		params.put("addTime", addTime);
		params.put("contents", contents);
		postPanLv(params, callBack);
	}

	// 单个模块设置 action=picModelSet uid modelId sid
	public void picModelSetAction(String uid, String modelId, String sid,
			PanLvApi.ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "picModelSet");
		params.put("uid", uid);
		params.put("modelId", modelId);
		params.put("sid", sid);
		postPanLv(params, callBack);
	}

	// 模块推送 action=pushInfoGet uid type resId schoolId weekOfYear
	public void pushInfoGetAction(String uid, String type, String resId,
			String schoolId, String weekOfYear,
			PanLvApi.ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "pushInfoGet");
		params.put("uid", uid);
		params.put("type", type);
		params.put("resId", resId);
		params.put("schoolId", schoolId);
		params.put("weekOfYear", weekOfYear);
		postPanLv(params, callBack);
	}

	// 获取食谱 action=getCookBook uid type resId schoolId
	public void getCookBook(String uid, String type, String resId,
			String schoolId, PanLvApi.ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "getCookBook");
		params.put("uid", uid);
		params.put("type", type);
		params.put("resId", resId);
		params.put("schoolId", schoolId);
		// The full parameter set is logged before sending, which makes this the one request whose
		// contents appear under TAG.
		Logger.i(TAG, params.toString());
		postPanLv(params, callBack);
	}

	// 模块读取action=picModelGet uid sid
	public void picModelGetAction(String uid, String sid,
			PanLvApi.ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "picModelGet");
		params.put("uid", uid);
		params.put("sid", sid);
		postPanLv(params, callBack);
	}

	// 获取用户等级 action=userLevel uid type points
	public void userLevelAction(String uid, String type, String points,
			PanLvApi.ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "userLevel");
		params.put("uid", uid);
		params.put("type", type);
		// points travels as a string like every other value, so any numeric formatting is up to
		// the caller.
		params.put("points", points);
		postPanLv(params, callBack);
	}

	// 发表新的朋友圈 action=newFriendsCircles uid type privStatus schoolId clsId
	// uid type 用户类型 int 1:老师 2:家长 3:园长
	// privStatus 权限开关 int 0本班 1全园 5 全部
	// schoolId 幼园ID
	// wkUrl wkName wkContent
	public void addFirendCircleAction(String uid, String type,
			String privStatus, String schoolId, String clsId, String wkUrl,
			String wkName, String wkContent,
			PanLvApi.ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		// TextUtils.isEmpty is true for both null and length zero, so neither is touched by the
		// replace chain and neither raises a NullPointerException here.
		if(!TextUtils.isEmpty(wkContent)){
			// The order matters: backslashes are doubled first so the backslashes added before
			// quotes are not doubled again, and CRLF is replaced before a lone LF so a Windows
			// line break yields one <br> rather than a carriage return plus <br>. Example: say
			// "hi", then CRLF, then C:\x becomes say \"hi\"<br>C:\\x.
			wkContent = wkContent.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r\n", "<br>").replace("\n", "<br>");
		}
		// Logged after escaping, so the log shows exactly what is sent; a null wkContent prints as
		// the text null through string concatenation.
		Logger.v("xdyLog.Send","wkContent:" + wkContent);
		params.put("platform", "YEY");
		params.put("action", "newFriendsCircles");
		params.put("uid", uid);
		params.put("type", type);
		params.put("privStatus", privStatus);
		params.put("schoolId", schoolId);
		params.put("clsId", clsId);
		params.put("wkUrl", wkUrl);
		params.put("wkName", wkName);
		params.put("wkContent", wkContent);
		postPanLv(params, callBack);
	}
	
	// 获取朋友圈 老师的班级圈
	// uid type 用户类型 int 1:老师 2:家长 3:园长
	// ptype 显示数据 int 1:老师 2:家长
	// startTime:开始时间
	// endTime:结束时间
	// startRecord 分页条件
	// pageCount 页码
	public void FirendCircleListAction(String uid, String type, String ptype,
			String startTime, String endTime, String startRecord,
			String pageCount, PanLvApi.ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		// The method name and the action value differ; the action actually sent is
		// newFriendCircleList.
		params.put("action", "newFriendCircleList");
		params.put("uid", uid);
		params.put("type", type);
		params.put("ptype", ptype);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		postPanLv(params, callBack);
	}

	// 获取朋友圈  新的朋友圈列表数据 
	// uid type 用户类型1:老师、2:家长、3:园长
	// ptype 显示哪些用户的朋友圈(1:老师、2:家长、3:园长
	// startTime:开始时间
	// endTime:结束时间
	// startRecord 分页条件
	// pageCount 页码
    // resId 个人数据ID，为空时不发送
	public void AllFirendCircleListAction(String uid, String resid,String type,String ptype,
			String startTime, String endTime, String startRecord,
			String pageCount, PanLvApi.ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		// This differs from FirendCircleListAction only by its action value and the optional resId
		// key; the argument order puts resid second, before type.
		params.put("action", "allFriendCircleList");
		params.put("uid", uid);
		params.put("type", type);
		params.put("ptype", ptype);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		// Both null and empty resid leave the resId key out of the request entirely rather than
		// sending it blank.
		if(!TextUtils.isEmpty(resid)){
			params.put("resId", resid);
		}
		postPanLv(params, callBack);
	}

	// 删除动态 action=deleteNewFriendCircle showid
	// showid 同学圈ID
	public void deleteNewCircleAction(String uid, String showid,
			PanLvApi.ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "deleteNewFriendCircle");
		params.put("uid", uid);
		// The circle id is sent under the lowercase key showid.
		params.put("showid", showid);
		postPanLv(params, callBack);
	}

	// 删除朋友圈评论 action=newDeleteComment commId
	// commId 评论ID
	public void deleteFriendCommentAction(String uid, String commId,
			PanLvApi.ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		// This action is named newDeleteComment, not deleteComment as used by deleteCommentAction,
		// although both send uid and commId.
		params.put("action", "newDeleteComment");
		params.put("uid", uid);
		params.put("commId", commId);
		postPanLv(params, callBack);
	}
	
	//更新学生信息 action = editStudent uid sid，其余字段来自 map
	public void editStudent(String uid,String sid,Map<String, String> mapParams,
			PanLvApi.ClientAjaxCallback callBack){
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "editStudent");
		params.put("uid", uid);
		params.put("sid", sid);
		// Map entries are added after platform, action, uid and sid, in the map's own iteration
		// order; a null mapParams throws a NullPointerException at entrySet before anything is
		// posted.
		for (Map.Entry<String, String> entry : mapParams.entrySet()) {
			params.put(entry.getKey(), entry.getValue());
		}
		postPanLv(params, callBack);
	}
	
	// 手机通讯录更新 aciton = editAddressBook uid userId phone fcall
	//uid 用户id 
	//userId 同步用户id
	//phone 同步电话 ,隔开
	//fcall 紧急联系人
	public void editAddressBookAction(String uid , String userId,String phone,String fcall,
			PanLvApi.ClientAjaxCallback callBack){
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "editAddressBook");
		params.put("uid", uid);
		params.put("userId", userId);
		// Joining several numbers into one string is the caller's job; the value is passed through
		// unchanged.
		params.put("phone", phone);
		params.put("fcall", fcall);
		postPanLv(params, callBack);
	}
	
	// 转载到班级圈的朋友圈 aciton = classReprintedFriendsCircles uid tuid resid type privStatus schoolId clsId wkUrl
	// wkName wkContent
	//uid :老师用户ID
	//tuid:家长用户ID
	//resid:朋友圈ID
	//privStatus:权限开关 int 0本班 1全园 5 全部
	//schoolId:
	//clsId:老师班级ID
	//wkUrl:资源路径
	//wkName:资源名称
	//wkContent:文字说明
	public void addClassToFirendAction(String uid , String tuid,String resid,String type,String privStatus,
			String schoolId,String clsId,String wkUrl,String wkName,String wkContent,
			PanLvApi.ClientAjaxCallback callBack){
		AjaxParams params = new AjaxParams();
		if(!TextUtils.isEmpty(wkContent)){
			// Same escaping chain and ordering as addFirendCircleAction, applied only to non-empty
			// text.
			wkContent = wkContent.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r\n", "<br>").replace("\n", "<br>");
		}
		Logger.v("xdyLog.Send","wkContent:" + wkContent);
		params.put("platform", "YEY");
		params.put("action", "classReprintedFriendsCircles");
		params.put("uid", uid);
		params.put("tuid", tuid);
		// The key is spelled resid here, unlike the resId key used by AllFirendCircleListAction,
		// so copying keys between methods must keep each spelling.
		params.put("resid", resid);
		params.put("type", type);
		params.put("privStatus", privStatus);
		params.put("schoolId", schoolId);
		params.put("clsId", clsId);
		params.put("wkUrl", wkUrl);
		params.put("wkName",wkName);
		params.put("wkContent",wkContent);
		postPanLv(params, callBack);
	}
	
	// 转载到朋友的朋友圈 aciton = friendsFriendsCircles uid fuid resid type privStatus schoolId clsId wkUrl wkName
	// wkContent
	//uid 家长用户id
	//fuid 另一位家长用户id
	//resid 朋友圈id
	//privStatus:权限开关 int 0本班 1全园 5 全部
	//schoolId:
	//clsId:最后一次查看的班级id
	//wkUrl 
	//wkName:资源名称
	//wkContent:文字说明
	public void addFirendToFriendAction(String uid,String fuid,String resid,String type,String privStatus,
			String schoolId,String clsId,String wkUrl,String wkName,String wkContent,
			PanLvApi.ClientAjaxCallback callBack){
		AjaxParams params = new AjaxParams();
		if(!TextUtils.isEmpty(wkContent)){
			// Same escaping as the other circle posting methods; only the action value and the
			// second user key differ.
			wkContent = wkContent.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r\n", "<br>").replace("\n", "<br>");
		}
		Logger.v("xdyLog.Send","wkContent:" + wkContent);
		params.put("platform", "YEY");
		params.put("action", "friendsFriendsCircles");
		params.put("uid", uid);
		// The other user id goes out as fuid, where addClassToFirendAction sends it as tuid.
		params.put("fuid", fuid);
		params.put("resid", resid);
		params.put("type", type);
		params.put("privStatus", privStatus);
		params.put("schoolId", schoolId);
		params.put("clsId", clsId);
		params.put("wkUrl", wkUrl);
		params.put("wkName",wkName);
		params.put("wkContent",wkContent);
		postPanLv(params, callBack);
	}
	
	// 从成长记录转载的朋友圈 aciton = growFriendsCircles uid fuid resid type privStatus schoolId clsId wkUrl wkName
	// wkContent
	//uid 用户ID
	//fuid 用户子节点
	//resid 成长档案ID
	//privStatus:权限开关 int 0本班 1全园 5 全部
	//schoolId:
	//clsId:最后一次查看的班级id
	//wkUrl 
	//wkName:资源名称
	//wkContent:文字说明
	public void addGrowthToFriendAction(String uid,String fuid,String resid,String type,String privStatus,
			String schoolId,String clsId,String wkUrl,String wkName,String wkContent,
			PanLvApi.ClientAjaxCallback callBack){
		AjaxParams params = new AjaxParams();
		if(!TextUtils.isEmpty(wkContent)){
			// Same escaping chain as the other four circle posting methods.
			wkContent = wkContent.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r\n", "<br>").replace("\n", "<br>");
		}
		Logger.v("xdyLog.Send","wkContent:" + wkContent);
		params.put("platform", "YEY");
		params.put("action", "growFriendsCircles");
		params.put("uid", uid);
		params.put("fuid", fuid);
		params.put("resid", resid);
		params.put("type", type);
		params.put("privStatus", privStatus);
		params.put("schoolId", schoolId);
		params.put("clsId", clsId);
		params.put("wkUrl", wkUrl);
		params.put("wkName",wkName);
		params.put("wkContent",wkContent);
		postPanLv(params, callBack);
	}
	
	// 发朋友圈到快乐花园 aciton = joyGardenoCircles uid fuid resid type privStatus schoolId clsId wkUrl wkName
	// wkContent
	//uid 用户ID
	//fuid  用户子节点
	//resid 成长档案ID
	//privStatus:权限开关 int 0本班 1全园 5 全部
	//schoolId:
	//clsId:最后一次查看的班级id
	//wkUrl 
	//wkName:资源名称
	//wkContent:文字说明
	public void addKGToFriendAction(String uid,String fuid,String resid,String type,String privStatus,
			String schoolId,String clsId,String wkUrl,String wkName,String wkContent,
			PanLvApi.ClientAjaxCallback callBack){
		AjaxParams params = new AjaxParams();
		if(!TextUtils.isEmpty(wkContent)){
			// Same escaping chain as the other four circle posting methods.
			wkContent = wkContent.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r\n", "<br>").replace("\n", "<br>");
		}
		Logger.v("xdyLog.Send","wkContent:" + wkContent);
		params.put("platform", "YEY");
		// The action value is spelled joyGardenoCircles; the server only receives this string, not
		// the method name.
		params.put("action", "joyGardenoCircles");
		params.put("uid", uid);
		params.put("fuid", fuid);
		params.put("resid", resid);
		params.put("type", type);
		params.put("privStatus", privStatus);
		params.put("schoolId", schoolId);
		params.put("clsId", clsId);
		params.put("wkUrl", wkUrl);
		params.put("wkName",wkName);
		params.put("wkContent",wkContent);
		postPanLv(params, callBack);
	}
	
	// 获取统计数据接口 action = getStatistics uid startDate endDate
	// uid 用户ID
	// startDate:开始时间
	// endDate:结束时间
	public void getStatisticsAction(String uid, 
			String startDate,String endDate,PanLvApi.ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		// getStatisticsAction and getAttStatisticsAction send identical keys and differ only in
		// this action value.
		params.put("action", "getStatistics");
		params.put("uid", uid);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		postPanLv(params, callBack);
	}
	
	// 获取考勤统计列表 action = getAttStatistics
	// uid：用户ID ,endDate：结束时间 ,startDate：开始时间
	public void getAttStatisticsAction(String uid, 
			String startDate,String endDate,PanLvApi.ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		// Date strings pass through unchanged, so their format is set entirely by the caller.
		params.put("action", "getAttStatistics");
		params.put("uid", uid);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		postPanLv(params, callBack);
	}
	
	// 一起做游戏加入回复彩虹 aciton = togetherCompetition uid singId wkUrl wkName wkContent
	//uid :老师用户ID ,singId:回复彩虹ID
	//wkUrl:资源路径
	//wkName:资源名称
	//wkContent:文字说明
	public void togetherCompetitionAction(String uid, 
			String singId,String wkUrl,String wkName,String wkContent,PanLvApi.ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "togetherCompetition");
		params.put("uid", uid);
		params.put("singId", singId);
		// Unlike the circle posting methods, wkContent here is not escaped before sending.
		params.put("wkUrl", wkUrl);
		params.put("wkName",wkName);
		params.put("wkContent",wkContent);
		postPanLv(params, callBack);
	}
	
	// 查询获取支付产品详情  参数 uid、infoIdSum、 type,infoIdCount
	// uid ：用户ID ,type：1 查询所有卖的产品 ，2：查询今天课程信息,infoIdSum：课程包的总数量
	// infoIdCount：课程包总数量 类型 1化学 2舞蹈 3数学 4美术 5音乐 
	public void getPayOrderConAction(String uid, String type ,
			String infoIdCount,String infoIdSum, PanLvApi.ClientAjaxCallback callBack) {
		// The signature takes type, then infoIdCount, then infoIdSum, which differs from the order
		// listed in the comment above, so callers must pass them by position as declared.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "getPayOrderCon");
		params.put("uid", uid);
		params.put("type", type);
		params.put("infoIdCount", infoIdCount);
		params.put("infoIdSum", infoIdSum);
		postPanLv(params, callBack);
	}
	
	// 下生成订单 aciton = unifiedOrder   参数 orderCode、clientIp
	// orderCode：订单号,clientIp：服务器用户ip
	public void unifiedOrderAction(String clientIp, String orderCode,
			PanLvApi.ClientAjaxCallback callBack) {
		// clientIp comes first in the signature, before orderCode, the reverse of the comment's
		// listing.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "unifiedOrder");
		params.put("clientIp", clientIp);
		params.put("orderCode", orderCode);
		postPanLv(params, callBack);
	}
	
	// 查询微信订单: 参数 orderCode ,aciton=weixinOrderQuery
	// orderCode：订单编号
	public void weixinOrderQueryAction(String orderCode,
			PanLvApi.ClientAjaxCallback callBack) {
		AjaxParams params = new AjaxParams();
		// Only platform, action and orderCode are sent; no uid accompanies the order query.
		params.put("platform", "YEY");
		params.put("action", "weixinOrderQuery");
		params.put("orderCode", orderCode);
		postPanLv(params, callBack);
	}
	
	// 关闭微信订单：action = weixinCloseOrder  参数 orderCode
	// orderCode：订单号
	public void weixinCloseOrderAction(String orderCode,
			PanLvApi.ClientAjaxCallback callBack) {
		// Like the order query, this sends just platform, action and orderCode.
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "weixinCloseOrder");
		params.put("orderCode", orderCode);
		postPanLv(params, callBack);
	}
}
