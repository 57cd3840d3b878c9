/*
 * Converts a map into an org.json object by way of Gson text, and formats a double with exactly
 * two decimals; both helpers are static and keep no state.
 */
package evmevo.bianque.utils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * The map as a JSON object; null for a null or empty map.
     */
    public static JSONObject mapToJson(HashMap<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        try {
            // Gson writes the map as JSON text and JSONObject parses it back; a failed parse also
            // returns null, so callers cannot tell it from an empty map.
            return new JSONObject(new Gson().toJson(map));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Two decimals, e.g. 12.5 gives "12.50".
     */
    public static String double2String2(double d) {
        // Locale.US keeps the decimal mark a dot even on devices whose locale writes a comma.
        return String.format(Locale.US, "%.2f", d);
    }
}
