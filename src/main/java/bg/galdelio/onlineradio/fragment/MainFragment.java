/*
 * Shows the radio's main screen. It polls a remote endpoint for the stream's URL, title and
 * current song, and drives the RadioPlayer service from the play, stop and settings buttons.
 * onCreate reads preferences and screen size, and onViewCreated binds the views and sizes the
 * decorative image. onStart fetches once and then schedules mSongGetter every REFRESH_DURATION
 * milliseconds until onStop removes it. Each GetSongs result either fills the song views and
 * stores myUrl, or shows the server's error message. A fresh play needs myUrl from a successful
 * fetch; pause and resume go through RadioPlayer's static methods, and stop ends the service.
 */
package bg.galdelio.onlineradio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bg.galdelio.onlineradio.R;
import bg.galdelio.onlineradio.http.HttpGetFromUrl;
import bg.galdelio.onlineradio.model.RadioItem;
import bg.galdelio.onlineradio.parser.JsonParser;
import bg.galdelio.onlineradio.player.RadioPlayer;
import bg.galdelio.onlineradio.utils.Consts;
import bg.galdelio.onlineradio.utils.DisplayUtils;
import bg.galdelio.onlineradio.utils.NotificationHelper;
import bg.galdelio.onlineradio.utils.Utils;

public class MainFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "MainFragment";

    /**
     * mIsPlaying and mIsPauseMode together decide what a tap on the play button does: start a new
     * stream, resume, or pause.
     */
    private boolean mIsPlaying = false;
    private boolean mIsPauseMode = false;
    /**
     * Keeps a server error from being rewritten on every poll; it is cleared in onStop so the next
     * visible session can show the error again.
     */
    private boolean mIsErrorShown = false;
    private String myUrl, mUsername;
    private int mMargin, mScreenWidth;
    private SharedPreferences mSharedPrefs;

    private TextView mNowPlaying, mCurrentSong, mErrorTextView, mStreamTitle;
    private ImageButton mBtnPlay;

    /**
     * Poll interval in milliseconds, so the song text refreshes every 20 seconds.
     */
    private static final int REFRESH_DURATION = 20000;

    /**
     * Bound to the looper of the thread that constructs the fragment; mSongGetter runs there and
     * only starts a GetSongs task.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an activity the preferences and sizes stay unset, and onViewCreated would then
        // fail on mSharedPrefs.
        if (getActivity() != null) {
            mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

            //calculate screen width and the needed margin
            DisplayUtils mDisplayUtils = new DisplayUtils(getActivity());
            // 30dp converted to pixels; used both as the image's left and bottom margin and as the
            // amount taken off the screen width.
            mMargin = (int)(mDisplayUtils.convertDpToPixel(30));
            // For example, a 1080 px screen where 30dp is 90 px gives an image width of 990 px.
            mScreenWidth = mDisplayUtils.getScreenWidth() - mMargin;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //get the play control layout and set the animation
        RelativeLayout mControlsLayout = (RelativeLayout) view.findViewById(R.id.controls_layout);
        Animation mBottomAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom);
        mControlsLayout.startAnimation(mBottomAnim);

        //set the logo animation
        ImageView mLogo = (ImageView) view.findViewById(R.id.logo);
        Animation mTopAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top);
        mLogo.startAnimation(mTopAnim);

        //stream title
        mStreamTitle = (TextView) view.findViewById(R.id.stream_title);
        mStreamTitle.setVisibility(View.INVISIBLE);

        //now playing text on top of play button
        mNowPlaying = (TextView) view.findViewById(R.id.now_playing);
        // Language 1 selects English text and any other value selects Bulgarian; both fragments
        // repeat this rule for every string.
        mNowPlaying.setText(mSharedPrefs.getInt(Consts.LANGUAGE, Consts.DEF_LANG) == 1 ? "Now Playing: " : "В момента звучи: ");
        mNowPlaying.setVisibility(View.INVISIBLE);

        //current song
        mCurrentSong = (TextView) view.findViewById(R.id.current_song);
        mCurrentSong.setVisibility(View.INVISIBLE);

        //error message textview
        mErrorTextView = (TextView) view.findViewById(R.id.error_message);
        mErrorTextView.setVisibility(View.INVISIBLE);

        //play button
        mBtnPlay = (ImageButton) view.findViewById(R.id.btn_play);
        mBtnPlay.setOnClickListener(this);

        //flower
        ImageView mFlower = (ImageView) view.findViewById(R.id.flower);
        // Height is the width divided by 0.809, so a 990 px wide image is about 1223 px tall; it
        // is pinned to the bottom right with the margin on its left and bottom.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mScreenWidth, (int) (mScreenWidth / 0.809F));
        params.setMargins(mMargin, 0 , 0, mMargin);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mFlower.setLayoutParams(params);

        //settings button
        ImageButton mBtnSettings = (ImageButton) view.findViewById(R.id.btn_settings);
        mBtnSettings.setOnClickListener(this);

        //stop button
        ImageButton mBtnStop = (ImageButton) view.findViewById(R.id.btn_stop);
        mBtnStop.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reads the service's static state so that playback started before the view was rebuilt
        // shows the pause icon.
        mIsPlaying = RadioPlayer.isRadioPlaying();
        if (mIsPlaying) {
            mBtnPlay.setImageResource(R.drawable.btn_pause);
        }

        mUsername = mSharedPrefs.getString(Consts.USERNAME_SHARED_PREFS, Consts.USERNAME);

        // Fetches immediately so the text is not blank for the first 20 seconds; after that the
        // delayed runnable takes over.
        new GetSongs().execute();

        mHandler.postDelayed(mSongGetter, REFRESH_DURATION);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removing the callback ends the polling chain, but a GetSongs task already running can
        // still finish and update the views.
        mIsErrorShown = false;
        mHandler.removeCallbacks(mSongGetter);
    }

    @Override
    public void onClick(View v) {
        // The same explicit intent both starts the service with the URL and stops it.
        Intent mIntent = new Intent(v.getContext(), RadioPlayer.class);

        switch (v.getId()) {
            case R.id.btn_play:
                // The connection check guards both starting and pausing; when offline, only a
                // toast is shown.
                if (Utils.checkConnection(getActivity())) {
                    if (!mIsPlaying) {
                        if (mIsPauseMode) {
                            //resume the paused playback
                            RadioPlayer.startPlayer();
                            mIsPlaying = true;

                            mBtnPlay.setImageResource(R.drawable.btn_pause);
                        } else {
                            mNowPlaying.setVisibility(View.VISIBLE);
                            mCurrentSong.setVisibility(View.VISIBLE);
                            mStreamTitle.setVisibility(View.VISIBLE);
                            mBtnPlay.setImageResource(R.drawable.btn_pause);

                            //send the url to the RadioPlayer (Service)
                            mIntent.putExtra(Consts.STREAM_URL, myUrl);
                            getActivity().startService(mIntent);
                            mIsPlaying = true;
                        }
                    } else {
                        mBtnPlay.setImageResource(R.drawable.btn_play);
                        if (mIsPlaying) {
                            RadioPlayer.pausePlayer();
                        }

                        // Both flags are read back from the service after pausing rather than set
                        // locally, so the next tap resumes only if the service reports pause mode.
                        mIsPlaying = RadioPlayer.isRadioPlaying();
                        mIsPauseMode = RadioPlayer.getInPauseMode();
                        Log.d(TAG, "mIsPauseMode: " + mIsPauseMode);
                    }
                } else {
                    Toast.makeText(getActivity(), (mSharedPrefs.getInt(Consts.LANGUAGE, Consts.DEF_LANG) == 1 ? "No internet connection" : "Няма активна интернет връзка!"), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_stop:
                // Does nothing when neither playing nor paused, so a stray tap does not stop an
                // unstarted service or cancel a notification.
                if (mIsPlaying || mIsPauseMode) {
                    //stop the playback
                    //change the button icon
                    mBtnPlay.setImageResource(R.drawable.btn_play);

                    //hide the text views
                    mNowPlaying.setVisibility(View.INVISIBLE);
                    mCurrentSong.setVisibility(View.INVISIBLE);
                    mStreamTitle.setVisibility(View.INVISIBLE);
                    getActivity().stopService(mIntent);
                    mIsPlaying = false;
                    mIsPauseMode = false;

                    //cancel the notification
                    NotificationHelper.cancelNotification();
                }
                break;

            case R.id.btn_settings:
                //open settings fragment
                SettingsFragment mSettingsFragment = new SettingsFragment();
                // The back stack entry lets the back key return here; onStart then runs again and
                // restarts the polling.
                FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                mFragmentTransaction.replace(R.id.fragment_container, mSettingsFragment);
                mFragmentTransaction.addToBackStack("mSettingsFragment");
                mFragmentTransaction.commit();
                break;
        }
    }

    /**
     * Reposts itself after each run, forming a loop that only the removeCallbacks call in onStop
     * ends.
     */
    private Runnable mSongGetter = new Runnable() {
        @Override
        public void run() {
            new GetSongs().execute();
            mHandler.postDelayed(this, REFRESH_DURATION);
        }
    };

    /**
     * Fetches on a background thread and applies the result on the UI thread; a null result leaves
     * every view unchanged.
     */
    private class GetSongs extends AsyncTask<Void, Void, RadioItem> {
        @Override
        protected RadioItem doInBackground(Void... params) {
            RadioItem item = null;
            // With no username, no request is sent and the result is null.
            if (mUsername != null && !mUsername.equals("")) {
                //get the stream title and the currently playing song
                String response = HttpGetFromUrl.getFromUrl("http://radio-host.example/radiostream/androidapp.php?username="
                        + Uri.encode(mUsername), null);
                Log.e(TAG, "RES: " + response);
                item = JsonParser.getSong(response);
            }
            return item;
        }

        @Override
        public void onPostExecute(RadioItem result) {
            super.onPostExecute(result);

            if (result != null) {
                String mErrorMsg = result.getErrorMessage();
                Log.d(TAG, "ERROR MSG: " + mErrorMsg);
                // An empty message or exactly "Complete" counts as success; any other text is
                // shown as an error.
                if (mErrorMsg != null && !mErrorMsg.equals("") && !mErrorMsg.equals("Complete")) {
                    if (!mIsErrorShown) {
                        mIsErrorShown = true;
                        // GONE rather than INVISIBLE lets the error text take the space of the
                        // song views.
                        mNowPlaying.setVisibility(View.GONE);
                        mCurrentSong.setVisibility(View.GONE);
                        mStreamTitle.setVisibility(View.GONE);
                        mErrorTextView.setVisibility(View.VISIBLE);
                        mErrorTextView.setText(mErrorMsg);
                    }
                } else {
                    // Stores the stream URL that the next fresh play tap sends to the service.
                    myUrl = result.getUrl();
                    String currentSong = result.getCurrentSong();
                    mStreamTitle.setVisibility(View.VISIBLE);
                    mNowPlaying.setVisibility(View.VISIBLE);
                    mCurrentSong.setVisibility(View.VISIBLE);
                    mErrorTextView.setVisibility(View.GONE);
                    mCurrentSong.setText(currentSong);
                    mStreamTitle.setText(mSharedPrefs.getInt(Consts.LANGUAGE, Consts.DEF_LANG) == 1 ? "Stream title:\n" + result.getStreamTitle() : "Заглавие на стрийма:\n" + result.getStreamTitle());
                    Log.d(TAG, "URL: " + myUrl + " SONG: " + currentSong);
                }
            }
        }
    }
}
