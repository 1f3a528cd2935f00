// Stand-in for the app's own API server: published information (the user's service requests that
// workers take) and the broadcast services of workers that reach the user.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.ok;

/**
 * The user publishes a request (content, head count, address); workers take it, each taking
 * being an order whose worker the user may call. Lists are paged by month ("yyyy-MM"): searchTime
 * is the month asked for, or when empty the month of the newest record; lastTime is the time of
 * the oldest record, so the app knows when no earlier month is left. The worker app is not
 * rebuilt: take and broadcast play it (tests only).
 */
public class InfoArea {
    public void register(ApiServer server) {
        server.routeUser("/api/invokeService/releaseService", this::release);
        server.routeUser("/api/invokeService/releaseServiceList", req -> monthPage(req, mine(req), "releaseTime", InfoArea::entryView));
        server.routeUser("/api/invokeService/serviceDetail", this::detail);
        server.routeUser("/api/invokeService/ceaseService", this::cease);
        server.routeUser("/api/invokeService/receiveWorkerPageList", this::takers);
        server.routeUser("/api/invokeServiceOrder/contractToWorker", this::contactTaker);
        server.routeUser("/api/broadcastServiceOrder/broadcastServiceOrderPageList", this::broadcastList);
        server.routeUser("/api/broadcastServiceOrder/broadcastServiceOrderDetail", this::broadcastDetail);
        server.routeUser("/api/broadcastServiceOrder/contractToWorker", this::contactBroadcaster);
    }

    /** {address, latitude, longitude, positionAddress, serviceContent, serviceCount} -> the entry. */
    private Object release(ApiServer.Req req) {
        String content = req.param("serviceContent").trim();
        String count = req.param("serviceCount").trim();
        if (content.isEmpty()) {
            return fail("1", "请输入服务内容");
        }
        if (req.param("positionAddress").trim().isEmpty() || req.param("address").trim().isEmpty()) {
            return fail("1", "请选服务地址");
        }
        if (!count.matches("[1-9]\\d{0,3}")) {
            return fail("1", "请输入正确的需求人数");
        }
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(req.param("latitude"));
            lon = Double.parseDouble(req.param("longitude"));
        } catch (NumberFormatException e) {
            return fail("1", "服务地址坐标有误");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("id", req.store.newId());
        entry.addProperty("userId", req.userId());
        entry.addProperty("serviceContent", content);
        entry.addProperty("serviceCount", Integer.parseInt(count));
        entry.addProperty("surplusServiceCount", Integer.parseInt(count));
        entry.addProperty("positionAddress", req.param("positionAddress"));
        entry.addProperty("address", req.param("address"));
        entry.addProperty("latitude", lat);
        entry.addProperty("longitude", lon);
        entry.addProperty("releaseTime", Store.time(new Date()));
        entry.addProperty("status", 1);
        req.store.infoEntries.add(entry);
        return ok(entryView(entry, req));
    }

    /** {invokeServiceId} or, from a notice, {invokeServiceOrderId} -> the user's entry. */
    private Object detail(ApiServer.Req req) {
        JsonObject entry = ownEntry(req);
        return entry == null ? fail("1", "该服务信息不存在") : ok(entryView(entry, req));
    }

    /** {invokeServiceId} -> takes the user's entry down (status 0); no worker can take it then. */
    private Object cease(ApiServer.Req req) {
        JsonObject entry = ownEntry(req);
        if (entry == null) {
            return fail("1", "该服务信息不存在");
        }
        if (entry.get("status").getAsInt() == 0) {
            return fail("1", "该服务已下架");
        }
        entry.addProperty("status", 0);
        return ok(null);
    }

    /** {invokeServiceId | invokeServiceOrderId, pageNum, pageSize} -> the workers who took it. */
    private Object takers(ApiServer.Req req) {
        JsonObject entry = ownEntry(req);
        if (entry == null) {
            return fail("1", "该服务信息不存在");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : req.store.infoTakings) {
            if (o.get("invokeServiceId").getAsString().equals(entry.get("id").getAsString())) {
                JsonObject row = new JsonObject();
                for (String f : new String[]{"invokeServiceOrderId", "workerName", "workerAvatarId"}) {
                    row.add(f, o.get(f));
                }
                row.addProperty("receiveOrderCount", String.valueOf(req.store.infoTakings.stream()
                        .filter(t -> t.get("workerPhoneNumber").equals(o.get("workerPhoneNumber"))).count()));
                list.add(row);
            }
        }
        return ok(page(req, list));
    }

