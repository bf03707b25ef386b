/*
 * Checks the profile pages of the signed-in app against the stub server: editing the name and
 * email, changing the number by an OTP sent over SMS, changing the password, and the contact and
 * help forms. setUp puts a fresh session token for the demo user into the prefs. page() opens the
 * home screen, waits until this screen's own profile reply has been stored, and only then picks a
 * menu item. For the OTP, receiveSms builds a real GSM delivery PDU with deliverPdu and septets
 * and broadcasts it, so the app reads the code as it would from the phone.
 */
package com.fensalin.Batwa;

import android.app.Activity;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.fensalin.Batwa.Fragment.HomeFragment;
import com.fensalin.Batwa.Utils.MyApplication;
import com.fensalin.Batwa.Utils.SharedPrefSave;
import com.fensalin.Batwa.Utils.Urls;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.Sms;
import stubserver.Store;

import static com.fensalin.Batwa.TestServer.next;
import static com.fensalin.Batwa.TestServer.text;
import static com.fensalin.Batwa.TestServer.toast;
import static com.fensalin.Batwa.TestServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The demo user's number, which is also its key in store.users.
     */
    private static final String DEMO = "9876543210";
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = TestServer.start();
        // Logging in on the store and saving the token under "message" signs the app in without
        // going through the login screen.
        SharedPrefSave.getInstance(RuntimeEnvironment.getApplication()).setString("message", store.login(store.users.get(DEMO)));
    }

    /** The signed-in home screen, once its profile header has loaded, showing the menu's page. */
    private static HomeScreenActivity page(int menuItem) throws InterruptedException {
        HomeScreenActivity h = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        TextView name = h.findViewById(R.id.user_name);
        // this screen's own profile reply: a late one for an earlier test's screen fills the name
        // but not this test's prefs
        TestServer.waitFor(() -> name.getText().length() > 0 && !SharedPrefSave.getInstance(h).getString("UserEmail").isEmpty());
        // The menu is clicked only after the wait, so the chosen page is filled from loaded
        // profile data.
        shadowOf(h).clickMenuItem(menuItem);
        return h;
    }

    @Test
    public void editProfileSavesNameAndEmail() throws Exception {
        HomeScreenActivity h = page(R.id.nav_edit_profile);
        // The email field is prefilled from the profile data that page() waited for.
        assertEquals("demo@example.com", text(h, R.id.edit_profile_fragmet_email));
        type(h, R.id.edit_profile_fragmet_name, "Asha Rao");
        type(h, R.id.edit_profile_fragmet_email, "asha@example.com");
        h.findViewById(R.id.update_details).performClick();

        // The header name changes only after the update reply is handled, so waiting on it means
        // the store and the prefs have both been written.
        TestServer.waitFor(() -> "Asha Rao".equals(text(h, R.id.user_name)));
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
        assertEquals("asha@example.com", store.users.get(DEMO).email);
        assertEquals("Asha Rao", store.users.get(DEMO).name);
        SharedPrefSave prefs = SharedPrefSave.getInstance(h);
        assertEquals("Asha Rao", prefs.getString("UserName"));
        assertEquals("asha@example.com", prefs.getString("UserEmail"));

        // Back from the edit page swaps the content frame back to the home fragment, not out of
        // the activity.
        h.onBackPressed();
        assertTrue(h.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
    }

    @Test
    public void changeNumberByOtpFromSms() throws Exception {
        String fresh = "9000000011";
        HomeScreenActivity h = page(R.id.nav_edit_profile);
        View otpRow = h.findViewById(R.id.phone_number_verify);
        View resend = h.findViewById(R.id.resendotp);
        // Asking for an OTP with the number still unchanged is refused with a toast, and the OTP
        // row stays hidden.
        h.findViewById(R.id.sendOtp).performClick();
        assertEquals("registered number", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, otpRow.getVisibility());

        type(h, R.id.edit_profile_fragmet_phone, fresh);
        h.findViewById(R.id.sendOtp).performClick();
        TestServer.waitFor(() -> otpRow.getVisibility() == View.VISIBLE);
        // The app reads the broadcast SMS and fills the OTP field itself, so the field must match
        // the code the store last sent to the new number.
        receiveSms(Sms.last(fresh));
        String first = Sms.lastOtp(fresh);
        assertEquals(first, text(h, R.id.verify_otp_edit_text));

        // a wrong OTP keeps the OTP row and Resend
        type(h, R.id.verify_otp_edit_text, first.equals("000000") ? "111111" : "000000");
        // The wrong code is chosen to differ from the real one: "111111" if the real OTP happens
        // to be "000000".
        h.findViewById(R.id.verify_otp_button).performClick();
        toast("Invalid OTP");
        assertEquals(View.VISIBLE, otpRow.getVisibility());
        assertEquals(View.VISIBLE, resend.getVisibility());

        // Resend sends a new OTP, and the assertion reads Sms.lastOtp again because the first code
        // is replaced.
        resend.performClick();
        toast("OTP sent to " + fresh);
        receiveSms(Sms.last(fresh));
        assertEquals(Sms.lastOtp(fresh), text(h, R.id.verify_otp_edit_text));
        h.findViewById(R.id.verify_otp_button).performClick();

        TestServer.waitFor(() -> fresh.equals(text(h, R.id.user_profile_phone_number)));
        assertEquals(View.GONE, resend.getVisibility());
        // The session now belongs to the user stored under the new number, and the old key is
        // gone, so the account was moved rather than copied.
        assertSame(store.users.get(fresh), store.session(SharedPrefSave.getInstance(h).getString("message")));
        assertNull(store.users.get(DEMO));
    }

    @Test
    public void changePasswordChecksTheOldOne() throws Exception {
        HomeScreenActivity h = page(R.id.nav_edit_profile);
        h.findViewById(R.id.change_password).performClick();
        Intent open = shadowOf(h).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), open.getComponent().getClassName());
        ChangePasswordActivity c = Robolectric.buildActivity(ChangePasswordActivity.class, open).setup().get();

        // With this endpoint down, even a click with empty fields must end in the error toast and
        // close the Loading dialog.
        store.down.add("register/changepass");
        c.findViewById(R.id.change_password_button).performClick();
        toast("Something went wrong");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        store.down.clear();

        type(c, R.id.old_password, "wrong");
        type(c, R.id.new_password, "fresh1");
        type(c, R.id.new_confirm_password, "fresh1");
        c.findViewById(R.id.change_password_button).performClick();
        toast("Old password is incorrect");
        // A wrong old password only shows a toast and does not leave the screen.
        assertNull(shadowOf(c).getNextStartedActivity());

        type(c, R.id.old_password, "demo123");
        c.findViewById(R.id.change_password_button).performClick();
        assertEquals(HomeScreenActivity.class.getName(), next(c).getComponent().getClassName());

        // Signing in again with the new password shows that the server stored the change.
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(l, R.id.login_phone_numbre, DEMO);
        type(l, R.id.login_password, "fresh1");
        l.findViewById(R.id.login).performClick();
        assertEquals(HomeScreenActivity.class.getName(), next(l).getComponent().getClassName());
    }

    @Test
    public void contactUsSendsThePrefilledForm() throws Exception {
        HomeScreenActivity h = page(R.id.nav_contact_us);
        sendQuery(h, R.id.name_input_text, R.id.phone_input_text, R.id.email_input_text, R.id.query_input_text, R.id.send_query);
    }

    @Test
    public void needHelpSendsThePrefilledForm() throws Exception {
        NeedHelpActivity a = Robolectric.buildActivity(NeedHelpActivity.class).setup().get();
        assertEquals("Need Help", ((Toolbar) a.findViewById(R.id.toolbar_needhelp)).getTitle().toString());
        // The first send fails while the endpoint is down, and the form must stay usable for the
        // real send that sendQuery makes after down is cleared.
        store.down.add("contact/contact");
        a.findViewById(R.id.send_query_need).performClick();
        toast("Something went wrong");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        store.down.clear();
        sendQuery(a, R.id.name_input_text_need, R.id.phone_input_text_need, R.id.email_input_text_need, R.id.query_input_text_need, R.id.send_query_need);
    }

    @Test
    public void turningTheScreenWhileASendIsPendingDropsItsReply() throws Exception {
        Set<String> finished = ConcurrentHashMap.newKeySet();
        // The listener records the URL of every request the shared queue finishes, which is how
        // the test knows when a reply has come back.
        MyApplication.getInstance().getRequestQueue().addRequestFinishedListener(r -> finished.add(r.getUrl()));
        ActivityController<HomeScreenActivity> c = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        TestServer.waitFor(() -> text(c.get(), R.id.user_name).length() > 0);
        shadowOf(c.get()).clickMenuItem(R.id.nav_contact_us);
        TestServer.waitFor(() -> text(c.get(), R.id.name_input_text).length() > 0);
        type(c.get(), R.id.query_input_text, "My recharge is late");
        c.get().findViewById(R.id.send_query).performClick();
        // recreate() destroys the activity while the send is still in flight, so its reply reaches
        // a screen that is gone.
        c.recreate();
        // There is no assertion on the reply: the test passes when the late reply is handled
        // without failing the run, and the same is then checked for the profile update.
        TestServer.waitFor(() -> finished.contains(Urls.send_query_contact));

        // The recreated activity loads its profile again, which must finish before the menu is
        // used.
        TestServer.waitFor(() -> text(c.get(), R.id.user_name).length() > 0);
        shadowOf(c.get()).clickMenuItem(R.id.nav_edit_profile);
        type(c.get(), R.id.edit_profile_fragmet_name, "Asha Rao");
        c.get().findViewById(R.id.update_details).performClick();
        c.recreate();
        TestServer.waitFor(() -> finished.contains(Urls.update_user_details));
    }

    /**
     * Shared by the contact and help tests: checks that the form is prefilled from the demo
     * profile, sends a query, and checks what the store received.
     */
    private void sendQuery(Activity a, int name, int phone, int email, int query, int send) throws Exception {
        TestServer.waitFor(() -> text(a, name).length() > 0);
        assertEquals("Demo User", text(a, name));
        assertEquals(DEMO, text(a, phone));
        assertEquals("demo@example.com", text(a, email));
        type(a, query, "My recharge is late");
        a.findViewById(send).performClick();

        // A successful send starts the home screen and finishes the form.
        assertEquals(HomeScreenActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Reading entry 0 relies on a failed send while the endpoint is down adding nothing to
        // store.queries.
        JSONObject q = store.queries.get(0);
        assertEquals("My recharge is late", q.getString("message"));
        assertEquals(DEMO, q.getString("mobile"));
        assertEquals(store.users.get(DEMO).uid, q.getString("uid"));
    }

    /** Delivers the text as an SMS from the server's sender id, the way the phone broadcasts it. */
    private static void receiveSms(String text) {
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // The "pdus" extra holds an array with one PDU, and "format" tells the platform to parse
        // it as 3GPP.
        sms.putExtra("pdus", new Object[]{deliverPdu(Sms.ORIGIN, text)});
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // Idling the main looper makes the broadcast reach the app's receiver before the caller
        // checks the OTP field.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A GSM SMS-DELIVER PDU: alphanumeric sender, 7-bit text (letters, digits, space, as ASCII). */
    private static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0x00);                         // no service-centre address
        b.write(0x04);                         // SMS-DELIVER, no more messages
        // For example, a 6-character sender is 42 bits, and (42 + 3) / 4 rounds up to 11
        // semi-octets.
        b.write((from.length() * 7 + 3) / 4);  // sender length in semi-octets
        b.write(0xD0);                         // alphanumeric sender
        byte[] sender = septets(from);
        b.write(sender, 0, sender.length);
        b.write(0x00);                         // protocol id
        b.write(0x00);                         // default 7-bit alphabet
        b.write(new byte[]{0x62, 0x21, 0x51, 0x21, 0x43, 0x00, 0x00}, 0, 7); // time stamp
        // The user-data length is the number of septets, that is the characters, not the number of
        // packed bytes that follow.
        b.write(text.length());
        byte[] body = septets(text);
        b.write(body, 0, body.length);
        return b.toByteArray();
    }

    /**
     * Packs each character's low 7 bits end to end, starting at bit i*7; the result is (n*7 + 7) /
     * 8 bytes, so 8 characters take 7 bytes.
     */
    private static byte[] septets(String s) {
        byte[] out = new byte[(s.length() * 7 + 7) / 8];
        for (int i = 0; i < s.length(); i++) {
            int bit = i * 7;
            int c = s.charAt(i) & 0x7f;
            out[bit / 8] |= (byte) (c << (bit % 8));
            // A character starting at bit offset 0 or 1 fits in its byte; from offset 2 it spills
            // over, so for i = 2 (bit 14, offset 6) its low 2 bits go into byte 1 and the other 5,
            // c >> 2, go into byte 2.
            if (bit % 8 > 1) {
                out[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
            }
        }
        return out;
    }
}
