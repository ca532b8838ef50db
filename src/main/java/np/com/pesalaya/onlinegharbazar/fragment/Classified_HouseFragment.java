/*
 * Shows a paged list of category 1 classified posts from a web API. It loads the first page when
 * the view is built and appends the next page each time the user pulls up from the bottom.
 * onCreateView resets the shared state (the row list, the adapter and the page offset) and starts
 * a HomePostList task, and the refresh listener sets page to the number of rows already held
 * before starting another. Each task downloads the body on a worker thread, then on the main
 * thread parses it, appends one map per post to classifedHouseList, and either binds a new adapter
 * or notifies the existing one. The timeout flag is written in the background step and read in
 * onPostExecute, where it decides between a timeout message and parsing.
 */
package np.com.pesalaya.onlinegharbazar.fragment;

import android.content.Context;
import android.content.SharedPreferences;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.LinkedList;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.adapter.ClassifiedListAdapter;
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

public class Classified_HouseFragment extends Fragment {

    /**
     * Log tag; it also prefixes the "Success" and "Data" log lines in onPostExecute.
     */
    private static final String TAG = Classified_HouseFragment.class.getSimpleName();

    PullToRefreshListView list;
    TransparentProgressDialog pd;
    InternetConnectionDetector cd;
    HomePostList ll;
    SharedPreferences pref;
    ClassifiedListAdapter classifiedListAdapter;
    View rootView;

    /**
     * Offset sent as the pageLimit query value: 0 for the first load, then the current row count.
     * For example, after a first page of 10 rows a pull requests ...pageLimit=10.
     */
    int page = 0;
    /**
     * Set by doInBackground when the socket read or the connection times out, and checked in
     * onPostExecute; cleared before each pull request.
     */
    boolean timeout = false;
    String user_id = "";

