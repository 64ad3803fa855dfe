/*
 * Opens the settings screen from the main screen before every test, then checks the language
 * choice and the username dialog. The language dialog stores the picked row's index under the
 * "language" preference and switches the strings of the settings list and, after going back, those
 * of MainFragment. The username row appears only after a language is chosen, because the list at
 * first holds the language row alone. Saving a name stores it, stops the player, and is the name
 * that the next poll sends.
 */
package bg.galdelio.onlineradio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import bg.galdelio.onlineradio.fragment.MainFragment;
import bg.galdelio.onlineradio.fragment.SettingsFragment;
import bg.galdelio.onlineradio.player.RadioPlayer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TestRadioHost mHost = new TestRadioHost();
    private MainActivity mActivity;
    private SharedPreferences mPrefs;

    @Before
    public void setUp() {
        mActivity = mHost.startApp().get();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // The settings button replaces MainFragment, so each test starts on the settings list.
        mActivity.findViewById(R.id.btn_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickRow(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the rows through the adapter, so the result does not depend on the list having laid
     * out its child views.
     */
    private static String[] rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        String[] rows = new String[adapter.getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = (String) adapter.getItem(i);
        }
        return rows;
    }

    /** Picks a language from the settings list's language dialog. */
    private ListView pickLanguage(int which) {
        ListView list = (ListView) mActivity.findViewById(R.id.list_view);
        // While only one row is shown, row 0 is the language row; clicking it opens the dialog
        // whose list holds the choices.
        clickRow(list, 0);
        clickRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), which);
        return list;
    }

    @Test
    public void chosenLanguageIsStoredAndFollowedByEveryScreen() {
        assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingsFragment);
        ListView list = (ListView) mActivity.findViewById(R.id.list_view);
        assertArrayEquals(new String[] {"Избери език"}, rows(list));

        clickRow(list, 0);
        ListView languages = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertArrayEquals(mActivity.getResources().getStringArray(R.array.language), rows(languages));
        // Index 1 picks the second entry of R.array.language; that index is the stored int, and
        // the list gains a username row above the language row.
        clickRow(languages, 1);
        assertEquals(1, mPrefs.getInt("language", 0));
        assertArrayEquals(new String[] {"Username", "Choose Language"}, rows(list));

        // Back pops the settings fragment and shows MainFragment again, whose label now uses the
        // chosen language.
        mActivity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainFragment);
        assertEquals("Now Playing: ", ((TextView) mActivity.findViewById(R.id.now_playing)).getText().toString());
    }

    @Test
    public void usernameRowSetsUserAndStopsPlayer() {
        mPrefs.edit().putString("username", "alice").commit();
        Intent play = new Intent(mActivity, RadioPlayer.class).putExtra("mStreamUrl", "http://127.0.0.1:8000/stream");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8000/stream"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Robolectric.buildService(RadioPlayer.class, play).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RadioPlayer.isRadioPlaying());

        // Choosing a language first makes the list two rows long, so row 0 becomes the username
        // row.
        ListView list = pickLanguage(1);
        clickRow(list, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is the text field, filled in advance with the stored name.
        EditText name = (EditText) shadowOf(dialog).getView();
        assertEquals("alice", name.getText().toString());
        name.setText("bob");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bob", mPrefs.getString("username", null));
        assertFalse(RadioPlayer.isRadioPlaying());

        // After going back, finishPolls runs the next queued poll, which asks the host for the new
        // name; it shows up as the last recorded username.
        mActivity.onBackPressed();
        mHost.finishPolls();
        assertEquals("bob", mHost.usernames.get(mHost.usernames.size() - 1));
    }
}
