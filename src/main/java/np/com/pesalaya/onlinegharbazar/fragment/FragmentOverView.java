/*
 * Shows one house listing using the hosting activity's intent extras: title, description, address,
 * room counts, facilities, price, area, and details such as facing side and house type. Empty
 * values are replaced with "N/A". A map button passes the coordinates and title on to MapLocation.
 * All the work happens in onCreateView. Raw values are written to the views first, then a single
 * guarded block swaps in "N/A" for empty ones, so the outcome for each field depends on whether
 * its extra was absent or empty.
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

public class FragmentOverView extends Fragment {
    private static final String TAG = FragmentOverView.class.getSimpleName();

    View rootView;
    RobotoTextView txt_description, edt_house_detail, get_house_address, get_number_beds;
    RobotoTextView get_number_bathroom, get_kitchen, facilities, get_house_area_ropanoi, get_house_area_anna, get_house_area_damm, get_house_area_paisa;
    RobotoTextView get_price, get_living, built_on, near_by, houseface, house_type;
    String id;
    RobotoTextView get_rs_price;

    int page;
    String title, description, post_id, area, price, house_detail, house_address, housePrice, anna, paisa, ropani, damm,
            number_beds, number_bathroom, number_facilities, number_kitchen, living_room, builton, nearby, face_on, housetype;

    ImageButton img_map;

    private String longitude, latitude;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_overviews, container, false);
        id = DetailActivity.post_id;

        txt_description = (RobotoTextView) rootView.findViewById(R.id.txt_description);
        edt_house_detail = (RobotoTextView) rootView.findViewById(R.id.edt_house_detail);
        get_house_address = (RobotoTextView) rootView.findViewById(R.id.get_house_address);
        get_number_beds = (RobotoTextView) rootView.findViewById(R.id.get_number_beds);
        get_number_bathroom = (RobotoTextView) rootView.findViewById(R.id.get_number_bathroom);
        get_kitchen = (RobotoTextView) rootView.findViewById(R.id.get_kitchen);
        facilities = (RobotoTextView) rootView.findViewById(R.id.faclities);
        get_house_area_ropanoi = (RobotoTextView) rootView.findViewById(R.id.get_house_area_ropanoi);
        get_house_area_anna = (RobotoTextView) rootView.findViewById(R.id.get_house_area_anna);
        get_house_area_damm = (RobotoTextView) rootView.findViewById(R.id.get_house_area_damm);
        get_house_area_paisa = (RobotoTextView) rootView.findViewById(R.id.get_house_area_paisa);
        get_living = (RobotoTextView) rootView.findViewById(R.id.get_living);
        built_on = (RobotoTextView) rootView.findViewById(R.id.built_on);
        near_by = (RobotoTextView) rootView.findViewById(R.id.nearby);
        houseface = (RobotoTextView) rootView.findViewById(R.id.houseface);
        img_map = (ImageButton) rootView.findViewById(R.id.img_map);
        get_price = (RobotoTextView) rootView.findViewById(R.id.get_rs_price);
        house_type = (RobotoTextView) rootView.findViewById(R.id.house_type);


        // Extras come from the activity's intent, not fragment arguments, so every fragment hosted
        // by that activity reads the same bundle. Keys such as "number_bed", "faclities",
        // "builtin" and "faceto" must match exactly what the launcher put in.
        Bundle b = getActivity().getIntent().getExtras();
        if (b != null) {
            title = b.getString("title");
            post_id = b.getString("post_id");
            description = b.getString("description");
            number_beds = b.getString("number_bed");
            number_bathroom = b.getString("number_bath");
            number_facilities = b.getString("faclities");
            number_kitchen = b.getString("number_kitchen");
            house_address = b.getString("address");
            price = b.getString("price");
            area = b.getString("area");
            longitude = b.getString("longitude");
            latitude = b.getString("latitude");
            living_room = b.getString("living");
            builton = b.getString("builtin");
            nearby = b.getString("nearby");
            face_on = b.getString("faceto");
            housetype = b.getString("housetype");


        }
        System.out.print("latitude" + latitude);
        System.out.print("latitude" + latitude);
        System.out.print("longitude" + longitude);
        System.out.print("longitude" + longitude);

        // A missing coordinate, or both exactly "0", means no location. They are compared as
        // strings, so "0.0" still shows the button. INVISIBLE keeps the button's layout space.
        if (latitude == null || longitude == null || latitude.equals("0") && longitude.equals("0")) {
            img_map.setVisibility(View.INVISIBLE);
        }
        txt_description.setText(description);
        edt_house_detail.setText(title);
        get_house_address.setText(house_address);
        get_number_beds.setText(number_beds);
        get_number_bathroom.setText(number_bathroom);
        get_kitchen.setText(number_kitchen);
        facilities.setText(number_facilities);
        // The price text goes to the view with id get_rs_price, which is held in the get_price
        // field.
        get_price.setText(price);
        // The area extra goes only to the ropani view. The anna, damm and paisa views are found
        // but never given text here.
        get_house_area_ropanoi.setText(area);
        get_living.setText(living_room);
        built_on.setText(builton);
        near_by.setText(nearby);
        houseface.setText(face_on);
        house_type.setText(housetype);


        // The checks run in order inside one try. Most call equals on the field itself, so a null
        // extra throws NullPointerException and skips every check after it. For example, a null
        // living_room leaves all later empty fields blank instead of "N/A".
        try {
            if (living_room.equals("")) {
                get_living.setText("N/A");
            }
            if (builton.equals("")) {
                built_on.setText("N/A");
            }
            // Literal-first comparisons like this one never throw on null. A null value simply
            // gets no "N/A".
            if ("".equals(nearby)) {
                near_by.setText("N/A");
            }
            if ("".equals(face_on)) {
                houseface.setText("N/A");
            }
            if (description.equals("")) {
                txt_description.setText("N/A");
            }
            if (title.equals("")) {
                edt_house_detail.setText("N/A");
            }
            if (house_address.equals("")) {
                get_house_address.setText("N/A");
            }
            if (number_beds.equals("")) {
                get_number_beds.setText("N/A");
            }
            if ("".equals(number_bathroom)) {
                get_number_bathroom.setText("N/A");
            }
            if (number_facilities.equals("")) {
                facilities.setText("N/A");
            }
            if (price.equals("")) {
                get_price.setText("N/A");
            }
            if (area.equals("")) {
                get_house_area_ropanoi.setText("N/A");
            }
            if (number_kitchen.equals("")) {
                get_kitchen.setText("N/A");
            }
        } catch (Exception e) {
            // Any exception is printed to standard output and swallowed, so the view is still
            // returned and the map listener below is still set.
            System.out.print("Exception Null" + e);
        }


        // The click is only possible when the button is visible, which means both coordinates are
        // non-null and not both "0".
        img_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MapLocation.class);
                // Coordinates and title are passed as the original strings. Any "N/A" shown in the
                // views is never sent to MapLocation.
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("title", title);
                getActivity().startActivity(intent);
            }
        });
        return rootView;
    }
}
