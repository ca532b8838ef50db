/*
 * Lists posts fetched from a listing API (category_id=2) in a pull-to-refresh list that loads more
 * rows when pulled from its end, and opens a detail screen for a tapped row. onCreateView resets
 * homeList and the page offset, then starts a LandOnSales task if a connection is detected; each
 * later pull sets page to the number of rows held and starts a new task. The task fetches JSON off
 * the main thread, and its onPostExecute appends parsed rows to homeList and rebinds the list. The
 * click listener reads the same homeList to fill the detail intent, so all three share that list.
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

public class Fragment_Land extends Fragment {
    View rootView;
    PullToRefreshListView list;
    InternetConnectionDetector cd;
    AllListAdapter landonsales_adpter;
    LandOnSales onsales;
    public String photo;
    /**
     * Rows in the order received. The task appends to it, the refresh listener reads its size as
     * the next offset, and the click listener reads entries by position, so all three depend on
     * the same contents.
     */
    private LinkedList<HashMap<String, String>> homeList = new LinkedList<>();
    private static final String TAG = Fragment_Land.class.getSimpleName();
    /**
     * Offset sent as pageLimit. The background task reads it when it builds the URL, so it must be
     * set before execute is called.
     */
    int page = 0;
    /**
     * While this is true, onPostExecute shows a timeout toast instead of parsing. The refresh
     * listener clears it before each new request.
     */
    boolean timeout = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.fragment_all_list, container, false);
        list = (PullToRefreshListView) rootView
                .findViewById(R.id.list_all);
        // Refresh is triggered only by pulling past the end of the list, which the listener below
        // treats as a request for the next page.
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        cd = new InternetConnectionDetector(getActivity());
        // A view built again for this instance starts over, so no row is loaded twice.
        homeList.clear();
        page = 0;
        // With no connection, no task starts and the list stays empty until a later pull finds a
        // connection.
        if (cd.isConnectingToInternet()) {
            onsales = new LandOnSales();
            onsales.execute();
        }else {
            Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
        }
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "Pull up to refresh");
                cd = new InternetConnectionDetector(getActivity());
                if(cd.isConnectingToInternet()){
                    timeout = false;
                    // The next request starts after the rows already held: with 10 rows loaded,
                    // the URL carries pageLimit=10.
                    page = homeList.size();
                    onsales = new LandOnSales();
                    onsales.execute();
                } else {
                    // No task will run to end this pull, so the indicator must be released here or
                    // it stays in its refreshing state.
                    list.onRefreshComplete();
                    Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions reported here run one ahead of homeList, so each lookup subtracts one:
                // a tap reported at position 1 reads entry 0.
                Intent i = new Intent(getActivity(), DetailActivity.class);
                // sending data to new activity
                i.putExtra("post_id", homeList.get(position - 1).get("post_id"));
                i.putExtra("title", homeList.get(position - 1).get("title"));
                i.putExtra("post_id", homeList.get(position - 1).get("post_id"));
                i.putExtra("title", homeList.get(position - 1).get("title"));
                i.putExtra("name", homeList.get(position - 1).get("owner_name"));
                i.putExtra("description", homeList.get(position - 1).get("description"));
                i.putExtra("address", homeList.get(position - 1).get("address"));
                i.putExtra("useremail", homeList.get(position - 1).get("owner_email"));
                i.putExtra("usermobile", homeList.get(position - 1).get("owner_mobile"));
                i.putExtra("number_bed", homeList.get(position - 1).get("bed"));
                i.putExtra("number_bath", homeList.get(position - 1).get("bath"));
                i.putExtra("number_kitchen", homeList.get(position - 1).get("kitchen"));
                i.putExtra("faclities", homeList.get(position - 1).get("facility_name"));
                i.putExtra("area", homeList.get(position - 1).get("area"));
                i.putExtra("price", homeList.get(position - 1).get("price"));
                i.putExtra("photo1", homeList.get(position - 1).get("photo1"));
                i.putExtra("photo2", homeList.get(position - 1).get("photo2"));
                i.putExtra("photo3", homeList.get(position - 1).get("photo3"));
                i.putExtra("photo4", homeList.get(position - 1).get("photo4"));
                i.putExtra("photo5", homeList.get(position - 1).get("photo5"));
                // launching new activity
                getActivity().startActivity(i);
            }
        });
        return rootView;
    }


    /**
     * True only while the fragment is added to its activity and not detached or being removed. The
     * task checks it before touching views, Toast or getActivity(), since a request can finish
     * after the fragment has gone.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    /**
     * Runs one GET for the current page offset. Its Context parameters are never read, and execute
     * is called with none.
     */
    private class LandOnSales extends AsyncTask<Context, Void, String> {

        protected String doInBackground(Context... url) {
            String ret = null;
            InputStream inputStream;
            HttpClient client = new DefaultHttpClient();
            // page is read here on the background thread, so the URL uses whatever value the UI
            // thread set before execute.
            HttpGet request = new HttpGet("http://www.listings-portal.example/api/v1.0/post/postList?category_id=2&pageLimit=" + page);
            Log.d(TAG, "Url: http://www.listings-portal.example/api/v1.0/post/postList?category_id=2&pageLimit=" + page);
            try {
                HttpResponse response = client.execute(request);
                inputStream = response.getEntity().getContent();
                if (inputStream != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    String result = "";
                    // Lines are joined with no separator, so the body's line breaks are dropped;
                    // JSON parsing does not need them.
                    while ((line = bufferedReader.readLine()) != null)
                        result += line;

                    inputStream.close();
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

            // ret stays null when the entity has no content stream or any caught exception occurs,
            // which onPostExecute then handles as a parse failure.
            return ret;
        }

        protected void onPostExecute(String result) {
            if (isFragmentUIActive()) {
                Log.d(TAG, "Visible");
                if(timeout) {
                    Toast.makeText(getActivity(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        Log.d("result", "[" + result + "]");
                        // The body is wrapped in brackets so a single top-level object parses as a
                        // one-element array. A null result gives "[null]", whose element 0 is not
                        // an object, so getJSONObject throws and the catch below ends the pull and
                        // shows the request-failed toast.
                        JSONArray jArray = new JSONArray("[" + result + "]");

                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject jObject = jArray.getJSONObject(i);
                            Log.d("success", jObject.getString("success"));
                            Log.d("data", jObject.getString("data"));
                            // data is itself a JSON array, parsed from its string form; each of
                            // its entries becomes one row.
                            JSONArray jArray1 = new JSONArray(jObject.getString("data"));
                            for (int j = 0; j < jArray1.length(); j++) {
                                JSONObject jObject1 = jArray1.getJSONObject(j);
                                HashMap<String, String> map = new HashMap<>();
                                // getString throws when a key is absent, which abandons the rest
                                // of the response, while rows added before that stay in homeList.
                                // Keys written twice just keep the later, identical value.
                                map.put("post_id", jObject1.getString("post_id"));
                                map.put("title", jObject1.getString("title"));
                                map.put("description", jObject1.getString("description"));
                                map.put("photo1", jObject1.getString("photo1"));
                                map.put("photo2", jObject1.getString("photo2"));
                                map.put("photo3", jObject1.getString("photo3"));
                                map.put("photo4", jObject1.getString("photo4"));
                                map.put("photo5", jObject1.getString("photo5"));
                                map.put("photo6", jObject1.getString("photo6"));
                                map.put("price", jObject1.getString("price"));
                                map.put("address", jObject1.getString("address"));
                                map.put("area", jObject1.getString("area"));
                                map.put("mud_type", jObject1.getString("mud_type"));
                                map.put("bed", jObject1.getString("bed"));
                                map.put("bath", jObject1.getString("bath"));
                                map.put("latitude", jObject1.getString("latitude"));
                                map.put("area", jObject1.getString("area"));
                                map.put("price", jObject1.getString("price"));
                                map.put("owner_name", jObject1.getString("owner_name"));
                                map.put("owner_name", jObject1.getString("owner_name"));
                                map.put("owner_email", jObject1.getString("owner_email"));
                                map.put("owner_mobile", jObject1.getString("owner_mobile"));
                                map.put("facility_name", jObject1.getString("facility_name"));
                                map.put("kitchen", jObject1.getString("kitchen"));
                                map.put("price", jObject1.getString("price"));
                                map.put("road_length", jObject1.getString("road_length"));
                                homeList.add(map);
                                // The adapter is rebuilt over the same homeList after each row, so
                                // the list shows earlier pages together with the new rows.
                                landonsales_adpter = new AllListAdapter(getActivity(), homeList);
                                list.setAdapter(landonsales_adpter);
                                landonsales_adpter.notifyDataSetChanged();
                            }
                            // Ends the pull indicator once this object's rows are in; on a parse
                            // error the catch ends it instead.
                            list.onRefreshComplete();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        list.onRefreshComplete();
                        Toast.makeText(getActivity(), R.string.toast_request_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // Nothing is parsed while the fragment is inactive, so this response's rows are
                // dropped, and a later pull asks for the same offset again because homeList did
                // not grow.
                Log.d(TAG, "Visible Not");
            }
        }
    }


}
