/*
 * Runs the app's main screen: a navigation drawer whose items swap fragments into
 * R.id.frame_container, and a drawer header that shows either the saved profile or login and
 * register links. display(int) is the one place that builds and commits the fragment transaction;
 * drawer selections, header clicks and the start of onCreate all go through it. At startup,
 * onCreate reads a notification record from the "Notification_badge" preferences and may open a
 * category or news screen. For a post it runs HomePostList, which fetches that post and opens the
 * matching detail activity. The task reads the postId, category_Id, page and timeout fields that
 * onCreate fills, and both paths clear the badge preferences once they have used them.
 */
package np.com.pesalaya.onlinegharbazar.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.fragment.AboutFragment;
import np.com.pesalaya.onlinegharbazar.fragment.AllListFragment;
import np.com.pesalaya.onlinegharbazar.fragment.BookmarkFragment;
import np.com.pesalaya.onlinegharbazar.fragment.BusinessFragmnet;
import np.com.pesalaya.onlinegharbazar.fragment.ClassifiedFragment;
import np.com.pesalaya.onlinegharbazar.fragment.DecoreIdeas;
import np.com.pesalaya.onlinegharbazar.fragment.DirectoryFragment;
import np.com.pesalaya.onlinegharbazar.fragment.FeedBackFragment;
import np.com.pesalaya.onlinegharbazar.fragment.FragmentBusiness;
import np.com.pesalaya.onlinegharbazar.fragment.Fragment_Converter;
import np.com.pesalaya.onlinegharbazar.fragment.HouseOnSaleFragment;
import np.com.pesalaya.onlinegharbazar.fragment.HouseOnSale_HouseFragment;
import np.com.pesalaya.onlinegharbazar.fragment.InviteFragment;
import np.com.pesalaya.onlinegharbazar.fragment.LandOnSalesFragment;
import np.com.pesalaya.onlinegharbazar.fragment.LandOnSales_LandFragment;
import np.com.pesalaya.onlinegharbazar.fragment.MyProfileFragment;
import np.com.pesalaya.onlinegharbazar.fragment.MySubmitFragment;
import np.com.pesalaya.onlinegharbazar.fragment.NewsFragment;
import np.com.pesalaya.onlinegharbazar.fragment.PackageDetails;
import np.com.pesalaya.onlinegharbazar.util.RobotoTextView;
import np.com.pesalaya.onlinegharbazar.util.SquareImageView;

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
 * Acts as its own drawer item listener and as the click listener for the header views, so both
 * kinds of input lead to display or to starting another activity.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,View.OnClickListener {

    /**
     * Static and public, so other classes can reach the activity's toolbar; onCreate assigns it
     * and installs it as the support action bar.
     */
    public static Toolbar toolbar;
    /**
     * display sets this only for some items (all lists through about us); the other cases leave
     * the previous value unchanged.
     */
    public static int navItemIndex = 0;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Holds the fragment most recently created by display or by the notification routing in
     * onCreate; each new transaction replaces the container with it.
     */
    Fragment fragment;
    /**
     * onResume fills the profile strings from the "Profile" preferences; email, by contrast, is
     * overwritten with the post owner's email while HomePostList parses a response.
     */
    String email, full_name, email_address,current_address, mobile, profile_image,cover_image;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    ExpandableListView navigationmenu;


    /**
     * listDataHeader, listDataChild and the navigationmenu field above are declared, but nothing
     * in this class assigns or reads them.
     */
    List<String> listDataHeader;
    HashMap<String, List<String>> listDataChild;
    DrawerLayout drawer;
    NavigationView navigationView;
    Menu nav_Menu;
    Intent intent;
    AQuery aq;
    TextView about_us_counter;
    RobotoTextView txt_username, txt_email, txt_address, txt_register, txt_login;
    SquareImageView img_profile;
    RelativeLayout rel;
    /**
     * postId, category_Id and notification_push come from the badge preferences in onCreate; most
     * of the others are copied from the last parsed post in HomePostList.onPostExecute and then
     * placed into the detail intent.
     */
    String cover_photo,postId,post_id,name,title1,address,phone,price,image,latitude,longitude,description,title,faclities,
            map_photo1,map_photo2,map_photo3,map_photo4,map_photo5,map_photo6,map_bed,map_bathroom,map_facilities,map_house_area,map_kitchen,map_email,builtin,livingroom
           ,nearby,housearea,map_username,map_mobile2, housetype, fev,face_to,category_Id,notification,notification_push,user_id;
    /**
     * Not read in this class: onCreateOptionsMenu and onOptionsItemSelected each declare a local
     * item of the same name that hides this field.
     */
    MenuItem item;
    /**
     * Tracks whether the menu_profile group is currently shown, so that each selection of
     * nav_packagee flips it. It starts false, which matches the group being hidden in onCreate.
     */
    boolean isitem;
   /**
    * Assigned in onResume, which runs before the user can click, so onClick can read the login
    * flag from it; onCreate uses a local of the same name instead.
    */
   public static SharedPreferences pref;
    int position = 0;
    /**
     * Set only when the connection attempt times out; onPostExecute checks it to choose between a
     * toast and parsing the response.
     */
    boolean timeout = false;
    /**
     * Sent as the pageLimit query parameter of the post request; nothing in this class changes it
     * from 0.
     */
    int page = 0;
    /**
     * Name of the preferences file that holds the pending notification: the keys "badge",
     * "category_id", "post_id" and "news_id".
     */
    private static final String PREFERENCES_BADGE = "Notification_badge";
    SharedPreferences.Editor editor;
    SharedPreferences badgepreferences;
    private LinkedList<HashMap<String, String>> homeList = new LinkedList<HashMap<String, String>>();

    /**
     * Inflates the layout, wires the drawer toggle and header views, and shows the all-lists
     * screen; if a notification is pending, it then replaces that screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        setSupportActionBar(toolbar);
        aq = new AQuery(getApplicationContext());
        View hView = navigationView.getHeaderView(0);

        // This local hides the static pref field. Both branches hide the menu_profile group; only
        // a logged-in user sees nav_packagee, which is the item that toggles that group.
        SharedPreferences pref = getSharedPreferences("Profile", MODE_PRIVATE);
        if (pref.getBoolean("login", false)) {
            nav_Menu = navigationView.getMenu();
            nav_Menu.findItem(R.id.nav_packagee).setVisible(true);
            navigationView.getMenu().setGroupVisible(R.id.menu_profile, false);
        } else {
            nav_Menu = navigationView.getMenu();
            nav_Menu.findItem(R.id.nav_packagee).setVisible(false);
            navigationView.getMenu().setGroupVisible(R.id.menu_profile, false);
            aq.id(R.id.img_profile).image(R.drawable.img_profile);
        }

        txt_username = (RobotoTextView) hView.findViewById(R.id.txt_username);
        txt_address = (RobotoTextView) hView.findViewById(R.id.txt_address);
        txt_email = (RobotoTextView) hView.findViewById(R.id.txt_email);
        txt_login = (RobotoTextView) hView.findViewById(R.id.txt_login);
        txt_register = (RobotoTextView) hView.findViewById(R.id.txt_register);
        img_profile = (SquareImageView) hView.findViewById(R.id.img_profile);
        rel = (RelativeLayout) hView.findViewById(R.id.rel);
        // All four header views send clicks to onClick, which closes the drawer first and then
        // switches on the view id.
        txt_username.setOnClickListener(this);
        txt_login.setOnClickListener(this);
        txt_register.setOnClickListener(this);
        img_profile.setOnClickListener(this);

        // The about-us menu item's action view, which initializeCountDrawer styles as a counter.
        about_us_counter = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().
                findItem(R.id.nav_about_us));
        // The toggle links the toolbar's drawer icon to the DrawerLayout. Registering it as the
        // drawer listener and calling syncState makes the icon follow the drawer's open or closed
        // state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        // Uses AQuery's cached copy of the default profile drawable as the preset image shown
        // while a remote photo loads.
        Bitmap placeholder = aq.getCachedImage(R.drawable.img_profile);

        // profile_image is assigned only in onResume, which runs after onCreate. On a new instance
        // it is still null here, so the photo is loaded by onResume instead.
        if (profile_image != null) {
            aq.id(img_profile).image(profile_image, true, true, 0, 0, placeholder, AQuery.FADE_IN);
        }
        navigationView.setNavigationItemSelectedListener(this);
        //to make allList as default fragment when main activity open so that will show  all Lists fragment
        onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_alllist));
        navigationView.getMenu().getItem(0).setChecked(true);

        // The badge file is written outside this class. Here it is only read, and the editor is
        // kept so that both the news path and HomePostList can clear it.
        badgepreferences = getSharedPreferences(PREFERENCES_BADGE,
                Context.MODE_PRIVATE);
        editor = badgepreferences.edit();
        Log.d(TAG, "Badge TEst From" + badgepreferences.getString("badge", null));
        // Routing happens only when a "badge" value exists; without one, the all-lists screen
        // stays.
        if (badgepreferences.getString("badge", null) != null) {


            Log.d(TAG, "Badge TEst From" + badgepreferences.getString("badge", null));
            try {
               // The defaults are "", so the equals checks below can run on keys that were never
               // written.
               category_Id = badgepreferences.getString("category_id", "");
                postId=badgepreferences.getString("post_id","");
                notification_push=badgepreferences.getString("news_id","");
                System.out.print("Notification:"+notification_push);
                System.out.print("Notification:"+notification_push);
                System.out.print("NotificationPostID:"+postId);
                System.out.print("NotificationCatagoryID:"+category_Id);
                System.out.print("NotificationCatagoryID:"+category_Id);
                System.out.print("Notification:"+notification_push);
                // Category "1" opens the house list, "2" the land list and "5" the business list,
                // and each needs a non-empty post id. Any other category leaves the all-lists
                // fragment in place and starts no fetch.
                if(!category_Id.equals("")&&!postId.equals("")&&category_Id.equals("1")){
                    fragmentManager=getSupportFragmentManager();
                    fragmentTransaction=fragmentManager.beginTransaction();
                    getSupportActionBar().setTitle("House On Sales");
                    fragment= new HouseOnSale_HouseFragment();
                    fragmentTransaction.replace(R.id.frame_container,fragment);
                    fragmentTransaction.commit();
                    // The list fragment is committed first and the detail activity is started
                    // later from onPostExecute, so backing out of the detail screen shows the
                    // matching list. HomePostList reads postId and category_Id from the fields set
                    // above.
                    HomePostList display= new HomePostList();
                    display.execute();

                }
                else if(!category_Id.equals("")&&!postId.equals("")&&category_Id.equals("2")){
                    fragmentManager=getSupportFragmentManager();
                    fragmentTransaction=fragmentManager.beginTransaction();
                    getSupportActionBar().setTitle("Land On Sales");
                    fragment= new LandOnSales_LandFragment();
                    fragmentTransaction.replace(R.id.frame_container,fragment);
                    fragmentTransaction.commit();
                    HomePostList display= new HomePostList();
                    display.execute();

                }else if(!category_Id.equals("")&&!postId.equals("")&&category_Id.equals("5")){
                    fragmentManager=getSupportFragmentManager();
                    fragmentTransaction=fragmentManager.beginTransaction();
                    getSupportActionBar().setTitle("Business On Sales");
                    fragment= new FragmentBusiness();
                    fragmentTransaction.replace(R.id.frame_container,fragment);
                    fragmentTransaction.commit();
                    HomePostList display= new HomePostList();
                    display.execute();

                }
                // This is a separate if, not part of the category chain. When both a news id and a
                // post are stored, the news fragment replaces the category fragment, and both
                // NewsActivity and HomePostList are started.
                if(!notification_push.equals("")){
                    fragmentManager=getSupportFragmentManager();
                    fragmentTransaction=fragmentManager.beginTransaction();
                    getSupportActionBar().setTitle("News");
                    fragment= new NewsFragment();
                    fragmentTransaction.replace(R.id.frame_container,fragment);
                    fragmentTransaction.commit();
                    // NewsActivity receives the news id under the key "post_id".
                    Intent mainIntent = new Intent(MainActivity.this, NewsActivity.class);
                    mainIntent.putExtra("post_id", notification_push);
                    startActivity(mainIntent);
                    // Clears every key in the badge file, not just news_id, so the next onCreate
                    // finds no "badge" and does no routing.
                    editor.clear();
                    editor.commit();

                    System.out.print("NewsFragment :"+notification_push);



                }
            }
            catch(Exception e){
             // Any exception is printed and dropped, for example a ClassCastException from
             // getString when a key holds a non-string value; the screen then stays on whatever
             // fragment was committed last.
             System.out.print("Exception:Notification"+e);
            }
        }


    }

    /**
     * Back first closes an open drawer. Fragment transactions are never added to the back stack,
     * so a second back goes to the default handling instead of to an earlier fragment.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Adds one action, titled "Ok" and shown as a search icon, that is always in the toolbar;
        // no menu resource is inflated.
        MenuItem item = menu.add("Ok");
        item.setIcon(R.drawable.ic_search);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The activity is started from the application context, which is not an Activity,
                // so FLAG_ACTIVITY_NEW_TASK is required.
                Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
                return true;
            }
        });

        // Returning true makes the menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action; every other item goes to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds one transaction per call and always commits it at the end. For nav_packagee and
     * unknown ids, nothing is replaced, so the commit is empty and the drawer stays open.
     */
    public void display(final int id) {
        Log.d(TAG, "ID: " + id);
        Log.d(TAG, "ID: " + id);
        Log.d(TAG, "ID: " + id);

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        switch (id) {
            case R.id.nav_alllist:
                navItemIndex = 0;
                // All-lists uses getString while the other cases pass the resource id straight to
                // setTitle; both forms set the same text.
                getSupportActionBar().setTitle(getString(R.string.all_list));
                fragment = new AllListFragment();
                fragmentTransaction.replace(R.id.frame_container, fragment);
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_house0nsales:
                navItemIndex = 1;
                getSupportActionBar().setTitle(R.string.house_on_sale);
                fragment = new HouseOnSaleFragment();
                fragmentTransaction.replace(R.id.frame_container, fragment);
                drawer.closeDrawer(GravityCompat.START);
                break;

            case R.id.nav_landOnsales:
                navItemIndex = 2;
                getSupportActionBar().setTitle(R.string.title_landonsales);
                fragment = new LandOnSalesFragment();
                fragmentTransaction.replace(R.id.frame_container, fragment);
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_classified:
                navItemIndex = 3;
                getSupportActionBar().setTitle(R.string.classified);
                fragment = new ClassifiedFragment();
                fragmentTransaction.replace(R.id.frame_container, fragment);
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_packagee:
                // Instead of showing a screen, this item shows or hides the menu_profile group.
                // Example: the first selection sees isitem false, shows the group and sets isitem
                // true; the next selection hides it again.
                if (isitem) {
                    navigationView.getMenu().setGroupVisible(R.id.menu_profile, false);
                    isitem = false;
                } else if (!isitem) {
                    navigationView.getMenu().setGroupVisible(R.id.menu_profile, true);
                    isitem = true;
                }
                break;
            case R.id.nav_my_profile:
                navItemIndex = 4;
                getSupportActionBar().setTitle(R.string.my_profile);
                fragment = new MyProfileFragment();
                fragmentTransaction.replace(R.id.frame_container, fragment);
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_bookmarks:
                navItemIndex = 5;
                getSupportActionBar().setTitle(R.string.bookmarks);
                fragment = new BookmarkFragment();
                fragmentTransaction.replace(R.id.frame_container, fragment);
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_my_submits:
                navItemIndex = 6;
                getSupportActionBar().setTitle(R.string.my_submits);
                fragment = new MySubmitFragment();
                fragmentTransaction.replace(R.id.frame_container, fragment);
                drawer.closeDrawer(GravityCompat.START);
                break;

            case R.id.nav_invite_friends:
                navItemIndex = 7;
                // The title is set to an empty string for this screen.
                getSupportActionBar().setTitle("");
                fragment = new InviteFragment();
                fragmentTransaction.replace(R.id.frame_container, fragment);
                drawer.closeDrawer(GravityCompat.START);
                break;

            case R.id.nav_about_us:
                navItemIndex = 8;
                getSupportActionBar().setTitle(R.string.about_us);
                fragment = new AboutFragment();
                fragmentTransaction.replace(R.id.frame_container, fragment);
                drawer.closeDrawer(GravityCompat.START);
                break;
            // From help down to business, these cases do not touch navItemIndex, so it keeps
            // whatever the last numbered item set.
            case R.id.nav_help:
                getSupportActionBar().setTitle(R.string.help_feedback);
                fragment = new FeedBackFragment();
                fragmentTransaction.replace(R.id.frame_container, fragment);
                drawer.closeDrawer(GravityCompat.START);
                break;
            // onClick passes 77 so the profile header can open MyProfileFragment without going
            // through a menu item; navItemIndex is left unchanged.
            case 77:
                getSupportActionBar().setTitle(R.string.my_profile);
                fragment = new MyProfileFragment();
                fragmentTransaction.replace(R.id.frame_container, fragment);
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_dir:
                getSupportActionBar().setTitle(R.string.nav_dir);
                fragment = new DirectoryFragment();
                fragmentTransaction.replace(R.id.frame_container, fragment);
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_package:
                getSupportActionBar().setTitle(R.string.nav_package);
                fragment = new PackageDetails();
                fragmentTransaction.replace(R.id.frame_container, fragment);
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_news:
                getSupportActionBar().setTitle("News");
                fragment = new NewsFragment();
                fragmentTransaction.replace(R.id.frame_container, fragment);
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_decore:
                getSupportActionBar().setTitle("Decore Ideas");
                fragment = new DecoreIdeas();
                fragmentTransaction.replace(R.id.frame_container, fragment);
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_converter:
                getSupportActionBar().setTitle("Converter");
                fragment = new Fragment_Converter();
                fragmentTransaction.replace(R.id.frame_container, fragment);
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_bussiness:
                getSupportActionBar().setTitle("Business");
                fragment = new BusinessFragmnet();
                fragmentTransaction.replace(R.id.frame_container, fragment);
                drawer.closeDrawer(GravityCompat.START);
                break;

            default:
                break;
        }
        // Without commit, none of the replace calls above would take effect.
        fragmentTransaction.commit();
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Every selection goes through display. Returning true marks the item as selected in the
        // NavigationView.
        display(id);

        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The login state is read again on every resume, so the header reflects a login or
        // registration done in the activities that onClick starts.
        pref = getSharedPreferences("Profile", MODE_PRIVATE);
        if (pref.getBoolean("login", false)) {
            // When logged in, the rel container in the header is hidden and the address line is
            // shown.
            rel.setVisibility(View.GONE);
            txt_address.setVisibility(View.VISIBLE);
            nav_Menu = navigationView.getMenu();
            nav_Menu.findItem(R.id.nav_packagee).setVisible(true);

            // Missing keys yield null, and setText(null) shows an empty line.
            full_name = pref.getString("name", null);
            mobile = pref.getString("mobile", null);
            current_address = pref.getString("current_address", null);
            profile_image = pref.getString("photo", null);
            cover_image = pref.getString("cover_image", null);
            email_address = pref.getString("email", null);
            Bitmap placeholder = aq.getCachedImage(R.drawable.img_profile);

            if (profile_image != null) {
                // This AQuery call caches the image in memory and on disk, shows the placeholder
                // while it loads, and fades the loaded image in.
                aq.id(img_profile).image(profile_image, true, true, 0, 0, placeholder, AQuery.FADE_IN);
            }

            txt_username.setText(full_name);
            txt_address.setText(current_address);
            txt_email.setText(email_address);


        } else {
            // Logged out: nav_packagee and the profile group are hidden, rel is shown, the address
            // line is made invisible but keeps its space, and the email line shows a fixed prompt.
            nav_Menu = navigationView.getMenu();
            nav_Menu.findItem(R.id.nav_packagee).setVisible(false);
            navigationView.getMenu().setGroupVisible(R.id.menu_profile, false);
            rel.setVisibility(View.VISIBLE);
            txt_address.setVisibility(View.INVISIBLE);
            txt_username.setText("");
            txt_email.setText("To submit properties and maintain");
            aq.id(R.id.img_profile).image(R.drawable.img_profile);
        }

    }

    @Override
    public void onClick(View v) {
        //This closes the navigation drawer
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);

        switch (v.getId()) {
            case R.id.txt_username:
                // Checks the menu item at index 4, then shows the profile screen through display's
                // 77 case. This happens whatever the login state.
                navigationView.getMenu().getItem(4).setChecked(true);
                display(77);
                break;
            case R.id.img_profile:
                // The profile image opens the profile only for a logged-in user; otherwise the
                // click just closes the drawer.
                if (pref.getBoolean("login", false)) {
                    navigationView.getMenu().getItem(4).setChecked(true);
                    display(77);
                }
                break;
            case R.id.txt_register:
                // Login and registration open their own activities; when the user returns,
                // onResume refreshes the header.
                Intent mainIntent1 = new Intent(getApplicationContext(), RegisterActivity.class);
                startActivity(mainIntent1);
                break;
            case R.id.txt_login:
                Intent mainIntent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(mainIntent);
                break;

            default:

                break;
        }

    }

    /**
     * When called, this installs a listener that only checks the tapped item and returns true.
     * That listener would take the place of this activity's own, so display would no longer run on
     * drawer selections.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        menuItem.setChecked(true);
                        return true;
                    }
                });
    }

    /**
     * Sets the about-us counter text to the fixed string "99+", in bold, in the accent color and
     * centered vertically.
     */
    private void initializeCountDrawer() {
        //Gravity property aligns the text
        about_us_counter.setGravity(Gravity.CENTER_VERTICAL);
        about_us_counter.setTypeface(null, Typeface.BOLD);
        about_us_counter.setTextColor(getResources().getColor(R.color.colorAccent));
        about_us_counter.setText("99+");
    }



    /**
     * Fetches one post by postId, runs doInBackground off the main thread and onPostExecute on it,
     * then opens the detail activity for category_Id. It is started with no arguments, so the
     * Context parameter is not used.
     */
    private class HomePostList extends AsyncTask<Context, Void, String> {

        @Override
        protected String doInBackground(Context... url) {

            // ret stays null if the request throws or the entity has no content stream. An empty
            // body gives "".
            String ret = null;
            HttpClient client = new DefaultHttpClient();
            Log.d(TAG, "Url: http://www.homes-portal.example/api/v1.0/post/postView?post_id=" + postId + "&pageLimit=" + page);
            HttpGet request = new HttpGet("http://www.homes-portal.example/api/v1.0/post/postView?post_id=" + postId + "&pageLimit=" + page);
            try {
                HttpResponse response = client.execute(request);
                InputStream inputStream = response.getEntity().getContent();
                if (inputStream != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    ret = "";
                    // Lines are joined without separators, which leaves JSON text intact but
                    // merges the line breaks.
                    while ((line = bufferedReader.readLine()) != null) {
                        ret += line;
                    }
                    inputStream.close();
                }

                Log.d(TAG, "Response: " + ret);
            } catch (SocketTimeoutException exception) {
                Log.d(TAG, "Socket Error");
            } catch (ConnectTimeoutException exception) {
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

            // A connect timeout shows a toast and skips parsing, so no activity is started.
            if (timeout) {
                Toast.makeText(getApplicationContext(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
            } else {

                try {
                    Log.d(TAG, "[" + result + "]");
                    // Wrapping the body in brackets turns a single object into a one-element
                    // array. Example: {"success":..,"data":[{..}]} becomes an array of length 1. A
                    // null result gives "[null]", whose element is not an object, so getJSONObject
                    // throws and the catch below ends the method.
                    JSONArray jArray = new JSONArray("[" + result + "]");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsonObject = jArray.getJSONObject(i);
                        Log.d(TAG + " Success", jsonObject.getString("success"));
                        Log.d(TAG + " Data", jsonObject.getString("data"));

                        // getString on an array value returns its JSON text, which is parsed again
                        // here as the list of posts.
                        JSONArray jsonArray1 = new JSONArray(jsonObject.getString("data"));


                        for (int j = 0; j < jsonArray1.length(); j++) {
                            JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                            // Each key is read with getString, which throws JSONException when the
                            // key is missing. That stops the loop before the intent is built or
                            // started. The map itself is never stored.
                            HashMap<String, String> map = new HashMap<String, String>();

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



                            // Every post in the data array overwrites these fields, then builds
                            // and starts its own intent, so a response with two posts starts two
                            // activities.
                            name=jsonObject1.getString("owner_name");
                            title1 =jsonObject1.getString("title");
                            email=jsonObject1.getString("owner_email");
                            price= jsonObject1.getString("price");
                            phone=jsonObject1.getString("owner_mobile");
                            address=jsonObject1.getString("address");
                            image=jsonObject1.getString("cover_photo");
                            latitude=jsonObject1.getString("latitude");
                            longitude=jsonObject1.getString("longitude");
                            post_id=jsonObject1.getString("post_id");
                            description=jsonObject1.getString("description");
                            cover_photo=jsonObject1.getString("cover_photo");
                            faclities=jsonObject1.getString("property_facility");
                            fev=jsonObject1.getString("isFavorite");
                            map_photo1=jsonObject1.getString("photo1");
                            map_photo2=jsonObject1.getString("photo2");
                            map_photo3=jsonObject1.getString("photo3");
                            map_photo4=jsonObject1.getString("photo4");
                            map_photo5=jsonObject1.getString("photo5");
                            map_photo6=jsonObject1.getString("photo6");
                            map_bed=jsonObject1.getString("bed");
                            map_bathroom=jsonObject1.getString("bath");
                            map_facilities=jsonObject1.getString("facility_name");
                            map_house_area=jsonObject1.getString("area");
                            map_kitchen=jsonObject1.getString("kitchen");
                            map_email=jsonObject1.getString("owner_email");
                            map_username=jsonObject1.getString("owner_name");
                            map_mobile2=jsonObject1.getString("owner_mobile2");
                            face_to=jsonObject1.getString("faceto");
                            builtin=jsonObject1.getString("built_in");
                            nearby=jsonObject1.getString("nearby");
                            housetype=jsonObject1.getString("house_type");
                            housearea=jsonObject1.getString("area");
                            livingroom=jsonObject1.getString("living");
                            System.out.print("Print"+ title1);
                            System.out.print("Print"+ post_id);
                            System.out.print("Print"+ phone);

                            // HomePostList is executed only from the "1", "2" and "5" branches in
                            // onCreate, so one of these three cases matches.
                            if(category_Id.equals("1")){
                                // The house branch sends all the fields read above to
                                // DetailActivity. The detail screen reads them under these keys,
                                // so a renamed key must be changed on both sides.
                                intent= new Intent(getApplicationContext(),DetailActivity.class);
                                intent.putExtra("post_id",post_id);
                                intent.putExtra("faclities",faclities);
                                System.out.print("intent:"+post_id);
                                intent.putExtra("useremail", email);
                                intent.putExtra("title",title1 );
                                intent.putExtra("name", name);
                                intent.putExtra("description",description );
                                intent.putExtra("address", address);
                                // A later putExtra with the same key replaces the earlier one. So
                                // "faclities" carries facility_name, not property_facility.
                                intent.putExtra("useremail", email);
                                intent.putExtra("usermobile",phone);
                                intent.putExtra("usermobile2", map_mobile2);
                                intent.putExtra("number_bed", map_bed);
                                intent.putExtra("number_bath", map_bathroom);
                                intent.putExtra("number_kitchen", map_kitchen);
                                intent.putExtra("faclities", map_facilities);
                                intent.putExtra("area", housearea);
                                intent.putExtra("isFavorite",fev);
                                intent.putExtra("price",price);
                                intent.putExtra("cover_photo", cover_photo);
                                intent.putExtra("photo1", map_photo1);
                                intent.putExtra("photo2", map_photo2);
                                intent.putExtra("photo3", map_photo3);
                                intent.putExtra("photo4", map_photo4);
                                intent.putExtra("photo5", map_photo5);
                                intent.putExtra("latitude",latitude);
                                intent.putExtra("longitude",longitude);
                                intent.putExtra("faceto",face_to);
                                intent.putExtra("builtin",builtin);
                                intent.putExtra("nearby",nearby);
                                intent.putExtra("living",livingroom);
                                intent.putExtra("housetype",housetype);
                            }
                            else if(category_Id.equals("2")){
                                // The land branch puts the same keys as the house branch but
                                // targets LandonSalesDetailActivity.
                                intent= new Intent(getApplicationContext(),LandonSalesDetailActivity.class);
                                intent.putExtra("post_id",post_id);
                                intent.putExtra("faclities",faclities);
                                System.out.print("intent:"+post_id);
                                intent.putExtra("useremail", email);
                                intent.putExtra("title",title1 );
                                intent.putExtra("name", name);
                                intent.putExtra("description",description );
                                intent.putExtra("address", address);
                                // As in the house branch, the second "faclities" value replaces
                                // the first one.
                                intent.putExtra("useremail", email);
                                intent.putExtra("usermobile",phone);
                                intent.putExtra("usermobile2", map_mobile2);
                                intent.putExtra("number_bed", map_bed);
                                intent.putExtra("number_bath", map_bathroom);
                                intent.putExtra("number_kitchen", map_kitchen);
                                intent.putExtra("faclities", map_facilities);
                                intent.putExtra("area", housearea);
                                intent.putExtra("isFavorite",fev);
                                intent.putExtra("price",price);
                                intent.putExtra("cover_photo", cover_photo);
                                intent.putExtra("photo1", map_photo1);
                                intent.putExtra("photo2", map_photo2);
                                intent.putExtra("photo3", map_photo3);
                                intent.putExtra("photo4", map_photo4);
                                intent.putExtra("photo5", map_photo5);
                                intent.putExtra("latitude",latitude);
                                intent.putExtra("longitude",longitude);
                                intent.putExtra("faceto",face_to);
                                intent.putExtra("builtin",builtin);
                                intent.putExtra("nearby",nearby);
                                intent.putExtra("living",livingroom);
                                intent.putExtra("housetype",housetype);
                            }
                            else if(category_Id.equals("5")){
                                // The business branch sends a smaller set: there are no room
                                // counts, facilities, area, builtin, nearby, living or housetype
                                // extras.
                                intent= new Intent(getApplicationContext(), BusinessActivity.class);
                                intent.putExtra("post_id",post_id);
                                System.out.print("intent:"+post_id);
                                intent.putExtra("useremail", email);
                                intent.putExtra("title",title1 );
                                intent.putExtra("name", name);
                                intent.putExtra("description",description );
                                intent.putExtra("address", address);
                                intent.putExtra("useremail", email);
                                intent.putExtra("usermobile",phone);
                                intent.putExtra("usermobile2", map_mobile2);
                                intent.putExtra("isFavorite",fev);
                                intent.putExtra("price",price);
                                intent.putExtra("cover_photo", cover_photo);
                                intent.putExtra("photo1", map_photo1);
                                intent.putExtra("photo2", map_photo2);
                                intent.putExtra("photo3", map_photo3);
                                intent.putExtra("photo4", map_photo4);
                                intent.putExtra("photo5", map_photo5);
                                intent.putExtra("latitude",latitude);
                                intent.putExtra("longitude",longitude);
                                intent.putExtra("faceto",face_to);
                            }
                            // Starts the detail screen built in the chosen branch and then clears
                            // the whole badge file, so reopening the activity does not open the
                            // post again.
                            startActivity(intent);
                            editor.clear();
                            editor.commit();
                        }

                    }

                } catch (JSONException e) {
                    // A malformed or incomplete response is only printed; the list fragment
                    // committed in onCreate stays on screen.
                    e.printStackTrace();

                }


            }
        }


    }
}
