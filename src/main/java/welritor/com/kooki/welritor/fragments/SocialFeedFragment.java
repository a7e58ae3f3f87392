/*
 * Shows the social feed as a vertical list that pages in older entries when the user reaches the
 * bottom and pulls newer ones on swipe-to-refresh. loadFeed builds a time-based URL and queues a
 * FeedRequest. FeedListener and ErrorListener write back into this fragment's package-visible
 * fields (the item list, status code, timestamps and the readyToLoad gate) and notify the shared
 * adapter. readyToLoad lets only one request be pending at a time: loadFeed clears it and the
 * listeners set it again. A local broadcast receiver scrolls to the top when the first tab is
 * reselected.
 */
package welritor.com.kooki.welritor.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.adapter.SocialFeedAdapter;
import welritor.com.kooki.welritor.helper.WelriTor;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;

import com.facebook.FacebookSdk;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public final class SocialFeedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {



    /**
     * Shared with SocialFeedAdapter and filled by FeedListener; each change must be followed by an
     * adapter notification.
     */
    List feedItems;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    SocialFeedAdapter feedAdapter;
    SwipeRefreshLayout swipeRefresh;
    TextView emptyMessage;
    RelativeLayout snackBarLayout;
    private BroadcastReceiver tabReceiver;
    /**
     * Last HTTP status, set by FeedRequest on a response and by ErrorListener on a failure that
     * has one.
     */
    int statusCode;
    String tag = "SocialFeed";
    boolean pastRequested;
    /**
     * List size before the last page, used as the start of the inserted range.
     */
    int previousCount;
    /**
     * Server "created" strings of the oldest and newest loaded entries; they are parsed back to
     * milliseconds for the next older or newer request.
     */
    String oldestCreated;
    String newestCreated;

    /**
     * True until a non-empty page arrives; while it is true, loadFeed ignores its arguments and
     * asks for past entries from now.
     */
    boolean useCurrentTime = true;
    boolean connected = false;
    /**
     * One-request gate: false from the moment a request is queued until FeedListener or
     * ErrorListener runs.
     */
    boolean readyToLoad = true;
    boolean firstTabSelect = true;
    /**
     * Number of items the last page actually added, used as the length of the inserted range.
     */
    int loadedCount = 0;

    public SocialFeedFragment() {
        // For tab position 0, a first selection clears firstTabSelect and a reselection scrolls
        // the list to the top; other tabs are ignored.
        tabReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("tabclicked")) {
                    Bundle extras = intent.getExtras();
                    if(extras.getInt("tabposition")==0 && extras.getBoolean("tabselected")){
                        if(firstTabSelect){
                            firstTabSelect = false;
                        }
                    }else if(extras.getInt("tabposition")==0 && extras.getBoolean("tabreselected")){
                        scrollToTop();
                    }
                }
            }
        };

    }

    /**
     * Returns whether the active network is connected and stores the result in connected; if the
     * check throws, the previous value of connected is returned.
     */
    private Boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) FacebookSdk
                        .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        try {
            connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connected;
    }

    /**
     * Smoothly scrolls to position 0, after newer items are inserted and on tab reselection. It
     * needs the view to exist, since recyclerView is set in onCreateView.
     */
    public void scrollToTop(){
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        LinearSmoothScroller smoothScroller =new LinearSmoothScroller(recyclerView.getContext());
        // target position of the smooth scroller
        smoothScroller.setTargetPosition(0);
        layoutManager.startSmoothScroll(smoothScroller);
    }


    /**
     * Inflates the feed, registers tabReceiver for "tabclicked" (unregistered again in onDestroy()), wires
     * list and adapter, starts the first load and attaches the paging scroll listener.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.social_feed, container, false);
        // Register to receive message here.
        LocalBroadcastManager.getInstance(FacebookSdk.getApplicationContext()).registerReceiver(tabReceiver,
                new IntentFilter("tabclicked"));

        feedItems = new ArrayList<>();
        snackBarLayout = (RelativeLayout) view.findViewById(R.id.snack_bar_layout);


        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY);
        emptyMessage = (TextView) view.findViewById(R.id.nosocialfeedavailable);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout_socialfeed);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_socialfeed);
        recyclerView.setHasFixedSize(false);
        swipeRefresh.setOnRefreshListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        feedAdapter = new SocialFeedAdapter(FacebookSdk.getApplicationContext(), feedItems);
        recyclerView.setAdapter(feedAdapter);

        //first request
        loadFeed(System.currentTimeMillis(), true);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        LinearLayoutManager llm = (LinearLayoutManager) SocialFeedFragment.this.recyclerView.getLayoutManager();
                        llm.findFirstCompletelyVisibleItemPosition();
                        System.out.println("Scrolling now");
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) SocialFeedFragment.this.recyclerView.getLayoutManager();
                int itemCount = layoutManager.getItemCount();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                int lastCompletelyVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

                // Only downward scrolls of more than one pixel can trigger paging.
                if (dy > 1) {
                    // Reaching the final index means the bottom: with 20 items, last visible
                    // position 19 gives 19 + 1 >= 20. readyToLoad keeps repeated scroll events
                    // from queueing more than one request.
                    if (lastVisiblePosition + 1 >= itemCount && readyToLoad) {
                        // Before any page has arrived there is no oldest timestamp, so the current
                        // time is used.
                        if (useCurrentTime) {
                            long time_end = System.currentTimeMillis();
                            loadFeed(time_end, true);
                        } else {
                            long time_end;
                            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                            try {
                                // SimpleDateFormat's Z expects a numeric offset, so a trailing Z
                                // is turned into +0000 before parsing; a parse failure is logged
                                // and no request is sent.
                                time_end = formatter.parse(oldestCreated.replaceAll("Z$", "+0000")).getTime();
                                loadFeed(time_end, true);
                                System.out.println("Today is " + time_end + "send_request:" + readyToLoad);
                            } catch (Exception e) {
                                WelriTor.logDebug(tag, "error:" + e.toString());
                            }
                        }
                    }
                }
                layoutManager.findFirstCompletelyVisibleItemPosition();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView so the receiver is removed together with the
        // fragment.
        LocalBroadcastManager.getInstance(FacebookSdk.getApplicationContext()).unregisterReceiver(tabReceiver);
    }

    /**
     * Queues one feed request for reqTime in milliseconds; isOlder chooses past or new and how
     * FeedListener merges the page. Nothing is sent while offline, where a snackbar shows instead,
     * or while another request is pending.
     */
    void loadFeed(long reqTime, boolean isOlder) {
        if (isNetworkAvailable()) {
            if (readyToLoad) {
                progressBar.setVisibility(View.VISIBLE);
                ///api/socialFeed/time/{secondsFromEpoch}/{past|new}
                String url;
                // The API takes seconds since the epoch: 12,345 ms becomes 12 by integer division.
                long oldTimeNew = reqTime / 1000;
                GravityDatabaseHelper databaseHelper = new GravityDatabaseHelper(FacebookSdk.getApplicationContext());
                // Index 0 is the email and index 1 the auth token, and FeedRequest sends both as
                // headers.
                List<String> emailAuth = databaseHelper.getUserEmailAndToken();
                final String emailId = emailAuth.get(0);
                final String authToken = emailAuth.get(1);
                String queryParam;
                // Until a page has loaded, both the time and the direction are replaced by now and
                // past, so a refresh on an empty feed fetches the latest entries.
                if (useCurrentTime) {
                    long now = System.currentTimeMillis();
                    long now1 = now/1000;
                    oldTimeNew = now1;
                    queryParam = "past";
                }else{
                    queryParam = isOlder?"past":"new";
                }
                pastRequested = isOlder;
                url = WelriTor.apiBaseUrl+ "/api/socialFeed/time/"+oldTimeNew+"/"+queryParam;
                WelriTor.logDebug(tag,"requesting url is :"+url);
                FeedRequest getTripRequest = new FeedRequest(this,url, new FeedListener(this,isOlder), new ErrorListener(this),authToken,emailId);
                WelriTor.getInstance().addToRequestQueue(getTripRequest);
                // Set only after the request is queued; that request's listener sets it back to
                // true.
                readyToLoad =false;
            }
        }else{
            Snackbar.make(snackBarLayout, "No Internet Connection", Snackbar.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // The indicator is shown here and cleared at the end, right after the request is queued,
        // so it does not wait for the response; the progress bar covers the wait.
        swipeRefresh.setRefreshing(true);
        try{
            if(useCurrentTime){
                loadFeed(System.currentTimeMillis(),true);
            }else{
                long time_end;
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                try {
                    // Newer entries are requested after the newest loaded timestamp, with the same
                    // Z to +0000 conversion used for paging.
                    time_end = formatter.parse(newestCreated.replaceAll("Z$", "+0000")).getTime();
                    loadFeed(time_end,false);
                } catch (Exception e) {
                    WelriTor.logDebug(tag, "error:" + e.toString());
                    swipeRefresh.setRefreshing(false);
                }
            }
        }catch (Exception e){
            WelriTor.logDebug(tag, "error:" + e.toString());
            swipeRefresh.setRefreshing(false);
        }
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
