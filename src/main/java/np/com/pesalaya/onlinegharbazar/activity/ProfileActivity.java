/*
 * Shows the signed-in user's profile, read from the "Profile" shared preferences, and lets the
 * user change the push setting or log out. The data goes through three AsyncTasks. Notification
 * reads the push status at start and puts it in Constant.status, then rebuilds the menu.
 * SettingTask posts the status chosen from the menu. LogOutTask ends the session and opens the
 * login screen. All three tasks share the timeout flag. SettingTask sends the status field, so
 * that field must be set before the task is started.
 */
package np.com.pesalaya.onlinegharbazar.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.util.Constant;
import np.com.pesalaya.onlinegharbazar.util.InternetConnectionDetector;
import np.com.pesalaya.onlinegharbazar.util.RobotoTextView;
import np.com.pesalaya.onlinegharbazar.util.SquareImageView;
import np.com.pesalaya.onlinegharbazar.util.TransparentProgressDialog;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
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
 * Screen with a collapsing header over the profile fields, and an options menu for editing,
 * changing the password, turning push on or off, and logging out.
 */
public class ProfileActivity extends AppCompatActivity {
    private static final String TAG = RegisterActivity.class.getSimpleName();
    private Toolbar toolbar;
    LinearLayout linear;
    RelativeLayout rel;
    InternetConnectionDetector cd;
    TransparentProgressDialog pd;
    ImageView img_cover;
    SquareImageView img_profile;
    String user_id, full_name, email_address, current_address, profile_image, cover_image, mobile, item;
    RobotoTextView txt_name, txt_current_address, txt_mobile_number, txt_email;
    AQuery aq;
    /**
     * This flag is shared by all three tasks and set only on a connect or read timeout. Every
     * onPostExecute checks it first and sets it back to false, so a timeout shows the timeout toast
     * once and later results are handled again.
     */
    boolean timeout = false;
    /**
     * Set in onCreate before any menu item can be chosen, because LogOutTask reads the stored
     * user_id through this field.
     */
    SharedPreferences pref;
    /**
     * Resolved once in onCreate. It colours the "ON" menu title in both onCreateOptionsMenu and
     * the toggle handler.
     */
    int colorBlue;

    /**
     * Holds the menu kept by onCreateOptionsMenu. It is null until the menu is first built, and
     * the notification toggle reads its item from here.
     */
    private Menu menu;
    MenuItem menuItem;
    /**
     * These two titles also serve as toggle state. The handler compares the current title to "OFF"
     * and "ON", ignoring case, to decide which status to send.
     */
    String on = "ON";
    String off = "OFF";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        pref = getSharedPreferences("Profile", Context.MODE_PRIVATE);

