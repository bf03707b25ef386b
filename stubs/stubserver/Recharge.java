package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import static stubserver.StubServer.data;
import static stubserver.StubServer.reply;

/**
 * Mobile recharge lookups: the operator and circle of a number (the seeded number prefixes,
 * "mobile_numbers" in seed.json) and the seeded plans ("mobile_plans") by operator, circle and
 * category.
 */
class Recharge {

    static void register(StubServer s) {
        Store st = s.store;

        // catID 1 answers the prepaid operator code, 2 the postpaid one
        s.post("operatorcircle/getopretorcircl", b -> {
            String kind = b.optInt("catID") == 1 ? "prepaid" : b.optInt("catID") == 2 ? "postpaid" : null;
            JSONObject row = kind == null ? null : byPrefix(st, b.optString("mobileno"));
            if (row == null || !row.has(kind)) {
                return data("0", "Operator not found for this number", new JSONArray());
            }
            return data("1", "Success", new JSONArray().put(new JSONObject()
                    .put("operator_code", row.getString(kind))
                    .put("circle_code", row.getString("circle_code"))
                    .put("circle_code_num", row.getString("circle_code_num"))));
        });

        s.post("offer/mobileofferplan", b -> {
            JSONArray plans = st.seed.getJSONArray("mobile_plans");
            JSONArray rows = new JSONArray();
            for (int i = 0; i < plans.length(); i++) {
                JSONObject p = plans.getJSONObject(i);
                if (p.getInt("operator_code") == b.optInt("operator_code")
                        && p.getInt("circle_code") == b.optInt("circle_code")
                        && p.getString("category_code").equals(b.optString("category_code"))) {
                    rows.put(new JSONObject().put("Detail", p.getString("Detail"))
                            .put("Amount", p.getString("Amount")).put("Validity", p.getString("Validity")));
                }
            }
            return rows.length() == 0 ? reply("0", "No plans available in this category") : data("1", "Success", rows);
        });
    }

    /** The seeded row with the longest prefix of a 10-digit number, or null. */
    private static JSONObject byPrefix(Store st, String number) throws Exception {
        JSONObject best = null;
        if (number.matches("\\d{10}")) {
            JSONArray rows = st.seed.getJSONArray("mobile_numbers");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject r = rows.getJSONObject(i);
                if (number.startsWith(r.getString("prefix"))
                        && (best == null || r.getString("prefix").length() > best.getString("prefix").length())) {
                    best = r;
                }
            }
        }
        return best;
    }
}
