/*
 * Collects a classified listing's phone, location, detail text and House/Land type from a form and
 * posts them as a URL-encoded form to a remote endpoint. The submit button's listener copies the
 * fields into activity fields, maps the spinner choice to a category id, checks connectivity,
 * shows the progress dialog and starts ClassifiedSubmit. The done icon reuses that same listener.
 * ClassifiedSubmit sends the request off the UI thread, then back on the UI thread dismisses the
 * dialog and either reports a timeout or shows the server's message, closing the screen on
 * success. The timeout flag is the state shared between the two threads.
 */
package np.com.pesalaya.onlinegharbazar.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Spinner;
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

public class SubmitClassifiedActivity extends AppCompatActivity {

    private static final String TAG = DetailActivity.class.getSimpleName();

    TransparentProgressDialog pd;
    ImageButton img_close, img_done;
    Spinner spinner_type;
    RobotoEditText edt_classified_phone, edt_classified_property_loacation,
            edt_classified_detail;
    RobotoButton classified_subimt;
    TextInputLayout input_layout_classified;

    String test_device_token, mobile, edt_usermobile, property,
            phone, detail, type, userID;
    /**
     * Written by doInBackground on a worker thread and read by onPostExecute on the UI thread. It
     * is true only when the last request hit a socket or connect timeout.
     */
    boolean timeout = false;
    InternetConnectionDetector cd;
    int type_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_classified);

        edt_classified_phone = (RobotoEditText) findViewById(R.id.edt_classified_phone);
        edt_classified_property_loacation = (RobotoEditText) findViewById(R.id.edt_classified_location);
        edt_classified_detail = (RobotoEditText) findViewById(R.id.edt_classified_detail);
        spinner_type = (Spinner) findViewById(R.id.spinner_type);

        classified_subimt = (RobotoButton) findViewById(R.id.classified_subimt);

        img_close = (ImageButton) findViewById(R.id.img_close);
        img_done = (ImageButton) findViewById(R.id.img_done);

        pd = new TransparentProgressDialog(this, R.drawable.ic_loading);

        // User id defaults to null when absent. It is read once at creation, so profile changes
        // made later are not seen until the activity is recreated.
        SharedPreferences pref = getSharedPreferences("Profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The token is copied once here, and this copy is what gets posted, so later changes to
        // Constant.device_token are not sent until the activity is recreated.
        test_device_token = Constant.device_token;
        userID = pref.getString("user_id", null);
        editor.commit();

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the submit button so both controls run the same read-and-send code.
                classified_subimt.performClick();
            }
        });


        classified_subimt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                phone = edt_classified_phone.getText().toString();
                property = edt_classified_property_loacation.getText().toString();
                detail = edt_classified_detail.getText().toString();
                // Matching ignores case, so "house" gives "1" and "LAND" gives "2". Any other item
                // leaves type at its previous value, which is null before the first submit.
                if (spinner_type.getSelectedItem().toString().equalsIgnoreCase("House")) {
                    type = "1";
                } else if (spinner_type.getSelectedItem().toString().equalsIgnoreCase("Land")) {
                    type = "2";
                }
                System.out.print("Type ::::::" + type);
                System.out.print("Type ::::::" + type);
                System.out.print("Type ::::::" + type);

                cd = new InternetConnectionDetector(getApplicationContext());

                // The dialog is shown only when a task is started to dismiss it. Offline, only a
                // toast appears and nothing is sent.
                if (cd.isConnectingToInternet()) {
                    pd.show();
                    // A new task is built on every click because an AsyncTask instance can be
                    // executed only once.
                    ClassifiedSubmit classifiedSubmit = new ClassifiedSubmit();
                    classifiedSubmit.execute();
                } else {
                    Toast.makeText(getApplicationContext(),
                            R.string.toast_no_internet,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    //class for post item
    public class ClassifiedSubmit extends AsyncTask<Context, Integer, String> {

        @Override
        protected String doInBackground(Context... params) {
            Log.d(TAG, "Device Token present: " + (Constant.device_token != null));
            String ret = null;
            String uid = Constant.user_id;
            Log.d(TAG, "User Id: " + uid);

            HttpParams httpParameters = new BasicHttpParams();
            // Both limits are 15000 ms (15 s). The connection timeout bounds opening the
            // connection, and the socket timeout bounds each wait for response data.
            int timeoutSocket = 15000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            int timeoutConnection = 15000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost("https://www.listings.example/api/v1.0/profile/postClassified");
            try {
                // Values come from the fields set by the click listener before execute. user_id
                // here is the preference value read in onCreate, not the Constant value logged
                // above.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
                nameValuePairs.add(new BasicNameValuePair("category_id", type));
                nameValuePairs.add(new BasicNameValuePair("device_token", test_device_token));
                nameValuePairs.add(new BasicNameValuePair("user_id", userID));
                nameValuePairs.add(new BasicNameValuePair("description", detail));
                nameValuePairs.add(new BasicNameValuePair("phone", phone));
                nameValuePairs.add(new BasicNameValuePair("address", property));

                System.out.print("Type ::::::" + type);
                // UTF-8 encoding keeps non-ASCII text in the description and address intact in the
                // form body.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse response = httpclient.execute(httppost);
                System.out.println(response.getStatusLine().getStatusCode());
                // The body is read whatever the status code, so an error page is also passed on to
                // onPostExecute.
                ret = EntityUtils.toString(response.getEntity());
                Log.v(TAG, "Util response " + ret);

            } catch (SocketTimeoutException ste) {
                timeout = true;
                Log.d(TAG, "Socket Error");

            } catch (ConnectTimeoutException conTimeout) {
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
            // Runs on the UI thread before each request. Without this reset, one earlier timeout
            // would make every later submission show the timeout toast.
            timeout = false;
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
            Log.d(TAG, "Visible");
            // Dismissed before any branch, so the dialog closes in every outcome that reaches
            // here.
            pd.dismiss();
            if (timeout) {
                Toast.makeText(getApplicationContext(),
                        R.string.toast_connection_timeout,
                        Toast.LENGTH_SHORT).show();
            } else {

                try {
                    // Wrapping turns a single object body such as
                    // {"success":true,"message":"Posted"} into a one-element array, so the loop
                    // runs once. A null result gives "[null]", whose element is not an object, so
                    // getJSONObject throws and no toast appears.
                    JSONArray jsonArray = new JSONArray("[" + result + "]");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // A missing success or message key throws here, before the toast, and
                        // lands in the catch below.
                        Log.d(TAG, jsonObject.getString("success"));
                        Log.d(TAG, jsonObject.getString("message"));

                        Toast.makeText(
                                getApplicationContext(),
                                jsonObject.getString("message"),
                                Toast.LENGTH_LONG).show();
                        // getString renders a JSON boolean true as "true", so both a boolean and
                        // the string pass. Any other value keeps the form open after the message
                        // is shown.
                        if (jsonObject.getString("success").equals("true")) {
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

}
