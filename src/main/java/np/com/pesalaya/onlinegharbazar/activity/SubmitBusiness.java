package np.com.pesalaya.onlinegharbazar.activity;

import np.com.pesalaya.onlinegharbazar.R;

/**
 * Form screen for posting a business for sale: SubmitHouseActivity's form with the lease.
 */
public class SubmitBusiness extends SubmitHouseActivity {

    public SubmitBusiness() {
        layout = R.layout.activity_submit_business;
        category_id = "5";
    }

    @Override
    void addFields() {
        addField("lease_until", R.id.edt_property_lease);
    }
}
