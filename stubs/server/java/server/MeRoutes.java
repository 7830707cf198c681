// Stand-in for the school's backend, which can't be had: the endpoints of the "me" part (profile,
// password and phone, addresses, children, family, points, orders, charges, posts, settings),
// answered from the store of BackendServer. Payments answer unpaid.
package server;

import static server.BackendServer.find;
import static server.BackendServer.list;
import static server.BackendServer.need;
import static server.BackendServer.num;
import static server.BackendServer.ok;
import static server.BackendServer.page;
import static server.BackendServer.route;
import static server.StartRoutes.user;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import java.util.Map;

final class MeRoutes {
    private MeRoutes() { }

    static void register() {
        route("/user/editPwd", MeRoutes::editPwd);
        route("/common/checkSmsCode", p -> { smsCode(need(p, "phone", "请输入手机号!"), p.get("code")); return ok("验证成功", ""); });
        route("/user/editPhone", MeRoutes::editPhone);
        route("/userAddress/addressList", p -> page(addresses(user(p.get("userId"))), p));
        route("/userAddress/addressDetail", p -> address(p));
        route("/userAddress/addressAdd", p -> saveAddress(p, null));
        route("/userAddress/addressEdit", p -> saveAddress(p, address(p)));
        route("/userAddress/addressDelete", p -> { list("addresses").remove(address(p)); return ok("删除成功", ""); });
        route("/userAddress/addressDefualt", p -> { defaultAddress(address(p)); return ok("设置成功", ""); });
        route("/addChilds/getAreaList", p -> new JSONObject().fluentPut("areaList", regions(p.getOrDefault("areaId", "0"))));
        route("/invite/parentsList", p -> family(user(p.get("userId"))));
        route("/invite/invite", MeRoutes::invite);
        route("/invite/unbinding", MeRoutes::unbind);
        route("/point/init", p -> pointInit(user(p.get("userId"))));
        route("/common/addIntegral", MeRoutes::addIntegral);
        route("/transferLog/transferList", p -> page(mine("transfers", p), p));
        route("/transferLog/transferDetail", p -> own("transfers", p));
        route("/order/orderList", MeRoutes::orderList);
        route("/order/orderDetail", p -> orderDetail(order(p, "orderId")));
        route("/wxPay/payWx", MeRoutes::payWx);
        route("/wxPay/orderQuery", p -> "2".equals(order(p, "orderNo").getString("orderStatus")) ? ok("支付成功!", "1") : ok("订单未支付", "0"));
        route("/user/editPicAddr", p -> { user(p.get("userId")).put("picAddr", p.get("picAddr")); return ok("修改成功", ""); });
        route("/creditsChange/creditsList", p -> list("creditFilters"));
        route("/creditsChange/goodsList", MeRoutes::goodsList);
        route("/creditsChange/goodsDetail", p -> goods(p.get("goodsId")));
        route("/creditsChange/defaultAddress", p -> { List<JSONObject> a = addresses(user(p.get("userId"))); return a.isEmpty() || a.get(0).getIntValue("type") != 1 ? "" : a.get(0); });
        route("/creditsChange/payOrder", MeRoutes::goodsOrder);
        route("/aliPay/dealWithFreeOrder", MeRoutes::freeOrder);
        route("/transferLog/transferInit", MeRoutes::transferInit);
        route("/transferLog/deleteAccount", p -> { list("aliAccounts").remove(own("aliAccounts", p)); return ok("删除成功", ""); });
        route("/transferLog/transferAli", MeRoutes::transferAli);
        route("/user/validatePayPwd", p -> { payPwd(p, 2); return ok("验证成功", ""); });
        route("/user/changePayPwd", p -> { String[] d = payPwd(p, 2); points(user(d[0])).put("payPwd", d[3]); return ok("支付密码修改成功!", ""); });
        route("/user/resetPayPwd", MeRoutes::resetPayPwd);
        route("/reward/rewardList", MeRoutes::rewardList);
        route("/reward/rewardDetail", p -> own("rewards", p));
        route("/funcCharge/chargeList", MeRoutes::chargeList);
        route("/funcCharge/otherChargeList", MeRoutes::otherChargeList);
        route("/funcCharge/chargeDetailList", MeRoutes::chargeDetailList);
        route("/funcCharge/chargeParentDetail", p -> { String[] k = need(p, "id", "请选择收费项目").split("_"); return chargeDetail(charge(k[0]), k.length > 1 ? k[1] : "", user(p.get("userId"))); });
        route("/funcCharge/payOrder", MeRoutes::chargeOrder);
        route("/circle/myArticleList", MeRoutes::myArticles);
        route("/paint/ownerPaintDetail", MeRoutes::ownPaintDetail);
        route("/user/upImgUrl", MeRoutes::upImgUrl);
        route("/user/bindingCard", MeRoutes::bindingCard);
        route("/user/backSave", p -> { list("feedbacks").add(new JSONObject(true).fluentPut("userId", user(p.get("userId")).getString("userId")).fluentPut("content", need(p, "content", "内容不能为空!"))); return ok("反馈成功!", ""); });
        route("/sysNotice/list", p -> { String me = user(p.get("userId")).getString("userId"); List<JSONObject> r = new ArrayList<>();
            for (Object o : list("sysNotices")) if (((JSONObject) o).getString("userId") == null || me.equals(((JSONObject) o).getString("userId"))) r.add(0, (JSONObject) o);
            return page(r, p); });
    }

