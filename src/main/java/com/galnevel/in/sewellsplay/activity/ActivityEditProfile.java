/*
 * Fills four fields from the stored SharedPreferences profile. On Save, if a network is up, a
 * background task sends their text to the server as one UPDATE statement. The stored profile
 * changes only when the server's reply reads exactly "true", and the screen then closes. Any other
 * reply, or null, leaves the stored profile as it was and shows a try-later toast.
 */
package com.galnevel.in.sewellsplay.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galnevel.in.sewellsplay.MainClass;
import com.galnevel.in.sewellsplay.R;

/**
 * Edit profile: first name, dealership, e-mail and mobile, saved on the server and, once it
 * answers "true", in the stored profile.
 */
public class ActivityEditProfile extends AppCompatActivity {

    MainClass objDb = new MainClass(this);
    SharedPreferences preferences;
    EditText etFirstName, etDealership, etEmail, etMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_profile);
        BackToolbar.setUp(this, getString(R.string.stng_EditProfile));
        preferences = getSharedPreferences("SewellsPlay", MODE_PRIVATE);
        etFirstName = (EditText) findViewById(R.id.etFirstName);
        etDealership = (EditText) findViewById(R.id.etDealership);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etMobile = (EditText) findViewById(R.id.etMobile);
        etFirstName.setText(preferences.getString("FirstName", ""));
        etDealership.setText(preferences.getString("DealershipName", ""));
        etEmail.setText(preferences.getString("EmailID", ""));
        etMobile.setText(preferences.getString("MobileNo", ""));
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network nothing is sent, and the fields keep what was typed.
                if (objDb.checkNetworkConnections()) {
                    new SaveProfile().execute(etFirstName.getText().toString(), etDealership.getText().toString(),
                            etEmail.getText().toString(), etMobile.getText().toString());
                }
            }
        });
    }

    // Quotes are doubled so the entered text stays inside the SQL literals
    private static String sqlText(String value) {
        return value.replace("'", "''");
    }

    protected class SaveProfile extends AsyncTask<String, Void, Object> {
        /**
         * Holds the values given to execute, so that onPostExecute stores exactly what was sent
         * rather than what the fields hold when the reply arrives.
         */
        String[] profile;

        @Override
        protected Object doInBackground(String... values) {
            profile = values;
            // The values arrive in the order first name, dealership, e-mail, mobile, and the row
            // is chosen by the stored RegisteredUserID. For example, a first name of O'Neil goes
            // out as N'O''Neil'.
            String sSql = "UPDATE RegisteredUser SET FirstName = N'" + sqlText(values[0]) + "', DealershipName = N'"
                    + sqlText(values[1]) + "', EmailID = N'" + sqlText(values[2]) + "', MobileNo = N'" + sqlText(values[3])
                    + "' WHERE (RegisteredUserID = '" + sqlText(preferences.getString("RegisteredUserID", "")) + "')";
            return objDb.CallWebsevicesSQL("ExecuteSQL", "http://tempuri.org/ExecuteSQL", sSql);
        }

        @Override
        protected void onPostExecute(Object response) {
            // Only the reply's text is compared, so any reply object whose toString is "true"
            // counts as success.
            if (response != null && response.toString().equals("true")) {
                // commit writes synchronously before finish runs, so the next screen that reads
                // the profile sees the new values.
                preferences.edit().putString("FirstName", profile[0]).putString("DealershipName", profile[1])
                        .putString("EmailID", profile[2]).putString("MobileNo", profile[3]).commit();
                Toast.makeText(getApplicationContext(), R.string.edtpro_ProfileUpdated, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(getApplicationContext(), R.string.lgn_error_trylater, Toast.LENGTH_LONG).show();
            }
        }
    }
}
