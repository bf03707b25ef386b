/*
 * Drives the send-money screens end to end under Robolectric against the Store that
 * TestServer.start returns. Each test opens the home screen on its send-money page, clicks through
 * to the wallet-to-wallet, quick-transfer, bank-transfer or saved-recipient screens, follows each
 * started intent with next and opens the screen it names. It then checks both the UI and the
 * Store's orders, wallets and recipients. setUp seeds a session token and a 1000.00 balance before
 * any screen is built, because the screens read them from SharedPrefSave. Failures are forced by
 * adding request paths to store.down, and the tests clear it again before continuing on the
 * working path.
 */
package com.fensalin.Batwa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fensalin.Batwa.CustomViews.CustomDialog;
import com.fensalin.Batwa.Utils.PayUPaymentActivity;
import com.fensalin.Batwa.Utils.SharedPrefSave;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import stubserver.Gateway;
import stubserver.Sms;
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
public class SendMoneyTest {

    /**
     * The server state the screens talk to; tests read its orders, recipients and wallets to check
     * what the screens actually sent.
     */
    private Store store;
    /**
     * demo owns the session set up in setUp and pays every transfer; friend is a second, verified
     * user who receives the wallet transfers.
     */
    private Store.User demo, friend;
    /**
     * The app's shared preferences; "message" holds the token from store.login, and overwriting it
     * with a value the store never issued is how the tests expire the session.
     */
    private SharedPrefSave prefs;

    @Before
    public void setUp() throws Exception {
        store = TestServer.start();
        demo = store.users.get("9876543210");
        friend = store.addUser("Friend", "9000000001", "friend@example.com", "pw");
        friend.verified = true;
        prefs = SharedPrefSave.getInstance(RuntimeEnvironment.getApplication());
        // The token, balance and number are stored before any activity is built, so every screen
        // starts signed in as demo with 1000.00 in the wallet.
        prefs.setString("message", store.login(demo));
        prefs.setString("wallet_Balance", "1000.00");
        prefs.setString("UserNumber", "9876543210");
    }

    /** The home screen on its "Send Money" page. */
    private static HomeScreenActivity sendMoney() {
        HomeScreenActivity h = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // Selecting the navigation item directly switches the home screen to its send-money page
        // without opening the drawer.
        h.onOptionsItemSelected(new RoboMenuItem(R.id.nav_send_money));
        return h;
    }

    /**
     * Asserts that the intent targets the expected screen before building it, so a flow that went
     * elsewhere fails at that step rather than later on a missing view; setup drives the activity
     * through create, start and resume.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent i) {
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * String.valueOf turns a missing error into the text "null", so comparing against an expected
     * message fails instead of throwing.
     */
    private static String error(Activity a, int layoutId) {
        return String.valueOf(((TextInputLayout) a.findViewById(layoutId)).getError());
    }

