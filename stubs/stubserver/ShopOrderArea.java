// Stand-in for the app's own API server: shop orders (placing, paying, the order through its
// states, the rider, cancelling, receipt) and their evaluations.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.ok;

/**
 * An order is placed from the cart priced by ShopArea (goods, counts, prices, packing and
 * delivery fees of the shop) with a delivery address in the shop's range, or, picked up at the
 * shop, with an arrival time in its hours. States: "0" unpaid, "1" paid (waiting for the
 * merchant), "2" accepted by the merchant, "3" taken by a rider, "4" on its way, "5" complete,
 * "6" cancelled, "7" sent by the merchant. The merchant and the rider are other programs; tests
 * play them with the static methods below. Each change adds a node to the order's timeline,
 * leaves the user a notice (classify "2", noticeType "10") and sends a SocketMsg {code "10",
 * data {orderId, status}}. Stock is taken when the order is placed and given back when it is
 * cancelled; a paid order cancelled is paid back to the balance.
 */
public class ShopOrderArea implements PayArea.Payable {
    private static final String[] FIELDS = {"contactName", "contactPhone", "contactAddress", "contactHouse", "latitude", "longitude"};

    public void register(ApiServer server) {
        server.store().payables.put("storeOrder", this);
        server.routeUser("/api/store/order/placeOrder", this::place);
        server.routeUser("/api/store/order/storeOrderDetails", req -> withOrder(req, "id", o -> ok(view(o))));
        server.routeUser("/api/store/order/node/getStoreOrderNodeList", req -> withOrder(req, "storeOrderId", o -> {
            JsonObject data = new JsonObject();
            data.add("list", o.get("nodes"));
            return ok(data);
        }));
        server.routeUser("/api/system/getUserCancelCause", this::causes);
        server.routeUser("/api/store/order/cancelStoreOrder", req -> withOrder(req, "storeOrderId", o -> cancel(req, o)));
        server.routeUser("/api/store/order/getLastCancelApplyDetails", req -> withOrder(req, "id", this::cancelDetail));
        server.routeUser("/api/store/order/confirmReceipt", req -> withOrder(req, "id", o -> receipt(req.server, o)));
        server.routeUser("/api/storeOrder/comment/findSysCommentTagsList", req -> ok(req.store.seed.get("shopCommentTags")));
        server.routeUser("/api/storeOrder/comment/submitStoreOrderComment", req -> withOrder(req, "storeOrderId", o -> evaluate(req, o)));
        server.routeUser("/api/storeOrder/comment/storeOrderCommentDetail", req -> withOrder(req, "storeOrderId", o -> evaluation(req.store, o)));
        server.route("/api/storeOrder/comment/findstoreOrderCommentListForRider", this::riderComments);
    }

    private interface OrderHandler {
        Object handle(JsonObject order) throws Exception;
    }

    /** Runs the handler with the user's order named by that parameter. */
    private static Object withOrder(ApiServer.Req req, String param, OrderHandler handler) throws Exception {
        JsonObject order = req.store.shopOrders.get(req.param(param));
        if (order == null || !order.get("userId").getAsString().equals(req.userId())) {
            return fail("501", "订单不存在");
        }
        return handler.handle(order);
    }

