/*
 * A button whose throttled listener runs only when at least a second of elapsed real time has
 * passed since the last tap it let through; taps in between are dropped.
 */
package com.elrolor.hdbaselibrary.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A button that ignores a repeat tap within a second of the last one it passed on.
 */
public class ThrottleButton extends Button {
    private static final long INTERVAL = 1000;
    /**
     * Starting at minus the interval lets the first tap through even right after boot: at now =
     * 500, 500 - (-1000) = 1500, which is at least 1000.
     */
    private long lastClick = -INTERVAL;

    public ThrottleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnThrottleClickListener(final View.OnClickListener listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                if (now - lastClick >= INTERVAL) {
                    lastClick = now;
                    listener.onClick(v);
                }
            }
        });
    }
}
