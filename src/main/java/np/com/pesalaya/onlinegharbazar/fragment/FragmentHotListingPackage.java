/*
 * Fetches the detail rows of package 3 from the server in a background AsyncTask when the view is
 * created, and fills a ListView with each row's title and status. Its button opens the order
 * screen with category "3". onCreateView checks connectivity, resets the list and adapter, then
 * starts HotListingPackage. doInBackground returns the raw body and sets the timeout flag when a
 * timeout is caught. onPostExecute, on the UI thread, reads that flag and parses the body only
 * while the fragment is still attached. With no connection, only a toast is shown and the list
 * stays empty.
 */
package np.com.pesalaya.onlinegharbazar.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.LinkedList;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.activity.OrderPackageActivity;
import np.com.pesalaya.onlinegharbazar.adapter.PackageDetailAdapter;
import np.com.pesalaya.onlinegharbazar.util.InternetConnectionDetector;
import np.com.pesalaya.onlinegharbazar.util.TransparentProgressDialog;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the detail rows of one package fetched from the server and opens the order screen for it.
 * Rows build up in packageList, which the adapter reads directly.
 */
public class FragmentHotListingPackage extends Fragment {

    private static final String TAG = FragmentHotListingPackage.class.getSimpleName();

    View rootView;
    PackageDetailAdapter packageListAdapter;
    /**
     * The adapter holds this same list, so appending here and calling notifyDataSetChanged
     * refreshes the view. The list is cleared before each new view's fetch, so a recreated view
     * shows each row once.
     */
    private LinkedList<HashMap<String, String>> packageList = new LinkedList<HashMap<String, String>>();
    ListView list_package;
    Button img_submit_hot;
    int page = 0;
    InternetConnectionDetector cd;

    /**
     * Created again for each view. onPostExecute dismisses it once the fetch ends.
     */
    TransparentProgressDialog pd;
    HotListingPackage hot_listing_package;
    /**
     * Written by doInBackground and read by onPostExecute, which AsyncTask runs only after
     * doInBackground returns. It is reset to false before each fetch so an earlier timeout cannot
     * hide a later result.
     */
    boolean timeout = false;
    SharedPreferences pref;
    String user_id = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.package_hot, container, false);
        list_package = (ListView) rootView.findViewById(R.id.list_package);
        img_submit_hot = (Button) rootView.findViewById(R.id.img_submit_hot);

        pd = new TransparentProgressDialog(getActivity(), R.drawable.ic_loading);
        cd = new InternetConnectionDetector(getActivity());

        // The fetch starts only when the detector reports a connection; otherwise the ListView
        // keeps no adapter.
        if (cd.isConnectingToInternet()) {
            timeout = false;
            // Clearing the list and dropping the adapter makes onPostExecute build a new adapter
            // for this view's ListView instead of notifying one attached to an earlier view.
            packageList.clear();
            packageListAdapter = null;
            // A fresh task is created each time because an AsyncTask instance can be executed only
            // once.
            hot_listing_package = new HotListingPackage();
            hot_listing_package.execute();
        } else {
            Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
        }

        img_submit_hot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent order = new Intent(getActivity(), OrderPackageActivity.class);
                // The key is spelled "catagory_id" and the value is the String "3", so the reader
                // must use that exact key and read a String.
                order.putExtra("catagory_id","3");
                getActivity().startActivity(order);
            }
        });

        return rootView;
    }

    /**
     * onPostExecute checks this before touching getActivity() or any view, because the task can
     * finish after the fragment has left the screen.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    /**
     * The Context varargs are never read; execute() is called with no arguments.
     */
    private class HotListingPackage extends AsyncTask<Context, Void, String> {
        @Override
        protected String doInBackground(Context... url) {
            // Stays null if the entity stream is null or any exception is caught.
            String response = null;
            HttpClient httpclient = new DefaultHttpClient();
            Log.d(TAG, "Url: " + "http://www.listings-portal.example/api/v1.0/package/packageInfo?package_id=3");
            HttpGet hg = new HttpGet("http://www.listings-portal.example/api/v1.0/package/packageInfo?package_id=3");

            try {
                HttpResponse httpResponse = httpclient.execute(hg);
                InputStream inputStream = httpResponse.getEntity().getContent();

                if (inputStream != null) {
                    // readLine drops line terminators, so the body is joined without newlines.
                    // JSON treats newlines only as whitespace, so parsing is unaffected.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";

                    StringBuilder total = new StringBuilder(line);
                    while ((line = bufferedReader.readLine()) != null) {
                        total.append(line);
                    }

                    inputStream.close();
                    response = total.toString();
                }
                Log.d(TAG, "Response: " + response);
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
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            if (isFragmentUIActive()) {
                Log.d(TAG, "Visible");
                pd.dismiss();
                // On a timeout nothing is parsed and the list is left as it was.
                if (timeout) {
                    Toast.makeText(getActivity(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
                } else {

                    try {
                        Log.d(TAG, "[" + result + "]");
                        // The response is a single object; wrap it so it can be read as an array
                        JSONArray jArray = new JSONArray("[" + result + "]");
                        // The wrapped array always holds exactly one element, so this loop runs
                        // once. A null result becomes "[null]", and getJSONObject then throws
                        // JSONException, which is caught, so no rows are added.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObjectKyata = jArray.getJSONObject(i);

                            // getString throws if "success" is missing, and that ends the whole
                            // parse before any row is added.
                            Log.d(TAG + " Success", jObjectKyata.getString("success"));
                            Log.d(TAG + " Data", jObjectKyata.getString("data"));

                            // "data" is read back as a string and parsed again. For each element
                            // only package_title and status are kept. For example,
                            // [{"package_title":"A","status":"1"}] adds one map {package_title=A,
                            // status=1}.
                            JSONArray jArray1 = new JSONArray(jObjectKyata.getString("data"));
                            for (int j = 0; j < jArray1.length(); j++) {
                                JSONObject jObject = jArray1.getJSONObject(j);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("package_title", jObject.getString("package_title"));
                                map.put("status", jObject.getString("status"));
                                // If a later element lacks a key, the rows added before it stay in
                                // the list, but the adapter step below is skipped.
                                packageList.add(map);
                            }

                            // The adapter is created once per view and bound to the shared list.
                            // Later fetches only notify it.
                            if (packageListAdapter == null) {
                                Log.d(TAG, "New Adapter");
                                packageListAdapter = new PackageDetailAdapter(getActivity(), packageList);
                                list_package.setAdapter(packageListAdapter);
                            } else {
                                Log.d(TAG, "Old Adapter");
                                packageListAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }
            } else {
                Log.d(TAG, "Visible Not");
            }
        }
    }
}
