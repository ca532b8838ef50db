/*
 * Fills four text fields from the "Profile" preferences and posts the edited values as a form to
 * the profile update endpoint on a background task. The click handler copies the field text into
 * the activity's string fields before it starts UpdateProfileTask, and that task reads those
 * fields on its worker thread. The progress dialog shown on the click is dismissed in
 * onPostExecute. A shared timeout flag is reset in onPreExecute and set by the timeout catch
 * blocks; when it is set, onPostExecute shows only the timeout toast and parses nothing.
 */
package np.com.pesalaya.onlinegharbazar.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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

/**
 * Edits the stored name, mobile, email and address. The server's copy of the profile is written
 * back to the "Profile" preferences and the screen closes.
 */
public class EditProfileActivity extends AppCompatActivity {

    private static final String TAG = EditProfileActivity.class.getSimpleName();
    RobotoEditText et_full_name, et_mobile_number, et_email, et_current_address;
    RobotoButton btn_submit;
    String full_name, mobile, email, current_address;
    SharedPreferences pref;
    TransparentProgressDialog pd;
    InternetConnectionDetector cd;
    /**
     * Written by doInBackground and read by onPostExecute. It is reset at the start of each task,
     * so a timeout from an earlier attempt does not hide a later reply.
     */
    boolean timeout = false;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // This is the same preference file that LoginActivity fills, and the user_id sent with the
        // update is read from it.
        pref = getSharedPreferences("Profile", Context.MODE_PRIVATE);

        pd = new TransparentProgressDialog(this, R.drawable.ic_loading);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Clearing the scroll flags keeps the toolbar fixed instead of letting it scroll away with
        // the content.
        params.setScrollFlags(0);

        et_full_name = (RobotoEditText) findViewById(R.id.et_full_name);
        et_mobile_number = (RobotoEditText) findViewById(R.id.et_mobile_number);
        et_email = (RobotoEditText) findViewById(R.id.et_email);
        et_current_address = (RobotoEditText) findViewById(R.id.et_current_address);
        btn_submit = (RobotoButton) findViewById(R.id.btn_submit);

        // A missing key gives empty text, for example when no profile has been saved yet.
        et_full_name.setText(pref.getString("name", ""));
        et_mobile_number.setText(pref.getString("mobile", ""));
        et_email.setText(pref.getString("email", ""));
        et_current_address.setText(pref.getString("current_address", ""));

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cd = new InternetConnectionDetector(getApplicationContext());
                // The connection is checked on every tap; when offline, a toast is shown and no
                // request starts.
                if (cd.isConnectingToInternet()) {
                    // The values are captured here on the UI thread because the task reads these
                    // fields, not the views. They are sent as typed, untrimmed, and may be empty.
                    full_name = et_full_name.getText().toString();
                    mobile = et_mobile_number.getText().toString();
                    email = et_email.getText().toString();
                    current_address = et_current_address.getText().toString();
                    pd.show();
                    new UpdateProfileTask().execute(getApplicationContext());
                } else {
                    Toast.makeText(getApplicationContext(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class UpdateProfileTask extends AsyncTask<Context, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            timeout = false;
        }

        @Override
        protected String doInBackground(Context... params) {
            String ret = null;
            HttpParams httpParameters = new BasicHttpParams();
            // Both the connect timeout and the read timeout are 15000 ms, so a stalled server
            // lands in one of the timeout catches after about 15 seconds.
            HttpConnectionParams.setSoTimeout(httpParameters, 15000);
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost("https://www.listings.example/api/v1.0/profile/updateProfile");
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<>(6);
                nameValuePairs.add(new BasicNameValuePair("device_token", Constant.device_token));
                // If no user_id was stored, an empty string is sent.
                nameValuePairs.add(new BasicNameValuePair("user_id", pref.getString("user_id", "")));
                nameValuePairs.add(new BasicNameValuePair("name", full_name));
                nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
                nameValuePairs.add(new BasicNameValuePair("email", email));
                nameValuePairs.add(new BasicNameValuePair("current_address", current_address));
                // The form is encoded as UTF-8 so that non-ASCII names and addresses reach the
                // server unchanged.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                HttpResponse response = httpclient.execute(httppost);
                // The body is read whatever the HTTP status is; a body that is not JSON ends in
                // the JSONException branch of onPostExecute.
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
            // When a timeout occurred, result is null, so returning here skips the parse.
            if (timeout) {
                Toast.makeText(getApplicationContext(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Wrapping the body in brackets lets a single JSON object be parsed through
                // JSONArray; for example, {"success":"true",...} becomes a one-element array.
                JSONObject jsonObject = new JSONArray("[" + result + "]").getJSONObject(0);
                // The server's message is shown on success and on failure alike. If "message" is
                // missing, getString throws and the request-failed toast is shown instead.
                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                // Only the exact string "true" saves and closes; any other value leaves the screen
                // open after the message toast.
                if (jsonObject.getString("success").equals("true")) {
                    // The saved values come from the first element of the returned data array, not
                    // from the typed text; user_id is not rewritten.
                    JSONObject user = jsonObject.getJSONArray("data").getJSONObject(0);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("name", user.getString("name"));
                    editor.putString("email", user.getString("email"));
                    editor.putString("mobile", user.getString("mobile"));
                    editor.putString("current_address", user.getString("current_address"));
                    // commit returns only after the values are written, so they are stored before
                    // finish is called. A missing key above throws before this line, and then
                    // nothing is saved.
                    editor.commit();
                    finish();
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), R.string.toast_request_failed, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }
}
