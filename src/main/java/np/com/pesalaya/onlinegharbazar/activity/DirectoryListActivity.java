/*
 * Shows a paged list of directory entries for one category and loads more when the user pulls up
 * at the end of the list. Each load runs a background GET with the category id and the number of
 * entries already held, then appends the parsed entries to homeList, which the adapter reads
 * directly. The first successful load creates the adapter; later loads only notify it. Timeouts
 * and parse failures end the pull spinner and leave the loaded entries in place.
 */
package np.com.pesalaya.onlinegharbazar.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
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
import np.com.pesalaya.onlinegharbazar.adapter.DirectoriesListAdapter;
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

public class DirectoryListActivity extends AppCompatActivity {
    private static final String TAG = "DirectoryListActivity";
    InternetConnectionDetector cd;
    Context context;
    DirectoriesListAdapter directory_ListAdapter;
    PullToRefreshListView directory_list;
    String id;
    TransparentProgressDialog pd;
    private Toolbar toolbar;
    boolean timeout = false;
    String title = "Agents";
    /**
     * Grows by one map per entry across all pages and is never cleared. The adapter holds this
     * same list, so appended entries show after notifyDataSetChanged.
     */
    private LinkedList<HashMap<String, String>> homeList = new LinkedList<>();
    /**
     * Default category, replaced by the "category_id" extra when the intent carries extras.
     */
    String directory_id = "1";
    /**
     * Offset sent as pageLimit; 0 for the first load.
     */
    int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_list_directory);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(this.title);
        this.directory_list = (PullToRefreshListView) findViewById(R.id.directory_list);
        // PULL_FROM_END lets only a pull at the bottom fire onRefresh, which is the load-more
        // path.
        this.directory_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            this.directory_id = b.getString("category_id");
        }
        // The first page loads right away with page 0.
        new DirectoryInfo().execute();
        this.directory_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(DirectoryListActivity.TAG, "Pull up to refresh");
                // The number of loaded entries is the offset of the next page
                DirectoryListActivity.this.page = DirectoryListActivity.this.homeList.size();
                // With 10 entries held, for example, the next request sends pageLimit=10.
                new DirectoryInfo().execute();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class DirectoryInfo extends AsyncTask<Context, Void, String> {
        private DirectoryInfo() {
        }

        @Override
        protected String doInBackground(Context... url) {
            DirectoryListActivity.this.timeout = false;
            String ret = null;
            HttpClient client = new DefaultHttpClient();
            Log.d(DirectoryListActivity.TAG, "Url: http://www.listings.example/api/v1.0/directories/directoryInfo?directory_id=" + DirectoryListActivity.this.directory_id + "&pageLimit=" + DirectoryListActivity.this.page);
            HttpGet request = new HttpGet("http://www.listings.example/api/v1.0/directories/directoryInfo?directory_id=" + DirectoryListActivity.this.directory_id + "&pageLimit=" + DirectoryListActivity.this.page);
            try {
                HttpResponse response = client.execute(request);
                InputStream inputStream = response.getEntity().getContent();
                if (inputStream != null) {
                    // InputStreamReader uses the platform default charset. Lines are joined
                    // without their line breaks, which JSON does not need between tokens. If the
                    // entity has no stream, ret stays null.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String result = "";
                    while (true) {
                        String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        result = result + line;
                    }
                    inputStream.close();
                    ret = result;
                }
                Log.d(DirectoryListActivity.TAG, "Response: " + ret);
            } catch (SocketTimeoutException e) {
                DirectoryListActivity.this.timeout = true;
                Log.d(DirectoryListActivity.TAG, "Socket Error");
            } catch (ConnectTimeoutException e) {
                DirectoryListActivity.this.timeout = true;
                Log.d(DirectoryListActivity.TAG, "Timeout Error");
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d(DirectoryListActivity.TAG, "Visible");
            // A timeout ends the pull spinner and leaves the list unchanged.
            if (DirectoryListActivity.this.timeout) {
                DirectoryListActivity.this.directory_list.onRefreshComplete();
                Toast.makeText(DirectoryListActivity.this.getApplicationContext(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    Log.d(DirectoryListActivity.TAG, "[" + result + "]");
                    // A null result becomes "[null]". getJSONObject then throws, the list stays as
                    // it was and the pull ends.
                    JSONArray jArray = new JSONArray("[" + result + "]");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsonObject = jArray.getJSONObject(i);
                        // "data" is read as a string and parsed again, so an array value works
                        // through its text form. Each element becomes one map with eleven string
                        // keys.
                        JSONArray jsonArray1 = new JSONArray(jsonObject.getString("data"));
                        for (int j = 0; j < jsonArray1.length(); j++) {
                            JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                            HashMap<String, String> map = new HashMap<>();
                            // Every key is required. A missing one throws JSONException midway,
                            // the entries added before it stay in homeList, and the catch below
                            // notifies the adapter so they still show.
                            map.put("title", jsonObject1.getString("title"));
                            map.put("email", jsonObject1.getString("email"));
                            map.put("phone", jsonObject1.getString("phone"));
                            map.put("phone2", jsonObject1.getString("phone2"));
                            map.put("mobile", jsonObject1.getString("mobile"));
                            map.put("mobile2", jsonObject1.getString("mobile2"));
                            map.put("fax", jsonObject1.getString("fax"));
                            map.put("website", jsonObject1.getString("website"));
                            map.put("description", jsonObject1.getString("description"));
                            map.put("location", jsonObject1.getString("location"));
                            map.put("photo", jsonObject1.getString("photo"));
                            DirectoryListActivity.this.homeList.add(map);
                        }
                        // An empty data array still creates or refreshes the adapter but adds
                        // nothing, so the next offset stays the same.
                        if (DirectoryListActivity.this.directory_ListAdapter == null) {
                            Log.d(DirectoryListActivity.TAG, "New Adapter");
                            DirectoryListActivity.this.directory_ListAdapter = new DirectoriesListAdapter(DirectoryListActivity.this, DirectoryListActivity.this.homeList);
                            DirectoryListActivity.this.directory_list.setAdapter(DirectoryListActivity.this.directory_ListAdapter);
                        } else {
                            Log.d(DirectoryListActivity.TAG, "Old Adapter");
                            DirectoryListActivity.this.directory_ListAdapter.notifyDataSetChanged();
                        }
                        // Runs once for each top-level object, and the wrapped reply holds one.
                        DirectoryListActivity.this.directory_list.onRefreshComplete();
                    }
                } catch (JSONException e) {
                    if (DirectoryListActivity.this.directory_ListAdapter != null) {
                        DirectoryListActivity.this.directory_ListAdapter.notifyDataSetChanged();
                    }
                    DirectoryListActivity.this.directory_list.onRefreshComplete();
                    e.printStackTrace();
                }
            }
        }
    }
}
