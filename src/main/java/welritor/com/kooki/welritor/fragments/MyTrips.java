/*
 * Shows one car's trips page by page and keeps the local database's car and custom-trip rows in
 * step with the server. A spinner choice runs onOptionSelected, which sets fromTimestamp and
 * toTimestamp and empties the shared trips list. fetchTrips then queues a trips request for that
 * range and a live-status request; scrolling to the end and swipe-refresh call fetchTrips again
 * while canFetchTrips allows it. onCreate also loads /api/devices, resolves each car's locality in
 * GeocodeCarsTask, replaces the stored cars and redraws the custom-trip card. Every request sends
 * the stored email and token as headers, and a 401 broadcasts a local "logout" intent.
 */
package welritor.com.kooki.welritor.fragments;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.activity.MapActivity;
import welritor.com.kooki.welritor.adapter.TripFeedAdapter;
import welritor.com.kooki.welritor.helper.CalendarHelper;
import welritor.com.kooki.welritor.helper.WelriTor;
import welritor.com.kooki.welritor.helper.CarDetails;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;
import welritor.com.kooki.welritor.helper.TripItem;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing the trips of the car named by WelriTor.sessionKey, with a date-range spinner,
 * paging on scroll, a live-status banner and a custom trip card. Every lookup keys off that
 * nickname, so changing sessionKey changes which car every request and card refers to.
 */
