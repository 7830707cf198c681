// Stand-in for the school's backend, which can't be had: the older screens' new addresses and
// invoice titles, areas and week recipes, answered from the store of BackendServer ("oldUseAddrs",
// "oldAreas", "oldCookBooks"), keeping what the app sends.
package server;

import static server.BackendServer.list;
import static server.BackendServer.need;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Map;

final class OldAddressRecipeRoutes {
    private OldAddressRecipeRoutes() { }

    static void register() {
        OldRoutes.ACTIONS.put("setUseAddr", OldAddressRecipeRoutes::addAddr);
        OldRoutes.ACTIONS.put("getAreaInfo", p -> list("oldAreas")); // AreaVo: every area, the top ones under "000000"
        OldRoutes.ACTIONS.put("addCookBook", OldAddressRecipeRoutes::addCookBook);
        OldRoutes.ACTIONS.put("getCookBook", OldAddressRecipeRoutes::cookBook);
    }

    /** A new address (stype 1) or invoice title (stype 2), kept under the GeneralAddressVo names; answers "1". */
    static Object addAddr(Map<String, String> p) {
        JSONObject a = new JSONObject(true);
        a.put("uid", p.get("uid"));
        a.put("stype", need(p, "stype", "缺少类别"));
        a.put("address_id", String.valueOf(100 + list("oldUseAddrs").size()));
        a.put("type", p.getOrDefault("type", "0"));
        a.put("name", p.getOrDefault("name", ""));
        a.put("phone", p.getOrDefault("phone", ""));
        a.put("address", need(p, "addr", "详细地址不能为空"));
        a.put("postcode", p.getOrDefault("zipCode", ""));
        list("oldUseAddrs").add(a);
        OldAddrVoteGrowthRoutes.onlyDefault(a);
        return "1";
    }

    /** A week's recipe of the user's school: week is year + term + week ("20240207"), dates yyyyMMdd,
     * contents the list of {day, type, content, pic}; the meals with text or picture are kept as cooks. */
    static Object addCookBook(Map<String, String> p) throws Exception {
        JSONObject u = StartRoutes.user(p.get("uid"));
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        JSONObject begin = new JSONObject().fluentPut("time", String.valueOf(f.parse(need(p, "starttime", "请选择开始日期")).getTime()));
        JSONObject end = new JSONObject().fluentPut("time", String.valueOf(f.parse(need(p, "endtime", "请选择结束日期")).getTime()));
        JSONArray cooks = new JSONArray();
        for (Object o : JSON.parseArray(need(p, "contents", "内容不能全为空"))) {
            JSONObject m = (JSONObject) o;
            if (m.getString("content").isEmpty() && m.getString("pic").isEmpty()) continue;
            cooks.add(new JSONObject(true).fluentPut("week", m.getIntValue("day")).fluentPut("cookType", m.getIntValue("type"))
                    .fluentPut("cookContent", m.getString("content")).fluentPut("coverurl", m.getString("pic")).fluentPut("beginTime", begin).fluentPut("endTime", end));
        }
        list("oldCookBooks").add(new JSONObject(true).fluentPut("schoolId", u.getString("schoolId"))
                .fluentPut("weekOfYear", need(p, "week", "周数不能为空")).fluentPut("cooks", cooks));
        return "1";
    }

    /** The newest week's recipe of a school (schoolId, else the user's), as a one-item list; "0" when there is none. */
    static Object cookBook(Map<String, String> p) {
        String school = p.get("schoolId") == null || p.get("schoolId").isEmpty() ? StartRoutes.user(p.get("uid")).getString("schoolId") : p.get("schoolId");
        JSONObject last = null;
        for (Object o : list("oldCookBooks")) if (school.equals(((JSONObject) o).getString("schoolId"))) last = (JSONObject) o;
        return last == null ? "0" : new JSONArray().fluentAdd(last);
    }
}
