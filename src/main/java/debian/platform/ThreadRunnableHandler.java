/*
 * Runs each posted runnable on a new thread, keyed by the runnable's hashCode so that
 * removeCallbacks can interrupt it.
 */
package debian.platform;

import java.util.HashMap;

import rogo.iot.module.platform.IoTRunnableHandler;

public class ThreadRunnableHandler implements IoTRunnableHandler
{
    /**
     * Posting the same runnable again replaces its entry, so only its latest thread can be
     * interrupted.
     */
    private HashMap<Integer, Thread> runningThreads = new HashMap<>();
    @Override
    public void removeCallbacks(Runnable r) {
        Thread thread = runningThreads.get(r.hashCode());
        if (thread != null) thread.interrupt();
    }

    @Override
    public boolean post(Runnable runnable)
    {
        Thread thread = new Thread(runnable);
        runningThreads.put(runnable.hashCode(), thread);
        thread.start();
        return true;
    }

    @Override
    public void postDelayed(Runnable runnable, long delay)
    {
        Thread thread = new Thread(() -> {
            try
            {
                // An interrupt during the sleep skips the run. Once the runnable has started, an
                // interrupt only sets its thread's flag.
                Thread.sleep(delay);
                runnable.run();
            }
            catch (Exception ignored)
            { }
        });
        runningThreads.put(runnable.hashCode(), thread);
        thread.start();
    }

    @Override
    public void removeCallbacksAndMessages(Runnable runnable) {
        removeCallbacks(runnable);
    }
}
