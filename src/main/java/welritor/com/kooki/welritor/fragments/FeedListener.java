/*
 * Parses one social-feed page for SocialFeedFragment, merges it into the fragment's shared item
 * list and then tells the adapter what changed. pastRequest picks the direction: an older page is
 * appended after the current items, and a newer one is placed in front. Each JSON entry becomes an
 * article, trip or video item according to its "type" field. The method relies on FeedRequest
 * having stored the HTTP status in the fragment first. It reopens loading through readyToLoad so
 * that the scroll listener or a refresh can ask for the next page.
 */
package welritor.com.kooki.welritor.fragments;

import android.support.design.widget.Snackbar;
import android.view.View;

import welritor.com.kooki.welritor.helper.ArticleFeedItem;
import welritor.com.kooki.welritor.helper.WelriTor;
import welritor.com.kooki.welritor.helper.TripItem;
import welritor.com.kooki.welritor.helper.VideoFeedItem;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

final class FeedListener implements Response.Listener<JSONObject> {

    final SocialFeedFragment fragment;
    /**
     * True when loadFeed asked for older items; it decides below whether the page is appended or
     * prepended.
     */
    final boolean pastRequest;

    FeedListener(SocialFeedFragment socialFeedFragment, boolean s) {
        this.fragment = socialFeedFragment;
        this.pastRequest =s;
    }

