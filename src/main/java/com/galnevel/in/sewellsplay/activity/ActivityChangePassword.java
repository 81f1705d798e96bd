/*
 * Lets a signed-in user change their password. onCreate prepares the window and toolbar, and
 * setLayout wires the three password fields into a validator Form. The save button checks, in
 * order: a user name is stored, the Form validates, the typed current password hashes to the
 * stored value, and the new password equals its confirmation. Only then does BackgroundSynctask
 * show a blocking progress dialog and send an UPDATE for this user through the ExecuteSQL web
 * service. On a "true" reply it stores the new password's hash in preferences and opens
 * ActivityHome. Each failed check shows a toast instead.
 */
package com.galnevel.in.sewellsplay.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.biz.bzvalidator.validator.Form;
import com.biz.bzvalidator.validator.Validate;
import com.biz.bzvalidator.validator.validator.AlnumValidator;
import com.biz.bzvalidator.validator.validator.NotEmptyValidator;
import com.galnevel.in.sewellsplay.MainClass;
import com.galnevel.in.sewellsplay.R;
import com.galnevel.in.sewellsplay.SearchResults;
import com.galnevel.in.sewellsplay.async.AsyncErrorLog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class ActivityChangePassword extends AppCompatActivity {

    public static TextView tvActionBarTitle;

    MainClass Objdb = new MainClass(this);
    /**
     * password and confirmpassword are copied from the fields on each save tap. currentpassword is
     * the stored value, loaded once in onCreate. currentdatetime is set inside the background
     * task.
     */
    String password,confirmpassword,currentpassword,currentdatetime;
    EditText pswd,cpswd,crntpswd;
    TextView tvpswd,tvcpswd,tvcrntpswd;
    String regUId;
    Button savechages;
    Toolbar toolbar;
    SharedPreferences preferences;
    /**
     * SRObj carries a flag from the click handler to the task's onPostExecute.
     */
    SearchResults SRObj=new SearchResults();
    private Form mForm;
    /**
     * Each Validate wraps one field, and mForm groups all three so that a single validate call
     * checks them together.
     */
    private Validate validate_curntPswd,
            validate_newPswd,
            validate_cnewPswd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.act_change_password);

                preferences = getApplicationContext().getSharedPreferences("SewellsPlay", Context.MODE_PRIVATE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            preferences = getApplicationContext().getSharedPreferences("SewellsPlay", Context.MODE_PRIVATE);
            toolbar = (Toolbar) findViewById(R.id.toolbar_back);
            TextView header = (TextView) toolbar.findViewById(R.id.toolbar_text);
            header.setText(R.string.stng_ChangePassword);
            setSupportActionBar(toolbar);
            ImageButton header_back = (ImageButton) toolbar.findViewById(R.id.toolbar_back_button);
            setSupportActionBar(toolbar);
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            header_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }

            });
                // This must run before the click listener is attached, because savechages is only
                // looked up inside setLayout.
                setLayout();
                // Both values are read once per screen, so a password stored elsewhere after this
                // point is not seen until the screen is reopened.
                regUId = preferences.getString("RegisteredUserID", null);
                currentpassword = preferences.getString("Password", "");
                savechages.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no stored user name, a tap does nothing and shows no message.
                        if (!preferences.getString("UserName", "").equals("")) {
                            password = pswd.getText().toString();
                            confirmpassword = cpswd.getText().toString();
                            // This runs the validators added in setLayout: non-empty for all three
                            // fields, plus alphanumeric for the new and confirm fields.
                            if (mForm.validate()) {
                                // The typed current password is hashed with the stored value as
                                // the second argument, and the result must equal that stored value
                                // exactly.
                                if (currentpassword.equals(ActivityLogin.passwordHash(crntpswd.getText().toString(), currentpassword))) {
                                    if (password.equals(confirmpassword)) {
                                        BackgroundSynctask backgroundSynctask = new BackgroundSynctask();
                                        backgroundSynctask.execute();
                                        // Setting the flag after execute still reaches
                                        // onPostExecute, because AsyncTask runs onPostExecute on
                                        // the main thread, which is busy with this click handler
                                        // until it returns.
                                        SRObj.setregFlag(1);
                                    } else {
                                        Toast.makeText(getApplicationContext(), R.string.chngpswd_PasswordandConfirmPasswordisnotmatch, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.chngpswd_Pleaseentercorrectcurrentpassword, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.chngpswd_CurrentPasswordPasswordConfirmPasswordshouldnotbeempty, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
        }
        catch (Exception e)
        {
            String _sClassName = this.getClass().getSimpleName();
            String _sMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String _sException = e.getMessage();
            String _sExceptionValue = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityChangePassword.this).execute(_sClassName, _sMethodName, _sException, _sExceptionValue);
        }
    }
    public void setLayout(){
        try {
            // These fields must exist in act_change_password, or the cast and the Validate
            // wrappers below fail and the error is only logged.
            crntpswd = (EditText) findViewById(R.id.p_crntpswd);
            pswd = (EditText) findViewById(R.id.p_pswd);
            cpswd = (EditText) findViewById(R.id.p_cpswd);
            savechages = (Button) findViewById(R.id.btnsavechng);
            validate_curntPswd = new Validate(crntpswd);
            validate_newPswd = new Validate(pswd);
            validate_cnewPswd = new Validate(cpswd);

            validate_curntPswd.addValidator(new NotEmptyValidator(ActivityChangePassword.this));
            validate_newPswd.addValidator(new NotEmptyValidator(ActivityChangePassword.this));
            validate_newPswd.addValidator(new AlnumValidator(ActivityChangePassword.this));
            validate_cnewPswd.addValidator(new NotEmptyValidator(ActivityChangePassword.this));
            validate_cnewPswd.addValidator(new AlnumValidator(ActivityChangePassword.this));

            // The Form is rebuilt whenever setLayout runs, holding only the three Validate objects
            // added below.
            mForm = new Form();

            mForm.addValidates(validate_curntPswd);
            mForm.addValidates(validate_newPswd);
            mForm.addValidates(validate_cnewPswd);
        }
        catch (Exception e)
        {
            String _sClassName = this.getClass().getSimpleName();
            String _sMethodName = new Object() {
            }.getClass().getEnclosingMethod().getName();
            String _sException = e.getMessage();
            String _sExceptionValue = Arrays.toString(e.getStackTrace());
            new AsyncErrorLog(ActivityChangePassword.this).execute(_sClassName, _sMethodName, _sException, _sExceptionValue);
        }
    }
    /**
     * Doubling each single quote lets the value sit inside a quoted SQL literal, so ab'c becomes
     * ab''c. A null value stays null.
     */
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    protected class BackgroundSynctask extends AsyncTask<Integer, Integer, Void> {
        /**
         * This stays null when the network check fails or the call throws, and onPostExecute
         * treats null as "not updated".
         */
        Object response;
        ProgressDialog mProgressDialog = null;
        String sSql = "";
        /**
         * The date is captured when the task object is created, which happens on the save tap.
         */
        Date date = new Date();
        @Override
        protected void onPreExecute() {
            try {
                mProgressDialog = new ProgressDialog(ActivityChangePassword.this);
                mProgressDialog.setMessage(getResources().getString(R.string.chngpswd_Updating));
                // A non-cancelable dialog blocks back presses until onPostExecute dismisses it.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Integer... arg0) {
            try {

                // The pattern gives year-month-day, a literal T, then 24-hour time to the second,
                // in the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                currentdatetime = sdf.format(date);

                // The web service is called only when the connection check passes; otherwise
                // response stays null.
                if (Objdb.checkNetworkConnectionsForAsync()) {
                    if (!preferences.getString("UserName", "").equals("")) {
                        // The new password is taken from the confirm field, which equals the
                        // new-password field by now. The N prefix marks a Unicode string literal,
                        // and both values go through quoteLiteral before being placed in quotes.
                        sSql = "UPDATE RegisteredUser SET Password =N'" + quoteLiteral(cpswd.getText().toString()) + "'";
                        sSql += " WHERE (RegisteredUser.RegisteredUserID = '" + quoteLiteral(regUId) + "')";
                    }
                    // The raw reply is kept for onPostExecute to read on the main thread.
                    response = Objdb.CallWebsevicesSQL("ExecuteSQL", "http://tempuri.org/ExecuteSQL", sSql);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismiss the progress dialog
            mProgressDialog.dismiss();

            int Flag =SRObj.getregFlag();
            if (response != null) {
                // Only the exact text "true" counts as success. Any other non-null reply shows no
                // toast and leaves the screen open.
                if (response.toString().equals("true")) {
                    try {
                        if(SRObj.getregFlag()==1) {
                            Log.i("Swells", "Flag1 " + Flag);
                            String pasword = cpswd.getText().toString();
                            SharedPreferences.Editor editor = preferences.edit();
                            // The new hash is computed with a null second argument, while the
                            // check in the click handler passes the stored value as that argument.
                            editor.putString("Password", ActivityLogin.passwordHash(pasword, null));
                            editor.commit();

                            Toast.makeText(getApplicationContext(), R.string.chngpswd_PasswordUpdatedSuccessfully, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(ActivityChangePassword.this, ActivityHome.class);
                            startActivity(intent);
                        }
                        else{
                            Log.i("Swells", "Flag1 " + Flag);
                            Toast.makeText(getApplicationContext(), R.string.chngpswd_PasswordisnotUpdated, Toast.LENGTH_SHORT).show();
                        }
                        // Finishing after starting ActivityHome removes this screen from the back
                        // stack.
                        finish();
                    }
                    catch (Resources.NotFoundException e) {
                        // Here this is the task, so the class logged is BackgroundSynctask, and
                        // the method logged is onPostExecute.
                        String _sClassName = this.getClass().getSimpleName();
                        String _sMethodName = new Object() {
                        }.getClass().getEnclosingMethod().getName();
                        String _sException = e.getMessage();
                        String _sExceptionValue = Arrays.toString(e.getStackTrace());
                        new AsyncErrorLog(ActivityChangePassword.this).execute(_sClassName, _sMethodName, _sException, _sExceptionValue);
                    }
                }
            } else {
                // A null response means either there was no network or the call threw.
                Toast.makeText(getApplicationContext(), R.string.chngpswd_PasswordisnotUpdated, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's home item closes the screen, and all other items go to the default
            // handling.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
