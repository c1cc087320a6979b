/*
 * Serializes objects through one shared default Gson instance and offers a deserializer that
 * rebuilds a JSON tree into plain Java maps, lists, strings, booleans and numbers, choosing
 * Integer, Long or Double for each number by whether it has a fractional part. The deserializer is
 * not registered on the shared instance, so it takes effect only on a Gson built with it as a type
 * adapter.
 */
package com.baidu.vr.phoenix.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.LinkedTreeMap;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GsonUtils {

    private static Gson gson = new GsonBuilder().create();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static class MapDeserializerDoubleAsIntFix implements JsonDeserializer<Map<String, Object>> {
        @SuppressWarnings("unchecked")
        @Override public Map<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // The cast holds only when the JSON root is an object; an array root yields a List and
            // throws ClassCastException here.
            return (Map<String, Object>) convertElement(json);
        }

        public Object convertElement(JsonElement element) {

            if (element.isJsonArray()) {
                List<Object> items = new ArrayList<>();

                for (JsonElement item : element.getAsJsonArray()) {
                    items.add(convertElement(item));
                }

                return items;
            }

            if (element.isJsonObject()) {
                // LinkedTreeMap keeps the keys in the order they appear in the JSON.
                Map<String, Object> items = new LinkedTreeMap<>();

                for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                    items.put(entry.getKey(), convertElement(entry.getValue()));
                }

                return items;
            }

            if (element.isJsonPrimitive()) {
                JsonPrimitive primitive = element.getAsJsonPrimitive();
                if (primitive.isBoolean()) {
                    return primitive.getAsBoolean();
                }

                if (primitive.isString()) {
                    return primitive.getAsString();
                }

                if (primitive.isNumber()) {
                    Number num = primitive.getAsNumber();

                    // For 5.0 this gives 5.0 - 5 = 0, so Integer 5 is returned, while 2.5 gives
                    // 0.5 and falls through to Double.
                    if ((num.doubleValue() - num.longValue()) == 0) {
                        // Whole values outside the int range, such as 3000000000, are returned
                        // as Long.
                        if (num.longValue() <= Integer.MAX_VALUE && num.longValue() >= Integer.MIN_VALUE) {
                            return num.intValue();
                        }
                        return num.longValue();
                    }

                    return num.doubleValue();
                }
            }

            // JSON null, and any primitive not matched above, maps to null.
            return null;
        }
    }
}
