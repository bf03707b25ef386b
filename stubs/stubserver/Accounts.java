package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import static stubserver.StubServer.data;
import static stubserver.StubServer.reply;

/**
 * Sign-up, sign-in, forgotten password, the wallet balance and the profile details.
 */
class Accounts {

    static void register(StubServer s) {
        Store st = s.store;

        s.post("register/register", b -> {
            String contact = b.optString("contact").trim();
            Store.User u = st.users.get(contact);
            if (u != null && u.verified) {
                return reply("0", "This mobile number is already registered, please login");
            }
            if (contact.isEmpty() || b.optString("password").isEmpty()) {
                return reply("0", "Please fill all the details");
            }
            u = st.addUser(b.optString("name"), contact, b.optString("email"), b.optString("password"));
            return reply("1", st.login(u));
        });

        s.post("register/otp", b -> {
            Store.User u = st.users.get(b.optString("contact").trim());
            if (u == null) {
                return reply("0", "Mobile number not registered");
            }
            st.sendOtp("register", u.contact, u.contact);
            return reply("1", "OTP sent to " + u.contact);
        });

        s.post("register/otpverify", b -> {
            Store.User u = st.session(b.optString("sessid"));
            String contact = b.optString("contact").trim();
            if (u == null || !u.contact.equals(contact) || !st.checkOtp("register", contact, b.optString("otp"))) {
                return reply("0", "Invalid OTP");
            }
            u.verified = true;
            return reply("1", "Verified");
        });

        s.post("register/login", b -> {
            Store.User u = st.users.get(b.optString("uid").trim());
            if (u == null || !u.password.equals(b.optString("password"))) {
                return reply("0", "Invalid mobile number or password");
            }
            if (!u.verified) {
                return reply("10", st.login(u));
            }
            return reply("1", st.login(u));
        });

        s.post("register/forgototp", b -> {
            Store.User u = st.users.get(b.optString("contact").trim());
            if (u == null) {
                return reply("0", "Mobile number not registered");
            }
            st.sendOtp("forgot", u.contact, u.contact);
            return reply("1", "OTP sent to " + u.contact);
        });

        s.post("register/forgotpass", b -> {
            Store.User u = st.users.get(b.optString("contact").trim());
            if (u == null || !st.checkOtp("forgot", u.contact, b.optString("otp"))) {
                return reply("0", "Invalid OTP");
            }
            u.verified = true;
            return reply("1", st.login(u));
        });

        s.post("register/newpass", b -> {
            Store.User u = st.session(b.optString("sessid"));
            if (u == null) {
                return reply("0", "Session expired, please try again");
            }
            if (b.optString("password").isEmpty()) {
                return reply("0", "Please enter a password");
            }
            u.password = b.optString("password");
            return reply("1", "Password changed, please login");
        });

        s.postSignedIn("wallet/Getwalletbalance", (u, b) -> {
            return data("1", "Success", new JSONArray().put(new JSONObject().put("walletamount", Store.money(u.wallet))));
        });

        s.postSignedIn("profile/getdetails", (u, b) -> {
            return data("1", "Success", new JSONArray().put(new JSONObject()
                    .put("name", u.name).put("contact", u.contact).put("email", u.email)
                    .put("walletamount", Store.money(u.wallet))));
        });
    }
}
