/*
 * Checks that both fields are non-empty, then posts the username, password and
 * Constant.device_token as a form to the login endpoint on a background task. On a success reply,
 * it stores the first element of "data" in "Profile" with login set to true, copies user_id into
 * Constant.user_id and finishes. The click handler copies the credentials into fields that
 * LoginTask reads on its worker thread. A shared timeout flag tells onPostExecute whether to
 * report a timeout instead of parsing. The forgot-password link opens ResetPasswordActivity on top
 * of this screen.
 */
package np.com.pesalaya.onlinegharbazar.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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

/**
 * Sign-in with a mobile number or email and a password. On success the user's profile is kept in
 * the "Profile" preferences, which the main screen and the profile screens read, and the screen
 * closes.
 */
public class LoginActivity extends AppCompatActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();
    RobotoEditText et_username, et_password;
    RobotoButton btn_login;
    RobotoTextView txt_forgot_password;

    private TextInputLayout inputLayoutUsername, inputLayoutPassword;

    String username, password;
    TransparentProgressDialog pd;

    InternetConnectionDetector cd;

    /**
     * Written by doInBackground and read by onPostExecute. It is reset in onPreExecute so that a
     * timeout from an earlier attempt does not hide a later reply.
     */
    boolean timeout = false;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        pd = new TransparentProgressDialog(this, R.drawable.ic_loading);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Clearing the scroll flags keeps the toolbar fixed while the form scrolls.
        params.setScrollFlags(0);

        inputLayoutUsername = (TextInputLayout) findViewById(R.id.input_layout_username);
        inputLayoutPassword = (TextInputLayout) findViewById(R.id.input_layout_password);
        et_username = (RobotoEditText) findViewById(R.id.et_username);
        et_password = (RobotoEditText) findViewById(R.id.et_password);
        btn_login = (RobotoButton) findViewById(R.id.btn_login);
        txt_forgot_password = (RobotoTextView) findViewById(R.id.txt_forgot_password);

        txt_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen stays in the back stack, so returning from the reset screen lands
                // here.
                startActivity(new Intent(getApplicationContext(), ResetPasswordActivity.class));
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cd = new InternetConnectionDetector(getApplicationContext());
                if (cd.isConnectingToInternet()) {
                    // The && short-circuits. When the username is empty, the password is not
                    // checked, so only one error shows and focus goes to the first empty field.
                    if (validateUsername() && validatePassword()) {
                        // The dialog appears only after both checks pass; LoginTask.onPostExecute
                        // dismisses it.
                        pd.show();
                        username = et_username.getText().toString().trim();
                        password = et_password.getText().toString();
                        new LoginTask().execute(getApplicationContext());
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private boolean validateUsername() {
        // A value made only of spaces counts as empty.
        if (et_username.getText().toString().trim().isEmpty()) {
            inputLayoutUsername.setError(getString(R.string.err_msg_username));
            requestFocus(et_username);
            return false;
        }
        // Turning the error off clears a message left by an earlier failed attempt.
        inputLayoutUsername.setErrorEnabled(false);
        return true;
    }

    private boolean validatePassword() {
        // This check trims, but the sent value is not trimmed, so " pw " passes and is sent with
        // its spaces.
        if (et_password.getText().toString().trim().isEmpty()) {
            inputLayoutPassword.setError(getString(R.string.err_msg_login_password));
            requestFocus(et_password);
            return false;
        }
        inputLayoutPassword.setErrorEnabled(false);
        return true;
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when focus actually moved to the field.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class LoginTask extends AsyncTask<Context, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            timeout = false;
        }

        @Override
        protected String doInBackground(Context... params) {
            String ret = null;
            HttpParams httpParameters = new BasicHttpParams();
            // Both the connect timeout and the read timeout are 15000 ms; a stalled server lands
            // in one of the timeout catches below after about 15 seconds.
            HttpConnectionParams.setSoTimeout(httpParameters, 15000);
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost("https://www.listings.example/api/v1.0/auth/login");
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<>(3);
                nameValuePairs.add(new BasicNameValuePair("username", username));
                nameValuePairs.add(new BasicNameValuePair("password", password));
                // Constant.device_token is read when the request is built, so its value at that
                // moment is the one sent.
                nameValuePairs.add(new BasicNameValuePair("device_token", Constant.device_token));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                HttpResponse response = httpclient.execute(httppost);
                ret = EntityUtils.toString(response.getEntity());
                Log.v(TAG, "Util response " + ret);
            } catch (SocketTimeoutException e) {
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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // After a timeout, result is null, so returning here skips the parse.
            if (timeout) {
                Toast.makeText(getApplicationContext(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Brackets turn the single reply object into a one-element array; for example,
                // {"success":"true",...} becomes [{"success":"true",...}].
                JSONObject jsonObject = new JSONArray("[" + result + "]").getJSONObject(0);
                // The server's message is shown on success and on failure alike; a missing
                // "message" key throws before any check.
                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                // Only the exact string "true" logs the user in; any other value keeps the screen
                // open with the server's message shown.
                if (jsonObject.getString("success").equals("true")) {
                    JSONObject user = jsonObject.getJSONArray("data").getJSONObject(0);
                    SharedPreferences.Editor editor = getSharedPreferences("Profile", Context.MODE_PRIVATE).edit();
                    // All fields go into one editor, and a missing key throws before commit, so
                    // either every value is stored or none is.
                    editor.putBoolean("login", true);
                    editor.putString("user_id", user.getString("user_id"));
                    editor.putString("name", user.getString("name"));
                    editor.putString("email", user.getString("email"));
                    editor.putString("mobile", user.getString("mobile"));
                    editor.putString("current_address", user.getString("current_address"));
                    editor.putString("photo", user.getString("photo"));
                    editor.putString("cover_image", user.getString("cover_image"));
                    editor.commit();
                    // The user id is kept in the static field as well as in the preferences, and
                    // it is set only after the commit succeeds.
                    Constant.user_id = user.getString("user_id");
                    finish();
                }
            } catch (JSONException e) {
                // This branch is also reached when a key such as photo or cover_image is missing
                // from the user record, after the message toast has already shown. Nothing is
                // saved in that case.
                Toast.makeText(getApplicationContext(), R.string.toast_request_failed, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
}
