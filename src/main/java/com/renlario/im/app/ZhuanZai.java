/*
 * Static entry points repost a shared resource to a class show, a growth record or the friend
 * circle. Each method blanks a null content, logs its arguments, builds a ClientAjaxCallback and
 * passes it to an API call chosen by fromType. The callback shows the activity's wait dialog when
 * the request starts, cancels it on success or failure, and then reads data and desc from the
 * response through ErrorCode to pick a toast. If fromType matches no branch, no request is sent,
 * so the callback never runs and no dialog or toast appears.
 */
package com.renlario.im.app;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PaintApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.service.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 转载到圈子、成长、班级秀
 */
public class ZhuanZai {
	/**
	 * @param content ： 分享的内容
	 * @param clsId : 班级id
	 * @param fuid : 分享的源用户id（成长档案源用户id，班级秀源用户id）
	 * @param resid ： 资源id
	 */
	public static void ToClass(final BaseActivity activity,int fromType , String uid, final String clsId,
			final String fuid, final String resid, final String type ,final String photoUrl, String content) {
		
		// A null or empty content becomes "" so the log line and the API call receive an empty
		// string rather than null.
		if(TextUtils.isEmpty(content)){
			content = "";
		}
		
		Logger.v("xdyLog.ZhuanZai","转载到班级秀uid:"+uid+"  clsId:"+clsId+"  fuid:"+fuid+"  resid:"+resid+
				"  type:"+type+"  photoUrl:"+photoUrl+"  content:"+content);
		
		// The callback captures activity, so the wait dialog it shows and cancels belongs to the
		// caller's screen.
		PanLvApi.ClientAjaxCallback callBack = new PanLvApi.ClientAjaxCallback(){
			@Override
			public void onStart() {
				super.onStart();
				activity.getWaitDialog().setMessage("正在转载到班级秀...");
				Logger.v("xdyLog.ZhuanZai","正在转载到班级秀..."); 				
				// Touching outside cannot dismiss the dialog; only onSuccess or onFailure closes
				// it.
				activity.getWaitDialog().setCanceledOnTouchOutside(false);
				activity.getWaitDialog().show();
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The dialog is cancelled before the response is parsed, so every exit below,
				// including a silent one, leaves no dialog open.
				activity.getWaitDialog().cancel();
				
				Logger.v("xdyLog.ZhuanZai","转载到班级秀结果:"+t); 
				
				// data is the payload extracted by ErrorCode and desc is an optional server
				// message used in place of the default success text.
				String data = ErrorCode.getData(activity, t);
				String desc = ErrorCode.getDesc(t);
				
				// When data is empty, nothing is toasted: the user sees the dialog close with no
				// message.
				if(!TextUtils.isEmpty(data)){
					try {
						data = URLDecoder.decode(data, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						Logger.v("xdyLog.ZhuanZai", "转载到班级秀异常");
						Toast.makeText(activity, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();
						return;
					}
					Logger.v("xdyLog.ZhuanZai","data:"+data+"  desc:"+desc); 
					// Decoding can produce an empty string or "[]"; both are treated like a
					// timeout rather than a failed repost.
					if(!TextUtils.isEmpty(data) && !data.equals("[]")){
						// Only the exact string "1" counts as success. For example, data "1" with
						// desc "" shows the default success toast, "1" with desc "ok" shows "ok",
						// and "0" shows the failure toast.
						if(data.equals("1")){ //1为添加成功
							Logger.v("xdyLog.ZhuanZai", "转载成功");
							if(TextUtils.isEmpty(desc)){
								Toast.makeText(activity, "转载成功!", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(activity, desc, Toast.LENGTH_SHORT).show();
							}
						}else{
							Logger.v("xdyLog.ZhuanZai", "转载失败");
							Toast.makeText(activity, "转载失败!", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(activity, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				activity.getWaitDialog().cancel();
				
				Toast.makeText(activity, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();
				Logger.v("xdyLog.ZhuanZai", "分享到成长档案请求失败");
			}	
		};

		BusinessApi busA = new BusinessApi();
		// Only fromType 1 sends a request; any other value returns without calling the server.
		if(fromType == 1){
			// For a class repost, clsId is passed and content fills two arguments, while fuid and
			// resid are logged but not sent.
			busA.addGrowAction(uid, null, type, "0", "1",clsId, photoUrl, null, content, content, callBack);
		}		
	}
	
	
	//转载到成长档案
	/**
	 * @param sid : 课程、课件来源课件的id
	 * @param fuid : 分享的源用户id（成长档案源用户id，班级秀源用户id）
	 * @param resid ： 资源id
	 */
	public static void ToGrowth(final BaseActivity activity, int fromType , String uid, final String sid,
			final String fuid, final String resid,final String type ,final String photoUrl, String content) {
		// The same null-to-empty rule as ToClass applies, and the callback below follows the same
		// parsing and toast rules with growth-record wording.
		if(TextUtils.isEmpty(content)){
			content = "";
		}
		
		Logger.v("xdyLog.ZhuanZai","分享到成长档案uid:"+uid+"  sid:"+sid+"  fuid:"+fuid+"  resid:"+resid+
				"  type:"+type+"  photoUrl:"+photoUrl+"  content:"+content);
		
		PanLvApi.ClientAjaxCallback callBack = new PanLvApi.ClientAjaxCallback(){
			@Override
			public void onStart() {
				super.onStart();
				activity.getWaitDialog().setMessage("正在分享到成长档案...");
				Logger.v("xdyLog.ZhuanZai","正在分享到成长档案..."); 				
				activity.getWaitDialog().setCanceledOnTouchOutside(false);
				activity.getWaitDialog().show();
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				activity.getWaitDialog().cancel();
				
				Logger.v("xdyLog.ZhuanZai","分享到成长档案结果:"+t); 
				
				String data = ErrorCode.getData(activity, t);
				String desc = ErrorCode.getDesc(t);
				
				if(!TextUtils.isEmpty(data)){
					try {
						data = URLDecoder.decode(data, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						Logger.v("xdyLog.ZhuanZai", "分享到成长档案异常");
						Toast.makeText(activity, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();
						return;
					}
					Logger.v("xdyLog.ZhuanZai","data:"+data+"  desc:"+desc); 
					if(!TextUtils.isEmpty(data) && !data.equals("[]")){
						if(data.equals("1")){ //1为添加成功
							Logger.v("xdyLog.ZhuanZai", "分享成功");
							if(TextUtils.isEmpty(desc)){
								Toast.makeText(activity, "分享成功!", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(activity, desc, Toast.LENGTH_SHORT).show();
							}
						}else{
							Logger.v("xdyLog.ZhuanZai", "分享失败");
							Toast.makeText(activity, "分享失败!", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(activity, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				activity.getWaitDialog().cancel();
				
				Toast.makeText(activity, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();
				Logger.v("xdyLog.ZhuanZai", "分享到成长档案请求失败");
			}	
		};

		BusinessApi busA = new BusinessApi();
		// fromType 1 reposts by sid alone; fromType 2 also sends fuid and resid to identify the
		// class item being copied; any other value sends nothing.
		if(fromType == 1){
			busA.addGrowAction(uid, sid, type, "0", "0",null, photoUrl, content, content, null, callBack);			
		}else if(fromType == 2){
			// In this call, null takes the position that ToClass fills with clsId.
			busA.addClassToGrowthAction(uid, sid, fuid, resid, type, "0", "0", null, photoUrl, content, content, null, callBack);
		}		
	}

	/**
	 * @param fuid : 转载的源用户id（成长档案源用户id，原创源用户id）
	 * @param resid ： 资源id
	 * @param content : 转载时发出的动态内容
	 */
	public static void ToFriend(final BaseActivity activity, int fromType , String uid, final String fuid,
			final String resid, final String type ,final String photoUrl, String content,final String name) {
		if(TextUtils.isEmpty(content)){
			content = "";
		}
		
		Logger.v("xdyLog.ZhuanZai","转载到圈子uid:"+uid+"  fuid:"+fuid+"  resid:"+resid+
				"  type:"+type+"  photoUrl:"+photoUrl+"  content:"+content+"fromType"+fromType);
		
		PanLvApi.ClientAjaxCallback callBack = new PanLvApi.ClientAjaxCallback(){
			
			@Override
			public void onStart() {
				super.onStart();
				activity.getWaitDialog().setMessage("正在转载...");
				Logger.v("xdyLog.ZhuanZai","正在转载到圈子..."); 				
				activity.getWaitDialog().setCanceledOnTouchOutside(false);
				activity.getWaitDialog().show();
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				
				activity.getWaitDialog().cancel();
				
				String data = ErrorCode.getData(activity, t);
				String desc = ErrorCode.getDesc(t);
				
				// Unlike the other two methods, the success path here also broadcasts a refresh,
				// so any screen listening for that action reloads the circle.
				if(!TextUtils.isEmpty(data)){
					// 圈子转圈子的结果不做URL解码
					if(fromType != 1){
						try {
							data = URLDecoder.decode(data, "utf-8");
						} catch (Exception e) {
							e.printStackTrace();
							Logger.v("xdyLog.ZhuanZai", "转载到圈子异常");
							Toast.makeText(activity, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();
							return;
						} 
					}
					Logger.v("xdyLog.ZhuanZai","转载到圈子结果data:"+data+"  desc:"+desc); 
					if(!TextUtils.isEmpty(data) && !data.equals("[]")){
						if(data.equals("1")){ //1为添加成功
							Logger.v("xdyLog.ZhuanZai", "转载成功");
							if(TextUtils.isEmpty(desc)){
								Toast.makeText(activity, "转载成功!", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(activity, desc, Toast.LENGTH_SHORT).show();
							}
							// The refresh broadcast is sent only after a confirmed "1", not on
							// failure or timeout.
							Intent intent = new Intent();
							intent.setAction("intent.action.ACTION_REFRESH_FRIENDCRICLE");//刷新圈子
							activity.sendBroadcast(intent);
						}else{
							Logger.v("xdyLog.ZhuanZai", "转载失败");
							Toast.makeText(activity, "转载失败!", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(activity, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				activity.getWaitDialog().cancel();
				Toast.makeText(activity, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();
				Logger.v("xdyLog.ZhuanZai", "转载到圈子请求失败");
			}	
		};

		// fromType selects the source of the repost: 1, 2, 3 and 5 each use their own
		// NewBusinessApi method with the same argument order, ending in name and content; 0 posts
		// a new dynamic through PaintApi instead; any other value, such as 4, sends nothing.
		NewBusinessApi busA = new NewBusinessApi();
		if(fromType == 1){
			busA.addFirendToFriendAction(uid, fuid, resid, type, "0",null, null, photoUrl, name, content, callBack);			
		}else if(fromType == 2){
			busA.addClassToFirendAction(uid, fuid, resid, type, "0", null, null,photoUrl, name, content, callBack);
		}else if(fromType == 3){
			busA.addGrowthToFriendAction(uid, fuid, resid, type, "0", null, null, photoUrl, name, content, callBack);
		}else if(fromType == 5){
			busA.addKGToFriendAction(uid, fuid, resid, type, "0", null, null, photoUrl, name, content, callBack);
		}else if(fromType==0){
			// This branch takes the activity and omits fuid, resid and name, yet it reuses the
			// same callback, so its result is shown the same way.
			PaintApi api=new PaintApi();
			api.addDynamicAction(activity, uid, type, "0", photoUrl, content, callBack);
		}
	}
	
}
