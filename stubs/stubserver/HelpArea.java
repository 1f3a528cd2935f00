// Stand-in for the app's own API server: help questions and answers, the user guide, and the
// user's marks on answers.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.ok;

/**
 * The seed's "helpAnswers": placeCode USER_KEFU holds the help centre's questions, by category
 * ("type" 1 orders, 2 account, 3 security, 4 wallet and payment; "isDefault" 1 for the ones the
 * help home lists), USER_ZHINAN the user guide.
 */
public class HelpArea {
    public void register(ApiServer server) {
        server.route("/api/system/getQueryAnswerListForCommon", this::answers);
        server.routeUser("/user/userAnswerPraiseAdd", this::praise);
        server.routeUser("/user/userAnswerPraiseSelect", this::praiseOf);
    }

    /** {"placeCode", "type", "isDefault"} (type and isDefault optional) -> the answers, paged. */
    private Object answers(ApiServer.Req req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : req.store.seedList("helpAnswers")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("placeCode").getAsString().equals(req.param("placeCode"))
                    && (req.param("type").isEmpty() || a.get("type").getAsString().equals(req.param("type")))
                    && (req.param("isDefault").isEmpty() || a.get("isDefault").getAsString().equals(req.param("isDefault")))) {
                JsonObject item = new JsonObject();
                for (String field : new String[]{"id", "name", "answer"}) {
                    item.add(field, a.get(field));
                }
                list.add(item);
            }
        }
        return ok(ActivityArea.page(list, req));
    }

    /** {"answerId", "isPraise"} -> the user's mark on the answer: 0 none, 1 good, 2 bad. */
    private Object praise(ApiServer.Req req) {
        String answerId = req.param("answerId");
        if (req.store.seedFind("helpAnswers", "id", answerId) == null) {
            return fail("1", "问题不存在");
        }
        String mark = req.param("isPraise");
        if (!mark.matches("[012]")) {
            return fail("1", "评价无效");
        }
        req.store.praises.put(req.userId() + "/" + answerId, mark);
        return ok(null);
    }

    /** ?answerId= -> data.isPraise, the user's mark ("0" when none). */
    private Object praiseOf(ApiServer.Req req) {
        String answerId = req.param("answerId");
        if (req.store.seedFind("helpAnswers", "id", answerId) == null) {
            return fail("1", "问题不存在");
        }
        JsonObject data = new JsonObject();
        data.addProperty("isPraise", req.store.praises.getOrDefault(req.userId() + "/" + answerId, "0"));
        return ok(data);
    }
}
