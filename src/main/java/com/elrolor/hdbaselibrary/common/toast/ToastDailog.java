package com.elrolor.hdbaselibrary.common.toast;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.elrolor.hdbaselibrary.R;

/**
 * A toast shown as a dialog, where the ROM blocks toasts.
 */
public class ToastDailog extends Dialog {
    private final TextView mTextView;

    public ToastDailog(Activity activity, int theme) {
        super(activity, theme);
        setContentView(R.layout.view_toast);
        mTextView = (TextView) findViewById(R.id.tv_toast_msg);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }
}
