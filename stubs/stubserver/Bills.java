package stubserver;

import static stubserver.StubServer.reply;

/**
 * Landline (order type 8) and broadband (type 7) bill orders.
 */
class Bills {

    static void register(StubServer s) {
        Store st = s.store;

        s.postSignedIn("order/createlandbroad", (u, b) -> {
            int type = b.optInt("ordertypeid");
            if (type != 7 && type != 8) {
                return reply("0", "Unknown order type");
            }
            return Orders.create(st, u, type, b, "OK");
        });
    }
}
