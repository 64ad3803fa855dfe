package bg.galdelio.onlineradio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import bg.galdelio.onlineradio.player.RadioPlayer;

/**
 * Test-local radio host, as a rule. The app's requests reach it through the JVM's proxy settings;
 * it answers each with the current body and records the usernames asked for. Also starts the app
 * with its polls held until {@link #finishPolls()}, and stops the player left by a test.
 */
public class TestRadioHost extends ExternalResource {
    public static final String DEMO = station("Demo Radio", "Artist - Song", "127.0.0.1", "8000", "IceCast");

    public final List<String> usernames = new CopyOnWriteArrayList<>();
    public volatile String body = DEMO;
    private HttpServer mServer;
    private PausedExecutorService mExecutor;

    @Override
    protected void before() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/radiostream/androidapp.php", exchange -> {
            usernames.add(URLDecoder.decode(exchange.getRequestURI().getRawQuery().substring("username=".length()), StandardCharsets.UTF_8));
            byte[] bytes = this.body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
    }

    public static String station(String title, String song, String ip, String port, String serverType) {
        return "{\"response\":{\"message\":\"Complete\",\"data\":{\"status\":{\"title\":\"" + title + "\",\"currentsong\":\""
                + song + "\",\"ipaddress\":\"" + ip + "\",\"port\":\"" + port + "\",\"servertype\":\"" + serverType + "\"}}}}";
    }

    public ActivityController<MainActivity> startApp() {
        mExecutor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(mExecutor);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        finishPolls();
        return controller;
    }

    /** Runs the queued polls against this host and delivers their results to the screen. */
    public void finishPolls() {
        mExecutor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    protected void after() {
        RadioPlayer.stopPlayer();
        mServer.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
