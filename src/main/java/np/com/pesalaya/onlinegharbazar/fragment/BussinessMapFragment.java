/*
 * Shows a Google map of businesses. onCreateView requests the map asynchronously, and onMapReady
 * hands it to loadMap, which stores it in the static map field, sets up the UI and camera, and
 * draws FragmentBusiness.mMyMarkersArray through plotMarkers. A broadcast with action
 * "MapBroadcast" and a "value" extra redraws the same list later. Each drawn marker is mapped to
 * its LocationMarkerr in the static mMarkersHashMap, and the info-window adapter looks it up to
 * fill the popup. The adapter also copies the marker's fields into this fragment's fields, which
 * the info-window click listener then sends to BusinessActivity.
 */
package np.com.pesalaya.onlinegharbazar.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.widget.RelativeLayout;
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
import np.com.pesalaya.onlinegharbazar.activity.BusinessActivity;
import np.com.pesalaya.onlinegharbazar.util.LocationMarkerr;
import np.com.pesalaya.onlinegharbazar.util.SquareImageView;

/**
 * BussinessMapFragment loads Google Maps and plots business markers on it
 */
public class BussinessMapFragment extends Fragment implements
        OnMapReadyCallback, LocationListener {
    private SupportMapFragment mapFragment;
    /**
     * Static, so every instance of this fragment shares one map. It stays null until loadMap runs,
     * and plotMarkers does nothing while it is null; onLocationChanged dereferences it without a
     * check.
     */
    public static GoogleMap map;
    private String latitude, longitude;
    /**
     * Keyed by the Marker objects that map.addMarker returns, so getInfoContents can find the
     * LocationMarkerr behind a tapped marker. It is static and is replaced with a new empty map on
     * every onCreateView.
     */
    public static HashMap<Marker, LocationMarkerr> mMarkersHashMap;
    /**
     * The listing fields among these are overwritten by getInfoContents each time an info window
     * is built. The click listener in loadMap reads them, so a click sends the data of the marker
     * whose window was built last.
     */
    String map_id, test, cover_image, mcover_photo, isFavorite, mdescreption,
            title, map_latitude, map_longitude, mobile, mfev, address, price,
            post_id, id, user_id, full_name, email_address,
            current_address, photo1, photo2, photo3, photo4, photo5, user_email,
            user_mobile2, house_area, user_name, bathroom, bed, catagory_id,
            kitchen, facilites, catagory_name;
    Double map_lat, map_lon;
    SharedPreferences pref;
    View rootView;
    AQuery aq;
    boolean timeout = false;
    int count = 0;
    int page = 0;
    public String TAG = HouseOnSale_MapFragment.class.getSimpleName();
    int pageLimit = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aq = new AQuery(getActivity());
        // Registered here and unregistered in onDestroy, so broadcasts reach plotMarkers for the
        // whole fragment lifetime, including before the view and the map exist.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter(
                "MapBroadcast"));
        pref = getActivity().getSharedPreferences(
                "Profile", Context.MODE_PRIVATE);
        // Profile values default to null when the key was never saved.
        full_name = pref.getString("name", null);
        mobile = pref.getString("mobile", null);
        current_address = pref.getString("current_address", null);
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // The prompt appears when either the GPS or the network provider is off, not only when
        // both are.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle("Location Services Not Active");
            dialog.setMessage("Please enable Location Services and GPS");
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    // OK opens the system location settings. No other button is set, and touches
                    // outside do not dismiss the dialog, so the user leaves only through OK or
                    // Back.
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                    startActivity(myIntent);
                }
            });
            Dialog alertDialog = dialog.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_map_home, container, false);
        // The layout must contain a SupportMapFragment with id map_home as a child fragment;
        // otherwise the cast or the getMapAsync call fails.
        mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_home));
        // The callback arrives later in onMapReady. Because of that, the hash map created on the
        // next line already exists when loadMap plots markers.
        mapFragment.getMapAsync(this);
        mMarkersHashMap = new HashMap<Marker, LocationMarkerr>();

        return rootView;
    }

    MapBroadcastReceiver broadcastReceiver = new MapBroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("value")) {
                    // The "value" extra is only logged; the markers plotted always come from
                    // FragmentBusiness.mMyMarkersArray.
                    System.out.println("Value is:" + bundle.get("value"));
                    Log.d(TAG, "Size: " + FragmentBusiness.mMyMarkersArray.size());
                    plotMarkers(FragmentBusiness.mMyMarkersArray);
                }
            }
        }
    };

    /**
     * Clears the map, then adds one marker per list entry and records it in mMarkersHashMap for
     * the info window. Does nothing until loadMap has set map (loadMap plots the list then);
     * requires onCreateView to have created the hash map; markers must not be null. An empty list
     * adds nothing and leaves the adapter unset.
     */
    public void plotMarkers(LinkedList<LocationMarkerr> markers) {
        if (map == null) {
            return;
        }
        map.clear();
        if (markers.size() > 0) {
            for (LocationMarkerr myMarker : markers) {
                // Each marker gets the same icon, built fresh per entry.
                final Drawable circle = getResources().getDrawable(R.drawable.ic_map_business);
                Canvas canvas = new Canvas();
                // The bitmap is 20 px wider and taller than the drawable, and the drawable is
                // drawn at the top-left. That leaves a transparent margin on the right and bottom
                // edges: a 48×48 drawable gives a 68×68 icon.
                Bitmap bm = Bitmap.createBitmap(circle.getIntrinsicWidth() + 20,
                        circle.getIntrinsicHeight() + 20, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bm);
                circle.setBounds(0, 0, circle.getIntrinsicWidth(),
                        circle.getIntrinsicHeight());
                circle.draw(canvas);
                final BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(bm);
                MarkerOptions markerOption = new MarkerOptions().position(new LatLng(myMarker.getmLatitude(), myMarker.getmLongitude()));
                markerOption.icon(bd);
                Marker currentMarker = map.addMarker(markerOption);
                mMarkersHashMap.put(currentMarker, myMarker);
                Log.d(TAG, "Added");
                // Set once per added marker; the last call leaves a single adapter in place for
                // all markers.
                map.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
            }
        }
    }

    public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private LayoutInflater inflater = null;
        AQuery aq;
        boolean memCache;
        boolean fileCache;

        public MarkerInfoWindowAdapter() {
            inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            aq = new AQuery(getActivity());
            memCache = true;
            fileCache = true;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null makes Maps draw its default window frame and call getInfoContents for
            // the inner view.
            return null;
        }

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

            // v starts as null, so each call inflates dialog_map_info and builds a new holder; the
            // else branch is not reached.
            View v = null;
            final ViewHolder holder;

            if (v == null) {
                v = inflater.inflate(R.layout.dialog_map_info, null);
                holder = new ViewHolder();
                holder.markerLabel = (TextView) v.findViewById(R.id.txt_title);
                holder.markerPrice = (TextView) v.findViewById(R.id.txt_price);
                holder.markerNumber = (TextView) v.findViewById(R.id.txt_number);
                holder.markerAddress = (TextView) v.findViewById(R.id.txt_address);
                holder.markerIcon = (SquareImageView) v.findViewById(R.id.image_view);
                holder.popup = (RelativeLayout) v.findViewById(R.id.popup);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // The marker must have been added by plotMarkers. For any other marker, myMarker is
            // null and the next line throws.
            final LocationMarkerr myMarker = mMarkersHashMap.get(marker);
            Log.d(TAG, "Adapter Image: " + myMarker.getmIcon());
            final String image = myMarker.getmIcon();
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
            price = myMarker.getmPrice();
            user_email = myMarker.getMemail();
            user_mobile2 = myMarker.getMmobile2();
            user_name = myMarker.getMname();
            map_lat = myMarker.getmLatitude();
            map_lon = myMarker.getmLongitude();
            // These coordinate strings are what the click listener passes on, for example 27.7
            // becomes "27.7".
            map_latitude = Double.toString(map_lat);
            map_longitude = Double.toString(map_lon);


            System.out.print("PostID:" + test);
            // Only an image already held in AQuery's cache is shown; nothing is downloaded here.
            // Any exception while reading it is printed, and the image view keeps its layout
            // default.
            File cachedFile = aq.getCachedFile(image);
            try {
                if (cachedFile.exists()) {
                    Bitmap bm = BitmapFactory.decodeFile(cachedFile.toString());
                    Log.d(TAG, "Image Path: " + cachedFile.toString());
                    holder.markerIcon.setImageBitmap(bm);
                }
            } catch (Exception e) {
                System.out.print("Exception:" + e);
            }

            Log.d(TAG, "Adapter Item Added");
            holder.markerLabel.setText(myMarker.getmLabel());
            holder.markerPrice.setText(myMarker.getmPrice());
            holder.markerNumber.setText(myMarker.getmNumber());
            holder.markerAddress.setText(myMarker.getmAddress());
            return v;
        }


        /**
         * Holds the inflated popup's views; the holder is attached to the view as its tag.
         */
        public class ViewHolder {
            TextView markerLabel, markerPrice, markerNumber, markerAddress;
            SquareImageView markerIcon;
            RelativeLayout popup;
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Maps calls this on the main thread once the map from getMapAsync is usable.
        loadMap(googleMap);
    }

    /**
     * Stores the map in the static field that plotMarkers and onLocationChanged depend on,
     * configures the UI, centres on the last known fix and plots FragmentBusiness's markers.
     */
    protected void loadMap(GoogleMap googleMap) {
        map = googleMap;
        Log.d(TAG, "Map Loading..");
        // The my-location layer is turned on only when fine location is granted. Enabling it
        // without the permission throws a SecurityException, which is why each
        // setMyLocationEnabled call is tied to the permission check.
        googleMap.setMyLocationEnabled(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        if (map != null) {
            Log.d(TAG, "Map Loading on process..");
            try {
                Log.d(TAG, "Map Loaded..");
                // Map Type
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                // checking location permission
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    googleMap.setMyLocationEnabled(true);
                } else {
                    // When the permission is missing, this toast is the only feedback. The check
                    // below repeats the one above, so it also fails and the layer stays off.
                    Toast.makeText(getActivity(),"You have to accept to enjoy all app's services!", Toast.LENGTH_LONG).show();
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        googleMap.setMyLocationEnabled(true);
                    }
                }
                googleMap.setMyLocationEnabled(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                // Zoom Controls Enable
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                // My Location Button
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                googleMap.setMyLocationEnabled(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                // Compass Enable
                googleMap.getUiSettings().setCompassEnabled(true);
                // Rotate Gestures Enable
                googleMap.getUiSettings().setRotateGesturesEnabled(true);
                // ZoomGestures Enable
                googleMap.getUiSettings().setZoomGesturesEnabled(true);
                // get the Location Manager for retrieve user current location
                LocationManager locationManager = (LocationManager) getActivity()
                        .getSystemService(Context.LOCATION_SERVICE);
                // create a criteria object to retrieve provider
                Criteria criteria = new Criteria();

                // get the name of the best provider
                String provider = locationManager.getBestProvider(criteria, true);

                // get Current Location: none without an enabled provider or the permission
                Location myLocation = provider != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        ? locationManager.getLastKnownLocation(provider) : null;

                // Check location is null or not
                if (myLocation != null) {
                    // onLocationChanged animates the camera first. The two animations below then
                    // start after it, so the camera ends at zoom 12, bearing 0 and tilt 40 on the
                    // device's last fix.
                    onLocationChanged(myLocation);
                }
                if (myLocation != null) {
                    Log.d(TAG, "My current location");
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            myLocation.getLatitude(), myLocation.getLongitude()), 13));
                    // create CameraPosition for the current location
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(myLocation.getLatitude(),
                                    myLocation.getLongitude())).zoom(12)
                            .bearing(0).tilt(40).build();

                    // Map Animation
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
                // Plotting happens after camera setup but inside the try. An exception anywhere
                // above skips both the markers and the click listener.
                plotMarkers(FragmentBusiness.mMyMarkersArray);

                // Tapping any info window starts BusinessActivity. The extras come from the
                // fragment fields last filled by getInfoContents, not from the marker argument.
                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        Intent mIntent = new Intent(getActivity(), BusinessActivity.class);
                        mIntent.putExtra("post_id", test);
                        mIntent.putExtra("title", title);
                        mIntent.putExtra("address", address);
                        mIntent.putExtra("usermobile", mobile);
                        mIntent.putExtra("cover_photo", mcover_photo);
                        mIntent.putExtra("description", mdescreption);
                        mIntent.putExtra("photo1", mdescreption);
                        mIntent.putExtra("isFavorite", mfev);
                        mIntent.putExtra("photo1", photo1);
                        mIntent.putExtra("photo2", photo2);
                        mIntent.putExtra("photo3", photo3);
                        mIntent.putExtra("photo4", photo4);
                        mIntent.putExtra("photo5", photo5);
                        mIntent.putExtra("useremail", user_email);
                        mIntent.putExtra("usermobile2", user_mobile2);
                        mIntent.putExtra("name", user_name);
                        mIntent.putExtra("latitude", map_latitude);
                        mIntent.putExtra("longitude", map_longitude);
                        mIntent.putExtra("area", house_area);
                        mIntent.putExtra("price", price);
                        System.out.print("Map:coverphoto" + mcover_photo);
                        System.out.print("Map:Des" + mdescreption);
                        // getContext() is null once the fragment is detached, so this relies on
                        // the fragment still being attached when the window is clicked.
                        getContext().startActivity(mIntent);

                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "Map Loading exception..");
            }
        } else {
            Log.d(TAG, "Map Loading failed..");
        }
    }

    /**
     * Called directly from loadMap with the last known fix; map must already be set or the
     * animateCamera calls throw.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Getting latitude of the current location
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // create LatLng object for the current location
        LatLng latLng = new LatLng(latitude, longitude);
        // A second animateCamera call interrupts this one. The camera therefore ends at zoom 12,
        // bearing 90 and tilt 40 on the given location, not at zoom 13.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                location.getLatitude(), location.getLongitude()), 13));
        // create CameraPosition
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .zoom(12).bearing(90).tilt(40).build();
        // Map Animation
        map.animateCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));
        Log.d(TAG, "Latitude:" + latitude + ", Longitude:" + longitude);
    }
}
