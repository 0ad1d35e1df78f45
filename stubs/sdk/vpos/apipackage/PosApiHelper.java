// Stand-in for the CS10 terminal's SDK (vpos.apipackage), which no registry serves. It holds no
// printer: it keeps the lines given to PrintStr and, on PrintStart, writes the ticket to the log
// (tag "PosApiHelper"), so a run shows what the terminal would have printed.
package vpos.apipackage;

import android.util.Log;

public class PosApiHelper {

    private static final PosApiHelper INSTANCE = new PosApiHelper();
    private final StringBuilder lines = new StringBuilder();

    public static PosApiHelper getInstance() {
        return INSTANCE;
    }

    public synchronized int SysSetPower(int on) {
        Log.i("PosApiHelper", "power " + (on == 1 ? "on" : "off"));
        return 0;
    }

    public synchronized int PrintInit(int leftIndent, int lineSpace, int letterSpace, int gray) {
        lines.setLength(0);
        return 0;
    }

    public int PrintSetGray(int gray) {
        return 0;
    }

    public int PrintSetAlign(int align) {
        return 0;
    }

    public int PrintSetFont(byte asciiSize, byte chineseSize, byte zoom) {
        return 0;
    }

    public synchronized int PrintStr(String text) {
        lines.append(text).append('\n');
        return 0;
    }

    public synchronized int PrintStart() {
        Log.i("PosApiHelper", lines.toString());
        lines.setLength(0);
        return 0;
    }

    public int PrintClose() {
        return 0;
    }
}
