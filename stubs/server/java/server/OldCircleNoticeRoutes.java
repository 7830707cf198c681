// Stand-in for the school's backend, which can't be had: the older screens' parent-child circle
// (app.ui CircleActivity, CircleFriendActivity, NewCommentActivity, PublishBabyCircleActivity),
// parents' warnings (ParentWarnActivity), a class's works (ClassShowActivity) and the news of a
// channel (InformationPushActivity) and the notices teachers push (WriteLogActivity), answered from the store of BackendServer ("oldDynamics",
// comments of kind 5 in "oldTests7Comments", "oldWarns", "oldClassProducts", "oldInfomations"),
// keeping the posts, comments and notices sent and the works deleted.
package server;

import static server.BackendServer.list;
import static server.BackendServer.need;
import static server.BackendServer.page;
import static server.BackendServer.route;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class OldCircleNoticeRoutes {
    private OldCircleNoticeRoutes() { }

    static void register() {
        route("/dynamic/circleList", OldCircleNoticeRoutes::circle);
        route("/dynamic/pubComentDynamic", OldCircleNoticeRoutes::comment);
        route("/dynamic/pubDynamic", p -> { // a post of the circle from AddMultiplePhotoActivity (wkContent, wkUrl): kept in "oldDynamics"
            JSONObject u = StartRoutes.user(p.get("uid"));
            list("oldDynamics").add(0, new JSONObject(true).fluentPut("showid", "d" + (900 + list("oldDynamics").size() + 1)).fluentPut("uid", u.get("uid"))
                    .fluentPut("nickName", u.get("nickName")).fluentPut("head", u.get("picAddr")).fluentPut("val", p.get("wkContent")).fluentPut("url", p.get("wkUrl"))
                    .fluentPut("type", p.get("type")).fluentPut("cre_time", String.valueOf(System.currentTimeMillis() / 1000)));
            return "1";
        });
        OldRoutes.ACTIONS.put("allFriendCircleList", OldCircleNoticeRoutes::circle); // one post (resId) with its comments
        OldRoutes.ACTIONS.put("addFriendsCircles", p -> { // a post of the baby circle: kept in "oldDynamics"; "1" is done
            JSONObject u = StartRoutes.user(p.get("uid"));
            list("oldDynamics").add(0, new JSONObject(true).fluentPut("showid", "d" + (900 + list("oldDynamics").size() + 1)).fluentPut("uid", u.get("uid"))
                    .fluentPut("nickName", u.get("nickName")).fluentPut("head", u.get("picAddr")).fluentPut("val", need(p, "contents", "内容不能为空"))
                    .fluentPut("type", "0").fluentPut("cre_time", String.valueOf(System.currentTimeMillis() / 1000)).fluentPut("schoolId", p.get("schoolId")));
            return "1";
        });
        OldRoutes.ACTIONS.put("phonePush", p -> { // a notice (infoType 0) or teaching content (1) to a class (clsId) or the school: kept in "oldPushes"; "1" is sent
            JSONObject n = new JSONObject(true);
            for (String k : new String[] {"uid", "schoolId", "clsId", "teacherClass", "userId", "type", "infoType", "tips", "isNeedReback"}) n.put(k, p.get(k));
            list("oldPushes").add(n.fluentPut("content", need(p, "content", "内容不能为空")));
            return "1";
        });
        OldRoutes.ACTIONS.put("getChargedHis", p -> { // ParentWarnVo of a class (classId), else of the user's classes or children
            JSONObject u = StartRoutes.user(p.get("uid"));
            JSONArray mine = "2".equals(u.getString("type")) ? u.getJSONArray("studentIds") : u.getJSONArray("classIds");
            List<Object> r = new ArrayList<>();
            for (Object o : list("oldWarns")) {
                JSONObject w = (JSONObject) o;
                if (p.get("classId") != null ? p.get("classId").equals(w.getString("classId")) : mine != null && mine.contains(w.getString("2".equals(u.getString("type")) ? "studentId" : "classId"))) r.add(w);
            }
            return page(r, p);
        });
        route("/paint/classProList", p -> page(OldChainRoutes.of("oldClassProducts", "classId", need(p, "classId", "请选择班级"), p.get("searchVal"), "paintName"), p));
        route("/paint/deleteClassProduct", p -> {
            JSONObject w = BackendServer.find("oldClassProducts", "productId", need(p, "productId", "参数错误"));
            if (w == null) throw new BackendServer.Fail("1", "作品不存在");
            list("oldClassProducts").remove(w);
            return "1";
        });
        OldRoutes.ACTIONS.put("infomationList", p -> { // InfomationVo of a channel (infoTypeId), newest first
            List<Object> r = new ArrayList<>();
            for (Object o : list("oldInfomations")) if (String.valueOf(p.get("infoTypeId")).equals(((JSONObject) o).getString("typeId"))) r.add(o);
            return page(r, p);
        });
    }

    /** {result: posts, commall: [{showid: comments}]}: one post (resId), or a page after showid of one user's (ptype 1) or everyone's. */
    static Object circle(Map<String, String> p) {
        StartRoutes.user(p.get("uid"));
        JSONArray posts = new JSONArray(), comms = new JSONArray();
        boolean after = p.get("showid") == null;
        int n = BackendServer.num(p.get("pageCount"), 10);
        for (Object o : list("oldDynamics")) {
            JSONObject d = (JSONObject) o;
            if (p.get("resId") != null) { if (!p.get("resId").equals(d.getString("showid"))) continue; }
            else if (!after) { after = d.getString("showid").equals(p.get("showid")); continue; }
            else if ("1".equals(p.get("ptype")) && !d.getString("uid").equals(p.get("uid"))) continue;
            if (posts.size() == n) break;
            posts.add(d);
            JSONArray c = OldTests7Routes.comments("5", d.getString("showid"));
            if (!c.isEmpty()) comms.add(new JSONObject().fluentPut(d.getString("showid"), c));
        }
        return new JSONObject(true).fluentPut("result", posts).fluentPut("commall", comms);
    }

    /** A comment (or a like, "goodComment2014") on a post, kept with the comments of kind type. */
    static Object comment(Map<String, String> p) {
        JSONObject u = StartRoutes.user(p.get("uid"));
        list("oldTests7Comments").add(new JSONObject(true).fluentPut("id", "c" + list("oldTests7Comments").size()).fluentPut("type", p.getOrDefault("type", "5"))
                .fluentPut("resId", need(p, "resId", "缺少动态")).fluentPut("uid", u.get("uid")).fluentPut("nickName", u.get("nickName")).fluentPut("loginName", u.get("loginname"))
                .fluentPut("comContents", need(p, "comContent", "请输入评论")).fluentPut("opuid", p.get("opuid")).fluentPut("opnickname", p.get("opnickname")));
        return BackendServer.ok("", "1");
    }
}
