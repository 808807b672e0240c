/*
 * Checks two parts of the dual-SIM module. First, the SIM state that DualMainEntry keeps must
 * survive being put into an Intent, parcelled and read back as another process would read it.
 * Second, without the module file, MultiSimUtil must fall back to the platform's single SIM and
 * the default SmsManager. card and deliver go through Parcel round trips, so the Parcelable code
 * runs and no object reference is simply passed along.
 */
package com.qihoo360.mobilesafe.dual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.qihoo360.accounts.base.utils.MultiSimUtil;
import com.qihoo360.mobilesafe.dual.byIntent.BaseDualTelephonyByIntentImp.PhoneCardImp;

/** The dual-SIM module: SIM data handed to another process by Intent, and the platform's single SIM without the module jar. */
@RunWith(RobolectricTestRunner.class)
public class DualMainEntryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The int-then-string write order must match what PhoneCardImp's createFromParcel reads.
     */
    private static PhoneCardImp card(boolean available, String imsi) {
        Parcel p = Parcel.obtain();
        p.writeInt(available ? 1 : 0);
        p.writeString(imsi);
        // Rewinds so createFromParcel reads from the first value written.
        p.setDataPosition(0);
        PhoneCardImp card = PhoneCardImp.CREATOR.createFromParcel(p);
        p.recycle();
        return card;
    }

    /** The Intent as it reaches a new process: flattened to a Parcel and read back with the app's class loader. */
    private Intent deliver(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        // Without the app's class loader, the PhoneCardImp list in the extras could not be
        // unparcelled.
        delivered.setExtrasClassLoader(getClass().getClassLoader());
        return delivered;
    }

    @Test
    public void simCardsTravelToTheNextProcessByIntent() {
        ArrayList<PhoneCardImp> cards = new ArrayList<PhoneCardImp>();
        cards.add(card(true, "460001234567890"));
        cards.add(card(true, "460019876543210"));
        Intent fromMain = new Intent();
        // The card list, a type for each card and the log text go under the keys initFromIntent
        // reads, as the assertions below confirm.
        fromMain.putParcelableArrayListExtra("tpeif_pcl", cards);
        fromMain.putExtra("tpeif_ct_c1", 1);
        fromMain.putExtra("tpeif_ct_c2", 2);
        fromMain.putExtra("ARRIVEATLOG", "sim2 arrived");
        DualMainEntry.initFromIntent(app, deliver(fromMain));

        Intent next = new Intent(app, DualMainEntryTest.class);
        // putToIntent writes the state just loaded into a new Intent; reading that back shows the
        // round trip keeps the cards, types and log.
        DualMainEntry.putToIntent(app, next);
        DualMainEntry.initFromIntent(app, deliver(next));

        assertEquals(2, DualMainEntry.getDualEnv().getCardCount());
        assertEquals(1, DualMainEntry.getDualEnv().getCardType(0));
        assertEquals(2, DualMainEntry.getDualEnv().getCardType(1));
        // Index 1 is the second card added, the one with the second IMSI.
        assertTrue(DualMainEntry.getPhoneCard(app, 1).isAvailable());
        assertEquals("460019876543210", DualMainEntry.getPhoneCard(app, 1).getIMSI());
        assertEquals("sim2 arrived", DualMainEntry.getArriveAtLog());
    }

    @Test
    public void withoutTheModuleJarMultiSimUtilReportsTheSingleSim() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        MultiSimUtil.init(app);

        // No module file sits in the app's files directory, so the platform's telephony answers
        // the calls below.
        assertFalse(app.getFileStreamPath("dmss.jar").exists());
        assertFalse(MultiSimUtil.isMultiSimCard(app));
        // SIM 1 follows whatever the platform's hasIccCard reports.
        assertEquals(tm.hasIccCard(), MultiSimUtil.isSimCardExist(app, MultiSimUtil.SimNo.SIM_1));
        assertFalse(MultiSimUtil.isSimCardExist(app, MultiSimUtil.SimNo.SIM_2));
        // Even with SIM_2 requested, the single-SIM path sends through the default SmsManager.
        MultiSimUtil.sendSms(app, "10690133603", "hello", null, MultiSimUtil.SimNo.SIM_2);
        assertEquals("hello", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }
}
