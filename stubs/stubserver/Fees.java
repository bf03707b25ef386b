package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import static stubserver.StubServer.data;
import static stubserver.StubServer.reply;

/**
 * Fee payment: the seeded catalogue ("fees" in seed.json), the user's fee customer per institute
 * and the fee order (type 9).
 */
class Fees {

    static void register(StubServer s) {
        Store st = s.store;

        s.post("fee/Getcity", b -> data("1", "Success", rows(st, "cities", null, 0)));
        s.post("fee/Getinstitute", b -> data("1", "Success", rows(st, "institutes", "cityid", b.optInt("cityid"))));
        s.post("fee/Getcourse", b -> data("1", "Success", rows(st, "courses", "instituteid", b.optInt("instituteid"))));
        s.post("fee/Getclass", b -> data("1", "Success", courseOf(st, b.optInt("courseid"), b.optInt("instituteid"))
                ? rows(st, "classes", "courseid", b.optInt("courseid")) : new JSONArray()));

        s.postSignedIn("fee/ekoifexistsfee", (u, b) -> {
            String id = st.feeRecipients.get(u.contact + ":" + b.optInt("instid"));
            if (id != null) {
                return reply("0", "Customer exists").put("Recipien_ID", id);
            }
            Store.Customer c = st.customers.get(u);
            return reply("1", c != null ? c.name : u.name);
        });

        // the screen takes any Status but "0" as verified, so every refusal here is "0"
        s.post("fee/ekoverifycustomerfee", b -> {
            Store.User u = st.session(b.optString("sessid"));
            int inst = b.optInt("instid");
            if (u == null) {
                return reply("0", "Session expired");
            }
            if (rows(st, "institutes", "instmid", inst).length() == 0) {
                return reply("0", "Unknown institute");
            }
            if (!Eko.verify(st, u, b.optString("otp"))) {
                return reply("0", "Invalid OTP");
            }
            st.feeRecipients.put(u.contact + ":" + inst, String.valueOf(7001 + st.feeRecipients.size()));
            return reply("1", "Customer verified");
        });

        s.postSignedIn("fee/createfeeorder", (u, b) -> {
            int inst = b.optInt("instituteid");
            int course = b.optInt("courseid");
            int cls = b.optInt("classid");
            if (!b.optString("refdatadetails").equals(st.feeRecipients.get(u.contact + ":" + inst))) {
                return reply("0", "Please verify the customer for this institute");
            }
            if ((course != 0 && !courseOf(st, course, inst))
                    || (cls != 0 && !classOf(st, cls, course))) {
                return reply("0", "Unknown course or class for this institute");
            }
            if (b.optString("rollnumber").trim().isEmpty()) {
                return reply("0", "Please enter the roll number");
            }
            return Orders.create(st, u, 9, b, "1");
        });
    }

    /** The catalogue's rows of a kind whose key equals value (all of them when key is null). */
    static JSONArray rows(Store st, String kind, String key, int value) throws Exception {
        JSONArray all = st.seed.getJSONObject("fees").getJSONArray(kind);
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (key == null || all.getJSONObject(i).getInt(key) == value) {
                out.put(all.getJSONObject(i));
            }
        }
        return out;
    }

    static boolean courseOf(Store st, int course, int institute) throws Exception {
        JSONArray r = rows(st, "courses", "courseid", course);
        return r.length() > 0 && r.getJSONObject(0).getInt("instituteid") == institute;
    }

    static boolean classOf(Store st, int cls, int course) throws Exception {
        JSONArray r = rows(st, "classes", "classid", cls);
        return r.length() > 0 && r.getJSONObject(0).getInt("courseid") == course;
    }
}
