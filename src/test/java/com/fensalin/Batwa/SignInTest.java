/*
 * Drives the sign-in, registration, OTP and forgotten-password screens under Robolectric against
 * the Store from TestServer.start. Each test types into fields, clicks, and follows the intent
 * each screen starts with next, opening the named screen to continue. The store's sessions and
 * users show what the server recorded, and Sms.lastOtp supplies the code a user would receive.
 * Outages are simulated by adding request paths to store.down, and those tests check that the
 * error toast appears, the loading dialog closes and no next screen starts.
 */
package com.fensalin.Batwa;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import com.fensalin.Batwa.Utils.SharedPrefSave;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Sms;
import stubserver.Store;

import static com.fensalin.Batwa.TestServer.next;
import static com.fensalin.Batwa.TestServer.toast;
import static com.fensalin.Batwa.TestServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Set up afresh for each test; its sessions map shows whether a login reached the server.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = TestServer.start();
    }

    /**
     * Returns the screen so callers can read the intent it started or its field errors.
     */
    private LoginActivity login(String phone, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.login_phone_numbre, phone);
        type(a, R.id.login_password, password);
        a.findViewById(R.id.login).performClick();
        return a;
    }

    @Test
    public void signInOpensHomeWithBalanceAndName() throws Exception {
        Intent home = next(login("9876543210", "demo123"));
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        // The token saved under "message" must be a session the store issued.
        assertTrue(store.sessions.containsKey(SharedPrefSave.getInstance(RuntimeEnvironment.getApplication()).getString("message")));

        HomeScreenActivity h = Robolectric.buildActivity(HomeScreenActivity.class, home).setup().get();
        TextView balance = h.findViewById(R.id.wallet_balance_text_view);
        TextView name = h.findViewById(R.id.user_name);
        // Name and balance fill in only after the screen is built, so the test waits for both
        // before comparing.
        TestServer.waitFor(() -> name.getText().length() > 0 && balance.getText().length() > 0);
        assertEquals("Wallet Balance: ₹1000.00", balance.getText().toString());
        assertEquals("Demo User", name.getText().toString());
        assertEquals("9876543210", SharedPrefSave.getInstance(h).getString("UserNumber"));
    }

    @Test
    public void signInRefusalsShowMessageOrFieldError() throws Exception {
        LoginActivity a = login("9876543210", "wrong");
        // A wrong password gets a toast and starts no screen.
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid mobile number or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // An empty password fails on the field; after both attempts the store still holds no
        // session.
        LoginActivity empty = login("9876543210", "");
        assertEquals("Please enter Password", ((TextInputLayout) empty.findViewById(R.id.text_input_layout_password)).getError());
        assertTrue(store.sessions.isEmpty());

        // With login down, the same valid credentials get only the generic message.
        store.down.add("register/login");
        LoginActivity down = login("9876543210", "demo123");
        toast("Something went wrong");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(down).getNextStartedActivity());
    }

    @Test
    public void unverifiedUserVerifiesOtpAndOpensHomeAsThemself() throws Exception {
        // TestServer.signIn leaves another user signed in first, so the home screen must show the
        // user who has just verified.
        TestServer.signIn(store);
        store.addUser("New", "9000000001", "new@example.com", "pw");
        Intent otp = next(login("9000000001", "pw"));
        assertEquals(OtpVerificationActivity.class.getName(), otp.getComponent().getClassName());
        // An unverified user is sent to OTP verification with the number in the "numberr" extra.
        assertEquals("9000000001", otp.getStringExtra("numberr"));

        OtpVerificationActivity o = Robolectric.buildActivity(OtpVerificationActivity.class, otp).setup().get();
        // The OTP screen sends a code as soon as it opens.
        toast("OTP sent to 9000000001");
        type(o, R.id.verify_otp, Sms.lastOtp("9000000001"));
        o.findViewById(R.id.verify_card).performClick();
        Intent home = next(o);
        HomeScreenActivity h = Robolectric.buildActivity(HomeScreenActivity.class, home).setup().get();
        TextView name = h.findViewById(R.id.user_name);
        TestServer.waitFor(() -> name.getText().length() > 0);
        assertEquals("New", name.getText().toString());
        assertTrue(store.users.get("9000000001").verified);
    }

    @Test
    public void registerVerifiesOtpAndOpensHome() throws Exception {
        RegistartionActivity r = Robolectric.buildActivity(RegistartionActivity.class).setup().get();
        type(r, R.id.register_name, "Asha");
        type(r, R.id.register_phone_number, "9000000002");
        type(r, R.id.register_password, "secret");
        // Submitting without an email sets the email error; typing one clears it.
        r.findViewById(R.id.register_card).performClick();
        TextInputLayout emailLayout = r.findViewById(R.id.input_text_layout_reg_email);
        assertEquals("Please enter Email id", emailLayout.getError());
        type(r, R.id.register_email, "asha@example.com");
        assertNull(emailLayout.getError());
        r.findViewById(R.id.register_card).performClick();

        Intent otpIntent = next(r);
        OtpVerificationActivity o = Robolectric.buildActivity(OtpVerificationActivity.class, otpIntent).setup().get();
        toast("OTP sent to 9000000002");
        String first = Sms.lastOtp("9000000002");
        // Picks a code that differs from the one sent, since the sent code could itself be either
        // fixed value.
        type(o, R.id.verify_otp, first.equals("000000") ? "111111" : "000000");
        o.findViewById(R.id.verify_card).performClick();
        toast("Invalid OTP");

        // A resend replaces the code, so lastOtp then returns the new one.
        o.findViewById(R.id.resendotp_reg_otpverify).performClick();
        toast("OTP sent to 9000000002");
        type(o, R.id.verify_otp, Sms.lastOtp("9000000002"));
        o.findViewById(R.id.verify_card).performClick();
        assertEquals(HomeScreenActivity.class.getName(), next(o).getComponent().getClassName());
        assertTrue(store.users.get("9000000002").verified);
    }

    @Test
    public void registrationAndItsOtpReportAServerThatIsDown() throws Exception {
        // The outages add up, so by the end registration, sending and verifying the OTP all fail
        // together.
        store.down.add("register/register");
        RegistartionActivity r = Robolectric.buildActivity(RegistartionActivity.class).setup().get();
        type(r, R.id.register_name, "Asha");
        type(r, R.id.register_phone_number, "9000000002");
        type(r, R.id.register_email, "asha@example.com");
        type(r, R.id.register_password, "secret");
        r.findViewById(R.id.register_card).performClick();
        toast("Something went wrong");
        assertNull(shadowOf(r).getNextStartedActivity());

        store.down.add("register/otp");
        ShadowToast.reset();
        // The OTP screen is opened by hand because the failed registration started none.
        Intent otp = new Intent(r, OtpVerificationActivity.class).putExtra("numberr", "9000000002");
        OtpVerificationActivity o = Robolectric.buildActivity(OtpVerificationActivity.class, otp).setup().get();
        // Opening the screen sends a code, so its failure toast shows at once; the resend button
        // then fails the same way.
        toast("Something went wrong");
        ShadowToast.reset();
        o.findViewById(R.id.resendotp_reg_otpverify).performClick();
        toast("Something went wrong");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        store.down.add("register/otpverify");
        type(o, R.id.verify_otp, "123456");
        ShadowToast.reset();
        o.findViewById(R.id.verify_card).performClick();
        toast("Something went wrong");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(o).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordStaysOnItsScreensWhenRefusedOrDown() throws Exception {
        store.down.add("register/forgototp");
        OtpVerificationLoginActivity f = Robolectric.buildActivity(OtpVerificationLoginActivity.class).setup().get();
        type(f, R.id.verify_number_login, "9876543210");
        View send = f.findViewById(R.id.verify_card_send_otp);
        send.performClick();
        toast("Something went wrong");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the code request down, the send button stays visible because the screen never moved
        // on to the OTP step.
        assertEquals(View.VISIBLE, send.getVisibility());

        store.down.clear();
        send.performClick();
        toast("OTP sent to 9876543210");
        store.down.add("register/forgotpass");
        // A correct code still fails while the password-reset request is down.
        type(f, R.id.verify_otp_login, Sms.lastOtp("9876543210"));
        f.findViewById(R.id.verify_card_login).performClick();
        toast("Something went wrong");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(f).getNextStartedActivity());

        // The change-password screen reads its token from the "meaasge" extra, so a fresh login
        // token is passed in by hand.
        Intent change = new Intent(f, ChangePasswordActivityLogin.class).putExtra("meaasge", store.login(store.users.get("9876543210")));
        ChangePasswordActivityLogin c = Robolectric.buildActivity(ChangePasswordActivityLogin.class, change).setup().get();
        // Pressing with both fields empty asks for a password and starts nothing.
        c.findViewById(R.id.change_password_login).performClick();
        toast("Please enter a password");
        assertNull(shadowOf(c).getNextStartedActivity());

        store.down.add("register/newpass");
        type(c, R.id.password_new_forget, "fresh1");
        type(c, R.id.password_new_confirm, "fresh1");
        c.findViewById(R.id.change_password_login).performClick();
        toast("Something went wrong");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(c).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSetsANewPasswordThatSignsIn() throws Exception {
        OtpVerificationLoginActivity f = Robolectric.buildActivity(OtpVerificationLoginActivity.class).setup().get();
        type(f, R.id.verify_number_login, "9876543210");
        f.findViewById(R.id.verify_card_send_otp).performClick();
        View otpRow = f.findViewById(R.id.lOtp_Visible);
        // The OTP row shows only after the code request returns, so the test waits for it.
        TestServer.waitFor(() -> otpRow.getVisibility() == View.VISIBLE);
        type(f, R.id.verify_otp_login, Sms.lastOtp("9876543210"));
        f.findViewById(R.id.verify_card_login).performClick();

        Intent change = next(f);
        ChangePasswordActivityLogin c = Robolectric.buildActivity(ChangePasswordActivityLogin.class, change).setup().get();
        type(c, R.id.password_new_forget, "fresh1");
        type(c, R.id.password_new_confirm, "fresh1");
        c.findViewById(R.id.change_password_login).performClick();
        // A successful change returns to login, where the new password then opens the home screen.
        assertEquals(LoginActivity.class.getName(), next(c).getComponent().getClassName());

        assertEquals(HomeScreenActivity.class.getName(), next(login("9876543210", "fresh1")).getComponent().getClassName());
    }
}
