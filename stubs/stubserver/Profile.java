package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import static stubserver.StubServer.data;
import static stubserver.StubServer.reply;

/**
 * Profile edits, the mobile-number change (OTP by SMS to the new number), password change and
 * the contact-us / need-help queries.
 */
class Profile {

    static void register(StubServer s) {
        Store st = s.store;

        s.post("profile/update", b -> {
            Store.User u = st.session(b.optString("sessid"));
            if (u == null) {
                return reply("0", "Session expired");
            }
            u.name = b.optString("name").trim();
            u.email = b.optString("email").trim();
            return reply("1", "Profile updated");
        });

        s.post("profile/contactupdateotp", b -> {
            Store.User u = st.session(b.optString("sessid"));
            if (u == null) {
                return reply("0", "Session expired");
            }
            String contact = b.optString("contact").trim();
            if (contact.isEmpty()) {
                return reply("0", "Please enter a mobile number");
            }
            if (st.users.containsKey(contact)) {
                return reply("0", "This mobile number is already registered");
            }
            st.sendOtp("contact", u.uid + ":" + contact, contact);
            return reply("1", "OTP sent to " + contact);
        });

        s.post("profile/contactupdate", b -> {
            Store.User u = st.session(b.optString("sessid"));
            if (u == null) {
                return reply("0", "Session expired");
            }
            String contact = b.optString("contact").trim();
            if (st.users.containsKey(contact) || !st.checkOtp("contact", u.uid + ":" + contact, b.optString("otp"))) {
                return reply("0", "Invalid OTP");
            }
            st.users.remove(u.contact);
            u.contact = contact;
            st.users.put(contact, u);
            return reply("1", "Mobile number updated");
        });

        s.post("register/changepass", b -> {
            Store.User u = st.session(b.optString("sessid"));
            if (u == null) {
                return reply("0", "Session expired");
            }
            if (!u.password.equals(b.optString("oldpassword"))) {
                return reply("0", "Old password is incorrect");
            }
            if (b.optString("newpassword").isEmpty()) {
                return reply("0", "Please enter a new password");
            }
            u.password = b.optString("newpassword");
            return reply("1", "Password changed");
        });

        s.post("contact/getudetails", b -> {
            Store.User u = st.session(b.optString("sessid"));
            if (u == null) {
                return reply("0", "Session expired");
            }
            return data("1", "Success", new JSONArray().put(new JSONObject()
                    .put("name", u.name).put("contact", u.contact).put("email", u.email).put("uid", u.uid)));
        });

        s.post("contact/contact", b -> {
            st.queries.add(b);
            return reply("1", "Thank you, we will get back to you soon");
        });
    }
}
