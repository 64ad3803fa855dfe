/*
 * Hosts the app's screens in one fragment container and closes itself when the finish broadcast
 * arrives. The finish receiver is registered in onCreate and unregistered in onDestroy, so it
 * listens only while the activity exists.
 */
package bg.galdelio.onlineradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import bg.galdelio.onlineradio.fragment.MainFragment;
import bg.galdelio.onlineradio.utils.Consts;

/**
 * Holds MainFragment, and the settings screen that replaces it, in R.id.fragment_container.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Finishes the activity when the notification's close button is pressed.
     */
    private final BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // With a saved state, the fragment manager restores the container's fragment itself, so
        // adding one here would put a second MainFragment on top of it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new MainFragment()).commit();
        }
        registerReceiver(mFinishReceiver, new IntentFilter(Consts.ACTIVITY_FINISH));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mFinishReceiver);
        super.onDestroy();
    }
}
