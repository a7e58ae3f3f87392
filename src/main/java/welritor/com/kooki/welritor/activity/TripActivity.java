/*
 * Shows one trip's details. It resolves the trip id from a share intent or a launch extra, waits
 * for the Google map, then fetches the trip JSON with the stored email and token. The success
 * listener fills the shared latitudes and longitudes fields and calls drawRoute to place start and
 * end markers and a dotted route. It also builds the stat rows for a two-column grid, feeds a
 * five-bar speed chart through parseSpeedAnalysis, and shows the rating and description for shared
 * trips. statusCode is written by the request's network parsing and by its error listener, and
 * read by the success listener. onDestroy cancels pending requests.
 */
package welritor.com.kooki.welritor.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.adapter.TripDetailsAdapter;
import welritor.com.kooki.welritor.helper.WelriTor;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;
import welritor.com.kooki.welritor.helper.DetailItem;
import welritor.com.kooki.welritor.helper.StringTriplet;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the map callback in onCreate; every route and camera call below relies on map
 * having been set in onMapReady first.
 */
public class TripActivity extends FragmentActivity implements OnMapReadyCallback {


    CollapsingToolbarLayout collapsingToolbar;
    /**
     * Set once in onCreate from the intent and reused by every fetch, including the ones triggered
     * from onResume.
     */
    String tripId;
    /**
     * Parallel to longitudes index by index, one entry per gpsArray point in server order;
     * replaced on each successful parse and read only by drawRoute.
     */
    double[] latitudes;
    double[] longitudes;


    RecyclerView detailsRecycler;
    TripDetailsAdapter detailsAdapter;
    ArrayList<StringTriplet> stats = new ArrayList<>();
    ProgressDialog progressDialog;
    int counter = 0;
    GoogleMap map;
    BarChart speedChart;

    /**
     * HTTP status of the latest trip request. It is written in parseNetworkResponse before
     * onResponse runs, and overwritten by the error listener for error replies; the success
     * listener proceeds only for 200 or 304.
     */
    int statusCode;


