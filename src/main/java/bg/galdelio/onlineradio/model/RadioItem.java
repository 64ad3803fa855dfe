package bg.galdelio.onlineradio.model;

/**
 * One answer of the radio host: the stream address, title and current song, or only a message.
 */
public class RadioItem {
    private String mErrorMessage;
    private String mUrl;
    private String mStreamTitle;
    private String mCurrentSong;

    public RadioItem(String errorMessage) {
        this.mErrorMessage = errorMessage;
    }

    public RadioItem(String url, String streamTitle, String currentSong) {
        this.mUrl = url;
        this.mStreamTitle = streamTitle;
        this.mCurrentSong = currentSong;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getStreamTitle() {
        return mStreamTitle;
    }

    public String getCurrentSong() {
        return mCurrentSong;
    }
}
