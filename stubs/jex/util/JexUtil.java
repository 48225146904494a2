// Stand-in for the framework's JexUtil.
package jex.util;

import java.io.Closeable;

public class JexUtil {

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        }
        catch (Throwable t) {}
    }
}
