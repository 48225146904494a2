/*
 * Agent-side service that passes remote reload commands to the local ReloadableManager. Its
 * initiation registers it for agent connection events and adds a properties listener to the file
 * cache. destroy undoes both, and each step swallows its own failure so one cannot block the
 * other. The RELOAD work reloads the reloadables of one type, optionally only the one with a given
 * id, and returns a result for each item; RELOAD_ALL reloads everything. Each new connection first
 * re-sends the registered list and then reloads all items.
 */
package jex.agent.reload.client;

import jex.agent.annotation.JexAgentService;
import jex.agent.annotation.JexAgentWork;
import jex.agent.client.AgentClient;
import jex.agent.client.cache.file.FileCacheManager;
import jex.agent.client.conn.IAgentConnectionStateListener;
import jex.agent.reload.ReloadableType;
import jex.agent.reload.prop.ReloadPropertiesListener;
import jex.agent.service.IAgentService;
import jex.json.JSONArray;
import jex.json.JSONObject;

@JexAgentService(
        id = "AGENT_RELOADBLE_C", name = "Reload Client 서비스", defaultService = true, clientOnlyService = true)
public class ReloadableC_Agent implements IAgentService, IAgentConnectionStateListener {
   
    private ReloadPropertiesListener _reloadListener = new ReloadPropertiesListener();
    
    public ReloadableC_Agent() {}

    public void initiation() {
        try {
            AgentClient.getInstance().addAgentConnectionStateListener(this);
        }
        catch (Throwable t) {}
        
        try {
            FileCacheManager.addChangeListener(_reloadListener);
        }
        catch (Throwable t) {}
    }

    public void destroy() {
        try {
            AgentClient.getInstance().removeAgentConnectionStateListener(this);
        }
        catch (Throwable t) {}
        
        try {
            FileCacheManager.removeChangeListener(_reloadListener);
        }
        catch (Throwable t) {}
    }
    
    @JexAgentWork(id = "RELOAD", name = "reload 요청")
    public JSONObject reloadAgent(JSONObject json)
        throws Throwable
    {
        JSONObject result = new JSONObject();
        
        // TYPE must be the name of a ReloadableType constant such as USER; any other value makes
        // valueOf throw, which fails the request.
        ReloadableType reloadType = ReloadableType.valueOf(json.getString("TYPE"));
        String strTarget = json.getString("TARGET");
        JSONArray resultArray = ReloadableManager.getInstance().processEvent(reloadType, strTarget);
        result.put("REC", resultArray);
        return result;
    }
    
    @JexAgentWork(id = "RELOAD_ALL", name = "전체 reload 요청")
    public JSONObject reloadAll(JSONObject json)
        throws Throwable
    {
        JSONObject result = new JSONObject();
        // Outcomes are only logged, so the reply carries no result records.
        ReloadableManager.getInstance().reload();
        return result;
    }

    // IAgentConnectionStateListener
    public void connectConnection() {
        ReloadableManager.getInstance().sendClientInfo();
        
        ReloadableManager.getInstance().reload();
    }

    public void closeConnection() {}
}
