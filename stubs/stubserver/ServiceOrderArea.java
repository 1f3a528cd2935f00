// Stand-in for the app's own API server: following a service order (the worker's detail,
// evaluations and position, the service clock and its pauses, the fixed-price request, photos,
// cancelling with a reason), plus the worker's side of these for tests.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.ok;
import static stubserver.HomeArea.str;

/**
 * The service clock is the order's log of starts, pauses, continues and the end. Timed orders are
 * billed by the category's rule: its start price covers categoryDuration minutes, each hour
 * begun after that costs predictHourPrice; paused time is not billed.
 */
public class ServiceOrderArea {
    /** Statuses in which the user may still cancel (the to-door fee stays with the worker once taken). */
    private static final String[] CANCELLABLE = {"0101", "0201", "0301", "0901", "1001"};

    public void register(ApiServer s) {
        s.routeUser("/api/worker/getWorkerPoint", this::workerPoint);
        s.routeUser("/api/worker/getWorkerDetails", this::workerDetails);
        s.routeUser("/api/comment/findAllCommentListByWorkerId", this::workerComments);
        s.routeUser("/api/order/pauseOrder", this::pause);
        s.routeUser("/api/order/continueOrder", this::resume);
        s.routeUser("/api/order/log/selectOrderLogTimeByOrderId", this::clock);
        s.routeUser("/api/order/log/findAllOrderLogListNOPage", this::clockLog);
        s.routeUser("/api/order/cancelOrder", this::cancel);
        s.routeUser("/api/order/priceChangeAgree", req -> answerPrice(req, true));
        s.routeUser("/api/order/priceChangeReject", req -> answerPrice(req, false));
        s.routeUser("/api/order/getOrderImgListByWorkerIdNOPage", this::photos);
    }

    /** {"workerId"} -> {latitude, longitude}. */
    private Object workerPoint(ApiServer.Req req) {
        JsonObject moved = req.store.workerPoints.get(req.param("workerId"));
        if (moved != null) {
            return ok(moved);
        }
        JsonObject w = req.store.seedFind("workers", "workerId", req.param("workerId"));
        if (w == null) {
            return fail("1", "师傅不存在");
        }
        JsonObject data = new JsonObject();
        data.addProperty("latitude", str(w, "latitude"));
        data.addProperty("longitude", str(w, "longitude"));
        return ok(data);
    }

    /** {"orderId", "workerId"} -> the worker of the user's order, with labels, skills and certificates. */
    private Object workerDetails(ApiServer.Req req) {
        JsonObject o = HomeArea.order(req);
        JsonObject w = req.store.seedFind("workers", "workerId", req.param("workerId"));
        if (o == null || w == null || !HomeArea.onOrder(o, str(w, "workerId"))) {
            return fail("1", "该师傅未接此订单");
        }
        JsonObject data = new JsonObject();
        data.addProperty("userName", str(w, "name"));
        for (String key : new String[]{"avatarId", "realnameAuth", "rankScore", "completeOrderCount", "startPrice",
                "secondCategoryName"}) {
            data.addProperty(key, str(w, key));
        }
        data.add("evaluateList", w.get("labels").deepCopy());
        data.add("certificateList", HomeArea.named(w.getAsJsonArray("certificates")));
        JsonArray skills = new JsonArray();
        for (JsonElement id : w.getAsJsonArray("categoryIds")) {
            JsonObject skill = new JsonObject();
            skill.addProperty("categoryName", str(req.store.seedFind("categories", "id", id.getAsString()), "name"));
            skills.add(skill);
        }
        data.add("categoryList", skills);
        return ok(data);
    }

    /** ?workerId= -> {list} of the worker's evaluations. */
    private Object workerComments(ApiServer.Req req) {
        JsonObject w = req.store.seedFind("workers", "workerId", req.param("workerId"));
        if (w == null) {
            return fail("1", "师傅不存在");
        }
        JsonObject data = new JsonObject();
        data.add("list", w.get("comments").deepCopy());
        return ok(data);
    }

    /** {"orderId"}: the user asks the worker to pause the service clock (0404 until the worker answers). */
    private Object pause(ApiServer.Req req) {
        JsonObject o = HomeArea.order(req);
        if (o == null || !str(o, "status").equals("0401")) {
            return fail("1", "订单状态已变更,不可提交暂停申请");
        }
        o.addProperty("status", "0404");
        return ok(null);
    }

    /** {"orderId"}: the user restarts a paused service clock. */
    private Object resume(ApiServer.Req req) {
        JsonObject o = HomeArea.order(req);
        if (o == null || !str(o, "status").equals("0402")) {
            return fail("1", "订单未暂停，无需继续计时");
        }
        o.addProperty("status", "0401");
        HomeArea.log(o, "3");
        return ok(null);
    }

    /** {"orderId"} -> {totalTime (ms), logStatus, totalSalary, categoryPrice, categoryDuration}. */
    private Object clock(ApiServer.Req req) {
        JsonObject o = HomeArea.order(req);
        if (o == null) {
            return fail("1", "订单不存在");
        }
        long time = workedMillis(o);
        JsonObject data = new JsonObject();
        data.addProperty("totalTime", time);
        data.addProperty("logStatus", str(o, "status").equals("0402") ? "2" : "1");
        data.addProperty("totalSalary", PayArea.money(salary(o, time)));
        data.addProperty("categoryPrice", str(o, "startPrice"));
        data.addProperty("categoryDuration", str(o, "categoryDuration"));
        return ok(data);
    }

