// Stand-in for the framework's JexRunnableExecuter: a thread pool of the given sizes.
package jex.util.executer;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class JexRunnableExecuter {

    private ThreadPoolExecutor _executor = null;

    public JexRunnableExecuter(int core, int max, int keepAliveSeconds, int queueSize) {
        _executor = new ThreadPoolExecutor(core, max, keepAliveSeconds, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(queueSize));
    }

    public void execute(Runnable runnable) {
        _executor.execute(runnable);
    }
}
