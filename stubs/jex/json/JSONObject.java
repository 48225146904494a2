// Stand-in for the framework's JSONObject: a map in insertion order, read and written as JSON through org.json.
package jex.json;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JSONObject extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public static JSONObject fromObject(String text) {
        return (JSONObject) fromJSON(new org.json.JSONObject(text));
    }

    public String getString(String key) {
        Object value = this.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public int getInt(String key, int defaultValue) {
        Object value = this.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        }
        catch (Throwable t) {
            return defaultValue;
        }
    }

    public String toString() {
        return toJSON(this);
    }

    /**
     * org.json values into these maps and lists.
     */
    static Object fromJSON(Object value) {
        if (value instanceof org.json.JSONObject) {
            org.json.JSONObject json = (org.json.JSONObject) value;
            JSONObject result = new JSONObject();
            for (String key : json.keySet()) {
                result.put(key, fromJSON(json.get(key)));
            }
            return result;
        }
        if (value instanceof org.json.JSONArray) {
            JSONArray result = new JSONArray();
            for (Object item : (org.json.JSONArray) value) {
                result.add(fromJSON(item));
            }
            return result;
        }
        return value == org.json.JSONObject.NULL ? null : value;
    }

    /**
     * JSON text, keeping the order of the maps.
     */
    static String toJSON(Object value) {
        StringBuilder result = new StringBuilder();
        if (value instanceof Map) {
            result.append('{');
            for (Iterator<? extends Map.Entry<?, ?>> ite = ((Map<?, ?>) value).entrySet().iterator(); ite.hasNext();) {
                Map.Entry<?, ?> entry = ite.next();
                result.append(org.json.JSONObject.quote(String.valueOf(entry.getKey()))).append(':').append(toJSON(entry.getValue()));
                result.append(ite.hasNext() ? "," : "");
            }
            return result.append('}').toString();
        }
        if (value instanceof Collection) {
            result.append('[');
            for (Iterator<?> ite = ((Collection<?>) value).iterator(); ite.hasNext();) {
                result.append(toJSON(ite.next())).append(ite.hasNext() ? "," : "");
            }
            return result.append(']').toString();
        }
        return org.json.JSONObject.valueToString(value);
    }
}
