package stubserver;

import java.util.HashSet;
import java.util.Set;

import static stubserver.StubServer.reply;

/**
 * Stand-in for the card payment gateway (PayU, a billing service that cannot be had here): it
 * answers "not paid" for every order unless a test's own call has set that order paid. The
 * payment page asks it directly; the app's card payment screen reaches it at payu/payment on the
 * replacement server, where the app's setting payu_uri points.
 */
public class Gateway {

    private static final Set<Store.Order> paid = new HashSet<>();

    /** Marks the order paid at the gateway. Only tests call this. */
    public static synchronized void setPaid(Store.Order order) {
        paid.add(order);
    }

    /** Whether the gateway took the card payment for the order. */
    static synchronized boolean paid(Store.Order order) {
        return paid.contains(order);
    }

    /** The gateway transaction id of an order. */
    static String txnid(Store.Order order) {
        return "TXN" + order.id;
    }

    static void register(StubServer s) {
        Store st = s.store;

        s.post("payu/payment", b -> {
            Store.Order order = null;
            for (Store.Order o : st.orders) {
                if (txnid(o).equals(b.optString("txnid"))) {
                    order = o;
                }
            }
            boolean ok = order != null && paid(order);
            return reply("1", "gateway").put("txnid", b.optString("txnid"))
                    .put("status", ok ? "success" : "failure").put("mihpayid", ok ? "PU" + order.id : "");
        });
    }
}
