// Stand-in for the module core (outside code that cannot be had): only the members the platform calls.
package rogo.iot.module.platform;

public interface IoTRunnableHandler {
    void removeCallbacks(Runnable r);

    boolean post(Runnable runnable);

    void postDelayed(Runnable runnable, long delay);

    void removeCallbacksAndMessages(Runnable runnable);
}
