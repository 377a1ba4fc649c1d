/*
 * Collects name, mobile, email and password, checks them locally in a fixed order, and posts them
 * as JSON to the registration URL through Volley. A click on the register button runs the network
 * check, then isValidInput, then registerNow. The login link instead opens LoginActivity.
 * registerNow shows a blocking progress dialog held in a field, so the asynchronous response and
 * error callbacks can dismiss it. On a reply with status 200, the server's "result" value is
 * handed to VerifyOTPActivity as the "userNumber" extra and this screen finishes.
 */
package com.elrivel.vehiclecustomerapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class RegistrationActivity extends AppCompatActivity implements View.OnClickListener {
    Button btnRegister;
    EditText etEmail, etPassword;
    SharedPreferences prefs;
    LinearLayout llParentLayout;
    TextView tvLogin;
    /**
     * Public and reassigned on each registerNow call; the callbacks dismiss whichever dialog the
     * field holds when they run.
     */
    public ProgressDialog progressDialog;
    EditText etConfirmPassword, etMobile, etName;
    private static final int PERMISSION_REQUEST_CODE = 200;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_registration);
            btnRegister = findViewById(R.id.btnRegister);
            // Keeps the keyboard closed when the screen opens, until the user taps a field.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            llParentLayout = findViewById(R.id.llParentLayout);
            btnRegister.setOnClickListener(this);

            etPassword = findViewById(R.id.etPassword);

            etEmail = findViewById(R.id.etEmail);

            prefs = getSharedPreferences(CONSTANTS.SE_SESSION, MODE_PRIVATE);
            tvLogin = findViewById(R.id.tvLogin);
            tvLogin.setOnClickListener(this);
            etConfirmPassword = findViewById(R.id.etConfirmPassword);
            etMobile = findViewById(R.id.etMobile);
            etName = findViewById(R.id.etName);
        } catch (Exception e) {
            // Any failure while inflating or binding views is printed and reported with the common
            // message, and the activity stays open.
            e.printStackTrace();
            Toast.makeText(this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRegister:
                // Connectivity is checked before validation, so with no network the user sees the
                // no-internet message even when the fields are empty.
                if (CONSTANTS.haveNetworkConnection(this)) {
                    if (isValidInput()) {
                        registerNow();
                    }
                } else {
                    Toast.makeText(this, CONSTANTS.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tvLogin:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                // Finishing removes registration from the back stack, so Back from the login
                // screen does not return here.
                finish();
                break;
        }
    }

    /**
     * Runs the checks top to bottom and stops at the first failure, which puts an error on that
     * field, focuses it and returns false; true means every check passed. For example, mobile
     * "98765" fails the length check (5 < 10), and "5123456789" passes the length and all-zero
     * checks but is rejected because it starts with 5.
     */
    private boolean isValidInput() {
        if (etName.getText().toString().trim().isEmpty()) {
            etName.setError("Please enter name");
            etName.requestFocus();
            return false;
        } else if (etMobile.getText().toString().trim().isEmpty()) {
            etMobile.setError("Please enter mobile number");
            etMobile.requestFocus();
            return false;
        } else if (etMobile.getText().toString().length() < 10) {
            etMobile.setError("Enter 10 digit mobile number");
            etMobile.requestFocus();
            return false;
        } else if (etMobile.getText().toString().trim().equalsIgnoreCase("0000000000")) {
            etMobile.setError("Please enter valid mobile number");
            etMobile.requestFocus();
            return false;
        } else if (etMobile.getText().toString().startsWith("1") ||
                etMobile.getText().toString().startsWith("2") ||
                etMobile.getText().toString().startsWith("3") ||
                etMobile.getText().toString().startsWith("4") ||
                etMobile.getText().toString().startsWith("5")) {
            etMobile.setError("Enter valid mobile");
            etMobile.requestFocus();
            return false;
        } else if (etEmail.getText().toString().trim().isEmpty()) {
            etEmail.setError("Please enter email id");
            etEmail.requestFocus();
            return false;
        } else if (!CONSTANTS.emailValidator(etEmail.getText().toString())) {
            etEmail.setError("Please enter valid email id");
            etEmail.requestFocus();
            return false;
        } else if (etPassword.getText().toString().trim().isEmpty()) {
            etPassword.setError("Please enter valid password");
            etPassword.requestFocus();
            return false;
        } else if (!etConfirmPassword.getText().toString().
                equals(etPassword.getText().toString())) {
            // Compared untrimmed, as the password is sent untrimmed.
            etConfirmPassword.setError("Password not matching");
            etConfirmPassword.requestFocus();
            return false;
        }

        else {
            return true;
        }
    }

    /**
     * Builds the JSON body from the current field values, shows a non-cancelable dialog and queues
     * a POST. The outcome arrives later on the Volley callbacks, not as a return value.
     */
    private void registerNow() {
        try {

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Processing your request please wait...");
            // Non-cancelable, so Back or an outside touch cannot close the dialog while the
            // request is in flight.
            progressDialog.setCancelable(false);
            progressDialog.show();
            JSONObject registration = new JSONObject();
            // On a fresh object with distinct keys, accumulate stores each value as a plain
            // string, the same as put.
            registration.accumulate("email", etEmail.getText().toString());
            registration.accumulate("password", etPassword.getText().toString());
            registration.accumulate("userName", etName.getText().toString());
            registration.accumulate("mobileNumber", etMobile.getText().toString());
            CONSTANTS.printLog("registration add urlll " + CONSTANTS.URL_REGISTER);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.POST, CONSTANTS.URL_REGISTER, registration,
                            new com.android.volley.Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject reg) {
                                    try {
                                        // Dismissed before parsing, so a reply missing "status",
                                        // "message" or "result" still clears the dialog. The
                                        // catch then shows the common message.
                                        RegistrationActivity.this.progressDialog.dismiss();
                                        CONSTANTS.printLog("response of registration "
                                                + reg.toString());
                                        // Only status 200 counts as success; any other status
                                        // shows the server's message and leaves the form filled
                                        // for another try.
                                        if (reg.getInt("status") == 200) {
                                            Toast.makeText(RegistrationActivity.this,
                                                    reg.getString("message"),
                                                    Toast.LENGTH_LONG).show();
                                            Intent intent = new Intent(RegistrationActivity.this,
                                                    VerifyOTPActivity.class);
                                            // VerifyOTPActivity reads this "userNumber" extra and
                                            // sends it back with the OTP.
                                            intent.putExtra("userNumber", reg.getString("result"));
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            Toast.makeText(RegistrationActivity.this,
                                                    reg.getString("message"),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(RegistrationActivity.this,
                                                CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                                    }

                                }
                            }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Connection failures, timeouts after the retry and non-2xx HTTP
                            // replies land here, and show the common message instead of any server
                            // text.
                            error.printStackTrace();
                            RegistrationActivity.this.progressDialog.dismiss();
                            Toast.makeText(RegistrationActivity.this,
                                    CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
                        }
                    }) {
                        /**
                         * Passing some request headers
                         * */
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            // Sends the JSON content type as an explicit request header.
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Content-Type", "application/json; charset=utf-8");
                            return headers;
                        }
                    };
            // The queue comes from CONSTANTS.getRequestQueue, with this activity as the context.
            RequestQueue requestQueue = CONSTANTS.getRequestQueue(this);
            // The first attempt waits 5000 ms. With multiplier 1.0, the one retry waits 5000 +
            // 5000 × 1.0 = 10000 ms.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            // Failures while building or queuing the request, such as a JSONException from
            // accumulate, are only printed.
            e.printStackTrace();
        }
    }
}
