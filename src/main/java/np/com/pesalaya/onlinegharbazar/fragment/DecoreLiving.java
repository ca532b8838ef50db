/*
 * Shows a grid of decor photos for category 3 from the listDecor endpoint and opens the full-image
 * viewer on tap. When a connection is detected, onCreateView starts the DecoreLivingRoom task; pd
 * is created but is never shown or dismissed here. The task reads the body on a background thread.
 * On the UI thread it then rebuilds decore_all and imagePath and binds them to the grid through
 * DecoreAllAdapter. The tap listener reads those lists and count to fill the viewer intent.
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

public class DecoreLiving extends Fragment {

    TransparentProgressDialog pd;
    InternetConnectionDetector cd;
    View rootView;
    String full_photo;

    GridView grid_images;
    /**
     * Built from DecoreAll's simple name, so this class logs under the tag "DecoreAll".
     */
    private static final String TAG = DecoreAll.class.getSimpleName();
    boolean timeout = false;

    /**
     * The response's count value as text, set by the last outer object parsed and passed to the
     * viewer on tap.
     */
    String count;
    /**
     * This is an instance field, so each fragment keeps its own data.
     */
    private ArrayList<HashMap<String, String>> decore_all = new ArrayList<HashMap<String, String>>();
    DecoreAllAdapter decore_Adapter;

    /**
     * Cleared with decore_all on each result; it is passed to the viewer together with decore_all.
     */
    ArrayList<String> imagePath  = new ArrayList<>();

    /**
     * Sent as pageLimit. Nothing in this class changes it, so each request here uses pageLimit=0.
     */
    int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_decore,
                container, false);

        grid_images = (GridView) rootView.findViewById(R.id.grid_images);

        pd = new TransparentProgressDialog(getActivity(),R.drawable.ic_loading);

        cd = new InternetConnectionDetector(getActivity());
        // Without a connection no task runs, so the grid stays without an adapter and only the
        // toast appears.
        if (cd.isConnectingToInternet()) {
            DecoreLivingRoom living = new DecoreLivingRoom();
            living.execute();
        } else {
            Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
        }

        // position indexes decore_all because the adapter is built over that same list. The viewer
        // gets the list, the tapped full photo URL, all photo URLs, the position and count, and
        // starts with request code 500.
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
     * True only while attached, not detached and not being removed. It guards the UI work in
     * onPostExecute, which can run after the user has left.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
    private class DecoreLivingRoom extends AsyncTask<Context, Void, String> {

        @Override
        protected String doInBackground(Context... params) {
            String ret = null;
            HttpClient client = new DefaultHttpClient();
            // The category is fixed at 3 in the query, so this fragment always asks for the same
            // category.
            Log.d(TAG, "Url: http://www.decor-listings.example/api/v1.0/decor/listDecor?category_id=3&pageLimit=" + page);

            HttpGet request = new HttpGet("http://www.decor-listings.example/api/v1.0/decor/listDecor?category_id=3&pageLimit=" + page);
            try {
                HttpResponse response = client.execute(request);
                InputStream inputStream = response.getEntity().getContent();
                if(inputStream != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                            inputStream));
                    String line = "";
                    String result = "";
                    while ((line = bufferedReader.readLine()) != null)
                        result += line;
                    inputStream.close();
                    ret = result;
                }
                Log.d(TAG, "Response: " + ret);
            } catch(SocketTimeoutException e) {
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
            // Both lists are reset before the active check, so even a result that arrives after
            // the fragment has left empties them.
            decore_all = new ArrayList<>();
            imagePath.clear();
            if(isFragmentUIActive()){
                Log.d(TAG, "Visible");
                // On a connect timeout nothing is parsed, and the flag is cleared so that a later
                // result is not reported as a timeout.
                if(timeout) {
                    timeout = false;
                    Toast.makeText(getActivity(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        Log.d(TAG, "["+ result + "]");
                        // Wrapping one JSON object in brackets gives a one-element array. A null
                        // body becomes "[null]", whose getJSONObject(0) throws a JSONException
                        // that the catch prints.
                        JSONArray jArray = new JSONArray("["+ result + "]");
                        for ( int i = 0; i < jArray.length(); i++ ) {
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            Log.d(TAG + " Success", jsonObject.getString("success"));
                            Log.d(TAG + " Data", jsonObject.getString("data"));
                            count = jsonObject.getString("count");

                            JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                            for (int j = 0; j < jsonArray.length(); j++) {
                                final JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                // getString throws on a missing key, which leaves both loops
                                // before the adapter is set, keeping the rows added so far.
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("thumb_photo", jsonObject1.getString("thumb_photo"));
                                map.put("photo", jsonObject1.getString("photo"));
                                map.put("category_id", jsonObject1.getString("category_id"));
                                map.put("title", jsonObject1.getString("title"));
                                decore_all.add(map);


                                // For the first data array, index j is the row just added. Its
                                // photo is appended so imagePath stays parallel to decore_all.
                                full_photo = decore_all.get(j).get("photo");
                                imagePath.add(full_photo);

                                System.out.print("Photo" + imagePath);
                            }

                            // Built over the rebuilt list, so the grid's positions match what the
                            // tap handler reads from decore_all.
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
