// Stand-in for the app's own API server: the user's profile, the industries and the cities.
package stubserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.ok;

/**
 * Editing the signed-in user's profile (the record userDetail answers); the industries and the
 * prefecture-level cities come from the seed.
 */
public class UserArea {
    public void register(ApiServer server) {
        server.routeUser("/user/editUserInfo", this::editUserInfo);
        server.route("/api/dic/industry/findAllIndustryListNoPage", req -> ok(req.store.seedList("industries")));
        server.route("/api/region/getLevelCity", req -> ok(req.store.seedList("cities")));
    }

    /**
     * {avatarId, birthday, career, company, industryId, industryName, nickName, sex, signature}.
     * An empty avatarId keeps the current photo; another must be an uploaded file. The industry's
     * name is the seed's for its id; the age follows from the birthday.
     */
    private Object editUserInfo(ApiServer.Req req) {
        String nickName = req.param("nickName").trim();
        if (nickName.isEmpty()) {
            return fail("1", "昵称不能为空");
        }
        String avatarId = req.param("avatarId");
        if (!avatarId.isEmpty() && !req.store.files.containsKey(avatarId)) {
            return fail("1", "头像文件不存在");
        }
        String industryId = req.param("industryId");
        JsonObject industry = req.store.seedFind("industries", "id", industryId);
        if (!industryId.isEmpty() && industry == null) {
            return fail("1", "请选择正确的行业");
        }
        String sex = req.param("sex");
        if (!sex.matches("[012]")) {
            return fail("1", "请选择正确的性别");
        }
        String birthday = req.param("birthday");
        String age = "0";
        if (!birthday.isEmpty()) {
            try {
                LocalDate date = LocalDate.parse(birthday);
                if (date.isAfter(LocalDate.now())) {
                    return fail("1", "生日不能晚于今天");
                }
                age = String.valueOf(Period.between(date, LocalDate.now()).getYears());
            } catch (DateTimeParseException e) {
                return fail("1", "生日格式有误");
            }
        }
        JsonObject user = req.user;
        if (!avatarId.isEmpty()) {
            user.addProperty("avatarId", avatarId);
        }
        user.addProperty("nickName", nickName);
        user.addProperty("sex", sex);
        user.addProperty("birthday", birthday);
        user.addProperty("age", age);
        user.addProperty("career", req.param("career").trim());
        user.addProperty("company", req.param("company").trim());
        user.addProperty("industryId", industryId);
        user.addProperty("industryName", industry == null ? "" : industry.get("industryName").getAsString());
        user.addProperty("signature", req.param("signature").trim());
        return ok(user);
    }
}
