// Stand-in for the framework's IAgentConnectionStateListener: told when the link to the agent server goes up or down.
package jex.agent.client.conn;

public interface IAgentConnectionStateListener {
    void connectConnection();

    void closeConnection();
}
