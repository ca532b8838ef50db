/*
 * Shows land listings that match an address in a pull-to-refresh list; the address arrives in a
 * "MapBroadcast" broadcast. The receiver registered in onCreate clears homeList, resets page and
 * timeout, and starts a SearchtPostList task. Pulling up from the list end starts another task
 * with page set to the current row count, and its rows are appended. Each task fetches the
 * response text in the background and records timeouts in the shared timeout flag; onPostExecute
 * parses the text into string maps in homeList, creates the adapter on the first result or
 * notifies it afterwards, and ends the pull. Tapping a row copies that row's fields into an Intent
 * for the detail screen.
 */
package np.com.pesalaya.onlinegharbazar.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;

import np.com.pesalaya.onlinegharbazar.MapBroadcastReceiver;
import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.activity.LandonSalesDetailActivity;
import np.com.pesalaya.onlinegharbazar.adapter.AllListAdapter;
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

public class Search_LandFragment extends Fragment
{
    private static final String TAG = LandOnSales_LandFragment.class.getSimpleName();
    View rootView;
    InternetConnectionDetector cd;
    TransparentProgressDialog pd;
    /**
     * Rows behind the adapter, which is built on this same list instance, so the list is cleared
     * and appended to in place and never replaced.
     */
    private LinkedList<HashMap<String, String>> homeList = new LinkedList<>();
    AllListAdapter homeListAdapter;
    PullToRefreshListView list;
    /**
     * Most recent search task, kept so a new address can cancel it.
     */
    SearchtPostList ll;
    /**
     * Value sent as pageLimit: 0 for a new address, and the number of rows already loaded for a
     * pull, e.g. 10 after a first result of 10 rows.
     */
    int page = 0;
    /**
     * Set by the background task on a socket or connect timeout and read in onPostExecute; reset
     * to false before each new task.
     */
    boolean timeout = false;
    /**
     * Last address received; the task URL-encodes it, so it must be set before any task runs,
     * which holds because a pull only starts a task once an adapter exists.
     */
    String address;

