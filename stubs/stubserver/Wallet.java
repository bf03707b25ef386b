/*
 * Handlers read and write the shared Store. Both history lists scan their list from the end and
 * stop at 10 rows, and a nonzero viewmoid keeps only ids below it, so the client sends the last
 * row's viewmoreid to fetch the next page. For example, viewmoid 25 returns up to 10 of the user's
 * entries with ids under 25. A passbook movement without an order is shown as "Wallet" with status
 * "Successfull". An order belonging to another user is reported as not found.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import static stubserver.StubServer.data;
import static stubserver.StubServer.reply;

/**
 * Add money (a type-12 order, paid on the payment page), the order history and the passbook
 * (pages of 10, newest first, built from the user's orders and wallet movements) and one order's
 * details.
 */
class Wallet {

    /** The label the history screens show for an order type (OrderHistory picks icons by some). */
    static String label(int type) {
        switch (type) {
            case 1: return "Prepaid Recharge";
            case 2: return "Postpaid Recharge";
            case 3: return "DTH Recharge";
            case 7: return "Broadband Bill";
            case 8: return "Landline Bill";
            case 9: return "Fees Payment";
            case 10: return "Transfer to Wallet";
            case 11: return "Transfer to Account";
            case 12: return "Wallet Topup";
            default: return "Order";
        }
    }

    /** The icon name the history rows map to a drawable. */
    static String icon(int type) {
        switch (type) {
            case 1: return "prepaid_recharge";
            case 2: return "postpaid_recharge";
            case 3: return "dth_recharge";
            case 7:
            case 8: return "broadband";
            case 9: return "fees_recharge";
            case 10: return "wallet_to_wallet";
            case 11: return "wallet_to_account";
            case 12: return "add_money";
            default: return "";
        }
    }

    static void register(StubServer s) {
        Store st = s.store;

        s.postSignedIn("wallet/createwallet", (u, b) -> {
            double amount;
            try {
                amount = Double.parseDouble(b.optString("orderamount").trim());
            } catch (NumberFormatException e) {
                return reply("0", "Please enter a valid amount");
            }
            if (amount <= 0 || amount > 10000) {
                return reply("0", "You can add ₹1 to ₹10,000");
            }
            Store.Order o = st.addOrder(u, 12, amount, new JSONObject()
                    .put("isoffer", b.optString("isoffer", "0")).put("offercode", b.optString("offercode")));
            return data("1", "Success", new JSONArray().put(new JSONObject().put("status", "OK")
                    .put("walletamount", Store.money(u.wallet)).put("ordermainid", String.valueOf(o.id))
                    .put("orderamount", Store.money(o.amount))));
        });

        s.postSignedIn("wallet/Getordertxn", (u, b) -> {
            int after = b.optInt("viewmoid");
            JSONArray rows = new JSONArray();
            for (int i = st.orders.size() - 1; i >= 0 && rows.length() < 10; i--) {
                Store.Order o = st.orders.get(i);
                if (o.user == u && (after == 0 || o.id < after)) {
                    rows.put(new JSONObject().put("order_id", String.valueOf(o.id)).put("cattext", label(o.type))
                            .put("ord_datetime", o.datetime).put("ord_amount", Store.money(o.amount))
                            .put("ord_status", o.status).put("viewmoreid", o.id).put("icon_val", icon(o.type))
                            .put("ref_text", "Order ID: " + o.id));
                }
            }
            return data("1", "Success", rows);
        });

        s.postSignedIn("wallet/wallettransaction", (u, b) -> {
            int after = b.optInt("viewmoid");
            JSONArray rows = new JSONArray();
            for (int i = st.movements.size() - 1; i >= 0 && rows.length() < 10; i--) {
                Store.Movement m = st.movements.get(i);
                if (m.user == u && (after == 0 || m.id < after)) {
                    Store.Order o = m.order;
                    rows.put(new JSONObject().put("order_id", o == null ? "" : String.valueOf(o.id))
                            .put("cattext", o == null ? "Wallet" : label(o.type)).put("trandatetime", m.datetime)
                            .put("traamount", Store.money(m.amount)).put("status", o == null ? "Successfull" : o.status)
                            .put("viewmoreid", m.id).put("icon_val", o == null ? "" : icon(o.type))
                            .put("withdrawalDepositstatus", m.deposit ? "Deposit" : "Withdraw")
                            .put("ref_text", o == null ? "" : "Order ID: " + o.id));
                }
            }
            return data("1", "Success", rows);
        });

        s.postSignedIn("wallet/orderallinfo", (u, b) -> {
            Store.Order o = st.order(b.optString("orderid"));
            if (o == null || o.user != u) {
                return data("0", "Order not found", new JSONArray());
            }
            JSONObject d = o.details == null ? new JSONObject() : o.details;
            return data("1", "Success", new JSONArray().put(new JSONObject().put("image", "")
                    .put("cattext", label(o.type)).put("icon_val", icon(o.type)).put("cat_name", label(o.type))
                    .put("Reference_Number", d.optString("refdatadetails", u.contact))
                    .put("order_id", String.valueOf(o.id)).put("orderdatetime", o.datetime)
                    .put("orderamount", Store.money(o.amount)).put("status", o.status)
                    .put("promo_msg", promoMessage(st, o, d))));
        });
    }

    /** "#..." (shown in green) for an accepted promo code, plain text otherwise. */
    private static String promoMessage(Store st, Store.Order o, JSONObject d) {
        if (!"1".equals(d.optString("isoffer"))) {
            return "No promo code applied";
        }
        String code = d.optString("offercode");
        JSONObject promo = Offers.promo(st, code);
        String refusal = Offers.refusal(promo, String.valueOf(o.type), o.amount);
        return refusal != null ? "Promo code " + code + ": " + refusal
                : "#Promo code " + code + " applied: cashback of ₹" + Store.money(Offers.cashback(promo, o.amount));
    }
}
