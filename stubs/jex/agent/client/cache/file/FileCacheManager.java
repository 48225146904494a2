// Stand-in for the framework's FileCacheManager: keeps the cache listeners by id; the host delivers a server's rows.
package jex.agent.client.cache.file;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.json.JSONObject;

public class FileCacheManager {

    private static Map<String, IFileCacheListener> _listeners = new ConcurrentHashMap<String, IFileCacheListener>();

    public static void addChangeListener(IFileCacheListener listener) {
        _listeners.put(listener.getId(), listener);
    }

    public static void removeChangeListener(IFileCacheListener listener) {
        _listeners.remove(listener.getId(), listener);
    }

    /**
     * Host side: hands the rows that the server pushed for the id to its listener, then tells it of the change.
     */
    public static void update(String id, List<JSONObject> rows) {
        IFileCacheListener listener = _listeners.get(id);
        if (listener == null) {
            return;
        }
        String uuid = null;
        try {
            if (!listener.isValidCacheFile()) {
                return;
            }
            uuid = listener.beginUpdate();
            for (JSONObject row : rows) {
                listener.updateCache(uuid, row);
            }
            listener.endUpdate(uuid);
            listener.change();
        }
        catch (Throwable t) {
            listener.endError(uuid, t);
        }
    }
}
