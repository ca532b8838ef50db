/*
 * Shows one listing's position on a Google map and can also plot a list of markers with a custom
 * info window. onCreate reads the latitude and longitude strings and the listing details from the
 * launching Intent, parses them into a LatLng, then asks the map fragment for its map
 * asynchronously. onMapReady hands the map to loadMap, which stores it in the static map field,
 * sets UI options and drops one titled marker with the camera on it. plotMarkers adds markers to
 * that stored map and records each in the static mMarkersHashMap, which MarkerInfoWindowAdapter
 * reads to fill the info window. A broadcast receiver is registered in onCreate and unregistered
 * in onDestroy.
 */
package np.com.pesalaya.onlinegharbazar.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;

import np.com.pesalaya.onlinegharbazar.MapBroadcastReceiver;
import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.util.LocationMarkerr;
import np.com.pesalaya.onlinegharbazar.util.SquareImageView;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

public class MapLocation extends AppCompatActivity implements OnMapReadyCallback, LocationListener, GoogleMap.OnMarkerClickListener {

    static final LatLng KIEL = new LatLng(53.551, 9.993);
    private static final LatLng PERTH = new LatLng(-31.952854, 115.857342);
    private String longitude;
    private String latitude;
    private Marker mPerth;
    /**
     * Holds the map from the latest loadMap call and is null until the first one; plotMarkers and
     * onLocationChanged dereference it, so they need onMapReady to have run. Being static, it is
     * shared by every instance of this activity.
     */
    public static GoogleMap map;
    LatLng location;
    public Double lat;
    public Double lon;
    private LinkedList<HashMap<String, String>> homeList = new LinkedList<HashMap<String, String>>();
    public String TAG = MapActivity.class.getSimpleName();
    String description;
    String code1;
    String code2;
    String url_image;
    String title;
    String cover_photo;
    String house_detail;
    final LatLng HAMBURG = null;
    String number_beds;
    String number_bathroom;
    String number_facilities;
    String number_kitchen;
    String house_address;
    /**
     * Static, so it keeps the post_id of the most recently created instance whose Intent carried
     * extras.
     */
    public static String post_id;
    /**
     * Rebuilt in every onCreate, so entries from an earlier instance are dropped. Keys are the
     * Marker objects returned by addMarker, which is how getInfoContents finds a marker's data.
     */
    public static HashMap<Marker, LocationMarkerr> mMarkersHashMap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_map_home);
        // getStringExtra gives null when the extra is missing; the parseDouble calls below then
        // throw, so every launch must supply both coordinates as numeric strings.
        latitude = getIntent().getStringExtra("latitude");
        longitude = getIntent().getStringExtra("longitude");
        title = getIntent().getStringExtra("title");
        // The title is read again from the same key here, so both reads give the same value; the
        // other extras come only from this bundle.
        final Bundle b = getIntent().getExtras();
        if (b != null) {
            title = b.getString("title");
            post_id = b.getString("post_id");
            description = b.getString("description");
            cover_photo = b.getString("cover_photo");

        }
        Log.d(TAG, "longitude: " + longitude);
        Log.d(TAG, "latitude: " + latitude);
        System.out.print("longitude" + longitude);
        System.out.print("latitude" + latitude);
        // A string such as "27.7172" parses to 27.7172; an empty or non-numeric string throws
        // NumberFormatException and onCreate fails.
        lon = Double.parseDouble(longitude);
        lat = Double.parseDouble(latitude);
        System.out.print("lon" + lon);
        System.out.print("lon" + lon);
        System.out.print("lon" + lon);
        System.out.print("lon" + lon);
        System.out.print("lot" + lat);
        System.out.print("lot" + lat);
        System.out.print("lot" + lat);
        System.out.print("lat" + lat);
        System.out.print("lat" + lat);
        System.out.print("lon" + lon);
        // Built before getMapAsync is requested, so loadMap always finds a position for its marker
        // and camera.
        location = new LatLng(lat, lon);

        // The cast and the call assume the layout contains a SupportMapFragment with this id; if
        // it does not, findFragmentById returns null and getMapAsync throws.
        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_home);
        mapFragment.getMapAsync(this);
        // Paired with unregisterReceiver in onDestroy; without that pairing the receiver would
        // outlive the activity, and unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        registerReceiver(broadcastReceiver, new IntentFilter("MapBroadcast"));
        // permitAll keeps StrictMode from raising NetworkOnMainThreadException on the UI thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        mMarkersHashMap = new HashMap<Marker, LocationMarkerr>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Handles broadcasts with the "MapBroadcast" action registered in onCreate; it only prints the
     * "value" extra when one is present.
     */
    MapBroadcastReceiver broadcastReceiver = new MapBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.containsKey("value")) {
                    System.out.println("Value is:" + extras.get("value"));
                }
            }
        }
    };

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the map's default handling in place, which centres on the marker
        // and opens its info window.
        return false;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        loadMap(googleMap);

    }

    protected void loadMap(GoogleMap googleMap) {
        map = googleMap;
        Log.d(TAG, "Map Loading..");
        // Map is ready
        if (map != null) {
            Log.d(TAG, "Map Loading on process..");
            try {
                Log.d(TAG, "Map Loaded..");
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // Both outcomes leave the map type at normal; without fine location permission the
                // only extra effect is the toast.
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else {
                    Toast.makeText(getApplicationContext(), "You have to accept to enjoy all app's services!", Toast.LENGTH_LONG).show();
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {}
                }
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getUiSettings().setCompassEnabled(true);
                googleMap.getUiSettings().setRotateGesturesEnabled(true);
                googleMap.getUiSettings().setZoomGesturesEnabled(true);
                LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                locationManager.getBestProvider(criteria, true);
                // The inner try makes a failure while adding the marker or moving the camera only
                // log, after the UI settings above are already applied.
                try {
                    map.addMarker(new MarkerOptions().position(location).title(title));
                    // Zoom 15 frames a few streets around the listing.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
                }catch(Exception e){
                    e.printStackTrace();

                    Log.d(TAG, "Map Loading exception..");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Map Loading failed..");
        }
    }

    /**
     * An empty list adds nothing. For each entry a marker is added with a padded icon and mapped
     * to its LocationMarkerr, so the stored map must already be set by loadMap.
     */
    public void plotMarkers(LinkedList<LocationMarkerr> markers) {
        if (markers.size() > 0) {
            for (LocationMarkerr myMarker : markers) {

                // create marker icon with padding around the drawable
                Drawable circle = getResources().getDrawable(R.drawable.ic_map_home);
                Canvas canvas = new Canvas();

                // The bitmap is 20 px wider and taller than the drawable, which is drawn from the
                // top-left corner. For a 48x48 drawable the bitmap is 68x68, and the transparent
                // 20 px lies to the right and below.
                Bitmap bitmap = Bitmap.createBitmap(circle.getIntrinsicWidth() + 20, circle.getIntrinsicHeight() + 20, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bitmap);
                circle.setBounds(0, 0, circle.getIntrinsicWidth(), circle.getIntrinsicHeight());
                circle.draw(canvas);

                BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(bitmap);

                MarkerOptions markerOption =
                        new MarkerOptions().position(
                                new LatLng(myMarker.getmLatitude(),
                                        myMarker.getmLongitude()));
                markerOption.icon(bd);


                Marker currentMarker = map.addMarker(markerOption);
                mMarkersHashMap.put(currentMarker, myMarker);
                Log.d(TAG, "Added");
                // The adapter applies to every marker on the map, the listing marker from loadMap
                // included. It is set again on each pass, and the last one set stays in effect.
                map.setInfoWindowAdapter(new MarkerInfoWindowAdapter());

            }

        }
    }

    /**
     * Builds the info window body from the LocationMarkerr stored for a marker; AQuery and the two
     * cache flags drive the image loading.
     */
    public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private LayoutInflater inflater = null;
        AQuery aq;

        boolean memCache;
        boolean fileCache;

        public MarkerInfoWindowAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            aq = new AQuery(getApplicationContext());
            memCache = true;
            fileCache = true;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null here makes the map use its default frame and ask getInfoContents for
            // the body.
            return null;
        }

        /**
         * Every branch reaches the same return, so any non-null name yields
         * R.drawable.ic_launcher; a null name throws NullPointerException at equals.
         */
        private int manageMarkerIcon(String markerIcon) {
            if (markerIcon.equals("icon1")) {
            } else if (markerIcon.equals("icon2")) {
            } else if (markerIcon.equals("icon3")) {
            } else if (markerIcon.equals("icon4")) {
            } else if (markerIcon.equals("icon5")) {
            } else if (markerIcon.equals("icon6")) {
            } else if (markerIcon.equals("icon7")) {
            }
            return R.drawable.ic_launcher;
        }

        @Override
        public View getInfoContents(Marker marker) {
            View v = null;
            ViewHolder holder;
            // v starts as null, so each call inflates a new view and builds a new holder.
            if (v == null) {
                v = inflater.inflate(R.layout.dialog_map_info, null);
                holder = new ViewHolder();
                holder.markerLabel = (TextView) v.findViewById(R.id.txt_title);
                holder.markerPrice = (TextView) v.findViewById(R.id.txt_price);
                holder.markerNumber = (TextView) v.findViewById(R.id.txt_number);
                holder.markerAddress = (TextView) v.findViewById(R.id.txt_address);
                holder.markerIcon = (SquareImageView) v.findViewById(R.id.image_view);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }


            // Only markers added through plotMarkers have an entry; any other marker, such as the
            // listing marker from loadMap, gets the map's default window with its title.
            LocationMarkerr myMarker = mMarkersHashMap.get(marker);
            if (myMarker == null) {
                return null;
            }
            Log.d(TAG, "Adapter Image: " + myMarker.getmIcon());
            final String image = myMarker.getmIcon();




            Bitmap placeholder;

            // The launcher image from AQuery's cache is shown when the marker has no icon URL.
            placeholder = aq.getCachedImage(R.drawable.ic_launcher);
            if (myMarker.getmIcon() != null) {
                // AQuery loads the icon URL into the image view, with memory caching controlled by
                // memCache and file caching on.
                aq.id(holder.markerIcon).image(image,
                        memCache, true, 0,0);
            } else
                holder.markerIcon.setImageBitmap(placeholder);

            final ViewHolder holder1 = holder;
            // The image is fetched on this thread and only set on the UI thread, so the map never
            // waits for the network. The map draws the info window from the view once it is
            // returned, so the fetched image shows when the window is opened again. A null or
            // malformed URL ends in the MalformedURLException branch.
            Runnable loadBg = new Runnable() {
                @Override
                public void run() {
                    try {
                        URL myUrl = new URL(image);
                        final Drawable drawable = Drawable.createFromStream((InputStream) myUrl.getContent(), null);
                        holder1.markerIcon.post(new Runnable() {
                            @Override
                            public void run() {
                                holder1.markerIcon.setImageDrawable(drawable);
                            }
                        });
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            new Thread(loadBg).start();

            Log.d(TAG, "Adapter Item Added");


            // The text views are filled before the view is returned, because the map draws the
            // window from the view only at that moment.
            holder.markerLabel.setText(myMarker.getmLabel());
            holder.markerPrice.setText(myMarker.getmPrice());
            holder.markerNumber.setText(myMarker.getmNumber());
            holder.markerAddress.setText(myMarker.getmAddress());

            return v;
        }

        /**
         * Caches the five child views found in getInfoContents and is stored as the view's tag.
         */
        public class ViewHolder {
            TextView markerLabel;
            TextView markerPrice;
            TextView markerNumber;
            TextView markerAddress;
            SquareImageView markerIcon;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        double currentLatitude = location.getLatitude();
        double currentLongitude = location.getLongitude();
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 13));

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .zoom(12)
                .bearing(90)
                .tilt(40)
                .build();

        // Starting a new camera movement cancels the one already running, which is why only this
        // position is reached.
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        Log.d(TAG, "Latitude:" + currentLatitude + ", Longitude:" + currentLongitude);

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

}
