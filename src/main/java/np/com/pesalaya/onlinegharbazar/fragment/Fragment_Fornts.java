/*
 * Shows a grid of decor items fetched from a list endpoint with category_id=8 and opens a
 * full-image screen when an item is tapped. onCreateView inflates the grid and, if a connection is
 * present, starts the DecoreFronts task. That task's background step downloads the response as
 * text, and its UI-thread step parses the text into decore_all and imagePath and then sets a new
 * adapter on the grid. The click listener reads those same two lists, so a tap only finds items
 * once a load has finished. The timeout flag is written by the background step and read and reset
 * by the UI step.
 */
package np.com.pesalaya.onlinegharbazar.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.activity.FullImageViewActivityDecoree;
import np.com.pesalaya.onlinegharbazar.adapter.DecoreAllAdapter;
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

public class Fragment_Fornts extends Fragment {

    /**
     * Log tag comes from the DecoreAll class name, so this fragment logs under that tag.
     */
    private static final String TAG = DecoreAll.class.getSimpleName();
    View rootView;
    GridView grid_images;
    TransparentProgressDialog pd;
    DecoreAllAdapter decore_Adapter;
    String full_photo, count;
    /**
     * Set in doInBackground on a connect timeout and cleared in onPostExecute once the toast is
     * shown.
     */
    boolean timeout = false;
    InternetConnectionDetector cd;
    /**
     * Holds one map per item, keyed thumb_photo, photo, category_id and title; each load replaces
     * it with a new list.
     */
    private ArrayList<HashMap<String, String>> decore_all = new ArrayList<HashMap<String, String>>();
    /**
     * Holds full photo values in the same order as decore_all, so entry i is the photo of map i.
     */
    ArrayList<String> imagePath = new ArrayList<>();
    /**
     * Sent as the pageLimit query value and stays 0 in this class.
     */
    int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.fragment_decore, container, false);

        grid_images = rootView.findViewById(R.id.grid_images);
        pd = new TransparentProgressDialog(getActivity(), R.drawable.ic_loading);
        cd = new InternetConnectionDetector(getActivity());

        // With no connection no task runs, so the grid stays empty and only the toast appears.
        if (cd.isConnectingToInternet()) {
            DecoreFronts decore_fronts = new DecoreFronts();
            decore_fronts.execute();
        } else {
            Toast.makeText(getActivity(), R.string.toast_no_internet,
                    Toast.LENGTH_SHORT).show();
        }

        // position indexes decore_all, which lines up with the adapter built from that list; count
        // is whatever the last parsed response held, or null before any load.
        grid_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent newImageView = new Intent(getActivity(), FullImageViewActivityDecoree.class);
                newImageView.putExtra("arraylist", decore_all);
                full_photo = decore_all.get(position).get("photo");
                newImageView.putExtra("photo", full_photo);
                newImageView.putExtra("arraywith_photo", imagePath);
                newImageView.putExtra("position", position);
                newImageView.putExtra("count", count);
                startActivityForResult(newImageView, 500);
            }
        });

        return rootView;
    }

    /**
     * True only while the fragment is attached and not being removed; onPostExecute checks it
     * because the task can finish after the user leaves, when getActivity() may be null.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    private class DecoreFronts extends AsyncTask<Context, Void, String> {

        @Override
        protected String doInBackground(Context... params) {
            // Stays null if the request throws, and onPostExecute then fails to parse it.
            String response = null;

            HttpClient client = new DefaultHttpClient();
            Log.d(TAG, "Url: http://www.decorshop.example/api/v1.0/decor/listDecor?category_id=8&pageLimit=" + page);
            HttpGet httpget = new HttpGet("http://www.decorshop.example/api/v1.0/decor/listDecor?category_id=8&pageLimit=" + page);

            try {
                HttpResponse httpresponse = client.execute(httpget);
                InputStream in = httpresponse.getEntity().getContent();
                if (in != null) {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(in));
                    String result = "";
                    // Joins lines without separators, so line breaks in the body are dropped; JSON
                    // parsing does not need them.
                    while (true) {
                        String values = reader.readLine();
                        if (values == null) {
                            break;
                        } else
                            result = result + values;

                    }
                    in.close();
                    response = result;
                }
                Log.d(TAG, "Response: " + response);
            } catch (SocketTimeoutException e) {
                Log.d(TAG, "Socket Error");
            } catch (ConnectTimeoutException e) {
                // Only a connect timeout sets the flag; a socket read timeout just logs and
                // returns null, which onPostExecute treats as unparsable.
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
        protected void onPostExecute(String decore_first) {

            // Drops old items before parsing so a new load replaces the grid contents instead of
            // appending to them; this runs even when the fragment is no longer active.
            decore_all = new ArrayList<>();
            imagePath.clear();

            if (isFragmentUIActive()) {
                Log.d(TAG, "Visible");
                // Resetting the flag here lets a later load show data instead of repeating the
                // toast.
                if (timeout == true) {
                    timeout = false;
                    Toast.makeText(getActivity(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();

                } else {
                    try {
                        // The response is a single JSON object; wrap it so it parses as an array
                        Log.d(TAG, "[" + decore_first + "]");
                        // A null response becomes "[null]", whose only element is not an object,
                        // so getJSONObject throws and the catch leaves the grid as it was.
                        JSONArray jArray = new JSONArray("[" + decore_first + "]");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObject = jArray.getJSONObject(i);

                            Log.d(TAG + " Success", jsonObject.getString("success"));
                            Log.d(TAG + " Data", jsonObject.getString("data"));

                            // Kept as the raw string and passed to the full-image screen.
                            count = jsonObject.getString("count");

                            // The data field is read as a string and parsed again as an array;
                            // each element needs all four keys, or getString throws and the rest
                            // of the load stops.
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));

                            for (int index = 0; index < jsonArray.length(); index++) {
                                JSONObject obj = jsonArray.getJSONObject(index);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("thumb_photo", obj.getString("thumb_photo"));
                                map.put("photo", obj.getString("photo"));
                                map.put("category_id", obj.getString("category_id"));
                                map.put("title", obj.getString("title"));

                                decore_all.add(map);

                                // Because decore_all was emptied before the loop, index points at
                                // the map just added; for example, with three items both lists end
                                // with three entries in matching order.
                                full_photo = decore_all.get(index).get("photo");
                                imagePath.add(full_photo);

                                System.out.print("Photo" + imagePath);

                            }

                            // Builds a new adapter over the filled list on each load rather than
                            // refreshing the old one.
                            decore_Adapter = new DecoreAllAdapter(getActivity(), decore_all);
                            grid_images.setAdapter(decore_Adapter);

                        }
                    } catch (JSONException e) {
                        // Items added before a failing element stay in the lists, but no adapter
                        // is set for them.
                        e.printStackTrace();
                    }
                }
            } else {
                Log.d(TAG, "Visible Not");
            }
        }
    }
}
