package com.elrolor.hdbaselibrary;

import android.content.Context;

/**
 * The application context for code that has none. The SDK's YSLibrary is this same object.
 */
public class YSContext {
    private static YSContext library;
    private final Context context;

    protected YSContext(Context context) {
        this.context = context.getApplicationContext();
        library = this;
    }

    public static YSContext getLibrary() {
        return library;
    }

    public Context getContext() {
        return context;
    }
}
