/*
 * Shows one property post. onCreate reads the post id, photos, contact numbers, email and bookmark
 * state from the intent. It starts a background fetch of the post's full record, whose result sets
 * the toolbar title and the main and preview images, and sends a separate request that reports a
 * view of the post. Click handlers share, bookmark or unbookmark the post, open the full-screen
 * image viewer, swap the main image, and dial, text or email the owner. All background tasks share
 * the timeout flag and read the post id that onCreate stores, so that id must be set before any
 * task starts.
 */
package np.com.pesalaya.onlinegharbazar.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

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
import np.com.pesalaya.onlinegharbazar.fragment.FragmentContact;
import np.com.pesalaya.onlinegharbazar.fragment.FragmentOverView;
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

public class DetailActivity extends ActionBarActivity {
    /**
     * Log tag for the messages of this screen and its tasks.
     */
    private static final String TAG = DetailActivity.class.getSimpleName();
    AQuery aq;

    /**
     * title1, price, phone, image and the map_ fields are filled from the fetched record in
     * HomePostList; the others here come from the intent extras or stay null.
     */
    String map_longitude,map_latitude,address,map_address,image,description,price,phone,map_product_id,title1,title,map_description,user_id,user_mobile2;
    /**
     * Photo URLs, cover and coordinates from the extras. The preview and full-image tap handlers
     * use these photo fields, not the fetched map_photo values.
     */
    private String photo1,photo2,photo3,photo4,photo5,feedid,cover_photo,longitude,latitude;
    boolean networkAvailable=false;
    /**
     * A background task sets this when its request times out. The next onPostExecute that sees it
     * clears it and shows the timeout toast instead of parsing. Because all four tasks share it, a
     * timeout in one request can be reported by another task's callback.
     */
    boolean timeout = false;
   String product_id,map_username,faclities,map_photo1,map_photo2,map_photo3,
            map_photo4,map_photo5,map_photo6,map_cover_photo,
            map_bed,map_bathroom,map_kitchen,map_facilities,map_house_area, map_email, map_mobile2,name,email,mobile,isFavorite;
    ImageView image_view, preview1, preview2, preview3,preview4;

    TransparentProgressDialog pd;
    InternetConnectionDetector cd;
    ImageButton img_bookmark;

    Dialog dialog_call;

    /**
     * Each post map parsed from the detail response is appended here, one per element of its data
     * array, with every value stored under the JSON key it came from.
     */
    private LinkedList<HashMap<String, String>> homeList = new LinkedList<>();

    Toolbar toolbar;
    FloatingActionsMenu fab_contact;
    FloatingActionButton action_call,action_email,action_sms;
    ImageButton img_sharing;
    View view;

    /**
     * Sent as the pageLimit query value of the detail request; it stays 0 in this class.
     */
    int page =0;

