package np.com.pesalaya.onlinegharbazar.activity;

import android.support.v7.app.AppCompatActivity;

// SCAFFOLD: placeholder so the sources compile; its area brings the real class.
public class SubmitLandActivity extends AppCompatActivity {

}
