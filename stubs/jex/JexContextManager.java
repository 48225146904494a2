// Stand-in for the framework's JexContextManager: keeps the context listeners; the host ends the context.
package jex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JexContextManager {

    private static List<IContextListener> _listeners = new CopyOnWriteArrayList<IContextListener>();

    public static void addContextListener(IContextListener listener) {
        _listeners.add(listener);
    }

    /**
     * Host side: ends the context, telling each listener.
     */
    public static void destroyContext() {
        for (IContextListener listener : _listeners) {
            try {
                listener.contextDestroyed();
            }
            catch (Throwable t) {}
        }
    }
}
