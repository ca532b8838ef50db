package np.com.pesalaya.onlinegharbazar.activity;

import np.com.pesalaya.onlinegharbazar.R;

/**
 * Form screen for posting land for sale: SubmitHouseActivity's form with road length.
 */
public class SubmitLandActivity extends SubmitHouseActivity {

    public SubmitLandActivity() {
        layout = R.layout.activity_submit_land;
        category_id = "2";
    }

    @Override
    void addFields() {
        addField("road_length", R.id.edt_property_road_length);
    }
}
