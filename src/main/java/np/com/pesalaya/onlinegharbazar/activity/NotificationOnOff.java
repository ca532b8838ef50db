/*
 * Lets the user turn push notifications on or off with one toggle and stores the choice locally
 * after the server replies. onCreate loads the "Setting" preferences and sets the toggle from the
 * boolean stored under the toggle's tag, defaulting to true. Each change starts a SettingTask with
 * that tag and "enable" or "disable". The task posts the device tokens and the status off the main
 * thread. onPostExecute then writes the new boolean only if the reply parses as a JSON object, and
 * shows a toast on a timeout or a parse failure. The status, code and timeout fields are shared
 * between the listener and the tasks.
 */
package np.com.pesalaya.onlinegharbazar.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.util.Constant;
import np.com.pesalaya.onlinegharbazar.util.InternetConnectionDetector;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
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

public class NotificationOnOff extends AppCompatActivity {

    private static final String TAG = NotificationOnOff.class.getSimpleName();
    private final String HTTP_CODE = "push_notification_id";
    private final String HTTP_STATUS = "push_status";
    private final String RESPONSE_CODE = "id";
    private final String RESPONSE_STATUS = "status";
    private SharedPreferences pref_setting;
    private SharedPreferences.Editor settingEditor;
    InternetConnectionDetector cd;
    /**
     * Set by the listener before each task starts. onPostExecute reads this field, not the task's
     * own argument, so it stores the status set most recently.
     */
    private String status;
    private String code;
    ToggleButton switch1;
    SettingTask _settingTask;
    ImageButton img_close;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_notification_tog);
        pref_setting = getSharedPreferences("Setting", MODE_PRIVATE);
        settingEditor = pref_setting.edit();
        img_close = (ImageButton) findViewById(R.id.img_close);
        switch1 = (ToggleButton) findViewById(R.id.switch1);
        // The toggle needs a tag in the layout, or getTag() returns null and toString throws. With
        // nothing stored yet, the toggle shows as checked.
        switch1.setChecked(pref_setting.getBoolean(switch1.getTag().toString(), true));
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean istChecked) {
                if (istChecked) {
                    Log.d(TAG, "Code: " + switch1.getTag().toString());
                    Log.d(TAG, "Status: " + switch1.getText().toString() + "disable");
                    status = "enable";
                    code = switch1.getTag().toString();
                    _settingTask = new SettingTask();
                    _settingTask.execute(code, status);
                } else {
                    Log.d(TAG, "Code: " + switch1.getTag().toString());
                    Log.d(TAG, "Status: " + switch1.getText().toString() + "enable");
                    status = "disable";
                    code = switch1.getTag().toString();
                    _settingTask = new SettingTask();
                    _settingTask.execute(code, status);
                }

            }


        };
        // Attached after setChecked above, so restoring the saved state does not send a request.
        switch1.setOnCheckedChangeListener(listener);
    }

    /**
     * Set by a task that timed out; the onPostExecute that reads it sets it back to false.
     */
    boolean timeout = false;


    /**
     * params[0] is the preference key (the toggle's tag) and params[1] is "enable" or "disable".
     * doInBackground returns the response body, or null when the request fails.
     */
    protected class SettingTask extends AsyncTask<String, Integer, String> {
        /**
         * Keeps the key from doInBackground so that onPostExecute writes to the same preference.
         */
        String code_tag = null;

        @Override
        protected String doInBackground(String... params) {
            Log.d(TAG, "Status: " + status + params[0] + params[1]);
            String ret = null;
            code_tag = params[0];
            try {
                final HttpParams httpParameters = new BasicHttpParams();
                // Both the read and connect timeouts are 30000 ms, so a stalled server raises a
                // timeout exception after 30 seconds.
                HttpConnectionParams.setSoTimeout(httpParameters, 30000);
                HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
                DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

                HttpPost httppost = new HttpPost("https://www.api-server.example/api/v1.0/misc/updatePushSetting");

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);

                // The form body carries the two static tokens from Constant plus push_status set
                // to params[1].
                nameValuePairs.add(new BasicNameValuePair("device_token", Constant.device_token));
                nameValuePairs.add(new BasicNameValuePair("push_device_token", Constant.push_device_token));
                nameValuePairs.add(new BasicNameValuePair(HTTP_STATUS, params[1]));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httppost);
                System.out.println(response.getStatusLine().getStatusCode());
                // The body is returned whatever the HTTP status code, so an error page is also
                // passed on to onPostExecute for parsing.
                ret = EntityUtils.toString(response.getEntity());
                Log.v("Util response", ret);
            } catch (SocketTimeoutException e) {
                // Only the two timeout types set the shared flag. Other IO failures leave ret
                // null, and that shows up later as a parse failure.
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

            if (timeout) {
                timeout = false;
                Toast.makeText(NotificationOnOff.this.getApplicationContext(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
            } else {
                try {

                    // Wrapping the body makes a single object parse as a one-element array:
                    // {"ok":1} becomes [{"ok":1}] and the loop runs once. A null body becomes
                    // "[null]", and an array body such as [1] becomes [[1]]; in both cases
                    // getJSONObject throws JSONException and the request-failed toast shows.
                    JSONArray jsonArray = new JSONArray("[" + result + "]");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // The returned object is not used; the call's only effect is to throw
                        // JSONException when the element is not a JSON object, which skips the
                        // preference write.
                        jsonArray.getJSONObject(i);
                        if (status.equals("enable")) {
                            settingEditor.putBoolean(code_tag, true);
                            // commit writes synchronously, so the stored value is already updated
                            // when the log line below reads it back.
                            settingEditor.commit();
                            Log.d(TAG, "Final TAG: true " + code_tag + pref_setting.getBoolean(code, true));
                        } else if (status.equals("disable")) {
                            settingEditor.putBoolean(code_tag, false);
                            settingEditor.commit();
                            Log.d(TAG, "Final TAG: false " + code_tag + pref_setting.getBoolean(code, true));
                        }
                    }

                } catch (JSONException e) {

                    Toast.makeText(NotificationOnOff.this.getApplicationContext(), R.string.toast_request_failed, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

        }

    }
}
