/*
 * An image that shows an on or off check icon from its own flag. Taps reach the listener
 * unchanged, and the listener must call setChecked itself to flip the mark.
 */
package com.elrolor.hdbaselibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.elrolor.hdbaselibrary.R;

/**
 * A check mark that doesn't flip itself: a tap calls the listener, which decides.
 */
public class YSCheckBox extends ImageView {
    private boolean check;

    public YSCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Replaces any image set in the layout with the off icon, so the view starts unchecked.
        setChecked(false);
    }

    public boolean isCheck() {
        return check;
    }

    public void setChecked(boolean check) {
        this.check = check;
        setImageResource(check ? R.mipmap.icon_check_on : R.mipmap.icon_check_off);
    }

    public void setOnCheckClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }
}
