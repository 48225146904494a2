// Stand-in for the framework's DomainUtil: reads the error that a failed IDO query left in its list.
package jex.util;

import jex.data.JexDataList;

public class DomainUtil {

    public static boolean isError(JexDataList<?> list) {
        return list == null || list.getErrorCode() != null;
    }

    public static String getErrorCode(JexDataList<?> list) {
        return list.getErrorCode();
    }

    public static String getErrorMessage(JexDataList<?> list) {
        return list.getErrorMessage();
    }

    public static String getErrorTrace(JexDataList<?> list) {
        return list.getErrorTrace();
    }
}
