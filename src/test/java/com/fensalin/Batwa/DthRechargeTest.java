/*
 * Robolectric tests of DTH recharge against the stub store. Typing a subscriber id starts a lookup
 * that selects operator and circle and enables Plans. lookUp waits for that; the tests then type
 * an amount, apply a promo, tick the wallet and tap Pay, and check the order in the Store and the
 * Intent to WebviewPaymentActivity. One test follows the plan picker, PlanDthActivity, whose
 * choice reaches a rebuilt recharge screen as an activity result. Others fail endpoints through
 * store.down and check toasts, dismissed dialogs and that no order was made.
 */
package com.fensalin.Batwa;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fensalin.Batwa.Utils.SharedPrefSave;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.Store;

import static com.fensalin.Batwa.TestServer.next;
import static com.fensalin.Batwa.TestServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DthRechargeTest {

    /**
     * Started and signed into for each test; tests look orders up by the id the payment Intent
     * carries.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = TestServer.start();
        TestServer.signIn(store);
    }

    /** Lets frames run, so spinners and lists lay out and report their selection. */
    private static void settle() {
        // Advancing the main looper clock by 100 ms runs the layout and selection work posted
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens the DTH screen and types a subscriber id, waiting until the lookup enables Plans. */
    private DthRechargeActivity lookUp(String subscriber) throws InterruptedException {
        // Builds and sets up a new screen; tests that must later pause or destroy it pass their
        // own controller to the overload.
        return lookUp(Robolectric.buildActivity(DthRechargeActivity.class).setup(), subscriber);
    }

    private DthRechargeActivity lookUp(ActivityController<DthRechargeActivity> c, String subscriber) throws InterruptedException {
        DthRechargeActivity a = c.get();
        type(a, R.id.subscriber_auto_complete_text_view_dth, subscriber);
        View plans = a.findViewById(R.id.plan_mobile_dth);
        // Plans being enabled marks the lookup as answered, with operator and circle set.
        TestServer.waitFor(plans::isEnabled);
        settle();
        return a;
    }

    @Test
    public void dthRechargeWithPromoAndWalletSplitCreatesOrderAndOpensPayment() throws Exception {
        DthRechargeActivity a = lookUp("1012345678");
        // The stub resolves this subscriber to TATASKY DTH in Mumbai; the order later carries the
        // operator code TS.
        assertEquals("TATASKY DTH", ((Spinner) a.findViewById(R.id.dthoperator)).getSelectedItem());
        assertEquals("Mumbai", ((Spinner) a.findViewById(R.id.dthcircle)).getSelectedItem());
        // The wallet starts at 1000, shown with two decimals.
        assertEquals("₹1000.00", ((TextView) a.findViewById(R.id.dth_wallet_balance_text_view)).getText().toString());

        type(a, R.id.recharge_amount_dth, "1200");
        type(a, R.id.coupon_dth, "BILLS5");
        a.findViewById(R.id.apply_mobile_dth).performClick();
        TextView promo = a.findViewById(R.id.promo_msg_dth);
        TestServer.waitFor(() -> promo.getText().length() > 0);
        // Rs.60.00 is 5% of the 1200 typed above.
        assertEquals("Success!\nCashback of Rs.60.00 will be credited to your wallet within 24 hours.", promo.getText().toString());

        a.findViewById(R.id.rechargewallet_checkbox).performClick();
        TextView remaining = a.findViewById(R.id.dth_wallet_remaining_balance_text_view);
        assertEquals(View.VISIBLE, remaining.getVisibility());
        // 1200 exceeds the 1000 wallet, so the remaining balance shows 0 and the charge is split,
        // hence pay type "3" below.
        assertEquals("Remaining Balance : ₹0", remaining.getText().toString());

        a.findViewById(R.id.pay_recharge_dth).performClick();
        Intent pay = next(a);
        assertEquals(WebviewPaymentActivity.class.getName(), pay.getComponent().getClassName());
        Store.Order o = store.order(pay.getStringExtra("ordermainid"));
        // Type 3 marks DTH orders, against 7 and 8 for broadband and landline bills.
        assertEquals(3, o.type);
        assertEquals(1200, o.amount, 0);
        assertEquals("1012345678", o.details.getString("refdatadetails"));
        assertEquals("TS", o.details.getString("operatorcode"));
        assertEquals("1", o.details.getString("isoffer"));
        assertEquals("BILLS5", o.details.getString("offercode"));
        assertEquals("3", pay.getStringExtra("orderpaytypeid"));
        assertEquals("1200.00", pay.getStringExtra("orderamount"));
        assertEquals(SharedPrefSave.getInstance(a).getString("message"), pay.getStringExtra("sessid"));
        // Having opened the payment page, the recharge screen finishes.
        assertTrue(a.isFinishing());
    }

    @Test
    public void planPickedReturnsToRechargeScreenWithItsAmount() throws Exception {
        ActivityController<DthRechargeActivity> c = Robolectric.buildActivity(DthRechargeActivity.class).setup();
        DthRechargeActivity a = lookUp(c, "0123456789");
        a.findViewById(R.id.plan_mobile_dth).performClick();
        Intent plansIntent = next(a);
        assertEquals(PlanDthActivity.class.getName(), plansIntent.getComponent().getClassName());
        // This subscriber resolves to an operator that the screen passes to the plans list as
        // number 97.
        assertEquals(97, plansIntent.getIntExtra("operatorNumber", 0));

        PlanDthActivity p = Robolectric.buildActivity(PlanDthActivity.class, plansIntent).setup().get();
        RecyclerView list = p.findViewById(R.id.plan_dh_list);
        // The plans arrive asynchronously; once the adapter is set, settle lays out the rows.
        TestServer.waitFor(() -> list.getAdapter() != null);
        settle();
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 is the second of the two plans, the one whose amount is 480.
        View row = list.getChildAt(1);
        assertEquals("Sports plus, 230 channels", ((TextView) row.findViewById(R.id.details_id)).getText().toString());
        assertEquals("30 days", ((TextView) row.findViewById(R.id.talktime_id)).getText().toString());

        // the recharge screen behind the plans is destroyed, and made again when they close
        Bundle saved = new Bundle();
        // State is saved into the Bundle before destroy, and setup(saved) below restores the new
        // screen from it.
        c.pause().stop().saveInstanceState(saved).destroy();
        row.findViewById(R.id.amount_layout).performClick();
        // Picking a row finishes the plans screen with a result instead of starting the recharge
        // screen itself.
        assertTrue(p.isFinishing());
        assertNull(shadowOf(p).getNextStartedActivity());
        a = Robolectric.buildActivity(DthRechargeActivity.class).setup(saved).get();
        // The result is delivered with the original request Intent. It fills in the plan's 480,
        // and with an amount set the wallet becomes enabled.
        shadowOf(a).receiveResult(plansIntent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertEquals("480", ((EditText) a.findViewById(R.id.recharge_amount_dth)).getText().toString());
        assertTrue(a.findViewById(R.id.rechargewallet_checkbox).isEnabled());
    }

    @Test
    public void walletSplitFollowsTheAmountAndClearedPromoIsNotSent() throws Exception {
        DthRechargeActivity a = lookUp("1012345678");
        CheckBox wallet = a.findViewById(R.id.rechargewallet_checkbox);
        type(a, R.id.recharge_amount_dth, "500");
        wallet.performClick();
        // Emptying the amount unticks and disables the wallet.
        type(a, R.id.recharge_amount_dth, "");
        assertFalse(wallet.isChecked());
        assertFalse(wallet.isEnabled());

        type(a, R.id.recharge_amount_dth, "500");
        type(a, R.id.coupon_dth, "BILLS5");
        a.findViewById(R.id.apply_mobile_dth).performClick();
        TestServer.waitFor(() -> TestServer.text(a, R.id.promo_msg_dth).startsWith("Success!"));
        // Clearing the applied promo means the order below goes out with isoffer "0" and an empty
        // offercode.
        a.findViewById(R.id.clear_promo2_dth).performClick();
        wallet.performClick();
        // 1000 - 500 = 500 is left while the wallet covers the amount; 1500 exceeds it, so 0
        // remains and the pay type is "3".
        assertEquals("Remaining Balance : ₹500.0", TestServer.text(a, R.id.dth_wallet_remaining_balance_text_view));
        type(a, R.id.recharge_amount_dth, "1500");
        assertEquals("Remaining Balance : ₹0", TestServer.text(a, R.id.dth_wallet_remaining_balance_text_view));

        a.findViewById(R.id.pay_recharge_dth).performClick();
        Intent pay = next(a);
        assertEquals("3", pay.getStringExtra("orderpaytypeid"));
        Store.Order o = store.order(pay.getStringExtra("ordermainid"));
        assertEquals(1500, o.amount, 0);
        assertEquals("0", o.details.getString("isoffer"));
        assertEquals("", o.details.getString("offercode"));
    }

    @Test
    public void failedLookupOrderAndPlaceholderPlansTellTheUser() throws Exception {
        // With the lookup endpoint failing, typing the id gives the generic error and the loading
        // dialog is dismissed.
        store.down.add("operatorcircle/getopretorcircldth");
        DthRechargeActivity a = Robolectric.buildActivity(DthRechargeActivity.class).setup().get();
        type(a, R.id.subscriber_auto_complete_text_view_dth, "1012345678");
        TestServer.toast("Something went wrong");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        store.down.clear();
        // Resetting toasts keeps the next check from matching the one just shown.
        ShadowToast.reset();
        // An id the stub does not know gets the same message even with the server up.
        type(a, R.id.subscriber_auto_complete_text_view_dth, "9999999999");
        TestServer.toast("Something went wrong");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowToast.reset();
        type(a, R.id.subscriber_auto_complete_text_view_dth, "1012345678");
        TestServer.waitFor(a.findViewById(R.id.plan_mobile_dth)::isEnabled);
        // Now the order endpoint fails after a good lookup: no order is stored and the dialog
        // closes.
        store.down.add("order/createprepostdth");
        type(a, R.id.recharge_amount_dth, "300");
        a.findViewById(R.id.pay_recharge_dth).performClick();
        TestServer.toast("Something went wrong");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(store.orders.isEmpty());

        ((Spinner) a.findViewById(R.id.dthoperator)).setSelection(0);
        settle();
        a.findViewById(R.id.plan_mobile_dth).performClick();
        assertEquals("Please select operator", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // a refused order says so too, and Pay sends the next one
        store.down.clear();
        ShadowToast.reset();
        // Here a refused "00" shows only the generic error, whereas the bill screens show "Please
        // enter a valid amount".
        type(a, R.id.recharge_amount_dth, "00");
        a.findViewById(R.id.pay_recharge_dth).performClick();
        TestServer.toast("Something went wrong");
        type(a, R.id.recharge_amount_dth, "300");
        a.findViewById(R.id.pay_recharge_dth).performClick();
        // The refusal leaves Pay usable: the next one creates an order for 300.
        assertEquals(300, store.order(next(a).getStringExtra("ordermainid")).amount, 0);
    }

    @Test
    public void plansScreenClosesItsDialogWhenTheServerFailsOrItIsLeft() throws Exception {
        // Opened directly with operator number 94, without going through the recharge screen.
        Intent plans = new Intent(RuntimeEnvironment.getApplication(), PlanDthActivity.class).putExtra("operatorNumber", 94);
        ActivityController<PlanDthActivity> left;
        synchronized (store) { // the server answers only once the screen is left
            left = Robolectric.buildActivity(PlanDthActivity.class, plans).setup();
            left.pause().stop().destroy();
            // Leaving the screen while its request is still pending must dismiss the loading
            // dialog.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }

        // A failing plans endpoint gives the generic error and a dismissed dialog.
        store.down.add("offer/dthofferplan");
        Robolectric.buildActivity(PlanDthActivity.class, plans).setup();
        TestServer.toast("Something went wrong");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the plans asked for by the screen left earlier never reach its list
        assertNull(((RecyclerView) left.get().findViewById(R.id.plan_dh_list)).getAdapter());
    }

    @Test
    public void emptyFieldsShowTheirErrors() throws Exception {
        DthRechargeActivity a = Robolectric.buildActivity(DthRechargeActivity.class).setup().get();
        TextInputLayout subscriber = a.findViewById(R.id.subscriberEditTxtInputLayout);
        TextInputLayout amount = a.findViewById(R.id.amountEditTxtInputLayout_dth);
        a.findViewById(R.id.pay_recharge_dth).performClick();
        // Pay on an empty form flags the subscriber id first.
        assertEquals("Please enter your Subscriber Id .", subscriber.getError());

        type(a, R.id.subscriber_auto_complete_text_view_dth, "4012345678");
        // Typing an id clears its error at once, before any Pay.
        assertNull(subscriber.getError());
        a.findViewById(R.id.pay_recharge_dth).performClick();
        assertEquals("Please enter Amount", amount.getError());

        a.findViewById(R.id.apply_mobile_dth).performClick();
        // Apply with no amount and no code is refused with a toast.
        assertEquals("Enter amount and promocode", ShadowToast.getTextOfLatestToast());
        settle();
        // settle runs anything these clicks queued before checking that no order was made and
        // nothing was started.
        assertTrue(store.orders.isEmpty());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
