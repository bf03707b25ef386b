package stubserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The replacement server's state, all in memory: users, sessions, OTPs, orders and wallet
 * movements, plus the seed data (stubs/seed.json) it starts from.
 */
public class Store {

    public static class User {
        public String name, contact, email, password;
        public boolean verified;
        public double wallet;
        public final String uid;

        User(String uid) {
            this.uid = uid;
        }
    }

    public static class Order {
        public final int id;
        public final User user;
        public final int type;
        public final double amount;
        /** "Pending", "Successfull" or "Failed", as the app's history screens spell them. */
        public String status = "Pending";
        public final String datetime;
        /** What the order is for: number, operator, offer code, ... as the app sent them. */
        public final JSONObject details;
        /** Wallet-to-wallet: the OTP sent for the order, and whether the payment page was given one for it (see Payment). */
        public String otp;
        public boolean otpStep;

        Order(int id, User user, int type, double amount, JSONObject details) {
            this.id = id;
            this.user = user;
            this.type = type;
            this.amount = amount;
            this.details = details;
            this.datetime = now();
        }
    }

    /** A wallet movement: money in (deposit) or out (withdraw) of a user's wallet. */
    public static class Movement {
        public final int id;
        public final User user;
        public final Order order;
        public final double amount;
        public final boolean deposit;
        public final String datetime;

        Movement(int id, User user, Order order, double amount, boolean deposit) {
            this.id = id;
            this.user = user;
            this.order = order;
            this.amount = amount;
            this.deposit = deposit;
            this.datetime = now();
        }
    }

    /** A user's eko customer (bank transfer and fees): the name it was created with, and whether its OTP was verified. */
    public static class Customer {
        public String name;
        public boolean verified;
    }

    public final JSONObject seed;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, User> sessions = new HashMap<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Movement> movements = new ArrayList<>();
    /** Contact-us / need-help queries as the app sent them. */
    public final List<JSONObject> queries = new ArrayList<>();
    /** Eko customers by user (see Eko). */
    public final Map<User, Customer> customers = new HashMap<>();
    /** Fee recipient ids by "contact:institute id", made when the customer is verified for an institute (see Fees). */
    public final Map<String, String> feeRecipients = new HashMap<>();
    /** Saved bank recipients by user, as eko/ekogetallrecipient lists them, and the last id given out (see Eko). */
    public final Map<User, List<JSONObject>> recipients = new HashMap<>();
    int lastRecipient;
    /** Paths (as under /api/) that answer 503, as a backend that is down would: set by a test's own call. */
    public final Set<String> down = new HashSet<>();
    private final Map<String, String> otps = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public Store(JSONObject seed) throws Exception {
        this.seed = seed;
        reset();
    }

    /** Back to the seeded state: only the demo user, no sessions, OTPs, orders, movements, customers, recipients or paths down. */
    public void reset() throws Exception {
        users.clear();
        sessions.clear();
        orders.clear();
        movements.clear();
        queries.clear();
        otps.clear();
        customers.clear();
        feeRecipients.clear();
        recipients.clear();
        down.clear();
        lastRecipient = 5000;
        JSONObject demo = seed.getJSONObject("user");
        User u = addUser(demo.getString("name"), demo.getString("contact"), demo.getString("email"), demo.getString("password"));
        u.verified = true;
        u.wallet = demo.getDouble("wallet");
    }

    /** A store seeded from stubs/seed.json (the path is taken from the working directory). */
    public static Store seeded() throws Exception {
        return new Store(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "seed.json")), StandardCharsets.UTF_8)));
    }

    public User addUser(String name, String contact, String email, String password) {
        User u = new User(String.valueOf(users.size() + 1));
        u.name = name;
        u.contact = contact;
        u.email = email;
        u.password = password;
        users.put(contact, u);
        return u;
    }

    /** Opens a session for the user and returns its token. */
    public String login(User u) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, u);
        return token;
    }

    /** The user of a session token, or null for an unknown or ended session. */
    public User session(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** Makes a new six-digit OTP for (kind, key), sends it by SMS to the number and returns it. */
    public String sendOtp(String kind, String key, String number) {
        String otp = String.format(Locale.US, "%06d", random.nextInt(1000000));
        otps.put(kind + ":" + key, otp);
        Sms.send(number, "Your OTP is " + otp);
        return otp;
    }

    /** True once for the right OTP of (kind, key); the OTP is then used up. */
    public boolean checkOtp(String kind, String key, String otp) {
        String want = otps.get(kind + ":" + key);
        if (want != null && want.equals(otp)) {
            otps.remove(kind + ":" + key);
            return true;
        }
        return false;
    }

    public Order addOrder(User u, int type, double amount, JSONObject details) {
        Order o = new Order(1000 + orders.size() + 1, u, type, amount, details);
        orders.add(o);
        return o;
    }

    public Order order(String id) {
        for (Order o : orders) {
            if (String.valueOf(o.id).equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** Moves money into (deposit) or out of the user's wallet, and records the movement. */
    public Movement move(User u, Order order, double amount, boolean deposit) {
        u.wallet += deposit ? amount : -amount;
        Movement m = new Movement(movements.size() + 1, u, order, amount, deposit);
        movements.add(m);
        return m;
    }

    public static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
