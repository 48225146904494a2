// Stand-in for the framework's JexThread: a thread that runs until stopThread().
package jex.util;

public class JexThread extends Thread {

    private volatile boolean _bRun = true;

    public JexThread(String name) {
        super(name);
    }

    public boolean isRunThread() {
        return _bRun;
    }

    /**
     * Clears the run flag and wakes the thread from a wait on itself.
     */
    public void stopThread() {
        _bRun = false;
        synchronized (this) {
            this.notifyAll();
        }
    }
}
