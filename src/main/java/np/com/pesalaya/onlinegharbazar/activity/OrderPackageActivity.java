/*
 * Collects a property order from a form and posts it as URL-encoded fields to a remote endpoint,
 * then shows the server's reply as a toast. Each tap on the done image or the submit button copies
 * the inputs into the activity's fields and starts a new OrderPackage task, which reads those
 * fields on a worker thread. The timeout field is shared across threads: onPreExecute clears it,
 * doInBackground sets it on a socket or connect timeout, and onPostExecute reads it to choose a
 * toast.
 */
package np.com.pesalaya.onlinegharbazar.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.util.InternetConnectionDetector;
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
 * Holds the form widgets and the values OrderPackage sends, so the fields must be set before a
 * task is started.
 */
public class OrderPackageActivity extends AppCompatActivity {

    Button btn_submit;

    ImageButton img_close,img_done;
    private static final String TAG = "OrderPackageActivity";
    String user_name, user_email, user_mobile, price, package_id, detail, category_id, spinner_type, property_type;
    RobotoEditText et_userName, et_emailAddress, et_mobileNumber, price_range;
    RobotoEditText et_description;
    Spinner spinner_propertyType;
    TransparentProgressDialog pd;
    InternetConnectionDetector cd;
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread,
     * which AsyncTask runs after the background step finishes.
     */
    boolean timeout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_package);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // package_id comes from the extra named catagory_id; with no extras it stays null and
            // is posted as such.
            package_id = extras.getString("catagory_id");


        }

        pd = new TransparentProgressDialog(this, R.drawable.ic_loading);
        cd = new InternetConnectionDetector(getApplicationContext());

        img_close = (ImageButton) findViewById(R.id.img_close);
        img_done = (ImageButton) findViewById(R.id.img_done);
        spinner_propertyType = (Spinner)findViewById(R.id.spinner_propertyType);
        et_userName = (RobotoEditText) findViewById(R.id.et_userName);
        et_emailAddress = (RobotoEditText) findViewById(R.id.et_emailAddress);
        et_mobileNumber = (RobotoEditText) findViewById(R.id.et_mobileNumber);
        price_range = (RobotoEditText) findViewById(R.id.et_price_range);
        et_description = (RobotoEditText) findViewById(R.id.et_description);
        btn_submit = (Button) findViewById(R.id.btn_submit_order);

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Reads every input at tap time, so the request carries what the form shows at that
        // moment, not when the activity was created.
        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values from this button are trimmed, so leading and trailing spaces never reach
                // the server.
                user_email = et_emailAddress.getText().toString().trim();
                user_name = et_userName.getText().toString().trim();
                user_mobile = et_mobileNumber.getText().toString().trim();
                price = price_range.getText().toString().trim();
                detail = et_description.getText().toString().trim();
                spinner_type = spinner_propertyType.getSelectedItem().toString();
                // Labels match without regard to case. Any other label leaves property_type at its
                // earlier value, which is null before the first match.
                if (spinner_type.equalsIgnoreCase("House")) {
                    property_type = "1";
                } else if (spinner_type.equalsIgnoreCase("Land")) {
                    property_type = "2";

                }
                // An AsyncTask instance can execute only once, so each tap builds a fresh one.
                OrderPackage pack = new OrderPackage();
                pack.execute();
            }
        });



        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Values from this button are sent as typed, without trimming, unlike the done
                // button's path.
                user_email = et_emailAddress.getText().toString();
                user_name = et_userName.getText().toString();
                user_mobile = et_mobileNumber.getText().toString();
                price = price_range.getText().toString();
                detail = et_description.getText().toString();
                spinner_type = spinner_propertyType.getSelectedItem().toString();
                if (spinner_type.equalsIgnoreCase("House")) {
                    property_type = "1";
                } else if (spinner_type.equalsIgnoreCase("Land")) {
                    property_type = "2";

                }

                OrderPackage pack = new OrderPackage();
                pack.execute();
                System.out.print("Test" +user_email);
                System.out.print("Test" +user_name);
                System.out.print("Test" +user_mobile);
                System.out.print("Test" +price);
                System.out.print("Test" +detail);
            }
        });
    }

    /**
     * Posts the form fields and hands the raw response body to onPostExecute; the Context
     * parameter is not read.
     */
    public class OrderPackage extends AsyncTask<Context, Integer, String> {

        @Override
        protected String doInBackground(Context... params) {
            String ret = null;
            HttpParams httpParameters = new BasicHttpParams();
            // Both limits are 15000 ms: one bounds the wait to connect, the other the wait between
            // bytes of the response.
            int timeoutSocket = 15000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            int timeoutConnection = 15000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost("https://www.listings.example/api/v1.0/package/orderPackage");
            try {
                //Add order data to parameters
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(19);
                // Two pairs named category_id are sent, the first from category_id and the second
                // from property_type. The form body keeps both, in this order.
                nameValuePairs.add(new BasicNameValuePair("category_id", category_id));
                nameValuePairs.add(new BasicNameValuePair("mobile", user_mobile));
                nameValuePairs.add(new BasicNameValuePair("email", user_email));
                nameValuePairs.add(new BasicNameValuePair("name", user_name));
                nameValuePairs.add(new BasicNameValuePair("price", price));
                nameValuePairs.add(new BasicNameValuePair("description", detail));
                nameValuePairs.add(new BasicNameValuePair("category_id", property_type));
                nameValuePairs.add(new BasicNameValuePair("package_id", package_id));



                // Encodes the pairs as application/x-www-form-urlencoded with UTF-8, so non-ASCII
                // names or descriptions survive the trip.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                //Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                System.out.println(response.getStatusLine().getStatusCode());
                // Reads the whole body as a string whatever the status code, so an error page is
                // passed on to onPostExecute like a success reply.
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

            // Null whenever any caught exception occurred, which onPostExecute turns into a
            // failure toast when timeout is false.
            return ret;
        }

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute()");
            super.onPreExecute();
            // Clear a timeout left over from an earlier request
            timeout = false;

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
            // Runs on the UI thread before any toast, whatever the outcome.
            pd.dismiss();

            // A timeout wins over the response: the generic timeout message is shown and the body
            // is not parsed.
            if (timeout) {
                Toast.makeText(getApplicationContext(),
                        R.string.toast_connection_timeout, Toast.LENGTH_SHORT)
                        .show();
            } else {
                try {
                    // Wrapping in brackets lets a single JSON object parse as a one-element array.
                    // A null result becomes "[null]", whose element is not a JSONObject, so
                    // getJSONObject throws and the request-failed toast appears.
                    JSONArray jsonArray = new JSONArray("[" + result + "]");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Log.d(TAG, jsonObject.getString("success"));
                        // getString turns a JSON boolean true into "true", so both a boolean and a
                        // string value match; either way the server's message is shown.
                        if (jsonObject.getString("success").equals("true")) {
                            Toast.makeText(getApplicationContext(),
                                    jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(),
                            R.string.toast_request_failed, Toast.LENGTH_SHORT)
                            .show();
                    e.printStackTrace();
                }
            }
        }
    }
}
