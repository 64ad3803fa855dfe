package bg.galdelio.onlineradio.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {
    private Context mContext = null;
    private DisplayMetrics metrics;

    /**
     * The context must be an Activity; any other Context fails the cast in init with
     * ClassCastException.
     */
    public DisplayUtils(Context context) {
        this.mContext = context;
        init();
    }

    private void init() {
        metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    /**
     * Get Android device screen width in pixels
     * 
     * @return int
     */
    public int getScreenWidth() {
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        return metrics.heightPixels;
    }

    public int getScreenDensity() {
        return metrics.densityDpi;
    }

    public float getScaledScreenDensity() {
        return metrics.scaledDensity;
    }

    /**
     * Convert DP to pixels
     * 
     * @param dp DP value
     * @return float
     */
    public float convertDpToPixel(float dp) {
        // 160 dpi is the baseline where 1 dp equals 1 px. At 480 dpi the factor is 3, so 10 dp
        // gives 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Convert pixels to DP
     * 
     * @param px pixels
     * @return float
     */
    public float convertPixelsToDp(float px) {
        // Inverse of convertDpToPixel: at 480 dpi, 30 px gives 10 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Scales a resource height by the scaled screen density (truncated to int)
     * 
     * @param resourceHeight
     * @return int
     */
    public int getResourceHeightForScreen(final int resourceHeight) {
        // The cast applies to the density before multiplying. A scaledDensity of 2.625 becomes 2,
        // so a height of 100 gives 200, not 262.
        return (int) getScaledScreenDensity() * resourceHeight;
    }

    /**
     * Scales a resource width by the scaled screen density (truncated to int)
     * 
     * @param resourceWidth
     * @return int
     */
    public int getResourceWidthForScreen(final int resourceWidth) {
        // Same truncation as the height: 2.625 becomes 2, so 50 gives 100.
        return (int) getScaledScreenDensity() * resourceWidth;
    }
}
