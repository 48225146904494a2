// Stand-in for the framework's JexSystem: the jex home is -Djex.home, else the working directory.
package jex.sys;

public class JexSystem {

    public static String getJexHome() {
        return System.getProperty("jex.home", System.getProperty("user.dir"));
    }
}
