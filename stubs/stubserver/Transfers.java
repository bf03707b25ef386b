/*
 * Handlers act on the server's shared Store: a transfer needs a recipient number registered as a
 * user, and a resend reissues the OTP for the user's last pending type-10 order in list order.
 */
package stubserver;

import org.json.JSONObject;

import static stubserver.StubServer.reply;

/**
 * Wallet-to-wallet transfer: a type-10 order to another user's wallet, with an OTP for it sent to
 * the sender (the payment page checks it, see Payment), the OTP's resend, and logout.
 */
class Transfers {

    static void register(StubServer s) {
        Store st = s.store;

        s.postSignedIn("wallet/createwallettowallet", (u, b) -> {
            if (!st.users.containsKey(b.optString("refdatadetails").trim())) {
                return reply("0", "No wallet is registered to this number");
            }
            JSONObject created = Orders.create(st, u, 10, b, "OK");
            if (created.getString("Status").equals("1")) {
                Store.Order o = st.orders.get(st.orders.size() - 1);
                o.otp = st.sendOtp("w2w", String.valueOf(o.id), u.contact);
            }
            return created;
        });

        // a new OTP for the user's latest transfer still waiting to be paid
        s.postSignedIn("wallet/resendotp", (u, b) -> {
            Store.Order waiting = null;
            for (Store.Order o : st.orders) {
                if (o.user == u && o.type == 10 && o.status.equals("Pending")) {
                    waiting = o;
                }
            }
            if (waiting == null) {
                return reply("0", "No transfer is waiting for an OTP");
            }
            waiting.otp = st.sendOtp("w2w", String.valueOf(waiting.id), u.contact);
            return reply("1", "OTP sent again to " + u.contact);
        });

        s.post("register/logout", b -> {
            st.sessions.remove(b.optString("sessid"));
            return reply("1", "Logged out");
        });
    }
}
