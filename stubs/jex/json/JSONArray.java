// Stand-in for the framework's JSONArray: a list written as JSON text.
package jex.json;

import java.util.ArrayList;

public class JSONArray extends ArrayList<Object> {

    private static final long serialVersionUID = 1L;

    public String toString() {
        return JSONObject.toJSON(this);
    }
}
