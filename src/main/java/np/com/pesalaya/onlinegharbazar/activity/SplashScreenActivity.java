package np.com.pesalaya.onlinegharbazar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.facebook.FacebookSdk;

import np.com.pesalaya.onlinegharbazar.util.Constant;

/**
 * The launcher. It sets up what the app reads before the main screen (this device's token, the
 * push token, the Facebook SDK) and then opens MainActivity.
 */
public class SplashScreenActivity extends AppCompatActivity {

    /* push device token, sent with the push settings */
    public static String token;
    /* push status shown by the profile's notification entry */
    public static String push_token_enable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());

        Constant.device_token = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        token = Constant.device_token;
        Constant.push_device_token = token;
        push_token_enable = Constant.status;

        Intent mainIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }
}
