/*
 * Shows land-for-sale posts from a remote listing service in a pull-to-refresh list, one batch at
 * a time, and collects each post's coordinates into a static marker list that other code can read.
 * When the view is built it checks connectivity and the stored login flag, then starts one of two
 * background tasks: a plain list request, or one that also sends the device token and user id.
 * Pulling up from the bottom makes the same choice again and sends the current row count as the
 * paging value. Each task parses the JSON reply on the main thread, appends rows and markers,
 * refreshes the adapter and sends a "MapBroadcast" intent. Tapping a row copies its fields into
 * extras for the detail screen.
 */
package np.com.pesalaya.onlinegharbazar.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

import com.google.android.gms.maps.model.Marker;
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
import np.com.pesalaya.onlinegharbazar.activity.LandonSalesDetailActivity;
import np.com.pesalaya.onlinegharbazar.activity.MainActivity;
import np.com.pesalaya.onlinegharbazar.adapter.AllListAdapter;
import np.com.pesalaya.onlinegharbazar.util.Constant;
import np.com.pesalaya.onlinegharbazar.util.InternetConnectionDetector;
import np.com.pesalaya.onlinegharbazar.util.LocationMarkerr;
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

/**
 * Holds state that the view callbacks and both inner tasks share: homeList, page, timeout and the
 * adapter. Most of it is touched on the main thread, but doInBackground reads page and writes
 * timeout on a worker thread.
 */
public class LandOnSales_LandFragment extends Fragment {

