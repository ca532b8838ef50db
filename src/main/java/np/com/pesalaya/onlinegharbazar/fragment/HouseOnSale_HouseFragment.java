/*
 * Lists property posts for one category in a pull-to-refresh list and collects map markers for
 * them. onCreateView resets the rows, the adapter, the offset and the static marker list, then
 * starts one of two AsyncTasks chosen by the "login" flag in the "Profile" preferences. Each task
 * downloads a page in the background. On the UI thread it appends one map per item to homeList and
 * one marker per item with numeric coordinates, sets or refreshes the adapter and broadcasts
 * "MapBroadcast". Pulling up repeats the request with the row count as the offset, and tapping a
 * row sends that row's fields to DetailActivity.
 */
package np.com.pesalaya.onlinegharbazar.fragment;

import android.content.Context;
import android.content.Intent;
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
import np.com.pesalaya.onlinegharbazar.activity.DetailActivity;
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

public class HouseOnSale_HouseFragment extends Fragment{

    private static final String TAG = HouseOnSale_HouseFragment.class.getSimpleName();
    /**
     * Named after the logged-in task so that its log lines can be told apart from the anonymous
     * task's lines, which use TAG.
     */
    private static final String TAG_BOOKMARK = HomePostList_BookMark.class.getSimpleName();

    /**
     * Stays null until the first parse that reaches the adapter step. Both tasks test it there:
     * null means the list view has no adapter yet, so one is created; otherwise the existing one
     * is told that homeList grew.
     */
    AllListAdapter homeListAdapter;
    /**
     * One map per downloaded item, in download order. The adapter is built on this same list
     * object, so rows appended here appear after notifyDataSetChanged. The click listener reads it
     * by list position, and its size is the offset for the next page.
     */
    private LinkedList<HashMap<String, String>> homeList = new LinkedList<HashMap<String, String>>();
    PullToRefreshListView list;
    View rootView;
    /**
     * Holds the most recent anonymous-user task; each load or pull creates a new one, because an
     * AsyncTask instance can be executed only once.
     */
    HomePostList ll;
    /**
     * Offset sent as the pageLimit query parameter. It is 0 for the first load after the view is
     * created; each pull sets it to the number of rows held, so with 20 rows the next request
     * sends pageLimit=20.
     */
    int page = 0;
    String user_id;
    /**
     * Written on the background thread when a socket or connect timeout is caught, and read in
     * onPostExecute to choose the timeout toast over parsing. This class sets it back to false
     * only just before a pull-to-refresh request.
     */
    boolean timeout = false;
    /**
     * Static, so it is one list shared by every instance and visible to other classes. It is
     * cleared in onCreate and onCreateView, and each parsed item with valid coordinates is
     * appended to it in download order.
     */
    public static LinkedList<LocationMarkerr> mMyMarkersArray = new LinkedList<LocationMarkerr>();
    /**
     * Static like the marker list; it is replaced by a new empty map each time this fragment
     * builds its view.
     */
    public static HashMap<Marker, LocationMarkerr> mMarkersHashMap;

    /**
     * Checked before each request and each row tap; while there is no connectivity no task starts
     * and a toast is shown instead.
     */
    InternetConnectionDetector cd;
    TransparentProgressDialog pd;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Clearing the shared marker list here keeps markers loaded by an earlier instance of this
        // fragment from mixing with the ones this instance loads.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mMyMarkersArray.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The view and its list are created anew on each call, and the listeners below are
        // attached to the new list, so every field that refers to the old list's state is reset
        // further down.
        rootView = inflater.inflate(R.layout.fragment_all_list, container, false);

        list = (PullToRefreshListView) rootView.findViewById(R.id.list_all);
        // PULL_FROM_END puts the refresh gesture at the bottom, which fits the refresh handler: it
        // fetches the next page and appends it rather than reloading from the start.
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        pd = new TransparentProgressDialog(getActivity(), R.drawable.ic_loading);
        cd = new InternetConnectionDetector(getActivity());

