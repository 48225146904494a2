/*
 * Common base that stores a reloadable's id, name and type, captures a CallTrace at construction,
 * and by default registers the new object with ReloadableManager.
 */
package jex.agent.reload.impl;

import jex.agent.reload.IJexReloadable;
import jex.agent.reload.ReloadableType;
import jex.agent.reload.client.ReloadableManager;
import jex.util.CallTrace;

public abstract class AbstractJexReloadable implements IJexReloadable {
    
    private String _strId = null;
    private String _strName = null;
    private ReloadableType _reloadType = null;
    private CallTrace _callTrace = null;
    /**
     * Starts at construction time, so getLastReloadTime has a real value before the first reload.
     */
    private long _lTime = System.currentTimeMillis();
    
    public AbstractJexReloadable(String id, String name, ReloadableType reloadType) {
        this(id, name, reloadType, true);
    }
    
    public AbstractJexReloadable(String id, String name, ReloadableType reloadType, boolean addListener) {
        _strId = id;
        _strName = name;
        _reloadType = reloadType;
        _callTrace = new CallTrace();
        
        // Registration happens inside the constructor, before any subclass fields are initialized,
        // and triggers an immediate registry send to the agent server.
        if (addListener) {
            ReloadableManager.addListener(this);
        }
    }

    public ReloadableType getReloadableType() {
        return _reloadType;
    }

    public String getId() {
        return _strId;
    }

    public String getName() {
        return _strName;
    }

    public long getLastReloadTime() {
        return _lTime;
    }
    
    protected void updateLastReloadTime() {
        _lTime = System.currentTimeMillis();
    }

    public CallTrace getCreateTrace() {
        return _callTrace;
    }
    
    public abstract void reload() throws Throwable;
}
