package stubserver;

import static stubserver.StubServer.reply;

/**
 * A user's eko customer (the money-transfer service's customer record): creation, with an OTP sent
 * by SMS to the user's number, and the OTP's resend.
 */
class Eko {

    static void register(StubServer s) {
        Store st = s.store;

        s.post("eko/ekocreatecustomer", b -> {
            Store.User u = st.session(b.optString("sessid"));
            if (u == null) {
                return reply("420", "Session expired");
            }
            String name = b.optString("cxname").trim();
            if (name.isEmpty()) {
                return reply("0", "Please enter the customer name");
            }
            st.customers.computeIfAbsent(u, k -> new Store.Customer()).name = name;
            st.sendOtp("eko", u.contact, u.contact);
            return reply("1", "OTP sent to " + u.contact);
        });

        s.post("eko/ekoresendotp", b -> {
            Store.User u = st.session(b.optString("sessid"));
            if (u == null) {
                return reply("420", "Session expired");
            }
            if (!st.customers.containsKey(u)) {
                return reply("0", "Please create the customer first");
            }
            st.sendOtp("eko", u.contact, u.contact);
            return reply("1", "OTP sent again to " + u.contact);
        });
    }

    /** Marks the user's customer verified when the OTP is right; false (nothing changed) otherwise. */
    static boolean verify(Store st, Store.User u, String otp) {
        Store.Customer c = st.customers.get(u);
        if (c == null || !st.checkOtp("eko", u.contact, otp.trim())) {
            return false;
        }
        c.verified = true;
        return true;
    }
}
