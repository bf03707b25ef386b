package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import static stubserver.StubServer.data;
import static stubserver.StubServer.reply;

/**
 * Order creation shared by the recharge screens: prepaid (type 1), postpaid (2) and DTH (3).
 */
class Orders {

    static void register(StubServer s) {
        Store st = s.store;

        s.postSignedIn("order/createprepostdth", (u, b) -> {
            return create(st, u, b.optInt("ordertypeid"), b, "OK");
        });
    }

    /**
     * Stores an order of the given type for the body's orderamount, keeping the whole body as its
     * details, and answers the row the order screens read: status, ordermainid, orderamount and
     * the wallet balance. A missing or non-positive amount is refused.
     */
    static JSONObject create(Store st, Store.User u, int type, JSONObject b, String okStatus) throws Exception {
        double amount;
        try {
            amount = Double.parseDouble(b.optString("orderamount").trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return data("0", "Please enter a valid amount", new JSONArray().put(new JSONObject().put("status", "Failed")));
        }
        JSONObject details = new JSONObject(b.toString());
        details.remove("sessid");
        Store.Order o = st.addOrder(u, type, amount, details);
        return data("1", "Order created", new JSONArray().put(new JSONObject()
                .put("status", okStatus)
                .put("ordermainid", String.valueOf(o.id))
                .put("orderamount", Store.money(o.amount))
                .put("walletamount", Store.money(u.wallet))));
    }
}
