package com.fensalin.Batwa;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fensalin.Batwa.Utils.SharedPrefSave;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.Store;

import static com.fensalin.Batwa.TestServer.next;
import static com.fensalin.Batwa.TestServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DthRechargeTest {

    private Store store;

    @Before
    public void setUp() throws Exception {
        store = TestServer.start();
        TestServer.signIn(store);
    }

    /** Lets frames run, so spinners and lists lay out and report their selection. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens the DTH screen and types a subscriber id, waiting until the lookup enables Plans. */
    private DthRechargeActivity lookUp(String subscriber) throws InterruptedException {
        DthRechargeActivity a = Robolectric.buildActivity(DthRechargeActivity.class).setup().get();
        type(a, R.id.subscriber_auto_complete_text_view_dth, subscriber);
        View plans = a.findViewById(R.id.plan_mobile_dth);
        TestServer.waitFor(plans::isEnabled);
        settle();
        return a;
    }

    @Test
    public void dthRechargeWithPromoAndWalletSplitCreatesOrderAndOpensPayment() throws Exception {
        DthRechargeActivity a = lookUp("1012345678");
        assertEquals("TATASKY DTH", ((Spinner) a.findViewById(R.id.dthoperator)).getSelectedItem());
        assertEquals("Mumbai", ((Spinner) a.findViewById(R.id.dthcircle)).getSelectedItem());
        assertEquals("₹1000.00", ((TextView) a.findViewById(R.id.dth_wallet_balance_text_view)).getText().toString());

        type(a, R.id.recharge_amount_dth, "1200");
        type(a, R.id.coupon_dth, "BILLS5");
        a.findViewById(R.id.apply_mobile_dth).performClick();
        TextView promo = a.findViewById(R.id.promo_msg_dth);
        TestServer.waitFor(() -> promo.getText().length() > 0);
        assertEquals("Success!\nCashback of Rs.60.00 will be credited to your wallet within 24 hours.", promo.getText().toString());

        a.findViewById(R.id.rechargewallet_checkbox).performClick();
        TextView remaining = a.findViewById(R.id.dth_wallet_remaining_balance_text_view);
        assertEquals(View.VISIBLE, remaining.getVisibility());
        assertEquals("Remaining Balance : ₹0", remaining.getText().toString());

        a.findViewById(R.id.pay_recharge_dth).performClick();
        Intent pay = next(a);
        assertEquals(WebviewPaymentActivity.class.getName(), pay.getComponent().getClassName());
        Store.Order o = store.order(pay.getStringExtra("ordermainid"));
        assertEquals(3, o.type);
        assertEquals(1200, o.amount, 0);
        assertEquals("1012345678", o.details.getString("refdatadetails"));
        assertEquals("TS", o.details.getString("operatorcode"));
        assertEquals("1", o.details.getString("isoffer"));
        assertEquals("BILLS5", o.details.getString("offercode"));
        assertEquals("3", pay.getStringExtra("orderpaytypeid"));
        assertEquals("1200.00", pay.getStringExtra("orderamount"));
        assertEquals(SharedPrefSave.getInstance(a).getString("message"), pay.getStringExtra("sessid"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void planPickedReturnsToRechargeScreenWithItsAmount() throws Exception {
        DthRechargeActivity a = lookUp("0123456789");
        a.findViewById(R.id.plan_mobile_dth).performClick();
        Intent plansIntent = next(a);
        assertEquals(PlanDthActivity.class.getName(), plansIntent.getComponent().getClassName());
        assertEquals(97, plansIntent.getIntExtra("operatorNumber", 0));

        PlanDthActivity p = Robolectric.buildActivity(PlanDthActivity.class, plansIntent).setup().get();
        RecyclerView list = p.findViewById(R.id.plan_dh_list);
        TestServer.waitFor(() -> list.getAdapter() != null);
        settle();
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(1);
        assertEquals("Sports plus, 230 channels", ((TextView) row.findViewById(R.id.details_id)).getText().toString());
        assertEquals("30 days", ((TextView) row.findViewById(R.id.talktime_id)).getText().toString());

        row.findViewById(R.id.amount_layout).performClick();
        assertTrue(p.isFinishing());
        assertNull(shadowOf(p).getNextStartedActivity());
        assertEquals("480", ((EditText) a.findViewById(R.id.recharge_amount_dth)).getText().toString());
        assertTrue(a.findViewById(R.id.rechargewallet_checkbox).isEnabled());
    }

    @Test
    public void emptyFieldsShowTheirErrors() throws Exception {
        DthRechargeActivity a = Robolectric.buildActivity(DthRechargeActivity.class).setup().get();
        TextInputLayout subscriber = a.findViewById(R.id.subscriberEditTxtInputLayout);
        TextInputLayout amount = a.findViewById(R.id.amountEditTxtInputLayout_dth);
        a.findViewById(R.id.pay_recharge_dth).performClick();
        assertEquals("Please enter your Subscriber Id .", subscriber.getError());

        type(a, R.id.subscriber_auto_complete_text_view_dth, "4012345678");
        assertNull(subscriber.getError());
        a.findViewById(R.id.pay_recharge_dth).performClick();
        assertEquals("Please enter Amount", amount.getError());

        a.findViewById(R.id.apply_mobile_dth).performClick();
        assertEquals("Enter amount and promocode", ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(store.orders.isEmpty());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
