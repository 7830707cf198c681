// Stand-in for the school's backend, which can't be had: the older screens' parent warning detail
// (app.ui.ParentWarnDetailActivity), unsubscribing a channel (PublicServiceActivity), the SMS code
// check of the registration (SmsVerificationActivity), answered from the store of BackendServer
// ("oldWarns", "oldSubscribes", "smsCodes"), keeping the replies, unsubscriptions and registrations
// sent ("oldRegistrations").
package server;

import static server.BackendServer.list;
import static server.BackendServer.need;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

final class OldWarnSubscribeSmsRoutes {
    private OldWarnSubscribeSmsRoutes() { }

    static void register() {
        OldRoutes.ACTIONS.put("chargeDetail", OldWarnSubscribeSmsRoutes::chargeDetail);
        OldRoutes.ACTIONS.put("doneCharged", p -> { // a reply to a warning: kept with it, which turns handled (status 2); "1" is done
            JSONObject u = StartRoutes.user(p.get("uid")), w = warn(p, "chargedId");
            if (w.getJSONArray("replies") == null) w.put("replies", new JSONArray());
            w.getJSONArray("replies").add(new JSONObject(true).fluentPut("userName", u.get("nickName")).fluentPut("content", need(p, "content", "请输入回复内容"))
                    .fluentPut("replyTime", new JSONObject().fluentPut("time", System.currentTimeMillis())));
            w.put("status", 2);
            return "1";
        });
        OldRoutes.ACTIONS.put("deleteSubscribeInfo", p -> { // the user's subscription to a channel dropped; "1" is done
            list("oldSubscribes").removeIf(o -> p.get("uid").equals(((JSONObject) o).getString("uid")) && need(p, "infoTypeId", "请选择频道").equals(((JSONObject) o).getString("typeId")));
            return "1";
        });
        OldRoutes.OPEN.add("check_c_code");
        OldRoutes.ACTIONS.put("check_c_code", p -> { // the code sent to the phone (get_code): the registration is kept, "1"; a wrong code "0"
            JSONObject codes = BackendServer.db().getJSONObject("smsCodes");
            String phone = need(p, "phone", "手机号码不能为空");
            if (codes == null || !need(p, "code", "验证码不能为空").equals(codes.getString(phone))) return "0";
            codes.remove(phone);
            JSONObject r = new JSONObject(true);
            for (String k : new String[] {"phone", "nickName", "trueName", "birthDate", "childName", "loginName", "speakName", "sex"}) r.put(k, p.getOrDefault(k, ""));
            list("oldRegistrations").add(r);
            return "1";
        });
    }

    static JSONObject warn(Map<String, String> p, String key) {
        JSONObject w = BackendServer.find("oldWarns", "chargedId", need(p, key, "参数错误"));
        if (w == null) throw new BackendServer.Fail("1", "叮嘱不存在");
        return w;
    }

    /** {parentCharged: the warning, pic: its pictures (PicVo), replyList: its replies (ReplyVo, replyTime {time})}. */
    static Object chargeDetail(Map<String, String> p) {
        JSONObject w = warn(p, "chargeId");
        return new JSONObject(true).fluentPut("parentCharged", new JSONObject(true).fluentPut("content", w.get("content")).fluentPut("stuName", w.get("stuName"))
                        .fluentPut("startTime", w.get("startTime")).fluentPut("endTime", w.get("endTime")))
                .fluentPut("pic", w.getJSONArray("pics") != null ? w.getJSONArray("pics") : new JSONArray())
                .fluentPut("replyList", w.getJSONArray("replies") != null ? w.getJSONArray("replies") : new JSONArray());
    }
}
