// Stand-in for the framework's IContextListener: told when the jex context starts and ends.
package jex;

public interface IContextListener {
    void contextInitialized();

    void contextDestroyed();
}