    /**
     * A new address starts a fresh search. A search still running is cancelled, the old rows are
     * dropped and the offset goes back to 0, but the existing adapter is kept.
     */
    MapBroadcastReceiver broadcastReceiver = new MapBroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Bundle data = intent.getExtras();
            // Only a String extra named value starts a search; any other broadcast on this action
            // is ignored.
            if (data != null && data.get("value") instanceof String)
            {
                Log.d(TAG, "Value is:" + data.get("value"));
                address = data.get("value").toString();

                // cd is assigned in onCreateView, so handling a broadcast relies on the view
                // having been created first.
                if (cd.isConnectingToInternet())
                {
                    if (ll != null)
                    {
                        // cancel(true) stops the running task from reaching onPostExecute, so its
                        // rows are not appended to the freshly cleared list.
                        ll.cancel(true);
                    }
                    homeList.clear();
                    if (homeListAdapter != null)
                    {
                        // The adapter shares homeList, so notifying right after the clear empties
                        // the visible list at once.
                        homeListAdapter.notifyDataSetChanged();
                    }
                    timeout = false;
                    page = 0;
                    // An AsyncTask instance can execute only once, so each search needs a new one.
                    ll = new SearchtPostList();
                    ll.execute();
                }
                else
                {
                    Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    public Search_LandFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registered on the activity and unregistered in onDestroy, so broadcasts are handled for
        // the fragment's whole life, also while it has no view.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("MapBroadcast"));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_all_list, container, false);

        list = (PullToRefreshListView) rootView.findViewById(R.id.list_all);
        // Only a pull from the list end calls onRefresh, which is used here to load more rows.
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pd = new TransparentProgressDialog(getActivity(), R.drawable.ic_launcher);
        cd = new InternetConnectionDetector(getActivity());

        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                Log.d(TAG, "Pull up to refresh");

                cd = new InternetConnectionDetector(getActivity());

                // Loading more needs an existing adapter, which is set up only after a first
                // search returned parseable data; without it the pull starts no task.
                if (homeListAdapter != null)
                {
                    if (cd.isConnectingToInternet())
                    {
                        timeout = false;
                        // The offset is the number of rows held, e.g. 20 rows after two pages of
                        // 10 sends pageLimit=20.
                        page = homeList.size();
                        ll = new SearchtPostList();
                        ll.execute();
                    }
                    else
                    {
                        // No task will run, so the pull indicator is ended here.
                        list.onRefreshComplete();
                        Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id)
            {
                cd = new InternetConnectionDetector(getActivity());

                if (cd.isConnectingToInternet())
                {
                    Intent intent = new Intent(getActivity(), LandonSalesDetailActivity.class);
                    // The list reports positions with one extra leading row, so position - 1 maps
                    // a tap to homeList; the first data row arrives as position 1 and reads
                    // homeList.get(0).
                    intent.putExtra("cover_photo", homeList.get(position - 1).get("cover_photo"));
                    intent.putExtra("post_id", homeList.get(position - 1).get("post_id"));
                    intent.putExtra("title", homeList.get(position - 1).get("title"));
                    // Several extra names differ from the row keys, e.g. owner_name is sent as
                    // name, bed as number_bed and facility_name as faclities.
                    intent.putExtra("name", homeList.get(position - 1).get("owner_name"));
                    intent.putExtra("description", homeList.get(position - 1).get("description"));
                    intent.putExtra("address", homeList.get(position - 1).get("address"));
                    intent.putExtra("useremail", homeList.get(position - 1).get("owner_email"));
                    intent.putExtra("usermobile", homeList.get(position - 1).get("owner_mobile"));
                    intent.putExtra("usermobile2", homeList.get(position - 1).get("owner_mobile2"));
                    intent.putExtra("number_bed", homeList.get(position - 1).get("bed"));
                    intent.putExtra("number_bath", homeList.get(position - 1).get("bath"));
                    intent.putExtra("number_kitchen", homeList.get(position - 1).get("kitchen"));
                    intent.putExtra("faclities", homeList.get(position - 1).get("facility_name"));
                    intent.putExtra("area", homeList.get(position - 1).get("area"));
                    intent.putExtra("price", homeList.get(position - 1).get("price"));
                    intent.putExtra("photo1", homeList.get(position - 1).get("photo1"));
                    intent.putExtra("photo2", homeList.get(position - 1).get("photo2"));
                    intent.putExtra("photo3", homeList.get(position - 1).get("photo3"));
                    intent.putExtra("photo4", homeList.get(position - 1).get("photo4"));
                    intent.putExtra("photo5", homeList.get(position - 1).get("photo5"));
                    intent.putExtra("isFavorite", homeList.get(position - 1).get("isFavorite"));
                    intent.putExtra("latitude", homeList.get(position - 1).get("latitude"));
                    intent.putExtra("longitude", homeList.get(position - 1).get("longitude"));

                    getActivity().startActivity(intent);
                }
                else
                {
                    Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }

    /**
     * True only while the fragment is added, not detached and not being removed; tasks check it
     * before touching views or getActivity(), which can be gone when a task finishes.
     */
    public boolean isFragmentUIActive()
    {
        return isAdded() && !isDetached() && !isRemoving();
    }

    /**
     * One request per instance: doInBackground returns the whole body as one string, or null on
     * failure, and onPostExecute runs on the UI thread to parse and append. The Context arguments
     * are not used; the request reads page and address from the fragment.
     */
    private class SearchtPostList extends AsyncTask<Context, Void, String>
    {
        @Override
        protected String doInBackground(Context... url)
        {
            String ret = null;

            HttpClient client = new DefaultHttpClient();

            try
            {
                // The address is URL-encoded as UTF-8 so spaces and punctuation fit in the query;
                // category_id is fixed at 2.
                Log.d(TAG, "Url: http://www.listings.example/api/v1.0/search/searchPost?category_id=2&pageLimit=" + page
                + "&address=" + URLEncoder.encode(address, "utf8"));

                HttpGet request = new HttpGet("http://www.listings.example/api/v1.0/search/searchPost?category_id=2"
                        + "&pageLimit=" + page  + "&address=" + URLEncoder.encode(address, "utf8"));
                HttpResponse response = client.execute(request);

                InputStream inputStream = response.getEntity().getContent();

                if (inputStream != null)
                {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    String result = "";

                    // Line breaks are dropped as lines are joined; JSON parsing does not need
                    // them.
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
                // Only timeouts set the flag; the other caught errors just leave ret null, which
                // onPostExecute handles through its JSON failure path.
                timeout = true;
                Log.d(TAG, "Socket Error");
            }
            catch (ConnectTimeoutException e)
            {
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

            // Null when the stream was missing or any listed exception was caught.
            return ret;
        }
        @Override
        protected void onPostExecute(String result)
        {
            // If the fragment has left, the result is dropped whole, including dismissing the
            // dialog and ending the pull.
            if(isFragmentUIActive())
            {
                Log.d(TAG, "Visible");

                pd.dismiss();

                // A timeout leaves homeList unchanged and only ends the pull with a toast.
                if (timeout)
                {
                    list.onRefreshComplete();
                    Toast.makeText(getActivity(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    try
                    {
                        Log.d(TAG, "[" + result + "]");

                        // The single response object is wrapped in brackets so the same array loop
                        // handles it. A null result becomes "[null]", getJSONObject then throws,
                        // and the catch below ends the pull and shows the request-failed toast.
                        JSONArray jArray = new JSONArray("[" + result + "]");

                        // The wrapped array holds one element, so this loop makes a single pass.
                        for (int i = 0; i < jArray.length(); i++)
                        {
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            // getString throws JSONException when success or data is missing, and
                            // the catch treats that as a failed request.
                            Log.d(TAG + " Success", jsonObject.getString("success"));
                            Log.d(TAG + " Data", jsonObject.getString("data"));

                            // Get Array Data from jsonObject
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));

                            // data is read as a string and parsed again as an array; an empty
                            // array adds no rows but still notifies the adapter and ends the pull.
                            for (int j = 0; j < jsonArray.length(); j++)
                            {
                                JSONObject obj = jsonArray.getJSONObject(j);

                                HashMap<String, String> map = new HashMap<>();

                                // Every key read here must be present in each item, or getString
                                // throws and the rest of the items are skipped, while rows already
                                // added stay in homeList.
                                map.put("cover_photo", obj.getString("cover_photo"));
                                map.put("post_id", obj.getString("post_id"));
                                map.put("product_id", obj.getString("product_id"));
                                map.put("category_name", obj.getString("category_name"));
                                map.put("title", obj.getString("title"));
                                map.put("description", obj.getString("description"));
                                map.put("address", obj.getString("address"));
                                map.put("cover_photo", obj.getString("cover_photo"));
                                map.put("photo1", obj.getString("photo1"));
                                map.put("photo2", obj.getString("photo2"));
                                map.put("photo3", obj.getString("photo3"));
                                map.put("photo4", obj.getString("photo4"));
                                map.put("photo5", obj.getString("photo5"));
                                map.put("photo6", obj.getString("photo6"));
                                map.put("price", obj.getString("price"));
                                map.put("price_word", obj.getString("price_word"));
                                map.put("area", obj.getString("area"));
                                map.put("mud_type", obj.getString("mud_type"));
                                map.put("bed", obj.getString("bed"));
                                map.put("bath", obj.getString("bath"));
                                map.put("kitchen", obj.getString("kitchen"));
                                map.put("road_length", obj.getString("road_length"));
                                map.put("latitude", obj.getString("latitude"));
                                map.put("longitude", obj.getString("longitude"));
                                map.put("status", obj.getString("status"));
                                map.put("owner_name", obj.getString("owner_name"));
                                map.put("owner_mobile", obj.getString("owner_mobile"));
                                map.put("owner_email", obj.getString("owner_email"));
                                map.put("owner_account", obj.getString("owner_account"));
                                map.put("approve_status", obj.getString("approve_status"));
                                map.put("total_viewers", obj.getString("total_viewers"));
                                map.put("submit_date", obj.getString("submit_date"));
                                map.put("property_facility", obj.getString("property_facility"));
                                map.put("facility_id", obj.getString("facility_id"));
                                map.put("facility_name", obj.getString("facility_name"));
                                map.put("isFavorite", obj.getString("isFavorite"));
                                map.put("owner_mobile2", obj.getString("owner_mobile2"));

                                homeList.add(map);
                            }

                            // The adapter is created once on the shared homeList; later results
                            // only notify it, which works because homeList is never reassigned.
                            if (homeListAdapter == null)
                            {
                                Log.d(TAG, "New Adapter");
                                homeListAdapter = new AllListAdapter(getActivity(), homeList);
                                list.setAdapter(homeListAdapter);
                            }
                            else
                            {
                                Log.d(TAG, "Old Adapter");

                                homeListAdapter.notifyDataSetChanged();
                            }

                            list.onRefreshComplete();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        // Notifying shows any rows added before the failing item; a null adapter
                        // means nothing has been shown yet.
                        if (homeListAdapter != null)
                        {
                            homeListAdapter.notifyDataSetChanged();
                        }
                        list.onRefreshComplete();
                        Toast.makeText(getActivity(), R.string.toast_request_failed, Toast.LENGTH_SHORT).show();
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
