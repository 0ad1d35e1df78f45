// Stand-in for the MF919 terminal's SDK (com.morefun.yapi): the AIDL callback of a print job.
package com.morefun.yapi.device.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface OnPrintListener extends IInterface {

    void onPrintResult(int result) throws RemoteException;

    abstract class Stub extends Binder implements OnPrintListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