        // Reads the saved user id, which is null when none was stored. The value is written back
        // unchanged and commit() stores it synchronously on the UI thread. The id goes into the
        // logged-in request URL.
        SharedPreferences pref = getActivity().getSharedPreferences("Profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        user_id = pref.getString("user_id",null);
        editor.putString("user_id", user_id);
        editor.commit();

        // Replaced with an empty map each time the view is built.
        mMarkersHashMap = new HashMap<Marker, LocationMarkerr>();



            // Stored in a static field of MainActivity; the refresh listener reads the "login"
            // flag from this same object later, so every pull checks the flag again at that
            // moment.
            MainActivity.pref = getActivity().getSharedPreferences(
                    "Profile", Context.MODE_PRIVATE);
            // A view built again for this instance starts over, so its new list gets an adapter
            // and no row or marker is loaded twice.
            homeList.clear();
            homeListAdapter = null;
            page = 0;
            mMyMarkersArray.clear();
            // With no connection nothing is fetched; the list stays empty until a later pull
            // succeeds.
            if (cd.isConnectingToInternet()) {
                // Logged-in users get the bookmark task, whose request also carries the device
                // token and user id; other users get the plain task. Both parse the same item
                // fields into the same list.
                if (MainActivity.pref.getBoolean("login", false) == true) {

                    HomePostList_BookMark bookmark = new HomePostList_BookMark();
                    bookmark.execute();

                } else {
                    ll = new HomePostList();
                    ll.execute();

                }
            } else {
                Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
            }


        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "Pull up to refresh");
                if (cd.isConnectingToInternet()) {

                    if (MainActivity.pref.getBoolean("login", false) == true) {
                        // Reset so that a timeout from an earlier request does not make this
                        // request's result be treated as a timeout too.
                        timeout = false;
                        // For example, after two pages of 10 rows, homeList.size() is 20, so the
                        // request asks for items from offset 20.
                        page = homeList.size();
                        HomePostList_BookMark bookmark = new HomePostList_BookMark();
                        bookmark.execute();

                    } else {
                        timeout = false;
                        page = homeList.size();
                        ll = new HomePostList();
                        ll.execute();
                    }

                } else {
                    // No task runs on this path, so the spinner must be stopped here or the list
                    // would stay in its refreshing state.
                    list.onRefreshComplete();
                    Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // On item Click listener
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new detector is made on each tap, so connectivity is checked when the row is
                // opened; offline taps only show a toast.
                cd = new InternetConnectionDetector(getActivity());
                if (cd.isConnectingToInternet()) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    // List positions are one ahead of homeList indexes, so the tapped row at
                    // position 1 reads homeList.get(0). Several extras use names different from
                    // the map keys, such as "name" for owner_name and "faclities" for
                    // facility_name, and DetailActivity must read these exact extra names.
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
                    intent.putExtra("faclities", homeList.get(position - 1).get("facility_name"));
                    intent.putExtra("area", homeList.get(position - 1).get("area"));
                    intent.putExtra("price", homeList.get(position - 1).get("price"));
                    intent.putExtra("cover_photo", homeList.get(position - 1).get("cover_photo"));
                    intent.putExtra("photo1", homeList.get(position - 1).get("photo1"));
                    intent.putExtra("photo2", homeList.get(position - 1).get("photo2"));
                    intent.putExtra("photo3", homeList.get(position - 1).get("photo3"));
                    intent.putExtra("photo4", homeList.get(position - 1).get("photo4"));
                    intent.putExtra("photo5", homeList.get(position - 1).get("photo5"));
                    intent.putExtra("latitude", homeList.get(position - 1).get("latitude"));
                    intent.putExtra("longitude", homeList.get(position - 1).get("longitude"));
                    intent.putExtra("isFavorite", homeList.get(position - 1).get("isFavorite"));
                    intent.putExtra("faceto", homeList.get(position - 1).get("faceto"));
                    intent.putExtra("builtin", homeList.get(position - 1).get("built_in"));
                    intent.putExtra("nearby", homeList.get(position - 1).get("nearby"));
                    intent.putExtra("living", homeList.get(position - 1).get("living"));
                    intent.putExtra("housetype", homeList.get(position - 1).get("house_type"));
                    intent.putExtra("product_id", homeList.get(position - 1).get("product_id"));
                    // Started through the hosting activity, which is non-null here because this
                    // handler runs only while the list is on screen.
                    getActivity().startActivity(intent);

                } else {
                    Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return rootView;
    }

    /**
     * True only while the fragment is attached and is neither detached nor being removed. Both
     * tasks check it in onPostExecute because a download can end after the user has left, when
     * getActivity() would return null and the list would belong to a discarded view.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    /**
     * Downloads one page of posts for a logged-in user. Its request carries the offset, the device
     * token and the user id. On success it appends rows and markers, updates the adapter and sends
     * the map broadcast. On timeout or a parse failure it stops the spinner and shows a toast.
     */
    private class HomePostList_BookMark extends AsyncTask<Context, Void, String> {

