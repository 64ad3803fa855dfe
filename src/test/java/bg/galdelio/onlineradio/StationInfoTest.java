/*
 * Checks what the main screen shows from the host's answers: the default station's title and song,
 * a message in place of the station, and no request at all for an empty username. The host records
 * each request, so counting usernames counts polls. A refresh needs 20 seconds of looper time,
 * then finishPolls to run the queued request and deliver its result.
 */
package bg.galdelio.onlineradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StationInfoTest {
    @Rule
    public TestRadioHost mHost = new TestRadioHost();

    @Test
    public void showsStationOfDefaultUserAndRefreshesEveryTwentySeconds() {
        MainActivity activity = mHost.startApp().get();

        // With no username preference stored, the first poll asks for demo_user.
        assertEquals(Arrays.asList("demo_user"), mHost.usernames);
        assertEquals("Заглавие на стрийма:\nDemo Radio", text(activity, R.id.stream_title));
        assertEquals("В момента звучи: ", text(activity, R.id.now_playing));
        assertEquals("Artist - Song", text(activity, R.id.current_song));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.current_song).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.error_message).getVisibility());

        // The body changes only after the first poll, so seeing the next song proves the screen
        // was refreshed from a second request.
        mHost.body = TestRadioHost.station("Demo Radio", "Next - Song", "127.0.0.1", "8000", "IceCast");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        mHost.finishPolls();
        assertEquals(2, mHost.usernames.size());
        assertEquals("Next - Song", text(activity, R.id.current_song));
    }

    @Test
    public void serverMessageShowsOnce() {
        mHost.body = "{\"response\":{\"message\":\"Unknown user\"}}";
        MainActivity activity = mHost.startApp().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_message).getVisibility());
        assertEquals("Unknown user", text(activity, R.id.error_message));
        assertEquals(View.GONE, activity.findViewById(R.id.stream_title).getVisibility());

        mHost.body = "{\"message\":\"Server busy\"}";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        mHost.finishPolls();
        assertEquals(2, mHost.usernames.size());
        // A second, different top-level message does not replace the first one shown, even though
        // the host was asked again.
        assertEquals("Unknown user", text(activity, R.id.error_message));
    }

    @Test
    public void emptyUsernameAsksNothing() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("username", "").commit();
        MainActivity activity = mHost.startApp().get();
        // An empty name sends no request and leaves the title invisible rather than gone, unlike
        // the message case.
        assertTrue(mHost.usernames.isEmpty());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.stream_title).getVisibility());
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
