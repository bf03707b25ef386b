package stubserver;

import java.util.HashSet;
import java.util.Set;

import static stubserver.StubServer.reply;

/**
 * Card payment gateway stand-in (PayU, a billing service that cannot be had here): answers every
 * payment "failure" (not paid), unless a test's own call to setPaid(true) lets them through.
 * Served by the replacement server at payu/payment, where the app's setting payu_uri points.
 */
public class PayU {

    private static boolean paid;
    private static final Set<String> paidTxns = new HashSet<>();

    /** For tests only: whether the gateway lets payments through. */
    public static synchronized void setPaid(boolean value) {
        paid = value;
    }

    /** Whether the gateway took the payment of this transaction id. */
    public static synchronized boolean isPaid(String txnid) {
        return paidTxns.contains(txnid);
    }

    static void register(StubServer s) {
        s.post("payu/payment", b -> {
            synchronized (PayU.class) {
                String txnid = b.optString("txnid");
                if (paid && !txnid.isEmpty()) {
                    paidTxns.add(txnid);
                }
                return reply("1", "gateway").put("status", isPaid(txnid) ? "success" : "failure")
                        .put("txnid", txnid).put("mihpayid", isPaid(txnid) ? "PU" + txnid : "");
            }
        });
    }
}
