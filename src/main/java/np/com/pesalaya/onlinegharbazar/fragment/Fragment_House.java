/*
 * Shows house listings from a remote API in a pull-to-refresh list and opens a detail screen for a
 * tapped row. onCreateView resets the list state and, when a connection is reported, starts a
 * HouseOnSales task. The task's background step fetches the response body as text. Its main-thread
 * step parses that text into one string map per listing, appends the maps to homeList, and
 * attaches or refreshes the AllListAdapter. The click handler looks up the tapped row in the same
 * homeList by its list position. Results that arrive after the fragment has left its activity are
 * dropped without touching any view.
 */
package np.com.pesalaya.onlinegharbazar.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import np.com.pesalaya.onlinegharbazar.activity.DetailActivity;
import np.com.pesalaya.onlinegharbazar.adapter.AllListAdapter;
import np.com.pesalaya.onlinegharbazar.util.InternetConnectionDetector;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_House extends Fragment {

    private static final String TAG = Fragment_House.class.getSimpleName();
    View rootView;
    PullToRefreshListView list;
    InternetConnectionDetector cd;
    AllListAdapter houseOnSalesAdapter;
    HouseOnSales houseonsales;
    private String photo1, photo2, photo3, photo4, photo5;
    private String feedid;
    /**
     * Holds one map per listing, in the order the responses were parsed, keyed by the API field
     * names copied in onPostExecute. It is appended to on the main thread and read by row in the
     * click handler.
     */
    private LinkedList<HashMap<String, String>> homeList = new LinkedList<>();
    /**
     * Sent as pageLimit in the request URL. onCreateView sets it from homeList.size() right after
     * clearing the list, so the first request asks with pageLimit=0.
     */
    int page = 0;
    private String RESPONSE_ID = "id";
    private String RESPONSE_PHOTO1 = "photo1";
    private String RESPONSE_PHOTO2 = "photo2";
    private String RESPONSE_PHOTO3 = "photo3";
    private String RESPONSE_PHOTO4 = "photo4";
    private String RESPONSE_PHOTO5 = "photo5";

    /**
     * onPostExecute reads this to choose the timeout toast over parsing. While it is false, a
     * failed fetch reaches the parser as a null result.
     */
    boolean timeout = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_all_list, container, false);
        list = (PullToRefreshListView) rootView.findViewById(R.id.list_all);
        // The pull gesture is offered only at the bottom end of the list.
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        // Checked once per view creation. With no connection only a toast is shown, and the list
        // has no adapter until a later view creation loads data.
        cd = new InternetConnectionDetector(getActivity());
        // A view built again for this instance starts over, so its new list gets an adapter and
        // no row is loaded twice.
        homeList.clear();
        houseOnSalesAdapter = null;
        if (cd.isConnectingToInternet()) {
            page = homeList.size();
            houseonsales = new HouseOnSales();
            // execute() runs doInBackground off the main thread and then onPostExecute on it, so
            // every homeList change and view update happens on the main thread.
            houseonsales.execute();
        } else {
            Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
        }

        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are shifted by one because of the pull-to-refresh header
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                // Example: with the header at position 0, tapping the first listing gives position
                // 1 and reads homeList.get(0). Several extra names differ from the map keys, such
                // as owner_name sent as name and facility_name sent as faclities, so a reader of
                // this intent must use the extra names.
                intent.putExtra("post_id", homeList.get(position - 1).get("post_id"));
                intent.putExtra("title", homeList.get(position - 1).get("title"));
                intent.putExtra("name", homeList.get(position - 1).get("owner_name"));
                intent.putExtra("description", homeList.get(position - 1).get("description"));
                intent.putExtra("address", homeList.get(position - 1).get("address"));
                intent.putExtra("useremail", homeList.get(position - 1).get("owner_email"));
                intent.putExtra("usermobile", homeList.get(position - 1).get("owner_mobile"));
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
                getActivity().startActivity(intent);
            }
        });
        return rootView;
    }

    public boolean isFragmentUIActive() {
        // True only while the fragment is added and neither detached nor being removed.
        // onPostExecute checks it because the task can finish after the fragment has left, when
        // getActivity() may return null.
        return isAdded() && !isDetached() && !isRemoving();
    }

    /**
     * Loads one page of listings from a fixed URL, where only pageLimit varies, taken from page
     * when doInBackground runs. An AsyncTask instance can run only once, so onCreateView creates a
     * new one each time.
     */
    private class HouseOnSales extends AsyncTask<Context, Void, String> {

        @Override
        protected String doInBackground(Context... url) {
            String ret = null;
            // A new client is made per request, with the library's default connection and timeout
            // settings.
            HttpClient client = new DefaultHttpClient();

            Log.d(TAG, "Url: https://www.house-listings.example/api/v1.0/");
            HttpGet request = new HttpGet("https://www.house-listings.example/api/v1.0/post/allPostList?category_id=2&pageLimit=" + page);
            try {
                HttpResponse response = client.execute(request);
                InputStream inputStream = response.getEntity().getContent();
                if (inputStream != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String result = "";
                    String line;
                    // readLine drops line breaks, so a multi-line body is joined into one string.
                    // JSON does not need those breaks to parse.
                    while ((line = bufferedReader.readLine()) != null)
                        result += line;
                    inputStream.close();
                    // ret stays null if the entity gives no stream or any caught exception is
                    // thrown, and that null is what onPostExecute receives.
                    ret = result;
                }
                Log.d(TAG, "Response: " + ret);
            } catch (SocketTimeoutException e) {
                Log.d(TAG, "Socket Error");
            } catch (ConnectTimeoutException e) {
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
            // When the fragment is inactive, the method returns before the adapter step, so no
            // view is touched.
            if (isFragmentUIActive()) {
                Log.d(TAG, "Visible");

                if (timeout) {
                    Toast.makeText(getActivity(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject jsonObject;
                    JSONArray jsonArray;
                    String success;
                    try {
                        Log.d("result", "[" + result + "]");
                        // The body is wrapped in brackets so that a single top-level object parses
                        // as a one-element array. A null result becomes the text [null]; its
                        // element is JSON null, so getJSONObject(0) throws and the request-failed
                        // toast is shown.
                        JSONArray jArray = new JSONArray("[" + result + "]");

                        for (int i = 0; i < jArray.length(); i++) {

                            //Top name
                            jsonObject = jArray.getJSONObject(i);

                            //Success
                            success = jsonObject.getString("success");
                            Log.d("success", success);

                            //Array data
                            Log.d("data", jsonObject.getString("data"));
                            // The data field is read as text and parsed again, so it must hold a
                            // JSON array.
                            jsonArray = new JSONArray(jsonObject.getString("data"));


                            for (int j = 0; j < jsonArray.length(); j++) {

                                //Array Top name
                                JSONObject jsonObject2 = jsonArray.getJSONObject(j);

                                // Every field is read with getString, which throws JSONException
                                // when a key is missing. One incomplete listing therefore ends the
                                // loop, and the listings appended before it stay in homeList.
                                HashMap<String, String> map = new HashMap<>();
                                map.put("post_id", jsonObject2.getString("post_id"));
                                map.put("title", jsonObject2.getString("title"));
                                map.put("description", jsonObject2.getString("description"));
                                map.put("photo1", jsonObject2.getString("photo1"));
                                map.put("photo2", jsonObject2.getString("photo2"));
                                map.put("photo3", jsonObject2.getString("photo3"));
                                map.put("photo4", jsonObject2.getString("photo4"));
                                map.put("photo5", jsonObject2.getString("photo5"));
                                map.put("photo6", jsonObject2.getString("photo6"));
                                map.put("price", jsonObject2.getString("price"));
                                map.put("address", jsonObject2.getString("address"));
                                map.put("area", jsonObject2.getString("area"));
                                map.put("mud_type", jsonObject2.getString("mud_type"));
                                map.put("bed", jsonObject2.getString("bed"));
                                map.put("bath", jsonObject2.getString("bath"));
                                map.put("latitude", jsonObject2.getString("latitude"));
                                map.put("area", jsonObject2.getString("area"));
                                map.put("price", jsonObject2.getString("price"));

                                //Map owner
                                map.put("owner_name", jsonObject2.getString("owner_name"));

                                //Map owner
                                map.put("owner_name", jsonObject2.getString("owner_name"));
                                map.put("owner_email", jsonObject2.getString("owner_email"));
                                map.put("owner_mobile", jsonObject2.getString("owner_mobile"));

                                //Facility Name
                                map.put("facility_name", jsonObject2.getString("facility_name"));

                                //Kitchen
                                map.put("kitchen", jsonObject2.getString("kitchen"));

                                //Price
                                map.put("price", jsonObject2.getString("price"));
                                map.put("road_length", jsonObject2.getString("road_length"));

                                homeList.add(map);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The same toast covers a malformed body, a null body and a missing field.
                        Toast.makeText(getActivity(), R.string.toast_request_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Log.d(TAG, "Visible Not");
                return;
            }

            // Runs only while the fragment is active. The adapter is created and attached once,
            // and later loads only notify it.
            if (houseOnSalesAdapter == null) {
                Log.d(TAG, "New Adapter");
                houseOnSalesAdapter = new AllListAdapter(getActivity(), homeList);
                list.setAdapter(houseOnSalesAdapter);
            } else {
                Log.d(TAG, "Old Adapter");
                // Asks the list to redraw from its adapter after new rows were appended.
                houseOnSalesAdapter.notifyDataSetChanged();
            }
            // Ends the pull indicator, including after failed loads.
            list.onRefreshComplete();
        }
    }
}
