/*
 * Turns a JSON array response into SendObjVo entries whose name and id keys depend on the type
 * passed to the constructor. onStart shows a wait dialog that cannot be cancelled, onFinish builds
 * the list and passes it to onResult, and onFailure dismisses the dialog after the superclass
 * handling.
 */
package com.renlario.im.app.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.vo.SendObjVo;

import java.util.ArrayList;
import java.util.List;

public class SendObjCallback extends ArrayAjaxCallback<SendObjVo>{
	/**
	 * Chooses the JSON keys: 2 reads stu_name and user_id, 1 reads trueName and userId, and any
	 * other value yields an empty list.
	 */
	private int type;
	private BaseActivity activity;

	public SendObjCallback(BaseActivity context, int type){
		super(context, SendObjVo.class, true);
		this.type = type;
		this.activity = context;
	}

	@Override
	public void onStart() {
		super.onStart();
		activity.getWaitDialog().setMessage("正在获取数据。。。");
		activity.getWaitDialog().setCancelable(false);
		activity.getWaitDialog().show();
    }
	
	@Override
    public void onFinish(String t) {
        // A null response is passed on as null, while a non-null one always produces a list, which
        // may be empty.
        if(null != t){
        	List<SendObjVo> sendObjVos = new ArrayList<SendObjVo>();
	        if(type == 2){
				JSONArray array = JSON.parseArray(t);
				int len = array.size();
				for (int i = 0; i < len; i++) {
					JSONObject object = array.getJSONObject(i);	
					SendObjVo sendObjVo = new SendObjVo(object.getString("stu_name"), object.getString("user_id"));	
					sendObjVos.add(sendObjVo);
				}
			}else if(type == 1){
				JSONArray array = JSON.parseArray(t);
				int len = array.size();
				for (int i = 0; i < len; i++) {
					JSONObject object = array.getJSONObject(i);	
					SendObjVo sendObjVo = new SendObjVo(object.getString("trueName"), object.getString("userId"));
					sendObjVos.add(sendObjVo);
				}	
			}
	        onResult(sendObjVos);
        }else{
        	onResult(null);
        }  
    }
	
	@Override
	public void onFailure(Throwable t, String strMsg) {
		super.onFailure(t, strMsg);
		activity.getWaitDialog().dismiss();
	}
	
}
