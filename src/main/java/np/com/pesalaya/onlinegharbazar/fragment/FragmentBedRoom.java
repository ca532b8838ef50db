/*
 * Loads one page of decor photos for category 4 from the listing service and shows their
 * thumbnails in a grid. Tapping a thumbnail opens a full-image screen. onCreateView builds the
 * view and starts the DecoreBedRoom task, but only when the connection detector reports a
 * connection. The task's doInBackground fetches the raw JSON text off the main thread, and
 * onPostExecute parses it on the main thread. Parsed rows go into decore_all and their full photo
 * paths into imagePath in the same order, so one grid position indexes both lists for the click
 * listener. Besides the returned string, the timeout flag is the only value passed from the
 * background step to the result step.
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

public class FragmentBedRoom extends Fragment {
    View rootView;
    /**
     * Log tag built from DecoreAll's simple name, so these log lines carry that class name rather
     * than this fragment's.
     */
    private static final String TAG = DecoreAll.class.getSimpleName();
    DecoreAllAdapter decore_Adapter;
    /**
     * Set by doInBackground on a connect timeout and cleared by onPostExecute after it shows the
     * toast; a socket read timeout leaves it false.
     */
    boolean timeout = false;
    TransparentProgressDialog pd;
    InternetConnectionDetector cd;
    GridView grid_images;
    /**
     * Row maps keyed thumb_photo, photo, category_id and title; replaced by a new list on every
     * result and read by position in the grid click listener.
     */
    private ArrayList<HashMap<String, String>> decore_all = new ArrayList<>();
    /**
     * Full photo paths kept in the same order as decore_all; cleared and refilled on each result
     * rather than replaced, so every intent gets the same list object.
     */
    ArrayList<String> imagePath = new ArrayList<String>();
    /**
     * count holds the response's count field as text and is passed unchanged to the full-image
     * screen; full_photo holds the last photo path handled.
     */
    String full_photo,count;
    /**
     * Sent as the pageLimit query value; starts at 0.
     */
    int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_decore, container, false);
        grid_images = (GridView) rootView.findViewById(R.id.grid_images);
        pd = new TransparentProgressDialog(getActivity(), R.drawable.ic_loading);
        cd = new InternetConnectionDetector(getActivity());
        // Without a connection no task runs and the grid stays empty; only a toast is shown.
        if (cd.isConnectingToInternet()) {
            DecoreBedRoom decore_bedroom = new DecoreBedRoom();
            decore_bedroom.execute();
        } else {
            Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
        }
        grid_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                               @Override
                                               public void onItemClick(AdapterView<?> arg0, final View arg1,
                                                                       int position, long arg3) {

                                                   // The full-image screen gets the whole path list
                                                   // plus the tapped position, so it can start at the
                                                   // tapped photo; the position matches decore_all
                                                   // because the adapter was built from that list.
                                                   Intent newImageView_Kitchen = new Intent(getActivity(), FullImageViewActivityDecoree.class);
                                                   newImageView_Kitchen.putExtra("arraywith_photo", imagePath);
                                                   full_photo = decore_all.get(position).get("photo");
                                                   newImageView_Kitchen.putExtra("photo", full_photo);
                                                   newImageView_Kitchen.putExtra("arraywith_photo", imagePath);
                                                   newImageView_Kitchen.putExtra("position", position);
                                                   newImageView_Kitchen.putExtra("count",count);
                                                   // 500 is the request code attached to this launch.
                                                   startActivityForResult(newImageView_Kitchen, 500);
                                               }
                                           }

        );
        return rootView;
    }

    /**
     * This method checks if fragment UI is active
     * <p/>
     * return true if it is attached to activity & not detached
     * & not being removed. else returns false
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    /**
     * execute() is called with no arguments, so the Context parameter array is empty; the task
     * returns the response body as one string, or null when nothing was read.
     */
    private class DecoreBedRoom extends AsyncTask<Context, Void, String> {
        @Override
        protected String doInBackground(Context... url) {
            String response = null;
            HttpClient httpclient = new DefaultHttpClient();
            Log.d(TAG, "Url: http://www.listings.example/api/v1.0/decor/listDecor?category_id=4&pageLimit=" + page);
            HttpGet request = new HttpGet("http://www.listings.example/api/v1.0/decor/listDecor?category_id=4&pageLimit=" + page);
            // response stays null if the entity gives no stream or any caught exception occurs;
            // only ConnectTimeoutException also sets timeout.
            try {
                HttpResponse jsonResponse = httpclient.execute(request);
                InputStream packet = jsonResponse.getEntity().getContent();
                if (packet != null) {
                    BufferedReader buffer = new BufferedReader(new InputStreamReader(packet));
                    String line;
                    String result = "";
                    // Lines are joined with no separator, so the lines "{" and "}" become "{}";
                    // JSON parsing does not depend on the line breaks.
                    while ((line = buffer.readLine()) != null) {
                        result += line;
                    }
                    packet.close();
                    response = result;

                }
                Log.d(TAG, "Response: " + response);
            } catch (SocketTimeoutException e) {
                Log.d(TAG, "Socket Error");
            } catch (ConnectTimeoutException e) {
                timeout = true;
                Log.d(TAG, "Timeout Error");
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException i) {
                i.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // Both lists are reset before the UI check, so a result that arrives after the
            // fragment has left still empties them.
            decore_all = new ArrayList<>();
            imagePath.clear();
            // getActivity and the grid are used below, so a result for a fragment that is detached
            // or being removed is only logged.
            if (isFragmentUIActive()) {
                Log.d(TAG, "Visible");
                if (timeout) {
                    timeout = false;
                    Toast.makeText(getActivity(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The response is a single object; wrap it so it parses as an array
                        Log.d(TAG, "[" + result + "]");
                        // If doInBackground returned null, the text is "[null]", whose only
                        // element is not an object, so getJSONObject throws JSONException and the
                        // catch skips building a new adapter.
                        JSONArray jArray = new JSONArray("[" + result + "]");
                        // The wrapped array holds the single response object, so this loop runs
                        // once.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            Log.d(TAG + " Success", jsonObject.getString("success"));
                            Log.d(TAG + " Data", jsonObject.getString("data"));

                            count=jsonObject.getString("count");


                            // data is read as a string and reparsed as an array. Each element
                            // needs all four keys; if one is missing, getString throws, parsing
                            // stops there and no adapter is set.
                            JSONArray jArrayData = new JSONArray(jsonObject.getString("data"));
                            for (int k = 0; k < jArrayData.length(); k++) {

                                JSONObject objDecoreAll = jArrayData.getJSONObject(k);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("thumb_photo", objDecoreAll.getString("thumb_photo"));
                                map.put("photo", objDecoreAll.getString("photo"));
                                map.put("category_id", objDecoreAll.getString("category_id"));
                                map.put("title", objDecoreAll.getString("title"));
                                decore_all.add(map);

                                // decore_all was emptied at the start of this method, so index k
                                // is the map just added and imagePath stays aligned with it.
                                full_photo = decore_all.get(k).get("photo");
                                imagePath.add(full_photo);
                                System.out.print("Photo" + imagePath);
                            }
                            // The adapter is built once per response object, after all its rows
                            // are added.
                            decore_Adapter = new DecoreAllAdapter(getActivity(), decore_all);
                            grid_images.setAdapter(decore_Adapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.d(TAG, "Visible Not");
            }
        }
    }
}
