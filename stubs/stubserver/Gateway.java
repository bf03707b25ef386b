package stubserver;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the card payment gateway (a billing service that cannot be had here): it answers
 * "not paid" for every order unless a test's own call has set that order paid.
 */
public class Gateway {

    private static final Set<Store.Order> paid = new HashSet<>();

    /** Marks the order paid at the gateway. Only tests call this. */
    public static synchronized void setPaid(Store.Order order) {
        paid.add(order);
    }

    /** Whether the gateway took the card payment for the order. */
    static synchronized boolean paid(Store.Order order) {
        return paid.contains(order);
    }
}
