/*
 * Tests the social feed inside MainActivity against the test backend. Setup signs in, starts the
 * main screen, takes its first fragment as the feed, and waits for the first five items. Some
 * tests scroll, refresh and tap cards, then read the intents that were started. Others call
 * FeedListener.onResponse directly with handwritten JSON to check how newer and older pages are
 * merged, and still others bind view holders by hand to check card recycling. The main, feed and
 * list fields are set once per test in setup and shared by the helpers.
 */
package welritor.com.kooki.welritor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welritor.com.kooki.welritor.TestBackend.snackbar;
import static welritor.com.kooki.welritor.TestBackend.text;
import static welritor.com.kooki.welritor.activity.MainActivityTest.card;
import static welritor.com.kooki.welritor.activity.MainActivityTest.startMain;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.TestBackend;
import welritor.com.kooki.welritor.activity.MainActivity;
import welritor.com.kooki.welritor.helper.ArticleFeedItem;
import welritor.com.kooki.welritor.helper.DetailItem;
import welritor.com.kooki.welritor.helper.TripItem;

@RunWith(RobolectricTestRunner.class)
public class SocialFeedFragmentTest {

    MainActivity main;
    SocialFeedFragment feed;
    RecyclerView list;

    @Before
    public void openFeed() throws Exception {
        TestBackend.start();
        TestBackend.signIn("asha.rao@example.com", "Asha");
        main = startMain();
        // The feed is the fragment at index 0 of the main screen's fragments.
        feed = (SocialFeedFragment) main.getSupportFragmentManager().getFragments().get(0);
        list = (RecyclerView) main.findViewById(R.id.recycler_view_socialfeed);
        // Five is the first page the backend returns for the feed.
        assertTrue(TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 5, 5000));
    }

    private Intent started() {
        // Each call consumes one recorded intent, so calls must follow the order in which the taps
        // happened.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void feed_pagesOlderOnScrollNewerOnRefresh_cardsOpenTabTripAndVideo() throws Exception {
        // newest first: article, trip, video, ...
        card(list, 0).findViewById(R.id.news_socialfeed_card_image).performClick();
        Intent tab = started();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://example.com/articles/five-checks-before-a-long-drive", tab.getDataString());
        View trip = card(list, 1);
        assertEquals("@Grey Nexon", text(trip, R.id.carnickname));
        trip.findViewById(R.id.socialfeed_card_image).performClick();
        Intent tripIntent = started();
        assertEquals("trip-201-1", tripIntent.getStringExtra("trip_id"));
        assertEquals(".activity.TripActivity", tripIntent.getComponent().getShortClassName());
        // A tap anywhere on the video card starts the video player with the video's URL.
        card(list, 2).performClick();
        Intent video = started();
        assertEquals(".activity.PlayYouTubeVideo", video.getComponent().getShortClassName());
        assertEquals("https://www.youtube.com/watch?v=WtrDemo0001", video.getStringExtra("video_url"));

        list.scrollBy(0, 100000);
        // The second page adds four items, 5 + 4 = 9. The next scroll finds nothing more and shows
        // the end snackbar.
        assertTrue(TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 9, 5000));
        list.scrollBy(0, 100000);
        assertTrue(TestBackend.idleUntil(() -> "That's all for now!".equals(snackbar(main)), 5000));
        // a reselected Home tab scrolls back to the top
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        assertTrue(TestBackend.idleUntil(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 0, 5000));

        // Sharing Red Swift's trip through the API makes it the newest feed entry, so the refresh
        // adds it at the top: 9 + 1 = 10.
        TestBackend.call("POST", "/api/trips/trip-101-1/share/public", new JSONObject().put("rating", "4").put("description", "new"));
        feed.onRefresh();
        assertTrue(TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 10, 5000));
        assertEquals("@Red Swift", text(card(list, 0), R.id.carnickname));
    }

    private String shownTitle(int position) throws InterruptedException {
        // A position may be laid out only after the looper idles, so the test waits for its holder
        // before reading the title.
        assertTrue(TestBackend.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 2000));
        return text(list.findViewHolderForAdapterPosition(position).itemView, R.id.title_news_socialfeed);
    }

    @Test
    public void newerItemsShownAsAdded_whenAnEntryIsBrokenOrOfAnUnknownType() throws Exception {
        // onResponse is called here without a request, so the fragment's statusCode is set by hand
        // to a successful value.
        feed.statusCode = 200;
        // the trip without carNickName throws after B is added at the top
        new FeedListener(feed, false).onResponse(new JSONObject("{\"socialFeeds\":[{\"_id\":\"t\",\"type\":\"trip\",\"created\":"
                + "\"2030-01-02T00:00:00.000Z\"}," + article("B", "2030-01-01T00:00:00.000Z") + "]}"));
        assertEquals("B", shownTitle(0));
        // a poll is skipped: only A is added at the top, and the list is told of one item
        AtomicInteger told = new AtomicInteger();
        // Counts inserted items, to show that the adapter is told only about what was actually
        // added.
        feed.feedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                told.addAndGet(itemCount);
            }
        });
        // The poll has an unknown type and is skipped, so only A is inserted and the observer
        // hears of one item.
        new FeedListener(feed, false).onResponse(new JSONObject("{\"socialFeeds\":[" + article("A", "2030-01-04T00:00:00.000Z")
                + ",{\"_id\":\"p\",\"type\":\"poll\",\"created\":\"2030-01-03T00:00:00.000Z\"}]}"));
        assertEquals(1, told.get());
        assertEquals("A", shownTitle(0));
        assertEquals("B", shownTitle(1));
    }

    /**
     * Builds a minimal article entry. Its created time decides where it sorts relative to the
     * other entries.
     */
    private static String article(String title, String created) {
        return "{\"_id\":\"" + title + "\",\"type\":\"article\",\"headline\":\"" + title
                + "\",\"imageUrl\":\"x\",\"url\":\"u\",\"datePublished\":\"1\",\"created\":\"" + created + "\"}";
    }

    @Test
    public void newerItemsKeepServerOrder_tripWithoutCarNickNameStopsThePage_emptyFeedShowsMessage() throws Exception {
        feed.statusCode = 200;
        new FeedListener(feed, false).onResponse(new JSONObject("{\"socialFeeds\":[" + article("A", "2030-01-03T00:00:00.000Z")
                + "," + article("B", "2030-01-02T00:00:00.000Z") + "," + article("C", "2030-01-01T00:00:00.000Z") + "]}"));
        // A, B and C keep the server's newest-first order above the first page's top article.
        assertEquals("A", ((ArticleFeedItem) feed.feedItems.get(0)).title);
        assertEquals("B", ((ArticleFeedItem) feed.feedItems.get(1)).title);
        assertEquals("C", ((ArticleFeedItem) feed.feedItems.get(2)).title);
        assertEquals("Five checks before a long drive", ((ArticleFeedItem) feed.feedItems.get(3)).title);
        // newestCreated follows the top item's created time, here A's.
        assertEquals("2030-01-03T00:00:00.000Z", feed.newestCreated);

        feed.feedItems.clear();
        feed.feedAdapter.notifyDataSetChanged();
        // With true, the page is merged as older items. An empty page on an empty list shows the
        // empty message and the end snackbar.
        new FeedListener(feed, true).onResponse(new JSONObject("{\"socialFeeds\":[]}"));
        assertEquals(View.VISIBLE, feed.emptyMessage.getVisibility());
        assertTrue(TestBackend.idleUntil(() -> "That's all for now!".equals(snackbar(main)), 2000));

        // the trip without carNickName throws: D stays (the list is told), E is never read
        new FeedListener(feed, true).onResponse(new JSONObject("{\"socialFeeds\":[" + article("D", "2000-01-02T00:00:00.000Z")
                + ",{\"_id\":\"t\",\"type\":\"trip\",\"created\":\"2000-01-01T12:00:00.000Z\"}," + article("E", "2000-01-01T00:00:00.000Z") + "]}"));
        assertEquals(1, feed.feedItems.size());
        assertEquals("D", ((ArticleFeedItem) feed.feedItems.get(0)).title);
        // readyToLoad stays true after the failure, so scrolling can still request more.
        assertTrue(feed.readyToLoad);
    }

    @Test
    public void recycledTripCard_followsTheNextTrip_durationItemGetsItsCard() {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Appended after the five loaded items, this bare trip is position 5 and the duration item
        // is position 6.
        feed.feedItems.add(new TripItem("t", "NA", "NA", "NA", "NA", "20 mins", "3.0", "Red Swift", "p", "NA", "NA", "none"));
        feed.feedItems.add(new DetailItem("1", "days", "2", "hrs", "10", "mins", "Trip Duration"));
        // The holder is made for position 1, a full trip, then rebound to other positions below,
        // the way recycling does.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        View v = holder.itemView;
        ((ImageView) v.findViewById(R.id.socialfeed_card_image)).setImageDrawable(new ColorDrawable());
        // recycled for a trip without ends or places: no stale map, the partial-data note shows
        adapter.bindViewHolder(holder, 5);
        assertNull(((ImageView) v.findViewById(R.id.socialfeed_card_image)).getDrawable());
        assertEquals(View.VISIBLE, v.findViewById(R.id.partial_trip_data_id).getVisibility());
        // and back for a full trip: its places show again
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, v.findViewById(R.id.trip_source).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.trip_destination).getVisibility());
        assertEquals("Marine Drive", text(v, R.id.trip_destination));

        // Position 6 gets the duration card layout, filled from the DetailItem's values and unit
        // labels.
        View duration = card(list, 6);
        assertEquals("Trip Duration", text(duration, R.id.duration_details_name));
        assertEquals("1", text(duration, R.id.duration_details_value_days));
        assertEquals("mins", text(duration, R.id.duration_details_value_txt_mins));
    }
}