        @Override
        protected String doInBackground(Context... url) {
            String ret = null;
            // Read when the task runs, so the token present at that moment is the one sent.
            String device_token = Constant.device_token;
            HttpClient client = new DefaultHttpClient();
            Log.d(TAG_BOOKMARK, "Url: https://www.listings-api.example/api/v1.0/post/postListWithBookmark?category_id=1&pageLimit="+page+"&device_token="+device_token+"&user_id="+ user_id);
            HttpGet request = new HttpGet("https://www.listings-api.example/api/v1.0/post/postListWithBookmark?category_id=1&pageLimit="+page+"&device_token="+device_token+"&user_id="+ user_id);
            try {
                // Runs on the background thread; a blocking network call here is why this work is
                // inside doInBackground.
                HttpResponse response = client.execute(request);
                InputStream inputStream = response.getEntity().getContent();
                if (inputStream != null) {
                    // Lines are joined without separators. That is harmless for JSON, where line
                    // breaks between tokens are only whitespace and cannot occur inside a string
                    // value.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    String result = "";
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
            if (isFragmentUIActive()) {
                Log.d(TAG_BOOKMARK, "Visible");
                // On timeout nothing is parsed: the rows already shown stay, the adapter is not
                // notified and no map broadcast is sent.
                if (timeout) {
                    list.onRefreshComplete();
                    Toast.makeText(getActivity(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
                } else {
                    try {

                        Log.d(TAG_BOOKMARK, "["+result+"]");

                        // The response is one JSON object. Wrapping it in brackets lets it be
                        // parsed as a one-element array, so the outer loop runs once. If the
                        // download failed, result is null and the text becomes "[null]".
                        // getJSONObject(0) then throws JSONException, which is caught below: the
                        // list keeps its rows, the spinner stops and the user is told.
                        JSONArray jArray = new JSONArray("["+result+"]");

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObject = jArray.getJSONObject(i);
                            // Both keys are required; getString throws JSONException if either is
                            // absent, which skips straight to the catch block before any row is
                            // added.
                            Log.d(TAG + " Success", jObject.getString("success"));
                            Log.d(TAG + " Data", jObject.getString("data"));

                            // The "data" value is taken as text and parsed again as an array; if
                            // it is not array text, JSONException ends parsing with no rows added
                            // from this response.
                            JSONArray jArray1 = new JSONArray(jObject.getString("data"));

                            for (int j = 0; j < jArray1.length(); j++) {
                                JSONObject jObject1 = jArray1.getJSONObject(j);
                                HashMap<String, String> map = new HashMap<String, String>();
                                // Every key read below must be present in every item. getString
                                // throws JSONException on a missing key, which ends parsing of
                                // this response. Items already added to homeList before that point
                                // stay, and the catch below shows them.
                                map.put("post_id", jObject1.getString("post_id"));
                                map.put("product_id", jObject1.getString("product_id"));
                                map.put("category_name", jObject1.getString("category_name"));
                                map.put("title", jObject1.getString("title"));
                                map.put("description", jObject1.getString("description"));
                                map.put("address", jObject1.getString("address"));
                                map.put("cover_photo", jObject1.getString("cover_photo"));
                                map.put("photo1", jObject1.getString("photo1"));
                                map.put("photo2", jObject1.getString("photo2"));
                                map.put("photo3", jObject1.getString("photo3"));
                                map.put("photo4", jObject1.getString("photo4"));
                                map.put("photo5", jObject1.getString("photo5"));
                                map.put("photo6", jObject1.getString("photo6"));
                                map.put("price", jObject1.getString("price"));
                                map.put("price_word", jObject1.getString("price_word"));
                                map.put("area", jObject1.getString("area"));
                                map.put("mud_type", jObject1.getString("mud_type"));
                                map.put("bed", jObject1.getString("bed"));
                                map.put("bath", jObject1.getString("bath"));
                                map.put("kitchen", jObject1.getString("kitchen"));
                                map.put("road_length", jObject1.getString("road_length"));
                                map.put("latitude", jObject1.getString("latitude"));
                                map.put("longitude", jObject1.getString("longitude"));
                                map.put("status", jObject1.getString("status"));
                                map.put("owner_name", jObject1.getString("owner_name"));
                                map.put("owner_mobile", jObject1.getString("owner_mobile"));
                                map.put("owner_email", jObject1.getString("owner_email"));
                                map.put("owner_account", jObject1.getString("owner_account"));
                                map.put("approve_status", jObject1.getString("approve_status"));
                                map.put("total_viewers", jObject1.getString("total_viewers"));
                                map.put("submit_date", jObject1.getString("submit_date"));
                                map.put("property_facility", jObject1.getString("property_facility"));
                                map.put("facility_id", jObject1.getString("facility_id"));
                                map.put("facility_name", jObject1.getString("facility_name"));
                                map.put("isFavorite", jObject1.getString("isFavorite"));
                                map.put("owner_mobile2", jObject1.getString("owner_mobile2"));
                                map.put("faceto", jObject1.getString("faceto"));
                                map.put("built_in", jObject1.getString("built_in"));
                                map.put("living", jObject1.getString("living"));
                                map.put("nearby", jObject1.getString("nearby"));
                                map.put("house_type", jObject1.getString("house_type"));
                                homeList.add(map);

                                // The same fields are read again for the marker. The values match
                                // those just put in the row map, which is why each marker can be
                                // paired with its row.
                                String map_title = jObject1.getString("title");
                                String map_price = jObject1.getString("price");
                                String map_phone = jObject1.getString("owner_mobile");
                                String map_address = jObject1.getString("address");
                                String map_image = jObject1.getString("cover_photo");
                                String map_lat = jObject1.getString("latitude");
                                String map_long = jObject1.getString("longitude");
                                String map_snippets = jObject1.getString("title");
                                String map_post_id = jObject1.getString("post_id");
                                String map_description = jObject1.getString("description");
                                String map_cover_photo = jObject1.getString("cover_photo");
                                String fev = jObject1.getString("isFavorite");
                                String map_photo1 = jObject1.getString("photo1");
                                String map_photo2 = jObject1.getString("photo2");
                                String map_photo3 = jObject1.getString("photo3");
                                String map_photo4 = jObject1.getString("photo4");
                                String map_photo5 = jObject1.getString("photo5");
                                jObject1.getString("photo6");
                                String map_bed = jObject1.getString("bed");
                                String map_bathroom = jObject1.getString("bath");
                                String map_facilities = jObject1.getString("facility_name");
                                String map_house_area= jObject1.getString("area");
                                String map_kitchen = jObject1.getString("kitchen");
                                String map_email = jObject1.getString("owner_email");
                                String map_username =jObject1.getString("owner_name");
                                String map_mobile2 =jObject1.getString("owner_mobile2");


                                // Markers are appended in the same order as the homeList rows, one
                                // per item that has a location. A row whose latitude or longitude
                                // is not a number is listed but not plotted.
                                try {
                                    mMyMarkersArray.addLast(new LocationMarkerr(map_title, map_price, map_phone, map_address, map_image, Double.parseDouble(map_lat), Double.parseDouble(map_long), map_snippets, map_post_id, map_cover_photo, map_description,fev, map_photo1, map_photo2, map_photo3, map_photo4, map_photo5,
                                            map_bed, map_bathroom,map_kitchen ,map_facilities, map_house_area,map_username,map_email,map_mobile2 ));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }


                            }
                            // The first parse of a new view creates the adapter on homeList and
                            // attaches it to the list; every later page only notifies it, which
                            // keeps the scroll position and the existing rows.
                            if (homeListAdapter == null) {
                                Log.d(TAG, "New Adapter");
                                homeListAdapter = new AllListAdapter(getActivity(), homeList);
                                list.setAdapter(homeListAdapter);
                            } else {
                                Log.d(TAG, "Old Adapter");
                                homeListAdapter.notifyDataSetChanged();
                            }

                            // Stops the pull spinner once the new rows are in the adapter.
                            list.onRefreshComplete();

                            // Sent after mMyMarkersArray has received this page's markers, so
                            // receivers registered for "MapBroadcast" see the updated static list.
                            // getActivity() is non-null here because isFragmentUIActive() was
                            // checked first.
                            Intent intent = new Intent();

                            intent.setAction("MapBroadcast");
                            intent.putExtra("value", 1000);
                            getActivity().sendBroadcast(intent);
                        }

                    }catch(JSONException e){
                        // Rows appended before the failing item are already in homeList, so the
                        // adapter is told about them if it exists. No map broadcast is sent on
                        // this path, even if some markers were appended.
                        e.printStackTrace();
                        if (homeListAdapter != null) {
                            homeListAdapter.notifyDataSetChanged();
                        }
                        list.onRefreshComplete();
                        Toast.makeText(getActivity(), R.string.toast_request_failed, Toast.LENGTH_SHORT).show();
                    }

                }
            } else {
                // The result is dropped: no rows or markers are added and no broadcast is sent,
                // since the fragment's views are no longer in use.
                Log.d(TAG, "Visible Not");
            }
        }
    }




    /**
     * Downloads one page of posts for a user who is not logged in. Its request carries only the
     * category and the offset. It handles results exactly as the bookmark task does and logs under
     * TAG.
     */
    private class HomePostList extends AsyncTask<Context, Void, String> {

        @Override
        protected String doInBackground(Context... url) {
            String ret = null;
            HttpClient client = new DefaultHttpClient();
            Log.d(TAG, "Url: https://www.listings-api.example/api/v1.0/post/postList?category_id=1&pageLimit=" + page);
            // Uses the field page as it is when the task starts; the refresh listener sets page
            // before execute(), so the offset matches the current row count.
            HttpGet request = new HttpGet("https://www.listings-api.example/api/v1.0/post/postList?category_id=1&pageLimit=" + page);
            try {
                HttpResponse response = client.execute(request);
                InputStream inputStream = response.getEntity().getContent();
                if (inputStream != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    String result = "";
                    // Joins the body into one string with no separators, which is enough for the
                    // JSON parsing in onPostExecute.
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
            // Results are applied only while the fragment is attached and not being removed;
            // otherwise they are dropped.
            if (isFragmentUIActive()) {
                Log.d(TAG, "Visible");
                // Skips parsing entirely, keeping earlier rows and markers as they were and
                // stopping the spinner.
                if (timeout) {
                    list.onRefreshComplete();
                    Toast.makeText(getActivity(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
                } else {
                    try {

                        Log.d(TAG, "["+result+"]");

                        // Bracketing the single response object makes a one-element array, so the
                        // outer loop runs once per response; a null result parses as "[null]" and
                        // fails at getJSONObject(0).
                        JSONArray jArray = new JSONArray("["+result+"]");

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObject = jArray.getJSONObject(i);
                            Log.d(TAG + " Success", jObject.getString("success"));
                            Log.d(TAG + " Data", jObject.getString("data"));

                            // The item array is held as text under "data" and is parsed a second
                            // time here.
                            JSONArray jArray1 = new JSONArray(jObject.getString("data"));

                            for (int j = 0; j < jArray1.length(); j++) {
                                JSONObject jObject1 = jArray1.getJSONObject(j);
                                HashMap<String, String> map = new HashMap<String, String>();
                                // A missing key in any item throws JSONException and stops the
                                // remaining items. Earlier ones stay in homeList and are shown.
                                map.put("post_id", jObject1.getString("post_id"));
                                map.put("product_id", jObject1.getString("product_id"));
                                map.put("category_name", jObject1.getString("category_name"));
                                map.put("title", jObject1.getString("title"));
                                map.put("description", jObject1.getString("description"));
                                map.put("address", jObject1.getString("address"));
                                map.put("cover_photo", jObject1.getString("cover_photo"));
                                map.put("photo1", jObject1.getString("photo1"));
                                map.put("photo2", jObject1.getString("photo2"));
                                map.put("photo3", jObject1.getString("photo3"));
                                map.put("photo4", jObject1.getString("photo4"));
                                map.put("photo5", jObject1.getString("photo5"));
                                map.put("photo6", jObject1.getString("photo6"));
                                map.put("price", jObject1.getString("price"));
                                map.put("price_word", jObject1.getString("price_word"));
                                map.put("area", jObject1.getString("area"));
                                map.put("mud_type", jObject1.getString("mud_type"));
                                map.put("bed", jObject1.getString("bed"));
                                map.put("bath", jObject1.getString("bath"));
                                map.put("kitchen", jObject1.getString("kitchen"));
                                map.put("road_length", jObject1.getString("road_length"));
                                map.put("latitude", jObject1.getString("latitude"));
                                map.put("longitude", jObject1.getString("longitude"));
                                map.put("status", jObject1.getString("status"));
                                map.put("owner_name", jObject1.getString("owner_name"));
                                map.put("owner_mobile", jObject1.getString("owner_mobile"));
                                map.put("owner_email", jObject1.getString("owner_email"));
                                map.put("owner_account", jObject1.getString("owner_account"));
                                map.put("approve_status", jObject1.getString("approve_status"));
                                map.put("total_viewers", jObject1.getString("total_viewers"));
                                map.put("submit_date", jObject1.getString("submit_date"));
                                map.put("property_facility", jObject1.getString("property_facility"));
                                map.put("facility_id", jObject1.getString("facility_id"));
                                map.put("facility_name", jObject1.getString("facility_name"));
                                map.put("isFavorite", jObject1.getString("isFavorite"));
                                map.put("owner_mobile2", jObject1.getString("owner_mobile2"));
                                map.put("faceto", jObject1.getString("faceto"));
                                map.put("built_in", jObject1.getString("built_in"));
                                map.put("living", jObject1.getString("living"));
                                map.put("nearby", jObject1.getString("nearby"));
                                map.put("house_type", jObject1.getString("house_type"));
                                homeList.add(map);

                                // Values for the marker are read again from the same item,
                                // matching the row map just added.
                                String map_title = jObject1.getString("title");
                                String map_price = jObject1.getString("price");
                                String map_phone = jObject1.getString("owner_mobile");
                                String map_address = jObject1.getString("address");
                                String map_image = jObject1.getString("cover_photo");
                                String map_lat = jObject1.getString("latitude");
                                String map_long = jObject1.getString("longitude");
                                String map_snippets = jObject1.getString("title");
                                String map_post_id = jObject1.getString("post_id");
                                String map_description = jObject1.getString("description");
                                String map_cover_photo = jObject1.getString("cover_photo");
                                String fev = jObject1.getString("isFavorite");
                                String map_photo1 = jObject1.getString("photo1");
                                String map_photo2 = jObject1.getString("photo2");
                                String map_photo3 = jObject1.getString("photo3");
                                String map_photo4 = jObject1.getString("photo4");
                                String map_photo5 = jObject1.getString("photo5");
                                jObject1.getString("photo6");
                                String map_bed = jObject1.getString("bed");
                                String map_bathroom = jObject1.getString("bath");
                                String map_facilities = jObject1.getString("facility_name");
                                String map_house_area= jObject1.getString("area");
                                String map_kitchen = jObject1.getString("kitchen");
                                String map_email = jObject1.getString("owner_email");
                                String map_username =jObject1.getString("owner_name");
                                String map_mobile2 =jObject1.getString("owner_mobile2");


                                // One marker per row that has a location. A row with non-numeric
                                // coordinates is listed but not plotted.
                                try {
                                    mMyMarkersArray.addLast(new LocationMarkerr(map_title, map_price, map_phone, map_address, map_image, Double.parseDouble(map_lat), Double.parseDouble(map_long), map_snippets, map_post_id, map_cover_photo, map_description,fev, map_photo1, map_photo2, map_photo3, map_photo4, map_photo5,
                                            map_bed, map_bathroom,map_kitchen ,map_facilities, map_house_area,map_username,map_email,map_mobile2 ));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }


                            }
                            // Creates the adapter on the first page after the view is built; later
                            // pages only refresh it.
                            if (homeListAdapter == null) {
                                Log.d(TAG, "New Adapter");
                                homeListAdapter = new AllListAdapter(getActivity(), homeList);
                                list.setAdapter(homeListAdapter);
                            } else {
                                Log.d(TAG, "Old Adapter");
                                homeListAdapter.notifyDataSetChanged();
                            }

                            list.onRefreshComplete();

                            // Broadcast once this page's markers are in the shared list, so map
                            // receivers can redraw from it.
                            Intent intent = new Intent();

                            intent.setAction("MapBroadcast");
                            intent.putExtra("value", 1000);
                            getActivity().sendBroadcast(intent);
                        }

                    }catch(JSONException e){
                        // Keeps and shows any rows parsed before the failure, stops the spinner
                        // and reports the failed request; no map broadcast follows.
                        e.printStackTrace();
                        if (homeListAdapter != null) {
                            homeListAdapter.notifyDataSetChanged();
                        }
                        list.onRefreshComplete();
                        Toast.makeText(getActivity(), R.string.toast_request_failed, Toast.LENGTH_SHORT).show();
                    }

                }
            } else {
                // Late result for a fragment that is no longer active; nothing is changed.
                Log.d(TAG, "Visible Not");
            }
        }
    }
}