public class MyTrips extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progressBar;
    private RecyclerView.LayoutManager layoutManager;
    CardView customTripCard;
    TextView tripStartedView;
    /**
     * Spinner labels in display order; onOptionSelected matches these exact strings, so renaming
     * one here breaks its branch.
     */
    List<String> spinnerOptions;
    TextView lastSeenView;
    Spinner dateSpinner;
    TextView fromDateView;
    TextView toDateView;
    /**
     * Tag passed to every log call in this screen.
     */
    String logTag = "MyTrips";
    /**
     * Shared by every request this activity sends. Each request overrides the parsing step to
     * store its HTTP status here, and the success callbacks treat only 200 and 304 as success.
     * Each success callback judges the status its own request stored beside this one.
     */
    int responseStatusCode;
    /**
     * Paging gate: fetchTrips sets it false once a trips request is queued, and that request's
     * success or error callback sets it true again, so at most one trips request from this screen
     * is in flight at a time.
     */
    boolean canFetchTrips = true;
    /**
     * Holds the size of the last non-empty trips page.
     */
    int tripCount = 0;
    /**
     * Lower bound, in seconds, placed in the trips URL; the literal "NA" is what the "All trips"
     * option writes, and it is also the value before any option runs.
     */
    String fromTimestamp = "NA";
    /**
     * Upper bound, in seconds, placed in the trips URL; after each non-empty page it is moved to
     * the start time of the page's last trip so the next request continues from there.
     */
    String toTimestamp;
    RelativeLayout snackBarLayout;
    /**
     * The spinner option last handled, kept so an empty first page can re-run onOptionSelected for
     * the same option.
     */
    String selectedOption = null;
    /**
     * Set only from the "car_nickname" intent extra; the requests read WelriTor.sessionKey
     * instead.
     */
    String carNickname = "";
    RelativeLayout liveTripLayout;
    /**
     * Raw list shared by reference with tripAdapter: it is emptied in place and appended to, then
     * the adapter is notified, so it must never be replaced with a new list.
     */
    List trips;
    Calendar calendar;
    /**
     * currentYear, currentMonth and currentDay hold today as set in onCreate; currentMonth is
     * 1-based, so onCreateDialog subtracts 1 before handing it to DatePickerDialog.
     */
    int currentYear;
    int currentMonth;
    int currentDay;
    String currentDate;
    /**
     * Copies of today's date made in onCreate; they seed the "to" picker and are not changed
     * afterwards.
     */
    int fromYear;
    int fromMonth;
    int fromDay;
    TripFeedAdapter tripAdapter;
    TextView noResultView;
    /**
     * Midnight GMT of the picked "from" day in milliseconds, written by fromDateListener and read
     * by the Custom dialog's done button.
     */
    long fromDateMillis;
    /**
     * Midnight GMT of the picked "to" day in milliseconds, written by toDateListener; it is the
     * start of that day, not its end.
     */
    long toDateMillis;
    /** The banner's animator from the last animateLiveTrip call. */
    ValueAnimator liveAnimator;

    /**
     * Both callbacks return false, so a SearchView using this listener falls back to its default
     * handling and nothing is filtered here.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };


    /**
     * Turns the picked "from" day into midnight GMT and shows it as day/month/year with a 1-based
     * month: day 5, month index 2 and year Y show as "5/3/Y".
     */
    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // Calendar.set with six fields leaves the millisecond field from the current time, so
            // the value can be up to 999 ms past midnight; the done button drops that by dividing
            // by 1000.
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            c.set(view.getYear(), view.getMonth(),
                    view.getDayOfMonth(), 0, 0, 0);

            long millisforFromDate = c.getTimeInMillis();
            fromDateMillis = millisforFromDate;
            WelriTor.logDebug(logTag, "Date set from is: " + day + "," + millisforFromDate);
            // The text view written here is the one bound in the latest Custom dialog; the done
            // button treats a non-empty text as "date chosen".
            fromDateView.setText(day + "/" + (month + 1) + "/" + year);
        }
    };
    /**
     * Same conversion as fromDateListener but for the "to" day, writing toDateMillis and the "to"
     * text view.
     */
    private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            c.set(view.getYear(), view.getMonth(),
                    view.getDayOfMonth(), 0, 0, 0);
            long milliseconds = c.getTimeInMillis();

            toDateMillis = milliseconds;
            WelriTor.logDebug(logTag, "Date set to is: " + day + "," + milliseconds);
            toDateView.setText(day + "/" + (month + 1) + "/" + year);
        }
    };


    /*Fetches the custom trips of the current car from the server when none is stored locally*/
    private void fetchCustomTrips() {

        // The lookup below only decides whether to ask the server; when any custom_trip row
        // already exists for this car no request is made.
        GravityDatabaseHelper obj = new GravityDatabaseHelper(
                getApplicationContext());

        // String.valueOf turns a null device id into the text "null", so with no car the query
        // searches for that text and finds no row.
        String customTripDeviceId = String.valueOf(obj.getDeviceIdByNickname(WelriTor.sessionKey));
        String qry = "SELECT * FROM  custom_trip WHERE custom_trip_deviceid =?";
        SQLiteDatabase db = obj.getReadableDatabase();
        Cursor cursor = db.rawQuery(qry, new String[]{customTripDeviceId});
        boolean is_record_exist = false;
        // Both branches close the cursor and database before the flag is used, so no handle stays
        // open while the request runs.
        if (cursor.moveToFirst()) {
            cursor.close();
            db.close();
            is_record_exist = true;
        } else {
            cursor.close();
            db.close();
        }

        // Only with no local custom trip is the server asked, so the server's list fills an empty
        // local table rather than being merged into existing rows.
        if (is_record_exist == false) {
            List list = obj.getUserEmailAndToken();
            // Index 0 is taken as the email and index 1 as the token; a list with fewer than two
            // entries throws here and no request is sent.
            final String email_on_db = (String) list.get(0);
            final String token_on_db = (String) list.get(1);

            String device_id_send_to_server = obj.getDeviceIdByNickname(WelriTor.sessionKey);
            // A car that has no stored device id gets only a log line and no request.
            if (device_id_send_to_server == null) {
                WelriTor.logDebug(logTag, "mo car added");
            } else {

                String url = WelriTor.apiBaseUrl + "/api/devices/" + device_id_send_to_server + "/get/custom/trips";

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                        (Request.Method.GET, url, null,
                                new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {

                                            WelriTor.logDebug(logTag, "response from server:" + response.toString());

                                            // Each server trip is stored through startCustomTrip
                                            // with the server's start time, and the card is
                                            // redrawn after every row, so after the loop it shows
                                            // the last stored trip of the current car.
                                            JSONArray jarray = response.getJSONArray("trips");
                                            for (int i = 0; i < jarray.length(); i++) {
                                                JSONObject jsonObject = jarray.getJSONObject(i);
                                                String deviceId = jsonObject.getString("deviceRef");
                                                String tripStartedTimeStamp = jsonObject.getString("tripStartTimestamp");
                                                new GravityDatabaseHelper(getApplicationContext())
                                                        .startCustomTrip(deviceId, tripStartedTimeStamp);
                                                Log.d(logTag, "show_Car_In_MyTrip 3");
                                                updateCustomTripCard();


                                            }


                                        } catch (JSONException e) {

                                            e.printStackTrace();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                        // With a network response the shared status field takes
                                        // its code; without one it keeps whatever code another
                                        // request of this activity stored last, and that value
                                        // picks logout or handleVolleyError.
                                        if (error.networkResponse != null) {
                                            responseStatusCode = error.networkResponse.statusCode;
                                        }
                                        if (responseStatusCode == 401) {
                                            logout();
                                        } else {

                                            WelriTor.handleVolleyError(error, getApplicationContext());
                                        }
                                    }
                                }) {

                    /**
                     * Passing some request headers
                     */
                    @Override
                    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                        // Same four-line header map as every other request here: JSON content type
                        // plus the stored token and email.
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-type", "application/json");
                        headers.put("auth_token", token_on_db);
                        headers.put("email_id", email_on_db);
                        return headers;
                    }

                };


                WelriTor.getInstance().addToRequestQueue(jsonObjectRequest);

            }

        }

    }


    /*
        this method will be called when ever user will select one of the option from spinner .
        all the options will refer to some specific time so converting those spinner options
        to native time  format in the form of timestamps so that we can send request to server with
        specific timestamps*/
    final void onOptionSelected(String selectedItem) {
        // Stored before any branch runs so fetchTrips can replay this option when a first page
        // comes back empty.
        selectedOption = selectedItem;
        WelriTor.logDebug(logTag, "selected item from spinner:" + selectedItem);


        // "Custom" opens a date dialog and sends nothing itself; the request starts only when done
        // is pressed with a valid range.
        if (selectedItem.equalsIgnoreCase("Custom")) {
            /*Custom time range*/
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            final View alertLayout = inflater.inflate(R.layout.date_picker, null);
            builder.setView(alertLayout);
            final AlertDialog dialog = builder.create();

            LinearLayout fromDateLayout = (LinearLayout) alertLayout.findViewById(R.id.fromdate_layout);
            // These two fields are rebound to the new dialog's views on each Custom selection, and
            // the date listeners write into whichever dialog was opened last.
            fromDateView = (TextView) alertLayout.findViewById(R.id.fromdate);
            toDateView = (TextView) alertLayout.findViewById(R.id.todate);
            Button doneButton = (Button) alertLayout.findViewById(R.id.customtrip_done);
            Button cancelButton = (Button) alertLayout.findViewById(R.id.customtrip_cancel);
            // Not cancelable, so only done or cancel closes it and cancel's spinner reset always
            // runs.
            dialog.setCancelable(false);
            dialog.show();

            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both text views must be non-empty; the date listeners are what fill them, so
                    // this check stands for "both dates picked".
                    if (fromDateView.getText().toString().equals("") || toDateView.getText().toString().equals(""))
                        Toast.makeText(getApplicationContext(), "Select from and to date", Toast.LENGTH_SHORT).show();
                    else {

                        // Compared in whole seconds, so the to day must be later: from midnight at
                        // S seconds and to midnight at S + 86400 passes, while picking the same
                        // day gives equal values and shows the toast.
                        if (toDateMillis / 1000 > fromDateMillis / 1000) {
                            // Both bounds are sent as seconds written as decimal strings, matching
                            // what the CalendarHelper ranges supply to the URL.
                            fromTimestamp = fromDateMillis / 1000 + "";
                            toTimestamp = toDateMillis / 1000 + "";
                            // Clear the previously loaded trips
                            fetchTrips();
                            // fetchTrips only queues the request, so this clearing runs before its
                            // response arrives and the new page lands in an empty list.
                            int size = trips.size();
                            if (size > 0) {
                                for (int i = 0; i < size; i++) {
                                    // Removing index 0 size times empties the list in place,
                                    // keeping the adapter's reference valid before it is notified.
                                    trips.remove(0);

                                }
                                tripAdapter.notifyDataSetChanged();
                            }

                            dialog.cancel();
                        } else {
                            Toast.makeText(getApplicationContext(), "To date should be greted than from date", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // Moving the spinner from "Custom" to index 0 fires onItemSelected, which runs
                    // the "All trips" branch and fetches that range.
                    dateSpinner.setSelection(0);
                }
            });

            fromDateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Id 111 makes onCreateDialog open the "from" picker.
                    onCreateDialog(111);
                }
            });
            LinearLayout todateLayout = (LinearLayout) alertLayout.findViewById(R.id.todate_layout);
            todateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Id 112 makes onCreateDialog open the "to" picker, seeded from today.
                    onCreateDialog(112);
                }
            });
        } else if (selectedItem.equals("Yesterday trips")) {
            CalendarHelper helper = new CalendarHelper();
            // The helper's list carries the upper bound at index 0 and the lower bound at index 1;
            // with fewer than two entries the bounds and the loaded trips are left unchanged.
            List list = helper.getYesterdayRange();

            if (list.size() > 1) {
                toTimestamp = (String) list.get(0);
                fromTimestamp = (String) list.get(1);

                // Clear the previously loaded trips
                int size = trips.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        trips.remove(0);

                    }
                    tripAdapter.notifyDataSetChanged();
                }

            }

        } else if (selectedItem.equals("Today trips")) {
            CalendarHelper helper = new CalendarHelper();
            // Same index order as the yesterday case: upper bound at 0, lower bound at 1.
            List list = helper.getTodayRange();
            if (list.size() > 1) {
                toTimestamp = (String) list.get(0);
                fromTimestamp = (String) list.get(1);
                // Clear the previously loaded trips
                int size = trips.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        trips.remove(0);

                    }
                    tripAdapter.notifyDataSetChanged();
                }

            }

        } else if (selectedItem.equals("This Week trips")) {
            CalendarHelper helper = new CalendarHelper();
            // Week range from the helper, read with the same index order.
            List list = helper.getWeekRange();
            if (list.size() > 1) {
                toTimestamp = (String) list.get(0);
                fromTimestamp = (String) list.get(1);
                // Clear the previously loaded trips
                int size = trips.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        trips.remove(0);

                    }
                    tripAdapter.notifyDataSetChanged();
                }
            }

        } else if (selectedItem.equals("This Month trips")) {
            CalendarHelper helper = new CalendarHelper();
            // Month range from the helper, read with the same index order.
            List list = helper.getMonthRange();
            if (list.size() > 1) {
                toTimestamp = (String) list.get(0);
                fromTimestamp = (String) list.get(1);
                // Clear the previously loaded trips
                int size = trips.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        trips.remove(0);

                    }
                    tripAdapter.notifyDataSetChanged();
                }
            }

        } else if (selectedItem.equals("All trips")) {
            CalendarHelper helper = new CalendarHelper();
            // Only today's upper bound is used; the lower bound becomes "NA" so the URL's from
            // segment carries that literal.
            List list = helper.getTodayRange();
            if (list.size() > 1) {
                toTimestamp = (String) list.get(0);
                fromTimestamp = "NA";
                WelriTor.logDebug(logTag, "to timestamp: " + toTimestamp);
                // Clear the previously loaded trips
                int size = trips.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        trips.remove(0);

                    }
                    tripAdapter.notifyDataSetChanged();
                }
            }

        }
    }


    /* Swipe-to-refresh callback */
    @Override
    public final void onRefresh() {

        // The spinner is turned off by fetchTrips' response or error callbacks, or by its
        // no-device and no-network branches.
        swipeRefreshLayout.setRefreshing(true);
        // Only logs a parsed constant; nothing here depends on the value.
        WelriTor.logDebug(logTag, "Double value:" + Double.parseDouble("+4.234567"));

        // The catch keeps an exception from either call inside this method, so a failed trips call
        // is printed and the custom-trip call is skipped.
        try {
            fetchTrips();
            fetchCustomTrips();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * true starts an endless 10-second cycle that slides two background images and loads the still
     * image into the third. Each call first ends the cycle the previous call started.
     */
    final void animateLiveTrip(boolean showAnimation) {
        WelriTor.logDebug(logTag, "called show_Live_Trip");
        // Ending the previous animator stops its endless cycle so repeated live-status replies
        // never leave several animators running; ending it also jumps it to its end value.
        if (liveAnimator != null) liveAnimator.end();
        // Runs from 1 down to 0, so on each cycle the first image moves from one width right to 0
        // and the second from 0 to one width left.
        final ValueAnimator pointVa = ValueAnimator.ofFloat(1f, 0f);
        liveAnimator = pointVa;
        if (showAnimation) {


            final ImageView imageView1 = (ImageView) findViewById(R.id.background_one);
            final ImageView imageView2 = (ImageView) findViewById(R.id.background_two);
            final ImageView imageView3 = (ImageView) findViewById(R.id.background_three);


            // INFINITE repeat means the cycle never stops on its own; only the next call's end()
            // stops it.
            pointVa.setRepeatCount(ValueAnimator.INFINITE);
            pointVa.setInterpolator(new LinearInterpolator());
            // One full slide takes 10000 ms, and the linear interpolator keeps the speed even
            // across it.
            pointVa.setDuration(10000);

            pointVa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // The two images stay exactly one width apart: with width 400 and value 0.25
                    // the first sits at 100 and the second at -300, so together they fill the
                    // banner.
                    final float progress = (float) valueAnimator.getAnimatedValue();
                    final float width = imageView1.getWidth();
                    final float translationX = width * progress;
                    imageView1.setTranslationX(translationX);
                    imageView2.setTranslationX(translationX - width);


                }
            });

            pointVa.start();

            // Gives the second image a click listener that does nothing, so clicks on it stop
            // there.
            imageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Clearing first drops any pending Glide load on this view before the still image is
            // loaded into it with full disk caching.
            Glide.clear(imageView3);
            Glide.with(getApplicationContext()).load(R.drawable.beat_still).asBitmap().centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView3);
        } else {
            // The new animator was never started, so this only marks it as the current one; the
            // banner stays where the previous animator's end left it.
            pointVa.end();

        }
    }

    public final void updateCustomTripCard() {
        // Nothing changes when no car is stored, so the card keeps whatever visibility it already
        // had.
        GravityDatabaseHelper sgdb = new GravityDatabaseHelper(getApplicationContext());
        int carCount = sgdb.getCarCount();
        if (carCount > 0) {
            WelriTor.logDebug(logTag, "cars are available");
            GravityDatabaseHelper deviceIdDb = new GravityDatabaseHelper(getApplicationContext());

            // A running custom trip for the session car shows the card with the time since its
            // stored start; otherwise the card is hidden.
            if (deviceIdDb.isCustomTripStarted(WelriTor.sessionKey)) {
                customTripCard.setVisibility(View.VISIBLE);
                String timestamp = deviceIdDb.getTripStartTimestamp(WelriTor.sessionKey);
                Log.d(logTag, "temp timestamp verify:" + timestamp);
                tripStartedView.setText(WelriTor.getTimeDifference(timestamp));

            } else {
                customTripCard.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Same card logic as updateCustomTripCard, with the custom-trip rows also logged;
     * onPrepareOptionsMenu and GeocodeCarsTask call it.
     */
    public final void refreshCustomTripStatus() {
        WelriTor.logDebug(logTag, "Temp:called from activity");
        GravityDatabaseHelper sgdb = new GravityDatabaseHelper(getApplicationContext());
        int carCount = sgdb.getCarCount();
        if (carCount > 0) {

            boolean is_custom_trip_started;
            is_custom_trip_started = sgdb.isCustomTripStarted(WelriTor.sessionKey);

            WelriTor.logDebug(logTag, "is_custom_trip_started:" + is_custom_trip_started);

            // Logging only; the visibility decision below rests on the flag read just above.
            sgdb.logCustomTrips();

            if (is_custom_trip_started == false) {

                customTripCard.setVisibility(View.GONE);

            } else {
                customTripCard.setVisibility(View.VISIBLE);

                String timestamp = sgdb.getTripStartTimestamp(WelriTor.sessionKey);
                tripStartedView.setText(WelriTor.getTimeDifference(timestamp));

            }
        }
    }

    /*Loads the next page of trips for the current car and its live status*/
    final void fetchTrips() {


        // With no network only the spinner stops and a snackbar shows; canFetchTrips is left as it
        // was.
        if (isNetworkAvailable()) {

            // While a trips request is in flight the whole method, live-status call included, does
            // nothing.
            if (canFetchTrips) {
                String url; /*request url*/

                GravityDatabaseHelper obj = new GravityDatabaseHelper(
                        getApplicationContext());
                // Index 0 is used as the email and index 1 as the token, as in the other requests;
                // fewer entries throw here.
                List list = obj.getUserEmailAndToken();
                final String email_on_db = (String) list.get(0);
                final String token_on_db = (String) list.get(1);

                String device_id_send_to_server = obj.getDeviceIdByNickname(WelriTor.sessionKey);
                if (device_id_send_to_server != null) {
                    // The bounds go into the path: "All trips" gives .../from/NA/to/<today's upper
                    // bound>, and each later page uses the moved toTimestamp.
                    url = WelriTor.apiBaseUrl + "/api/trips/device/" + device_id_send_to_server + "/from/" +
                            fromTimestamp + "/to/" + toTimestamp;
                    WelriTor.logDebug(logTag, "requesting  url:" + url);
                    // An empty JSON object is passed as the body of this GET.
                    JSONObject trip_call = new JSONObject();
                    // This request's own status, which no other request overwrites.
                    final int[] statusCode = new int[1];

                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                            (Request.Method.GET, url, trip_call,
                                    new Response.Listener<JSONObject>() {

                                        @Override
                                        public void onResponse(JSONObject response) {


                                            try {

                                                // Paging and both progress indicators are reset
                                                // before parsing, so a parse failure below still
                                                // leaves the screen able to fetch again.
                                                canFetchTrips = true;
                                                progressBar.setVisibility(View.GONE);
                                                swipeRefreshLayout.setRefreshing(false);

                                                // Only 200 and 304 are parsed; any other success
                                                // code is dropped with the indicators already reset.
                                                if (statusCode[0] == 200 || statusCode[0] == 304) {
                                                    WelriTor.logDebug(logTag, "response from server:" + response.toString());
                                                    // A reply without "trips" throws and reaches the
                                                    // catch below, leaving the list unchanged.
                                                    JSONArray jsonArray = response.getJSONArray("trips");

                                                    if (jsonArray.length() > 0) {

                                                        noResultView.setVisibility(View.INVISIBLE);

                                                        // Records the page size; the list itself grows by
                                                        // appending below.
                                                        tripCount = jsonArray.length();

                                                        /*next page continues from the start of the last received trip*/
                                                        toTimestamp = jsonArray.getJSONObject(jsonArray.length() - 1).getString("tripStartTimestamp");

                                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                            String tripId = jsonObject.getString("_id");
                                                            String deviceId = jsonObject.getString("deviceRef");
                                                            String startTimestamp = jsonObject.getString("tripStartTimestamp");
                                                            String endTimestamp = jsonObject.getString("tripEndTimestamp");
                                                            String carName = "car name";
                                                            String sharedWith = jsonObject.getString("sharedWith");
                                                            String infocusPerson = "person name";
                                                            JSONObject gpsObject = jsonObject.getJSONObject("gps");
                                                            JSONObject startPointObject = gpsObject.getJSONObject("startPoint");
                                                            String fromLocation = startPointObject.getString("shortPlace");
                                                            String fromLat = startPointObject.getString("lat");
                                                            String fromLng = startPointObject.getString("lng");
                                                            JSONObject endPointObject = gpsObject.getJSONObject("endPoint");
                                                            String toLocation = endPointObject.getString("shortPlace");
                                                            String toLat = endPointObject.getString("lat");
                                                            String toLng = endPointObject.getString("lng");
                                                            JSONObject obdObject = jsonObject.getJSONObject("obd");
                                                            String distance = null;
                                                            // OBD distance is used unless it is the text "NA",
                                                            // in which case the GPS distance is used:
                                                            // {"obdTripDistanceKms":"NA","gpsTripDistanceKms":"12.4"}
                                                            // yields "12.4".
                                                            if (obdObject.getString("obdTripDistanceKms").equalsIgnoreCase("NA")) {
                                                                distance = gpsObject.getString("gpsTripDistanceKms");
                                                            } else {
                                                                distance = obdObject.getString("obdTripDistanceKms");
                                                            }
                                                            String timeSpent = jsonObject.getString("durationHumanized");




                                            /*Adding to the list */
                                                            TripItem item = new TripItem(tripId, fromLat, fromLng, toLat, toLng,
                                                                    timeSpent, distance, carName, infocusPerson, fromLocation, toLocation, sharedWith);
                                                            // Appended after the trips already shown, so pages
                                                            // pile up in the order they arrive.
                                                            trips.add(item);
                                                        }


                                                        // One notify per page after all rows are added.
                                                        tripAdapter.notifyDataSetChanged();


                                                    } else if (trips.size() != 0) {
                                                        Snackbar.make(snackBarLayout, "That's all for now!", Snackbar.LENGTH_SHORT).show();

                                                    } else {
                                                        // An empty first page shows the no-result text and
                                                        // re-runs the current option, which puts the bounds
                                                        // back to that option's range without sending a
                                                        // request; for "Custom" it reopens the date dialog.
                                                        noResultView.setVisibility(View.VISIBLE);
                                                        onOptionSelected(selectedOption);

                                                    }
                                                }
                                            } catch (Exception e) {


                                                // Any parse or UI failure is only logged; the trips
                                                // added before the failure stay in the list.
                                                WelriTor.logDebug(logTag, "error in json response:" + e.toString());


                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {

                                        @Override
                                        public void onErrorResponse(VolleyError error) {

                                            progressBar.setVisibility(View.GONE);
                                            swipeRefreshLayout.setRefreshing(false);
                                            // Paging is re-enabled on failure so the next scroll
                                            // or refresh can try again.
                                            canFetchTrips = true;
                                            if (error.networkResponse != null) {
                                                responseStatusCode = error.networkResponse.statusCode;
                                                // A 401 broadcasts logout and the response is still
                                                // logged; errors without a response go to
                                                // handleVolleyError instead.
                                                if (responseStatusCode == 401) {
                                                    logout();
                                                }
                                                WelriTor.logVolleyError(error.networkResponse, logTag);
                                            } else {
                                                WelriTor.handleVolleyError(error, getApplicationContext());
                                                WelriTor.logDebug(logTag, "server is down please try later");

                                            }
                                        }
                                    }) {
                        @Override
                        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                            // Volley runs this before either listener, so the status code is in
                            // place when onResponse checks it.
                            responseStatusCode = response.statusCode;
                            statusCode[0] = response.statusCode;
                            return super.parseNetworkResponse(response);
                        }
                /**
                 * Passing some request headers
                 */
                        @Override
                        public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Content-type", "application/json");
                            headers.put("auth_token", token_on_db);
                            headers.put("email_id", email_on_db);
                            return headers;
                        }

                    };


                    WelriTor.getInstance().addToRequestQueue(jsonObjectRequest);

                } else {
                    // Without a device id, swipe-to-refresh is turned off, so the user cannot
                    // retry this way.
                    swipeRefreshLayout.setEnabled(false);
                    // No trips request is queued, so nothing else stops the spinner.
                    swipeRefreshLayout.setRefreshing(false);

                    WelriTor.logDebug(logTag, "device id is null");
                }


          /*live status*/
                GravityDatabaseHelper obj_status = new GravityDatabaseHelper(
                        getApplicationContext());
                // The live-status request is built on its own lookup, so it is sent whenever the
                // car has a device id, whether or not the trips request above was sent.
                String deviceId_toSend = obj_status.getDeviceIdByNickname(WelriTor.sessionKey);

                if (deviceId_toSend == null) {
                    WelriTor.logDebug(logTag, "car is not added");

                } else {
                    WelriTor.logDebug(logTag, "car is available");

                    GravityDatabaseHelper dataBaseHelper1 = new GravityDatabaseHelper(
                            getApplicationContext());
                    List list_status = dataBaseHelper1.getUserEmailAndToken();
                    // Same index order as the other requests: email at 0, token at 1.
                    final String email_on_db_status = (String) list_status.get(0);
                    final String token_on_db_status = (String) list_status.get(1);
                    String url_live_status = WelriTor.apiBaseUrl + "/api/devices/" + deviceId_toSend + "/is/running";
                    WelriTor.logDebug(logTag, "requesting url is:" + url_live_status);
                    final int[] statusCode = new int[1];
                    JsonObjectRequest jsonObjectRequest_live_status = new JsonObjectRequest
                            (Request.Method.GET, url_live_status, null,
                                    new Response.Listener<JSONObject>() {

                                        @Override
                                        public void onResponse(JSONObject response) {

                                            WelriTor.logDebug(logTag, "response from server for live status:" + response.toString());
                                            // Only 200 and 304 are acted on; for other codes the
                                            // reply is only logged.
                                            if (statusCode[0] == 200 || statusCode[0] == 304) {
                                                try {

                                                    // "isRunning" drives the banner: true starts the
                                                    // sliding cycle, false stops the cycle the last call
                                                    // started.
                                                    boolean liveStatus = response.getBoolean("isRunning");
                                                    if (liveStatus == true) {
                                                        animateLiveTrip(true);
                                                        WelriTor.logDebug(logTag, "car is  moving ");

                                                    } else {
                                                        animateLiveTrip(false);
                                                        WelriTor.logDebug(logTag, "car in not moving");

                                                    }

                                                    JSONObject currentStatus_obj = response.getJSONObject("currentStatus");
                                                    String gps_lat, gps_lng;

                                                    String car_is_at_timestamp, server_ts;


                                                    // "gps" and its coordinates are optional and read
                                                    // only when present.
                                                    if (currentStatus_obj.has("gps")) {
                                                        JSONObject gps_object = currentStatus_obj.getJSONObject("gps");
                                                        if (gps_object.has("lat")) {
                                                            gps_lat = gps_object.getString("lat");
                                                        }
                                                        if (gps_object.has("lng")) {
                                                            gps_lng = gps_object.getString("lng");
                                                        }

                                                    }

                                                    // "ts" and "serverTs" are required; if either is
                                                    // missing the JSONException skips the database
                                                    // update and the last-seen text, while the banner
                                                    // has already been updated.
                                                    car_is_at_timestamp = currentStatus_obj.getString("ts");
                                                    server_ts = currentStatus_obj.getString("serverTs");

                                           /*update timestamp*/
                                                    GravityDatabaseHelper obj_ts = new GravityDatabaseHelper(
                                                            getApplicationContext());

                                       /*first retrieve the device id of the current car*/
                                                    String selectQuery = "SELECT device_id FROM device_details" + " WHERE car_nickname =?";
                                                    SQLiteDatabase db = obj_ts.getReadableDatabase();
                                                    // The row is found by the session nickname and then
                                                    // updated by its device_id, so every row sharing
                                                    // that device id gets the live status.
                                                    Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(WelriTor.sessionKey)});
                                                    String rowId = null;
                                                    // With no row for this nickname nothing is written,
                                                    // but the last-seen text below still uses the
                                                    // reply's serverTs.
                                                    if (cursor.moveToFirst()) {
                                                        rowId = cursor.getString(0);

                                                        /*updating row with live status*/
                                                        ContentValues updateLiveStatus = new ContentValues();
                                                        updateLiveStatus.put("live_status", liveStatus);
                                                        updateLiveStatus.put("car_is_at_time_ts", car_is_at_timestamp);
                                                        updateLiveStatus.put("server_timestamp", server_ts);
                                                        SQLiteDatabase db1 = obj_ts.getWritableDatabase();
                                                        db1.update("device_details", updateLiveStatus, "device_id=?",
                                                                new String[]{rowId});
                                                    }
                                                    cursor.close();

                                                    WelriTor.logDebug(logTag, "updated new timestamp:serverts:" + server_ts);
                                                    // Shows the time since the server timestamp as text.
                                                    lastSeenView.setText(WelriTor.getTimeDifference(server_ts));

                                                } catch (JSONException e) {
                                                    e.printStackTrace();

                                                }
                                            }


                                        }
                                    },
                                    new Response.ErrorListener() {

                                        @Override
                                        public void onErrorResponse(VolleyError error) {

                                            if (error.networkResponse != null) {
                                                responseStatusCode = error.networkResponse.statusCode;
                                                // A 401 broadcasts logout; other codes are ignored,
                                                // and failures without a response are only logged.
                                                if (responseStatusCode == 401) {
                                                    logout();
                                                }

                                            } else {
                                                WelriTor.logDebug(logTag, "error:" + error.toString());
                                            }


                                        }
                                    }) {
                        @Override
                        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                            // Runs before onResponse, filling this request's own slot that the
                            // success check reads.
                            responseStatusCode = response.statusCode;
                            statusCode[0] = response.statusCode;
                            return super.parseNetworkResponse(response);
                        }

                        @Override
                        public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Content-type", "application/json");
                            headers.put("auth_token", token_on_db_status);
                            headers.put("email_id", email_on_db_status);
                            return headers;
                        }

                    };


                    WelriTor.getInstance().addToRequestQueue(jsonObjectRequest_live_status);

                }


                // False when a trips request was queued, so paging waits for its callback to set
                // it true again; true when the car has no device id, so later calls are not
                // blocked.
                canFetchTrips = device_id_send_to_server == null;

            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
            // The spinner is stopped here because no request will arrive to stop it.
            Snackbar.make(snackBarLayout, "No Internet Connection", Snackbar.LENGTH_SHORT).show();

        }

    }

    public final Boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo means no active network, which yields false.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        Boolean status = false;
        try {
            status = (networkInfo != null && networkInfo.isConnected());

        } catch (Exception e) {
            e.printStackTrace();
            // The catch returns false, since status has not been assigned anything else at that
            // point.
            return status;
        }
        return status;

    }

    final void logout() {
        // Sends the local broadcast action "logout"; what happens then depends on the receivers
        // registered for it.
        Intent intent = new Intent("logout");
        // send broadcast
        android.support.v4.content.LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_trips);
        // When present, the nickname extra replaces the global WelriTor.sessionKey, so every later
        // lookup in this screen uses that car.
        Bundle b = getIntent().getExtras();
        // Without extras, or without the nickname key, the current sessionKey is kept.
        if (b != null) {
            if (b.containsKey("car_nickname")) {
                WelriTor.sessionKey = b.getString("car_nickname");
                carNickname = b.getString("car_nickname");
            }

        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        snackBarLayout = (RelativeLayout) findViewById(R.id.snack_bar_layout);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setTitleTextColor(Color.WHITE);
        // The subtitle shows the car this screen works on.
        toolbar.setSubtitle(WelriTor.sessionKey);
        lastSeenView = (TextView) findViewById(R.id.last_seen_car_timestamp);
        Button stop_customtrip = (Button) findViewById(R.id.stop_customtrip_button);

        /*stop trip onclick set*/
        stop_customtrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a network the button does nothing and no message is shown.
                if (isNetworkAvailable()) {
                    endCustomTrip(WelriTor.sessionKey);
                }
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        noResultView = (TextView) findViewById(R.id.show_no_result_found);
        snackBarLayout = (RelativeLayout) findViewById(R.id.snack_bar_layout);
        customTripCard = (CardView) findViewById(R.id.layout_customtrip);

       /*Setting color to progressbar*/
        progressBar.getIndeterminateDrawable().setColorFilter(Color.BLUE, android.graphics.PorterDuff.Mode.MULTIPLY);


        // Created before the adapter so both share this one list.
        trips = new ArrayList();
        calendar = Calendar.getInstance();
        dateSpinner = (Spinner) findViewById(R.id.date);
        /*Get current date*/
        currentYear = calendar.get(Calendar.YEAR);

        liveTripLayout = (RelativeLayout) findViewById(R.id.cardLiveTrip);

        // Tapping the live-trip banner opens MapActivity.
        liveTripLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent liveTrip = new Intent(MyTrips.this, MapActivity.class);
                startActivity(liveTrip);
            }
        });

        tripStartedView = (TextView) findViewById(R.id.set_trip_started_timestamp);
        currentMonth = calendar.get(Calendar.MONTH);
        // Calendar.MONTH is 0-based, so 0 becomes 1 here; onCreateDialog subtracts 1 again for the
        // picker.
        currentMonth++;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        fromYear = currentYear;
        fromMonth = currentMonth;
        fromDay = currentDay;
        // Year, month and day joined with dashes without zero padding, so single-digit months and
        // days stay one digit.
        currentDate = currentYear + "-" + currentMonth + "-" + currentDay;

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Swipe gestures call onRefresh on this activity.
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter holds the same list that the fetches and option changes edit in place.
        tripAdapter = new TripFeedAdapter(MyTrips.this, trips);
        recyclerView.setAdapter(tripAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // Only scrolling down by more than 2 pixels triggers paging, so small or upward
                // moves never load.
                if (dy > 2) {


                    // Fires when the last item is visible: with 10 items, last visible position 9
                    // gives 9 + 1 == 10 and loads the next page.
                    if (lastVisibleItem + 1 == totalItemCount) {


                        // Skips the load while a trips request is still in flight.
                        if (canFetchTrips) {
                            fetchTrips();


                        }

                    }

                }
            }
        });

        /*Adding trip options to spinner*/

        spinnerOptions = new ArrayList<String>();
        // Index 0 is "All trips", the option the Custom dialog's cancel button returns to.
        spinnerOptions.add("All trips");
        spinnerOptions.add("Today trips");
        spinnerOptions.add("Yesterday trips");
        spinnerOptions.add("This Week trips");
        spinnerOptions.add("This Month trips");
        spinnerOptions.add("Custom");


        ArrayAdapter dataAdapter = new ArrayAdapter(MyTrips.this, android.R.layout.simple_spinner_item, spinnerOptions);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Attaching the adapter makes the spinner report its first item to the listener below once
        // laid out, which is how the first "All trips" load starts.
        dateSpinner.setAdapter(dataAdapter);
        dateSpinner.setSelected(true);

        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

           /*trips options selected*/
                try {


                    int i = position;
                    // Reselecting the position just reported changes nothing.
                    dateSpinner.setSelection(i);
                    String selectedItem = parent.getItemAtPosition(i).toString();
                    // Runs first so the bounds are set and the list emptied before fetchTrips
                    // reads them.
                    onOptionSelected(selectedItem);
                    WelriTor.logDebug(logTag, "selected item from spinneer is:" + selectedItem);

                    GravityDatabaseHelper obj = new GravityDatabaseHelper(
                            MyTrips.this.getApplicationContext());
                    List nicknames = obj.getAllCarNicknames();
                    // With no session car, the first stored nickname becomes the session car; with
                    // no cars stored nothing is fetched.
                    if (WelriTor.sessionKey == null) {

                        if (nicknames.size() > 0) {
                            WelriTor.sessionKey = nicknames.get(0).toString();
                            //Once the car is available in the db , request the trip for that car
                            if (!selectedItem.equals("Custom")) {
                                fetchTrips();
                            }


                            String last_updated_server_ts = obj.getServerTimestamp(WelriTor.sessionKey);
                            lastSeenView.setText(WelriTor.getTimeDifference(last_updated_server_ts));


                        }

                    } else {
                        // With a session car already set, every option but "Custom" fetches at
                        // once.
                        if (!selectedItem.equals("Custom")) {
                            fetchTrips();
                        }


                    }

                    // Refreshes the last-seen text from the stored server timestamp on every
                    // selection, after any fetch has been queued.
                    String last_updated_server_ts = obj.getServerTimestamp(WelriTor.sessionKey);
                    lastSeenView.setText(WelriTor.getTimeDifference(last_updated_server_ts));


                } catch (Exception e) {
                    // Any failure in this listener, such as a missing stored timestamp, is only
                    // logged.
                    WelriTor.logDebug(logTag, "eror:" + e.toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                WelriTor.logDebug(logTag, "no item selected");

            }
        });


        /*get the device infornation  */

        if (isNetworkAvailable()) {


            // Loads every device of the user once per onCreate; the results replace the stored
            // cars after geocoding.
            String url = WelriTor.apiBaseUrl + "/api/devices";
            GravityDatabaseHelper obj = new GravityDatabaseHelper(
                    getApplicationContext());
            List list = obj.getUserEmailAndToken();
            final String email_on_db = (String) list.get(0);
            final String token_on_db = (String) list.get(1);
            // This request's own status slot, filled in parseNetworkResponse and read in
            // onResponse.
            final int[] statusCode = new int[1];


            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.GET, url, null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    WelriTor.logDebug(logTag, "response from server:" + response.toString());
                                    try {


                                        // Only 200 and 304 replies are parsed; others are dropped
                                        // silently.
                                        if (statusCode[0] == 200 || statusCode[0] == 304) {


                                            // A missing "devices" key throws and is logged by the
                                            // catch, leaving the stored cars untouched.
                                            JSONArray carArray = response.getJSONArray("devices");

                                            List listOfCars;
                                    /*parse the received detail*/

                                            listOfCars = new ArrayList<CarDetails>();
                                            if (carArray.length() > 0) {

                                                for (int i = 0; i < carArray.length(); i++) {
                                                    JSONObject receivedRow = carArray.getJSONObject(i);
                                                    WelriTor.logDebug(logTag, "single_device_object:" + receivedRow.toString());
                                                    JSONObject vehicleRef_Model = null;
                                                    String registeredNumber, brand, manufacturedYear, carnickName,
                                                            carModelName, carvariantName,
                                                            timestamp, serverTimestamp, latitude, longitude;
                                                    Boolean isCarInitializedFromMobileApp;

                                                    serverTimestamp = latitude = longitude = timestamp = null;
                                                    JSONObject location_check = null;


                                                    // A device without "isRunning" counts as not
                                                    // running.
                                                    Boolean carCurrentState = false;

                             /*if car current state is sent*/
                                                    if (receivedRow.has("isRunning")) {
                                                        carCurrentState = receivedRow.getBoolean("isRunning");
                                                    }


                                                    // "_id" is required; its absence aborts the whole
                                                    // reply through the catch.
                                                    String deviceId = receivedRow.getString("_id");

                                                    // A null vehicleRef leaves all vehicle fields null;
                                                    // when present, every one of the six vehicle keys is
                                                    // required.
                                                    if (receivedRow.isNull("vehicleRef")) {

                                                        registeredNumber = null;
                                                        brand = null;
                                                        manufacturedYear = null;
                                                        carModelName = null;
                                                        carvariantName = null;
                                                        carnickName = null;


                                                    } else {

                                                        vehicleRef_Model = receivedRow.getJSONObject("vehicleRef");
                                                        registeredNumber = vehicleRef_Model.getString("vehicleRegNo");
                                                        brand = vehicleRef_Model.getString("manufacturer");
                                                        manufacturedYear = vehicleRef_Model.getString("manufacturedYear");
                                                        carModelName = vehicleRef_Model.getString("model");
                                                        carvariantName = vehicleRef_Model.getString("variant");
                                                        carnickName = vehicleRef_Model.getString("nickName");


                                                    }


                                                    // "currentStatus" and each part of it are optional;
                                                    // missing coordinates stay null and make the
                                                    // geocoding step keep the car without a locality.
                                                    if (receivedRow.has("currentStatus")) {

                                                        location_check = receivedRow.getJSONObject("currentStatus");
                                                        if (location_check.has("gps")) {
                                                            JSONObject gpsObject = location_check.getJSONObject("gps");


                                                            if (gpsObject.has("lat")) {

                                                                latitude = gpsObject.getString("lat");

                                                            }
                                                            if (gpsObject.has("lng")) {

                                                                longitude = gpsObject.getString("lng");

                                                            }

                                                        }
                                                        if (location_check.has("ts")) {
                                                            timestamp = location_check.getString("ts");
                                                        }

                                                        if (location_check.has("serverTs")) {
                                                            serverTimestamp = location_check.getString("serverTs");
                                                            WelriTor.logDebug(logTag, "server timestamp:" + serverTimestamp);

                                                        }


                                                    }

                                                    // "isInitialized" is required; a device without it
                                                    // aborts parsing, so no car from this reply is
                                                    // stored.
                                                    isCarInitializedFromMobileApp = receivedRow.getBoolean("isInitialized");

                                        /*Passing the details to Carlist modal*/
                                                    CarDetails newCarDetail = new CarDetails(deviceId, registeredNumber, manufacturedYear, carnickName,

                                                            null, brand, carModelName, carvariantName,
                                                            "no data",
                                                            carCurrentState,
                                                            timestamp,
                                                            latitude,
                                                            longitude,
                                                            serverTimestamp,
                                                            isCarInitializedFromMobileApp);


                                                    // Cars are collected in reply order, and geocoding
                                                    // keeps that order.
                                                    listOfCars.add(newCarDetail);

                                                }

                                                WelriTor.logDebug(logTag, "length of cars:" + listOfCars.size());

                                        /*Call background thread to geo code cars*/
                                                new GeocodeCarsTask()
                                                        .execute(listOfCars);


                                            } else {

                                                // An empty device list only logs; replaceCars is not
                                                // called, so the stored cars remain as they were.
                                                WelriTor.logDebug(logTag, "user dont have welritor");


                                            }
                                        }
                                    } catch (JSONException e) {
                                        WelriTor.logDebug(logTag, "error:" + e.toString());
                                    }
                                }


                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    if (error.networkResponse != null) {
                                        responseStatusCode = error.networkResponse.statusCode;
                                        // A 401 broadcasts logout; other coded errors are ignored
                                        // here.
                                        if (responseStatusCode == 401) {
                                            logout();
                                        }


                                    } else {
                                        WelriTor.logDebug(logTag, "error message:" + error.toString());
                                        WelriTor.handleVolleyError(error,getApplicationContext());

                                    }



                                }
                            }) {
                        @Override
                        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                            // Runs before the listener so its status check sees this reply's code.
                            responseStatusCode = response.statusCode;
                            statusCode[0] = response.statusCode;
                            return super.parseNetworkResponse(response);
                        }

                /**
                 * Passing some request headers
                 */
                        @Override
                        public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Content-type", "application/json");
                            headers.put("auth_token", token_on_db);
                            headers.put("email_id", email_on_db);
                            return headers;
                        }

                    };


            WelriTor.getInstance().addToRequestQueue(jsonObjectRequest);

        } else {
            // With no network the device list is not loaded, but the custom-trip card below is
            // still drawn from the local database.
            Snackbar.make(snackBarLayout, "No Internet Connection", Snackbar.LENGTH_SHORT).show();
        }



      /*now check if user have custom tripc and process response*/
        updateCustomTripCard();

        // Debug trace only.
        Log.d(logTag, "show_Car_In_MyTrip 1");

        // Runs after the card is drawn from local data; it asks the server only when the car has
        // no local custom trip.
        fetchCustomTrips();

    }


    @Override
    protected Dialog onCreateDialog(int Calling_id) {

        DatePickerDialog dateDialog;

        switch (Calling_id) {
            case 111:
                // create a new DatePickerDialog with values you want to show
                dateDialog = new DatePickerDialog(this, fromDateListener, currentYear, currentMonth - 1, currentDay);
                dateDialog.show();
                Calendar mycal = new GregorianCalendar(dateDialog.getDatePicker().getYear(), dateDialog.getDatePicker().getMonth(), dateDialog.getDatePicker().getDayOfMonth());
                Toast.makeText(getApplicationContext(), "Please select FROM date", Toast.LENGTH_LONG).show();

                break;
            case 112:
                // create a new DatePickerDialog with values you want to show
                dateDialog = new DatePickerDialog(this, toDateListener, fromYear, fromMonth - 1, fromDay);
                dateDialog.show();
                Calendar mycal1 = new GregorianCalendar(dateDialog.getDatePicker().getYear(), dateDialog.getDatePicker().getMonth(), dateDialog.getDatePicker().getDayOfMonth());
                Toast.makeText(getApplicationContext(), "Please select To date", Toast.LENGTH_LONG).show();


                break;

            default:
                // Any other id builds no dialog and returns null.
                dateDialog = null;
                break;

        }
        return dateDialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mytripactivity, menu);

        // Returning true makes the inflated menu show.
        return true;
    }

    /*call this function when ever user clicks on stop trip button*/
    private void endCustomTrip(String car_nickname) {
        // The parameter is used for the local end below, while the device id for the URL comes
        // from WelriTor.sessionKey.
        final String car_nick_name = car_nickname;

        GravityDatabaseHelper dataBaseHelper = new GravityDatabaseHelper(
                getApplicationContext());
        List list = dataBaseHelper.getUserEmailAndToken();
        // Nothing is sent unless the stored list has exactly two entries: email and token.
        if (list.size() == 2) {
            final String email_on_db = (String) list.get(0);
            final String token_on_db = (String) list.get(1);
            String device_id = dataBaseHelper.getDeviceIdByNickname(WelriTor.sessionKey);

            // A null device id becomes the text "null" in this URL.
            String url = WelriTor.apiBaseUrl + "/api/devices/" + device_id + "/trip/end";
            final int[] statusCode = new int[1];


            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.GET, url, null,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {

                                    // Only 200 and 304 end the trip locally, hide the card and
                                    // show a toast; other codes change nothing.
                                    if (statusCode[0] == 200 || statusCode[0] == 304) {

                                        WelriTor.logDebug(logTag, "successfully trip ended");

                                        WelriTor.logDebug(logTag, "response from server:" + response.toString());

                                        /*end custom trip on local db*/

                                        new GravityDatabaseHelper(getApplicationContext())
                                                .endCustomTrip(car_nick_name);
                                        WelriTor.logDebug(logTag, "successfully trip ended");

                                        //make database value false
                                        new GravityDatabaseHelper(getApplicationContext())
                                                .endCustomTrip(car_nick_name);

                                        // Hidden directly rather than through
                                        // updateCustomTripCard.
                                        customTripCard.setVisibility(View.GONE);
                                        Toast.makeText(getApplicationContext(), "Trip ended", Toast.LENGTH_SHORT).show();

                                    }


                                }
                            },
                            new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    if (error.networkResponse != null) {
                                        responseStatusCode = error.networkResponse.statusCode;
                                  /*If server response with code 401 then check*/
                                        if (responseStatusCode == 401) {
                                            logout();
                                        }
                                        WelriTor.logVolleyError(error.networkResponse, logTag);
                                    } else {
                                        WelriTor.handleVolleyError(error,getApplicationContext());
                                        WelriTor.logDebug(logTag, "error:" + error.toString());

                                    }

                                }
                            }) {

                        @Override
                        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                            responseStatusCode = response.statusCode;
                            // Fills the slot read by onResponse, which Volley calls after this.
                            statusCode[0] = response.statusCode;
                            return super.parseNetworkResponse(response);
                        }
                /**
                 * Passing some request headers
                 */
                        @Override
                        public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Content-type", "application/json");
                            headers.put("auth_token", token_on_db);
                            headers.put("email_id", email_on_db);
                            return headers;
                        }

                    };
            WelriTor.getInstance().addToRequestQueue(jsonObjectRequest);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        if (item.getTitle() == null) {
            onBackPressed();
        } else if (item.getTitle().toString().equals("Start trip")) {

            /*showCustomDialog_To_startTrip*/

            GravityDatabaseHelper obj_custom = new GravityDatabaseHelper(
                    getApplicationContext());
            // Refuses a second start while the local database shows a trip running for this car.
            if (obj_custom.isCustomTripStarted(WelriTor.sessionKey) == true) {
                Toast.makeText(getApplicationContext(), "This car already has trip running ", Toast.LENGTH_SHORT).show();
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                LayoutInflater inflater = this.getLayoutInflater();
                alert.setTitle("Trip Name");
                View layout = inflater.inflate(R.layout.start_custom_trip, null);
                alert.setView(layout);

                final AlertDialog dialog = alert.create();
                dialog.show();

                final EditText trip_name = (EditText) layout.findViewById(R.id.trip_name);
                Button submit_button = (Button) layout.findViewById(R.id.submit);
                Button cancel_button = (Button) layout.findViewById(R.id.cancel);

                submit_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty name only shows a toast and keeps the dialog open.
                        if (trip_name.getText().toString().equals(""))
                            Toast.makeText(getApplicationContext(), "Provide trip name", Toast.LENGTH_SHORT).show();
                        if (!trip_name.getText().toString().equals("")) {
                            // A non-empty name starts the trip and closes the dialog;
                            // startCustomTrip receives only the car nickname.
                            startCustomTrip(WelriTor.sessionKey);
                            dialog.dismiss();
                        }
                    }
                });
                cancel_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
                // Tapping outside closes the dialog, like cancel.
                dialog.setCanceledOnTouchOutside(true);
            }
        } else if (item.getTitle().toString().equals("MyLocation")) {
            // "MyLocation" opens the same map screen as the live-trip banner.
            Intent liveTrip = new Intent(MyTrips.this, MapActivity.class);
            startActivity(liveTrip);
        }
        // Every branch falls through to the default handling, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    void startCustomTrip(String car_nickName) {

        GravityDatabaseHelper dat_deviceId = new GravityDatabaseHelper(getApplicationContext());
        // A nickname with no stored device id puts the text "null" into the URL below.
        final String device_id = dat_deviceId.getDeviceIdByNickname(car_nickName);


        String url_start_trip = WelriTor.apiBaseUrl + "/api/devices/" + device_id + "/trip/start";
        GravityDatabaseHelper dataBaseHelper = new GravityDatabaseHelper(
                getApplicationContext());
        List list = dataBaseHelper.getUserEmailAndToken();
        // Email at index 0, token at index 1, as in the other requests.
        final String email_on_db = (String) list.get(0);
        final String token_on_db = (String) list.get(1);
        WelriTor.logDebug(logTag, "requesting url:" + url_start_trip);
        final int[] statusCode = new int[1];

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url_start_trip, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                WelriTor.logDebug(logTag, "response from server:" + response.toString());

                                // Only 200 and 304 record the trip locally; other codes are only
                                // logged.
                                if (statusCode[0] == 200 || statusCode[0] == 304) {


                    /*start custom trip in local db*/
                                    String timestamp = System.currentTimeMillis() / 1000 + "";
                                    new GravityDatabaseHelper(getApplicationContext())
                                            .startCustomTrip(device_id, timestamp);

                                    Log.d(logTag, "vefiry timestamp" + timestamp);

                                    Log.d(logTag, "show_Car_In_MyTrip 4");
                                    // Redraws the card from the row just stored, so it shows a
                                    // trip started moments ago.
                                    updateCustomTripCard();


                                }


                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {

                                if (error.networkResponse != null) {
                                    responseStatusCode = error.networkResponse.statusCode;
                            /*If server response with code 401 then check*/
                                    if (responseStatusCode == 401) {
                                        logout();
                                    }

                                    if (error.networkResponse != null) {
                                        WelriTor.logVolleyError(error.networkResponse, logTag);
                                    } else {
                                        WelriTor.handleVolleyError(error, getApplicationContext());
                                        WelriTor.logDebug(logTag, "error message:" + error.toString());
                                    }
                                }

                            }
                        }) {
                    @Override
                    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                        responseStatusCode = response.statusCode;
                        // Stores the code before onResponse runs so the check there sees it.
                        statusCode[0] = response.statusCode;
                        return super.parseNetworkResponse(response);
                    }

                    @Override
                    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-type", "application/json");
                        headers.put("auth_token", token_on_db);
                        headers.put("email_id", email_on_db);
                        return headers;
                    }

                };


        WelriTor.getInstance().addToRequestQueue(jsonObjectRequest);


    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Android calls this each time the menu is about to show, so the last-seen text and
        // custom-trip card are refreshed from local data then.
        WelriTor.logDebug(logTag, "called onPrepareoptionMenu");

        try {
            GravityDatabaseHelper sgdb = new GravityDatabaseHelper(getApplicationContext());

            // With no stored car nothing is refreshed.
            if (sgdb.getCarCount() > 0) {
                String last_updated_server_ts = sgdb.getServerTimestamp(WelriTor.sessionKey);
                lastSeenView.setText(WelriTor.getTimeDifference(last_updated_server_ts));
                refreshCustomTripStatus();

            }
        } catch (Exception e) {
            // A failure only prints its stack trace; the menu is still shown.
            e.printStackTrace();
        }


        // Returning true lets the menu show.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logging only; no data is reloaded on resume.
        WelriTor.logDebug(logTag, "called onresume");

    }


    /*Looks up the locality of each car in the background and stores the cars locally*/
    final class GeocodeCarsTask extends AsyncTask<List, Void, List> {

        @Override
        protected List doInBackground(List... params) {
            return geocodeCars(params);
        }

        private List geocodeCars(java.util.List[] params) {
            List results = new ArrayList<CarDetails>();
            WelriTor.logDebug(logTag, "length of cars in async task :" + params[0].size());
            // Each pass adds exactly one car to results, whether located, skipped or failed, so
            // the output has the same size and order as the input.
            for (int i = 0; i < params[0].size(); i++) {

                try {
                    // A new Geocoder per car, using the application context so the task holds no
                    // activity-bound context.
                    Geocoder geocoder = new Geocoder(getApplicationContext());
                    if (Geocoder.isPresent()) {
                        CarDetails carDetail = (CarDetails) params[0].get(i);
                        // Coordinates are parsed as floats and only one address is requested; a
                        // null coordinate or an empty address list throws and the car is kept
                        // unchanged by the catch.
                        List addr_list = geocoder.getFromLocation(Float.parseFloat(carDetail.latitude),
                                Float.parseFloat(carDetail.longitude), 1);

                        // The first address's locality becomes the car's last known location; it
                        // may be null if that address has none.
                        String locality = ((Address) addr_list.get(0)).getLocality();
                        carDetail.last_known_location = locality;
                        results.add(carDetail);
                    } else {
                        // No geocoder on the device: the car is kept without a locality.
                        results.add(params[0].get(i));
                    }
                } catch (Exception e) {

                    // Failures are logged and the car still goes on, so one bad car never drops
                    // the others.
                    WelriTor.logDebug(logTag, "error in GeoLocation_AsyncTask :" + e.toString());

                    results.add(params[0].get(i));
                }
            }

            // Returned to onPostExecute on the main thread.
            return results;
        }

        @Override
        protected void onPostExecute(List list) {
            super.onPostExecute(list);
            GravityDatabaseHelper gravdb = new GravityDatabaseHelper(
                    MyTrips.this.getApplicationContext());
            // Writes the geocoded cars into the database through replaceCars before the card is
            // redrawn from it.
            gravdb.replaceCars(list);

            // Both card refreshes read the database just written, so the card shows the updated
            // custom-trip state.
            refreshCustomTripStatus();
            Log.d(logTag, "show_Car_In_MyTrip 2");
            updateCustomTripCard();


        }
    }

}
