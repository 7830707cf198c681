// Stand-in for the school's backend, which can't be had: the older screens' parent-child circle
// (app.ui CircleActivity, CircleFriendActivity, CircleFriendDetailActivity, NewCommentActivity,
// RecordDetailActivity, the reposts of ZhuanZai), the baby circle (PublishBabyCircleActivity), notices sent (NewWriteLogActivity,
// WriteLogActivity), parents' warnings (ParentWarnActivity, ParentWarnWriteActivity), a class's works
// (ClassShowActivity, TeachUploadActivity) and the news of a channel (InformationPushActivity),
// answered from the store of BackendServer ("oldDynamics", comments of kind 5 in "oldComments",
// "oldBabyCircles", "oldNotices", "oldWarns", "oldClassProducts", "oldInfomations"), keeping the posts,
// reposts, notices, warnings, comments and works shared sent and the posts, comments and works deleted.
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
            list("oldDynamics").add(0, new JSONObject(true).fluentPut("showid", showid()).fluentPut("uid", u.get("uid"))
                    .fluentPut("nickName", u.get("nickName")).fluentPut("head", u.get("picAddr")).fluentPut("val", p.get("wkContent")).fluentPut("url", p.get("wkUrl"))
                    .fluentPut("type", p.get("type")).fluentPut("cre_time", String.valueOf(System.currentTimeMillis() / 1000)));
            return "1";
        });
        OldRoutes.ACTIONS.put("allFriendCircleList", OldCircleNoticeRoutes::circle); // one post (resId) with its comments
        for (String a : new String[] {"friendsFriendsCircles", "classReprintedFriendsCircles", "growFriendsCircles"}) { // a circle post, a class record or a growth entry reposted
            OldRoutes.ACTIONS.put(a, p -> repost(p, p.getOrDefault("wkUrl", "")));
        }
        OldRoutes.ACTIONS.put("deleteNewFriendCircle", p -> deletePost(need(p, "showid", "缺少动态"), p.get("uid")) ? "1" : "0"); // from RecordDetailActivity; "1" is done, "0" if none
        route("/dynamic/deleteDynamic", p -> { // from the circle (CircleActivity, CircleFriendDetailActivity), which sends the uid as token; an error keeps the post listed
            if (!deletePost(need(p, "showid", "缺少动态"), p.get("token"))) throw new BackendServer.Fail("1", "删除失败");
            return "1";
        });
        route("/dynamic/deleteComment", p -> OldGrowthRoutes.deleteComment(need(p, "id", "缺少评论"), p.get("token"))); // a circle post's comment (DeleteData type 1)
        OldRoutes.ACTIONS.put("addFriendsCircles", p -> { // a post of the baby circle (an HTML page): kept in "oldBabyCircles"; "1" is done
            JSONObject u = StartRoutes.user(p.get("uid"));
            list("oldBabyCircles").add(0, new JSONObject(true).fluentPut("id", "b" + (list("oldBabyCircles").size() + 1)).fluentPut("uid", u.get("uid"))
                    .fluentPut("nickName", u.get("nickName")).fluentPut("head", u.get("picAddr")).fluentPut("contents", need(p, "contents", "内容不能为空"))
                    .fluentPut("type", p.get("type")).fluentPut("schoolId", p.get("schoolId")).fluentPut("clsId", p.get("clsId")).fluentPut("addTime", p.get("addTime")));
            return "1";
        });
        OldRoutes.ACTIONS.put("friendsCircles", p -> { // the baby circle's posts of a school (and class, type) from startTime to endTime (yyyyMMddHHmmss), newest first
            List<Object> r = new ArrayList<>();
            for (Object o : list("oldBabyCircles")) {
                JSONObject b = (JSONObject) o;
                String t = b.getString("addTime") == null ? "" : b.getString("addTime");
                if (same(p, b, "schoolId") && same(p, b, "clsId") && same(p, b, "type") && (empty(p.get("startTime")) || t.compareTo(p.get("startTime")) >= 0)
                        && (empty(p.get("endTime")) || t.compareTo(p.get("endTime")) <= 0)) r.add(b);
            }
            return page(r, p);
        });
        OldRoutes.ACTIONS.put("phonePush", p -> { // a notice of a teacher or headmaster (infoType 0 standard, 1 teaching) to a class (clsId) or userId's users: kept in "oldNotices"; "1" is sent
            JSONObject u = StartRoutes.user(p.get("uid"));
            if (!"1".equals(u.getString("type")) && !"3".equals(u.getString("type")) && !"11".equals(u.getString("type"))) throw new BackendServer.Fail("1", "没有发布权限");
            JSONObject n = new JSONObject(true);
            n.put("infoId", String.valueOf(6000 + list("oldNotices").size()));
            n.put("topic", empty(p.get("tips")) ? need(p, "content", "内容不能为空") : p.get("tips")); // WriteLogActivity sends no tips
            n.put("coverurl", "");
            n.put("contents", need(p, "content", "内容不能为空"));
            n.put("tips", p.get("tips"));
            n.put("isNeedReback", BackendServer.num(p.get("isNeedReback"), 0));
            n.put("loginName", u.getString("loginname"));
            n.put("infoType", BackendServer.num(p.get("infoType"), 0));
            n.put("creTime", new JSONObject().fluentPut("time", String.valueOf(System.currentTimeMillis())));
            n.put("recipient", p.get("userId"));
            n.put("teacherClass", p.get("teacherClass"));
            n.put("clsId", p.get("clsId"));
            n.put("schoolId", p.get("schoolId"));
            list("oldNotices").add(n);
            return "1";
        });
        OldRoutes.ACTIONS.put("addCharged", p -> { // a parent's warning about a child (studentId): kept in "oldWarns"; answers its chargedId
            JSONObject u = StartRoutes.user(p.get("uid")), s = BackendServer.find("students", "sid", need(p, "studentId", "请选择孩子"));
            if (s == null || u.getJSONArray("studentIds") == null || !u.getJSONArray("studentIds").contains(s.getString("sid"))) throw new BackendServer.Fail("1", "没有该孩子");
            JSONArray pics = new JSONArray();
            if (p.get("pic") != null) for (String url : p.get("pic").split("#")) if (!url.isEmpty()) pics.add(new JSONObject().fluentPut("atachUrl", url));
            String id = "w" + (802 + list("oldWarns").size());
            list("oldWarns").add(new JSONObject(true).fluentPut("chargedId", id).fluentPut("status", 1)
                    .fluentPut("creTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())).fluentPut("classId", s.get("clsId"))
                    .fluentPut("headPic", s.get("picUrl")).fluentPut("stuName", s.get("stuName")).fluentPut("studentId", s.get("sid")).fluentPut("type", BackendServer.num(p.get("type"), 1))
                    .fluentPut("chargedStatus", "UNREAD").fluentPut("content", need(p, "content", "请输入叮嘱的内容")).fluentPut("startTime", day(p.get("startTime")))
                    .fluentPut("endTime", day(p.get("endTime"))).fluentPut("pics", pics).fluentPut("uid", u.get("uid")));
            return id;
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
        route("/paint/shareToClassProduct", p -> { // a work (paintId) shared to the classes of classId ("12,15"): shows in their works
            shareToClasses(p, new JSONObject().fluentPut("id", need(p, "paintId", "缺少作品")));
            return "1";
        });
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

    /** A work of the user (by ecode, the userId the paint screens send; its id in work) kept among the works of each class of classId ("12,15"), if any; answers work. */
    static Object shareToClasses(Map<String, String> p, Object work) {
        String paintId = ((JSONObject) work).getString("id");
        if (empty(p.get("classId"))) return work;
        JSONObject u = BackendServer.find("users", "ecode", p.get("userId")), w = BackendServer.find("ownPaints", "id", paintId);
        for (String cls : p.get("classId").split(",")) {
            if (cls.isEmpty()) continue;
            list("oldClassProducts").add(new JSONObject(true).fluentPut("id", String.valueOf(list("oldClassProducts").size())).fluentPut("productId", "p" + (602 + list("oldClassProducts").size()))
                    .fluentPut("paintId", paintId).fluentPut("classId", cls).fluentPut("paintType", w == null ? p.getOrDefault("paintType", "0") : w.get("type"))
                    .fluentPut("paintName", p.getOrDefault("paintName", "")).fluentPut("coverUrl", "").fluentPut("stuName", u == null ? "" : u.get("trueName"))
                    .fluentPut("time", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())).fluentPut("applauseNum", "0").fluentPut("commentNum", "0")
                    .fluentPut("shareNum", "0").fluentPut("isDown", 0));
        }
        return work;
    }

    /** A post reposted to the circle (ZhuanZai.ToFriend), its picture or work at url, kept in "oldDynamics" as the circle's own posts; "1" is done. */
    static Object repost(Map<String, String> p, String url) {
        JSONObject u = StartRoutes.user(p.get("uid"));
        list("oldDynamics").add(0, new JSONObject(true).fluentPut("showid", showid()).fluentPut("uid", u.get("uid"))
                .fluentPut("name", p.get("wkName")).fluentPut("nickName", u.get("nickName")).fluentPut("head", u.get("picAddr")).fluentPut("val", p.getOrDefault("wkContent", ""))
                .fluentPut("type", p.get("type")).fluentPut("url", url).fluentPut("resid", p.get("resid")).fluentPut("privStatus", p.get("privStatus"))
                .fluentPut("cre_time", String.valueOf(System.currentTimeMillis() / 1000)));
        return BackendServer.ok("", "1"); // the screen says 转载成功
    }

    /** The user's (uid) own post (showid) taken out of the circle; false if none. */
    static boolean deletePost(String showid, String uid) {
        JSONObject d = BackendServer.find("oldDynamics", "showid", showid);
        return d != null && d.getString("uid").equals(uid) && list("oldDynamics").remove(d);
    }

    /** A new post's id: none a post kept or taken out had (posts are taken out, so the count can't make it). */
    static String showid() { return "d" + System.nanoTime(); }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }

    /** The post has the value asked for under key, or none was asked. */
    private static boolean same(Map<String, String> p, JSONObject o, String key) { return empty(p.get(key)) || p.get(key).equals(o.getString(key)); }

    /** yyyy-MM-dd of a yyyyMMdd day, as the seed's warnings hold it; other forms as sent. */
    private static String day(String d) { return d != null && d.matches("\\d{8}") ? OldContactsSafetyRoutes.date(d) : d; }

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
            JSONArray c = OldCommentsAppliesRoutes.comments("5", d.getString("showid"));
            if (!c.isEmpty()) comms.add(new JSONObject().fluentPut(d.getString("showid"), c));
        }
        return new JSONObject(true).fluentPut("result", posts).fluentPut("commall", comms);
    }

    /** A comment (or a like, "goodComment2014") on a post, kept with the comments of kind type; comments are deleted, so their count can't name them. */
    static Object comment(Map<String, String> p) {
        JSONObject u = StartRoutes.user(p.get("uid"));
        list("oldComments").add(new JSONObject(true).fluentPut("id", "c" + System.nanoTime()).fluentPut("type", p.getOrDefault("type", "5"))
                .fluentPut("resId", need(p, "resId", "缺少动态")).fluentPut("uid", u.get("uid")).fluentPut("nickName", u.get("nickName")).fluentPut("loginName", u.get("loginname"))
                .fluentPut("comContents", need(p, "comContent", "请输入评论")).fluentPut("opuid", p.get("opuid")).fluentPut("opnickname", p.get("opnickname"))
                .fluentPut("creTime", new JSONObject().fluentPut("time", String.valueOf(System.currentTimeMillis()))));
        return BackendServer.ok("", "1");
    }
}
