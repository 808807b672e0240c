/*
 * Wraps a titleless dialog from progress_dialog with a fixed message and a progress bar. Callers
 * show it, feed percentages through updateProgress and dismiss it; a user cancel, such as the back
 * key, runs the pause callback.
 */
package com.qihoo360.news.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo360.news.R;

/** Progress dialog (layout progress_dialog); cancelling it calls OnPauseCallback.onPause(). */
public class ProgressDialogHelper {
    private Dialog dialog;
    private ProgressBar progressBar;

    public ProgressDialogHelper(Context context, String msg, final OnPauseCallback onPauseCallback) {
        View view = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
        TextView textView = (TextView) view.findViewById(R.id.progress_text);
        textView.setText(msg);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        // Max 100 makes updateProgress take a percentage, e.g. 45 fills 45 percent; ProgressBar
        // clamps values outside 0 to 100.
        progressBar.setMax(100);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // dismiss() does not fire the cancel listener, so only a user cancel reaches onPause.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (onPauseCallback != null) {
                    onPauseCallback.onPause();
                }
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // Only a showing dialog is dismissed, so calling this twice does nothing the second time.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void updateProgress(int percent) {
        progressBar.setProgress(percent);
    }

    public interface OnPauseCallback {
        void onPause();
    }
}
