// Stand-in for the app's own API server: paying a service order (its to-door fee, then the order
// with a coupon or none) or another area's order (a shop order) from the wallet with the payment
// password; WeChat Pay and Alipay get their parameters but nothing is paid through them.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.UUID;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.ok;
import static stubserver.HomeArea.str;

/**
 * The wallet is Store.balances, the payment password Store.cashPasswords; each payment or refund
 * writes a bill (Store.bills). The pay modes are the seed's "payModes". Coupons are Store.rolls: a
 * "1" coupon takes its ratio ("8.5折") of the amount, a "2" coupon takes off deductAmount; a service
 * order takes coupons of scope "0" (all) or "1" (service) within their dates, used up when paid.
 * The orders of another transactionType are paid through the Payable its area puts in
 * Store.payables (e.g. "storeOrder", ShopOrderArea); the Payable marks them paid and writes the bill.
 */
public class PayArea {
    static final String WALLET = "wallet";

    /** The orders of one transactionType, as the pay endpoints see them. */
    public interface Payable {
        /** The amount the user still has to pay for the order, or null when there is none to pay. */
        BigDecimal due(Store store, String userId, String orderId);

        /** Marks the order paid with the amount taken, by the named pay mode, and writes its bill. */
        void paid(ApiServer server, String userId, String orderId, BigDecimal amount, String mode);
    }

    public void register(ApiServer s) {
        s.routeUser("/api/pay/modeList", this::modeList);
        s.routeUser("/api/pay/orderPay", this::orderPay);
        s.routeUser("/api/pay/payParams", this::payParams);
        s.routeUser("/api/pay/getSysUserRollForUse", this::rollsForUse);
    }

    /**
     * PayParam {"orderId", "transactionType" (visitFee, else order), "isUseRoll", "userRollId"} ->
     * {waitPayMoney, totalAccount, userRollMax (the coupon asked for, else the one taking off most),
     * payModeList}.
     */
    private Object modeList(ApiServer.Req req) {
        if (req.store.payables.containsKey(type(req))) {
            return payable(req, "modeList");
        }
        JsonObject o = HomeArea.order(req);
        String type = type(req);
        String refused = refusal(o, type);
        if (refused != null) {
            return fail("1", refused);
        }
        JsonArray modes = new JsonArray();
        for (JsonElement e : req.store.seedList("payModes")) {
            JsonObject mode = e.getAsJsonObject().deepCopy();
            if (str(mode, "payChannel").equals(WALLET)) {
                mode.addProperty("walletTotal", money(req.store.balanceOf(req.userId())));
            }
            modes.add(mode);
        }
        BigDecimal total = due(o, type);
        JsonObject roll = type.equals("order") && req.param("isUseRoll").equals("1")
                ? roll(req.store, req.userId(), req.param("userRollId"), total) : null;
        JsonObject data = new JsonObject();
        data.addProperty("waitPayMoney", money(total.subtract(deduction(roll, total))));
        data.addProperty("totalAccount", money(total));
        if (roll != null) {
            JsonObject max = new JsonObject();
            max.addProperty("id", str(roll, "id"));
            max.addProperty("rollName", str(roll, "rollName"));
            data.add("userRollMax", max);
        }
        data.add("payModeList", modes);
        return ok(data);
    }

    /**
     * {"modeId", "orderId", "payPassward", "transactionType", "userRollId"} -> pays from the wallet:
     * checks the payment password (none is asked for a zero amount), moves the amount less the
     * coupon out of the balance, marks it paid, uses the coupon up and writes a bill.
     */
    private Object orderPay(ApiServer.Req req) {
        if (req.store.payables.containsKey(type(req))) {
            return payable(req, "orderPay");
        }
        Store store = req.store;
        JsonObject o = HomeArea.order(req);
        String type = type(req);
        String refused = refusal(o, type);
        if (refused != null) {
            return fail("1", refused);
        }
        JsonObject mode = store.seedFind("payModes", "id", req.param("modeId"));
        if (mode == null) {
            return fail("1", "请选择支付方式");
        }
        if (!str(mode, "payChannel").equals(WALLET)) {
            return fail("1", "请在" + str(mode, "name") + "中完成支付");
        }
        BigDecimal total = due(o, type);
        JsonObject roll = null;
        if (type.equals("order") && !req.param("userRollId").isEmpty()) {
            roll = roll(store, req.userId(), req.param("userRollId"), total);
            if (roll == null) {
                return fail("1", "该优惠券不可用");
            }
        }
        BigDecimal amount = total.subtract(deduction(roll, total));
        if (amount.signum() > 0) {
            String refusedDebit = debit(req, amount);
            if (refusedDebit != null) {
                return refusedDebit;
            }
            bill(store, o, "2", type.equals("order") ? "orderpay" : "visitFee",
                    (type.equals("order") ? "服务费-" : "上门费-") + str(o, "categoryName"), amount, str(mode, "name"));
        }
        if (type.equals("visitFee")) {
            o.addProperty("visitPayStatus", "1");
            o.addProperty("visitPayTime", Store.time(new Date()));
            o.addProperty("visitFeeModeName", str(mode, "name"));
            return ok(null);
        }
        o.addProperty("status", "0601");
        o.addProperty("actualMoney", money(amount));
        o.addProperty("modeName", str(mode, "name"));
        if (roll != null) {
            JsonObject item = new JsonObject();
            item.addProperty("rollName", str(roll, "rollName"));
            item.addProperty("rollMoney", money(deduction(roll, total)));
            o.add("userRollItem", item);
            store.rollsOf(req.userId()).remove(roll);
        }
        return ok(null);
    }

