// Stand-in for the school's backend, which can't be had: the karaoke screens' data service
// (com.video.android.service.SystemDataService). Its packets are JSON, gzipped, as Base64 text,
// both ways, posted raw to internet_ip + the request's address.
package server;

import static server.BackendServer.list;
import static server.BackendServer.num;
import static server.BackendServer.route;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

final class KaraokeRoutes {
    private KaraokeRoutes() { }

    static void register() {
        packet("/getAllData/", q -> songs(q, "1", false));
        packet("/getAndroidDataByCount/", q -> songs(q, "1", true));
        packet("/getAllStoriesData/", q -> songs(q, "2", false));
        packet("/getAndroidStoriesDataByCount/", q -> songs(q, "2", true));
        OldRoutes.ACTIONS.put("populaKing", KaraokeRoutes::ranking);
        OldRoutes.ACTIONS.put("joyGardenoCircles", p -> OldCircleNoticeRoutes.repost(p, BackendServer.need(p, "wkUrl", "作品地址为空"))); // a work reposted from the friend circle (ZhuanZai.ToFriend): a post of the circle
        route("/FileServer/upload", KaraokeRoutes::upload);
        packet("/getfanCricleListForAndroid/", KaraokeRoutes::comments);
        packet("/joyGardenoComment/", KaraokeRoutes::comment);
        packet("/fanCricleListForAndroid2/", KaraokeRoutes::works);
        packet("/getMyFollowsAndFansAndroid/", KaraokeRoutes::followsAndFans);
        packet("/getUserInfoAndroid/", KaraokeRoutes::userPage);
        packet("/userLoginForAndroid/", q -> { // karaoke login (UserLoginActivity): state 1 with the user's id, 0 on a wrong name or password
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("state", "0");
            for (Object o : accounts()) {
                JSONObject u = (JSONObject) o;
                if (u.getString("loginname").equals(q.getString("username")) && u.getString("password").equals(q.getString("password"))) {
                    answer.put("state", "1");
                    answer.put("userId", u.getString("loginname"));
                }
            }
            return answer;
        });
        packet("/userRegisterForAndroid/", q -> { // karaoke register (RegisterActivity): a new name is kept in "karaokeUsers", state 1 with its id; 0 if the name is taken
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("state", "0");
            for (Object o : accounts()) if (((JSONObject) o).getString("loginname").equals(q.getString("username"))) return answer;
            list("karaokeUsers").add(new JSONObject(true).fluentPut("loginname", q.getString("username")).fluentPut("password", q.getString("password")));
            answer.put("state", "1");
            answer.put("userId", q.getString("username"));
            return answer;
        });
        packet("/saveOrUpdateConcernAndroid/", KaraokeRoutes::follow);
        packet("/fanCricleListForAndroid/", q -> circle(q, "0"));
        packet("/fanStoriesCricleListForAndroid/", q -> circle(q, "1"));
        for (Object o : list("karaokeSongs")) {
            JSONObject s = (JSONObject) o;
            for (String k : new String[] {"originalPath", "accompanyPath", "lyricsPath"}) serve(s.getString(k), s.getString("name"));
        }
        for (String l : new String[] {"karaokeWorks", "karaokeCircle"}) for (Object o : list(l)) {
            serve(((JSONObject) o).getString("path"), ((JSONObject) o).getString("name"));
            serve(((JSONObject) o).getString("wordpath"), ((JSONObject) o).getString("name"));
        }
        route("/updateCount", p -> { // a song of the list downloaded (KG_ListAdapter): its download count goes up
            JSONObject s = BackendServer.find("karaokeSongs", "id", JSON.parseObject(p.get("_body")).getString("data_id"));
            if (s != null) s.put("downloadTimes", String.valueOf(num(s.getString("downloadTimes"), 0) + 1));
            return new BackendServer.Raw("{\"state\":\"1\"}");
        });
        for (String path : new String[] {"/updateCountByAndr", "/updateStroiesCountByAndr"}) route(path, p -> { // a work of either circle downloaded (KG_FriendCricleActivity, MR_FanCricleAdapter): its count goes up
            String id = JSON.parseObject(p.get("_body")).getString("data_id");
            JSONObject w = BackendServer.find("karaokeWorks", "id", id);
            if (w == null) w = BackendServer.find("karaokeCircle", "id", id);
            if (w != null) w.put("downloadcount", String.valueOf(num(w.getString("downloadcount"), 0) + 1));
            return new BackendServer.Raw("{\"state\":\"1\"}");
        });
        route("/errorReport/", p -> { // the crash recorder (com.zaldatra.android.exception.ErrorRecorder): a report as the form field "json"
            list("errorReports").add(JSON.parseObject(p.get("json")));
            return new BackendServer.Raw("1");
        });
    }

