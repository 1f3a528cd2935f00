// Stand-in for the app's own API server: settings (payment password, emergency contacts,
// third-party binding, closing the account, feedback, the settings' protocol texts).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;
import java.util.Map;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.ok;

/**
 * The payment password lives in Store.cashPasswords; it may be set when there is none, or again
 * after the old one was checked or the phone's code was. Closing the account needs the phone's
 * code first, then removes the user and ends its session. The seed's "settingProtocols" join its
 * "protocols".
 */
public class SettingArea {
    private static final String PHONE = "1\\d{10}";

    public void register(ApiServer server) {
        Store store = server.store();
        store.seedList("protocols").addAll(store.seedList("settingProtocols"));
        server.routeUser("/api/setup/password/checkOriginalPassword", this::checkOriginalPassword);
        server.routeUser("/api/setup/password/saveCashPassword", this::saveCashPassword);
        server.routeUser("/user/checkRealname", this::checkRealname);
        server.routeUser("/user/findEmergencyContactListNoPage", req -> ok(req.store.contactsOf(req.userId())));
        server.routeUser("/user/emergencyContactAdd", req -> saveContact(req, new JsonObject()));
        server.routeUser("/user/emergencyContactUpdate", req -> saveContact(req, contact(req, req.param("id"))));
        server.routeUser("/user/emergencyContactDel", this::deleteContact);
        server.routeUser("/user/bindWechat", req -> bind(req, req.store.wechat, req.param("code"), "ifBindWechat", "微信"));
        server.routeUser("/user/bindAli", req -> bind(req, req.store.alipay, req.param("authCode"), "ifBindAli", "支付宝"));
        server.routeUser("/user/unbindWechat", req -> unbind(req, req.store.wechat, "ifBindWechat"));
        server.routeUser("/user/unbindAli", req -> unbind(req, req.store.alipay, "ifBindAli"));
        server.routeUser("/api/setup/closeAccount", this::closeAccount);
        server.routeUser("/api/user/advice/addAdvice", this::addAdvice);
    }

    /** {"password", "type"} -> data true/false; type 2 is the payment password, else the login one. */
    private Object checkOriginalPassword(ApiServer.Req req) {
        boolean cash = req.param("type").equals("2");
        String kept = (cash ? req.store.cashPasswords : req.store.passwords).get(req.userId());
        boolean right = kept != null && kept.equals(req.param("password"));
        if (right && cash) {
            req.store.cashPasswordChecked.add(req.userId());
        }
        return ok(right);
    }

    /** {"cashPassword"}: six digits; a real-named user's first one, or after a check. */
    private Object saveCashPassword(ApiServer.Req req) {
        Store store = req.store;
        String userId = req.userId();
        String password = req.param("cashPassword");
        if (!"1".equals(req.user.get("realnameAuth").getAsString())) {
            return fail("1", "请先完成实名认证");
        }
        if (!password.matches("\\d{6}")) {
            return fail("1", "支付密码须为6位数字");
        }
        String phone = req.user.get("phoneNumber").getAsString();
        if (store.cashPasswords.containsKey(userId) && !store.cashPasswordChecked.remove(userId)
                && !store.verifiedPhones.remove(phone)) {
            return fail("1", "请先验证原支付密码或手机号");
        }
        store.cashPasswords.put(userId, password);
        req.user.addProperty("hasCashPassword", true);
        return ok(null);
    }

    /** {"idCard", "name"} -> data.result: whether they are the user's real-name record. */
    private Object checkRealname(ApiServer.Req req) {
        JsonObject data = new JsonObject();
        data.addProperty("result", "1".equals(req.user.get("realnameAuth").getAsString())
                && req.user.get("userName").getAsString().equals(req.param("name").trim())
                && req.user.get("idCard").getAsString().equalsIgnoreCase(req.param("idCard").trim()));
        return ok(data);
    }

