/*
 * Background thread that retries the manager's registry send about every five seconds until one
 * succeeds or the thread is told to stop. It then clears the manager's reference so a new retry
 * thread can be started later.
 */
package jex.agent.reload.client;

import jex.util.JexThread;

public class SendRobot extends JexThread {
    
    private ReloadableManager _manager = null;

    public SendRobot(ReloadableManager manager) {
        super("ReloadbleInfo Send");
        _manager = manager;
    }
    
    public void run() {
        try {
            while (this.isRunThread()) {
                try {
                    if (_manager.sendClientInfoImpl()) {
                        break;
                    }
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
                
                synchronized (this) {
                    try {
                        // The timed wait on the thread object sets the pace of the retries.
                        this.wait(4999);
                    }
                    catch (Throwable t) {}
                }
            }
        }
        finally {
            try {
                _manager.endSendRobot();
            }
            catch (Throwable t) {}
        }
    }

}
