/*
 * Searches property listings by an address that arrives in a broadcast, shows the matches in a
 * paged pull-to-refresh list, and opens a detail screen for a tapped listing. The receiver,
 * registered for the fragment's lifetime, cancels any running search, empties homeList, resets the
 * offset and starts SearchtPostList. Pulling up from the bottom fetches the next page for the same
 * address at an offset equal to the number of results held. The background task returns the raw
 * body, and onPostExecute parses each listing into a map of strings, appends it to homeList, and
 * creates or refreshes the adapter wrapping that list. The progress dialog shown by the receiver
 * is closed by the task's onPostExecute.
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
import np.com.pesalaya.onlinegharbazar.activity.DetailActivity;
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

public class Search_HouseFragment extends Fragment {

    View rootView;
    PullToRefreshListView list;
    TransparentProgressDialog pd;
    /**
     * This list holds the results of the current search across all loaded pages, and it is the
     * same list object the adapter shows. A new search empties it in place rather than replacing
     * it.
     */
    private LinkedList<HashMap<String, String>> homeList = new LinkedList<HashMap<String, String>>();
    private static final String TAG = Search_HouseFragment.class.getSimpleName();
    AllListAdapter homeListAdapter;
    /**
     * The most recently started search task is kept here so a new broadcast can cancel it before
     * starting another.
     */
    SearchtPostList ll;
    int page = 0;
    boolean timeout = false; //Socket timeout
    InternetConnectionDetector cd;
    /**
     * The search text from the last broadcast. Every later page request for this search reuses it.
     */
    String address;

    /**
     * Each broadcast with a text "value" extra starts a new search (the lists' own broadcasts carry
     * a number). The extra becomes the address, a search still running is cancelled, the
     * results are cleared, and paging restarts at offset 0.
     */
    MapBroadcastReceiver broadcastReceiver = new MapBroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // Broadcasts without a "value" extra, or whose value is not a String, are ignored, so
            // they neither clear the results nor start a fetch.
            if (extras != null && extras.get("value") instanceof String) {
                Log.d(TAG, "Value is:" + extras.get("value"));
                address=extras.get("value").toString();
                if (cd.isConnectingToInternet()) {

                    pd.show();
                    if (ll != null) {
                        // With cancel(true), an AsyncTask calls onCancelled instead of
                        // onPostExecute. A superseded search therefore never appends its rows to
                        // the list of the new one.
                        ll.cancel(true);
                    }
                // The list is emptied and the adapter notified at once, so old results disappear
                // while the dialog is showing and before the new response arrives.
                homeList.clear();
                    if (homeListAdapter != null) {
                        homeListAdapter.notifyDataSetChanged();
                    }
                    page = 0;
                    // This clears a timeout left over from an earlier failed request.
                    // onPostExecute does not reset the flag itself, so every start of a task has
                    // to.
                    timeout = false;
                    ll = new SearchtPostList();
                    ll.execute();
                } else {
                    Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        }};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registered here and unregistered in onDestroy, so the receiver keeps listening while the
        // fragment exists, even while its view is torn down.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("MapBroadcast"));

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(broadcastReceiver);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_all_list, container, false);

        list = (PullToRefreshListView) rootView.findViewById(R.id.list_all);
        // Only a pull past the bottom starts a refresh, and here that means loading the next page
        // of the same search.
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        pd = new TransparentProgressDialog(getActivity(), R.drawable.ic_loading);
        cd = new InternetConnectionDetector(getActivity());

        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "Pull up to refresh");
                cd = new InternetConnectionDetector(getActivity());
                // A null adapter means no search has returned results yet. The pull then starts no
                // request, so paging can only follow a search that has already set address.
                if (homeListAdapter != null) {
                    if (cd.isConnectingToInternet()) {

                        timeout = false;
                        // The next offset is the count already held. For example, 15 results
                        // loaded gives pageLimit=15 with the same address.
                        page = homeList.size();
                        ll = new SearchtPostList();
                        ll.execute();
                    } else {
                        // Ends the pull spinner here, because no task will run to end it.
                        list.onRefreshComplete();
                        Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A fresh detector checks connectivity on each tap, and the detail screen opens
                // only when a connection exists.
                cd = new InternetConnectionDetector(getActivity());
                if (cd.isConnectingToInternet()) {

                    Intent intent = new Intent(getActivity(), DetailActivity.class);


                    // The pull-to-refresh list puts one row before the data, so position p reads
                    // homeList index p - 1. Several extras use names that differ from the map
                    // keys; for example, owner_name goes out as "name" and bed as "number_bed".
                    // The receiving screen must use these extra names.
                    intent.putExtra("cover_photo", homeList.get(position - 1).get("cover_photo"));
                    intent.putExtra("post_id", homeList.get(position - 1).get("post_id"));
                    intent.putExtra("title", homeList.get(position - 1).get("title"));
                    intent.putExtra("name", homeList.get(position - 1).get("owner_name"));
                    intent.putExtra("description", homeList.get(position - 1).get("description"));
                    intent.putExtra("address", homeList.get(position - 1).get("address"));
                    intent.putExtra("useremail", homeList.get(position - 1).get("owner_email"));
                    intent.putExtra("usermobile", homeList.get(position - 1).get("owner_mobile"));
                    intent.putExtra("usermobile2", homeList.get(position - 1).get("owner_mobile2"));
                    intent.putExtra("number_bed", homeList.get(position - 1).get("bed"));
                    intent.putExtra("number_bath", homeList.get(position - 1).get("bath"));
                    intent.putExtra("number_kitchen", homeList.get(position - 1).get("kitchen"));
                    intent.putExtra("faclities",homeList.get(position - 1).get("facility_name"));
                    intent.putExtra("area", homeList.get(position - 1).get("area"));
                    intent.putExtra("price", homeList.get(position - 1).get("price"));
                    intent.putExtra("photo1", homeList.get(position - 1).get("photo1"));
                    intent.putExtra("photo2", homeList.get(position - 1).get("photo2"));
                    intent.putExtra("photo3", homeList.get(position - 1).get("photo3"));
                    intent.putExtra("photo4", homeList.get(position - 1).get("photo4"));
                    intent.putExtra("photo5",homeList.get(position - 1).get("photo5"));
                    intent.putExtra("isFavorite",homeList.get(position - 1).get("isFavorite"));
                    intent.putExtra("latitude",homeList.get(position - 1).get("latitude"));
                    intent.putExtra("longitude",homeList.get(position - 1).get("longitude"));
                    intent.putExtra("faceto", homeList.get(position - 1).get("faceto"));
                    intent.putExtra("builtin", homeList.get(position - 1).get("built_in"));
                    intent.putExtra("nearby", homeList.get(position - 1).get("nearby"));
                    intent.putExtra("living", homeList.get(position - 1).get("living"));
                    intent.putExtra("housetype", homeList.get(position - 1).get("house_type"));
                    intent.putExtra("product_id", homeList.get(position - 1).get("product_id"));
                    getActivity().startActivity(intent);

                } else {

                    Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }

    /**
     * getActivity() NullPointerException check
     */

    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    /**
     * Fetches one page of results for address and category 1 off the UI thread and returns the
     * body, or null on failure. It reads page and address when it runs, so both must be set before
     * execute().
     */
    private class SearchtPostList extends AsyncTask<Context, Void, String> {
        @Override
        protected String doInBackground(Context... params) {
            String ret = null;
            HttpClient client = new DefaultHttpClient();
            try {
                // URLEncoder encodes the address for a query string, so "New Road" is sent as
                // "New+Road". Its UnsupportedEncodingException is an IOException, so it falls into
                // the IOException catch and leaves ret null.
                Log.d(TAG, "Url: http://www.listings.example/api/v1.0/search/searchPost?category_id=1" +
                        "&pageLimit=" + page + "&address="+ URLEncoder.encode(address,"utf8"));

            // The request is built inside the try because the encoding call can throw a checked
            // exception.
            HttpGet request = new HttpGet("http://www.listings.example/api/v1.0/search/searchPost?category_id=1" +
                    "&pageLimit=" + page + "&address="+ URLEncoder.encode(address,"utf8"));

                HttpResponse response = client.execute(request);
                InputStream inputStream = response.getEntity().getContent();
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
                // Either timeout sets the flag so the UI shows the timeout toast. Any other
                // failure returns null, which leads to the request-failed toast.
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
            // Dismissed before the fragment check so the dialog closes on every outcome, also
            // after the fragment has gone.
            pd.dismiss();
            if (isFragmentUIActive()) {
                Log.d(TAG, "Visible");
                // The flag stays set after this branch. The receiver and the pull handler clear it
                // before starting the next task.
                if (timeout) {
                    list.onRefreshComplete();
                    Toast.makeText(getActivity(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        Log.d(TAG, "[" + result + "]");
                        // Wrapping the body in brackets turns one top-level object into a
                        // one-element array, so the loop below runs once. A null body becomes
                        // "[null]", whose element is not an object, so the call below throws into
                        // the catch.
                        JSONArray jArray = new JSONArray("[" + result + "]");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            Log.d(TAG+" Success", jsonObject.getString("success"));
                            Log.d(TAG+" Data", jsonObject.getString("data"));
                            // "data" is read as a string and parsed again as an array, so the
                            // response must hold an array of listings under that key.
                            JSONArray jsonArray=new JSONArray(jsonObject.getString("data"));
                            for(int j=0;j<jsonArray.length();j++){
                                JSONObject jsonObject1= jsonArray.getJSONObject(j);
                                // Every key read below must be present. A missing one throws,
                                // skips the rest of the page and shows the request-failed toast,
                                // and rows added earlier in the page are kept.
                                HashMap<String, String> map = new HashMap<String, String>();
                                // Each key below must exist. A missing key aborts the rest of the
                                // page into the catch below.
                                map.put("cover_photo", jsonObject1.getString("cover_photo"));
                                map.put("post_id", jsonObject1.getString("post_id"));
                                map.put("product_id" ,jsonObject1.getString("product_id"));
                                map.put("category_name",jsonObject1.getString("category_name"));
                                map.put("title",jsonObject1.getString("title"));
                                map.put("description",jsonObject1.getString("description"));
                                map.put("address",jsonObject1.getString("address"));
                                map.put("cover_photo", jsonObject1.getString("cover_photo"));
                                map.put("photo1", jsonObject1.getString("photo1"));
                                map.put("photo2", jsonObject1.getString("photo2"));
                                map.put("photo3", jsonObject1.getString("photo3"));
                                map.put("photo4", jsonObject1.getString("photo4"));
                                map.put("photo5", jsonObject1.getString("photo5"));
                                map.put("photo6", jsonObject1.getString("photo6"));
                                map.put("price", jsonObject1.getString("price"));
                                map.put("price_word",jsonObject1.getString("price_word"));
                                map.put("area", jsonObject1.getString("area"));
                                map.put("mud_type",jsonObject1.getString("mud_type"));
                                map.put("bed", jsonObject1.getString("bed"));
                                map.put("bath",jsonObject1.getString("bath"));
                                map.put("kitchen",jsonObject1.getString("kitchen"));
                                map.put("road_length",jsonObject1.getString("road_length"));
                                map.put("latitude", jsonObject1.getString("latitude"));
                                map.put("longitude", jsonObject1.getString("longitude"));
                                map.put("status",jsonObject1.getString("status"));
                                map.put("owner_name", jsonObject1.getString("owner_name"));
                                map.put("owner_mobile", jsonObject1.getString("owner_mobile"));
                                map.put("owner_email",jsonObject1.getString("owner_email"));
                                map.put("owner_account",jsonObject1.getString("owner_account"));
                                map.put("approve_status", jsonObject1.getString("approve_status"));
                                map.put("total_viewers", jsonObject1.getString("total_viewers"));
                                map.put("submit_date", jsonObject1.getString("submit_date"));
                                map.put("property_facility",jsonObject1.getString("property_facility"));
                                map.put("facility_id",jsonObject1.getString("facility_id"));
                                map.put("facility_name",jsonObject1.getString("facility_name"));
                                map.put("isFavorite",jsonObject1.getString("isFavorite"));

                                map.put("owner_mobile2", jsonObject1.getString("owner_mobile2"));
                                map.put("faceto", jsonObject1.getString("faceto"));
                                map.put("built_in", jsonObject1.getString("built_in"));
                                map.put("nearby", jsonObject1.getString("nearby"));
                                map.put("living", jsonObject1.getString("living"));
                                map.put("house_type", jsonObject1.getString("house_type"));

                                // Rows are appended, so a following page lands after the rows
                                // already shown.
                                homeList.add(map);
                            }

                            // The adapter is built once around homeList. Later pages, and a new
                            // search that empties the list, only notify it.
                            if (homeListAdapter == null) {
                                Log.d(TAG, "New Adapter");
                                homeListAdapter = new AllListAdapter(getActivity(), homeList);
                                list.setAdapter(homeListAdapter);
                            } else {
                                Log.d(TAG, "Old Adapter");
                                homeListAdapter.notifyDataSetChanged();
                            }
                            // Ends the pull spinner after this page's rows are in the adapter.
                            list.onRefreshComplete();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Rows appended before the failure stay in homeList, and this notify makes
                        // them visible.
                        if (homeListAdapter != null) {
                            homeListAdapter.notifyDataSetChanged();
                        }
                        list.onRefreshComplete();
                        Toast.makeText(getActivity(), R.string.toast_request_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // The result is dropped and homeList is left unchanged. The dialog was already
                // dismissed above.
                Log.d(TAG, "Visible Not");
            }
        }
    }
}
