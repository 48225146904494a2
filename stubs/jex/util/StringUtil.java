// Stand-in for the framework's StringUtil.
package jex.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StringUtil {

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * A Throwable as its printed stack trace, null as "", anything else String.valueOf.
     */
    public static String toString(Object obj) {
        if (obj == null) {
            return "";
        }
        if (obj instanceof Throwable) {
            StringWriter out = new StringWriter();
            ((Throwable) obj).printStackTrace(new PrintWriter(out, true));
            return out.toString();
        }
        return String.valueOf(obj);
    }
}
