// Stand-in for the framework's AgentClientConnection: a stand-in agent server in this process takes each request,
// keeps the last one of each service and work, and replies without error.
package jex.agent.client.conn;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.agent.JexAgentUtil;
import jex.agent.client.AgentClient;
import jex.json.JSONObject;

public class AgentClientConnection {

    private static Map<String, JSONObject> _requests = new ConcurrentHashMap<String, JSONObject>();

    public static AgentClientConnection createConnection() throws IOException {
        if (!AgentClient.getInstance().isConnected()) {
            throw new IOException("agent server link is down");
        }
        return new AgentClientConnection();
    }

    /**
     * The last request that the stand-in agent server got for the service and work, or null.
     */
    public static JSONObject getLastRequest(String serviceId, String workId) {
        return _requests.get(serviceId + "/" + workId);
    }

    private AgentClientConnection() {}

    public JSONObject execute(JSONObject request) {
        _requests.put(request.getString(JexAgentUtil.KEY_SERVICE_ID) + "/" + request.getString(JexAgentUtil.KEY_WORK_ID), request);
        return new JSONObject();
    }
}
