/*
 * Checks HttpGetFromUrl.getFromUrl against a local HTTP server: the body of a 200 answer comes
 * back with its line breaks dropped, any other status gives null, and an empty address throws.
 */
package bg.galdelio.onlineradio.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

public class HttpGetFromUrlTest {

    @Test
    public void statusOtherThanOkGivesNull() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only /ok answers 200; every other path gets 404, with the same two-line body in both
            // cases.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404, 0);
            exchange.getResponseBody().write("line one\nline two".getBytes());
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals("line oneline two", HttpGetFromUrl.getFromUrl(base + "/ok", "OnlineRadio"));
            assertNull(HttpGetFromUrl.getFromUrl(base + "/missing", null));
        } finally {
            server.stop(0);
        }
    }

    @Test(expected = NullPointerException.class)
    public void emptyUrlThrows() {
        HttpGetFromUrl.getFromUrl("", null);
    }
}
