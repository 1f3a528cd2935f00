// Stand-in for the app's own API server: the service home and booking (categories, hot works,
// nearby workers, the price of a work, placing an order, orders under way, calling a worker, a
// merchant or a rider, answering a worker's start or group request), plus a test-only means to
// play the worker's app.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.ok;

/**
 * Categories and workers come from the seed ("categories", "workers"); orders live in
 * Store.serviceOrders. Order statuses as the screens read them: 0101 waiting for a worker, 0201
 * accepted, 0301 to start, 0901 accepted by a group, 0902 group asked, 1001 start asked, 0401 in
 * service, 0404 pause asked, 0402 paused, 0501 to pay, 0601 finished, 0701 cancelled.
 */
public class HomeArea {
    /** Statuses of an order under way (the home shows these as in progress). */
    static final Set<String> UNDER_WAY = new HashSet<>(Arrays.asList(
            "0101", "0201", "0301", "0901", "0902", "1001", "0401", "0402", "0404"));
    /** How far a worker may be from the address to take an order, in metres. */
    static final double SERVICE_RADIUS = 5000;

    public void register(ApiServer s) {
        // the home's own texts (to-door fee, welfare) are served with the other protocols
        s.store().seedList("protocols").addAll(s.store().seedList("serviceProtocols"));
        s.route("/api/category/getCategoryList", this::categories);
        s.route("/api/category/getHotCategoryListNOPage", this::hotCategories);
        s.route("/api/worker/getNearWorker", this::nearWorkers);
        s.routeUser("/api/order/confirmCall", this::confirmCall);
        s.routeUser("/api/order/submit/saveOrder", this::saveOrder);
        s.routeUser("/api/order/submit/cancelOrder", this::cancelWaiting);
        s.routeUser("/api/order/getServicingOrder", this::underWay);
        s.routeUser("/api/order/getWaitPayOrder", this::waitingPay);
        s.routeUser("/api/order/queryOrderList", this::queryOrders);
        s.routeUser("/api/order/getOrder", req -> {
            JsonObject o = order(req);
            return o == null ? fail("1", "订单不存在") : ok(detail(o));
        });
        s.routeUser("/api/user/calling/addCalling", this::addCalling);
        s.routeUser("/api/user/calling/addCallingNew", this::addCallingNew);
        s.routeUser("/api/order/confirmServiceResult", this::confirmStart);
        s.routeUser("/api/order/confirmGroupResult", this::confirmGroup);
    }

    /** ?parentCategoryId= -> its sub-categories; ?name= -> the bookable works whose name holds it. */
    private Object categories(ApiServer.Req req) {
        boolean search = req.params.containsKey("name");
        String name = req.param("name").trim();
        JsonArray list = new JsonArray();
        for (JsonElement e : req.store.seedList("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (search ? !name.isEmpty() && isWork(c) && str(c, "name").contains(name)
                    : str(c, "parentId").equals(req.param("parentCategoryId"))) {
                JsonObject work = new JsonObject();
                work.addProperty("id", str(c, "id"));
                work.addProperty("name", str(c, "name"));
                work.addProperty("ifLast", str(c, "ifLast"));
                list.add(work);
            }
        }
        return ok(list);
    }

    private Object hotCategories(ApiServer.Req req) {
        JsonArray list = new JsonArray();
        for (JsonElement e : req.store.seedList("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("hot") && c.get("hot").getAsBoolean()) {
                JsonObject work = new JsonObject();
                work.addProperty("id", str(c, "id"));
                work.addProperty("name", str(c, "name"));
                list.add(work);
            }
        }
        return ok(list);
    }

