/*
 * Shows the About screen under the back toolbar and fills the version line with the installed
 * package's versionName, formatted through about_version.
 */
package com.galnevel.in.sewellsplay.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.galnevel.in.sewellsplay.R;

/**
 * About: the app's name and version.
 */
public class ActivityAbout extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about);
        BackToolbar.setUp(this, getString(R.string.stng_About));
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tvVersion)).setText(getString(R.string.about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, the version line keeps its layout text and the error
            // is only printed.
            e.printStackTrace();
        }
    }
}
