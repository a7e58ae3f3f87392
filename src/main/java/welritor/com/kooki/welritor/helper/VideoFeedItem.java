/*
 * Holds one feed video as four public strings, set as given by the constructor with no checks.
 */
package welritor.com.kooki.welritor.helper;

//a video in the social feed
public final class VideoFeedItem {
    public String title;
    public String videoUrl;
    public String thumbnailUrl;
    public String publishedTime;

    public VideoFeedItem(String title, String videoUrl, String thumbnailUrl, String publishedTime) {
        this.title = title;
        this.videoUrl = videoUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.publishedTime = publishedTime;
    }
}
