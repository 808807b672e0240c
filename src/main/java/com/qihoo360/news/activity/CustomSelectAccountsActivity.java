/*
 * Lists the QihooAccount objects passed in the accounts extra. A tap stores the chosen one through
 * ManagerLoginAccount, sets RESULT_OK and closes. The back button closes without setting a result.
 */
package com.qihoo360.news.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.news.R;
import com.qihoo360.news.utils.ManagerLoginAccount;

/**
 * 选择 SSO 服务中已登录的 360 帐号登录
 */
public class CustomSelectAccountsActivity extends BaseActivity {

    private QihooAccount[] mAccounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qihoo_accounts_select_account_activity);

        Parcelable[] extra = getIntent().getParcelableArrayExtra("accounts");
        // A missing extra gives an empty array, so the list shows nothing instead of failing; each
        // element is cast to QihooAccount.
        mAccounts = new QihooAccount[extra != null ? extra.length : 0];
        for (int i = 0; i < mAccounts.length; i++) {
            mAccounts[i] = (QihooAccount) extra[i];
        }

        ((TextView) findViewById(R.id.qihoo_accounts_top_title)).setText(R.string.qihoo_accounts_login_top_title);
        findViewById(R.id.qihoo_accounts_top_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView list = (ListView) findViewById(android.R.id.list);
        list.setAdapter(new AccountsAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mAccounts directly, matching getItem and getItemId in the
                // adapter.
                ManagerLoginAccount.store(CustomSelectAccountsActivity.this, mAccounts[position]);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Reads mAccounts from the enclosing activity, which is filled before the adapter is attached.
     */
    private class AccountsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAccounts.length;
        }

        @Override
        public Object getItem(int position) {
            return mAccounts[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; the text is set on every call, so no earlier name remains.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.qihoo_accounts_select_account_item, parent, false);
            }
            QihooAccount account = mAccounts[position];
            // Uses the account name, or the nickname when the account name is empty.
            String name = !TextUtils.isEmpty(account.getAccount()) ? account.getAccount() : account.mNickname;
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(name);
            return convertView;
        }
    }
}
