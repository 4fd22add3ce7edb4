package com.tcl.customerapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the TCL box's system service interface (com.tcl.customerapi, AIDL), which no
 * registry serves. Only the calls this app makes; asInterface returns a local Stub only, since
 * the real service's transaction codes are not known.
 */
public interface ICustomerApi extends IInterface {

    boolean takeScreenshot(String path) throws RemoteException;

    void rebootSystem() throws RemoteException;

    void powerOffSystem() throws RemoteException;

    void installPackage(String path, IAppObserver observer) throws RemoteException;

    abstract class Stub extends Binder implements ICustomerApi {
        private static final String DESCRIPTOR = "com.tcl.customerapi.ICustomerApi";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICustomerApi asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ICustomerApi ? (ICustomerApi) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
