// Stand-in for the framework's JexDataMap: IDO data as a map in insertion order.
package jex.data;

import java.util.LinkedHashMap;

import jex.json.JSONObject;

public class JexDataMap extends LinkedHashMap<String, Object> implements JexData {

    private static final long serialVersionUID = 1L;

    private String _strId = null;

    public JexDataMap(String id) {
        _strId = id;
    }

    public String _getId() {
        return _strId;
    }

    public String toJSONString() {
        JSONObject json = new JSONObject();
        json.putAll(this);
        return json.toString();
    }
}