    /**
     * {storeId, goodsItemList, deliveryType ("0" delivery, "1" pickup, "2" the shop delivers),
     * deliveryAddressId, arrivalTime (pickup, "yyyy-MM-dd HH:mm"), remark} -> data.id of the new
     * unpaid order.
     */
    private Object place(ApiServer.Req req) throws ParseException {
        Store store = req.store;
        JsonObject shop = store.shops.get(req.param("storeId"));
        if (shop == null) {
            return fail("1", "店铺不存在");
        }
        JsonArray items = req.json().has("goodsItemList") ? req.json().getAsJsonArray("goodsItemList") : new JsonArray();
        if (items.size() == 0) {
            return fail("1", "请先添加商品");
        }
        JsonObject problems = new JsonObject();
        JsonObject priced = ShopArea.price(shop, items, problems);
        if (priced == null) {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", "501");
            answer.addProperty("msg", "存在不能下单的商品");
            answer.add("data", problems);
            return ApiServer.GSON.toJson(answer);
        }
        String type = req.param("deliveryType");
        boolean pickup = type.equals("1");
        JsonObject address = new JsonObject();
        String arrival = "";
        long minutes = Math.max(priced.get("totalLeadTime").getAsLong(), 20) + 5;
        if (pickup) {
            arrival = req.param("arrivalTime");
            if (arrival.isEmpty()) {
                return fail("1", "请选择到店时间");
            }
            if (!open(shop, new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(arrival))) {
                return fail("503", "店铺更改了营业时间，请重新选择");
            }
            priced.addProperty("deliveryCharge", "0");
            priced.addProperty("totalPrice", new BigDecimal(priced.get("totalPrice").getAsString())
                    .subtract(new BigDecimal(shop.get("deliveryCharge").getAsString())).toPlainString());
        } else {
            address = ShopArea.find(ShopArea.addressesOf(store, req.userId()), req.param("deliveryAddressId"));
            if (address == null) {
                return fail("1", "请选择收货地址");
            }
            long distance = ShopArea.distance(shop, address);
            if (distance > shop.get("deliveryRange").getAsLong()) {
                return fail("1", "收货地址超出配送范围");
            }
            minutes += distance / 250;
        }
        if (new BigDecimal(priced.get("totalPrice").getAsString()).compareTo(new BigDecimal("50000")) > 0) {
            return fail("502", "单笔支付最大金额为5万元");
        }
        for (JsonElement e : priced.getAsJsonArray("goodsItemList")) {
            JsonObject line = e.getAsJsonObject();
            stock(shop, line.get("id").getAsString(), -line.get("goodsCount").getAsInt());
        }
        String id = store.newId();
        String now = Store.time(new Date());
        JsonObject order = priced;
        order.remove("totalLeadTime");
        order.remove("goodsPrice");
        order.addProperty("id", id);
        order.addProperty("orderNo", "SO" + now.replaceAll("\\D", "") + id);
        order.addProperty("userId", req.userId());
        order.addProperty("storeId", shop.get("id").getAsString());
        order.addProperty("storeName", shop.get("storeName").getAsString());
        order.addProperty("storeLogoFileId", shop.get("logoFileId").getAsString());
        order.addProperty("storeAddress", shop.get("address").getAsString());
        order.addProperty("storeLat", shop.get("latitude").getAsString());
        order.addProperty("storeLon", shop.get("longitude").getAsString());
        order.addProperty("workerMerchantId", shop.get("merchantId").getAsString());
        JsonObject merchant = new JsonObject();
        merchant.addProperty("id", shop.get("merchantId").getAsString());
        merchant.addProperty("avatarId", shop.get("logoFileId").getAsString());
        order.add("merchantWorkerInfo", merchant);
        order.addProperty("workerRiderId", "");
        order.addProperty("servicePhone", store.seed.get("shopServicePhone").getAsString());
        order.addProperty("deliveryType", type.isEmpty() ? "0" : type);
        for (String f : FIELDS) {
            order.addProperty(f, address.has(f) ? address.get(f).getAsString() : "");
        }
        order.addProperty("arrivalTime", pickup ? arrival + ":00" : "");
        order.addProperty("predictDuration", String.valueOf(minutes));
        order.addProperty("remark", req.param("remark"));
        order.addProperty("status", "0");
        order.addProperty("placeTime", now);
        for (String f : new String[]{"payTime", "payMethod", "sendTime", "completeTime", "riderTips", "rejectReason",
                "cancelApplyStatus", "cancelApplyDisposeTime"}) {
            order.addProperty(f, "");
        }
        order.addProperty("cancelType", "0");
        order.addProperty("isUserEvaluate", "false");
        order.add("nodes", new JsonArray());
        store.shopOrders.put(id, order);
        if (!pickup) {
            // the address used becomes the user's default
            List<JsonObject> mine = ShopArea.addressesOf(store, req.userId());
            mine.remove(address);
            mine.add(0, address);
        }
        node(order, "订单已提交");
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        return ok(data);
    }