    // ---- profile ----

    static Object editPwd(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        if (!u.getString("password").equals(need(p, "oldPwd", "请输入旧密码"))) throw new BackendServer.Fail("1", "旧密码不正确");
        u.put("password", need(p, "newPwd", "新密码不能为空"));
        return ok("修改成功", "");
    }

    /** Checks a code sent by /common/sendSmsCode (kept in "smsCodes" by phone). */
    static void smsCode(String phone, String code) {
        JSONObject codes = BackendServer.db().getJSONObject("smsCodes");
        if (codes == null || code == null || !code.equals(codes.getString(phone))) throw new BackendServer.Fail("1", "验证码错误");
    }

    /** preCode: the code sent to the old phone; code: the one sent to the new phone. */
    static Object editPhone(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        String phone = need(p, "phone", "请输入手机号");
        smsCode(u.getString("phone"), p.get("preCode"));
        smsCode(phone, p.get("code"));
        JSONObject other = find("users", "phone", phone);
        if (other != null && other != u) throw new BackendServer.Fail("1", "该手机号已注册");
        u.put("phone", phone);
        u.put("loginname", phone);
        return ok("修改成功", "");
    }

    // ---- addresses ----

    /** AddrListVo list of the user, the default (type 1) first. */
    static List<JSONObject> addresses(JSONObject u) {
        List<JSONObject> r = new ArrayList<>();
        for (Object o : list("addresses")) {
            JSONObject a = (JSONObject) o;
            if (!u.getString("userId").equals(a.getString("userId"))) continue;
            JSONObject v = new JSONObject(true);
            for (String k : new String[] {"id", "trueName", "phone", "type"}) v.put(k, a.get(k));
            v.put("address", a.getString("proName") + a.getString("cityName") + a.getString("areaName") + a.getString("adressDetail"));
            r.add(v);
        }
        r.sort((x, y) -> y.getIntValue("type") - x.getIntValue("type"));
        return r;
    }

    /** AddrDetailVo: the user's own address "id". */
    static JSONObject address(Map<String, String> p) {
        JSONObject u = user(p.get("userId")), a = find("addresses", "id", need(p, "id", "请选择地址"));
        if (a == null || !u.getString("userId").equals(a.getString("userId"))) throw new BackendServer.Fail("1", "地址不存在");
        return a;
    }

    static Object saveAddress(Map<String, String> p, JSONObject a) {
        JSONObject u = user(p.get("userId"));
        need(p, "trueName", "请输入收货人姓名");
        need(p, "area", "请选择地区");
        if (a == null) {
            int id = 0;
            for (Object o : list("addresses")) id = Math.max(id, num(((JSONObject) o).getString("id"), 0));
            a = new JSONObject(true).fluentPut("id", String.valueOf(id + 1)).fluentPut("userId", u.getString("userId"));
            a.put("type", addresses(u).isEmpty() ? 1 : 0);
            list("addresses").add(a);
        }
        for (String k : new String[] {"trueName", "phone", "proName", "cityName", "areaName", "adressDetail", "zipCode"}) a.put(k, p.get(k));
        for (String k : new String[] {"pro", "city", "area"}) a.put(k, num(p.get(k), 0));
        return ok("保存成功", "");
    }

    static void defaultAddress(JSONObject a) {
        for (Object o : list("addresses")) {
            JSONObject x = (JSONObject) o;
            if (x.getString("userId").equals(a.getString("userId"))) x.put("type", x == a ? 1 : 0);
        }
    }

    /** RegionVo list under a region (0: the provinces). */
    static JSONArray regions(String parentId) {
        JSONArray r = new JSONArray();
        for (Object o : list("regions")) {
            JSONObject x = (JSONObject) o;
            if (parentId.equals(x.getString("parentId"))) r.add(new JSONObject(true).fluentPut("areaId", x.get("areaId")).fluentPut("areaName", x.get("areaName")));
        }
        return r;
    }

    // ---- family ----

    static boolean sharesChild(JSONObject a, JSONObject b) {
        JSONArray x = a.getJSONArray("studentIds"), y = b.getJSONArray("studentIds");
        if (x == null || y == null) return false;
        for (Object id : x) if (y.contains(id)) return true;
        return false;
    }

