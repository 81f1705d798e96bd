package com.galnevel.in.sewellsplay.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Sign-up screen that ActivityLogin names for Rflag 2; nothing sets that flag, so nothing opens it.
 */
public class ActivitySignUp extends AppCompatActivity {
}
