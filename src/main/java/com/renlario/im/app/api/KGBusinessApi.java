/*
 * Packs a comment on a resource into a field map and hands it to a background service through a
 * start intent, returning without waiting for any result.
 */
package com.renlario.im.app.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.video.android.service.SystemDataService;
import com.video.android.utils.ActivityContext;

import java.util.HashMap;

public class KGBusinessApi {

	// 对资源进行评论
	public void KGCommentAction(Context context, String uid, String opuid,
			String opnickname, String stutas, String resId, String comContent,
			String comTime, String toresId, String action) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("opuid", opuid);
		map.put("opnickname", opnickname);
		// The type field is fixed for every comment; action is not put in the map but travels
		// beside it in the bundle.
		map.put("type", "47");
		map.put("stutas", stutas);
		map.put("resId", resId);
		map.put("comContent", comContent);
		map.put("comTime", comTime);
		map.put("toresId", toresId);

		// 调用服务
		ActivityContext request = new ActivityContext();
		request.setMap(map);
		Intent intent = new Intent(context, SystemDataService.class);
		Bundle param = new Bundle();
		param.putInt("requestID", 17);
		param.putString("action", action);
		param.putParcelable("request", request);
		intent.putExtras(param);
		context.startService(intent);
	}

}
