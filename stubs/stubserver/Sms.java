package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * SMS gateway stand-in (see README): the server "sends" a text by printing it and keeping it, so
 * that a person reads it on the console and a test reads it with last().
 */
public class Sms {

    /** The sender id the app's SMS receiver listens for. */
    public static final String ORIGIN = "EBATUA";

    private static final List<String[]> sent = new ArrayList<>();

    public static synchronized void send(String number, String text) {
        sent.add(new String[]{number.trim(), text});
        System.out.println("SMS from " + ORIGIN + " to " + number + ": " + text);
    }

    /** The last text sent to the number, or null. */
    public static synchronized String last(String number) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i)[0].equals(number.trim())) {
                return sent.get(i)[1];
            }
        }
        return null;
    }

    /** The six-digit code in the last text sent to the number. */
    public static String lastOtp(String number) {
        String text = last(number);
        return text == null ? null : text.replaceAll("\\D", "");
    }
}
