/*
 * Android service that plays one network stream at a time through a single static MediaPlayer. The
 * static methods reach that player too, so broadcast receivers can pause, resume or stop it
 * without binding. A start command tears down any earlier player, prepares the new one
 * asynchronously, starts it once prepared, and shows the playback notification. The static pause
 * flag records that a pause came from pausePlayer, so startPlayer resumes only in that case.
 */
package bg.galdelio.onlineradio.player;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import bg.galdelio.onlineradio.utils.Consts;
import bg.galdelio.onlineradio.utils.NotificationHelper;

public class RadioPlayer extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {

    private static final String TAG = "RadioPlayer";

    /**
     * Static, so every instance and every static caller share one player. Null means nothing is
     * loaded.
     */
    private static MediaPlayer mMediaPlayer;
    private final IBinder mBinder = new LocalBinder();

    /**
     * True only between a pausePlayer call and the next startPlayer or stopPlayer.
     */
    private static boolean isInPauseMode = false;

    public static boolean getInPauseMode() {
        return isInPauseMode;
    }

    public class LocalBinder extends Binder {
        public RadioPlayer getService() {
            return RadioPlayer.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        return mBinder;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The stream address arrives as an extra under Consts.STREAM_URL. A start without it
        // leaves any current playback untouched.
        String streamUrl = intent.getStringExtra(Consts.STREAM_URL);

        Log.d("", "streamUrl: " + streamUrl);

        if (streamUrl == null || streamUrl.equals(""))
            return START_NOT_STICKY;
        
        // Releases any earlier player first so that two streams never play at once.
        stopPlayer();

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            mMediaPlayer.setDataSource(streamUrl);
        } catch (Exception e) {
            e.printStackTrace();
            // A source that cannot be set cannot be prepared; onDestroy releases the player.
            stopSelf();
            return START_NOT_STICKY;
        }

        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.prepareAsync(); // prepare async to not block main thread

        // The notification appears right after preparation is requested, before sound actually
        // starts.
        NotificationHelper.showNotification(this);

        return START_NOT_STICKY;
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
     * The reset player stays idle until a new start command arrives.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        mp.reset();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // When a stream ends, the service stops itself, and onDestroy then cancels the
        // notification and releases the player.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        NotificationHelper.cancelNotification();
        stopPlayer();
    }

    public static boolean isRadioPlaying() {

        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }

    public static void stopPlayer() {

        if (mMediaPlayer != null) {

            Log.d(TAG, "stopPlayer");

            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            isInPauseMode = false;
        }
    }

    public static void pausePlayer() {

        if (mMediaPlayer != null) {

            Log.d(TAG, "pausePlayer");

            mMediaPlayer.pause();
            isInPauseMode = true;
        }
    }

    /**
     * Resumes only after pausePlayer. On a player that is playing or still preparing, this call
     * does nothing.
     */
    public static void startPlayer() {

        if (mMediaPlayer != null) {
            if (isInPauseMode) {

                Log.d(TAG, "startPlayer");

                mMediaPlayer.start();
                isInPauseMode = false;
            }
        }
    }
}
