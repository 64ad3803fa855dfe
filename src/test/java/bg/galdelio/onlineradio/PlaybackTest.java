/*
 * Drives playback end to end. A play click must start RadioPlayer with the stream address, but
 * Robolectric only records that start, so the test builds and runs the service itself.
 * ShadowMediaPlayer gets either a one-minute media entry or an exception for that address, so
 * opening the stream succeeds or fails on cue. The checks read RadioPlayer's static playing and
 * pause flags, the play button's drawable and the notification with id 5, and TestRadioHost stops
 * the player after each test so those flags do not carry over.
 */
package bg.galdelio.onlineradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import bg.galdelio.onlineradio.player.RadioPlayer;
import bg.galdelio.onlineradio.receiver.CallBroadcastReceiver;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private static final String STREAM = "http://127.0.0.1:8000/stream";

    @Rule
    public TestRadioHost mHost = new TestRadioHost();
    private MainActivity mActivity;
    private ServiceController<RadioPlayer> mService;

    @Before
    public void setUp() {
        mActivity = mHost.startApp().get();
    }

    /** Presses play and runs the service that it starts, as the system would, on a one-minute stream. */
    private void play() {
        click(R.id.btn_play);
        // getNextStartedService takes the intent out of the recorded queue, so later checks see
        // only services started after this one.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(STREAM, started.getStringExtra("mStreamUrl"));
        // MediaInfo(60000, 0) is a 60 000 ms stream with no preparation delay; it has to be
        // registered before the service is started, or the player would not find the address.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(60000, 0));
        mService = Robolectric.buildService(RadioPlayer.class, started).create();
        // Not sticky: after a kill the system would restart a sticky service with a null intent.
        assertEquals(Service.START_NOT_STICKY, mService.get().onStartCommand(started, 0, 1));
        // Runs what the start posted to the main looper, such as the player's prepared callback,
        // before the test checks the flags and views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int playButtonImage() {
        return shadowOf(((ImageButton) mActivity.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when no notification with id 5 is posted, which the stop and close tests rely on.
        return shadowOf(manager).getNotification(5);
    }

    @Test
    public void playStartsServiceWithStreamAndShowsNotification() {
        play();
        assertTrue(RadioPlayer.isRadioPlaying());
        assertEquals(R.drawable.btn_pause, playButtonImage());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.now_playing).getVisibility());
        Notification notification = notification();
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.layout.custom_notification_layout, notification.contentView.getLayoutId());

        // The stream's end stops the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The 61 seconds idled above pass the 60 000 ms media length, so the completion has been
        // delivered by now.
        assertTrue(shadowOf(mService.get()).isStoppedBySelf());
    }

    @Test
    public void playWithoutConnectionShowsToast() {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the mobile network marked disconnected, the play click must show the toast and
        // leave the started-service queue empty.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        click(R.id.btn_play);
        assertEquals("Няма активна интернет връзка!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void streamThatCannotBeOpenedEndsTheService() {
        // The shadow player then fails calls made in a wrong state, as a device does.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // The exception is thrown when the player's data source is set to this address, so opening
        // the stream fails before any preparation.
        ShadowMediaPlayer.addException(DataSource.toDataSource(STREAM), new IOException("unreachable"));
        click(R.id.btn_play);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Unlike play(), the start command runs through the controller and its result is not
        // checked; this test only needs the service to stop itself.
        mService = Robolectric.buildService(RadioPlayer.class, started).create().startCommand(0, 1);
        assertTrue(shadowOf(mService.get()).isStoppedBySelf());
        // Destroying the service, as the system would after stopSelf, must leave the static
        // playing flag false.
        mService.destroy();
        assertFalse(RadioPlayer.isRadioPlaying());
    }

    @Test
    public void playButtonPausesAndResumes() {
        play();
        // A second click while playing pauses rather than stops, and keeps pause mode set, so the
        // third click resumes.
        click(R.id.btn_play);
        assertFalse(RadioPlayer.isRadioPlaying());
        assertTrue(RadioPlayer.getInPauseMode());
        assertEquals(R.drawable.btn_play, playButtonImage());

        click(R.id.btn_play);
        assertTrue(RadioPlayer.isRadioPlaying());
        assertEquals(R.drawable.btn_pause, playButtonImage());
    }

    @Test
    public void stopStopsServiceHidesLabelsAndRemovesNotification() {
        play();
        click(R.id.btn_stop);
        // The stop is recorded as a stopped-service request while the service object stays alive
        // until destroy() below.
        assertEquals(RadioPlayer.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.current_song).getVisibility());
        assertEquals(R.drawable.btn_play, playButtonImage());
        assertNull(notification());

        // The system then destroys the service, which releases the player.
        mService.destroy();
        assertFalse(RadioPlayer.isRadioPlaying());
    }

    @Test
    public void notificationButtonsControlPlayback() throws Exception {
        play();
        // Applying the notification's RemoteViews into a throwaway parent gives real buttons,
        // whose clicks send the notification's pending intents.
        View buttons = notification().contentView.apply(mActivity, new LinearLayout(mActivity));
        buttons.findViewById(R.id.btn_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RadioPlayer.getInPauseMode());

        buttons.findViewById(R.id.btn_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RadioPlayer.isRadioPlaying());

        // send() records the started activity rather than launching it, so the check reads the
        // component from that queue.
        notification().contentIntent.send();
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Close must stop the service, send the finish broadcast that MainActivity listens for,
        // and cancel the notification.
        buttons.findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RadioPlayer.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(mActivity.isFinishing());
        assertNull(notification());
    }

    @Test
    public void ringingPausesAndIdleResumes() {
        play();
        // The phone-state broadcast lets the registered CallBroadcastReceiver attach its call
        // listener before any call state is set.
        mActivity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // A device makes a new receiver for each broadcast; it must not add a second listener.
        new CallBroadcastReceiver().onReceive(mActivity, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        TelephonyManager telephony = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        // Exactly one log line shows that only one listener heard the ringing, although two
        // receivers handled the broadcast.
        assertEquals(1, ShadowLog.getLogs().stream().filter(log -> "CALL RINGING".equals(log.msg)).count());
        assertFalse(RadioPlayer.isRadioPlaying());
        assertTrue(RadioPlayer.getInPauseMode());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // Going back to idle after a pause caused by ringing resumes playback.
        assertTrue(RadioPlayer.isRadioPlaying());
    }
}