    @Override
    public BigDecimal due(Store store, String userId, String orderId) {
        JsonObject order = store.shopOrders.get(orderId);
        if (order == null || !order.get("userId").getAsString().equals(userId) || !order.get("status").getAsString().equals("0")) {
            return null;
        }
        return new BigDecimal(order.get("totalPrice").getAsString());
    }

    @Override
    public void paid(ApiServer server, String userId, String orderId, BigDecimal amount, String mode) {
        JsonObject order = server.store().shopOrders.get(orderId);
        order.addProperty("payTime", Store.time(new Date()));
        order.addProperty("payMethod", mode);
        WalletArea.addBill(server.store(), userId, "商店订单-" + order.get("storeName").getAsString(), "storepay", "2", amount, orderId)
                .addProperty("modeName", mode);
        change(server, order, "1", "订单已支付，等待商家接单");
    }

    /** The order as its detail answers it. */
    private static JsonObject view(JsonObject order) {
        JsonObject data = order.deepCopy();
        data.remove("userId");
        data.remove("nodes");
        data.remove("cancelApply");
        return data;
    }

    /** {type} ("0" delivery, "1" pickup) -> {list [{id, cause}]}. */
    private Object causes(ApiServer.Req req) {
        JsonObject data = new JsonObject();
        data.add("list", req.store.seed.getAsJsonObject("shopCancelCauses").getAsJsonArray(req.param("type").equals("0") ? "0" : "1"));
        return ok(data);
    }

    /**
     * {storeOrderId, reason, instruction}: an order the merchant has not accepted is cancelled
     * at once (and paid back when paid); an accepted one gets a cancel request, which needs a
     * reason, for the merchant to answer.
     */
    private Object cancel(ApiServer.Req req, JsonObject order) {
        String status = order.get("status").getAsString();
        if (status.equals("0") || status.equals("1")) {
            cancelNow(req.server, order, "1", "订单已取消");
            return ok(null);
        }
        if (status.equals("4")) {
            return fail("1", "骑手已经开始配送了，无法取消");
        }
        if (!status.equals("2") && !status.equals("3") && !status.equals("7")) {
            return fail("1", "订单已结束，无法取消");
        }
        if (order.get("cancelApplyStatus").getAsString().equals("0")) {
            return fail("1", "订单申请取消中");
        }
        if (req.param("reason").trim().isEmpty()) {
            return fail("1", "请选择取消原因");
        }
        JsonObject apply = new JsonObject();
        apply.addProperty("reason", req.param("reason").trim());
        apply.addProperty("instruction", req.param("instruction").trim());
        apply.addProperty("applyTime", Store.time(new Date()));
        apply.addProperty("status", "0");
        apply.addProperty("disposeTime", "");
        order.add("cancelApply", apply);
        order.addProperty("cancelType", "5");
        order.addProperty("cancelApplyStatus", "0");
        change(req.server, order, status, "用户申请取消订单");
        return ok(null);
    }

    /** -> the order's last cancel request with the order's fees and goods. */
    private Object cancelDetail(JsonObject order) {
        if (!order.has("cancelApply")) {
            return fail("1", "暂无取消申请");
        }
        JsonObject data = order.getAsJsonObject("cancelApply").deepCopy();
        for (String f : new String[]{"deliveryCharge", "packageCharge", "totalPrice", "goodsItemList"}) {
            data.add(f, order.get(f).deepCopy());
        }
        return ok(data);
    }

    /** {id}: the user confirms receipt of an order the shop sent itself. */
    private static Object receipt(ApiServer server, JsonObject order) {
        if (!order.get("status").getAsString().equals("7")) {
            return fail("1", "订单当前状态不能确认收货");
        }
        if (order.get("cancelApplyStatus").getAsString().equals("0")) {
            answerCancel(server, order.get("id").getAsString(), false);
        }
        complete(server, order, "用户已确认收货");
        return ok(null);
    }

