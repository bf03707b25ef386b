/*
 * Robolectric tests of fee payment against the stub store, with spinner listeners fired from
 * layout as on a device. A payment needs four chained choices, city, institute, course and class,
 * each list loaded from the server after the one before is picked, plus a roll number and an
 * amount; pick and filled drive this. If the store already maps the phone and institute to a
 * recipient, Pay creates a fee order and opens WebviewPaymentActivity. Otherwise it first opens
 * CreateFeeUserActivity to register the customer by OTP. Failure cases fail endpoints through
 * store.down, and one test adds entries to store.seed and removes them afterwards.
 */
package com.fensalin.Batwa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fensalin.Batwa.Utils.SharedPrefSave;

import org.json.JSONObject;
import org.junit.After;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeesTest {

    private Store store;

    @Before
    public void setUp() throws Exception {
        // the spinners fire their listener once, from layout, as on a device (not also from setSelection)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        store = TestServer.start();
        TestServer.signIn(store);
        SharedPrefSave prefs = SharedPrefSave.getInstance(RuntimeEnvironment.getApplication());
        // The fee screens use this number as the customer's phone: the recipient key
        // "9876543210:11", the OTP lookups and the resend toast all carry it.
        prefs.setString("UserNumber", "9876543210");
    }

    @After
    public void tearDown() {
        // Cleared so the setting does not carry over to other test classes run in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Waits for the spinner's list from the server and picks the entry named. */
    private static void pick(Activity a, int id, String name) throws InterruptedException {
        Spinner sp = a.findViewById(id);
        // Waits until the list from the server has more than one entry before searching it.
        TestServer.waitFor(() -> sp.getAdapter() != null && sp.getAdapter().getCount() > 1);
        for (int i = 0; i < sp.getAdapter().getCount(); i++) {
            if (sp.getAdapter().getItem(i).equals(name)) {
                // Every entry is scanned, so a later match would override an earlier one.
                sp.setSelection(i);
            }
        }
        // With real spinner selection the choice takes effect from layout, so the helper waits
        // until the spinner reports it.
        TestServer.waitFor(() -> name.equals(sp.getSelectedItem()));
    }

    /** Pune, Lakeside Science College (11), B.Sc. Physics (111), Second year (1112), roll number and amount. */
    private FeesRechargeActivity filled(String roll, String amount) throws InterruptedException {
        FeesRechargeActivity a = Robolectric.buildActivity(FeesRechargeActivity.class).setup().get();
        pick(a, R.id.city_spinner_list, "Pune");
        pick(a, R.id.college_spinner, "Lakeside Science College");
        pick(a, R.id.course_spinner, "B.Sc. Physics");
        pick(a, R.id.class_spinner, "Second year");
        type(a, R.id.rollno_edit_text, roll);
        type(a, R.id.fees_edit_text, amount);
        return a;
    }

    private void assertFeeOrder(Intent pay, String offer) throws Exception {
        assertEquals(WebviewPaymentActivity.class.getName(), pay.getComponent().getClassName());
        Store.Order o = store.order(pay.getStringExtra("ordermainid"));
        // Type 9 marks fee orders.
        assertEquals(9, o.type);
        // The order amount is the typed 1000 plus the 29.97 fee checked below, 1029.97, and the
        // payment page receives it with two decimals.
        assertEquals(1029.97, o.amount, 0.001);
        assertEquals("1029.97", pay.getStringExtra("orderamount"));
        JSONObject d = o.details;
        assertEquals(11, d.getInt("instituteid"));
        assertEquals(111, d.getInt("courseid"));
        assertEquals(1112, d.getInt("classid"));
        assertEquals("R-42", d.getString("rollnumber"));
        assertEquals(29.97, d.getDouble("fee"), 0.001);
        assertEquals(offer, d.getString("offercode"));
        // Read at assertion time, so after registration this checks the recipient the registration
        // stored; in the first test it is 7001.
        assertEquals(store.feeRecipients.get("9876543210:11"), d.getString("refdatadetails"));
    }

    @Test
    public void registeredCustomerPaysForTheChosenInstituteCourseAndClass() throws Exception {
        // A recipient already stored for this phone and institute 11 makes Pay create the order
        // directly.
        store.feeRecipients.put("9876543210:11", "7001");
        FeesRechargeActivity a = filled("R-42", "500");
        // the wallet ticked for 500, then 1000 typed a digit at a time (past 100 on the way)
        a.findViewById(R.id.fee_rechargewallet_checkbox).performClick();
        type(a, R.id.fees_edit_text, "");
        // Appending one character at a time runs the amount watcher at each step, 1, 10, 100,
        // 1000, as typing would.
        for (char c : "1000".toCharArray()) {
            ((EditText) a.findViewById(R.id.fees_edit_text)).append(String.valueOf(c));
        }
        // The net amount shown is 1000 plus the 29.97 fee.
        assertEquals("= 1029.97", ((TextView) a.findViewById(R.id.txt_netAmt)).getText().toString());

        type(a, R.id.coupon_fee, "FEES2");
        a.findViewById(R.id.apply_mobile_fee).performClick();
        TextView promo = a.findViewById(R.id.promo_msg_fee);
        TestServer.waitFor(() -> promo.getText().length() > 0);
        // FEES2 on 1000 promises Rs.20.00 cashback.
        assertTrue(promo.getText().toString().contains("Cashback of Rs.20.00"));

        a.findViewById(R.id.fees_amount_pay).performClick();
        Intent pay = next(a);
        assertFeeOrder(pay, "FEES2");
        // the wallet's 1000 covers the fee of 1000 but not the total with fee
        assertEquals("3", pay.getStringExtra("orderpaytypeid"));
        // A registered customer gets one order and no registration step.
        assertEquals(1, store.orders.size());
    }

    @Test
    public void firstPaymentAtAnInstituteRegistersTheCustomerThenPays() throws Exception {
        FeesRechargeActivity a = filled("R-42", "1000");
        a.findViewById(R.id.fees_amount_pay).performClick();
        // No recipient is stored for this phone and institute, so Pay opens registration for
        // institute 11 instead of making an order.
        Intent reg = next(a);
        assertEquals(CreateFeeUserActivity.class.getName(), reg.getComponent().getClassName());
        assertEquals(11, reg.getIntExtra("instituteid", 0));

        CreateFeeUserActivity c = Robolectric.buildActivity(CreateFeeUserActivity.class, reg).setup().get();
        // The name field starts filled from the stub's profile.
        assertEquals("Demo User", ((TextView) c.findViewById(R.id.exist_user_name_fee)).getText().toString());
        View otpRow = c.findViewById(R.id.create_user_layout_fee);
        type(c, R.id.exist_user_name_fee, "");
        c.findViewById(R.id.create_fee_send_otp).performClick();
        // An emptied name is refused before any OTP is sent: the OTP row stays hidden and the name
        // field visible.
        toast("Please enter the customer name");
        assertEquals(View.GONE, otpRow.getVisibility());
        assertEquals(View.VISIBLE, c.findViewById(R.id.exist_user_name_fee).getVisibility());

        type(c, R.id.exist_user_name_fee, "Demo Parent");
        c.findViewById(R.id.create_fee_send_otp).performClick();
        View verify = c.findViewById(R.id.create_fee_verify_otp);
        TestServer.waitFor(() -> verify.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, otpRow.getVisibility());
        // The first code is kept to show that a resend replaces it: entering it after the resend
        // gives "Invalid OTP".
        String first = Sms.lastOtp("9876543210");
        c.findViewById(R.id.resendotp_fee_otpverify_user).performClick();
        toast("OTP sent again to 9876543210");
        type(c, R.id.verify_otp_user_fee, first);
        verify.performClick();
        toast("Invalid OTP");

        // The newest code registers the customer; the screen then finishes without starting
        // anything, which returns to the fee screen.
        type(c, R.id.verify_otp_user_fee, Sms.lastOtp("9876543210"));
        verify.performClick();
        TestServer.waitFor(c::isFinishing);
        assertNull(shadowOf(c).getNextStartedActivity());
        // The customer is stored under the user id for this phone, with the name as edited.
        assertEquals("Demo Parent", store.customers.get(store.users.get("9876543210")).name);

        // The same Pay now finds the recipient and creates the order, with no promo.
        a.findViewById(R.id.fees_amount_pay).performClick();
        assertFeeOrder(next(a), "");
    }

    @Test
    public void shortAmountOrMissingRollNumberShowsErrorAndSendsNothing() throws Exception {
        FeesRechargeActivity a = filled("", "500");
        TextInputLayout roll = a.findViewById(R.id.text_input_layout_roll_number);
        TextInputLayout amount = a.findViewById(R.id.text_input_layout_ammount);
        a.findViewById(R.id.fees_amount_pay).performClick();
        // Pay flags the missing roll number first.
        assertEquals("Please enter your Roll Number.", roll.getError());

        type(a, R.id.rollno_edit_text, "R-42");
        type(a, R.id.fees_edit_text, "150");
        a.findViewById(R.id.fees_amount_pay).performClick();
        // 150 is under the 200 minimum.
        assertEquals("Please enter amount between 200 to 5000", amount.getError());

        type(a, R.id.fees_edit_text, "6000");
        // 6000 is over the 5000 maximum and is reported by toast as it is typed; Pay then shows a
        // different error on the amount.
        assertEquals("Please enter amount between 200 to 5000", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.fees_amount_pay).performClick();
        assertEquals("Please enter the Fess Amount", amount.getError());

        TestServer.waitFor(() -> true);
        assertNull(shadowOf(a).getNextStartedActivity());
        // None of these taps created an order or a customer.
        assertTrue(store.orders.isEmpty() && store.customers.isEmpty());
    }

    @Test
    public void failedRequestClosesLoadingAndSaysSo() throws Exception {
        store.feeRecipients.put("9876543210:11", "7001");
        FeesRechargeActivity a = filled("R-42", "1000");
        // Failing order creation gives the generic error.
        store.down.add("fee/createfeeorder");
        a.findViewById(R.id.fees_amount_pay).performClick();
        toast("Something went wrong");

        // With this endpoint failing too, Pay's loading dialog must still be dismissed.
        store.down.add("fee/ekoifexistsfee");
        a.findViewById(R.id.fees_amount_pay).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        TestServer.waitFor(() -> !loading.isShowing());

        // With the course list failing, picking another institute requests its courses, and
        // loading closes again.
        store.down.add("fee/Getcourse");
        pick(a, R.id.college_spinner, "Hillview Public School");
        TestServer.waitFor(() -> !loading.isShowing());
        assertTrue(store.orders.isEmpty());
    }

    @Test
    public void listsHiddenForAnEmptyInstituteOrCourseShowAgainForTheNext() throws Exception {
        // an institute without courses and a course without classes, next to the seeded ones
        JSONObject fees = store.seed.getJSONObject("fees");
        // Institute 13 in city 1 has no courses, and course 113 under institute 11 has no classes.
        fees.getJSONArray("institutes").put(new JSONObject().put("instmid", 13).put("instypid", 1).put("cityid", 1)
                .put("institute_name", "Riverside Arts College").put("institute_add", "River Road, Pune"));
        fees.getJSONArray("courses").put(new JSONObject().put("courseid", 113).put("instituteid", 11).put("course_name", "B.Sc. Maths"));
        // The finally block restores the seed even when an assertion fails, by removing the two
        // entries appended last.
        try {
            FeesRechargeActivity a = Robolectric.buildActivity(FeesRechargeActivity.class).setup().get();
            Spinner courses = a.findViewById(R.id.course_spinner);
            Spinner classes = a.findViewById(R.id.class_spinner);
            pick(a, R.id.city_spinner_list, "Pune");
            pick(a, R.id.college_spinner, "Riverside Arts College");
            // An institute with no courses hides the course list; picking one that has courses
            // shows it again.
            TestServer.waitFor(() -> courses.getVisibility() == View.GONE);
            pick(a, R.id.college_spinner, "Lakeside Science College");
            TestServer.waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getCount() > 1);
            assertEquals(View.VISIBLE, courses.getVisibility());

            pick(a, R.id.course_spinner, "B.Sc. Maths");
            // Likewise a course with no classes hides the class list until a course with classes
            // is picked.
            TestServer.waitFor(() -> classes.getVisibility() == View.GONE);
            pick(a, R.id.course_spinner, "B.Sc. Physics");
            TestServer.waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getCount() > 1);
            assertEquals(View.VISIBLE, classes.getVisibility());
        } finally {
            fees.getJSONArray("institutes").remove(fees.getJSONArray("institutes").length() - 1);
            fees.getJSONArray("courses").remove(fees.getJSONArray("courses").length() - 1);
        }
    }
}
