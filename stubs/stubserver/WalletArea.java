// Stand-in for the app's own API server: the wallet (balance, bills) and withdrawals.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.ok;

/**
 * The balance and bills of Store.balances / Store.bills, and withdrawals. A withdrawal checks the
 * payment password of Store.cashPasswords, the limits of the seed's "withdrawLimits" and the
 * balance, takes the money off the balance and writes the bill. The paying side (WeChat, Alipay)
 * is a plain stand-in that accepts at once. WeChat and Alipay accounts are those bound to the
 * user (Store.wechat / Store.alipay).
 */
public class WalletArea {
    public void register(ApiServer server) {
        server.routeUser("/api/user/wallet/info", this::info);
        server.routeUser("/api/user/wallet/detailListNew", this::bills);
        server.routeUser("/api/user/wallet/detailInfo", this::billDetail);
        server.routeUser("/api/user/wallet/selectBeforeCash", this::settings);
        server.routeUser("/api/user/wallet/cashApplyAdd", this::withdrawToAccount);
        server.routeUser("/api/user/wallet/selectCash", this::withdrawal);
    }

    /**
     * For tests (the programs that pay users are not here): credits the user's balance with
     * amount (yuan) and writes an income bill of that transactionType and name.
     */
    public static void credit(ApiServer server, String userId, String amount, String transactionType, String name) {
        synchronized (server.store()) {
            BigDecimal value = new BigDecimal(amount);
            server.store().balances.merge(userId, value, BigDecimal::add);
            addBill(server.store(), userId, name, transactionType, "1", value, "");
        }
    }

    /** Writes a bill of the user (operationType "1" in, "2" out) and answers it. */
    public static JsonObject addBill(Store store, String userId, String name, String transactionType,
                                     String operationType, BigDecimal amount, String objectId) {
        JsonObject bill = new JsonObject();
        String id = store.newId();
        bill.addProperty("id", id);
        bill.addProperty("name", name);
        bill.addProperty("createDate", Store.time(new Date()));
        bill.addProperty("operationType", operationType);
        bill.addProperty("moneyTotal", money(amount));
        bill.addProperty("transactionType", transactionType);
        bill.addProperty("detailNo", "ZD" + Store.time(new Date()).replaceAll("\\D", "") + id);
        bill.addProperty("remark", "");
        bill.addProperty("objectId", objectId);
        store.bills.computeIfAbsent(userId, k -> new ArrayList<>()).add(bill);
        return bill;
    }

    private Object info(ApiServer.Req req) {
        JsonObject data = new JsonObject();
        data.addProperty("moneyBalance", money(balance(req)));
        return ok(data);
    }

