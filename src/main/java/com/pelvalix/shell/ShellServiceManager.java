/*
 * Binds to a service in another package by action and package, and hands the service's binder to a
 * caller-supplied listener once the system connects. The binding is not kept in a field, so
 * nothing in this class unbinds it.
 */
package com.pelvalix.shell;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 绑定盒子的 shell 服务，连上后把 binder 交给回调
 */
public class ShellServiceManager {
    private static final Logger logger = LoggerFactory.getLogger(ShellServiceManager.class);
    private static final String ACTION_SHELL_SERVICE = "com.yxt.shell.action.SHELL_SERVICE";
    private static final String SHELL_SERVICE_PACKAGE = "com.yxt.shell";

    /**
     * Called with the service's raw binder, on the main thread as ServiceConnection callbacks are.
     */
    public interface OnServiceConnectedListener {
        void onServiceConnected(IBinder service);
    }

    private final Context context;

    public ShellServiceManager(Context context) {
        this.context = context;
    }

    public void connectService(final OnServiceConnectedListener listener) {
        Intent intent = new Intent(ACTION_SHELL_SERVICE);
        // Setting the package makes the intent explicit; Android rejects an action-only intent
        // passed to bindService.
        intent.setPackage(SHELL_SERVICE_PACKAGE);
        try {
            // result is false when no matching service is found or binding is refused; in that
            // case the listener is never called.
            boolean result = context.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    listener.onServiceConnected(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Only logged: the listener is not told, and it may still hold the binder of
                    // the lost service.
                    logger.warn("onServiceDisconnected!");
                }
            }, Context.BIND_AUTO_CREATE);
            logger.info("bind shell service: {}", result);
        } catch (IllegalArgumentException | SecurityException e) {
            logger.error("bind shell service fail!", e);
        }
    }
}
