// Stand-in for the Weipos SDK (cn.weipass.pos.sdk), which no registry serves.
package cn.weipass.pos.sdk;

public interface Weipos {

    interface OnInitListener {
        void onInitOk();

        void onError(String message);

        void onDestroy();
    }
}
