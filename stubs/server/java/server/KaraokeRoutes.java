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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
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
        route("/FileServer/upload", KaraokeRoutes::upload);
        packet("/getfanCricleListForAndroid/", KaraokeRoutes::comments);
        packet("/joyGardenoComment/", KaraokeRoutes::comment);
        packet("/fanCricleListForAndroid2/", KaraokeRoutes::works);
        packet("/getMyFollowsAndFansAndroid/", q -> {
            JSONArray r = new JSONArray();
            for (Object o : list("karaokeFollows")) {
                JSONObject f = (JSONObject) o;
                if (f.getString("owner").equals(q.getString("username")) && f.getString("type").equals(q.getString("type"))) r.add(f);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("error", "0");
            answer.put("data", r);
            return answer;
        });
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
        for (Object o : list("karaokeCircle")) route("/" + ((JSONObject) o).getString("path"), p -> new BackendServer.Raw("<recorded work>"));
        for (String path : new String[] {"/updateCountByAndr", "/updateStroiesCountByAndr"}) route(path, p -> { // a circle work downloaded (MR_FanCricleAdapter): its count goes up
            JSONObject w = BackendServer.find("karaokeCircle", "id", JSON.parseObject(p.get("_body")).getString("data_id"));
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
        int fans = 0, follows = 0;
        String flag = "0";
        for (Object o : list("karaokeFollows")) {
            JSONObject f = (JSONObject) o;
            if (!"0".equals(f.getString("type"))) continue;
            if (who.equals(f.getString("userId"))) fans++;
            if (who.equals(f.getString("owner"))) follows++;
            if (who.equals(f.getString("userId")) && f.getString("owner").equals(q.getString("username"))) flag = "1";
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
        String level = "";
        for (Object o : list("karaokeRanking")) if (((JSONObject) o).getString("userId").equals(q.getString("uidOrStuId"))) level = ((JSONObject) o).getString("sort");
        JSONObject data = new JSONObject(true);
        data.put("fansNum", String.valueOf(fans));
        data.put("followsNum", String.valueOf(follows));
        data.put("songNum", String.valueOf(songs.size()));
        data.put("lastWeekLevel", level);
        data.put("concernFlag", flag);
        data.put("songList", new ArrayList<>(songs.subList(Math.min(from, songs.size()), Math.min(from + size, songs.size()))));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error", "0");
        answer.put("data", data);
        return answer;
    }

    /** A follow (type 1) or unfollow (type 0) of userId by username, kept in "karaokeFollows" as type 0 (a follow) rows. */
    private static Map<String, Object> follow(JSONObject q) {
        String owner = q.getString("username"), who = q.getString("userId");
        list("karaokeFollows").removeIf(o -> "0".equals(((JSONObject) o).getString("type")) && owner.equals(((JSONObject) o).getString("owner")) && who.equals(((JSONObject) o).getString("userId")));
        if ("1".equals(String.valueOf(q.get("type")))) {
            JSONObject f = new JSONObject(true);
            f.put("owner", owner);
            f.put("type", "0");
            f.put("userId", who);
            for (Object o : list("users")) if (who.equals(((JSONObject) o).getString("loginname"))) f.put("userName", ((JSONObject) o).getString("nickName"));
            f.put("userType", q.getString("userType"));
            f.put("uidOrStuId", q.getString("uidOrStuId"));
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
        for (Object o : list("karaokeWorks")) all.add((JSONObject) o);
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

    /** A recorded work (KG_UploadActivity through PostFile): its form fields, and the file as "<N bytes>", kept in "karaokeUploads". */
    private static Object upload(Map<String, String> p) {
        String file = p.get("androidUpload");
        if (file == null || file.equals("<0 bytes>")) throw new BackendServer.Fail("1", "没有上传文件");
        JSONObject u = new JSONObject(true);
        for (String k : new String[] {"userId", "name", "point", "type", "userType", "uidOrStuId", "trueName", "schoolName", "androidUpload"}) u.put(k, p.get(k));
        u.put("url", "http://www.edu-server.example:9999/FileServer/files/" + (8000 + list("karaokeUploads").size()) + ".mp4");
        list("karaokeUploads").add(u);
        return new BackendServer.Raw(u.getString("url")); // the callers read each line of the answer as the work's address
    }

    /** The popularity ranking (RankingFragment), the asking user's own entry marked isSelf. */
    private static Object ranking(Map<String, String> p) {
        JSONArray r = new JSONArray();
        for (Object o : list("karaokeRanking")) {
            JSONObject e = (JSONObject) ((JSONObject) o).clone();
            e.put("isSelf", e.getString("userId").equals(p.get("uid")) ? "1" : "0");
            r.add(e);
        }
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
        int size = Math.max(1, num(String.valueOf(q.get("pageSize")), 10)), from = (Math.max(1, num(String.valueOf(q.get("pageNum")), 1)) - 1) * size;
        JSONArray data = new JSONArray(new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))));
        Map<String, Object> selector = new LinkedHashMap<>();
        for (Object o : data) selector.putIfAbsent(((JSONObject) o).getString("pinYinName").substring(0, 1).toUpperCase(), data.indexOf(o));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("state", "1");
        answer.put("selector", selector);
        answer.put("data", data);
        if (from + size >= all.size()) answer.put("isLast", "1");
        return answer;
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
