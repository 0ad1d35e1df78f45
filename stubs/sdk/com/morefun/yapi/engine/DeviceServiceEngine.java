// Stand-in for the MF919 terminal's SDK (com.morefun.yapi), which no registry serves: the AIDL
// interface of the terminal's device service, for a service in the same process.
package com.morefun.yapi.engine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.morefun.yapi.device.printer.MultipleAppPrinter;

public interface DeviceServiceEngine extends IInterface {

    MultipleAppPrinter getMultipleAppPrinter() throws RemoteException;

    abstract class Stub extends Binder implements DeviceServiceEngine {
        private static final String DESCRIPTOR = "com.morefun.yapi.engine.DeviceServiceEngine";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static DeviceServiceEngine asInterface(IBinder binder) {
            return binder == null ? null : (DeviceServiceEngine) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
