/*
 * Collects a mobile number, a reset code and a new password entered twice, checks them, and posts
 * them to the server's reset-password endpoint. Each field has a TextWatcher that reruns that
 * field's emptiness check as the user types. The send button reruns all four checks, then a prefix
 * check on the mobile number, before anything is sent. The click handler copies the field texts
 * into the activity's string fields, and ResetPasswordTask reads those on its background thread to
 * build a form-encoded POST. The shared timeout flag is set in doInBackground and read and cleared
 * in onPostExecute, which shows either a timeout toast or the server's message, and closes the
 * screen on success.
 */
package np.com.pesalaya.onlinegharbazar.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.util.Constant;
import np.com.pesalaya.onlinegharbazar.util.InternetConnectionDetector;
import np.com.pesalaya.onlinegharbazar.util.RobotoButton;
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

public class ResetPasswordActivity extends AppCompatActivity {

    private static final String TAG = ResetPasswordActivity.class.getSimpleName();
    RobotoEditText et_n_password, et_co_password, et_mobile_number, et_code;
    RobotoButton btn_send;

    private TextInputLayout inputLayoutNPassword, inputLayoutCoPassword, inputLayoutMobile, inputLayoutCode;

    /**
     * Snapshot of the field texts taken when send is pressed; ResetPasswordTask reads these rather
     * than the views, so they must be assigned before execute is called.
     */
    String code, mobile, new_password, confirm_password;
    TransparentProgressDialog pd;

    InternetConnectionDetector cd;

    /**
     * Set to true by doInBackground when either timeout exception is caught; onPostExecute checks
     * it before parsing and sets it back to false so the next request starts clear.
     */
    boolean timeout = false;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        // Shown when a request starts and dismissed in onPostExecute whatever the outcome.
        pd = new TransparentProgressDialog(this, R.drawable.ic_launcher);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Clearing the scroll flags keeps the toolbar fixed instead of letting it scroll away with
        // the content.
        params.setScrollFlags(0);

        inputLayoutMobile = (TextInputLayout) findViewById(R.id.input_layout_mobile);
        inputLayoutNPassword = (TextInputLayout) findViewById(R.id.input_layout_n_password);
        inputLayoutCoPassword = (TextInputLayout) findViewById(R.id.input_layout_co_password);
        inputLayoutCode = (TextInputLayout) findViewById(R.id.input_layout_code);

        et_n_password = (RobotoEditText) findViewById(R.id.et_n_password);
        et_co_password = (RobotoEditText) findViewById(R.id.et_co_password);
        et_mobile_number = (RobotoEditText) findViewById(R.id.et_mobile_number);
        et_code = (RobotoEditText) findViewById(R.id.et_code);

        btn_send = (RobotoButton) findViewById(R.id.btn_send);

