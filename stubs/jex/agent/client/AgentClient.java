// Stand-in for the framework's AgentClient: the state of the link to the agent server; the host connects and closes it.
package jex.agent.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jex.agent.client.conn.IAgentConnectionStateListener;

public class AgentClient {

    private static AgentClient _instance = new AgentClient();

    public static AgentClient getInstance() {
        return _instance;
    }

    private List<IAgentConnectionStateListener> _listeners = new CopyOnWriteArrayList<IAgentConnectionStateListener>();
    private volatile boolean _bConnected = false;

    private AgentClient() {}

    public void addAgentConnectionStateListener(IAgentConnectionStateListener listener) {
        _listeners.add(listener);
    }

    public void removeAgentConnectionStateListener(IAgentConnectionStateListener listener) {
        _listeners.remove(listener);
    }

    public boolean isConnected() {
        return _bConnected;
    }

    /**
     * Host side: the link is up.
     */
    public void connect() {
        _bConnected = true;
        for (IAgentConnectionStateListener listener : _listeners) {
            listener.connectConnection();
        }
    }

    /**
     * Host side: the link is down.
     */
    public void close() {
        _bConnected = false;
        for (IAgentConnectionStateListener listener : _listeners) {
            listener.closeConnection();
        }
    }
}