    /** A user's page (PopularityPerson): follow and fan counts, whether the asking user follows, and a page of the user's works. */
    private static Map<String, Object> userPage(JSONObject q) {
        String who = q.getString("userId");
        String flag = "0";
        for (Object o : list("karaokeFollows")) {
            JSONObject f = (JSONObject) o;
            if ("0".equals(f.getString("type")) && who.equals(f.getString("userId")) && f.getString("owner").equals(q.getString("username"))) flag = "1";
        }
        JSONArray songs = new JSONArray();
        for (Object o : list("karaokeWorks")) {
            JSONObject w = (JSONObject) o, s = new JSONObject(true);
            if (!who.equals(w.getString("userId"))) continue;
            s.put("songId", w.getString("id"));
            s.put("songName", w.getString("name"));
            s.put("songUrl", w.getString("path"));
            songs.add(s);
        }
        int size = Math.max(1, num(String.valueOf(q.get("pageSize")), 20)), from = (Math.max(1, num(String.valueOf(q.get("pageNum")), 1)) - 1) * size;
        JSONObject data = counts(new JSONObject(true), who, q.getString("uidOrStuId"));
        data.put("concernFlag", flag);
        data.put("songList", new ArrayList<>(songs.subList(Math.min(from, songs.size()), Math.min(from + size, songs.size()))));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", "0");
        answer.put("data", data);
        return answer;
    }

    /** A user's fan, follow and song counts and last week's ranking place, put into row. */
    private static JSONObject counts(JSONObject row, String who, String uidOrStuId) {
        int fans = 0, songs = 0;
        Set<String> follows = new HashSet<>();
        for (Object o : list("karaokeFollows")) {
            JSONObject f = (JSONObject) o;
            if (!"0".equals(f.getString("type"))) continue;
            if (who.equals(f.getString("userId"))) fans++;
            if (who.equals(f.getString("owner"))) follows.add(f.getString("userId"));
        }
        for (Object o : list("karaokeWorks")) if (who.equals(((JSONObject) o).getString("userId"))) songs++;
        String level = "";
        for (Object o : list("karaokeRanking")) if (((JSONObject) o).getString("userId").equals(uidOrStuId)) level = ((JSONObject) o).getString("sort");
        row.put("fansNum", String.valueOf(fans));
        row.put("followsNum", String.valueOf(follows.size()));
        row.put("songNum", String.valueOf(songs));
        row.put("lastWeekLevel", level);
        return row;
    }