    static String shareUrl(JSONObject u) {
        return "https://www.school-portal.example/SchoolPage/module/invite.html#/?userId=" + u.getString("userId");
    }

    /** FamilyListVo list: the user and the users sharing a child with the user. */
    static JSONArray family(JSONObject me) {
        JSONArray r = new JSONArray();
        for (Object o : list("users")) {
            JSONObject u = (JSONObject) o;
            if (u != me && !sharesChild(u, me)) continue;
            JSONObject v = new JSONObject(true);
            v.put("userId", u.getString("userId"));
            v.put("userPic", u.getString("picAddr"));
            v.put("speakName", u.getString("relation"));
            v.put("phone", u.getString("phone"));
            v.put("isMyself", u == me ? "1" : "0");
            v.put("shareUrl", shareUrl(u));
            v.put("inviteStatus", u.getString("inviteStatus") == null ? "1" : u.getString("inviteStatus"));
            r.add(v);
        }
        return r;
    }

    /** Opens an account (initial password 888888) for a family member, sharing the user's children. */
    static Object invite(Map<String, String> p) {
        JSONObject me = user(p.get("userId"));
        String phone = need(p, "loginName", "请输入手机号"), speak = p.getOrDefault("speakName", "亲属");
        if (find("users", "phone", phone) != null) throw new BackendServer.Fail("1", "该手机号已注册");
        String id = String.valueOf(9000 + list("users").size());
        JSONObject u = new JSONObject(true).fluentPut("userId", id).fluentPut("uid", id).fluentPut("loginname", phone)
                .fluentPut("phone", phone).fluentPut("password", "888888").fluentPut("nickName", speak).fluentPut("type", "2")
                .fluentPut("schoolId", me.getString("schoolId")).fluentPut("relation", speak).fluentPut("inviteStatus", "0")
                .fluentPut("studentIds", new JSONArray(new ArrayList<>(me.getJSONArray("studentIds"))));
        list("users").add(u);
        JSONObject r = new JSONObject(true).fluentPut("userId", id).fluentPut("shareUrl", shareUrl(u))
                .fluentPut("loginName", phone).fluentPut("loginPassword", "888888");
        return ok("邀请成功", r);
    }

    /** Unbinds a family member from the user's children. */
    static Object unbind(Map<String, String> p) {
        JSONObject me = user(p.get("userId")), other = user(p.get("userId2"));
        if (other == me || !sharesChild(me, other)) throw new BackendServer.Fail("1", "该用户不是您的家人");
        other.getJSONArray("studentIds").removeAll(me.getJSONArray("studentIds"));
        return ok("解绑成功", "");
    }

    // ---- points ----

    /** The user's points record (all zero for a user without one). */
    static JSONObject points(JSONObject u) {
        JSONObject r = find("points", "userId", u.getString("userId"));
        if (r == null) list("points").add(r = new JSONObject(true).fluentPut("userId", u.getString("userId")));
        return r;
    }

    /** Points for a share (rule codes 1040-1043, a hosted page shared): each share earns 5 usable points. */
    static Object addIntegral(Map<String, String> p) {
        JSONObject pt = points(user(p.get("uid")));
        need(p, "ruleCode", "积分规则不能为空");
        pt.put("totalCredits", pt.getIntValue("totalCredits") + 5);
        pt.put("useableCredits", pt.getIntValue("useableCredits") + 5);
        return ok("分享成功，获得5积分", "");
    }

    /** InitPointVo: total is the usable points of both kinds. */
    static Object pointInit(JSONObject u) {
        JSONObject pt = points(u), v = new JSONObject(true);
        for (String k : new String[] {"totalCredits", "useableCredits", "freezeCredits", "totalMoneyCredits", "useableMoneyCredits", "freezeMoneyCredits"}) v.put(k, pt.getIntValue(k));
        v.put("total", pt.getIntValue("useableCredits") + pt.getIntValue("useableMoneyCredits"));
        String base = "https://www.school-portal.example/SchoolPage/module/credits.html#/";
        v.put("creditsUrl", base + "?userId=" + u.getString("userId"));
        v.put("luckDrawUrl", base + "luckDraw?userId=" + u.getString("userId"));
        v.put("creditsStrategyUrl", base + "strategy");
        v.put("rewardAnalysisUrl", base + "rewardAnalysis?userId=" + u.getString("userId"));
        return v;
    }

    /** The items of a collection that belong to the user, newest (highest id) first. */
    static List<JSONObject> mine(String name, Map<String, String> p) {
        String userId = user(p.get("userId")).getString("userId");
        List<JSONObject> r = new ArrayList<>();
        for (Object o : list(name)) if (userId.equals(((JSONObject) o).getString("userId"))) r.add((JSONObject) o);
        r.sort((x, y) -> num(y.getString("id"), 0) - num(x.getString("id"), 0));
        return r;
    }

