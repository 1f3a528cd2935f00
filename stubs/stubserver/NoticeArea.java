// Stand-in for the app's own API server: the message centre (notices, newest activity, chat check).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import static stubserver.ApiServer.ok;

/**
 * A user's notices are kept in the store, oldest first; listing a page marks its notices read
 * (the page itself still shows how they stood before). The activity messages are the seed's
 * "activityMessages"; an activity counts as read once its id is in the user's readActivities.
 * A chat with a worker is open while the worker is on an order of the user not complete yet.
 */
public class NoticeArea {
    public void register(ApiServer server) {
        server.routeUser("/api/comment/findNewNotice", this::newestNotice);
        server.routeUser("/api/comment/findNoticeList", this::noticePage);
        server.routeUser("/api/user/activity/selectNewestActivity", this::newestActivity);
        server.routeUser("/api/order/hasNotCompleteOrder", this::openOrder);
    }

    /** -> the user's newest notice (no data when there is none). */
    private Object newestNotice(ApiServer.Req req) {
        List<JsonObject> list = req.store.noticesOf(req.userId());
        return ok(list.isEmpty() ? null : list.get(list.size() - 1));
    }

    /** ?pageNum=&pageSize= -> {list (newest first), page, totalPage}; the listed ones become read. */
    private Object noticePage(ApiServer.Req req) {
        List<JsonObject> all = new ArrayList<>(req.store.noticesOf(req.userId()));
        Collections.reverse(all);
        int size = Math.max(1, number(req.param("pageSize"), 10));
        int page = Math.max(1, number(req.param("pageNum"), 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            list.add(all.get(i).deepCopy());
            all.get(i).addProperty("isRead", "true");
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("page", page);
        data.addProperty("totalPage", (all.size() + size - 1) / size);
        return ok(data);
    }

    /** -> the newest activity message, with isRead "1" once the user has read it, else "0". */
    private Object newestActivity(ApiServer.Req req) {
        JsonObject newest = null;
        for (JsonElement e : req.store.seedList("activityMessages")) {
            JsonObject a = e.getAsJsonObject();
            if (newest == null || a.get("createTime").getAsString().compareTo(newest.get("createTime").getAsString()) > 0) {
                newest = a;
            }
        }
        if (newest == null) {
            return ok(null);
        }
        JsonObject data = newest.deepCopy();
        boolean read = req.store.readActivities.computeIfAbsent(req.userId(), k -> new HashSet<>())
                .contains(newest.get("id").getAsString());
        data.addProperty("isRead", read ? "1" : "0");
        return ok(data);
    }

    /** {"workerId"} -> data.hasNotCompleteOrder: whether the worker is on an order of the user under way or waiting for payment. */
    private Object openOrder(ApiServer.Req req) {
        boolean open = false;
        for (JsonObject o : HomeArea.ordersOf(req.store, req.userId())) {
            String status = o.get("status").getAsString();
            open |= (HomeArea.UNDER_WAY.contains(status) || status.equals("0501")) && HomeArea.onOrder(o, req.param("workerId"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("hasNotCompleteOrder", open);
        return ok(data);
    }

    /**
     * Stores a new unread notice for the user and returns it. Used by tests, and by other areas
     * when an order of theirs calls for a notice. classify "1" gold service, "5" labour, else shop;
     * noticeType picks the screen the notice opens (see DNoticeActivity).
     */
    public static JsonObject addNotice(ApiServer server, String userId, String classify, String noticeType,
                                       String orderId, String title, String content) {
        Store store = server.store();
        synchronized (store) {
            JsonObject notice = new JsonObject();
            notice.addProperty("noticeId", store.newId());
            notice.addProperty("orderId", orderId);
            notice.addProperty("classify", classify);
            notice.addProperty("noticeType", noticeType);
            notice.addProperty("title", title);
            notice.addProperty("content", content);
            notice.addProperty("createTime", Store.time(new Date()));
            notice.addProperty("isRead", "false");
            store.noticesOf(userId).add(notice);
            return notice;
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
