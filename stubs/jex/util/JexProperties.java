// Stand-in for the framework's JexProperties: key=value properties in [GROUP] sections, kept in insertion order.
package jex.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class JexProperties {

    /**
     * Group name (null: no group) to its keys and values.
     */
    private Map<String, Map<String, String>> _groups = new LinkedHashMap<String, Map<String, String>>();
    private boolean _bUpdateMode = false;

    public JexProperties() {
        // the keys with no group come first
        _groups.put(null, new LinkedHashMap<String, String>());
    }

    /**
     * While off, a key that is already set keeps its value.
     */
    public void setUpdateMode(boolean update) {
        _bUpdateMode = update;
    }

    public synchronized void setProperty(String group, String key, String value) {
        Map<String, String> keys = _groups.get(group);
        if (keys == null) {
            keys = new LinkedHashMap<String, String>();
            _groups.put(group, keys);
        }
        if (_bUpdateMode || !keys.containsKey(key)) {
            keys.put(key, value);
        }
    }

    public void setGroupValue(String key, String value) {
        this.setProperty(null, key, value);
    }

    public synchronized int size() {
        int size = 0;
        for (Map<String, String> keys : _groups.values()) {
            size += keys.size();
        }
        return size;
    }

    public void load(File file, String charset) throws IOException {
        String group = null;
        for (String line : Files.readAllLines(file.toPath(), Charset.forName(charset))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                group = line.substring(1, line.length() - 1).trim();
                continue;
            }
            int index = line.indexOf('=');
            if (index > 0) {
                this.setProperty(group, line.substring(0, index).trim(), line.substring(index + 1).trim());
            }
        }
    }

    public synchronized void store(PrintWriter out) {
        for (Map.Entry<String, Map<String, String>> group : _groups.entrySet()) {
            if (group.getValue().isEmpty()) {
                continue;
            }
            if (group.getKey() != null) {
                out.println("[" + group.getKey() + "]");
            }
            for (Map.Entry<String, String> entry : group.getValue().entrySet()) {
                out.println(entry.getKey() + "=" + entry.getValue());
            }
        }
        out.flush();
    }

    public String toString() {
        StringWriter out = new StringWriter();
        this.store(new PrintWriter(out));
        return out.toString();
    }
}