    /** The user's own item "id" of a collection. */
    static JSONObject own(String name, Map<String, String> p) {
        for (JSONObject o : mine(name, p)) if (o.getString("id").equals(p.get("id"))) return o;
        throw new BackendServer.Fail("1", "记录不存在");
    }

    // ---- orders and payment (no payment service can be had: an order stays unpaid) ----

    static Object orderList(Map<String, String> p) {
        String userId = user(p.get("userId")).getString("userId"), status = p.getOrDefault("orderStatus", "");
        List<JSONObject> r = new ArrayList<>();
        for (Object o : list("orders")) {
            JSONObject x = (JSONObject) o;
            if (!userId.equals(x.getString("userId")) || !status.isEmpty() && !status.equals(x.getString("orderStatus"))) continue;
            JSONObject v = new JSONObject(true);
            for (String k : new String[] {"orderId", "title", "num", "totalPrice", "orderStatus", "picUrl"}) v.put(k, x.get(k));
            r.add(0, v);
        }
        return page(r, p);
    }

    /** The user's order by orderId or orderNo (key). */
    static JSONObject order(Map<String, String> p, String key) {
        String userId = user(p.get("userId")).getString("userId");
        String no = need(p, key, "订单号不能为空");
        JSONObject o = find("orders", key, no);
        if (o == null) o = find("diyOrders", key, no); // a reward's order (TeachRoutes.rewardOrder), paid as the others
        if (o == null) o = find("wonderOrders", key, no);
        if (o == null || !userId.equals(o.getString("userId"))) throw new BackendServer.Fail("1", "订单不存在");
        return o;
    }

    /** OrderParticularlVo: orderInfo, orderDetail and aliPayInfo. */
    static Object orderDetail(JSONObject o) {
        JSONObject info = new JSONObject(true), detail = new JSONObject(true), ali = new JSONObject(true);
        for (String k : new String[] {"payMethod", "createTime", "orderNo"}) info.put(k, o.get(k));
        for (String k : new String[] {"orderType", "orderName", "num", "title", "totalPrice"}) detail.put(k, o.get(k));
        ali.put("orderNo", o.get("orderNo"));
        ali.put("subject", o.get("title"));
        ali.put("body", o.get("orderName"));
        ali.put("price", o.get("totalPrice"));
        ali.put("aliPayRenMsgUrl", "https://www.school-portal.example/siservices/aliPay/notify");
        return new JSONObject(true).fluentPut("orderInfo", info).fluentPut("orderDetail", detail).fluentPut("aliPayInfo", ali);
    }

