/*
 * Wraps the paint, task, comment, dynamic and user endpoints of one HTTP service as
 * fire-and-forget calls. Each public method copies its string arguments into a fresh AjaxParams
 * under fixed keys. Where the method takes a Context, it also adds the current login token from
 * the application. It then hands the endpoint URL, the parameters and the caller's callback to the
 * inherited postPanLv. Apart from the base address, no state is kept between calls, so methods can
 * be called in any order, and results reach the caller only through the callback passed in.
 */
package com.renlario.im.app.api;

import android.content.Context;
import android.text.TextUtils;

import com.renlario.im.MyApplication;

import net.tsz.afinal.http.AjaxParams;

public class PaintApi extends PanLvApi
{
	/**
	 * Every request URL in this class is this field plus an endpoint path, so the path strings
	 * below are relative to it; no method here reads the address given to the superclass
	 * constructor.
	 */
	private String actionUrl = "http://service.example:9888/siservices";

	public PaintApi()
	{
		super("http://service.example:9888/siservices");
	}
    /**
     * The application context must be a MyApplication, or the cast throws ClassCastException.
     * The token is read again on every request, so the next call picks up a token that changed
     * after login.
     */
    private String getToken(Context context)
    {
    	return ((MyApplication)context.getApplicationContext()).getToken();
    }
	/**
	 * startRecord and pageCount are sent unchanged as strings, as in every list call in this
	 * class; nothing here checks their range or that they are numeric.
	 */
	public void GetPaintListAction(Context context, String userId,String type,String searchVal,String startRecord,String pageCount,
			ClientAjaxCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("type", type);
		params.put("searchVal", searchVal);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(context));
		postPanLv(actionUrl + "/paint/paintList", params, callback);
	}

	/**
	 * Sends thirteen caller fields plus the token. The media URLs, images and source id travel
	 * with the request itself, whereas assignTaskAction refers to an existing paint by paintId.
	 */
	public void stepAssignTaskAction(Context context, String userId,String paintName,String paintType,String videoUrl,String videoType,
			String pureMusicUrl,String lyricsUrl,String imgs,String sourceId,String memo,String taskName,String taskClassId,String classId,ClientAjaxCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("paintName", paintName);
		params.put("paintType", paintType);
		params.put("videoUrl", videoUrl);
		params.put("videoType", videoType);
		params.put("pureMusicUrl", pureMusicUrl);
		params.put("lyricsUrl", lyricsUrl);
		params.put("imgs", imgs);
		params.put("sourceId", sourceId);
		params.put("memo", memo);
		params.put("taskName", taskName);
		params.put("taskClassId", taskClassId);
		params.put("classId", classId);
		params.put("token", getToken(context));
		postPanLv(actionUrl + "/paint/stepAssignTask", params, callback);
	}
	
	/**
	 * taskName is put before memo, the reverse of the parameter order, but each value still goes
	 * under its own key, so the order of the put calls does not change what is sent.
	 */
	public void assignTaskAction(Context context, String userId,String paintId,String paintSource,String taskType,String memo,String taskName,String classId,ClientAjaxCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("paintId", paintId);
		params.put("paintSource", paintSource);
		params.put("taskType", taskType);
		params.put("taskName", taskName);
		params.put("memo", memo);
		params.put("classId", classId);
		params.put("token", getToken(context));
		postPanLv(actionUrl + "/paint/assignTask", params, callback);
	}
	
	public void shareToClassProductAction(Context context, String userId,String paintId,String paintName,String classId,ClientAjaxCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("paintId", paintId);
		params.put("paintName", paintName);
		params.put("classId", classId);
		params.put("token", getToken(context));
		postPanLv(actionUrl + "/paint/shareToClassProduct", params, callback);
	}
	
	/**
	 * stuId is sent alongside userId, the same pairing answerTaskAction uses; videoType and
	 * paintType are opaque strings passed through without checks.
	 */
	public void updateMyProductAction(Context context, String userId,String paintName,String paintType,String videoUrl,String videoType,
			String imgs,String sourceId,String stuId,String classId,ClientAjaxCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("paintName", paintName);
		params.put("paintType", paintType);
		params.put("videoUrl", videoUrl);
		params.put("videoType", videoType);
		params.put("imgs", imgs);
		params.put("sourceId", sourceId);
		params.put("stuId", stuId);
		params.put("classId", classId);
		params.put("token", getToken(context));
		postPanLv(actionUrl + "/paint/updateMyProduct", params, callback);
	}

	/**
	 * Lists by classId, while GetHomeWorkListAction lists by taskId; both share the same search
	 * and paging keys.
	 */
	public  void GetTaskListAction(Context context, String userId,String classId,String searchVal,String startRecord,String pageCount,
			ClientAjaxCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("classId", classId);
		params.put("searchVal", searchVal);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(context));
		postPanLv(actionUrl + "/paint/taskList", params, callback);
	}
	
	public  void GetHomeWorkListAction(Context context, String userId,String taskId,String searchVal,String startRecord,String pageCount,
			ClientAjaxCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("taskId", taskId);
		params.put("searchVal", searchVal);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(context));
		postPanLv(actionUrl + "/paint/homeWorkList", params, callback);
	}
	
	public  void GetClassProListAction(Context context, String userId,String classId,String searchVal,String startRecord,String pageCount,
			ClientAjaxCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("classId", classId);
		params.put("searchVal", searchVal);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(context));
		postPanLv(actionUrl + "/paint/classProList", params, callback);
	}
	
	/**
	 * Seven caller fields plus the token; the task is named by taskId, not by a paint id.
	 */
	public void answerTaskAction(Context context, String userId,String paintName,String paintType,String videoUrl,String videoType,
			String taskId,String stuId,ClientAjaxCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("paintName", paintName);
		params.put("paintType", paintType);
		params.put("videoUrl", videoUrl);
		params.put("videoType", videoType);
		params.put("taskId", taskId);
		params.put("stuId", stuId);
		params.put("token", getToken(context));
		postPanLv(actionUrl + "/paint/answerTask", params, callback);
	}
	
	/**
	 * Deletes by productId on deleteClassProduct, whereas deleteProductAction deletes by paintId
	 * on a different endpoint, so pass the id the chosen endpoint expects.
	 */
	public void DeleteClassProductAction(Context context, String userId,String productId,ClientAjaxCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("productId", productId);
		params.put("token", getToken(context));
		postPanLv(actionUrl + "/paint/deleteClassProduct", params, callback);
	}
	
	public  void GetCommentListAction(Context context, String userId,String paintId,String startRecord,String pageCount,
			ClientAjaxCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("paintId", paintId);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(context));
		postPanLv(actionUrl + "/paint/comentList", params, callback);
	}
	
	/**
	 * The comment content is sent raw, without the escaping and line-break rewriting that
	 * addDynamicAction and AddComentDynamicAction apply.
	 */
	public  void CommentProductAction(Context context, String userId,String paintId,String isApplause,String content,String answerUserId,
			ClientAjaxCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("paintId", paintId);
		params.put("isApplause", isApplause);
		params.put("content", content);
		params.put("answerUserId", answerUserId);
		params.put("token", getToken(context));
		postPanLv(actionUrl + "/paint/commentProduct", params, callback);
	}
	
	public  void getHotKeyAction(Context context, String userId,String type,
			ClientAjaxCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("type", type);
		params.put("token", getToken(context));
		postPanLv(actionUrl + "/paint/getHotKey", params, callback);
	}
	
	public  void GetOwnPaintListAction(Context context, String userId,String type,String searchVal,String startRecord,String pageCount,
			ClientAjaxCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("type", type);
		params.put("searchVal", searchVal);
		params.put("startRecord", startRecord);
		params.put("pageCount", pageCount);
		params.put("token", getToken(context));
		postPanLv(actionUrl + "/paint/ownPaintList", params, callback);
	}
	
	public  void deleteProductAction(Context context, String userId,String paintId,
			ClientAjaxCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("paintId", paintId);
		params.put("token", getToken(context));
		postPanLv(actionUrl + "/paint/deleteProduct", params, callback);
	}
	
	/**
	 * Posts under the common path rather than the paint path; type and id are forwarded untouched.
	 */
	public  void getShareUrlAction(Context context, String userId,String type,String id,
			ClientAjaxCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("type", type);
		params.put("id", id);
		params.put("token", getToken(context));
		postPanLv(actionUrl + "/common/getShareUrl", params, callback);
	}
	
	public  void getRelationAction(Context context, String userId,
			ClientAjaxCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("token", getToken(context));
		postPanLv(actionUrl + "/user/relation", params, callback);
	}
	
	/**
	 * Identifies the user by id and userType instead of userId.
	 */
	public  void upImgUrlAction(Context context, String id,String userType,String url,
			ClientAjaxCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("userType", userType);
		params.put("url", url);
		params.put("token", getToken(context));
		postPanLv(actionUrl + "/user/upImgUrl", params, callback);
		
	}
	
	public  void addDynamicAction(Context context, String uid,String type,String privStatus,String wkUrl,String wkContent,
			ClientAjaxCallback callback)
	{
		AjaxParams params = new AjaxParams();
		// Null or empty content skips the rewriting and is put as received.
		if(!TextUtils.isEmpty(wkContent)){
			// Backslashes must be doubled before quotes are escaped, or the backslash placed in
			// front of each quote would itself be doubled. Example: a"b\c becomes a"b\\c after
			// this step and a\"b\\c after the next.
			wkContent = wkContent.replace("\\","\\\\");
			wkContent = wkContent.replace("\"","\\\"");
			// CRLF is replaced before a bare LF so a Windows line ending turns into a single <br>;
			// in the other order x\r\ny would become x\r<br>y.
			wkContent = wkContent.replace("\r\n", "<br>");
			wkContent = wkContent.replace("\n", "<br>");
		}
		params.put("uid", uid);
		params.put("type", type);
		params.put("privStatus", privStatus);
		params.put("wkUrl", wkUrl);
		params.put("wkContent", wkContent);
		params.put("token", getToken(context));
		postPanLv(actionUrl + "/dynamic/pubDynamic", params, callback);
	}

	/**
	 * Only pageCount is sent for paging here, with no startRecord; showid and ptype are passed
	 * through as given.
	 */
	public  void GetDynamicCircleListAction(Context context, String uid,String showid,String ptype,String pageCount,
			ClientAjaxCallback callback){
		AjaxParams params = new AjaxParams();
		params.put("uid", uid);
		params.put("showid", showid);
		params.put("ptype", ptype);
		params.put("pageCount", pageCount);
		params.put("token", getToken(context));
		postPanLv(actionUrl + "/dynamic/circleList", params, callback);
	}
	
	/**
	 * Takes no Context and adds no token. GetUserInfoAction is the only other method here that
	 * does the same, so both can be called without the application instance.
	 */
	public  void GetDynamicisExsistNewAction(String uid,String showid,String ptype,
			ClientAjaxCallback callback){
		AjaxParams params = new AjaxParams();
		params.put("uid", uid);
		params.put("showid", showid);
		params.put("ptype", ptype);
		postPanLv(actionUrl + "/dynamic/isExsistNew", params, callback);
	}
	
	/**
	 * Applies the same escaping and line-break rewriting as addDynamicAction, in the same order
	 * and for the same reasons. comTime comes from the caller and is not generated here.
	 */
	public  void AddComentDynamicAction(Context context, String uid,String type,String opuid,String opnickname,String resId,String comContent,String comTime,
			ClientAjaxCallback callback)
	{
		AjaxParams params = new AjaxParams();
		if(!TextUtils.isEmpty(comContent)){
			comContent = comContent.replace("\\","\\\\");
			comContent = comContent.replace("\"","\\\"");
			comContent = comContent.replace("\r\n", "<br>");
			comContent = comContent.replace("\n", "<br>");

		}
		
		params.put("uid", uid);
		params.put("type", type);
		params.put("opuid", opuid);
		params.put("opnickname", opnickname);
		params.put("resId", resId);
		params.put("comContent", comContent);
		params.put("comTime", comTime);
		params.put("token", getToken(context));
		postPanLv(actionUrl + "/dynamic/pubComentDynamic", params, callback);
		
	}
	
	/**
	 * The resource id goes out under the key showid, the same key that circleList and
	 * deleteDynamic use, not under resId.
	 */
	public void getDynamicCommentListAction(Context context,String resId,ClientAjaxCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("showid",resId);
		params.put("token", getToken(context));
		postPanLv(actionUrl + "/dynamic/commentList", params, callback);
	}
	
	public void deleteDynamicAction(Context context,String showid,ClientAjaxCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("showid",showid);
		params.put("token", getToken(context));
		postPanLv(actionUrl + "/dynamic/deleteDynamic", params, callback);
	}
	
	public void deleteDynamicCommentAction(Context context,String id,ClientAjaxCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("id",id);
		params.put("token", getToken(context));
		postPanLv(actionUrl + "/dynamic/deleteComment", params, callback);
	}
	
	public void GetUserInfoAction(String uid,
			ClientAjaxCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("uid", uid);
		postPanLv(actionUrl+"/user/getInfor", params, callback);
	}
	
	/**
	 * ruleCode is forwarded as given; the token is added as in the other calls.
	 */
	public void addIntegralAction(Context context,String uid,String ruleCode,
			ClientAjaxCallback callback)
	{
		AjaxParams params = new AjaxParams();
		params.put("uid", uid);
		params.put("ruleCode", ruleCode);
		params.put("token", getToken(context));
		postPanLv(actionUrl+"/common/addIntegral", params, callback);
	}
}
