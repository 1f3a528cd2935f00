// Stand-in for the app's own API server: the user's order lists (service orders by month, state and
// type; shop orders by month and page), a service order's progress, plus a test-only means for the
// worker's app to report an order as exceptional.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.ok;
import static stubserver.HomeArea.str;

/**
 * Lists come one month ("yyyy-MM") at a time: searchTime is the month asked for, or when empty the
 * month of the newest order that passes the filters; lastTime is the time of the oldest such order,
 * so the screens know when no earlier month is left. Service orders are Store.serviceOrders (by
 * createTime), shop orders Store.shopOrders (by placeTime, the record ShopOrderArea keeps: userId,
 * goodsItemList [{goodsLogo, goodsCount}], ...).
 */
public class OrderListArea {
    /** The service order screens' state filters, by index: the statuses each one shows. */
    private static final String[][] STATES = {{"0101"}, {"0201", "0301", "0901", "0902", "1001"}, {"0401", "0402", "0404"},
            {"0701", "0702", "0703"}, {"0501"}, {"0601"}, {"0602"}, {"0801", "0802", "0803", "0804"}};

    public void register(ApiServer s) {
        s.routeUser("/api/order/getOrderList", this::serviceOrders);
        s.routeUser("/api/store/order/storeOrderList", this::shopOrders);
        s.routeUser("/api/order/getOrderNoteListByOrderIdNOPage", this::progress);
    }

    /** ?status= (index of STATES, "" all) &orderType= ("0" now, "1" appointment, "" all) &searchTime= -> {searchTime, lastTime, list}. */
    private Object serviceOrders(ApiServer.Req req) {
        String status = req.param("status");
        String type = req.param("orderType");
        if (!status.isEmpty() && !status.matches("[0-7]")) {
            return fail("1", "订单状态有误");
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : HomeArea.ordersOf(req.store, req.userId())) {
            if ((status.isEmpty() || Arrays.asList(STATES[Integer.parseInt(status)]).contains(str(o, "status")))
                    && (type.isEmpty() || type.equals(str(o, "orderType")))) {
                mine.add(HomeArea.detail(o));
            }
        }
        JsonObject data = month(mine, "createTime", req.param("searchTime"));
        data.add("list", data.remove("rows"));
        return ok(data);
    }

    /**
     * {deliveryType, status ("" all), pageNum, pageSize, searchTime} -> {searchTime, lastTime, page,
     * totalPage, list} of the user's shop orders as the list reads them.
     */
    private Object shopOrders(ApiServer.Req req) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : req.store.shopOrders.values()) {
            if (str(o, "userId").equals(req.userId())
                    && (req.param("deliveryType").isEmpty() || req.param("deliveryType").equals(str(o, "deliveryType")))
                    && (req.param("status").isEmpty() || req.param("status").equals(str(o, "status")))) {
                mine.add(0, shopRow(o));
            }
        }
        JsonObject data = month(mine, "placeTime", req.param("searchTime"));
        JsonArray rows = data.remove("rows").getAsJsonArray();
        int size = Math.max(1, number(req.param("pageSize"), 10));
        int page = Math.max(1, number(req.param("pageNum"), 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            list.add(rows.get(i));
        }
        data.addProperty("page", page);
        data.addProperty("totalPage", (rows.size() + size - 1) / size);
        data.add("list", list);
        return ok(data);
    }

    /** ?orderId= -> the order's steps so far [{noteContent (a status or a text), createTime}], oldest first, from its stored times. */
    private Object progress(ApiServer.Req req) {
        JsonObject o = HomeArea.order(req);
        if (o == null) {
            return fail("1", "订单不存在");
        }
        JsonArray notes = new JsonArray();
        note(notes, "0101", str(o, "createTime"));
        note(notes, "上门费已支付", str(o, "visitPayTime"));
        for (JsonElement e : o.getAsJsonArray("_logs")) {
            String[] steps = {"0401", "暂停服务", "继续服务", "0501"};
            note(notes, steps[Integer.parseInt(str(e.getAsJsonObject(), "logStatus")) - 1], str(e.getAsJsonObject(), "logTime"));
        }
        for (JsonObject bill : req.store.billsOf(req.userId())) {
            if (str(bill, "objectId").equals(str(o, "id")) && str(bill, "transactionType").equals("orderpay")) {
                note(notes, "0601", str(bill, "createDate"));
            }
        }
        if (o.has("_comments") && o.getAsJsonArray("_comments").size() > 0) {
            note(notes, "0602", str(o.getAsJsonArray("_comments").get(0).getAsJsonObject(), "createTime"));
        }
        if (str(o, "status").startsWith("07") || str(o, "status").startsWith("08")) {
            note(notes, str(o, "status"), str(o, "transactionTime"));
        }
        return ok(notes);
    }

    // ---- the worker's app, played by tests ----

    /** Test-only: the worker reports a problem with an order begun or waiting for payment; it becomes an exceptional order (0801). */
    public static void reportException(ApiServer s, String orderId, String explain) {
        JsonObject o = HomeArea.workerOrder(s, orderId, "0401", "0402", "0404", "0501");
        synchronized (s.store()) {
            o.addProperty("status", "0801");
            o.addProperty("exceptionExplain", explain);
            o.addProperty("transactionTime", Store.time(new Date()));
        }
    }

    /** A shop order as its list row reads it. */
    private static JsonObject shopRow(JsonObject o) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"id", "storeId", "storeName", "totalPrice", "status", "placeTime", "deliveryType",
                "cancelType", "cancelApplyStatus"}) {
            row.addProperty(key, str(o, key));
        }
        JsonArray logos = new JsonArray();
        BigDecimal count = BigDecimal.ZERO;
        JsonArray lines = o.has("goodsItemList") ? o.getAsJsonArray("goodsItemList") : new JsonArray();
        for (JsonElement e : lines) {
            logos.add(str(e.getAsJsonObject(), "goodsLogo"));
            count = count.add(new BigDecimal(str(e.getAsJsonObject(), "goodsCount")));
        }
        row.addProperty("goodsCount", count.toPlainString());
        row.add("goodsLogoList", logos);
        return row;
    }

    /** {searchTime, lastTime, rows}: the records (newest first) of the month asked for, else of the newest one. */
    private static JsonObject month(List<JsonObject> records, String timeField, String month) {
        String oldest = "";
        String newest = "";
        for (JsonObject r : records) {
            String t = str(r, timeField);
            oldest = oldest.isEmpty() || t.compareTo(oldest) < 0 ? t : oldest;
            newest = t.compareTo(newest) > 0 ? t : newest;
        }
        if (month.isEmpty()) {
            month = newest.isEmpty() ? new SimpleDateFormat("yyyy-MM").format(new Date()) : newest.substring(0, 7);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : records) {
            if (str(r, timeField).startsWith(month)) {
                rows.add(r);
            }
        }
        rows.sort((a, b) -> str(b, timeField).compareTo(str(a, timeField)));
        JsonObject data = new JsonObject();
        data.addProperty("searchTime", month);
        data.addProperty("lastTime", oldest);
        data.add("rows", ApiServer.GSON.toJsonTree(rows));
        return data;
    }

    private static void note(JsonArray notes, String content, String time) {
        if (!time.isEmpty()) {
            JsonObject note = new JsonObject();
            note.addProperty("noteContent", content);
            note.addProperty("createTime", time);
            notes.add(note);
        }
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
