// Stand-in for the app's own API server: coupons, invitations and sharing, friends' help campaigns
// and activity messages.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.ok;

/**
 * The user's coupons by state (Store.rolls; a roll whose "rollStatus" is "1" was used, one past
 * its endTime is "2", any other is "0"); the invite code, binding an inviter's code and the
 * recommendation page with its QR code and invited friends; the friends' help campaigns of the
 * seed's "helpActivities" (pages of the activity centre that the app shows in a WebView and whose
 * buttons call its "android" bridge); the seed's activity messages, paged, with a page each.
 */
public class ActivityArea {
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public void register(ApiServer server) {
        server.routeUser("/user/getUserRollListByUserId", this::rolls);
        server.routeUser("/user/bindInvitedCode", this::bindInvitedCode);
        server.route("/rolite-recommendation.html", this::recommendation);
        server.route("/api/user/invite/qrCode", this::qrCode);
        server.route("/activeCenter.html", this::activityCentre);
        server.route("/activeCenter-begin.html", this::begin);
        server.route("/activeCenter-detail.html", this::detail);
        server.route("/activeCenter-help.html", this::helpPage);
        server.routeUser("/api/helpActivityReceive/shareCompletedHelpActivity", this::shareCompleted);
        server.routeUser("/api/user/activity/getActivityMessageList", this::activityMessages);
        server.route("/api/user/activity/page", this::activityPage);
        for (JsonElement e : server.store().seedList("helpActivities")) {
            String image = e.getAsJsonObject().get("goodsImage").getAsString();
            if (!image.isEmpty()) {
                server.store().files.put(image, png(new BitMatrix(200), 200));
                server.store().fileTypes.put(image, "image/png");
            }
        }
    }

