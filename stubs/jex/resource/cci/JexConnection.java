// Stand-in for the framework's JexConnection: runs an IDO, the SQL in <jex home>/ido/<IDO id>.sql, over JDBC.
package jex.resource.cci;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.JexDataMap;
import jex.sys.JexSystem;
import jex.util.StringUtil;

public class JexConnection {

    private Connection _conn = null;

    JexConnection(Connection conn) {
        _conn = conn;
    }

    /**
     * The input's values are bound to the ? of the SQL in order. An error comes back in the list.
     */
    public JexDataList<JexData> executeList(JexData ido) {
        try {
            String sql = Files.readString(new File(new File(JexSystem.getJexHome(), "ido"), ido._getId() + ".sql").toPath());
            try (PreparedStatement stmt = _conn.prepareStatement(sql.trim())) {
                if (ido instanceof Map) {
                    int index = 1;
                    for (Object value : ((Map<?, ?>) ido).values()) {
                        stmt.setObject(index++, value);
                    }
                }
                List<JexData> rows = new ArrayList<JexData>();
                try (ResultSet rs = stmt.executeQuery()) {
                    ResultSetMetaData meta = rs.getMetaData();
                    while (rs.next()) {
                        JexDataMap row = new JexDataMap(ido._getId());
                        for (int i = 1; i <= meta.getColumnCount(); i++) {
                            row.put(meta.getColumnLabel(i), rs.getObject(i));
                        }
                        rows.add(row);
                    }
                }
                return new JexDataList<JexData>(rows);
            }
        }
        catch (Throwable t) {
            String code = t instanceof SQLException ? String.valueOf(((SQLException) t).getErrorCode()) : "9999";
            return new JexDataList<JexData>(code, t.getMessage(), StringUtil.toString(t));
        }
    }

    public void close() {
        try {
            _conn.close();
        }
        catch (Throwable t) {}
    }
}
