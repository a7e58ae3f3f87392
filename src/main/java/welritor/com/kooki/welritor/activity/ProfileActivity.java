/*
 * Reads the profile, car names and credentials from the local database, lets the mobile number be
 * edited and sent to the server with PUT, and pages shared trips in from the server with GET.
 * onCreate fills the views, wires the edit button, both scroll listeners and the adapter, then
 * requests the first page. loadTrips and its Volley listeners share the trips list, toTimestamp,
 * responseCode and the canLoadMore guard: queuing a request closes the guard, and its response or
 * error opens it again. Choosing a car in the options menu resets that state, cancels the pending
 * request and starts again from the first page.
 */
package welritor.com.kooki.welritor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.adapter.TripFeedAdapter;
import welritor.com.kooki.welritor.helper.WelriTor;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;
import welritor.com.kooki.welritor.helper.TripItem;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the signed-in user's details, an editable mobile number, the stored car names and a paged
 * list of shared trips for the device looked up from WelriTor.sessionKey.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * Shown when the first page comes back empty; the response listener also toggles it while
     * adding trips.
     */
    TextView noTripText;
    /**
     * The same list object is handed to TripFeedAdapter, so adding to or removing from it and then
     * calling notifyDataSetChanged is what updates the screen.
     */
    ArrayList<TripItem> trips;

    RecyclerView tripsRecyclerView;
    TripFeedAdapter tripAdapter;

    NestedScrollView scrollView;


    /**
     * Its icon is a pencil while the number is not being edited, and a tick while the field is
     * enabled and holds exactly 10 characters.
     */
    ImageView editPhoneButton;
    EditText mobileNumberEdit;
    /**
     * Number shown when editing started; it is compared on save and restored on an invalid entry
     * or a failed update.
     */
    String savedMobileNumber;

    /**
     * Guard against overlapping trip requests: loadTrips clears it after queuing and both response
     * listeners set it again, so scroll events during a pending request send nothing.
     */
    boolean canLoadMore = true;
    /**
     * The latest trip request, kept so that choosing another car can cancel it while it is pending.
     */
    JsonObjectRequest tripRequest;

    String logTag="ProfileActivity";
    /**
     * Sent as the "from" path segment of every trip URL; nothing here changes it.
     */
    String fromDate="NA";
    /**
     * Written by parseNetworkResponse before the success listener runs, and by the error listener;
     * the success branch only reads the body when it holds 200 or 304.
     */
    int responseCode=200;
    /**
     * Size of the last non-empty page.
     */
    int tripCount=0;
    /**
     * Upper bound of the next page, in seconds: the current time at start or on a car change, then
     * the tripStartTimestamp of the last trip in each non-empty page.
     */
    String toTimestamp;
    /**
     * Kept in a field so that the update listeners and onDestroy can dismiss it.
     */
    ProgressDialog progressDialog;

    CollapsingToolbarLayout collapsingToolbar;
    Toolbar toolbar;

    /**
     * Requests one page of shared trips for the device whose nickname is WelriTor.sessionKey and
     * appends it to trips. Nothing is sent while offline (a snackbar shows instead) or while
     * canLoadMore is false. It is called from onCreate, from both scroll listeners and after a car
     * change.
     */
    void loadTrips(){

        if(isNetworkAvailable()){
            if(canLoadMore){
                String email;
                String token;

                GravityDatabaseHelper helper = new GravityDatabaseHelper(getApplicationContext());

                // Index 0 is the email and index 1 the token; both go into the request headers.
                List<String>list = helper.getUserEmailAndToken();
                email = list.get(0);
                token = list.get(1);
                String deviceId = helper.getDeviceIdByNickname(WelriTor.sessionKey);

                if(deviceId!=null){

                    // Example: the first page asks .../get/shared/from/NA/to/ followed by the
                    // current time in seconds; after a page whose last trip started at 1500, the
                    // next asks .../to/1500.
                    String requestUrl = WelriTor.apiBaseUrl+"/api/trips/device/"+deviceId+"/get/shared/from/"+fromDate+"/to/"+toTimestamp;

                    WelriTor.logDebug(logTag,"requesting  url:"+requestUrl);
                    JSONObject jsonRequest = new JSONObject();

                    // method 0 = GET
                    JsonObjectRequest getTripRequest = new JsonObjectRequest(Request.Method.GET,
                            requestUrl,
                            jsonRequest,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public final void onResponse(JSONObject jsonObject) {

                                    try {
                                        // Reopened before parsing, so a parse error in the catch
                                        // below still leaves the next scroll able to load.
                                        canLoadMore = true;
                                        if(responseCode==200||responseCode==304){

                                            WelriTor.logDebug(logTag,"response from server:"+jsonObject.toString());

                                            JSONArray tripArray = jsonObject.getJSONArray("trips");

                                            // A non-empty page moves the bound; an empty page
                                            // leaves toTimestamp as it is and only updates the
                                            // message or snackbar.
                                            if(tripArray.length()>0){

                                                tripCount = tripArray.length();
                                                // The last element sets the next bound, so this
                                                // takes the server's trip order as newest first.
                                                JSONObject jsonObject1 = tripArray.getJSONObject(tripArray.length()-1);

                                                toTimestamp = jsonObject1.getString("tripStartTimestamp");

                                                for(int i=0;i<tripArray.length();++i){


                                                    JSONObject tripObj = tripArray.getJSONObject(i);

                                                    String tripId = tripObj.getString("_id");
                                                    String sharedWith = tripObj.getString("sharedWith");

                                                    JSONObject gpsObj = tripObj.getJSONObject("gps");


                                                    JSONObject sPointObj = gpsObj.getJSONObject("startPoint");
                                                    String shortPlaceA = sPointObj.getString("shortPlace");
                                                    String latA = sPointObj.getString("lat");
                                                    String longA = sPointObj.getString("lng");

                                                    JSONObject ePointObj = gpsObj.getJSONObject("endPoint");
                                                    String shortPlaceB = ePointObj.getString("shortPlace");
                                                    String latB = ePointObj.getString("lat");
                                                    String longB = ePointObj.getString("lng");

                                                    JSONObject obd = tripObj.getJSONObject("obd");

                                                    String distanceKms="NA";
                                                    // Prefers the OBD distance; when it is "NA" in any
                                                    // letter case, the GPS distance is used.
                                                    if(obd.getString("obdTripDistanceKms").equalsIgnoreCase("NA")){
                                                        distanceKms = gpsObj.getString("gpsTripDistanceKms");
                                                    }
                                                    else{
                                                        distanceKms = obd.getString("obdTripDistanceKms");
                                                    }


                                                    String timeTaken = tripObj.getString("durationHumanized");

                                                    // Car name and person name are fixed placeholder
                                                    // text here, not read from the response.
                                                    TripItem recentItem = new TripItem(
                                                            tripId,
                                                            latA,
                                                            longA,
                                                            latB,
                                                            longB,
                                                            timeTaken,
                                                            distanceKms,
                                                            "car name",
                                                            "person name",
                                                            shortPlaceA,
                                                            shortPlaceB,
                                                            sharedWith
                                                    );
                                                    trips.add(recentItem);

                                                    if(sharedWith.equals("public")){




                                                    }

                                                    // Checked after the add above, so the list holds at
                                                    // least one trip here and the no-trip text is
                                                    // hidden.
                                                    if(trips.size()==0){
                                                        ((TextView)findViewById(R.id.no_trip_found_text)).setVisibility(View.VISIBLE);
                                                    }
                                                    else{
                                                        ((TextView)findViewById(R.id.no_trip_found_text)).setVisibility(View.GONE);
                                                    }
                                                }

                                                Log.d(logTag,"size of list:"+trips.size());

                                                // Called once after the whole page is added, not
                                                // once per trip.
                                                tripAdapter.notifyDataSetChanged();

                                            }
                                            else{

                                                // An empty page after earlier pages means there are
                                                // no older trips; an empty first page shows the
                                                // no-trip text.
                                                if(trips.size()!=0){
                                                    Snackbar snackbar = Snackbar.make((RelativeLayout)findViewById(R.id.snack_bar_layout),"That's all for now!",Snackbar.LENGTH_SHORT);
                                                    snackbar.show();
                                                }
                                                else{
                                                    noTripText.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                    }
                                    catch (Exception e){
                                        // Any missing key or wrong type stops the page at that
                                        // trip; trips added before it stay in the list, but the
                                        // adapter is not notified.
                                        WelriTor.logDebug(logTag,"error in json response:"+e.toString());
                                    }

                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public final void onErrorResponse(VolleyError volleyError) {

                                    // Reopened so that scrolling can retry after a failure.
                                    canLoadMore = true;
                                    if(volleyError.networkResponse!=null){

                                        responseCode = volleyError.networkResponse.statusCode;

                                        // A 401 sends a local "logout" broadcast for whatever
                                        // receiver listens for it.
                                        if(responseCode==401){
                                            Intent intent = new Intent("logout");
                                            android.support.v4.content.LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                        }
                                        WelriTor.logVolleyError(volleyError.networkResponse,logTag);
                                    }
                                    else {
                                        // When no status is available, the error goes to
                                        // WelriTor.handleVolleyError instead.
                                        WelriTor.handleVolleyError(volleyError,getApplicationContext());
                                        WelriTor.logDebug(logTag,"server is down please try later");
                                    }


                                }
                            }){
                        @Override
                        protected final Response<JSONObject> parseNetworkResponse(NetworkResponse networkResponse) {

                            // Keeps the real status code for the success listener, since the
                            // listener itself receives only the parsed JSON.
                            responseCode = networkResponse.statusCode;
                            return super.parseNetworkResponse(networkResponse);
                        }

                        @Override
                        public final Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                            // Both the token and email are sent as headers on each request rather
                            // than in the URL.
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Content-type", "application/json");
                            headers.put("auth_token", token);
                            headers.put("email_id", email);
                            return headers;
                        }
                    };

                    // Kept so that onOptionsItemSelected can cancel it.
                    tripRequest = getTripRequest;
                    WelriTor.getInstance().addToRequestQueue(getTripRequest);

                }
                else{

                    WelriTor.logDebug(logTag,"device id is null");
                    // Nothing was queued, so the guard stays open for another car.
                    return;
                }

                // Runs right after queuing; the listeners run later on the main thread, so this
                // closes the guard before any reply can reopen it.
                canLoadMore = false;

            }
        }
        else{

            Snackbar snackbar = Snackbar.make((RelativeLayout)findViewById(R.id.snack_bar_layout),"No Internet Connection",Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }


    /**
     * True only when there is active network info and it reports connected; a null network or an
     * exception gives false.
     */
    public final Boolean isNetworkAvailable(){
        ConnectivityManager connectivityManager = (ConnectivityManager) (getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = false;
        try{
            if(activeNetworkInfo!=null&&activeNetworkInfo.isConnected()){
                isConnected = true;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return isConnected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);


        noTripText = (TextView)findViewById(R.id.no_trip_found_text);


        // Keeps the keyboard hidden on entry, since the mobile number field would otherwise be
        // able to take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The first page ends at the current time in whole seconds.
        long time = System.currentTimeMillis()/(long)1000;
        toTimestamp=time+"";

        trips = new ArrayList<>();

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setTitleTextColor(Color.WHITE);

        scrollView = (NestedScrollView)findViewById(R.id.nestedscrollview);


        // The listener below reads this local, the click handler reads the field; both point to
        // the same view.
        ImageView editPhoneButton = (ImageView)findViewById(R.id.editphonenumber);
        this.editPhoneButton = (ImageView)findViewById(R.id.editphonenumber);

        mobileNumberEdit = (EditText)findViewById(R.id.change_mobile_number);

        Log.d(logTag,"enter mobile no is enabled:"+mobileNumberEdit.isEnabled());


        mobileNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final  void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public final  void onTextChanged(CharSequence s, int start, int before, int count) {

                // At exactly 10 characters the icon becomes a tick, but only while editing is
                // enabled; any other length turns it back into a pencil.
                if(s.length()==10){

                    Log.d(logTag,"called onTextChanged");

                    if(mobileNumberEdit.isEnabled()){
                        editPhoneButton.setImageResource(R.drawable.ic_done_black_24dp);
                    }

                }
                else
                    editPhoneButton.setImageResource(R.drawable.ic_create_black_24dp);
            }

            @Override
            public final  void afterTextChanged(Editable s) {

            }
        });

        this.editPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                // First click enables the field and remembers the current number; second click
                // disables it and saves.
                if(!mobileNumberEdit.isEnabled()){
                    mobileNumberEdit.setEnabled(true);

                    if(mobileNumberEdit.getText().toString().length()==10){
                        editPhoneButton.setImageResource(R.drawable.ic_done_black_24dp);
                    }
                    savedMobileNumber=mobileNumberEdit.getText().toString();
                }
                else{
                    editPhoneButton.setImageResource(R.drawable.ic_create_black_24dp);
                    mobileNumberEdit.setEnabled(false);

                    // An unchanged number sends nothing. A changed one must be 10 characters long
                    // to be sent; otherwise the old number is restored.
                    if(!mobileNumberEdit.getText().toString().equals(savedMobileNumber)){
                        if(mobileNumberEdit.getText().toString().length()==10){

                            final String mobileNumber = mobileNumberEdit.getText().toString();

                            updateUserMobileNumber(mobileNumber);
                        }
                        else {
                            Toast.makeText(getApplicationContext(),"invalid number",Toast.LENGTH_SHORT).show();

                            mobileNumberEdit.setText(savedMobileNumber);

                        }
                    }

                }
            }
        });


        ImageView profilePhoto = (ImageView)findViewById(R.id.profile_photo);
        GravityDatabaseHelper helper = new GravityDatabaseHelper(getApplicationContext());
        // Used below by position: 0 username, 1 email, 2 photo URL, 3 mobile number, with the text
        // "null" meaning none is stored.
        List<String> list = helper.getUserProfile();

        TextView showAllCarTextView = (TextView)findViewById(R.id.show_cars_name);

        CardView carLayout = (CardView)findViewById(R.id.layoutcarnames);

        // Tapping the car card opens MainActivity.
        carLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                Intent mainActivity = new Intent(ProfileActivity.this,MainActivity.class);
                startActivity(mainActivity);

            }
        });

        List<String>carsList = helper.getAllCarNicknames();

        StringBuffer stringCars = new StringBuffer();

        if(carsList.size()>0){

            // Nicknames are appended one after another with no separator between them.
            for(String car:carsList){
                stringCars.append(car);
            }
            showAllCarTextView.setText(stringCars);
        }
        else{
            showAllCarTextView.setText("No cars available");
        }
        TextView emailTextView = (TextView)findViewById(R.id.emailid);
        Log.d(logTag,"array of data "+Arrays.toString(list.toArray()));

        if(list.size()>0){

            toolbar.setTitle(list.get(0));
            Log.d(logTag,"username:"+list.get(0));
            emailTextView.setText(list.get(1));

            if(list.get(3).equals("null")){
                mobileNumberEdit.setHint("Add Mobile no");
            }
            else{
                mobileNumberEdit.setText(list.get(3));
            }

            // Picasso loads the photo URL into the image view asynchronously.
            Picasso.with(getApplicationContext()).load(list.get(2)).into(profilePhoto,null);
        }

        // Read outside the size check above, so it needs the profile list to be non-empty.
        String username = list.get(0);


        collapsingToolbar = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setExpandedTitleColor(Color.BLACK);
        collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingToolbar.setTitle(username);


        // setting up recycler view

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());

        tripsRecyclerView = (RecyclerView)findViewById(R.id.shared_trips_recyclerview);

        tripsRecyclerView.setLayoutManager(layoutManager);

        tripAdapter = new TripFeedAdapter(getApplicationContext(),trips);

        tripsRecyclerView.setAdapter(tripAdapter);

        // The RecyclerView sits inside the NestedScrollView, so the outer view does the scrolling
        // and its listener below is the main trigger for the next page.
        tripsRecyclerView.setNestedScrollingEnabled(false);

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public final void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // Fires only when scrolling down and the bottom is reached. Example: child
                    // height 3000 and view height 1200 trigger at scrollY 1800 or more.
                    if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v
                            .getMeasuredHeight()) &&
                            scrollY > oldScrollY) {
                        loadTrips();

                    }
                }
            }
        });
        tripsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                Log.d(logTag,"onScrollStateChanged");
            }

            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                Log.d(logTag,"scrolling recyclerview");

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                Log.d(logTag,"scrolling recyclerview");
                int visibleThreshold = 2;
                // Needs a downward move of more than 2 pixels, and fires when the last visible
                // position is two below the count. Example: 10 items fire when position 8 is the
                // last one visible.
                if (dy > 2) {
                    if ((lastVisibleItem + visibleThreshold) == totalItemCount) {
                        if(canLoadMore){
                            Log.d(logTag,"sending request from recyclerview");
                            loadTrips();
                        }
                    }

                }

            }
        });


        // The first page loads as soon as the activity is set up.
        loadTrips();

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissed here so that a dialog still open during an update does not outlive the
        // activity.
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    /**
     * Sends the new number to the server with PUT and the same credential headers as the trip
     * request. On success it writes the number to the local database and shows it; on error it
     * puts savedMobileNumber back. A modal dialog stays up until either listener runs.
     */
    void updateUserMobileNumber(final String mobileNumber){

        if(isNetworkAvailable()){
            GravityDatabaseHelper helper = new GravityDatabaseHelper(getApplicationContext());
            List<String>list = helper.getUserEmailAndToken();
            final String email = list.get(0);
            final String token = list.get(1);

            progressDialog = ProgressDialog.show(ProfileActivity.this,"Wait","updating please wait",true);
            progressDialog.show();

            JSONObject json = new JSONObject();
            try {
                // The body is {"mobileNumber": number}; on a JSON error the body is sent without
                // that key.
                json.put("mobileNumber",mobileNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = WelriTor.apiBaseUrl+"/api/users/android/social/update/mobileNumber";

            // method 2 = PUT
            JsonObjectRequest jsonObjecteRequest = new JsonObjectRequest(Request.Method.PUT,
                    url,
                    json, new Response.Listener<JSONObject>() {
                @Override
                public final void onResponse(JSONObject response) {

                    Log.d(logTag,"response from server:"+response.toString());

                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }

                    Toast.makeText(getApplicationContext(),"updated phone number",Toast.LENGTH_SHORT).show();

                    GravityDatabaseHelper dbHelper = new GravityDatabaseHelper(getApplicationContext());
                    // The local copy changes only after the server accepts the update.
                    dbHelper.updateMobileNumber(mobileNumber);


                    SQLiteDatabase database = dbHelper.getReadableDatabase();

                    Cursor c = database.rawQuery("SELECT * FROM user_details",null);

                    if(c.moveToFirst()){
                        // Logs the seventh column of the first user_details row, read back after
                        // the local update.
                        Log.d("DataBase_WelriTor","mob number:"+c.getString(6));
                    }
                    c.close();
                    database.close();

                    mobileNumberEdit.setText(mobileNumber);
                }
            }, new Response.ErrorListener() {
                @Override
                public final void onErrorResponse(VolleyError error) {

                    mobileNumberEdit.setText(savedMobileNumber);
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }

                    if(error.networkResponse!=null){
                        // The body bytes are decoded with the platform's default charset, for
                        // logging only.
                        String errorResponse = new String(error.networkResponse.data);
                        Log.e(logTag,"error response:"+errorResponse);
                    }
                }
            }){
                @Override
                public final Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                    Map<String,String>headers = new HashMap<>();
                    headers.put("Content-type", "application/json");
                    headers.put("auth_token", token);
                    headers.put("email_id", email);
                    return headers;
                }
            };
            WelriTor.getInstance().addToRequestQueue(jsonObjecteRequest);
        }
        else{

            Snackbar snackbar = Snackbar.make((RelativeLayout)findViewById(R.id.snack_bar_layout),"No Internet Connection",Snackbar.LENGTH_SHORT);
            snackbar.show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items with no title, such as the home arrow, go back; every other item is a car nickname
        // added by onPrepareOptionsMenu.
        if(item.getTitle()==null){
            onBackPressed();
        }
        else {

            // The chosen nickname becomes the session key, so loadTrips looks up that car's
            // device.
            WelriTor.sessionKey = item.getTitle().toString();

            long time = System.currentTimeMillis()/(long)1000;
            // The new car's list starts again from the current time.
            toTimestamp=time+"";

            int size = trips.size();
            // Removes index 0 size times, which empties the list.
            for(int i=0;i<size;++i){
                trips.remove(0);
            }
            tripAdapter.notifyDataSetChanged();


            Log.d(logTag,"selected item:"+item.getTitle().toString());
            // A request still pending for the previous car is cancelled, so its trips never fill
            // this car's list, and this car's first page is requested now.
            if(tripRequest!=null){
                tripRequest.cancel();
            }
            // Reopened because a cancelled request's listeners do not run, so they would never
            // reopen it.
            canLoadMore = true;
            loadTrips();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The menu is rebuilt from the database each time it is prepared, so the car list stays
        // current.
        menu.clear();

        GravityDatabaseHelper helper = new GravityDatabaseHelper(getApplicationContext());

        List<String>list = helper.getAllCarNicknames();


        // Cars are listed only when there are two or more; with one car or none the menu stays
        // empty.
        if(list.size()>1){

            for(int i=0;i<list.size();++i){

                menu.add(list.get(i));
            }
        }
        return true;
    }

}
