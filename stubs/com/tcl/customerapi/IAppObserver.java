package com.tcl.customerapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the TCL box's install observer (com.tcl.customerapi, AIDL), which no registry
 * serves: the service reports package installs and removals to it.
 */
public interface IAppObserver extends IInterface {

    void onPackageInstalled(String packageName, int returnCode, String msg) throws RemoteException;

    void onPackageDeleted(String packageName, int returnCode, String msg) throws RemoteException;

    abstract class Stub extends Binder implements IAppObserver {
        private static final String DESCRIPTOR = "com.tcl.customerapi.IAppObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