    /**
     * Rows backing the adapter, one map of string fields per post. It is appended to only in
     * onPostExecute on the main thread, and the adapter holds this same list, so appends show
     * after notifyDataSetChanged.
     */
    private LinkedList<HashMap<String,String>> classifedHouseList = new LinkedList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment take part in options menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_all_list, container, false);
        list = (PullToRefreshListView) rootView.findViewById(R.id.list_all);
        // Pulling is allowed only from the bottom, so the refresh gesture acts as "load more"
        // rather than a reload.
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pref = getActivity().getSharedPreferences("Profile", Context.MODE_PRIVATE);
        user_id = pref.getString("user_id", "");

        pd = new TransparentProgressDialog(getActivity(), R.drawable.ic_loading);
        cd = new InternetConnectionDetector(getActivity());
        // A view built again for this instance starts over, so its new list gets an adapter and
        // no row is loaded twice.
        classifedHouseList.clear();
        classifiedListAdapter = null;
        page = 0;
        if (cd.isConnectingToInternet()) {
            // The dialog is shown only for this first load; pulls rely on the list's own
            // indicator, and onPostExecute dismisses the dialog in every case.
            pd.show();
            ll = new HomePostList();
            ll.execute();
        } else {
            Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
        }

        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Load the next page, starting after the items already shown
                Log.d(TAG,"Pull up to refresh");
                cd = new InternetConnectionDetector(getActivity());
                if (cd.isConnectingToInternet()) {
                    // Cleared here so that a timeout from an earlier request does not make this
                    // request's result be dropped.
                    timeout = false;
                    page = classifedHouseList.size();
                    ll = new HomePostList();
                    ll.execute();
                } else {
                    // With no request started there is no onPostExecute to end the pull, so the
                    // indicator is closed here.
                    list.onRefreshComplete();
                    Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap only checks connectivity and shows a toast when offline; nothing else
                // happens on a tap.
                cd = new InternetConnectionDetector(getActivity());
                if (!cd.isConnectingToInternet()) {
                    Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }

    /**
     * True while the fragment is attached to an activity and not being removed. onPostExecute uses
     * it so that a late result does not touch the list or call getActivity after the fragment has
     * gone.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    /**
     * Runs one page request: doInBackground fetches the raw body on a worker thread, and
     * onPostExecute turns it into rows on the main thread. A new instance is made for each request
     * because an AsyncTask can be executed only once.
     */
    private class HomePostList extends AsyncTask<Context, Void, String> {

        @Override
        protected String doInBackground(Context... urls) {
            String result = null;
            HttpClient client = new DefaultHttpClient();
            // The category is fixed at 1, and page is read from the fragment at this moment on the
            // worker thread.
            Log.d(TAG,"Url: http://www.listings-portal.example/api/v1.0/classified/postList?category_id=1&pageLimit=" + page);
            HttpGet request = new HttpGet("http://www.listings-portal.example/api/v1.0/classified/postList?category_id=1&pageLimit=" + page);
            try {
                HttpResponse response = client.execute(request);
                InputStream in = response.getEntity().getContent();
                if(in != null) {
                    BufferedReader bReader = new BufferedReader(new InputStreamReader(in));
                    String line = "";
                    String body = "";
                    // readLine drops line breaks, so the body is the lines joined with nothing
                    // between them.
                    while((line = bReader.readLine())!= null) {
                        body +=line;
                    }
                    in.close();
                    result = body;
                }
                Log.d(TAG,"Response: " + result);


            } catch(SocketTimeoutException e) {
                timeout = true;
                Log.d(TAG,"Socket Error");
            } catch(ConnectTimeoutException e) {
                timeout = true;
                Log.d(TAG,"Timeout Error");
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before the UI check so the dialog closes even when the fragment is gone.
            pd.dismiss();
            if(isFragmentUIActive()) { Log.d(TAG,"Visible");
                if(timeout) {
                    list.onRefreshComplete();
                    Toast.makeText(getActivity(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        Log.d(TAG, "["+result+"]");
                        // Wrapping the body in brackets turns one top-level object into a
                        // one-element array. A null result becomes "[null]", whose element is not
                        // an object, so getJSONObject throws and the failure toast is shown.
                        JSONArray jArray = new JSONArray("["+result+"]");
                        for(int i = 0 ;i < jArray.length(); i++) {
                            JSONObject jObject = jArray.getJSONObject(i);
                            Log.d(TAG + " Success", jObject.getString("success"));
                            Log.d(TAG + " Data", jObject.getString("data"));
                            // The "data" value is read as text and parsed again as an array of
                            // posts.
                            JSONArray jArray2 = new JSONArray(jObject.getString("data"));
                            for (int j = 0; j < jArray2.length(); j++) {
                                JSONObject jo = jArray2.getJSONObject(j);
                                HashMap<String,String> map = new HashMap<>();

                                // getString throws when any of these keys is missing, which ends
                                // the whole parse in the catch below; posts added before that one
                                // stay in the list.
                                map.put("category_name", jo.getString("category_name"));
                                map.put("description", jo.getString("description"));
                                map.put("address", jo.getString("address"));
                                map.put("phone", jo.getString("phone"));
                                map.put("phone2", jo.getString("phone2"));
                                map.put("datetime", jo.getString("datetime"));
                                map.put("status", jo.getString("status"));

                                classifedHouseList.add(map);
                            }
                            // The adapter is built once, on the first parsed response, around the
                            // same list, so later pages need only a change notice.
                            if (classifiedListAdapter == null) {
                                Log.d(TAG, "New Adapter");
                                classifiedListAdapter = new ClassifiedListAdapter(getActivity(),classifedHouseList);
                                list.setAdapter(classifiedListAdapter);
                            } else {
                                Log.d(TAG, "Old Adapter");
                                classifiedListAdapter.notifyDataSetChanged();
                            }
                            list.onRefreshComplete();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Shows any rows appended before the parse failed; the adapter is still
                        // null when the failure came on the very first response.
                        if (classifiedListAdapter != null) {
                            classifiedListAdapter.notifyDataSetChanged();
                        }
                        list.onRefreshComplete();
                        Toast.makeText(getActivity(), R.string.toast_request_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Log.d(TAG,"Visible Not");
            }
        }

    }
}
