// Stand-in for the framework's JexDataList: the rows of an IDO query, or the error that it ended with.
package jex.data;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class JexDataList<T extends JexData> {

    private Iterator<T> _rows = null;
    private T _current = null;
    private String _strErrorCode = null;
    private String _strErrorMessage = null;
    private String _strErrorTrace = null;

    public JexDataList(List<T> rows) {
        _rows = rows.iterator();
    }

    public JexDataList(String errorCode, String errorMessage, String errorTrace) {
        this(Collections.<T>emptyList());
        _strErrorCode = errorCode;
        _strErrorMessage = errorMessage;
        _strErrorTrace = errorTrace;
    }

    /**
     * Moves to the next row; false at the end.
     */
    public boolean next() {
        _current = _rows.hasNext() ? _rows.next() : null;
        return _current != null;
    }

    public T get() {
        return _current;
    }

    public String getErrorCode() {
        return _strErrorCode;
    }

    public String getErrorMessage() {
        return _strErrorMessage;
    }

    public String getErrorTrace() {
        return _strErrorTrace;
    }
}
