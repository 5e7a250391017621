/*
 * A horizontal row built in code: a name label read once from the nnvi_name layout attribute, then
 * a value label that setContent fills.
 */
package com.elrolor.hdbaselibrary.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrolor.hdbaselibrary.R;

/**
 * A settings row: the name given in the layout (nnvi_name) on the left, a value on the right.
 */
public class NormalNameValueItem extends LinearLayout {
    private final TextView mTextViewValue;

    public NormalNameValueItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // Clickable, so the row itself receives taps.
        setClickable(true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NormalNameValueItem);
        TextView name = new TextView(context);
        name.setText(typedArray.getString(R.styleable.NormalNameValueItem_nnvi_name));
        // Recycled right after its one read, as TypedArray requires.
        typedArray.recycle();
        // Width 0 with weight 1 makes the name take all the space the value leaves, which pushes
        // the value to the right edge.
        addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTextViewValue = new TextView(context);
        addView(mTextViewValue);
    }

    public void setContent(String value) {
        mTextViewValue.setText(value);
    }
}
