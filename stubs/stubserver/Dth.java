package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import static stubserver.StubServer.data;
import static stubserver.StubServer.reply;

/**
 * DTH: the operator and circle of a subscriber id ("dth_subscribers" in seed.json) and the plans
 * of an operator by its plan code 93-98 ("dth_plans").
 */
class Dth {

    static void register(StubServer s) {
        Store st = s.store;

        s.post("operatorcircle/getopretorcircldth", b -> {
            JSONObject sub = st.seed.getJSONObject("dth_subscribers").optJSONObject(b.optString("mobileno").trim());
            if (sub == null) {
                return data("0", "Subscriber id not found", new JSONArray());
            }
            return data("1", "Success", new JSONArray().put(new JSONObject(sub.toString())));
        });

        s.post("offer/dthofferplan", b -> {
            JSONArray plans = st.seed.getJSONObject("dth_plans").optJSONArray(String.valueOf(b.optInt("operator_code")));
            if (plans == null) {
                return reply("0", "No plans found for this operator");
            }
            return data("1", "Success", plans);
        });
    }
}
