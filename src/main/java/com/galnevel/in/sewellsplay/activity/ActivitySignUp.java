package com.galnevel.in.sewellsplay.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Sign-up screen that ActivityLogin opens for Rflag 2.
 */
public class ActivitySignUp extends AppCompatActivity {
}
