/*
 * Maps the "mode" extra sent by the notification buttons to player actions: 0 resumes, 1 pauses
 * and 2 shuts playback down.
 */
package bg.galdelio.onlineradio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import bg.galdelio.onlineradio.player.RadioPlayer;
import bg.galdelio.onlineradio.utils.Consts;
import bg.galdelio.onlineradio.utils.NotificationHelper;

public class NotificationButtonListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing extra gives -1, which matches no case and is ignored.
        int action = intent.getIntExtra("mode", -1);
        Log.e("", "action: " + action);
        switch (action) {
        case 1:
            RadioPlayer.pausePlayer();
            break;
        case 0:
            RadioPlayer.startPlayer();
            break;
        // Close stops the service, whose onDestroy releases the player. It then broadcasts
        // Consts.ACTIVITY_FINISH so that an open screen can finish.
        case 2:

            Intent mIntent = new Intent(context, RadioPlayer.class);
            context.stopService(mIntent);
            Intent mCloseIntent = new Intent(Consts.ACTIVITY_FINISH);
            context.sendBroadcast(mCloseIntent);
            NotificationHelper.cancelNotification();
            break;
        }
    }
}
