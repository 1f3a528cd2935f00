package cn.priririo.dsf.userclient.Util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON 与对象互转
 */
public class GsonUtil {

    private static final Gson gson = new Gson();

    /**
     * Object from JSON text; null when the text is empty or not JSON of that shape.
     */
    public static <T> T parseJsonToBean(String json, Class<T> cls) {
        if (EmptyUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public static String parseBeanToJson(Object bean) {
        return gson.toJson(bean);
    }

    public static String parseListToJson(List<?> list) {
        return gson.toJson(list);
    }

    /**
     * Each element of a JSON array as an object of the class. Empty text, text that is not an
     * array, or a bad element gives an empty list, so callers can addAll the result directly.
     */
    public static <T> ArrayList<T> jsonToArrayList(String json, Class<T> cls) {
        ArrayList<T> list = new ArrayList<>();
        if (EmptyUtils.isEmpty(json)) {
            return list;
        }
        try {
            JsonElement root = JsonParser.parseString(json);
            if (root.isJsonArray()) {
                for (JsonElement element : root.getAsJsonArray()) {
                    list.add(gson.fromJson(element, cls));
                }
            }
        } catch (Exception e) {
            list.clear();
        }
        return list;
    }

    /**
     * The value of one top-level field of a JSON object, as text: strings without their quotes,
     * numbers and booleans as written ("4.0" stays "4.0", true gives "true"), objects and arrays
     * as their JSON text. Returns null when the text is not a JSON object or the field is missing
     * or JSON null.
     */
    public static String getFieldValue(String json, String key) {
        if (EmptyUtils.isEmpty(json)) {
            return null;
        }
        try {
            JsonElement root = JsonParser.parseString(json);
            if (!root.isJsonObject()) {
                return null;
            }
            JsonObject object = root.getAsJsonObject();
            JsonElement value = object.get(key);
            if (value == null || value.isJsonNull()) {
                return null;
            }
            if (value.isJsonPrimitive()) {
                return value.getAsString();
            }
            return value.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
