/*
 * Shows decor photos from a remote API in a grid and opens a full-image screen for a tapped cell.
 * onCreateView starts a DecoreKitchen task when a connection is reported. The task fetches the
 * response body as text in the background, then, on the main thread, rebuilds decore_all and
 * imagePath from it and sets a new DecoreAllAdapter on the grid. The click handler reads
 * decore_all, imagePath and count, which only the latest load fills, and passes them to the
 * full-image screen. The timeout field carries a connect timeout from the background step to the
 * main-thread step.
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

public class Fragment_Kitchen extends Fragment {

    private static final String TAG = Fragment_Kitchen.class.getSimpleName();
    View rootView;
    InternetConnectionDetector cd;
    TransparentProgressDialog pd;
    boolean timeout = false;
    /**
     * count holds the text of the response's top-level count field from the last parse and is sent
     * as an extra without being parsed. It is null until a load gets that far.
     */
    String count, full_photo;
    /**
     * Replaced by a new list at the start of every result, so it holds one load's items in grid
     * order.
     */
    private ArrayList<HashMap<String, String>> decore_all = new ArrayList<>();
    GridView grid_images;
    DecoreAllAdapter decore_Adapter;
    /**
     * Cleared on every result, when decore_all is replaced, so it holds the last load's photos.
     */
    ArrayList<String> imagePath = new ArrayList<>();
    /**
     * Stays 0 here, so every request asks with pageLimit=0.
     */
    int page = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_decore, container, false);
        grid_images = (GridView) rootView.findViewById(R.id.grid_images);
        pd = new TransparentProgressDialog(getActivity(), R.drawable.ic_loading);
        cd = new InternetConnectionDetector(getActivity());

        // With no connection no task runs, and the grid gets no adapter.
        if (cd.isConnectingToInternet()) {
            DecoreKitchen decorekitchen = new DecoreKitchen();
            decorekitchen.execute();
        } else {
            Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
        }


        grid_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent newImageView = new Intent(getActivity(), FullImageViewActivityDecoree.class);
                // imagePath was filled in the same order as decore_all, so position picks the same
                // photo in both lists.
                full_photo = decore_all.get(position).get("photo");
                newImageView.putExtra("photo", full_photo);
                newImageView.putExtra("arraywith_photo", imagePath);
                newImageView.putExtra("position", position);
                newImageView.putExtra("count", count);

                System.out.print("FullImage" + full_photo);
                System.out.print("Positio" + position);
                System.out.print("FullImage" + full_photo);

                // Request code 500 identifies results that come back from this launch.
                startActivityForResult(newImageView, 500);

            }
        });
        return rootView;
    }

    public boolean isFragmentUIActive() {
        // True only while the fragment is added and neither detached nor being removed. It guards
        // onPostExecute, which can run after the fragment has left.
        return isAdded() && !isDetached() && !isRemoving();
    }


    /**
     * Each run fetches the fixed decor URL with category_id=1 and the current page. A new instance
     * is made per view creation because an AsyncTask runs only once.
     */
    private class DecoreKitchen extends AsyncTask<Context, Void, String> {

        @Override
        protected String doInBackground(Context... url) {
            String ret = null;
            HttpClient client = new DefaultHttpClient();

            Log.d(TAG, "Url: https://www.house-listings.example/api/v1.0/decor/listDecor?category_id=1" + "&pageLimit=" + page);
            HttpGet request = new HttpGet("https://www.house-listings.example/api/v1.0/decor/listDecor?category_id=1" + "&pageLimit=" + page);
            try {
                HttpResponse response = client.execute(request);
                InputStream inputStream = response.getEntity().getContent();
                if (inputStream != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String result = "";
                    String line;
                    while ((line = bufferedReader.readLine()) != null)
                        result += line;
                    inputStream.close();
                    // ret stays null when the entity gives no stream or a caught exception is
                    // thrown.
                    ret = result;
                }
                Log.d(TAG, "Response: " + ret);
            } catch (SocketTimeoutException e) {
                Log.d(TAG, "Socket Error");
            } catch (ConnectTimeoutException e) {
                // Only a connect timeout sets this flag, and onPostExecute clears it. A socket read
                // timeout leaves it false and passes the null result on to parsing.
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
            // Both lists are reset before the activity check, so even a result for an inactive
            // fragment drops the previous load's items.
            decore_all = new ArrayList<>();
            imagePath.clear();
            if (isFragmentUIActive()) {
                Log.d(TAG, "Visible");
                if (timeout) {
                    // Cleared here so the next result is parsed, unless its own fetch sets the
                    // flag again.
                    timeout = false;
                    Toast.makeText(getActivity(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject jsonObject;
                    JSONArray jsonArray;
                    try {
                        Log.d(TAG, "[" + result + "]");
                        // Example: a null result becomes [null], getJSONObject(0) throws, and the
                        // exception is caught and logged below.
                        JSONArray jArray = new JSONArray("[" + result + "]");

                        for (int i = 0; i < jArray.length(); i++) {

                            //Top name
                            jsonObject = jArray.getJSONObject(i);

                            //Success
                            Log.d(TAG + " Success", jsonObject.getString("success"));

                            //Array data
                            Log.d(TAG + " Data", jsonObject.getString("data"));

                            // If the response lacks count, getString throws and no adapter is set
                            // for this load.
                            count = jsonObject.getString("count");

                            jsonArray = new JSONArray(jsonObject.getString("data"));

                            for (int j = 0; j < jsonArray.length(); j++) {

                                //Array Top name
                                JSONObject jsonObject2 = jsonArray.getJSONObject(j);

                                HashMap<String, String> map = new HashMap<>();
                                map.put("thumb_photo", jsonObject2.getString("thumb_photo"));
                                map.put("photo", jsonObject2.getString("photo"));
                                map.put("category_id", jsonObject2.getString("category_id"));
                                map.put("title", jsonObject2.getString("title"));

                                decore_all.add(map);

                                //FullScreen Data

                                full_photo = decore_all.get(j).get("photo");
                                imagePath.add(full_photo);
                                System.out.print("Photo" + imagePath);

                            }

                            // Set Data to Adapter
                            decore_Adapter = new DecoreAllAdapter(getActivity(), decore_all);
                            // A new adapter is set for each parsed response object, built on the
                            // list that decore_all now refers to.
                            grid_images.setAdapter(decore_Adapter);

                        }
                    } catch (JSONException e) {
                        // A parse failure is only logged, with no toast, and the grid keeps
                        // whatever adapter it had.
                        e.printStackTrace();
                    }
                }
            } else {
                // Nothing is drawn for an inactive fragment, but the list reset above has already
                // happened.
                Log.d(TAG, "Visible Not");
            }


        }
    }
}
