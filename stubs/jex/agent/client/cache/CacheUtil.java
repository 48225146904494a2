// Stand-in for the framework's CacheUtil: the cache root of an id is <jex home>/.cache/<id>.
package jex.agent.client.cache;

import java.io.File;

import jex.sys.JexSystem;

public class CacheUtil {

    public static File getRoot(String id) {
        return new File(new File(JexSystem.getJexHome(), ".cache"), id);
    }
}
