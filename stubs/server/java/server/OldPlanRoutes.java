// Stand-in for the school's backend, which can't be had: the older screens that plan an activity
// (NewActivitiesActivity, PlayAddActivity) and repost a ranking card to the circle (ShareActivity),
// keeping what the app sends in the store of BackendServer ("oldActivities", "oldDynamics").
package server;

import static server.BackendServer.find;
import static server.BackendServer.list;
import static server.BackendServer.need;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class OldPlanRoutes {
    private OldPlanRoutes() { }

    static void register() {
        OldRoutes.ACTIONS.put("addActivityNew", p -> { // NewActivitiesActivity's form (type: the kind's id); "1" is done
            add(p, p.get("type"), p.get("activityDate"), p.get("endDate"), p.get("feature"), p.get("pics")).fluentPut("trip", p.get("trip"));
            return "1";
        });
        OldRoutes.ACTIONS.put("addActivity", p -> { // PlayAddActivity's form (typeId: the kind's id); "1" is done
            add(p, p.get("typeId"), p.get("begtime"), p.get("endtime"), p.get("description"), p.get("pic")).fluentPut("credits", p.get("credits"));
            return BackendServer.ok("发布成功", "1"); // the screen shows desc
        });
        OldRoutes.ACTIONS.put("newFriendsCircles", p -> { // a circle post with a picture (wkUrl): kept in "oldDynamics"; "1" is done
            JSONObject u = StartRoutes.user(p.get("uid"));
            list("oldDynamics").add(0, new JSONObject(true).fluentPut("showid", OldCircleNoticeRoutes.showid()).fluentPut("uid", u.get("uid"))
                    .fluentPut("name", u.get("trueName")).fluentPut("nickName", u.get("nickName")).fluentPut("head", u.get("picAddr")).fluentPut("val", p.getOrDefault("wkContent", ""))
                    .fluentPut("type", p.get("type")).fluentPut("url", need(p, "wkUrl", "请选择图片")).fluentPut("privStatus", p.get("privStatus"))
                    .fluentPut("schoolId", p.get("schoolId")).fluentPut("cre_time", String.valueOf(System.currentTimeMillis() / 1000)));
            return BackendServer.ok("分享成功", "1");
        });
    }

    /** An activity (type "0") of the user, published now, of a kind (typeId of "oldMarkTypes"), on begin, signing up till end (yyyyMMddHHmmss), photos joined by '#'. */
    static JSONObject add(Map<String, String> p, String typeId, String begin, String end, String description, String pics) {
        JSONObject u = StartRoutes.user(p.get("uid")), kind = find("oldMarkTypes", "id", typeId);
        JSONArray photos = new JSONArray();
        if (pics != null) for (String url : pics.split("#")) if (!url.isEmpty()) photos.add(new JSONObject().fluentPut("furl", url));
        JSONObject a = new JSONObject(true).fluentPut("type", "0").fluentPut("activityId", String.valueOf(710 + list("oldActivities").size()))
                .fluentPut("name", need(p, "name", "活动名称不能为空")).fluentPut("uid", u.get("uid")).fluentPut("createId", u.get("uid")).fluentPut("trueName", u.get("trueName"))
                .fluentPut("userInfo2Vo", new JSONObject(true).fluentPut("uid", u.get("uid")).fluentPut("trueName", u.get("trueName")).fluentPut("nickName", u.get("nickName")).fluentPut("picAddr", u.get("picAddr")))
                .fluentPut("typeId", typeId).fluentPut("typeName", kind == null ? null : kind.get("name")).fluentPut("description", description)
                .fluentPut("activityDate", begin).fluentPut("createTime", new JSONObject().fluentPut("time", String.valueOf(System.currentTimeMillis()))).fluentPut("endtime", time(end)).fluentPut("counts", "0")
                .fluentPut("totals", need(p, "totals", "人数不能为空")).fluentPut("state", "1").fluentPut("joined", new JSONArray())
                .fluentPut("activityPic", photos).fluentPut("pics", photos)
                .fluentPut("cost", p.get("cost")).fluentPut("areaCode", p.get("areaCode"));
        a.put("url", "https://www.school-portal.example/SchoolPage/activity/" + a.getString("activityId") + ".html"); // its share link, as the seed's
        list("oldActivities").add(a);
        return a;
    }

    static JSONObject time(String yyyyMMddHHmmss) { // as the seed's times: {time: ms}
        try { return new JSONObject().fluentPut("time", String.valueOf(new java.text.SimpleDateFormat("yyyyMMddHHmmss").parse(yyyyMMddHHmmss).getTime())); }
        catch (Exception e) { return new JSONObject().fluentPut("time", yyyyMMddHHmmss); }
    }
}
