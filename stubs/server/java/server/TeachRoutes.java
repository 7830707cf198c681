// Stand-in for the school's backend, which can't be had: the endpoints of the teach tab (picture
// books, songs, science, DIY works, live rooms), answered from the store of BackendServer.
package server;

import static server.BackendServer.find;
import static server.BackendServer.list;
import static server.BackendServer.need;
import static server.BackendServer.page;
import static server.BackendServer.route;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class TeachRoutes {
    private TeachRoutes() { }

    static void register() {
        route("/paint/paintHomeList", TeachRoutes::paintHome);
        route("/paint/getPaintList", p -> page(paints(null), p));
        route("/paint/paintTypeList", p -> list("paintTypes"));
        route("/paint/paintAlbumList", p -> page(albums(null), p));
        route("/paint/searchPaintAlbum", TeachRoutes::searchPaintAlbum);
        route("/paint/libPaintDetail2", TeachRoutes::paintDetail);
        route("/paint/paintList", p -> page(works(p, "1".equals(p.get("type")) ? songs() : list("books")), p));
        route("/diy/workList", p -> diyList(p, null));
        route("/diy/myPubList", p -> diyList(p, "userId"));
        route("/diy/myCollectList", p -> diyList(p, "collects"));
        route("/diy/workDetail", TeachRoutes::diyDetail);
        route("/diy/workMemo", p -> new JSONObject(true).fluentPut("videoImgUrl", diyWork(p).get("videoImgUrl")));
        route("/diy/commentList", p -> page(diyComments(p.get("articleId")), p));
        route("/diy/publishComment", TeachRoutes::diyComment);
        route("/diy/collect", TeachRoutes::diyCollect);
        route("/diy/hotWorkList", p -> diyList(p, null));
        route("/diy/rewardGoodsList", p -> page(list("diyRewardGoods"), p));
        route("/diy/payOrder", TeachRoutes::diyOrder);
        route("/diy/myUnPubList", p -> diyList(p, "drafts"));
        route("/diy/UnPubWorkDetail", p -> java.net.URLEncoder.encode(diyWork(p).toJSONString(), java.nio.charset.StandardCharsets.UTF_8));
        route("/diy/workUpload", p -> diySave(p, new JSONObject(true)));
        route("/diy/workUpdate", p -> diySave(p, diyWork(p)));
        route("/diy/workDelete", p -> { list("diyWorks").remove(diyWork(p)); return ""; });
        route("/scienceCreate/scienceLibraryList", p -> scienceLibraries(p, "2"));
        route("/scienceCreate/parentBookLibraryList", p -> scienceLibraries(p, "3"));
        route("/scienceCreate/categoryData", p -> scienceTypes(p.get("type")));
        route("/scienceCreate/scienceList", TeachRoutes::scienceList);
        route("/scienceCreate/parentBookList", TeachRoutes::scienceList);
        route("/scienceCreate/scienceDetail", TeachRoutes::scienceDetail);
        route("/scienceCreate/parentBookDetail", TeachRoutes::scienceDetail);
        route("/scienceCreate/commentList", TeachRoutes::scienceComments);
        route("/scienceCreate/comment", TeachRoutes::scienceComment);
        route("/livingRoom/bannerList", p -> rooms(p, null, true));
        route("/livingRoom/livingList", p -> page(rooms(p, "living", false), p));
        route("/livingRoom/vodList", p -> page(rooms(p, "vod", false), p));
        route("/paint/ownPaintList", p -> page(works(p, select("ownPaints", p.get("userId"), p.get("type"))), p));
        route("/paint/paintAlbumDetail", TeachRoutes::albumDetail);
        route("/paint/paintHotList", p -> page(works(p, "1".equals(p.get("type")) ? songs() : list("books")), p));
        route("/paint/updateMyPaints", p -> own(p, "0", "audioUrl", "imgsList"));
        route("/paint/updateMyProduct", p -> OldCircleNoticeRoutes.shareToClasses(p, own(p, p.get("paintType"), "videoUrl", "videoType", "imgs", "sourceId"))); // classId: shared to those classes' works too
        for (String book : new String[] {"501", "502"}) route("/FileServer/books/" + book + ".mp3", p -> "");
        for (String song : new String[] {"601", "602"}) { // a seed song's files: sung, accompaniment, lyrics
            route("/FileServer/songs/" + song + ".mp3", p -> tone(523));
            route("/FileServer/songs/" + song + "-bz.mp3", p -> tone(392));
            route("/FileServer/songs/" + song + ".trc", p -> lyrics(song));
        }
    }

    /** A generated second of a plain tone of the given pitch (Hz), as a WAV file (8 kHz, 8-bit mono). */
    static BackendServer.Bytes tone(int hz) {
        int n = 8000;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * hz * i / 8000)));
        return new BackendServer.Bytes(b.array(), "audio/wav");
    }

    /** A song's timed lyrics (the .trc the players read): its name, then its words. */
    static BackendServer.Bytes lyrics(String resid) {
        JSONObject s = find("songs", "resid", resid);
        String text = "[ti:" + s.getString("name") + "]\n[00:00.00]" + s.getString("name") + "\n[00:00.50]" + s.getString("wkContent") + "\n";
        return new BackendServer.Bytes(text.getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/plain;charset=UTF-8");
    }

    /** Keeps a user's own recorded book (type "0") or song ("1") with the fields sent, for
     * /paint/ownPaintList. */
    static Object own(Map<String, String> p, String type, String... keys) {
        JSONObject v = new JSONObject(true);
        v.put("id", String.valueOf(7000 + list("ownPaints").size()));
        v.put("userId", need(p, "userId", "参数错误"));
        v.put("type", type);
        v.put("paintName", p.getOrDefault("paintName", ""));
        for (String k : keys) v.put(k, p.get(k));
        v.put("stuId", p.get("stuId"));
        v.put("classId", p.get("classId"));
        list("ownPaints").add(v);
        return new JSONObject(true).fluentPut("id", v.get("id"));
    }

    /** AlbumDetailVo: the album's books (PaintVo), cover and summary. */
    static Object albumDetail(Map<String, String> p) {
        JSONObject a = find("paintAlbums", "id", need(p, "paintAlbumId", "参数错误"));
        if (a == null) throw new BackendServer.Fail("1", "专辑不存在");
        return new JSONObject(true).fluentPut("paintList", paints(a.getJSONArray("paintIds"))).fluentPut("faceUrl", a.get("faceUrl")).fluentPut("memo", a.get("memo"));
    }

    // ---- picture books (type 0) and songs (type 1) as PicBookVo ----

    /** The songs of the store as PicBookVo. */
    static List<Object> songs() {
        List<Object> r = new ArrayList<>();
        for (Object o : list("songs")) {
            JSONObject s = (JSONObject) o, v = new JSONObject(true);
            v.put("id", s.getString("resid"));
            v.put("paintName", s.getString("name"));
            v.put("nameSpell", s.getString("nameSpell"));
            v.put("videoType", 1);
            v.put("videoUrl", s.getString("wkUrl"));
            v.put("pureMusicUrl", s.getString("pureMusicUrl"));
            v.put("lyricsUrl", s.getString("lyricsUrl"));
            r.add(v);
        }
        return r;
    }

    /** The works whose name holds searchVal, if one is given. */
    static List<Object> works(Map<String, String> p, List<Object> all) {
        String word = p.getOrDefault("searchVal", "").trim();
        List<Object> r = new ArrayList<>();
        for (Object o : all) if (word.isEmpty() || ((JSONObject) o).getString("paintName").contains(word)) r.add(o);
        return r;
    }

    /** The items of a collection that a user owns, of a type. */
    static List<Object> select(String name, String userId, String type) {
        List<Object> r = new ArrayList<>();
        for (Object o : list(name)) {
            JSONObject x = (JSONObject) o;
            if (x.getString("userId").equals(userId) && (type == null || type.equals(x.getString("type")))) r.add(x);
        }
        return r;
    }


    /** PaintVo of a book of the store. */
    static JSONObject paint(JSONObject b) {
        JSONObject v = new JSONObject(true);
        for (String k : new String[] {"id", "paintName", "readNum", "audioUrl"}) v.put(k, b.get(k));
        v.put("faceUrl", b.getString("imgUrl"));
        v.put("topImg", b.getString("topImg"));
        v.put("audioLen", b.getLongValue("audioLen"));
        return v;
    }

    /** PaintVo list of the books whose ids are given, or of all books. */
    static JSONArray paints(JSONArray ids) {
        JSONArray r = new JSONArray();
        for (Object o : list("books")) if (ids == null || ids.contains(((JSONObject) o).getString("id"))) r.add(paint((JSONObject) o));
        return r;
    }

    /** AlbumVo list: the albums of a big category, or all. */
    static JSONArray albums(String type) {
        JSONArray r = new JSONArray();
        for (Object o : list("paintAlbums")) {
            JSONObject a = (JSONObject) o;
            if (type != null && !type.isEmpty() && !type.equals(a.getString("paintType"))) continue;
            JSONObject v = new JSONObject(true);
            for (String k : new String[] {"id", "title", "faceUrl"}) v.put(k, a.get(k));
            v.put("paintNum", String.valueOf(a.getJSONArray("paintIds").size()));
            r.add(v);
        }
        return r;
    }

    /** PaintHomeVo: the category menus (TypeVo), today's recommendations and the albums. */
    static Object paintHome(Map<String, String> p) {
        JSONObject r = new JSONObject(true);
        JSONArray types = new JSONArray();
        for (Object o : list("paintTypes")) {
            JSONObject t = (JSONObject) o;
            types.add(new JSONObject(true).fluentPut("id", t.get("id")).fluentPut("typeName", t.get("typeName")).fluentPut("typeUrl", t.get("typeUrl")));
        }
        r.put("typeList", types);
        r.put("recommendList", paints(null));
        r.put("albumList", albums(null));
        r.put("paintList", new JSONArray());
        return r;
    }

    /** PaintMuseumSearchVo of a category (paintType, or paintSmallType) or of a search word (searchVal):
     * searchType 0 the first page of both books and albums, 1 a page of books, 2 a page of albums. */
    static Object searchPaintAlbum(Map<String, String> p) {
        String big = p.getOrDefault("paintType", ""), small = p.getOrDefault("paintSmallType", ""), word = p.getOrDefault("searchVal", "").trim();
        int type = BackendServer.num(p.get("searchType"), 0);
        List<Object> books = new ArrayList<>();
        for (Object o : paints(null)) {
            JSONObject b = (JSONObject) o;
            if (!word.isEmpty() ? b.getString("paintName").contains(word) : inType(b.getString("id"), big, small)) books.add(b);
        }
        List<Object> albums = new ArrayList<>();
        for (Object o : albums(small.isEmpty() ? big : null)) if (word.isEmpty() || ((JSONObject) o).getString("title").contains(word)) albums.add(o);
        JSONObject r = new JSONObject(true);
        r.put("title", p.getOrDefault("title", word));
        r.put("paintCount", books.size());
        r.put("paintList", type == 2 ? new JSONArray() : page(books, p));
        r.put("albumList", type == 1 ? new JSONArray() : page(albums, p));
        return r;
    }

    static boolean inType(String paintId, String big, String small) {
        for (Object o : list("paintTypes")) {
            JSONObject t = (JSONObject) o;
            if (!small.isEmpty()) {
                for (Object s : t.getJSONArray("smallTypeList"))
                    if (small.equals(((JSONObject) s).getString("smallTypeId")) && ((JSONObject) s).getJSONArray("paintIds").contains(paintId)) return true;
            } else if (big.equals(t.getString("id")) && t.getJSONArray("paintIds").contains(paintId)) {
                return true;
            }
        }
        return big.isEmpty() && small.isEmpty();
    }

    /** PaintDetailVo: the book's pages (ImgListVo) in order; reading it counts one read. */
    static Object paintDetail(Map<String, String> p) {
        JSONObject b = find("books", "id", need(p, "paintId", "参数错误"));
        if (b == null) throw new BackendServer.Fail("1", "绘本不存在");
        b.put("readNum", String.valueOf(BackendServer.num(b.getString("readNum"), 0) + 1));
        JSONArray pages = new JSONArray();
        for (Object o : list("paintPages")) if (b.getString("id").equals(((JSONObject) o).getString("paintId"))) pages.add(o);
        pages.sort((x, y) -> Integer.compare(BackendServer.num(((JSONObject) x).getString("sortFlag"), 0), BackendServer.num(((JSONObject) y).getString("sortFlag"), 0)));
        JSONObject r = new JSONObject(true);
        r.put("id", b.getString("id"));
        r.put("paintName", b.getString("paintName"));
        r.put("audioUrl", b.getString("audioUrl"));
        r.put("imgList", pages);
        return r;
    }

    // ---- DIY works ----

    /** DiyInfoVo list, URL-encoded as the app decodes it: all published works (of the sort
     * searchType, if given), or the user's own (key "userId"), collected ones (key "collects") or
     * drafts (key "drafts", status "0"). */
    static Object diyList(Map<String, String> p, String key) {
        String userId = StartRoutes.user(p.get("userId")).getString("userId"), sort = p.get("searchType");
        List<Object> r = new ArrayList<>();
        for (Object o : list("diyWorks")) {
            JSONObject w = (JSONObject) o;
            if ("0".equals(w.getString("status")) != "drafts".equals(key)) continue;
            if ("drafts".equals(key) || "userId".equals(key) ? !userId.equals(w.getString("userId")) : "collects".equals(key) ? !w.getJSONArray("collects").contains(userId)
                    : sort != null && !sort.equals(w.getString("type"))) continue;
            JSONObject v = new JSONObject(true), author = find("users", "userId", w.getString("userId"));
            for (String k : new String[] {"goodsId", "title", "faceUrl", "readNum"}) v.put(k, w.get(k));
            v.put("nickName", author == null ? "" : author.getString("nickName"));
            v.put("headUrl", author == null ? "" : author.getString("picAddr"));
            r.add(0, v);
        }
        return java.net.URLEncoder.encode(page(r, p).toJSONString(), java.nio.charset.StandardCharsets.UTF_8);
    }

    static JSONObject diyWork(Map<String, String> p) {
        JSONObject w = find("diyWorks", "goodsId", need(p, "goodsId", "参数错误"));
        if (w == null) throw new BackendServer.Fail("1", "作品不存在");
        return w;
    }

    /** The comments (DiyCommentVo) of a work, newest first. */
    static List<Object> diyComments(String goodsId) {
        List<Object> r = new ArrayList<>();
        for (Object o : list("diyComments")) {
            JSONObject c = (JSONObject) o;
            if (!c.getString("articleId").equals(goodsId)) continue;
            JSONObject v = c.clone(), author = find("users", "userId", c.getString("openId")), to = find("users", "userId", c.getString("comOpenId"));
            v.put("nickName", author == null ? "" : author.getString("nickName"));
            v.put("headUrl", author == null ? "" : author.getString("picAddr"));
            if (to != null) v.put("comNickName", to.getString("nickName"));
            r.add(0, v);
        }
        return r;
    }

    /** DiyDetailVo, URL-encoded: the work with its author, the user's collect state, the first
     * comments and the rewarders; reading it counts one read. */
    static Object diyDetail(Map<String, String> p) {
        JSONObject w = diyWork(p), author = find("users", "userId", w.getString("userId"));
        String userId = p.getOrDefault("userId", "");
        w.put("readNum", String.valueOf(BackendServer.num(w.getString("readNum"), 0) + 1));
        JSONObject v = new JSONObject(true);
        for (String k : new String[] {"goodsId", "title", "desc", "faceUrl", "videoUrl", "readNum", "content"}) v.put(k, w.get(k));
        v.put("nickName", author == null ? "" : author.getString("nickName"));
        v.put("headUrl", author == null ? "" : author.getString("picAddr"));
        v.put("isCollect", w.getJSONArray("collects").contains(userId) ? "1" : "0");
        v.put("commentList", page(diyComments(w.getString("goodsId")), p));
        v.put("rewardList", new JSONArray());
        v.put("shareUrl", "https://www.school-portal.example/diy/" + w.getString("goodsId"));
        return java.net.URLEncoder.encode(v.toJSONString(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Keeps a comment on a work (articleId) by openId, a reply when commId/commOpenId are given. */
    static Object diyComment(Map<String, String> p) {
        JSONObject c = new JSONObject(true);
        c.put("id", String.valueOf(1251 + list("diyComments").size()));
        c.put("articleId", need(p, "articleId", "参数错误"));
        c.put("openId", StartRoutes.user(p.get("openId")).getString("userId"));
        c.put("content", need(p, "content", "评论内容不能为空"));
        c.put("commId", p.get("commId"));
        c.put("comOpenId", p.get("commOpenId"));
        list("diyComments").add(c);
        return "";
    }

    /** Flips the user's collect of a work: status is the app's current state ("0" not collected). */
    static Object diyCollect(Map<String, String> p) {
        JSONArray collects = diyWork(p).getJSONArray("collects");
        String userId = StartRoutes.user(p.get("userId")).getString("userId");
        collects.remove(userId);
        if ("0".equals(p.get("status"))) collects.add(userId);
        return "";
    }

    static Object diyOrder(Map<String, String> p) {
        return rewardOrder(p, "diyOrders", "diyWorks", "goodsId");
    }

    /** Keeps in orders an unpaid reward order (payOrderVo) of num reward goods (goodsId) for a work of
     * works (goodsIdRelation: its id under key); paying is the payment stand-ins' part, which answer unpaid. */
    static Object rewardOrder(Map<String, String> p, String orders, String works, String key) {
        JSONObject g = find("diyRewardGoods", "goodsId", need(p, "goodsId", "请先选择打赏内容")), w = find(works, key, need(p, "goodsIdRelation", "参数错误"));
        if (g == null || w == null) throw new BackendServer.Fail("1", "作品不存在");
        int num = Math.max(1, BackendServer.num(p.get("num"), 1));
        JSONObject o = new JSONObject(true).fluentPut("orderNo", "DS" + System.currentTimeMillis() + list(orders).size())
                .fluentPut("userId", StartRoutes.user(p.get("userId")).getString("userId")).fluentPut("goodsId", g.get("goodsId")).fluentPut("goodsIdRelation", w.get(key))
                .fluentPut("num", num).fluentPut("price", new java.math.BigDecimal(g.getString("prePri")).multiply(java.math.BigDecimal.valueOf(num)).toPlainString()).fluentPut("orderStatus", "1");
        list(orders).add(o);
        return new JSONObject(true).fluentPut("orderNo", o.get("orderNo")).fluentPut("subject", "打赏").fluentPut("body", w.get("title")).fluentPut("price", o.get("price")).fluentPut("aliPayRenMsgUrl", "");
    }

    /** Keeps a new or edited work with the fields sent (status "0" a draft, "1" published). */
    static Object diySave(Map<String, String> p, JSONObject w) {
        if (w.isEmpty()) {
            w.put("goodsId", String.valueOf(1201 + list("diyWorks").size()));
            w.put("userId", StartRoutes.user(p.get("userId")).getString("userId"));
            w.put("type", "手工DIY");
            w.put("readNum", "0");
            w.put("collects", new JSONArray());
            list("diyWorks").add(w);
        }
        for (String k : new String[] {"title", "desc", "videoUrl", "videoImgUrl", "faceUrl", "status"}) w.put(k, p.get(k));
        String content = p.getOrDefault("content", "[]"); // the app encodes the steps' JSON once more itself
        w.put("content", com.alibaba.fastjson.JSON.parse(content.startsWith("%") ? java.net.URLDecoder.decode(content, java.nio.charset.StandardCharsets.UTF_8) : content));
        return new JSONObject(true).fluentPut("goodsId", w.get("goodsId"));
    }

    // ---- science (showObjType "2") and parents' books ("3") ----

    /** ScienceLibraryListResponseVo's data: the types (ScienceHomeTypeVo) and a page of the
     * libraries (ScienceLibraryVo) of a category, or of all, whose title holds the title given. */
    static Object scienceLibraries(Map<String, String> p, String showObjType) {
        String category = p.getOrDefault("categoryId", ""), title = p.getOrDefault("title", "");
        JSONArray types = new JSONArray();
        for (Object o : list("scienceTypes")) {
            JSONObject t = (JSONObject) o;
            if (showObjType.equals(t.getString("showObjType"))) types.add(new JSONObject(true).fluentPut("id", t.get("id")).fluentPut("title", t.get("title")));
        }
        List<Object> libs = new ArrayList<>();
        for (Object o : list("scienceLibraries")) {
            JSONObject l = (JSONObject) o;
            if (!showObjType.equals(l.getString("showObjType")) || !category.isEmpty() && !category.equals(l.getString("categoryId"))
                    || !l.getString("title").contains(title)) continue;
            libs.add(new JSONObject(true).fluentPut("scienceLibraryId", l.get("scienceLibraryId")).fluentPut("title", l.get("title")).fluentPut("faceUrl", l.get("faceUrl")));
        }
        return new JSONObject(true).fluentPut("typeList", types).fluentPut("dateList", page(libs, p));
    }

    /** ScienceTypeVo list of a showObjType, each with its children (none unless seeded). */
    static JSONArray scienceTypes(String showObjType) {
        JSONArray r = new JSONArray();
        for (Object o : list("scienceTypes")) {
            JSONObject t = (JSONObject) o;
            if (t.getString("showObjType").equals(showObjType))
                r.add(new JSONObject(true).fluentPut("id", t.get("id")).fluentPut("title", t.get("title")).fluentPut("children", t.getOrDefault("children", new JSONArray())));
        }
        return r;
    }

    /** A library's detail (ScienceLibraryDetailVo) and its items (ScienceVo). */
    static Object scienceList(Map<String, String> p) {
        JSONObject lib = find("scienceLibraries", "scienceLibraryId", need(p, "scienceLibraryId", "参数错误"));
        if (lib == null) throw new BackendServer.Fail("1", "资源不存在");
        JSONArray items = new JSONArray();
        for (Object o : list("scienceItems")) {
            JSONObject i = (JSONObject) o;
            if (!lib.getString("scienceLibraryId").equals(i.getString("scienceLibraryId"))) continue;
            JSONObject v = new JSONObject(true);
            for (String k : new String[] {"scienceId", "title", "faceUrl", "videoLong"}) v.put(k, i.get(k));
            items.add(v);
        }
        JSONObject detail = new JSONObject(true).fluentPut("faceUrl", lib.get("faceUrl")).fluentPut("memo", lib.getOrDefault("memo", ""));
        return new JSONObject(true).fluentPut("scienceLibraryDetail", detail).fluentPut("dateList", items);
    }

    /** ScienceDetailVo under "date"; opening it counts one play. */
    static Object scienceDetail(Map<String, String> p) {
        JSONObject i = find("scienceItems", "scienceId", need(p, "scienceId", "参数错误"));
        if (i == null) throw new BackendServer.Fail("1", "资源不存在");
        i.put("times", i.getIntValue("times") + 1);
        JSONObject v = new JSONObject(true);
        for (String k : new String[] {"scienceId", "title", "faceUrl", "videoUrl", "videoLong", "memo", "times"}) v.put(k, i.get(k));
        return new JSONObject(true).fluentPut("date", v);
    }

    /** A page of an item's comments (ScienceDetailCommentVo), newest first. */
    static Object scienceComments(Map<String, String> p) {
        List<Object> r = new ArrayList<>();
        for (Object o : list("scienceComments")) {
            JSONObject c = (JSONObject) o;
            if (!c.getString("scienceId").equals(p.get("scienceId")) || !c.getString("type").equals(p.get("type"))) continue;
            JSONObject v = c.clone(), author = find("users", "userId", c.getString("userId"));
            v.put("userName", author == null ? "" : author.getString("nickName"));
            v.put("userPic", author == null ? "" : author.getString("picAddr"));
            JSONObject to = c.getString("comUserId") == null ? null : find("users", "userId", c.getString("comUserId"));
            if (to != null) v.put("comNickName", to.getString("nickName"));
            r.add(0, v);
        }
        return new JSONObject(true).fluentPut("commentList", page(r, p));
    }

    /** Keeps a comment (or a reply: commId, commOpenId) on an item. */
    static Object scienceComment(Map<String, String> p) {
        StartRoutes.user(p.get("userId"));
        if (find("scienceItems", "scienceId", need(p, "scienceId", "参数错误")) == null) throw new BackendServer.Fail("1", "资源不存在");
        JSONObject c = new JSONObject(true);
        c.put("commentId", String.valueOf(1321 + list("scienceComments").size()));
        for (String k : new String[] {"scienceId", "type", "userId", "content"}) c.put(k, need(p, k, "参数错误"));
        c.put("commId", p.get("commId"));
        c.put("comUserId", p.get("commOpenId"));
        c.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        list("scienceComments").add(c);
        return "";
    }

    // ---- live rooms ----

    /** The live ("living") or recorded ("vod") rooms of a school (compInfoId) as LivingListVo, or
     * all of them as BannerVo (type "0" live, "1" recorded). */
    static JSONArray rooms(Map<String, String> p, String state, boolean banner) {
        JSONArray r = new JSONArray();
        for (Object o : list("liveRooms")) {
            JSONObject room = (JSONObject) o;
            if (!room.getString("schoolId").equals(p.get("compInfoId")) || state != null && !state.equals(room.getString("state"))) continue;
            JSONObject v = new JSONObject(true);
            for (String k : new String[] {"livingRoomId", "title", "memo", "picUrl", "attendeeJoinUrl", "shareUrl"}) v.put(k, room.get(k));
            if (banner) v.put("type", "living".equals(room.getString("state")) ? "0" : "1");
            r.add(v);
        }
        return r;
    }
}
