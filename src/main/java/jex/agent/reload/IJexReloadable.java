/*
 * Contract for an identified, typed object that reloads on demand and reports when it last
 * reloaded.
 */
package jex.agent.reload;

import jex.util.CallTrace;

public interface IJexReloadable {
    ReloadableType getReloadableType();
    
    String getId();
    String getName();
    
    long getLastReloadTime();
    void reload() throws Throwable;
    
    CallTrace getCreateTrace();
}
