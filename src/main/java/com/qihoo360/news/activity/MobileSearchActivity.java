/*
 * Runs a search screen. Its one edit box switches the list between saved search history and live
 * suggestions. Typing goes to onTextChanged, which either reloads history from SharePreferenceUtil
 * or starts a GetSuggestTask; that task's listener fills the same ListView through HistoryAdapter.
 * The search button, the keyboard action and HistoryAdapter's onSearch callback all launch a
 * search the same way: hide the keyboard, wait 200 ms, finish this screen and open
 * MobileWebActivity with the query. The clear-history footer view is shared by both list states,
 * so it is removed before each add.
 */
package com.qihoo360.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.news.R;
import com.qihoo360.news.adpter.HistoryAdapter;
import com.qihoo360.news.httpUtils.UriUtil;
import com.qihoo360.news.model.ResponseBean;
import com.qihoo360.news.model.Suggest;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.task.GetSuggestTask;

public class MobileSearchActivity extends BaseActivity implements
        View.OnClickListener, TextWatcher, HistoryAdapter.SelectCallback, TextView.OnEditorActionListener {

    private ImageButton clear;
    private TextView search_btn;
    private EditText search_content;
    private ListView search_list;

    private TextView clear_history;
    /**
     * When true, leaving without a query calls overridePendingTransition(0, 0), so no exit
     * animation plays.
     */
    private boolean isFromWeb;
    private View mengceng_night;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_search_activity);
        Intent intent = getIntent();
        isFromWeb = intent.getBooleanExtra("isFromWeb", false);
        String keywords = intent.getStringExtra("keywords");
        // initViews must run before the branch below, since it assigns every view field used
        // there.
        initViews();
        switchNightMode();

        // Missing or empty keywords show history and turn the button into Cancel. Otherwise the
        // box is prefilled, and because the TextWatcher is already attached, setText also triggers
        // onTextChanged and a suggestion request.
        if (TextUtils.isEmpty(keywords)) {
            clear.setVisibility(View.GONE);
            search_btn.setText(R.string.cancel);
            showhistory();
        } else {
            clear.setVisibility(View.VISIBLE);
            search_btn.setText(R.string.search);
            search_content.setText(keywords);
            // Selects the prefilled text from the start, capped at 40 characters. For example, a
            // 55-character query selects characters 0 to 40, and a 12-character query selects all
            // 12.
            int index = keywords.length();
            if (index > 40) {
                index = 40;
            }
            search_content.setSelection(0, index);
        }

    }

    /**
     * Shows the overlay view in night mode and hides it otherwise.
     */
    private void switchNightMode() {
        boolean isNight = SharePreferenceUtil.isNightmMode(MobileSearchActivity.this);
        if (isNight) {
            mengceng_night.setVisibility(View.VISIBLE);
        } else {
            mengceng_night.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // Inflated once with no parent and reused as the list footer in every history display.
        clear_history = (TextView) inflater.inflate(R.layout.clear_history,
                null);
        clear_history.setOnClickListener(this);
        clear = (ImageButton) findViewById(R.id.clear);
        clear.setOnClickListener(this);
        search_content = (EditText) findViewById(R.id.search_content);
        search_content.addTextChangedListener(this);
        search_content.setOnEditorActionListener(this);
        search_btn = (TextView) findViewById(R.id.search_btn);
        search_btn.setOnClickListener(this);
        search_list = (ListView) findViewById(R.id.search_list);
        mengceng_night = findViewById(R.id.mengceng_night);
    }

    /**
     * When no stored keys exist, the list and its adapter are left as they were.
     */
    private void showhistory() {
        String[] searchKeys = SharePreferenceUtil
                .getSearchKeys(getBaseContext());
        if (searchKeys != null && searchKeys.length != 0) {
            // Removing before adding keeps the footer from being added twice when history is shown
            // again, for example each time the box becomes empty.
            search_list.removeFooterView(clear_history);
            search_list.addFooterView(clear_history);
            HistoryAdapter adapter = new HistoryAdapter(
                    getApplicationContext(), searchKeys, this);
            search_list.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // This button reads Cancel while the box is empty, so an empty text here means the user is
        // leaving the screen.
        if (viewId == R.id.search_btn) {
            final String text = search_content.getText().toString();
            closeSoftInputMethod();
            // The text is captured at click time. The finish and launch run 200 ms later, after
            // the keyboard-hide request.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                    if (TextUtils.isEmpty(text)) {
                        if (isFromWeb) {
                            overridePendingTransition(0, 0);
                        }
                    } else {
                        // FLAG_ACTIVITY_CLEAR_TOP means that if a MobileWebActivity already exists
                        // in the task, the activities above it are cleared and it receives this
                        // intent.
                        startActivity(new Intent(getApplicationContext(),
                                MobileWebActivity.class).putExtra("keywords",
                                text).putExtra("from", "newsapp_search").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        overridePendingTransition(0, 0);
                    }
                }
            }, 200);

        } else if (viewId == R.id.clear) {
            // Emptying the box triggers onTextChanged, which shows history again.
            search_content.setText(null);
        } else if (viewId == R.id.clear_history) {
            // Clears the visible list first, then removes the stored keys.
            clearSearchList();
            SharePreferenceUtil.clearSearchKeys(getApplicationContext());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires on every edit, so each keystroke starts its own suggest request. Out-of-date
        // replies are filtered in the listener below.
        if (TextUtils.isEmpty(s)) {
            clear.setVisibility(View.GONE);
            search_btn.setText(R.string.cancel);
            showhistory();
        } else {
            clear.setVisibility(View.VISIBLE);
            search_btn.setText(R.string.search);
            new GetSuggestTask(getBaseContext(), String.valueOf(s),
                    onSuggestNetRequestListener).exe();
        }
    }

    /**
     * Applies a reply only while the box is non-empty, the errno is 0 and the echoed query q
     * equals the current text. Example: the reply for "a" arrives after the user typed "ab"; q is
     * "a", not "ab", so the list is cleared until the reply for "ab" arrives.
     */
    private UriUtil.OnNetRequestListener<ResponseBean<Suggest>> onSuggestNetRequestListener = new UriUtil.OnNetRequestListener<ResponseBean<Suggest>>() {
        @Override
        public void onNetRequest(ResponseBean<Suggest> response) {
            String text = search_content.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                // Suggestions are never shown with the clear-history footer.
                search_list.removeFooterView(clear_history);
                if (response != null) {
                    int code = response.getErrno();
                    Suggest suggest = response.getData();
                    if (code == 0 && suggest != null) {
                        String[] keys = suggest.getS();
                        String q = suggest.getQ();
                        if (keys != null && keys.length > 0 && q != null
                                && q.equals(text)) {
                            HistoryAdapter adapter = new HistoryAdapter(
                                    getApplicationContext(), keys,
                                    MobileSearchActivity.this);
                            search_list.setAdapter(adapter);
                        } else {
                            clearSearchList();
                        }
                    } else {
                        clearSearchList();
                    }
                } else {
                    clearSearchList();
                }
            }

        }
    };

    /**
     * Empties the list by installing a HistoryAdapter built with null keys, after removing the
     * footer.
     */
    private void clearSearchList() {
        search_list.removeFooterView(clear_history);
        HistoryAdapter adapter = new HistoryAdapter(getApplicationContext(),
                null, this);
        search_list.setAdapter(adapter);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Any exception is printed and swallowed, so a failure to hide the keyboard does not stop the
     * delayed search launch that follows.
     */
    public void closeSoftInputMethod() {
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(search_content.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same exit as Cancel. The animation is suppressed only when the screen was opened from the
     * web view.
     */
    @Override
    public void onBackPressed() {
        finish();
        if(isFromWeb){
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Fills the box with the chosen entry. setText triggers onTextChanged, so suggestions for that
     * entry are fetched. The cursor goes to the end, capped at 40, so a 50-character key puts it
     * at 40.
     */
    @Override
    public void onSelected(String key) {
        if (key != null) {
            search_content.setText(key);
            int selection = key.length();
            if (selection > 40) {
                selection = 40;
            }
            search_content.setSelection(selection);
        }
    }

    @Override
    public void onSearch(final String key) {
        if (key != null) {
            closeSoftInputMethod();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                    if (TextUtils.isEmpty(key)) {
                        if (isFromWeb) {
                            overridePendingTransition(0, 0);
                        }
                    } else {
                        startActivity(new Intent(getApplicationContext(),
                                MobileWebActivity.class).putExtra("keywords",
                                key).putExtra("from", "newsapp_search").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        overridePendingTransition(0, 0);
                    }
                }
            }, 200);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        final String text = search_content.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            closeSoftInputMethod();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                    startActivity(new Intent(getApplicationContext(),
                            MobileWebActivity.class).putExtra("keywords",
                            text).putExtra("from", "newsapp_search").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    overridePendingTransition(0, 0);
                }
            }, 200);
        }
        // Returning true reports the action as handled even when nothing was launched.
        return true;
    }
}
