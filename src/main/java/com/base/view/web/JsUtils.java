/*
 * Builds the success envelope that pages receive and turns page arguments into a JsonObject.
 */
package com.base.view.web;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 页面读取的统一返回格式：{"code":0,"msg":"success","data":{...}}
 */
public class JsUtils {
    private static final Gson GSON = new Gson();

    public static JsonObject returnData() {
        // Wraps an empty object, so data is {} rather than missing.
        return returnData(new JsonObject());
    }

    public static JsonObject returnData(JsonObject data) {
        final JsonObject result = new JsonObject();
        result.addProperty("code", 0);
        result.addProperty("msg", "success");
        result.add("data", data);
        return result;
    }

    /**
     * 页面传来的参数：JSON 文本或对象
     */
    public static JsonObject toJsonObject(Object object) {
        // null becomes an empty object. A JsonObject is returned as the same instance.
        if (object == null) {
            return new JsonObject();
        }
        if (object instanceof JsonObject) {
            return (JsonObject) object;
        }
        // Strings are parsed as JSON text, and any other object goes through Gson. Arrays,
        // primitives and JSON null all fall back to an empty object, and malformed text throws
        // from the parser.
        final JsonElement element = object instanceof String
                ? JsonParser.parseString((String) object) : GSON.toJsonTree(object);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }
}