    /**
     * {"modeId", "orderId", "transactionType", "userRollId"} -> the parameters the WeChat or Alipay
     * client pays with. Nothing is paid here: the order stays unpaid.
     */
    private Object payParams(ApiServer.Req req) {
        if (req.store.payables.containsKey(type(req))) {
            return payable(req, "payParams");
        }
        JsonObject o = HomeArea.order(req);
        String type = type(req);
        String refused = refusal(o, type);
        if (refused != null) {
            return fail("1", refused);
        }
        JsonObject mode = req.store.seedFind("payModes", "id", req.param("modeId"));
        if (mode == null || str(mode, "payChannel").equals(WALLET)) {
            return fail("1", "请选择微信或支付宝支付");
        }
        BigDecimal total = due(o, type);
        JsonObject roll = type.equals("order") && !req.param("userRollId").isEmpty()
                ? roll(req.store, req.userId(), req.param("userRollId"), total) : null;
        String amount = money(total.subtract(deduction(roll, total)));
        String tradeNo = str(o, "orderNo") + req.store.newId();
        if (str(mode, "payChannel").equals("weixin")) {
            JsonObject data = new JsonObject();
            data.addProperty("partnerid", "1900000109");
            data.addProperty("prepayid", "wx" + tradeNo);
            data.addProperty("package", "Sign=WXPay");
            data.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.addProperty("sign", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            return ok(data);
        }
        return ok("app_id=2021000000000000&method=alipay.trade.app.pay&biz_content={\"out_trade_no\":\"" + tradeNo
                + "\",\"total_amount\":\"" + amount + "\",\"subject\":\"" + str(o, "categoryName") + "\"}");
    }

    /**
     * The three endpoints for a Payable's order (no coupons): its pay modes and amount; payment
     * from the wallet with the payment password; the outside channels' parameters (nothing paid).
     */
    private Object payable(ApiServer.Req req, String endpoint) {
        Store store = req.store;
        Payable payable = store.payables.get(type(req));
        String orderId = req.param("orderId");
        BigDecimal amount = payable.due(store, req.userId(), orderId);
        if (amount == null) {
            return fail("1", "订单当前无需支付");
        }
        JsonObject mode = store.seedFind("payModes", "id", req.param("modeId"));
        if (endpoint.equals("modeList")) {
            JsonArray modes = new JsonArray();
            for (JsonElement e : store.seedList("payModes")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                m.addProperty("walletTotal", str(m, "payChannel").equals(WALLET) ? money(store.balanceOf(req.userId())) : "");
                modes.add(m);
            }
            JsonObject data = new JsonObject();
            data.addProperty("waitPayMoney", money(amount));
            data.addProperty("totalAccount", money(amount));
            data.add("payModeList", modes);
            return ok(data);
        }
        if (mode == null) {
            return fail("1", "请选择支付方式");
        }
        if (endpoint.equals("payParams")) {
            if (str(mode, "payChannel").equals(WALLET)) {
                return fail("1", "请选择微信或支付宝支付");
            }
            String tradeNo = orderId + store.newId();
            if (str(mode, "payChannel").equals("weixin")) {
                JsonObject data = new JsonObject();
                data.addProperty("partnerid", "1900000109");
                data.addProperty("prepayid", "wx" + tradeNo);
                data.addProperty("package", "Sign=WXPay");
                data.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
                data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                data.addProperty("sign", UUID.randomUUID().toString().replace("-", "").toUpperCase());
                return ok(data);
            }
            return ok("app_id=2021000000000000&method=alipay.trade.app.pay&biz_content={\"out_trade_no\":\"" + tradeNo
                    + "\",\"total_amount\":\"" + money(amount) + "\"}");
        }
        if (!str(mode, "payChannel").equals(WALLET)) {
            return fail("1", "请在" + str(mode, "name") + "中完成支付");
        }
        if (amount.signum() > 0) {
            String refusedDebit = debit(req, amount);
            if (refusedDebit != null) {
                return refusedDebit;
            }
        }
        payable.paid(req.server, req.userId(), orderId, amount, str(mode, "name"));
        return ok(null);
    }

    /** ?orderId=&useScope= -> the user's coupons this order can take. */
    private Object rollsForUse(ApiServer.Req req) {
        JsonObject o = HomeArea.order(req);
        if (o == null) {
            return fail("1", "订单不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonObject roll : req.store.rollsOf(req.userId())) {
            if (usable(roll)) {
                list.add(roll);
            }
        }
        return ok(list);
    }

    /** The usable coupon of that id, or (no id) the usable one taking off most; null when none. */
    private static JsonObject roll(Store store, String userId, String rollId, BigDecimal total) {
        JsonObject best = null;
        for (JsonObject roll : store.rollsOf(userId)) {
            if (usable(roll) && (rollId.isEmpty() ? best == null || deduction(roll, total).compareTo(deduction(best, total)) > 0
                    : str(roll, "id").equals(rollId))) {
                best = roll;
            }
        }
        return best;
    }

    private static boolean usable(JsonObject roll) {
        String now = Store.time(new Date());
        return (str(roll, "useScope").equals("0") || str(roll, "useScope").equals("1"))
                && str(roll, "startTime").compareTo(now) <= 0 && now.compareTo(str(roll, "endTime")) <= 0;
    }

    /** What the coupon takes off the amount. */
    private static BigDecimal deduction(JsonObject roll, BigDecimal total) {
        if (roll == null) {
            return BigDecimal.ZERO;
        }
        if (str(roll, "rollType").equals("1")) {
            String ratio = str(roll, "saleRatioStr").replace("折", "");
            return total.subtract(total.multiply(new BigDecimal(ratio)).divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP));
        }
        return total.min(new BigDecimal(str(roll, "deductAmount")));
    }

    /** A paid to-door fee goes back to the wallet it came from. */
    static void refundVisitFee(Store store, JsonObject o) {
        JsonObject wallet = store.seedFind("payModes", "payChannel", WALLET);
        if (str(o, "visitPayStatus").equals("1") && str(o, "visitFeeModeName").equals(str(wallet, "name"))) {
            BigDecimal fee = new BigDecimal(str(o, "visitFee"));
            String userId = str(o, "_userId");
            store.balances.put(userId, store.balanceOf(userId).add(fee));
            bill(store, o, "1", "visitFeeBack", "上门费退款-" + str(o, "categoryName"), fee, str(wallet, "name"));
        }
    }

    /** What is paid: "visitFee", or "order" (also when the app leaves it out). */
    private static String type(ApiServer.Req req) {
        return req.param("transactionType").isEmpty() ? "order" : req.param("transactionType");
    }

    /** Why the order can't be paid now, or null. */
    private static String refusal(JsonObject o, String type) {
        if (o == null) {
            return "订单不存在";
        }
        if (type.equals("visitFee")) {
            return str(o, "visitPayStatus").equals("0") ? null : "上门费已支付";
        }
        if (type.equals("order")) {
            return str(o, "status").equals("0501") ? null : "订单当前无需支付";
        }
        return "不支持的支付类型";
    }

    /** The to-door fee, or the order's amount (its fixed price or its bill). */
    private static BigDecimal due(JsonObject o, String type) {
        return new BigDecimal(type.equals("visitFee") ? str(o, "visitFee")
                : str(o, "priceType").equals("1") ? str(o, "priceMoney") : str(o, "totalPrice"));
    }

    /**
     * Takes a wallet payment out of the user's balance once the payment password matches;
     * null when paid, else the refusal to answer.
     */
    private static String debit(ApiServer.Req req, BigDecimal amount) {
        Store store = req.store;
        String password = store.cashPasswords.get(req.userId());
        if (password == null) {
            return fail("1", "请先设置支付密码");
        }
        if (!password.equals(req.param("payPassward"))) {
            return fail("1", "支付密码错误，请重新输入");
        }
        if (store.balanceOf(req.userId()).compareTo(amount) < 0) {
            return fail("1", "余额不足");
        }
        store.balances.put(req.userId(), store.balanceOf(req.userId()).subtract(amount));
        return null;
    }

    /** A bill of the order's user (operationType "1" in, "2" out), kept with the wallet's bills. */
    static void bill(Store store, JsonObject o, String operationType, String transactionType, String name,
                     BigDecimal amount, String modeName) {
        JsonObject bill = WalletArea.addBill(store, str(o, "_userId"), name, transactionType, operationType, amount, str(o, "id"));
        bill.addProperty("remark", str(o, "orderNo"));
        bill.addProperty("modeName", modeName);
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
