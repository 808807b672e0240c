/*
 * Collects feedback text and optional contact details from two fields and sends them with
 * SendFeedBackTask, with a progress dialog shown until the callback runs. Empty feedback is
 * rejected with a toast before any request. A response with code 0 clears the fields and closes
 * the screen; the server's message is toasted for every non-null response.
 */
package com.qihoo360.news.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.qihoo360.news.R;
import com.qihoo360.news.httpUtils.UriUtil.OnNetRequestListener;
import com.qihoo360.news.model.FeedbackResponseBean;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.SendFeedBackTask;

public class FeedbackActivity extends BaseActivity implements OnClickListener {

    private EditText content;
    private EditText contact;
    private ProgressDialog dialog;

    private OnNetRequestListener<FeedbackResponseBean> onNetRequestListener = new OnNetRequestListener<FeedbackResponseBean>() {

        @Override
        public void onNetRequest(FeedbackResponseBean result) {
            // The dialog is dismissed first for every outcome, including a null result, which
            // shows no message.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (result != null) {
                int code = result.getCode();
                // Only code 0 clears the fields and finishes; any other code leaves the text in
                // place so the user can resend.
                if (code == 0) {
                    content.setText(null);
                    contact.setText(null);
                    finish();
                }

                Toast.makeText(FeedbackActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

    };
    private View mengceng_night;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.send_btn).setOnClickListener(this);

        content = (EditText) findViewById(R.id.content);
        contact = (EditText) findViewById(R.id.contact);

        mengceng_night = findViewById(R.id.mengceng_night);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on every resume so a night-mode change made elsewhere shows when the user
        // returns.
        switchNightMode();
    }

    private void switchNightMode() {
        boolean isNightMode = SharePreferenceUtil.isNightmMode(getApplicationContext());
        if (isNightMode) {
            mengceng_night.setVisibility(View.VISIBLE);
        } else {
            mengceng_night.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.send_btn:
                String content_text = content.getText().toString();
                String contact_text = contact.getText().toString();

                // Only zero-length feedback is rejected; whitespace-only text and an empty contact
                // field are sent as they are.
                if (TextUtils.isEmpty(content_text)) {
                    Toast.makeText(this, R.string.hint_feedback_content, Toast.LENGTH_SHORT).show();
                    break;
                }

                // The dialog is kept in a field so the callback can dismiss it when the response
                // arrives.
                dialog = ProgressDialog.show(this, "", "正在发送反馈信息");
                new SendFeedBackTask(this, content_text, contact_text, onNetRequestListener).exe();
                break;

            default:
                break;
        }
    }
}
