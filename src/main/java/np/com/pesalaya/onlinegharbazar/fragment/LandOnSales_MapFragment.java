/*
 * Shows land-for-sale listings as markers on a Google map and opens a listing's detail screen from
 * its info window. The listings come from the static list
 * LandOnSales_LandFragment.mMyMarkersArray. They are plotted in loadMap once the map is ready, and
 * again each time a "MapBroadcast" intent with a "value" extra arrives. Each added Marker is
 * mapped to its LocationMarkerr in the static mMarkersHashMap, which the info-window adapter reads
 * to fill its view. Drawing an info window copies that listing's fields into this fragment's
 * string fields, and the click listener sends those fields to LandonSalesDetailActivity, so a
 * click carries the listing whose window was drawn last.
 */
package np.com.pesalaya.onlinegharbazar.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

import np.com.pesalaya.onlinegharbazar.MapBroadcastReceiver;
import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.activity.LandonSalesDetailActivity;
import np.com.pesalaya.onlinegharbazar.util.LocationMarkerr;
import np.com.pesalaya.onlinegharbazar.util.SquareImageView;

/**
 * As OnMapReadyCallback it receives the map through onMapReady. loadMap also calls
 * onLocationChanged directly with the last known fix.
 */
public class LandOnSales_MapFragment extends Fragment implements
        OnMapReadyCallback, LocationListener {
    View rootView;
    private SupportMapFragment mapFragment;
    /**
     * Static, so it is shared by every instance and outlives this view. It stays null until
     * loadMap runs, and plotMarkers checks for that before drawing.
     */
    public static GoogleMap map;
    private String latitude, longitude;
    /**
     * Fields of the listing whose info window was last drawn. getInfoContents writes them and the
     * info-window click listener reads them.
     */
    String test, title, address, photo1, photo2,
            photo3, photo4, photo5, mobile, mdescreption,
            mcover_photo, mfev, user_email, user_mobile2, user_name, map_id,
            map_longitude, map_latitude, bed, kitchen, bathroom, facilites,
            isFavorite, catagory_name, catagory_id, post_id, current_address,
            email_address, full_name, user_id, id, house_area, cover_image,price;
    boolean timeout = false;
    int count = 0;
    int page = 0;
    public String TAG = LandOnSales_MapFragment.class.getSimpleName();
    Double map_lat, map_lon;
    int pageLimit = 0;
    AQuery aq;
    /**
     * Static link from each map marker to its listing. onCreateView rebuilds it empty and
     * plotMarkers fills it.
     */
    public static HashMap<Marker, LocationMarkerr> mMarkersHashMap;
    /**
     * Registered in onCreate for the "MapBroadcast" action and unregistered in onDestroy. An
     * intent without extras, or without a "value" key, is ignored.
     */
    MapBroadcastReceiver broadcastReceiver = new MapBroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.containsKey("value")) {
                    System.out.println("Value is:" + extras.get("value"));
                    Log.d(TAG, "Size: " + LandOnSales_LandFragment.mMyMarkersArray.size());
                    // Redraws the whole list from the land fragment. If the map is not ready yet,
                    // plotMarkers returns at once and loadMap plots the list later.
                    plotMarkers(LandOnSales_LandFragment.mMyMarkersArray);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        aq = new AQuery(getActivity());
        // Registering here, paired with unregistering in onDestroy, keeps the receiver active for
        // the fragment's whole life, not just while its view exists.
        getActivity().registerReceiver(broadcastReceiver,
                new IntentFilter("MapBroadcast"));
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // The dialog appears when either provider is off, not only when both are. For example, GPS
        // off with network on still shows it.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Location Services Not Active");
            builder.setMessage("Please enable Location Services and GPS");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                }
            });

            AlertDialog  alertDialog = builder.create();
            // Only outside touches are blocked. The back key can still cancel the dialog, since
            // setCancelable is left at its default.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the registerReceiver call in onCreate. It goes through getActivity(), so the
        // fragment must still be attached here.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_map_home, container, false);
        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map_home);
        // The map arrives later through onMapReady. Until then map is null and plotMarkers does
        // nothing.
        mapFragment.getMapAsync(this);
        // A new empty map is made each time the view is created, and plotMarkers adds markers to
        // it.
        mMarkersHashMap = new HashMap<Marker, LocationMarkerr>();
        return rootView;
    }

    /**
     * Does nothing until loadMap has set map (loadMap plots the list then). Each call clears the
     * map and adds every listing as a new marker, so the map shows the list once.
     */
    public void plotMarkers(LinkedList<LocationMarkerr> markers) {
        if (map == null) {
            return;
        }
        map.clear();
        if (markers.size() > 0) {
            for (LocationMarkerr myMarker : markers) {
                // Create user marker with custom icon and other options
                BitmapDescriptor bd = null;
                // The icon is redrawn for each listing. The bitmap is 20 px wider and taller than
                // the drawable, which is drawn at the top-left, so a 48 x 48 drawable gives a 68 x
                // 68 bitmap with empty space at the right and bottom.
                Drawable circle = getResources().getDrawable(R.drawable.ic_map_land);
                Canvas canvas = new Canvas();
                Bitmap bitmap = Bitmap.createBitmap(circle.getIntrinsicWidth() + 20,
                        circle.getIntrinsicHeight() + 20, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bitmap);
                circle.setBounds(0, 0, circle.getIntrinsicWidth(), circle.getIntrinsicHeight());
                circle.draw(canvas);
                bd = BitmapDescriptorFactory.fromBitmap(bitmap);

                MarkerOptions markerOption = new MarkerOptions().position(
                        new LatLng(myMarker.getmLatitude(),
                                myMarker.getmLongitude()));
                markerOption.icon(bd);
                // The Marker returned by the map is the key the info-window adapter later uses to
                // find this listing.
                Marker currentMarker = map.addMarker(markerOption);
                mMarkersHashMap.put(currentMarker, myMarker);
                Log.d(TAG, "Added");
                map.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Called by the map library once the getMapAsync request from onCreateView has a map
        // ready.
        loadMap(googleMap);
    }

    protected void loadMap(GoogleMap googleMap) {
        // Set first, so that plotMarkers, called near the end of this method, no longer returns
        // early.
        map = googleMap;
        Log.d(TAG, "Map Loading..");
        // The my-location layer is turned on only when fine location permission is granted. The
        // same check is repeated below, and each result depends on that one permission.
        googleMap.setMyLocationEnabled(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        if (map != null) {
            Log.d(TAG, "Map Loading on process..");
            try {
                Log.d(TAG, "Map Loaded..");
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    map.setMyLocationEnabled(true);
                } else {
                    // No permission request is made here. The toast only asks the user, and the
                    // my-location layer stays off.
                    Toast.makeText(getActivity(), "You have to accept to enjoy all app's services!", Toast.LENGTH_LONG).show();
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        map.setMyLocationEnabled(true);
                    }

                }
                map.setMyLocationEnabled(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setMyLocationButtonEnabled(true);
                map.setMyLocationEnabled(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                map.getUiSettings().setCompassEnabled(true);
                map.getUiSettings().setRotateGesturesEnabled(true);
                map.getUiSettings().setZoomGesturesEnabled(true);
                // Getting LocationManager object from System Service
                // LOCATION_SERVICE
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

                // Creating a criteria object to retrieve provider
                Criteria criteria = new Criteria();

                // Getting the name of the best provider
                String provider = locationManager.getBestProvider(criteria, true);

                // Getting Current Location: none without an enabled provider or the permission,
                // and getLastKnownLocation may return null. The camera then stays where the map
                // put it.
                Location location = provider != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        ? locationManager.getLastKnownLocation(provider) : null;
                // Reuses the camera code in onLocationChanged: zoom 13, then zoom 12 with bearing
                // 90 and tilt 40.
                if (location != null) {
                    onLocationChanged(location);
                }

                // Starts one more animation to the same point with bearing 0. Being the last one
                // started, it leaves the camera facing north at zoom 12 and tilt 40 rather than at
                // bearing 90.
                if (location != null) {
                    Log.d(TAG, "My current location");
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(location.getLatitude(), location.getLongitude()), 13));
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(location.getLatitude(), location.getLongitude()))
                                    // Setting the zoom level in the camera
                            .zoom(12)
                            .bearing(0)
                                    // Setting the tilt of the camera to 40
                                    // degrees
                            .tilt(40)
                            .build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
                // Plots the current list once the map exists. Later updates come through the
                // broadcast receiver.
                plotMarkers(LandOnSales_LandFragment.mMyMarkersArray);

                // The listener reads the fragment fields rather than the clicked marker. It relies
                // on getInfoContents having filled them for that marker, which happens when the
                // map shows the window.
                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        Intent intent = new Intent(getActivity(), LandonSalesDetailActivity.class);
                        intent.putExtra("post_id", test);
                        intent.putExtra("title", title);
                        intent.putExtra("address", address);
                        intent.putExtra("usermobile", mobile);
                        intent.putExtra("cover_photo", mcover_photo);
                        intent.putExtra("description", mdescreption);
                        intent.putExtra("photo1", mdescreption);
                        intent.putExtra("isFavorite", mfev);
                        intent.putExtra("photo1", photo1);
                        intent.putExtra("photo2", photo2);
                        intent.putExtra("photo3", photo3);
                        intent.putExtra("photo4", photo4);
                        intent.putExtra("photo5", photo5);
                        intent.putExtra("useremail", user_email);
                        intent.putExtra("usermobile2", user_mobile2);
                        intent.putExtra("name", user_name);
                        // The coordinates are sent as strings made with Double.toString in
                        // getInfoContents.
                        intent.putExtra("latitude", map_latitude);
                        intent.putExtra("longitude", map_longitude);
                        intent.putExtra("area",house_area);
                        intent.putExtra("price",price);
                        System.out.print("Map:coverphoto" + mcover_photo);
                        System.out.print("Map:Des" + mdescreption);
                        getContext().startActivity(intent);

                    }
                });
            } catch (Exception e) {
                // Any failure in the setup above lands here and skips the remaining steps, such as
                // plotting the markers and setting the click listener.
                e.printStackTrace();
                Log.d(TAG, "Map Loading exception..");
            }

        } else {
            Log.d(TAG, "Map Loading failed..");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Dereferences map, so it may only run after loadMap has set it. loadMap calls it only
        // with a non-null fix.
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        LatLng mylatlng = new LatLng(lat, lng);

        // Starts two animations toward the same point: first zoom 13, then zoom 12 with bearing 90
        // and tilt 40, which takes over from the first.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(location.getLatitude(), location.getLongitude()), 13));
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                        // Setting the zoom level in the camera
                .zoom(12)
                        // Set the camera bearing to 90 degrees
                .bearing(90)
                        // Setting the tilt of the camera to 40
                        // degrees
                .tilt(40)
                .build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        Log.d(TAG, "Latitude:" + lat + ", Longitude:" + lng);
    }

    /**
     * Supplies info-window content for the markers and finds each marker's listing through
     * mMarkersHashMap.
     */
    public class MarkerInfoWindowAdapter implements
            GoogleMap.InfoWindowAdapter {
        private LayoutInflater inflater = null;
        AQuery aq;
        boolean memCache, fileCache;

        public MarkerInfoWindowAdapter() {
            inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            aq = new AQuery(getActivity());
            memCache = true;
            fileCache = true;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null makes the map draw its default window frame and ask getInfoContents
            // for the inner content.
            return (null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            // A new view and holder are inflated and tagged on each call.
            View v = null;
            ViewHolder holder;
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
            Log.d(TAG, "Adapter Item Added");
            // The marker must have been added by plotMarkers to the current mMarkersHashMap;
            // otherwise the lookup gives null.
            LocationMarkerr myMarker = mMarkersHashMap.get(marker);
            Log.d(TAG, "Adapter Image: " + myMarker.getmIcon());
            String image = myMarker.getmIcon();

            // Only AQuery's local cache is read here, with no download. When no cached file
            // exists, the image view keeps its layout's default. A failure while decoding is
            // printed, and the rest of the window is still filled.
            File cachedImage = aq.getCachedFile(image);
            try {
                if (cachedImage.exists()) {
                    Bitmap bmp = BitmapFactory.decodeFile(cachedImage.toString());
                    Log.d(TAG, "Image Path: " + cachedImage.toString());
                    holder.markerIcon.setImageBitmap(bmp);
                }
            } catch (Exception e) {
                System.out.print("Exception:" + e);
            }

            // These copies feed the info-window click listener in loadMap, which builds the detail
            // intent from them.
            test = myMarker.getPost_id();
            mcover_photo = myMarker.getMcover_image();

            mdescreption = myMarker.getMdescription();
            mfev = myMarker.getMfev();
            photo1 = myMarker.getPhoto1();
            photo2 = myMarker.getPhoto2();
            photo3 = myMarker.getPhoto3();
            photo4 = myMarker.getPhoto4();
            photo5 = myMarker.getPhoto5();
            title = myMarker.getTitle();
            address = myMarker.getmAddress();
            mobile = myMarker.getmNumber();

            bed = myMarker.getMbed();
            kitchen = myMarker.getMkitchen();
            bathroom = myMarker.getMbathroom();
            facilites = myMarker.getMfacilities();
            house_area = myMarker.getMhouse_area();
            price = myMarker.getmPrice();
            user_email = myMarker.getMemail();
            user_mobile2 = myMarker.getMmobile2();
            user_name = myMarker.getMname();
            map_lat = myMarker.getmLatitude();
            map_lon = myMarker.getmLongitude();

            // For example, 27.7 becomes "27.7". The detail screen receives these strings as
            // latitude and longitude.
            map_latitude = Double.toString(map_lat);
            map_longitude = Double.toString(map_lon);

            // Setting the values
            holder.markerLabel.setText(myMarker.getmLabel());
            // Price and number are shown as the listing's own strings, with no formatting.
            holder.markerPrice.setText(myMarker.getmPrice());
            holder.markerNumber.setText(myMarker.getmNumber());
            holder.markerAddress.setText(myMarker.getmAddress());

            return v;
        }

        /**
         * Holds the inflated view's text fields and image so getInfoContents can set them after a
         * single lookup each.
         */
        public class ViewHolder {
            TextView markerLabel;
            TextView markerPrice;
            TextView markerNumber;
            TextView markerAddress;
            SquareImageView markerIcon;
        }

    }
}
