/*
 * Holds one feed article as five public strings, set as given by the constructor with no checks,
 * so nulls pass straight through.
 */
package welritor.com.kooki.welritor.helper;

//an article in the social feed
public final class ArticleFeedItem {
    public String id;
    public String title;
    public String imageUrl;
    public String articleUrl;
    public String publishedTime;

    public ArticleFeedItem(String id, String title, String imageUrl, String articleUrl, String publishedTime) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.articleUrl = articleUrl;
        this.publishedTime = publishedTime;
    }
}
