/*
 * Shows a business listing's overview from the hosting activity's intent extras: title,
 * description, address, price, nearby places, facing, lease and road access. It also opens a map
 * screen for the listing's coordinates. onCreateView binds the views and reads the extras. It
 * hides the map button when a coordinate is missing or both are "0", then fills the text views.
 * Finally it wires the button to pass latitude, longitude and title to the map screen.
 */
package np.com.pesalaya.onlinegharbazar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.activity.DetailActivity;
import np.com.pesalaya.onlinegharbazar.activity.MapLocation;
import np.com.pesalaya.onlinegharbazar.util.RobotoTextView;

public class FragmentBusinessOverview extends Fragment {
    /**
     * Log tag built from FragmentOverView's simple name.
     */
    private static final String TAG = FragmentOverView.class.getSimpleName();
    View rootView;
    RobotoTextView edt_house_detail, get_house_address, get_price, get_lease, get_road_access, near_by, txt_description, businessface;
    /**
     * Only some of these are filled from the extras; nearBy, not nearby, holds the "nearby" extra,
     * and area is read but never put on screen.
     */
    String description, lease_until, road_length, title, area, price, house_address, post_id, number_kitchen, nearby, face_on, nearBy;
    String id;
    private String latitude;
    private String longitude;
    ImageButton img_map;
    int page;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_business_overview, container, false);
        // Copies DetailActivity's static post_id at view creation, so it holds whatever that field
        // held at that moment.
        id = DetailActivity.post_id;
        txt_description = (RobotoTextView) rootView.findViewById(R.id.txt_description);
        edt_house_detail = (RobotoTextView) rootView.findViewById(R.id.business_detail);
        get_house_address = (RobotoTextView) rootView.findViewById(R.id.get_business_address);
        near_by = (RobotoTextView) rootView.findViewById(R.id.get_nearby);
        businessface = (RobotoTextView) rootView.findViewById(R.id.get_faceto);
        img_map = (ImageButton) rootView.findViewById(R.id.img_map);
        get_price = (RobotoTextView) rootView.findViewById(R.id.get_price);
        get_lease = (RobotoTextView) rootView.findViewById(R.id.get_lease);
        get_road_access = (RobotoTextView) rootView.findViewById(R.id.get_road_access);
        get_lease = (RobotoTextView) rootView.findViewById(R.id.get_lease);

        // The extras come from the activity's intent; without them every field stays null, which
        // also hides the map button below.
        Bundle b = getActivity().getIntent().getExtras();
        if (b != null) {
            title = b.getString("title");
            post_id = b.getString("post_id");
            description = b.getString("description");
            house_address = b.getString("address");
            price = b.getString("price");
            area = b.getString("area");
            longitude = b.getString("longitude");
            latitude = b.getString("latitude");
            nearBy = b.getString("nearby");
            face_on = b.getString("faceto");

            lease_until = b.getString("lease_until");
            road_length = b.getString("road_length");
        }
        System.out.print("latitude" + latitude);
        System.out.print("latitude" + latitude);
        System.out.print("longitude" + longitude);
        System.out.print("longitude" + longitude);
        // A missing latitude or longitude extra hides the map, as both being "0" does. Only the
        // exact string "0" counts, so "0.0" keeps the button.
        if (latitude == null || longitude == null || latitude.equals("0") && longitude.equals("0")) {
            // INVISIBLE keeps the button's space in the layout, so the other views do not shift.
            img_map.setVisibility(View.INVISIBLE);
        }

        txt_description.setText(description);
        edt_house_detail.setText(title);
        get_house_address.setText(house_address);
        get_price.setText(price);
        near_by.setText(nearBy);
        get_lease.setText(lease_until);
        get_road_access.setText(road_length);
        businessface.setText(face_on);

        // An invisible view receives no touches, so this listener runs only when the check above
        // left the button visible.
        img_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent google_map = new Intent(getActivity(), MapLocation.class);
                google_map.putExtra("latitude", latitude);
                google_map.putExtra("longitude", longitude);
                google_map.putExtra("title", title);
                // Started through the activity rather than the fragment, so any result of the
                // launch goes to the activity.
                getActivity().startActivity(google_map);
            }
        });


        return rootView;
    }
}
