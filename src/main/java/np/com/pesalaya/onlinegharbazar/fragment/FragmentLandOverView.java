/*
 * Shows one land listing using the hosting activity's intent extras: title, description, address,
 * area and price. Empty strings are replaced with "N/A". A map button passes the coordinates and
 * title on to MapLocation. All the work happens in onCreateView and nothing is fetched, so the
 * view reflects only what the launching intent carried.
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
import android.widget.TextView;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.activity.MapLocation;

public class FragmentLandOverView extends Fragment {
    private static final String TAG = FragmentLandOverView.class.getSimpleName();

    View rootView;
    TextView txt_land_detail, txt_land_title, txt_land_address, txt_land_area, txt_land_price;
    String id;

    int page;
    String title, land_title, post_id, area, price, land_detail, land_address, land_price, land_area;

    ImageButton img_map;

    private String longitude, latitude;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_land_detail, container, false);
        txt_land_detail = (TextView) rootView.findViewById(R.id.txt_description_land);
        txt_land_title = (TextView) rootView.findViewById(R.id.edt_land_detail);
        txt_land_area = (TextView) rootView.findViewById(R.id.get_land_area_ropanoi);
        txt_land_price = (TextView) rootView.findViewById(R.id.txt_land_price);
        txt_land_address = (TextView) rootView.findViewById(R.id.txt_land);
        img_map = (ImageButton) rootView.findViewById(R.id.img_map);


        // Extras are read from the activity's intent, not from fragment arguments, so every
        // fragment in the same activity reads the same values. If there are no extras, every field
        // stays null and the map button is hidden by the check below.
        Bundle b = getActivity().getIntent().getExtras();
        if (b != null) {
            title = b.getString("title");
            post_id = b.getString("post_id");
            land_detail = b.getString("description");
            land_address = b.getString("address");
            land_price = b.getString("price");
            land_area = b.getString("area");
            post_id = b.getString("post_id");
            longitude = b.getString("longitude");
            latitude = b.getString("latitude");

        }
        System.out.print("longitude" + longitude);
        System.out.print("longitude" + longitude);

        // A missing coordinate, or both exactly "0", means no location. They are compared as
        // strings, so "0.0" still shows the button. INVISIBLE keeps the button's layout space.
        if (latitude == null || longitude == null || latitude.equals("0") && longitude.equals("0")) {
            img_map.setVisibility(View.INVISIBLE);
        }
        txt_land_title.setText(title);
        txt_land_detail.setText(land_detail);
        txt_land_address.setText(land_address);
        txt_land_area.setText(land_area);
        txt_land_price.setText(land_price);


        // These run after the raw setText calls, so an empty string is overwritten with N/A. A
        // literal-first comparison leaves the view blank for a missing extra instead of throwing.
        if ("".equals(land_detail)) {
            txt_land_detail.setText("N/A");
        }
        if ("".equals(land_address)) {
            txt_land_address.setText("N/A");
        }
        if ("".equals(land_area)) {
            txt_land_area.setText("N/A");
        }
        if ("".equals(land_price)) {
            txt_land_price.setText("N/A");
        }
        if ("".equals(title)) {
            txt_land_title.setText("N/A");
        }

        // The button is only clickable when it is visible, which means both coordinates are
        // non-null and not both "0".
        img_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MapLocation.class);
                // Coordinates are passed on as the strings received, without parsing, so
                // MapLocation gets exactly what the launching intent held. For example, latitude
                // "27.7" arrives as "27.7".
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                // The title is passed even when it is null or empty. The "N/A" substitution above
                // changes only the TextView, not this field.
                intent.putExtra("title", title);
                getActivity().startActivity(intent);
            }
        });


        return rootView;
    }
}