    /**
     * {storeOrderId, commentMerchant {rankScore 1-5, commentContent, labelList, fileList},
     * commentRider {the same}} -> evaluates a complete order once.
     */
    private Object evaluate(ApiServer.Req req, JsonObject order) {
        if (!order.get("status").getAsString().equals("5")) {
            return fail("1", "订单完成后才能评价");
        }
        if (order.get("isUserEvaluate").getAsString().equals("true")) {
            return fail("1", "该订单已评价");
        }
        JsonObject merchant = req.json().has("commentMerchant") ? req.json().getAsJsonObject("commentMerchant") : new JsonObject();
        JsonObject rider = req.json().has("commentRider") ? req.json().getAsJsonObject("commentRider") : null;
        if (!stars(merchant) || (rider != null && !stars(rider))) {
            return fail("1", "请为本次服务评分");
        }
        String name = req.user.get("nickName").getAsString();
        JsonObject comment = part(merchant);
        comment.addProperty("storeId", order.get("storeId").getAsString());
        comment.addProperty("orderId", order.get("id").getAsString());
        comment.addProperty("userId", req.userId());
        comment.addProperty("nickName", name);
        if (rider != null && !order.get("workerRiderId").getAsString().isEmpty()) {
            JsonObject r = part(rider);
            r.addProperty("riderId", order.get("workerRiderId").getAsString());
            comment.add("rider", r);
        }
        req.store.shopComments.add(comment);
        order.addProperty("isUserEvaluate", "true");
        return ok(null);
    }

    private static boolean stars(JsonObject part) {
        return part.has("rankScore") && part.get("rankScore").getAsInt() >= 1 && part.get("rankScore").getAsInt() <= 5;
    }

    /** One evaluation as stored: score, text, files [{fileId}], tags (names). */
    private static JsonObject part(JsonObject sent) {
        JsonObject c = new JsonObject();
        c.addProperty("isAuto", false);
        c.addProperty("rankScore", sent.get("rankScore").getAsInt() + ".0");
        c.addProperty("createTime", Store.time(new Date()));
        c.addProperty("commentContent", sent.has("commentContent") ? sent.get("commentContent").getAsString() : "");
        c.addProperty("replyCommentContent", "");
        c.addProperty("replyCommentContentDate", "");
        JsonArray files = new JsonArray();
        for (JsonElement f : sent.has("fileList") ? sent.getAsJsonArray("fileList") : new JsonArray()) {
            JsonObject file = new JsonObject();
            file.addProperty("fileId", f.getAsString());
            files.add(file);
        }
        c.add("fileList", files);
        JsonArray tags = new JsonArray();
        for (JsonElement l : sent.has("labelList") ? sent.getAsJsonArray("labelList") : new JsonArray()) {
            tags.add(l.getAsJsonObject().get("commentTagsName").getAsString());
        }
        c.add("commentTags", tags);
        return c;
    }

    /** ?storeOrderId= -> the user's evaluation of the order: {storeName, commentMerchant, commentRider}. */
    private Object evaluation(Store store, JsonObject order) {
        JsonObject comment = null;
        for (JsonObject c : store.shopComments) {
            comment = c.get("orderId").getAsString().equals(order.get("id").getAsString()) ? c : comment;
        }
        if (comment == null) {
            return fail("1", "该订单还没有评价");
        }
        JsonObject user = store.users.get(order.get("userId").getAsString());
        JsonObject data = new JsonObject();
        data.addProperty("storeName", order.get("storeName").getAsString());
        JsonObject merchant = shown(comment, "0", user);
        merchant.addProperty("storeLogo", order.get("storeLogoFileId").getAsString());
        merchant.addProperty("workerMerchantName", order.get("storeName").getAsString());
        data.add("commentMerchant", merchant);
        if (comment.has("rider")) {
            JsonObject rider = shown(comment.getAsJsonObject("rider"), "1", user);
            rider.addProperty("workerRiderName", order.getAsJsonObject("riderWorkerInfo").get("userName").getAsString());
            data.add("commentRider", rider);
        }
        return ok(data);
    }