    /** {"rollStatus", "pageSize", "pageNum"} -> the user's coupons in that state, paged. */
    private Object rolls(ApiServer.Req req) {
        String status = req.param("rollStatus");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject roll : req.store.rollsOf(req.userId())) {
            JsonObject item = roll.deepCopy();
            item.addProperty("rollStatus", rollStatus(roll));
            if (status.isEmpty() || status.equals(rollStatus(roll))) {
                list.add(item);
            }
        }
        return ok(page(list, req));
    }

    static String rollStatus(JsonObject roll) {
        if (roll.has("rollStatus") && roll.get("rollStatus").getAsString().equals("1")) {
            return "1";
        }
        return Store.time(new Date()).compareTo(roll.get("endTime").getAsString()) > 0 ? "2" : "0";
    }

    /** {"invitedCode"} -> the signed-in user becomes invited by the owner of that code. */
    private Object bindInvitedCode(ApiServer.Req req) {
        String code = req.param("invitedCode").trim();
        if (code.isEmpty()) {
            return fail("1", "请输入邀请码");
        }
        if (req.store.inviters.containsKey(req.userId())) {
            return fail("1", "您已绑定过邀请码");
        }
        String inviter = userOfInviteCode(req.store, code);
        if (inviter == null) {
            return fail("1", "邀请码不存在");
        }
        if (inviter.equals(req.userId())) {
            return fail("1", "不能绑定自己的邀请码");
        }
        req.store.inviters.put(req.userId(), inviter);
        req.user.addProperty("ifBindInviteCode", false);
        return ok(null);
    }

    /** The user's invite code, made on first use. */
    public static String inviteCodeOf(Store store, String userId) {
        return store.inviteCodes.computeIfAbsent(userId, id -> {
            StringBuilder code;
            do {
                code = new StringBuilder();
                for (int i = 0; i < 6; i++) {
                    code.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
                }
            } while (store.inviteCodes.containsValue(code.toString()));
            return code.toString();
        });
    }

    private static String userOfInviteCode(Store store, String code) {
        for (String id : store.users.keySet()) {
            if (inviteCodeOf(store, id).equalsIgnoreCase(code)) {
                return id;
            }
        }
        return null;
    }

    /** The page a friend opens for an invite code; its QR code holds this address. */
    static String inviteLink(ApiServer.Req req, String code) {
        return req.server.url() + "/rolite-recommendation.html?inviteCode=" + code;
    }

    /**
     * ?token= -> the user's recommendation page: invite code, QR code, share button and the
     * friends who bound the code. ?inviteCode= -> the page the shared link opens.
     */
    private Object recommendation(ApiServer.Req req) {
        Store store = req.store;
        JsonObject user = store.userByToken(req.param("token"));
        String inviter = user != null ? user.get("userId").getAsString() : userOfInviteCode(store, req.param("inviteCode"));
        if (inviter == null) {
            return html("推荐有礼", "<p>邀请码不存在</p>");
        }
        String code = inviteCodeOf(store, inviter);
        StringBuilder b = new StringBuilder("<p>邀请码：<b id=\"inviteCode\">" + code + "</b></p>"
                + "<img id=\"qrCode\" src=\"/api/user/invite/qrCode?inviteCode=" + code + "\">");
        if (user == null) {
            b.append("<p>下载APP注册，填写邀请码即可成为好友推荐的用户。</p>");
        } else {
            b.append("<button onclick=\"android.shareRecommend('").append(inviteLink(req, code))
                    .append("')\">分享给好友</button><h4>我邀请的好友</h4><ul id=\"invited\">");
            for (Map.Entry<String, String> e : store.inviters.entrySet()) {
                if (e.getValue().equals(inviter)) {
                    b.append("<li>").append(store.users.get(e.getKey()).get("nickName").getAsString()).append("</li>");
                }
            }
            b.append("</ul>");
        }
        return html("推荐有礼", b.toString());
    }

    /** ?inviteCode= -> a PNG QR code of the code's invite link. */
    private Object qrCode(ApiServer.Req req) throws Exception {
        String code = req.param("inviteCode");
        if (userOfInviteCode(req.store, code) == null) {
            return fail("1", "邀请码不存在");
        }
        return new ApiServer.Raw(png(new QRCodeWriter().encode(inviteLink(req, code.toUpperCase()),
                BarcodeFormat.QR_CODE, 300, 300), 300), "image/png");
    }

    private static byte[] png(BitMatrix matrix, int size) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** ?token= -> the activity centre: the campaigns on offer and the user's own. */
    private Object activityCentre(ApiServer.Req req) {
        JsonObject user = req.store.userByToken(req.param("token"));
        if (user == null) {
            return html("活动中心", "<p>请先登录</p>");
        }
        String token = req.param("token");
        StringBuilder b = new StringBuilder("<ul id=\"activities\">");
        for (JsonElement e : req.store.seedList("helpActivities")) {
            JsonObject a = e.getAsJsonObject();
            b.append("<li><a href=\"/activeCenter-begin.html?token=").append(token).append("&activityId=")
                    .append(a.get("id").getAsString()).append("\">").append(a.get("title").getAsString()).append("</a></li>");
        }
        b.append("</ul><h4>我的助力</h4><ul id=\"mine\">");
        for (JsonObject c : req.store.helpCampaigns) {
            if (c.get("userId").getAsString().equals(user.get("userId").getAsString())) {
                b.append("<li><a href=\"/activeCenter-detail.html?token=").append(token).append("&id=")
                        .append(c.get("id").getAsString()).append("\">").append(c.get("title").getAsString())
                        .append(" ").append(c.get("helpedMoney").getAsString()).append("/")
                        .append(c.get("activityMoney").getAsString()).append("</a></li>");
            }
        }
        return html("活动中心", b.append("</ul>").toString());
    }

    /** ?token=&activityId= -> starts a campaign of that activity and shows it. */
    private Object begin(ApiServer.Req req) {
        JsonObject user = req.store.userByToken(req.param("token"));
        JsonObject activity = req.store.seedFind("helpActivities", "id", req.param("activityId"));
        if (user == null || activity == null) {
            return html("发起助力", user == null ? "<p>请先登录</p>" : "<p>活动不存在</p>");
        }
        String userId = user.get("userId").getAsString();
        for (JsonObject c : req.store.helpCampaigns) {
            if (c.get("userId").getAsString().equals(userId) && c.get("activityId").equals(activity.get("id"))
                    && c.get("status").getAsInt() == 0) {
                return html("发起助力", "<p>您已发起该助力，快去邀请好友吧</p>" + campaignHtml(req, c));
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", req.store.newId());
        c.addProperty("activityId", activity.get("id").getAsString());
        c.addProperty("userId", userId);
        for (String field : new String[]{"title", "activityType", "activityMoney", "helpCount", "goodsName", "goodsImage"}) {
            c.add(field, activity.get(field));
        }
        c.addProperty("helpedMoney", "0.00");
        c.addProperty("status", 0);
        c.addProperty("receiveStatus", 0);
        c.addProperty("startTime", Store.time(new Date()));
        c.add("helpers", new JsonArray());
        req.store.helpCampaigns.add(c);
        return html("发起助力", campaignHtml(req, c));
    }

    /** ?token=&id= -> one of the user's campaigns. */
    private Object detail(ApiServer.Req req) {
        JsonObject user = req.store.userByToken(req.param("token"));
        JsonObject c = campaign(req.store, req.param("id"));
        if (user == null || c == null || !c.get("userId").equals(user.get("userId"))) {
            return html("我的助力", "<p>助力不存在</p>");
        }
        return html("我的助力", campaignHtml(req, c));
    }

    /** Progress, helpers, and the button that shares the campaign or, once filled, its success. */
    private static String campaignHtml(ApiServer.Req req, JsonObject c) {
        JsonObject detail = c.deepCopy();
        detail.remove("helpers");
        String link = req.server.url() + "/activeCenter-help.html?id=" + c.get("id").getAsString();
        StringBuilder b = new StringBuilder("<script>var detail = " + ApiServer.GSON.toJson(detail) + ";</script>"
                + "<p id=\"progress\">" + c.get("title").getAsString() + "：已助力" + c.get("helpedMoney").getAsString()
                + "元，共" + c.get("activityMoney").getAsString() + "元</p><ul id=\"helpers\">");
        for (JsonElement e : c.getAsJsonArray("helpers")) {
            JsonObject h = e.getAsJsonObject();
            b.append("<li>").append(h.get("nickName").getAsString()).append(" 助力").append(h.get("helpMoney").getAsString()).append("元</li>");
        }
        b.append("</ul>");
        if (c.get("status").getAsInt() == 0) {
            b.append("<button onclick=\"android.shareActivity(JSON.stringify({url: '").append(link)
                    .append("', detail: detail}))\">邀请好友助力</button>");
        } else if (c.get("receiveStatus").getAsInt() == 0) {
            b.append("<button onclick=\"android.shareActivitySuccess(JSON.stringify({url: '").append(link)
                    .append("', detail: detail}))\">助力成功，分享领取</button>");
        } else {
            b.append("<p>奖励已领取</p>");
        }
        return b.toString();
    }

    /** ?id=&token= -> the page the shared link opens; with help=1 the visitor helps. */
    private Object helpPage(ApiServer.Req req) {
        JsonObject c = campaign(req.store, req.param("id"));
        if (c == null) {
            return html("好友助力", "<p>助力不存在</p>");
        }
        JsonObject visitor = req.store.userByToken(req.param("token"));
        String note = "";
        if (visitor != null && req.param("help").equals("1")) {
            String refused = help(req.store, c.get("id").getAsString(), visitor.get("userId").getAsString());
            note = "<p>" + (refused == null ? "助力成功" : refused) + "</p>";
        } else if (visitor != null) {
            note = "<a href=\"/activeCenter-help.html?id=" + c.get("id").getAsString() + "&token=" + req.param("token")
                    + "&help=1\">帮TA助力</a>";
        }
        JsonObject owner = req.store.users.get(c.get("userId").getAsString());
        return html("好友助力", "<p>" + owner.get("nickName").getAsString() + "邀请您为TA助力</p>" + note
                + "<p>" + c.get("title").getAsString() + "：已助力" + c.get("helpedMoney").getAsString() + "元</p>");
    }

    /**
     * A friend's help for a campaign (the help page, and tests that play the friend): adds an
     * equal share of the campaign's money, the last help the rest; the help that fills the
     * campaign makes it successful. Returns null, or why the help is refused.
     */
    public static String help(Store store, String campaignId, String helperId) {
        synchronized (store) {
            JsonObject c = campaign(store, campaignId);
            JsonObject helper = store.users.get(helperId);
            if (c == null || helper == null) {
                return "助力不存在";
            }
            if (c.get("userId").getAsString().equals(helperId)) {
                return "不能为自己助力";
            }
            JsonArray helpers = c.getAsJsonArray("helpers");
            for (JsonElement e : helpers) {
                if (e.getAsJsonObject().get("userId").getAsString().equals(helperId)) {
                    return "您已为TA助力过了";
                }
            }
            if (c.get("status").getAsInt() != 0) {
                return "TA已助力成功，无需再助力";
            }
            BigDecimal total = c.get("activityMoney").getAsBigDecimal();
            BigDecimal helped = c.get("helpedMoney").getAsBigDecimal();
            int count = c.get("helpCount").getAsInt();
            BigDecimal money = helpers.size() + 1 >= count ? total.subtract(helped)
                    : total.divide(BigDecimal.valueOf(count), 2, RoundingMode.DOWN);
            JsonObject h = new JsonObject();
            h.addProperty("userId", helperId);
            h.addProperty("nickName", helper.get("nickName").getAsString());
            h.addProperty("helpMoney", money.setScale(2).toPlainString());
            h.addProperty("helpTime", Store.time(new Date()));
            helpers.add(h);
            c.addProperty("helpedMoney", helped.add(money).setScale(2).toPlainString());
            if (helpers.size() >= count) {
                c.addProperty("status", 1);
                c.addProperty("finishTime", Store.time(new Date()));
            }
            return null;
        }
    }

    private static JsonObject campaign(Store store, String id) {
        for (JsonObject c : store.helpCampaigns) {
            if (c.get("id").getAsString().equals(id)) {
                return c;
            }
        }
        return null;
    }

    /**
     * {"helpActivityReceiveId"} -> after the success was shared, the owner receives the reward of
     * a filled campaign: cash goes into the wallet balance, with its bill.
     */
    private Object shareCompleted(ApiServer.Req req) {
        JsonObject c = campaign(req.store, req.param("helpActivityReceiveId"));
        if (c == null || !c.get("userId").getAsString().equals(req.userId())) {
            return fail("1", "助力不存在");
        }
        if (c.get("status").getAsInt() != 1) {
            return fail("1", "助力尚未完成");
        }
        if (c.get("receiveStatus").getAsInt() == 1) {
            return fail("1", "奖励已领取");
        }
        c.addProperty("receiveStatus", 1);
        if (c.get("activityType").getAsInt() == 1) {
            req.store.balances.merge(req.userId(), c.get("activityMoney").getAsBigDecimal(), BigDecimal::add);
            WalletArea.addBill(req.store, req.userId(), "助力奖励-" + c.get("title").getAsString(), "helpAward", "1",
                    c.get("activityMoney").getAsBigDecimal(), c.get("id").getAsString());
        }
        return ok(c);
    }

    /** ?title=&pageSize=&pageNum= -> the seed's activity messages, newest first, paged. */
    private Object activityMessages(ApiServer.Req req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : req.store.seedList("activityMessages")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("title").getAsString().contains(req.param("title"))) {
                JsonObject item = m.deepCopy();
                item.remove("content");
                item.addProperty("protocolUrl", req.server.url() + "/api/user/activity/page?id=" + m.get("id").getAsString());
                list.add(item);
                // listed activities count as read for the message centre's newest-activity mark
                req.store.readActivities.computeIfAbsent(req.userId(), k -> new HashSet<>()).add(m.get("id").getAsString());
            }
        }
        list.sort((a, b) -> b.get("releaseTime").getAsString().compareTo(a.get("releaseTime").getAsString()));
        return ok(page(list, req));
    }

    /** ?id= -> an activity message's page. */
    private Object activityPage(ApiServer.Req req) {
        JsonObject m = req.store.seedFind("activityMessages", "id", req.param("id"));
        return m == null ? html("活动", "<p>活动不存在</p>")
                : html(m.get("title").getAsString(), "<h3>" + m.get("title").getAsString() + "</h3>" + m.get("content").getAsString());
    }

    /** One page of a list: {"totalPage", "page", "total", "list"} (pageNum 1 and pageSize 10 when not sent). */
    static JsonObject page(List<JsonObject> all, ApiServer.Req req) {
        int size = number(req.param("pageSize"), 10);
        int num = number(req.param("pageNum"), 1);
        JsonArray list = new JsonArray();
        for (int i = (num - 1) * size; i < Math.min(all.size(), num * size); i++) {
            list.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalPage", (all.size() + size - 1) / size);
        data.addProperty("page", num);
        data.addProperty("total", all.size());
        data.add("list", list);
        return data;
    }

    private static int number(String text, int otherwise) {
        try {
            return Math.max(1, Integer.parseInt(text.trim()));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static ApiServer.Raw html(String title, String body) {
        String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
        return new ApiServer.Raw(page.getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8");
    }
}
