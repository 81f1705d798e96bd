package com.galnevel.in.sewellsplay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher: a user still logged in (LoginKey "Login") goes straight to Home, anyone else to
 * the login screen.
 */
public class ActivitySlider extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the exact value "Login" counts as logged in. A missing key and "LoggedOut" both
        // lead to the login screen.
        String loginKey = getSharedPreferences("SewellsPlay", MODE_PRIVATE).getString("LoginKey", null);
        Class<?> next = "Login".equals(loginKey) ? ActivityHome.class : ActivityLogin.class;
        startActivity(new Intent(this, next));
        // Finishing keeps the launcher off the back stack, so Back does not return to it.
        finish();
    }
}
