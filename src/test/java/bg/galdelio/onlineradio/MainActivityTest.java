/*
 * Checks, through the test radio host, that the launched activity shows MainFragment with its logo
 * and controls visible, sizes the flower image from the screen width, and finishes on the finish
 * broadcast.
 */
package bg.galdelio.onlineradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bg.galdelio.onlineradio.fragment.MainFragment;
import bg.galdelio.onlineradio.utils.Consts;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TestRadioHost mHost = new TestRadioHost();
    private MainActivity mActivity;

    @Before
    public void setUp() {
        mActivity = mHost.startApp().get();
    }

    @Test
    public void startShowsMainScreenWithControls() {
        assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MainFragment);
        for (int id : new int[] {R.id.logo, R.id.controls_layout, R.id.btn_play, R.id.btn_stop, R.id.btn_settings}) {
            assertEquals(View.VISIBLE, mActivity.findViewById(id).getVisibility());
        }
        // The flower spans the screen less a 30 dp margin, at the image's ratio.
        ViewGroup.LayoutParams flower = mActivity.findViewById(R.id.flower).getLayoutParams();
        // Converts 30 dp to pixels as dp × dpi / 160 in integer math; on a 720 px wide, 320 dpi
        // screen that is 60 px, giving a width of 660 and a height of (int) (660 / 0.809) = 815.
        int width = mActivity.getResources().getDisplayMetrics().widthPixels - 30 * mActivity.getResources().getDisplayMetrics().densityDpi / 160;
        assertEquals(width, flower.width);
        assertEquals((int) (width / 0.809F), flower.height);
    }

    @Test
    public void finishesOnActivityFinishBroadcast() {
        assertFalse(mActivity.isFinishing());
        mActivity.sendBroadcast(new Intent(Consts.ACTIVITY_FINISH));
        // The broadcast is delivered through the main looper, so it must be idled before finish()
        // has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.isFinishing());
    }
}
