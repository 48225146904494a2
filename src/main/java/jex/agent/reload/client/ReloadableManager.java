/*
 * Singleton registry of reloadable objects, grouped by ReloadableType, that reports its contents
 * to the agent server and runs reloads. Adding and removing happen under both the monitor and
 * _lock. Each change is followed by sendClientInfo, which tries one REG request inline and, if
 * that fails, starts a SendRobot thread to retry in the background. processEvent serves targeted
 * reload requests with one result record per item, while reload runs every item and only logs
 * errors. On context shutdown the pool is cleared and any retry thread is stopped.
 */
package jex.agent.reload.client;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import jex.IContextListener;
import jex.JexContextManager;
import jex.agent.JexAgentUtil;
import jex.agent.client.AgentClient;
import jex.agent.client.conn.AgentClientConnection;
import jex.agent.client.conn.IAgentConnectionStateListener;
import jex.agent.reload.IJexReloadable;
import jex.agent.reload.ReloadableType;
import jex.json.JSONArray;
import jex.json.JSONObject;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.StringUtil;
import jex.util.date.DateTime;

public class ReloadableManager implements IAgentConnectionStateListener {
    
    private static final JexLogger LOG = JexLogFactory.getLogger(ReloadableManager.class);
    
    private static final IJexReloadable[] RELOAD_ZERO = new IJexReloadable[0];

    private static ReloadableManager _instance = new ReloadableManager();
    
    public static ReloadableManager getInstance() {
        return _instance;
    }
    
    /**
     * Maps each type to its registered items; a key appears when its first item is added and
     * stays, possibly with an empty vector, after removals.
     */
    private Hashtable<ReloadableType, Vector<IJexReloadable>> _pool = new Hashtable<ReloadableType, Vector<IJexReloadable>>();
    /**
     * Current retry thread, or null when none is running; the thread clears it itself when it
     * ends.
     */
    private SendRobot _sendRobot = null;
    private ReentrantLock _lock = new ReentrantLock();

    private ReloadableManager() {
        JexContextManager.addContextListener(new IContextListener() {
            public void contextInitialized() {}
            
            public void contextDestroyed() {
                ReloadableManager.this.destroy();
            }
        });
        
        AgentClient.getInstance().addAgentConnectionStateListener(this);
    }

    public void destroy() {
        try {
            _pool.clear();
        }
        catch (Throwable t) {}
        
        // Reads the field into a local so the null check and stopThread use the same reference
        // even if the thread clears the field through endSendRobot meanwhile.
        SendRobot robot = _sendRobot;
        _sendRobot = null;
        if (robot != null) {
            robot.stopThread();
        }
    }

    public static void addListener(IJexReloadable reload) {
        _instance.addListenerImpl(reload);
    }
    private synchronized void addListenerImpl(IJexReloadable reload) {
        try {
            _lock.lock();
            Vector<IJexReloadable> vect = _pool.get(reload.getReloadableType());
            if (vect == null) {
                vect = new Vector<IJexReloadable>();
                _pool.put(reload.getReloadableType(), vect);
            }
            // indexOf compares with equals, so adding the same object twice keeps one entry but
            // still re-sends the registry below.
            if (vect.indexOf(reload) == -1) {
                vect.add(reload);
            }
        }
        finally {
            _lock.unlock();
        }
        
        // A failed send does not fail the registration; a background retry takes over instead.
        this.sendClientInfo();
    }

    public static void removeListener(IJexReloadable reload) {
        _instance.removeListenerImpl(reload);
    }
    private synchronized void removeListenerImpl(IJexReloadable reload) {
        try {
            _lock.lock();
            Vector<IJexReloadable> vect = _pool.get(reload.getReloadableType());
            if (vect != null) {
                // Removal also compares with equals; the emptied vector stays in the pool, so
                // getInfos still reports the type with an empty ITEM list.
                vect.remove(reload);
            }
        }
        finally {
            _lock.unlock();
        }
        
        this.sendClientInfo();
    }
    
    /**
     * The monitor stops another caller's inline attempt and thread start from overlapping with
     * this one; startSendRobot checks the field first, so at most one SendRobot exists at a time.
     */
    protected synchronized void sendClientInfo() {
        if (!this.sendClientInfoImpl()) {
            this.startSendRobot();
        }
    }
    
