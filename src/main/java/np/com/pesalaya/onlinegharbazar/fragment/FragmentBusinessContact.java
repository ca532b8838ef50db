/*
 * Shows a business listing's contact details, taken from the hosting activity's intent extras, and
 * lets the user dial either mobile number. onCreateView inflates the layout and reads the extras
 * into fields. It copies those fields into the text views and attaches dial listeners that read
 * the fields when tapped.
 */
package np.com.pesalaya.onlinegharbazar.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.util.RobotoTextView;

public class FragmentBusinessContact extends Fragment {
    View rootView;
    RobotoTextView txt_contact_detail, txt_username, txt_useremail, txt_usermobile, txt_usermobile2, txt_useraddress;
    RelativeLayout rel_floating_contact;
    /**
     * Filled from the activity intent's extras; all stay null when the intent has no extras, and
     * post_id is read but never put on screen.
     */
    String post_id,name, description, address, useremail, usermobile, usermobile2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_business_detail, container, false);
        txt_contact_detail = (RobotoTextView) rootView.findViewById(R.id.txt_contact_detail);
        txt_username = (RobotoTextView) rootView.findViewById(R.id.txt_username);
        txt_useremail = (RobotoTextView) rootView.findViewById(R.id.txt_useremail);
        txt_usermobile = (RobotoTextView) rootView.findViewById(R.id.txt_usermobile);
        txt_usermobile2 = (RobotoTextView) rootView.findViewById(R.id.txt_usermobile2);
        txt_useraddress = (RobotoTextView) rootView.findViewById(R.id.txt_useraddress);

        // The extras come from the activity's intent, not from fragment arguments, so what this
        // screen shows depends on how the activity was started.
        Bundle b = getActivity().getIntent().getExtras();
        if (b != null) {
            post_id = b.getString("post_id");
            name = b.getString("name");
            description = b.getString("description");
            address = b.getString("address");
            useremail = b.getString("useremail");
            usermobile = b.getString("usermobile");
            usermobile2 = b.getString("usermobile2");
        }

        // A missing extra leaves its field null, which setText shows as empty text.
        txt_contact_detail.setText(description);
        txt_username.setText(name);
        txt_useremail.setText(useremail);
        txt_usermobile.setText(usermobile);
        txt_usermobile2.setText(usermobile2);
        txt_useraddress.setText(address);


        txt_usermobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);

                intent.setData(Uri.parse("tel:" + usermobile));
                startActivity(intent);
            }
        });
        txt_usermobile2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same as the first number's listener, but reads usermobile2 at the time of the
                // tap.
                Intent intent = new Intent(Intent.ACTION_DIAL);

                intent.setData(Uri.parse("tel:" + usermobile2));
                startActivity(intent);
            }
        });


        return rootView;
    }


}
