// Stand-in for the framework's JexAgentUtil: agent requests, replies and settings.
package jex.agent;

import java.net.InetAddress;

import jex.json.JSONObject;
import jex.sys.JexSystemConfig;
import jex.sys.info.system.JexSystemInfo;
import jex.util.StringUtil;

public class JexAgentUtil {

    public static final String KEY_SERVICE_ID = "SERVICE_ID";
    public static final String KEY_WORK_ID = "WORK_ID";
    public static final String KEY_ERROR_CODE = "ERROR_CODE";

    public static JSONObject createJSON(String serviceId, String workId) {
        JSONObject result = new JSONObject();
        result.put(KEY_SERVICE_ID, serviceId);
        result.put(KEY_WORK_ID, workId);
        return result;
    }

    public static boolean isError(JSONObject reply) {
        return reply != null && !StringUtil.isBlank(reply.getString(KEY_ERROR_CODE));
    }

    public static String getBoxId() {
        String boxId = System.getProperty("jex.box.id");
        if (boxId == null) {
            try {
                boxId = InetAddress.getLocalHost().getHostName();
            }
            catch (Throwable t) {
                boxId = "localhost";
            }
        }
        return boxId;
    }

    public static String getAgentId() {
        return System.getProperty("jex.agent.id", JexSystemInfo.getLocalJexSystemInfo().getId());
    }

    /**
     * The system property systemKey, else jex.xml at agent/configPath (such as "reloadProperties/@mode"), else
     * the default.
     */
    public static String getProperty(String configPath, String systemKey, String defaultValue) {
        String value = System.getProperty(systemKey);
        if (value == null) {
            int index = configPath.lastIndexOf("/@");
            value = JexSystemConfig.get("agent/" + configPath.substring(0, index), configPath.substring(index + 2));
        }
        return value == null ? defaultValue : value;
    }
}
