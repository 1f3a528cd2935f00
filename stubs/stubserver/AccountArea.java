// Stand-in for the app's own API server: accounts (codes, logins, phone, password, real name).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.ok;

/**
 * Verification codes, logins by code, password, WeChat and Alipay, binding a phone, the user's
 * profile, changing the phone, the login password, real-name verification and the coupons given
 * to a new account. A login answers the user record plus "token" and "ifFirstLogin".
 */
public class AccountArea {
    private static final String PHONE = "1\\d{10}";
    private final SecureRandom random = new SecureRandom();

    public void register(ApiServer server) {
        server.route("/api/sms/receiveNCT", this::sendCode);
        server.route("/api/sms/checkCaptchaWithMobile", this::checkCode);
        server.route("/user/userLogin", this::codeLogin);
        server.route("/user/passwordLogin", this::passwordLogin);
        server.route("/user/wechatLogin", req -> thirdLogin(req, req.store.wechat, req.param("code"), "ifBindWechat", "微信"));
        server.route("/user/aliLogin", req -> thirdLogin(req, req.store.alipay, req.param("authCode"), "ifBindAli", "支付宝"));
        server.route("/user/alipayAuthInfo", this::alipayAuthInfo);
        server.route("/api/setup/password/savePassword", this::savePassword);
        server.routeUser("/user/bindMobile", this::bindMobile);
        server.routeUser("/user/userDetail", req -> ok(req.user));
        server.routeUser("/api/setup/changeMobile", this::changeMobile);
        server.routeUser("/user/realNameAuth", this::realNameAuth);
        server.routeUser("/api/pay/getSysUserRoll", req -> ok(req.store.rollsOf(req.userId())));
    }

