package debian.platform;

import java.util.HashMap;

import rogo.iot.module.platform.IoTRunnableHandler;

/**
 * Each post starts a fresh thread; nothing is queued, ordered or reused.
 */
public class ThreadRunnableHandler implements IoTRunnableHandler
{
    private HashMap<Integer, Thread> runningThreads = new HashMap<>();
    @Override
    public void removeCallbacks(Runnable r) {
        Thread thread = runningThreads.get(r.hashCode());
        if (thread != null) thread.interrupt();
    }

    @Override
    public boolean post(Runnable runnable)
    {
        new Thread(runnable).start();
        return true;
    }

    @Override
    public void postDelayed(Runnable runnable, long delay)
    {
        // The wait happens on its own thread; an interrupt or any exception from the runnable is
        // swallowed, so it fails silently.
        new Thread(() -> {
            try
            {
                Thread.sleep(delay);
                runnable.run();
            }
            catch (Exception ignored)
            { }
        }).start();
    }

    @Override
    public void removeCallbacksAndMessages(Runnable runnable) {
        removeCallbacks(runnable);
    }
}
