// Stand-in for the chat UI kit's JSON helper (com.tencent.qcloud.tim.uikit.utils.GsonUtil),
// written from this project's callers; hands on to Gson.
package com.tencent.qcloud.tim.uikit.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    /** The bean read from the JSON text, or null when the text is empty or not valid. */
    public static <T> T parseJsonToBean(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The field of a JSON object as text: a string as is, a number or boolean as written, an
     * object or array as JSON; "" when the field is missing or null or the text is no object.
     */
    public static String getFieldValue(String json, String key) {
        try {
            JsonElement root = JsonParser.parseString(json);
            if (!root.isJsonObject()) return "";
            JsonElement e = ((JsonObject) root).get(key);
            if (e == null || e.isJsonNull()) return "";
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        } catch (RuntimeException e) {
            return "";
        }
    }
}
