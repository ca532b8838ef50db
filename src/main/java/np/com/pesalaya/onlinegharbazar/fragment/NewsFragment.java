/*
 * Shows a paged news list that loads more items when the user pulls up from the bottom, and opens
 * a news item when one is tapped. Creating the view clears the list and starts the first fetch,
 * and each pull starts another fetch at an offset equal to the number of items already held. A
 * background task sends an HTTP GET and returns the raw body. On the UI thread it parses the
 * "data" array, appends one map per item to newsList, and builds or refreshes the adapter that
 * wraps that list. Each task's result reaches the UI only while the fragment is still attached.
 */
package np.com.pesalaya.onlinegharbazar.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import np.com.pesalaya.onlinegharbazar.activity.NewsActivity;
import np.com.pesalaya.onlinegharbazar.adapter.NewsAdapter;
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

public class NewsFragment extends Fragment{

    View rootView;
    PullToRefreshListView list;
    SharedPreferences pref, badgepreferences;
    TransparentProgressDialog pd;
    /**
     * Holds every item loaded so far, across pages, and is the same list object the adapter
     * displays. New pages are appended to it, never inserted.
     */
    private LinkedList<HashMap<String, String>> newsList = new LinkedList<HashMap<String, String>>();
    private static final String TAG = NewsFragment.class.getSimpleName();
    NewsAdapter newsAdapter;
    NewsPostList newspostList;
    /**
     * This is the offset sent as pageLimit. It is 0 for the first fetch and is set to
     * newsList.size() before each pull, so with 20 items loaded the next request asks for
     * pageLimit=20.
     */
    int page = 0;
    /**
     * Set on the background thread when the request times out. It is read and cleared in
     * onPostExecute, and a pull also clears it before starting a new task.
     */
    boolean timeout = false; //Socket timeout

    InternetConnectionDetector cd;
    String ss,push,news_id;
    private static final String PREFERENCES_BADGE = "Notification_badge";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_all_list, container, false);

        list = (PullToRefreshListView) rootView.findViewById(R.id.list_all);
         // Only pulling past the bottom of the list starts a refresh, which here means loading the
         // next page rather than reloading the top.
         list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        pd = new TransparentProgressDialog(getActivity(), R.drawable.ic_loading);
        cd = new InternetConnectionDetector(getActivity());

        Bundle bb1=getActivity().getIntent().getExtras();
        if(bb1!=null){
            ss=bb1.getString("push");
        }

                // newsList is a field, so it outlives a recreated view. It is emptied and the
                // adapter dropped so the new ListView gets a fresh adapter and the paging offset
                // starts again at 0.
                if (cd.isConnectingToInternet()) {
                    newsList.clear();
                    newsAdapter = null;
                    page = 0;
                    newspostList = new NewsPostList();
                    newspostList.execute();
                } else {

                    Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
                }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent t = new Intent(getActivity(), NewsActivity.class);

                    // The pull-to-refresh list's positions include one leading row before the
                    // data, so position p maps to newsList index p - 1. For example, the first
                    // news row arrives as position 1 and reads index 0.
                    t.putExtra("post_id", newsList.get(position - 1).get("id"));
                    getActivity().startActivity(t);

            }
        });
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                timeout = false;
                // Paging uses the count already shown as the next offset. This path checks no
                // connectivity first; a failed request ends in the request-failed toast.
                page = newsList.size();
                newspostList = new NewsPostList();
                newspostList.execute();
            }
        });


        return rootView;
    }

    /**
     * Guards onPostExecute, which can run after the fragment has left its activity, when
     * getActivity() would no longer give a usable context for the toast or adapter.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    /**
     * Runs the HTTP GET off the UI thread and hands back the whole body as one string, or null. It
     * reads page when it runs, so the offset must be set before execute().
     */
    private class NewsPostList extends AsyncTask<Context, Void, String> {
        @Override
        protected String doInBackground(Context... params) {
            // This stays null when the entity has no stream or when any of the caught exceptions
            // occurs.
            String ret = null;
            HttpClient client = new DefaultHttpClient();
            Log.d(TAG, "Url: http://www.listings.example/api/v1.0/news/allNews" +
                    "?pageLimit=" + page);
            HttpGet request = new HttpGet("http://www.listings.example/api/v1.0/news/allNews" +
                    "?pageLimit=" + page);
            try {
                HttpResponse response = client.execute(request);
                InputStream inputStream = response.getEntity().getContent();
                if (inputStream != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    String result = "";
                    // readLine drops line terminators, so a body split over several lines is
                    // joined without newlines. That does not change how the JSON parses.
                    while ((line = bufferedReader.readLine()) != null)
                        result += line;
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
            if (isFragmentUIActive()) {
                Log.d(TAG, "Visible");
                // The flag is cleared here so a later successful fetch is not reported as a
                // timeout.
                if (timeout) {
                    timeout = false;
                    list.onRefreshComplete();
                    Toast.makeText(getActivity(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        Log.d(TAG, "[" + result + "]");
                        // Wrapping the body in brackets lets one top-level object parse as a
                        // one-element array. A null body becomes "[null]"; getJSONObject then
                        // throws into the catch below.
                        JSONArray jArray = new JSONArray("[" + result + "]");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            Log.d(TAG+" Success", jsonObject.getString("success"));
                            Log.d(TAG+" Data", jsonObject.getString("data"));
                            // "data" is read back as a string and parsed again as an array, so the
                            // response must carry a JSON array under that key.
                            JSONArray jsonArray=new JSONArray(jsonObject.getString("data"));
                            for(int j=0;j<jsonArray.length();j++){
                                JSONObject jsonObject1= jsonArray.getJSONObject(j);
                                HashMap<String, String> map = new HashMap<String, String>();
                                // Every key below is required. A missing one throws into the catch
                                // below, which ends the pull and shows the request-failed toast.
                                map.put("id",jsonObject1.getString("id"));
                                map.put("photo",jsonObject1.getString("photo"));
                                map.put("submit_date",jsonObject1.getString("submit_date"));
                                map.put("source",jsonObject1.getString("source"));
                                map.put("title",jsonObject1.getString("title"));
                                map.put("viewers",jsonObject1.getString("viewers"));
                                map.put("status",jsonObject1.getString("status"));

                                newsList.add(map);
                            }

                            // The adapter is built once per view, around newsList itself. Later
                            // pages only append to that list and notify.
                            if (newsAdapter == null) {
                                Log.d(TAG, "New Adapter");
                                newsAdapter = new NewsAdapter(getActivity(), newsList);
                                list.setAdapter(newsAdapter);
                            } else {
                                Log.d(TAG, "Old Adapter");
                                newsAdapter.notifyDataSetChanged();
                            }
                            // Ends the pull spinner once this object's rows are in the adapter.
                            list.onRefreshComplete();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Rows appended before the failing item stay in newsList, and this notify
                        // makes them visible.
                        if (newsAdapter != null) {
                            newsAdapter.notifyDataSetChanged();
                        }
                        list.onRefreshComplete();
                        Toast.makeText(getActivity(), R.string.toast_request_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // The result is dropped without touching newsList or the list view.
                Log.d(TAG, "Visible Not");
            }
        }
    }
}
