/*
 * Turns Firebase data messages into system notifications and also sends them inside the app as
 * local broadcasts with the action BaseActivity.PUSH. The device's push token is stored through
 * UserInstance both when Firebase issues a new one and when check fetches the current one. Each
 * message needs a title, message and type key in its data, or it is dropped.
 */
package lorvivan.lib.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import lorvivan.R;
import lorvivan.activity.LaunchActivity;
import lorvivan.instance.UserInstance;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.model.FirebaseToken;

public class MessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {
            final String title=remoteMessage.getData().get("app_title");
            final String content=remoteMessage.getData().get("app_message");
            final String type=remoteMessage.getData().get("app_type");
            // If any of the three keys is missing, no notification and no broadcast are made.
            if(title==null || content==null || type==null)
                return;
            try {
                // On Android O and later the channel id is the package name; a failure while
                // creating the channel is logged and the notification is still tried.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    NotificationChannel notificationChannel = new NotificationChannel(getPackageName(), "Application Service", NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
            NotificationCompat.Builder builder;
            // Uses the same package-name channel id that was created above, so the notification is
            // posted to that channel.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                builder = new NotificationCompat.Builder(this, getPackageName());
            else
                builder = new NotificationCompat.Builder(this);
            builder.setTicker(content);
            builder.setSmallIcon(R.drawable.ic_stat_name);
            builder.setContentTitle(title);
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            builder.setContentText(content);
            builder.setVibrate(new long[]{200, 50});
            builder.setOngoing(false);
            builder.setContentIntent(createPending());
            builder.setAutoCancel(true);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The id is random in 200 to 5199 (nextInt(5000) gives 0 to 4999), so separate
            // messages usually do not replace each other, though two can clash.
            manager.notify(new Random().nextInt(5000) + 200, builder.build());

            // Open activities receive the title and message under the extras "title" and
            // "message".
            Intent intent=new Intent(BaseActivity.PUSH);
            intent.putExtra("title",title);
            intent.putExtra("message",content);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        }catch (Throwable e){
            // Any failure in building or posting is only logged.
            e.printStackTrace();
        }
    }

    /**
     * Opens LaunchActivity; request code 0 and an identical intent mean every notification shares
     * one PendingIntent, and Android 12 and later require the immutability flag.
     */
    private PendingIntent createPending(){
        Intent intent=new Intent(this,LaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onNewToken(String token) {
        saveToken(this,token);
    }

    /**
     * Fetches the current token in the background and saves it only when the task succeeds; a
     * failed task is ignored.
     */
    public static void check(final Context context){
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    if (!task.isSuccessful())
                        return;
                    String token = task.getResult().getToken();
                    MessagingService.saveToken(context, token);
                }
            });
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * A null token is skipped; otherwise the stored FirebaseToken, or a new one if none is stored,
     * gets the token and is written back.
     */
    private static void saveToken(Context context,String token){
        if(token==null)
            return;
        FirebaseToken firebaseToken= UserInstance.getPushToken(context);
        if(firebaseToken==null)
            firebaseToken=new FirebaseToken();
        firebaseToken.setNewToken(token);
        UserInstance.setPushToken(context,firebaseToken);
    }

}