    /**
     * Untitled start marker from the latest drawRoute, kept so the next draw can remove it and so
     * the camera check can test whether the start is on screen.
     */
    Marker currentMarker=null;
    /**
     * Zoom used when recentering on the start point; starts at 15 and then follows the camera
     * after every pan or zoom through the idle listener set in drawRoute.
     */
    float zoomLevel=15;
    String tag="TripActivity";
    boolean loaded=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trip);


        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // A share from another app arrives as ACTION_SEND with a MIME type; any other launch is
        // expected to carry the id in the trip_id extra.
        if (Intent.ACTION_SEND.equals(action) && type != null) {

            GravityDatabaseHelper helper=new GravityDatabaseHelper(getApplicationContext());

            // When logged in, only text/plain shares set the id; other share types leave tripId
            // null.
            if(helper.isUserLoggedIn()) {


                if ("text/plain".equals(type)) {

                    tripId = intent.getStringExtra(Intent.EXTRA_TEXT);

                }

            }


            else
            {

                // Without a session the shared id is handed to LoginActivity under its own extra
                // key and this activity finishes. The return skips all view setup, so no map,
                // dialog or request is created.
                tripId = intent.getStringExtra(Intent.EXTRA_TEXT);

                Intent intent2=new Intent(this,LoginActivity.class);

                intent2.putExtra("trip_id_send_by_othe_app",tripId);
                startActivity(intent2);
                finish();
                return;


            }

        } else {

            tripId = getIntent().getExtras().getString("trip_id");
            WelriTor.logDebug(tag,"trip id sent id :"+tripId);

        }



        // On API 19 and later the translucent status flag lets the layout extend under the status
        // bar.
        if (Build.VERSION.SDK_INT >= 19) {
            Window w = this.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }


        detailsRecycler = (RecyclerView) findViewById(R.id.recycler_view_trip_details);
        // The number of cards depends on which stats the trip carries, so a fixed size is not
        // declared; the grid shows two cards per row.
        detailsRecycler.setHasFixedSize(false);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);


        detailsRecycler.setLayoutManager(layoutManager);


        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.tripActivity_map);

        // The indeterminate dialog is shown before the map is requested and stays up through the
        // first fetch; onResponse, onErrorResponse or onDestroy dismiss it.
        progressDialog= ProgressDialog.show(TripActivity.this, "Please wait", "Loading please wait..", true);
        mapFragment.getMapAsync(this);


        final AppBarLayout appbar=(AppBarLayout)findViewById(R.id.appbar_tripActivity);

        // The drag-blocking behavior is installed through the app bar's coordinator layout params,
        // so touching the header itself does not drag it open or closed.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appbar.getLayoutParams();
        AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
        // Keep the app bar from being dragged by touch
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return false;
            }
        });
        params.setBehavior(behavior);



        // Tapping the header opens MapActivity with no extras; the trip id is not passed along.
        appbar.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {

                if(WelriTor.debugLogging)
                {
                    System.out.println("Clicked on list");
                }
                Intent map=new Intent(TripActivity.this,MapActivity.class);
                startActivity(map);

            }
        });

        collapsingToolbar=(CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);

        // These colors and styles apply to the date title that the success listener sets later.
        collapsingToolbar.setExpandedTitleColor(Color.BLACK);
        collapsingToolbar.setCollapsedTitleTextColor(Color.GRAY);
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);


        speedChart=(BarChart)findViewById(R.id.barchart);

        RatingBar rating=(RatingBar)findViewById(R.id.ratingbar_trip);

        // In a RatingBar's progress drawable, layer 2 holds the filled stars and layer 0 the empty
        // background, so filled stars turn gold and empty ones gray. The success listener applies
        // the same tint again before setting the rating.
        LayerDrawable stars = (LayerDrawable) rating.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.parseColor("#FFD700"), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);

    }

    @Override
    public void onBackPressed() {


        super.onBackPressed();
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {

        map=googleMap;
        // The trip is fetched only once the map exists, because the response handler draws on it.
        // onResume fetches again on later returns.
        fetchTrip(tripId);
        progressDialog.setCancelable(false);


        assert null != map;

        map.clear();

        // From API 23 the location layer is enabled only when fine or coarse location is granted,
        // since enabling it without either throws a SecurityException. Older versions grant
        // permissions at install time.
        if (Build.VERSION.SDK_INT >= 23)
        {
            if((checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) )

            {
                map.setMyLocationEnabled(true);
            }
        }

        else
        {
            map.setMyLocationEnabled(true);
        }


        // Controls and gestures are switched on here; the camera itself is positioned later, by
        // drawRoute or by the empty-route branch of the success listener.
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setScrollGesturesEnabled(true);
        map.getUiSettings().setIndoorLevelPickerEnabled(true);
        map.getUiSettings().setTiltGesturesEnabled(true);

    }

    /**
     * Builds the trip URL, attaches credentials as headers and queues a GET; all further work
     * happens in the listeners. Each call makes a fresh request, so a refetch from onResume
     * rebuilds the whole screen.
     */
    private void fetchTrip(String tripId)
    {

        // Trip ids are URL-encoded with '+' replaced by '-'
        try {
            // For example, 'a b/c' encodes to 'a+b%2Fc' and is sent as 'a-b%2Fc'. A literal '+' in
            // the id becomes %2B and is not affected. If encoding throws, the raw id is used.
            tripId=URLEncoder.encode(tripId,"UTF-8").replace("+","-");
        } catch (UnsupportedEncodingException e) {
            WelriTor.logDebug(tag,"error:"+e.toString());
        }

        String urlOfTrip=WelriTor.apiBaseUrl+"/api/trips/"+tripId;
        WelriTor.logDebug(tag,"requesting url :"+ urlOfTrip);

        // Index 0 is used as the email and index 1 as the token; both are captured as finals for
        // getHeaders.
        List credentials=new GravityDatabaseHelper(getApplicationContext()).getUserEmailAndToken();
        final String email=(String) credentials.get(0);
        final String authToken=(String) credentials.get(1);


        JsonObjectRequest jsArrayReq = new JsonObjectRequest(
                Request.Method.GET, urlOfTrip, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public final void onResponse(JSONObject response) {
                        try {


                            // Dismissed before the status check, so the dialog also goes away for
                            // responses that are then ignored.
                            if(progressDialog!=null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }


                            WelriTor.logDebug(tag,"response from server:"+response.toString());

                            // A success reply with any other status leaves the screen unchanged.
                            if(statusCode==200 ||statusCode ==304)
                            {

                                // A new local list on each response, and this is the list handed
                                // to the adapter, so a refetch replaces the rows instead of
                                // appending to earlier ones.
                                ArrayList stats=new ArrayList();

                                JSONObject trip;

                                // A response without a trip object returns with nothing drawn.
                                if(response.has("trip")){
                                    trip=response.getJSONObject("trip");
                                }
                                else
                                {
                                    return;
                                }


                                String textDistance=null,startPointLatitude=null,startPointLongitude=null,endPointLatitude=null,endPointLongitude=null,tripStartTimestamp=null,tripEndTimestamp=null,topSpeed=null,averageSpeed=null,fuelConsumed=null,distance=null,mileage=null,hardAccelerationCount=null,hardBreakingCount=null,ride_description=null,tripDate=null,rating=null;


                                tripStartTimestamp=trip.has("tripStartTimestamp")?trip.getString("tripStartTimestamp"):null;
                                tripEndTimestamp=trip.has("tripEndTimestamp")?trip.getString("tripEndTimestamp"):null;

                                // tripDate starts as the raw timestamp, so if formatting fails on
                                // a missing or non-numeric value, the title falls back to that
                                // unformatted value.
                                tripDate=tripStartTimestamp;

                                try {

                                    // Timestamps are in seconds; "000" turns them into milliseconds
                                    tripDate=WelriTor.formatTime(Long.parseLong(tripStartTimestamp+"000"),"EEE, dd MMM yyyy");

                                } catch (Exception e) {
                                    Log.e(tag,"error:"+e.toString());

                                }

                                collapsingToolbar.setTitle(tripDate);



                                JSONArray gpsArray=null;


                                // Used as a flag, not a count: set to 1 only when gpsArray exists
                                // but is empty, which later shows the 'Location not available'
                                // snackbar.
                                int gpsarrayPoints=0;

                                if(trip.has("gps"))
                                {
                                    JSONObject gpsData=trip.getJSONObject("gps");

                                    // GPS average speed and distance serve only as fallbacks for
                                    // the OBD stats below; they are never added when the trip has
                                    // no obd block.
                                    averageSpeed=gpsData.has("gpsAvgSpeedKmph")?gpsData.getString("gpsAvgSpeedKmph"):null;
                                    distance=gpsData.has("gpsTripDistanceKms")?gpsData.getString("gpsTripDistanceKms"):null;

                                    if(gpsData.has("startPoint"))
                                    {
                                        JSONObject startPoint=gpsData.getJSONObject("startPoint");
                                        startPointLatitude=startPoint.getString("lat");
                                        startPointLongitude=startPoint.getString("lng");
                                    }


                                    if(gpsData.has("endPoint"))
                                    {
                                        JSONObject endPoint=gpsData.getJSONObject("endPoint");
                                        endPointLatitude=endPoint.getString("lat");
                                        endPointLongitude=endPoint.getString("lng");
                                    }



                                    if(gpsData.has("gpsArray"))
                                    {
                                        gpsArray=gpsData.getJSONArray("gpsArray");

                                        if(gpsArray.length()>0){

                                            // Lat and lng arrive as strings and are parsed per
                                            // point. One unparsable point or missing key sends the
                                            // loop into the catch below, leaving the previous
                                            // latitudes, longitudes and map drawing untouched.
                                            double[] latitudeArray=new double[gpsArray.length()];
                                            double[] longitudeArray=new double[gpsArray.length()];
                                            try{

                                                for(int i=0;i<gpsArray.length();i++)
                                                {

                                                    JSONObject currentCoordinates=gpsArray.getJSONObject(i);
                                                    latitudeArray[i]=Double.parseDouble(currentCoordinates.getString("lat"));
                                                    longitudeArray[i]=Double.parseDouble(currentCoordinates.getString("lng"));

                                                }



                                                // The fields are copied only after every point has
                                                // parsed, so drawRoute always sees two arrays of
                                                // equal, nonzero length.
                                                latitudes =  new double[latitudeArray.length];
                                                System.arraycopy(latitudeArray, 0, latitudes, 0, latitudeArray.length);
                                                longitudes = new double[longitudeArray.length];
                                                System.arraycopy(longitudeArray, 0, longitudes, 0, longitudeArray.length);
                                                WelriTor.logDebug(tag,"points araay is: "+Arrays.toString(longitudes)+","+Arrays.toString(latitudes));


                                                // Exceptions from drawRoute, such as a non-numeric
                                                // timestamp, land in the same catch and are only
                                                // logged.
                                                drawRoute(tripStartTimestamp,tripEndTimestamp);


                                                WelriTor.logDebug(tag,"latitude array:"+ Arrays.toString(latitudeArray));
                                                WelriTor.logDebug(tag,"longitude array:"+Arrays.toString(longitudeArray));


                                            }

                                            catch(Exception e)
                                            {
                                                Log.e(tag,"error:"+e.toString());

                                            }

                                        }

                                        else
                                        {
                                            // With an empty point list the camera goes to a wide
                                            // zoom-2 view around a fixed coordinate, and the flag
                                            // records the case for the snackbar.
                                            CameraPosition.Builder positionBuilder=new CameraPosition.Builder().target(new LatLng(21.146633,79.088860));
                                            positionBuilder.zoom(2);
                                            final CameraPosition position=positionBuilder.build();
                                            map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                                            gpsarrayPoints=1;

                                        }

                                    }


                                }


                                // Stats are added in this order, which is the order the grid shows
                                // them: top speed, distance, average speed, fuel, mileage, hard
                                // accelerations and hard braking, then trip duration. A value of
                                // "NA" is skipped, as is any absent key.
                                if(trip.has("obd"))
                                {

                                    JSONObject car=trip.getJSONObject("obd");

                                    if(car.has("topSpeedKmph"))
                                    {
                                        topSpeed=car.getString("topSpeedKmph");
                                        if(!topSpeed.equals("NA")) {
                                            stats.add(new StringTriplet(topSpeed, " kmph", "Top Speed "));
                                        }
                                    }
                                    // Distance prefers the OBD figure; the GPS figure is used only
                                    // when the OBD key exists but holds "NA". If the OBD key is
                                    // missing, no distance row is added.
                                    if(car.has("obdTripDistanceKms"))
                                    {
                                        textDistance=car.getString("obdTripDistanceKms");
                                        if(!textDistance.equals("NA")) {
                                            stats.add(new StringTriplet(textDistance, " km", "Distance "));

                                        }
                                        else if(distance!=null && !distance.equals("NA")){

                                            stats.add(new StringTriplet(distance, " km", "Distance"));
                                        }
                                    }
                                    // Unlike distance, average speed falls back to the GPS figure
                                    // both when the OBD value is "NA" and when its key is absent.
                                    if(car.has("obdAvgSpeedKmph"))
                                    {
                                        String obdAverageSpeed=car.getString("obdAvgSpeedKmph");
                                        if(!obdAverageSpeed.equals("NA")) {
                                            stats.add(new StringTriplet(obdAverageSpeed," kmph","Average Speed "));
                                        }
                                        else if(averageSpeed!=null && !averageSpeed.equals("NA")){

                                            stats.add(new StringTriplet(averageSpeed, " kmph", "Average Speed "));
                                        }
                                    }

                                    else if(averageSpeed!=null && !averageSpeed.equals("NA")){

                                        stats.add(new StringTriplet(averageSpeed, " kmph", "Average Speed "));
                                    }

                                    if(car.has("fuelConsumed"))
                                    {
                                        fuelConsumed=car.getString("fuelConsumed");
                                        if(!fuelConsumed.equals("NA")) {
                                            stats.add(new StringTriplet(fuelConsumed, " litres", "Fuel Consumed"));
                                        }
                                    }
                                    if(car.has("mileage"))
                                    {
                                        mileage=car.getString("mileage");
                                        if(!mileage.equals("NA")) {
                                            stats.add(new StringTriplet(mileage, "km/ltr", "Mileage "));
                                        }
                                    }
                                    if(car.has("hardAccelerationCount"))
                                    {

                                        hardAccelerationCount=car.getString("hardAccelerationCount");
                                        if(!hardAccelerationCount.equals("NA")) {
                                            stats.add(new StringTriplet(hardAccelerationCount, " times", "Hard Acceleration"));
                                        }
                                    }
                                    if(car.has("hardBreakingCount"))
                                    {
                                        hardBreakingCount=car.getString("hardBreakingCount");
                                        if(!hardBreakingCount.equals("NA")) {
                                            stats.add(new StringTriplet(hardBreakingCount, " times", "Hard Breaking "));
                                        }
                                    }


                                    if(car.has("speedAnalysis"))
                                    {

                                        JSONObject speedAnalysisJSON=car.getJSONObject("speedAnalysis");

                                        // The list returns the usable percentages from fastest
                                        // band to slowest, with missing or "NA" bands dropped.
                                        // Only a full list of five lets each value be matched to
                                        // its band by position.
                                        List speedAnalysis=parseSpeedAnalysis(speedAnalysisJSON);

                                        if(speedAnalysis.size()==5) {


                                            try {

                                                ArrayList<String> labels = new ArrayList<String>();
                                                labels.add("0");
                                                labels.add("1-30");
                                                labels.add("31-60");
                                                labels.add("61-100");
                                                labels.add(">100");


                                                ArrayList<BarEntry> entries = new ArrayList<>();


                                                // The list runs fastest-first while the bars run
                                                // slowest-first, so the indices are reversed. With
                                                // speed100PlusPercent 5, speed100Percent 20,
                                                // speed60Percent 40, speed30Percent 25 and
                                                // speed0Percent 10, the list is [5, 20, 40, 25, 10].
                                                // Bar '0' then gets 10, '1-30' gets 25, '31-60' gets
                                                // 40, '61-100' gets 20 and '>100' gets 5.
                                                BarEntry e1 = new BarEntry(Float.parseFloat((speedAnalysis.get(4).toString())), 0);
                                                BarEntry e2 = new BarEntry(Float.parseFloat((speedAnalysis.get(3).toString())), 1);
                                                BarEntry e3 = new BarEntry(Float.parseFloat(speedAnalysis.get(2).toString()), 2);
                                                BarEntry e4 = new BarEntry(Float.parseFloat(speedAnalysis.get(1).toString()), 3);
                                                BarEntry e5 = new BarEntry(Float.parseFloat(speedAnalysis.get(0).toString()), 4);
                                                entries.add(e1);
                                                entries.add(e2);
                                                entries.add(e3);
                                                entries.add(e4);
                                                entries.add(e5);
                                                BarDataSet dataset = new BarDataSet(entries, "Speed Bars");
                                                BarData data = new BarData(labels, dataset);
                                                speedChart.setDescription("Speed analysis chart");
                                                speedChart.setData(data);
                                                speedChart.invalidate();
                                            }

                                            catch (Exception e) {
                                                // A value that does not parse as a float lands here,
                                                // leaving the chart without data while its card
                                                // stays visible.
                                                e.printStackTrace();
                                            }

                                        }

                                        else
                                        {

                                            // Fewer than five usable bands hides the whole card
                                            // instead of drawing a partial chart.
                                            CardView speedAnalysisCard=(CardView) findViewById(R.id.speedanalysis_card);
                                            speedAnalysisCard.setVisibility(View.GONE);
                                            WelriTor.logDebug(tag, "got speed analysis data  but size!=5");
                                        }

                                    }

                                    else
                                    {
                                        // The card is also hidden when speed analysis is absent;
                                        // if the trip has no obd block at all, the card keeps its
                                        // layout visibility.
                                        CardView speedAnalysisCard=(CardView) findViewById(R.id.speedanalysis_card);
                                        speedAnalysisCard.setVisibility(View.GONE);
                                        WelriTor.logDebug(tag, "no speed analysis data availabe");
                                    }


                                }


                                // The humanized duration is split on single spaces and read by
                                // position. '2 days 3 hrs 15 mins' gives tokens [2, days, 3, hrs,
                                // 15, mins], so day 2, hour 3 and mins 15. '3 hrs 15 mins' gives
                                // hour 3 and mins 15. Any other shape takes its first token as
                                // minutes. Parts not found stay "NA".
                                if(trip.has("durationHumanized") && !trip.isNull("durationHumanized"))
                                {


                                    String duration=trip.getString("durationHumanized");

                                    if(!duration.equals("NA")) {


                                        String day="NA",hour="NA",mins="NA";

                                        String[] tempTime=duration.split(" ");

                                        if(tempTime[1].equalsIgnoreCase("days"))
                                        {
                                            day=tempTime[0];
                                            hour=tempTime[2];
                                            mins=tempTime[4];
                                        }

                                        else if(tempTime[1].equalsIgnoreCase("hrs"))
                                        {
                                            hour=tempTime[0];
                                            mins=tempTime[2];
                                        }

                                        else
                                        {
                                            mins=tempTime[0];
                                        }



                                        // Added as a DetailItem holding three value-unit pairs
                                        // under one label; the adapter receives it in the same
                                        // list as the StringTriplet rows.
                                        stats.add(new DetailItem(day, "days", hour, "hrs", mins, "mins", "Trip Duration"));
                                    }

                                }


                                boolean isTripShared=false;


                                // isShared treats any sharedWith value other than "none" as
                                // shared.
                                if(trip.has("sharedWith") && isShared(trip.getString("sharedWith")))
                                {
                                    isTripShared=true;
                                }


                                if(trip.has("rating"))
                                {
                                    rating=trip.getString("rating");

                                }


                                // The rating block appears only for shared trips with a rating
                                // other than "NA". The description key must exist here: a missing
                                // key makes getString throw JSONException, which the outer catch
                                // logs before the adapter is set, so no stat rows appear.
                                if(isTripShared && rating!=null && !rating.equals("NA")){

                                    ride_description=trip.getString("description");

                                    float ratingFloat=Float.parseFloat(rating);

                                    LinearLayout trip_description_layout=(LinearLayout)findViewById(R.id.layout_trip_description);
                                    trip_description_layout.setVisibility(View.VISIBLE);

                                    RatingBar ratingBarDisplay= (RatingBar) findViewById(R.id.ratingbar_trip);

                                    LayerDrawable stars = (LayerDrawable)ratingBarDisplay.getProgressDrawable();

                                    stars.getDrawable(2).setColorFilter(Color.parseColor("#FFD700"), PorterDuff.Mode.SRC_ATOP);
                                    stars.getDrawable(0).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                                    ratingBarDisplay.setRating(ratingFloat);

                                    final TextView tripDescription=(TextView)findViewById(R.id.trip_description);
                                    tripDescription.setText(ride_description);

                                }


                                // Set only after all parsing succeeds; a JSONException earlier
                                // leaves the grid with whatever adapter it already had.
                                detailsAdapter=new TripDetailsAdapter(getApplicationContext(),stats);
                                detailsRecycler.setAdapter(detailsAdapter);

                                if(gpsarrayPoints==1)
                                {


                                    // The indefinite snackbar stays until its action is tapped.
                                    // The empty listener is what makes the 'done' button appear,
                                    // and tapping the action dismisses the snackbar.
                                    Snackbar.make((RelativeLayout) findViewById(R.id.snackbarlayout),"Location not available", Snackbar.LENGTH_INDEFINITE).setAction("done", new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View v) {

                                        }
                                    }).show();

                                }


                            }


                        } catch (JSONException e) {
                            // JSON errors are only logged; the dialog was already dismissed at the
                            // top of this listener.
                            Log.e(tag,"error:"+e.toString());


                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {

                // The error path also dismisses the dialog and hides the speed chart card, since
                // no chart data will arrive.
                if(progressDialog!=null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                CardView speedAnalysisCard=(CardView) findViewById(R.id.speedanalysis_card);
                speedAnalysisCard.setVisibility(View.GONE);
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null)
                {


                    // Stored in the shared field. A 401 means the server refused the stored
                    // credentials, and a local 'logout' broadcast is sent for whichever receiver
                    // is registered for it.
                    statusCode=error.networkResponse.statusCode;
                    if(statusCode==401)
                    {


                        Intent logoutIntent=new Intent("logout");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(logoutIntent);

                    }
                    WelriTor.logVolleyError(networkResponse,tag);


                }
                else
                {

                    // With no HTTP reply at all, for example a timeout or no connection, the error
                    // goes to the shared handler instead.
                    WelriTor.logDebug(tag,"error message:"+error.toString());
                    WelriTor.handleVolleyError(error,getApplicationContext());

                }



                // Shown for every error, including a 401.
                Snackbar.make((RelativeLayout) findViewById(R.id.snackbarlayout),"Network error Try again", Snackbar.LENGTH_LONG).show();

            }
        })


        {


            // Runs before either listener, which is how onResponse can read statusCode. Volley
            // reports a not-modified reply as status 304 with the cached body, which is why 304 is
            // accepted as well.
            @Override
            protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                statusCode=response.statusCode;
                return super.parseNetworkResponse(response);
            }

            // Credentials travel as custom headers on each request, not in the URL.
            @Override
            public final Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params=new HashMap<String,String>();
                params.put("Content-type","application/json");
                params.put("auth_token",authToken);
                params.put("email_id",email);
                return params;
            }
        };


        // The tag given here is the one onDestroy passes to cancelAll, so a fetch still pending
        // when the screen is destroyed is cancelled and its listeners are not called.
        WelriTor.getInstance().addToRequestQueue(jsArrayReq, "");

    }


    /**
     * Requires latitudes and longitudes to hold the same nonzero number of points, and both
     * timestamps to be numeric second counts. A bad start timestamp throws after the map has
     * already been cleared, leaving it empty.
     */
    public final void drawRoute(String tripStartTimestamp,String tripEndTimestamp)
    {

        LatLngBounds.Builder builder = new LatLngBounds.Builder();


        // The first and last points of the arrays become the green start and red end markers.
        LatLng startPoint = new LatLng(latitudes[0], longitudes[0]);

        LatLng endPoint = new LatLng(latitudes[latitudes.length - 1], longitudes[latitudes.length - 1]);

        PatternItem dot;
        Gap gap;

        dot = new Dot();
        gap = new Gap(20);
        // Each dot is followed by a 20-pixel gap, repeated along the route.
        List<PatternItem> PATTERN_POLYLINE_DOTTED = Arrays.asList(dot, gap);



        // Removed and nulled explicitly so the visibility check below only sees the marker from
        // this draw.
        if(currentMarker!=null)
        {
            currentMarker.remove();
            currentMarker=null;
            WelriTor.logDebug(tag,"current marker not null");
        }
        // The titled start marker, the end marker and the route line of the previous draw go too.
        map.clear();


        String beginTime=WelriTor.formatTime(Long.parseLong(tripStartTimestamp+"000"),"HH:mm  dd-MMM-yyyy");

        // Two green markers are placed at the start. This untitled one is kept in currentMarker
        // for the camera check, and the next one carries the formatted start time as its title.
        currentMarker = map.addMarker(new MarkerOptions()
                .position(startPoint).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)).anchor(0.5f, 1));

        map.addMarker(new MarkerOptions().position(startPoint).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)).anchor(0.5f, 1)).setTitle(beginTime);



        // Re-registered on each draw, replacing the previous listener; it keeps zoomLevel at the
        // camera's latest zoom.
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public final void onCameraIdle() {

                WelriTor.logDebug(tag,"camera position changed");
                zoomLevel=map.getCameraPosition().zoom;
            }
        });


        // If the start point is off screen, the camera first centers on it at zoomLevel. The
        // bounds move at the end then frames the whole route with 100 pixels of padding.
        if(!map.getProjection().getVisibleRegion().latLngBounds.contains(currentMarker.getPosition()))
        {

            WelriTor.logDebug(tag,"trying to move camera");
            CameraPosition.Builder positionBuilder=new CameraPosition.Builder().target(startPoint);
            positionBuilder.zoom(zoomLevel);
            final CameraPosition position=positionBuilder.build();
            map.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        }


        ArrayList<LatLng> points = new ArrayList<>();


        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.color(Color.BLUE);
        polylineOptions.width(10);



        // Each point goes both into the polyline and into the bounds, so the final camera fits the
        // full route, not just its endpoints.
        for (int i = 0; i < latitudes.length; i++) {


            LatLng position = new LatLng(latitudes[i], longitudes[i]);

            points.add(position);
            builder.include(position);

        }

        polylineOptions.addAll(points);

        // Get back the mutable Polyline
        Polyline polyline = map.addPolyline(polylineOptions);
        polyline.setPattern(PATTERN_POLYLINE_DOTTED);


        // Uses the same pattern as the start time: hours and minutes, then day, month and year.
        String endTime= WelriTor.formatTime(Long.parseLong((tripEndTimestamp + "000")),"HH:mm  dd-MMM-yyyy");


        map.addMarker(new MarkerOptions()
                .position(endPoint).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)).anchor(0.5f, 1)).setTitle(endTime);


        map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));

    }


    /**
     * Collects the band percentages as strings in a fixed order, fastest to slowest, skipping any
     * absent or "NA" band; the caller relies on both this order and the list size. An exception
     * stops collection and returns the bands gathered so far, leaving the list shorter than five.
     */
    final List parseSpeedAnalysis(JSONObject speedAnalysis)
    {

        String speed100PlusPercent,speed100Percent,speed60Percent,speed30Percent,speed0Percent;

        List dataPercent=new ArrayList();

        try
        {
            if(speedAnalysis.has("speed100PlusPercent"))
            {
                speed100PlusPercent=speedAnalysis.getString("speed100PlusPercent");
                if(!speed100PlusPercent.equals("NA"))
                {
                    dataPercent.add(speed100PlusPercent);
                }
            }
            if(speedAnalysis.has("speed100Percent"))
            {
                speed100Percent=speedAnalysis.getString("speed100Percent");
                if(!speed100Percent.equals("NA")) {
                    dataPercent.add(speed100Percent);
                }

            }
            if(speedAnalysis.has("speed60Percent"))
            {
                speed60Percent=speedAnalysis.getString("speed60Percent");
                if(!speed60Percent.equals("NA")) {
                    dataPercent.add(speed60Percent);
                }

            }
            if(speedAnalysis.has("speed30Percent"))
            {
                speed30Percent=speedAnalysis.getString("speed30Percent");

                if(!speed30Percent.equals("NA")) {
                    dataPercent.add(speed30Percent);
                }

            }
            if(speedAnalysis.has("speed0Percent"))
            {
                speed0Percent=speedAnalysis.getString("speed0Percent");

                if(!speed0Percent.equals("NA")) {
                    dataPercent.add(speed0Percent);
                }

            }
        }



        catch(Exception e)
        {

            Log.e(tag,"error:"+e.toString());

        }

        return dataPercent;
    }

    /**
     * Only the exact string "none" counts as not shared; any other value counts as shared.
     */
    static boolean isShared(String shared)
    {

        if(!shared.equals("none")){

            return true;
        }

        return false;
    }

    /**
     * The activity can be destroyed while the fetch is still pending, so a dialog still showing is
     * dismissed here and pending requests are cancelled by the tag used when queuing.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if(progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        WelriTor welriTor=WelriTor.getInstance();
        if(welriTor.requestQueue!=null) {
            welriTor.requestQueue.cancelAll("");
        }
    }

    /**
     * On first start map is still null, so the initial fetch is left to onMapReady. Later resumes
     * refetch, redrawing the map and rebuilding the grid without showing the dialog again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(map==null){
            return;
        }
        fetchTrip(tripId);

    }


}
