/*
 * Robolectric tests drive the broadband and landline bill screens against a stub server whose
 * Store is started and signed into before each test. Each test fills operator, STD code, number,
 * account and amount through fill, may apply a promo and tick the wallet, then taps Pay. It then
 * checks the order the Store recorded with assertDetails and the Intent to WebviewPaymentActivity
 * with assertPaymentPage. Adding an endpoint name to store.down makes that request fail; the
 * failure cases do this and clear it again before paying successfully.
 */
package com.fensalin.Batwa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.fensalin.Batwa.Utils.SharedPrefSave;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

import static com.fensalin.Batwa.TestServer.next;
import static com.fensalin.Batwa.TestServer.text;
import static com.fensalin.Batwa.TestServer.toast;
import static com.fensalin.Batwa.TestServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillsTest {

    /**
     * A new one for each test. Tests read its orders list and add endpoint names to its down set
     * to make requests fail.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        // The store must exist before signIn, which is given it; every screen below expects a
        // signed-in session.
        store = TestServer.start();
        TestServer.signIn(store);
    }

    /** Picks the operator, fills STD code, number, account and amount. */
    private static void fill(Activity a, int spinner, int[] fields, String amount) {
        ((Spinner) a.findViewById(spinner)).setSelection(2);
        // Runs the spinner's queued selection callback before typing, so the screen has the
        // operator at index 2, which assertDetails expects to be sent as BSL.
        shadowOf(Looper.getMainLooper()).idle();
        // fields must be ordered STD code, number, account, amount; the three fixed values are the
        // ones assertDetails checks.
        type(a, fields[0], "011");
        type(a, fields[1], "23456789");
        type(a, fields[2], "ACC-42");
        type(a, fields[3], amount);
    }

    private static void assertPaymentPage(Intent pay, Store.Order o, String payType, String amount) {
        // Checks that the created order was handed to the payment page: the pay type, the order id
        // as a string, the amount with two decimals (400 becomes "400.00") and the session id kept
        // in the "message" preference.
        assertEquals(WebviewPaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(payType, pay.getStringExtra("orderpaytypeid"));
        assertEquals(String.valueOf(o.id), pay.getStringExtra("ordermainid"));
        assertEquals(amount, pay.getStringExtra("orderamount"));
        assertEquals(SharedPrefSave.getInstance(RuntimeEnvironment.getApplication()).getString("message"), pay.getStringExtra("sessid"));
    }

    private static void assertDetails(Store.Order o, String offer) throws Exception {
        JSONObject d = o.details;
        assertEquals("BSL", d.getString("operatorcode"));
        assertEquals("011", d.getString("stdcode"));
        assertEquals("23456789", d.getString("refdatadetails"));
        assertEquals("ACC-42", d.getString("acountno"));
        // Without a promo the order still carries both keys, isoffer "0" and an empty offercode.
        assertEquals(offer.isEmpty() ? "0" : "1", d.getString("isoffer"));
        assertEquals(offer, d.getString("offercode"));
    }

    @Test
    public void broadbandBillWithPromoAndWalletOpensPaymentPage() throws Exception {
        BroadBAndActivity a = Robolectric.buildActivity(BroadBAndActivity.class).setup().get();
        assertEquals("BroadBand Recharge", a.getSupportActionBar().getTitle().toString());
        CheckBox wallet = a.findViewById(R.id.landline_rechargewallet_checkbox_broad);
        // The wallet stays disabled until an amount is typed.
        assertFalse(wallet.isEnabled());
        fill(a, R.id.operator_Spinner_broad, new int[]{R.id.std_code_edit_text_broad, R.id.phone_edit_tex_broad,
                R.id.customer_id_edit_text_broad, R.id.enter_amount_edit_text_broad}, "400");

        type(a, R.id.coupon_broadband, "BILLS5");
        a.findViewById(R.id.apply_mobile_broadband).performClick();
        TextView msg = a.findViewById(R.id.promo_msg_broadband);
        // The promo check answers asynchronously, so the test polls until the message view has
        // text.
        TestServer.waitFor(() -> msg.getText().length() > 0);
        // Rs.20.00 on 400, like Rs.60.00 on 1200 in the DTH tests, is 5% of the amount.
        assertTrue(msg.getText().toString(), msg.getText().toString().contains("Cashback of Rs.20.00"));

        wallet.performClick();
        // The wallet holds 1000, so ticking it for 400 leaves 1000 - 400 = 600, printed as a
        // double.
        assertEquals("Remaining Balance : ₹600.0", ((TextView) a.findViewById(R.id.wallet_remaining_balance_text_view_broad)).getText().toString());
        a.findViewById(R.id.pay_recharge__broad).performClick();

        Intent pay = next(a);
        // Exactly one order is created for the one Pay.
        assertEquals(1, store.orders.size());
        Store.Order o = store.orders.get(0);
        // Type 7 files broadband orders; the landline test expects 8.
        assertEquals(7, o.type);
        assertEquals(400.0, o.amount, 0);
        assertDetails(o, "BILLS5");
        // Pay type "2" because the wallet covers all 400; the landline test's 1500 exceeds the
        // wallet and gets "3".
        assertPaymentPage(pay, o, "2", "400.00");
    }

    @Test
    public void landlineBillBeyondWalletIsFiledAsLandlineOrder() throws Exception {
        LandLineRechargeActivity a = Robolectric.buildActivity(LandLineRechargeActivity.class).setup().get();
        assertEquals("LandLine Recharge", a.getSupportActionBar().getTitle().toString());
        fill(a, R.id.landline_operator_Spinner, new int[]{R.id.std_code_edit_text, R.id.phone_edit_text,
                R.id.customer_id_edit_text, R.id.enter_amount_edit_text}, "1500");
        ((CheckBox) a.findViewById(R.id.landline_rechargewallet_checkbox)).performClick();
        // With the wallet ticked for 1500 against a 1000 balance, Pay splits the charge, hence pay
        // type "3" below.
        a.findViewById(R.id.pay_recharge_landline).performClick();

        Intent pay = next(a);
        Store.Order o = store.orders.get(0);
        assertEquals(8, o.type);
        assertEquals(1500.0, o.amount, 0);
        assertDetails(o, "");
        assertPaymentPage(pay, o, "3", "1500.00");
    }

    @Test
    public void emptyFieldShowsErrorAndRefusedOrderClearsLoading() throws Exception {
        BroadBAndActivity a = Robolectric.buildActivity(BroadBAndActivity.class).setup().get();
        // Pay on an empty form flags the first field, the STD code.
        a.findViewById(R.id.pay_recharge__broad).performClick();
        assertEquals("Please enter your Std Code", ((TextInputLayout) a.findViewById(R.id.std_code_edit_text_layout_broad)).getError());
        fill(a, R.id.operator_Spinner_broad, new int[]{R.id.std_code_edit_text_broad, R.id.phone_edit_tex_broad,
                R.id.customer_id_edit_text_broad, R.id.enter_amount_edit_text_broad}, "");
        a.findViewById(R.id.pay_recharge__broad).performClick();
        // Each Pay validates again from scratch: the STD error is cleared and the empty amount is
        // flagged instead.
        assertNull(((TextInputLayout) a.findViewById(R.id.std_code_edit_text_layout_broad)).getError());
        assertEquals("Please enter Amount.", ((TextInputLayout) a.findViewById(R.id.enter_amount_edit_text_layout_broad)).getError());
        // Failed validation shows no loading dialog and stores no order.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(store.orders.isEmpty());

        // "00" passes the screen's check; the server refuses it and the screen stays, without "Loading"
        type(a, R.id.enter_amount_edit_text_broad, "00");
        a.findViewById(R.id.pay_recharge__broad).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog is up while the request is in flight and must be dismissed when it is
        // refused.
        assertTrue(loading.isShowing());
        TestServer.waitFor(() -> !loading.isShowing());
        TestServer.toast("Please enter a valid amount");
        assertTrue(store.orders.isEmpty());
        // After the refusal nothing is started and the screen stays open.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void broadbandWalletFollowsAmountAndPayNeedsOperatorAndServer() throws Exception {
        BroadBAndActivity a = Robolectric.buildActivity(BroadBAndActivity.class).setup().get();
        CheckBox wallet = a.findViewById(R.id.landline_rechargewallet_checkbox_broad);
        fill(a, R.id.operator_Spinner_broad, new int[]{R.id.std_code_edit_text_broad, R.id.phone_edit_tex_broad,
                R.id.customer_id_edit_text_broad, R.id.enter_amount_edit_text_broad}, "400");
        wallet.performClick();
        // an emptied amount unticks the wallet and locks it; eleven digits are an amount too
        type(a, R.id.enter_amount_edit_text_broad, "");
        // Both must hold: an empty amount unticks the wallet and disables it.
        assertFalse(wallet.isChecked() || wallet.isEnabled());
        type(a, R.id.enter_amount_edit_text_broad, "12345678901");
        // The eleven-digit amount enabled the wallet again, so this click ticks it; retyping 400
        // then recomputes the balance left.
        wallet.performClick();
        type(a, R.id.enter_amount_edit_text_broad, "400");
        assertEquals("Remaining Balance : ₹600.0", text(a, R.id.wallet_remaining_balance_text_view_broad));

        ((Spinner) a.findViewById(R.id.operator_Spinner_broad)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.pay_recharge__broad).performClick();
        toast("Please select operator");
        assertNull(ShadowDialog.getLatestDialog());

        ((Spinner) a.findViewById(R.id.operator_Spinner_broad)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // With the order endpoint failing, the screen shows the generic error, its dialog is
        // dismissed and no order exists.
        store.down.add("order/createlandbroad");
        a.findViewById(R.id.pay_recharge__broad).performClick();
        toast("Something went wrong");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(store.orders.isEmpty());

        // With the endpoint back, the same filled form pays without being entered again, and the
        // wallet still covers 400, hence pay type "2".
        store.down.clear();
        a.findViewById(R.id.pay_recharge__broad).performClick();
        Intent pay = next(a);
        assertDetails(store.orders.get(0), "");
        assertPaymentPage(pay, store.orders.get(0), "2", "400.00");
    }

    @Test
    public void landlineWalletFollowsAmountAndPayNeedsOperatorAndServer() throws Exception {
        LandLineRechargeActivity a = Robolectric.buildActivity(LandLineRechargeActivity.class).setup().get();
        CheckBox wallet = a.findViewById(R.id.landline_rechargewallet_checkbox);
        // Fields are typed directly without choosing an operator, so the first Pay below fails on
        // the operator check even with the wallet ticked.
        type(a, R.id.std_code_edit_text, "011");
        type(a, R.id.phone_edit_text, "23456789");
        type(a, R.id.customer_id_edit_text, "ACC-42");
        type(a, R.id.enter_amount_edit_text, "12345678901");
        wallet.performClick();
        a.findViewById(R.id.pay_recharge_landline).performClick();
        toast("Please select operator");
        assertNull(ShadowDialog.getLatestDialog());

        type(a, R.id.enter_amount_edit_text, "");
        // Emptying the amount drops the tick and disables the wallet on this screen too.
        assertFalse(wallet.isChecked() || wallet.isEnabled());
        ((Spinner) a.findViewById(R.id.landline_operator_Spinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // the server refuses "00" and says why
        type(a, R.id.enter_amount_edit_text, "00");
        a.findViewById(R.id.pay_recharge_landline).performClick();
        toast("Please enter a valid amount");

        // ticked for 400, then the amount grows past the wallet
        type(a, R.id.enter_amount_edit_text, "400");
        wallet.performClick();
        type(a, R.id.enter_amount_edit_text, "1500");
        // Once ticked, the balance follows the amount: 1500 exceeds the 1000 wallet, so nothing
        // remains and the value prints as "₹0", not as a double.
        assertEquals("Remaining Balance : ₹0", text(a, R.id.landline_wallet_remaining_balance_text_view));

        // A failing order endpoint leaves the dialog dismissed; clearing it lets the next Pay
        // create the order.
        store.down.add("order/createlandbroad");
        a.findViewById(R.id.pay_recharge_landline).performClick();
        toast("Something went wrong");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        store.down.clear();
        a.findViewById(R.id.pay_recharge_landline).performClick();
        Intent pay = next(a);
        assertDetails(store.orders.get(0), "");
        // 1500 is past the wallet, so pay type "3", as in the earlier landline test.
        assertPaymentPage(pay, store.orders.get(0), "3", "1500.00");
    }
}
