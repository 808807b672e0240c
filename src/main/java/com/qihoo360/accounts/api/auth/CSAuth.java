/*
 * Requests server-side authorization for an app id and reports the outcome to an IAuthListener.
 * authServer builds a UserCenterAuthCS request and runs it through RequestCSWrapper, an
 * asynchronous POST wrapper. Its dataArrival or exceptionCaught callback turns the reply into
 * onAuthSuccess with a list of CsAuthResult entries, or into onAuthFailed with a code, an err and
 * an optional message. The listener may be null, and then every result is dropped.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.util.Log;

import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterAuthCS;
import com.qihoo360.accounts.api.auth.p.model.AuthInfo;
import com.qihoo360.accounts.api.auth.p.model.CsAuthResult;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.base.env.BuildEnv;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CSAuth {

    private static final String TAG = "ACCOUNT.CSAuth";

    public interface IAuthListener {
        void onAuthSuccess(List<CsAuthResult> authList);

        void onAuthFailed(int code, int err, String errMsg);
    }

    public CSAuth(Context context, ClientAuthKey authKey, IAuthListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mListener = listener;
    }

    /**
     * Returns at once; the outcome arrives later through the listener callbacks, not as a return
     * value.
     */
    public void authServer(String aid) {
        UserCenterAuthCS httpHelper = new UserCenterAuthCS(mContext, mAuthKey, aid);
        RequestCSWrapper request = new RequestCSWrapper(mContext, httpHelper);
        request.execute();
    }

    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final IAuthListener mListener;
    protected static final boolean DEBUG = BuildEnv.DEBUG;

    private class RequestCSWrapper extends AsyncStringPostRequestWrapper {
        public RequestCSWrapper(Context context, IHttpPostHelper httpHelper) {
            super(context, httpHelper);
        }

        @Override
        protected void dataArrival(String data) {

            if (DEBUG) {
                Log.d(TAG, "[RequestCSWrapper|dataArrival]data:" + data);
            }

            // A null body is reported like an unparsed reply: code 10002 with err 20001 and no
            // message.
            if (data == null) {
                if (mListener != null) {
                    mListener.onAuthFailed(10002, 20001, null);
                }
                return;
            }

            // 解析Json
            AuthInfo result = parserData(data);
            // An errno of -1 is reported the same way as a null body (10002/20001). Any other
            // non-zero errno becomes code 10000 with the server's errno and errmsg, so errno 5010
            // gives onAuthFailed(10000, 5010, errmsg).
            if (result.errno != 0) {
                if (mListener != null) {
                    if (result.errno == -1) {
                        mListener.onAuthFailed(10002, 20001, null);
                    } else {
                        mListener.onAuthFailed(10000, result.errno,
                                result.errmsg);
                    }
                }
                return;
            }

            // Only a reply whose errno is 0 reaches this point.
            if (mListener != null) {
                mListener.onAuthSuccess(result.mAppList);
            }
        }

        @Override
        public void exceptionCaught(int e) {
            if (mListener != null) {
                mListener.onAuthFailed(10001, e, null);
            }
        }

        // 解析CS返回结果
        private AuthInfo parserData(String jsonData) {
            // errno keeps the value set by the AuthInfo(-1) constructor when the key is missing,
            // when it is a string Integer.decode rejects, or when it is neither a String nor an
            // Integer.
            AuthInfo result = new AuthInfo(-1);
            try {
                JSONObject jObject = new JSONObject(jsonData);
                if (jObject.has("errno")) {
                    Object objErrno = jObject.get("errno");
                    if (objErrno instanceof String) {
                        try {
                            // Integer.decode accepts decimal, hex and octal forms: "0" gives 0,
                            // "0x10" gives 16 and "010" gives 8.
                            result.errno = Integer.decode((String) objErrno);
                        } catch (NumberFormatException e) {
                            if (DEBUG) {
                                Log.e(TAG, "[parserData]Parser Json data 'errno' error:" + e.toString());
                            }
                        }
                    } else if (objErrno instanceof Integer) {
                        result.errno = (Integer) objErrno;
                    }
                }
                if (jObject.has("errmsg")) {
                    result.errmsg = jObject.getString("errmsg");
                }
                if (jObject.has("data")) {
                    // getJSONObject throws if data is not an object; the catch below then returns
                    // result with whatever fields were already set.
                    JSONObject jsonObj = jObject.getJSONObject("data");
                    result.mAppList = parserJsonData(jsonObj);
                }
            } catch (JSONException e) {
                if (DEBUG) {
                    Log.e(TAG, "[parserData]Parser Json data error:" + e.toString());
                }
            }
            return result;
        }

        // 解析Json
        private List<CsAuthResult> parserJsonData(JSONObject jo) {
            if (jo == null) {
                return null;
            }
            List<CsAuthResult> listApp = new ArrayList<CsAuthResult>();

            // Each key of data can give one entry; values that are not JSON objects are skipped,
            // so {"a":{...},"b":5} yields one entry.
            Iterator<?> iter = jo.keys();
            if (iter != null) {
                while (iter.hasNext()) {
                    Object key = iter.next();
                    JSONObject jo2 = jo.optJSONObject(key.toString());
                    if (jo2 != null) {
                        CsAuthResult result = new CsAuthResult();
                        result.from(jo2);
                        listApp.add(result);
                    }
                }
            }
            return listApp;
        }
    }
}