    /**
     * Sends an AGENT_RELOADBLE/REG request carrying getInfos and returns true only when the call
     * completes without an error reply; any exception counts as failure, which callers treat as
     * the signal to retry.
     */
    protected boolean sendClientInfoImpl() {
        try {
            AgentClientConnection conn = AgentClientConnection.createConnection();
            JSONObject request = JexAgentUtil.createJSON("AGENT_RELOADBLE", "REG");
            request.put("ITEMS", this.getInfos());
            JSONObject result = conn.execute(request);
            
            return !JexAgentUtil.isError(result);
        } 
        catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * Reads _pool without _lock; the copy into an array keeps the loop stable while listeners are
     * added or removed.
     */
    protected JSONArray processEvent(ReloadableType reloadType, String target) {
        JSONArray result = new JSONArray();
        
        try {
            Vector<IJexReloadable> vect = _pool.get(reloadType);
            // An unknown type, or one with no vector, yields an empty array rather than an error.
            if (vect != null) {
                JSONObject record = new JSONObject();
                for (IJexReloadable reload : vect.toArray(new IJexReloadable[vect.size()])) {
                    if (reload == null) {
                        continue;
                    }
                    // A null target selects every item of the type; otherwise only an item whose
                    // getId equals it, e.g. target A1 reloads just the item with id A1.
                    if (target != null && !target.equals(reload.getId())) {
                        continue;
                    }
                    try {
                        // A new record for each item; if reload throws, the fields already put
                        // (BOX, AGENT, CLASS, TIME0) remain, and CODE 9999 and ERR are added.
                        record = new JSONObject();
                        record.put("BOX", JexAgentUtil.getBoxId());
                        record.put("AGENT", JexAgentUtil.getAgentId());
                        record.put("CLASS", reload.getClass().getName() + "@" + Integer.toHexString(reload.hashCode()));
                        // TIME0 and TIME are read before and after the reload call; for an
                        // implementation whose reload only queues work, such as the IDO loader,
                        // both can show the same time.
                        record.put("TIME0", DateTime.getInstance().getDate(reload.getLastReloadTime(), "YYYY-MM-DD HH24:MI:SS"));
                        reload.reload();
                        record.put("TIME", DateTime.getInstance().getDate(reload.getLastReloadTime(), "YYYY-MM-DD HH24:MI:SS"));
                        record.put("TRACE", StringUtil.toString(reload.getCreateTrace()));
                        record.put("CODE", "0000");
                        
                    }
                    catch (Throwable t) {
                        if (LOG.isError()) {
                            LOG.error(t);
                        }
                        record.put("CODE", "9999");
                        record.put("ERR", StringUtil.toString(t));
                    }
                    result.add(record);
                }
            }
        }
        catch (Throwable t) {
            if (LOG.isError()) {
                LOG.error(t);
            }
        }
        
        return result;
    }
    
    /**
     * Produces [{TYPE, ITEM:[{ID, NAME, TIME, CLASS, TRACE}]}], with one record per type key that
     * has a non-null vector; TIME here is raw epoch milliseconds, unlike the formatted times in
     * processEvent.
     */
    protected JSONArray getInfos() {
        try {
            _lock.lock();
            
            JSONArray result = new JSONArray();
            JSONObject record = null;
            JSONArray lists = null;
            JSONObject item = null;
            if (_pool != null) {
                Enumeration<ReloadableType> enu = _pool.keys();
                ReloadableType reloadType = null;
                Vector<IJexReloadable> vect = null;
                while (enu != null && enu.hasMoreElements()) {
                    reloadType = enu.nextElement();
                    if (reloadType == null) {
                        continue;
                    }
                    
                    vect = _pool.get(reloadType);
                    if (vect == null) {
                        continue;
                    }
                    record = new JSONObject();
                    result.add(record);
                    
                    record.put("TYPE", reloadType.toString());
                    lists = new JSONArray();
                    record.put("ITEM", lists);
                    // Iterates the live vector; add and remove take the same _lock, so neither
                    // changes it during this loop.
                    for (IJexReloadable reload : vect) {
                        item = new JSONObject();
                        lists.add(item);
                        
                        item.put("ID", reload.getId());
                        item.put("NAME", reload.getName());
                        item.put("TIME", String.valueOf(reload.getLastReloadTime()));
                        item.put("CLASS", reload.getClass().getName());
                        item.put("TRACE", StringUtil.toString(reload.getCreateTrace()));
                    }
                }
            }
            return result;
        }
        finally {
            _lock.unlock();
        }
    }
    
    /**
     * Runs every registered item without taking _lock. Each type's vector is copied first, and
     * failures are logged per item so one failing reload does not stop the others.
     */
    public void reload() {
        try {
            Enumeration<ReloadableType> enu = _pool.keys();
            if (enu == null) {
                return;
            }
            
            ReloadableType reloadType = null;
            Vector<IJexReloadable> vect = null;
            IJexReloadable[] reloads = null;
            while (enu.hasMoreElements()) {
                reloadType = enu.nextElement();
                vect = _pool.get(reloadType);
                if (vect == null) {
                    continue;
                }
                try {
                    reloads = vect.toArray(RELOAD_ZERO);
                    for (IJexReloadable reload : reloads) {
                        try {
                            reload.reload();
                        }
                        catch (Throwable t) {
                            if (LOG.isError()) {
                                LOG.error(t);
                            }
                        }
                    }
                }
                catch (Throwable t) {
                    if (LOG.isError()) {
                        LOG.error(t);
                    }
                }
            }
        }
        catch (Throwable t) {
            if (LOG.isError()) {
                LOG.error(t);
            }
        }
    }

    // thread start stop
    protected synchronized void startSendRobot() {
        // Starts a thread only when none exists; SendRobot clears the field through endSendRobot
        // when it finishes, so a later failed send can start another.
        if (_sendRobot == null) {
            _sendRobot = new SendRobot(this);
            _sendRobot.start();
        }
    }
    protected void endSendRobot() {
        _sendRobot = null;
    }

    // IAgentConnectionStateListener
    public void connectConnection() {
        this.sendClientInfo();
        this.reload();
    }

    public void closeConnection() {}
}
