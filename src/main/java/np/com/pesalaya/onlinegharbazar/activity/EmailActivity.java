package np.com.pesalaya.onlinegharbazar.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Writes a mail to the address in the "to" extra: hands it to the device's mail app and closes.
 */
public class EmailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getIntent().getStringExtra("to")));
        startActivity(Intent.createChooser(mail, "Send mail"));
        finish();
    }
}