    /** {"n": phone} -> makes a 6-digit code for the phone and prints it. */
    private Object sendCode(ApiServer.Req req) {
        String phone = req.param("n");
        if (!phone.matches(PHONE)) {
            return fail("1", "请输入正确的手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        req.store.codes.put(phone, code);
        req.store.sentCodes.put(phone, code);
        System.out.println("[stub api] verification code for " + phone + ": " + code);
        return ok(null);
    }

    /** {"captcha", "phoneNumber"} -> data.result; a right code allows one password change. */
    private Object checkCode(ApiServer.Req req) {
        String phone = req.param("phoneNumber");
        boolean right = useCode(req.store, phone, req.param("captcha"));
        if (right) {
            req.store.verifiedPhones.add(phone);
        }
        JsonObject data = new JsonObject();
        data.addProperty("result", right);
        return ok(data);
    }

    /** {"captcha", "phoneNumber"} -> logs in, making the account on first use. */
    private Object codeLogin(ApiServer.Req req) {
        String phone = req.param("phoneNumber");
        if (!phone.matches(PHONE)) {
            return fail("1", "请输入正确的手机号");
        }
        if (!useCode(req.store, phone, req.param("captcha"))) {
            return fail("1", "验证码错误");
        }
        JsonObject user = req.store.userByPhone(phone);
        boolean first = user == null;
        if (first) {
            user = newUser(req.store, phone);
        }
        return loginAnswer(req.store, user, first);
    }

    /** {"password", "phoneNumber"}. */
    private Object passwordLogin(ApiServer.Req req) {
        JsonObject user = req.store.userByPhone(req.param("phoneNumber"));
        if (user == null) {
            return fail("1", "该手机号未注册");
        }
        String password = req.store.passwords.get(user.get("userId").getAsString());
        if (password == null) {
            return fail("1", "您还未设置登录密码，请使用验证码登录");
        }
        if (!password.equals(req.param("password"))) {
            return fail("1", "密码错误");
        }
        return loginAnswer(req.store, user, false);
    }

    /**
     * WeChat ({"code"}) or Alipay ({"authCode"}) login. No outside service exists here, so the
     * code itself stands for the third-party account. A new one gets an account without a phone,
     * which the app then binds with bindMobile.
     */
    private Object thirdLogin(ApiServer.Req req, Map<String, String> accounts, String code, String flag, String name) {
        if (code.isEmpty() || code.equals("null")) {
            return fail("1", name + "授权失败");
        }
        String userId = accounts.get(code);
        JsonObject user = userId == null ? null : req.store.users.get(userId);
        boolean first = user == null;
        if (first) {
            user = newUser(req.store, "");
            user.addProperty("nickName", name + "用户");
            user.addProperty(flag, true);
            accounts.put(code, user.get("userId").getAsString());
        }
        return loginAnswer(req.store, user, first);
    }

    /** The text the Alipay SDK signs in with; made per request. */
    private Object alipayAuthInfo(ApiServer.Req req) {
        JsonObject data = new JsonObject();
        data.addProperty("authInfo", "apiname=com.alipay.account.auth&auth_type=AUTHACCOUNT&target_id="
                + UUID.randomUUID().toString().replace("-", ""));
        return ok(data);
    }

    /**
     * {"phoneNumber", "captcha"} -> gives the signed-in (third-party) account that phone. When
     * the phone already has an account, the third-party binding moves to it and that account is
     * signed in instead.
     */
    private Object bindMobile(ApiServer.Req req) {
        Store store = req.store;
        String phone = req.param("phoneNumber");
        if (!phone.matches(PHONE)) {
            return fail("1", "请输入正确的手机号");
        }
        if (!useCode(store, phone, req.param("captcha"))) {
            return fail("1", "验证码错误");
        }
        JsonObject me = req.user;
        String myId = req.userId();
        JsonObject owner = store.userByPhone(phone);
        if (owner == null || owner == me) {
            me.addProperty("phoneNumber", phone);
            return loginAnswer(store, me, false);
        }
        if (!me.get("phoneNumber").getAsString().isEmpty()) {
            return fail("1", "该手机号已被其他账号使用");
        }
        String ownerId = owner.get("userId").getAsString();
        store.wechat.replaceAll((k, v) -> v.equals(myId) ? ownerId : v);
        store.alipay.replaceAll((k, v) -> v.equals(myId) ? ownerId : v);
        for (String flag : new String[]{"ifBindWechat", "ifBindAli"}) {
            if (me.get(flag).getAsBoolean()) {
                owner.addProperty(flag, true);
            }
        }
        store.users.remove(myId);
        store.rolls.remove(myId);
        store.tokens.values().removeIf(myId::equals);
        return loginAnswer(store, owner, false);
    }

    /** {"captcha", "phoneNumber", "userId"} -> the signed-in user's new phone; data.token. */
    private Object changeMobile(ApiServer.Req req) {
        Store store = req.store;
        String phone = req.param("phoneNumber");
        String userId = req.param("userId");
        if (!userId.isEmpty() && !userId.equals(req.userId())) {
            return fail("1", "用户信息不符");
        }
        if (!phone.matches(PHONE)) {
            return fail("1", "请输入正确的手机号");
        }
        if (phone.equals(req.user.get("phoneNumber").getAsString())) {
            return fail("1", "新手机号不能与原手机号相同");
        }
        if (store.userByPhone(phone) != null) {
            return fail("1", "该手机号已被注册");
        }
        if (!useCode(store, phone, req.param("captcha"))) {
            return fail("1", "验证码错误");
        }
        req.user.addProperty("phoneNumber", phone);
        JsonObject data = req.user.deepCopy();
        data.addProperty("token", store.tokenOf(req.userId()));
        return ok(data);
    }

    /**
     * {"password", "phoneNumber"} -> the login password of that phone's account. Allowed after
     * checkCaptchaWithMobile for the phone, or for the signed-in owner of the phone.
     */
    private Object savePassword(ApiServer.Req req) {
        Store store = req.store;
        JsonObject me = store.userByToken(req.header("token"));
        String phone = req.param("phoneNumber");
        if (phone.isEmpty() && me != null) {
            phone = me.get("phoneNumber").getAsString();
        }
        JsonObject user = store.userByPhone(phone);
        if (user == null) {
            return fail("1", "该手机号未注册");
        }
        if (!store.verifiedPhones.contains(phone) && user != me) {
            return fail("1", "请先验证手机号");
        }
        String password = req.param("password");
        if (!password.matches("[A-Za-z0-9]{6,16}")) {
            return fail("1", "密码必须为6-16位数字或字母组成");
        }
        store.verifiedPhones.remove(phone);
        store.passwords.put(user.get("userId").getAsString(), password);
        user.addProperty("hasPassword", true);
        return ok(null);
    }

    /**
     * {"userName", "idCard", "idCardPositiveId", "idCardBackId"} -> realnameAuth "1". The identity
     * check is a plain stand-in: a well-formed 18-character ID number passes, any other fails
     * (realnameAuth "2").
     */
    private Object realNameAuth(ApiServer.Req req) {
        String name = req.param("userName").trim();
        String idCard = req.param("idCard").trim();
        if (name.isEmpty()) {
            return fail("1", "请输入您的真实姓名");
        }
        if (!req.store.files.containsKey(req.param("idCardPositiveId"))
                || !req.store.files.containsKey(req.param("idCardBackId"))) {
            return fail("1", "请上传身份证正反面照片");
        }
        if (!idCard.matches("\\d{17}[0-9Xx]")) {
            req.user.addProperty("realnameAuth", "2");
            return fail("1", "身份证号码与姓名不符，认证失败");
        }
        req.user.addProperty("userName", name);
        req.user.addProperty("idCard", idCard.toUpperCase());
        req.user.addProperty("realnameAuth", "1");
        return ok(req.user);
    }

    /** Uses the phone's code when it matches. */
    private static boolean useCode(Store store, String phone, String code) {
        String expected = store.codes.get(phone);
        if (expected == null || !expected.equals(code)) {
            return false;
        }
        store.codes.remove(phone);
        return true;
    }

    /** A new account from the seed's "newUser" defaults, with the seed's new-user coupons. */
    static JsonObject newUser(Store store, String phone) {
        JsonObject user = store.seed.getAsJsonObject("newUser").deepCopy();
        String id = store.newId();
        user.addProperty("userId", id);
        user.addProperty("phoneNumber", phone);
        user.addProperty("messageAccount", "user_" + id);
        user.addProperty("nickName", phone.isEmpty() ? "用户" + id : "用户" + phone.substring(phone.length() - 4));
        store.users.put(id, user);
        long now = System.currentTimeMillis();
        for (JsonElement e : store.seedList("newUserRolls")) {
            JsonObject roll = e.getAsJsonObject().deepCopy();
            long days = roll.remove("validDays").getAsLong();
            roll.addProperty("id", store.newId());
            roll.addProperty("startTime", Store.time(new Date(now)));
            roll.addProperty("endTime", Store.time(new Date(now + days * 24 * 3600 * 1000L)));
            store.rollsOf(id).add(roll);
        }
        return user;
    }

    /** Signs the user in: the record plus a new "token" and "ifFirstLogin". */
    private static Object loginAnswer(Store store, JsonObject user, boolean first) {
        JsonObject data = user.deepCopy();
        data.addProperty("token", store.issueToken(user.get("userId").getAsString()));
        data.addProperty("ifFirstLogin", first);
        return ok(data);
    }
}
