// Stand-in for the app's own API server: the in-memory state shared by every area.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * State of one stand-in server. Records are Gson objects holding exactly the field names the app
 * reads, so a handler can answer with a record as it is. Every request runs while holding this
 * object's lock (see ApiServer); code outside a request should lock it too.
 */
public class Store {
    /** The seed data file (stubserver/seed.json). */
    public final JsonObject seed;

    /** userId -> user record (the fields the screens read; no secrets). */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** token -> userId of the current session. */
    public final Map<String, String> tokens = new HashMap<>();
    /** Tokens replaced by a later login of the same user. */
    public final Set<String> expiredTokens = new HashSet<>();
    /** userId -> login password. */
    public final Map<String, String> passwords = new HashMap<>();
    /** phone -> verification code not used yet. */
    public final Map<String, String> codes = new HashMap<>();
    /** phone -> last code sent, kept after use (for tests). */
    public final Map<String, String> sentCodes = new HashMap<>();
    /** Phones whose code was just checked; each allows one later password change (login or payment) or closing the account. */
    public final Set<String> verifiedPhones = new HashSet<>();
    /** WeChat openid -> userId, Alipay user id -> userId. */
    public final Map<String, String> wechat = new HashMap<>();
    public final Map<String, String> alipay = new HashMap<>();
    /** fileId -> uploaded bytes and their content type. */
    public final Map<String, byte[]> files = new HashMap<>();
    public final Map<String, String> fileTypes = new HashMap<>();
    /** userId -> the user's coupons ("rolls"). */
    public final Map<String, List<JsonObject>> rolls = new HashMap<>();
    /** userId -> wallet balance in yuan; a user without one has 0. */
    public final Map<String, BigDecimal> balances = new HashMap<>();
    /**
     * userId -> the user's bills (the Bill bean's fields: id, name, createDate, operationType "1"
     * in / "2" out, moneyTotal, transactionType, detailNo, remark, objectId), oldest first. Every
     * area that moves money adds one.
     */
    public final Map<String, List<JsonObject>> bills = new HashMap<>();
    /** userId -> the user's withdrawals (the fields selectCash answers). */
    public final Map<String, List<JsonObject>> withdrawals = new HashMap<>();
    /** userId -> the user's notices, oldest first (NoticeArea.addNotice makes them). */
    public final Map<String, List<JsonObject>> notices = new HashMap<>();
    /** userId -> ids of the seed's activity messages the user has read. */
    public final Map<String, Set<String>> readActivities = new HashMap<>();
    /** Published information entries, oldest first, and the workers' takings of them. */
    public final List<JsonObject> infoEntries = new ArrayList<>();
    public final List<JsonObject> infoTakings = new ArrayList<>();
    /** broadcastServiceId -> a worker's broadcast service; the orders it made for users, oldest first. */
    public final Map<String, JsonObject> broadcasts = new HashMap<>();
    public final List<JsonObject> broadcastOrders = new ArrayList<>();
    /** userId -> payment (cash) password; the user record's "hasCashPassword" tells it is set. */
    public final Map<String, String> cashPasswords = new HashMap<>();
    /** Users whose old payment password was just checked; one change each. */
    public final Set<String> cashPasswordChecked = new HashSet<>();
    /** userId -> emergency contacts {id, relationName, relationPhone, relationType}. */
    public final Map<String, List<JsonObject>> emergencyContacts = new HashMap<>();
    /** Feedback sent {id, userId, content, fileId, createTime}. */
    public final List<JsonObject> advices = new ArrayList<>();
    /** Surveys of closed accounts {userId, phoneNumber, reasonList, advice, createTime}. */
    public final List<JsonObject> closedAccounts = new ArrayList<>();
    /** userId -> the user's invite code (ActivityArea makes one on first use). */
    public final Map<String, String> inviteCodes = new HashMap<>();
    /** userId -> userId of the inviter whose code the user bound. */
    public final Map<String, String> inviters = new HashMap<>();
    /** Friends' help campaigns the users started, oldest first. */
    public final List<JsonObject> helpCampaigns = new ArrayList<>();
    /** userId + "/" + answerId -> the user's mark on a help answer ("0" none, "1" good, "2" bad). */
    public final Map<String, String> praises = new HashMap<>();
    /** orderId -> service order; fields starting with "_" are the stand-in's own, never sent. */
    public final Map<String, JsonObject> serviceOrders = new LinkedHashMap<>();
    /** storeId -> shop record (seed "shops"), its goods under "classifies". */
    public final Map<String, JsonObject> shops = new LinkedHashMap<>();
    /** userId -> the user's delivery addresses. */
    public final Map<String, List<JsonObject>> deliveryAddresses = new HashMap<>();
    /** Evaluations of shops (seed "shopComments", then the users'). */
    public final List<JsonObject> shopComments = new ArrayList<>();
    /** orderId -> shop order (the fields its detail answers, plus userId, nodes and cancelApply). */
    public final Map<String, JsonObject> shopOrders = new LinkedHashMap<>();
    /** workerId (a rider's too) -> where the worker now is {latitude, longitude}; getWorkerPoint answers it first. */
    public final Map<String, JsonObject> workerPoints = new HashMap<>();
    /** transactionType -> the orders of that type as PayArea pays them. */
    public final Map<String, PayArea.Payable> payables = new HashMap<>();
    /** invoiceId -> invoice of service orders; fields starting with "_" are the stand-in's own. */
    public final Map<String, JsonObject> invoices = new LinkedHashMap<>();

    private long lastId = 10000;

    public Store(JsonObject seed) {
        this.seed = seed;
    }

    /** A new id, unique in this store. */
    public synchronized String newId() {
        return String.valueOf(++lastId);
    }

    /** The seed's array of that name, or an empty one. */
    public JsonArray seedList(String name) {
        JsonElement e = seed.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The first record of a seed array whose field equals value, or null. */
    public JsonObject seedFind(String list, String field, String value) {
        for (JsonElement e : seedList(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    public JsonObject userByPhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        for (JsonObject u : users.values()) {
            if (phone.equals(u.get("phoneNumber").getAsString())) {
                return u;
            }
        }
        return null;
    }

    /** The user of a current session token, or null. */
    public JsonObject userByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    /** Starts a session for the user; the user's earlier token expires. */
    public String issueToken(String userId) {
        tokens.entrySet().removeIf(e -> {
            if (e.getValue().equals(userId)) {
                expiredTokens.add(e.getKey());
                return true;
            }
            return false;
        });
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    /** The token of the user's current session, or null. */
    public String tokenOf(String userId) {
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(userId)) {
                return e.getKey();
            }
        }
        return null;
    }

    public List<JsonObject> rollsOf(String userId) {
        return rolls.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    public List<JsonObject> noticesOf(String userId) {
        return notices.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    public List<JsonObject> contactsOf(String userId) {
        return emergencyContacts.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    public BigDecimal balanceOf(String userId) {
        return balances.getOrDefault(userId, BigDecimal.ZERO);
    }

    public List<JsonObject> billsOf(String userId) {
        return bills.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    /** Time as the app shows it, e.g. "2024-05-01 09:30:00". */
    public static String time(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
