// Stand-in for the school's backend, which can't be had: the older screens' search hot words, addresses
// and invoice titles edited or dropped, votes, and growth file entries added or deleted, from the store
// of BackendServer ("oldHotKeys", "oldUseAddrs", "oldVotes", "oldGrowths", "oldWorks"), keeping what the
// app sends.
package server;

import static server.BackendServer.find;
import static server.BackendServer.list;
import static server.BackendServer.need;
import static server.BackendServer.route;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class OldAddrVoteGrowthRoutes {
    private OldAddrVoteGrowthRoutes() { }

    static void register() {
        route("/paint/getHotKey", p -> list("oldHotKeys")); // the search screens' hot words
        OldRoutes.ACTIONS.put("updateUseAddr", OldAddrVoteGrowthRoutes::updateAddr);
        OldRoutes.ACTIONS.put("deleteAddr", p -> list("oldUseAddrs").remove(addr(p)) ? "1" : "0");
        OldRoutes.ACTIONS.put("voteResult", OldAddrVoteGrowthRoutes::vote);
        OldRoutes.ACTIONS.put("addGrow", OldAddrVoteGrowthRoutes::addGrow);
        OldRoutes.ACTIONS.put("deleteGrow", OldAddrVoteGrowthRoutes::deleteGrow);
    }

    /** One of the user's addresses or invoice titles (addrId). */
    static JSONObject addr(Map<String, String> p) {
        JSONObject a = find("oldUseAddrs", "address_id", need(p, "addrId", "参数错误"));
        if (a == null || !p.get("uid").equals(a.getString("uid"))) throw new BackendServer.Fail("1", "地址不存在");
        return a;
    }

    /** An address (stype 1) or invoice title (stype 2) edited: kept with the fields sent; answers "1". */
    static Object updateAddr(Map<String, String> p) {
        JSONObject a = addr(p);
        a.put("address", need(p, "addr", "详细地址不能为空"));
        a.put("name", p.getOrDefault("name", ""));
        a.put("phone", p.getOrDefault("phone", ""));
        a.put("postcode", p.getOrDefault("zipCode", ""));
        a.put("type", p.getOrDefault("type", "0"));
        onlyDefault(a);
        return "1";
    }

    /** A default (type 1) address or invoice title: the user's others of its kind (stype) are no longer default. */
    static void onlyDefault(JSONObject a) {
        if (!"1".equals(a.getString("type"))) return;
        for (Object o : list("oldUseAddrs")) {
            JSONObject b = (JSONObject) o;
            if (b != a && a.getString("uid").equals(b.getString("uid")) && a.getString("stype").equals(b.getString("stype"))) b.put("type", "0");
        }
    }

    /** A vote (voteInfo: the item ids joined by "_"), kept once a user and vote: "1", or "0" when already voted. */
    static Object vote(Map<String, String> p) {
        String voteId = need(p, "voteId", "参数错误");
        for (Object o : list("oldVotes")) if (voteId.equals(((JSONObject) o).getString("voteId")) && p.get("uid").equals(((JSONObject) o).getString("uid"))) return "0";
        list("oldVotes").add(new JSONObject(true).fluentPut("uid", p.get("uid")).fluentPut("voteId", voteId).fluentPut("voteInfo", need(p, "voteInfo", "请选择后再提交")));
        return "1";
    }

    /** An entry of a child's growth file (a log, a notice shared to it): kept with the fields sent; answers "1". */
    static Object addGrow(Map<String, String> p) {
        if (p.get("wkUrl") == null) need(p, "wkContent", "内容不能为空!"); // a photo added needs no text
        JSONObject g = new JSONObject(true);
        for (String k : new String[] {"uid", "sid", "type", "privStatus", "ctype", "clsId", "activityId", "wkUrl", "wkName", "wkContent"}) g.put(k, p.get(k));
        g.put("blId", "g" + System.nanoTime()); // entries are deleted, so their place can't name them
        g.put("updateTime", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()));
        list("oldGrowths").add(g);
        return "1";
    }

    /** A growth entry or class record (growId: its blId) taken out by its writer, or by a parent from the child's file; "1" is done, "0" if none. */
    static Object deleteGrow(Map<String, String> p) {
        String id = need(p, "growId", "缺少记录");
        JSONObject g = find("oldGrowths", "blId", id), e = g != null ? g : find("oldWorks", "blId", id);
        JSONArray kids = StartRoutes.user(p.get("uid")).getJSONArray("studentIds");
        boolean mine = e != null && (p.get("uid").equals(e.getString(g != null ? "uid" : "creater")) || kids != null && kids.contains(e.getString("sid")));
        return mine && list(g != null ? "oldGrowths" : "oldWorks").remove(e) ? "1" : "0";
    }
}