    /** An evaluation as the evaluation screens read it (type "0" the shop, "1" the rider). */
    private static JsonObject shown(JsonObject c, String type, JsonObject user) {
        JsonObject shown = ShopArea.pick(c, "isAuto", "rankScore", "createTime", "commentContent", "replyCommentContent",
                "replyCommentContentDate", "fileList");
        shown.addProperty("type", type);
        shown.addProperty("avatarId", user.get("avatarId").getAsString());
        JsonArray labels = new JsonArray();
        for (JsonElement t : c.getAsJsonArray("commentTags")) {
            JsonObject label = new JsonObject();
            label.addProperty("name", t.getAsString());
            labels.add(label);
        }
        shown.add("labelList", labels);
        return shown;
    }

    /**
     * ?workerId=&pageNum=&pageSize= -> the rider's evaluations, newest first, with the rider
     * (workerRider) and how often each tag was given (statisticVOList).
     */
    private Object riderComments(ApiServer.Req req) {
        JsonObject rider = req.store.seedFind("riders", "id", req.param("workerId"));
        if (rider == null) {
            return fail("1", "骑手不存在");
        }
        List<JsonObject> rows = new ArrayList<>();
        Map<String, Integer> tags = new TreeMap<>();
        double sum = 0;
        for (JsonObject c : req.store.shopComments) {
            JsonObject r = c.has("rider") ? c.getAsJsonObject("rider") : null;
            if (r != null && r.get("riderId").getAsString().equals(rider.get("id").getAsString())) {
                rows.add(0, ShopArea.pick(r, "isAuto", "rankScore", "createTime", "commentContent", "replyCommentContent", "fileList"));
                sum += r.get("rankScore").getAsDouble();
                for (JsonElement t : r.getAsJsonArray("commentTags")) {
                    tags.merge(t.getAsString(), 1, Integer::sum);
                }
            }
        }
        int taken = 0;
        for (JsonObject o : req.store.shopOrders.values()) {
            taken += o.get("workerRiderId").getAsString().equals(rider.get("id").getAsString()) ? 1 : 0;
        }
        JsonObject worker = ShopArea.pick(rider, "id", "userName", "avatarId", "tips");
        worker.addProperty("receiveNum", String.valueOf(taken));
        worker.addProperty("riderAvgScore", rows.isEmpty() ? "5.0" : String.format("%.1f", sum / rows.size()));
        JsonObject data = ShopArea.page(rows, req);
        data.add("workerRider", worker);
        JsonArray stats = new JsonArray();
        for (Map.Entry<String, Integer> t : tags.entrySet()) {
            JsonObject s = new JsonObject();
            s.addProperty("commentTagsName", t.getKey());
            s.addProperty("value", String.valueOf(t.getValue()));
            stats.add(s);
        }
        data.add("statisticVOList", stats);
        return ok(data);
    }

    // ---- the merchant's and the rider's programs, played by tests ----

    /** The merchant accepts a paid order. */
    public static void merchantAccept(ApiServer server, String orderId) {
        synchronized (server.store()) {
            JsonObject order = server.store().shopOrders.get(orderId);
            check(order, "1");
            change(server, order, "2", order.get("deliveryType").getAsString().equals("1") ? "商家已接单，请按时到店取货" : "商家已接单");
        }
    }

    /** A rider (seed "riders") takes an accepted order; the rider waits at the shop. */
    public static void riderAccept(ApiServer server, String orderId, String riderId) {
        synchronized (server.store()) {
            Store store = server.store();
            JsonObject order = store.shopOrders.get(orderId);
            check(order, "2");
            JsonObject rider = store.seedFind("riders", "id", riderId);
            order.add("riderWorkerInfo", ShopArea.pick(rider, "id", "userName", "avatarId"));
            order.addProperty("workerRiderId", riderId);
            place(store, riderId, order.get("storeLat").getAsString(), order.get("storeLon").getAsString());
            change(server, order, "3", "骑手" + rider.get("userName").getAsString() + "已接单");
        }
    }

