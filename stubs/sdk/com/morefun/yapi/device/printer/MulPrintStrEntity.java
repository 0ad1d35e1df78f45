// Stand-in for the MF919 terminal's SDK (com.morefun.yapi): one line of a print job.
package com.morefun.yapi.device.printer;

public class MulPrintStrEntity {

    private final String text;
    private final int fontSize;
    private int gravity;
    private boolean underline;

    public MulPrintStrEntity(String text, int fontSize) {
        this(text, fontSize, 0);
    }

    public MulPrintStrEntity(String text, int fontSize, int gravity) {
        this.text = text;
        this.fontSize = fontSize;
        this.gravity = gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public String getText() {
        return text;
    }
}
