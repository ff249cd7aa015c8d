/*
 * Supplies the platform's factory methods for a desktop or Linux host: a LocalDao built from a
 * file name and version, thread-based runnables, stdout logging, mDNS handlers, and files resolved
 * against pathApp. The constructor opens a shared preference database and hands the platform to
 * the callback only after the connect result arrives. Peripheral and network managers are created
 * on first request and cached, with Debian-specific versions when HostOs is Linux. Preference
 * utilities use the same static prefDao that resetIoTAppData clears.
 */
package rogo.iot.module.platformmultios;

import java.io.File;
import java.util.HashMap;

import debian.platform.AgentContext;
import debian.platform.CommonPrefEntity;
import debian.platform.DaoConfig;
import debian.platform.DebianNetworkManager;
import debian.platform.DebianUsbManager;
import debian.platform.HostOs;
import debian.platform.JsonPreference;
import debian.platform.LocalDao;
import debian.platform.MDnsDiscoveryHandler;
import debian.platform.MDnsServiceHandler;
import debian.platform.NetworkManager;
import debian.platform.StdoutLogger;
import debian.platform.SystemCommands;
import debian.platform.ThreadRunnableHandler;
import debian.platform.UsbPeripheralManager;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.IoTContext;
import rogo.iot.module.platform.IoTNetworkManager;
import rogo.iot.module.platform.IoTPeripheralManager;
import rogo.iot.module.platform.IoTPlatform;
import rogo.iot.module.platform.IoTPreferenceUtil;
import rogo.iot.module.platform.IoTRunnableHandler;
import rogo.iot.module.platform.dao.DaoColumnConverter;
import rogo.iot.module.platform.dao.DaoEntityHandler;
import rogo.iot.module.platform.dao.IDao;
import rogo.iot.module.platform.localnwk.IoTMDnsDiscoveryHandler;
import rogo.iot.module.platform.localnwk.IoTMDnsServiceHandler;

public abstract class MultiOsIoTPlatformBase extends IoTPlatform {
    private final String TAG = "CommonIoTPlatform";

    /**
     * Static, so each new platform instance replaces the DAO that later preference utilities and
     * resets use.
     */
    public static IDao prefDao;
    UsbPeripheralManager peripheralManager;
    IoTNetworkManager networkManager;

    public MultiOsIoTPlatformBase(boolean isTestMode, ConstructorPlatformCallback callback) {
        super();

        // No converter callback is passed, so getConverter returns null for every entity class.
        prefDao = factoryDao(null, "prefdaoplatform", 1, new Class[]{CommonPrefEntity.class}, null, new HashMap<>());

        // In test mode, system commands are not run as root.
        SystemCommands.runAsRoot = !isTestMode;

        ILogR.D(TAG, "connectDb");
        prefDao.connectDb(success -> {
            ILogR.D(TAG, "connectDb:" + success);
            if (success) {
                // The logger switches to stdout only after the database connects.
                ILogR.setInstance(factoryLogR());
                callback.onSuccess(this);
            } else {
                // A failed connection is still reported through onSuccess, with null, so callers
                // must check for null.
                callback.onSuccess(null);
            }
        });
    }

    /**
     * Reports started at once, without launching any service.
     */
    @Override
    protected void startPlatformServiceImpl(IoTPlatformServiceCallback callback) {
        callback.onPlatformServiceStarted();
    }

    @Override
    protected void resetIoTAppData() {
        // Guards against a reset before any instance has set prefDao.
        if (prefDao != null) {
            prefDao.clearDb();
        }
    }

    @Override
    protected IoTContext factoryContext() {
        return new AgentContext();
    }

    @Override
    protected IDao factoryDao(IoTContext context, String filename, int ver, Class[] classes, DaoEntityHandler.DaoEntityHandlerCallback daoEntityHandlerCallback, HashMap<String, Integer> tableAlias) {
        return new LocalDao(new DaoConfig(filename, ver)) {
            protected Class[] classEntities() {
                return classes;
            }

            @Override
            public DaoColumnConverter getConverter(Class clazz) {
                // Without a callback, no column converters are used.
                if (daoEntityHandlerCallback == null) {
                    return null;
                }

                return daoEntityHandlerCallback.getConverter(clazz);
            }
        };
    }

    @Override
    protected IoTRunnableHandler factoryRunnableHandler() {
        return new ThreadRunnableHandler();
    }

    @Override
    protected IoTPreferenceUtil factoryPreferenceUtil(String fileName) {
        // Every preference utility is backed by the one static prefDao.
        return new JsonPreference(fileName, prefDao);
    }

    @Override
    protected ILogR factoryLogR() {
        return new StdoutLogger();
    }

    @Override
    protected IoTPeripheralManager factoryPeripheralManager() {
        if (peripheralManager == null) {
            // Cached in the field, so the OS check runs only on the first call.
            if (HostOs.current == HostOs.Linux) {
                peripheralManager = new DebianUsbManager();
            } else {
                peripheralManager = new UsbPeripheralManager();
            }
        }
        return peripheralManager;
    }

    @Override
    protected IoTNetworkManager factoryNetworkManager() {
        if (networkManager == null) {
            if (HostOs.current == HostOs.Linux) {
                networkManager = new DebianNetworkManager();
            } else {
                networkManager = new NetworkManager();
            }
        }
        return networkManager;
    }

    @Override
    protected IoTMDnsServiceHandler factoryMDnsServiceHandler() {
        return new MDnsServiceHandler();
    }

    @Override
    protected IoTMDnsDiscoveryHandler factoryMDnsDiscoveryHandler() {
        return new MDnsDiscoveryHandler();
    }

    @Override
    protected File factoryFile(String filename) {
        // Plain concatenation: a pathApp of "/opt/app" with "data.json" gives "/opt/appdata.json",
        // so pathApp needs a trailing separator.
        if (MultiOsIoTPlatform.pathApp != null) {
            return new File(MultiOsIoTPlatform.pathApp + filename);
        }

        return new File(filename);
    }

    protected File getRootDirApp() {
        if (MultiOsIoTPlatform.pathApp != null) {
            return new File(MultiOsIoTPlatform.pathApp);
        }

        // Without pathApp, the root falls back to the JVM temp directory, while factoryFile falls
        // back to the working directory.
        return new File(System.getProperty("java.io.tmpdir"));
    }

    public interface ConstructorPlatformCallback {
        void onSuccess(MultiOsIoTPlatformBase platform);
    }
}