    /** The rider picks the goods up and sets off; the rider is half way to the user. */
    public static void riderPickUp(ApiServer server, String orderId) {
        synchronized (server.store()) {
            JsonObject order = server.store().shopOrders.get(orderId);
            check(order, "3");
            order.addProperty("sendTime", Store.time(new Date()));
            JsonObject shop = server.store().shops.get(order.get("storeId").getAsString());
            place(server.store(), order.get("workerRiderId").getAsString(),
                    mid(shop.get("latitude"), order.get("latitude")), mid(shop.get("longitude"), order.get("longitude")));
            change(server, order, "4", "骑手已取货，正在配送");
        }
    }

    /** The rider hands the goods over: the order is complete. */
    public static void riderDeliver(ApiServer server, String orderId) {
        synchronized (server.store()) {
            JsonObject order = server.store().shopOrders.get(orderId);
            check(order, "4");
            place(server.store(), order.get("workerRiderId").getAsString(), order.get("latitude").getAsString(), order.get("longitude").getAsString());
            complete(server, order, "订单已送达");
        }
    }

    /** The merchant checks the user's code of an accepted pickup order: the order is complete. */
    public static void merchantVerify(ApiServer server, String orderId) {
        synchronized (server.store()) {
            JsonObject order = server.store().shopOrders.get(orderId);
            check(order, "2");
            complete(server, order, "订单已核销");
        }
    }

    /** The merchant sends an accepted order itself (the user then confirms receipt). */
    public static void merchantSend(ApiServer server, String orderId) {
        synchronized (server.store()) {
            JsonObject order = server.store().shopOrders.get(orderId);
            check(order, "2");
            order.addProperty("sendTime", Store.time(new Date()));
            change(server, order, "7", "商家已发货");
        }
    }

    /** The merchant agrees to (the order is cancelled and paid back) or refuses the user's cancel request. */
    public static void answerCancel(ApiServer server, String orderId, boolean agree) {
        synchronized (server.store()) {
            JsonObject order = server.store().shopOrders.get(orderId);
            JsonObject apply = order.getAsJsonObject("cancelApply");
            if (apply == null || !apply.get("status").getAsString().equals("0")) {
                throw new IllegalStateException("no cancel request to answer");
            }
            String now = Store.time(new Date());
            apply.addProperty("status", agree ? "1" : "2");
            apply.addProperty("disposeTime", now);
            order.addProperty("cancelApplyStatus", agree ? "1" : "2");
            order.addProperty("cancelApplyDisposeTime", now);
            if (agree) {
                cancelNow(server, order, "5", "商家同意了您的取消申请，订单已取消");
            } else {
                change(server, order, order.get("status").getAsString(), "商家拒绝了您的取消申请");
            }
        }
    }

    /**
     * The merchant (or the rider) answers the user's evaluation of the order; the user gets a
     * notice (noticeType "9" for the shop's answer, "13" for the rider's).
     */
    public static void reply(ApiServer server, String orderId, boolean rider, String text) {
        synchronized (server.store()) {
            for (JsonObject c : server.store().shopComments) {
                JsonObject part = rider ? c.getAsJsonObject("rider") : c;
                if (c.get("orderId").getAsString().equals(orderId) && part != null) {
                    part.addProperty("replyCommentContent", text);
                    part.addProperty("replyCommentContentDate", Store.time(new Date()));
                    NoticeArea.addNotice(server, c.get("userId").getAsString(), "2", rider ? "13" : "9", orderId,
                            rider ? "骑手回复了您的评价" : "商家回复了您的评价", text);
                }
            }
        }
    }

    private static void check(JsonObject order, String status) {
        if (order == null || !order.get("status").getAsString().equals(status)) {
            throw new IllegalStateException("order not in state " + status);
        }
    }

    private static void complete(ApiServer server, JsonObject order, String text) {
        order.addProperty("completeTime", Store.time(new Date()));
        JsonObject shop = server.store().shops.get(order.get("storeId").getAsString());
        for (JsonElement e : order.getAsJsonArray("goodsItemList")) {
            JsonObject g = goods(shop, e.getAsJsonObject().get("id").getAsString());
            if (g != null) {
                g.addProperty("totalSalesVolume", String.valueOf(g.get("totalSalesVolume").getAsLong() + e.getAsJsonObject().get("goodsCount").getAsLong()));
            }
        }
        change(server, order, "5", text);
    }

