/*
 * Fetches properties from ReloadProperties by name, either a fixed name or one given on the
 * command line.
 */
package test;

import jex.agent.reload.prop.ReloadProperties;
import jex.util.JexProperties;

public class PTest {
    public JexProperties getProperties() {
        return ReloadProperties.getProperties( "AAA");
    }

    public static void main( String[] args) {
        // Needs at least one argument; with none, args[0] throws ArrayIndexOutOfBoundsException.
        System.out.println( ReloadProperties.getProperties( args[0]));
    }
}
