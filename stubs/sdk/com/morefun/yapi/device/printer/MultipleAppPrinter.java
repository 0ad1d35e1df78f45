// Stand-in for the MF919 terminal's SDK (com.morefun.yapi): the printer of the device service.
package com.morefun.yapi.device.printer;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

public interface MultipleAppPrinter {

    void printStr(List<MulPrintStrEntity> entities, OnPrintListener listener, Bundle options) throws RemoteException;
}
