/*
 * Checks connectivity on each call by asking the system ConnectivityManager for the active
 * network. Only the context given at construction is kept.
 */
package np.com.pesalaya.onlinegharbazar.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network, as ConnectivityManager reports it now.
 */
public class InternetConnectionDetector {
    private Context context;

    public InternetConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager is reported as not connected.
        if (connManager != null) {
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
            // No active network gives null, and so false. A network that is present but not yet
            // connected also gives false.
            return activeNetwork != null && activeNetwork.isConnected();
        }
        return false;
    }
}
