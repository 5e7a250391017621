/*
 * Shows a message in a themed dialog and schedules its own closing on the main looper each time it
 * is shown. setText stores both the text and the delay in seconds that the next show() uses.
 */
package com.elrolor.hdbaselibrary.common.toast;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.elrolor.hdbaselibrary.R;

/**
 * A toast-like dialog that closes itself after the given number of seconds.
 */
public class RichToastDialog extends Dialog {
    private final TextView mTextView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int seconds;

    public RichToastDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.view_toast);
        mTextView = (TextView) findViewById(R.id.tv_toast_msg);
    }

    public void setText(String msg, int seconds) {
        mTextView.setText(msg);
        this.seconds = seconds;
    }

    @Override
    public void show() {
        super.show();
        // The isShowing check keeps the delayed close from acting on a dialog that is already
        // gone. The delay is seconds times 1000, so 3 gives 3000 ms and 0 closes at the next turn
        // of the main loop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, seconds * 1000L);
    }
}
