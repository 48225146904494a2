// Stand-in for the framework's JexLogFactory.
package jex.log;

public class JexLogFactory {

    public static JexLogger getLogger(Class<?> clazz) {
        return new JexLogger(clazz.getName());
    }
}