    /** WeiXinPayVo of a prepared WeChat payment for an unpaid order; the order is paid only by WeChat. */
    static Object payWx(Map<String, String> p) {
        JSONObject o = order(p, "orderNo");
        if (!"1".equals(o.getString("orderStatus"))) throw new BackendServer.Fail("1", "该订单无需支付");
        // Unlike WeChat Pay, where prepayid comes from WeChat's unified order call and sign is
        // computed over all the other fields with the merchant's key, this stub builds prepayid
        // from the order number, signs only the order number with StartRoutes.md5 and sends fixed
        // appid and partnerid values; nothing here changes the order, so it keeps orderStatus 1.
        return new JSONObject(true).fluentPut("appid", "wx0000000000000000").fluentPut("partnerid", "1900000000")
                .fluentPut("prepayid", "wx" + o.getString("orderNo")).fluentPut("packages", "Sign=WXPay")
                .fluentPut("noncestr", o.getString("orderNo")).fluentPut("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                .fluentPut("sign", StartRoutes.md5(o.getString("orderNo")));
    }

    // ---- points exchange ----

    static JSONObject goods(String goodsId) {
        JSONObject g = find("goods", "goodsId", goodsId);
        if (g == null) throw new BackendServer.Fail("1", "商品不存在");
        return g;
    }

    /** ExchangeListVo list of the goods within the credits range (either bound may be empty). */
    static Object goodsList(Map<String, String> p) {
        int beg = num(p.get("begCreditsValue"), 0), end = num(p.get("endCreditsValue"), Integer.MAX_VALUE);
        List<JSONObject> r = new ArrayList<>();
        for (Object o : list("goods")) {
            JSONObject g = (JSONObject) o;
            if (g.getIntValue("credits") < beg || g.getIntValue("credits") > end) continue;
            JSONObject v = new JSONObject(true);
            for (String k : new String[] {"goodsId", "goodsName", "imgUrl", "credits", "price", "initPrice"}) v.put(k, g.get(k));
            r.add(v);
        }
        return page(r, p);
    }

    /** An unpaid order of num goods to the user's address; answers its AliPayInfoVo. */
    static Object goodsOrder(Map<String, String> p) {
        JSONObject u = user(p.get("userId")), g = goods(p.get("goodsId"));
        JSONObject a = address(new java.util.HashMap<>(Map.of("userId", u.getString("userId"), "id", need(p, "addressId", "请选择收货地址"))));
        int n = num(p.get("num"), 0);
        if (n < 1 || n > g.getIntValue("num")) throw new BackendServer.Fail("1", "库存不足");
        if (points(u).getIntValue("useableCredits") < n * g.getIntValue("credits")) throw new BackendServer.Fail("1", "积分不足");
        int id = 0;
        for (Object o : list("orders")) id = Math.max(id, num(((JSONObject) o).getString("orderId"), 0));
        String no = "NO" + System.currentTimeMillis() + (id + 1);
        JSONObject o = new JSONObject(true).fluentPut("orderId", String.valueOf(id + 1)).fluentPut("userId", u.getString("userId"))
                .fluentPut("orderNo", no).fluentPut("title", g.getString("goodsName")).fluentPut("orderName", "积分兑换").fluentPut("orderType", "3")
                .fluentPut("num", String.valueOf(n)).fluentPut("totalPrice", String.format("%.2f", n * g.getFloatValue("price") + g.getFloatValue("tranFee")))
                .fluentPut("credits", n * g.getIntValue("credits")).fluentPut("goodsId", g.getString("goodsId")).fluentPut("addressId", a.getString("id"))
                .fluentPut("orderStatus", "1").fluentPut("payMethod", "").fluentPut("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()))
                .fluentPut("picUrl", g.getString("imgUrl"));
        list("orders").add(o);
        return ((JSONObject) orderDetail(o)).get("aliPayInfo");
    }

    /** Settles an order that costs nothing but points: the points are spent and the order is paid. */
    static Object freeOrder(Map<String, String> p) {
        JSONObject o = order(p, "orderNo");
        if (!"1".equals(o.getString("orderStatus"))) throw new BackendServer.Fail("1", "该订单无需支付");
        if (Float.parseFloat(o.getString("totalPrice")) > 0) throw new BackendServer.Fail("1", "该订单需要支付");
        o.put("payMethod", "2");
        if (o.getString("chargeId") != null) {
            o.put("orderStatus", "2");
            return ok("订单支付成功", "");
        }
        JSONObject pt = points(user(o.getString("userId")));
        if (pt.getIntValue("useableCredits") < o.getIntValue("credits")) throw new BackendServer.Fail("1", "积分不足");
        pt.put("useableCredits", pt.getIntValue("useableCredits") - o.getIntValue("credits"));
        o.put("orderStatus", "2");
        JSONObject g = goods(o.getString("goodsId"));
        g.put("num", g.getIntValue("num") - o.getIntValue("num"));
        return ok("兑换成功", "");
    }

    // ---- pay password and transfer to Alipay ----

    /** The fields "userId,authCode,...,payPwd" of encryptData (RSA with the key in assets/rsa_public_key.pem). */
    static String[] decrypt(Map<String, String> p) {
        try (java.io.InputStream in = BackendServer.open("rsa_private_key.b64")) {
            byte[] key = java.util.Base64.getDecoder().decode(new String(in.readAllBytes(), "UTF-8").trim());
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(javax.crypto.Cipher.DECRYPT_MODE, java.security.KeyFactory.getInstance("RSA").generatePrivate(new java.security.spec.PKCS8EncodedKeySpec(key)));
            String[] d = new String(c.doFinal(java.util.Base64.getDecoder().decode(need(p, "encryptData", "数据有误"))), "UTF-8").split(",", -1);
            if (!d[0].equals(p.get("userId"))) throw new BackendServer.Fail("1", "数据有误");
            return d;
        } catch (BackendServer.Fail f) {
            throw f;
        } catch (Exception e) {
            throw new BackendServer.Fail("1", "数据有误");
        }
    }

    /** Decrypts and checks the pay password at index i. */
    static String[] payPwd(Map<String, String> p, int i) {
        String[] d = decrypt(p);
        String pwd = points(user(d[0])).getString("payPwd");
        if (pwd == null || pwd.isEmpty()) throw new BackendServer.Fail("1", "请先设置支付密码");
        if (!pwd.equals(d[i])) throw new BackendServer.Fail("1", "支付密码错误");
        return d;
    }

    /** Sets a new pay password after an SMS code sent to the user's phone. */
    static Object resetPayPwd(Map<String, String> p) {
        String[] d = decrypt(p);
        JSONObject u = user(d[0]);
        smsCode(u.getString("phone"), d[1]);
        if (!d[2].matches("\\d{6}")) throw new BackendServer.Fail("1", "支付密码须为6位数字");
        points(u).put("payPwd", d[2]);
        return ok("支付密码设置成功!", "");
    }

    static final int WITHDRAW_MIN = 100, WITHDRAW_MAX = 5000, WITHDRAW_MONTH = 3;

    static int transfersThisMonth(JSONObject u) {
        String month = new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date());
        int n = 0;
        for (Object o : list("transfers")) {
            JSONObject t = (JSONObject) o;
            if (u.getString("userId").equals(t.getString("userId")) && "0".equals(t.getString("type")) && t.getString("dateTime").startsWith(month)) n++;
        }
        return n;
    }

    /** TransferInitVo. */
    static Object transferInit(Map<String, String> p) {
        JSONObject u = user(p.get("userId")), pt = points(u);
        JSONArray his = new JSONArray();
        for (JSONObject a : mine("aliAccounts", p)) his.add(new JSONObject(true).fluentPut("id", a.get("id")).fluentPut("account", a.get("account")).fluentPut("trueName", a.get("trueName")));
        return new JSONObject(true).fluentPut("isSettingPayPwd", pt.getString("payPwd") == null || pt.getString("payPwd").isEmpty() ? "0" : "1")
                .fluentPut("moneyCredits", String.valueOf(pt.getIntValue("useableMoneyCredits"))).fluentPut("freezeMoneyCredits", String.valueOf(pt.getIntValue("freezeMoneyCredits")))
                .fluentPut("withdrawMinCash", String.valueOf(WITHDRAW_MIN)).fluentPut("withdrawMaxCash", String.valueOf(WITHDRAW_MAX))
                .fluentPut("withdrawMonthTime", String.valueOf(WITHDRAW_MONTH)).fluentPut("remainMonthTime", String.valueOf(Math.max(0, WITHDRAW_MONTH - transfersThisMonth(u))))
                .fluentPut("aliAccountHis", his);
    }

    /** A withdrawal request: the points are frozen until it is handled (no payment service pays it out here). */
    static Object transferAli(Map<String, String> p) {
        String[] d = payPwd(p, 2);
        JSONObject u = user(d[0]), pt = points(u);
        smsCode(u.getString("phone"), d[1]);
        int v = num(p.get("moneyCredits"), 0);
        if (v < WITHDRAW_MIN || v > WITHDRAW_MAX) throw new BackendServer.Fail("1", "提现积分不在范围内");
        if (v > pt.getIntValue("useableMoneyCredits")) throw new BackendServer.Fail("1", "可提现积分不足");
        if (transfersThisMonth(u) >= WITHDRAW_MONTH) throw new BackendServer.Fail("1", "本月提现次数已达到上限!");
        String account = need(p, "account", "请输入支付宝账号!"), name = need(p, "trueName", "请输入真实姓名!");
        pt.put("useableMoneyCredits", pt.getIntValue("useableMoneyCredits") - v);
        pt.put("freezeMoneyCredits", pt.getIntValue("freezeMoneyCredits") + v);
        int id = 0;
        for (Object o : list("transfers")) id = Math.max(id, num(((JSONObject) o).getString("id"), 0));
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        list("transfers").add(new JSONObject(true).fluentPut("id", String.valueOf(id + 1)).fluentPut("userId", u.getString("userId"))
                .fluentPut("title", "提现到支付宝").fluentPut("moneyCredits", String.valueOf(v)).fluentPut("dateTime", now)
                .fluentPut("remainMoneyCredits", String.valueOf(pt.getIntValue("useableMoneyCredits"))).fluentPut("transferStatus", "0")
                .fluentPut("type", "0").fluentPut("outBizNo", "T" + System.currentTimeMillis()).fluentPut("transferType", "0")
                .fluentPut("account", account).fluentPut("trueName", name));
        boolean known = false;
        for (JSONObject a : mine("aliAccounts", p)) known |= account.equals(a.getString("account"));
        if (!known) {
            id = 0;
            for (Object o : list("aliAccounts")) id = Math.max(id, num(((JSONObject) o).getString("id"), 0));
            list("aliAccounts").add(new JSONObject(true).fluentPut("id", String.valueOf(id + 1)).fluentPut("userId", u.getString("userId")).fluentPut("account", account).fluentPut("trueName", name));
        }
        return ok("提现申请已提交", "");
    }

    // ---- rewards (points the user's works earned) ----

    /** {totalPoint, dateStr, result: RewardListVo page} of the user's rewards of a type, year or year-month (newest first). */
    static Object rewardList(Map<String, String> p) {
        String type = p.getOrDefault("type", ""), year = p.getOrDefault("year", ""), ym = p.getOrDefault("yearMonth", "");
        List<JSONObject> r = new ArrayList<>();
        Map<String, Integer> months = new java.util.HashMap<>();
        int total = 0;
        for (JSONObject x : mine("rewards", p)) {
            String d = x.getString("rewardDate");
            if (!type.isEmpty() && !type.equals(x.getString("type")) || !d.startsWith(ym) || !d.startsWith(year)) continue;
            JSONObject v = new JSONObject(true);
            v.put("id", x.getIntValue("id"));
            v.put("type", x.getIntValue("type"));
            v.put("title", x.getString("title"));
            v.put("point", x.getIntValue("point"));
            v.put("dateTime", d);
            v.put("month", String.valueOf(Integer.parseInt(d.substring(5, 7))));
            months.merge(d.substring(0, 7), x.getIntValue("point"), Integer::sum);
            total += x.getIntValue("point");
            r.add(v);
        }
        for (JSONObject v : r) v.put("total", months.get(v.getString("dateTime").substring(0, 7)));
        String dateStr = !ym.isEmpty() ? ym : !year.isEmpty() ? year : "全部";
        return new JSONObject(true).fluentPut("totalPoint", String.valueOf(total)).fluentPut("dateStr", dateStr).fluentPut("result", page(r, p));
    }

    // ---- charges (paid services of the school, paid per student) ----

    static JSONObject charge(String id) {
        JSONObject c = find("charges", "id", id);
        if (c == null) throw new BackendServer.Fail("1", "收费项目不存在");
        return c;
    }

    static boolean chargePaid(JSONObject c, String studentId) {
        for (Object o : list("orders")) {
            JSONObject x = (JSONObject) o;
            if (c.getString("id").equals(x.getString("chargeId")) && studentId.equals(x.getString("studentId")) && "2".equals(x.getString("orderStatus"))) return true;
        }
        return false;
    }

    /** ChargeParentDetailVo of a charge for one of the user's children. */
    static JSONObject chargeDetail(JSONObject c, String studentId, JSONObject u) {
        if (u.getJSONArray("studentIds") == null || !u.getJSONArray("studentIds").contains(studentId) || !c.getJSONArray("studentIds").contains(studentId)) throw new BackendServer.Fail("1", "收费项目不存在");
        JSONObject v = new JSONObject(true);
        for (String k : new String[] {"objDesc", "doingStatus", "title", "desc", "begChargeDate", "endChargeDate", "begUseDate", "endUseDate", "pubDate", "funcList", "price", "itemUrl", "isFree"}) v.put(k, c.get(k));
        v.put("goodsId", c.getString("id"));
        v.put("studentId", studentId);
        v.put("chargeStatus", chargePaid(c, studentId) ? "2" : "1");
        return v;
    }

    /** ChargeVo of a charge for a child (id "chargeId_studentId"), with its detail. */
    static JSONObject chargeVo(JSONObject c, String studentId, JSONObject u) {
        JSONObject d = chargeDetail(c, studentId, u), v = new JSONObject(true);
        v.put("id", c.getString("id") + "_" + studentId);
        for (String k : new String[] {"title", "objDesc", "pubDate", "doingStatus", "chargeStatus"}) v.put(k, d.get(k));
        v.put("url", c.get("itemUrl"));
        v.put("detail", d);
        return v;
    }

    /** A parent's charges, one per child it applies to, of a doingStatus ("" all). */
    static Object chargeList(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        String doing = p.getOrDefault("doingStatus", "");
        List<JSONObject> r = new ArrayList<>();
        for (Object o : list("charges")) {
            JSONObject c = (JSONObject) o;
            if (!doing.isEmpty() && !doing.equals(c.getString("doingStatus")) || u.getJSONArray("studentIds") == null) continue;
            for (Object s : u.getJSONArray("studentIds")) if (c.getJSONArray("studentIds").contains(s)) r.add(chargeVo(c, (String) s, u));
        }
        return page(r, p);
    }

    /** A teacher's or headmaster's view: the school's charges with the rate paid/all. */
    static Object otherChargeList(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        String doing = p.getOrDefault("doingStatus", "");
        List<JSONObject> r = new ArrayList<>();
        for (Object o : list("charges")) {
            JSONObject c = (JSONObject) o;
            if (!c.getString("schoolId").equals(u.getString("schoolId")) || !doing.isEmpty() && !doing.equals(c.getString("doingStatus"))) continue;
            int paid = 0;
            for (Object s : c.getJSONArray("studentIds")) if (chargePaid(c, (String) s)) paid++;
            JSONObject v = new JSONObject(true);
            for (String k : new String[] {"id", "title", "objDesc", "pubDate", "doingStatus"}) v.put(k, c.get(k));
            v.put("url", c.get("itemUrl"));
            v.put("rate", paid + "/" + c.getJSONArray("studentIds").size());
            r.add(v);
        }
        return page(r, p);
    }

    /** The charges of a function code for the child(ren) (comma-joined ids). */
    static Object chargeDetailList(Map<String, String> p) {
        JSONObject u = user(p.get("userId"));
        JSONArray r = new JSONArray();
        for (String s : p.getOrDefault("studentId", "").split(","))
            for (Object o : list("charges")) {
                JSONObject c = (JSONObject) o;
                if (c.getString("code").equals(p.get("code")) && c.getJSONArray("studentIds").contains(s)) r.add(chargeVo(c, s, u));
            }
        return r.isEmpty() ? ok("该学校暂未开通任何套餐服务", "") : r;
    }

    /** An unpaid order of a charge for a child; answers its ChargeOrderVo. */
    static Object chargeOrder(Map<String, String> p) {
        JSONObject u = user(p.get("userId")), c = charge(need(p, "goodsId", "请选择收费项目"));
        String studentId = need(p, "studentId", "请选择学生");
        JSONObject d = chargeDetail(c, studentId, u);
        if ("2".equals(d.getString("chargeStatus"))) throw new BackendServer.Fail("1", "已缴费");
        if (!"1".equals(d.getString("doingStatus"))) throw new BackendServer.Fail("1", "不在缴费时间内");
        int id = 0;
        for (Object o : list("orders")) id = Math.max(id, num(((JSONObject) o).getString("orderId"), 0));
        JSONObject o = new JSONObject(true).fluentPut("orderId", String.valueOf(id + 1)).fluentPut("userId", u.getString("userId"))
                .fluentPut("orderNo", "NO" + System.currentTimeMillis() + (id + 1)).fluentPut("title", c.getString("title")).fluentPut("orderName", c.getString("objDesc"))
                .fluentPut("orderType", "4").fluentPut("num", "1").fluentPut("totalPrice", c.getString("price")).fluentPut("chargeId", c.getString("id"))
                .fluentPut("studentId", studentId).fluentPut("orderStatus", "1").fluentPut("payMethod", "")
                .fluentPut("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())).fluentPut("picUrl", "");
        list("orders").add(o);
        return ((JSONObject) orderDetail(o)).get("aliPayInfo");
    }

    // ---- the user's posts ----

    /** NewestArticleVo list of the user's own posts in every circle, newest first. */
    static Object myArticles(Map<String, String> p) {
        String userId = user(p.get("userId")).getString("userId");
        List<JSONObject> r = new ArrayList<>();
        for (Object c : list("circles"))
            for (Object a : StartRoutes.articles((JSONObject) c, userId)) if (userId.equals(((JSONObject) a).getString("userId"))) r.add((JSONObject) a);
        r.sort((x, y) -> Integer.compare(num(y.getString("articleId"), 0), num(x.getString("articleId"), 0)));
        return page(r, p);
    }

    /** PaintDetailVo of a book the user read aloud: the book's pages with the user's own recording. */
    static Object ownPaintDetail(Map<String, String> p) {
        String userId = user(p.get("userId")).getString("userId");
        JSONObject own = find("ownPaints", "id", need(p, "paintId", "参数错误"));
        if (own == null || !userId.equals(own.getString("userId"))) throw new BackendServer.Fail("1", "作品不存在");
        JSONObject r = (JSONObject) TeachRoutes.paintDetail(new java.util.HashMap<>(Map.of("paintId", own.getString("sourceId"))));
        r.put("id", own.getString("id"));
        if (own.getString("audioUrl") != null) r.put("audioUrl", own.getString("audioUrl"));
        return r;
    }

    // ---- attendance cards and photos of a child and its parents ----

    /** The student (userType "0") or parent user "id" whose photo or card is set; a student must be the user's own child. */
    static JSONObject cardHolder(String userId, String type, String id, String studentId) {
        JSONObject u = user(userId);
        if (u.getJSONArray("studentIds") == null || !u.getJSONArray("studentIds").contains(studentId)) throw new BackendServer.Fail("1", "无家庭信息");
        JSONObject h = "0".equals(type) ? find("students", "sid", studentId) : user(id);
        if (!"0".equals(type) && (h.getJSONArray("studentIds") == null || !h.getJSONArray("studentIds").contains(studentId))) throw new BackendServer.Fail("1", "无家庭信息");
        return h;
    }

    static Object upImgUrl(Map<String, String> p) {
        String url = need(p, "url", "照片不能为空");
        if ("0".equals(p.get("userType"))) find("students", "sid", need(p, "id", "参数错误")).put("picUrl", url);
        else user(p.get("id")).put("picAddr", url);
        return ok("修改成功", "");
    }

    /** Adds a card number to a child's (cardType 0) or parent's (2) comma-separated cards. */
    static Object bindingCard(Map<String, String> p) {
        String card = need(p, "cardNo", "请输入正确的卡号");
        for (String name : new String[] {"students", "users"})
            for (Object o : list(name)) if (java.util.Arrays.asList(String.valueOf(((JSONObject) o).get("cardNo")).split(",")).contains(card)) throw new BackendServer.Fail("1", "该卡号已被绑定");
        JSONObject h = cardHolder(p.get("userId"), "0".equals(p.get("cardType")) ? "0" : "2", p.get("objId"), need(p, "studentId", "参数错误"));
        String old = h.getString("cardNo");
        h.put("cardNo", old == null || old.isEmpty() ? card : old + "," + card);
        return ok("绑定成功", "");
    }
}
