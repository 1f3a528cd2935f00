// Stand-in for the app's own API server: paying a service order's to-door fee or another order
// (a Payable's, e.g. a shop order) from the wallet with the payment password, and the pay modes.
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
 * writes a bill (Store.bills). The pay modes are the seed's "payModes". The orders of another
 * transactionType are paid through the Payable its area puts in Store.payables (the Payable marks
 * the order paid and writes the bill). WeChat and Alipay are plain stand-ins: payParams answers the
 * parameters their SDKs are given, and nothing is paid.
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
    }

    /** PayParam {"orderId", "transactionType": "visitFee"} -> {waitPayMoney, totalAccount, payModeList}. */
    private Object modeList(ApiServer.Req req) {
        String type = req.param("transactionType");
        Payable payable = req.store.payables.get(type);
        JsonObject o = payable != null ? null : HomeArea.order(req);
        BigDecimal owed = payable == null ? null : payable.due(req.store, req.userId(), req.param("orderId"));
        String refused = payable == null ? refusal(o, type) : owed == null ? "订单不存在或无需支付" : null;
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
        JsonObject data = new JsonObject();
        data.addProperty("waitPayMoney", money(payable == null ? due(o, type) : owed));
        data.addProperty("totalAccount", money(payable == null ? due(o, type) : owed));
        data.addProperty("userRollMax", "0");
        data.add("payModeList", modes);
        return ok(data);
    }

    /**
     * {"modeId", "orderId", "payPassward", "transactionType"} -> pays from the wallet: checks the
     * payment password (none is asked for a zero amount), moves the amount out of the balance,
     * marks it paid and writes a bill.
     */
    private Object orderPay(ApiServer.Req req) {
        Store store = req.store;
        String type = req.param("transactionType");
        Payable payable = store.payables.get(type);
        JsonObject o = payable != null ? null : HomeArea.order(req);
        BigDecimal owed = payable == null ? null : payable.due(store, req.userId(), req.param("orderId"));
        String refused = payable == null ? refusal(o, type) : owed == null ? "订单不存在或无需支付" : null;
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
        BigDecimal amount = payable == null ? due(o, type) : owed;
        if (amount.signum() > 0) {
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
            if (payable == null) {
                bill(store, o, "2", "visitFee", "上门费-" + str(o, "categoryName"), amount, str(mode, "name"));
            }
        }
        if (payable != null) {
            payable.paid(req.server, req.userId(), req.param("orderId"), amount, str(mode, "name"));
            return ok(null);
        }
        o.addProperty("visitPayStatus", "1");
        o.addProperty("visitPayTime", Store.time(new Date()));
        o.addProperty("visitFeeModeName", str(mode, "name"));
        return ok(null);
    }

    /** {modeId, orderId, transactionType} -> the outside channel's parameters; nothing is paid. */
    private Object payParams(ApiServer.Req req) {
        Payable payable = req.store.payables.get(req.param("transactionType"));
        JsonObject mode = req.store.seedFind("payModes", "id", req.param("modeId"));
        if (payable == null || payable.due(req.store, req.userId(), req.param("orderId")) == null) {
            return fail("1", "订单不存在或无需支付");
        }
        if (mode == null || str(mode, "payChannel").equals(WALLET)) {
            return fail("1", "请选择支付方式");
        }
        String nonce = UUID.randomUUID().toString().replace("-", "");
        if (str(mode, "payChannel").equals("alipay")) {
            return ok("app_id=stub&biz_content=" + req.param("orderId") + "&nonce=" + nonce);
        }
        JsonObject wx = new JsonObject();
        wx.addProperty("partnerid", "stub");
        wx.addProperty("prepayid", "wx" + nonce);
        wx.addProperty("package", "Sign=WXPay");
        wx.addProperty("noncestr", nonce);
        wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        wx.addProperty("sign", nonce.toUpperCase());
        return ok(ApiServer.GSON.toJson(wx));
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

    /** Why the order can't be paid now, or null. */
    private static String refusal(JsonObject o, String type) {
        if (o == null) {
            return "订单不存在";
        }
        if (!type.equals("visitFee")) {
            return "不支持的支付类型";
        }
        return str(o, "visitPayStatus").equals("0") ? null : "上门费已支付";
    }

    private static BigDecimal due(JsonObject o, String type) {
        return new BigDecimal(str(o, "visitFee"));
    }

    /** A bill of the order's user (operationType "1" in, "2" out), newest first. */
    static void bill(Store store, JsonObject o, String operationType, String transactionType, String name,
                     BigDecimal amount, String modeName) {
        JsonObject bill = new JsonObject();
        String id = store.newId();
        bill.addProperty("id", id);
        bill.addProperty("name", name);
        bill.addProperty("createDate", Store.time(new Date()));
        bill.addProperty("operationType", operationType);
        bill.addProperty("moneyTotal", money(amount));
        bill.addProperty("transactionType", transactionType);
        bill.addProperty("detailNo", "D" + str(o, "orderNo") + id);
        bill.addProperty("remark", str(o, "orderNo"));
        bill.addProperty("objectId", str(o, "id"));
        bill.addProperty("modeName", modeName);
        store.billsOf(str(o, "_userId")).add(0, bill);
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
