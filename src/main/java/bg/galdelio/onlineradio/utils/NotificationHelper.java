/*
 * Shows the ongoing playback notification with play, pause and close buttons, and removes it
 * again. Each button fires a broadcast to NotificationButtonListener carrying a "mode" extra, and
 * tapping the body opens MainActivity. showNotification stores the manager in a static field, so
 * cancelNotification does nothing until a notification has been shown.
 */
package bg.galdelio.onlineradio.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import bg.galdelio.onlineradio.MainActivity;
import bg.galdelio.onlineradio.R;
import bg.galdelio.onlineradio.receiver.NotificationButtonListener;

public class NotificationHelper {

    /**
     * Because this id is fixed, a second showNotification replaces the first notification instead
     * of adding another.
     */
    private static final int NOTIFICATION_ID = 5;

    private static NotificationManager mNotificationManager = null;

    @SuppressWarnings("deprecation")
    public static void showNotification(Context context) {

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_layout);

        Intent playBtnListener = new Intent(context, NotificationButtonListener.class);
        playBtnListener.putExtra("mode", 0);
        // Request codes 0, 1 and 2 keep the three PendingIntents apart. Intents that differ only
        // in their extras would otherwise match and share one PendingIntent.
        PendingIntent playPendingIntent = PendingIntent.getBroadcast(context, 0, playBtnListener, 0);

        Intent pauseBtnListener = new Intent(context, NotificationButtonListener.class);
        pauseBtnListener.putExtra("mode", 1);
        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(context, 1, pauseBtnListener, 0);

        Intent closeBtnListener = new Intent(context, NotificationButtonListener.class);
        closeBtnListener.putExtra("mode", 2);
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(context, 2, closeBtnListener, 0);

        contentView.setOnClickPendingIntent(R.id.btn_play, playPendingIntent);
        contentView.setOnClickPendingIntent(R.id.btn_pause, pausePendingIntent);
        contentView.setOnClickPendingIntent(R.id.btn_close, closePendingIntent);

        Intent mMainIntent = new Intent(context, MainActivity.class);
        mMainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent. SINGLE_TOP reuses
        // MainActivity if it is already on top.
        PendingIntent mMainPendingIntent = PendingIntent.getActivity(context, 555, mMainIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // setOngoing(true) with auto-cancel off keeps the notification in place until
        // cancelNotification removes it.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setTicker("Playing")
                .setContent(contentView).setAutoCancel(false).setOngoing(true)
                .setSmallIcon(R.drawable.ic_av_play)
                .setContentIntent(mMainPendingIntent);

        final Notification notification = mBuilder.build();
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    public static void cancelNotification() {
        // cancelAll clears every notification this app has posted, not only NOTIFICATION_ID.
        if (mNotificationManager != null)
            mNotificationManager.cancelAll();
    }
}
