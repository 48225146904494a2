// Stand-in for the framework's JexSystemInfo: the system id is -Djex.system.id, else "JEX".
package jex.sys.info.system;

public class JexSystemInfo {

    private static JexSystemInfo _instance = new JexSystemInfo();

    public static JexSystemInfo getLocalJexSystemInfo() {
        return _instance;
    }

    private JexSystemInfo() {}

    public String getId() {
        return System.getProperty("jex.system.id", "JEX");
    }
}
