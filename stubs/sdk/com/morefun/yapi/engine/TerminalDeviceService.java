// Stand-in for what the MF919 terminal's device service ("com.morefun.ysdk.service" in package
// "com.morefun.ysdk") returns when bound. Its printer has no paper: it writes each job's lines to
// the log (tag "MF919Printer") and reports the result to the listener. The start and the tests
// register it for that intent, as the terminal provides it.
package com.morefun.yapi.engine;

import android.util.Log;

import com.morefun.yapi.device.printer.MulPrintStrEntity;
import com.morefun.yapi.device.printer.MultipleAppPrinter;

public class TerminalDeviceService extends DeviceServiceEngine.Stub {

    /** What onPrintResult reports for a job that was written out; 0 means not ready. */
    public static final int PRINTED = 1;

    @Override
    public MultipleAppPrinter getMultipleAppPrinter() {
        return (entities, listener, options) -> {
            StringBuilder job = new StringBuilder();
            for (MulPrintStrEntity entity : entities) {
                job.append(entity.getText()).append('\n');
            }
            Log.i("MF919Printer", job.toString());
            listener.onPrintResult(PRINTED);
        };
    }
}
