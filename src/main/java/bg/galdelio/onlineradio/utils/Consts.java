/*
 * Shared constants. STREAM_URL is the intent extra key from which RadioPlayer reads the stream
 * address. ACTIVITY_FINISH is the broadcast action sent when playback is closed from the
 * notification.
 */
package bg.galdelio.onlineradio.utils;

public class Consts {
	
	public final static String USERNAME = "demo_user";
	
	public final static int USER_TYPE = 0;
	
	public final static int DEF_LANG = 0;
	
	public final static String URL = "http://radio.example/radiostream/androidapp.php";
	
	public final static String STREAM_URL = "mStreamUrl";
	
	public final static String ACTIVITY_FINISH = "mFinishActivity";
	
	public final static String USERNAME_SHARED_PREFS = "username";
	
	public final static String LANGUAGE = "language";
}
