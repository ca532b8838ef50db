/*
 * On any broadcast it receives, sends a new empty broadcast with the action "MapBroadcast" through
 * the given context.
 */
package np.com.pesalaya.onlinegharbazar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MapBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent("MapBroadcast"));
    }
}
