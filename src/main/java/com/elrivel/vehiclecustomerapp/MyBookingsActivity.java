/*
 * Lists the signed-in user's bookings and lets the user cancel a booking or open the feedback
 * screen for it. onCreate reads the user number from the session and calls getMyBookings. That
 * method posts a sorted list request and, when the status is 200 and rows come back, hands the
 * result array to BookingAdapter. onResume repeats the fetch whenever the screen comes back to the
 * front. Each row's cancel link confirms in a dialog and calls cancelBooking, which reloads the
 * list on success, while the rating link starts RatingActivity with the row's bookingId. Both
 * requests report progress through the same container, spinner and loading text.
 */
package com.elrivel.vehiclecustomerapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elrivel.vehiclecustomerapp.utils.CONSTANTS;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBookingsActivity extends AppCompatActivity {
    ListView lvBookings;
    TextView tvLoading;
    /**
     * Container for the spinner and loading text; it stays visible while loading or while there is
     * only a message to show, and is hidden only once a non-empty list is bound.
     */
    LinearLayout llProgressBar;
    ProgressBar pbLoading;
    /**
     * Session data whose userNumber identifies the user in both the list request and the cancel
     * request.
     */
    JSONObject userObject;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_my_bookings);
            Toolbar toolbar =  findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("My bookings");
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
            // The toolbar's up arrow just closes this screen, returning to the activity that
            // started it.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            // Loaded before the first fetch below; onResume and cancelBooking later read
            // userNumber from this same object.
            userObject = CONSTANTS.getSession(MyBookingsActivity.this);

            lvBookings = findViewById(R.id.lvMyBookings);
            tvLoading = findViewById(R.id.tvLoading);
            llProgressBar = findViewById(R.id.llProgressBar);
            pbLoading = findViewById(R.id.pbLoading);


            // Without a connection no request is sent and the list stays empty; onResume runs the
            // same check each time the screen becomes visible.
            if (CONSTANTS.haveNetworkConnection(MyBookingsActivity.this)) {
                getMyBookings(userObject.getString("userNumber"));
            } else {
                Toast.makeText(MyBookingsActivity.this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MyBookingsActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the user's bookings and binds them to the list. The body asks the server to order by
     * bookingId descending, so bookings 12, 15 and 9 arrive as 15, 12, 9 with the newest id on
     * top. The call returns at once; the list changes later in the Volley response or error
     * callback, which Volley delivers on the main thread.
     */
    private void getMyBookings(final String loginNumber) {
        try {
            // The spinner is shown before sending, so a reload after a cancel also displays
            // progress.
            llProgressBar.setVisibility(View.VISIBLE);
            pbLoading.setVisibility(View.VISIBLE);
            JSONObject listBookingObj = new JSONObject();
            // On a fresh object, accumulate behaves like put because the key is not yet present.
            listBookingObj.accumulate("userNo", loginNumber);
            listBookingObj.put("orderBy", "bookingId");
            listBookingObj.put("orderType", "DESC");
            CONSTANTS.printLog("my booking list urlll "+CONSTANTS.URL_LIST_MY_BOOKING+" booking obj "+listBookingObj.toString());

            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_LIST_MY_BOOKING, listBookingObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        pbLoading.setVisibility(View.GONE);
                        CONSTANTS.printLog("response of my bookings " + response.toString());

                        // The server's own status field decides success, apart from the HTTP
                        // result; any value other than 200 shows the server's message instead of
                        // rows.
                        if (response.getInt("status") == 200) {
                            // An empty result leaves the container visible with the no-data text,
                            // because only the non-empty branch hides it.
                            if (response.getJSONArray("result").length() == 0) {
                                tvLoading.setText(CONSTANTS.NO_DATA_MSG);
                            } else {
                                llProgressBar.setVisibility(View.GONE);
                                // A new adapter is built on every successful fetch, so a reload
                                // after cancelling replaces all rows instead of updating them.
                                BookingAdapter adapter = new BookingAdapter(MyBookingsActivity.this, response.getJSONArray("result"));
                                lvBookings.setAdapter(adapter);
                            }
                        } else {
                            tvLoading.setText(response.getString("message"));
                            Toast.makeText(MyBookingsActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(MyBookingsActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // The container stays visible so the error text in tvLoading can be seen; the
                    // spinner is hidden because the request has ended.
                    llProgressBar.setVisibility(View.VISIBLE);
                    pbLoading.setVisibility(View.GONE);
                    tvLoading.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                    Toast.makeText(MyBookingsActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };
            // The app shares one queue rather than creating one for each call.
            RequestQueue requestQueue = CONSTANTS.getRequestQueue(MyBookingsActivity.this);
            // Allows 5000 ms for the first attempt instead of Volley's default timeout, and keeps
            // the default retry count and backoff multiplier.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MyBookingsActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Adapts the raw result array to list rows by reading every field straight from the JSON
     * object at each position; it keeps no parsed copy of the data.
     */
    private class BookingAdapter extends BaseAdapter {
        Activity activity;
        JSONArray adptDataArr;
        LayoutInflater layoutInflater;

        public BookingAdapter(FragmentActivity activity, JSONArray jsonArray) {
            this.activity = activity;
            this.adptDataArr = jsonArray;
            layoutInflater = LayoutInflater.from(activity);
        }


        @Override
        public int getCount() {
            return adptDataArr.length();
        }

        /**
         * No item objects are handed out, because getView reads adptDataArr directly; getItem
         * gives null and getItemId gives 0 for every row.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so visibility
            // changes made for one booking never carry over into another row.
            View view = layoutInflater.inflate(R.layout.my_booking_list_item, null);
            try {
                TextView tvAddrPickup = view.findViewById(R.id.tvBookingAddrPickup);
                TextView tvAddrDrop = view.findViewById(R.id.tvBookingAddrDrop);
                TextView tvDate = view.findViewById(R.id.tvBookingDate);
                TextView tvDay = view.findViewById(R.id.tvBookingDay);
                TextView tvVehicleNumber =  view.findViewById(R.id.tvVehicleNumber);
                TextView tvVehicleName =  view.findViewById(R.id.tvVehicleName);
                TextView tvTimePickup = view.findViewById(R.id.tvBookingTimePickup);
                TextView tvTimeDrop = view.findViewById(R.id.tvBookingTimeDrop);
                TextView tvCancelBooking = view.findViewById(R.id.tvCancelBooking);
                TextView tvRatingTrip = view.findViewById(R.id.tvRatingTrip);
                TextView tvStatus = view.findViewById(R.id.tvStatus);
                View sepHor1 = view.findViewById(R.id.vHorizontal1);
                View sepHor2 = view.findViewById(R.id.vHorizontal2);
                TextView tvBookingFromDate = view.findViewById(R.id.tvBookingFromDate);
                TextView tvBookingToDate = view.findViewById(R.id.tvBookingToDate);
                TextView tvTripFeedback = view.findViewById(R.id.tvTripFeedback);

                // Parsing happens inside the try, so a missing field or an unparseable date stops
                // filling the rest of this row, and the view is still returned partly filled.
                String bookingDate = adptDataArr.getJSONObject(i).getString("bookingDate");

                // Single-letter month and day patterns accept values with or without a leading
                // zero. The output below pads the day to two digits and shortens the month to its
                // abbreviated name.
                SimpleDateFormat inputDate = new SimpleDateFormat("yyyy-M-d");
                Date parsedBookingDate = inputDate.parse(bookingDate);
                String dateOfBooking = (String) DateFormat.format("dd", parsedBookingDate);
                // The month name follows the device's default locale, whereas the weekday below is
                // always in English.
                String monthOfBooking = (String) DateFormat.format("MMM", parsedBookingDate);
                String yearOfBooking = (String) DateFormat.format("yyyy", parsedBookingDate);
                String nameOfDay = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(parsedBookingDate);

                tvAddrPickup.setText("Pick up : " + adptDataArr.getJSONObject(i).getString("pickAddress"));
                tvAddrDrop.setText("Drop : " +adptDataArr.getJSONObject(i).getString("dropAddress"));
                tvDate.setText(dateOfBooking+ " " + monthOfBooking + " " + yearOfBooking);
                tvDay.setText(" "+ nameOfDay);
                tvBookingFromDate.setText("From : "+ adptDataArr.getJSONObject(i).getString("fromDate"));
                tvBookingToDate.setText("To : "+ adptDataArr.getJSONObject(i).getString("toDate"));
                tvTimePickup.setText("Pick up : " + adptDataArr.getJSONObject(i).getString("pickupTime"));
                tvTimeDrop.setText("Drop : "+ adptDataArr.getJSONObject(i).getString("dropTime"));
                tvVehicleNumber.setText(adptDataArr.getJSONObject(i).getJSONObject("vehicle").getString("vehicleNumber"));
                tvVehicleName.setText(adptDataArr.getJSONObject(i).getJSONObject("vehicle").getString("vehicleName"));
                tvStatus.setText("STATUS : "+ adptDataArr.getJSONObject(i).getString("status").toUpperCase());
                // The rating link is hidden by default; the status and feedback checks below
                // decide whether it is shown.
                tvRatingTrip.setVisibility(View.INVISIBLE);

                // The status checks run in order, and the feedback check after them can override
                // them. A complete booking with no feedback shows the rating link and the first
                // separator and hides cancel. Once feedback exists, the rating link and both
                // separators are hidden as well.
                if (adptDataArr.getJSONObject(i).getString("status").equalsIgnoreCase("Cancel")) {
                    tvCancelBooking.setVisibility(View.GONE);
                    sepHor1.setVisibility(View.GONE);
                    sepHor2.setVisibility(View.GONE);
                }

                if (adptDataArr.getJSONObject(i).getString("status").equalsIgnoreCase("Booked")) {
                    tvRatingTrip.setVisibility(View.GONE);
                    sepHor1.setVisibility(View.GONE);
                }

                if(adptDataArr.getJSONObject(i).getString("status").equalsIgnoreCase("complete")){
                    tvCancelBooking.setVisibility(View.GONE);
                    tvRatingTrip.setVisibility(View.VISIBLE);
                    sepHor1.setVisibility(View.VISIBLE);
                    sepHor2.setVisibility(View.GONE);
                }

                // Compares against the text null, which getString returns for a JSON null value,
                // so a booking with no stored feedback hides the feedback line.
                if ("null".equals(adptDataArr.getJSONObject(i).getString("feedBack"))) {
                    tvTripFeedback.setVisibility(View.GONE);
                } else {
                    tvTripFeedback.setText("Feedback : "+adptDataArr.getJSONObject(i).getString("feedBack"));
                    tvRatingTrip.setVisibility(View.GONE);
                    sepHor1.setVisibility(View.GONE);
                    sepHor2.setVisibility(View.GONE);
                }

                // The listener captures the final position i, so the confirm dialog acts on this
                // row's booking.
                tvCancelBooking.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Dialog dialog = new AlertDialog.Builder(activity)
                                    .setTitle("Action")
                                    .setMessage("Do you really want to cancel booking ?")
                                    .setNegativeButton("NO", null)
                                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                        // The ids are read only after YES is pressed, from the
                                        // same array the row was drawn from; the NO button has no
                                        // listener and just closes the dialog.
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            try {
                                                String bookingId = adptDataArr.getJSONObject(i).getString("bookingId");
                                                String vehicleId = adptDataArr.getJSONObject(i).getJSONObject("vehicle").getString("vehicleId");
                                                // The connection is checked again at the moment of
                                                // cancelling, since it may have dropped after the
                                                // list loaded.
                                                if (CONSTANTS.haveNetworkConnection(MyBookingsActivity.this)) {
                                                    cancelBooking(bookingId, vehicleId
                                                    );
                                                } else {
                                                    Toast.makeText(MyBookingsActivity.this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).setCancelable(true).create();
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                // Opens the feedback screen for this booking; RatingActivity reads the id back
                // from the bookingId extra.
                tvRatingTrip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String bookingId = adptDataArr.getJSONObject(i).getString("bookingId");
                            if (CONSTANTS.haveNetworkConnection(MyBookingsActivity.this)) {
                                Intent intent = new Intent(MyBookingsActivity.this, RatingActivity.class);
                                intent.putExtra("bookingId", bookingId);
                                startActivity(intent);
                            } else {
                                Toast.makeText(MyBookingsActivity.this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Reloads each time the screen returns to the front, for example after RatingActivity
     * finishes, so the list shows new feedback and status. On first launch it also runs right
     * after onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (CONSTANTS.haveNetworkConnection(MyBookingsActivity.this)) {
                getMyBookings(userObject.getString("userNumber"));
            } else {
                Toast.makeText(MyBookingsActivity.this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /* cancelBooking cancel the booking  */
    private void cancelBooking(String bookingId, String vehicleId) {
        // Posts a status change of Cancel for one booking, identified by user number, vehicle id
        // and booking id, all sent as strings.
        try {
            llProgressBar.setVisibility(View.VISIBLE);
            pbLoading.setVisibility(View.VISIBLE);
            JSONObject cancelBookingObj = new JSONObject();
            cancelBookingObj.accumulate("userNo", userObject.getString("userNumber"));
            cancelBookingObj.accumulate("vehId", vehicleId);
            cancelBookingObj.accumulate("bookingId", bookingId);
            cancelBookingObj.accumulate("status", "Cancel");
            CONSTANTS.printLog("cancel booking urlll " + CONSTANTS.URL_CANCEL_BOOKING + " booking obj " + cancelBookingObj.toString());

            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_CANCEL_BOOKING, cancelBookingObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        pbLoading.setVisibility(View.GONE);
                        CONSTANTS.printLog("response of cancel bookings " + response.toString());
                        // On success the list is reloaded so the cancelled row redraws with cancel
                        // hidden. Without a connection at that point, only the offline toast
                        // appears and the old list stays.
                        if (response.getInt("status") == 200) {
                            if (CONSTANTS.haveNetworkConnection(MyBookingsActivity.this)) {
                                Toast.makeText(MyBookingsActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                                getMyBookings(userObject.getString("userNumber"));
                            } else {
                                Toast.makeText(MyBookingsActivity.this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // A refused cancel puts the server's message in the loading text as
                            // well as in a toast.
                            tvLoading.setText(response.getString("message"));
                            Toast.makeText(MyBookingsActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(MyBookingsActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    llProgressBar.setVisibility(View.VISIBLE);
                    pbLoading.setVisibility(View.GONE);
                    tvLoading.setText(CONSTANTS.COMMON_EXCEPTION_MSG);
                    Toast.makeText(MyBookingsActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };
            RequestQueue requestQueue = CONSTANTS.getRequestQueue(MyBookingsActivity.this);
            // Uses the same 5000 ms first-attempt timeout as the list request.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MyBookingsActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }
}
