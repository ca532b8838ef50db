/*
 * Shows the signed-in user's bookmarked listings in a pull-to-refresh list, loads them page by
 * page from a server, opens a listing's detail screen on tap and can clear all bookmarks.
 * onCreateView reads user_id from the "Profile" preferences and, when online, starts HomeBookMark.
 * That task sends a GET to favoritePostList with user_id and the offset in page, turns each item
 * of the JSON "data" array into a map in homeList, and binds the list through AllListAdapter.
 * Pulling from the end sets page to the current count and runs the task again to append more. The
 * delete menu item runs DeleteBookMark, which posts to removeAllFavorite and empties homeList on
 * success. Both tasks share the progress dialog pd and the timeout flag, which doInBackground sets
 * and onPostExecute reads and resets.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.activity.BusinessActivity;
import np.com.pesalaya.onlinegharbazar.activity.DetailActivity;
import np.com.pesalaya.onlinegharbazar.activity.LandonSalesDetailActivity;
import np.com.pesalaya.onlinegharbazar.adapter.AllListAdapter;
import np.com.pesalaya.onlinegharbazar.util.Constant;
import np.com.pesalaya.onlinegharbazar.util.InternetConnectionDetector;
import np.com.pesalaya.onlinegharbazar.util.RobotoTextView;
import np.com.pesalaya.onlinegharbazar.util.TransparentProgressDialog;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one homeList for the fragment's whole life. Only onPostExecute and the click and refresh
 * callbacks change it, all on the main thread, while doInBackground only builds a request from
 * user_id, page and pref and reads the response.
 */
public class BookmarkFragment extends Fragment {

