/*
 * Shows the signed-in user's classified submissions as a pull-to-refresh list that loads more
 * entries when pulled from the bottom. onCreateView reads the user id from the "Profile"
 * preferences, resets the list and starts the SubmitClassified task when a connection is
 * available. The task fetches one page over HTTP in the background. Its onPostExecute parses the
 * JSON and appends rows to homeList, which ClassifiedListAdapter displays. The page offset, the
 * timeout flag and homeList are fields shared by the fragment, its refresh listener and the task;
 * the task sets timeout on its background thread and clears it on the UI thread.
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
import np.com.pesalaya.onlinegharbazar.util.Constant;
import np.com.pesalaya.onlinegharbazar.util.InternetConnectionDetector;
import np.com.pesalaya.onlinegharbazar.util.RobotoTextView;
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

public class MySubmit_ClassifiedFragment extends Fragment {
    private static final String TAG = ClassifiedListAdapter.class.getSimpleName();
    View rootView;
    PullToRefreshListView list;
    RobotoTextView emptyElement;
    ClassifiedListAdapter homeListAdapter;
    InternetConnectionDetector cd;
    SharedPreferences pref;
    TransparentProgressDialog pd;
    SubmitClassified ll;
    /**
     * This is the offset sent as pageLimit: 0 for the first load, then the number of rows already
     * held.
     */
    int page = 0;
    boolean timeout = false;
    /**
     * Holds every row across pages; the adapter receives this list when it is created, and later
     * pages are appended here and followed by notifyDataSetChanged.
     */
    private LinkedList<HashMap<String, String>> homeList = new LinkedList<>();
    String user_id = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_all_list, container, false);
        list = (PullToRefreshListView) rootView.findViewById(R.id.list_all);
        emptyElement = (RobotoTextView) rootView.findViewById(R.id.emptyElement);

        // PULL_FROM_END puts the refresh gesture at the bottom, so pulling up fetches the next
        // page instead of reloading from the start.
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        pref = getActivity().getSharedPreferences("Profile", Context.MODE_PRIVATE);
        // Falls back to an empty string when no user id is stored; that empty value is then sent
        // as the user_id parameter.
        user_id = pref.getString("user_id", "");

        pd = new TransparentProgressDialog(getActivity(), R.drawable.ic_loading);

        cd = new InternetConnectionDetector(getActivity());
        if (cd.isConnectingToInternet()) {
            // A first load starts from scratch: the list is cleared and the offset reset to 0, and
            // the adapter is dropped so onPostExecute builds a fresh one. The progress dialog
            // stays up until onPostExecute dismisses it.
            homeList.clear();
            homeListAdapter = null;
            page = 0;
            pd.show();
            ll = new SubmitClassified();
            ll.execute();
        } else {
            Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
        }

        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "Pull up to refresh");
                cd = new InternetConnectionDetector(getActivity());
                if (cd.isConnectingToInternet()) {
                    // Clears any leftover timeout from an earlier request, so this result is
                    // parsed instead of being reported as a timeout.
                    timeout = false;
                    // Next page starts after the items already loaded
                    page = homeList.size();
                    // For example, with 10 rows loaded, page becomes 10 and the request asks for
                    // pageLimit=10. The pull indicator stays visible until onPostExecute calls
                    // onRefreshComplete.
                    ll = new SubmitClassified();
                    ll.execute();

                } else {
                    // Without a connection no task runs, so the refresh indicator has to be
                    // stopped here or it would keep spinning.
                    list.onRefreshComplete();
                    Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                cd = new InternetConnectionDetector(getActivity());
                // Tapping a row only checks connectivity and warns when offline; no detail screen
                // is opened from here.
                if (!cd.isConnectingToInternet()) {
                    Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return rootView;
    }

    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    /**
     * Runs one page request: doInBackground returns the raw body, or null on a network error, and
     * flags timeouts; onPostExecute turns the body into rows on the UI thread.
     */
    private class SubmitClassified extends AsyncTask<Context, Void, String> {
        @Override
        protected String doInBackground(Context... url) {
            String strResponse = null;
            HttpClient httpClient = new DefaultHttpClient();
            Log.d(TAG, "Url: https://www.api-host.example/api/v1.0/profile/profileClassified?pageLimit=" + page);
            // The query carries the device token, the stored user id and the current offset, while
            // the logged URL above shows only the offset.
            HttpGet httpGet = new HttpGet("https://www.api-host.example/api/v1.0/profile/profileClassified?device_token=" + Constant.device_token + "&user_id=" + user_id + "&pageLimit=" + page);
            HttpResponse httpResponse;
            try {
                httpResponse = httpClient.execute(httpGet);

                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    strResponse = "";
                    // Lines are joined with no separator, which leaves JSON intact because
                    // newlines between tokens are only whitespace.
                    while ((line = bufferedReader.readLine()) != null) {
                        strResponse += line;
                    }
                    inputStream.close();
                }
                Log.d(TAG, "Response: " + strResponse);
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
            return strResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before the attachment check so it does not stay on screen
            // after the fragment has gone; in that case the result is dropped.
            pd.dismiss();
            if (isFragmentUIActive()) {
                Log.d(TAG, "Visible");
                if (timeout) {
                    // Reset here too, so the next request starts without a stale flag.
                    timeout = false;
                    list.onRefreshComplete();
                    Toast.makeText(getActivity(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        HashMap<String, String> map;
                        Log.d(TAG, "[" + result + "]");
                        // The response is a single object; wrap it so it parses as an array
                        JSONArray jArray = new JSONArray("[" + result + "]");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObject = jArray.getJSONObject(i);

                            Log.d(TAG + " Success", jsonObject.getString("success"));
                            Log.d(TAG + " Data", jsonObject.getString("data"));

                            // "data" is read as text and parsed again as an array; each element
                            // needs all six keys, because getString throws on a missing one.
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));

                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                map = new HashMap<>();
                                map.put("category_name", jsonObject1.getString("category_name"));
                                map.put("description", jsonObject1.getString("description"));
                                map.put("address", jsonObject1.getString("address"));
                                map.put("phone", jsonObject1.getString("phone"));
                                map.put("datetime", jsonObject1.getString("datetime"));
                                map.put("status", jsonObject1.getString("status"));
                                // If a JSONException ends the loop, the rows added before the bad
                                // element stay in homeList, and the catch block notifies the
                                // adapter so they still appear.
                                homeList.add(map);
                            }
                            // The adapter and empty view are set up only on the first successful
                            // response, and later pages just notify. If that first page has no
                            // rows, the list shows the empty view with the "NO SUBMIT." text.
                            if (homeListAdapter == null) {
                                Log.d(TAG, "New Adapter");
                                homeListAdapter = new ClassifiedListAdapter(getActivity(), homeList);
                                list.setAdapter(homeListAdapter);
                                list.setEmptyView(rootView.findViewById(R.id.emptyElement));
                                emptyElement.setText("NO SUBMIT.");
                            } else {
                                Log.d(TAG, "Old Adapter");
                                homeListAdapter.notifyDataSetChanged();
                            }
                            list.onRefreshComplete();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (homeListAdapter != null) {
                            homeListAdapter.notifyDataSetChanged();
                        }
                        // The refresh indicator is stopped on a parse failure as well, so the list
                        // can be pulled again.
                        list.onRefreshComplete();
                        Toast.makeText(getActivity(), R.string.toast_request_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Log.d(TAG, "Visible Not");
            }
        }
    }
}
