/*
 * Holds the app's server endpoints, user-facing message strings and shared static state, along
 * with helpers that activities call directly. The endpoint URLs are built from BASE_URL.
 * showDialog and hideLoading share progressDialog, getSession records the user's role in
 * loggedInUser, and getRequestQueue gives every caller the same Volley queue. All state is static,
 * so it lasts as long as the process and every screen sees the same values.
 */
package com.elrivel.vehiclecustomerapp.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CONSTANTS {  // API'S

    // The JVM property vcapp.baseUrl points the app at another server, such as the one in stubs/.
    public static String BASE_URL = System.getProperty("vcapp.baseUrl", "http://203.0.113.10:8080/VehicleBooking/");
    /**
     * Each URL is concatenated once, when the class initialises, so assigning BASE_URL afterwards
     * leaves these values pointing at the old server.
     */
    public static String URL_LOGIN = BASE_URL + "login";
    public static String URL_REGISTER = BASE_URL + "user/register";
    public static String URL_RESEND_OTP = BASE_URL + "resend-otp";
    public static String URL_VERIFY_OTP = BASE_URL + "verify-otp";
    public static String URL_RESET_PASSWORD = BASE_URL + "reset-password";
    public static String URL_FORGOT_PASSWORD = BASE_URL + "forgot-password";
    public static String URL_LIST_VEHICLES = BASE_URL + "vehicles/list";
    public static String URL_FEEDBACK = BASE_URL + "save/feedback";
    public static String URL_LIST_MY_BOOKING = BASE_URL + "bookings/list";
    public static String URL_CHANGE_PASSWORD = BASE_URL + "user/change-password";
    public static String URL_IMAGE = BASE_URL + "getImage/";
    public static String URL_BOOK_VEHICLE = BASE_URL + "book/vehicle";
    public static String URL_UPDATE_BOOKING = BASE_URL + "update/booking";
    public static String URL_CANCEL_BOOKING = BASE_URL + "cancel/booking";
    public static String URL_CHECK_VERSION = BASE_URL + "cust/check-version/5";

    // PROGRESS MESSAGES

    public static String LOADING_MSG = "Loading...";
    public static String NO_DATA_MSG = "No data found.";
    public static String NO_MORE_DATA_MSG = "No more data to load.";
    public static int NUM_PER_PAGE = 100;
    public static String NO_INTERNET_MSG = "Please connect to internet";

    // OTHER MESSAGES

    public static String COMMON_EXCEPTION_MSG = "Unable to perform please try again later";
    public static String INVALID_USER = "Invalid user type";
    public static String ORDER_LOGIN_MSG = "Please login to view your details";
    public static String SESSION_EXPIRED = "Session expired please login to continue...";

    // STATIC OBJECT

    public static ProgressDialog progressDialog;
    public static SharedPreferences prefs;
    public static boolean debug = false;
    /**
     * getSession sets this from the profile's role.role value; it stays null until a session has
     * been read successfully.
     */
    public static String loggedInUser;
    public static RequestQueue requestQueue;

    // SHARED PREFERENCES
    public static final String SE_SESSION = "VCAPP";

    // STATIC METHOD


    /**
     * HAVE NETWORK CONNECTION
     *
     * @param activity
     * @return true, if the network connection is available
     * false, the else part
     */
    public static boolean haveNetworkConnection(Activity activity) {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
        // The result is true if any network of type WIFI or MOBILE reports connected; other
        // network types are ignored, and an empty list gives false.
        for (NetworkInfo netInfo : networkInfo) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (netInfo.isConnected())
                    haveConnectedWifi = true;
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (netInfo.isConnected())
                    haveConnectedMobile = true;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    /**
     * To verify the email
     *
     * @param email
     * @return true, if the email matches the pattern
     */
    public static boolean emailValidator(String email) {
        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";
        pattern = Pattern.compile(EMAIL_PATTERN);
        // A null email throws NullPointerException here, and the pattern is compiled again on
        // every call.
        matcher = pattern.matcher(email);
        return matcher.matches();
    }


    public static void printLog(String msg) {
        // debug starts false, so nothing is printed unless some code sets it to true.
        if (CONSTANTS.debug) {
            System.out.println(msg);
        }
    }

    public static void showDialog(Activity activity, String msg) {
        // The dialog cannot be cancelled, so it stays open until hideLoading is called.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideLoading() {
        // Dismisses the dialog that showDialog created last; called before any showDialog, it
        // throws NullPointerException because the field is still null.
        progressDialog.dismiss();
    }

    /** One queue for the whole app, so that a request starts no threads of its own. */
    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // Using the application context keeps the long-lived queue from holding on to the
            // calling activity.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static void callOrEmail(final Activity activity, String action, final String data) {

        // Any action other than "call", matched case-insensitively, takes the email branch.
        if (action.equalsIgnoreCase("call")) {

            new AlertDialog.Builder(activity)
                    .setTitle("Call action")
                    .setMessage("Do you really want to call to number " + data)
                    .setNegativeButton("NO", null)
                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // ACTION_DIAL opens the dialer with the number filled in and leaves
                            // placing the call to the user.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + data));
                            activity.startActivity(intent);
                        }
                    }).setCancelable(true)
                    .create()
                    .show();
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle("Email action")
                    .setMessage("Do you really want to mail to " + data)
                    .setNegativeButton("NO", null)
                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Uri.fromParts puts data in as the address of a mailto URI, and the
                            // chooser lets the user pick the mail app.
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                    "mailto", data, null));
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Hello dear,");
                            intent.putExtra(Intent.EXTRA_TEXT, "It's follow up from NORTHWIND TRADERS about your dealership.");
                            activity.startActivity(Intent.createChooser(intent, "Send email..."));

                        }
                    }).setCancelable(true)
                    .create()
                    .show();
        }

    }

    public static JSONObject getSession(Activity activity) {
        JSONObject obj = null;
        try {
            // As a side effect, this also stores the preferences handle in the static prefs field.
            prefs = activity.getSharedPreferences(SE_SESSION, Context.MODE_PRIVATE);
            String profileDetails = prefs.getString("vcApp", null);
            // When no profile was saved, getString returns null, the JSONObject constructor
            // throws, and the catch leaves obj null, so callers must check for null.
            obj = new JSONObject(profileDetails);
            System.out.println("profile details aree " + obj.toString());
            // If the role object is missing, this throws after obj is set, so the parsed profile
            // is still returned but loggedInUser keeps its previous value.
            loggedInUser = obj.getJSONObject("role").getString("role");
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return obj;
    }

    public static final String NO_AUTHORIZATION = "You are not authorised to perform any action on it";


}
