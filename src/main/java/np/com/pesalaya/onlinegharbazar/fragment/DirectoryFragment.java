/*
 * Lists directories fetched from the directoryList endpoint and opens DirectoryListActivity for a
 * tapped one. When a connection is detected, each onCreateView clears homeList, drops the adapter
 * and shows the progress dialog before starting the Directory task. The task reads the body on a
 * background thread. onPostExecute then dismisses the dialog and, if the fragment is still active,
 * appends one map per directory to homeList and binds or refreshes DirectoriesAdapter. A tap reads
 * homeList by position and stores the chosen id in the static category_id before starting the
 * activity.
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
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.FacebookSdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.LinkedList;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.activity.DirectoryListActivity;
import np.com.pesalaya.onlinegharbazar.adapter.DirectoriesAdapter;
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

public class DirectoryFragment extends Fragment {

    TransparentProgressDialog pd;
    InternetConnectionDetector cd;
    ListView directory_list;
    DirectoriesAdapter directory_ListAdapter;

    /**
     * Set by either kind of timeout in doInBackground on the worker thread, then read and cleared
     * in onPostExecute on the UI thread.
     */
    boolean timeout;

    private static final String TAG = "DirectoryFragment";

    /**
     * Created once in the constructor and cleared before each new view's load, so a recreated
     * view shows each directory once. Row positions index into it.
     */
    private LinkedList<HashMap<String, String>> homeList;
    /**
     * Static, so one value is shared by all instances and is reachable from other classes. After a
     * load it holds the last directory's id, and a tap overwrites it with the tapped row's id.
     */
    public static String category_id;

    public DirectoryFragment() {
        homeList = new LinkedList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the host's options menu call into this fragment's menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_directory, container, false);

        pd = new TransparentProgressDialog(getActivity(),R.drawable.ic_loading);

        cd = new InternetConnectionDetector(getActivity());

        directory_list = (ListView) view.findViewById(R.id.list_directory);


        // Nulling the adapter here makes the next onPostExecute build a fresh adapter for this
        // view's ListView rather than notify one bound to an earlier view.
        if (cd.isConnectingToInternet()) {
            homeList.clear();
            directory_ListAdapter = null;
            pd.show();
            Directory dir = new Directory();
            dir.execute();
        } else {
            Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
        }

        directory_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long arg3) {


                // position indexes homeList because the adapter was built over that same list.
                category_id = homeList.get(position).get("directory_id");

                Intent dir = new Intent(getActivity(), DirectoryListActivity.class);
                dir.putExtra("category_id", category_id);
                // Started through the host activity with startActivity, so no result comes back to
                // this fragment.
                getActivity().startActivity(dir);

            }
        });

        return view;
    }

    /**
     * Used in onPostExecute to skip UI work when the load finishes after the fragment has left.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private class Directory extends AsyncTask<Context, Void, String> {

        @Override
        protected String doInBackground(Context... params) {
            String ret = null;
            HttpClient client = new DefaultHttpClient();
            // The endpoint takes no paging or category parameters, so each load fetches the full
            // directory list.
            HttpGet request = new HttpGet("http://www.decor-listings.example/api/v1.0/directories/directoryList");
            System.out.print("URL"+ "http://www.decor-listings.example/api/v1.0/directories/directoryList");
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
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before the active check, so the dialog closes even when the fragment has
            // already left.
            pd.dismiss();
            if(isFragmentUIActive()){
                Log.d(TAG, "Visible");
                if(timeout) {
                    timeout = false;
                    // Uses the application context held by FacebookSdk rather than getActivity().
                    Toast.makeText(FacebookSdk.getApplicationContext(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        Log.d(TAG, "["+ result + "]");
                        // The brackets make a one-object body a one-element array. A null body
                        // becomes "[null]", and getJSONObject(0) then throws a JSONException,
                        // which is caught below.
                        JSONArray jArray = new JSONArray("["+ result + "]");
                        for ( int i = 0; i < jArray.length(); i++ ) {
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            Log.d(TAG + " Sue", jsonObject.getString("success"));
                            Log.d(TAG + " Daa", jsonObject.getString("data"));

                            JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                // Each row keeps the id, name, per-directory count and image as
                                // text. A missing key throws and stops both loops, so no adapter
                                // is set for that load.
                                HashMap<String, String> map = new HashMap<>();
                                map.put("directory_id", jsonObject1.getString("directory_id"));
                                map.put("directory_name", jsonObject1.getString("directory_name"));
                                map.put("count", jsonObject1.getString("count"));
                                map.put("directory_image", jsonObject1.getString("directory_image"));

                                // Overwritten on every row, so after the loop it holds the last
                                // directory's id.
                                category_id = jsonObject1.getString("directory_id");

                                homeList.add(map);
                            }
                            // Each view's load creates and sets the adapter. Otherwise the existing
                            // adapter is only notified that homeList has grown.
                            if (directory_ListAdapter == null) {
                                Log.d(TAG, "New Adapter");
                                directory_ListAdapter = new DirectoriesAdapter(getActivity(), homeList);
                                directory_list.setAdapter(directory_ListAdapter);
                            } else {
                                Log.d(TAG, "Old Adapter");
                                directory_ListAdapter.notifyDataSetChanged();
                            }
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