    /** The users username follows (type 0, each once), or its fans (type 1: each child or teacher that follows it), with their school and counts. */
    private static Map<String, Object> followsAndFans(JSONObject q) {
        String me = q.getString("username");
        boolean fans = "1".equals(String.valueOf(q.get("type")));
        Map<String, JSONObject> r = new LinkedHashMap<>();
        for (Object o : list("karaokeFollows")) {
            JSONObject f = (JSONObject) o;
            if (!"0".equals(f.getString("type")) || !me.equals(f.getString(fans ? "userId" : "owner"))) continue;
            if (!fans) {
                r.putIfAbsent(f.getString("userId"), counts(f.clone(), f.getString("userId"), f.getString("uidOrStuId")));
                continue;
            }
            JSONObject fan = new JSONObject(true), u = BackendServer.find("users", "loginname", f.getString("owner"));
            JSONObject child = "0".equals(f.getString("queryUserType")) ? BackendServer.find("students", "sid", f.getString("queryUidOrStuId")) : null;
            fan.put("userId", f.getString("owner"));
            fan.put("userType", f.getString("queryUserType"));
            fan.put("uidOrStuId", f.getString("queryUidOrStuId"));
            fan.put("userName", child != null ? child.getString("stuName") : u != null ? u.getString("nickName") : f.getString("owner"));
            fan.put("userSchool", child != null ? child.getString("schoolName") : u != null ? u.getString("compName") : "");
            r.put(f.getString("owner") + "/" + f.getString("queryUidOrStuId"), counts(fan, f.getString("owner"), f.getString("queryUidOrStuId")));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", "0");
        answer.put("data", new ArrayList<>(r.values()));
        return answer;
    }

    /** A follow (type 1) or unfollow (type 0) of userId by username, kept in "karaokeFollows" as type 0 (a follow) rows, one for each
     * of the follower's ids (queryUidOrStuId: a parent's children, as PopularityPerson counts them, or a teacher's own id). */
    private static Map<String, Object> follow(JSONObject q) {
        String owner = q.getString("username"), who = q.getString("userId");
        list("karaokeFollows").removeIf(o -> "0".equals(((JSONObject) o).getString("type")) && owner.equals(((JSONObject) o).getString("owner")) && who.equals(((JSONObject) o).getString("userId")));
        if ("1".equals(String.valueOf(q.get("type")))) for (String id : String.valueOf(q.get("queryUidOrStuId")).split(",")) {
            JSONObject f = new JSONObject(true);
            f.put("owner", owner);
            f.put("queryUserType", q.getString("queryUserType"));
            f.put("queryUidOrStuId", id);
            f.put("type", "0");
            f.put("userId", who);
            JSONObject u = BackendServer.find("users", "loginname", who), child = "0".equals(q.getString("userType")) ? BackendServer.find("students", "sid", q.getString("uidOrStuId")) : null;
            if (u != null) f.put("userName", child != null ? child.getString("stuName") : u.getString("nickName")); // a child followed goes by its name, as a fan does
            f.put("userType", q.getString("userType"));
            f.put("uidOrStuId", q.getString("uidOrStuId"));
            f.put("userSchool", u != null ? u.getString("compName") : "");
            list("karaokeFollows").add(f);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", "0");
        return answer;
    }

    /** The friend circle's works, sorted by type (1 downloads, 2 likes, 3 comments, 4 shares, else newest), a page of pageSize from pageNum. */
    private static Map<String, Object> works(JSONObject q) {
        String[] keys = {"creTime", "downloadcount", "praisecount", "commentscount", "reservedcount"};
        int type = num(String.valueOf(q.get("type")), 5);
        String key = keys[type >= 1 && type <= 4 ? type : 0];
        List<JSONObject> all = new ArrayList<>();
        for (Object o : list("karaokeWorks")) {
            JSONObject w = ((JSONObject) o).clone();
            int[] n = new int[3]; // likes (stutas 0), comments (1) and shares (2) kept in "karaokeComments"
            for (Object c : list("karaokeComments")) if (w.getString("id").equals(((JSONObject) c).getString("resId"))) {
                int s = num(((JSONObject) c).getString("stutas"), 3);
                if (s < 3) n[s]++;
            }
            w.put("praisecount", String.valueOf(n[0]));
            w.put("commentscount", String.valueOf(n[1]));
            w.put("reservedcount", String.valueOf(n[2]));
            all.add(w);
        }
        all.sort((a, b) -> Long.compare(Long.parseLong(b.getString(key)), Long.parseLong(a.getString(key))));
        int size = Math.max(1, num(String.valueOf(q.get("pageSize")), 7)), from = (Math.max(1, num(String.valueOf(q.get("pageNum")), 1)) - 1) * size;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("state", "1");
        answer.put("data", new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))));
        if (from + size >= all.size()) answer.put("isLast", "1");
        return answer;
    }

    /** A work's comments (stutas 1, newest first, a page) or likes (stutas 0, all), from "karaokeComments". */
    private static Map<String, Object> comments(JSONObject q) {
        List<Object> all = new ArrayList<>();
        for (Object o : list("karaokeComments")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("resId").equals(q.getString("resId")) && c.getString("stutas").equals(q.getString("stutas"))) all.add(0, c);
        }
        if ("1".equals(q.getString("stutas"))) {
            int size = Math.max(1, num(String.valueOf(q.get("pageSize")), 6)), from = (Math.max(1, num(String.valueOf(q.get("pageNum")), 1)) - 1) * size;
            all = new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("state", "1");
        answer.put("comment", all);
        return answer;
    }

    /** A like (stutas 0; state 2 when the user already liked the work) or a comment (stutas 1), kept in "karaokeComments". */
    private static Map<String, Object> comment(JSONObject q) {
        Map<String, Object> answer = new LinkedHashMap<>();
        String uid = q.getString("uid"), stutas = q.getString("stutas");
        for (Object o : list("karaokeComments")) {
            JSONObject c = (JSONObject) o;
            if ("0".equals(stutas) && "0".equals(c.getString("stutas")) && c.getString("resId").equals(q.getString("resId")) && c.getString("userName").equals(uid)) {
                answer.put("state", "2");
                return answer;
            }
        }
        String name = uid;
        for (Object o : list("users")) if (uid != null && uid.equals(((JSONObject) o).getString("loginname"))) name = ((JSONObject) o).getString("nickName");
        JSONObject c = new JSONObject(true);
        c.put("id", "c" + (list("karaokeComments").size() + 1));
        c.put("resId", q.getString("resId"));
        c.put("stutas", stutas);
        c.put("userName", uid);
        c.put("cname", name);
        c.put("com_contents", q.getString("comContent"));
        c.put("com_time", String.valueOf(System.currentTimeMillis()));
        list("karaokeComments").add(c);
        answer.put("state", "1");
        return answer;
    }

    /** The song (type 0) or story (type 1) circle (MR_FanCricleActivity): works of "karaokeCircle" of that type, a page of pageSize from pageNum. */
    private static Map<String, Object> circle(JSONObject q, String type) {
        List<Object> all = new ArrayList<>();
        for (Object o : list("karaokeCircle")) if (type.equals(((JSONObject) o).getString("type"))) all.add(o);
        int size = Math.max(1, num(String.valueOf(q.get("pageSize")), 7)), from = (Math.max(1, num(String.valueOf(q.get("pageNum")), 1)) - 1) * size;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("state", "1");
        answer.put("data", new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))));
        if (from + size >= all.size()) answer.put("isLast", "1");
        return answer;
    }

    /** A recorded work (KG_UploadActivity through PostFile, or a competition's save screen): its form fields, and the file as "<N bytes>",
     * kept in "karaokeUploads", its bytes served at its address. A take, with its user, child and type, is listed where the friend circle
     * ("karaokeWorks") and the circle of its kind ("karaokeCircle": type 0 song, 1 story) read it, one record in both; a competition entry,
     * sent with no user type, in neither: it goes into its competition (togetherCompetition) after the upload. */
    private static Object upload(Map<String, String> p) {
        String file = p.get("androidUpload");
        if (file == null || file.equals("<0 bytes>")) throw new BackendServer.Fail("1", "没有上传文件");
        JSONObject u = new JSONObject(true);
        for (String k : new String[] {"userId", "name", "point", "type", "userType", "uidOrStuId", "trueName", "schoolName", "androidUpload"}) u.put(k, p.get(k));
        Matcher ext = Pattern.compile("name=\"androidUpload\"; filename=\"[^\"]*?(\\.\\w+)?\"").matcher(p.get("_body"));
        String path = "FileServer/files/" + (8000 + list("karaokeUploads").size()) + (ext.find() && ext.group(1) != null ? ext.group(1) : ".mp4");
        u.put("url", "http://www.edu-server.example:9999/" + path);
        list("karaokeUploads").add(u);
        JSONObject w = new JSONObject(true);
        w.put("id", "u" + list("karaokeUploads").size());
        for (String k : new String[] {"name", "type", "trueName", "userId", "userType", "uidOrStuId", "schoolName", "point"}) w.put(k, p.get(k));
        w.put("cname", p.get("trueName"));
        w.put("musicId", ""); // the song circle reads it; a take is sent without its song's id
        w.put("userHead", p.get("picUrl"));
        w.put("uploadUser", Base64.getEncoder().encodeToString(String.valueOf(p.get("userId")).getBytes(StandardCharsets.UTF_8)));
        w.put("path", path);
        w.put("wordpath", p.get("wordPath"));
        w.put("creTime", String.valueOf(System.currentTimeMillis()));
        w.put("downloadcount", "0");
        if (p.get("userType") != null) {
            list("karaokeWorks").add(w);
            list("karaokeCircle").add(w);
        }
        list("oldUploads").add(new JSONObject(true).fluentPut("photoUrl", u.getString("url"))
                .fluentPut("data", Base64.getEncoder().encodeToString(p.getOrDefault("androidUpload#bytes", "").getBytes(StandardCharsets.ISO_8859_1)))); // served as the file server's own uploads are
        return new BackendServer.Raw(u.getString("url")); // the callers read each line of the answer as the work's address
    }

    /** The popularity ranking (RankingFragment): the works of "karaokeWorks" by their likes (stutas 0 in "karaokeComments"), with their comments (1)
     * and listens (3, each online play), then the asking user's best work once more marked isSelf: the screen heads itself with that entry
     * and takes it out of the list, which still holds the work in its place. */
    private static Object ranking(Map<String, String> p) {
        String me = StartRoutes.user(p.get("uid")).getString("loginname");
        List<JSONObject> r = new ArrayList<>();
        for (Object o : list("karaokeWorks")) {
            JSONObject w = (JSONObject) o, e = new JSONObject(true);
            int[] n = new int[4];
            for (Object c : list("karaokeComments")) if (w.getString("id").equals(((JSONObject) c).getString("resId"))) {
                int s = num(((JSONObject) c).getString("stutas"), 4);
                if (s < 4) n[s]++;
            }
            for (String[] k : new String[][] {{"userId", "userId"}, {"loginName", "userId"}, {"trueName", "trueName"}, {"schoolName", "schoolName"}, {"songName", "name"},
                    {"resId", "id"}, {"songUrl", "path"}, {"picUrl", "userHead"}, {"userType", "userType"}, {"uidOrStuId", "uidOrStuId"}}) e.put(k[0], w.get(k[1]));
            e.put("praiseNum", String.valueOf(n[0]));
            e.put("discussNum", String.valueOf(n[1]));
            e.put("auditionNum", String.valueOf(n[3]));
            e.put("isSelf", "0");
            r.add(e);
        }
        r.sort((a, b) -> b.getIntValue("praiseNum") - a.getIntValue("praiseNum"));
        JSONObject best = null;
        for (int i = 0; i < r.size(); i++) {
            r.get(i).put("sort", i + 1);
            if (best == null && me.equals(r.get(i).getString("loginName"))) best = r.get(i);
        }
        if (best != null) r.add(best.clone().fluentPut("isSelf", "1"));
        return r;
    }

    /** A data service address: the request packet decoded, the answer map encoded. */
    /** The school's users and the karaoke's own accounts (loginname, password). */
    private static List<Object> accounts() {
        List<Object> all = new ArrayList<>(list("users"));
        all.addAll(list("karaokeUsers"));
        return all;
    }

    private static void packet(String path, Function<JSONObject, Map<String, Object>> h) {
        route(path, p -> new BackendServer.Raw(encode(JSON.toJSONString(h.apply(JSON.parseObject(decode(p.get("_body"))))))));
    }

    /** The song (platform 1) or story (2) list, newest first when ranked by count, a page of pageSize from pageNum (1 = first). */
    private static Map<String, Object> songs(JSONObject q, String platform, boolean byCount) {
        List<JSONObject> all = new ArrayList<>();
        String search = q.getString("reserchtext");
        for (Object o : list("karaokeSongs")) {
            JSONObject s = (JSONObject) o;
            if (!platform.equals(s.getString("platform"))) continue;
            if (search != null && !s.getString("name").contains(search)) continue;
            if ("1".equals(q.getString("isnew")) && !"1".equals(s.getString("isNew"))) continue;
            all.add(s);
        }
        if (byCount) all.sort((a, b) -> b.getIntValue("downloadTimes") - a.getIntValue("downloadTimes"));
        else all.sort((a, b) -> a.getString("pinYinName").compareTo(b.getString("pinYinName")));
        int size = Math.max(1, num(String.valueOf(q.get("pageSize")), 10)), from = (Math.max(1, num(String.valueOf(q.get("pageNum")), 1)) - 1) * size;
        JSONArray data = new JSONArray();
        Map<String, Object> selector = new LinkedHashMap<>();
        for (JSONObject s : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))) {
            // the alphabetical list (KG_ListActivity) reads a letter entry (id "0", the letter as its name) before each letter's
            // songs, the selector pointing at it; the ranked lists take the songs alone
            String letter = s.getString("pinYinName").substring(0, 1).toUpperCase();
            if (!byCount && !selector.containsKey(letter)) {
                JSONObject l = new JSONObject(true);
                for (String k : s.keySet()) l.put(k, "");
                l.put("id", "0");
                l.put("name", letter);
                l.put("pinYinName", letter);
                selector.put(letter, data.size());
                data.add(l);
            }
            data.add(s);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("state", "1");
        answer.put("selector", selector);
        answer.put("data", data);
        if (from + size >= all.size()) answer.put("isLast", "1");
        return answer;
    }

    /** Serves a song's or work's file at its path (under the file server internet_ip_2): lyrics (.lrc, .trc) as the name's words
     * one a beat from the start, the .trc with each word's length as the players read it; any other file as a short generated tone. */
    private static void serve(String path, String name) {
        if (path == null || path.isEmpty()) return;
        boolean words = path.endsWith(".lrc") || path.endsWith(".trc");
        StringBuilder lyrics = new StringBuilder("[00:00.00]");
        for (char c : String.valueOf(name).toCharArray()) lyrics.append(path.endsWith(".trc") ? "<400>" : "").append(c);
        String body = lyrics.append('\n').toString();
        route("/" + path, p -> words ? new BackendServer.Raw(body) : TeachRoutes.tone(400));
    }

    static String decode(String body) {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(body.trim())))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String encode(String json) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
