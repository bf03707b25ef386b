package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import static stubserver.StubServer.data;
import static stubserver.StubServer.reply;

/**
 * The payment page the app's WebView loads (GET order/orderpaytype): it settles one of the
 * user's pending orders by its pay type (2: the wallet pays it all; 1: the card gateway pays it
 * all; 3: the wallet pays what it holds and the gateway the rest) and says how that went. A settled
 * order is never charged again. A wallet-to-wallet order given an OTP is paid only with its right
 * OTP. What a paid order does besides (add money credits the wallet, a wallet-to-wallet transfer
 * the receiver's) is in paid().
 * The same path as a JSON POST pays an order from the wallet (type 2) or answers the gateway
 * transaction id for the card (1, 3); order/txndetails settles a card payment the gateway took.
 */
class Payment {

    static void register(StubServer s) {
        Store st = s.store;

        s.get("order/orderpaytype", q -> {
            Store.User u = st.session(q.get("sessid"));
            if (u == null) {
                return page("Session expired", "Please sign in again.");
            }
            Store.Order o = st.order(q.get("ordermainid"));
            if (o == null || o.user != u) {
                return page("Order not found", "There is no such order for this account.");
            }
            if (!"Pending".equals(o.status)) {
                return result(o);
            }
            // the quick form passes no OTP ("null"); once one is passed for the order, only the right one pays it
            String otp = q.get("otp");
            o.otpStep |= o.type == 10 && otp != null && !otp.isEmpty() && !otp.equals("null");
            if (o.otpStep && !o.otp.equals(otp)) {
                return page("Wrong OTP", "The OTP does not match. Order #" + o.id + " is Pending; nothing was taken from your wallet.");
            }
            String payType = String.valueOf(q.get("orderpaytypeid"));
            if (payType.equals("2")) {
                if (u.wallet < o.amount) {
                    o.status = "Failed";
                    return page("Payment failed", "Your wallet balance ₹" + Store.money(u.wallet)
                            + " is less than the order amount. Order #" + o.id + " is Failed.");
                }
                st.move(u, o, o.amount, false);
            } else if (payType.equals("1") || payType.equals("3")) {
                if (!Gateway.paid(o)) {
                    return page("Payment not completed", "The card payment gateway has not confirmed the payment."
                            + " Order #" + o.id + " is Pending; nothing was taken from your wallet.");
                }
                double fromWallet = payType.equals("3") ? Math.min(u.wallet, o.amount) : 0;
                if (fromWallet > 0) {
                    st.move(u, o, fromWallet, false);
                }
            } else {
                return page("Payment failed", "Unknown payment type. Order #" + o.id + " is Pending.");
            }
            o.status = "Successfull";
            paid(st, o);
            return result(o);
        });

        s.postSignedIn("order/orderpaytype", (u, b) -> {
            Store.Order o = st.order(b.optString("ordermainid"));
            if (o == null || o.user != u || !"Pending".equals(o.status)) {
                return reply("0", "There is no such pending order");
            }
            int payType = b.optInt("orderpaytypeid");
            if (payType == 1 || payType == 3) {
                return data("1", "Pay by card", new JSONArray().put(new JSONObject()
                        .put("txtiddetails", Gateway.txnid(o)).put("orderamount", Store.money(o.amount))));
            }
            if (payType != 2) {
                return reply("0", "Unknown payment type");
            }
            if (u.wallet < o.amount) {
                o.status = "Failed";
                return reply("0", "Your wallet balance is less than the order amount. Order #" + o.id + " is Failed.");
            }
            st.move(u, o, o.amount, false);
            o.status = "Successfull";
            paid(st, o);
            return reply("1", "Order #" + o.id + " of ₹" + Store.money(o.amount) + " is Successfull");
        });

        // the app reports the card outcome; only the gateway's own word settles the order
        s.postSignedIn("order/txndetails", (u, b) -> {
            for (Store.Order o : st.orders) {
                if (o.user == u && Gateway.txnid(o).equals(b.optString("txnid"))) {
                    if ("Pending".equals(o.status) && Gateway.paid(o)) {
                        o.status = "Successfull";
                        paid(st, o);
                    }
                    return reply(o.status.equals("Successfull") ? "1" : "0", "Order #" + o.id + " is " + o.status);
                }
            }
            return reply("0", "No such transaction");
        });
    }

    /** What a paid order does besides its payment: money added to the wallet is credited to it, a wallet-to-wallet transfer to the receiver's. */
    static void paid(Store st, Store.Order o) {
        if (o.type == 12) {
            st.move(o.user, o, o.amount, true);
        } else if (o.type == 10) {
            st.move(st.users.get(o.details.optString("refdatadetails").trim()), o, o.amount, true);
        }
    }

    private static String result(Store.Order o) {
        String title = o.status.equals("Successfull") ? "Payment successful"
                : o.status.equals("Failed") ? "Payment failed" : "Payment pending";
        return page(title, "Order #" + o.id + " of ₹" + Store.money(o.amount) + " is " + o.status
                + ". Wallet balance: ₹" + Store.money(o.user.wallet) + ".");
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h2>" + title + "</h2><p>" + text + "</p></body></html>";
    }
}
