/*
 * Robolectric tests for the wallet screens against the StubServer: adding money with and without a
 * promo, the payment page's debit and gateway outcomes, the paged transaction history and
 * passbook, and the order details screen. Each test starts from the store reset by
 * TestServer.start and seeds orders, users or movements straight into it. It signs a user in by
 * writing the session into the app's preferences and opens HomeScreenActivity on a menu page. It
 * then waits on the looper for every server reply before asserting on views or on what the store
 * recorded.
 */
package com.fensalin.Batwa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fensalin.Batwa.Utils.SharedPrefSave;
import com.fensalin.Batwa.Utils.Urls;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

import stubserver.Gateway;
import stubserver.Store;

import static com.fensalin.Batwa.TestServer.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * The live store returned by TestServer.start: tests seed data into it and read back what the
     * screens made the server record.
     */
    private Store store;
    private Store.User demo;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so each one starts from the reset store; demo is looked up
        // afterwards, from the store as it stands after that reset.
        store = TestServer.start();
        demo = store.users.get("9876543210");
    }

    private String signIn(Store.User u) {
        // Unlike TestServer.signIn, this writes only the session and leaves the balance preference
        // as it was.
        String sessid = store.login(u);
        SharedPrefSave.getInstance(RuntimeEnvironment.getApplication()).setString("message", sessid);
        return sessid;
    }

    /** The home screen of the signed-in user, on the page the menu item opens. */
    private HomeScreenActivity home(Store.User u, int menuItem) {
        signIn(u);
        // setup() takes the activity through create, start and resume; the menu item then switches
        // the content using only its id, as the navigation menu would.
        HomeScreenActivity h = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        h.onOptionsItemSelected(new RoboMenuItem(menuItem));
        return h;
    }

    private static void click(Activity a, int id) {
        // performClick runs the listener at once, but the reply to any request it sends still has
        // to be waited for.
        a.findViewById(id).performClick();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Waits until the list holds the count of rows, and lays them out. */
    private static RecyclerView rows(Activity a, int listId, int count) throws InterruptedException {
        RecyclerView list = a.findViewById(listId);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // The explicit measure and layout make the list bind its rows now; 4000 pixels is tall
        // enough that the history test's twelfth row is also a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** Makes the page's view anew, as coming back to it from the back stack does. */
    private static void remakeView(HomeScreenActivity h) {
        Fragment page = h.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Each commitNow applies its step at once. Detaching drops the page's view and attaching
        // makes the same fragment build a new one.
        h.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        h.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
    }

    private Store.Order order(int type, double amount, String status) throws Exception {
        // The store keeps this object, so setting the status here changes what the server reports
        // for the order.
        Store.Order o = store.addOrder(demo, type, amount, new JSONObject());
        o.status = status;
        return o;
    }

    /** The add-money page with ₹500 and the code applied, once the server has answered. */
    private HomeScreenActivity addMoney500With(String code) throws InterruptedException {
        HomeScreenActivity h = home(demo, R.id.nav_add_money);
        click(h, R.id.bank_add_money);
        click(h, R.id.btn_add_500);
        ((EditText) h.findViewById(R.id.coupon_addm)).setText(code);
        click(h, R.id.apply_mobile_addm);
        // The promo message is filled from the server's reply, so its first text shows that the
        // apply request has been answered.
        TestServer.waitFor(() -> text(h.getWindow().getDecorView(), R.id.promo_msg_addm).length() > 0);
        return h;
    }

    @Test
    public void addMoneyWithWalletPromoCreatesTheOrderAndOpensItsPaymentPage() throws Exception {
        HomeScreenActivity h = addMoney500With("WALLET5");
        // ₹25.00 cashback on ₹500, which the order's details then record as isoffer "1" together
        // with the code.
        assertEquals("Success!\nCashback of Rs.25.00 will be credited to your wallet within 24 hours.",
                text(h.getWindow().getDecorView(), R.id.promo_msg_addm));

        click(h, R.id.send_money_to_bank_button);
        Intent pay = next(h);
        // The newest order is the last entry in the store's list.
        Store.Order o = store.orders.get(store.orders.size() - 1);
        // Type 12 is the top-up order; the passbook test shows that type as "Wallet Topup".
        assertEquals(12, o.type);
        assertEquals(500, o.amount, 0.001);
        assertEquals("1", o.details.getString("isoffer"));
        assertEquals("WALLET5", o.details.getString("offercode"));
        assertEquals(WebviewPaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(String.valueOf(o.id), pay.getStringExtra("ordermainid"));
        assertEquals("500.00", pay.getStringExtra("orderamount"));
        // Pay type "1" sends the top-up through the gateway, while the payment test uses "2" to
        // pay from the wallet.
        assertEquals("1", pay.getStringExtra("orderpaytypeid"));
    }

    @Test
    public void addMoneyRefusesAnEmptyOrTooLargeAmountAndAPromoOfAnotherService() throws Exception {
        HomeScreenActivity h = home(demo, R.id.nav_add_money);
        click(h, R.id.bank_add_money);
        ((EditText) h.findViewById(R.id.coupon_addm)).setText("PREPAID10");
        click(h, R.id.apply_mobile_addm);
        // This is asserted without waiting, so the refusal comes from the screen's own check
        // before any request.
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast());

        ((EditText) h.findViewById(R.id.enter_amount_from_bank)).setText("12345678901");
        click(h, R.id.send_money_to_bank_button);
        assertEquals("Maximum limit to add money is ₹10,000",
                ((TextInputLayout) h.findViewById(R.id.enter_amount_from_bank_layout)).getError().toString());

        // The 500 button replaces the too-large amount, so the apply and send that follow reach
        // the server.
        click(h, R.id.btn_add_500);
        click(h, R.id.apply_mobile_addm);
        TestServer.waitFor(() -> text(h.getWindow().getDecorView(), R.id.promo_msg_addm).length() > 0);
        assertEquals("Invalid Promo code", text(h.getWindow().getDecorView(), R.id.promo_msg_addm));

        click(h, R.id.send_money_to_bank_button);
        // This only waits for the payment screen to start; the order is then read from the store.
        next(h);
        Store.Order o = store.orders.get(store.orders.size() - 1);
        // A refused code leaves the order without an offer: isoffer "0" and an empty offercode.
        assertEquals("0", o.details.getString("isoffer"));
        assertEquals("", o.details.getString("offercode"));
    }

    @Test
    public void addMoneyClearDropsTheAcceptedPromo() throws Exception {
        HomeScreenActivity h = addMoney500With("WALLET5");
        assertTrue(text(h.getWindow().getDecorView(), R.id.promo_msg_addm).startsWith("Success!"));
        // Clearing needs no wait before the send, and the order is then recorded without the
        // accepted code.
        click(h, R.id.clear_promo2_addm);

        click(h, R.id.send_money_to_bank_button);
        next(h);
        Store.Order o = store.orders.get(store.orders.size() - 1);
        assertEquals("0", o.details.getString("isoffer"));
        assertEquals("", o.details.getString("offercode"));
    }

    /** Opens the payment screen for the order and fetches the page its WebView loads. */
    private String payPage(String sessid, String payType, Store.Order o) throws Exception {
        // The same extras the add-money screen passed in the first test, with the amount formatted
        // by Store.money to two decimals, as in "500.00".
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebviewPaymentActivity.class)
                .putExtra("sessid", sessid).putExtra("orderpaytypeid", payType)
                .putExtra("ordermainid", String.valueOf(o.id)).putExtra("orderamount", Store.money(o.amount));
        WebviewPaymentActivity a = Robolectric.buildActivity(WebviewPaymentActivity.class, i).setup().get();
        // Robolectric's WebView does not fetch pages, so the test opens the loaded URL itself;
        // each call is a new request to the server.
        String url = shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadedUrl();
        // The URL must begin with the pay-type endpoint, then the session and the pay type in that
        // order; the rest of the query is not checked.
        assertTrue(url, url.startsWith(Urls.order_pay_type + "?sessid=" + sessid + "&orderpaytypeid=" + payType));
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter makes the whole response body a single token.
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void paymentPageDebitsTheWalletOnceAndTheGatewayPaysNothingUnlessSetPaid() throws Exception {
        String sessid = signIn(demo);
        Store.Order recharge = order(1, 50, "Pending");
        // Pay type "2" debits the wallet, so 1000 − 50 leaves 950, and the order becomes
        // Successfull.
        assertTrue(payPage(sessid, "2", recharge).contains("Payment successful"));
        // Loading the page again for the same order only reports it as done, so the balance and
        // the single movement stay as they were.
        assertTrue(payPage(sessid, "2", recharge).contains("is Successfull"));
        assertEquals("Successfull", recharge.status);
        assertEquals(950, demo.wallet, 0.001);
        assertEquals(1, store.movements.size());

        Store.Order topUp = order(12, 500, "Pending");
        // Pay type "1" goes through the gateway, which has not marked this order paid, so the
        // order and the wallet are unchanged.
        assertTrue(payPage(sessid, "1", topUp).contains("has not confirmed the payment"));
        assertEquals("Pending", topUp.status);
        assertEquals(950, demo.wallet, 0.001);

        Gateway.setPaid(topUp);
        // After Gateway.setPaid, the same page credits the top-up: 950 + 500 = 1450.
        assertTrue(payPage(sessid, "1", topUp).contains("Payment successful"));
        assertEquals("Successfull", topUp.status);
        assertEquals(1450, demo.wallet, 0.001);
    }

    @Test
    public void transactionHistoryListsOrdersNewestFirstTenAtATime() throws Exception {
        for (int i = 1; i <= 12; i++) {
            // Amounts run from 10 to 120; as the assertions show, the store numbers these orders
            // 1001 to 1012.
            order(1, 10 * i, "Successfull");
        }
        HomeScreenActivity h = home(demo, R.id.nav_transaction_history);
        RecyclerView list = rows(h, R.id.notification_list_trans, 10);
        View first = list.getChildAt(0);
        // Newest first, so the first row is the twelfth order, 1012 for ₹120.00; the amount text
        // starts with a space.
        assertEquals("Order ID: 1012", text(first, R.id.orederid_ebook_trans));
        assertEquals(" ₹120.00", text(first, R.id.ammount_ebook_trans));
        assertEquals("Prepaid Recharge", text(first, R.id.order_type_ebook_trans));
        first.findViewById(R.id.need_help_trans).performClick();
        assertEquals(NeedHelpActivity.class.getName(), next(h).getComponent().getClassName());

        click(h, R.id.viewmore_button_trans);
        // View more fetches the remaining two, ending with the oldest, 1001, and hides the button
        // because nothing is left.
        list = rows(h, R.id.notification_list_trans, 12);
        assertEquals("Order ID: 1001", text(list.getChildAt(11), R.id.orederid_ebook_trans));
        assertEquals(View.GONE, h.findViewById(R.id.viewmore_button_trans).getVisibility());
        // A remade view starts again from the first ten, and view more must still work afterwards.
        remakeView(h);
        rows(h, R.id.notification_list_trans, 10);
        click(h, R.id.viewmore_button_trans);
        rows(h, R.id.notification_list_trans, 12);

        Store.User ten = store.addUser("Ten", "9000000005", "ten@example.com", "pw");
        for (int i = 1; i <= 10; i++) {
            store.addOrder(ten, 1, i, new JSONObject());
        }
        HomeScreenActivity tenRows = home(ten, R.id.nav_transaction_history);
        rows(tenRows, R.id.notification_list_trans, 10);
        click(tenRows, R.id.viewmore_button_trans);
        // Exactly ten orders fill the first page, so the button stays until its second request
        // comes back empty; hence the wait for it to go.
        TestServer.waitFor(() -> tenRows.findViewById(R.id.viewmore_button_trans).getVisibility() == View.GONE);

        Store.User nine = store.addUser("Nine", "9000000004", "nine@example.com", "pw");
        for (int i = 1; i <= 9; i++) {
            store.addOrder(nine, 1, i, new JSONObject());
        }
        HomeScreenActivity nineRows = home(nine, R.id.nav_transaction_history);
        rows(nineRows, R.id.notification_list_trans, 9);
        // Nine orders don't fill a page, so the button is already gone once the rows are in, and
        // no further wait is needed.
        assertEquals(View.GONE, nineRows.findViewById(R.id.viewmore_button_trans).getVisibility());

        HomeScreenActivity none = home(store.addUser("New", "9000000003", "new@example.com", "pw"), R.id.nav_transaction_history);
        View noRecords = none.findViewById(R.id.recordtext_trans);
        // A user with no orders gets the no-records text instead of rows, once the reply arrives.
        TestServer.waitFor(() -> noRecords.getVisibility() == View.VISIBLE);
    }

    @Test
    public void passbookListsWalletMovementsWithWithdrawOrDeposit() throws Exception {
        for (int i = 1; i <= 11; i++) {
            // For odd i, a type-1 order is recorded as a withdrawal; for even i, a type-12 order
            // is recorded as a deposit, each for i rupees.
            store.move(demo, order(i % 2 == 0 ? 12 : 1, i, "Successfull"), i, i % 2 == 0);
        }
        HomeScreenActivity h = home(demo, R.id.nav_passbook);
        RecyclerView list = rows(h, R.id.notification_list, 10);
        // Newest first: row 0 is i = 11, a withdrawal, and row 1 is i = 10, a ₹10.00 top-up
        // deposit.
        assertEquals("Order ID: 1011", text(list.getChildAt(0), R.id.orederid_ebook));
        assertEquals("Withdraw", text(list.getChildAt(0), R.id.withdraw_status));
        assertEquals("Deposit", text(list.getChildAt(1), R.id.withdraw_status));
        assertEquals("Wallet Topup", text(list.getChildAt(1), R.id.order_type_ebook));
        assertEquals(" ₹10.00", text(list.getChildAt(1), R.id.ammount_ebook));

        click(h, R.id.viewmore_button);
        list = rows(h, R.id.notification_list, 11);
        // The second page adds the oldest movement, i = 1 with order 1001, as the eleventh row.
        assertEquals("Order ID: 1001", text(list.getChildAt(10), R.id.orederid_ebook));
        remakeView(h);
        rows(h, R.id.notification_list, 10);
        click(h, R.id.viewmore_button);
        rows(h, R.id.notification_list, 11);

        Store.User ten = store.addUser("Ten", "9000000005", "ten@example.com", "pw");
        for (int i = 1; i <= 10; i++) {
            store.move(ten, store.addOrder(ten, 12, i, new JSONObject()), i, true);
        }
        HomeScreenActivity tenRows = home(ten, R.id.nav_passbook);
        rows(tenRows, R.id.notification_list, 10);
        click(tenRows, R.id.viewmore_button);
        // As in the history, ten movements fill the page, so the button goes only after the next
        // request finds no more.
        TestServer.waitFor(() -> tenRows.findViewById(R.id.viewmore_button).getVisibility() == View.GONE);

        HomeScreenActivity none = home(store.addUser("New", "9000000003", "new@example.com", "pw"), R.id.nav_passbook);
        View noRecords = none.findViewById(R.id.recordtext);
        TestServer.waitFor(() -> noRecords.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRowOpensItsOrderDetailsWithInvoiceAndLogoGoesHome() throws Exception {
        // This older failed order gives the list two rows, and the newer top-up becomes row 0.
        order(1, 20, "Failed");
        Store.Order topUp = store.addOrder(demo, 12, 500, new JSONObject().put("isoffer", "1").put("offercode", "WALLET5"));
        topUp.status = "Successfull";
        HomeScreenActivity h = home(demo, R.id.nav_transaction_history);
        SharedPrefSave prefs = SharedPrefSave.getInstance(h);
        // Waits until the home screen has stored the user's email before a row is opened.
        TestServer.waitFor(() -> prefs.getString("UserEmail").length() > 0);
        rows(h, R.id.notification_list_trans, 2).getChildAt(0).findViewById(R.id.card_e_book_trans).performClick();
        // Tapping the card starts the details screen with the order id in the orderid extra.
        Intent details = next(h);
        assertEquals(String.valueOf(topUp.id), details.getStringExtra("orderid"));

        // Built from the same intent the list sent, so the details screen asks for the same order.
        OrderHistory o = Robolectric.buildActivity(OrderHistory.class, details).setup().get();
        View v = o.getWindow().getDecorView();
        TestServer.waitFor(() -> text(v, R.id.order_number).length() > 0);
        assertEquals(String.valueOf(topUp.id), text(v, R.id.order_number));
        assertEquals("₹500.00", text(v, R.id.amount_order));
        assertEquals("Successfull", text(v, R.id.order_status));
        // A Successfull status is shown on the grrencard colour.
        assertEquals(o.getResources().getColor(R.color.grrencard), ((ColorDrawable) v.findViewById(R.id.order_status).getBackground()).getColor());
        assertEquals(topUp.datetime, text(v, R.id.date_order_history));
        // The cashback line is built from the order's details and amount: WALLET5 on ₹500 gives
        // ₹25.00, as on the add-money page.
        assertEquals("Promo code WALLET5 applied: cashback of ₹25.00", text(v, R.id.promo_discount_msg));
        assertEquals(Color.parseColor("#2b6604"), ((TextView) v.findViewById(R.id.promo_discount_msg)).getCurrentTextColor());
        assertEquals("Demo User", text(v, R.id.invoice_name));
        assertEquals("9876543210", text(v, R.id.invoice_mobile));
        assertEquals("demo@example.com", text(v, R.id.invoice_email));

        click(o, R.id.logo_batwa_click);
        assertEquals(HomeScreenActivity.class.getName(), next(o).getComponent().getClassName());
        // The logo opens the home screen and also finishes the details screen.
        assertTrue(o.isFinishing());

        // Adds the order-info path to store.down, after which a new details screen is expected to
        // toast the failure.
        store.down.add("wallet/orderallinfo");
        Robolectric.buildActivity(OrderHistory.class, details).setup();
        TestServer.toast("Something went wrong");
        // After the failure, the latest dialog must not be left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
