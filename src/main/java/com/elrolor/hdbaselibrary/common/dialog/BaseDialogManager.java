/*
 * A single manager, created with the class and shared by the whole process, that only hands out a
 * new YunBaseDialog builder for the caller's context.
 */
package com.elrolor.hdbaselibrary.common.dialog;

import android.content.Context;

/**
 * Hands out builders of the app's dialogs.
 */
public class BaseDialogManager {
    private static final BaseDialogManager instance = new BaseDialogManager();

    public static BaseDialogManager getInstance() {
        return instance;
    }

    public YunBaseDialog.Builder getBuilder(Context context) {
        return new YunBaseDialog.Builder(context);
    }
}
