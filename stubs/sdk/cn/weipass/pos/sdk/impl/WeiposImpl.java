// Stand-in for the Weipos SDK (cn.weipass.pos.sdk.impl). No Weipos device service runs here, so
// init reports that, through the listener's onError, as the SDK does on a device without it.
package cn.weipass.pos.sdk.impl;

import android.content.Context;

import cn.weipass.pos.sdk.Weipos;

public class WeiposImpl implements Weipos {

    private static final WeiposImpl INSTANCE = new WeiposImpl();

    public static WeiposImpl as() {
        return INSTANCE;
    }

    public void init(Context context, OnInitListener listener) {
        listener.onError("No Weipos service on this device");
    }
}
