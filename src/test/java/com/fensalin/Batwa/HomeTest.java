/*
 * Drives the signed-in home screen against the stub server and checks what it shows and where it
 * leads. setUp starts the server and signs in before each test, and home() builds the activity and
 * waits for the wallet balance, so every test begins on a loaded screen. The tests check the
 * payment tiles, the balance reload on resume, and the special-offers page. Some tests change the
 * server's data directly through the Store to control what the app fetches next.
 */
package com.fensalin.Batwa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensalin.Batwa.Utils.SharedPrefSave;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The stub server's data for this test, edited in place so the app's next request sees the
     * change, as with the wallet and the promos below.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = TestServer.start();
        TestServer.signIn(store);
    }

    /**
     * Waits until the wallet balance text is non-empty, meaning the balance reply has been
     * applied, so callers never assert against a half-loaded screen.
     */
    private static HomeScreenActivity home() throws InterruptedException {
        HomeScreenActivity h = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        TextView balance = h.findViewById(R.id.wallet_balance_text_view);
        TestServer.waitFor(() -> balance.getText().length() > 0);
        return h;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void tilesOpenTheirScreensOrSayComingSoon() throws Exception {
        HomeScreenActivity h = home();
        RecyclerView tiles = h.findViewById(R.id.payment_list);
        // Ten tiles in all: the first six open a screen, in the order of the screens array, and
        // the last four only show a toast.
        assertEquals(10, tiles.getAdapter().getItemCount());
        Class<?>[] screens = {FeesRechargeActivity.class, PrepaidRechargeActivity.class, PostPaidRechargeActivity.class,
                DthRechargeActivity.class, BroadBAndActivity.class, LandLineRechargeActivity.class};
        String[] names = {"Fees", "Prepaid", "Postpaid", "DTH", "Broadband", "Landline", "Electricity", "Gas", "Data Card", "Water"};
        for (int i = 0; i < 10; i++) {
            // Scrolling and then idling the main looper lays out and binds row i; without that,
            // findViewHolderForAdapterPosition returns null for a row that is off screen.
            tiles.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View tile = tiles.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(names[i], text(tile, R.id.payment_txt));
            tile.performClick();
            Intent started = shadowOf(h).getNextStartedActivity();
            // Indexes 0 to 5 line up with the screens array; for indexes 6 to 9 nothing is
            // started, so getNextStartedActivity returns null.
            if (i < 6) {
                assertEquals(names[i], screens[i].getName(), started.getComponent().getClassName());
            } else {
                assertNull(started);
                // the last tile's toast spells it "Coming Soon"
                assertEquals(i < 9 ? "Coming soon" : "Coming Soon", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void comingBackHomeReloadsTheBalanceAndTheHeader() throws Exception {
        // The controller is kept so that the same activity can be paused and resumed below.
        ActivityController<HomeScreenActivity> c = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        TextView balance = c.get().findViewById(R.id.wallet_balance_text_view);
        TextView header = c.get().findViewById(R.id.user_profile_walet_balance_text);
        TestServer.waitFor(() -> balance.getText().length() > 0 && header.getText().length() > 0);
        // as the payment page leaves it after a payment of 149
        store.users.get("9876543210").wallet = 851;
        // The test expects onResume to fetch the balance again, so both views pick up the 851 that
        // was written straight into the store.
        c.pause().resume();
        TestServer.waitFor(() -> balance.getText().toString().equals("Wallet Balance: ₹851.00") && header.getText().toString().equals("₹851.00"));
        // The reloaded balance is also saved to the prefs as a two-decimal string, "851.00",
        // without the currency sign.
        assertEquals("851.00", SharedPrefSave.getInstance(c.get()).getString("wallet_Balance"));
    }

    @Test
    @Config(qualifiers = "h800dp") // all four rows on screen below the profile header
    public void offersListCodesAndAPrepaidOfferFillsThePrepaidScreen() throws Exception {
        // the rows' images come from the app's fixed outside host: their downloads are not run here
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // Waiting inside home() means the profile and balance replies have already landed before
        // the menu is opened.
        HomeScreenActivity h = home();
        shadowOf(h).clickMenuItem(R.id.nav_special_offers);
        ListView list = h.findViewById(R.id.list);
        // getChildCount counts only rows that are laid out, so reaching 4 depends on the tall
        // screen set by the qualifier.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 4);

        String validity = " Validity: 2099-12-31 23:59:59";
        String[][] rows = {{"PREPAID10", "Type: Prepaid" + validity}, {"BILLS5", "Type: Postpaid, DTH, Broadband, Landline" + validity},
                {"FEES2", "Type: Fee" + validity}, {"WALLET5", "Type: Wallet" + validity}};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], text(list.getChildAt(i), R.id.offer_list_row_title));
            assertEquals(rows[i][1], text(list.getChildAt(i), R.id.offer_details));
        }

        // a comma list asks for the service first
        list.performItemClick(list.getChildAt(1), 1, 1);
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog lists the services in the order of the offer's comma list, so item 1 is DTH
        // and the DTH screen opens with the code as its promo_code extra.
        shadowOf(choose).clickOnItem(1);
        Intent dth = shadowOf(h).getNextStartedActivity();
        assertEquals(DthRechargeActivity.class.getName(), dth.getComponent().getClassName());
        assertEquals("BILLS5", dth.getStringExtra("promo_code"));

        // An offer for a single service skips the chooser and opens that service's screen
        // directly.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent prepaid = shadowOf(h).getNextStartedActivity();
        assertEquals(PrepaidRechargeActivity.class.getName(), prepaid.getComponent().getClassName());
        // The prepaid screen is built from the started intent, so its promo_code extra is what
        // fills the coupon field.
        Activity p = Robolectric.buildActivity(PrepaidRechargeActivity.class, prepaid).setup().get();
        assertEquals("PREPAID10", ((EditText) p.findViewById(R.id.coupon)).getText().toString());
        ((EditText) p.findViewById(R.id.recharge_amount)).setText("100");
        p.findViewById(R.id.apply_mobile).performClick();
        // The promo message stays empty until the server's reply arrives; a 100 recharge with
        // PREPAID10 is expected to give a cashback of 10.00.
        TestServer.waitFor(() -> text(p.getWindow().getDecorView(), R.id.promo_msg).length() > 0);
        assertTrue(text(p.getWindow().getDecorView(), R.id.promo_msg).startsWith("Success!\nCashback of Rs.10.00"));
    }

    @Test
    public void anOfferOnlyForUnlabelledServicesShowsItsValidity() throws Exception {
        // The executor drops every task, so the row image downloads never start.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        JSONArray promos = store.seed.getJSONArray("promos");
        // Categories 4 and 5 get no "Type:" label on the row, so the details begin straight with
        // the validity.
        promos.put(new JSONObject().put("offercode", "POWER5").put("offer_image", "power5.png")
                .put("categoryid", "4,5").put("offerexpire_datetime", "2099-12-31 23:59:59"));
        try {
            HomeScreenActivity h = home();
            shadowOf(h).clickMenuItem(R.id.nav_special_offers);
            ListView list = h.findViewById(R.id.list);
            // The adapter's count is used here rather than the child count, because at the default
            // screen height the fifth row may not be laid out.
            TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
            // getView(4, null, list) builds the fifth row fresh, whether or not it is on screen.
            assertEquals("Validity: 2099-12-31 23:59:59", text(list.getAdapter().getView(4, null, list), R.id.offer_details));
        } finally {
            // Removes the promo added above, even when an assertion fails, so the seed holds only
            // its own offers again.
            promos.remove(promos.length() - 1);
        }
    }
}