    /** Cancels the order (cancelType "1" the user, "5" by request), gives the stock back and pays back what was paid. */
    private static void cancelNow(ApiServer server, JsonObject order, String cancelType, String text) {
        Store store = server.store();
        JsonObject shop = store.shops.get(order.get("storeId").getAsString());
        for (JsonElement e : order.getAsJsonArray("goodsItemList")) {
            stock(shop, e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject().get("goodsCount").getAsInt());
        }
        if (!order.get("payMethod").getAsString().isEmpty()) {
            String userId = order.get("userId").getAsString();
            BigDecimal amount = new BigDecimal(order.get("totalPrice").getAsString());
            store.balances.merge(userId, amount, BigDecimal::add);
            WalletArea.addBill(store, userId, "商店订单退款-" + order.get("storeName").getAsString(), "storepayback", "1", amount, order.get("id").getAsString())
                    .addProperty("modeName", order.get("payMethod").getAsString());
        }
        order.addProperty("cancelType", cancelType);
        change(server, order, "6", text);
    }

    /** Sets the status, adds the timeline node, and tells the user (notice and SocketMsg). */
    private static void change(ApiServer server, JsonObject order, String status, String text) {
        order.addProperty("status", status);
        node(order, text);
        String userId = order.get("userId").getAsString();
        String orderId = order.get("id").getAsString();
        NoticeArea.addNotice(server, userId, "2", "10", orderId, "订单状态更新", order.get("storeName").getAsString() + "：" + text);
        JsonObject data = new JsonObject();
        data.addProperty("orderId", orderId);
        data.addProperty("status", status);
        JsonObject msg = new JsonObject();
        msg.addProperty("code", "10");
        msg.add("data", data);
        server.notifyUser(userId, msg);
    }

    private static void node(JsonObject order, String text) {
        JsonObject node = new JsonObject();
        node.addProperty("nodeCode", order.get("status").getAsString());
        node.addProperty("nodeContent", text);
        node.addProperty("nodeTime", Store.time(new Date()));
        order.getAsJsonArray("nodes").add(node);
    }

    /** Whether the shop is open at that time (busyTimeBegin to busyTimeEnd, "HH:mm"), and it is not past. */
    private static boolean open(JsonObject shop, Date at) {
        if (at.before(new Date(System.currentTimeMillis() - 60000))) {
            return false;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(at);
        String hm = String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        String begin = shop.get("busyTimeBegin").getAsString();
        String end = shop.get("busyTimeEnd").getAsString();
        return begin.compareTo(end) < 0 ? hm.compareTo(begin) >= 0 && hm.compareTo(end) <= 0
                : hm.compareTo(begin) >= 0 || hm.compareTo(end) <= 0;
    }

    private static JsonObject goods(JsonObject shop, String id) {
        for (JsonObject g : ShopArea.allGoods(shop)) {
            if (g.get("id").getAsString().equals(id)) {
                return g;
            }
        }
        return null;
    }

    /** Today's stock of the good changes by n (negative: sold). */
    private static void stock(JsonObject shop, String goodsId, int n) {
        JsonObject g = goods(shop, goodsId);
        if (g != null) {
            g.addProperty("currentDayStock", String.valueOf(g.get("currentDayStock").getAsInt() + n));
            g.addProperty("daySalesCount", String.valueOf(g.get("daySalesCount").getAsInt() - n));
        }
    }

    private static void place(Store store, String workerId, String lat, String lon) {
        JsonObject point = new JsonObject();
        point.addProperty("latitude", lat);
        point.addProperty("longitude", lon);
        store.workerPoints.put(workerId, point);
    }

    private static String mid(JsonElement a, JsonElement b) {
        return String.valueOf((a.getAsDouble() + b.getAsDouble()) / 2);
    }
}
