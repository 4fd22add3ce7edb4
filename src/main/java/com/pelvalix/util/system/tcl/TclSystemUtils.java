/*
 * Performs screenshot, reboot, shutdown and package install by calling a vendor customer API
 * service over Binder. The constructor starts an asynchronous bind, and the ServiceConnection
 * stores the interface in mCustomerApi when connected and clears it on disconnect. Each remote
 * method reads that field once and does nothing while it is null, so calls made before the
 * connection completes, or after it drops, are lost. Remote failures are caught and logged, never
 * rethrown. Shell commands bypass the service and run without root.
 */
package com.pelvalix.util.system.tcl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.blankj.utilcode.util.ShellUtils;
import com.pelvalix.config.PelvaLixApp;
import com.pelvalix.util.system.AbstractSystemUtils;
import com.tcl.customerapi.IAppObserver;
import com.tcl.customerapi.ICustomerApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TclSystemUtils extends AbstractSystemUtils {
    Logger logger = LoggerFactory.getLogger(TclSystemUtils.class);
    public static final String TCL_APIACTION = "action.tvcustomer.api";
    public static final String TCL_APIPACKAGENAME = "com.tcl.customerapi";
    private ICustomerApi mCustomerApi = null;

    /**
     * These callbacks arrive asynchronously after bindService, and mCustomerApi stays null until
     * onServiceConnected runs.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mCustomerApi = ICustomerApi.Stub.asInterface(service);
            logger.info("onServiceConnected!");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mCustomerApi = null;
            logger.error("onServiceDisconnected!");
        }
    };

    public TclSystemUtils(Context context) {
        super(context);
        logger.info("TclSystemUtils");
        connectService();

    }

    /**
     * Binds through the application context so the binding is not tied to the lifetime of the
     * context passed in, and BIND_AUTO_CREATE starts the service if needed. A false result means
     * no matching service was bound, and it is only logged. The method is public, so it can be
     * called again after a disconnect.
     */
    public void connectService() {
        Intent service = new Intent(TCL_APIACTION);
        service.setPackage(TCL_APIPACKAGENAME);
        try {
            boolean result = PelvaLixApp.getAppContext().bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
            logger.info("TvService ICustomerApi--result----{}", result);
        } catch (IllegalArgumentException e) {
            logger.error("bindService fail!", e);
        }
    }

    @Override
    protected void screenshot(String path) {
        // Copying the field to a local makes the null check and the call use the same reference,
        // even if a disconnect clears the field in between.
        ICustomerApi customerApi = mCustomerApi;
        if (customerApi != null) {
            try {
                boolean result = customerApi.takeScreenshot(path);
                logger.info("screenshot:{}", result);
            } catch (RemoteException e) {
                logger.error("screenshot error!", e);
            }
        }
    }

    @Override
    public void reboot() {
        ICustomerApi customerApi = mCustomerApi;
        if (customerApi != null) {
            try {
                customerApi.rebootSystem();
            } catch (RemoteException e) {
                logger.error("reboot error!", e);
            }
        }
    }

    @Override
    public void shutdown() {
        ICustomerApi customerApi = mCustomerApi;
        if (customerApi != null) {
            try {
                customerApi.powerOffSystem();
            } catch (RemoteException e) {
                logger.error("shutdown error!", e);
            }
        }
    }

    @Override
    public void silentUpgrade(String filePath) {
        logger.info("silentUpgrade filePath:{}", filePath);
        ICustomerApi customerApi = mCustomerApi;
        if (customerApi != null) {
            try {
                // The install outcome arrives later on this observer and is only logged. The
                // method returns before installation finishes and reports nothing to its caller.
                customerApi.installPackage(filePath, new IAppObserver.Stub() {
                    @Override
                    public void onPackageInstalled(String packageName, int returnCode, String msg) {
                        logger.info("onPackageInstalled! {}, {}, {}", packageName, returnCode, msg);
                    }

                    @Override
                    public void onPackageDeleted(String packageName, int returnCode, String msg) {
                        logger.info("onPackageDeleted! {}, {}, {}", packageName, returnCode, msg);
                    }
                });
            } catch (RemoteException e) {
                logger.error("silentUpgrade error!", e);
            }
        }
    }

    @Override
    public boolean execCmd(String cmd) {
        logger.info("execCmd:{} ", cmd);
        ShellUtils.CommandResult commandResult = ShellUtils.execCmd(cmd, false);
        logger.info("commandResult:{} ", commandResult);
        return commandResult.result == 0;
    }

    @Override
    public boolean isSupportSilentUpgrade() {
        return true;
    }


    @Override
    public void setPowerOffTime(long time) {
    }

    @Override
    public void setPowerOnTime(long time) {
    }
}