    /** The user's contact of that id, or null. */
    private static JsonObject contact(ApiServer.Req req, String id) {
        for (JsonObject c : req.store.contactsOf(req.userId())) {
            if (c.get("id").getAsString().equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** {"relationName", "relationPhone", "relationType"} into a new or the user's stored contact. */
    private Object saveContact(ApiServer.Req req, JsonObject contact) {
        String name = req.param("relationName").trim();
        String phone = req.param("relationPhone").trim();
        String type = req.param("relationType");
        if (contact == null) {
            return fail("1", "联系人不存在");
        }
        if (name.isEmpty() || name.length() > 6) {
            return fail("1", "请输入正确姓名");
        }
        if (!phone.matches(PHONE)) {
            return fail("1", "请输入正确的手机号");
        }
        if (!type.matches("[123]")) {
            return fail("1", "请选择与联系人的关系");
        }
        if (!contact.has("id")) {
            contact.addProperty("id", req.store.newId());
            req.store.contactsOf(req.userId()).add(contact);
        }
        contact.addProperty("relationName", name);
        contact.addProperty("relationPhone", phone);
        contact.addProperty("relationType", type);
        return ok(null);
    }

    /** ?contactId= */
    private Object deleteContact(ApiServer.Req req) {
        JsonObject contact = contact(req, req.param("contactId"));
        if (contact == null) {
            return fail("1", "联系人不存在");
        }
        req.store.contactsOf(req.userId()).remove(contact);
        return ok(null);
    }

    /**
     * The third-party account is named by the sign-in code itself (as in AccountArea's logins);
     * one account binds to one user.
     */
    private Object bind(ApiServer.Req req, Map<String, String> accounts, String code, String flag, String name) {
        if (code.isEmpty() || code.equals("null")) {
            return fail("1", name + "授权失败");
        }
        String owner = accounts.get(code);
        if (owner != null && !owner.equals(req.userId())) {
            return fail("1", "该" + name + "已绑定其他账号");
        }
        accounts.values().removeIf(req.userId()::equals);
        accounts.put(code, req.userId());
        req.user.addProperty(flag, true);
        return ok(null);
    }

    private Object unbind(ApiServer.Req req, Map<String, String> accounts, String flag) {
        if (!req.user.get(flag).getAsBoolean()) {
            return fail("1", "尚未绑定");
        }
        accounts.values().removeIf(req.userId()::equals);
        req.user.addProperty(flag, false);
        return ok(null);
    }

    /**
     * {"advice", "reasonList", "userId"} after the phone's code was checked: keeps the survey in
     * Store.closedAccounts, then removes the user, its session and what is kept by its id.
     */
    private Object closeAccount(ApiServer.Req req) {
        Store store = req.store;
        String userId = req.userId();
        if (!req.param("userId").equals(userId)) {
            return fail("1", "用户信息不符");
        }
        if (!store.verifiedPhones.remove(req.user.get("phoneNumber").getAsString())) {
            return fail("1", "请先验证手机号");
        }
        JsonObject survey = new JsonObject();
        survey.addProperty("userId", userId);
        survey.addProperty("phoneNumber", req.user.get("phoneNumber").getAsString());
        JsonElement reasons = req.json().get("reasonList");
        survey.add("reasonList", reasons != null && reasons.isJsonArray() ? reasons : new JsonArray());
        survey.addProperty("advice", req.param("advice"));
        survey.addProperty("createTime", Store.time(new Date()));
        store.closedAccounts.add(survey);
        store.users.remove(userId);
        store.tokens.values().removeIf(userId::equals);
        for (Map<String, ?> byUser : List.of(store.passwords, store.cashPasswords, store.rolls, store.emergencyContacts)) {
            byUser.remove(userId);
        }
        store.wechat.values().removeIf(userId::equals);
        store.alipay.values().removeIf(userId::equals);
        store.cashPasswordChecked.remove(userId);
        return ok(null);
    }

    /** {"content", "fileId"}: the text and an uploaded photo (may be empty). */
    private Object addAdvice(ApiServer.Req req) {
        String content = req.param("content").trim();
        String fileId = req.param("fileId");
        if (content.isEmpty()) {
            return fail("1", "请输入您的意见");
        }
        if (!fileId.isEmpty() && !req.store.files.containsKey(fileId)) {
            return fail("1", "图片不存在");
        }
        JsonObject advice = new JsonObject();
        advice.addProperty("id", req.store.newId());
        advice.addProperty("userId", req.userId());
        advice.addProperty("content", content);
        advice.addProperty("fileId", fileId);
        advice.addProperty("createTime", Store.time(new Date()));
        req.store.advices.add(advice);
        return ok(null);
    }
}
