// Stand-in for the framework's CallTrace: the call stack where it was made.
package jex.util;

public class CallTrace extends Throwable {

    private static final long serialVersionUID = 1L;

    public CallTrace() {
        super("created at");
    }
}
