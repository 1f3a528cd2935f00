// Stand-in for the app's own API server: paying an order (pay modes, balance payment, the
// parameters of the outside channels).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.UUID;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.ok;

/**
 * The orders of each "transactionType" are paid through the Payable the area owning them puts in
 * Store.payables. Balance payment ("wallet") is real: it checks the payment password of
 * Store.cashPasswords, takes the amount from Store.balances and hands the order on as paid (the
 * Payable writes the bill). WeChat and Alipay are plain stand-ins: payParams answers the
 * parameters their SDKs are given, and nothing is paid.
 */
public class PayArea {
    /** The orders of one transactionType, as the pay endpoints see them. */
    public interface Payable {
        /** The amount the user still has to pay for the order, or null when there is none to pay. */
        BigDecimal due(Store store, String userId, String orderId);

        /** Marks the order paid with the amount taken, by the named pay mode, and writes its bill. */
        void paid(ApiServer server, String userId, String orderId, BigDecimal amount, String mode);
    }

    private static final String[][] MODES = {{"1", "余额支付", "wallet"}, {"2", "微信支付", "weixin"}, {"3", "支付宝支付", "alipay"}};

    public void register(ApiServer server) {
        server.routeUser("/api/pay/modeList", this::modes);
        server.routeUser("/api/pay/payParams", this::params);
        server.routeUser("/api/pay/orderPay", this::pay);
    }

    /** {transactionType, orderId} -> {waitPayMoney, totalAccount, userRollMax, payModeList}. */
    private Object modes(ApiServer.Req req) {
        BigDecimal due = due(req);
        if (due == null) {
            return fail("1", "订单不存在或无需支付");
        }
        JsonArray list = new JsonArray();
        for (String[] m : MODES) {
            JsonObject mode = new JsonObject();
            mode.addProperty("id", m[0]);
            mode.addProperty("name", m[1]);
            mode.addProperty("payChannel", m[2]);
            mode.addProperty("walletTotal", m[2].equals("wallet") ? money(req.store.balances.getOrDefault(req.userId(), BigDecimal.ZERO)) : "");
            list.add(mode);
        }
        JsonObject data = new JsonObject();
        data.addProperty("waitPayMoney", money(due));
        data.addProperty("totalAccount", money(due));
        data.addProperty("userRollMax", "0");
        data.add("payModeList", list);
        return ok(data);
    }

    /** {modeId, orderId, transactionType} -> the outside channel's parameters; nothing is paid. */
    private Object params(ApiServer.Req req) {
        if (due(req) == null) {
            return fail("1", "订单不存在或无需支付");
        }
        String nonce = UUID.randomUUID().toString().replace("-", "");
        if ("2".equals(req.param("modeId"))) {
            JsonObject wx = new JsonObject();
            wx.addProperty("partnerid", "stub");
            wx.addProperty("prepayid", "wx" + nonce);
            wx.addProperty("package", "Sign=WXPay");
            wx.addProperty("noncestr", nonce);
            wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.addProperty("sign", nonce.toUpperCase());
            return ok(ApiServer.GSON.toJson(wx));
        }
        if ("3".equals(req.param("modeId"))) {
            return ok("app_id=stub&biz_content=" + req.param("orderId") + "&nonce=" + nonce);
        }
        return fail("1", "请选择支付方式");
    }

    /** {modeId "1", orderId, payPassward, transactionType} -> pays the order from the balance. */
    private Object pay(ApiServer.Req req) {
        BigDecimal due = due(req);
        if (due == null) {
            return fail("1", "订单不存在或无需支付");
        }
        if (!"1".equals(req.param("modeId"))) {
            return fail("1", "请选择支付方式");
        }
        String userId = req.userId();
        String password = req.store.cashPasswords.get(userId);
        if (due.signum() > 0 && password == null) {
            return fail("1", "您还没有设置支付密码");
        }
        if (due.signum() > 0 && !password.equals(req.param("payPassward"))) {
            return fail("1", "支付密码错误，请重新输入");
        }
        BigDecimal balance = req.store.balances.getOrDefault(userId, BigDecimal.ZERO);
        if (balance.compareTo(due) < 0) {
            return fail("1", "余额不足");
        }
        req.store.balances.put(userId, balance.subtract(due));
        req.store.payables.get(req.param("transactionType")).paid(req.server, userId, req.param("orderId"), due, MODES[0][1]);
        return ok(null);
    }

    private static BigDecimal due(ApiServer.Req req) {
        Payable payable = req.store.payables.get(req.param("transactionType"));
        return payable == null ? null : payable.due(req.store, req.userId(), req.param("orderId"));
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }
}
