/*
 * Checks how JsonParser.getSong turns the host's JSON into a RadioItem. A message without data
 * gives an item holding only that message, unusable input gives null, and the stream address is
 * built from the status fields according to the server type.
 */
package bg.galdelio.onlineradio.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import bg.galdelio.onlineradio.TestRadioHost;
import bg.galdelio.onlineradio.model.RadioItem;

public class JsonParserTest {

    private static String urlFor(String ip, String port, String serverType) {
        return JsonParser.getSong(TestRadioHost.station("T", "S", ip, port, serverType)).getUrl();
    }

    @Test
    public void messageOnlyAnswersAtEitherLevel() {
        assertEquals("No username given", JsonParser.getSong("{\"message\":\"No username given\"}").getErrorMessage());
        RadioItem item = JsonParser.getSong("{\"response\":{\"message\":\"Unknown user\"}}");
        assertEquals("Unknown user", item.getErrorMessage());
        assertNull(item.getUrl());
        // A response object with neither message nor data still yields an item, whose message is
        // null.
        assertNull(JsonParser.getSong("{\"response\":{}}").getErrorMessage());
    }

    @Test
    public void emptyBrokenOrIncompleteAnswersGiveNull() {
        assertNull(JsonParser.getSong(null));
        assertNull(JsonParser.getSong(""));
        assertNull(JsonParser.getSong("<html>"));
        assertNull(JsonParser.getSong("{\"response\":\"busy\"}"));
        assertNull(JsonParser.getSong("{\"response\":{\"data\":\"none\"}}"));
        // Data that is not an object, or a data object without status, gives null rather than an
        // empty item.
        assertNull(JsonParser.getSong("{\"response\":{\"data\":{}}}"));
    }

    @Test
    public void streamAddressFollowsServerType() {
        assertEquals("http://127.0.0.1:8000/stream", urlFor("127.0.0.1", "8000", "IceCast"));
        assertEquals("http://127.0.0.1:8000/;stream.mp3", urlFor("127.0.0.1", "8000", "ShoutCast"));
        // The ShoutCast match ignores case and accepts names such as shoutcast2; any other type
        // gets the bare host and port.
        assertEquals("http://127.0.0.1:8000/;stream.mp3", urlFor("127.0.0.1", "8000", "shoutcast2"));
        assertEquals("http://127.0.0.1:8000", urlFor("127.0.0.1", "8000", "other"));
        // An empty address or port gives a null URL instead of a partial one.
        assertNull(urlFor("", "8000", "IceCast"));
        assertNull(urlFor("127.0.0.1", "", "IceCast"));
    }
}