        // Each watcher holds its own field, so afterTextChanged can choose the matching validator
        // by view id.
        et_mobile_number.addTextChangedListener(new MyTextWatcher(et_mobile_number));
        et_code.addTextChangedListener(new MyTextWatcher(et_code));
        et_n_password.addTextChangedListener(new MyTextWatcher(et_n_password));
        et_co_password.addTextChangedListener(new MyTextWatcher(et_co_password));

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked again on every click, not once at startup.
                cd = new InternetConnectionDetector(getApplicationContext());
                if (cd.isConnectingToInternet()) {
                    // The && chain short-circuits, so only the first failing field gets its error
                    // and focus; with both mobile and code empty, only the mobile error is shown.
                    if (validateMobile() && validateCode() && validateNPassword() && validateCoPassword()) {
                        // The prefix check runs only once the number is known to be non-empty.
                        if (validateMobile1()) {
                            pd.show();
                            // Values are stored as typed, without the trimming the validators
                            // apply.
                            code = et_code.getText().toString();
                            mobile = et_mobile_number.getText().toString();
                            new_password = et_n_password.getText().toString();
                            confirm_password = et_co_password.getText().toString();
                            ResetPasswordTask resetPasswordTask = new ResetPasswordTask();
                            resetPasswordTask.execute(getApplicationContext());
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Only emptiness is checked here; both password values go to the server as separate fields.
     */
    private boolean validateCoPassword() {
        boolean valid = false;
        if (et_co_password.getText().toString().trim().isEmpty()) {
            // setError shows the message and turns the error display on, and
            // setErrorEnabled(false) clears it; a value of only spaces counts as empty because of
            // trim.
            inputLayoutCoPassword.setError(getString(R.string.err_msg_password));
            requestFocus(et_co_password);
        } else {
            inputLayoutCoPassword.setErrorEnabled(false);
            valid = true;
        }
        return valid;
    }

    private boolean validateNPassword() {
        boolean valid = false;
        if (et_n_password.getText().toString().trim().isEmpty()) {
            inputLayoutNPassword.setError(getString(R.string.err_msg_password));
            requestFocus(et_n_password);
        } else {
            inputLayoutNPassword.setErrorEnabled(false);
            valid = true;
        }
        return valid;
    }

    private boolean validateMobile() {
        boolean valid = false;
        if (et_mobile_number.getText().toString().trim().isEmpty()) {
            inputLayoutMobile.setError(getString(R.string.err_msg_mobile));
            requestFocus(et_mobile_number);
        } else {
            inputLayoutMobile.setErrorEnabled(false);
            valid = true;
        }
        return valid;
    }

    /**
     * Accepts a trimmed number that starts with 98, 97 or 96. For example, "9812345678" passes at
     * the first branch, while "0123" reaches the else branch, gets err_msg_mobile1 and returns
     * false. Only the prefix is tested, not the length or the digits.
     */
    private boolean validateMobile1() {
        boolean valid = false;
        if (et_mobile_number.getText().toString().trim().startsWith("98")) {
            inputLayoutMobile.setErrorEnabled(false);
        } else if (et_mobile_number.getText().toString().trim().startsWith("97")) {
            inputLayoutMobile.setErrorEnabled(false);
        } else if (et_mobile_number.getText().toString().trim().startsWith("96")) {
            inputLayoutMobile.setErrorEnabled(false);
        } else {
            inputLayoutMobile.setError(getString(R.string.err_msg_mobile1));
            requestFocus(et_mobile_number);
            return valid;
        }
        valid = true;
        return valid;
    }

    private boolean validateCode() {
        boolean valid = false;
        if (et_code.getText().toString().trim().isEmpty()) {
            inputLayoutCode.setError(getString(R.string.err_msg_code));
            requestFocus(et_code);
        } else {
            inputLayoutCode.setErrorEnabled(false);
            valid = true;
        }
        return valid;
    }

    /**
     * The soft input mode is changed only when the view actually takes focus, which keeps the
     * keyboard up so the user can correct that field.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Returns true without inflating any menu, so the toolbar shows only the up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // home is the up arrow enabled in onCreate; finish returns to the previous screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Produces the raw response body as a string, or null when the request fails; the Context
     * argument passed to execute is not read.
     */
    public class ResetPasswordTask extends AsyncTask<Context, Integer, String> {

        @Override
        protected String doInBackground(Context... params) {
            Log.d(TAG, "Device Token: " + Constant.device_token);
            String ret = null;
            // Connection setup and waiting for data each time out after 15 seconds, which raises
            // the exceptions caught below.
            HttpParams httpParameters = new BasicHttpParams();

            // Socket timeout (SO_TIMEOUT) in milliseconds while waiting for data.
            int timeoutSocket = 15000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            // Timeout in milliseconds until a connection is established.
            int timeoutConnection = 15000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            //Our HTTPClient
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost("https://www.listings.example/api/v1.0/auth/resetPasswordWithMobile");
            // Add the data to the POST request you want to send
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<>(4);

                // Five fields are sent: the four snapshot values plus the device token held in
                // Constant.
                nameValuePairs.add(new BasicNameValuePair("code", code));
                nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
                nameValuePairs.add(new BasicNameValuePair("new_password", new_password));
                nameValuePairs.add(new BasicNameValuePair("re_new_password", confirm_password));
                nameValuePairs.add(new BasicNameValuePair("device_token", Constant.device_token));

                // Form-encodes the pairs as UTF-8 so non-ASCII passwords survive.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                HttpResponse response = httpclient.execute(httppost);
                System.out.println(response.getStatusLine().getStatusCode());
                // The body is read whatever the status code, which is only printed, so an error
                // reply is still parsed for its message.
                ret = EntityUtils.toString(response.getEntity());
                Log.v(TAG, "Util response " + ret);

            } catch (SocketTimeoutException e) {
                // Both timeout kinds set the flag so onPostExecute shows the timeout toast; other
                // I/O failures leave ret null and fall through to the parse path.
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
            return ret;
        }

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute()");
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.i(TAG, "onProgressUpdate(): " + String.valueOf(values[0]));
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i(TAG, "onCancelled()");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i(TAG, "onPostExecute(): " + result);
            // Dismissed first so the dialog never stays up, even if parsing throws.
            pd.dismiss();

            // On a timeout the reply is not parsed at all; clearing the flag here keeps a later
            // request from showing a stale timeout.
            if (timeout) {
                timeout = false;
                Toast.makeText(getApplicationContext(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
            } else {

                try {
                    // Wrapping the reply in brackets turns a single object into a one-element
                    // array, e.g. {"success":"true","message":"Done"} becomes [{...}] with length
                    // 1. A null result becomes "[null]", and getJSONObject(0) then throws
                    // JSONException, which leads to the request-failed toast.
                    JSONArray jsonArray = new JSONArray("[" + result + "]");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Log.d(TAG, jsonObject.getString("success"));
                        Log.d(TAG, jsonObject.getString("message"));
                        // The server's message is shown whether the reset succeeded or not.
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        // getString turns a JSON boolean true into the string "true", so both a
                        // boolean and a string value close the screen. A missing key throws
                        // JSONException.
                        if (jsonObject.getString("success").equals("true")) {
                            finish();
                        }
                    }

                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), R.string.toast_request_failed, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }

        }


    }

    /**
     * Maps an edit text to its validator so errors show and clear as the user types.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void afterTextChanged(Editable editable) {
            // Dispatches on the id of the view this watcher was built with; an id not listed here
            // does nothing.
            switch (view.getId()) {
                case R.id.et_n_password:
                    validateNPassword();
                    break;
                case R.id.et_co_password:
                    validateCoPassword();
                    break;
                case R.id.et_mobile_number:
                    validateMobile();
                    break;
                case R.id.et_code:
                    validateCode();
                    break;
            }
        }
    }
}
