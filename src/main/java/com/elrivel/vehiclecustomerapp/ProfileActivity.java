/*
 * Shows the signed-in user's name, email and mobile number from the session and offers a link to
 * change the password.
 */
package com.elrivel.vehiclecustomerapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivel.vehiclecustomerapp.utils.CONSTANTS;

import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener{
    JSONObject userObject;
    TextView tvName,tvEmail,tvMobile,tvChangePassword;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.activity_profile);
            tvName = findViewById(R.id.tvName);
            tvEmail = findViewById(R.id.tvEmail);
            tvMobile = findViewById(R.id.tvMobile);
            tvChangePassword = findViewById(R.id.tvChangePassword);
            tvChangePassword.setOnClickListener(this);

            // getString throws on a missing key, so any field after it is left unset and the
            // generic message is shown instead.
            userObject = CONSTANTS.getSession(ProfileActivity.this);
            tvName.setText(userObject.getString("userName"));
            tvEmail.setText(userObject.getString("email"));
            tvMobile.setText(userObject.getString("mobileNumber"));


        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(ProfileActivity.this,CONSTANTS.COMMON_EXCEPTION_MSG,Toast.LENGTH_LONG).show();

        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvChangePassword:
                 // Finishing here means that going back from the password screen does not return
                 // to this profile.
                 startActivity(new Intent(ProfileActivity.this,ChangePasswordActivity.class));
                 finish();
            break;
        }
    }
}
