// Stand-in for the framework's IFileCacheListener: takes the rows that the agent server pushes for one cache id.
package jex.agent.client.cache.file;

import java.io.IOException;

import jex.json.JSONObject;

public interface IFileCacheListener {
    String getId();

    void change();

    boolean hasCache();

    boolean isValidCacheFile();

    String beginUpdate();

    boolean updateCache(String uuid, JSONObject row) throws IOException;

    void endUpdate(String uuid) throws IOException;

    void endError(String uuid, Throwable t);
}
