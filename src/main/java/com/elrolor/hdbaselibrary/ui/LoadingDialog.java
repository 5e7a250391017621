/*
 * A waiting dialog that can't be cancelled and has no system title. The instance last shown is
 * kept in a static field: show() closes any earlier one first, and the static dismissDialog()
 * closes the current one from anywhere.
 */
package com.elrolor.hdbaselibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.elrolor.hdbaselibrary.R;

/**
 * A waiting dialog with a text. Only one shows at a time; dismissDialog() closes it.
 */
public class LoadingDialog extends Dialog {
    private static LoadingDialog current;

    private LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_loading_dialog);
        setCancelable(false);
    }

    public static LoadingDialog Build(Context context) {
        return new LoadingDialog(context);
    }

    public LoadingDialog setContent(String content) {
        ((TextView) findViewById(R.id.tv_loading_content)).setText(content);
        return this;
    }

    @Override
    public void show() {
        // Closing the previous one first keeps at most one on screen before current is replaced.
        dismissDialog();
        current = this;
        super.show();
    }

    public static void dismissDialog() {
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
        // Cleared even when the dialog had already closed, so the static field doesn't keep a
        // reference to it.
        current = null;
    }
}
