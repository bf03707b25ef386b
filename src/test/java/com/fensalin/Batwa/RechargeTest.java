/*
 * Exercises the prepaid, postpaid and plan-browsing screens against the stub server. Each test
 * signs in through setUp and then drives a form. Typing a number triggers an operator and circle
 * lookup, the amount and wallet checkbox decide the split, a promo is checked by the server, and
 * pay files an order in store.orders and starts the payment page with extras drawn from it. The
 * helpers wait for the async replies: selected() reads a spinner, promo() applies a code and waits
 * for its message, and prepaidFor() waits for the lookup. Failures are forced by adding endpoint
 * paths to store.down and clearing it afterwards.
 */
package com.fensalin.Batwa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static com.fensalin.Batwa.TestServer.next;
import static com.fensalin.Batwa.TestServer.text;
import static com.fensalin.Batwa.TestServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    private Store store;
    /**
     * The session token from signing in, expected back as the payment intent's "sessid" extra.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        store = TestServer.start();
        token = TestServer.signIn(store);
    }

    private static Object selected(Activity a, int id) {
        return ((Spinner) a.findViewById(id)).getSelectedItem();
    }

    /**
     * Waits until the promo message is non-empty, so the server's verdict has been shown before
     * the caller reads it.
     */
    private static void promo(Activity a, int coupon, int apply, int msg, String code) throws InterruptedException {
        type(a, coupon, code);
        a.findViewById(apply).performClick();
        TestServer.waitFor(() -> text(a, msg).length() > 0);
    }

    private PrepaidRechargeActivity prepaidFor(String number) throws InterruptedException {
        PrepaidRechargeActivity a = Robolectric.buildActivity(PrepaidRechargeActivity.class).setup().get();
        type(a, R.id.rechargemobile_no, number);
        // Both conditions mean the number lookup is done: the plans button has been enabled and
        // the operator spinner has left its "Operator" placeholder.
        TestServer.waitFor(() -> a.findViewById(R.id.plan_mobile).isEnabled() && !"Operator".equals(selected(a, R.id.operator)));
        return a;
    }

    @Test
    public void prepaidOrderWithPromoAndWalletSplit() throws Exception {
        PrepaidRechargeActivity a = Robolectric.buildActivity(PrepaidRechargeActivity.class).setup().get();
        // Paying with an empty form stops at the first missing field, the mobile number, before
        // any request is made.
        a.findViewById(R.id.pay_recharge).performClick();
        assertEquals("Please enter your Mobile.", ((TextInputLayout) a.findViewById(R.id.mobileEditTxtInputLayout)).getError());

        type(a, R.id.rechargemobile_no, "7000012345");
        // The lookup fills both spinners from the typed number, so the circle is already set once
        // the operator is.
        TestServer.waitFor(() -> "Jio".equals(selected(a, R.id.operator)));
        assertEquals("Delhi/NCR", selected(a, R.id.circle_pre));
        a.findViewById(R.id.pay_recharge).performClick();
        assertEquals("Please enter Amount", ((TextInputLayout) a.findViewById(R.id.amountEditTxtInputLayout)).getError());

        // wallet covers 150 of 1000: pay type 2; 1200 is more than the wallet: type 3 for the rest
        View wallet = a.findViewById(R.id.prepaid_rechargewallet_checkbox);
        // The wallet box stays disabled until an amount is typed.
        assertFalse(wallet.isEnabled());
        type(a, R.id.recharge_amount, "150");
        wallet.performClick();
        // With a wallet of 1000, ticking the box for 150 leaves 1000 - 150 = 850.
        assertEquals("Remaining Balance : ₹850.0", text(a, R.id.pre_wallet_remaining_balance_text_view));
        // a new amount redoes the split; clearing it unticks and locks the box
        type(a, R.id.recharge_amount, "1200");
        // The split is redone on every amount change: 1200 is more than the wallet, so nothing
        // remains.
        assertEquals("Remaining Balance : ₹0", text(a, R.id.pre_wallet_remaining_balance_text_view));
        type(a, R.id.recharge_amount, "");
        assertFalse(wallet.isEnabled() || ((CheckBox) wallet).isChecked());
        type(a, R.id.recharge_amount, "1200");

        // An unknown code only produces a message; clear_promo2 empties the field so that a valid
        // code can be applied next.
        promo(a, R.id.coupon, R.id.apply_mobile, R.id.promo_msg, "NOSUCHCODE");
        assertEquals("Invalid Promo code", text(a, R.id.promo_msg));
        a.findViewById(R.id.clear_promo2).performClick();
        promo(a, R.id.coupon, R.id.apply_mobile, R.id.promo_msg, "PREPAID10");
        assertTrue(text(a, R.id.promo_msg).startsWith("Success!\nCashback of Rs.50.00"));

        // The box was unticked when the amount was cleared, so it is ticked again before paying.
        wallet.performClick();
        assertEquals("Remaining Balance : ₹0", text(a, R.id.pre_wallet_remaining_balance_text_view));
        a.findViewById(R.id.pay_recharge).performClick();

        // next() returns the started activity, so this intent carries the payment extras checked
        // below.
        Intent pay = next(a);
        assertEquals(WebviewPaymentActivity.class.getName(), pay.getComponent().getClassName());
        Store.Order o = store.orders.get(0);
        assertEquals(1, store.orders.size());
        assertEquals(1, o.type);
        // The order is for 1200 less the 1000 wallet, that is 200, and pay type "3" marks a
        // payment split between wallet and another means.
        assertEquals(200.0, o.amount, 0.001);
        assertEquals("7000012345", o.details.getString("refdatadetails"));
        assertEquals("JO", o.details.getString("operatorcode"));
        assertEquals("PREPAID10", o.details.getString("offercode"));
        assertEquals(token, pay.getStringExtra("sessid"));
        assertEquals("3", pay.getStringExtra("orderpaytypeid"));
        assertEquals(String.valueOf(o.id), pay.getStringExtra("ordermainid"));
        assertEquals("200.00", pay.getStringExtra("orderamount"));
    }

    /**
     * The plan intent carries the operator and circle codes from the lookup; the tabs then fetch
     * their plans one page at a time as the pager moves.
     */
    @Test
    public void browsePlansShowsEightTabsAndPickReturnsAmount() throws Exception {
        PrepaidRechargeActivity a = prepaidFor("7000012345");
        a.findViewById(R.id.plan_mobile).performClick();
        Intent plans = next(a);
        assertEquals(PlanActivity.class.getName(), plans.getComponent().getClassName());
        assertEquals(29, plans.getIntExtra("operatorCode", -1));
        assertEquals(1, plans.getIntExtra("circleCode", -1));

        PlanActivity p = Robolectric.buildActivity(PlanActivity.class, plans).setup().get();
        TabLayout tabs = p.findViewById(R.id.tabs);
        ViewPager pager = p.findViewById(R.id.plan_pager);
        String[] titles = {"Top Up", "Full Talktime", "2G Data", "3G/4G Data", "SMS", "Std/Local", "Special Recharge", "Roaming"};
        // The last three tabs reuse the full_talktime_list layout, so their ids repeat.
        int[] lists = {R.id.top_up_list, R.id.full_talktime_list, R.id.two_g_list_recycle, R.id.threedata_rechrage,
                R.id.sms_recharge_list, R.id.std_local_recharge_list, R.id.full_talktime_list, R.id.full_talktime_list};
        // Expected plan counts per tab; the final 0 is the Roaming tab, checked separately through
        // its empty-state text.
        int[] counts = {2, 1, 1, 2, 1, 1, 1, 0};
        assertEquals(8, tabs.getTabCount());
        for (int i = 0; i < 8; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            pager.setCurrentItem(i, false);
            if (counts[i] > 0) {
                // A tab's list exists only once the pager has made that page, which is why the
                // page is reached after setCurrentItem.
                RecyclerView list = page(pager, i).findViewById(lists[i]);
                TestServer.waitFor(() -> list.getAdapter() != null);
                assertEquals(titles[i], counts[i], list.getAdapter().getItemCount());
            }
        }
        TextView roaming = page(pager, 7).findViewById(R.id.text_top_up_full_talktime);
        TestServer.waitFor(() -> roaming.getVisibility() == View.VISIBLE);
        assertEquals("No plans available in this category", roaming.getText().toString());

        pager.setCurrentItem(3, false);
        // Going back to tab 3 after the far tabs makes its page again, and it must reload to two
        // plans rather than add to the old list.
        RecyclerView data = p.findViewById(R.id.threedata_rechrage);
        TestServer.waitFor(() -> data.findViewHolderForAdapterPosition(1) != null);
        // made again after the far tabs, it lists its plans once
        assertEquals(2, data.getAdapter().getItemCount());
        View row = data.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("84 days", ((TextView) row.findViewById(R.id.talktime_id)).getText().toString());
        // Picking a plan finishes the plans screen without starting another one, and the prepaid
        // form receives the plan amount, 399.
        row.findViewById(R.id.amount_layout).performClick();

        assertTrue(p.isFinishing());
        assertNull(shadowOf(p).getNextStartedActivity());
        assertFalse(a.isFinishing());
        assertEquals("399", text(a, R.id.recharge_amount));
    }

    @Test
    public void postpaidOrderIsFiledAsPostpaid() throws Exception {
        // The postpaid form follows the same lookup, promo and order steps, but its order is filed
        // as type 2.
        PostPaidRechargeActivity a = Robolectric.buildActivity(PostPaidRechargeActivity.class).setup().get();
        type(a, R.id.postpaid_rechage_mobile, "9333312345");
        TestServer.waitFor(() -> "TATA DOCOMO CDMA".equals(selected(a, R.id.operator_post)));
        assertEquals("Kolkata", selected(a, R.id.circle_post));
        type(a, R.id.recharge_amount_postpaid, "300");
        promo(a, R.id.coupon_postpaid, R.id.apply_mobile_postpaid, R.id.promo_msg_postpaid, "BILLS5");
        // BILLS5 on 300 is expected to give a cashback of 15.00.
        assertTrue(text(a, R.id.promo_msg_postpaid).startsWith("Success!\nCashback of Rs.15.00"));
        a.findViewById(R.id.pay_recharge_postpaid).performClick();

        Intent pay = next(a);
        assertEquals(WebviewPaymentActivity.class.getName(), pay.getComponent().getClassName());
        Store.Order o = store.orders.get(0);
        assertEquals(2, o.type);
        assertEquals(300.0, o.amount, 0.001);
        assertEquals("9333312345", o.details.getString("refdatadetails"));
        assertEquals("DCPOS", o.details.getString("operatorcode"));
        assertEquals("BILLS5", o.details.getString("offercode"));
        // Pay type "1" here, since the wallet box was never ticked.
        assertEquals("1", pay.getStringExtra("orderpaytypeid"));
        assertEquals(String.valueOf(o.id), pay.getStringExtra("ordermainid"));
        assertEquals("300.00", pay.getStringExtra("orderamount"));
    }

    @Test
    public void prepaidUnknownNumberAndRefusedOrderLeaveTheFormUsable() throws Exception {
        PrepaidRechargeActivity a = Robolectric.buildActivity(PrepaidRechargeActivity.class).setup().get();
        // no operator for the number: the Loading dialog closes with a message
        type(a, R.id.rechargemobile_no, "9000012345");
        // The toast appears only after the lookup fails, and the Loading dialog must be closed by
        // then.
        TestServer.toast("Something went wrong");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        type(a, R.id.rechargemobile_no, "7000012345");
        TestServer.waitFor(() -> "Jio".equals(selected(a, R.id.operator)));
        // the "Operator" placeholder has no plans to browse
        ((Spinner) a.findViewById(R.id.operator)).setSelection(0);
        // Idling lets the spinner's selection listener run before the plans button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.plan_mobile).performClick();
        TestServer.toast("Please select operator");
        ((Spinner) a.findViewById(R.id.operator)).setSelection(14);

        // a refused order shows a message and the form can pay again
        type(a, R.id.recharge_amount, "00");
        // "00" is sent as the amount and refused by the order call, which leaves the form open and
        // starts no payment page.
        a.findViewById(R.id.pay_recharge).performClick();
        TestServer.toast("Something went wrong");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        type(a, R.id.recharge_amount, "200");
        promo(a, R.id.coupon, R.id.apply_mobile, R.id.promo_msg, "PREPAID10");
        // After clearing, the order must carry an empty offercode, even though the code had
        // already passed.
        a.findViewById(R.id.clear_promo2).performClick();
        a.findViewById(R.id.pay_recharge).performClick();
        assertEquals(WebviewPaymentActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals("", store.orders.get(0).details.getString("offercode"));
    }

    @Test
    public void postpaidFollowsFailuresAmountAndOperatorChanges() throws Exception {
        PostPaidRechargeActivity a = Robolectric.buildActivity(PostPaidRechargeActivity.class).setup().get();
        // a failed lookup closes the Loading dialog with a message; typing the number again retries
        store.down.add("operatorcircle/getopretorcircl");
        // The failed lookup closes the dialog, and typing the same number again sends the lookup a
        // second time.
        type(a, R.id.postpaid_rechage_mobile, "9333312345");
        TestServer.toast("Something went wrong");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        store.down.clear();
        type(a, R.id.postpaid_rechage_mobile, "9333312345");
        TestServer.waitFor(() -> "TATA DOCOMO CDMA".equals(selected(a, R.id.operator_post)));

        // the wallet split follows the amount; clearing it unticks and locks the box
        CheckBox wallet = a.findViewById(R.id.post_rechargewallet_checkbox);
        type(a, R.id.recharge_amount_postpaid, "100");
        wallet.performClick();
        // With a wallet of 1000, ticking the box for 100 leaves 900.
        assertEquals("Remaining Balance : ₹900.0", text(a, R.id.post_wallet_remaining_balance_text_view));
        type(a, R.id.recharge_amount_postpaid, "");
        assertFalse(wallet.isEnabled() || wallet.isChecked());
        type(a, R.id.recharge_amount_postpaid, "100");
        wallet.performClick();
        // The box stays ticked as the amount changes, and 1300 uses up the whole wallet.
        type(a, R.id.recharge_amount_postpaid, "1300");
        assertEquals("Remaining Balance : ₹0", text(a, R.id.post_wallet_remaining_balance_text_view));

        // a cleared promo, another operator, and an order that fails once and is sent again
        promo(a, R.id.coupon_postpaid, R.id.apply_mobile_postpaid, R.id.promo_msg_postpaid, "BILLS5");
        a.findViewById(R.id.clear_promo2_postpaid).performClick();
        ((Spinner) a.findViewById(R.id.operator_post)).setSelection(1);
        // The first pay attempt fails while this endpoint is down, and the second must still go
        // through.
        store.down.add("order/createprepostdth");
        // Clearing old toasts makes sure the "Something went wrong" that is found comes from this
        // click and not from the earlier lookup failure.
        ShadowToast.reset();
        a.findViewById(R.id.pay_recharge_postpaid).performClick();
        TestServer.toast("Something went wrong");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        store.down.clear();
        a.findViewById(R.id.pay_recharge_postpaid).performClick();
        Intent pay = next(a);
        // Pay type "3" because 1300 is more than the wallet, and the order carries the operator
        // picked by hand rather than the one from the lookup.
        assertEquals("3", pay.getStringExtra("orderpaytypeid"));
        assertEquals("AIRTEL", selected(a, R.id.operator_post));
        assertEquals("APOS", store.orders.get(0).details.getString("operatorcode"));
        assertEquals("", store.orders.get(0).details.getString("offercode"));
    }

    @Test
    public void planTabsCloseLoadingWhenLeftOrWhenThePlansFail() throws Exception {
        PrepaidRechargeActivity a = prepaidFor("7000012345");
        a.findViewById(R.id.plan_mobile).performClick();
        Intent plans = next(a);
        // left before the plans come: no tab's Loading dialog outlives the screen
        ActivityController<PlanActivity> left = Robolectric.buildActivity(PlanActivity.class, plans).setup();
        ((ViewPager) left.get().findViewById(R.id.plan_pager)).setCurrentItem(4, false);
        // The screen is destroyed while tab 4's plan request is pending, and none of the dialogs
        // shown may still be up afterwards.
        left.pause().stop().destroy();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        // plans server down: each tab closes its Loading dialog with a message
        store.down.add("offer/mobileofferplan");
        // The plans screen is built again from the same intent, now with the plans endpoint down.
        PlanActivity p = Robolectric.buildActivity(PlanActivity.class, plans).setup().get();
        ViewPager pager = p.findViewById(R.id.plan_pager);
        for (int i = 0; i < 8; i++) {
            pager.setCurrentItem(i, false);
            // Each tab visited must close its own Loading dialog after the failure before the next
            // tab is opened.
            TestServer.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        }
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }

    /** The view of the pager's page i (the three "full talktime"-shaped tabs share one layout). */
    private static View page(ViewPager pager, int i) {
        // Casts the adapter's item for position i to a support Fragment and returns its view,
        // which holds that page's list.
        return ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
    }
}
