/*
 * Implements the account-manager binder service that client apps call to authenticate themselves
 * and then read or change shared accounts and per-account user data. A per-package permission map,
 * loaded from a JSON file at construction and written back on close and after each server verdict,
 * is the shared state every call consults. A client must first call authClient, which checks the
 * package's signature, stores local permissions and posts a message that triggers server-side
 * verification. The account and user-data calls check the stop flag file, then enforce read (4) or
 * write (8) permission from the map before delegating to AccountsModel.
 */
package com.qihoo360.accounts.sso.svc.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.accounts.IQihooAccountManager;
import com.qihoo360.accounts.IQihooAmResponse;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.CSAuth;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.CsAuthResult;
import com.qihoo360.accounts.api.auth.p.model.CsAuthServer;
import com.qihoo360.accounts.base.env.BuildEnv;
import com.qihoo360.accounts.base.utils.BinderUtils;
import com.qihoo360.accounts.base.utils.CertUtils;
import com.qihoo360.accounts.base.utils.IoStreamUtils;
import com.qihoo360.accounts.base.utils.QihooTextUtils;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;
import com.qihoo360.accounts.sso.extra.AppPermissionInfo;
import com.qihoo360.accounts.sso.extra.SignatureParser;
import com.qihoo360.accounts.sso.svc.QihooServiceController;
import com.qihoo360.accounts.sso.svc.m.AccountsModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binder stub; each IQihooAccountManager method runs on a binder thread, so the permission map is
 * wrapped in a synchronized map and file saving is serialized.
 */
class QihooServiceManagerService extends IQihooAccountManager.Stub {

    private static final String TAG = "ACCOUNT.QihooServiceManagerService";

    /**
     * Upper bound on the character length of a value passed to setUserData; null values are not
     * measured.
     */
    private static final int MAX_USER_DATA_LENGTH = 128;

    /**
     * Message code posted by authClient and handled by mHandler to start the server check for one
     * package.
     */
    private static final int MSG_AUTH_CLIENT_BY_SERVER = 1;

    // ////////////////////////////////////////////////////////////////////////////////
    // Fields
    // ////////////////////////////////////////////////////////////////////////////////

    private final PackageManager mPackageManager;

    final private Context mContext;

    /**
     * While this file exists, checkServiceStatus rejects every account and user-data call.
     */
    private final File mStopFile;

    AccountsModel mModel;

    /**
     * Keyed by package name. A value built by createInvalidPermission marks a rejected client; a
     * missing key means the package never passed authClient.
     */
    private final Map<String, AppPermissionInfo> mPermissionMap;

    /**
     * On-disk form of one permission map entry, used only to convert between AppPermissionInfo and
     * the JSON objects in the client list file.
     */
    private static final class SSOClientInfo {
        public String pkg;

        public int mId;

        public int mFlag;

        public int mValues;

        public String mBody;