    /** {"radius", "unit" (M or KM), "x" (longitude), "y" (latitude)} -> workers within it, nearest first. */
    private Object nearWorkers(ApiServer.Req req) {
        double x, y, radius;
        try {
            x = Double.parseDouble(req.param("x"));
            y = Double.parseDouble(req.param("y"));
            radius = Double.parseDouble(req.param("radius")) * ("KM".equalsIgnoreCase(req.param("unit")) ? 1000 : 1);
        } catch (NumberFormatException e) {
            return fail("1", "位置信息有误");
        }
        List<JsonObject> near = new ArrayList<>();
        for (JsonElement e : req.store.seedList("workers")) {
            JsonObject w = e.getAsJsonObject();
            if (distance(y, x, w) <= radius) {
                near.add(w);
            }
        }
        near.sort(Comparator.comparingDouble(w -> distance(y, x, w)));
        JsonArray list = new JsonArray();
        for (JsonObject w : near) {
            JsonObject point = new JsonObject();
            point.addProperty("x", w.get("longitude").getAsDouble());
            point.addProperty("y", w.get("latitude").getAsDouble());
            list.add(point);
        }
        return ok(list);
    }

    /** {"categoryId", "latitude", "longitude"} -> the work's price rule, when a worker for it is near. */
    private Object confirmCall(ApiServer.Req req) {
        JsonObject c = req.store.seedFind("categories", "id", req.param("categoryId"));
        if (c == null || !isWork(c)) {
            return fail("1", "请选择工作种类");
        }
        if (nearestWorker(req.store, c, req.param("latitude"), req.param("longitude")) == null) {
            return fail("1", "附近暂无可接单的师傅");
        }
        JsonObject activity = new JsonObject();
        activity.addProperty("floatRatio", str(c, "floatRatio"));
        JsonObject data = new JsonObject();
        data.addProperty("price", str(c, "price"));
        data.addProperty("predictHourPrice", str(c, "predictHourPrice"));
        data.addProperty("visitFee", str(c, "visitFee"));
        data.add("activity", activity);
        return ok(data);
    }

