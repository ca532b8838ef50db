/*
 * Loads one page of property listings from a search endpoint as soon as its view is created, fills
 * a pull-to-refresh list, and opens a detail screen when a row is tapped. onCreateView resets the
 * list, the adapter and the page, shows the progress dialog and starts SearchtPostList. The task
 * reads the reply text on a background thread, and onPostExecute turns each listing into a string
 * map added to homeList. The adapter is built on the first reply and notified after that. It
 * shares homeList with the click handler, which indexes it by row position. The timeout flag
 * carries a timeout from doInBackground to onPostExecute.
 */
package np.com.pesalaya.onlinegharbazar.activity;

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
import android.widget.ImageButton;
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
import np.com.pesalaya.onlinegharbazar.adapter.AllListAdapter;
import np.com.pesalaya.onlinegharbazar.fragment.LandOnSales_LandFragment;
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

public class SearchLand extends Fragment {

    private static final String TAG = LandOnSales_LandFragment.class.getSimpleName();
    /**
     * Holds one map per listing, keyed by the server's field names with every value kept as a
     * string. The adapter displays this same list object and the click handler reads it, so rows
     * must only be added here.
     */
    private LinkedList<HashMap<String, String>> homeList = new LinkedList<HashMap<String, String>>();
    PullToRefreshListView list;
    AllListAdapter homeListAdapter;
    TransparentProgressDialog pd;
    /**
     * Appended to the query as pageLimit; it is reset to 0 each time the view is created.
     */
    int page = 0;
    View rootView;
    InternetConnectionDetector cd;
    ImageButton img_search;
    String edt_address;
    boolean timeout = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_all_list, container, false);
        list = (PullToRefreshListView) rootView.findViewById(R.id.list_all);
        // Pulling is allowed only from the bottom of the list.
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pd = new TransparentProgressDialog(getActivity(), R.drawable.ic_launcher);
        cd = new InternetConnectionDetector(getActivity());
        if (cd.isConnectingToInternet()) {
            // A recreated view starts from an empty list so rows are not duplicated. The adapter
            // is nulled so onPostExecute binds a new one to the freshly inflated list view instead
            // of notifying the one bound to the old view.
            homeList.clear();
            homeListAdapter = null;
            page = 0;
            // Dismissed in onPostExecute, even when the fragment is no longer attached.
            pd.show();
            new SearchtPostList().execute();
        } else {
            Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                cd = new InternetConnectionDetector(getActivity());
                if (cd.isConnectingToInternet()) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    // Row positions are shifted by one: list position i reads homeList index i -
                    // 1, so position 1 opens the first listing. Several extra names differ from
                    // the map keys, e.g. "name" carries owner_name and "faclities" carries
                    // facility_name.
                    intent.putExtra("post_id", homeList.get(i - 1).get("post_id"));
                    intent.putExtra("title", homeList.get(i - 1).get("title"));
                    intent.putExtra("name", homeList.get(i - 1).get("owner_name"));
                    intent.putExtra("description", homeList.get(i - 1).get("description"));
                    intent.putExtra("address", homeList.get(i - 1).get("address"));
                    intent.putExtra("useremail", homeList.get(i - 1).get("owner_email"));
                    intent.putExtra("usermobile", homeList.get(i - 1).get("owner_mobile"));
                    intent.putExtra("usermobile2", homeList.get(i - 1).get("owner_mobile2"));
                    intent.putExtra("number_bed", homeList.get(i - 1).get("bed"));
                    intent.putExtra("number_bath", homeList.get(i - 1).get("bath"));
                    intent.putExtra("number_kitchen", homeList.get(i - 1).get("kitchen"));
                    intent.putExtra("faclities", homeList.get(i - 1).get("facility_name"));
                    intent.putExtra("area", homeList.get(i - 1).get("area"));
                    intent.putExtra("price", homeList.get(i - 1).get("price"));
                    intent.putExtra("photo1", homeList.get(i - 1).get("photo1"));
                    intent.putExtra("photo2", homeList.get(i - 1).get("photo2"));
                    intent.putExtra("photo3", homeList.get(i - 1).get("photo3"));
                    intent.putExtra("photo4", homeList.get(i - 1).get("photo4"));
                    intent.putExtra("photo5", homeList.get(i - 1).get("photo5"));
                    intent.putExtra("latitude", homeList.get(i - 1).get("latitude"));
                    intent.putExtra("longitude", homeList.get(i - 1).get("longitude"));

                    getActivity().startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }

    /**
     * Fetches the search reply as one string, or null on any failure, and parses it on the main
     * thread into homeList.
     */
    private class SearchtPostList extends AsyncTask<Context, Void, String> {

        @Override
        protected String doInBackground(Context... contexts) {
            HttpClient client = new DefaultHttpClient();
            String ret;
            Log.d(TAG, "Url: " + "http://www.listings.example/api/v1.0/search/searchPost?category_id=2&pageLimit=" + page);
            // The page number goes in as pageLimit, and the category id is fixed in the query.
            HttpGet request = new HttpGet("http://www.listings.example/api/v1.0/search/searchPost?category_id=1&pageLimit=" + page);
            InputStream inputStream;
            try {
                HttpResponse response = client.execute(request);
                inputStream = response.getEntity().getContent();
                // When the entity has no content stream, ret becomes null, and parsing then fails
                // in onPostExecute.
                if (inputStream != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    ret = "";
                    // readLine strips the line breaks, so the lines are joined with no separator;
                    // a JSON reply stays valid because newlines are only whitespace there.
                    while ((line = bufferedReader.readLine()) != null)
                        ret += line;

                    inputStream.close();
                } else {
                    ret = null;
                }

                Log.d(TAG, "Response: " + ret);
            } catch (SocketTimeoutException e) {
                // Flags the timeout so onPostExecute shows the timeout toast instead of parsing a
                // null reply.
                timeout = true;
                ret = null;
                Log.d(TAG, "Socket Error");
            } catch (ConnectTimeoutException e) {
                timeout = true;
                ret = null;
                Log.d(TAG, "Timeout Error");
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                ret = null;
            } catch (IOException e) {
                e.printStackTrace();
                ret = null;
            }
            return ret;

        }

        @Override
        protected void onPostExecute(String result) {


            // Dismissed before the attachment check, so the dialog closes even if the fragment is
            // gone.
            pd.dismiss();
            // getActivity may be null once the fragment is detached or removed, so a reply that
            // arrives then is only logged and dropped.
            if (isFragmentUIActive()) {

                Log.d(TAG, "Visible");
                if (timeout) {
                    timeout = false;
                    Toast.makeText(getActivity(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        Log.d(TAG, "[" + result + "]");
                        // The same bracket wrapping turns the single reply object into a
                        // one-element array. A null result becomes "[null]", and getJSONObject
                        // throws; here that is only printed, with no toast.
                        JSONArray jArray = new JSONArray("[" + result + "]");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            Log.d(TAG + " Success", jsonObject.getString("success"));
                            Log.d(TAG + " Data", jsonObject.getString("data"));
                            // data is read as text and parsed again as an array, which works
                            // because getString returns an array's JSON text; a data array of
                            // three listings adds three maps.
                            JSONArray dataJsonArray = new JSONArray(jsonObject.getString("data"));

                            for (int j = 0; j < dataJsonArray.length(); j++) {
                                JSONObject dataJsonObject = dataJsonArray.getJSONObject(j);
                                // Any missing key throws JSONException and stops this reply. Rows
                                // added before the failing one stay in homeList, but the adapter
                                // is not created or notified for this reply.
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("post_id", dataJsonObject.getString("post_id"));
                                map.put("product_id", dataJsonObject.getString("product_id"));
                                map.put("category_name", dataJsonObject.getString("category_name"));
                                map.put("title", dataJsonObject.getString("title"));
                                map.put("description", dataJsonObject.getString("description"));
                                map.put("address", dataJsonObject.getString("address"));
                                map.put("photo1", dataJsonObject.getString("photo1"));
                                map.put("photo2", dataJsonObject.getString("photo2"));
                                map.put("photo3", dataJsonObject.getString("photo3"));
                                map.put("photo4", dataJsonObject.getString("photo4"));
                                map.put("photo5", dataJsonObject.getString("photo5"));
                                map.put("photo6", dataJsonObject.getString("photo6"));
                                map.put("price", dataJsonObject.getString("price"));
                                map.put("price_word", dataJsonObject.getString("price_word"));
                                map.put("area", dataJsonObject.getString("area"));
                                map.put("mud_type", dataJsonObject.getString("mud_type"));
                                map.put("bed", dataJsonObject.getString("bed"));
                                map.put("bath", dataJsonObject.getString("bath"));
                                map.put("kitchen", dataJsonObject.getString("kitchen"));
                                map.put("road_length", dataJsonObject.getString("road_length"));
                                map.put("latitude", dataJsonObject.getString("latitude"));
                                map.put("longitude", dataJsonObject.getString("longitude"));
                                map.put("status", dataJsonObject.getString("status"));
                                map.put("owner_name", dataJsonObject.getString("owner_name"));
                                map.put("owner_mobile", dataJsonObject.getString("owner_mobile"));
                                map.put("owner_mobile2", dataJsonObject.getString("owner_mobile2"));
                                map.put("owner_email", dataJsonObject.getString("owner_email"));
                                map.put("owner_account", dataJsonObject.getString("owner_account"));
                                map.put("approve_status", dataJsonObject.getString("approve_status"));
                                map.put("total_viewers", dataJsonObject.getString("total_viewers"));
                                map.put("submit_date", dataJsonObject.getString("submit_date"));
                                map.put("property_facility", dataJsonObject.getString("property_facility"));
                                map.put("facility_id", dataJsonObject.getString("facility_id"));
                                map.put("facility_name", dataJsonObject.getString("facility_name"));
                                homeList.add(map);
                            }

                            // The first reply creates the adapter over homeList; later replies
                            // only notify it, since it already holds the same list.
                            if (homeListAdapter == null) {
                                Log.d(TAG, "New Adapter");
                                homeListAdapter = new AllListAdapter(getActivity(), homeList);
                                list.setAdapter(homeListAdapter);
                            } else {
                                Log.d(TAG, "Old Adapter");
                                homeListAdapter.notifyDataSetChanged();
                            }
                            // Resets the pull-to-refresh indicator once the rows are shown.
                            list.onRefreshComplete();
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

    /**
     * True only while the fragment is added, not detached and not being removed, which is when
     * getActivity can be used for toasts and the adapter.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
