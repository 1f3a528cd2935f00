// Stand-in for the app's own API server: evaluating the workers of a finished service order (stars,
// text, labels) and reading those evaluations back.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.ok;
import static stubserver.HomeArea.str;

/**
 * The labels are the seed's "commentLabels" [{id, labelName}]. An evaluation is kept on the order
 * (its "_comments", one per worker, and the order becomes 0602) and on the worker: the worker's
 * "comments" (newest first), label counts ("labels") and rankScore, the mean of the comments'
 * scores. The user then gets a notice (classify "1", noticeType "3") that opens it.
 */
public class CommentArea {
    public void register(ApiServer s) {
        s.routeUser("/api/commentLabel/findAllCommentLabelListNoPage", this::labels);
        s.routeUser("/api/comment/batchAddComment", this::evaluate);
        s.routeUser("/api/comment/selectCommentByOrderIdAndUserId", this::ofOrder);
        s.routeUser("/api/comment/selectCommentByOrderIdForUser", this::summary);
    }

    /** {labelName} -> {list} of the labels whose name holds it. */
    private Object labels(ApiServer.Req req) {
        JsonArray list = new JsonArray();
        for (JsonElement e : req.store.seedList("commentLabels")) {
            if (str(e.getAsJsonObject(), "labelName").contains(req.param("labelName").trim())) {
                list.add(e);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok(data);
    }

    /** {orderId, list [{workerId, orderScore (1-5), orderComment, labelList [label id]}]}: one evaluation per worker of the order. */
    private Object evaluate(ApiServer.Req req) {
        JsonObject o = HomeArea.order(req);
        if (o == null) {
            return fail("1", "订单不存在");
        }
        if (!str(o, "status").equals("0601")) {
            return fail("1", str(o, "status").equals("0602") ? "该订单已评价" : "订单未完成，暂不能评价");
        }
        JsonElement given = req.json().get("list");
        if (given == null || !given.isJsonArray() || given.getAsJsonArray().size() == 0) {
            return fail("1", "请评价师傅");
        }
        JsonArray comments = new JsonArray();
        Set<String> workers = new LinkedHashSet<>();
        for (JsonElement e : given.getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            if (!HomeArea.onOrder(o, str(c, "workerId")) || !workers.add(str(c, "workerId"))) {
                return fail("1", "该师傅未接此订单");
            }
            if (!str(c, "orderScore").matches("[1-5]")) {
                return fail("1", "请为师傅打分");
            }
            JsonArray labels = new JsonArray();
            for (JsonElement id : c.has("labelList") && c.get("labelList").isJsonArray() ? c.getAsJsonArray("labelList") : new JsonArray()) {
                JsonObject label = req.store.seedFind("commentLabels", "id", id.getAsString());
                if (label == null) {
                    return fail("1", "评价标签有误");
                }
                JsonObject named = new JsonObject();
                named.addProperty("id", str(label, "id"));
                named.addProperty("commentLabelName", str(label, "labelName"));
                labels.add(named);
            }
            JsonObject w = req.store.seedFind("workers", "workerId", str(c, "workerId"));
            JsonObject comment = new JsonObject();
            comment.addProperty("workerId", str(w, "workerId"));
            comment.addProperty("objectName", str(w, "name"));
            comment.addProperty("objectIcon", str(w, "avatarId"));
            comment.addProperty("orderScore", str(c, "orderScore") + ".0");
            comment.addProperty("orderComment", str(c, "orderComment").trim());
            comment.add("commentLabels", labels);
            comment.addProperty("createTime", Store.time(new Date()));
            comments.add(comment);
        }
        o.add("_comments", comments);
        o.addProperty("status", "0602");
        for (JsonElement e : comments) {
            onWorker(req.store, o, e.getAsJsonObject());
        }
        NoticeArea.addNotice(req.server, req.userId(), "1", "3", str(o, "id"), "评价成功",
                "您对“" + str(o, "categoryName") + "”服务的评价已提交，感谢您的评价");
        return ok(null);
    }

    /** {orderId, workerId ("" all)} -> the evaluations of the user's order, one per worker. */
    private Object ofOrder(ApiServer.Req req) {
        JsonObject o = HomeArea.order(req);
        if (o == null) {
            return fail("1", "订单不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : o.has("_comments") ? o.getAsJsonArray("_comments") : new JsonArray()) {
            if (req.param("workerId").isEmpty() || req.param("workerId").equals(str(e.getAsJsonObject(), "workerId"))) {
                list.add(e);
            }
        }
        return ok(list);
    }

    /** ?orderId= -> the order's evaluation as one: the mean score to half a star, the texts, the labels, the time. */
    private Object summary(ApiServer.Req req) {
        JsonObject o = HomeArea.order(req);
        if (o == null || !o.has("_comments")) {
            return fail("1", o == null ? "订单不存在" : "该订单暂无评价");
        }
        JsonArray comments = o.getAsJsonArray("_comments");
        BigDecimal sum = BigDecimal.ZERO;
        Set<String> texts = new LinkedHashSet<>();
        Set<String> labels = new LinkedHashSet<>();
        for (JsonElement e : comments) {
            JsonObject c = e.getAsJsonObject();
            sum = sum.add(new BigDecimal(str(c, "orderScore")));
            if (!str(c, "orderComment").isEmpty()) {
                texts.add(str(c, "orderComment"));
            }
            for (JsonElement l : c.getAsJsonArray("commentLabels")) {
                labels.add(str(l.getAsJsonObject(), "commentLabelName"));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("orderScore", sum.multiply(BigDecimal.valueOf(2)).divide(BigDecimal.valueOf(comments.size()), 0, RoundingMode.HALF_UP)
                .divide(BigDecimal.valueOf(2)).setScale(1, RoundingMode.UNNECESSARY).toPlainString());
        data.addProperty("orderComment", String.join("；", texts));
        JsonArray named = new JsonArray();
        for (String name : labels) {
            JsonObject l = new JsonObject();
            l.addProperty("commentLabelName", name);
            named.add(l);
        }
        data.add("commentLabels", named);
        data.addProperty("createTime", str(comments.get(0).getAsJsonObject(), "createTime"));
        return ok(data);
    }

    /** The worker keeps the evaluation: the comment, its labels counted, the mean score. */
    private static void onWorker(Store store, JsonObject o, JsonObject c) {
        JsonObject w = store.seedFind("workers", "workerId", str(c, "workerId"));
        JsonObject kept = new JsonObject();
        for (String key : new String[]{"orderScore", "orderComment", "createTime"}) {
            kept.addProperty(key, str(c, key));
        }
        kept.addProperty("categoryName", str(o, "categoryName"));
        JsonArray all = new JsonArray();
        all.add(kept);
        all.addAll(w.getAsJsonArray("comments"));
        w.add("comments", all);
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonElement e : all) {
            sum = sum.add(new BigDecimal(str(e.getAsJsonObject(), "orderScore")));
        }
        w.addProperty("rankScore", sum.divide(BigDecimal.valueOf(all.size()), 1, RoundingMode.HALF_UP).toPlainString());
        for (JsonElement l : c.getAsJsonArray("commentLabels")) {
            JsonObject counted = null;
            for (JsonElement e : w.getAsJsonArray("labels")) {
                if (str(e.getAsJsonObject(), "commentLabelId").equals(str(l.getAsJsonObject(), "id"))) {
                    counted = e.getAsJsonObject();
                }
            }
            if (counted == null) {
                counted = new JsonObject();
                counted.addProperty("commentLabelId", str(l.getAsJsonObject(), "id"));
                counted.addProperty("labelName", str(l.getAsJsonObject(), "commentLabelName"));
                counted.addProperty("totalCount", "0");
                w.getAsJsonArray("labels").add(counted);
            }
            counted.addProperty("totalCount", String.valueOf(Integer.parseInt(str(counted, "totalCount")) + 1));
        }
    }
}
