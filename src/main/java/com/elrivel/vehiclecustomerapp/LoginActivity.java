/*
 * Signs a user in. onClick checks connectivity and the two fields, then loginNow posts the mobile
 * number and password as JSON. When the reply body has status 200, its result object is written to
 * the session preferences along with a start flag, MainActivity opens and this screen finishes.
 * Any other status shows the server's message and stores nothing, so later screens that read the
 * session see a new user only after a successful reply.
 */
package com.elrivel.vehiclecustomerapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * Sign-in screen: checks mobile number and password, posts them to the login endpoint and, on
 * success, keeps the returned user as the session that the other screens read.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    Button btnLogin;
    EditText etMobile, etPassword;
    TextView tvRegister;
    SharedPreferences prefs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_login);
            etMobile = findViewById(R.id.etMobile);
            etPassword = findViewById(R.id.etPassword);
            btnLogin = findViewById(R.id.btnLogin);
            btnLogin.setOnClickListener(this);
            tvRegister = findViewById(R.id.tvRegister);
            tvRegister.setOnClickListener(this);
            // The store that SplashActivity and CONSTANTS.getSession read.
            prefs = getSharedPreferences(CONSTANTS.SE_SESSION, MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                // When offline the fields are not validated and nothing is posted.
                if (CONSTANTS.haveNetworkConnection(this)) {
                    if (isValidInput()) {
                        loginNow();
                    }
                } else {
                    Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tvRegister:
                // Login finishes after starting registration, so pressing Back from registration
                // does not come back to this screen.
                startActivity(new Intent(this, RegistrationActivity.class));
                finish();
                break;
        }
    }

    private boolean isValidInput() {
        // Checks stop at the first failing field, which gets the error and the focus. Example:
        // "98765" is not empty, but its length 5 is below 10, so the second branch fires.
        if (etMobile.getText().toString().trim().isEmpty()) {
            etMobile.setError("Please enter mobile number");
            etMobile.requestFocus();
            return false;
        } else if (etMobile.getText().toString().length() < 10) {
            etMobile.setError("Enter 10 digit mobile number");
            etMobile.requestFocus();
            return false;
        } else if (etPassword.getText().toString().trim().isEmpty()) {
            etPassword.setError("Please enter valid password");
            etPassword.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Posts mobile number and password as JSON and routes on the "status" field of the reply.
     * On 200 the "result" user is stored under "vcApp" and the start flag is set, so the next
     * start goes straight to MainActivity.
     */
    private void loginNow() {
        try {
            CONSTANTS.showDialog(this, "Processing your request please wait...");
            JSONObject login = new JSONObject();
            // Both values are sent exactly as typed, without trimming; accumulate on new keys acts
            // like put.
            login.accumulate("mobileNumber", etMobile.getText().toString());
            login.accumulate("password", etPassword.getText().toString());
            CONSTANTS.printLog("login urlll " + CONSTANTS.URL_LOGIN);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.POST, CONSTANTS.URL_LOGIN, login,
                            new com.android.volley.Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // The processing dialog is closed first, so it goes away
                                        // even when parsing the reply throws.
                                        CONSTANTS.hideLoading();
                                        CONSTANTS.printLog("response of login " + response.toString());
                                        // status is a field of the JSON body; HTTP error codes
                                        // never reach this listener and go to onErrorResponse
                                        // instead.
                                        if (response.getInt("status") == 200) {
                                            // apply() updates the in-memory preferences at once
                                            // and writes to disk later, so MainActivity, started
                                            // right after, already reads the new session. A reply
                                            // without a "result" object throws while the edit is
                                            // being built, before apply, so nothing is stored.
                                            prefs.edit()
                                                    .putString("vcApp", response.getJSONObject("result").toString())
                                                    .putBoolean("PREVIOUSLY_STARTED_VC_APP", true)
                                                    .apply();
                                            // MainActivity is started and login is finished, so
                                            // Back from the home screen does not return to the
                                            // login form.
                                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                            finish();
                                        } else {
                                            // The server's own wording is shown, for example for a
                                            // wrong password or an unverified number; nothing is
                                            // written to the preferences.
                                            Toast.makeText(LoginActivity.this,
                                                    response.getString("message"),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(LoginActivity.this,
                                                CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network failures, timeouts and HTTP error codes share one generic
                            // toast and leave the form filled, so the user can retry.
                            error.printStackTrace();
                            CONSTANTS.hideLoading();
                            Toast.makeText(LoginActivity.this,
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
            // The first timeout is 5000 ms; retries and backoff follow Volley's defaults.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }
}
