// Stand-in for the app's own API server: shop types, shops near a position, a shop's page
// (detail, goods by category, comments) and the user's delivery addresses.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.ok;

/**
 * Shops, their goods and their evaluations come from the seed ("shops", "shopComments") into the
 * store. Distances are computed from the coordinates sent; a shop is near within the seed's
 * "shopNearbyMeters" and delivers within its "deliveryRange". The cart stays in the app until it
 * is settled (ShopOrderArea). A user's delivery addresses are kept newest-saved first; the first
 * is the user's default.
 */
public class ShopArea {
    static final String PHONE = "1\\d{10}";

    public void register(ApiServer server) {
        Store store = server.store();
        byte[] png = Base64.getDecoder().decode(store.seed.get("shopImagePng").getAsString());
        for (JsonElement e : store.seedList("shops")) {
            JsonObject shop = e.getAsJsonObject().deepCopy();
            store.shops.put(shop.get("id").getAsString(), shop);
            // the shop's pictures (logo, face, photos, licences) are one small seed image
            List<JsonElement> ids = new ArrayList<>(List.of(shop.get("logoFileId"), shop.get("faceFileId")));
            shop.getAsJsonArray("storeFileList").forEach(ids::add);
            shop.getAsJsonArray("aptitudeItemList").forEach(a -> a.getAsJsonObject().getAsJsonArray("fileList").forEach(ids::add));
            for (JsonElement id : ids) {
                store.files.put(id.getAsString(), png);
                store.fileTypes.put(id.getAsString(), "image/png");
            }
        }
        for (JsonElement e : store.seedList("shopComments")) {
            store.shopComments.add(e.getAsJsonObject().deepCopy());
        }
        server.route("/api/storeType/findTypeSecondAndTypeHotList", this::types);
        server.route("/api/store/storeList", this::shopList);
        server.route("/api/store/storeDetail", this::detail);
        server.route("/api/storeGoodsClassify/findGoodsClassifyListByStoreId", this::classifies);
        server.route("/api/storeGoodsClassify/findGoodsListForClassifyByStoreId", this::goods);
        server.route("/api/storeOrder/comment/findstoreOrderCommentListForMerchant", this::comments);
        server.routeUser("/api/store/order/settleOrder", this::settle);
        server.routeUser("/api/store/deliveryAddress/findStoreDeliveryAddressList", this::addresses);
        server.routeUser("/api/store/deliveryAddress/submitStoreDeliveryAddress", req -> saveAddress(req, false));
        server.routeUser("/api/store/deliveryAddress/editStoreGoods", req -> saveAddress(req, true));
        server.routeUser("/api/store/deliveryAddress/delStoreDeliveryAddress", this::deleteAddress);
    }

    private Object types(ApiServer.Req req) {
        JsonObject data = new JsonObject();
        data.add("storeTypeHotList", req.store.seedList("shopTypesHot"));
        data.add("storeTypeSecondList", req.store.seedList("shopTypesSecond"));
        return ok(data);
    }

    /**
     * {"latitude", "longitude", "pageNum", "pageSize", "storeTypeId"?} -> one page of the shops
     * near that point, nearest first: {page, totalPage, list}.
     */
    private Object shopList(ApiServer.Req req) {
        Store store = req.store;
        double lat = number(req.param("latitude"));
        double lon = number(req.param("longitude"));
        String type = req.param("storeTypeId");
        double near = store.seed.get("shopNearbyMeters").getAsDouble();
        TreeMap<Double, JsonObject> found = new TreeMap<>();
        for (JsonObject shop : store.shops.values()) {
            double d = meters(lat, lon, shop);
            if (d <= near && (type.isEmpty() || type.equals(shop.get("storeTypeId").getAsString()))) {
                JsonObject row = pick(shop, "id", "storeName", "logoFileId", "storeLabel", "deliveryType", "deliveryCharge");
                row.addProperty("rankScore", score(store, shop));
                row.addProperty("salesCount", sales(shop));
                row.addProperty("duration", shop.get("distributionTime").getAsString());
                row.addProperty("distance", String.valueOf(Math.round(d)));
                found.put(d + found.size() * 1e-9, row);
            }
        }
        return ok(page(new ArrayList<>(found.values()), req));
    }