    /** {"orderId"} -> {list} of the clock's changes [{logStatus, logTime}]. */
    private Object clockLog(ApiServer.Req req) {
        JsonObject o = HomeArea.order(req);
        if (o == null) {
            return fail("1", "订单不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("_logs")) {
            JsonObject log = e.getAsJsonObject().deepCopy();
            log.remove("millis");
            list.add(log);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok(data);
    }

    /** {"orderId", "reason"}: cancels before the service starts; the order leaves the orders under way. */
    private Object cancel(ApiServer.Req req) {
        JsonObject o = HomeArea.order(req);
        if (o == null) {
            return fail("1", "订单不存在");
        }
        if (!Arrays.asList(CANCELLABLE).contains(str(o, "status"))) {
            return fail("1", "服务已开始，无法取消订单");
        }
        String reason = req.param("reason").trim();
        if (reason.isEmpty() || reason.equals("null")) {
            return fail("1", "请选择取消原因");
        }
        if (str(o, "status").equals("0101")) {
            PayArea.refundVisitFee(req.store, o);
        }
        HomeArea.close(o, "0701", reason);
        return ok(null);
    }

    /** {"orderId"}: the user's answer to the worker's price request (priceStatus 1 or 2). */
    private Object answerPrice(ApiServer.Req req, boolean agree) {
        JsonObject o = HomeArea.order(req);
        if (o == null || str(o, "priceStatus").equals("0")) {
            return fail("1", "师傅已撤回改价申请");
        }
        if (agree) {
            o.addProperty("priceType", "1");
            o.addProperty("priceMoney", str(o, "priceMoneyChange"));
        }
        o.addProperty("priceStatus", "0");
        o.addProperty("priceMoneyChange", "");
        return ok(null);
    }

    /** {"orderId"} -> {begin, end}: the worker's photos on arrival and at the end. */
    private Object photos(ApiServer.Req req) {
        JsonObject o = HomeArea.order(req);
        if (o == null) {
            return fail("1", "订单不存在");
        }
        JsonObject data = new JsonObject();
        data.add("begin", o.get("_photosBegin").deepCopy());
        if (o.getAsJsonArray("_photosEnd").size() > 0) {
            data.add("end", o.get("_photosEnd").deepCopy());
        }
        return ok(data);
    }

    // ---- the worker's app, played by tests ----

    /** Test-only: the worker agrees to (or refuses) the user's pause request (notice 4303, result "0" agreed). */
    public static void workerAnswerPause(ApiServer s, String orderId, boolean agree) {
        JsonObject o = HomeArea.workerOrder(s, orderId, "0404");
        synchronized (s.store()) {
            o.addProperty("status", agree ? "0402" : "0401");
            if (agree) {
                HomeArea.log(o, "2");
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("result", agree ? "0" : "1");
        HomeArea.notifyOrder(s, o, "4303", data);
    }

    /** Test-only: the worker asks for a fixed price (notice 4311, or 4312 to change one already fixed). */
    public static void workerAskFixedPrice(ApiServer s, String orderId, String price) {
        JsonObject o = HomeArea.workerOrder(s, orderId, "0201", "0301", "0901", "1001", "0401", "0402", "0404");
        boolean change;
        synchronized (s.store()) {
            change = str(o, "priceType").equals("1");
            o.addProperty("priceStatus", change ? "2" : "1");
            o.addProperty("priceMoneyChange", new BigDecimal(price).toPlainString());
        }
        HomeArea.notifyOrder(s, o, change ? "4312" : "4311", new JsonObject());
    }

    /** Test-only: the worker finishes, with that many photos of the work (notice 4305); the order waits for payment. */
    public static void workerFinish(ApiServer s, String orderId, int photos) {
        JsonObject o = HomeArea.workerOrder(s, orderId, "0401", "0402", "0404");
        synchronized (s.store()) {
            HomeArea.log(o, "4");
            long time = workedMillis(o);
            o.add("_photosEnd", HomeArea.photos(s.store(), photos));
            o.addProperty("status", "0501");
            o.addProperty("serviceEndTime", Store.time(new Date()));
            o.addProperty("duringTime", String.valueOf(time / 1000));
            o.addProperty("totalPrice", PayArea.money(str(o, "priceType").equals("1")
                    ? new BigDecimal(str(o, "priceMoney")) : salary(o, time)));
        }
        HomeArea.notifyOrder(s, o, "4305", new JsonObject());
    }

    // ---- the clock and the bill ----

    /** Time worked: from each start or continue to the next pause or end (or now). */
    static long workedMillis(JsonObject o) {
        long total = 0;
        Long since = null;
        for (JsonElement e : o.getAsJsonArray("_logs")) {
            JsonObject log = e.getAsJsonObject();
            long at = log.get("millis").getAsLong();
            boolean runs = str(log, "logStatus").equals("1") || str(log, "logStatus").equals("3");
            if (runs && since == null) {
                since = at;
            } else if (!runs && since != null) {
                total += at - since;
                since = null;
            }
        }
        return since == null ? total : total + System.currentTimeMillis() - since;
    }

    /** The start price, plus the hourly price for each hour begun after the start price's minutes. */
    static BigDecimal salary(JsonObject o, long millis) {
        long minutes = (millis + 59999) / 60000;
        long extraHours = Math.max(0, (minutes - Long.parseLong(str(o, "categoryDuration")) + 59) / 60);
        return new BigDecimal(str(o, "startPrice")).add(new BigDecimal(str(o, "predictHourPrice")).multiply(BigDecimal.valueOf(extraHours)));
    }
}
