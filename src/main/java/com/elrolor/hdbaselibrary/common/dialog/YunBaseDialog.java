/*
 * Builds a two-button dialog without a system title from a layout resource. Callers fill a Builder
 * with texts, colours, an optional custom content view and one click listener, then call create().
 * create() makes the dialog, applies each setting to its views and wires both buttons through
 * bindButton. showCanceledOnTouchOutside then sets the outside-touch rule and shows it. Colours
 * are nullable and applied only when set, so anything left unset keeps the layout's look.
 */
package com.elrolor.hdbaselibrary.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrolor.hdbaselibrary.R;

/**
 * The app's two-button dialog. The right button reports DialogInterface.BUTTON_POSITIVE and the
 * left one BUTTON_NEGATIVE; either closes it.
 */
public class YunBaseDialog extends Dialog {

    private YunBaseDialog(Context context) {
        super(context);
        // The window feature must be requested before setContentView, or Android throws; the
        // layout carries its own title view instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_yun_base_dialog);
    }

    /**
     * Sets the outside-touch rule before the dialog appears, in one call.
     */
    public void showCanceledOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        show();
    }

    public static class Builder {
        public enum DialogType {
            TYPE_RIGHT_BLUE
        }

        private final Context context;
        private String title, message, leftText, rightText;
        private View messageView;
        /**
         * cancelable starts true, so back closes the dialog unless setCancleable(false) is called;
         * haveTitle starts false, so the title stays hidden unless asked for.
         */
        private boolean haveTitle, cancelable = true;
        /**
         * Boxed so that null means keep the layout's colour. The title fields take colour values
         * as given, while the button fields hold values already resolved from resource ids.
         */
        private Integer titleColor, titleBgColor, leftColor, rightColor;
        private DialogInterface.OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessageView(View messageView) {
            this.messageView = messageView;
            return this;
        }

        public Builder haveTitle(boolean haveTitle) {
            this.haveTitle = haveTitle;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            this.titleBgColor = color;
            return this;
        }

        public Builder setLeftButtonText(String text) {
            this.leftText = text;
            return this;
        }

        public Builder setRightButtonText(String text) {
            this.rightText = text;
            return this;
        }

        /**
         * @param colorRes a colour resource id
         */
        public Builder setLeftButtonColor(int colorRes) {
            // Resolved to a colour value at once through the builder's context, unlike
            // setTitleColor, which takes the value itself.
            this.leftColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        /**
         * @param colorRes a colour resource id
         */
        public Builder setRightButtonColor(int colorRes) {
            this.rightColor = ContextCompat.getColor(context, colorRes);
            return this;
        }

        public Builder setButtonType(DialogType type) {
            if (type == DialogType.TYPE_RIGHT_BLUE) {
                // Writes the same field as setRightButtonColor, so whichever of the two is called
                // last decides the right button's colour.
                rightColor = ContextCompat.getColor(context, R.color.colorPrimary);
            }
            return this;
        }

        public Builder setCancleable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnClickListener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public YunBaseDialog create() {
            // A new dialog on each call, so one builder can create several dialogs with the same
            // settings.
            final YunBaseDialog dialog = new YunBaseDialog(context);
            dialog.setCancelable(cancelable);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
            tvTitle.setVisibility(haveTitle ? View.VISIBLE : View.GONE);
            tvTitle.setText(title);
            if (titleColor != null) {
                tvTitle.setTextColor(titleColor);
            }
            if (titleBgColor != null) {
                tvTitle.setBackgroundColor(titleBgColor);
            }
            TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_dialog_message);
            tvMessage.setText(message);
            // A custom view takes the message's place: the text view is hidden and the view is
            // added to the content frame. The message text is still set, just not seen.
            if (messageView != null) {
                tvMessage.setVisibility(View.GONE);
                ((FrameLayout) dialog.findViewById(R.id.fl_dialog_content)).addView(messageView);
            }
            bindButton(dialog, R.id.tv_dialog_left, leftText, leftColor, DialogInterface.BUTTON_NEGATIVE);
            bindButton(dialog, R.id.tv_dialog_right, rightText, rightColor, DialogInterface.BUTTON_POSITIVE);
            return dialog;
        }

        /**
         * Shared by both buttons; which is the DialogInterface constant passed to the listener, so
         * one listener can tell the buttons apart.
         */
        private void bindButton(final YunBaseDialog dialog, int id, String text, Integer color, final int which) {
            TextView button = (TextView) dialog.findViewById(id);
            button.setText(text);
            if (color != null) {
                button.setTextColor(color);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before the listener runs, so every tap closes the dialog even when
                    // no listener is set.
                    dialog.dismiss();
                    // listener is the builder's field, read at click time, so a setOnClickListener
                    // call made after create() still changes what this dialog reports to.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
