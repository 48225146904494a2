// Stand-in for the framework's SystemConnectionManager: IDO connections over JDBC at -Djex.ido.url.
package jex.resource.cci;

import java.sql.DriverManager;
import java.sql.SQLException;

public class SystemConnectionManager {

    public static JexConnection createSystemIDOConnection() {
        try {
            return new JexConnection(DriverManager.getConnection(System.getProperty("jex.ido.url")));
        }
        catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
