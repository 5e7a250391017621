package com.elrolor.ysdhlibrary;

import android.content.Context;

import com.elrolor.hdbaselibrary.YSContext;
import com.elrolor.hdbaselibrary.common.callback.ShouldProcessListener;

/**
 * The SDK's side of YSContext: the same application context, and the log-out signal to the
 * screen in front.
 */
public class YSLibrary extends YSContext {

    private YSLibrary(Context context) {
        super(context);
    }

    public static void init(Context context) {
        new YSLibrary(context);
    }

    public static YSLibrary getLibrary() {
        return (YSLibrary) YSContext.getLibrary();
    }

    public void sendNoLogin(int code) {
        ShouldProcessListener listener = YSSDK.getShouldProcessListener();
        if (listener != null) {
            listener.unlogin(code);
        }
    }
}
