package com.qihoo360.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import com.qihoo360.accounts.IQihooAccountManager;
import com.qihoo360.accounts.sso.svc.AccountService;
import com.qihoo360.news.Harness;
import com.qihoo360.news.R;

/** Steps the login tests share: the app's SSO service, the Weibo client, the personal centre, following started screens. */
final class LoginSteps {

    /**
     * Holds only static steps, so it is never instantiated.
     */
    private LoginSteps() {
    }

    /** Lets bindService reach the app's own AccountService (one instance, as on a device); returns its binder. */
    static IQihooAccountManager ssoService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.qihoo360.accounts.action.START_SERVICE");
        ComponentName name = new ComponentName(app, AccountService.class);
        intent.setComponent(name);
        intent.putExtra("sdk_version", 1);
        // The one service instance is created here and its binder registered below, so every
        // bindService for this Intent reaches that same instance.
        IBinder binder = Robolectric.buildService(AccountService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
        // The binder lives in this process, so asInterface hands back the service object itself
        // rather than a remote proxy.
        return IQihooAccountManager.Stub.asInterface(binder);
    }

    /** "Installs" the Weibo client: an activity answering the SSO action in package com.sina.weibo. */
    static void installWeibo() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName sso = new ComponentName("com.sina.weibo", "com.sina.weibo.SSOActivity");
        // Does nothing if the activity is already present, so loginWeibo can install the client on
        // every call.
        pm.addActivityIfNotPresent(sso);
        IntentFilter filter = new IntentFilter("com.sina.weibo.action.SSO_AUTHORIZE");
        // Implicit startActivity Intents resolve only to filters with CATEGORY_DEFAULT, so without
        // it the app would find no Weibo client.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            pm.addIntentFilterForActivity(sso, filter);
        } catch (Exception e) {
            // Turns the checked exception into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** The launcher screen, set up as the app starts it. */
    static ActivityController<MainActivity> main() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Clicks a view of the personal centre. */
    static void clickInCenter(MainActivity main, int id) {
        // Throws NullPointerException if the personal centre fragment is not attached or has no
        // view with this id.
        main.getSupportFragmentManager().findFragmentByTag("personal_center_fragment").getView().findViewById(id)
                .performClick();
    }

    /** The activity the screen started last, built from the Intent it sent. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // Peeked first, so a wrong screen fails the assertion while its Intent is still queued;
        // with nothing started, getComponent throws NullPointerException.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Consumed only after the check, so the next follow sees the screen started after this
        // one.
        shadowOf(from).getNextStartedActivity();
        // Built from the sent Intent, so its extras reach the new screen and back can match the
        // result to this request.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands a finished screen's result back to the screen that started it (with the Intent it had sent). */
    static void back(Activity to, Activity finished) {
        // receiveResult finds the request by the Intent `to` sent, so `finished` must have been
        // built from that Intent, as follow does.
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** From the personal centre through the login list to the 360 login form. */
    static CustomAddAccountsForSsoActivity openForm(ActivityController<MainActivity> main, LoginListActivity[] list) {
        clickInCenter(main.get(), R.id.btn_login_now);
        list[0] = follow(main.get(), LoginListActivity.class).get();
        Harness.settle();
        click(list[0], R.id.activity_login_list_qihoo);
        return follow(list[0], CustomAddAccountsForSsoActivity.class).get();
    }

    /** Fills in the 360 login form and presses the login button. */
    static void submit(Activity form, String user, String password) {
        View login = form.findViewById(R.id.qihoo_accounts_login);
        input(login, R.id.qihoo_accounts_login_account_layout).setText(user);
        input(login, R.id.qihoo_accounts_login_psw_layout).setText(password);
        login.findViewById(android.R.id.button1).performClick();
    }

    static EditText input(View parent, int layout) {
        // Both layouts contain a field with android.R.id.edit, so the search starts inside each
        // layout; starting from `parent` would always find the first.
        return (EditText) parent.findViewById(layout).findViewById(android.R.id.edit);
    }

    /** Logs in with the 360 login form from the personal centre and comes back to it. */
    static void login360(ActivityController<MainActivity> main, String user, String password) {
        LoginListActivity[] list = new LoginListActivity[1];
        CustomAddAccountsForSsoActivity form = openForm(main, list);
        submit(form, user, password);
        // Login completes asynchronously; the form's result exists only once it is finishing.
        Harness.waitFor("the login form closes", finishing(form));
        // Results travel back in start order: form to list, which then finishes, then list to
        // main.
        back(list[0], form);
        assertTrue(list[0].isFinishing());
        back(main.get(), list[0]);
        // Runs main's pause and resume as on returning to it from another screen.
        main.pause().resume();
    }

    /** Logs in with Weibo from the personal centre (nothing to sync) and comes back to it. */
    static void loginWeibo(ActivityController<MainActivity> main) {
        installWeibo();
        clickInCenter(main.get(), R.id.btn_login_now);
        LoginListActivity list = follow(main.get(), LoginListActivity.class).get();
        click(list, R.id.activity_login_list_weibo);
        // Stands in for the Weibo client: its result goes to the list under the Intent the list
        // sent, with every extra as a string.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("uid", "1888800001").putExtra("access_token", "2.00wbtoken").putExtra("expires_in", "86400"));
        Harness.waitFor("the login list closes", finishing(list));
        back(main.get(), list);
        main.pause().resume();
    }

    /** An SMS as the phone network delivers it: a GSM SMS-DELIVER PDU with a UCS-2 text. */
    static void deliverSms(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        // The address length counts digits (semi-octets), not bytes.
        pdu.write(from.length());
        // Type of address: unknown number type, telephone numbering plan.
        pdu.write(0x81);
        // An odd digit count is padded with F to fill the last octet.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Digits are swapped within each octet, e.g. "12345" → "12345F" → 0x21, 0x43, 0xF5;
            // `from` must hold digits only.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0); // protocol
        pdu.write(0x08); // UCS-2
        // Fills the seven-octet service-centre timestamp field the PDU format requires.
        byte[] time = {0x41, 0x60, 0x21, 0x01, 0x00, 0x00, 0x23};
        pdu.write(time, 0, time.length);
        // UCS-2 takes two octets per UTF-16 unit; the length is written as one octet, so the text
        // must not exceed 70 units (140 octets).
        byte[] body = text.getBytes(Charset.forName("UTF-16BE"));
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        // "3gpp" makes SmsMessage.createFromPdu parse the bytes as a GSM PDU.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
        // sent as the phone's telephony service sends it, holding BROADCAST_SMS
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BROADCAST_SMS");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // The broadcast is only queued; idling the main looper runs the receivers before this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * A condition for Harness.waitFor that reads the activity's state on each call.
     */
    static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    static Callable<Boolean> shown(final View view) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        };
    }
}
