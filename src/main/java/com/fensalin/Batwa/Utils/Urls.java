/*
 * Builds every server endpoint URL by joining a base address with a path. The base comes from the
 * server_uri system property when set, and otherwise from the built-in default. All other URLs are
 * computed once, when the class initializes.
 */
package com.fensalin.Batwa.Utils;

/**
 * All fields are public, static and not final, so any caller can overwrite an endpoint and the
 * change is seen everywhere.
 */
public class Urls {

    /**
     * Declared before the rest because each later initializer reads it. Reassigning it at runtime
     * leaves the already built URLs unchanged.
     */
    public static String server_uri = System.getProperty("server_uri", "https://app.wallet.example/api/");
    /**
     * URLs ending in ? are ready for a query string to be appended directly. These are register,
     * login, the DTH operator lookup, landline broadband, send money, contact update and register
     * OTP verify.
     */
    public static String register_uri = server_uri + "register/register?";
    public static String login_uri = server_uri + "register/login?";
    public static String get_city = server_uri + "fee/Getcity";
    public static String get_institute = server_uri + "fee/Getinstitute";
    public static String get_course = server_uri + "fee/Getcourse";
    public static String get_operator = server_uri + "operatorcircle/getopretorcircl";
    public static String get_profile_details = server_uri + "profile/getdetails";
    public static String get_send_query_details = server_uri + "contact/getudetails";
    public static String get_otp_for_number = server_uri + "profile/contactupdateotp";
    public static String update_user_details = server_uri + "profile/update";
    public static String get_dth_operator_and_circle = server_uri + "operatorcircle/getopretorcircldth?";
    public static String create_id_tranaction_prepaid = server_uri + "order/createprepostdth";
    public static String create_id_tranaction_fees = server_uri + "fee/createfeeorder";
    public static String order_pay_type = server_uri + "order/orderpaytype";
    public static String get_class_fees = server_uri + "fee/Getclass";
    public static String walletTransactionDetails = server_uri + "wallet/Getordertxn";
    public static String add_money_to_wallet = server_uri + "wallet/createwallet";
    public static String create_land_broadband = server_uri + "order/createlandbroad?";
    public static String get_wallet_balance = server_uri + "wallet/Getwalletbalance";
    public static String sendtransdetails = server_uri + "order/txndetails";
    /**
     * Paths under eko/ handle recipients, customer checks, customer creation, verification and OTP
     * resend. Two fee/ paths mirror the existence check and the verification.
     */
    public static String add_benifeciry = server_uri + "eko/ekoaddrecipient";
    public static String createwallettowallet = server_uri + "wallet/createwallettowallet";
    public static String create_send_money = server_uri + "sendmoney/createsendmoney?";
    public static String viewbeneficiary_details = server_uri + "eko/ekogetallrecipient";
    public static String verify_otp_number = server_uri + "profile/contactupdate?";
    public static String change_password_login = server_uri + "register/newpass";
    public static String change_password = server_uri + "register/changepass";
    public static String send_query_contact = server_uri + "contact/contact";
    public static String frogetpasswod_otp = server_uri + "register/forgototp";
    public static String verify_otp_forget = server_uri + "register/forgotpass";
    public static String eko_if_user_exist = server_uri + "eko/ekoifexists";
    public static String eko_if_user_exist_fee = server_uri + "fee/ekoifexistsfee";
    public static String create_customer_eko = server_uri + "eko/ekocreatecustomer";
    public static String  delete_recipient= server_uri+"eko/ekodeleterecipient";
    public static String create_eko_send_money = server_uri + "eko/ekocreatesendmoney";
    public static String verify_otp_eko = server_uri + "eko/ekoverifycustomer";
    public static String verify_otp_eko_fee = server_uri + "fee/ekoverifycustomerfee";
    public static String resend_otp_eko = server_uri + "eko/ekoresendotp";
    public static String verify_otp_register=server_uri+"register/otpverify?";
    public static String send_otp_register=server_uri+"register/otp";
    public static String logout_session=server_uri+"register/logout";
    public static String plan_for_prepaid=server_uri+"offer/mobileofferplan";
    public static String plan_for_dth=server_uri+"offer/dthofferplan";
    /**
     * Wallet paths cover order info, transaction listing, balance, adding money, wallet-to-wallet
     * transfers and OTP resend.
     */
    public static String order_info=server_uri+"wallet/orderallinfo";
    public static String eBook_Details=server_uri+"wallet/wallettransaction";
    public static String push_location=server_uri+"register/addlonglat";
    public static String version_check=server_uri+"register/upd_app_version";
    public static String list_promocode=server_uri+"offers/GetOfsforcat";
    public static String check_promocode=server_uri+"offers/offercheck";
    /**
     * Example: with no property set, this becomes the default base followed by wallet/resendotp.
     */
    public static String resedotp=server_uri+"wallet/resendotp";

}