    /** {invokeServiceOrderId} -> workerPhoneNumber of the worker who took the user's entry. */
    private Object contactTaker(ApiServer.Req req) {
        for (JsonObject o : req.store.infoTakings) {
            if (o.get("invokeServiceOrderId").getAsString().equals(req.param("invokeServiceOrderId"))
                    && o.get("userId").getAsString().equals(req.userId())) {
                JsonObject data = new JsonObject();
                data.add("workerPhoneNumber", o.get("workerPhoneNumber"));
                return ok(data);
            }
        }
        return fail("1", "接单信息不存在");
    }

    /** {latitude, longitude, pageNum, pageSize, searchTime} -> the user's broadcast orders. */
    private Object broadcastList(ApiServer.Req req) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : req.store.broadcastOrders) {
            if (o.get("userId").getAsString().equals(req.userId())) {
                mine.add(o);
            }
        }
        return monthPage(req, mine, "placeTime", this::broadcastView);
    }

    /** {latitude, longitude, broadcastServiceOrderId} -> one broadcast order with its service. */
    private Object broadcastDetail(ApiServer.Req req) {
        for (JsonObject o : req.store.broadcastOrders) {
            if (o.get("id").getAsString().equals(req.param("broadcastServiceOrderId"))
                    && o.get("userId").getAsString().equals(req.userId())) {
                return ok(broadcastView(o, req));
            }
        }
        return fail("1", "订单不存在");
    }

    /** {broadcastServiceId} -> workerPhoneNumber; "502" once the worker took the service down. */
    private Object contactBroadcaster(ApiServer.Req req) {
        JsonObject service = req.store.broadcasts.get(req.param("broadcastServiceId"));
        boolean reached = req.store.broadcastOrders.stream().anyMatch(o -> o.get("userId").getAsString().equals(req.userId())
                && o.get("broadcastServiceId").getAsString().equals(req.param("broadcastServiceId")));
        if (service == null || !reached) {
            return fail("1", "服务信息不存在");
        }
        if (service.get("status").getAsInt() == 0) {
            return fail("502", "该服务已下架");
        }
        JsonObject data = new JsonObject();
        data.add("workerPhoneNumber", service.get("workerPhoneNumber"));
        return ok(data);
    }

    /**
     * Tests only, playing the worker app: a worker takes one place of an entry that is still shown
     * and has places left, and the user gets a notice (classify "5", noticeType "16") naming the
     * taking; the answer is the taking's invokeServiceOrderId, or null when refused.
     */
    public static String take(ApiServer server, String invokeServiceId, String workerName, String workerPhone) {
        Store store = server.store();
        synchronized (store) {
            for (JsonObject entry : store.infoEntries) {
                if (entry.get("id").getAsString().equals(invokeServiceId)) {
                    int left = entry.get("surplusServiceCount").getAsInt();
                    if (entry.get("status").getAsInt() == 0 || left == 0) {
                        return null;
                    }
                    entry.addProperty("surplusServiceCount", left - 1);
                    JsonObject taking = new JsonObject();
                    taking.addProperty("invokeServiceOrderId", store.newId());
                    taking.addProperty("invokeServiceId", invokeServiceId);
                    taking.add("userId", entry.get("userId"));
                    taking.addProperty("workerName", workerName);
                    taking.addProperty("workerAvatarId", "");
                    taking.addProperty("workerPhoneNumber", workerPhone);
                    store.infoTakings.add(taking);
                    NoticeArea.addNotice(server, entry.get("userId").getAsString(), "5", "16", taking.get("invokeServiceOrderId").getAsString(),
                            "师傅已接单", workerName + "接了您发布的“" + entry.get("serviceContent").getAsString() + "”");
                    return taking.get("invokeServiceOrderId").getAsString();
                }
            }
            return null;
        }
    }

    /**
     * Tests only, playing the worker app: a worker broadcasts a service (serviceContent,
     * servicePrice, serviceType, serviceScope, serviceDescription, workerPhoneNumber, latitude,
     * longitude) to the user; the broadcast order costs totalPrice and is not paid here. Answers
     * the broadcastServiceId; set the service's "status" to 0 to take it down.
     */
    public static String broadcast(ApiServer server, String userId, JsonObject service, String totalPrice) {
        Store store = server.store();
        synchronized (store) {
            JsonObject s = service.deepCopy();
            String id = store.newId();
            s.addProperty("broadcastServiceId", id);
            s.addProperty("status", 1);
            store.broadcasts.put(id, s);
            JsonObject order = new JsonObject();
            order.addProperty("id", store.newId());
            order.addProperty("broadcastServiceId", id);
            order.addProperty("userId", userId);
            order.addProperty("orderNo", "GB" + System.currentTimeMillis() + order.get("id").getAsString());
            order.addProperty("totalPrice", totalPrice);
            order.addProperty("payStatus", "0");
            order.addProperty("placeTime", Store.time(new Date()));
            store.broadcastOrders.add(order);
            return id;
        }
    }

    private interface Row {
        JsonObject of(JsonObject record, ApiServer.Req req);
    }

    private static List<JsonObject> mine(ApiServer.Req req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : req.store.infoEntries) {
            if (e.get("userId").getAsString().equals(req.userId())) {
                list.add(e);
            }
        }
        return list;
    }

    /** The user's entry named by invokeServiceId, else by the invokeServiceOrderId of a taking. */
    private static JsonObject ownEntry(ApiServer.Req req) {
        String id = req.param("invokeServiceId");
        if (id.isEmpty()) {
            for (JsonObject o : req.store.infoTakings) {
                if (o.get("invokeServiceOrderId").getAsString().equals(req.param("invokeServiceOrderId"))) {
                    id = o.get("invokeServiceId").getAsString();
                }
            }
        }
        for (JsonObject e : mine(req)) {
            if (e.get("id").getAsString().equals(id)) {
                return e;
            }
        }
        return null;
    }

    /** The records of one month, newest first, paged: {searchTime, lastTime, page, totalPage, list}. */
    private static Object monthPage(ApiServer.Req req, List<JsonObject> records, String timeField, Row view) {
        String month = req.param("searchTime");
        String oldest = "";
        String newest = "";
        for (JsonObject r : records) {
            String t = r.get(timeField).getAsString();
            oldest = oldest.isEmpty() || t.compareTo(oldest) < 0 ? t : oldest;
            newest = t.compareTo(newest) > 0 ? t : newest;
        }
        if (month.isEmpty()) {
            month = newest.isEmpty() ? new SimpleDateFormat("yyyy-MM").format(new Date()) : newest.substring(0, 7);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            if (records.get(i).get(timeField).getAsString().startsWith(month)) {
                rows.add(view.of(records.get(i), req));
            }
        }
        JsonObject data = page(req, rows);
        data.addProperty("searchTime", month);
        data.addProperty("lastTime", oldest);
        return ok(data);
    }

    /** {page, totalPage, list} of pageNum (from 1) with pageSize rows (10 when not given). */
    private static JsonObject page(ApiServer.Req req, List<JsonObject> rows) {
        int num = Math.max(1, parse(req.param("pageNum"), 1));
        int size = Math.max(1, parse(req.param("pageSize"), 10));
        JsonArray list = new JsonArray();
        for (int i = (num - 1) * size; i < Math.min(rows.size(), num * size); i++) {
            list.add(rows.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("page", num);
        data.addProperty("totalPage", (rows.size() + size - 1) / size);
        data.add("list", list);
        return data;
    }

    private static int parse(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** An entry as the app reads it (PublishedInfoBean). */
    private static JsonObject entryView(JsonObject entry, ApiServer.Req req) {
        JsonObject v = entry.deepCopy();
        v.remove("userId");
        v.remove("latitude");
        v.remove("longitude");
        return v;
    }

    /** A broadcast order with its service's fields and the distance in metres from the user. */
    private JsonObject broadcastView(JsonObject order, ApiServer.Req req) {
        JsonObject v = order.deepCopy();
        v.remove("userId");
        JsonObject service = req.store.broadcasts.get(order.get("broadcastServiceId").getAsString());
        for (String f : new String[]{"serviceType", "serviceContent", "servicePrice", "serviceDescription", "serviceScope"}) {
            if (service.has(f)) {
                v.add(f, service.get(f));
            }
        }
        try {
            double lat = Double.parseDouble(req.param("latitude"));
            double lon = Double.parseDouble(req.param("longitude"));
            v.addProperty("distance", Math.round(metres(lat, lon, service.get("latitude").getAsDouble(),
                    service.get("longitude").getAsDouble())));
        } catch (NumberFormatException | NullPointerException e) {
            // no position of the user (or of the worker): no distance
        }
        return v;
    }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
