/*
 * Checks the SSO client classes against the app's own AccountService. startService builds that
 * service with Robolectric and registers its binder with the shadow application, so bindService
 * hands it to a client. The test class is the listener for both the manager and the monitor. Every
 * callback appends a line to heard, and next waits for and removes the oldest line, so assertions
 * follow the order in which events were reported. The tests also call the service's AIDL interface
 * directly, to set user data and to read accounts as another package whose calling uid is faked.
 */
package com.qihoo360.accounts.sso.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import com.qihoo360.accounts.IQihooAccountManager;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.sso.svc.AccountService;
import com.qihoo360.news.Harness;

/** SSO: clients bind the app's own AccountService, found through the PackageManager by its action and VERSION. */
@RunWith(RobolectricTestRunner.class)
public class QihooAccountManagerTest implements IQihooAmListener, IQihooAmMonitorListener {
    private static final String OTHER = "com.example.reader";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callback lines in arrival order; next consumes them from the front.
     */
    private final ArrayList<String> heard = new ArrayList<String>();
    /**
     * The sample account whose hashCode appears in the "changed" lines the service reports.
     */
    private final QihooAccount account = new QihooAccount("xinwen_reader", "20140001", "uq1", "st1", "xinwen_reader",
            "爱看新闻", "reader@mail.example", "", false);

    public void onServiceConnected() {
        heard.add("connected");
    }

    public void onServiceDisconnected() {
        heard.add("disconnected");
    }

    public void onServiceError(int code) {
        heard.add("error " + code);
    }

    public void onAccountsChanged(int reason, int accountHash) {
        heard.add("changed " + reason + " " + accountHash);
    }

    public void onOperationCanceled(long requestSN) {
        heard.add("canceled " + requestSN);
    }

    /** Creates the service as the system would and lets bindService hand out its binder. */
    private IBinder startService() {
        Intent intent = new Intent("com.qihoo360.accounts.action.START_SERVICE");
        intent.setComponent(new ComponentName(app, AccountService.class));
        intent.putExtra("sdk_version", 1);
        // onBind runs once and its binder is registered for this intent, so a client binding with
        // a matching intent reaches this same service instance and its accounts.
        IBinder binder = Robolectric.buildService(AccountService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
        return binder;
    }

    private String next() {
        Harness.waitUntil("a callback", new Callable<Boolean>() {
            public Boolean call() {
                return !heard.isEmpty();
            }
        });
        // heard is read only after waitUntil saw it non-empty, so remove(0) has an element here.
        return heard.remove(0);
    }

    @Test
    public void clientAttachesListsSetsUserDataDetachesAndRemoves() throws Exception {
        Harness.startServers();
        IQihooAccountManager service = IQihooAccountManager.Stub.asInterface(startService());
        QihooAmMonitor am = new QihooAmMonitor(app, this);
        QihooAccountManager manager = new QihooAccountManager(app, this, Looper.getMainLooper(),
                "SSO_CLIENT_ID", "SSO_SIGN_KEY", "SSO_CRYPT_KEY");
        assertEquals("connected", next());

        assertTrue(manager.attachAccount(account));
        // Attaching reports reason 1 with the account's hashCode; detaching and removing below
        // report 2, and setting user data reports 4.
        assertEquals("changed 1 " + account.hashCode(), next());
        QihooAccount[] accounts = manager.getAccounts();
        assertEquals(1, accounts.length);
        assertEquals("xinwen_reader", accounts[0].getAccount());
        // The account read back is marked as owned by this package, the one that attached it.
        assertTrue(accounts[0].mOwned);

        // User data set directly through the service also raises an account-changed event.
        service.setUserData(account, "city", "北京", app.getPackageName(), null);
        assertEquals("changed 4 " + account.hashCode(), next());
        assertEquals("北京", service.getUserData(accounts[0], "city", app.getPackageName(), null));
        // A 129-character value is refused with an error passed to the given response instead of
        // raising an event.
        service.setUserData(account, "city", new String(new char[129]).replace('\0', 'x'), app.getPackageName(),
                new QihooAmResponse() {
                    public void onError(int type, int code, String msg) {
                        heard.add("refused " + code);
                    }
                });
        assertEquals("refused 20018", next());

        // Detach and remove both report reason 2 and empty the list; the account is attached again
        // in between so that remove has something to act on.
        assertTrue(manager.detachAccount(account));
        assertEquals("changed 2 " + account.hashCode(), next());
        assertEquals(0, manager.getAccounts().length);
        manager.attachAccount(account);
        assertEquals("changed 1 " + account.hashCode(), next());
        manager.removeAccount(account);
        assertEquals("changed 2 " + account.hashCode(), next());
        assertEquals(0, manager.getAccounts().length);
        manager.close();
        am.close();
    }

    @Test
    public void qihooAmApiFromAWorkerThread() throws Exception {
        Harness.startServers();
        startService();
        // Results cross threads through this array. Waiting until isAlive() is false makes the
        // worker's writes visible to the test thread, as the Java memory model guarantees for a
        // thread seen terminated.
        final Object[] results = new Object[2];
        final Thread worker = new Thread() {
            public void run() {
                // The static API is called off the main thread, with the same client id and keys
                // the manager test uses.
                results[0] = QihooAmAPI.attachAccount(app, "SSO_CLIENT_ID", "SSO_SIGN_KEY", "SSO_CRYPT_KEY", account);
                results[1] = QihooAmAPI.getAccounts(app, "SSO_CLIENT_ID", "SSO_SIGN_KEY", "SSO_CRYPT_KEY");
            }
        };
        worker.start();
        Harness.waitUntil("the worker", new Callable<Boolean>() {
            public Boolean call() {
                return !worker.isAlive();
            }
        });
        assertEquals(Boolean.TRUE, results[0]);
        QihooAccount[] accounts = (QihooAccount[]) results[1];
        assertEquals(1, accounts.length);
        // The attached account comes back with its qid.
        assertEquals("20140001", accounts[0].mQID);
    }

    @Test
    public void clientOfAnotherPackageWithoutSignatureIsRefused() throws Exception {
        Harness.startServers();
        IQihooAccountManager service = IQihooAccountManager.Stub.asInterface(startService());
        PackageInfo other = new PackageInfo();
        other.packageName = OTHER;
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = OTHER;
        // One uid ties together the installed package, the PackageManager's uid lookup and the
        // faked calling uid.
        other.applicationInfo.uid = 10123;
        shadowOf(app.getPackageManager()).installPackage(other);
        shadowOf(app.getPackageManager()).setPackagesForUid(10123, OTHER);
        // Binder.getCallingUid() now returns the other package's uid, so the service checks that
        // package, which carries no signatures.
        ShadowBinder.setCallingUid(10123);
        // A context that reports the other package name while sharing the app's bind
        // registrations.
        Context otherApp = new ContextWrapper(app) {
            public String getPackageName() {
                return OTHER;
            }
        };

        new QihooAccountManager(otherApp, this, Looper.getMainLooper(), "SSO_CLIENT_ID", "SSO_SIGN_KEY",
                "SSO_CRYPT_KEY");
        // The connection is refused and reported through onServiceError instead of
        // onServiceConnected.
        assertEquals("error 20008", next());
        try {
            // Called directly, the service throws SecurityException for the unrecognised caller.
            service.getAccounts(OTHER, null);
            fail("a refused client read the accounts");
        } catch (SecurityException expected) {
            assertEquals("Permission Deny: Invalid client app", expected.getMessage());
        }
    }
}