    private static final String TAG = LandOnSales_LandFragment.class.getSimpleName();
    /**
     * Log tag built from the bookmark task's class name, so that task's log lines can be told
     * apart from those of the plain list task.
     */
    private static final String TAG_BOOKMARK = LandPostList_BookMark.class.getSimpleName();
    TransparentProgressDialog pd;
    InternetConnectionDetector cd;
    View rootView;
    PullToRefreshListView list;
    AllListAdapter homeListAdapter;
    /**
     * One map per post, keyed by the JSON field names. The adapter is built over this same list
     * object, so appending maps and then calling notifyDataSetChanged is enough to show new rows;
     * order is the order rows arrived in.
     */
    private LinkedList<HashMap<String, String>> homeList = new LinkedList<HashMap<String, String>>();
    String user_id;
    /**
     * Count of rows already loaded, sent as pageLimit. It is 0 for the first request and set from
     * homeList.size() before each pull; for example, after a first batch of 10 rows, the next
     * request carries pageLimit=10.
     */
    int page = 0;
    /**
     * Static, so every instance and any outside reader share one list. It is cleared in onCreate
     * and again in onCreateView, then appended in arrival order. Rows with unparseable coordinates
     * get no marker, so an index here need not match the same index in homeList.
     */
    public static LinkedList<LocationMarkerr> mMyMarkersArray = new LinkedList<LocationMarkerr>();
    /**
     * Static as well; each new view replaces it with an empty map, and nothing in this class puts
     * entries into it.
     */
    public static HashMap<Marker, LocationMarkerr> mMarkersHashMap;
    /**
     * Set on a worker thread when a request times out and read in onPostExecute to choose the
     * timeout toast over parsing. Only the pull-to-refresh path clears it, so once set it stays
     * set until the next pull.
     */
    boolean timeout = false;
    /**
     * Keeps the most recent plain list task; the bookmark tasks are started without being stored.
     */
    HomePostList ll;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mMyMarkersArray.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_all_list, container, false);


        list = (PullToRefreshListView) rootView.findViewById(R.id.list_all);
        // Only a pull at the bottom of the list fires the refresh listener below, which works as
        // "load more" rather than reloading from the top.
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        mMarkersHashMap = new HashMap<Marker, LocationMarkerr>();
        // Shown only on the logged-in first load; both tasks dismiss it in onPostExecute,
        // whichever path started them.
        pd = new TransparentProgressDialog(getActivity(), R.drawable.ic_loading);
        cd = new InternetConnectionDetector(getActivity());
        SharedPreferences pref = getActivity().getSharedPreferences("Profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        // Null when no id has been stored yet; the value is later URL-encoded into the bookmark
        // request.
        user_id = pref.getString("user_id", null);

        // Writes back the value just read under the same key and commits synchronously.
        edit.putString("user_id", user_id);
        edit.commit();

        // The static preferences set here are what the login check below and each later pull read
        // to choose between the two endpoints.
        MainActivity.pref = getActivity().getSharedPreferences("Profile", Context.MODE_PRIVATE);

        // A view built again for this instance starts over, so its new list gets an adapter and
        // no row or marker is loaded twice.
        homeList.clear();
        homeListAdapter = null;
        page = 0;
        mMyMarkersArray.clear();
        // With no connection only a toast is shown, and the list stays empty until a pull
        // succeeds.
        if (cd.isConnectingToInternet()) {
            if (MainActivity.pref.getBoolean("login", false)) {
                pd.show();
                LandPostList_BookMark bookmark = new LandPostList_BookMark();
                bookmark.execute();
            } else {

                ll = new HomePostList();
                ll.execute();
            }
        } else {
            Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
        }

        // Each pull reads the login flag again, so logging in or out between pulls switches the
        // endpoint used for the next batch.
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Do work to refresh the list here.
                Log.d(TAG, "Pull up to refresh");
                try {

                    if (cd.isConnectingToInternet()) {

                        if (MainActivity.pref.getBoolean("login", false)) {
                            // Cleared before starting the task so that a timeout from an earlier
                            // request does not suppress this batch.
                            timeout = false;

                            // The offset is the number of rows already held, so the server is
                            // asked for rows past those; for example, 25 rows loaded gives
                            // pageLimit=25.
                            page = homeList.size();
                            LandPostList_BookMark bookmark = new LandPostList_BookMark();
                            bookmark.execute();

                        } else {
                            timeout = false;

                            page = homeList.size();

                            ll = new HomePostList();
                            ll.execute();
                        }

                    } else {
                        // Ends the library's refreshing state; without it the pull indicator would
                        // stay active because no task runs to end it.
                        list.onRefreshComplete();
                        Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    // Any exception here is only printed to standard output; if it fires before a
                    // task starts, nothing calls onRefreshComplete for this pull.
                    System.out.print("Exception" + e);
                }


            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A fresh detector is made on each tap, so connectivity is checked at click time.
                cd = new InternetConnectionDetector(getActivity());
                if (cd.isConnectingToInternet()) {
                    Intent i = new Intent(getActivity(), LandonSalesDetailActivity.class);
                    // The position the list reports is one ahead of homeList, so the first post
                    // arrives as position 1 and maps to index 0.
                    i.putExtra("post_id", homeList.get(position - 1).get("post_id"));
                    i.putExtra("title", homeList.get(position - 1).get("title"));
                    i.putExtra("post_id", homeList.get(position - 1).get("post_id"));
                    i.putExtra("title", homeList.get(position - 1).get("title"));
                    i.putExtra("name", homeList.get(position - 1).get("owner_name"));
                    i.putExtra("description", homeList.get(position - 1).get("description"));
                    i.putExtra("address", homeList.get(position - 1).get("address"));
                    i.putExtra("useremail", homeList.get(position - 1).get("owner_email"));
                    i.putExtra("usermobile", homeList.get(position - 1).get("owner_mobile"));
                    i.putExtra("usermobile2", homeList.get(position - 1).get("owner_mobile2"));
                    i.putExtra("number_bed", homeList.get(position - 1).get("bed"));
                    i.putExtra("number_bath", homeList.get(position - 1).get("bath"));
                    i.putExtra("number_kitchen", homeList.get(position - 1).get("kitchen"));
                    // The extra key "faclities" is spelled as the detail screen must read it;
                    // renaming it here alone would break that lookup.
                    i.putExtra("faclities", homeList.get(position - 1).get("facility_name"));
                    i.putExtra("area", homeList.get(position - 1).get("area"));
                    i.putExtra("price", homeList.get(position - 1).get("price"));
                    i.putExtra("cover_photo", homeList.get(position - 1).get("cover_photo"));
                    i.putExtra("photo1", homeList.get(position - 1).get("photo1"));
                    i.putExtra("photo2", homeList.get(position - 1).get("photo2"));
                    i.putExtra("photo3", homeList.get(position - 1).get("photo3"));
                    i.putExtra("photo4", homeList.get(position - 1).get("photo4"));
                    i.putExtra("photo5", homeList.get(position - 1).get("photo5"));
                    // isFavorite is passed as the raw string from the JSON reply, not as a
                    // boolean.
                    i.putExtra("isFavorite", homeList.get(position - 1).get("isFavorite"));
                    i.putExtra("latitude", homeList.get(position - 1).get("latitude"));
                    i.putExtra("longitude", homeList.get(position - 1).get("longitude"));
                    i.putExtra("product_id", homeList.get(position - 1).get("product_id"));
                    getActivity().startActivity(i);
                } else {
                    Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
                }

            }
        });
        return rootView;
    }

    /**
     * A task can finish after the fragment is detached or being removed; callers use this to skip
     * touching views or getActivity() in that case.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    /**
     * Fetches one batch of land posts, with a fixed category_id of 2, without user context, and
     * merges it into homeList and mMyMarkersArray.
     */
    private class HomePostList extends AsyncTask<Context, Void, String> {

        @Override
        protected String doInBackground(Context... url) {
            String ret = null;
            HttpClient client = new DefaultHttpClient();
            Log.d(TAG, "Url: http://www.property-listings.example/api/v1.0/post/postList?category_id=2&pageLimit=" + page);
            // Plain HTTP GET with pageLimit set to the current row count; no token or user id is
            // sent on this path.
            HttpGet request = new HttpGet("http://www.property-listings.example/api/v1.0/post/postList?category_id=2&pageLimit=" + page);

            try {
                // Get the response from server and build it into string
                HttpResponse response = client.execute(request);
                InputStream inputStream = response.getEntity().getContent();
                // If the entity gives no stream, ret stays null, and onPostExecute then parses
                // "[null]".
                if (inputStream != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    String result = "";
                    // Lines are joined without separators; for JSON this keeps the meaning, since
                    // raw line breaks may only fall between tokens, never inside a string.
                    while ((line = bufferedReader.readLine()) != null) {
                        result += line;
                    }
                    inputStream.close();
                    ret = result;
                }
                Log.d(TAG, "Response: " + ret);
            } catch (SocketTimeoutException e) {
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
            // Dismissed before the visibility check so the dialog closes even when the fragment is
            // already gone.
            pd.dismiss();
            if (isFragmentUIActive()) {
                Log.d(TAG, "Visible");
                if (timeout) {
                    list.onRefreshComplete();

                    Toast.makeText(getActivity(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
                } else {

                    try {
                        Log.d(TAG, "[" + result + "]");
                        // Wrapping the reply in brackets turns a single top-level object into a
                        // one-element array. A null reply becomes "[null]", whose element is not
                        // an object, so getJSONObject throws JSONException and the request-failed
                        // branch runs.
                        JSONArray jArray = new JSONArray("[" + result + "]");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            Log.d(TAG + " Success", jsonObject.getString("success"));
                            Log.d(TAG + " Data", jsonObject.getString("data"));
                            // "data" is read back as a string and parsed again; if it is not a
                            // JSON array this throws and the whole batch takes the catch path.
                            JSONArray jsonArray1 = new JSONArray(jsonObject.getString("data"));
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                // Every getString below throws JSONException when its key is
                                // absent, which abandons the rest of the batch. Rows already
                                // appended stay in homeList and the catch refreshes the adapter to
                                // show them.
                                JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("post_id", jsonObject1.getString("post_id"));
                                map.put("product_id", jsonObject1.getString("product_id"));
                                map.put("category_name", jsonObject1.getString("category_name"));
                                map.put("title", jsonObject1.getString("title"));
                                map.put("description", jsonObject1.getString("description"));
                                map.put("address", jsonObject1.getString("address"));
                                map.put("cover_photo", jsonObject1.getString("cover_photo"));
                                map.put("photo1", jsonObject1.getString("photo1"));
                                map.put("photo2", jsonObject1.getString("photo2"));
                                map.put("photo3", jsonObject1.getString("photo3"));
                                map.put("photo4", jsonObject1.getString("photo4"));
                                map.put("photo5", jsonObject1.getString("photo5"));
                                map.put("photo6", jsonObject1.getString("photo6"));
                                map.put("price", jsonObject1.getString("price"));
                                map.put("price_word", jsonObject1.getString("price_word"));
                                map.put("area", jsonObject1.getString("area"));
                                map.put("mud_type", jsonObject1.getString("mud_type"));
                                map.put("bed", jsonObject1.getString("bed"));
                                map.put("bath", jsonObject1.getString("bath"));

                                map.put("kitchen", jsonObject1.getString("kitchen"));
                                map.put("road_length", jsonObject1.getString("road_length"));
                                map.put("latitude", jsonObject1.getString("latitude"));
                                map.put("longitude", jsonObject1.getString("longitude"));
                                map.put("status", jsonObject1.getString("status"));
                                map.put("owner_name", jsonObject1.getString("owner_name"));
                                map.put("owner_mobile", jsonObject1.getString("owner_mobile"));
                                map.put("owner_email", jsonObject1.getString("owner_email"));
                                map.put("owner_account", jsonObject1.getString("owner_account"));
                                map.put("approve_status", jsonObject1.getString("approve_status"));
                                map.put("total_viewers", jsonObject1.getString("total_viewers"));
                                map.put("submit_date", jsonObject1.getString("submit_date"));
                                map.put("property_facility", jsonObject1.getString("property_facility"));
                                map.put("facility_id", jsonObject1.getString("facility_id"));
                                map.put("facility_name", jsonObject1.getString("facility_name"));
                                map.put("isFavorite", jsonObject1.getString("isFavorite"));
                                map.put("owner_mobile2", jsonObject1.getString("owner_mobile2"));
                                map.put("faceto", jsonObject1.getString("faceto"));
                                map.put("built_in", jsonObject1.getString("built_in"));
                                map.put("living", jsonObject1.getString("living"));
                                map.put("nearby", jsonObject1.getString("nearby"));
                                map.put("house_type", jsonObject1.getString("house_type"));
                                map.put("road_length", jsonObject1.getString("road_length"));
                                // The row is in homeList before any marker field is read, so a row
                                // whose coordinates fail to parse still appears in the list.
                                homeList.add(map);


                                String title = jsonObject1.getString("title");
                                String price = jsonObject1.getString("price");
                                String phone = jsonObject1.getString("owner_mobile");

                                String address = jsonObject1.getString("address");
                                String image = jsonObject1.getString("cover_photo");

                                String latitude = jsonObject1.getString("latitude");
                                String longitude = jsonObject1.getString("longitude");

                                String post_id = jsonObject1.getString("post_id");
                                String description = jsonObject1.getString("description");
                                String cover_photo = jsonObject1.getString("cover_photo");
                                String fev = jsonObject1.getString("isFavorite");



                                String map_photo1 = jsonObject1.getString("photo1");
                                String map_photo2 = jsonObject1.getString("photo2");
                                String map_photo3 = jsonObject1.getString("photo3");
                                String map_photo4 = jsonObject1.getString("photo4");
                                String map_photo5 = jsonObject1.getString("photo5");
                                jsonObject1.getString("photo6");

                                String map_bed = jsonObject1.getString("bed");
                                String map_bathroom = jsonObject1.getString("bath");
                                String map_facilities = jsonObject1.getString("facility_name");
                                String map_house_area = jsonObject1.getString("area");
                                String map_kitchen = jsonObject1.getString("kitchen");
                                String map_email = jsonObject1.getString("owner_email");
                                String map_username = jsonObject1.getString("owner_name");
                                String map_mobile2 = jsonObject1.getString("owner_mobile2");




                                // A row whose latitude or longitude is not a number is listed
                                // but not plotted.
                                try {
                                    // The constructor takes title in two positions and the
                                    // coordinates already converted to doubles.
                                    mMyMarkersArray.addLast(new LocationMarkerr(title, price, phone, address, image, Double.parseDouble(latitude), Double.parseDouble(longitude), title, post_id, cover_photo, description, fev,map_photo1, map_photo2,map_photo3,map_photo4, map_photo5,map_bed,map_bathroom,map_kitchen,map_facilities,map_house_area,map_username,map_email,map_mobile2));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }





                            }
                            // The first batch to reach this point creates the adapter over
                            // homeList; later batches, and repeated passes of the outer loop, only
                            // notify it, since it already holds the same list.
                            if (homeListAdapter == null) {
                                Log.d(TAG, "New Adapter");
                                homeListAdapter = new AllListAdapter(getActivity(), homeList);
                                list.setAdapter(homeListAdapter);
                            } else {
                                Log.d(TAG, "Old Adapter");
                                homeListAdapter.notifyDataSetChanged();
                            }


                            // Called after each parsed object, even one whose data array held zero
                            // rows, so the pull indicator always resets on success.
                            list.onRefreshComplete();
                            Intent homeintent = new Intent();
                            homeintent.setAction("MapBroadcast");
                            // One broadcast per parsed object, carrying the action "MapBroadcast"
                            // and the integer 1000 under "value"; it goes out even when zero rows
                            // were added.
                            homeintent.putExtra("value", 1000);
                            getActivity().sendBroadcast(homeintent);
                        }

                    } catch (JSONException e) {
                        // Reached for malformed JSON, missing keys, or a null reply. Rows appended
                        // before the failure are kept and shown, and the refresh state is ended.
                        e.printStackTrace();
                        if (homeListAdapter != null) {
                            homeListAdapter.notifyDataSetChanged();
                        }
                        list.onRefreshComplete();
                        Toast.makeText(getActivity(), R.string.toast_request_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // When the fragment is no longer active nothing is parsed, so this batch's rows
                // and markers are dropped.
                Log.d(TAG, "Visible Not");
            }
        }
    }

    /**
     * Same flow as HomePostList, but calls the bookmark-aware endpoint over HTTPS and adds the
     * device token and user id, so the reply can mark the user's favorites.
     */
    private class LandPostList_BookMark extends AsyncTask<Context, Void, String> {

        @Override
        protected String doInBackground(Context... url) {
            String ret = null;
            // Read from a static field when the task runs, not when it is created.
            String device_token = Constant.device_token;
            String userId = user_id;
            HttpClient client = new DefaultHttpClient();
            Log.d(TAG_BOOKMARK, "Url: https://www.property-listings.example/api/v1.0/post/postListWithBookmark?category_id=2&pageLimit=" + page);
            // Both values go through Uri.encode so that characters reserved in a query string do
            // not split or change the parameters; page is an int and needs no encoding.
            HttpGet request = new HttpGet("https://www.property-listings.example/api/v1.0/post/postListWithBookmark?category_id=2&pageLimit=" + page + "&device_token=" + Uri.encode(device_token) + "&user_id=" + Uri.encode(userId));
            try {
                HttpResponse response = client.execute(request);
                InputStream inputStream = response.getEntity().getContent();
                // A null stream leaves ret null, which ends in the request-failed toast after
                // "[null]" fails to parse as an object.
                if (inputStream != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    String result = "";
                    // Joining lines without separators keeps JSON valid, since line breaks can
                    // only fall between tokens.
                    while ((line = bufferedReader.readLine()) != null) {
                        result += line;
                    }
                    inputStream.close();
                    ret = result;
                }
                Log.d(TAG_BOOKMARK, "Response: " + ret);
            } catch (SocketTimeoutException e) {
                timeout = true;
                Log.d(TAG_BOOKMARK, "Socket Error");
            } catch (ConnectTimeoutException e) {
                timeout = true;
                Log.d(TAG_BOOKMARK, "Timeout Error");
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            // Skips all view work if the fragment was detached or removed while the request ran.
            if (isFragmentUIActive()) {
                Log.d(TAG_BOOKMARK, "Visible");
                if (timeout) {
                    list.onRefreshComplete();
                    Toast.makeText(getActivity(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
                } else {

                    try {
                        Log.d(TAG_BOOKMARK, "[" + result + "]");
                        // Brackets turn a single reply object into a one-element array for the
                        // loop below.
                        JSONArray jArray = new JSONArray("[" + result + "]");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            Log.d(TAG + " Success", jsonObject.getString("success"));
                            Log.d(TAG + " Data", jsonObject.getString("data"));
                            JSONArray jsonArray1 = new JSONArray(jsonObject.getString("data"));
                            // A missing key on any row throws and stops the batch; rows added
                            // before it remain in homeList.
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("post_id", jsonObject1.getString("post_id"));
                                map.put("product_id", jsonObject1.getString("product_id"));
                                map.put("category_name", jsonObject1.getString("category_name"));
                                map.put("title", jsonObject1.getString("title"));
                                map.put("description", jsonObject1.getString("description"));
                                map.put("address", jsonObject1.getString("address"));
                                map.put("cover_photo", jsonObject1.getString("cover_photo"));
                                map.put("photo1", jsonObject1.getString("photo1"));
                                map.put("photo2", jsonObject1.getString("photo2"));
                                map.put("photo3", jsonObject1.getString("photo3"));
                                map.put("photo4", jsonObject1.getString("photo4"));
                                map.put("photo5", jsonObject1.getString("photo5"));
                                map.put("photo6", jsonObject1.getString("photo6"));
                                map.put("price", jsonObject1.getString("price"));
                                map.put("price_word", jsonObject1.getString("price_word"));
                                map.put("area", jsonObject1.getString("area"));
                                map.put("mud_type", jsonObject1.getString("mud_type"));
                                map.put("bed", jsonObject1.getString("bed"));
                                map.put("bath", jsonObject1.getString("bath"));
                                map.put("kitchen", jsonObject1.getString("kitchen"));
                                map.put("road_length", jsonObject1.getString("road_length"));
                                map.put("latitude", jsonObject1.getString("latitude"));
                                map.put("longitude", jsonObject1.getString("longitude"));
                                map.put("status", jsonObject1.getString("status"));
                                map.put("owner_name", jsonObject1.getString("owner_name"));
                                map.put("owner_mobile", jsonObject1.getString("owner_mobile"));
                                map.put("owner_email", jsonObject1.getString("owner_email"));
                                map.put("owner_account", jsonObject1.getString("owner_account"));
                                map.put("approve_status", jsonObject1.getString("approve_status"));
                                map.put("total_viewers", jsonObject1.getString("total_viewers"));
                                map.put("submit_date", jsonObject1.getString("submit_date"));
                                map.put("property_facility", jsonObject1.getString("property_facility"));
                                map.put("facility_id", jsonObject1.getString("facility_id"));
                                map.put("facility_name", jsonObject1.getString("facility_name"));
                                map.put("isFavorite", jsonObject1.getString("isFavorite"));
                                map.put("owner_mobile2", jsonObject1.getString("owner_mobile2"));
                                map.put("faceto", jsonObject1.getString("faceto"));
                                map.put("built_in", jsonObject1.getString("built_in"));
                                map.put("living", jsonObject1.getString("living"));
                                map.put("nearby", jsonObject1.getString("nearby"));
                                map.put("house_type", jsonObject1.getString("house_type"));
                                map.put("road_length", jsonObject1.getString("road_length"));
                                // Appended before the marker fields are read, so a row with bad
                                // coordinates is still listed.
                                homeList.add(map);


                                String title = jsonObject1.getString("title");
                                String price = jsonObject1.getString("price");
                                String phone = jsonObject1.getString("owner_mobile");

                                String address = jsonObject1.getString("address");
                                String image = jsonObject1.getString("cover_photo");

                                String latitude = jsonObject1.getString("latitude");
                                String longitude = jsonObject1.getString("longitude");

                                String post_id = jsonObject1.getString("post_id");
                                String description = jsonObject1.getString("description");
                                String cover_photo = jsonObject1.getString("cover_photo");
                                String fev = jsonObject1.getString("isFavorite");



                                String map_photo1 = jsonObject1.getString("photo1");
                                String map_photo2 = jsonObject1.getString("photo2");
                                String map_photo3 = jsonObject1.getString("photo3");
                                String map_photo4 = jsonObject1.getString("photo4");
                                String map_photo5 = jsonObject1.getString("photo5");
                                jsonObject1.getString("photo6");

                                String map_bed = jsonObject1.getString("bed");
                                String map_bathroom = jsonObject1.getString("bath");
                                String map_facilities = jsonObject1.getString("facility_name");
                                String map_house_area = jsonObject1.getString("area");
                                String map_kitchen = jsonObject1.getString("kitchen");
                                String map_email = jsonObject1.getString("owner_email");
                                String map_username = jsonObject1.getString("owner_name");
                                String map_mobile2 = jsonObject1.getString("owner_mobile2");



                                // A row whose latitude or longitude is not a number is listed
                                // but not plotted.
                                try {
                                    mMyMarkersArray.addLast( new LocationMarkerr(title, price, phone, address, image, Double.parseDouble(latitude), Double.parseDouble(longitude), title, post_id, cover_photo, description, fev,map_photo1, map_photo2,map_photo3,map_photo4, map_photo5,map_bed,map_bathroom,map_kitchen,map_facilities,map_house_area  ,map_username,map_email,map_mobile2));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                            }
                            // The adapter is created only if no earlier batch made one; otherwise
                            // the shared list has simply grown and is re-notified.
                            if (homeListAdapter == null) {
                                Log.d(TAG_BOOKMARK, "New Adapter");
                                homeListAdapter = new AllListAdapter(getActivity(), homeList);
                                list.setAdapter(homeListAdapter);
                            } else {
                                Log.d(TAG_BOOKMARK, "Old Adapter");
                                homeListAdapter.notifyDataSetChanged();
                            }


                            // Ends the refreshing state after each parsed reply object, whether or
                            // not any rows arrived.
                            list.onRefreshComplete();
                            Intent bookmarpintent = new Intent();
                            bookmarpintent.setAction("MapBroadcast");
                            // Sent after every parsed batch, with "value" set to 1000, just as the
                            // plain list task does.
                            bookmarpintent.putExtra("value", 1000);
                            getActivity().sendBroadcast(bookmarpintent);
                        }

                    } catch (JSONException e) {
                        // Covers bad JSON, missing keys and null replies; partial rows stay
                        // visible, and the pull indicator is reset before the failure toast.
                        e.printStackTrace();
                        if (homeListAdapter != null) {
                            homeListAdapter.notifyDataSetChanged();
                        }
                        list.onRefreshComplete();
                        Toast.makeText(getActivity(), R.string.toast_request_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // Inactive fragment: the reply is ignored and nothing is added to the list or the
                // markers.
                Log.d(TAG, "Visible Not");
            }
        }
    }


}