    /** The payment page the payment screen opened by the intent loads. */
    private static String page(Intent pay) throws Exception {
        WebviewPaymentActivity a = open(WebviewPaymentActivity.class, pay);
        // Robolectric's WebView renders nothing, so the URL the shadow last recorded is fetched
        // directly to read the page body.
        String url = shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadedUrl();
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter makes the scanner return the whole body as one token; an empty body
            // would make next throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    /**
     * Waits until the balance text shows the 1000.00 seeded in setUp, so each test starts from a
     * loaded wallet-to-wallet screen.
     */
    private static WalletToWalletTransfer walletTransfer() throws InterruptedException {
        HomeScreenActivity h = sendMoney();
        click(h, R.id.wallet_to_wallet_layout);
        WalletToWalletTransfer w = open(WalletToWalletTransfer.class, next(h));
        TestServer.waitFor(() -> text(w, R.id.wallet_balance_text_view_w2w).equals("Wallet Balance: ₹1000.00"));
        return w;
    }

    /**
     * Waits until the adapter holds exactly count items, then measures and lays the list out at
     * 480 by 2000; without a layout pass the RecyclerView creates no child views and getChildAt
     * returns null.
     */
    private static RecyclerView rows(Activity a, int count) throws InterruptedException {
        RecyclerView list = a.findViewById(R.id.benificery_list);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    @Test
    public void walletTransferAsksTheOtpThenPaysFromTheWalletToTheReceiver() throws Exception {
        WalletToWalletTransfer w = walletTransfer();
        type(w, R.id.enter_number_to_transfer, "9000000001");
        type(w, R.id.enter_ammount_to_transfer, "1500");
        // With 1500 typed against the 1000 balance, ticking the wallet box shows a remaining
        // balance of 0.
        click(w, R.id.wallet_rechargewallet_checkbox);
        assertEquals("Remaining Balance : ₹0", text(w, R.id.wallet_wallet_remaining_balance_text_view));
        // the amount changed after the tick: the send works out the pay type and remain again
        type(w, R.id.enter_ammount_to_transfer, "300");
        click(w, R.id.wallet_money_to_wallet_button);
        // Sending recomputes the remaining balance from the new amount: 1000 − 300 = 700.0.
        assertEquals("Remaining Balance : ₹700.0", text(w, R.id.wallet_wallet_remaining_balance_text_view));
        // The OTP dialog is found as the latest alert dialog once its editTextOtp field exists;
        // the loop then requires that no CustomDialog is still showing.
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editTextOtp) != null);
        AlertDialog otp = ShadowAlertDialog.getLatestAlertDialog();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof CustomDialog && d.isShowing());
        }
        // The order already exists before any OTP is confirmed, with type 10, the typed 300 and
        // the receiver's number under refdatadetails.
        Store.Order o = store.orders.get(0);
        assertEquals(10, o.type);
        assertEquals(300, o.amount, 0.001);
        assertEquals("9000000001", o.details.getString("refdatadetails"));

        // The first code is kept so it can be confirmed after the resend has replaced it.
        String first = Sms.lastOtp("9876543210");
        otp.findViewById(R.id.txt_resend_otp).performClick();
        toast("OTP sent again to 9876543210");
        EditText code = otp.findViewById(R.id.editTextOtp);
        code.setText(first);
        otp.findViewById(R.id.buttonConfirm).performClick();
        // The superseded code still starts the payment screen and travels in the otp extra, but
        // the page reports a wrong OTP and neither the order status nor the wallet changes.
        Intent stale = next(w);
        assertEquals(first, stale.getStringExtra("otp"));
        assertTrue(page(stale).contains("Wrong OTP"));
        assertEquals("Pending", o.status);
        assertEquals(1000, demo.wallet, 0.001);

        // With the latest code the page succeeds and 300 moves from the demo wallet (1000 → 700)
        // to the receiver.
        code.setText(Sms.lastOtp("9876543210"));
        otp.findViewById(R.id.buttonConfirm).performClick();
        Intent pay = next(w);
        assertEquals("2", pay.getStringExtra("orderpaytypeid"));
        assertEquals(String.valueOf(o.id), pay.getStringExtra("ordermainid"));
        assertTrue(page(pay).contains("Payment successful"));
        assertEquals(700, demo.wallet, 0.001);
        assertEquals(300, friend.wallet, 0.001);
    }

    @Test
    public void walletTransferShowsFieldErrorsRefusesAnUnknownNumberAndLogsOutOnExpiredSession() throws Exception {
        WalletToWalletTransfer w = walletTransfer();
        // With both fields empty only the mobile error is checked; once a number is typed, the
        // next send reports the amount.
        click(w, R.id.wallet_money_to_wallet_button);
        assertEquals("Please enter the Mobile.", error(w, R.id.enter_number_to_transfer_layout));
        // No user in the store has this number, which only shows once an amount is filled in too.
        type(w, R.id.enter_number_to_transfer, "9000000009");
        click(w, R.id.wallet_money_to_wallet_button);
        assertEquals("Please enter Amount", error(w, R.id.enter_ammount_to_transfer_layout));

        type(w, R.id.enter_ammount_to_transfer, "300");
        click(w, R.id.wallet_money_to_wallet_button);
        toast("No wallet is registered to this number");
        // An unknown receiver is refused with a toast before any order is created.
        assertTrue(store.orders.isEmpty());

        // With a token the store never issued, sending starts the login screen, empties the saved
        // session and finishes the transfer screen.
        prefs.setString("message", "expired");
        click(w, R.id.wallet_money_to_wallet_button);
        open(LoginActivity.class, next(w));
        assertEquals("", prefs.getString("message"));
        assertTrue(w.isFinishing());
    }

    @Test
    public void quickTransferFromTheSendMoneyPageOpensThePaymentPageWithoutOtp() throws Exception {
        HomeScreenActivity h = sendMoney();
        // failed requests close "Loading" with a message
        store.down.add("eko/ekoifexists");
        store.down.add("wallet/createwallettowallet");
        // With the customer lookup down, the bank transfer button shows the error toast and closes
        // the loading dialog instead of starting a screen.
        click(h, R.id.bank_transfer_money);
        toast("Something went wrong");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
        // The send-money page carries its own wallet-to-wallet fields, so the quick transfer is
        // typed on the home screen itself.
        type(h, R.id.enter_number_to_transfer, "9000000001");
        type(h, R.id.enter_ammount_to_transfer, "250");
        click(h, R.id.wallet_money_to_wallet_button);
        toast("Something went wrong");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        store.down.clear();

        // the wallet box goes off with the amount, and follows a changed amount
        CheckBox box = h.findViewById(R.id.wallet_rechargewallet_checkbox);
        type(h, R.id.enter_ammount_to_transfer, "");
        assertFalse(box.isEnabled());
        type(h, R.id.enter_ammount_to_transfer, "1500");
        // The box is ticked at 1500 and the amount then lowered to 250; the intent still carries
        // pay type 2, as in the OTP flow.
        click(h, R.id.wallet_rechargewallet_checkbox);
        type(h, R.id.enter_ammount_to_transfer, "250");
        click(h, R.id.wallet_money_to_wallet_button);
        Intent pay = next(h);
        // Unlike the wallet-to-wallet screen, this path starts the payment page without an otp
        // extra.
        assertNull(pay.getStringExtra("otp"));
        assertEquals("2", pay.getStringExtra("orderpaytypeid"));
        Store.Order o = store.order(pay.getStringExtra("ordermainid"));
        assertEquals(10, o.type);
        assertEquals(250, o.amount, 0.001);
        assertTrue(page(pay).contains("Payment successful"));
        // 1000 − 250 = 750 stays on the demo wallet and the receiver gets 250.
        assertEquals(750, demo.wallet, 0.001);
        assertEquals(250, friend.wallet, 0.001);
    }

    @Test
    public void firstBankTransferRegistersTheCustomerAddsTheRecipientAndPaysByWalletOrCard() throws Exception {
        HomeScreenActivity h = sendMoney();
        click(h, R.id.bank_transfer_money);
        // With no customer record for demo in the store, the bank transfer button opens the
        // registration screen, which shows the user's name.
        CreateUserActivity c = open(CreateUserActivity.class, next(h));
        assertEquals("Demo User", text(c, R.id.exist_user_name));
        click(c, R.id.create_send_otp);
        TestServer.waitFor(() -> c.findViewById(R.id.create_verify_otp).getVisibility() == View.VISIBLE);
        // A made-up five-digit code is refused with an invalid-OTP toast before the real code is
        // typed.
        type(c, R.id.verify_otp_user, "12345");
        click(c, R.id.create_verify_otp);
        toast("Invalid OTP");
        type(c, R.id.verify_otp_user, Sms.lastOtp("9876543210"));
        click(c, R.id.create_verify_otp);

        // Verifying opens the recipient form; submitting it stores a recipient in the store whose
        // recipientid reaches the amount screen as beniid.
        BankTransferActivity b = open(BankTransferActivity.class, next(c));
        type(b, R.id.bank_ifsc_input_text, "SBIN0001234");
        type(b, R.id.number_acc_input_text, "123456789012");
        type(b, R.id.holder_name_input_text, "Asha Rao");
        type(b, R.id.holder_mobile_input_text, "9123456789");
        click(b, R.id.send_money_from_wallet);
        Intent amount = next(b);
        JSONObject recipient = store.recipients.get(demo).get(0);
        assertEquals("State Bank of India", recipient.getString("bankname"));
        assertEquals(recipient.getString("recipientid"), amount.getStringExtra("beniid"));

        // The amount screen shows the recipient's account number; with the box ticked, 500 is paid
        // from the 1000 wallet at once, giving a receipt and a type-11 order marked Successfull.
        TransferAmountActivity t = open(TransferAmountActivity.class, amount);
        assertEquals("123456789012", text(t, R.id.number_acc_input_text_transfer));
        type(t, R.id.amount_input_text_transfer, "500");
        click(t, R.id.trans_rechargewallet_checkbox);
        click(t, R.id.add_recipent_transfer);
        MainActivity receipt = open(MainActivity.class, next(t));
        Store.Order byWallet = store.orders.get(0);
        assertEquals("Sucess", text(receipt, R.id.status_detais));
        assertEquals("₹500", text(receipt, R.id.number_details));
        assertEquals(String.valueOf(byWallet.id), text(receipt, R.id.oderid_details));
        assertEquals(11, byWallet.type);
        assertEquals("Successfull", byWallet.status);
        assertEquals(500, demo.wallet, 0.001);

        // A second amount screen from the same intent, left unticked, goes to the card screen with
        // the amount formatted to two decimals.
        TransferAmountActivity card = open(TransferAmountActivity.class, amount);
        type(card, R.id.amount_input_text_transfer, "300");
        click(card, R.id.add_recipent_transfer);
        Intent payu = next(card);
        assertEquals("300.00", payu.getStringExtra("ammount"));
        // Until the order is marked paid, returning from the card screen gives a pending receipt
        // and leaves the order Pending.
        receipt = open(MainActivity.class, next(open(PayUPaymentActivity.class, payu)));
        Store.Order byCard = store.orders.get(1);
        assertEquals("Pending", text(receipt, R.id.status_detais));
        assertEquals("Pending", byCard.status);

        // Once Gateway.setPaid has run, the same return gives a success receipt, and the wallet
        // stays at 500 because the card paid this order.
        Gateway.setPaid(byCard);
        receipt = open(MainActivity.class, next(open(PayUPaymentActivity.class, payu)));
        assertEquals("Sucess", text(receipt, R.id.status_detais));
        assertEquals("Successfull", byCard.status);
        assertEquals(500, demo.wallet, 0.001);
    }

    /**
     * The account number is "1234" followed by the id, so each recipient gets a different account.
     */
    private static JSONObject recipient(String id, String name) throws Exception {
        return new JSONObject().put("recipientid", id).put("recipientname", name).put("acount_number", "1234" + id)
                .put("acountifsc", "HDFC0000123").put("bankname", "HDFC Bank");
    }

    /** The demo user as a verified eko customer with these saved recipients. */
    private void verifiedCustomerWith(JSONObject... recipients) {
        Store.Customer customer = new Store.Customer();
        customer.verified = true;
        store.customers.put(demo, customer);
        // Wrapped in an ArrayList because Arrays.asList is fixed-size and deleting a recipient
        // removes it from this list.
        store.recipients.put(demo, new ArrayList<>(Arrays.asList(recipients)));
    }

    @Test
    public void savedRecipientsAreListedDeletedAndPaidWithTheFee() throws Exception {
        // As a verified customer with saved recipients, demo is sent by the bank transfer button
        // to the recipient list instead of registration.
        verifiedCustomerWith(recipient("5001", "Asha Rao"), recipient("5002", "Ravi Kumar"));
        HomeScreenActivity h = sendMoney();
        click(h, R.id.bank_transfer_money);
        // The controller is kept so that the list can be paused and resumed at the end.
        ActivityController<BenificaryDetails> list = Robolectric.buildActivity(BenificaryDetails.class, next(h)).setup();
        BenificaryDetails d = list.get();
        // Deleting the first row leaves only the second recipient, both on screen and in the
        // store.
        rows(d, 2).getChildAt(0).findViewById(R.id.delete_benificery).performClick();
        View row = rows(d, 1).getChildAt(0);
        assertEquals("Ravi Kumar", ((TextView) row.findViewById(R.id.beni_acc_name)).getText().toString());
        assertEquals(1, store.recipients.get(demo).size());

        row.findViewById(R.id.card_layout).performClick();
        // This intent is reused below with a changed benificeryId to open further payment screens.
        Intent payIntent = next(d);
        BenificaryAccountPayment p = open(BenificaryAccountPayment.class, payIntent);
        type(p, R.id.beni_holder_amount_input_text, "150");
        click(p, R.id.beni_send_money_from_wallet);
        // Amounts under 200 are refused with a field error on the amount.
        assertEquals("Amount should be more than ₹200", error(p, R.id.beni_holder_amount_input_layout));
        type(p, R.id.beni_holder_amount_input_text, "200");
        // At 200 the net amount adds the fee the order records: 200 + 5.994 = 205.994, shown as
        // 205.99 and sent as orderamount.
        assertEquals("= 205.99", text(p, R.id.txt_netAmt));
        click(p, R.id.beni_transfer_rechargewallet_checkbox);
        click(p, R.id.beni_send_money_from_wallet);
        Intent pay = next(p);
        assertEquals(WebviewPaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("2", pay.getStringExtra("orderpaytypeid"));
        assertEquals("205.99", pay.getStringExtra("orderamount"));
        Store.Order o = store.order(pay.getStringExtra("ordermainid"));
        assertEquals(11, o.type);
        assertEquals("5002", o.details.getString("refdatadetails"));
        assertEquals(5.994, o.details.getDouble("fee"), 0.0001);

        // a screen still showing the deleted recipient: the order is refused and "Loading" goes away
        BenificaryAccountPayment stale = open(BenificaryAccountPayment.class, payIntent.putExtra("benificeryId", "5001"));
        type(stale, R.id.beni_holder_amount_input_text, "200");
        click(stale, R.id.beni_send_money_from_wallet);
        // The store refuses an order for the deleted recipient, so the first order is still the
        // only one.
        toast("Try Again Later");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, store.orders.size());

        // the box ticked for a total above the wallet follows a smaller amount; a failed order
        // request closes "Loading" with a message
        BenificaryAccountPayment again = open(BenificaryAccountPayment.class, payIntent.putExtra("benificeryId", "5002"));
        // 1000 plus its fee is above the 1000 wallet; the tick must follow the amount when it
        // drops to 200.
        type(again, R.id.beni_holder_amount_input_text, "1000");
        click(again, R.id.beni_transfer_rechargewallet_checkbox);
        type(again, R.id.beni_holder_amount_input_text, "200");
        store.down.add("eko/ekocreatesendmoney");
        click(again, R.id.beni_send_money_from_wallet);
        toast("Something went wrong");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        store.down.clear();
        // With the path back up, the same screen sends again and gets pay type 2.
        click(again, R.id.beni_send_money_from_wallet);
        assertEquals("2", next(again).getStringExtra("orderpaytypeid"));

        // back on the list while the server is down: the rows it cleared go, with a message
        ShadowToast.reset();
        store.down.add("eko/ekogetallrecipient");
        // Pausing and resuming the list loads it again; with that request down the rows are
        // cleared and the error toast shows.
        list.pause().resume();
        toast("Something went wrong");
        assertEquals(0, rows(d, 0).getChildCount());
    }

    @Test
    public void bankTransferAmountFollowsTheWalletBoxAndFailedRequestsCloseLoading() throws Exception {
        verifiedCustomerWith(recipient("5001", "Asha Rao"));
        // The amount screen is opened directly with only the beniid extra, skipping the list.
        TransferAmountActivity t = open(TransferAmountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TransferAmountActivity.class).putExtra("beniid", "5001"));
        CheckBox box = t.findViewById(R.id.trans_rechargewallet_checkbox);
        type(t, R.id.amount_input_text_transfer, "300");
        // Clearing the amount disables the wallet box, as on the home page.
        type(t, R.id.amount_input_text_transfer, "");
        assertFalse(box.isEnabled());

        // order request down, expired session, unknown recipient, pay-type request down
        type(t, R.id.amount_input_text_transfer, "300");
        store.down.add("eko/ekocreatesendmoney");
        click(t, R.id.add_recipent_transfer);
        toast("Something went wrong");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        store.down.clear();
        // The real token is saved so it can be restored after the expired-session step, which here
        // only shows a toast and closes loading.
        String session = prefs.getString("message");
        prefs.setString("message", "expired");
        click(t, R.id.add_recipent_transfer);
        toast("Session expired");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        prefs.setString("message", session);
        // With the recipient list emptied the store answers no such recipient; none of the
        // failures so far has created an order.
        store.recipients.get(demo).clear();
        click(t, R.id.add_recipent_transfer);
        toast("No such recipient");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(store.orders.isEmpty());
        store.recipients.get(demo).add(recipient("5001", "Asha Rao"));
        // This failure comes after an order is made, which is why the successful order below is at
        // index 1.
        store.down.add("order/orderpaytype");
        click(t, R.id.add_recipent_transfer);
        toast("Something went wrong");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        store.down.clear();

        // ticked while the wallet is short, then a smaller amount: the wallet pays it all
        type(t, R.id.amount_input_text_transfer, "1500");
        click(t, R.id.trans_rechargewallet_checkbox);
        type(t, R.id.amount_input_text_transfer, "300");
        click(t, R.id.add_recipent_transfer);
        open(MainActivity.class, next(t));
        Store.Order o = store.orders.get(1);
        assertEquals(300, o.amount, 0.001);
        assertEquals("Successfull", o.status);
        // 1000 − 300 = 700 is left once the wallet pays the whole amount.
        assertEquals(700, demo.wallet, 0.001);
    }
}
