/*
 * Runs the forgot-password screen: the user enters a user name, and a background task looks up
 * that user's registered ID through a SQL web-service call, then asks a second web-service call to
 * send the password. The activity wires the toolbar and submit button, while the inner task shares
 * its results with the UI through the outer fields response and response1. Lookup failures show an
 * alert straight from the background thread via runOnUiThread. The final outcome of the second
 * call is turned into an alert in onPostExecute. Unexpected exceptions in most methods are handed
 * to AsyncErrorLog with the class name, method name, message and stack trace.
 */
package com.galnevel.in.sewellsplay.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galnevel.in.sewellsplay.MainClass;
import com.galnevel.in.sewellsplay.R;
import com.galnevel.in.sewellsplay.async.AsyncErrorLog;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

import java.util.Arrays;

public class ActivityForgotPswd extends AppCompatActivity {

    Button btnSubmit;
    EditText etUserid;
    String cust_password, cust_mail;
    TextView tvForgotpswd;
    String regID;
    SharedPreferences pref;
    TextView Password, User;
    private Object response;
    private Object response1;

    private Toolbar toolbar;

    MainClass objDb = new MainClass(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_forgot_pswd);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

            toolbar = (Toolbar) findViewById(R.id.toolbar_back);
            TextView header = (TextView) toolbar.findViewById(R.id.toolbar_text);
            header.setText(R.string.forgot_pswd);
            setSupportActionBar(toolbar);
            ImageButton header_back = (ImageButton) toolbar.findViewById(R.id.toolbar_back_button);
            setSupportActionBar(toolbar);
            // Both the header text and the back button close this screen and return to whatever
            // started it.
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            header_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            // The registered ID read here is kept in a field, but the lookup below finds the ID
            // again from the typed user name.
            pref = getSharedPreferences("SewellsPlay", Context.MODE_PRIVATE);
            regID = pref.getString("RegisteredUserID", null);

            etUserid = (EditText) findViewById(R.id.etuserid);
            btnSubmit = (Button) findViewById(R.id.btnsubmit);

