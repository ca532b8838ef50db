/*
 * Shows houses on sale as markers on a Google map and opens DetailActivity from a marker's info
 * window. onCreate registers a receiver for the "MapBroadcast" action, and onDestroy unregisters
 * it. onCreateView requests the map, and onMapReady hands it to loadMap, which stores it in the
 * static map, sets up location and UI controls, moves the camera to the last known position and
 * plots HouseOnSale_HouseFragment.mMyMarkersArray. The receiver re-plots that same list whenever a
 * broadcast carries a "value" extra. plotMarkers fills mMarkersHashMap, getInfoContents looks the
 * shown marker up there and copies its details into fragment fields, and the info-window click
 * listener sends those fields to DetailActivity.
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
import np.com.pesalaya.onlinegharbazar.activity.DetailActivity;
import np.com.pesalaya.onlinegharbazar.util.LocationMarkerr;
import np.com.pesalaya.onlinegharbazar.util.SquareImageView;

public class HouseOnSale_MapFragment extends Fragment implements OnMapReadyCallback,LocationListener {

    View rootView;
    /**
     * Static, so the handle is shared at class level. loadMap sets it, plotMarkers and
     * onLocationChanged read it, and plotMarkers returns early while it is still null.
     */
    public static GoogleMap map;
    AQuery aq;
    String address,full_name,mobile,current_address;
    SharedPreferences pref ;
    boolean timeout = false;
    int count = 0;
    int page = 0;
    public String TAG = HouseOnSale_MapFragment.class.getSimpleName();
    /**
     * Keyed by the Marker objects that map.addMarker returns, so getInfoContents can find the
     * LocationMarkerr behind the marker whose window is being drawn.
     */
    public static HashMap<Marker, LocationMarkerr> mMarkersHashMap;

    int pageLimit = 0;

    /**
     * Details of the marker whose info window getInfoContents drew most recently. The click
     * listener sends these to DetailActivity; it does not read them from the marker passed to
     * onInfoWindowClick.
     */
    String title,mcover_photo,mdescreption,test,mfev,bathroom,bed,kitchen,facilites,photo1,photo2,
            photo3,photo4,photo5,house_area,price,user_email,user_mobile2,user_name,catagory_name
            ,catagory_id,id,post_id,map_id;
    private String latitude,longitude;
    Double map_lat,map_lon;
    /**
     * String forms of map_lat and map_lon, set in getInfoContents and sent as the "latitude" and
     * "longitude" extras.
     */
    String map_latitude,map_longitude,cover_image,isFavorite;
    private SupportMapFragment mapFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aq = new AQuery(getActivity());
        // Registered on the hosting activity and kept until onDestroy, so broadcasts can arrive
        // while the view is gone. plotMarkers then does nothing if map is still null.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("MapBroadcast"));
        pref = getActivity().getSharedPreferences("Profile",Context.MODE_PRIVATE);

        // Read from the "Profile" preferences; getInfoContents later overwrites mobile with the
        // displayed marker's number.
        full_name = pref.getString("name", null);
        mobile =pref.getString("mobile", null);
        current_address=pref.getString("current_address",null);

        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // The dialog appears when either provider is off, so both GPS and network must be enabled
        // to skip it. OK opens the system location settings, and touching outside does not close
        // the dialog.
        if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Location Services Not Active");
            builder.setMessage("Please enable Location Services and GPS");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {

                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            Dialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }

    }



    MapBroadcastReceiver broadcastReceiver = new MapBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an intent whose extras contain a "value" key triggers a re-plot; the value
            // itself is only printed.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.containsKey("value")) {
                    System.out.println("Value is:" + extras.get("value"));
                    Log.d(TAG, "Size: " + HouseOnSale_HouseFragment.mMyMarkersArray.size());
                    plotMarkers(HouseOnSale_HouseFragment.mMyMarkersArray);
                }
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate on the same activity. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_map_home, container, false);

        // The cast requires the fragment_map_home layout to hold a SupportMapFragment with id
        // map_home; getMapAsync then calls onMapReady.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_home);
        mapFragment.getMapAsync(this);


        // Created right after getMapAsync is requested. The callback runs later on the main
        // thread, so plotMarkers finds the map set when loadMap calls it.
        mMarkersHashMap = new HashMap<>();



        return rootView;
    }

    /**
     * Clears the map, then adds one marker per entry and records it in mMarkersHashMap. An empty
     * list adds nothing and leaves the info window adapter unset here. Does nothing until loadMap
     * has set map (loadMap plots the list then).
     */
    public void plotMarkers(LinkedList<LocationMarkerr> markers)
    {
        if (map == null)
        {
            return;
        }
        // Removes every marker currently on the map before the list is drawn again, so repeated
        // broadcasts do not stack duplicates.
        map.clear();
        if(markers.size() > 0)
        {
            for (LocationMarkerr myMarker : markers)
            {
                Drawable circle = getResources().getDrawable(R.drawable.ic_map_home);
                Canvas canvas = new Canvas();

                // The bitmap is 20 px larger than the drawable in each direction, and the drawable
                // is drawn at the top-left. For example, a 48×48 icon gives a 68×68 bitmap with a
                // transparent 20 px strip on the right and bottom.
                Bitmap bitmap = Bitmap.createBitmap(circle.getIntrinsicWidth() + 20, circle.getIntrinsicHeight() + 20, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bitmap);

                circle.setBounds(0, 0, circle.getIntrinsicWidth(), circle.getIntrinsicHeight());
                circle.draw(canvas);
                BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(bitmap);

                MarkerOptions markerOption = new MarkerOptions().position(new LatLng(myMarker.getmLatitude(), myMarker.getmLongitude()));
                markerOption.icon(bd);
                Marker currentMarker = map.addMarker(markerOption);
                // This entry is what getInfoContents looks up when the marker's window is drawn.
                mMarkersHashMap.put(currentMarker, myMarker);

                Log.d(TAG, "Added");
                map.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
            }

        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        loadMap(googleMap);
    }

    protected void loadMap(GoogleMap googleMap) {
        map = googleMap;
        Log.d(TAG,"Map Loading..");
        // setMyLocationEnabled(true) throws SecurityException without ACCESS_FINE_LOCATION, so
        // each call passes the result of the permission check instead.
        googleMap.setMyLocationEnabled(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        // map was just assigned from googleMap, so this branch is skipped only if the callback
        // delivered null.
        if (map != null) {
            Log.d(TAG, "Map Loading on process..");
            // Map is ready
            try {
                Log.d(TAG,"Map Loaded..");
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    googleMap.setMyLocationEnabled(true);
                } else
                {
                    // Shown when fine location is not granted. The map then has no my-location
                    // layer, and location below stays null, so the camera is not moved.
                    Toast.makeText(getActivity(), "You have to accept to enjoy all app's services!", Toast.LENGTH_LONG).show();

                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        googleMap.setMyLocationEnabled(true);
                    }


                }
                googleMap.setMyLocationEnabled(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                googleMap.setMyLocationEnabled(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                googleMap.getUiSettings().setCompassEnabled(true);
                googleMap.getUiSettings().setRotateGesturesEnabled(true);

                googleMap.getUiSettings().setZoomGesturesEnabled(true);


                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                // Passing true limits the choice to enabled providers. With none enabled, provider
                // is null, and then, as without the permission, there is no location.
                String provider = locationManager.getBestProvider(criteria, true);
                // Without the permission, or with no enabled provider, location is null and both
                // camera blocks below are skipped.
                Location location = provider != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        ? locationManager.getLastKnownLocation(provider) : null;

                if (location != null) {
                    // onLocationChanged animates to the position with bearing 90; the block below
                    // then requests the same target with bearing 0 as the later camera move.
                    onLocationChanged(location);
                }



                if (location != null)
                {
                    Log.d(TAG,"My current location");
                    // Two animations are issued in turn: first zoom 13, then a CameraPosition with
                    // zoom 12, tilt 40 and bearing 0.
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 13));
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(12).bearing(0).tilt(40).build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                }

                // Must run after map is assigned above, because plotMarkers returns at once while
                // map is null.
                plotMarkers(HouseOnSale_HouseFragment.mMyMarkersArray);

                // On a tap of any info window, the listener builds the intent from the fields that
                // getInfoContents last filled.
                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {

                        Intent i=new Intent(getActivity(),DetailActivity.class);
                        // "post_id" carries test, which getInfoContents sets from getPost_id.
                        i.putExtra("post_id",test);
                        i.putExtra("title",title);
                        i.putExtra("address",address);
                        i.putExtra("usermobile",mobile);
                        i.putExtra("cover_photo",mcover_photo);
                        i.putExtra("description",mdescreption);
                        // putExtra with an existing key replaces the value, so the "photo1" put a
                        // few lines below is what DetailActivity receives.
                        i.putExtra("photo1",mdescreption);
                        i.putExtra("isFavorite",mfev);
                        i.putExtra("photo1",photo1);
                        i.putExtra("photo2",photo2);
                        i.putExtra("photo3",photo3);
                        i.putExtra("photo4",photo4);
                        i.putExtra("photo5",photo5);
                        i.putExtra("number_bed",bed);
                        i.putExtra("number_bath",bathroom);
                        i.putExtra("faclities",facilites);
                        i.putExtra("number_kitchen",kitchen);
                        i.putExtra("useremail",user_email);
                        i.putExtra("usermobile2",user_mobile2);
                        i.putExtra("name",user_name);
                        i.putExtra("latitude",map_latitude);
                        i.putExtra("longitude",map_longitude);
                        i.putExtra("area",house_area);
                        i.putExtra("price",price);
                        System.out.print("Map:coverphoto"+mcover_photo);
                        System.out.print("Map:Des"+mdescreption);
                        getContext().startActivity(i);
                    }

                });

            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG,"Map Loading exception..");
            }
        } else
        {
            Log.d(TAG,"Map Loading failed..");
        }
    }


    @Override
    public void onLocationChanged(Location location) {

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        LatLng coordinate = new LatLng(latitude, longitude);

        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 13));
        // Issued after the zoom-13 animation: zoom 12, tilt 40 and bearing 90 on the same target.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(12).bearing(90).tilt(40).build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        Log.d(TAG,"Latitude:"+latitude+", Longitude:"+longitude);

    }

    /**
     * Supplies the body of each marker's info window and, as a side effect, records that marker's
     * details for the click listener.
     */
    public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
    {
        private LayoutInflater inflater=null;
        AQuery aq;
        boolean memCache,fileCache;

        /**
         * Built once per marker in plotMarkers. It needs an attached activity for the inflater and
         * the AQuery instance.
         */
        public MarkerInfoWindowAdapter()
        {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            aq = new AQuery(getActivity());
            memCache = true;
            fileCache = true;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null makes the Maps API keep its default window frame and ask
            // getInfoContents for the contents.
            return null;
        }

        private int manageMarkerIcon(String markerIcon)
        {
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

        @Override
        public View getInfoContents(Marker marker)
        {
            // v starts as null, so every call inflates a fresh dialog_map_info view and stores a
            // new ViewHolder as its tag.
            View v=null;
            ViewHolder holder;

            if(v == null)
            {
                v = inflater.inflate(R.layout.dialog_map_info, null);

                holder = new ViewHolder();

                holder.markerLabel = (TextView)v.findViewById(R.id.txt_title);
                holder.markerPrice = (TextView)v.findViewById(R.id.txt_price);
                holder.markerNumber = (TextView)v.findViewById(R.id.txt_number);
                holder.markerAddress = (TextView)v.findViewById(R.id.txt_address);

                holder.markerIcon = (SquareImageView)v.findViewById(R.id.image_view);
                holder.popup = (RelativeLayout) v.findViewById(R.id.popup);


                v.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)v.getTag();
            }

            // Relies on plotMarkers having put this marker in mMarkersHashMap.
            LocationMarkerr myMarker = mMarkersHashMap.get(marker);
            Log.d(TAG, "Adapter Image: " + myMarker.getmIcon());

            String image = myMarker.getmIcon();
            // Copies the marker's fields into the fragment so the info-window click can pass them
            // on; drawing another window replaces them.
            test=myMarker.getPost_id();
            mcover_photo=myMarker.getMcover_image();
            mdescreption=myMarker.getMdescription();
            mfev=myMarker.getMfev();
            photo1=myMarker.getPhoto1();
            photo2=myMarker.getPhoto2();
            photo3=myMarker.getPhoto3();
            photo4=myMarker.getPhoto4();
            photo5=myMarker.getPhoto5();
            title=myMarker.getTitle();
            address=myMarker.getmAddress();
            mobile=myMarker.getmNumber();
            bed=myMarker.getMbed();
            kitchen=myMarker.getMkitchen();
            bathroom=myMarker.getMbathroom();
            facilites=myMarker.getMfacilities();
            house_area=myMarker.getMhouse_area();
            price=myMarker.getmPrice();
            user_email=myMarker.getMemail();
            user_mobile2=myMarker.getMmobile2();
            user_name=myMarker.getMname();

            map_lat =myMarker.getmLatitude();
            map_lon=myMarker.getmLongitude();

            // The Double values are unboxed and formatted, so a latitude of 27.7 becomes the extra
            // "27.7".
            map_latitude = Double.toString(map_lat);
            map_longitude = Double.toString(map_lon);

            System.out.print("PostID:"+test);

            // Looks up AQuery's cached file for the image URL. The image view is set only when
            // that file exists, and any exception, including one from a null file, is printed and
            // leaves the layout's default image.
            File cachedImage = aq.getCachedFile(image);
            try
            {
                if(cachedImage.exists())
                {
                    Bitmap bmp = BitmapFactory.decodeFile(cachedImage.toString());
                    Log.d(TAG, "Image Path: " + cachedImage.toString());
                    holder.markerIcon.setImageBitmap(bmp);
                }
            }
            catch (Exception e)
            {
                System.out.print("Exception:"+e);
            }


            Log.d(TAG, "Adapter Item Added");

            // Label, price, number and address come from the LocationMarkerr, not from the
            // Marker's own title or snippet.
            holder.markerLabel.setText(myMarker.getmLabel());
            holder.markerPrice.setText(myMarker.getmPrice());
            holder.markerNumber.setText(myMarker.getmNumber());
            holder.markerAddress.setText(myMarker.getmAddress());

            return v;
        }


        /**
         * Holds the views found in dialog_map_info. It is attached to the inflated view as its
         * tag.
         */
        public class ViewHolder
        {
            TextView markerLabel;
            TextView markerPrice;
            TextView markerNumber;
            TextView markerAddress;
            SquareImageView markerIcon;
            RelativeLayout popup;
        }
    }



}
