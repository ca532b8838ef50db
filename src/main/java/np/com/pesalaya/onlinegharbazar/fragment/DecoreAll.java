/*
 * Shows a grid of decor photos loaded from the allDecor endpoint and opens a full-image viewer for
 * a tapped photo. When a connection is detected, onCreateView shows the progress dialog and starts
 * the DecoreAllImage task. That task fetches the response body as one string on a background
 * thread. On the UI thread it then rebuilds decore_all and imagePath from the body's data array
 * and binds them to the grid through DecoreAllAdapter. The tap listener later reads those same two
 * lists, together with count, to fill the viewer's intent, and the timeout flag carries a connect
 * timeout from the background step to onPostExecute.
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
import java.util.List;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.activity.FullImageViewActivityDecoree;
import np.com.pesalaya.onlinegharbazar.adapter.DecoreAllAdapter;
import np.com.pesalaya.onlinegharbazar.model.DataObject;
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

public class DecoreAll extends Fragment {

    TransparentProgressDialog pd;
    InternetConnectionDetector cd;
    View rootView;
    String photo;
    GridView grid_images;
    private static final String TAG = DecoreAll.class.getSimpleName();
    boolean timeout = false;
    /**
     * The response's count value, kept as text. The last outer object parsed sets it, and the tap
     * handler passes it to the viewer unchanged.
     */
    String count;
    /**
     * Each instance keeps its own list, and each onPostExecute replaces it as a whole. The click
     * listener reads whichever list is current at tap time.
     */
    public ArrayList<HashMap<String, String>> decore_all = new ArrayList<HashMap<String, String>>();
    public static  List<DataObject> data = new ArrayList<>();
    DecoreAllAdapter decore_Adapter;
    String full_photo;

    ArrayList<String> test;
    /**
     * Full photo URLs in load order, passed to the viewer along with decore_all. Each result
     * clears it along with decore_all.
     */
    ArrayList<String> imagePath  = new ArrayList<>();

    /**
     * Sent as the pageLimit query value. Nothing in this class changes it, so each request made
     * here uses pageLimit=0.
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
        // The progress dialog is shown only when a request is actually started; onPostExecute
        // dismisses it, even after the fragment has gone.
        if (cd.isConnectingToInternet()) {
            pd.show();
            DecoreAllImage decore = new DecoreAllImage();
            decore.execute();
        } else {
            Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
        }

        // position is the grid position. It indexes decore_all because the adapter is built over
        // that same list. The extras carry the whole list, the tapped full photo URL, all photo
        // URLs, the position and count, and the viewer starts with request code 500.
        grid_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent newImageView = new Intent(getActivity(), FullImageViewActivityDecoree.class);

                newImageView.putExtra("arraylist", decore_all);
                full_photo = decore_all.get(position).get("photo");
                newImageView.putExtra("photo", full_photo);
                newImageView.putExtra("arraywith_photo",imagePath);
                newImageView.putExtra("position", position);
                newImageView.putExtra("count", count);
                System.out.print("Positio "+ position);
                System.out.print("FullImage "+ full_photo);
                startActivityForResult(newImageView, 500);
            }
        });

        return rootView;
    }
    /**
     * True only while the fragment is attached, not detached and not being removed. onPostExecute
     * checks it before using getActivity() or the grid, because the task can finish after the user
     * has left.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
    /**
     * Started with no arguments. doInBackground ignores its Context parameters and returns the raw
     * body, or null on failure, which onPostExecute turns into grid rows.
     */
    private class DecoreAllImage extends AsyncTask<Context, Void, String> {

        @Override
        protected String doInBackground(Context... params) {
            String ret = null;
            HttpClient client = new DefaultHttpClient();
            Log.d(TAG, "Url: http://www.decor-listings.example/api/v1.0/decor/allDecor?pageLimit=" + page);

            HttpGet request = new HttpGet("http://www.decor-listings.example/api/v1.0/decor/allDecor?pageLimit=" + page);
            try {
                HttpResponse response = client.execute(request);
                InputStream inputStream = response.getEntity().getContent();
                if(inputStream != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                            inputStream));
                    // Lines are joined with no separator, so a body split over several lines
                    // becomes one string. JSON parsing tolerates the dropped line breaks outside
                    // string values.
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
            // The reset happens before the active check, so a result that arrives after detaching
            // still empties this instance's list.
            decore_all = new ArrayList<>();
            imagePath.clear();
            pd.dismiss();
            if(isFragmentUIActive()){
                Log.d(TAG, "Visible");
                // On a connect timeout nothing is parsed; the flag is cleared so that a later
                // result is not reported as a timeout.
                if(timeout) {
                    timeout = false;
                    Toast.makeText(getActivity(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        Log.d(TAG, "["+ result + "]");
                        // The brackets turn a body holding one JSON object into a one-element
                        // array, e.g. {"success":…} becomes [{"success":…}]. A null body becomes
                        // "[null]", and getJSONObject(0) then throws a JSONException, which the
                        // catch below prints.
                        JSONArray jArray = new JSONArray("["+ result + "]");
                        for ( int i = 0; i < jArray.length(); i++ ) {
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            Log.d(TAG + " Success", jsonObject.getString("success"));
                            Log.d(TAG + " Data", jsonObject.getString("data"));
                            count = jsonObject.getString("count");

                            System.out.print("Count"+ count);

                            // getString yields the data array's JSON text, which is parsed again
                            // here into an array of photo entries.
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                            for (int j = 0; j < jsonArray.length(); j++) {
                                final JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                // Each row copies four keys. getString throws if one is missing,
                                // which leaves both loops before the adapter is set, keeping only
                                // the rows added so far.
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("thumb_photo", jsonObject1.getString("thumb_photo"));
                                map.put("photo", jsonObject1.getString("photo"));
                                map.put("category_id", jsonObject1.getString("category_id"));
                                map.put("title", jsonObject1.getString("title"));
                                decore_all.add(map);

                                // Reads back the photo of the row at index j, which for the first
                                // data array is the row just added. It appends that photo so
                                // imagePath stays parallel to decore_all.
                                full_photo = decore_all.get(j).get("photo");
                                imagePath.add(full_photo);

                                System.out.print("Photo" + imagePath);
                            }

                            // A new adapter is built over the rebuilt list after each data array,
                            // so the grid and the tap handler index the same list.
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

    /**
     * Parses each string as an int and skips, with a warning, any string that fails, null
     * included. For example, ["3", "x", "7"] gives [3, 7].
     */
    private ArrayList<Integer> getIntegerArray(ArrayList<String> test){
        ArrayList<Integer> result = new ArrayList<Integer>();
        for(String stringValue : test) {
            try {
                result.add(Integer.parseInt(stringValue));
            } catch(NumberFormatException nfe) {
                Log.w("NumberFormat", "Parsing failed! " + stringValue + " can not be an integer");
            }
        }
        return result;
    }



}