            SetLayoutAndFonts();

            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendMail();
                }
            });
        } catch (Exception e) {
            String className = getClass().getSimpleName();
            // An anonymous class created inside this method reports it as its enclosing method,
            // which gives the name "onCreate" for the error log without hard-coding it.
            String name = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String errorMsg = e.getMessage();
            String errorMsgDetails = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityForgotPswd.this).execute(className, name, errorMsg, errorMsgDetails);
        }
    }

    private void SetLayoutAndFonts() {
    }


    /**
     * An empty user name shows the invalid-name alert. A non-empty name with no network connection
     * returns without any message, and the task runs only when checkNetworkConnections returns
     * true.
     */
    private void sendMail() {
        try {
            if (!etUserid.getText().toString().equals("")) {
                if (objDb.checkNetworkConnections()) {
                    SendPassword objSync = new SendPassword();
                    // The argument 10 reaches doInBackground as params, which never reads it.
                    objSync.execute(10);
                }
            } else
                invalidShowAlert();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void invalidShowAlert() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityForgotPswd.this);
            builder.setTitle(R.string.only_appname);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(R.string.invalid_udername);

            // The OK handler is empty, so the button only dismisses the dialog and the user stays
            // on this screen to retry.
            builder.setPositiveButton(R.string.lgn_Ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            String className = getClass().getSimpleName();
            String name = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String errorMsg = e.getMessage();
            String errorMsgDetails = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityForgotPswd.this).execute(className, name, errorMsg, errorMsgDetails);
        }
    }

    /**
     * Each click creates a new task instance, because an AsyncTask can be executed only once. Its
     * results are stored in the activity's fields rather than returned, so onPostExecute reads
     * them from there.
     */
    protected class SendPassword extends AsyncTask<Integer, Integer, Void> {
        ProgressDialog mProgressDialog;
        String status;

        @Override
        protected void onPreExecute() {
            try {
                mProgressDialog = new ProgressDialog(ActivityForgotPswd.this);
                mProgressDialog.setMessage(getResources().getString(R.string.lgn_sendingmail));
                // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses
                // it.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Integer... params) {
            try {
                // Clearing response1 first lets onPostExecute tell whether the password request
                // was made on this run.
                response1 = null;
                // Single quotes are doubled so the user name stays a string literal in the query
                String sSql = "SELECT RegisteredUser.RegisteredUserID FROM RegisteredUser WHERE (RegisteredUser.UserName = N'" + etUserid.getText().toString().replace("'", "''") + "')";
                response = objDb.CallWebsevicesSQL("GetDataTable", "http://tempuri.org/GetDataTable", sSql);
                String userID = getRegUserID(response);
                // Only null skips the request. An empty string from getRegUserID still reaches
                // ForgotPWD.
                if (userID != null) {
                    response1 = objDb.CallWebsevicesForgotPWD("ForgotPWD", "http://tempuri.org/ForgotPWD", userID);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Walks the returned structure: property 1 is the data part, then property 0 of it, then
         * its first row, and reads RegisteredUserID from that row. It returns null when the data
         * part prints as "anyType{}" or has no rows, and shows the invalid-name alert in both
         * cases. It returns "" when the row lacks the field or the field is empty.
         */
        String getRegUserID(Object response) {
            String RegUserID = null;
            try {
                SoapObject result1 = (SoapObject) response;
                result1 = (SoapObject) result1.getProperty(1);
                if (result1.toString().equals("anyType{}")) {
                    // This method runs on the background thread, so the dialog must be posted to
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            invalidShowAlert();
                        }
                    });
                } else {
                    result1 = (SoapObject) result1.getProperty(0);
                    if (result1.getPropertyCount() > 0) {
                        result1 = (SoapObject) result1.getProperty(0);
                        if (result1.hasProperty("RegisteredUserID")) {
                            if (result1.getProperty("RegisteredUserID").toString().equals("anyType{}")) {
                                RegUserID = "";
                            } else {
                                SoapPrimitive strReg = (SoapPrimitive) result1.getProperty("RegisteredUserID");
                                RegUserID = strReg.toString();
                            }
                        } else
                            RegUserID = "";
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                invalidShowAlert();
                                Toast.makeText(getApplicationContext(), R.string.lgn_invalid_forgotpswd, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Inside this inner class, getClass() gives the simple name SendPassword, not the
                // activity's name.
                String className = getClass().getSimpleName();
                String name = new Object() {
                }.getClass().getEnclosingMethod().getName();
                String errorMsg = e.getMessage();
                String errorMsgDetails = Arrays.toString(e.getStackTrace());
                new AsyncErrorLog(ActivityForgotPswd.this).execute(className, name, errorMsg, errorMsgDetails);
            }
            // On any exception, such as a null response or a property that is not a SoapObject,
            // the value stays null, so no password request is sent.
            return RegUserID;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed before the checks so it closes even if a string resource is
            // missing.
            mProgressDialog.dismiss();
            try {
                // Outcomes: response1 "true" shows the sent message; any other non-null value
                // shows a server error. When response1 is null, the server error appears only if
                // the lookup response itself was null. When the lookup response was non-null, no
                // alert is added here, and any invalid-name alert comes from getRegUserID.
                if (response1 != null) {
                    if (response1.toString().equals("true")) {
                        ShowAlert(getResources().getString(R.string.pswd_send));
                    } else {
                        ShowAlert(getResources().getString(R.string.sever_error));
                    }
                } else if (response == null) {
                    ShowAlert(getResources().getString(R.string.sever_error));
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        private void ShowAlert(String messege) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityForgotPswd.this);
                builder.setTitle(R.string.only_appname);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage(messege);

                builder.setPositiveButton(R.string.lgn_Ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming opens the login screen. This activity is not finished, so it
                        // stays in the back stack.
                        Intent i = new Intent(getApplicationContext(), ActivityLogin.class);
                        startActivity(i);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } catch (Exception e) {
                String className = getClass().getSimpleName();
                String name = new Object() {
                }.getClass().getEnclosingMethod().getName();
                String errorMsg = e.getMessage();
                String errorMsgDetails = Arrays.toString(e.getStackTrace());
                new AsyncErrorLog(ActivityForgotPswd.this).execute(className, name, errorMsg, errorMsgDetails);
            }
        }
    }
}
