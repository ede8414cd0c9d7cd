/*
 * Turns a matching alarm broadcast into a notification: the extras supply the target package and
 * class, ticker, title and message. Touching the notification starts that activity as a launcher
 * start, then removes the notification.
 */
package game.packageInterface;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the alarm packageInterface.AddNotification sets and posts its notification, which
 * opens the game (packageName/className) when touched.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * On API 26 and later the channel is created with this id on every alarm; creating an existing
     * channel again keeps it.
     */
    private static final String CHANNEL_ID = "game_notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (!"game.packageInterface.action.ALARM_RECEIVER".equals(intent.getAction()))
            return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = new Intent(Intent.ACTION_MAIN);
        open.addCategory(Intent.CATEGORY_LAUNCHER);
        open.setClassName(intent.getStringExtra("packageName"), intent.getStringExtra("className"));
        // NEW_TASK is required to start an activity from a receiver's context, which is not an
        // activity.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every alarm share one PendingIntent whose
        // extras the latest alarm replaces. FLAG_IMMUTABLE states the mutability that API 31 and
        // later require.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setTicker(intent.getStringExtra("ticket"))
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("message"))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // A fixed id means each new notification replaces the previous one.
        manager.notify(packageInterface.Notication_Code, builder.build());
    }
}
