// Stand-in for the module core (outside code that cannot be had): only the members the platform calls.
package rogo.iot.module.platform;

public abstract class ILogR {
    private static ILogR instance;

    public static void setInstance(ILogR logR) {
        instance = logR;
    }

    public static void D(String tag, Object... msgs) {
        if (instance != null) instance.d(tag, msgs);
    }

    public static void E(String tag, String msg, Throwable e) {
        if (instance != null) instance.e(tag, msg, e);
    }

    protected abstract void d(String tag, Object... msgs);

    protected abstract void e(String tag, String msg, Throwable e);
}
