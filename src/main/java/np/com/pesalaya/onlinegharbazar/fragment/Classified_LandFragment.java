/*
 * Shows a paged list of category 2 classified posts, loading the first page when the view is built
 * and appending another each time the user pulls up at the bottom. onCreateView clears the row
 * list, drops the adapter, resets the page offset and starts a HomePostList task; the refresh
 * listener starts further tasks with page set to the current row count. Each task fetches the body
 * on a worker thread, then on the main thread parses it into maps appended to classifedLandList
 * and binds or refreshes the adapter. The timeout flag carries a timed-out request from the
 * background step to onPostExecute, which then shows a message instead of parsing.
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

public class Classified_LandFragment extends Fragment {

    /**
     * Uses the house fragment's class name, so log lines from both fragments share one tag.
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
     * Offset passed as pageLimit: 0 on the first load, then the number of rows held. For example,
     * 25 rows loaded means the next pull asks for ...pageLimit=25.
     */
    int page = 0;
    /**
     * Written on the worker thread when a timeout is caught and read on the main thread in
     * onPostExecute; reset before each pull request.
     */
    boolean timeout = false;
    String user_id = "";

    /**
     * Rows shown by the adapter, which wraps this same list. Only onPostExecute appends to it, on
     * the main thread, followed by a change notice.
     */
    private LinkedList<HashMap<String,String>> classifedLandList = new LinkedList<>();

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
        // Only a pull from the end of the list is accepted, making the gesture a "load more"
        // action.
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pref = getActivity().getSharedPreferences("Profile", Context.MODE_PRIVATE);
        user_id = pref.getString("user_id", "");

        pd = new TransparentProgressDialog(getActivity(), R.drawable.ic_loading);
        cd = new InternetConnectionDetector(getActivity());
        // A view built again for this instance starts over, so its new list gets an adapter and
        // no row is loaded twice.
        classifedLandList.clear();
        classifiedListAdapter = null;
        page = 0;
        if (cd.isConnectingToInternet()) {
            // The full-screen dialog covers just this first load; onPostExecute dismisses it
            // whether or not it is showing.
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
                    // Reset so a timeout left from an earlier request cannot cause this request's
                    // result to be discarded.
                    timeout = false;
                    page = classifedLandList.size();
                    ll = new HomePostList();
                    ll.execute();
                } else {
                    // No task is started, so nothing else would end the pull; the indicator is
                    // closed here.
                    list.onRefreshComplete();
                    Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps only check connectivity, with a toast when offline.
                cd = new InternetConnectionDetector(getActivity());
                if (!cd.isConnectingToInternet()) {
                    Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }

    /**
     * Guards onPostExecute: true only while the fragment is added, not detached and not being
     * removed, so a result arriving late does not touch the list or getActivity.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    /**
     * One page request: the body is fetched on a worker thread in doInBackground and turned into
     * rows on the main thread in onPostExecute. A fresh instance is needed per request because an
     * AsyncTask runs only once.
     */
    private class HomePostList extends AsyncTask<Context, Void, String> {

        @Override
        protected String doInBackground(Context... urls) {
            String result = null;
            HttpClient client = new DefaultHttpClient();
            // Category is fixed at 2; page is read here, on the worker thread, when the task
            // starts running.
            Log.d(TAG,"Url: http://www.listings-portal.example/api/v1.0/classified/postList?category_id=2&pageLimit=" + page);
            HttpGet request = new HttpGet("http://www.listings-portal.example/api/v1.0/classified/postList?category_id=2&pageLimit=" + page);
            try {
                HttpResponse response = client.execute(request);
                InputStream in = response.getEntity().getContent();
                if(in != null) {
                    BufferedReader bReader = new BufferedReader(new InputStreamReader(in));
                    String line = "";
                    String body = "";
                    // Lines are joined without separators because readLine strips the line breaks.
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
            // Dismissed before the UI check so the dialog never stays up after the fragment is
            // gone.
            pd.dismiss();
            if(isFragmentUIActive()) { Log.d(TAG,"Visible");
                if(timeout) {
                    list.onRefreshComplete();
                    Toast.makeText(getActivity(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        Log.d(TAG, "["+result+"]");
                        // The brackets turn the single response object into a one-element array. A
                        // null result gives "[null]", and getJSONObject on that element throws,
                        // leading to the failure toast.
                        JSONArray jArray = new JSONArray("["+result+"]");
                        for(int i = 0 ;i < jArray.length(); i++) {
                            JSONObject jObject = jArray.getJSONObject(i);
                            Log.d(TAG + " Success", jObject.getString("success"));
                            Log.d(TAG + " Data", jObject.getString("data"));
                            // "data" is taken as a string and reparsed as the array of posts.
                            JSONArray jArray2 = new JSONArray(jObject.getString("data"));
                            for (int j = 0; j < jArray2.length(); j++) {
                                JSONObject jo = jArray2.getJSONObject(j);
                                HashMap<String,String> map = new HashMap<>();

                                // A missing key makes getString throw and sends the parse to the
                                // catch below; posts already appended from this response remain in
                                // the list.
                                map.put("category_name", jo.getString("category_name"));
                                map.put("description", jo.getString("description"));
                                map.put("address", jo.getString("address"));
                                map.put("phone", jo.getString("phone"));
                                map.put("datetime", jo.getString("datetime"));
                                map.put("status", jo.getString("status"));
                                map.put("phone2", jo.getString("phone2"));

                                classifedLandList.add(map);
                            }
                            // Created only on the first parsed response and bound to the same
                            // list; later pages just notify it.
                            if (classifiedListAdapter == null) {
                                Log.d(TAG, "New Adapter");
                                classifiedListAdapter = new ClassifiedListAdapter(getActivity(),classifedLandList);
                                list.setAdapter(classifiedListAdapter);
                            } else {
                                Log.d(TAG, "Old Adapter");
                                classifiedListAdapter.notifyDataSetChanged();
                            }
                            list.onRefreshComplete();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Refreshes rows appended before the failure; skipped when no response has
                        // been parsed yet and the adapter is still null.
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
