/*
 * Lets the user confirm the OTP for the identifier passed in by RegistrationActivity, or ask for
 * the OTP to be sent again. Both buttons check connectivity, build a small JSON body around
 * userNumber and hand it, with a URL, to networkCall. networkCall posts the body through Volley
 * behind a blocking dialog. The URL passed in also decides what success means: only a successful
 * verify moves on to LoginActivity and closes this screen, while a successful resend just shows
 * the server's message.
 */
package com.elrivel.vehiclecustomerapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elrivel.vehiclecustomerapp.utils.CONSTANTS;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VerifyOTPActivity extends AppCompatActivity implements View.OnClickListener{
    EditText etVerifyOTP;
    ImageButton ibVeriyOTP;
    TextView tvResendOTP;
    /**
     * Read once in onCreate from the "userNumber" extra; it is null if the activity was started
     * without that extra.
     */
    String userNumber;
    /**
     * Replaced on each networkCall; the callbacks dismiss whichever dialog it holds when they run.
     */
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            // super.onCreate sits inside the try, so an exception from it is also only printed.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_verify_otp);
            etVerifyOTP = findViewById(R.id.etVerifyOTP);
            ibVeriyOTP = findViewById(R.id.ibVeriyOTP);
            tvResendOTP = findViewById(R.id.tvResendOTP);
            ibVeriyOTP.setOnClickListener(this);
            tvResendOTP.setOnClickListener(this);

            // Sent unchanged in both the verify and the resend bodies.
            userNumber = getIntent().getStringExtra("userNumber");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ibVeriyOTP:
                try {
                    if (CONSTANTS.haveNetworkConnection(this)) {
                        // Only an empty field is rejected; length and digits are left to the
                        // server, and the text is sent untrimmed.
                        if (etVerifyOTP.getText().toString().isEmpty()) {
                            etVerifyOTP.setError("Please enter otp");
                            etVerifyOTP.requestFocus();
                        } else {
                            JSONObject dataToSend = new JSONObject();
                            dataToSend.accumulate("userNumber", userNumber);
                            dataToSend.accumulate("otp", etVerifyOTP.getText().toString());
                            networkCall(CONSTANTS.URL_VERIFY_OTP,dataToSend);
                        }
                    } else {
                        Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tvResendOTP:
                try {
                    if (CONSTANTS.haveNetworkConnection(this)) {

                        // A resend carries only userNumber, with no OTP.
                        JSONObject dataToSend = new JSONObject();
                        dataToSend.accumulate("userNumber", userNumber);
                        networkCall(CONSTANTS.URL_RESEND_OTP, dataToSend);
                    } else {
                        Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Shared by verify and resend: shows a non-cancelable dialog, posts dataToSend to url and
     * reacts in the callbacks. url is final because the response listener reads it to choose the
     * follow-up step.
     */
    private void networkCall(final String url, JSONObject dataToSend) {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait while we process your request");
            progressDialog.setCancelable(false);
            progressDialog.show();

            CONSTANTS.printLog("action urlll "+url);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.POST, url, dataToSend,
                            new com.android.volley.Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // Dismissed first, so a malformed reply still clears the
                                        // dialog before the catch shows the common message.
                                        VerifyOTPActivity.this.progressDialog.dismiss();
                                        CONSTANTS.printLog("response of actionn "
                                                + response.toString());
                                        // Both success and failure toast the server's message, but
                                        // only the success branch can leave this screen.
                                        if (response.getInt("status") == 200) {
                                            Toast.makeText(VerifyOTPActivity.this,
                                                    response.getString("message"),
                                                    Toast.LENGTH_LONG).show();
                                            // Compared against the verify URL, so a successful
                                            // resend keeps the user here to enter the new code.
                                            if (url.equalsIgnoreCase(CONSTANTS.URL_VERIFY_OTP)) {
                                                Intent intent = new Intent(VerifyOTPActivity.this,
                                                        LoginActivity.class);
                                                startActivity(intent);
                                                // Finishing drops this screen from the back stack
                                                // once verification succeeds.
                                                finish();
                                            }
                                        } else {
                                            Toast.makeText(VerifyOTPActivity.this,
                                                    response.getString("message"),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(VerifyOTPActivity.this,
                                                CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                                    }

                                }
                            }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            // Any Volley error, including a timeout after the retry, clears the
                            // dialog and shows the common message.
                            VerifyOTPActivity.this.progressDialog.dismiss();
                            Toast.makeText(VerifyOTPActivity.this,
                                    CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                        }
                    }) {
                        /**
                         * Passing some request headers
                         * */
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Content-Type", "application/json; charset=utf-8");
                            return headers;
                        }
                    };
            RequestQueue requestQueue = CONSTANTS.getRequestQueue(this);
            // Uses the same 5000 ms initial timeout and the same Volley default retry count and
            // backoff as the registration request.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e){
            // Unlike in registration, a failure while building or queuing the request also tells
            // the user, with the common message.
            e.printStackTrace();
            Toast.makeText(this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }
}
