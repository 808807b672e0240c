/*
 * Tests the profile screen reached after a login with the form, carried out through LoginSteps.
 * One test edits the nickname, gender and signature, waits for the passport account to hold them,
 * then changes the head picture through a gallery pick and a crop. The other test checks that
 * refused nicknames never reach the server, that a taken name changes nothing, and that an unknown
 * session sends the user back to login with the stored user cleared. openProfile is the setup both
 * tests share, and tap clicks inside whichever dialog the screen last showed.
 */
package com.qihoo360.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.qihoo360.news.Harness;
import com.qihoo360.news.R;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;

import replacement.Passport;
import replacement.Servers;

@RunWith(RobolectricTestRunner.class)
public class PersonalProfileActivityTest {

    /** Logs in with the 360 form and opens the profile from the personal centre's head picture. */
    static PersonalProfileActivity openProfile(ActivityController<MainActivity> main) {
        LoginSteps.ssoService();
        LoginSteps.login360(main, "xinwen_reader", "reader123");
        LoginSteps.clickInCenter(main.get(), R.id.iv_login_head);
        return LoginSteps.follow(main.get(), PersonalProfileActivity.class).get();
    }

    /**
     * Clicks the view with the given id inside a dialog. The tests pass it
     * ShadowDialog.getLatestDialog() for the gender and photo-source choices.
     */
    static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void editProfile() throws Exception {
        final Servers servers = Harness.startServers();
        final ActivityController<MainActivity> main = LoginSteps.main();
        final PersonalProfileActivity profile = openProfile(main);
        final Passport.Account account = servers.passport.account("xinwen_reader");
        EditText nick = (EditText) profile.findViewById(R.id.edit_text_nick_name);
        assertEquals("爱看新闻", nick.getText().toString());
        assertEquals("男", ((TextView) profile.findViewById(R.id.text_view_gender)).getText().toString());
        assertEquals("每天读新闻", ((EditText) profile.findViewById(R.id.edit_text_signature)).getText().toString());
        nick.requestFocus();
        shadowOf(profile).setCurrentFocus(nick); // Robolectric's Activity.getCurrentFocus only answers what it is told
        nick.setText("新闻迷");
        LoginSteps.click(profile, R.id.text_view_gender);
        tap(ShadowDialog.getLatestDialog(), R.id.lay_sex_female);
        ((EditText) profile.findViewById(R.id.edit_text_signature)).setText("只看科技");
        // Any edit shows the ok button, and it is INVISIBLE again at 373 once the save completes.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ok).getVisibility());
        LoginSteps.click(profile, R.id.ok);
        // The save runs in the background, so the test polls the passport account itself. Choosing
        // lay_sex_female must come through as sex 2, which the screen then shows as "女".
        Harness.waitFor("the passport keeps the profile", new Callable<Boolean>() {
            public Boolean call() {
                return "新闻迷".equals(account.nickname) && account.sex == 2 && "只看科技".equals(account.sign);
            }
        });
        Harness.settle();
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.ok).getVisibility());
        assertEquals("女", ((TextView) profile.findViewById(R.id.text_view_gender)).getText().toString());

        // a picture in the device's media store, picked in the gallery, cropped and uploaded
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "me.png");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        Uri media = profile.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor stored = profile.getContentResolver().query(media, null, null, null, null);
        stored.moveToFirst();
        File picture = new File(stored.getString(stored.getColumnIndex(MediaStore.MediaColumns.DATA)));
        stored.close();
        picture.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // The order matters: choosing the gallery starts an ACTION_PICK intent, and only the
        // pick's result makes the screen start the crop. The crop result hands back the crop
        // intent's own data URI.
        LoginSteps.click(profile, R.id.lay_change_photo);
        tap(ShadowDialog.getLatestDialog(), R.id.lay_gallery_pictrue);
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(media));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(crop.getData()));
        final ImageView head = (ImageView) profile.findViewById(R.id.img_item_head);
        // The test is done once the passport marks a head picture with headFlag 1 and the head
        // ImageView's tag equals that picture.
        Harness.waitFor("the new head picture", new Callable<Boolean>() {
            public Boolean call() {
                return account.headFlag == 1 && account.headPic.equals(head.getTag());
            }
        });
        assertEquals(profile.getString(R.string.success_change_photo), ShadowToast.getTextOfLatestToast());

        // Finishing the profile and pausing then resuming the main screen makes the personal
        // centre show the new nickname and the new head picture tag.
        profile.finish();
        main.pause().resume();
        assertEquals("新闻迷", ((TextView) main.get().findViewById(R.id.tv_sina_name)).getText().toString());
        assertEquals(account.headPic, main.get().findViewById(R.id.iv_login_head).getTag());
    }

    @Test
    public void nicknameRules() {
        Servers servers = Harness.startServers();
        // A second account already owns "新闻迷", so saving that name later is refused by the server.
        servers.passport.addAccount("other_reader", "other123", "新闻迷");
        PersonalProfileActivity profile = openProfile(LoginSteps.main());
        EditText nick = (EditText) profile.findViewById(R.id.edit_text_nick_name);
        nick.requestFocus();
        shadowOf(profile).setCurrentFocus(nick);
        // Each pair is a nickname and the name of the string resource its refusal toast must show.
        // getIdentifier turns the name into a resource id at run time, and the nickname itself is
        // used as the assertion message.
        String[][] refused = {{"读者@家", "erro_nickname_special"}, {"360U读者", "erro_nickname_start"},
                {"一二三四五六七八", "erro_nickname_length"}};
        for (String[] nickname : refused) {
            nick.setText(nickname[0]);
            LoginSteps.click(profile, R.id.ok);
            int message = profile.getResources().getIdentifier(nickname[1], "string", profile.getPackageName());
            assertEquals(nickname[0], profile.getString(message), ShadowToast.getTextOfLatestToast());
        }
        // All three refusals happen on the device, so the passport never receives a modifyNickName
        // request.
        assertTrue(servers.requests("passport.360.cn/UserIntf.modifyNickName").isEmpty());

        nick.setText("新闻迷");
        LoginSteps.click(profile, R.id.ok);
        // A name already in use by another account is refused by the server. The test then
        // confirms the old nickname is kept both on the passport and in the stored user info.
        Harness.waitFor("the name is taken", SmsCodeActivityTest.toast(profile.getString(R.string.erro_nickname_exit)));
        assertEquals("爱看新闻", servers.passport.account("xinwen_reader").nickname);
        assertEquals("爱看新闻", SharePreferenceUtil.getUserInfo4Qihoo(profile).getNickname());
        assertTrue("sex and sign unchanged, not sent", servers.requests("passport.360.cn/CommonAccount.modifyUserCustomInfo").isEmpty());

        Harness.startServers(); // the passport forgets the session: the app asks for a new login
        nick.setText("读新闻的人");
        LoginSteps.click(profile, R.id.ok);
        // With the session unknown, the screen shows the invalid-account toast, starts
        // LoginListActivity, and clears the stored 360 user.
        Harness.waitFor("back to login", SmsCodeActivityTest.toast(profile.getString(R.string.erro_invalid_account)));
        assertEquals(LoginListActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertNull(SharePreferenceUtil.getUserInfo4Qihoo(profile));
    }
}
