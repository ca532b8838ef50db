/*
 * Shows a sign-up form, checks its fields as the user types and again on the register button, and
 * posts the accepted values to a remote registration endpoint. Text watchers send each edit to the
 * matching validate method, which sets or clears the error on that field's TextInputLayout and
 * moves focus to a failing field. On a passing submit the field text is copied into the activity's
 * string fields, which RegisterTask reads on its background thread to build a form-encoded POST.
 * The shared timeout flag is reset in onPreExecute, set by the background work when the request
 * times out, and read in onPostExecute to choose between a timeout toast and parsing the JSON
 * reply. A reply whose success value is "true" closes this screen and opens LoginActivity.
 */
package np.com.pesalaya.onlinegharbazar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.util.InternetConnectionDetector;
import np.com.pesalaya.onlinegharbazar.util.NonUnderlinedClickableSpan;
import np.com.pesalaya.onlinegharbazar.util.RobotoEditText;
import np.com.pesalaya.onlinegharbazar.util.TransparentProgressDialog;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User registration activity
 */
public class RegisterActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {


    /**
     * Tag passed to every Log call in this activity and its inner classes.
     */
    private static final String TAG = RegisterActivity.class.getSimpleName();

    private Toolbar toolbar;

    // Internet Connection Detector Variabble
    InternetConnectionDetector cd;
    /**
     * Each layout wraps one input field and shows that field's error text; only the validate
     * methods set or clear these errors.
     */
    private TextInputLayout inputLayoutFullname, inputLayoutMobile, inputLayoutEmail, inputLayoutPassword, inputLayoutCPassword, inputLayoutAddress;
    // Variables for common views.
    RobotoEditText et_full_name, et_mobile_number, et_password, et_c_password, et_email, et_current_address;
    TextView txt_already_have, txt_terms;
    Button btn_register;
    /**
     * Copy of the field text taken on a passing submit; RegisterTask reads these fields rather
     * than the views, so they must be assigned before the task is executed.
     */
    String full_name, mobile, current_address, email, password, c_password;


    //Progress dialog
    TransparentProgressDialog pd;

    //Timeout checker
    boolean timeout = false;


