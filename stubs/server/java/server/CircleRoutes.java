// Stand-in for the school's backend, which can't be had: the circle endpoints beyond the start
// chain's (search, article detail, likes, comments, top and replied articles, report, share
// record), answered from the store of BackendServer and keeping what the app sends.
package server;

import static server.BackendServer.find;
import static server.BackendServer.list;
import static server.BackendServer.need;
import static server.BackendServer.num;
import static server.BackendServer.ok;
import static server.BackendServer.page;
import static server.BackendServer.route;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class CircleRoutes {
    private CircleRoutes() { }

    static void register() {
        route("/circle/search", CircleRoutes::search);
        route("/circle/articleDetail", CircleRoutes::articleDetail);
        route("/circle/articlePubLike", CircleRoutes::articleLike);
        route("/circle/commentPubLike", CircleRoutes::commentLike);
        route("/circle/commentList", p -> page(comments(need(p, "articleId", "参数错误"), p.get("userId")), p));
        route("/circle/pubComment", CircleRoutes::pubComment);
        route("/circle/deleteComment", CircleRoutes::deleteComment);
        route("/circle/replyArticleList", p -> page(replied(StartRoutes.circle(p.get("id")), p.get("userId")), p));
        route("/circle/topArticleList", CircleRoutes::topArticles);
        route("/circle/reportReason", p -> list("reportReasons"));
        route("/circle/report", CircleRoutes::report);
        // the update package of "app" (seed.json): the stand-in has no package signed as the app, so
        // what it serves there is its plain answer, which UpdateService's signature check rejects
        route("/FileServer/app/school-5139.apk", p -> "");
        route("/livingRoom/shareRecord", p -> { list("shareRecords").add(new JSONObject(true).fluentPutAll(p)); return ""; });
        // GroupManager's group chats, in plain text: "groupid|groupname|groupdes|role$" per group of the
        // user, and "\uFEFF" (the 3 bytes it drops) then "jid|name|face|role$" per member of a group
        route("/chatting/group/getmygrouplist.php", p -> groups(p.get("username"), null));
        route("/chatting/group/getgroupuser.php", p -> groups(null, p.get("username")));
    }

    static BackendServer.Raw groups(String uid, String groupname) {
        StringBuilder b = new StringBuilder(uid == null ? "\uFEFF" : "");
        for (Object o : list("chatGroups")) {
            JSONObject g = (JSONObject) o;
            if (groupname != null && !groupname.equals(g.getString("groupname"))) continue;
            for (Object m : g.getJSONArray("members")) {
                JSONObject u = (JSONObject) m;
                if (uid == null) b.append(String.join("|", u.getString("uid"), u.getString("name"), u.getString("face"), u.getString("role"))).append('$');
                else if (uid.equals(u.getString("uid"))) b.append(String.join("|", g.getString("groupid"), g.getString("groupname"), g.getString("groupdes"), u.getString("role"))).append('$');
            }
        }
        return new BackendServer.Raw(b.toString());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JSONObject article(String id) {
        JSONObject a = find("articles", "articleId", id);
        if (a == null) throw new BackendServer.Fail("1", "帖子不存在");
        return a;
    }

    /** Adds or removes userId in the array under key; true when it is now in. */
    static boolean toggle(JSONObject o, String key, String userId) {
        JSONArray a = o.getJSONArray(key);
        if (a == null) o.put(key, a = new JSONArray());
        if (a.remove(userId)) return false;
        a.add(userId);
        return true;
    }

    /** SearchListVo: circles whose title, and articles whose title or content, hold searchVal; "[]" when none. */
    static Object search(Map<String, String> p) {
        String q = need(p, "searchVal", "请输入搜索内容");
        JSONArray circles = new JSONArray(), found = new JSONArray();
        for (Object o : list("circles")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("title").contains(q)) circles.add(StartRoutes.circleVo(c, p.get("userId")));
        }
        for (Object o : list("articles")) {
            JSONObject a = (JSONObject) o;
            if (!(a.getString("title") + " " + a.getString("content")).contains(q)) continue;
            JSONObject c = find("circles", "id", a.getString("circleId"));
            JSONObject v = new JSONObject(true);
            for (String k : new String[] {"articleId", "title", "content", "likeNum", "commentNum"}) v.put(k, a.get(k));
            v.put("resCircle", c == null ? "" : c.getString("title"));
            found.add(v);
        }
        if (circles.isEmpty() && found.isEmpty()) return "[]";
        return new JSONObject(true).fluentPut("circleList", circles).fluentPut("articleList", found);
    }

    /** ArticleDetailVo; each read counts. The text and each picture are parts of contentList. */
    static Object articleDetail(Map<String, String> p) {
        String userId = p.get("userId");
        JSONObject a = article(need(p, "articleId", "参数错误"));
        a.put("readNum", String.valueOf(num(a.getString("readNum"), 0) + 1));
        JSONObject author = find("users", "userId", a.getString("userId")), c = find("circles", "id", a.getString("circleId"));
        JSONArray content = new JSONArray();
        content.add(new JSONObject(true).fluentPut("content", a.getString("content")).fluentPut("imagUrl", ""));
        JSONArray imgs = a.getJSONArray("imgList");
        if (imgs != null) for (Object img : imgs) content.add(new JSONObject(true).fluentPut("content", "").fluentPut("imagUrl", img));
        JSONObject v = new JSONObject(true);
        for (String k : new String[] {"articleId", "title", "pubTime", "readNum"}) v.put(k, a.get(k));
        v.put("contentList", content);
        v.put("nickName", author == null ? "" : author.getString("nickName"));
        v.put("picAddr", author == null ? "" : author.getString("picAddr"));
        v.put("resCircleId", a.getString("circleId"));
        v.put("resCircle", c == null ? "" : c.getString("title"));
        v.put("isCanJoin", c == null || StartRoutes.has(c, "members", userId) ? "0" : "1");
        v.put("isLike", StartRoutes.has(a, "likes", userId) ? "1" : "0");
        v.put("shareUrl", "https://www.school-portal.example/SchoolPage/module/article.html#/?articleId=" + a.getString("articleId"));
        return v;
    }

    /** PubLikeVo: likes or unlikes the article. */
    static Object articleLike(Map<String, String> p) {
        String userId = StartRoutes.user(p.get("userId")).getString("userId");
        JSONObject a = article(need(p, "articleId", "参数错误"));
        boolean liked = toggle(a, "likes", userId);
        a.put("likeNum", String.valueOf(Math.max(0, num(a.getString("likeNum"), 0) + (liked ? 1 : -1))));
        return ok(liked ? "点赞成功" : "已取消点赞", new JSONObject(true).fluentPut("likeNum", a.getString("likeNum")).fluentPut("isPubLike", liked));
    }

    static Object commentLike(Map<String, String> p) {
        String userId = StartRoutes.user(p.get("userId")).getString("userId");
        JSONObject c = find("comments", "commentId", need(p, "commentId", "参数错误"));
        if (c == null) throw new BackendServer.Fail("1", "评论不存在");
        return ok(toggle(c, "likes", userId) ? "点赞成功" : "已取消点赞", "");
    }

    /** CommentVo of a stored comment as seen by userId. */
    static JSONObject commentVo(JSONObject c, String userId) {
        JSONObject v = new JSONObject(true), u = find("users", "userId", c.getString("userId"));
        for (String k : new String[] {"commentId", "content", "userId", "comUserId", "imgList", "pubTime"}) v.put(k, c.get(k));
        v.put("nickName", u == null ? "" : u.getString("nickName"));
        v.put("picAddr", u == null ? "" : u.getString("picAddr"));
        JSONObject to = find("users", "userId", c.getString("comUserId"));
        v.put("comNickName", to == null ? "" : to.getString("nickName"));
        v.put("isPubLike", StartRoutes.has(c, "likes", userId) ? "1" : "0");
        return v;
    }

    /** The comments of an article, oldest first (floor order). */
    static JSONArray comments(String articleId, String userId) {
        JSONArray r = new JSONArray();
        for (Object o : list("comments")) {
            JSONObject c = (JSONObject) o;
            if (articleId.equals(c.getString("articleId"))) r.add(commentVo(c, userId));
        }
        return r;
    }

    /** Stores a comment or a reply (comUserId, commId); imgList is the JSON list of the uploaded pictures. */
    static Object pubComment(Map<String, String> p) {
        JSONObject u = StartRoutes.user(p.get("userId")), a = article(need(p, "articleId", "参数错误"));
        String content = need(p, "content", "输入内容不能为空");
        JSONArray imgs = new JSONArray();
        try {
            for (Object o : JSON.parseArray(p.getOrDefault("imgList", "[]"))) {
                String url = o instanceof JSONObject ? ((JSONObject) o).getString("photoUrl") : (String) o;
                if (url != null && !url.isEmpty()) imgs.add(url);
            }
        } catch (RuntimeException notJson) {
            // no pictures
        }
        int id = 0;
        for (Object o : list("comments")) id = Math.max(id, num(((JSONObject) o).getString("commentId"), 0));
        JSONObject c = new JSONObject(true);
        c.put("commentId", String.valueOf(Math.max(id, 7000) + 1));
        c.put("articleId", a.getString("articleId"));
        c.put("userId", u.getString("userId"));
        c.put("content", content);
        c.put("comUserId", p.getOrDefault("comUserId", ""));
        c.put("commId", p.getOrDefault("commId", ""));
        c.put("imgList", imgs);
        c.put("pubTime", now());
        list("comments").add(c);
        a.put("commentNum", String.valueOf(num(a.getString("commentNum"), 0) + 1));
        a.put("replyTime", c.getString("pubTime"));
        return ok("评论成功", commentVo(c, u.getString("userId")));
    }

    /** Only the comment's author deletes it. */
    static Object deleteComment(Map<String, String> p) {
        JSONObject c = find("comments", "commentId", need(p, "commentId", "参数错误"));
        if (c == null) throw new BackendServer.Fail("1", "评论不存在");
        if (!c.getString("userId").equals(p.get("userId"))) throw new BackendServer.Fail("1", "只能删除自己的评论");
        list("comments").remove(c);
        JSONObject a = find("articles", "articleId", c.getString("articleId"));
        if (a != null) a.put("commentNum", String.valueOf(Math.max(0, num(a.getString("commentNum"), 0) - 1)));
        return ok("删除成功", "");
    }

    /** A circle's articles, most recently commented first (those never commented last). */
    static JSONArray replied(JSONObject circle, String userId) {
        List<Object> r = new ArrayList<>(StartRoutes.articles(circle, userId));
        r.sort((x, y) -> String.valueOf(((JSONObject) y).getString("replyTime")).compareTo(String.valueOf(((JSONObject) x).getString("replyTime"))));
        return new JSONArray(r);
    }

    /** TopArticleVo list: the pinned articles (top "1") of the circles the user has joined. */
    static Object topArticles(Map<String, String> p) {
        JSONArray r = new JSONArray();
        for (Object o : list("circles")) {
            JSONObject c = (JSONObject) o;
            if (!StartRoutes.has(c, "members", p.get("userId"))) continue;
            for (Object a : StartRoutes.articles(c, p.get("userId"))) if ("1".equals(((JSONObject) a).getString("top"))) r.add(a);
        }
        return page(r, p);
    }

    /** Keeps a report of an article (reportType 2) or a comment (3). */
    static Object report(Map<String, String> p) {
        String userId = StartRoutes.user(p.get("userId")).getString("userId");
        String type = need(p, "reportType", "参数错误"), id = need(p, "relationId", "参数错误");
        need(p, "reason", "请先选择举报理由");
        if ("2".equals(type)) article(id);
        else if (find("comments", "commentId", id) == null) throw new BackendServer.Fail("1", "评论不存在");
        JSONObject r = new JSONObject(true);
        for (String k : new String[] {"relationId", "reportType", "reason", "content"}) r.put(k, p.getOrDefault(k, ""));
        r.put("userId", userId);
        r.put("time", now());
        list("reports").add(r);
        return ok("举报成功,我们会尽快处理", "");
    }
}
