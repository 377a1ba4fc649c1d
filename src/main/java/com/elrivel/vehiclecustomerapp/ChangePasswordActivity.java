/*
 * Lets a signed-in user change the password. onCreate reads the stored session, and onClick checks
 * connectivity and then the three fields; only input that passes reaches changePassword.
 * changePassword posts the session's userNumber with the old and new password as JSON through the
 * shared request queue, under a processing dialog that both reply paths close. The activity closes
 * itself only when the reply body carries status 200. Every other outcome leaves the screen open
 * with a toast, so the user can correct the fields and try again.
 */
package com.elrivel.vehiclecustomerapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * Changes the logged-in user's password: checks the fields, posts old and new password with the
 * session's userNumber and closes on success.
 */
public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {
    EditText etOldPassword, etNewPassword, etConfirmPassword;
    Button btnChangePassword;
    /**
     * Session user, read from the stored preferences in onCreate; changePassword takes userNumber
     * from it, so it must be set before the button is clicked.
     */
    JSONObject userObject;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_change_password);
            etOldPassword = findViewById(R.id.etOldPassword);
            etNewPassword = findViewById(R.id.etNewPassword);
            etConfirmPassword = findViewById(R.id.etConfirmPassword);
            btnChangePassword = findViewById(R.id.btnChangePassword);
            btnChangePassword.setOnClickListener(this);
            userObject = CONSTANTS.getSession(ChangePasswordActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnChangePassword:
                // Connectivity is checked before validation, so when offline the fields are never
                // checked and only the no-internet toast appears.
                if (CONSTANTS.haveNetworkConnection(this)) {
                    if (isValidInput()) {
                        changePassword();
                    }
                } else {
                    Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /** Checks as RegistrationActivity checks its passwords, stopping at the first failure. */
    private boolean isValidInput() {
        // Emptiness is tested on trimmed text, so a password of only spaces fails here, yet the
        // untrimmed text is what gets sent. The confirm comparison below is exact, with no
        // trimming, so "abc" and "abc " do not match.
        if (etOldPassword.getText().toString().trim().isEmpty()) {
            etOldPassword.setError("Please enter old password");
            etOldPassword.requestFocus();
            return false;
        } else if (etNewPassword.getText().toString().trim().isEmpty()) {
            etNewPassword.setError("Please enter valid password");
            etNewPassword.requestFocus();
            return false;
        } else if (!etConfirmPassword.getText().toString().
                equals(etNewPassword.getText().toString())) {
            etConfirmPassword.setError("Password not matching");
            etConfirmPassword.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    private void changePassword() {
        try {
            // The dialog opens before the body is built; both reply listeners call hideLoading
            // first, so it closes whatever the reply holds.
            CONSTANTS.showDialog(this, "Processing your request please wait...");
            JSONObject passwordObj = new JSONObject();
            // On a fresh object accumulate behaves like put, because each key is added once; a
            // repeated key would turn the value into an array. A session without userNumber throws
            // JSONException here, which the outer catch turns into the generic toast.
            passwordObj.accumulate("userNumber", userObject.getString("userNumber"));
            passwordObj.accumulate("oldPassword", etOldPassword.getText().toString());
            passwordObj.accumulate("newPassword", etNewPassword.getText().toString());
            CONSTANTS.printLog("change password urlll " + CONSTANTS.URL_CHANGE_PASSWORD);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.POST, CONSTANTS.URL_CHANGE_PASSWORD, passwordObj,
                            new com.android.volley.Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        CONSTANTS.hideLoading();
                                        CONSTANTS.printLog("response of change password " + response.toString());
                                        // The server's message is shown on every parsed reply,
                                        // success or not. A reply without "message" or "status"
                                        // throws into the catch below, and the screen stays open.
                                        Toast.makeText(ChangePasswordActivity.this,
                                                response.getString("message"),
                                                Toast.LENGTH_LONG).show();
                                        // Success is read from the status field in the JSON body,
                                        // not from the HTTP code; Volley sends non-2xx HTTP
                                        // replies to the error listener instead.
                                        if (response.getInt("status") == 200) {
                                            finish();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(ChangePasswordActivity.this,
                                                CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Timeouts, connection failures and HTTP error codes all land here and
                            // get the same generic toast; the activity stays open.
                            error.printStackTrace();
                            CONSTANTS.hideLoading();
                            Toast.makeText(ChangePasswordActivity.this,
                                    CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Content-Type", "application/json; charset=utf-8");
                            return headers;
                        }
                    };
            RequestQueue requestQueue = CONSTANTS.getRequestQueue(this);
            // The first attempt waits 5000 ms; the retry count and backoff multiplier are Volley's
            // defaults, which decide how many more attempts follow and how long each waits.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }
}
