/*
 * Shows a grid of decor images fetched once from a listing API (category_id=6) and opens a
 * full-image screen for a tapped cell. onCreateView starts a DecoreOutDoors task if a connection
 * is detected. The task downloads JSON off the main thread, and its onPostExecute rebuilds
 * decore_all and imagePath side by side, then binds a new adapter. The click listener hands both
 * lists, the tapped position and the server's count to the viewer, so the two lists must stay in
 * the same order.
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

public class Fragment_OutDoors extends Fragment {
    View rootView;
    TransparentProgressDialog pd;
    InternetConnectionDetector cd;
    GridView grid_images;
    DecoreAllAdapter decore_Adapter;
    /**
     * Replaced with a new list on each onPostExecute; the click listener reads whichever list the
     * field holds at the moment of the tap.
     */
    private ArrayList<HashMap<String, String>> decore_all = new ArrayList<>();
    private static final String TAG = DecoreAll.class.getSimpleName();
    /**
     * Not changed anywhere here, so every request carries pageLimit=0.
     */
    int page = 0;
    /**
     * Set on the background thread when the connection times out, and cleared by onPostExecute
     * after it shows the timeout toast.
     */
    boolean timeout = false;
    /**
     * Full photo paths in the same order as decore_all, so one grid position indexes both.
     */
    ArrayList<String> imagePath = new ArrayList<String>();
    /**
     * count holds the server's count field as text; full_photo is scratch space for the latest
     * photo path.
     */
    String full_photo, count;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_decore, container, false);
        grid_images = (GridView) rootView.findViewById(R.id.grid_images);
        pd = new TransparentProgressDialog(getActivity(), R.drawable.ic_loading);
        cd = new InternetConnectionDetector(getActivity());
        if (cd.isConnectingToInternet()) {
            DecoreOutDoors decore_outdoors = new DecoreOutDoors();
            decore_outdoors.execute();
        } else {
            Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
        }
        grid_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent i = new Intent(getActivity(), FullImageViewActivityDecoree.class);
                // ArrayList and HashMap are Serializable, so the whole row list travels in the
                // intent through the Serializable overload of putExtra.
                i.putExtra("arraylist", decore_all);
                full_photo = decore_all.get(position).get("photo");
                i.putExtra("photo", full_photo);
                i.putExtra("arraywith_photo", imagePath);
                i.putExtra("position", position);
                i.putExtra("count", count);
                startActivityForResult(i, 500);
            }
        });


        return rootView;
    }

    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    private class DecoreOutDoors extends AsyncTask<Context, Void, String> {

        protected String doInBackground(Context... url) {
            String ret = null;
            InputStream inputStream;
            HttpClient client = new DefaultHttpClient();
            Log.d(TAG, "Url: http://www.listings-portal.example/api/v1.0/decor/listDecor?category_id=6&pageLimit=" + page);
            HttpGet request = new HttpGet("http://www.listings-portal.example/api/v1.0/decor/listDecor?category_id=6&pageLimit=" + page);


            try {
                HttpResponse response = client.execute(request);
                inputStream = response.getEntity().getContent();
                if (inputStream != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    String result = "";
                    while ((line = bufferedReader.readLine()) != null)
                        result += line;

                    inputStream.close();
                    ret = result;
                }
                Log.d(TAG, "Response: " + ret);
            } catch (SocketTimeoutException e) {
                Log.d(TAG, "Socket Error");
            } catch (ConnectTimeoutException e) {
                // Only a connect timeout sets the flag. A socket read timeout just leaves ret null
                // and ends as a parse failure.
                timeout = true;
                Log.d(TAG, "Timeout Error");
            } catch (ClientProtocolException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return ret;
        }

        protected void onPostExecute(String result) {
            // Both lists are reset before the activity check, so a response that arrives after the
            // fragment is gone still empties them. decore_all gets a new object, so an intent
            // built earlier keeps the old list.
            decore_all = new ArrayList<>();
            imagePath.clear();
            if (isFragmentUIActive()) {
                Log.d(TAG, "Visible");
                if (timeout) {
                    // Cleared here so the next request does not start with a stale timeout.
                    timeout = false;
                    Toast.makeText(getActivity(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        Log.d(TAG, "[" + result + "]");
                        // The body is wrapped in brackets so the single top-level object parses as
                        // element 0. A null result becomes "[null]" and fails in getJSONObject.
                        JSONArray jArray = new JSONArray("[" + result + "]");

                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject jObject = jArray.getJSONObject(i);
                            Log.d(TAG + " Success", jObject.getString("success"));
                            Log.d(TAG + " Data", jObject.getString("data"));
                            // Kept as the string the server sent and passed unchanged to the
                            // viewer.
                            count = jObject.getString("count");
                            JSONArray jArray1 = new JSONArray(jObject.getString("data"));
                            for (int j = 0; j < jArray1.length(); j++) {
                                JSONObject jObject1 = jArray1.getJSONObject(j);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("thumb_photo", jObject1.getString("thumb_photo"));
                                map.put("photo", jObject1.getString("photo"));
                                map.put("category_id", jObject1.getString("category_id"));
                                map.put("title", jObject1.getString("title"));
                                decore_all.add(map);
                                // Because decore_all was emptied above, for the first data object
                                // index j is the map just added, which keeps imagePath aligned
                                // with the grid.
                                full_photo = decore_all.get(j).get("photo");
                                imagePath.add(full_photo);
                                System.out.print("Photo" + imagePath);
                            }

                            // The adapter is bound once per data object, after all of that
                            // object's rows are added.
                            decore_Adapter = new DecoreAllAdapter(getActivity(), decore_all);
                            grid_images.setAdapter(decore_Adapter);

                        }
                    } catch (JSONException e) {
                        // A failure only prints the stack trace, with no toast. If it happens
                        // mid-loop, the grid keeps its previous adapter while decore_all holds the
                        // rows added so far.
                        e.printStackTrace();
                    }
                }

            } else {
                Log.d(TAG, "Visible Not");
            }
        }
    }
}
