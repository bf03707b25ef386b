package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import static stubserver.StubServer.data;
import static stubserver.StubServer.reply;

/**
 * Promo codes: the seeded offers ("promos" in seed.json) and their check for an order.
 */
class Offers {

    static void register(StubServer s) {
        Store st = s.store;

        s.post("offers/offercheck", b -> {
            if (st.session(b.optString("sessid")) == null) {
                return reply("420", "Session expired");
            }
            JSONObject promo = find(st, b.optString("offer_code").trim());
            double amount;
            try {
                amount = Double.parseDouble(b.optString("order_amount").trim());
            } catch (NumberFormatException e) {
                return reply("0", "Invalid amount");
            }
            if (promo == null || !inCategory(promo, b.optString("category_id").trim())
                    || promo.getString("offerexpire_datetime").compareTo(Store.now()) < 0) {
                return reply("0", "Invalid Promo code");
            }
            if (amount < promo.getDouble("min_amount")) {
                return reply("0", "This code needs an order of at least ₹" + promo.getString("min_amount"));
            }
            return data("1", "Success", new JSONArray().put(new JSONObject()
                    .put("discount_amount", Store.money(discount(promo, amount)))));
        });
    }

    static JSONObject find(Store st, String code) throws Exception {
        JSONArray promos = st.seed.getJSONArray("promos");
        for (int i = 0; i < promos.length(); i++) {
            if (promos.getJSONObject(i).getString("offercode").equalsIgnoreCase(code)) {
                return promos.getJSONObject(i);
            }
        }
        return null;
    }

    static boolean inCategory(JSONObject promo, String category) throws Exception {
        for (String id : promo.getString("categoryid").split(",")) {
            if (id.trim().equals(category)) {
                return true;
            }
        }
        return false;
    }

    /** The cashback: a percent of the amount, capped at max_discount. */
    static double discount(JSONObject promo, double amount) throws Exception {
        return Math.min(amount * promo.getDouble("percent") / 100, promo.getDouble("max_discount"));
    }
}
