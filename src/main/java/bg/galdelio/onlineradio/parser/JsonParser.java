/*
 * Turns the server's JSON answer into a RadioItem by walking response, then data, then status, and
 * reading the title, current song, host, port and server type. When "response" or "data" is
 * absent, the item carries only the "message" string from that level. Null means the text is
 * empty, is not JSON, or an expected level is not an object. A single missing status field only
 * leaves that value null.
 */
package bg.galdelio.onlineradio.parser;

import bg.galdelio.onlineradio.model.RadioItem;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    public static RadioItem getSong(final String json) {

        if (json == null || json.equals(""))
            return null;

        JSONObject mMainObj = null;
        try {
            mMainObj = new JSONObject(json);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (mMainObj == null)
            return null;

        // Example: {"message":"x"} has no "response", so the result is a message-only RadioItem
        // holding "x". If "message" is also missing, the RadioItem is built with null.
        if (!mMainObj.has("response")) {

            String message = null;
            try {
                message = mMainObj.getString("message");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new RadioItem(message);
        }

        JSONObject mResponseObj = null;
        try {
            mResponseObj = mMainObj.getJSONObject("response");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (mResponseObj == null)
            return null;

        if (!mResponseObj.has("data")) {

            String message = null;
            try {
                message = mResponseObj.getString("message");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new RadioItem(message);
        }

        JSONObject mDataObj = null;
        try {
            mDataObj = mResponseObj.getJSONObject("data");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (mDataObj == null)
            return null;

        JSONObject mStatus = null;
        try {
            mStatus = mDataObj.getJSONObject("status");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (mStatus == null)
            return null;

        // Each field is read on its own, so one missing key does not stop the others from being
        // read.
        String title = null;
        try {
            title = mStatus.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String mCurrentSong = null;
        try {
            mCurrentSong = mStatus.getString("currentsong");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String ip = null;
        try {
            ip = mStatus.getString("ipaddress");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        String port = null;
        try {
            port = mStatus.getString("port");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        String serverType = null;
        try {
            serverType = mStatus.getString("servertype");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return new RadioItem(setUrl(ip, port, serverType), title, mCurrentSong);
    }

    private static String setUrl(String ip, String port, String serverType) {

        String url = "http://";

        if (ip != null && !ip.equals("")) {
            url += ip;
        } else
            return null;

        if (port != null && !port.equals("")) {
            url += ":" + port;
        } else
            return null;

        // "IceCast":"ShoutCast"
        if ("IceCast".equals(serverType))
            url += "/stream";
        else if ("ShoutCast".equals(serverType) || "shoutcast2".equals(serverType))
            url += "/;stream.mp3";

        return url;
    }
}