    /**
     * Builds the views, attaches the live-validation watchers, makes the login hint clickable and
     * wires the register button, which is the only place the request is started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Create progress dialog
        pd = new TransparentProgressDialog(this, R.drawable.ic_loading);


        // Set a Toolbar to replace the ActionBar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow this enables is handled in onOptionsItemSelected under android.R.id.home,
        // which closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // With no scroll flags the AppBarLayout keeps the toolbar fixed instead of scrolling it
        // away with the form.
        params.setScrollFlags(0); // clear all scroll flags


        // input layout
        inputLayoutFullname = (TextInputLayout) findViewById(R.id.input_layout_full_name);
        inputLayoutMobile = (TextInputLayout) findViewById(R.id.input_layout_number);
        inputLayoutAddress = (TextInputLayout) findViewById(R.id.input_layout_address);
        inputLayoutEmail = (TextInputLayout) findViewById(R.id.input_layout_email);
        inputLayoutPassword = (TextInputLayout) findViewById(R.id.input_layout_password);
        inputLayoutCPassword = (TextInputLayout) findViewById(R.id.input_layout_c_password);

        // Edit texts
        et_full_name = (RobotoEditText) findViewById(R.id.et_full_name);
        et_email = (RobotoEditText) findViewById(R.id.et_email);
        et_password = (RobotoEditText) findViewById(R.id.et_password);
        et_c_password = (RobotoEditText) findViewById(R.id.et_c_password);
        et_mobile_number = (RobotoEditText) findViewById(R.id.et_mobile_number);
        et_current_address = (RobotoEditText) findViewById(R.id.et_current_address);
        txt_already_have = (TextView) findViewById(R.id.txt_already_have);

        // Each watcher keeps its own field so afterTextChanged can switch on that field's id and
        // run only its validator.
        et_full_name.addTextChangedListener(new MyTextWatcher(et_full_name));
        et_mobile_number.addTextChangedListener(new MyTextWatcher(et_mobile_number));
        et_c_password.addTextChangedListener(new MyTextWatcher(et_c_password));
        et_email.addTextChangedListener(new MyTextWatcher(et_email));
        et_password.addTextChangedListener(new MyTextWatcher(et_password));
        et_current_address.addTextChangedListener(new MyTextWatcher(et_current_address));


        SpannableString spannable1 = new SpannableString(getResources().getString(R.string.already_have));

        // Tapping the link part of the hint opens the login screen without finishing this one.
        NonUnderlinedClickableSpan myClickableSpan1 = new NonUnderlinedClickableSpan() {
            @Override
            public void onClick(View widget) {

                Log.d(TAG, "CLICK");
                Intent login = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(login);

            }
        };

        // The clickable range is fixed character offsets 27 to 32 of the resource string, while
        // colorText places the green colour by searching for "LOGIN"; the tap target and the
        // coloured word line up only if the resource text puts that word at those offsets.
        spannable1.setSpan(myClickableSpan1, 27, 32, 0);

        colorText(getResources().getString(R.string.already_have), "LOGIN", spannable1);

        // LinkMovementMethod is what passes touches on the TextView to the ClickableSpan; without
        // it onClick never runs.
        txt_already_have.setMovementMethod(LinkMovementMethod.getInstance());
        txt_already_have.setText(spannable1, TextView.BufferType.SPANNABLE);

        // Register button
        btn_register = (Button) findViewById(R.id.btn_register);

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // get Internet status
                cd = new InternetConnectionDetector(getApplicationContext());

                // Validation and the request run only when the detector reports a connection;
                // otherwise the user only sees the no-internet toast.
                if (cd.isConnectingToInternet()) {

                    // These six calls run every validator so each failing field shows its error at
                    // once; the chain below short-circuits and alone would mark only the first
                    // failing field. Because each failing validator calls requestFocus, the
                    // chain's re-run leaves focus on the first failing field in the order name,
                    // mobile, password, email, address, confirm password.
                    validateFullname();
                    validateMobile();
                    validatePassword();
                    validateEmail();
                    validateAddress();
                    validateCPassword();


                    // The prefix check validateMobile1 runs last, only after the others pass. For
                    // example "9712345678" passes the length check and matches the "97" branch,
                    // while "96123" fails validateMobile, so the prefix is never checked.
                    if (validateFullname() && validateMobile() && validatePassword() && validateEmail() && validateAddress() && validateCPassword() && validateMobile1()) {

                        // The stored values are the raw text; validation looked at trimmed text,
                        // but leading or trailing spaces are sent as typed.
                        full_name = et_full_name.getText().toString();
                        mobile = et_mobile_number.getText().toString();
                        current_address = et_current_address.getText().toString();
                        password = et_password.getText().toString();
                        c_password = et_c_password.getText().toString();
                        email = et_email.getText().toString();


                        Log.d(TAG, full_name);
                        // Matching is checked only here, after both passwords passed the length
                        // rule; on a mismatch both layouts show the same message and no request is
                        // made.
                        if (password.equals(c_password)) {


                            // The dialog shown here is dismissed in onPostExecute, or in onDestroy
                            // if the screen goes first.
                            pd.show();

                            RegisterTask _registerTask = new RegisterTask();
                            // doInBackground does not use the Context passed here; it reads the
                            // outer activity's fields instead.
                            _registerTask.execute(getApplicationContext());


                        } else {

                            inputLayoutPassword.setError(getString(R.string.err_msg_match_password));
                            inputLayoutCPassword.setError(getString(R.string.err_msg_match_password));


                        }

                    }


                } else {


                    // Internet Connection is not present
                    Toast.makeText(getApplicationContext(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
                }


            }
        });


    }


    @Override
    protected void onDestroy() {
        // A registration still running when this screen goes (for example on rotation) then finds
        // its dialog already closed instead of dismissing one whose window is gone.
        pd.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated, so the toolbar carries no items besides the up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {

            case android.R.id.home:

                // APP icon clicked, close the activity
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    //Color TextView
    private void colorText(String text, String txt, SpannableString spannable) {

        String textToColor = txt;
        // Colours only the first occurrence of txt in text; if it is absent, the spannable is left
        // unchanged. For example, text "Go to LOGIN" with txt "LOGIN" gives start 6 and end 11.
        int start = text.indexOf(textToColor);
        if (start != -1) {
            int end = start + textToColor.length();

            // EXCLUSIVE_EXCLUSIVE keeps both spans from growing if text is inserted at either edge
            // of the range.
            spannable.setSpan(new StyleSpan(Typeface.NORMAL), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.btn_green_default)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

    }

    /**
     * @param view Set the focus to the field
     */
    private void requestFocus(View view) {
        // The keyboard is forced visible only when focus actually moved to the field.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * @return <code>true</code> if name field is filled, otherwise <code>false</code>.
     */
    private boolean validateFullname() {

        boolean valid = false;

        // Trimming makes a name of only spaces count as empty.
        if (et_full_name.getText().toString().trim().isEmpty()) {
            inputLayoutFullname.setError(getString(R.string.err_msg_name));
            requestFocus(et_full_name);
        } else {
            // Disabling the error removes both the message and the space reserved for it under the
            // field.
            inputLayoutFullname.setErrorEnabled(false);
            valid = true;
        }
        return valid;
    }

    /**
     * @return <code>true</code> if email field holds a valid address, otherwise <code>false</code>.
     */
    private boolean validateEmail() {
        boolean valid = false;

        // The trimmed text is checked, so surrounding spaces do not fail the pattern, though the
        // untrimmed text is what gets sent.
        String email = et_email.getText().toString().trim();

        if (email.isEmpty() || !isValidEmail(email)) {
            inputLayoutEmail.setError(getString(R.string.err_msg_email));
            requestFocus(et_email);
        } else {
            inputLayoutEmail.setErrorEnabled(false);
            valid = true;
        }
        return valid;
    }

    /**
     * @return <code>true</code> if address field is filled, otherwise <code>false</code>.
     */
    private boolean validateAddress() {
        boolean valid = false;

        String address = et_current_address.getText().toString().trim();

        if (address.isEmpty()) {
            inputLayoutAddress.setError(getString(R.string.err_msg_address));
            requestFocus(et_current_address);
        } else {
            inputLayoutAddress.setErrorEnabled(false);
            valid = true;
        }
        return valid;
    }

    /**
     * @param email Validate the email
     * @return <code>true</code> for valid email, otherwise <code>false</code>.
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * @return <code>true</code> if mobile number field is filled with 10 length, otherwise <code>false</code>.
     */
    private boolean validateMobile() {
        boolean valid = false;

        // Counts characters after trimming, not digits; " 9812345678 " trims to ten characters and
        // passes, "98123" fails.
        if (et_mobile_number.getText().toString().trim().length() != 10) {
            inputLayoutMobile.setError(getString(R.string.err_msg_mobile));
            requestFocus(et_mobile_number);
        } else {
            inputLayoutMobile.setErrorEnabled(false);
            valid = true;
        }
        return valid;
    }

    /**
     * @return <code>true</code> if mobile number starts with 98, 97 or 96, otherwise <code>false</code>.
     */
    private boolean validateMobile1() {
        boolean valid = false;

        // Runs only from the submit chain, never from the text watcher, so while typing only the
        // length is checked. "9812345678" takes the first branch; "9512345678" reaches the else
        // branch and shows the prefix error.
        if (et_mobile_number.getText().toString().trim().startsWith("98")) {
            inputLayoutMobile.setErrorEnabled(false);
            valid = true;

        } else if (et_mobile_number.getText().toString().trim().startsWith("97")) {
            inputLayoutMobile.setErrorEnabled(false);
            valid = true;

        } else if (et_mobile_number.getText().toString().trim().startsWith("96")) {
            inputLayoutMobile.setErrorEnabled(false);
            valid = true;

        } else {

            inputLayoutMobile.setError(getString(R.string.err_msg_mobile1));
            requestFocus(et_mobile_number);

        }

        return valid;
    }

    /**
     * @return <code>true</code> if password has at least 5 characters, otherwise <code>false</code>.
     */
    private boolean validatePassword() {
        boolean valid = false;

        // At least five characters after trimming: "abcde" passes, while "  abc  " trims to three
        // and fails.
        if (et_password.getText().toString().trim().length() < 5) {
            inputLayoutPassword.setError(getString(R.string.err_msg_password));
            requestFocus(et_password);
        } else {
            inputLayoutPassword.setErrorEnabled(false);
            valid = true;
        }
        return valid;
    }

    /**
     * @return <code>true</code> if confirm password has at least 5 characters, otherwise <code>false</code>.
     */
    private boolean validateCPassword() {
        boolean valid = false;

        // Same length rule as the password field; whether the two match is checked only when the
        // register button is pressed.
        if (et_c_password.getText().toString().trim().length() < 5) {
            inputLayoutCPassword.setError(getString(R.string.err_msg_password));
            requestFocus(et_c_password);
        } else {
            inputLayoutCPassword.setErrorEnabled(false);
            valid = true;
        }
        return valid;
    }


    /**
     * Runs the validator of the one field it was built for after every edit, so errors appear and
     * clear while the user types.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Ids not listed fall through with no action; each listed validator may also call
            // requestFocus on the field being edited.
            switch (view.getId()) {
                case R.id.et_full_name:
                    validateFullname();
                    break;
                case R.id.et_email:
                    validateEmail();
                    break;
                case R.id.et_current_address:
                    validateAddress();
                    break;
                case R.id.et_password:
                    validatePassword();
                    break;
                case R.id.et_c_password:
                    validateCPassword();
                    break;
                case R.id.et_mobile_number:
                    validateMobile();
                    break;

            }
        }
    }


    //Register Task
    public class RegisterTask extends AsyncTask<Context, Integer, String> {


        /**
         * Posts the six form values and returns the response body as text, or null when the
         * request throws.
         */
        @Override
        protected String doInBackground(Context... params) {

            String ret = null;

            HttpParams httpParameters = new BasicHttpParams();
            // Both the read timeout and the connect timeout are 15000 ms, that is 15 seconds each.
            int timeoutSocket = 15000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            int timeoutConnection = 15000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost("https://www.housing-portal.example/api/v1.0/auth/register");


            // Both timeout exceptions are subclasses of IOException, so they must be caught before
            // it to set the timeout flag; listed after it they would not compile.
            try {
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
                // The keys are the form field names sent in the body; the list's initial capacity
                // of 6 matches the six pairs added.
                nameValuePairs.add(new BasicNameValuePair("current_address", current_address));
                nameValuePairs.add(new BasicNameValuePair("confirm_password", c_password));
                nameValuePairs.add(new BasicNameValuePair("email", email));
                nameValuePairs.add(new BasicNameValuePair("password", password));
                nameValuePairs.add(new BasicNameValuePair("name", full_name));
                nameValuePairs.add(new BasicNameValuePair("mobile", mobile));

                // The pairs are sent form-url-encoded as UTF-8, so names and addresses in any
                // script reach the server as typed.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));


                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                // The status code is only printed; the body is returned whatever the status, so
                // onPostExecute parses error bodies the same way.
                System.out.println(response.getStatusLine().getStatusCode());
                ret = EntityUtils.toString(response.getEntity());
                Log.v(TAG, "Util response " + ret);

            } catch (SocketTimeoutException e) {
                // Written on the background thread and read in onPostExecute, which runs after
                // doInBackground returns.
                timeout = true;
                Log.d(TAG, "Socket Error");
            } catch (ConnectTimeoutException e) {
                timeout = true;
                Log.d(TAG, "Timeout Error");
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            // After a protocol or other I/O error ret stays null with timeout false, so
            // onPostExecute parses "[null]"; getJSONObject then throws and the request-failed
            // toast is shown.
            return ret;


        }


        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute()");
            super.onPreExecute();
            // Clear the result of any earlier request
            timeout = false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs only when publishProgress is called, which doInBackground never does; values[0]
            // assumes at least one value.
            Log.i(TAG, "onProgressUpdate(): " + String.valueOf(values[0]));
        }

        @Override
        protected void onCancelled() {
            // Runs in place of onPostExecute when the task is cancelled; it only logs.
            super.onCancelled();
            Log.i(TAG, "onCancelled()");
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i(TAG, "onPostExecute(): " + result);

            // Dismissed before branching so the dialog closes on every outcome: timeout, parsed
            // reply or parse failure.
            pd.dismiss();
            if (timeout) {
                Toast.makeText(getApplicationContext(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
            } else {
                JSONArray jsonArray;


                try {

                    // Wrap the response object in an array and parse it
                    jsonArray = new JSONArray("[" + result + "]");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject list = jsonArray.getJSONObject(i);
                        // A reply missing either key throws JSONException here and ends in the
                        // request-failed toast.
                        Log.d(TAG, list.getString("success"));
                        Log.d(TAG, list.getString("message"));

                        // The server's message is shown for both success and failure replies,
                        // before success is checked.
                        Toast.makeText(getApplicationContext(), list.getString("message"), Toast.LENGTH_SHORT).show();

                        if (list.getString("success").equals("true")) {
                            // Launching to the login screen if user has get registered.
                            Intent mainIntent;
                            mainIntent = new Intent(getApplicationContext(), LoginActivity.class);
                            // Finishing before starting the login screen removes this form from
                            // the back stack, so Back does not return to it.
                            finish();
                            startActivity(mainIntent);

                        }


                    }


                } catch (JSONException e) {

                    // Any reply that is not an object with both keys, including a null body, ends
                    // here.
                    Toast.makeText(getApplicationContext(), R.string.toast_request_failed, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }


            }
        }

    }
}
