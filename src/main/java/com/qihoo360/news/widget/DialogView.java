/*
 * Dialog with the dialog_view theme whose window fills the screen width, wraps its content's
 * height and animates with dialog_view_animation. showDialog and disMissDialog act only when the
 * state would change, so repeated calls do nothing.
 */
package com.qihoo360.news.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.qihoo360.news.R;

/** A panel shown over the screen (at the bottom unless another gravity is set); a tap outside closes it. */
public class DialogView extends Dialog {

    public DialogView(Activity activity, View content) {
        super(activity, R.style.dialog_view_theme);
        setContentView(content);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        // Width matches the screen and height follows the content, so the panel spans edge to
        // edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_view_animation);
    }

    public void setGravity(int gravity) {
        // Changes the window's gravity, which also applies while the dialog is already shown.
        getWindow().setGravity(gravity);
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }

    public void disMissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