    /**
     * ?pageNum&pageSize&operationType ("0" all, "1" in, "2" out)&detailType ("0" all, "1" shop,
     * "2" service, "3" other) -> {page, totalPage, list}, newest first.
     */
    private Object bills(ApiServer.Req req) {
        String operation = req.param("operationType");
        String type = req.param("detailType");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject bill : req.store.bills.getOrDefault(req.userId(), new ArrayList<>())) {
            if (matches(operation, bill.get("operationType").getAsString())
                    && matches(type, kind(bill.get("transactionType").getAsString()))) {
                found.add(0, bill);
            }
        }
        int size = Math.max(1, parseInt(req.param("pageSize"), 10));
        int page = Math.max(1, parseInt(req.param("pageNum"), 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            list.add(found.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("page", page);
        data.addProperty("totalPage", (found.size() + size - 1) / size);
        data.add("list", list);
        return ok(data);
    }

    /** A list filter: "" and "0" take all. */
    private static boolean matches(String filter, String value) {
        return filter.isEmpty() || filter.equals("0") || filter.equals(value);
    }

    /** The bill kind the bill list filters by: "1" shop, "2" service, "3" other. */
    private static String kind(String transactionType) {
        switch (transactionType) {
            case "storepay":
            case "storepayback":
                return "1";
            case "orderpay":
            case "visitFee":
            case "visitFeeBack":
                return "2";
            default:
                return "3";
        }
    }

    /**
     * ?detailId= -> the stored bill; a withdrawal's bill also has its transStatus ("0" processing,
     * "1" paid, "2" failed), bankName and bankCardNo.
     */
    private Object billDetail(ApiServer.Req req) {
        JsonObject bill = find(req.store.bills.get(req.userId()), req.param("detailId"));
        if (bill == null) {
            return fail("1", "账单不存在");
        }
        JsonObject data = bill.deepCopy();
        JsonObject cash = find(req.store.withdrawals.get(req.userId()), bill.get("objectId").getAsString());
        if (cash != null) {
            String status = cash.get("status").getAsString();
            data.addProperty("transStatus", status.equals("3") ? "1" : status.equals("4") || status.equals("5") ? "2" : "0");
            data.addProperty("bankName", cash.get("bankName").getAsString());
            data.addProperty("bankCardNo", cash.get("cardNo").getAsString());
        }
        return ok(data);
    }

    /**
     * The withdrawal settings: isWeekCash (a WeChat or Alipay withdrawal this week), and for each
     * bound account its name and limits.
     */
    private Object settings(ApiServer.Req req) {
        JsonObject limits = req.store.seed.getAsJsonObject("withdrawLimits");
        JsonObject data = new JsonObject();
        data.addProperty("isWeekCash", String.valueOf(count(req, "wechat") + count(req, "alipay") > 0));
        String ali = account(req.store.alipay, req.userId());
        String wechat = account(req.store.wechat, req.userId());
        if (ali != null) {
            data.addProperty("aliPayCashAccount", ali);
            data.add("aliPayMinNorm", limits.get("aliPayMinNorm"));
            data.add("aliPayMaxNorm", limits.get("aliPayMaxNorm"));
        }
        if (wechat != null) {
            data.addProperty("weixinCashAccount", wechat);
            data.add("weixinMinNorm", limits.get("weixinMinNorm"));
            data.add("weixinMaxNorm", limits.get("weixinMaxNorm"));
        }
        data.addProperty("isAliPayCashAccountCertified", ali == null ? ""
                : "1".equals(req.user.get("realnameAuth").getAsString()) ? "T" : "F");
        return ok(data);
    }

    /** {freezeTotal, modeChannel "wechat" / "alipay", payPassword} -> {id}; once a week. */
    private Object withdrawToAccount(ApiServer.Req req) {
        String channel = req.param("modeChannel");
        boolean ali = channel.equals("alipay");
        if (!ali && !channel.equals("wechat")) {
            return fail("1", "请选择提现方式");
        }
        String account = account(ali ? req.store.alipay : req.store.wechat, req.userId());
        if (account == null) {
            return fail("1", ali ? "请先绑定支付宝账号" : "请先绑定微信账号");
        }
        if (count(req, "wechat") + count(req, "alipay") > 0) {
            return fail("1", "每周仅可提现一次哦");
        }
        return withdraw(req, channel, ali ? "支付宝" : "微信", account);
    }

    private Object withdraw(ApiServer.Req req, String channel, String bankName, String cardNo) {
        String password = req.store.cashPasswords.get(req.userId());
        if (password == null) {
            return fail("1", "请先设置支付密码");
        }
        if (!password.equals(req.param("payPassword"))) {
            return fail("1", "支付密码错误");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(req.param("freezeTotal"));
        } catch (NumberFormatException e) {
            return fail("1", "请输入提现金额");
        }
        if (amount.signum() <= 0 || amount.scale() > 2) {
            return fail("1", "请输入正确的提现金额");
        }
        String prefix = channel.equals("alipay") ? "aliPay" : "weixin";
        JsonObject limits = req.store.seed.getAsJsonObject("withdrawLimits");
        if (amount.compareTo(limits.get(prefix + "MinNorm").getAsBigDecimal()) < 0) {
            return fail("1", "提现金额低于最低提现金额");
        }
        if (amount.compareTo(limits.get(prefix + "MaxNorm").getAsBigDecimal()) > 0) {
            return fail("1", "提现金额超出最大限额");
        }
        BigDecimal balance = balance(req);
        if (amount.compareTo(balance) > 0) {
            return fail("1", "提现金额超出可提现余额");
        }
        req.store.balances.put(req.userId(), balance.subtract(amount));
        String id = req.store.newId();
        String now = Store.time(new Date());
        JsonObject cash = new JsonObject();
        cash.addProperty("id", id);
        cash.addProperty("channel", channel);
        cash.addProperty("createDate", now);
        cash.addProperty("updateDate", now);
        cash.addProperty("status", "3");
        cash.addProperty("freezeTotal", money(amount));
        cash.addProperty("depositTotal", money(BigDecimal.ZERO));
        cash.addProperty("bankName", bankName);
        cash.addProperty("cardNo", cardNo);
        req.store.withdrawals.computeIfAbsent(req.userId(), k -> new ArrayList<>()).add(cash);
        addBill(req.store, req.userId(), "提现", "cash", "2", amount, id);
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        return ok(data);
    }

    /** ?cashId= -> the user's withdrawal. */
    private Object withdrawal(ApiServer.Req req) {
        JsonObject cash = find(req.store.withdrawals.get(req.userId()), req.param("cashId"));
        return cash == null ? fail("1", "提现记录不存在") : ok(cash);
    }

    /** The user's withdrawals over that channel this week. */
    private static int count(ApiServer.Req req, String channel) {
        LocalDate today = LocalDate.now();
        int n = 0;
        for (JsonObject cash : req.store.withdrawals.getOrDefault(req.userId(), new ArrayList<>())) {
            LocalDate day = LocalDate.parse(cash.get("createDate").getAsString().substring(0, 10));
            if (day.with(DayOfWeek.MONDAY).equals(today.with(DayOfWeek.MONDAY)) && cash.get("channel").getAsString().equals(channel)) {
                n++;
            }
        }
        return n;
    }

    /** The third-party account bound to the user, or null. */
    private static String account(Map<String, String> accounts, String userId) {
        for (Map.Entry<String, String> e : accounts.entrySet()) {
            if (e.getValue().equals(userId)) {
                return e.getKey();
            }
        }
        return null;
    }

    private static BigDecimal balance(ApiServer.Req req) {
        return req.store.balances.getOrDefault(req.userId(), BigDecimal.ZERO);
    }

    private static JsonObject find(List<JsonObject> records, String id) {
        if (records != null) {
            for (JsonObject o : records) {
                if (o.get("id").getAsString().equals(id)) {
                    return o;
                }
            }
        }
        return null;
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static int parseInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
