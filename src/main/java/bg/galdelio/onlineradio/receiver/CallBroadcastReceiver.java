package bg.galdelio.onlineradio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import bg.galdelio.onlineradio.player.RadioPlayer;

/**
 * Each broadcast registers the one shared listener for call-state changes, so later broadcasts add
 * no further listeners. Playback pauses while the phone rings and resumes when the line returns to
 * idle.
 */
public class CallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        final TelephonyManager mTelManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mTelManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private static final PhoneStateListener mPhoneListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            // Off-hook is not handled, so a player paused on ringing stays paused through the
            // call. It resumes only at idle, and only if pausePlayer had paused it.
            switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                try {
                    Log.e("", "CALL RINGING");
                    RadioPlayer.pausePlayer();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case TelephonyManager.CALL_STATE_IDLE:
                try {
                    Log.e("", "CALL IDLE");
                    RadioPlayer.startPlayer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    };
}
