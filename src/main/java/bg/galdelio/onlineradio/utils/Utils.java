package bg.galdelio.onlineradio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

	/**
	 * Check internet connection is valid or not
	 * 
	 * @param con
	 *            context
	 * @return true if connected to internet otherwise return false
	 */
	public static boolean checkConnection(Context con) {
		// Wi-Fi is checked before mobile; either being connected is enough.
		try {
			ConnectivityManager connect = (ConnectivityManager) con
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifI = connect
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileNw = connect
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			// getNetworkInfo can return null on a device without that network type. The resulting
			// exception is caught and reported as not connected.
			if (wifI.isConnected())
				return true;
			else if (mobileNw.isConnected())
				return true;
		} catch (Exception e) {
			 e.printStackTrace();
		}

		return false;
	}
}
