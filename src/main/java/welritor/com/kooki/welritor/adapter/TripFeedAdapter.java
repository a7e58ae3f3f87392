/*
 * Binds a list of TripItem records to feed cards. Each card shows a Google Static Maps image with
 * start and end markers, plus source, destination, distance and duration. Tapping the map opens
 * TripActivity with the trip id. Tapping the share area opens a popup menu: sharing first collects
 * a rating and a description in a dialog, while unsharing calls shareTrip at once. shareTrip posts
 * the new state to the app's API through WelriTor's Volley queue, with the stored email and token
 * as headers. On success it puts a copy of the item with the new share value at the same position
 * and redraws that row. The string "NA" marks a missing field throughout.
 */
package welritor.com.kooki.welritor.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.activity.TripActivity;
import welritor.com.kooki.welritor.helper.WelriTor;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;
import welritor.com.kooki.welritor.helper.TripItem;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.FacebookSdk;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class TripFeedAdapter extends RecyclerView.Adapter {

    String logTag = "RvAdapterTripFeed";
    List<TripItem> trips;
    Context context;
    /**
     * Loaded once in the constructor and shared by every holder, since the holder is an inner
     * class and reads this field.
     */
    Typeface typeface;

    public TripFeedAdapter(Context context, List data) {
        this.trips = data;
        this.context = context;
        typeface = Typeface.createFromAsset(FacebookSdk.getApplicationContext().getAssets(), "fonts/Artifika-Regular.ttf");
    }

    /**
     * Returns false when there is no active network, when it is not connected, or when the check
     * throws. It uses the application context from FacebookSdk, not the adapter's context.
     */
    private static Boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) FacebookSdk.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        Boolean isConnected;
        try {
            isConnected = networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            isConnected = false;
        }
        return isConnected;
    }

    @Override
    public final int getItemCount() {
        return trips.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_socialfeed_fragment, parent, false);
        return new TripFeedViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final TripFeedViewHolder mHolder = (TripFeedViewHolder) holder;
        // A point counts only when both of its coordinates differ from "NA". This check is
        // case-sensitive, unlike the source and destination checks.
        boolean start = !trips.get(position).startLatitude.equals("NA") && !trips.get(position).startLongitude.equals("NA");
        boolean end = !trips.get(position).endLatitude.equals("NA") && !trips.get(position).endLongitude.equals("NA");
        String mapUrl = null;
        if (start && end) {
            // The trip id view is hidden when a map can be drawn and shown in its place otherwise.
            // It is set in both branches because holders are reused.
            mHolder.tripId.setVisibility(View.INVISIBLE);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;
            Resources r = context.getResources();
            // map height: 200 units scaled by the horizontal screen density
            int px = Math.round(r.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT * 200.0F);
            // Example: a 1080-pixel-wide screen with xdpi 320 gives px = 320 / 160 * 200 = 400, so
            // the request asks for 1080x400. %7C is the URL-encoded "|" that separates the marker
            // options.
            mapUrl = "https://maps.googleapis.com/maps/api/staticmap?size=" + screenWidth + "x" + px + "&maptype=roadmap" + "&markers=color:green%7Clabel:Start%7C" + trips.get(position).startLatitude + "," + trips.get(position).startLongitude + "&markers=color:red%7Clabel:End%7C" + trips.get(position).endLatitude + "," + trips.get(position).endLongitude + "&key=" + "YOUR_GOOGLE_MAPS_API_KEY";
            WelriTor.logDebug(logTag, "map url:" + mapUrl);
            WelriTor.logDebug(logTag, "map url" + mapUrl);
        } else {
            mHolder.tripId.setVisibility(View.VISIBLE);
        }

        WelriTor.logDebug(logTag, "map url:" + mapUrl);
        // Also runs when mapUrl is null. Picasso then starts no download for this view.
        Picasso.with(context)
                .load(mapUrl)
                .into(mHolder.tripImage, null);

        // Visibility is reset first so that a recycled holder that hid the source for an earlier
        // trip shows it again.
        mHolder.source.setVisibility(View.VISIBLE);
        if (!trips.get(position).source.equalsIgnoreCase("NA")) {
            mHolder.source.setText(trips.get(position).source);
        } else {
            mHolder.source.setVisibility(View.GONE);
        }
        // Example: distance "12.5" and duration "20 min" display as "12.5 km in 20 min".
        mHolder.distance.setText(trips.get(position).distance + " km" + " in " + trips.get(position).duration);

        mHolder.destination.setVisibility(View.VISIBLE);
        if (!trips.get(position).destination.equalsIgnoreCase("NA")) {
            mHolder.destination.setText(trips.get(position).destination);
        } else {
            mHolder.destination.setVisibility(View.GONE);
        }
        mHolder.destination.setText(trips.get(position).destination);

        mHolder.tripImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent tripSummaryIntent = new Intent(view.getContext(), TripActivity.class);
                // The item is looked up again when the click happens, using the position captured
                // at bind time.
                tripSummaryIntent.putExtra("trip_id", trips.get(position).tripId);
                WelriTor.logDebug(logTag, "trip id sending id:" + trips.get(position).tripId);
                view.getContext().startActivity(tripSummaryIntent);
            }
        });


        // Captured when the row is bound. Only "public" shows "unshare"; every other value shows
        // "share".
        final String shareWith = trips.get(position).shareWith;
        if (shareWith.equals("public")) {
            mHolder.shareText.setText("unshare");
        } else {
            mHolder.shareText.setText("share");
        }

        mHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(view.getContext(), mHolder.shareLayout);
                // "none" picks one menu resource and any other value picks the other. The chosen
                // item ids are handled in the switch below.
                if (shareWith.equals("none")) {
                    popup.inflate(R.menu.menu_mytrips_fragment);
                } else {
                    WelriTor.logDebug(logTag, "value:" + trips.get(position).shareWith);
                    popup.inflate(R.menu.menu_share_trips1);
                }

                // The id is encoded because it goes into the request path. If encoding throws, the
                // raw id is used.
                String encodedUrl = trips.get(position).tripId;
                try {
                    encodedUrl = URLEncoder.encode(encodedUrl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                final String tripId = encodedUrl;

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.publically: {
                                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                Log.d(logTag, "done 1 line");
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                Log.d(logTag, "done 2 line");
                                builder.setTitle("Trip Description");
                                View layout = inflater.inflate(R.layout.trip_description_dialogue, null);
                                builder.setView(layout);
                                final AlertDialog dialog = builder.create();
                                dialog.show();

                                // Stored in the adapter field so the share button's listener reads
                                // this dialog's bar. Each new dialog replaces it.
                                ratingBar = (RatingBar) layout.findViewById(R.id.trip_rate_ratingbar);
                                LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
                                // Layer 2 of the RatingBar's progress drawable is the filled stars
                                // and layer 0 the empty background. Layer 1 is left as it is.
                                stars.getDrawable(2).setColorFilter(Color.parseColor("#FFD700"), PorterDuff.Mode.SRC_ATOP); // for filled stars
                                stars.getDrawable(0).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);

                                final EditText text = (EditText) layout.findViewById(R.id.trip_description_field);
                                Button shareButton = (Button) layout.findViewById(R.id.button_share);
                                Button cancelButton = (Button) layout.findViewById(R.id.button_cancel);

                                shareButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The rating is checked first, then the description. The
                                        // trip is shared and the dialog closed only when the
                                        // rating is above zero and the text is not empty.
                                        if (ratingBar.getRating() == 0.0F) {
                                            Toast.makeText(FacebookSdk.getApplicationContext(), "Please rate your trip", Toast.LENGTH_SHORT).show();
                                        } else if (text.getText().toString().equals("")) {
                                            Toast.makeText(FacebookSdk.getApplicationContext(), "Describe your trip in short", Toast.LENGTH_SHORT).show();
                                        } else {
                                            final String desc = text.getText().toString();
                                            final float rating = ratingBar.getRating();
                                            shareTrip(tripId, "public", rating, desc, position);
                                            dialog.dismiss();
                                        }
                                    }
                                });

                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });

                                break;
                            }
                            case R.id.unshare:
                                // Unsharing skips the dialog and sends a fixed rating with an
                                // empty description.
                                shareTrip(tripId, "none", 2.3F, "", position);
                                break;
                        }
                        // Returning false reports the menu click as not consumed.
                        return false;
                    }
                });
                popup.show();
            }
        });
    }

    /**
     * When offline it only shows a toast. Otherwise it builds a POST with a JSON body of rating
     * and description and queues it. The success listener changes only the row at position; the
     * error listener leaves the list as it is.
     */
    final void shareTrip(String tripId, final String share, float rating, String desc, final int position) {


        final String url;
        if (isNetworkAvailable()) {

            GravityDatabaseHelper sql = new GravityDatabaseHelper(FacebookSdk.getApplicationContext());
            List user_auth = sql.getUserEmailAndToken();
            // The helper's list is read as email at index 0 and token at index 1.
            final String user_email = (String) user_auth.get(0);
            final String auth_token = (String) user_auth.get(1);
            WelriTor.logDebug(logTag, "email:" + user_email);

            // Example: tripId "abc" and share "public" give apiBaseUrl +
            // "/api/trips/abc/share/public".
            url = WelriTor.apiBaseUrl + "/api/trips/" + tripId + "/share/" + share;

            final JSONObject jsonBody = new JSONObject();
            try {
                // The rating is sent as a string, so 3.5F becomes "3.5".
                jsonBody.put("rating", String.valueOf(rating));
                jsonBody.put("description", desc);
            } catch (JSONException e) {
                e.printStackTrace();
                // Returns without sending a request if the body cannot be built.
                return;
            }


            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.POST, url, jsonBody,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {

                                    WelriTor.logDebug(logTag, "response from server:" + response.toString());

                                    if (share.equals("public")) {
                                        Toast.makeText(FacebookSdk.getApplicationContext(), "Trip shared publicly", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(FacebookSdk.getApplicationContext(), "Trip unshared", Toast.LENGTH_SHORT).show();
                                    }

                                    WelriTor.logDebug(logTag, "response from server for share trip:" + response.toString());
                                    WelriTor.logDebug(logTag, "sharewith:" + share);
                                    WelriTor.logDebug(logTag, "before:" + trips.get(position).shareWith);
                                    String toStr;
                                    // Anything other than "none" is stored as "public".
                                    if (share.equals("none")) {
                                        toStr = "none";
                                    } else
                                        toStr = "public";
                                    TripItem item = trips.get(position);
                                    WelriTor.logDebug(logTag, "update_sharewith:" + toStr);
                                    // Every field is copied from the old item except the share
                                    // value, which becomes toStr.
                                    TripItem newItem = new TripItem(
                                            item.tripId,
                                            item.startLatitude,
                                            item.startLongitude,
                                            item.endLatitude,
                                            item.endLongitude,
                                            item.duration,
                                            item.distance,
                                            item.carNickname,
                                            item.personName,
                                            item.source,
                                            item.destination,
                                            toStr);

                                    // Replaces the item at the index captured at bind time, then
                                    // redraws only that row so its share label and captured
                                    // shareWith are updated.
                                    trips.set(position, newItem);
                                    notifyItemChanged(position);
                                    WelriTor.logDebug(logTag, "after:" + trips.get(position).shareWith);
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Logs the server's response body when there is one; otherwise, for
                            // example on a timeout, it logs the error itself. Failures are logged
                            // and reported, and the list is left unchanged.
                            if (error.networkResponse != null) {
                                String message = new String(error.networkResponse.data);
                                WelriTor.logDebug(logTag, "error message:" + message);
                            } else {
                                WelriTor.logDebug(logTag, error.toString());
                            }
                            WelriTor.handleVolleyError(error, FacebookSdk.getApplicationContext());
                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Content-type", "application/json");
                    params.put("auth_token", auth_token);
                    params.put("email_id", user_email);
                    return params;

                }
            };

            // Volley delivers the response and error callbacks on the main thread, so they can
            // touch views and the list directly.
            WelriTor.getInstance().addToRequestQueue(jsonObjectRequest);
        } else {
            Toast.makeText(FacebookSdk.getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    final class TripFeedViewHolder extends RecyclerView.ViewHolder {
        ImageView tripImage;
        TextView tripId, distance, destination, source, nickname, shareText;
        LinearLayout shareLayout;

        TripFeedViewHolder(View view) {
            super(view);
            tripImage = (ImageView) view.findViewById(R.id.socialfeed_card_image);
            // FIT_XY stretches the map to fill the image view without keeping its aspect ratio.
            tripImage.setScaleType(ImageView.ScaleType.FIT_XY);
            source = (TextView) view.findViewById(R.id.trip_source);
            tripId = (TextView) view.findViewById(R.id.partial_trip_data_id);
            distance = (TextView) view.findViewById(R.id.trip_distance);
            destination = (TextView) view.findViewById(R.id.trip_destination);
            nickname = (TextView) view.findViewById(R.id.carnickname);
            // The car nickname view is hidden in every card.
            nickname.setVisibility(View.GONE);
            shareText = (TextView) view.findViewById(R.id.sharetext);
            shareLayout = (LinearLayout) view.findViewById(R.id.trip_share_layout);

            destination.setTypeface(typeface);
            distance.setTypeface(typeface);
            source.setTypeface(typeface);
        }
    }

    /**
     * Set each time the share dialog opens and read by that dialog's share button.
     */
    RatingBar ratingBar;
}
