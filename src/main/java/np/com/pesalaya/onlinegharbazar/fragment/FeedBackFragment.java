/*
 * Wires the send button to build a mailto intent, with the address and subject from string
 * resources and the typed feedback as the body text. It then opens a chooser so the user picks the
 * mail app. Nothing is checked first: an empty field still opens the chooser, with empty text.
 */
package np.com.pesalaya.onlinegharbazar.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import np.com.pesalaya.onlinegharbazar.R;

/**
 * Help and feedback: hands the typed message to the device's mail app, addressed to the app's
 * makers.
 */
public class FeedBackFragment extends Fragment {

    EditText edt_feedback;
    Button btn_send_feedback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        edt_feedback = (EditText) rootView.findViewById(R.id.edt_feedback);
        btn_send_feedback = (Button) rootView.findViewById(R.id.btn_send_feedback);
        btn_send_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle that
                // scheme. The text is read at click time, not when the view is made.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
                emailIntent.putExtra(Intent.EXTRA_TEXT, edt_feedback.getText().toString());
                startActivity(Intent.createChooser(emailIntent, getString(R.string.help_feedback)));
            }
        });
        return rootView;
    }
}
