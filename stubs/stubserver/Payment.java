package stubserver;

/**
 * The payment page the app's WebView loads (GET order/orderpaytype): it settles one of the
 * user's pending orders by its pay type (2: the wallet pays it all; 1: the card gateway pays it
 * all; 3: the wallet pays what it holds and the gateway the rest) and says how that went. A settled
 * order is never charged again. What a paid order does besides (add money credits the wallet) is
 * in paid().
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
    }

    /** What a paid order does besides its payment: money added to the wallet is credited to it. */
    static void paid(Store st, Store.Order o) {
        if (o.type == 12) {
            st.move(o.user, o, o.amount, true);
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
