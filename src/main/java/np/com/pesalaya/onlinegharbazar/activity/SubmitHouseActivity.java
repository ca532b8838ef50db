/*
 * Collects a property form into name/value pairs and posts it with an AsyncTask, and closes the
 * screen when the server reports success. Subclasses change only the layout and category_id, in
 * their constructors, and the extra fields, by overriding addFields. The constructors run before
 * onCreate, so setContentView already uses the subclass layout. Each press of submit rebuilds
 * nameValuePairs from scratch: the common fields first, then addFields. PropertySubmit reads that
 * list on its background thread. It shares the timeout flag and the progress dialog with the
 * activity.
 */
package np.com.pesalaya.onlinegharbazar.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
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
 * Form screen for posting a house for sale, as SubmitClassifiedActivity posts a classified: both
 * the header done button and the submit button start the same upload. SubmitLandActivity and
 * SubmitBusiness are this form with their own layout, category and fields.
 */
public class SubmitHouseActivity extends AppCompatActivity {

    private static final String TAG = SubmitHouseActivity.class.getSimpleName();

    /** The form's layout and the category_id it posts under: 1 house, 2 land, 5 business. */
    int layout = R.layout.activity_submit_house;
    /**
     * Kept as a string because it is sent as a form value unchanged.
     */
    String category_id = "1";

    TransparentProgressDialog pd;
    ImageButton img_close, img_done;
    RobotoButton property_submit;
    List<NameValuePair> nameValuePairs;
    String userID;
    /**
     * Cleared in onPreExecute and set by the background catch blocks, so each upload reports only
     * its own timeout.
     */
    boolean timeout = false;
    InternetConnectionDetector cd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);

        property_submit = (RobotoButton) findViewById(R.id.property_submit);
        img_close = (ImageButton) findViewById(R.id.img_close);
        img_done = (ImageButton) findViewById(R.id.img_done);

        pd = new TransparentProgressDialog(this, R.drawable.ic_loading);

        SharedPreferences pref = getSharedPreferences("Profile", Context.MODE_PRIVATE);
        // Null when no user id has been stored in the "Profile" preferences; it is still added to
        // the form.
        userID = pref.getString("user_id", null);

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header button reuses the submit handler, so both paths build and send the
                // same form.
                property_submit.performClick();
            }
        });

        property_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new list on every press means a second attempt does not repeat the pairs of
                // the first.
                nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("category_id", category_id));
                nameValuePairs.add(new BasicNameValuePair("device_token", Constant.device_token));
                nameValuePairs.add(new BasicNameValuePair("user_id", userID));
                addField("title", R.id.edt_property_title);
                addField("description", R.id.edt_property_description);
                addField("address", R.id.edt_property_address);
                addField("price", R.id.edt_property_price);
                addField("area", R.id.edt_property_area);
                addField("owner_mobile", R.id.edt_property_mobile);
                // Runs after the common fields, so a subclass's fields come after them in the
                // posted form.
                addFields();

                cd = new InternetConnectionDetector(getApplicationContext());
                if (cd.isConnectingToInternet()) {
                    // Shown before the task starts and dismissed at the start of onPostExecute,
                    // whatever the outcome.
                    pd.show();
                    PropertySubmit propertySubmit = new PropertySubmit();
                    propertySubmit.execute();
                } else {
                    Toast.makeText(getApplicationContext(),
                            R.string.toast_no_internet,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** The category's own fields: bed, bath and kitchen for a house. */
    void addFields() {
        addField("bed", R.id.edt_property_bed);
        addField("bath", R.id.edt_property_bath);
        addField("kitchen", R.id.edt_property_kitchen);
    }

    /**
     * Only valid while the click handler is filling the list, because nameValuePairs is created
     * there. The id must exist in the current layout, or findViewById returns null and the cast
     * view cannot be read.
     */
    void addField(String name, int id) {
        RobotoEditText edt = (RobotoEditText) findViewById(id);
        nameValuePairs.add(new BasicNameValuePair(name, edt.getText().toString()));
    }

    //class for post item
    public class PropertySubmit extends AsyncTask<Context, Integer, String> {

        /**
         * Posts the pairs form-encoded as UTF-8 and returns the response body. It returns null on
         * any caught exception. Both the connect and read timeouts are 15000 ms.
         */
        @Override
        protected String doInBackground(Context... params) {
            String ret = null;
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setSoTimeout(httpParameters, 15000);
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost("https://www.listings.example/api/v1.0/profile/postProperty");
            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse response = httpclient.execute(httppost);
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
            // Resets the flag on the UI thread before doInBackground starts, so an earlier
            // timed-out attempt does not affect this one.
            timeout = false;
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i(TAG, "onPostExecute(): " + result);
            pd.dismiss();
            if (timeout) {
                Toast.makeText(getApplicationContext(),
                        R.string.toast_connection_timeout,
                        Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // The brackets let one top-level object be parsed as element 0. A null result
                    // gives "[null]", which throws, and then only a stack trace is printed and the
                    // form stays open.
                    JSONObject jsonObject = new JSONArray("[" + result + "]").getJSONObject(0);
                    Toast.makeText(
                            getApplicationContext(),
                            jsonObject.getString("message"),
                            Toast.LENGTH_LONG).show();
                    // The screen closes only on success; otherwise the form stays for another try.
                    if (jsonObject.getString("success").equals("true")) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
