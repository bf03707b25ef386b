package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import static stubserver.StubServer.data;
import static stubserver.StubServer.reply;

/**
 * Promo codes (seed "promos"): offers/GetOfsforcat lists the codes that have not expired (the
 * app asks with catid "0", all categories), and offers/offercheck tells whether a code applies to
 * an order of a category and amount, and the cashback it earns.
 */
class Offers {

    static void register(StubServer s) {
        Store st = s.store;

        s.postSignedIn("offers/GetOfsforcat", (u, b) -> {
            JSONArray promos = st.seed.optJSONArray("promos");
            JSONArray rows = new JSONArray();
            for (int i = 0; promos != null && i < promos.length(); i++) {
                JSONObject promo = promos.getJSONObject(i);
                if (promo.optString("offerexpire_datetime").compareTo(Store.now()) >= 0) {
                    rows.put(new JSONObject()
                            .put("offercode", promo.getString("offercode"))
                            .put("offer_image", promo.getString("offer_image"))
                            .put("categoryid", promo.getString("categoryid"))
                            .put("offerexpire_datetime", promo.getString("offerexpire_datetime")));
                }
            }
            return data("1", "Success", rows);
        });

        s.postSignedIn("offers/offercheck", (u, b) -> {
            double amount;
            try {
                amount = Double.parseDouble(b.optString("order_amount").trim());
            } catch (NumberFormatException e) {
                return reply("0", "Please enter a valid amount");
            }
            JSONObject promo = promo(st, b.optString("offer_code"));
            String refusal = refusal(promo, b.optString("category_id"), amount);
            if (refusal != null) {
                return reply("0", refusal);
            }
            return data("1", "Success", new JSONArray().put(new JSONObject()
                    .put("offercode", promo.getString("offercode"))
                    .put("discount_amount", Store.money(cashback(promo, amount)))));
        });
    }

    /** The seeded promo with this code (case ignored), or null. */
    static JSONObject promo(Store st, String code) {
        JSONArray promos = st.seed.optJSONArray("promos");
        for (int i = 0; promos != null && i < promos.length(); i++) {
            if (promos.optJSONObject(i).optString("offercode").equalsIgnoreCase(code.trim())) {
                return promos.optJSONObject(i);
            }
        }
        return null;
    }

    /** Why the promo does not apply to an order of this category and amount; null when it does. */
    static String refusal(JSONObject promo, String category, double amount) {
        if (promo == null) {
            return "Invalid promo code";
        }
        boolean forCategory = false;
        for (String id : promo.optString("categoryid").split(",")) {
            forCategory |= id.trim().equals(category.trim());
        }
        if (!forCategory) {
            return "This promo code is not valid for this service";
        }
        if (promo.optString("offerexpire_datetime").compareTo(Store.now()) < 0) {
            return "This promo code has expired";
        }
        if (amount < promo.optDouble("min_amount", 0)) {
            return "This promo code needs an amount of at least ₹" + Store.money(promo.optDouble("min_amount"));
        }
        return null;
    }

    /** The cashback the promo earns on the amount: a flat sum, or a percentage up to a maximum. */
    static double cashback(JSONObject promo, double amount) {
        if (promo.has("flat_cashback")) {
            return promo.optDouble("flat_cashback");
        }
        return Math.min(amount * promo.optDouble("cashback_percent") / 100, promo.optDouble("max_cashback", Double.MAX_VALUE));
    }
}
