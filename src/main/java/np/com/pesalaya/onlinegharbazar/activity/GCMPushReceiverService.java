/*
 * Handles incoming GCM pushes. It reads the "pushinfo" payload and pulls the post, category and
 * news ids out of it. It then stores the raw payload and those ids in the "Notification_badge"
 * shared preferences and posts a notification that opens SplashScreenActivity. The notification's
 * intent carries no extras of its own; the ids are kept only in these preferences. The id fields
 * are instance fields, so if a later payload fails to parse, they keep the values from an earlier
 * message.
 */
package np.com.pesalaya.onlinegharbazar.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import np.com.pesalaya.onlinegharbazar.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMPushReceiverService extends GcmListenerService
{

    private static final String TAG = "GCMTEST";

    String id;
    String category_id, news_id ,house_postId, land_postId;
    String postId, category_Id,post_news_id ;
    JSONArray jsonArray1;
    private static final String PREFERENCES_BADGE = "Notification_badge";

    Intent intent;

    @Override
    public void onMessageReceived(String from, Bundle data)
    {

        String message = data.getString("message");
        System.out.println("notify::" + data);
        String pushInfo = data.getString("pushinfo");
        Log.d(TAG, pushInfo);
        Log.d(TAG, pushInfo);
        Log.d(TAG, message);


        try
        {
            // The payload is a single JSON object in a string; wrapping it in brackets makes a
            // one-element array, e.g. {"post_id":"7"} becomes [{"post_id":"7"}], so the loop runs
            // once.
            jsonArray1 = new JSONArray("["+data.getString("pushinfo")+"]");

            for (int i = 0; i < jsonArray1.length(); i++)
            {
                JSONObject obj1 = jsonArray1.getJSONObject(i);

                try {
                    // optString returns an empty string for a missing key, so absent ids are
                    // stored as empty strings, not null.
                    id = obj1.optString("post_id");
                    category_id = obj1.optString("category_id");
                    news_id = obj1.optString("news_id");




                    post_news_id = news_id;
                    category_Id = category_id;
                    postId = id;
                    System.out.print("Push:"+category_id);
                    System.out.print("Pushid:"+postId);
                    // getString throws on a missing key; the empty catch then skips only the
                    // logging, because the ids above are already assigned.
                    Log.d(TAG,obj1.getString("post_id") );
                    Log.d(TAG,obj1.getString("category_id") );


                } catch (Exception e) {
                }

            }




        }catch (JSONException e)
        {
            e.printStackTrace();
        }




        SharedPreferences badgepreferences = getSharedPreferences(PREFERENCES_BADGE, MODE_PRIVATE);
        SharedPreferences.Editor editor = badgepreferences.edit();
        // The raw payload is stored next to the parsed ids, so it is kept even when parsing
        // failed.
        editor.putString("badge",data.getString("pushinfo"));
        editor.putString("category_id",category_Id);
        editor.putString("post_id",postId);
        editor.putString("news_id",news_id);
        // commit writes synchronously, so the values are saved before the notification is posted.
        editor.commit();

        sendNotification(message);

    }

    /**
     * Create and show a simple notification containing the received GCM
     * message.
     *
     * @param message
     *            GCM message received.
     */
    private void sendNotification(String message)
    {

        // CLEAR_TOP finishes any activities above an existing SplashScreenActivity in the task
        // instead of stacking them over it.
        intent = new Intent(this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int request_code = 0;
        // Request code 0 with FLAG_ONE_SHOT: the pending intent can be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, request_code,intent, PendingIntent.FLAG_ONE_SHOT);

        RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String online= "OnlineGharBazar";

        NotificationCompat.Builder noBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.app_icon)
                        .setContentTitle(online)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new push replace the previous notification instead of adding
        // another.
        notificationManager.notify(
                0,
                noBuilder.build()); //0 = ID of notification

    }

}
