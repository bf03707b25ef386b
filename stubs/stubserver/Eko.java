package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.data;
import static stubserver.StubServer.reply;

/**
 * A user's eko customer (the money-transfer service's customer record): creation, with an OTP sent
 * by SMS to the user's number, the OTP's resend and check; the customer's saved bank recipients
 * (the bank named by the IFSC's first four letters, "banks" in seed.json) and the transfer to one
 * of them (a type-11 order).
 */
class Eko {

    static void register(StubServer s) {
        Store st = s.store;

        s.postSignedIn("eko/ekocreatecustomer", (u, b) -> {
            String name = b.optString("cxname").trim();
            if (name.isEmpty()) {
                return reply("0", "Please enter the customer name");
            }
            st.customers.computeIfAbsent(u, k -> new Store.Customer()).name = name;
            st.sendOtp("eko", u.contact, u.contact);
            return reply("1", "OTP sent to " + u.contact);
        });

        s.postSignedIn("eko/ekoresendotp", (u, b) -> {
            if (!st.customers.containsKey(u)) {
                return reply("0", "Please create the customer first");
            }
            st.sendOtp("eko", u.contact, u.contact);
            return reply("1", "OTP sent again to " + u.contact);
        });

        s.postSignedIn("eko/ekoifexists", (u, b) -> {
            Store.Customer c = st.customers.get(u);
            if (c != null && c.verified) {
                return reply("0", "Customer exists");
            }
            return reply("1", c != null ? c.name : u.name);
        });

        // the screen takes only Status "1" as verified; every refusal here is "0"
        s.post("eko/ekoverifycustomer", b -> {
            Store.User u = st.session(b.optString("sessid"));
            if (u == null || !verify(st, u, b.optString("otp"))) {
                return reply("0", u == null ? "Session expired" : "Invalid OTP");
            }
            return reply("1", "Customer verified");
        });

        s.postSignedIn("eko/ekoaddrecipient", (u, b) -> {
            Store.Customer c = st.customers.get(u);
            if (c == null || !c.verified) {
                return reply("0", "Please verify the customer first");
            }
            String ifsc = b.optString("recipientifsc").trim().toUpperCase();
            JSONObject banks = st.seed.getJSONObject("banks");
            if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}") || !banks.has(ifsc.substring(0, 4))) {
                return reply("0", "Invalid IFSC code");
            }
            String id = String.valueOf(++st.lastRecipient);
            st.recipients.computeIfAbsent(u, k -> new ArrayList<>()).add(new JSONObject().put("recipientid", id)
                    .put("recipientname", b.optString("recipientname").trim()).put("acount_number", b.optString("recipientAc").trim())
                    .put("acountifsc", ifsc).put("bankname", banks.getString(ifsc.substring(0, 4)))
                    .put("recipientmobile", b.optString("recipientmobile").trim()));
            return reply("1", id);
        });

        s.postSignedIn("eko/ekogetallrecipient", (u, b) -> {
            List<JSONObject> list = st.recipients.getOrDefault(u, new ArrayList<>());
            return data(list.isEmpty() ? "0" : "1", list.isEmpty() ? "No recipients" : "Success", new JSONArray(list));
        });

        s.postSignedIn("eko/ekodeleterecipient", (u, b) -> {
            JSONObject r = recipient(st, u, b.optString("recipientid"));
            if (r == null) {
                return reply("0", "No such recipient");
            }
            st.recipients.get(u).remove(r);
            return reply("1", "Recipient deleted");
        });

        s.postSignedIn("eko/ekocreatesendmoney", (u, b) -> {
            if (recipient(st, u, b.optString("refdatadetails")) == null) {
                return data("0", "No such recipient", new JSONArray().put(new JSONObject().put("status", "Failed")));
            }
            return Orders.create(st, u, 11, b, "OK");
        });
    }

    /** The user's saved recipient of that id, or null. */
    private static JSONObject recipient(Store st, Store.User u, String id) {
        for (JSONObject r : st.recipients.getOrDefault(u, new ArrayList<>())) {
            if (r.optString("recipientid").equals(id)) {
                return r;
            }
        }
        return null;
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
