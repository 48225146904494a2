// Stand-in for the framework's IAgentService: a service that the agent client starts and stops.
package jex.agent.service;

public interface IAgentService {
    void initiation();

    void destroy();
}
