/*
 * Turns a mixed list of feed objects into RecyclerView cards, giving articles, trips, videos and
 * duration details each their own layout and holder. getItemViewType picks an integer from the
 * item's runtime class. onCreateViewHolder inflates the layout for that integer, and
 * onBindViewHolder casts the holder back by the same integer and fills it from the item at that
 * position. The string "NA" in item fields marks a missing value, which hides views or shows a
 * placeholder. Images load through Picasso, and taps open a trip screen, a YouTube player or a
 * custom tab.
 */
package welritor.com.kooki.welritor.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.activity.PlayYouTubeVideo;
import welritor.com.kooki.welritor.activity.TripActivity;
import welritor.com.kooki.welritor.helper.ArticleFeedItem;
import welritor.com.kooki.welritor.helper.WelriTor;
import welritor.com.kooki.welritor.helper.DetailItem;
import welritor.com.kooki.welritor.helper.TripItem;
import welritor.com.kooki.welritor.helper.VideoFeedItem;

import com.facebook.FacebookSdk;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public final class SocialFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list without an element type; each element's class decides its card. The adapter
     * keeps this reference rather than a copy, so the owner must notify the adapter after changing
     * the list.
     */
    List items;
    /**
     * Loaded once in the constructor and read by the inner holder constructors, so it is always
     * set before any holder exists.
     */
    Typeface typeface;
    Context context;

    /**
     * Static-map URL from the most recent trip bind; each trip bind overwrites it, and it is used
     * only in that bind and its log line.
     */
    String mapUrl;

    public SocialFeedAdapter(Context context, List items) {
        this.items = items;
        this.context = context;
        // The font is read through FacebookSdk's application context, not through the context
        // passed in.
        typeface = Typeface.createFromAsset(FacebookSdk.getApplicationContext().getAssets(), "fonts/Artifika-Regular.ttf");
    }

    @Override
    public final int getItemViewType(int position) {
        if (items.get(position) instanceof ArticleFeedItem)
            return 0;
        if (items.get(position) instanceof ArticleFeedItem)
            return 1;
        if (items.get(position) instanceof TripItem)
            return 2;
        if (items.get(position) instanceof VideoFeedItem)
            return 3;
        if (items.get(position) instanceof DetailItem)
            return 4;
        return 8;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type outside 0 to 4, since the default branch creates nothing.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        switch (viewType) {
            case 0:
                v = inflater.inflate(R.layout.cardview_socialfeed_article, parent, false);
                holder = new NewsViewHolder(v);
                break;
            case 1:
                v = inflater.inflate(R.layout.cardview_socialfeed_article, parent, false);
                holder = new NewsViewHolder(v);
                break;
            case 2:
                v = inflater.inflate(R.layout.cardview_socialfeed_fragment, parent, false);
                holder = new TripViewHolder(v);
                break;
            case 3:
                v = inflater.inflate(R.layout.cardview_socialfeed_video, parent, false);
                holder = new VideoViewHolder(v);
                break;
            case 4:
                v = inflater.inflate(R.layout.cardview_tripactivity_duration, parent, false);
                holder = new DetailViewHolder(v);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own view type, which comes from getItemViewType, so each cast
        // below matches the holder created for that type.
        switch (holder.getItemViewType()) {
            case 0:
                NewsViewHolder nholder = (NewsViewHolder)holder;
                bindNewsItem(nholder, position);
                break;
            case 1:
                NewsViewHolder nholder1 = (NewsViewHolder)holder;
                bindNewsItem(nholder1, position);
                break;
            case 2:
                final TripViewHolder trholder = (TripViewHolder)holder;
                final TripItem tripItem = (TripItem)items.get(position);

                Log.d("TripCard1", (tripItem.startLatitude.equals("NA") || tripItem.startLongitude.equals("NA"))+"");
                Log.d("TripCard2", (tripItem.endLatitude.equals("NA") || tripItem.endLongitude.equals("NA"))+"");

                Log.d("TripCard1", tripItem.startLatitude + tripItem.startLongitude);
                Log.d("TripCard2", tripItem.endLatitude + tripItem.endLongitude);

                // An end counts as known only if both its latitude and longitude differ from "NA".
                // For example, a start of "NA","77.5" leaves startloc false.
                boolean startloc = false;
                boolean endloc = false;

                if(!tripItem.startLatitude.equals("NA") && !tripItem.startLongitude.equals("NA"))
                    startloc = true;
                if(!tripItem.endLatitude.equals("NA") && !tripItem.endLongitude.equals("NA"))
                    endloc = true;

                // The map is fetched only when both ends are known. Otherwise partialTripData is
                // shown and the image cleared.
                if(startloc && endloc)
                {
                    int width;
                    // Target height in density-independent units; it is scaled to pixels in the
                    // URL below.
                    int height = 200;

                    WindowManager wm = (WindowManager) this.context
                            .getSystemService(Context.WINDOW_SERVICE);

                    Display display = wm.getDefaultDisplay();

                    Point size  = new Point();

                    display.getSize(size);

                    // The map is requested at the full display width in pixels.
                    width = size.x;

                    Resources r = context.getResources();

                    // The height in size is xdpi / 160 * 200, rounded. For example, an xdpi of 320
                    // gives 2.0 * 200 = 400, so a 1080-pixel-wide screen asks for 1080x400. In
                    // each marker, %7C is the URL-encoded pipe that separates color, label and
                    // coordinates.
                    mapUrl = "https://maps.googleapis.com/maps/api/staticmap?" +
                            "size="+width+"x"+Math.round((r.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT)*height)+
                            "&maptype=roadmap" +
                            "&markers=color:green%7Clabel:Start%7C"+tripItem.startLatitude+","+tripItem.startLongitude+"" +
                            "&markers=color:red%7Clabel:End%7C"+tripItem.endLatitude+","+tripItem.endLongitude+"" +
                            "&key=YOUR_GOOGLE_MAPS_API_KEY";
                    Log.d("map url", mapUrl);

                    Picasso.with(context).load(mapUrl).into(trholder.image, null);

                    trholder.partialTripData.setVisibility(View.GONE);
                }
                else
                {
                    // Cancels any map load still pending from an earlier bind of this recycled
                    // holder, so it cannot paint a stale map after the image is cleared.
                    Picasso.with(context).cancelRequest(trholder.image);
                    trholder.image.setImageDrawable(null);
                    trholder.partialTripData.setVisibility(View.VISIBLE);
                }
                // Tapping the map area opens TripActivity with tripId under "trip_id". The
                // listener is replaced on every bind, so it refers to the item currently shown.
                trholder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        Intent intent = new Intent(v.getContext()
                                .getApplicationContext(), TripActivity.class);
                        intent.putExtra("trip_id", tripItem.tripId);
                        v.getContext().startActivity(intent);
                    }
                });

                // Visibility is reset before the "NA" check because an earlier item may have
                // hidden this recycled view. Unlike the coordinate checks, this match ignores
                // case.
                trholder.source.setVisibility(View.VISIBLE);
                if(!tripItem.source.equalsIgnoreCase("NA"))
                    trholder.source.setText(tripItem.source);
                else
                    trholder.source.setVisibility(View.GONE);

                trholder.destination.setVisibility(View.VISIBLE);
                if(!tripItem.destination.equalsIgnoreCase("NA"))
                    trholder.destination.setText(tripItem.destination);
                else
                    trholder.destination.setVisibility(View.GONE);

                // For example, a distance of 12 and a duration of "30 min" shows "12 km in 30
                // min".
                trholder.distance.setText(tripItem.distance + " km in " + tripItem.duration);
                trholder.nickname.setText("@"+tripItem.carNickname);
                trholder.shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                    }
                });
                break;
            case 3:
                final VideoViewHolder vholder = (VideoViewHolder)holder;
                final VideoFeedItem videoFeedItem = (VideoFeedItem)items.get(position);

                // A tap anywhere on the card opens PlayYouTubeVideo with videoUrl under
                // "video_url".
                vholder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), PlayYouTubeVideo.class);
                        intent.putExtra("video_url", videoFeedItem.videoUrl);
                        v.getContext().startActivity(intent);
                    }
                });
                vholder.title.setText(videoFeedItem.title);
                // Appending "000" to the text of publishedTime scales it by 1000, so "1500000000"
                // becomes 1500000000000 and a value in seconds reaches formatTime as milliseconds.
                // Text that is not digits makes parseLong throw.
                vholder.date.setText(WelriTor.formatTime(Long.parseLong(videoFeedItem.publishedTime+"000"), "MMM, dd yyyy"));
                Picasso.with(context).load(videoFeedItem.thumbnailUrl).into(vholder.image, null);
                break;
            case 4:
                DetailViewHolder dvholder = (DetailViewHolder)holder;
                DetailItem detailItem = (DetailItem)items.get(position);
                dvholder.titleText.setText(detailItem.name);
                // Four label views that a branch below may hide are made visible first, undoing
                // hides left by a previous item on this recycled holder. thirdLine and sixthLine
                // are never hidden.
                dvholder.firstLine.setVisibility(View.VISIBLE);
                dvholder.fourthLine.setVisibility(View.VISIBLE);
                dvholder.secondLine.setVisibility(View.VISIBLE);
                dvholder.fifthLine.setVisibility(View.VISIBLE);
                // When days is "NA", the days value and label are hidden, and hours and minutes
                // are shown.
                if(detailItem.days.equalsIgnoreCase("NA"))
                {
                    dvholder.firstLine.setVisibility(View.GONE);
                    dvholder.fourthLine.setVisibility(View.GONE);
                    dvholder.secondLine.setText(detailItem.hours);
                    dvholder.fifthLine.setText(detailItem.hoursLabel);
                    dvholder.thirdLine.setText(detailItem.mins);
                    dvholder.sixthLine.setText(detailItem.minsLabel);
                }
                else if(detailItem.hours.equalsIgnoreCase("NA"))
                {
                    // Reached only when days is not "NA" but hours is. Both the days and hours
                    // columns are hidden, leaving minutes only.
                    dvholder.firstLine.setVisibility(View.GONE);
                    dvholder.fourthLine.setVisibility(View.GONE);
                    dvholder.fifthLine.setVisibility(View.GONE);
                    dvholder.secondLine.setVisibility(View.GONE);
                    dvholder.thirdLine.setText(detailItem.mins);
                    dvholder.sixthLine.setText(detailItem.minsLabel);
                }
                else
                {
                    // Days and hours are both present, so all three value and label pairs are
                    // filled.
                    dvholder.firstLine.setText(detailItem.days);
                    dvholder.fourthLine.setText(detailItem.daysLabel);
                    dvholder.secondLine.setText(detailItem.hours);
                    dvholder.fifthLine.setText(detailItem.hoursLabel);
                    dvholder.thirdLine.setText(detailItem.mins);
                    dvholder.sixthLine.setText(detailItem.minsLabel);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Used by view types 0 and 1. Tapping the image opens articleUrl in a custom tab, and the date
     * goes through the same seconds-to-milliseconds step as videos.
     */
    private void bindNewsItem(final NewsViewHolder holder, int position) {
        final ArticleFeedItem article = (ArticleFeedItem)items.get(position);
        holder.date.setText(WelriTor.formatTime(Long.parseLong(article.publishedTime+"000"), "MMM, dd yyyy"));
        holder.title.setText(article.title);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                String url = article.articleUrl;
                android.support.customtabs.CustomTabsIntent.Builder builder = new android.support.customtabs.CustomTabsIntent.Builder();
                builder.build().launchUrl(v.getContext(), Uri.parse(url));
            }
        });

        // Load from the cache only first; on failure fetch the image again normally.
        RequestCreator request = Picasso.with(context).load(article.imageUrl);
        // OFFLINE makes Picasso answer only from its caches, so a cache miss lands in onError
        // below.
        request.networkPolicy(NetworkPolicy.OFFLINE);
        request.into(holder.image, new Callback() {
                    @Override
                    public final void onSuccess() {

                    }

                    @Override
                    public final void onError() {
                        // The retry drops the offline policy, so Picasso may go to the network.
                        // Its outcome is only logged.
                        Picasso.with(context)
                                .load(article.imageUrl)
                                .into(holder.image, new Callback() {
                                    @Override
                                    public final void onSuccess() {
                                        WelriTor.logDebug("RvAdapterSocialFeed", "success fully downloaded image ");
                                    }

                                    @Override
                                    public final void onError() {
                                        Log.v("RvAdapterSocialFeed", "Could not fetch image");
                                    }
                                });
                    }
                });
    }

    /**
     * Views of the article card; the constructor applies the shared typeface to the title only.
     */
    final class NewsViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title, date;

        NewsViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.news_socialfeed_card_image);
            title = (TextView) v.findViewById(R.id.title_news_socialfeed);
            date = (TextView) v.findViewById(R.id.date_socialfeed);
            title.setTypeface(typeface);
        }
    }

    /**
     * Views of the trip card. FIT_XY stretches the map to the image bounds, and the share layout
     * starts hidden and is not made visible anywhere else in this adapter.
     */
    final class TripViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView nickname, source, distance, destination, shareText;
        TextView partialTripData;
        LinearLayout shareLayout;

        TripViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.socialfeed_card_image);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            source = (TextView) v.findViewById(R.id.trip_source);
            shareLayout = (LinearLayout) v.findViewById(R.id.trip_share_layout);
            shareLayout.setVisibility(View.GONE);
            distance = (TextView) v.findViewById(R.id.trip_distance);
            destination = (TextView) v.findViewById(R.id.trip_destination);
            shareText = (TextView) v.findViewById(R.id.sharetext);
            nickname = (TextView) v.findViewById(R.id.carnickname);
            source.setTypeface(typeface);
            partialTripData = (TextView) v.findViewById(R.id.partial_trip_data_id);
            destination.setTypeface(typeface);
            distance.setTypeface(typeface);
        }
    }

    /**
     * Views of the video card; the whole CardView is the click target set in onBindViewHolder.
     */
    final class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title, date;
        CardView card;

        VideoViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.video_socialfeed_cv);
            title = (TextView) itemView.findViewById(R.id.title_video_socialfeed);
            image = (ImageView) itemView.findViewById(R.id.video_socialfeed_card_image);
            date = (TextView) itemView.findViewById(R.id.datepublished);
            title.setTypeface(typeface);
        }
    }

    /**
     * Six views in three value and label pairs, going by their ids: first and fourth for days,
     * second and fifth for hours, third and sixth for minutes. No typeface is applied here.
     */
    final class DetailViewHolder extends RecyclerView.ViewHolder {
        TextView titleText, firstLine, secondLine, thirdLine, fourthLine, fifthLine, sixthLine;

        protected DetailViewHolder(View v) {
            super(v);
            titleText = (TextView) v.findViewById(R.id.duration_details_name);
            firstLine = (TextView) v.findViewById(R.id.duration_details_value_days);
            secondLine = (TextView) v.findViewById(R.id.duration_details_value_hrs);
            thirdLine = (TextView) v.findViewById(R.id.duration_details_value_mins);
            fourthLine = (TextView) v.findViewById(R.id.duration_details_value_txt_days);
            fifthLine = (TextView) v.findViewById(R.id.duration_details_value_txt_hrs);
            sixthLine = (TextView) v.findViewById(R.id.duration_details_value_txt_mins);
        }
    }
}
