/*
 * Holds shared settings: environment flag, profile endpoint, SMS sender, error text, socket
 * timeout and a six-digit OTP pattern. The error text and the timeout are not final, so they can
 * be reassigned.
 */
package com.fensalin.Batwa.Utils;

import java.util.regex.Pattern;

public class Constants {
    public static final int ENV = 0;
    public static final String ProfileDetails = "profile.wallet.example/api/profile/";
    public static final String SMS_ORIGIN = "EBATUA";
    public static String server_error = "Server connection error, Please try again";

    public static int MY_SOCKET_TIMEOUT = 10000;
    /**
     * Matches six consecutive digits; with find() it also matches inside a longer run of digits.
     */
    public static final Pattern OTP_PATTERN = Pattern.compile("(\\d){6}");


}