        /**
         * Returns a JSON representation of this object.
         */
        public JSONObject toJsonObject() {
            // Keys are pkg, id, flag, values and body; a null pkg or body leaves that key out, and
            // fromJsonObject then reads it back as null.
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("pkg", pkg);
                jsonObj.put("id", mId);
                jsonObj.put("flag", mFlag);
                jsonObj.put("values", mValues);
                jsonObj.put("body", mBody);
            } catch (JSONException jsonEx) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, jsonEx.getMessage(), jsonEx);
                }
            }
            return jsonObj;
        }

        /**
         * Each key is optional, so a missing id, flag or values stays 0 and a missing pkg or body
         * stays null; a key holding a value of the wrong type throws JSONException.
         */
        public static SSOClientInfo fromJsonObject(JSONObject jsonObj) throws JSONException {
            SSOClientInfo clientInfo = new SSOClientInfo();
            if (jsonObj.has("id")) {
                clientInfo.mId = jsonObj.getInt("id");
            }
            if (jsonObj.has("pkg")) {
                clientInfo.pkg = jsonObj.getString("pkg");
            }
            if (jsonObj.has("flag")) {
                clientInfo.mFlag = jsonObj.getInt("flag");
            }
            if (jsonObj.has("values")) {
                clientInfo.mValues = jsonObj.getInt("values");
            }
            if (jsonObj.has("body")) {
                clientInfo.mBody = jsonObj.getString("body");
            }
            return clientInfo;
        }
    }

    /**
     * mHandler is initialized before this body runs, so it is bound to the looper of the thread
     * that constructs the service.
     */
    QihooServiceManagerService(Context context, AccountsModel model) {
        mContext = context;
        mModel = model;
        mPackageManager = context.getPackageManager();
        // Entries read from the file survive restarts, so a package already marked invalid stays
        // rejected until a later server result replaces it.
        mPermissionMap = Collections.synchronizedMap(loadClientList(mContext));
        mStopFile = ServiceFileUtils.getStopFlagFile(mContext);
    }

    /**
     * Persists the current permission map so it can be reloaded by the next instance.
     */
    public final void close() {
        saveClientList(mContext, mPermissionMap);
    }

    /**
     * Replies through response: onResult(null) on success, onError otherwise. A null response
     * still gets the checks and map updates, but with no reply.
     */
    @Override
    public void authClient(final String packageName, final IQihooAmResponse response) throws RemoteException {
        if (BuildEnv.DEBUG && !QihooServiceController.isCsAuthEnabled()) {
            // CS_AUTH设置为disable状态,则认为认证成功,仅限在debug版本模拟
            if(response != null){
                response.onResult(null);
            }
            return;
        }
        if (BuildEnv.DEBUG && !QihooServiceController.isAuthClientEnabled()) {
            // AUTH_CLIENT设置为不可用状态,则认为认证成功,仅限在debug版本模拟
            if(response != null){
                response.onResult(null);
            }
            return;
        }
        // A call from this process's own uid is accepted without any package or signature check.
        if (android.os.Process.myUid() == Binder.getCallingUid()) {
            if(response != null){
                response.onResult(null);
            }
            return;
        }
        // The package name must belong to the calling uid; otherwise the caller could claim
        // another app's permissions.
        if (!isValidCallingPackage(packageName)) {
            if (response != null) {
                response.onError(10002, 20008, null);
            }
            return;
        }
        // The service's own package is accepted and never added to the map.
        if (mContext.getPackageName().equals(packageName)) {
            // pack自身不需要认证
            if(response != null){
                response.onResult(null);
            }
            return;
        }

        // If the signature check fails and the debug-cert option is on in a debug build,
        // verification is retried against the debug certificate before rejecting.
        final SignatureParser signatureParser = new SignatureParser(packageName);
        boolean verified = signatureParser.verify(mContext);
        if (!verified && BuildEnv.DEBUG && QihooServiceController.isDebugCertEnabled()) {
            // Debug模式,尝试使用debug 签名进行校验.
            verified = signatureParser.continueVerifyDebugCert();
        }
        // A failed signature stores an invalid entry, so later enforceCallingPermission calls fail
        // with 20008 instead of 20007.
        if (!verified) {
            final AppPermissionInfo permission = AppPermissionInfo
                    .createInvalidPermission(packageName);
            mPermissionMap.put(packageName, permission); // update APP map
            if (response != null) {
                response.onError(10002, 20008, Integer.toString(20019));
            }
            return;
        } else if (!signatureParser.getAppPermissionInfo().hasClientPermission()) {
            // The signature is valid but the embedded permission info grants no client permission,
            // so the package is stored as invalid with detail 20020.
            final AppPermissionInfo permission = AppPermissionInfo
                    .createInvalidPermission(packageName);

            mPermissionMap.put(packageName, permission); // update APP map

            if (response != null) {
                response.onError(10002, 20008, Integer.toString(20020));
            }
            return;
        } else {
            // Only this branch posts the server check, which may later overwrite the entry stored
            // here.
            final AppPermissionInfo oldPermission = mPermissionMap.get(packageName);

            // A stored entry without client permission is treated as blacklisted: it is kept
            // unchanged and the caller gets 20021, yet the server check is still posted.
            if (oldPermission == null || oldPermission.hasClientPermission()) {
                // If client not contains in the blacklist
                mPermissionMap.put(packageName, signatureParser.getAppPermissionInfo());

                if(response != null){
                    response.onResult(null);
                }
            } else {
                if (response != null) {
                    response.onError(10002, 20008, Integer.toString(20021));
                }
            }
            // Auth client permissions by server
            mHandler.obtainMessage(MSG_AUTH_CLIENT_BY_SERVER, packageName).sendToTarget();
        }

    }

    /**
     * Returns accounts from the model after the stop-flag check and read permission pass; either
     * failure throws instead of returning.
     */
    @Override
    public QihooAccount[] getAccounts(String packageName, IQihooAmResponse response) throws RemoteException {
        if (BuildEnv.LOGD_ENABLED) {
            Log.v(TAG, "getAccounts: " + ", pkg " + packageName
                    + ", caller's uid " + Binder.getCallingUid()
                    + ", pid " + Binder.getCallingPid());
        }

        // Runs before the permission check, so a stopped service throws IllegalStateException even
        // for callers that lack permission.
        checkServiceStatus();

        // 4: read permission
        enforceCallingPermission(packageName, Binder.getCallingUid(), 4, response);

        return mModel.getAccounts(packageName);
    }

    @Override
    public void addAccount(Bundle options, String packageName, final IQihooAmResponse response) throws RemoteException {
        if (BuildEnv.LOGD_ENABLED) {
            Log.v(TAG, "addAccount: " + ", response " + response + ", pkg " + packageName
                    + ", caller's uid " + Binder.getCallingUid()
                    + ", pid " + Binder.getCallingPid());
        }
        // Always fails; the log line above is the only other effect.
        throw new RuntimeException("The interface:addAccount without implementation, not available!");
    }

    @Override
    public void removeAccount(QihooAccount account, String packageName, final IQihooAmResponse response) throws RemoteException {
        if (BuildEnv.LOGD_ENABLED) {
            Log.v(TAG, "removeAccount: " + ", account "
                    + account + ", pkg " + packageName
                    + ", caller's uid " + Binder.getCallingUid()
                    + ", pid " + Binder.getCallingPid());
        }

        // Write permission (8) is needed to remove an account.
        checkServiceStatus();

        // 8: write permission
        enforceCallingPermission(packageName, Binder.getCallingUid(), 8, response);

        mModel.removeAccount(account);
    }

    @Override
    public boolean attachAccount(QihooAccount account, String packageName, final IQihooAmResponse response) throws RemoteException {
        if (BuildEnv.LOGD_ENABLED) {
            Log.v(TAG, "attachAccount: " + ", account "
                    + account + ", pkg " + packageName
                    + ", caller's uid " + Binder.getCallingUid()
                    + ", pid " + Binder.getCallingPid());
        }

        checkServiceStatus();

        // Needs write permission (8); the model's result is returned unchanged.
        enforceCallingPermission(packageName, Binder.getCallingUid(), 8, response);

        return mModel.attachAccount(account, packageName);
    }

    @Override
    public boolean detachAccount(QihooAccount account, String packageName, final IQihooAmResponse response) throws RemoteException {
        if (BuildEnv.LOGD_ENABLED) {
            Log.v(TAG, "detachAccount: " + ", account "
                    + account + ", pkg " + packageName
                    + ", caller's uid " + Binder.getCallingUid()
                    + ", pid " + Binder.getCallingPid());
        }

        checkServiceStatus();

        enforceCallingPermission(packageName, Binder.getCallingUid(), 8, response);

        return mModel.detachAccount(account, packageName);
    }

    @Override
    public String getUserData(QihooAccount account, String key, String packageName, final IQihooAmResponse response) throws RemoteException {
        if (BuildEnv.LOGD_ENABLED) {
            Log.v(TAG, "getUserData: " + ", account "
                    + account + ", pkg " + packageName
                    + ", caller's uid " + Binder.getCallingUid()
                    + ", pid " + Binder.getCallingPid());
        }

        checkServiceStatus();

        enforceCallingPermission(packageName, Binder.getCallingUid(), 4, response);

        // Read permission is checked before the key, so an unauthorized caller with an empty key
        // gets a SecurityException, not 20015.
        if (TextUtils.isEmpty(key)) {
            if (response != null) {
                errorNotify(response, 10002, 20015, null);
                return null;
            } else {
                throw new IllegalArgumentException("[getUserData] key is empty");
            }
        }

        return mModel.getUserData(account, key);
    }

    @Override
    public void setUserData(QihooAccount account,
            String key, String data, String packageName, final IQihooAmResponse response) throws RemoteException {
        if (BuildEnv.LOGD_ENABLED) {
            Log.v(TAG, "setUserData: " + ", account "
                    + account + ", pkg " + packageName
                    + ", caller's uid " + Binder.getCallingUid()
                    + ", pid " + Binder.getCallingPid());
        }

        checkServiceStatus();

        enforceCallingPermission(packageName, Binder.getCallingUid(), 8, response);
        if (TextUtils.isEmpty(key)) {
            if (response != null) {
                errorNotify(response, 10002, 20015, null);
                return;
            } else {
                throw new IllegalArgumentException("key is null!");
            }
        }

        // A null value passes this check. For a 129-character value, 129 > 128, so the caller gets
        // 20018 and nothing is stored; with no response the call returns silently.
        if (data != null && data.length() > MAX_USER_DATA_LENGTH) {
            if (response != null) {
                errorNotify(response, 10002, 20018, null);
            }
            return;
        }

        mModel.setUserData(account, key, data);
    }


    /**
     * Called first by each account and user-data method; the check is repeated on every call, so
     * creating or deleting the file takes effect without a restart.
     */
    private final void checkServiceStatus() {
        if (mStopFile != null && mStopFile.exists()) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "disabled service do nothing");
            }
            throw new IllegalStateException("disabled service do nothing");
        }
    }

    /**
     * Matches packageName case-insensitively against every package of the current binder caller's
     * uid, ignoring the uid given to enforceCallingPermission. An empty name, or a uid with no
     * packages, yields false.
     */
    private final boolean isValidCallingPackage(final String packageName) {
        boolean equal = false;
        if (!TextUtils.isEmpty(packageName)) {
            final int callingUid = Binder.getCallingUid();
            final String[] packages = mPackageManager.getPackagesForUid(callingUid);
            if (packages != null && packages.length > 0) {
                for (int i = 0; i < packages.length; ++i) {
                    if (packageName.equalsIgnoreCase(packages[i])) {
                        return true;
                    }
                }
            }
        }
        return equal;
    }

    // permissions: 4 = read, 8 = write
    private final void enforceCallingPermission(String packageName, int uid, int permissions,
            final IQihooAmResponse response) throws RemoteException {
        // Permission checks are skipped only in debug builds with CS auth or client auth switched
        // off; release builds always continue.
        if (!BuildEnv.DEBUG || QihooServiceController.isCsAuthEnabled()) {
            // CS_AUTH设置为enable状态,则继续认证,仅限在debug版本模拟
        } else {
            // CS_AUTH设置为disable状态,则认为认证成功,仅限在debug版本模拟
            return;
        }

        if (!BuildEnv.DEBUG || QihooServiceController.isAuthClientEnabled()) {
            // AUTH_CLIENT设置为可用状态,则继续认证,仅限在debug版本模拟
        } else {
            // AUTH_CLIENT设置为不可用状态,则认为认证成功,仅限在debug版本模拟
            return;
        }

        // Same-uid and own-package callers pass before the map lookup, matching the shortcuts in
        // authClient.
        if (android.os.Process.myUid() == uid) {
            return;
        }
        // Each failure first notifies the response, when one is given, then throws
        // SecurityException so the calling method stops.
        if (!isValidCallingPackage(packageName)) {
            if (response != null) {
                errorNotify(response, 10002, 20008, null);
            }
            throw new java.lang.SecurityException("Invalid package");
        }
        if (mContext.getPackageName().equals(packageName)) {
            // pack自身不需要认证
            return;
        }
        // Checks run in a fixed order: missing entry 20007, invalid entry 20008, no client
        // permission 20009, then read 20010 and write 20011. For permissions = 4, (4 & 8) is 0, so
        // only read is tested.
        final AppPermissionInfo permission = mPermissionMap.get(packageName);
        if (permission == null) {
            if (response != null) {
                errorNotify(response, 10002, 20007, null);
            }
            throw new java.lang.SecurityException("Need auth client");
        } else {
            if (permission.isInvalidPermission()) {
                if (response != null) {
                    errorNotify(response, 10002, 20008, null);
                }
                throw new java.lang.SecurityException("Permission Deny: Invalid client app");
            }
            if (!permission.hasClientPermission()) {
                if (response != null) {
                    errorNotify(response, 10002, 20009, null);
                }
                throw new java.lang.SecurityException("Permission Deny: Need client permission");
            }
            if ((permissions & 4) != 0 && !permission.hasReadPermission()) {
                if (response != null) {
                    errorNotify(response, 10002, 20010, null);
                }
                throw new java.lang.SecurityException("Permission Deny: Need read permission");
            }
            if ((permissions & 8) != 0 && !permission.hasWritePermission()) {
                if (response != null) {
                    errorNotify(response, 10002, 20011, null);
                }
                throw new java.lang.SecurityException("Permission Deny: Need write permission");
            }
        }
    }


    /**
     * A RemoteException from the client is logged and dropped, so the SecurityException that
     * follows is still thrown.
     */
    private final void errorNotify(final IQihooAmResponse response,
            int errorType, int errorCode, String errorMsg) {
        try {
            response.onError(errorType, errorCode, errorMsg);
        } catch (RemoteException re) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, re.getMessage(), re);
            }
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // auth client
    // ///////////////////////////////////////////////////////////////////////////////
    private final Handler mHandler = new Handler() {

        // Runs on the looper thread captured at construction, so server auth work never runs on
        // the binder thread that served authClient.
        @Override
        public void handleMessage(Message msg) {

            // Unknown message codes are ignored.
            switch (msg.what) {
            case MSG_AUTH_CLIENT_BY_SERVER:
                final String packageName = (String) msg.obj;
                handleAuthClientByServer(packageName);
                break;
            default:
                break;
            }
        }
    };

    /**
     * An empty package name does nothing. Empty auth key settings throw IllegalArgumentException
     * on the handler thread rather than back to the client.
     */
    private final void handleAuthClientByServer(final String packageName) {
        if (!QihooTextUtils.isEmpty(packageName)) {
            //1. get auth key
            final String from = QihooServiceController.getAuthKeyFrom();
            final String signKey = QihooServiceController.getAuthKeySignKey();
            final String cryptKey = QihooServiceController.getAuthKeyCryptKey();
            if (QihooTextUtils.isEmpty(from) || QihooTextUtils.isEmpty(signKey)
                    || QihooTextUtils.isEmpty(cryptKey)) {
                throw new IllegalArgumentException("Empty auth keys");
            }
            ClientAuthKey mAuthKey = new ClientAuthKey(from, signKey, cryptKey);


            //2.auth server process
            List<CsAuthServer> list = new ArrayList<CsAuthServer>();
            CsAuthServer jsonServer = new CsAuthServer();

            //2.1. build client data
            String[] publicKeys = CertUtils.getPublicKeys(mContext, packageName);
            // Only the first public key of the package is sent. If none is found, the package is
            // marked invalid, but the map is not saved to file here.
            if(publicKeys!=null &&publicKeys.length>0){
            	jsonServer.sig = publicKeys[0];
            	// The id is the package name's String hash; for "ab" it is 97*31+98 = 3105.
            	// AuthClientListener compares the server's id with this value.
            	jsonServer.id = packageName.hashCode();
            	jsonServer.pkg = packageName;
            	// If the package is not found, ver stays unset and the request is still sent.
            	try {
            		PackageInfo packInfo = BinderUtils.getPackageInfo(mContext.getPackageManager(), packageName, 0);
            		jsonServer.ver = Integer.toString(packInfo.versionCode);
            	} catch (PackageManager.NameNotFoundException e) {
            		if (BuildEnv.LOGE_ENABLED) {
            			Log.e(TAG, "[authClient] Exception: " + e.toString());
            		}
            	}

            	list.add(jsonServer);

            	//3.auth client
            	//3.1. get auth client result
            	AuthClientListener listener = new AuthClientListener(jsonServer);

            	//3.2. auth client
            	CSAuth auth = new CSAuth(mContext, mAuthKey, listener);
            	// The list holds one entry, so the server reply is matched against this package
            	// alone.
            	final String jsonString = CsAuthServer.toJson(list);
            	auth.authServer(jsonString);
            }else{
            	// signature不存在
            	if (BuildEnv.LOGE_ENABLED) {
            		Log.e(TAG, "can't get public key");
            	}
            	final AppPermissionInfo permission = AppPermissionInfo.createInvalidPermission(packageName);
            	mPermissionMap.put(packageName, permission); // update APP map
            }
        }
    }

    /**
     * Receives the server verdict for one package and replaces its map entry, then saves the whole
     * map to file.
     */
    private class AuthClientListener implements CSAuth.IAuthListener {

        private CsAuthServer mAuthApp = null;

        public AuthClientListener(CsAuthServer app){
            mAuthApp = app;
        }

        @Override
        public void onAuthSuccess(List<CsAuthResult> resultList) {
            // An empty or null result list counts as a denial.
            if (resultList != null && resultList.size() > 0){

                // only the first result is used
                CsAuthResult result = resultList.get(0);

                // A result whose id differs from the id that was sent is treated as a denial, not
                // ignored.
                if(mAuthApp.id != result.id){
                    handlePermissionDeny();
                    return;
                }

                AppPermissionInfo info = new AppPermissionInfo(
                        result.id, result.flags, result.values, result.body);

                // The server's permissions replace whatever authClient stored locally, and the
                // file is rewritten immediately.
                mPermissionMap.put(mAuthApp.pkg, info); // update APP map
                // 更新到本地
                saveClientList(mContext, mPermissionMap);

            }else{
                handlePermissionDeny();
            }
        }

        /**
         * Only logs; the entry set by authClient stays in place.
         */
        @Override
        public void onAuthFailed(int errId, int subErrId, String desc) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, "[onAuthFailed] errorType:" + errId + " errorCode:" + subErrId + " errorMessage:" + desc);
            }

        }

        /**
         * Marks the package invalid and saves, so the denial persists across restarts.
         */
        private void handlePermissionDeny(){

            final AppPermissionInfo permission = AppPermissionInfo
                    .createInvalidPermission(mAuthApp.pkg);
            mPermissionMap.put(mAuthApp.pkg, permission); // update APP map
            // Update to file
            saveClientList(mContext, mPermissionMap);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // File operations
    // ///////////////////////////////////////////////////////////////////////////////
    @SuppressWarnings("deprecation")
    private final HashMap<String, AppPermissionInfo> loadClientList(final Context context) {
        // A missing or unreadable file yields an empty map. On a JSON error partway through,
        // entries parsed before the failure are kept.
        HashMap<String, AppPermissionInfo> permissionMap = new HashMap<String, AppPermissionInfo>();
        final File clientFile = new File(ServiceFileUtils.getPath(context) + "/qihoo360_accounts_client_blacklist.dat");
        if (clientFile.exists()) {
            FileInputStream istream = null;
            try {
                istream = new FileInputStream(clientFile);
                // The whole file is read in one call using available() as its size.
                final int length = istream.available();

                final byte[] bytes = new byte[length];
                istream.read(bytes);

                // Expects a JSON array of objects with pkg, id, flag, values and body keys, as
                // written by saveClientList.
                JSONArray jsonArray = new JSONArray(new String(bytes));

                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SSOClientInfo clientInfo = SSOClientInfo.fromJsonObject(jsonObject);

                    final AppPermissionInfo permissionInfo = new AppPermissionInfo(
                            clientInfo.mId, clientInfo.mFlag,
                            clientInfo.mValues, clientInfo.mBody);
                    permissionMap.put(clientInfo.pkg, permissionInfo);
                }
            } catch (IOException ioEx) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, ioEx.getMessage(), ioEx);
                }
            } catch (JSONException jsonEx) {
                if (BuildEnv.LOGE_ENABLED) {
                    Log.e(TAG, jsonEx.getMessage(), jsonEx);
                }
            } finally {
                IoStreamUtils.closeSilently(istream);
            }
        }
        return permissionMap;
    }

    /**
     * Synchronized on this so that concurrent saves from binder and handler threads do not write
     * the file at the same time.
     */
    @SuppressWarnings("deprecation")
    private final synchronized void saveClientList(final Context context,
            final Map<String, AppPermissionInfo> permissionMap) {
        final List<SSOClientInfo> clientList = new ArrayList<SSOClientInfo>();
        // Iteration over a synchronized map must hold the map's own lock; the snapshot is copied
        // out so JSON building and file I/O run without it.
        synchronized (permissionMap) {
            final Set<String> keys = permissionMap.keySet();
            final Iterator<String> iterator = keys.iterator();

            while (iterator.hasNext()) {
                String pkg = iterator.next();
                AppPermissionInfo permissionInfo = permissionMap.get(pkg);

                SSOClientInfo clientInfo = new SSOClientInfo();
                clientInfo.pkg = pkg;
                clientInfo.mId = permissionInfo.getId();
                clientInfo.mFlag = permissionInfo.getFlag();
                clientInfo.mValues = permissionInfo.getValues();
                clientInfo.mBody = permissionInfo.getBody();

                clientList.add(clientInfo);
            }
        }
        final JSONArray jsonArray = new JSONArray();
        // Builds the file content from the snapshot; an entry with a null pkg has no pkg key when
        // reloaded.
        for (SSOClientInfo clientInfo : clientList) {
            final JSONObject jsonObject = clientInfo.toJsonObject();
            jsonArray.put(jsonObject);
        }
        final File clientFile = new File(ServiceFileUtils.getPath(context)
                + "/qihoo360_accounts_client_blacklist.dat");

        FileOutputStream ostream = null;

        try {
            // Overwrites the file with the full map each time; an IOException is only logged,
            // leaving the file as before or partially written.
            ostream = new FileOutputStream(clientFile);
            ostream.write(jsonArray.toString().getBytes());
            ostream.flush();
        } catch (IOException ioEx) {
            if (BuildEnv.LOGE_ENABLED) {
                Log.e(TAG, ioEx.getMessage(), ioEx);
            }
        } finally {
            IoStreamUtils.closeSilently(ostream);
        }
    }
}
