/*
 * Lets a user change their password. Three fields are checked as the user types and again on
 * submit, then a background task posts the form and acts on the JSON reply. The Done key on the
 * confirm field is the single submit path, and the button only fires it. A submit needs a
 * connection, at least five trimmed characters in each field and equal new and confirm text; only
 * then are the field values copied into the shared password fields, the progress dialog shown and
 * the task started. A "true" success reply clears the stored login flag and closes the screen.
 */
package np.com.pesalaya.onlinegharbazar.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.util.Constant;
import np.com.pesalaya.onlinegharbazar.util.InternetConnectionDetector;
import np.com.pesalaya.onlinegharbazar.util.RobotoButton;
import np.com.pesalaya.onlinegharbazar.util.RobotoEditText;
import np.com.pesalaya.onlinegharbazar.util.RobotoTextView;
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

public class ChangePasswordActivity extends AppCompatActivity {
    private static final String TAG = ChangePasswordActivity.class.getSimpleName();
    InternetConnectionDetector cd;
    private GoogleApiClient client;
    RobotoEditText et_c_password;
    RobotoEditText et_co_password;
    RobotoEditText et_n_password;
    private TextInputLayout inputLayoutCPassword;
    private TextInputLayout inputLayoutCoPassword;
    private TextInputLayout inputLayoutNPassword;
    /**
     * Copied from the fields just before the task starts and read by the background thread, so the
     * task sends these copies, not the live field text.
     */
    String new_password;
    String old_password;
    TransparentProgressDialog pd;
    SharedPreferences pref;
    String re_new_password;
    RobotoButton sent;
    private Toolbar toolbar;
    RobotoTextView txt_forgot_password;
    /**
     * Read once in onCreate from the "Profile" preferences and sent with every request.
     */
    String user_id;
    /**
     * Reset at the start of each request and set only on a socket or connect timeout.
     * onPostExecute reads it to choose between the timeout toast and parsing the reply.
     */
    boolean timeout = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no user id was saved, an empty string is sent as user_id.
        this.pref = getSharedPreferences("Profile", Context.MODE_PRIVATE);
        this.user_id = this.pref.getString("user_id", "");
        setContentView(R.layout.activity_change_password);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.pd = new TransparentProgressDialog(this, R.drawable.ic_launcher);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) this.toolbar.getLayoutParams();
        // Zero clears every scroll flag, so the toolbar stays fixed instead of scrolling away with
        // the content.
        params.setScrollFlags(0);
        this.inputLayoutCPassword = (TextInputLayout) findViewById(R.id.input_layout_c_password);
        this.inputLayoutNPassword = (TextInputLayout) findViewById(R.id.input_layout_n_password);
        this.inputLayoutCoPassword = (TextInputLayout) findViewById(R.id.input_layout_co_password);
        this.sent = (RobotoButton) findViewById(R.id.sent);
        this.et_c_password = (RobotoEditText) findViewById(R.id.et_c_password);
        this.et_n_password = (RobotoEditText) findViewById(R.id.et_n_password);
        this.et_co_password = (RobotoEditText) findViewById(R.id.et_co_password);
        this.txt_forgot_password = (RobotoTextView) findViewById(R.id.txt_forgot_password);
        // Each watcher revalidates only its own field after every edit, so errors appear and clear
        // as the user types.
        this.et_c_password.addTextChangedListener(new MyTextWatcher(this.et_c_password));
        this.et_n_password.addTextChangedListener(new MyTextWatcher(this.et_n_password));
        this.et_co_password.addTextChangedListener(new MyTextWatcher(this.et_co_password));
        SpannableString spannable = new SpannableString(getResources().getString(R.string.forgotpassword));
        // The phrase "Forgot password?" is found in the resource text and coloured blue; if the
        // resource lacks that phrase, colorText leaves the text unstyled.
        colorText(getResources().getString(R.string.forgotpassword), "Forgot password?", spannable);
        ClickableSpan myClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.d(ChangePasswordActivity.TAG, "CLICK");
                Intent mainIntent = new Intent(ChangePasswordActivity.this.getApplicationContext(), ResetPasswordActivity.class);
                ChangePasswordActivity.this.startActivity(mainIntent);
            }
        };
        // The click span covers characters 0 to 16, the length of "Forgot password?" (6 + 1 + 9).
        // It lines up with the coloured phrase only when the resource text begins with that
        // phrase.
        spannable.setSpan(myClickableSpan, 0, 16, 0);
        // LinkMovementMethod routes taps on the text to the ClickableSpan; without it the span
        // does not respond.
        this.txt_forgot_password.setMovementMethod(LinkMovementMethod.getInstance());
        this.txt_forgot_password.setText(spannable, TextView.BufferType.SPANNABLE);
        // These start-up values are replaced in the submit path before the task runs.
        this.old_password = this.et_c_password.getText().toString();
        this.new_password = this.et_n_password.getText().toString();
        this.re_new_password = this.et_co_password.getText().toString();
        this.sent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button sends the form as the Done key on the confirm field does: with the
                // connection, length and match checks, and behind the progress dialog.
                ChangePasswordActivity.this.et_co_password.onEditorAction(EditorInfo.IME_ACTION_DONE);
            }
        });
        this.et_co_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions skip every check and still return false.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.d(ChangePasswordActivity.TAG, "Done");
                    // A new detector is built on each submit, so connectivity is checked at the
                    // moment of sending.
                    ChangePasswordActivity.this.cd = new InternetConnectionDetector(ChangePasswordActivity.this.getApplicationContext());
                    if (ChangePasswordActivity.this.cd.isConnectingToInternet()) {
                        // All three checks run once on their own so every failing field shows its
                        // error, because the && condition below stops at the first failure. Focus
                        // ends on the first failing field: with current and confirm both short,
                        // the first pass focuses current then confirm, and the second pass
                        // refocuses current and stops.
                        ChangePasswordActivity.this.validateCPassword();
                        ChangePasswordActivity.this.validateNPassword();
                        ChangePasswordActivity.this.validateCoPassword();
                        if (ChangePasswordActivity.this.validateCPassword() && ChangePasswordActivity.this.validateNPassword() && ChangePasswordActivity.this.validateCoPassword()) {
                            // Values are sent as typed, untrimmed, although the length checks trim
                            // them.
                            ChangePasswordActivity.this.old_password = ChangePasswordActivity.this.et_c_password.getText().toString();
                            ChangePasswordActivity.this.new_password = ChangePasswordActivity.this.et_n_password.getText().toString();
                            ChangePasswordActivity.this.re_new_password = ChangePasswordActivity.this.et_co_password.getText().toString();
                            // The match is exact and case-sensitive. On a mismatch both the new
                            // and confirm fields show the same error and no request is made.
                            if (ChangePasswordActivity.this.new_password.equals(ChangePasswordActivity.this.re_new_password)) {
                                // The dialog is dismissed only in onPostExecute.
                                ChangePasswordActivity.this.pd.show();
                                new ChangePasswordTask().execute();
                            } else {
                                ChangePasswordActivity.this.inputLayoutNPassword.setError(ChangePasswordActivity.this.getString(R.string.err_msg_match_password));
                                ChangePasswordActivity.this.inputLayoutCoPassword.setError(ChangePasswordActivity.this.getString(R.string.err_msg_match_password));
                            }
                        }
                    } else {
                        Toast.makeText(ChangePasswordActivity.this.getApplicationContext(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // for Done still runs.
                return false;
            }
        });
        this.client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Styles the first occurrence of txt inside text with a normal-weight span and the colour
     * RGB(0,108,237). The range comes from indexOf: "Forgot password?" at index 0 gives 0 to 16.
     * The spannable must hold the same text as text for these indexes to fit.
     */
    private void colorText(String text, String txt, SpannableString spannable) {
        String textToColor = txt;
        int start = text.indexOf(textToColor);
        if (start != -1) {
            int end = start + textToColor.length();
            // Text inserted at either edge is not styled.
            spannable.setSpan(new StyleSpan(Typeface.NORMAL), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.rgb(0, 108, 237)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Posts the change-password form on a background thread and handles the reply back on the UI
     * thread.
     */
    public class ChangePasswordTask extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context... params) {
            Log.d(ChangePasswordActivity.TAG, "Device Token: " + Constant.device_token);
            // Cleared first so a timeout from an earlier attempt does not carry over.
            ChangePasswordActivity.this.timeout = false;
            String ret = null;
            HttpParams httpParameters = new BasicHttpParams();
            // Both the read wait and the connect wait are capped at 15000 ms; hitting either lands
            // in the timeout catches below.
            HttpConnectionParams.setSoTimeout(httpParameters, 15000);
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost("https://www.listings.example/api/v1.0/profile/changePassword");
            try {
                // Capacity 5 matches the five form fields. UTF-8 encoding keeps non-ASCII
                // passwords intact in the form body.
                List<NameValuePair> nameValuePairs = new ArrayList<>(5);
                nameValuePairs.add(new BasicNameValuePair("user_id", ChangePasswordActivity.this.user_id));
                nameValuePairs.add(new BasicNameValuePair("old_password", ChangePasswordActivity.this.old_password));
                nameValuePairs.add(new BasicNameValuePair("new_password", ChangePasswordActivity.this.new_password));
                nameValuePairs.add(new BasicNameValuePair("re_new_password", ChangePasswordActivity.this.re_new_password));
                nameValuePairs.add(new BasicNameValuePair("device_token", Constant.device_token));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse response = httpclient.execute(httppost);
                System.out.println(response.getStatusLine().getStatusCode());
                // The body is returned whatever the HTTP status code; only its JSON content
                // decides success.
                ret = EntityUtils.toString(response.getEntity());
                Log.v(ChangePasswordActivity.TAG, "Util response " + ret);
            } catch (SocketTimeoutException e) {
                ChangePasswordActivity.this.timeout = true;
                Log.d(ChangePasswordActivity.TAG, "Socket Error");
            } catch (ConnectTimeoutException e) {
                ChangePasswordActivity.this.timeout = true;
                Log.d(ChangePasswordActivity.TAG, "Timeout Error");
            } catch (ClientProtocolException e) {
                // Other I/O failures return null with timeout still false, so onPostExecute parses
                // "[null]". getJSONObject then throws and the request-failed toast is shown.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPreExecute() {
            Log.i(ChangePasswordActivity.TAG, "onPreExecute()");
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.i(ChangePasswordActivity.TAG, "onProgressUpdate(): " + values[0]);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i(ChangePasswordActivity.TAG, "onCancelled()");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i(ChangePasswordActivity.TAG, "onPostExecute(): " + result);
            // Dismissed before either branch, so the dialog closes on timeout, on parse failure
            // and on success alike.
            ChangePasswordActivity.this.pd.dismiss();
            if (ChangePasswordActivity.this.timeout) {
                Toast.makeText(ChangePasswordActivity.this.getApplicationContext(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // The response is a single object; wrap it so it parses as an array
                    JSONArray jsonArray = new JSONArray("[" + result + "]");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // A missing "success" or "message" key throws JSONException before the
                        // message toast, which ends in the request-failed toast. A JSON boolean
                        // true also reads as the string "true" through getString.
                        Log.d(ChangePasswordActivity.TAG, jsonObject.getString("success"));
                        Log.d(ChangePasswordActivity.TAG, jsonObject.getString("message"));
                        Toast.makeText(ChangePasswordActivity.this.getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        if (jsonObject.getString("success").equals("true")) {
                            SharedPreferences pref = ChangePasswordActivity.this.getSharedPreferences("Profile", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            // On success the stored login flag is set false and committed
                            // synchronously, then the screen closes. Any other value only shows
                            // the server message and keeps the form open.
                            editor.putBoolean("login", false);
                            editor.commit();
                            ChangePasswordActivity.this.finish();
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(ChangePasswordActivity.this.getApplicationContext(), R.string.toast_request_failed, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Passes when the text, trimmed of outer spaces, has at least five characters: "  abcd " trims
     * to 4 and fails. On failure it sets the error and moves focus here; on success
     * setErrorEnabled(false) removes the message.
     */
    private boolean validateCPassword() {
        if (this.et_c_password.getText().toString().trim().length() < 5) {
            this.inputLayoutCPassword.setError(getString(R.string.err_msg_current_password));
            requestFocus(this.et_c_password);
            return false;
        }
        this.inputLayoutCPassword.setErrorEnabled(false);
        return true;
    }

    /**
     * Same five-character trimmed rule as the current-password check, applied to the confirm
     * field.
     */
    private boolean validateCoPassword() {
        if (this.et_co_password.getText().toString().trim().length() < 5) {
            this.inputLayoutCoPassword.setError(getString(R.string.err_msg_confirm_password));
            requestFocus(this.et_co_password);
            return false;
        }
        this.inputLayoutCoPassword.setErrorEnabled(false);
        return true;
    }

    /**
     * Same five-character trimmed rule, applied to the new-password field.
     */
    private boolean validateNPassword() {
        if (this.et_n_password.getText().toString().trim().length() < 5) {
            this.inputLayoutNPassword.setError(getString(R.string.err_msg_new_password));
            requestFocus(this.et_n_password);
            return false;
        }
        this.inputLayoutNPassword.setErrorEnabled(false);
        return true;
    }

    private void requestFocus(View view) {
        // The soft input mode is a window setting, so it stays in force after the error is fixed.
        if (view.requestFocus()) {
            // The keyboard is forced open only when the field actually took focus.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Bound to one field and matched by view id, so each edit revalidates only that field; an
     * unknown id does nothing.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            switch (this.view.getId()) {
                case R.id.et_c_password:
                    ChangePasswordActivity.this.validateCPassword();
                    return;
                case R.id.et_n_password:
                    ChangePasswordActivity.this.validateNPassword();
                    return;
                case R.id.et_co_password:
                    ChangePasswordActivity.this.validateCoPassword();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