    @Override
    public void onResponse(JSONObject jsonObject) {
        try {
            // Item count before this page; it is later subtracted from the new size to find how
            // many items were added and where their range starts.
            fragment.previousCount = fragment.feedItems.size();
            WelriTor.logDebug(fragment.tag,"response from server for social feed :"+jsonObject.toString());
                fragment.progressBar.setVisibility(View.GONE);

            // A response without the socialFeeds array throws here and goes straight to the catch
            // below, before readyToLoad is reset.
            JSONArray socialFeedsArray =jsonObject.getJSONArray("socialFeeds");
            fragment.readyToLoad = true;
            // statusCode was written by FeedRequest.parseNetworkResponse for this response; any
            // other code leaves the list untouched and shows no message.
            if (fragment.statusCode == 200 || fragment.statusCode == 304) {
                String socialFeedID, feedtype;
                if(socialFeedsArray.length()>0){
                    // Once any page has arrived, later loads use the stored created timestamps
                    // instead of the current time.
                    fragment.useCurrentTime = false;
                    // The raw array length, counted before any entry is parsed. It sets the size
                    // of the range only until the items really added are counted below.
                    fragment.loadedCount = socialFeedsArray.length();
                    if(pastRequest){ //old feed
                        // The code treats index 0 as the newest entry and the last index as the
                        // oldest. The newest timestamp is taken only on the first fill, so
                        // appended older pages do not move it, while oldestCreated moves back with
                        // every older page and drives the next scroll load.
                        if(fragment.feedItems.size()==0)
                            fragment.newestCreated = socialFeedsArray.getJSONObject(0).getString("created");
                        fragment.oldestCreated = socialFeedsArray.getJSONObject(socialFeedsArray.length()-1).getString("created");
                        WelriTor.logDebug(fragment.tag,"count of news "+ socialFeedsArray.length());
                        // Entries are appended in array order, so the page keeps its order after
                        // the existing items.
                        for(int i =0; i < socialFeedsArray.length(); i++) {
                            JSONObject innerObject = socialFeedsArray.getJSONObject(i);
                            WelriTor.logDebug(fragment.tag, "response from server single object :" + innerObject.toString());
                            socialFeedID = innerObject.getString("_id");
                            feedtype = innerObject.getString("type");
                            // An entry whose type is not article, trip or video matches no branch
                            // and adds nothing.
                            if (feedtype.equals("article")) {
                                String articleTitle, imgUrl, articleUrl, date;
                                articleTitle = innerObject.getString("headline");
                                imgUrl = innerObject.getString("imageUrl");
                                articleUrl = innerObject.getString("url");
                                date = innerObject.getString("datePublished");
                                ArticleFeedItem articleItem = new ArticleFeedItem(socialFeedID,articleTitle,imgUrl,articleUrl,date);
                                fragment.feedItems.add(articleItem);
                            } else if (feedtype.equals("trip")) {
                                // A field missing from the JSON stays null and is passed to
                                // TripItem as null.
                                String tripId = null, shortPlaceStart = null, shortPlaceEnd = null, latStart = null, longStart = null, latEnd = null, longEnd = null, durationHumanized = null, distanceKm = null, carNickName = null, leaderboarPosition = "";
                                if (innerObject.has("_id")) {
                                    tripId = innerObject.getString("_id");
                                }
                                if (innerObject.has("deviceRef")) {
                                    String deviceRef = innerObject.getString("deviceRef");
                                }
                                if (innerObject.has("tripStartTimestamp")) {
                                    String tripStartTimestamp = innerObject.getString("tripStartTimestamp");
                                }
                                if (innerObject.has("tripEndTimestamp")) {
                                    String tripEndTimestamp = innerObject.getString("tripEndTimestamp");
                                }
                                // Read without a has() check, so a trip without carNickName
                                // throws. That ends this response with the earlier items added but
                                // only a full adapter refresh.
                                carNickName = innerObject.getString("carNickName");
                                // A missing or JSON-null gps skips this block. Start and end
                                // points are read only when they are not null, but inside the
                                // block gpsTripDistanceKms and gpsAvgSpeedKmph are required and
                                // throw if they are absent.
                                if (innerObject.has("gps") && !innerObject.isNull("gps")) {
                                    JSONObject gpsObj = innerObject.getJSONObject("gps");
                                    if (!gpsObj.isNull("startPoint")) {
                                        JSONObject gps_startPoint = gpsObj.getJSONObject("startPoint");

                                        shortPlaceStart = gps_startPoint.getString("shortPlace");
                                        latStart = gps_startPoint.getString("lat");
                                        longStart = gps_startPoint.getString("lng");
                                    }

                                    if (!gpsObj.isNull("endPoint")) {
                                        JSONObject gps_endPoint = gpsObj.getJSONObject("endPoint");
                                        shortPlaceEnd = gps_endPoint.getString("shortPlace");
                                        latEnd = gps_endPoint.getString("lat");
                                        longEnd = gps_endPoint.getString("lng");
                                    }
                                    // The GPS distance is the default shown for the trip; the obd
                                    // block below may replace it.
                                    distanceKm = gpsObj.getString("gpsTripDistanceKms");
                                    String gpsAvgSpeedKmph = gpsObj.getString("gpsAvgSpeedKmph");
                                }
                                if (innerObject.has("obd") && !innerObject.isNull("obd")) {
                                    JSONObject obdObj = innerObject.getJSONObject("obd");

                                    // An OBD distance replaces the GPS one unless it is the text
                                    // NA in any letter case: gps 12.4 with obd 12.9 gives 12.9,
                                    // while gps 12.4 with obd "na" keeps 12.4.
                                    if (obdObj.has("obdTripDistanceKms") && !obdObj.getString("obdTripDistanceKms").equalsIgnoreCase("NA")) {
                                        distanceKm = obdObj.getString("obdTripDistanceKms");
                                    }
                                    if (obdObj.has("obdAvgSpeedKmph")) {
                                        String obdAvgSpeedKmph = obdObj.getString("obdAvgSpeedKmph");
                                    }
                                }
                                if (innerObject.has("durationHrsMinsDecimal")) {
                                    String durationHrsMinsDecimal = innerObject.getString("durationHrsMinsDecimal");
                                }
                                if (innerObject.has("durationHumanized")) {
                                    durationHumanized = innerObject.getString("durationHumanized");
                                }

                                TripItem tripItem = new TripItem(tripId,latStart,longStart,latEnd,longEnd,durationHumanized,distanceKm,carNickName,"person name",shortPlaceStart,shortPlaceEnd,leaderboarPosition);
                                fragment.feedItems.add(tripItem);

                            } else if (feedtype.equals("video")) {
                                String videoTitle, videoUrl, imgUrl, dateOfPublish;
                                videoTitle = innerObject.getString("headline");
                                videoUrl = innerObject.getString("url");
                                imgUrl = innerObject.getString("imageUrl");
                                dateOfPublish = innerObject.getString("datePublished");
                                VideoFeedItem videoFeedItem = new VideoFeedItem(videoTitle, videoUrl, imgUrl, dateOfPublish);
                                fragment.feedItems.add(videoFeedItem);
                            }
                        }
                    }else{ //new feed
                        // For a newer page, the first entry becomes the new newest timestamp,
                        // which the next pull-to-refresh sends; oldestCreated is left unchanged.
                        fragment.newestCreated = socialFeedsArray.getJSONObject(0).getString("created");
                        // Walking backwards while inserting at position 0 keeps the array order at
                        // the top. For [A, B, C] the list gets C, then B in front of it, then A,
                        // and ends as A, B, C followed by the older items.
                        for(int i =socialFeedsArray.length()-1; i >= 0; i--) {
                            JSONObject innerObject = socialFeedsArray.getJSONObject(i);
                            WelriTor.logDebug(fragment.tag, "response from server single object :" + innerObject.toString());
                            socialFeedID = innerObject.getString("_id");
                            feedtype = innerObject.getString("type");
                            if (feedtype.equals("article")) {
                                String articleTitle, imgUrl, articleUrl, date;
                                articleTitle = innerObject.getString("headline");
                                imgUrl = innerObject.getString("imageUrl");
                                articleUrl = innerObject.getString("url");
                                date = innerObject.getString("datePublished");
                                ArticleFeedItem articleItem = new ArticleFeedItem(socialFeedID,articleTitle,imgUrl,articleUrl,date);
                                fragment.feedItems.add(0,articleItem);
                            } else if (feedtype.equals("trip")) {
                                String tripId = null, shortPlaceStart = null, shortPlaceEnd = null, latStart = null, longStart = null, latEnd = null, longEnd = null, durationHumanized = null, distanceKm = null, carNickName = null, leaderboarPosition = "";
                                if (innerObject.has("_id")) {
                                    tripId = innerObject.getString("_id");
                                }
                                if (innerObject.has("deviceRef")) {
                                    String deviceRef = innerObject.getString("deviceRef");
                                }
                                if (innerObject.has("tripStartTimestamp")) {
                                    String tripStartTimestamp = innerObject.getString("tripStartTimestamp");
                                }
                                if (innerObject.has("tripEndTimestamp")) {
                                    String tripEndTimestamp = innerObject.getString("tripEndTimestamp");
                                }
                                carNickName = innerObject.getString("carNickName");
                                WelriTor.logDebug(fragment.tag, "car nickname:"+carNickName);
                                if (innerObject.has("gps") && !innerObject.isNull("gps")) {
                                    JSONObject gpsObj = innerObject.getJSONObject("gps");
                                    if (!gpsObj.isNull("startPoint")) {
                                        JSONObject gps_startPoint = gpsObj.getJSONObject("startPoint");

                                        shortPlaceStart = gps_startPoint.getString("shortPlace");
                                        latStart = gps_startPoint.getString("lat");
                                        longStart = gps_startPoint.getString("lng");
                                    }

                                    if (!gpsObj.isNull("endPoint")) {
                                        JSONObject gps_endPoint = gpsObj.getJSONObject("endPoint");
                                        shortPlaceEnd = gps_endPoint.getString("shortPlace");
                                        latEnd = gps_endPoint.getString("lat");
                                        longEnd = gps_endPoint.getString("lng");
                                    }
                                    distanceKm = gpsObj.getString("gpsTripDistanceKms");
                                    String gpsAvgSpeedKmph = gpsObj.getString("gpsAvgSpeedKmph");
                                }
                                if (innerObject.has("obd") && !innerObject.isNull("obd")) {
                                    JSONObject obdObj = innerObject.getJSONObject("obd");

                                    if (obdObj.has("obdTripDistanceKms") && !obdObj.getString("obdTripDistanceKms").equalsIgnoreCase("NA")) {
                                        distanceKm = obdObj.getString("obdTripDistanceKms");
                                    }
                                    if (obdObj.has("obdAvgSpeedKmph")) {
                                        String obdAvgSpeedKmph = obdObj.getString("obdAvgSpeedKmph");
                                    }
                                }
                                if (innerObject.has("durationHrsMinsDecimal")) {
                                    String durationHrsMinsDecimal = innerObject.getString("durationHrsMinsDecimal");
                                }
                                if (innerObject.has("durationHumanized")) {
                                    durationHumanized = innerObject.getString("durationHumanized");
                                }

                                TripItem tripItem = new TripItem(tripId,latStart,longStart,latEnd,longEnd,durationHumanized,distanceKm,carNickName,"person name",shortPlaceStart,shortPlaceEnd,leaderboarPosition);
                                fragment.feedItems.add(0,tripItem);

                            } else if (feedtype.equals("video")) {
                                String videoTitle, videoUrl, imgUrl, dateOfPublish;
                                videoTitle = innerObject.getString("headline");
                                videoUrl = innerObject.getString("url");
                                imgUrl = innerObject.getString("imageUrl");
                                dateOfPublish = innerObject.getString("datePublished");
                                VideoFeedItem videoFeedItem = new VideoFeedItem(videoTitle, videoUrl, imgUrl, dateOfPublish);
                                fragment.feedItems.add(0,videoFeedItem);
                            }
                        }
                    }
                    // An entry of an unknown type is skipped, so only the items added count.
                    fragment.loadedCount = fragment.feedItems.size() - fragment.previousCount;

                    // A list that was empty before this page gets a full refresh. Otherwise only
                    // the inserted range is reported: with 10 items and 5 added by an older page,
                    // that is positions 10 to 14. For a newer page it is positions 0 to 4,
                    // followed by a smooth scroll so the new items are visible.
                    if(fragment.previousCount ==0){
                        fragment.feedAdapter.notifyDataSetChanged();
                    }else if(pastRequest){
                        fragment.feedAdapter.notifyItemRangeInserted(fragment.previousCount,fragment.loadedCount);
                    }else{
                        fragment.feedAdapter.notifyItemRangeInserted(0,fragment.loadedCount);
                        fragment.scrollToTop();
                    }
                }else{
                    // An empty page adds nothing. The empty-state text shows only when the list
                    // holds no items at all, and the snackbar reports that no more entries came
                    // back.
                    if(fragment.feedItems.size()==0){
                        fragment.emptyMessage.setVisibility(View.VISIBLE);
                    }else{
                        fragment.emptyMessage.setVisibility(View.GONE);
                    }
                    Snackbar.make(fragment.snackBarLayout, "That's all for now!", Snackbar.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            // Any JSON error ends processing of this response with a log entry, and the
            // adapter is told of every item added before it.
            WelriTor.logDebug(fragment.tag, "error:"+e.toString());
            fragment.feedAdapter.notifyDataSetChanged();
        }


    }
}
