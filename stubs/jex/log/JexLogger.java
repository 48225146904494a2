// Stand-in for the framework's JexLogger: lines on System.err; debug only with -Djex.log.debug=true.
package jex.log;

import jex.util.StringUtil;

public class JexLogger {

    private String _strName = null;

    JexLogger(String name) {
        _strName = name;
    }

    public boolean isError() {
        return true;
    }

    public boolean isDebug() {
        return Boolean.getBoolean("jex.log.debug");
    }

    public void error(Object... messages) {
        this.log("ERROR", messages);
    }

    public void debug(Object... messages) {
        if (this.isDebug()) {
            this.log("DEBUG", messages);
        }
    }

    private void log(String level, Object... messages) {
        StringBuilder line = new StringBuilder(level).append(" [").append(_strName).append("] ");
        for (Object message : messages) {
            line.append(StringUtil.toString(message));
        }
        System.err.println(line);
    }
}
