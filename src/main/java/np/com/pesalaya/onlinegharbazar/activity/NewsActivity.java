/*
 * Fetches one news item by id on a background thread and fills the screen with its title, source,
 * date, view count, description and photo. onCreate reads the id from the launching intent and
 * starts NewsView only when InternetConnectionDetector reports a connection; otherwise it shows a
 * toast and no request is made. NewsView's doInBackground returns the raw response text and may
 * set the shared timeout flag. onPostExecute, on the UI thread, reads that flag first and then
 * parses the text.
 */
package np.com.pesalaya.onlinegharbazar.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.util.InternetConnectionDetector;
import np.com.pesalaya.onlinegharbazar.util.RobotoTextView;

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
 * One news item. It is started with the item's id in the extra "post_id" and fetches the item
 * from news/newsView.
 */
public class NewsActivity extends AppCompatActivity {

    private static final String TAG = NewsActivity.class.getSimpleName();
    InternetConnectionDetector cd;
    AQuery aq;
    Toolbar toolbar;
    RobotoTextView txt_news_title, txt_source, txt_date, txt_viewers, txt_description;
    ImageView news_image;
    String news_id;
    /**
     * Set only by NewsView's timeout catch blocks and read in onPostExecute to choose the timeout
     * toast over parsing.
     */
    boolean timeout = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("News");
        aq = new AQuery(this);

        txt_news_title = (RobotoTextView) findViewById(R.id.txt_new_title);
        txt_source = (RobotoTextView) findViewById(R.id.news_source);
        txt_date = (RobotoTextView) findViewById(R.id.news_time);
        txt_viewers = (RobotoTextView) findViewById(R.id.news_viewer);
        txt_description = (RobotoTextView) findViewById(R.id.txt_description);
        news_image = (ImageView) findViewById(R.id.new_image);

        // With no extras, news_id stays null, and string concatenation then sends the literal text
        // "null" as the id.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            news_id = extras.getString("post_id");
        }

        cd = new InternetConnectionDetector(getApplicationContext());
        // The task runs only when a connection is reported; without one, the views keep their
        // layout defaults.
        if (cd.isConnectingToInternet()) {
            new NewsView().execute();
        } else {
            Toast.makeText(getApplicationContext(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back button and returns to the previous
                // screen.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class NewsView extends AsyncTask<Context, Void, String> {

        @Override
        protected String doInBackground(Context... params) {
            // Stays null when the request throws or the entity has no content stream;
            // onPostExecute then takes the JSON failure path.
            String ret = null;
            HttpClient client = new DefaultHttpClient();
            Log.d(TAG, "Url: http://www.listings.example/api/v1.0/news/newsView?news_id=" + news_id);
            HttpGet request = new HttpGet("http://www.listings.example/api/v1.0/news/newsView?news_id=" + news_id);
            try {
                HttpResponse response = client.execute(request);
                InputStream inputStream = response.getEntity().getContent();
                if (inputStream != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    String result = "";
                    // readLine drops line breaks, so the lines are joined without separators; the
                    // JSON parser does not need them.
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
            // A timeout shows only the timeout toast and skips parsing, because the result is null
            // in that case.
            if (timeout) {
                Toast.makeText(getApplicationContext(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // Wrapping in brackets and taking element 0 parses one top-level object. A
                    // null result becomes "[null]", and getJSONObject(0) then throws, which gives
                    // the request-failed toast.
                    JSONObject jsonObject = new JSONArray("[" + result + "]").getJSONObject(0);
                    // getString returns a boolean true as "true", so both a boolean and a string
                    // success value pass this test.
                    if (!jsonObject.getString("success").equals("true")) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only the first entry of the data array is shown.
                    JSONObject news = jsonObject.getJSONArray("data").getJSONObject(0);
                    txt_news_title.setText(news.getString("title"));
                    txt_source.setText(news.getString("source"));
                    txt_date.setText(news.getString("submit_date"));
                    txt_viewers.setText(news.getString("viewers"));
                    txt_description.setText(news.getString("description"));
                    // AQuery loads the photo asynchronously into the ImageView, with memory and
                    // file caching both on.
                    aq.id(news_image).image(news.getString("photo"), true, true);
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), R.string.toast_request_failed, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }
}