    /** ?storeId=&userLat=&userLon= -> the shop record with its sales, comment count and distance. */
    private Object detail(ApiServer.Req req) {
        JsonObject shop = req.store.shops.get(req.param("storeId"));
        if (shop == null) {
            return fail("501", "店铺不存在");
        }
        JsonObject data = shop.deepCopy();
        data.remove("classifies");
        data.remove("deliveryRange");
        data.addProperty("rankScore", score(req.store, shop));
        data.addProperty("storeTotalSalesVolume", sales(shop));
        data.addProperty("storeCommentNum", String.valueOf(commentsOf(req.store, shop).size()));
        if (!req.param("userLat").isEmpty() && !req.param("userLon").isEmpty()) {
            data.addProperty("distance", String.valueOf(Math.round(meters(number(req.param("userLat")), number(req.param("userLon")), shop))));
        }
        return ok(data);
    }

    /** ?storeId= -> [{classifyName}]. */
    private Object classifies(ApiServer.Req req) {
        JsonObject shop = req.store.shops.get(req.param("storeId"));
        if (shop == null) {
            return fail("1", "店铺不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonElement c : shop.getAsJsonArray("classifies")) {
            list.add(pick(c.getAsJsonObject(), "classifyName"));
        }
        return ok(list);
    }

    /** ?storeId= -> {goodsNumForStore, storeGoodsClassifyDetailVOList [{classifyName, goodsVOList}]}. */
    private Object goods(ApiServer.Req req) {
        JsonObject shop = req.store.shops.get(req.param("storeId"));
        if (shop == null) {
            return fail("1", "店铺不存在");
        }
        JsonArray list = new JsonArray();
        int count = 0;
        for (JsonElement e : shop.getAsJsonArray("classifies")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject row = pick(c, "classifyName");
            row.add("goodsVOList", c.getAsJsonArray("goods").deepCopy());
            count += c.getAsJsonArray("goods").size();
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("goodsNumForStore", String.valueOf(count));
        data.add("storeGoodsClassifyDetailVOList", list);
        return ok(data);
    }

    /**
     * ?storeId=&pageNum=&pageSize= -> a page of the shop's evaluations, newest first, with
     * merchantAvgScore and statisticVOList (how often each tag was given).
     */
    private Object comments(ApiServer.Req req) {
        JsonObject shop = req.store.shops.get(req.param("storeId"));
        if (shop == null) {
            return fail("1", "店铺不存在");
        }
        List<JsonObject> rows = new ArrayList<>();
        Map<String, Integer> tags = new TreeMap<>();
        for (JsonObject c : commentsOf(req.store, shop)) {
            rows.add(0, pick(c, "isAuto", "rankScore", "createTime", "commentContent", "replyCommentContent", "fileList"));
            for (JsonElement t : c.getAsJsonArray("commentTags")) {
                tags.merge(t.getAsString(), 1, Integer::sum);
            }
        }
        JsonObject data = page(rows, req);
        JsonArray stats = new JsonArray();
        for (Map.Entry<String, Integer> t : tags.entrySet()) {
            JsonObject s = new JsonObject();
            s.addProperty("commentTagsName", t.getKey());
            s.addProperty("value", String.valueOf(t.getValue()));
            stats.add(s);
        }
        data.add("statisticVOList", stats);
        data.addProperty("merchantAvgScore", score(req.store, shop));
        return ok(data);
    }

    /**
     * {"storeId", "goodsItemList" [{goodsId, goodsCount}]} -> the cart priced from the shop's
     * goods and fees, with the shop's place and the user's default address; code 501 with the
     * goods that can't be had.
     */
    private Object settle(ApiServer.Req req) {
        JsonObject shop = req.store.shops.get(req.param("storeId"));
        if (shop == null) {
            return fail("1", "店铺不存在");
        }
        JsonArray items = req.json().has("goodsItemList") ? req.json().getAsJsonArray("goodsItemList") : new JsonArray();
        if (items.size() == 0) {
            return fail("1", "请先添加商品");
        }
        JsonObject problems = new JsonObject();
        JsonObject data = price(shop, items, problems);
        if (data == null) {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", "501");
            answer.addProperty("msg", "存在不能下单的商品");
            answer.add("data", problems);
            return ApiServer.GSON.toJson(answer);
        }
        data.addProperty("storeName", shop.get("storeName").getAsString());
        data.addProperty("deliveryType", shop.get("deliveryType").getAsString());
        data.addProperty("storeLat", shop.get("latitude").getAsString());
        data.addProperty("storeLon", shop.get("longitude").getAsString());
        List<JsonObject> mine = addressesOf(req.store, req.userId());
        JsonObject address = mine.isEmpty() ? new JsonObject() : mine.get(0);
        data.addProperty("deliveryAddressId", address.has("id") ? address.get("id").getAsString() : "");
        for (String f : new String[]{"contactName", "contactPhone", "contactAddress", "contactHouse", "latitude", "longitude"}) {
            data.addProperty(f, address.has(f) ? address.get(f).getAsString() : "");
        }
        return ok(data);
    }

    /**
     * Prices {goodsId, goodsCount} items: {goodsItemList (the goods with goodsCount), goodsPrice,
     * packageCharge (per good when packageType is "1", else the shop's), deliveryCharge,
     * reducePrice, totalPrice, totalLeadTime}. Null when a good is gone, off sale, sold out or
     * short; problems then holds removeList, dismountList, soldOutList and exceedList.
     */
    static JsonObject price(JsonObject shop, JsonArray items, JsonObject problems) {
        String[] kinds = {"removeList", "dismountList", "soldOutList", "exceedList"};
        for (String k : kinds) {
            problems.add(k, new JsonArray());
        }
        JsonArray lines = new JsonArray();
        BigDecimal goods = BigDecimal.ZERO;
        BigDecimal pack = BigDecimal.ZERO;
        long lead = 0;
        boolean bad = false;
        for (JsonElement e : items) {
            String id = e.getAsJsonObject().get("goodsId").getAsString();
            int count = e.getAsJsonObject().get("goodsCount").getAsInt();
            JsonObject g = null;
            for (JsonObject o : allGoods(shop)) {
                g = o.get("id").getAsString().equals(id) ? o : g;
            }
            int stock = g == null ? 0 : g.get("currentDayStock").getAsInt();
            String kind = g == null ? kinds[0] : !"1".equals(g.get("goodsStatus").getAsString()) ? kinds[1]
                    : stock == 0 ? kinds[2] : count > stock ? kinds[3] : null;
            if (kind != null || count <= 0) {
                problems.getAsJsonArray(kind == null ? kinds[3] : kind).add(id);
                bad = true;
                continue;
            }
            JsonObject line = g.deepCopy();
            line.addProperty("goodsCount", String.valueOf(count));
            lines.add(line);
            BigDecimal n = BigDecimal.valueOf(count);
            goods = goods.add(new BigDecimal(g.get("presentPrice").getAsString()).multiply(n));
            pack = pack.add(new BigDecimal(g.get("packFee").getAsString()).multiply(n));
            lead = Math.max(lead, g.get("leadTime").getAsLong());
        }
        if (bad) {
            return null;
        }
        if (!"1".equals(shop.get("packageType").getAsString())) {
            pack = new BigDecimal(shop.get("packageCharge").getAsString());
        }
        BigDecimal delivery = new BigDecimal(shop.get("deliveryCharge").getAsString());
        JsonObject data = new JsonObject();
        data.add("goodsItemList", lines);
        data.addProperty("goodsPrice", goods.toPlainString());
        data.addProperty("packageCharge", pack.toPlainString());
        data.addProperty("deliveryCharge", delivery.toPlainString());
        data.addProperty("reducePrice", "0");
        data.addProperty("totalPrice", goods.add(pack).add(delivery).toPlainString());
        data.addProperty("totalLeadTime", String.valueOf(lead));
        return data;
    }

    /** ?storeId= -> the user's addresses, {rangeInList, rangeOutList}, each row with its distance. */
    private Object addresses(ApiServer.Req req) {
        JsonObject shop = req.store.shops.get(req.param("storeId"));
        if (shop == null) {
            return fail("1", "店铺不存在");
        }
        JsonArray in = new JsonArray();
        JsonArray out = new JsonArray();
        for (JsonObject a : addressesOf(req.store, req.userId())) {
            JsonObject row = a.deepCopy();
            long d = distance(shop, a);
            row.addProperty("distance", String.valueOf(d));
            (d <= shop.get("deliveryRange").getAsLong() ? in : out).add(row);
        }
        JsonObject data = new JsonObject();
        data.add("rangeInList", in);
        data.add("rangeOutList", out);
        return ok(data);
    }

    /**
     * {"contactName", "contactPhone", "contactAddress", "contactHouse", "latitude", "longitude",
     * "id" (edit)} -> data.id. The saved address becomes the user's default.
     */
    private Object saveAddress(ApiServer.Req req, boolean edit) {
        List<JsonObject> mine = addressesOf(req.store, req.userId());
        JsonObject address = edit ? find(mine, req.param("id")) : new JsonObject();
        if (address == null) {
            return fail("1", "收货地址不存在");
        }
        String name = req.param("contactName").trim();
        if (name.isEmpty() || name.length() > 11) {
            return fail("1", "联系人请输入1-11个字符");
        }
        if (!req.param("contactPhone").matches(PHONE)) {
            return fail("1", "请输入正确手机号");
        }
        if (req.param("contactAddress").trim().isEmpty()) {
            return fail("1", "请选择地址");
        }
        double lat = number(req.param("latitude"));
        double lon = number(req.param("longitude"));
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            return fail("1", "请选择地址");
        }
        if (!edit) {
            address.addProperty("id", req.store.newId());
        }
        for (String f : new String[]{"contactName", "contactPhone", "contactAddress", "contactHouse", "latitude", "longitude"}) {
            address.addProperty(f, req.param(f).trim());
        }
        mine.remove(address);
        mine.add(0, address);
        JsonObject data = new JsonObject();
        data.addProperty("id", address.get("id").getAsString());
        return ok(data);
    }

    /** ?deliveryId= */
    private Object deleteAddress(ApiServer.Req req) {
        List<JsonObject> mine = addressesOf(req.store, req.userId());
        JsonObject address = find(mine, req.param("deliveryId"));
        if (address == null) {
            return fail("1", "收货地址不存在");
        }
        mine.remove(address);
        return ok(null);
    }

    static List<JsonObject> addressesOf(Store store, String userId) {
        return store.deliveryAddresses.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    static JsonObject find(List<JsonObject> list, String id) {
        for (JsonObject o : list) {
            if (o.get("id").getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** The shop's evaluations, oldest first. */
    static List<JsonObject> commentsOf(Store store, JsonObject shop) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : store.shopComments) {
            if (c.get("storeId").getAsString().equals(shop.get("id").getAsString())) {
                list.add(c);
            }
        }
        return list;
    }

    /** The average of the shop's evaluations ("4.5"), else its seed score. */
    static String score(Store store, JsonObject shop) {
        List<JsonObject> list = commentsOf(store, shop);
        if (list.isEmpty()) {
            return shop.get("rankScore").getAsString();
        }
        double sum = 0;
        for (JsonObject c : list) {
            sum += c.get("rankScore").getAsDouble();
        }
        return String.format("%.1f", sum / list.size());
    }

    /** Total sales of the shop's goods. */
    static String sales(JsonObject shop) {
        long sum = 0;
        for (JsonObject g : allGoods(shop)) {
            sum += g.get("totalSalesVolume").getAsLong();
        }
        return String.valueOf(sum);
    }

    static List<JsonObject> allGoods(JsonObject shop) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement c : shop.getAsJsonArray("classifies")) {
            for (JsonElement g : c.getAsJsonObject().getAsJsonArray("goods")) {
                list.add(g.getAsJsonObject());
            }
        }
        return list;
    }

    /** Metres from the shop to a record holding "latitude" and "longitude". */
    static long distance(JsonObject shop, JsonObject place) {
        return Math.round(meters(number(place.get("latitude").getAsString()), number(place.get("longitude").getAsString()), shop));
    }

    static double meters(double lat, double lon, JsonObject shop) {
        double lat2 = number(shop.get("latitude").getAsString());
        double lon2 = number(shop.get("longitude").getAsString());
        double dLat = Math.toRadians(lat2 - lat);
        double dLon = Math.toRadians(lon2 - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** A copy of the named fields of a record. */
    static JsonObject pick(JsonObject o, String... fields) {
        JsonObject copy = new JsonObject();
        for (String f : fields) {
            if (o.has(f)) {
                copy.add(f, o.get(f).deepCopy());
            }
        }
        return copy;
    }

    /** {page, totalPage, list} of the request's pageNum (from 1) and pageSize (10 by default). */
    static JsonObject page(List<JsonObject> rows, ApiServer.Req req) {
        int size = req.param("pageSize").isEmpty() ? 10 : Integer.parseInt(req.param("pageSize"));
        int num = req.param("pageNum").isEmpty() ? 1 : Integer.parseInt(req.param("pageNum"));
        JsonArray list = new JsonArray();
        for (int i = (num - 1) * size; i < Math.min(rows.size(), num * size); i++) {
            list.add(rows.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("page", String.valueOf(num));
        data.addProperty("totalPage", String.valueOf((rows.size() + size - 1) / size));
        data.add("list", list);
        return data;
    }
}