        ViewCompat.setTransitionName(findViewById(R.id.appbar), "");
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle("Profile");
        collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.colorPrimary));
        collapsingToolbarLayout.setStatusBarScrimColor(getResources().getColor(R.color.colorPrimaryDark));
        // A transparent expanded title means "Profile" shows only once the header has collapsed
        // into the toolbar.
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));

        aq = new AQuery(getApplicationContext());
        pd = new TransparentProgressDialog(ProfileActivity.this, R.drawable.ic_loading);
        colorBlue = getResources().getColor(R.color.colorPrimary);

        linear = (LinearLayout) findViewById(R.id.main);
        rel = (RelativeLayout) findViewById(R.id.relativeLayout);

        aq = new AQuery(getApplicationContext());

        img_profile = (SquareImageView) findViewById(R.id.img_profile);
        txt_name = (RobotoTextView) findViewById(R.id.txt_name);
        txt_current_address = (RobotoTextView) findViewById(R.id.txt_current_address);
        txt_mobile_number = (RobotoTextView) findViewById(R.id.txt_mobile_number);
        txt_email = (RobotoTextView) findViewById(R.id.txt_email);

        //toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        // Fade the header out while the toolbar is nearly collapsed
        AppBarLayout.OnOffsetChangedListener mListener = new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 when expanded down to negative values as the bar
                // collapses. For example, with a height of 600 and a minimum height of 112 the
                // cutoff is 224, so an offset of -400 leaves 200 and fades the header out, while
                // an offset of -300 leaves 300 and keeps it shown.
                if ((collapsingToolbar.getHeight() + verticalOffset) < (2 * ViewCompat.getMinimumHeight(collapsingToolbar))) {
                    rel.animate().alpha(0.0f).setDuration(600);
                } else {
                    rel.animate().alpha(1.0f).setDuration(600);
                }
            }
        };
        appBarLayout.addOnOffsetChangedListener(mListener);
        // A local copy of the same "Profile" preferences as the field. Missing keys come back as
        // "", which the "N/A" checks below rely on.
        SharedPreferences pref = getSharedPreferences("Profile", Context.MODE_PRIVATE);

        full_name = pref.getString("name", "");
        email_address = pref.getString("email", "");
        mobile = pref.getString("mobile", "");
        current_address = pref.getString("current_address", "");
        profile_image = pref.getString("photo", "");

        // The bundled profile drawable is the preset shown while the remote photo loads. The image
        // call turns on memory and file caching, with no target width and no fallback resource.
        Bitmap placeholder = aq.getCachedImage(R.drawable.img_profile);
        if (profile_image != null) {
            aq.id(img_profile).image(profile_image, true, true, 0, 0,
                    placeholder, AQuery.FADE_IN);
        }

        txt_name.setText(full_name);
        txt_mobile_number.setText(mobile);
        txt_current_address.setText(current_address);
        txt_email.setText(email_address);


        // The raw values are set first and then replaced, so an empty stored value shows as "N/A"
        // instead of a blank line.
        if (full_name.equals("")) {
            txt_name.setText("N/A");
        }
        if (mobile.equals("")) {
            txt_mobile_number.setText("N/A");
        }
        if (current_address.equals("")) {
            txt_current_address.setText("N/A");
        }
        if (email_address.equals("")) {
            txt_email.setText("N/A");
        }

        linear.setVisibility(LinearLayout.VISIBLE);

        //Fetch the push notification status
        Notification notification = new Notification();
        // The result lands in Constant.status, and the options menu is built again with it.
        notification.execute();
    } //On create ends here.

    @Override
    protected void onPostResume() {
        super.onPostResume();
        //repeat the step done in onCreate
        SharedPreferences pref = getSharedPreferences("Profile", Context.MODE_PRIVATE);
        full_name = pref.getString("name", "");
        email_address = pref.getString("email", "");
        mobile = pref.getString("mobile", "");
        current_address = pref.getString("current_address", "");
        profile_image = pref.getString("photo", "");

        Bitmap placeholder = aq.getCachedImage(R.drawable.img_profile);
        if (profile_image != null) {
            aq.id(img_profile).image(profile_image, true, true, 0, 0,
                    placeholder, AQuery.FADE_IN);
        }
        txt_name.setText(full_name);
        txt_mobile_number.setText(mobile);
        txt_current_address.setText(current_address);
        txt_email.setText(email_address);

        if (full_name.equals("")) {
            txt_name.setText("N/A");
        }
        if (mobile.equals("")) {
            txt_mobile_number.setText("N/A");
        }
        if (current_address.equals("")) {
            txt_current_address.setText("N/A");
        }
        if (email_address.equals("")) {
            txt_email.setText("N/A");
        }


        linear.setVisibility(LinearLayout.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        this.menu = menu;
        MenuItem menuItem = menu.findItem(R.id.notification);
        super.onCreateOptionsMenu(menu);
        System.out.print("::::BeforeNotification:::::::" + Constant.status);

        // Only the exact value "enable" gives a blue "ON". Any other value gives a plain "OFF".
        if (Constant.status.equals("enable")) {
            menuItem.setTitle(on);
            SpannableString s = new SpannableString(on);
            s.setSpan(new ForegroundColorSpan(colorBlue), 0, s.length(), 0);
            // This second setTitle replaces the plain text just set with the same word, coloured
            // across its whole length.
            menuItem.setTitle(s);
        } else {
            menuItem.setTitle(off);
        }

        return true;
    }

    /**
     * The push status that SettingTask sends. Only the notification toggle sets it, and it stays
     * unchanged if the title matches neither "ON" nor "OFF".
     */
    private String status;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow simply closes this screen and returns to the one below
                // it.
                finish();
                break;
            case R.id.edit_profile:
                Intent mainIntent = new Intent(getApplicationContext(), EditProfileActivity.class);
                startActivity(mainIntent);
                break;
            case R.id.change_password:
                Intent changePasswordIntent = new Intent(getApplicationContext(), ChangePasswordActivity.class);
                startActivity(changePasswordIntent);
                break;

            case R.id.notification:
                // Toggle the push setting based on the item's current title
                MenuItem menuItem = menu.findItem(R.id.notification);


                // "OFF" becomes a blue "ON" and sends "enable", and "ON" becomes "OFF" and sends
                // "disable". The title changes at once. SettingTask does not change it again after
                // the server answers.
                if (menuItem.getTitle().toString().equalsIgnoreCase("OFF")) {
                    menuItem.setTitle(on);
                    status = "enable";
                    SpannableString s = new SpannableString(on);
                    s.setSpan(new ForegroundColorSpan(colorBlue), 0, s.length(), 0);
                    menuItem.setTitle(s);


                } else if (menuItem.getTitle().toString().equalsIgnoreCase("ON")) {
                    menuItem.setTitle(off);
                    status = "disable";

                }

                // status must be set before this call, because doInBackground reads the field on
                // the worker thread.
                SettingTask settingTask = new SettingTask();
                settingTask.execute();


                break;

            case R.id.log_out:
                // Only logout checks connectivity first. Without a connection, no request is made
                // and the dialog is not shown.
                cd = new InternetConnectionDetector(getApplicationContext());
                if (cd.isConnectingToInternet()) {
                    // The dialog stays up until LogOutTask.onPostExecute dismisses it. That
                    // happens on every outcome, including a timeout or a parse failure.
                    pd.show();
                    LogOutTask logOutTask = new LogOutTask();
                    logOutTask.execute(getApplicationContext());
                } else {
                    Toast.makeText(getApplicationContext(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Posts the device tokens, the chosen status and the device type as a form. The Context
     * parameters are not read, so execute is called with none.
     */
    protected class SettingTask extends AsyncTask<Context, Integer, String> {
        String code_tag = null;

        @Override
        protected String doInBackground(Context... params) {
            String ret = null;
            String device_type = "android";
            try {
                HttpParams httpParameters = new BasicHttpParams();
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 15000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                // Set the timeout in milliseconds until a connection is established.
                int timeoutConnection = 15000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                // The form body carries the four pairs below, with device_type fixed to "android".
                HttpPost httppost = new HttpPost("https://www.househub.example/api/v1.0/misc/updatePushSetting");

                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                nameValuePairs.add(new BasicNameValuePair("device_token", Constant.device_token));
                nameValuePairs.add(new BasicNameValuePair("push_device_token", Constant.push_device_token));
                nameValuePairs.add(new BasicNameValuePair("push_status", status));
                nameValuePairs.add(new BasicNameValuePair("device_type", device_type));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                System.out.println(response.getStatusLine().getStatusCode());
                // The whole response body becomes the result, whatever the HTTP status is. The
                // status code is only printed.
                ret = EntityUtils.toString(response.getEntity());
                Log.v("Util response", ret);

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
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute()");
            super.onPreExecute();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.i(TAG, "onProgressUpdate(): " + values[0]);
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

            // The timeout check comes before any parsing, because result is null in that case.
            if (timeout) {
                timeout = false;
                Toast.makeText(getApplicationContext(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // Wrapping the body in brackets turns a single JSON object into a one-element
                    // array, so the loop runs once. A body that is itself an array becomes an
                    // array of arrays, and getJSONObject then throws JSONException.
                    JSONArray jsonArray = new JSONArray("[" + result + "]");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // getString turns a boolean true into "true", so both true and "true" from
                        // the server pass. When success is false, nothing is stored and no toast
                        // is shown.
                        if (jsonObject.getString("success").equals("true")) {
                            SharedPreferences pref = getApplicationContext().getSharedPreferences("Profile", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            // The status saved is the one the server echoes back, not the one this
                            // screen sent.
                            editor.putString("push_status", jsonObject.getString("push_status"));
                            editor.commit();
                            Toast.makeText(getApplicationContext(), "Sucess", Toast.LENGTH_SHORT).show();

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
     * Posts the device token and user id to end the session. On success it clears the stored
     * profile and replaces this screen with the login screen.
     */
    public class LogOutTask extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context... params) {
            String ret = null;
            HttpParams httpParameters = new BasicHttpParams();
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 15000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            // Set the timeout in milliseconds until a connection is established.
            int timeoutConnection = 15000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost("https://www.househub.example/api/v1.0/auth/logout");
            Log.d(TAG, "UserID" + Constant.user_id);
            try {
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("device_token", Constant.device_token));
                // The stored user_id is used first, and Constant.user_id only when the preferences
                // have no such key.
                nameValuePairs.add(new BasicNameValuePair("user_id", pref.getString("user_id", Constant.user_id)));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);

                System.out.println(response.getStatusLine().getStatusCode());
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
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute()");
            super.onPreExecute();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.i(TAG, "onProgressUpdate(): " + values[0]);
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
            // Dismissed before the outcome is checked, so the dialog never outlives the request.
            pd.dismiss();
            if (timeout) {
                timeout = false;
                Toast.makeText(getApplicationContext(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // Same bracket wrapping as in SettingTask: one object in the body means one
                    // pass of the loop.
                    JSONArray jsonArray = new JSONArray("[" + result + "]");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Log.d(TAG, jsonObject.getString("success"));
                        Log.d(TAG, jsonObject.getString("message"));
                        // The server's message is shown whether or not success is true, as long as
                        // the body parsed.
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        if (jsonObject.getString("success").equals("true")) {
                            SharedPreferences pref = getSharedPreferences("Profile", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            // SharedPreferences.Editor applies clear() first on commit, whatever
                            // the call order. So "login" ends up stored as false and every other
                            // key in "Profile" is removed.
                            editor.putBoolean("login", false);
                            editor.clear();
                            editor.commit();

                            Intent mainIntent = new Intent(getApplicationContext(), LoginActivity.class);
                            // finish() only marks the activity to close, so startActivity still
                            // runs on its context. The back stack then lacks this screen.
                            finish();
                            startActivity(mainIntent);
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
     * Fetches the push status for this device with a GET request. Its client has none of the
     * timeout settings the two POST tasks apply, so the timeout flag is set only if the default
     * client itself times out.
     */
    public class Notification extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context... params) {
            String ret = null;
            HttpClient client = new DefaultHttpClient();
            String device_token = Constant.device_token;
            String device_type = "android";
            Log.d(TAG, "Url: https://www.househub.example/api/v1.0/misc/getPushStatus?device_token=" + device_token + "&device_type=" + device_type);
            // The token goes straight into the query string. device_type is always "android".
            HttpGet request = new HttpGet("https://www.househub.example/api/v1.0/misc/getPushStatus?device_token=" + device_token + "&device_type=" + device_type);
            try {
                HttpResponse response = client.execute(request);
                InputStream inputStream = response.getEntity().getContent();
                // Lines are joined without separators. This is harmless for a JSON body, since the
                // line breaks between tokens carry no meaning.
                if (inputStream != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                            inputStream));
                    String result = "";
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        result += line;

                    }
                    inputStream.close();
                    // ret stays null if the entity gives no stream, and onPostExecute then takes
                    // the "request failed" path.
                    ret = result;
                }
                Log.d(TAG, "Response: " + ret);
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
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute()");
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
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
            // The same flag the other tasks use is cleared here, so a timeout from one task can be
            // reported by whichever task finishes next.
            if (timeout) {
                timeout = false;
                Toast.makeText(getApplicationContext(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // Each string read below must be present. A reply missing "message" or
                    // "push_status" throws JSONException and shows the "request failed" toast,
                    // even when success is true.
                    JSONArray jsonArray = new JSONArray("[" + result + "]");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Log.d(TAG, jsonObject.getString("success"));
                        Log.d(TAG, jsonObject.getString("message"));
                        Log.d(TAG, jsonObject.getString("push_status"));

                        // Constant.status changes only on success. Otherwise the menu keeps the
                        // status it was built with.
                        if (jsonObject.getString("success").equals("true")) {

                            // The menu is built again so that its title shows this status.
                            Constant.status = jsonObject.getString("push_status");
                            System.out.print("::::Notification:::::::" + Constant.status);
                            // This makes the framework call onCreateOptionsMenu again, which reads
                            // the new Constant.status and resets the notification title and
                            // colour.
                            invalidateOptionsMenu();

                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), R.string.toast_request_failed, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }

}
