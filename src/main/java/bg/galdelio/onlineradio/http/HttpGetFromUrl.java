/*
 * Performs a blocking HTTP GET and returns the whole body as one string, or null when the
 * connection cannot be opened, the status is not 200, or the body cannot be opened for reading.
 * Each step sits in its own try block, so a failure is printed and later steps are skipped through
 * null checks instead of being thrown. Only a null or empty URL raises an exception.
 */
package bg.galdelio.onlineradio.http;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetFromUrl {

    private static final String charset = "UTF-8";

    /**
     * The call blocks until the body is read or a timeout fires. When userAgent is null, no
     * User-Agent header is sent and the connection's default is used.
     */
    public static String getFromUrl(String url, String userAgent) {

        if (url == null || url.equals(""))
            throw new NullPointerException("URL cannot be NULL");

        HttpURLConnection mConnection = null;
        try {
            mConnection = (HttpURLConnection) new URL(url).openConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }

        InputStream mInputStream = null;
        BufferedReader mBufferReader = null;

        if (mConnection != null) {

            // Both limits are in milliseconds: 20 seconds to connect and 20 seconds of silence
            // between reads. A timeout surfaces as an exception that is caught below.
            mConnection.setReadTimeout(20000);
            mConnection.setConnectTimeout(20000);

            try {
                mConnection.setRequestMethod("GET");
            } catch (Exception e) {
                e.printStackTrace();
            }

            mConnection.setRequestProperty("Connection", "Close");
            mConnection.setRequestProperty("Charset", charset);
            if (userAgent != null)
                mConnection.setRequestProperty("User-Agent", userAgent);

            // Stays 0 if getResponseCode throws. Since 0 is never HTTP_OK, the method falls
            // through to disconnect and returns null.
            int status = 0;
            try {
                status = mConnection.getResponseCode();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (status == HttpURLConnection.HTTP_OK) {

                try {
                    mInputStream = new BufferedInputStream(mConnection.getInputStream());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (mInputStream != null) {

                    InputStreamReader mInputStreamReader = null;
                    try {
                        // UTF-8 is a charset every Java platform must support, so the ignored
                        // exception is not expected here.
                        mInputStreamReader = new InputStreamReader(mInputStream, charset);
                    } catch (UnsupportedEncodingException ignore) {}

                    if (mInputStreamReader != null) {

                        try {
                            mBufferReader = new BufferedReader(mInputStreamReader, 8192);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (mBufferReader != null) {

                            String line = null;
                            StringBuilder response = new StringBuilder();

                            // readLine strips line terminators, so lines are joined with no
                            // separator. After a read error, whatever text was read so far is
                            // still returned.
                            try {
                                while ((line = mBufferReader.readLine()) != null)
                                    response.append(line);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                mInputStream.close();
                                mBufferReader.close();
                                mInputStreamReader.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return response.toString();
                        }
                    }
                }
            }
            // Any answer not read above is dropped with its connection, so its socket is freed.
            mConnection.disconnect();
        }
        // Reached on every failure and every non-200 status, so callers must treat null as no
        // data.
        return null;
    }
}