    /**
     * Log lines are tagged with AllListFragment's simple name, so this fragment's output shares
     * that tag.
     */
    private static final String TAG = AllListFragment.class.getSimpleName();
    /**
     * Backing list handed to AllListAdapter by reference, so changes show after
     * notifyDataSetChanged. Each map is one listing keyed by the server's JSON field names. Item
     * clicks index it with position - 1, so list position 1 maps to entry 0.
     */
    private LinkedList<HashMap<String, String>> homeList = new LinkedList<>();
    /**
     * The most recently started load task. A new instance is made for every load, because an
     * AsyncTask can be executed only once.
     */
    HomeBookMark ll;
    public static String bookmark;
    PullToRefreshListView list;
    AllListAdapter homeListAdapter;
    TransparentProgressDialog pd;
    String category_name;
    InternetConnectionDetector cd;
    /**
     * Offset sent as pageLimit. It is 0 on the first load and homeList.size() on a pull, so with
     * 10 listings loaded the next request asks with pageLimit=10.
     */
    int page = 0;
    /**
     * Set to true by either task's doInBackground on a socket or connect timeout. The matching
     * onPostExecute shows the timeout toast instead of parsing, then resets it to false.
     */
    boolean timeout = false;
    /**
     * Filled once in onCreateView. It is "" when no user_id was ever stored, and that empty value
     * is still sent in the query.
     */
    String user_id = "";
    View rootView;
    RobotoTextView emptyElement;
    SharedPreferences pref;
    Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, and the delete item would not
        // appear.
        setHasOptionsMenu(true);
    }


    /**
     * Builds the list view, starts the first load when online, and wires the pull-to-load-more and
     * item-click listeners. It returns the inflated rootView, which onPostExecute later uses to
     * find the empty view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_all_list, container, false);

        list = (PullToRefreshListView) rootView.findViewById(R.id.list_all);
        emptyElement = (RobotoTextView) rootView.findViewById(R.id.emptyElement);
        // PULL_FROM_END means only a pull at the bottom of the list triggers onRefresh. Here that
        // acts as "load more", not as a reload from the top.
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // Private preferences shared with the rest of the app. A missing user_id gives "".
        pref = getActivity().getSharedPreferences("Profile", Context.MODE_PRIVATE);
        user_id = pref.getString("user_id", "");

        // One dialog serves both tasks. It is shown before each task starts and dismissed in each
        // onPostExecute.
        pd = new TransparentProgressDialog(getActivity(), R.drawable.ic_loading);

        cd = new InternetConnectionDetector(getActivity());
        // With no connection only a toast is shown, and no adapter or empty view is set, so the
        // screen stays blank until a later pull succeeds.
        if (cd.isConnectingToInternet()) {
            // onCreateView can run again on the same fragment instance, for example when it comes
            // back from the back stack. Clearing the list, adapter and offset makes the first
            // response build a fresh adapter instead of appending to stale rows.
            homeList.clear();
            homeListAdapter = null;
            page = 0;
            pd.show();
            ll = new HomeBookMark();
            ll.execute();
        } else {
            Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
        }

        // A pull at the end loads the next page. Results are appended to homeList by
        // HomeBookMark.onPostExecute.
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "Pull up to refresh");
                cd = new InternetConnectionDetector(getActivity());
                if (cd.isConnectingToInternet()) {
                    // Cleared before the request, so only a timeout of this request can lead to
                    // the timeout toast.
                    timeout = false;
                    // The offset is the number of listings already held, so the server returns the
                    // items after them.
                    page = homeList.size();
                    ll = new HomeBookMark();
                    ll.execute();
                } else {
                    // Without this call the refresh indicator would keep spinning, because no task
                    // will finish to end it.
                    list.onRefreshComplete();
                    Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cd = new InternetConnectionDetector(getActivity());
                if (cd.isConnectingToInternet()) {
                    try {

                        // category_name picks the screen, compared case-insensitively: "House"
                        // opens DetailActivity, "Land" opens LandonSalesDetailActivity, and
                        // "Business" opens BusinessActivity.
                        category_name = homeList.get(position - 1).get("category_name");
                        System.out.print("RESPONSE_CATEGORY_NAME:" + category_name);
                        System.out.print("RESPONSE_CATEGORY_NAME:" + category_name);
                        System.out.print("RESPONSE_CATEGORY_NAME:" + category_name);
                        if (category_name.equalsIgnoreCase("House")) {
                            // if House
                            intent = new Intent(getActivity(), DetailActivity.class);
                        } else if (category_name.equalsIgnoreCase("Land")) {
                            // if Land
                            intent = new Intent(getActivity(), LandonSalesDetailActivity.class);

                        } else if (category_name.equalsIgnoreCase("Business")) {
                            // if Business
                            intent = new Intent(getActivity(), BusinessActivity.class);
                        }
                        // Several extra keys differ from the map keys: owner_name goes out as
                        // "name", owner_email as "useremail", bed as "number_bed", facility_name
                        // as "faclities", built_in as "builtin" and house_type as "housetype". The
                        // receiving activities read these extra names.
                        intent.putExtra("post_id", homeList.get(position - 1).get("post_id"));
                        intent.putExtra("title", homeList.get(position - 1).get("title"));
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
                        intent.putExtra("faclities", homeList.get(position - 1).get("facility_name"));
                        intent.putExtra("area", homeList.get(position - 1).get("area"));
                        intent.putExtra("price", homeList.get(position - 1).get("price"));
                        intent.putExtra("photo1", homeList.get(position - 1).get("photo1"));
                        intent.putExtra("photo2", homeList.get(position - 1).get("photo2"));
                        intent.putExtra("photo3", homeList.get(position - 1).get("photo3"));
                        intent.putExtra("photo4", homeList.get(position - 1).get("photo4"));
                        intent.putExtra("photo5", homeList.get(position - 1).get("photo5"));
                        intent.putExtra("isFavorite",homeList.get(position - 1).get("isFavorite"));
                        intent.putExtra("latitude", homeList.get(position - 1).get("latitude"));
                        intent.putExtra("longitude", homeList.get(position - 1).get("longitude"));
                        intent.putExtra("faceto", homeList.get(position - 1).get("faceto"));
                        intent.putExtra("builtin", homeList.get(position - 1).get("built_in"));
                        intent.putExtra("nearby", homeList.get(position - 1).get("nearby"));
                        intent.putExtra("living", homeList.get(position - 1).get("living"));
                        intent.putExtra("housetype", homeList.get(position - 1).get("house_type"));
                        intent.putExtra("product_id", homeList.get(position - 1).get("product_id"));

                        // Started from the host activity with the extras gathered above. Any
                        // exception raised while building or starting it is caught and ignored, so
                        // the tap then does nothing visible.
                        getActivity().startActivity(intent);
                    } catch (Exception e) {

                    }
                } else {
                    Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
                }
            }

        });

        return rootView;
    }

    /**
     * True only while the fragment is attached, not detached and not being removed.
     * HomeBookMark.onPostExecute uses it so that late results do not touch views or a null
     * activity.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds a single always-visible action with the delete icon. A tap starts DeleteBookMark at
        // once, with no confirmation step.
        MenuItem item = menu.add("De");
        item.setIcon(R.drawable.ic_delete);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Shown here and dismissed in DeleteBookMark.onPostExecute, whatever the result.
                pd.show();
                DeleteBookMark db = new DeleteBookMark();
                db.execute();
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * This task posts device_token and user_id to removeAllFavorite, then shows the server's
     * "message" as a toast. On success it empties the list on screen.
     */
    public class DeleteBookMark extends AsyncTask<Context, Integer, String> {

        @Override
        protected String doInBackground(Context... params) {
            String ret = null;
            HttpParams httpParameters = new BasicHttpParams();
            // Both the connect timeout and the socket read timeout are 15000 ms. When either
            // expires, the exception caught below sets timeout.
            int timeoutSocket = 15000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            int timeoutConnection = 15000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            // The form body carries device_token and user_id, URL-encoded by UrlEncodedFormEntity.
            HttpPost httppost = new HttpPost("https://www.listings.example/api/v1.0/profile/removeAllFavorite");
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<>(2);
                nameValuePairs.add(new BasicNameValuePair("device_token", Constant.device_token));
                // Reads user_id fresh from preferences with a null default, rather than using the
                // user_id field.
                nameValuePairs.add(new BasicNameValuePair("user_id", pref.getString("user_id", null)));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                // The status code is only printed. The body is returned and parsed whatever the
                // status.
                System.out.println(response.getStatusLine().getStatusCode());
                ret = EntityUtils.toString(response.getEntity());
                Log.v(TAG, "Util response " + ret);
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
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute()");
            super.onPreExecute();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.i(TAG, "onProgressUpdate(): " + values[0]);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i(TAG, "onCancelled()");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i(TAG, "onPostExecute(): " + result);
            // The dialog is dismissed before the result is checked, so it closes on success,
            // timeout and parse failure alike, and also after the user has left the screen.
            pd.dismiss();
            // Stops here once the fragment is detached, so no toast or list change is attempted
            // without an activity.
            if (!isAdded()) return;
            if (timeout) {
                timeout = false;
                Toast.makeText(getActivity(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // Brackets turn a single JSON object reply into a one-element array, so the
                    // loop body runs once.
                    JSONArray jArray = new JSONArray("[" + result + "]");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsonObject = jArray.getJSONObject(i);
                        Log.d(TAG, jsonObject.getString("success"));
                        Log.d(TAG, jsonObject.getString("message"));
                        // The server's "message" is shown for both success and failure replies.
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        // getString turns a JSON boolean true into "true", so this matches whether
                        // the server sends true or "true".
                        if (jsonObject.getString("success").equals("true")) {
                            // Only the local list is emptied. The adapter can still be null if no
                            // load has completed, so it is notified only when it exists, and the
                            // list then shows its empty view.
                            homeList.clear();
                            if (homeListAdapter != null) {
                                homeListAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), R.string.toast_request_failed, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }


        }
    }

    private class HomeBookMark extends AsyncTask<Context, Void, String> {

        @Override
        protected String doInBackground(Context... url) {
            String ret = null;
            InputStream inputStream;
            // No timeout parameters are set on this client, unlike the one in DeleteBookMark.
            HttpClient client = new DefaultHttpClient();
            // The device token is left out of the log
            Log.d(TAG, "Url: " + "https://www.listings.example/api/v1.0/profile/favoritePostList?user_id=" + user_id + "&pageLimit=" + page);
            // Sends device_token, user_id and the page offset as pageLimit in the query string.
            HttpGet request = new HttpGet("https://www.listings.example/api/v1.0/profile/favoritePostList?device_token=" + Constant.device_token + "&user_id=" + user_id + "&pageLimit=" + page);
            try {
                HttpResponse response = client.execute(request);
                inputStream = response.getEntity().getContent();
                // When the entity has no content stream, ret stays null and onPostExecute reports
                // the request as failed.
                if (inputStream != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    String result = "";
                    // Lines are joined with their line breaks dropped. That is harmless for JSON,
                    // where newlines are only whitespace.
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
            // The result can arrive after the fragment has been detached or removed, when
            // getActivity() may be null. All UI work but closing the dialog is skipped then.
            pd.dismiss();
            // When the fragment is no longer active, the response is dropped and homeList is left
            // unchanged.
            if (isFragmentUIActive()) {
                Log.d(TAG, "Visible");

                if (timeout) {
                    timeout = false;
                    // Ends the pull indicator before the toast. If the load was the first one, the
                    // list stays empty.
                    list.onRefreshComplete();
                    Toast.makeText(getActivity(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        Log.d(TAG, "[" + result + "]");
                        // The response is wrapped in brackets so that a single JSON object parses
                        // as a one-element array. If the request failed and result is null, this
                        // gives "[null]", and getJSONObject then throws JSONException, which
                        // shows the request-failed toast.
                        JSONArray jArray = new JSONArray("[" + result + "]");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            Log.d(TAG + " Success", jsonObject.getString("success"));
                            Log.d(TAG + " Data", jsonObject.getString("data"));
                            // "data" is read as text and parsed again as an array. A missing or
                            // non-array "data" throws JSONException and leads to the
                            // request-failed toast.
                            JSONArray jsonArray1 = new JSONArray(jsonObject.getString("data"));
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                // Every field is read with getString, so an item lacking any one
                                // of these keys throws. Items appended before it stay in homeList,
                                // and the rest of the page is skipped.
                                JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("post_id", jsonObject1.getString("post_id"));
                                map.put("product_id", jsonObject1.getString("product_id"));
                                map.put("category_name", jsonObject1.getString("category_name"));
                                map.put("title", jsonObject1.getString("title"));
                                map.put("description", jsonObject1.getString("description"));
                                map.put("address", jsonObject1.getString("address"));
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
                                map.put("cover_photo", jsonObject1.getString("cover_photo"));
                                map.put("isFavorite", jsonObject1.getString("isFavorite"));
                                map.put("road_length",jsonObject1.getString("road_length"));
                                map.put("faceto",jsonObject1.getString("faceto"));
                                map.put("nearby",jsonObject1.getString("nearby"));
                                map.put("lease_until",jsonObject1.getString("lease_until"));
                                map.put("owner_mobile2",jsonObject1.getString("owner_mobile2"));
                                map.put("built_in", jsonObject1.getString("built_in"));
                                map.put("living", jsonObject1.getString("living"));
                                map.put("house_type", jsonObject1.getString("house_type"));
                                // Appended at the end, so homeList.size() stays equal to the
                                // offset of the next page.
                                homeList.add(map);
                                if (jsonObject.getString("success").equals("true")) {
                                }
                            }
                            // The adapter is created once per view, on homeList itself. Later pages
                            // only append to that same list and call notifyDataSetChanged. The empty
                            // view and its text are set up only on this first pass.
                            if (homeListAdapter == null) {
                                Log.d(TAG, "New Adapter");
                                // Receives homeList itself, not a copy, so later appends only need
                                // notifyDataSetChanged.
                                homeListAdapter = new AllListAdapter(getActivity(), homeList);
                                list.setAdapter(homeListAdapter);
                                list.setEmptyView(rootView.findViewById(R.id.emptyElement));
                                emptyElement.setText("NO BOOKMARK AVAILABLE.");
                            } else {
                                Log.d(TAG, "Old Adapter");
                                homeListAdapter.notifyDataSetChanged();
                            }
                            // Runs for the first load and for pulls, and stops any active pull
                            // indicator.
                            list.onRefreshComplete();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Refreshes the rows in case some items of the page were appended before
                        // the failure, then ends the pull and reports the failure.
                        if (homeListAdapter != null) {
                            homeListAdapter.notifyDataSetChanged();
                        }
                        list.onRefreshComplete();
                        Toast.makeText(getActivity(), R.string.toast_request_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // Nothing else is done here. The dialog has already been dismissed above.
                Log.d(TAG, "Visible Not");
            }
        }


    }
}
