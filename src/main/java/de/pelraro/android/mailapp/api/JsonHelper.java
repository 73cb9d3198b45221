/*
 * Every getter goes through value, so reading a key from null, from a non-object or from a JSON
 * null gives the same fallback instead of an exception.
 */
package de.pelraro.android.mailapp.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Null-safe reads of API answers: a missing key, a null or a value of another kind gives "", an
 * empty array, null (objects), 0 or false.
 */
public class JsonHelper {

    /**
     * Null when json is not an object, the key is missing or the key holds JSON null.
     */
    private static JsonElement value(JsonElement json, String key) {
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        JsonElement value = json.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? null : value;
    }

    public static boolean has(JsonElement json, String key) {
        return value(json, key) != null;
    }

    /**
     * A number or boolean comes back as its text, e.g. 5 gives "5"; arrays and objects give "".
     */
    public static String getString(JsonElement json, String key) {
        JsonElement value = value(json, key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    public static JsonArray getArray(JsonElement json, String key) {
        JsonElement value = value(json, key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    public static JsonObject getObject(JsonElement json, String key) {
        JsonElement value = value(json, key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    /**
     * Numbers are cut to whole values, e.g. 2.9 gives 2; a string that is not a whole number, such
     * as "2.5" or "true", throws NumberFormatException and gives 0.
     */
    public static long getLong(JsonElement json, String key) {
        try {
            JsonElement value = value(json, key);
            return value != null && value.isJsonPrimitive() ? value.getAsLong() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The cast has no range check, so 4294967297 wraps to 1.
     */
    public static int getInt(JsonElement json, String key) {
        return (int) getLong(json, key);
    }

    /**
     * A string or number counts as true only as "1" or "true" in any case; 2, "yes" and "0" give
     * false.
     */
    public static boolean getBoolean(JsonElement json, String key) {
        JsonElement value = value(json, key);
        if (value == null || !value.isJsonPrimitive()) {
            return false;
        }
        if (value.getAsJsonPrimitive().isBoolean()) {
            return value.getAsBoolean();
        }
        String text = value.getAsString();
        return text.equals("1") || text.equalsIgnoreCase("true");
    }
}