    /**
     * {"address", "categoryId", "latitude", "longitude", "orderDescription", "orderType" (0 now, 1
     * appointment), "startTime"} -> a new order waiting for its to-door fee; data {id, visitFee}.
     */
    private Object saveOrder(ApiServer.Req req) {
        JsonObject c = req.store.seedFind("categories", "id", req.param("categoryId"));
        if (c == null || !isWork(c)) {
            return fail("1", "请选择工作种类");
        }
        String address = req.param("address").trim();
        if (address.isEmpty() || address.equals("null")) {
            return fail("1", "请选择服务地址");
        }
        String orderType = "1".equals(req.param("orderType")) ? "1" : "0";
        String startTime = orderType.equals("1") ? req.param("startTime") : "";
        if (orderType.equals("1")) {
            try {
                if (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime).before(new Date())) {
                    return fail("1", "预约时间已过，请重新选择");
                }
            } catch (ParseException e) {
                return fail("1", "请填写预约上门时间");
            }
        }
        for (JsonObject o : ordersOf(req.store, req.userId())) {
            if (str(o, "status").equals("0501")) {
                return fail("1", "您有待支付的订单，请先完成支付");
            }
        }
        JsonObject o = newOrder(req.store, req.userId(), c, address, req.param("latitude"), req.param("longitude"),
                orderType, startTime);
        JsonObject data = new JsonObject();
        data.addProperty("id", str(o, "id"));
        data.addProperty("visitFee", str(o, "visitFee"));
        return ok(data);
    }

    /** {"orderId"} -> cancels an order no worker has taken; a paid to-door fee goes back. */
    private Object cancelWaiting(ApiServer.Req req) {
        JsonObject o = order(req);
        if (o == null) {
            return fail("1", "订单不存在");
        }
        if (!str(o, "status").equals("0101")) {
            return UNDER_WAY.contains(str(o, "status")) ? fail("501", "师傅已接单") : fail("1", "订单状态已变更");
        }
        PayArea.refundVisitFee(req.store, o);
        close(o, "0701", "用户取消");
        return ok(null);
    }

    /** The user's orders under way: [{orderId, categoryName, orderType}]. */
    private Object underWay(ApiServer.Req req) {
        JsonArray list = new JsonArray();
        for (JsonObject o : ordersOf(req.store, req.userId())) {
            if (UNDER_WAY.contains(str(o, "status"))) {
                JsonObject row = new JsonObject();
                row.addProperty("orderId", str(o, "id"));
                row.addProperty("categoryName", str(o, "categoryName"));
                row.addProperty("orderType", str(o, "orderType"));
                list.add(row);
            }
        }
        return ok(list);
    }

    /** The user's orders waiting for payment: [{orderId}]. */
    private Object waitingPay(ApiServer.Req req) {
        JsonArray list = new JsonArray();
        for (JsonObject o : ordersOf(req.store, req.userId())) {
            if (str(o, "status").equals("0501")) {
                JsonObject row = new JsonObject();
                row.addProperty("orderId", str(o, "id"));
                list.add(row);
            }
        }
        return ok(list);
    }

    /** {"status": group} -> {list} of the user's orders whose status is in that group ("8": 08xx). */
    private Object queryOrders(ApiServer.Req req) {
        int group;
        try {
            group = Integer.parseInt(req.param("status"));
        } catch (NumberFormatException e) {
            return fail("1", "订单状态有误");
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : ordersOf(req.store, req.userId())) {
            if (Integer.parseInt(str(o, "status").substring(0, 2)) == group) {
                list.add(detail(o));
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok(data);
    }

    /** {"callerId": worker, "calleeId": user, "orderId"} -> a call record {id, privatePhone}, kept on the order. */
    private Object addCalling(ApiServer.Req req) {
        JsonObject o = order(req);
        if (o == null) {
            return fail("1", "订单不存在");
        }
        if (!req.param("calleeId").equals(req.userId())) {
            return fail("1", "用户信息不符");
        }
        JsonObject worker = req.store.seedFind("workers", "workerId", req.param("callerId"));
        if (worker == null || !onOrder(o, str(worker, "workerId"))) {
            return fail("1", "该师傅未接此订单");
        }
        if (!UNDER_WAY.contains(str(o, "status"))) {
            return fail("1", "订单已结束，无法联系师傅");
        }
        JsonObject call = new JsonObject();
        call.addProperty("id", req.store.newId());
        call.addProperty("workerId", str(worker, "workerId"));
        call.addProperty("privatePhone", str(worker, "phoneNumber"));
        call.addProperty("createTime", Store.time(new Date()));
        o.getAsJsonArray("_callings").add(call);
        return ok(call);
    }

    /** {"callerId": a merchant or rider id, "callerRole": "merchant" or "rider"} -> a call record {id, privatePhone}. */
    private Object addCallingNew(ApiServer.Req req) {
        boolean merchant = req.param("callerRole").equals("merchant");
        JsonObject callee = merchant ? null : req.store.seedFind("riders", "id", req.param("callerId"));
        for (JsonObject shop : req.store.shops.values()) {
            callee = merchant && str(shop, "merchantId").equals(req.param("callerId")) ? shop : callee;
        }
        if (callee == null) {
            return fail("1", "联系人不存在");
        }
        JsonObject call = new JsonObject();
        call.addProperty("id", req.store.newId());
        call.addProperty("privatePhone", str(callee, merchant ? "contactsPhone" : "phoneNumber"));
        call.addProperty("createTime", Store.time(new Date()));
        return ok(call);
    }

    /** {"ifAgree", "orderId"}: the user's answer to a worker's start request (1001). */
    private Object confirmStart(ApiServer.Req req) {
        JsonObject o = order(req);
        if (o == null || !str(o, "status").equals("1001")) {
            return fail("1", "订单状态已变更");
        }
        if (req.json().has("ifAgree") && req.json().get("ifAgree").getAsBoolean()) {
            o.addProperty("status", "0401");
            o.addProperty("serviceStartTime", Store.time(new Date()));
            log(o, "1");
        } else {
            o.addProperty("status", "0301");
        }
        return ok(null);
    }

    /** {"ifConfirm", "orderId"}: the user's answer to a worker's group request (0902). */
    private Object confirmGroup(ApiServer.Req req) {
        JsonObject o = order(req);
        if (o == null || !str(o, "status").equals("0902")) {
            return fail("1", "订单状态已变更");
        }
        if (req.json().has("ifConfirm") && req.json().get("ifConfirm").getAsBoolean()) {
            o.addProperty("status", "0901");
        } else {
            JsonArray receiver = new JsonArray();
            for (JsonElement e : o.getAsJsonArray("workerList")) {
                if (str(e.getAsJsonObject(), "ifReceiver").equals("true")) {
                    receiver.add(e);
                }
            }
            o.add("workerList", receiver);
            o.addProperty("status", str(o, "_beforeGroup"));
        }
        return ok(null);
    }

    // ---- the worker's app, played by tests ----

    /** Test-only: an order of the user as booking leaves it once its to-door fee is paid; its id. */
    public static String placeOrder(ApiServer s, String userId, String categoryId) {
        synchronized (s.store()) {
            JsonObject o = newOrder(s.store(), userId, s.store().seedFind("categories", "id", categoryId),
                    "人民广场 2号楼301", "31.2304", "121.4737", "0", "");
            o.addProperty("visitPayStatus", "1");
            o.addProperty("visitPayTime", Store.time(new Date()));
            o.addProperty("visitFeeModeName", "余额支付");
            return str(o, "id");
        }
    }

    /** Test-only: the worker takes an order whose to-door fee is paid (notice 2301). */
    public static void workerAccept(ApiServer s, String orderId, String workerId) {
        JsonObject o = workerOrder(s, orderId, "0101");
        synchronized (s.store()) {
            if (!str(o, "visitPayStatus").equals("1")) {
                throw new IllegalStateException("the to-door fee of " + orderId + " is not paid");
            }
            JsonObject worker = s.store().seedFind("workers", "workerId", workerId);
            JsonArray workers = new JsonArray();
            workers.add(workerDetail(s.store(), worker, true));
            o.add("workerList", workers);
            o.addProperty("privatePhone", str(worker, "phoneNumber"));
            o.addProperty("status", str(o, "orderType").equals("0") ? "0201" : "0301");
        }
        notifyOrder(s, o, "2301", new JsonObject());
    }

    /** Test-only: the worker asks to start, with that many photos taken on arrival (notice 4302). */
    public static void workerAskStart(ApiServer s, String orderId, int photos) {
        JsonObject o = workerOrder(s, orderId, "0201", "0301", "0901");
        JsonObject data = new JsonObject();
        synchronized (s.store()) {
            JsonObject receiver = receiver(o);
            o.add("_photosBegin", photos(s.store(), photos));
            o.addProperty("status", "1001");
            data.addProperty("receiverWorkerName", str(receiver, "name"));
            data.addProperty("receiverWorkerAvatarId", str(receiver, "avatarId"));
            data.addProperty("address", str(o, "address"));
            data.addProperty("categoryName", str(o, "categoryName"));
        }
        notifyOrder(s, o, "4302", data);
    }

    /** Test-only: the worker asks to serve with other workers (notice 4301 with the group). */
    public static void workerAskGroup(ApiServer s, String orderId, String... workerIds) {
        JsonObject o = workerOrder(s, orderId, "0201", "0301");
        JsonObject data = new JsonObject();
        synchronized (s.store()) {
            for (String id : workerIds) {
                o.getAsJsonArray("workerList").add(workerDetail(s.store(), s.store().seedFind("workers", "workerId", id), false));
            }
            o.addProperty("_beforeGroup", str(o, "status"));
            o.addProperty("status", "0902");
            data.add("workerList", o.get("workerList").deepCopy());
        }
        notifyOrder(s, o, "4301", data);
    }

    // ---- shared with the other order areas ----

    static JsonObject newOrder(Store store, String userId, JsonObject c, String address, String latitude,
                               String longitude, String orderType, String startTime) {
        String id = store.newId();
        Date now = new Date();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("orderNo", "S" + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + id);
        o.addProperty("status", "0101");
        o.addProperty("orderType", orderType);
        o.addProperty("startTime", startTime);
        o.addProperty("categoryId", str(c, "id"));
        o.addProperty("categoryName", str(c, "name"));
        o.addProperty("address", address);
        o.addProperty("latitude", latitude);
        o.addProperty("longitude", longitude);
        o.addProperty("createTime", Store.time(now));
        o.addProperty("priceType", "0");
        o.addProperty("startPrice", str(c, "price"));
        o.addProperty("predictHourPrice", str(c, "predictHourPrice"));
        o.addProperty("categoryDuration", str(c, "categoryDuration"));
        o.addProperty("priceMoney", "0");
        o.addProperty("priceStatus", "0");
        o.addProperty("priceMoneyChange", "");
        o.addProperty("totalPrice", "0");
        o.addProperty("actualMoney", "0");
        o.addProperty("duringTime", "0");
        o.addProperty("visitFee", str(c, "visitFee"));
        o.addProperty("visitPayStatus", "0");
        o.addProperty("visitPayTime", "");
        o.addProperty("visitFeeModeName", "");
        o.addProperty("modeName", "");
        o.addProperty("privatePhone", "");
        o.add("workerList", new JsonArray());
        o.addProperty("cancelReason", "");
        o.addProperty("transactionTime", "");
        o.addProperty("serviceStartTime", "");
        o.addProperty("serviceEndTime", "");
        o.addProperty("invoiceId", "");
        o.addProperty("exceptionExplain", "");
        o.addProperty("_userId", userId);
        o.add("_callings", new JsonArray());
        o.add("_photosBegin", new JsonArray());
        o.add("_photosEnd", new JsonArray());
        o.add("_logs", new JsonArray());
        store.serviceOrders.put(id, o);
        return o;
    }

    /** The signed-in user's order named by "orderId", or null. */
    static JsonObject order(ApiServer.Req req) {
        JsonObject o = req.store.serviceOrders.get(req.param("orderId"));
        return o != null && str(o, "_userId").equals(req.userId()) ? o : null;
    }

    static List<JsonObject> ordersOf(Store store, String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : store.serviceOrders.values()) {
            if (str(o, "_userId").equals(userId)) {
                list.add(0, o);
            }
        }
        return list;
    }

    /** The order as the app reads it: without the stand-in's own "_" fields. */
    static JsonObject detail(JsonObject o) {
        JsonObject d = new JsonObject();
        for (String key : o.keySet()) {
            if (!key.startsWith("_")) {
                d.add(key, o.get(key).deepCopy());
            }
        }
        return d;
    }

    /** Notes a change of the service clock: "1" start, "2" pause, "3" continue, "4" end. */
    static void log(JsonObject o, String logStatus) {
        JsonObject log = new JsonObject();
        long now = System.currentTimeMillis();
        log.addProperty("logStatus", logStatus);
        log.addProperty("logTime", Store.time(new Date(now)));
        log.addProperty("millis", now);
        o.getAsJsonArray("_logs").add(log);
    }

    static void close(JsonObject o, String status, String reason) {
        o.addProperty("status", status);
        o.addProperty("cancelReason", reason);
        o.addProperty("transactionTime", Store.time(new Date()));
    }

    static boolean onOrder(JsonObject o, String workerId) {
        for (JsonElement e : o.getAsJsonArray("workerList")) {
            if (str(e.getAsJsonObject(), "workerId").equals(workerId)) {
                return true;
            }
        }
        return false;
    }

    /** The worker who took the order (ifReceiver "true"). */
    static JsonObject receiver(JsonObject o) {
        for (JsonElement e : o.getAsJsonArray("workerList")) {
            if (str(e.getAsJsonObject(), "ifReceiver").equals("true")) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalStateException("no worker took order " + str(o, "id"));
    }

    /** The order, for a worker's change allowed in these statuses. */
    static JsonObject workerOrder(ApiServer s, String orderId, String... statuses) {
        synchronized (s.store()) {
            JsonObject o = s.store().serviceOrders.get(orderId);
            if (o == null || !Arrays.asList(statuses).contains(str(o, "status"))) {
                throw new IllegalStateException("order " + orderId + " is not in " + Arrays.toString(statuses));
            }
            return o;
        }
    }

    /** Sends the order's user the notice {code, data + orderId}. */
    static void notifyOrder(ApiServer s, JsonObject o, String code, JsonObject data) {
        data.addProperty("orderId", str(o, "id"));
        JsonObject msg = new JsonObject();
        msg.addProperty("code", code);
        msg.add("data", data);
        s.notifyUser(str(o, "_userId"), msg);
    }

    /** A worker as the order screens read it (Bean/WorkerDetail). */
    static JsonObject workerDetail(Store store, JsonObject w, boolean receiver) {
        JsonObject d = new JsonObject();
        for (String key : new String[]{"workerId", "name", "avatarId", "rankScore", "completeOrderCount", "startPrice",
                "messageAccount"}) {
            d.addProperty(key, str(w, key));
        }
        d.addProperty("ifReceiver", String.valueOf(receiver));
        d.add("certificateList", named(w.getAsJsonArray("certificates")));
        d.add("categoryList", new JsonArray());
        for (JsonElement id : w.getAsJsonArray("categoryIds")) {
            JsonObject c = new JsonObject();
            c.addProperty("id", id.getAsString());
            c.addProperty("name", str(store.seedFind("categories", "id", id.getAsString()), "name"));
            d.getAsJsonArray("categoryList").add(c);
        }
        return d;
    }

    /** [{id, name}] for a list of names. */
    static JsonArray named(JsonArray names) {
        JsonArray list = new JsonArray();
        int i = 1;
        for (JsonElement name : names) {
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(i++));
            o.addProperty("name", name.getAsString());
            list.add(o);
        }
        return list;
    }

    /** Photos as a worker's app uploads them: small PNGs kept as files; [{fileId}]. */
    static JsonArray photos(Store store, int count) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < count; i++) {
            String id = store.newId();
            store.files.put(id, java.util.Base64.getDecoder().decode(PNG));
            store.fileTypes.put(id, "image/png");
            JsonObject photo = new JsonObject();
            photo.addProperty("fileId", id);
            list.add(photo);
        }
        return list;
    }

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    static boolean isWork(JsonObject c) {
        return "true".equals(str(c, "ifLast"));
    }

    /** The nearest worker of the category within SERVICE_RADIUS of the point, or null. */
    static JsonObject nearestWorker(Store store, JsonObject c, String latitude, String longitude) {
        double lat, lon;
        try {
            lat = Double.parseDouble(latitude);
            lon = Double.parseDouble(longitude);
        } catch (NumberFormatException e) {
            return null;
        }
        JsonObject best = null;
        double nearest = SERVICE_RADIUS;
        for (JsonElement e : store.seedList("workers")) {
            JsonObject w = e.getAsJsonObject();
            double d = distance(lat, lon, w);
            if (w.getAsJsonArray("categoryIds").contains(c.get("id")) && d <= nearest) {
                best = w;
                nearest = d;
            }
        }
        return best;
    }

    /** Great-circle distance in metres from the point to the worker. */
    static double distance(double lat, double lon, JsonObject w) {
        double lat1 = Math.toRadians(lat);
        double lat2 = Math.toRadians(w.get("latitude").getAsDouble());
        double dLon = Math.toRadians(w.get("longitude").getAsDouble() - lon);
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