    /**
     * Being static, it holds the id from the most recently created DetailActivity. The viewer,
     * bookmark and unbookmark requests and the full-image intents send this value, while the
     * detail request uses postId.
     */
    public static String  post_id;
    String  postId;
    TextView test;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // Built once here; the bookmark and unbookmark tasks dismiss it when they finish.
        pd = new TransparentProgressDialog(getApplicationContext(), R.drawable.ic_loading);
        // Loads images from URLs into views; used for the main image and the four previews.
        aq = new AQuery(getApplicationContext());
        // Consulted before a bookmark change so that no request is started while offline.
        cd = new InternetConnectionDetector(getApplicationContext());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fab_contact=(FloatingActionsMenu)findViewById(R.id.fab_contact);
        action_call=(FloatingActionButton)findViewById(R.id.action_call);
        action_sms=(FloatingActionButton)findViewById(R.id.action_sms);
        action_email=(FloatingActionButton)findViewById(R.id.action_email);
        img_bookmark = (ImageButton) findViewById(R.id.img_bookmark);
        SharedPreferences pref = getSharedPreferences("Profile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // user_id is read from the Profile preferences and written straight back unchanged. The
        // bookmark tasks send it as the user making the change, and it is null when no user is
        // stored.
        user_id = pref.getString("user_id", null);
        editor.putString("user_id", user_id);
        editor.commit();

        Bundle extras = getIntent().getExtras();
        // Without extras every field below stays null, and the detail request then carries the
        // text null as its post id.
        if (extras != null) {
            // The same extra goes into both the instance field used by the detail request and the
            // static field used by the other tasks and intents.
            post_id = postId = extras.getString("post_id");
            System.out.print("intentt:" + postId);
            product_id = extras.getString("product_id");
            description = extras.getString("description");
            photo1 = extras.getString("photo1");
            photo2 = extras.getString("photo2");
            photo3 = extras.getString("photo3");
            photo4 = extras.getString("photo4");
            photo5 = extras.getString("photo5");
            mobile = extras.getString("usermobile");
            cover_photo=extras.getString("cover_photo");
            longitude=extras.getString("longitude");
            latitude=extras.getString("latitude");
            isFavorite=extras.getString("isFavorite");
            email = extras.getString("useremail");
            user_mobile2 = extras.getString("usermobile2");


        }
        // Started before the views below are looked up. This works because onPostExecute is
        // delivered on the main thread after onCreate has returned, and by then image_view and the
        // previews are assigned.
        HomePostList detail = new HomePostList();
        detail.execute();

        System.out.print("Favorite::"+isFavorite);
        System.out.print("Favorite::"+user_mobile2);
        System.out.print("postId::"+postId);
        System.out.print("testing titleo::::::"+title);
        System.out.print("::testing longitude::::::"+longitude+":::");
        System.out.print(":::testing latitude::::::"+latitude+":::");


        image_view = (ImageView) findViewById(R.id.image_view);
        preview1 = (ImageView) findViewById(R.id.preview1);
        preview2 = (ImageView) findViewById(R.id.preview2);
        preview3 = (ImageView) findViewById(R.id.preview3);
        preview4= (ImageView) findViewById(R.id.preview4);
        test=(TextView)findViewById(R.id.test);
        img_sharing=(ImageButton)findViewById(R.id.img_sharing);
        // Only the exact value yes shows the filled bookmark icon; null, no or anything else
        // leaves the icon unchanged.
        if ("yes".equals(isFavorite))
            img_bookmark.setImageResource(R.drawable.ic_post_bookmarked);


        img_sharing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares a plain-text link built from product_id through the system chooser; with
                // a null product_id the link ends in the text null.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, photo1);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "http://property-app.example/house/" + product_id + "");
                startActivity(Intent.createChooser(sharingIntent, "Share via"));

            }
        });

        img_bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A change needs a connection first and then the login flag in MainActivity's
                // shared preferences; each missing condition has its own toast.
                if (cd.isConnectingToInternet() == true) {
                    if (MainActivity.pref.getBoolean("login", false) == true ){
                        // The flag and icon flip as soon as the request is started, before the
                        // server answers. The task's response only produces a toast, so after a
                        // failed request the screen keeps showing the new state.
                        if("yes".equals(isFavorite)){
                            UnBookMarkSubmit unBookmark = new UnBookMarkSubmit();
                            unBookmark.execute();
                            isFavorite = "no";
                            img_bookmark.setImageResource(R.drawable.ic_post_bookmark);
                        }
                        else {
                            BookMarkSubmit bookmark = new BookMarkSubmit();
                            bookmark.execute();
                            isFavorite = "yes";
                            img_bookmark.setImageResource(R.drawable.ic_post_bookmarked);
                        }
                    }
                    else {
                        Toast.makeText(getApplicationContext(), R.string.toast_login, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();

                }
            }
        });



        // This first tap handler opens the full-image viewer with the first four photos from the
        // extras. A preview tap later replaces it with a handler that opens only that preview's
        // photo.
        image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newImageView = new Intent(getApplicationContext(), FullImageViewActivity.class);
                newImageView.putExtra("full_image", photo1);
                newImageView.putExtra("img2", photo2);
                newImageView.putExtra("img3", photo3);
                newImageView.putExtra("img4", photo4);

                newImageView.putExtra("post_id", post_id);
                startActivity(newImageView);

            }
        });



        preview1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the second photo in the main view, then rebinds the main view's tap so the
                // viewer opens with that same photo as its only image.
                aq.id(image_view).image(photo2,true,true);
                image_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent newImageView = new Intent(getApplicationContext(), FullImageViewActivity.class);
                        newImageView.putExtra("full_image", photo2);
                        newImageView.putExtra("post_id", post_id);
                        startActivity(newImageView);

                    }
                });

            }
        });
        preview2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, tapping the second preview and then the main image opens the viewer
                // with photo3 alone.
                aq.id(image_view).image(photo3, true, true);
                image_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent newImageView = new Intent(getApplicationContext(), FullImageViewActivity.class);
                        newImageView.putExtra("full_image", photo3);
                        newImageView.putExtra("post_id", post_id);
                        startActivity(newImageView);

                    }
                });

            }
        });
        preview3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aq.id(image_view).image(photo4,true,true);
                image_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent newImageView = new Intent(getApplicationContext(), FullImageViewActivity.class);
                        newImageView.putExtra("full_image", photo4);
                        newImageView.putExtra("post_id", post_id);
                        startActivity(newImageView);

                    }
                });

            }
        });
        preview4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fourth preview maps back to the first photo, which the main image showed at
                // load time. After this tap, though, the viewer receives only photo1 instead of
                // the four photos the first handler sent.
                aq.id(image_view).image(photo1,true,true);
                image_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent newImageView = new Intent(getApplicationContext(), FullImageViewActivity.class);
                        newImageView.putExtra("full_image", photo1);
                        newImageView.putExtra("post_id", post_id);
                        startActivity(newImageView);

                    }
                });



            }
        });
        action_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With two numbers let the user pick one, otherwise dial the one given
                if(mobile.equals("")==false && user_mobile2.equals("")==false ){
                    // The dialog lists both numbers, and each entry dials its own number and then
                    // closes the dialog. ACTION_DIAL only opens the dialer with the number filled
                    // in; it does not place the call.
                    dialog_call=new Dialog(new ContextThemeWrapper(DetailActivity.this, R.style.MyCustomTabLayou_detail));
                    dialog_call.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog_call.setContentView(R.layout.call_dialog_option);
                    RobotoTextView mobile1 = (RobotoTextView) dialog_call.findViewById(R.id.mobile1);
                    RobotoTextView mobile2 = (RobotoTextView) dialog_call.findViewById(R.id.mobile2);
                    dialog_call.show();
                    mobile1.setText(mobile);
                    mobile2.setText(user_mobile2);
                    mobile1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + mobile));
                            startActivity(intent);

                            dialog_call.dismiss();
                        }
                    });
                    mobile2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + user_mobile2));
                            startActivity(intent);

                            dialog_call.dismiss();
                        }
                    });

                }else if (mobile.equals("")==false && user_mobile2.equals("")){
                    // Only the first number is set, so it is dialed directly without a dialog.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + mobile));
                    startActivity(intent);
                }else if(mobile.equals("") && user_mobile2.equals("")==false){
                    // Only the second number is set, so that one is dialed directly.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + user_mobile2));
                    startActivity(intent);
                }
                // Runs after every branch, including when both numbers are empty and nothing is
                // dialed, so the menu closes after the tap.
                fab_contact.collapse();
            }
        });
        action_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A text is only offered while a network is active and connected; otherwise a
                // toast asks the user to check the connection. If the connectivity service is
                // missing, the tap only collapses the menu.
                ConnectivityManager connManager = (ConnectivityManager) getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connManager != null) {
                    NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        networkAvailable = true;
                        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                        smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        smsIntent.setType("vnd.android-dir/mms-sms");
                        // Only the first mobile number is used, even when a second one exists.
                        smsIntent.setData(Uri.parse("sms:" + mobile));
                        startActivity(smsIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), "Check mobile network connection", Toast.LENGTH_SHORT).show();
                    }
                }
                fab_contact.collapse();
            }
        });

        action_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty address gives a toast; otherwise the address goes to EmailActivity as
                // its to extra.
                if(email.equals("")){
                    Toast.makeText(getApplicationContext(),"No EmailID to Sent Mail.",Toast.LENGTH_SHORT).show();
                }else {
                    Intent mainIntent = new Intent(getApplicationContext(), EmailActivity.class);
                    mainIntent.putExtra("to",email);
                    startActivity(mainIntent);
                }
                fab_contact.collapse();
            }
        });

        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_house);
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_house);
        tabLayout.addTab(tabLayout.newTab().setText("OverView"));
        tabLayout.addTab(tabLayout.newTab().setText("Contact"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The count comes from the two tabs just added, so getItem is only asked for positions 0
        // and 1.
        final DetailAdapter adapter = new DetailAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Only a selection moves the pager; reselecting or leaving a tab does nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


          // Reports one view of this post to the server each time onCreate runs, including when
          // the activity is recreated.
          ViewerPostUpdate viewpostUpdate = new ViewerPostUpdate();
          viewpostUpdate.execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The up arrow acts like the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * PAGER ADAPTER
     */

    public class DetailAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;
        Fragment fm;
        Bundle bundle = new Bundle();

        public DetailAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        /**
         * The overview fragment is created once with the adapter and returned every time position
         * 0 is requested. A new contact fragment is built for each request of position 1.
         */
        FragmentOverView tab_classified_house = new FragmentOverView();
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            switch (position) {
                case 0:

                    fragment = tab_classified_house;
                    break;
                case 1:
                    fragment = new FragmentContact();
                    break;
                default:
                    // Not reached while the count stays at 2.
                    fragment = null;
                    break;
            }
            return fragment;
        }




        @Override
        public int getCount() {
            return mNumOfTabs;
        }

    }



    /**
     * Fetch Detail Information of the Properties
     */
    private class HomePostList extends AsyncTask<Context, Void, String> {
        @Override
        protected String doInBackground(Context... params) {
            // Returns the raw body text, or null when the request fails. This client is given no
            // timeouts, and only a connect timeout raises the shared flag; other failures just
            // leave the result null.
            String ret = null;
            HttpClient client = new DefaultHttpClient();
            Log.d(TAG, "Url: http://www.property-app.example/api/v1.0/post/postView?post_id="+ postId +"&pageLimit="+ page);
            HttpGet request = new HttpGet("http://www.property-app.example/api/v1.0/post/postView?post_id="+
                    postId+"&pageLimit="+page);
            try {
                HttpResponse response = client.execute(request);
                InputStream inputStream = response.getEntity().getContent();
                if (inputStream != null) {
                    // Reads line by line and joins the lines without separators, which keeps the
                    // JSON intact because line breaks between tokens carry no meaning.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = "";
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    inputStream.close();
                    ret = stringBuilder.toString();
                }
                Log.d(TAG, "Response: " + ret);
            } catch (SocketTimeoutException e) {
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
            // An earlier timeout, even one raised by another task, makes this callback show the
            // toast and skip parsing.
            if (timeout) {
                timeout = false;
                Toast.makeText(getApplicationContext(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    Log.d(TAG, "[" + result + "]");
                    // The body is one JSON object, so wrapping it in brackets gives a one-element
                    // array and the outer loop runs once. A null result becomes [null], whose
                    // element is not an object, so getJSONObject throws and the catch below only
                    // prints the trace, with no message to the user.
                    JSONArray jArray = new JSONArray("[" + result + "]");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsonObject = jArray.getJSONObject(i);
                        Log.d(TAG + " Success", jsonObject.getString("success"));
                        Log.d(TAG + " Data", jsonObject.getString("data"));
                        // The data value is taken as text and parsed again as an array; getString
                        // on an array value returns its JSON text, so this yields the list of post
                        // records.
                        JSONArray jsonArray1 = new JSONArray(jsonObject.getString("data"));

                        for (int j = 0; j < jsonArray1.length(); j++) {
                            JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                            HashMap<String, String> map = new HashMap<>();
                            // Every key is read with getString, which throws when the key is
                            // absent. One missing field therefore ends parsing, and the title and
                            // images below are not set.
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

                            homeList.add(map);
                            // These fields are overwritten for each record, so with several
                            // records the last one decides the title and images below.
                            title1=jsonObject1.getString("title");
                            price=jsonObject1.getString("price");
                            phone=jsonObject1.getString("owner_mobile");
                            map_address=jsonObject1.getString("address");
                            image=jsonObject1.getString("cover_photo");
                            map_latitude=jsonObject1.getString("latitude");
                            map_longitude=jsonObject1.getString("longitude");
                            map_product_id=jsonObject1.getString("product_id");
                            map_description=jsonObject1.getString("description");
                            map_cover_photo=jsonObject1.getString("cover_photo");
                            faclities=jsonObject1.getString("property_facility");

                            map_photo1=jsonObject1.getString("photo1");
                            map_photo2=jsonObject1.getString("photo2");
                            map_photo3=jsonObject1.getString("photo3");
                            map_photo4=jsonObject1.getString("photo4");
                            map_photo5=jsonObject1.getString("photo5");
                            map_photo6=jsonObject1.getString("photo6");

                            map_bed = jsonObject1.getString("bed");
                            map_bathroom = jsonObject1.getString("bath");
                            map_facilities = jsonObject1.getString("facility_name");
                            map_house_area = jsonObject1.getString("area");
                            map_kitchen = jsonObject1.getString("kitchen");
                            map_email = jsonObject1.getString("owner_email");
                            map_username = jsonObject1.getString("owner_name");
                            map_mobile2 = jsonObject1.getString("owner_mobile2");

                            System.out.print("Print"+title1);
                            System.out.print("Print"+post_id);
                            System.out.print("Print"+phone);
                       }
                        // Runs after the record loop. If data was empty, title1 and the map_photo
                        // fields keep their earlier values, which are null on first load.
                        getSupportActionBar().setTitle(title1);
                        // The main image and the first three previews show photos one to four of
                        // the record, and the fourth preview shows photo one again. AQuery loads
                        // each with its memory and file caches enabled.
                        aq.id(image_view).image(map_photo1,true,true);
                        aq.id(preview1).image(map_photo2,true,true);
                        aq.id(preview2).image(map_photo3,true,true);
                        aq.id(preview3).image(map_photo4,true,true);
                        aq.id(preview4).image(map_photo1,true,true);
                     }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * Posts the static post id to the viewer-count endpoint once per onCreate; the reply is only
     * checked for logging and for error toasts.
     */
    public class ViewerPostUpdate extends AsyncTask<Context, Integer, String> {

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "onPreExecute()");
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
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

            // A timeout raised here or by any other task is reported once and then cleared.
            if (timeout) {
                timeout = false;
                Toast.makeText(getApplicationContext(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // Uses the same bracket wrapping as the detail parse; a null body from a
                    // failed request ends in the request-failed toast from the catch below.
                    JSONArray jsonArray = new JSONArray("[" + result + "]");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Log.d(TAG, jsonObject.getString("success"));
                        // Both success and message must be present; otherwise getString throws and
                        // the request-failed toast is shown.
                        Log.d(TAG, jsonObject.getString("message"));

                        if (jsonObject.getString("success").equals("true")) {
                        }
                    }

                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), R.string.toast_request_failed, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

        }

        @Override
        protected String doInBackground(Context... params) {

            String  ret = null;
            // Both the connect and the read limit are 15 seconds. Either timeout sets the shared
            // flag, while other I/O failures leave the result null.
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setSoTimeout(httpParameters, 15000);
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost("http://www.property-app.example/api/v1.0/post/updateViewers");
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(19);
                // Only the post id is sent; 19 is just the list's starting capacity.
                nameValuePairs.add(new BasicNameValuePair("post_id", post_id));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                System.out.println(response.getStatusLine().getStatusCode());
                // The whole body is read as text for onPostExecute to parse.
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

    }





    /**
     * Adds the post to the user's favorites on the server. The bookmark button starts it after it
     * has already flipped the local flag and icon.
     */
    public class BookMarkSubmit extends AsyncTask<Context, Integer, String> {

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

            // The progress dialog is dismissed whatever the outcome, before the timeout check.
            pd.dismiss();

            if (timeout) {
                timeout = false;
                Toast.makeText(getApplicationContext(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // Wrapped like the other responses; a null body from a failed request leads to
                    // the request-failed toast.
                    JSONArray jsonArray = new JSONArray("[" + result + "]");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Log.d(TAG, jsonObject.getString("success"));

                        // success is compared as the text true. Any other value shows the server's
                        // message, which must be present, or the catch shows the generic failure
                        // toast.
                        if (jsonObject.getString("success").equals("true")) {
                            Toast.makeText(getApplicationContext(), "BookMark Added", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                        }
                    }

                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(),R.string.toast_request_failed, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

        }

        @Override
        protected String doInBackground(Context... params) {

            String URL = "http://www.property-app.example/api/v1.0/profile/updateFavorite";
            String ret = null;

            HttpParams httpParameters = new BasicHttpParams();
            // Same 15 second connect and read limits as the viewer update.
            HttpConnectionParams.setSoTimeout(httpParameters, 15000);
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost(URL);

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(19);
                // Sends the device token, the user id read in onCreate and the static post id.
                nameValuePairs.add(new BasicNameValuePair("device_token", Constant.device_token));
                nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
                nameValuePairs.add(new BasicNameValuePair("post_id", post_id));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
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

    }

    /**
     * Removes the favorite on the server. It sends the same three fields as BookMarkSubmit to the
     * unfavorite endpoint and differs from it only in its success toast.
     */
    public class UnBookMarkSubmit extends AsyncTask<Context, Integer, String> {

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

            // Dismissed whatever the outcome, as in BookMarkSubmit.
            pd.dismiss();

            if (timeout) {
                timeout = false;
                Toast.makeText(getApplicationContext(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONArray jsonArray = new JSONArray("[" + result + "]");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Log.d(TAG, jsonObject.getString("success"));

                        // Any value other than the text true shows the server's message instead.
                        if (jsonObject.getString("success").equals("true")) {
                            Toast.makeText(getApplicationContext(), "BookMark Removed ", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                        }
                    }

                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(),R.string.toast_request_failed, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

        }

        @Override
        protected String doInBackground(Context... params) {

            String URL = "http://www.property-app.example/api/v1.0/profile/updateUnFavorite";
            String ret = null;

            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setSoTimeout(httpParameters, 15000);
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost(URL);

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(19);
                // The same device, user and post fields as the add request, so the server can
                // match the favorite to remove.
                nameValuePairs.add(new BasicNameValuePair("device_token", Constant.device_token));
                nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
                nameValuePairs.add(new BasicNameValuePair("post_id", post_id));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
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

    }

}
