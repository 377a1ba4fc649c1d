/*
 * Collects a star rating and written feedback for one booking and posts them to the feedback
 * endpoint. onCreate reads the booking id from the launching intent's extras and wires up the
 * rating bar, which labels the chosen star count. It also wires the submit button, which checks
 * both inputs and the connection before calling ratingTrip. ratingTrip shows a blocking progress
 * dialog held in a shared static field on CONSTANTS, sends the request and dismisses that dialog
 * in each callback; a 200 status closes the screen.
 */
package com.elrivel.vehiclecustomerapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RatingActivity extends AppCompatActivity{
    RatingBar noofstars;
    EditText feedback;
    TextView mRatingScale;
    Button btnSubmit;
    /**
     * Set from the bookingId extra that MyBookingsActivity puts on the intent, and sent unchanged
     * in the request.
     */
    String bookingId;
    JSONObject userObject;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.activity_rating);
            Toolbar toolbar =  findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Feedback");
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            userObject = CONSTANTS.getSession(RatingActivity.this);

            noofstars = findViewById(R.id.etNoOfStars);
            mRatingScale = findViewById(R.id.tvRatingScale);
            feedback = findViewById(R.id.etFeedback);
            // The id must arrive as a String extra named bookingId, which is how the bookings list
            // supplies it.
            bookingId = getIntent().getExtras().getString("bookingId");
            btnSubmit = findViewById(R.id.btnSubmit);

            noofstars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    mRatingScale.setText(String.valueOf(rating));
                    // The rating is cast to int, so a fractional value is truncated: 4.5 would
                    // read as 4 and show Great. Zero or any value outside 1 to 5 clears the label.
                    switch ((int) ratingBar.getRating()) {
                        case 1:
                            mRatingScale.setText("bad");
                            break;
                        case 2:
                            mRatingScale.setText("Need some improvement");
                            break;
                        case 3:
                            mRatingScale.setText("Good");
                            break;
                        case 4:
                            mRatingScale.setText("Great");
                            break;
                        case 5:
                            mRatingScale.setText("Awesome");
                            break;
                        default:
                            mRatingScale.setText("");
                    }
                }
            });

            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Feedback text is checked before the rating, so with both empty only the text
                    // message appears. Nothing is sent until both are filled and a connection
                    // exists.
                    if(feedback.getText().toString().isEmpty()){
                        Toast.makeText(RatingActivity.this,"Please fill in feedback text box",Toast.LENGTH_LONG).show();
                    }else if(noofstars.getRating() == 0){
                        Toast.makeText(RatingActivity.this,"Please select the rating",Toast.LENGTH_LONG).show();
                    }else{
                        if(CONSTANTS.haveNetworkConnection(RatingActivity.this)){
                            ratingTrip();
                        }else{
                            Toast.makeText(RatingActivity.this,CONSTANTS.NO_INTERNET_MSG,Toast.LENGTH_SHORT).show();
                        }

                    }

                }
            });
        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(RatingActivity.this,CONSTANTS.COMMON_EXCEPTION_MSG,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the body from the inputs as they are at the moment of submit. The star count goes in
     * as a float, so three stars are sent as the number 3.0 rather than as text.
     */
    private void ratingTrip() {
        try{
            JSONObject ratingDataObj = new JSONObject();
            ratingDataObj.accumulate("bookingId",bookingId);
            ratingDataObj.accumulate("feedBack",feedback.getText().toString());
            ratingDataObj.accumulate("noOfStars",noofstars.getRating());
            // The dialog is stored on CONSTANTS rather than in this activity, so the callbacks
            // below reach it through that same static field. The user cannot cancel it; only those
            // callbacks dismiss it.
            CONSTANTS.progressDialog = new ProgressDialog(RatingActivity.this);
            CONSTANTS.progressDialog.setMessage("Thank you for your feedback...");
            CONSTANTS.progressDialog.setCancelable(false);
            CONSTANTS.progressDialog.show();
            CONSTANTS.printLog("ratingg "+CONSTANTS.URL_FEEDBACK+" datta "+ratingDataObj.toString());
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, CONSTANTS.URL_FEEDBACK, ratingDataObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        CONSTANTS.progressDialog.dismiss();
                        CONSTANTS.printLog("response of ratingggggg " + response.toString());
                        // Only a 200 status closes the screen, returning to the bookings list,
                        // whose onResume then reloads the rows. Any other status keeps the inputs
                        // so the user can submit again.
                        if(response.getInt("status") == 200){
                                Toast.makeText(RatingActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                                finish();

                        }else{
                            Toast.makeText(RatingActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CONSTANTS.progressDialog.dismiss();
                        Toast.makeText(RatingActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP failures also dismiss the dialog, so the screen can be used
                    // again.
                    error.printStackTrace();
                    CONSTANTS.progressDialog.dismiss();
                    Toast.makeText(RatingActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };
            RequestQueue requestQueue = CONSTANTS.getRequestQueue(this);
            // Allows 5000 ms for the first try, with Volley's default retry count and backoff.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonRequest);
    } catch (Exception e) {
        e.printStackTrace();
        Toast.makeText(RatingActivity.this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        CONSTANTS.progressDialog.dismiss();
    }
        }

}
