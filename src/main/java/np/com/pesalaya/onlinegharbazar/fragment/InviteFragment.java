package np.com.pesalaya.onlinegharbazar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import np.com.pesalaya.onlinegharbazar.R;

/**
 * Invite friends: shares an invitation with the app's link (the site that the house detail's
 * share link points at) through the device's share sheet.
 */
public class InviteFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_invite, container, false);
        rootView.findViewById(R.id.btn_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_text, "http://property-app.example"));
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.invite_friends)));
            }
        });
        return rootView;
    }
}
