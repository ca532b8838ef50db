/*
 * Shows one listing on a Google Map at the latitude and longitude passed as string extras, plus a
 * marker for each entry of HouseOnSale_HouseFragment.mMyMarkersArray. onCreate parses the
 * coordinates, stores the listing fields and asks the map fragment for its map. onMapReady hands
 * the map to loadMap, which sets UI options, adds the listing marker, moves the camera and calls
 * plotMarkers. plotMarkers records each added marker and its data in the static mMarkersHashMap,
 * which MarkerInfoWindowAdapter reads to fill the info window. A receiver for "MapBroadcast" stays
 * registered from onCreate to onDestroy and only prints a received value.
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
import np.com.pesalaya.onlinegharbazar.fragment.HouseOnSale_HouseFragment;
import np.com.pesalaya.onlinegharbazar.util.LocationMarkerr;
import np.com.pesalaya.onlinegharbazar.util.SquareImageView;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback, LocationListener, GoogleMap.OnMarkerClickListener {
    /**
     * Fixed position for the marker that onMarkerClick adds.
     */
    private static final LatLng PERTH = new LatLng(-31.952854, 115.857342);
    /**
     * Static, so the map and post id outlive this instance and other classes can reach them; map
     * is assigned in loadMap.
     */
    public static GoogleMap map;
    public static String post_id;
    private Marker mPerth;
    private LinkedList<HashMap<String, String>> homeList = new LinkedList<>();
    private String latitude;
    private String longitude;
    /**
     * Parsed from the string extras in onCreate; location combines them with latitude first.
     */
    public Double lat, lon;
    LatLng location;
    String title, house_detail, house_address,description,cover_photo, url_image, number_beds, number_bathroom, number_facilities, number_kitchen;

    /**
     * Created fresh in each onCreate, so entries from an earlier instance are dropped; the keys
     * are the Marker objects that addMarker returns.
     */
    public static HashMap<Marker, LocationMarkerr> mMarkersHashMap;
    public String TAG = MapActivity.class.getSimpleName();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_map_home);
        latitude = getIntent().getStringExtra("latitude");
        longitude = getIntent().getStringExtra("longitude");
        title = getIntent().getStringExtra("title");
        // The bundle reads title again under the same key and supplies the other listing fields;
        // getExtras is null only when the intent has no extras.
        Bundle b = getIntent().getExtras();
        if (b != null)
        {
            title = b.getString("title");
            post_id = b.getString("post_id");
            description = b.getString("description");
            cover_photo= b.getString("cover_photo");
        }

        Log.d(TAG, "longitude: " + longitude);
        Log.d(TAG, "latitude: " + latitude);
        System.out.print("longitude" + longitude);
        System.out.print("latitude" + latitude);
        // parseDouble throws NullPointerException for a missing extra and NumberFormatException
        // for non-numeric text, so both coordinates must be present and numeric; e.g. "27.7"
        // parses to 27.7.
        lon = Double.parseDouble(longitude);
        lat = Double.parseDouble(latitude);
        location = new LatLng(lat, lon);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_home);
        // The map arrives later through onMapReady, which needs location already set, as it is
        // above.
        mapFragment.getMapAsync(this);
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws, so the two must stay matched.
        this.registerReceiver(broadcastReceiver, new IntentFilter("MapBroadcast"));



        // Allows network access on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);



        //hashmaps to store the info for the markers
        mMarkersHashMap = new HashMap<Marker, LocationMarkerr>();



    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.broadcastReceiver);
    }

    /**
     * onReceive only prints the "value" extra when the intent carries one.
     */
    MapBroadcastReceiver broadcastReceiver = new MapBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("value")) {
                    Object value = bundle.get("value");
                    System.out.println("Value is:" + value);
                }
            }
        }
    };

    @Override
    public boolean onMarkerClick(final Marker marker) {

        // Every marker tap adds another marker at PERTH, so repeated taps stack markers at the
        // same spot.
        map.addMarker(new MarkerOptions()
                .position(PERTH)
                .title("Event")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));


        Toast.makeText(getApplicationContext(), "USER MARKER", Toast.LENGTH_LONG).show();
        // Returning false keeps the map's default click behaviour: it centres on the tapped marker
        // and opens its info window.
        return false;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        loadMap(googleMap);
    }

    /**
     * Everything after the null check runs in one try, so a failure in any step, such as a null
     * marker list, skips the remaining steps and is only logged.
     */
    protected void loadMap(GoogleMap googleMap) {

        map = googleMap;
        Log.d(TAG, "Map Loading..");
        if (map != null) {
            Log.d(TAG, "Map Loading on process..");

            try {

                Log.d(TAG, "Map Loaded..");


                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                // Both branches end with the normal map type, so the permission check only decides
                // whether the toast is shown.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED)
                {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "You have to accept to enjoy all app's services!", Toast.LENGTH_LONG).show();
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                    }
                }

                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getUiSettings().setCompassEnabled(true);
                googleMap.getUiSettings().setRotateGesturesEnabled(true);
                googleMap.getUiSettings().setZoomGesturesEnabled(true);

                LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
                Criteria criteria = new Criteria();

                String bestProvider = locationManager.getBestProvider(criteria, true);

                map.addMarker(new MarkerOptions()
                        .position(location)
                        .title(title));

                // moveCamera jumps to zoom 15 centred on the listing, then animateCamera zooms out
                // to 10 over 2000 ms and keeps the same centre.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
                map.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
                // The fragment's static list supplies the extra markers; a null list makes
                // plotMarkers throw, and the catch below logs it.
                plotMarkers(HouseOnSale_HouseFragment.mMyMarkersArray);

            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "Map Loading exception..");

            }
        } else {
            Log.d(TAG, "Map Loading failed..");

        }
    }

    public void plotMarkers(LinkedList<LocationMarkerr> markers) {

        // An empty list adds nothing and leaves the info window adapter unset, so every marker
        // shows the default window.
        if (markers.size() > 0) {
            for (LocationMarkerr myMarker : markers) {

                //creating the markers
                Drawable circle = getResources().getDrawable(R.drawable.ic_map_home);
                Canvas canvas = new Canvas();
                // The bitmap is 20 px larger than the drawable in each direction, and the drawable
                // is drawn at the top-left, leaving a transparent margin on the right and bottom;
                // e.g. a 48x48 drawable gives a 68x68 bitmap.
                Bitmap bitmap =
                        Bitmap.createBitmap(circle.getIntrinsicWidth() + 20,
                                circle.getIntrinsicHeight() + 20,
                                Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bitmap);
                circle.setBounds(0, 0, circle.getIntrinsicWidth(), circle.getIntrinsicHeight());
                circle.draw(canvas);

                BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(bitmap);

                //create marker
                MarkerOptions markerOption = new MarkerOptions().position(
                        new LatLng(myMarker.getmLatitude(), myMarker.getmLongitude()));

                //Setting the right drawable
                markerOption.icon(bd);

                //Add marker on the map
                Marker currentMarker = map.addMarker(markerOption);
                // This lookup is how the info window adapter finds a tapped marker's listing data.
                mMarkersHashMap.put(currentMarker, myMarker);
                Log.d(TAG, "Added");
                // A new adapter is set on every iteration; the last one set serves all markers.
                map.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
            }
        }
    }

    /**
     * The second animateCamera, started right after the first, cancels it, so the camera ends
     * centred on the location at zoom 12, bearing 90 and tilt 40.
     */
    @Override
    public void onLocationChanged(Location location) {

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        LatLng latLng = new LatLng(latitude, longitude);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 13));

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))      // Sets the center of the map to location user
                .zoom(12)                   // Sets the zoom
                .bearing(90)                // Sets the orientation of the camera to east
                .tilt(40)                   // Sets the tilt of the camera to 40 degrees
                .build();                   // Creates a CameraPosition from the builder
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        Log.d(TAG, "Latitude:" + latitude + ", Longitude:" + longitude);
    }

    //Overriding the Adapter here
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
            // Returning null keeps the default window frame and makes the map call getInfoContents
            // for the inner view.
            return null;
        }


        @Override
        public View getInfoContents(final  Marker marker)
        {
            ViewHolder holder;
            // v is always null here, so every call inflates a fresh view and holder.
            View v = null;
            if (v == null)
            {
                v = inflater.inflate(R.layout.dialog_map_info, null);
                holder = new ViewHolder();
                holder.markerLabel = (TextView) v.findViewById(R.id.txt_title);
                holder.markerPrice = (TextView) v.findViewById(R.id.txt_price);
                holder.markerNumber = (TextView) v.findViewById(R.id.txt_number);
                holder.markerAddress = (TextView) v.findViewById(R.id.txt_address);
                holder.markerIcon = (SquareImageView) v.findViewById(R.id.image_view);

                v.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) v.getTag();
            }

            // Only markers added by plotMarkers are in this map. The listing marker from loadMap
            // has no entry and gets the map's default window with its title.
            LocationMarkerr myMarker = mMarkersHashMap.get(marker);
            if (myMarker == null) {
                return null;
            }

            Log.d(TAG, "Adapter Image: " + myMarker.getmIcon());
            String image = myMarker.getmIcon();

            // getCachedImage with a resource id decodes the launcher icon, used when the marker
            // has no icon URL.
            Bitmap placeholder = aq.getCachedImage(R.drawable.ic_launcher);

            if (myMarker.getmIcon() != null)
            {
                // Both cache flags are on; the trailing 0, 0 are AQuery's target width and
                // fallback resource id.
                aq.id(holder.markerIcon).image(image, true, true, 0, 0);
            }
            else
            {
                holder.markerIcon.setImageBitmap(placeholder);
            }

            final  ViewHolder  holder1 = holder;
            // The image is fetched on this thread and only set on the UI thread, so the map never
            // waits for the network.
            Runnable runnable = new Runnable() {
                @Override
                public void run()
                {
                    try
                    {
                        URL myUrl = new URL(image);
                        final Drawable drawable = Drawable.createFromStream((InputStream) myUrl.getContent(), null);
                        // This drawable and the AQuery load above both set the same view, so
                        // whichever finishes last decides the icon shown.
                        holder1.markerIcon.post(new Runnable() {
                            @Override
                            public void run()
                            {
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
            new Thread(runnable).start();

            Log.d(TAG, "Adapter Item Added");
            // The text fields are filled on the calling thread; the background thread only touches
            // the icon.
            holder.markerLabel.setText(myMarker.getmLabel());
            holder.markerPrice.setText(myMarker.getmPrice());
            holder.markerNumber.setText(myMarker.getmNumber());
            holder.markerAddress.setText(myMarker.getmAddress());
            return v;
        }

        /**
         * Every branch falls through to the same launcher icon, whatever markerIcon is.
         */
        private int manageMarkerIcon(String markerIcon) {
            if (markerIcon.equals("icon1"))
            {
            }
            else if (markerIcon.equals("icon2"))
            {
            }
            else if (markerIcon.equals("icon3"))
            {
            }
            else if (markerIcon.equals("icon4"))
            {
            }
            else if (markerIcon.equals("icon5"))
            {
            }
            else if (markerIcon.equals("icon6"))
            {
            }
            else if (markerIcon.equals("icon7"))
            {
            }
            return R.drawable.ic_launcher;
        }

        /**
         * Groups the info window's views and is stored as the inflated view's tag.
         */
        public class ViewHolder {
            TextView markerLabel;
            TextView markerPrice;
            TextView markerAddress;
            TextView markerNumber;
            SquareImageView markerIcon;

        }

    }
}
