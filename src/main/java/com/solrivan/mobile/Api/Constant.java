/*
 * Holds shared string keys, currency symbols, a few configurable URLs and an email-format check.
 * The URLs read a JVM system property once, when the class is first loaded, and fall back to the
 * built-in default when the property is absent. Static fields without final can be reassigned by
 * any code at runtime.
 */
package com.solrivan.mobile.Api;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Constant {
    /**
     * The system property is read once, when the class is initialized, so setting it later has no
     * effect.
     */
    public static final String HELPURL = System.getProperty("solrivan.helpurl", "https://streaming.example/help-center");

    public static final String SUBSCRIPTION_PLAN_NAME = "sub_plan_name";
    public static final String SUBSCRIPTION_PLAN_COST = "sub_plan_cost";
    public static final String SUBSCRIPTION_AMOUNT = "0";
    public static final String SUBSCRIPTION_PLAN_ID = "sub_plan_id";
    public static final String SUBSCRIPTION_PLAN_CATEGORY = "plan_cate";
    public static final String SUBSCRIPTION_DESCRIPTION = "plan_description";
    public static final String SUBSCRIPTION_USER_ID = "subscription_user_id";
    public static final String TRENDING_MOVIES = "trending_movies";
    public static final String WALGATES_DATA = "IBAKA";

        public static final String PAYMENT_METHOD = "payment_method";
    public static final String PAYMENT_METHOD_BRAINTREE = "braintree_payment";
    public static final String PAYMENT_METHOD_IPAY = "ipay_payment";
    public static final String PAYMENT_METHOD_PAYPAL = "braintree_paypal";
    public static final String PAYMENT_METHOD_VOUCHER = "voucher_payment";
    public static final String PAYMENT_METHOD_DIRECTPAY = "direct_pay";
    public static final String PAYMENT_METHOD_PAYSTACK = "paystack_payment";
        

    /**
     * Not final, so any code can replace this key at runtime.
     */
    public static String IS_REGISTER = "is_register";
    public static final String PAYER_EMAIL = "";
    public static final String VOUCHER_CODE = "voucher_code";
    public static final String ACTIVATION_CODE = "activation_code";
    public static final String BRAINTREE_TOKEN = "braintree_token";
    public static final String VOUCHER_KEY_VALUE = "voucher_key_value";
    public static final String BRAINTREE_KEY_VALUE = "braintree_key_value";
    public static final String PAYSTACK_KEY_VALUE = "paystack_key_value";
    public static final String CARD_NUMBER = "card_number";
    public static final String EXP_DATE = "exp_date";
    public static final String CVV = "cvv";
    /**
     * Not final, so the value can be changed at runtime for every reader.
     */
    public static String APP_VERSION = "3.6";
    /**
     * The default ends in a slash. Retrofit requires that of a base URL, so an override used that
     * way must end in one too.
     */
    public static final String Baseurl = System.getProperty("solrivan.baseurl", "https://streaming.example/");

    public static final String PaystackBaseurl = System.getProperty("solrivan.paystack.url", "https://api.paystack.co");
    public static final String LOGIN_EMAIL = "login email";
    public static final String LOCATION_RESPONSE = "location_resp";

    /**
     * These fields are not final, so the request code and keys can be reassigned at runtime.
     */
    public static int FLUTTER_WAVE_ACTIVITY_REQUESTCODE = 1201;
    public static String FLUTTER_WAVE_INTENT_KEY = "flutterwavekey";
    public static String FLUTTER_WAVE_CURRENCY = "flutterwavecurrency";
    public static String FLUTTER_ID = "flutterid";
    public static String SUBSCRIPTION_FREQUENCY = "/m";
    public static String PROFILE = "profile";
    public static String SUB_PROFILE = "subprofile";

    public static String PAYSTACK_EMAIL = "john@doe.com";
        public static final String KENYA = "KSh";
    public static final String DOLLARS = "$";
    public static final String NAIRA = "₦";

    public static final String DIRECTPAY_URL = "direct_pay_url";

    // Function to validate the email address
    public static boolean isEmail(String email)
    {
        // Regular expression
        String regex = "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

        // Compile the ReGex
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);

        // Pattern class contains matcher() method
        // to find matching between given email
        // and regular expression
        Matcher m = p.matcher(email);

        // Return if the email
        // matched the ReGex
        return m.matches();
    }


}
