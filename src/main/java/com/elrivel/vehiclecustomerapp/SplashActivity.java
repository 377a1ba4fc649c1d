/*
 * Shows the splash layout for one second, then opens MainActivity when the session preferences
 * hold PREVIOUSLY_STARTED_VC_APP as true. Otherwise it opens LoginActivity, including when that
 * key was never written.
 */
package com.elrivel.vehiclecustomerapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.elrivel.vehiclecustomerapp.utils.CONSTANTS;

public class SplashActivity extends AppCompatActivity {
    private static int splash_time_out = 1000; // 1 second
    SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_splash);
            prefs = getSharedPreferences(CONSTANTS.SE_SESSION, MODE_PRIVATE);
            // The no-argument Handler posts to the looper of the calling thread, here the main
            // thread, so the runnable can start activities.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // This method will be executed once the timer is over.
                    //Now check if user already logged in or not
                    Intent i = null;
                    // getBoolean returns the false default when the key is absent, so a fresh
                    // install goes to login.
                    if (prefs.getBoolean("PREVIOUSLY_STARTED_VC_APP", false)) {
                        i = new Intent(SplashActivity.this, MainActivity.class);
                    } else {
                        i = new Intent(SplashActivity.this, LoginActivity.class);
                    }
                    // Finishing after starting the next screen keeps Back from returning to the
                    // splash.
                    startActivity(i);
                    // close this activity
                    finish();
                }
            }, splash_time_out);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, CONSTANTS.COMMON_EXCEPTION_MSG, Toast.LENGTH_LONG).show();
        }
    }
}
