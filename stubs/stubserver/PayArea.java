// Stand-in for the app's own API server: paying a service order's to-door fee from the wallet with
// the payment password, and the pay modes.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.ok;
import static stubserver.HomeArea.str;

/**
 * The wallet is Store.balances, the payment password Store.cashPasswords; each payment or refund
 * writes a bill (Store.bills). The pay modes are the seed's "payModes".
 */
public class PayArea {
    static final String WALLET = "wallet";

    public void register(ApiServer s) {
        s.routeUser("/api/pay/modeList", this::modeList);
        s.routeUser("/api/pay/orderPay", this::orderPay);
    }

    /** PayParam {"orderId", "transactionType": "visitFee"} -> {waitPayMoney, totalAccount, payModeList}. */
    private Object modeList(ApiServer.Req req) {
        JsonObject o = HomeArea.order(req);
        String type = req.param("transactionType");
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
        JsonObject data = new JsonObject();
        data.addProperty("waitPayMoney", money(due(o, type)));
        data.addProperty("totalAccount", money(due(o, type)));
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
        JsonObject o = HomeArea.order(req);
        String type = req.param("transactionType");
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
        BigDecimal amount = due(o, type);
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
            bill(store, o, "2", "visitFee", "上门费-" + str(o, "categoryName"), amount, str(mode, "name"));
        }
        o.addProperty("visitPayStatus", "1");
        o.addProperty("visitPayTime", Store.time(new Date()));
        o.addProperty("visitFeeModeName", str(mode, "name"));
        return ok(null);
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
