/*
 * Home screen reached after login; it opens the bookings list or the profile from two text links.
 */
package com.elrivel.vehiclecustomerapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Home screen after login: leads to the user's bookings and profile.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Plain TextViews used as links; onCreate registers this activity as their click listener.
     */
    TextView tvMyBookings, tvProfile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tvMyBookings = findViewById(R.id.tvMyBookings);
        tvProfile = findViewById(R.id.tvProfile);
        tvMyBookings.setOnClickListener(this);
        tvProfile.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Neither branch finishes this activity, so Back from bookings or profile returns here.
        // Clicks from any other view fall through the switch and do nothing.
        switch (view.getId()) {
            case R.id.tvMyBookings:
                startActivity(new Intent(this, MyBookingsActivity.class));
                break;
            case R.id.tvProfile:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
        }
    }
}
