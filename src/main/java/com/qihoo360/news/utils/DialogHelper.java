/*
 * Builds the confirm dialog once in the constructor from dialog_layout and keeps its four text
 * views. The setters change text, background or text color of those views at any time, before or
 * while shown. showDialog wires both buttons on each call and shows the dialog unless the activity
 * is finishing; each button dismisses first and then calls the listener.
 */
package com.qihoo360.news.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.qihoo360.news.R;

/** Confirm dialog (layout dialog_layout) with a title, a message, an OK and a Cancel button. */
public class DialogHelper {
    /**
     * Kept only to check isFinishing before showing.
     */
    private Activity activity;
    private Dialog dialog;
    private TextView titleView;
    private TextView contentView;
    private TextView okBtn;
    private TextView cancelBtn;

    public DialogHelper(Activity activity) {
        this.activity = activity;
        // Inflated with no parent, so the layout's root layout_* attributes are ignored and the
        // dialog window sizes it.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_layout, null);
        titleView = (TextView) view.findViewById(R.id.dialog_title);
        contentView = (TextView) view.findViewById(R.id.dialog_content);
        okBtn = (TextView) view.findViewById(R.id.dialog_positive);
        cancelBtn = (TextView) view.findViewById(R.id.dialog_negative);
        dialog = new Dialog(activity);
        // The window feature must be requested before setContentView, which is why the title bar
        // is removed here first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
    }

    public void setDialogTitle(int resId) {
        titleView.setText(resId);
    }

    public void setDialogTitle(String title) {
        titleView.setText(title);
    }

    public void setDialogContent(int resId) {
        contentView.setText(resId);
    }

    public void setDialogContent(String content) {
        contentView.setText(content);
    }

    public void setDialogOkBtnText(int resId) {
        okBtn.setText(resId);
    }

    public void setDialogCancelBtnText(int resId) {
        cancelBtn.setText(resId);
    }

    public void setDialogOkBtnBg(int resId) {
        okBtn.setBackgroundResource(resId);
    }

    public void setDialogCancelBtnBg(int resId) {
        cancelBtn.setBackgroundResource(resId);
    }

    public void setDialogOkBtnTextColor(ColorStateList color) {
        okBtn.setTextColor(color);
    }

    public void setDialogCancelBtnTextColor(ColorStateList color) {
        cancelBtn.setTextColor(color);
    }

    /**
     * Each call replaces both click listeners, so the last listener passed wins; with a null
     * listener the buttons only dismiss.
     */
    public void showDialog(final OnDialogClickListener listener) {
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback lets the callback show another dialog, or this
                // one again, without it being closed afterwards.
                dialog.dismiss();
                if (listener != null) {
                    listener.onOkPressed();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancelPressed();
                }
            }
        });
        // Showing a dialog over a finishing activity can fail with a window token error, so the
        // dialog is then silently not shown.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public boolean isDialogShowing() {
        return dialog.isShowing();
    }

    /**
     * Called on the main thread after the dialog has been dismissed by the matching button.
     */
    public static interface OnDialogClickListener {
        void onOkPressed();

        void onCancelPressed();
    }
}
