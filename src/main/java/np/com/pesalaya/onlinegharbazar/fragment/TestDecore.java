/*
 * Loads decor images into a grid: each time the view is created a DecoreAllImage task fetches one
 * page, with pageLimit taken from page, parses each item into a map of thumb_photo, photo,
 * category_id and title in link, and sets an adapter over link on the grid. Tapping a cell opens
 * TestActivity with the whole link list and that cell's photo, using request code 500. The timeout
 * flag is written by the background task and read and reset on the UI thread.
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
import java.util.LinkedList;
import java.util.List;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.activity.TestActivity;
import np.com.pesalaya.onlinegharbazar.adapter.TestDecoreAdapter;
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

public class TestDecore extends Fragment
{
    private static final String TAG = DecoreAll.class.getSimpleName();
    /**
     * Replaced by a new empty list on every result; the parse loop adds nothing to it.
     */
    public static ArrayList<HashMap<String, String>> decore_all = new ArrayList<>();
    public static List<DataObject> data = new ArrayList<>();
    TestDecoreAdapter decore_Adapter;
    InternetConnectionDetector cd;
    TransparentProgressDialog pd;
    /**
     * Rows shown in the grid and passed to TestActivity; cleared before each first-page load so a
     * recreated view does not repeat rows.
     */
    private LinkedList<HashMap<String, String>> link = new LinkedList<>();
    ArrayList<String> _imagePaths;
    ArrayList<String> test;
    String photo;
    String full_photo;
    List<String> imagePath = new ArrayList<>();
    View rootView;
    boolean timeout = false;
    GridView grid_images;
    int position = 0;
    int page = 0;

    public TestDecore()
    {

    }

    @Override
    public View onCreateView
            (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_decore, container, false);
        grid_images = (GridView) rootView.findViewById(R.id.grid_images);
        // Shown before the task starts and dismissed in onPostExecute.
        pd = new TransparentProgressDialog(getActivity(), R.drawable.ic_loading);
        cd = new InternetConnectionDetector(getActivity());

        // The first page is requested each time the view is created, into an emptied list. The
        // progress dialog shown here is dismissed when the result arrives.
        if (cd.isConnectingToInternet())
        {
            pd.show();
            link.clear();
            DecoreAllImage decore = new DecoreAllImage();
            decore.execute();
        }
        else
        {
            Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
        }

        grid_images.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                Intent newImageView = new Intent(getActivity(), TestActivity.class);
                // The LinkedList goes through the Serializable putExtra overload, together with
                // its HashMap rows.
                newImageView.putExtra("arraylist", link);
                // GridView adds no leading rows, so the tapped position indexes link directly.
                full_photo = link.get(position).get("photo");
                newImageView.putExtra("full_photo", full_photo);
                startActivityForResult(newImageView, 500);
            }
        });

        return rootView;
    }

    public boolean isFragmentUIActive()
    {
        return isAdded() && !isDetached() && !isRemoving();
    }

    /**
     * Converts each string to an int, logging and skipping values that do not parse, so the result
     * can be shorter than the input; e.g. ["3", "x", "7"] gives [3, 7].
     */
    private ArrayList<Integer> getIntegerArray(ArrayList<String> test)
    {
        ArrayList<Integer> result = new ArrayList<>();
        for (String stringValue : test)
        {
            try
            {
                result.add(Integer.parseInt(stringValue));
            }
            catch (NumberFormatException e)
            {
                Log.w("NumberFormat", "Parsing failed! " + stringValue + " can not be an integer");
            }
        }
        return result;
    }


    /**
     * One request per instance: doInBackground returns the body text or null on failure, and
     * onPostExecute parses it on the UI thread into link.
     */
    private class DecoreAllImage extends AsyncTask<Context, Void, String>
    {
        @Override
        protected String doInBackground(Context... url)
        {
            String ret = null;

            HttpClient client = new DefaultHttpClient();

            Log.d(TAG, "Url: http://www.listings.example/api/v1.0/decor/allDecor?" +
                    "pageLimit=" + page);

            // The request is built before the try, so only executing it and reading the response
            // are covered by the catches.
            HttpGet request = new HttpGet("http://www.listings.example/api/v1.0/decor/allDecor?" +
                    "pageLimit=" + page);

            try
            {
                HttpResponse response = client.execute(request);

                InputStream inputStream = response.getEntity().getContent();

                if (inputStream != null)
                {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    String result = "";

                    while ((line = bufferedReader.readLine()) != null)
                    {
                        result += line;
                    }

                    inputStream.close();
                    ret = result;
                }

                Log.d(TAG, "Response: " +  ret);
            }
            catch (SocketTimeoutException e)
            {
                Log.d(TAG, "Socket Error");
            }
            catch (ConnectTimeoutException e)
            {
                // A connect timeout sets the flag so onPostExecute shows the timeout toast instead
                // of parsing.
                timeout = true;
                Log.d(TAG, "Timeout Error");
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            return ret;
        }

        @Override
        protected void onPostExecute(String result)
        {
            decore_all = new ArrayList<>();
            // Dismissed before the fragment check, so the dialog closes even when the fragment has
            // left.
            pd.dismiss();
            if (isFragmentUIActive())
            {
                Log.d(TAG, "Visible");

                if (timeout)
                {
                    // The flag lives on the fragment, so it is cleared here to keep it from
                    // affecting the next load.
                    timeout = false;
                    Toast.makeText(getActivity(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    try
                    {
                        Log.d(TAG, "[" + result + "]");

                        // Wraps the single response object as a one-element array; a null result
                        // becomes "[null]", getJSONObject throws, and the catch only logs, so the
                        // grid keeps what it had.
                        JSONArray jArray = new JSONArray("[" + result + "]");

                        for (int i = 0; i < jArray.length(); i++)
                        {
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            Log.d(TAG + " Success", jsonObject.getString("success"));
                            Log.d(TAG + " Data", jsonObject.getString("data"));


                            // Get Array Data from jsonObject
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));

                            for (int j = 0; j < jsonArray.length(); j++)
                            {
                                JSONObject temp1 = jsonArray.getJSONObject(j);

                                HashMap<String, String> map = new HashMap<>();

                                // Each item needs all four keys or getString throws and the rest
                                // are skipped, while items added before it stay in link.
                                map.put("thumb_photo", temp1.getString("thumb_photo"));
                                map.put("photo", temp1.getString("photo"));
                                map.put("category_id", temp1.getString("category_id"));
                                map.put("title", temp1.getString("title"));

                                link.add(map);
                                System.out.print("Photo" + imagePath);

                            }


                            // A fresh adapter is set for each response object, built on the same
                            // link list, which holds the rows loaded since the view was made.
                            decore_Adapter = new TestDecoreAdapter(getActivity(), link);

                            grid_images.setAdapter(decore_Adapter);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                Log.d(TAG, "Visible Not");
            }
        }
    }
}
