/*
 * Turns incoming cloud messages into tappable system notifications and keeps the latest messaging
 * token in shared preferences. onNewToken stores any non-empty token under the key newFCMToken.
 * onMessageReceived collects title, body and type from the data map and lets the notification
 * block override title and body. It then chooses the activity to open from type, wraps it in a
 * one-shot PendingIntent, makes sure the channels exist and posts the notification. The fields
 * intent, pendingIntent and count are overwritten on every message, and count is read as both the
 * request code and the notification id before it is incremented at the end.
 */
package midevo.app.icmecpd;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class eFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Rebuilt for each message, so it holds only the tap action of the most recent notification.
     */
    PendingIntent pendingIntent = null;
    Intent intent;
    /**
     * Serves as both the PendingIntent request code and the notification id; as an instance field
     * it starts again at 0 whenever a new service object is created.
     */
    int count = 0;
    private void createNotificationChannel() {
        // Channels exist only from Android O, so on older versions the method does nothing.
        // Creating a channel whose id already exists does not reset settings the user has changed.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("channel", "channel_name", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("channel_discription");

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d("Refreshed token", "Refreshed token: " + token);

        // A null or empty token is not written, so the previously stored value stays in place.
        if (token != null && !token.equals("")) {
            SharedPreferences.Editor myPrefeditor = myPreferences().edit();
            myPrefeditor.putString("newFCMToken", token);

            // commit writes synchronously on the calling thread, so the token is on disk before
            // onNewToken returns.
            myPrefeditor.commit();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage rm) {

        super.onMessageReceived(rm);

        String title = "";
        String message = "";
        String type = "";
        String eventID = "";
        String sectionID = "";

        if(rm.getData() != null) {
            // The data payload is a string-to-string map, so each getString reads a plain string.
            // Keys outside the five handled cases fall through the switch and are ignored; for
            // example, data with type ScanWrongQRCode and title Hi sets type and title and leaves
            // message empty.
            JSONObject json = new JSONObject(rm.getData());
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                switch (keys.next()) {
                    case "title":
                        try {
                            title = json.getString("title");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "body":
                        try {
                            message = json.getString("body");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "type":
                        try {
                            type = json.getString("type");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "eventID":
                        try {
                            eventID = json.getString("eventID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "sectionID":
                        try {
                            sectionID = json.getString("sectionID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
        // When the message also carries a notification block, its title and body take precedence
        // over the data values read above.
        if (rm.getNotification() != null) {
            title = rm.getNotification().getTitle();
            message = rm.getNotification().getBody();
        }

        int iconResource = getNotificationIcon();
        createNotificationChannel();
        if(type != null) {
            // Only ScanWrongQRCode opens the scan screen with its navigation extras. Any other
            // value, including the empty string left when the data map has no type key, opens
            // StartActivity.
            switch (type) {
                case "ScanWrongQRCode":
                    intent = new Intent(this.getApplicationContext(), FellowScanActivity.class);
                    intent.putExtra("title", "Scan QR Code");
                    intent.putExtra("leftButtonTitle", "Back");
                    intent.putExtra("allowBack", true);
                    intent.putExtra("showAppTitle", true);
                    break;
                default:
                    intent = new Intent(this, StartActivity.class);
                    break;
            }
            // If the target activity is already in the task, CLEAR_TOP closes the activities above
            // it before delivering the intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The notification id as request code gives each notification its own one-shot intent.
            pendingIntent = PendingIntent.getActivity(this, count, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            intent = new Intent(this, StartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pendingIntent = PendingIntent.getActivity(this, count, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Importance, lights and vibration are fixed when the channel is first created. Later
            // calls with the same id can change only the name and description, so the description
            // follows the latest message text.
            String channelId = "Sesame";
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Sesame",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(message);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            // Values alternate off and on durations in milliseconds, starting with a 100 ms pause
            // before the first buzz.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(channel);
        }

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The id passed to this constructor is replaced by setChannelId further down, so the
        // notification is posted to the Sesame channel created above. setPriority applies on
        // devices below Oreo, where channels do not exist.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Seasame")
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(iconResource)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setSound(soundUri)
                .setColor(Color.parseColor("#6ac5e4"))
                .setContentIntent(pendingIntent)
                .setChannelId("Sesame")
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        // Using count as the id keeps notifications separate: the first message posts id 0 and the
        // second id 1, so a new notification does not replace an older one.
        notificationManager.notify(count, notificationBuilder.build());
        count++;
    }

    /**
     * Opens the private MyPreferences file through the application context; any other code opening
     * the same name sees the same values.
     */
    public SharedPreferences myPreferences() {
        return getApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Supplies the small icon, which the builder needs before the notification can be shown.
     */
    private int getNotificationIcon() {
        return R.drawable.cmecpd_76_noti_icon;
    }
}
