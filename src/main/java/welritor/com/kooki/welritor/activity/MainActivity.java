/*
 * Runs the signed-in home screen: a navigation drawer, a toolbar menu and a two-tab pager, all
 * filled from the local GravityDatabaseHelper tables. When at least one car is stored,
 * initCheckRunnable uses the shared handler to poll the server about the session car's device. It
 * hides the initialization banner once the device is both initialized and has GPS. Logout can
 * start from the drawer after a server call, from an HTTP 401, or from a local "logout" broadcast;
 * when these go through they call logout(), which stops polling, clears three tables and restarts
 * at LoginActivity. Tab and menu actions reach the fragments only through LocalBroadcastManager
 * intents such as "tabclicked" and "refresh_mytrips".
 */
package welritor.com.kooki.welritor.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.fragments.SocialFeedFragment;
import welritor.com.kooki.welritor.helper.WelriTor;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener{
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Starts hidden and is shown only while a tab other than position 0 (Home) is selected.
     */
    FloatingActionButton addCarButton;

    GoogleApiClient googleApiClient;
    DrawerLayout drawer;
    int initStatusCode;
    /**
     * Shared by the logout request and the init check. parseNetworkResponse writes it before
     * Volley hands the parsed result to the success listener, so the listener can test the HTTP
     * code through this field.
     */
    int statusCode;
    String TAG=MainActivity.class.getSimpleName();
    RelativeLayout initLayout;
    ProgressDialog progressDialog;
    String placeholderText="";
    String placeholderLabel="";
    String appName="WelriTor";
    /**
     * Created with the activity, so it is bound to the main thread's looper and posted runs of
     * initCheckRunnable execute on the UI thread.
     */
    Handler handler=new Handler();
    /**
     * Only writes a debug log from the car row count and changes no state; onCreate and onResume
     * call it.
     */
    private void logCarAvailability() {
        GravityDatabaseHelper db = new GravityDatabaseHelper(getApplicationContext());
        int rowCount = db.getCarCount();
        if (rowCount > 0) {
            WelriTor.logDebug(TAG, "cars are available");
        } else {
            WelriTor.logDebug(TAG, "no car is available");
        }
    }

    /**
     * Lets any component log the user out by sending a local "logout" broadcast; it is registered
     * in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver logoutReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
         logout();
        }
    };

    /**
     * Polling starts only when the car table has rows. With zero cars nothing is sent or
     * scheduled.
     */
    private void startInitializationCheck(){
        GravityDatabaseHelper db=new GravityDatabaseHelper(getApplicationContext());
        int rowCount=db.getCarCount();
        if(rowCount>0){
            // Calling run() directly sends the first request at once; the run itself queues the
            // later ones.
            initCheckRunnable.run();
        }
    }
    // Polls the server every 15 minutes until the device reports it is initialized with GPS
    Runnable initCheckRunnable=new Runnable() {
        @Override
        public void run() {
            GravityDatabaseHelper db= new GravityDatabaseHelper(getApplicationContext());
            // Index 0 holds the email and index 1 the token. If user_details has fewer than two
            // rows, get(1) throws IndexOutOfBoundsException on the UI thread.
            List userDetails=db.getUserEmailAndToken();
            final String auth_token=(String)userDetails.get(1);
            final String email_id=(String)userDetails.get(0);
            // The device is looked up by the current car nickname in WelriTor.sessionKey, which
            // onResume sets to the first stored car when it is null.
            String deviceId = db.getDeviceIdByNickname(WelriTor.sessionKey);
            if(deviceId==null){
               WelriTor.logDebug(TAG,"request not sent deviceid is null");
            }
            else {
                String url = WelriTor.apiBaseUrl + "/api/devices/" + deviceId + "/is/initialized";
                WelriTor.logDebug(TAG, "requesting url :" + url);
                JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, url,
                        null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        WelriTor.logDebug(TAG, "response from server:" + response.toString());

                        try {
                            // getBoolean throws JSONException when either key is missing. The
                            // catch below then leaves the banner unchanged, and polling continues.
                            boolean isInitialized=response.getBoolean("isInitialized");
                            boolean hasgps=response.getBoolean("hasGPS");
                            // Only initialized with GPS stops polling. Initialized without GPS
                            // just changes the banner text. Not initialized changes nothing, so
                            // the next 15-minute run asks again.
                            if(isInitialized&&hasgps) {
                                // The response arrives after run() has already posted its next
                                // delayed run, so removing callbacks here cancels that pending
                                // run.
                                if(handler!=null)
                                handler.removeCallbacks(initCheckRunnable);
                                 initLayout.setVisibility(RelativeLayout.GONE);
                            }else if(!hasgps&&isInitialized){
                                TextView textView=(TextView)findViewById(R.id.initization_txt);
                                textView.setText("Initializing GPS for WelriTor..");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null&&error.networkResponse!=null) {
                            // A 401 means the server rejected the stored token, so the user is
                            // logged out locally. Other codes are only logged and polling goes on.
                            statusCode=error.networkResponse.statusCode;
                         if(statusCode==401){
                             logout();
                         }
                            WelriTor.logVolleyError(error.networkResponse, TAG);
                        } else {
                           // With no network response (timeout, no connection) the error is only
                           // logged; the delayed run posted earlier still retries later.
                           WelriTor.logDebug(TAG, "server is down:" + error.toString());
                        }
                    }
                }) {
                    @Override
                    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                        initStatusCode = response.statusCode;
                        return super.parseNetworkResponse(response);
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-type", "application/json");
                        headers.put("auth_token", auth_token);
                        headers.put("email_id", email_id);
                        return headers;
                    }
                };
                WelriTor.getInstance().addToRequestQueue(jsonObjRequest);
            }
            // Runs after every request, even when deviceId is null, so polling continues every
            // 900,000 ms (1000*60*15, 15 minutes) until a response, logout or onDestroy cancels it.
            handler.postDelayed(initCheckRunnable,1000*60*15);
        }
    };
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        WelriTor.logDebug(TAG, "connection failed:" + result.getErrorMessage());

    }

    /**
     * Returns false when no network is active: getActiveNetworkInfo() gives null then, and the
     * short-circuit avoids calling isConnected() on it.
     */
    public Boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        Boolean isConnected = false;
        try {
            isConnected = (networkInfo != null && networkInfo.isConnected());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isConnected;
    }

    /**
     * Signs out of the social SDKs, cancels polling, wipes the local session tables and opens
     * LoginActivity. The drawer calls it after a 200/304 or 401 server reply, and it is also
     * called on a 401 from the init check and on the "logout" broadcast.
     */
    public void logout() {
        WelriTor.logDebug(TAG, "" +
                "called logout");
        //deleting facebook session if exists
        if (com.facebook.AccessToken.getCurrentAccessToken() != null) {
            // LoginManager.logOut() is expected to clear the current token; the second check
            // clears it directly if one is still set.
            LoginManager.getInstance().logOut();
            if (com.facebook.AccessToken.getCurrentAccessToken() != null) {
                com.facebook.AccessToken.setCurrentAccessToken(null);
            }
        }

        // Google sign-out runs only on a connected client. The client is disconnected inside the
        // callback, after the sign-out result arrives.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback() {
                @Override
                public void onResult(Result result) {
                    googleApiClient.disconnect();
                }
            });
        }
        // The queued init check reads user_details, which is emptied below.
        handler.removeCallbacks(initCheckRunnable);
        GravityDatabaseHelper db = new GravityDatabaseHelper(getApplicationContext());
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        // A null where-clause deletes every row, so the user, device and custom trip tables are
        // left empty.
        sqLiteDatabase.delete("user_details", null, null);
        sqLiteDatabase.delete("device_details", null, null);
        sqLiteDatabase.delete("custom_trip", null, null);
        sqLiteDatabase.close();
        WelriTor.logDebug("DataBase_WelriTor", "deleted all tables");
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // NEW_TASK together with CLEAR_TASK empties the current task, so Back from the login
        // screen cannot return here; finish() also ends this activity.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
        finish();
        WelriTor.logDebug(TAG, "successfully deleted user  from twitter  login");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered before the views are built so a "logout" broadcast is handled for the whole
        // life of the activity.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(logoutReceiver,new IntentFilter("logout"));
       toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
       final NavigationView navigationView= (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                Intent intent=null;
                //check to see which item was being clicked and perform appropriate action
                switch (menuItem.getItemId()){
                    // The drawer field is assigned further down in onCreate. This is fine because
                    // these callbacks only run on user clicks after onCreate returns.
                    case R.id.follow_me:
                         drawer.closeDrawers();
                         intent=new Intent(MainActivity.this, FollowmeActivity.class);
                         startActivity(intent);
                        break;
                    case R.id.notifications:
                        drawer.closeDrawers();
                         intent=new Intent(MainActivity.this,NotificationActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.logout:
                           drawer.closeDrawers();
                              // When offline, a Snackbar is shown and nothing is changed, so the
                              // local session stays intact.
                              if(isNetworkConnected()){
                                  // The dialog cannot be cancelled. It stays until the success or
                                  // error listener dismisses it, or onDestroy does.
                                  progressDialog =ProgressDialog.show(MainActivity.this, "Please wait", "logout in progress", true);
                                  progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                  progressDialog.setCancelable(false);
                                  GravityDatabaseHelper db= new GravityDatabaseHelper(getApplicationContext());
                                  List userDetails=db.getUserEmailAndToken();
                                  final String auth_token=(String)userDetails.get(1);
                                  final String email_id=(String)userDetails.get(0);
                              //try to logout from server
                                  String url=WelriTor.apiBaseUrl+"/api/auth/users/android/social/logout";
                                  WelriTor.logDebug(TAG, "requesting url :" + url);
                                  JsonObjectRequest jsonObjRequest=new JsonObjectRequest(Request.Method.POST,url,
                                          null, new Response.Listener<JSONObject>() {
                                      @Override
                                      public void onResponse(JSONObject response) {
                                          WelriTor.logDebug(TAG,"response from server:"+response.toString());
                                          if(progressDialog!=null&&progressDialog.isShowing()){
                                              progressDialog.dismiss();
                                          }
                                          // statusCode was set by parseNetworkResponse for this
                                          // same response. For example, a 200 logs out locally,
                                          // while a 2xx other than 200 only closes the dialog and
                                          // the user stays signed in.
                                          if(statusCode==200||statusCode==304){
                                              logout();
                                          }

                                      }
                                  }, new Response.ErrorListener() {
                                      @Override
                                      public void onErrorResponse(VolleyError error) {
                                          if(progressDialog!=null&&progressDialog.isShowing()){
                                              progressDialog.dismiss();
                                          }
                                          // A 401 also ends in local logout, since the token is no
                                          // longer valid. Any other error code only closes the
                                          // dialog and logs.
                                          if(error.networkResponse!=null){
                                              statusCode=error.networkResponse.statusCode;
                                              if(statusCode==401){
                                                  logout();
                                              }
                                              WelriTor.logVolleyError(error.networkResponse,TAG);
                                          }else {
                                              // With no HTTP response, WelriTor.handleVolleyError
                                              // receives the error and the application context.
                                              WelriTor.handleVolleyError(error,getApplicationContext());
                                              WelriTor.logDebug(TAG,"server is down:"+error.toString());
                                          }
                                      }
                                  }){
                                      @Override
                                      protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                                          statusCode=response.statusCode;
                                          return super.parseNetworkResponse(response);
                                      }
                                      @Override
                                      public Map<String, String> getHeaders() throws AuthFailureError {
                                          HashMap<String,String> headers=new HashMap<>();
                                          headers.put("Content-type", "application/json");
                                          headers.put("auth_token", auth_token);
                                          headers.put("email_id",email_id);
                                          return headers;
                                      }
                                  };

                                  WelriTor.getInstance().addToRequestQueue(jsonObjRequest);
                            }else{
                              Snackbar.make((RelativeLayout)findViewById(R.id.snack_bar_layout),"No Internet Connection",Snackbar.LENGTH_SHORT).show();
                          }
                        break;

                    default:
                        break;
                }
                return true;
            }
        });
// The header is filled from getUserProfile(): index 0 is the name, 1 the email and 2 the photo
// URL. Any exception is caught, so a failed read leaves the header as laid out.
View headerLayout=navigationView.getHeaderView(0);
        final TextView mynameview=(TextView)headerLayout.findViewById(R.id.name);
        TextView emailview=(TextView)headerLayout.findViewById(R.id.email);
        final ImageView photoview=(ImageView)headerLayout.findViewById(R.id.profile_photo);
        // Tapping the profile photo opens ProfileActivity and closes the drawer.
        photoview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profileint=new Intent(MainActivity.this,ProfileActivity.class);
                startActivity(profileint);
                drawer.closeDrawers();
            }
        });
        GravityDatabaseHelper db = new GravityDatabaseHelper(getApplicationContext());
        try {
            List user_details=db.getUserProfile();
            if(user_details.size()>0) {
                mynameview.setText((CharSequence)user_details.get(0));
                emailview.setText((CharSequence) user_details.get(1));
                Picasso.with(getApplicationContext()).load((String)user_details.get(2)).into(photoview, null);

            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // The drawer must be assigned before the toggle is built on the next line, which needs it.
        drawer=(DrawerLayout)findViewById(R.id.drawer);
        // Drawer Toggle Object Made
        ActionBarDrawerToggle actionBarDrawerToggle=new ActionBarDrawerToggle(this,drawer,toolbar,R.string.drawer_open,R.string.drawer_close){
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        drawer.addDrawerListener(actionBarDrawerToggle);
        // syncState() matches the toolbar's drawer indicator to the drawer's current open or
        // closed state.
        actionBarDrawerToggle.syncState();
        toolbar.setTitle(appName);
        toolbar.setSubtitleTextColor(Color.WHITE);

        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        // enableAutoManage ties connect and disconnect to this activity's lifecycle, and reports
        // connection failures to onConnectionFailed.
        googleApiClient=new GoogleApiClient.Builder(this).enableAutoManage(this, this).addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions).build();

        // initLayout must be set before startInitializationCheck, because a successful response
        // hides it.
        initLayout=(RelativeLayout)findViewById(R.id.initization_layout);
        startInitializationCheck();

        addCarButton=(FloatingActionButton)findViewById(R.id.add_new_car);
        // Hidden at start because the pager opens on position 0, which mirrors the rule in the tab
        // listener below.
        addCarButton.setVisibility(View.GONE);
        addCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WelriTor.logDebug(TAG, "started Register Activity for adding new car");
                final Intent registerIntent = new Intent(MainActivity.this, RegisterActivity.class);
                startActivity(registerIntent);
            }
        });
        logCarAvailability();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setSelectedTabIndicatorColor(Color.YELLOW);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is Home, as set up in setupViewPager. Every other position (here only
                // MyCars) shows the add-car button.
                if(tab.getPosition()==0){
                   addCarButton.setVisibility(View.GONE);
                }else{
                    addCarButton.setVisibility(View.VISIBLE);
                }
                // Fragments listen for "tabclicked". A fresh selection sends tabselected true and
                // tabreselected false.
                Intent tabIntent = new Intent("tabclicked");
                tabIntent.putExtra("tabposition", tab.getPosition());
                tabIntent.putExtra("tabselected", true);
                tabIntent.putExtra("tabreselected",false);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(tabIntent);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab sends the opposite pair of flags, so receivers can
                // tell the two cases apart.
                Intent tabIntent = new Intent("tabclicked");
                tabIntent.putExtra("tabposition", tab.getPosition());
                tabIntent.putExtra("tabselected", false);
                tabIntent.putExtra("tabreselected",true);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(tabIntent);
            }
        });
    }



    /**
     * The order of addFragment calls sets the pager positions: 0 is Home and 1 is MyCars. The
     * add-car button rule depends on this order.
     */
    private void setupViewPager(ViewPager viewPager) {
        MainActivity.TabPagerAdapter adapter = new MainActivity.TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new SocialFeedFragment(), "Home");
        adapter.addFragment(new MyCarsFragment(), "MyCars");
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mytripactivity, menu);

        return true;
    }

    /**
     * Keeps fragments and titles in two parallel lists. Adding only through addFragment keeps each
     * title at the same index as its fragment. getItem and getPageTitle throw for a position
     * beyond the lists.
     */
    final class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog here avoids leaking its window once the activity is destroyed.
        super.onDestroy();
        if(progressDialog!=null&&progressDialog.isShowing())
            progressDialog.dismiss();
        // Drops any pending polling run so no request or view update happens after the activity is
        // gone.
        handler.removeCallbacks(initCheckRunnable);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(logoutReceiver);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are matched by title, so these strings must equal the titles given in
        // onPrepareOptionsMenu exactly; other titles do nothing.
        WelriTor.logDebug(TAG,"selected item is:"+item.getTitle().toString());
            Intent intent=new Intent("refresh_mytrips");
            if(item.getTitle().toString().equals("check_new_car_added")) {
                // Asks the listening fragments to recheck for a newly added car through a
                // "refresh_mytrips" broadcast.
                intent.putExtra("check_new_car_added",true);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }else if(item.getTitle().toString().equals("car-locatoin")){
                Intent carlocintent=new Intent(MainActivity.this,MapActivity.class);
               startActivity(carlocintent);
            }
            return true;

    }
@Override
public boolean onPrepareOptionsMenu(Menu menu) {
    // The menu is cleared and rebuilt on each preparation, so items are never added twice. The
    // location item appears only when at least one car nickname is stored; refresh is always
    // present.
    menu.clear();
    GravityDatabaseHelper db=new GravityDatabaseHelper(getApplicationContext());
    List cartitles=db.getAllCarNicknames();
    if(cartitles.size()>0) {
        menu.add("car-locatoin").setIcon(R.drawable.ic_location_on_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }
    menu.add("check_new_car_added").setIcon(R.drawable.ic_refresh_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    return true;
}

    @Override
    protected void onResume() {
        super.onResume();
        // Forces onPrepareOptionsMenu to run again, so a car added in another screen shows the
        // location item on return.
        invalidateOptionsMenu();
        logCarAvailability();
        GravityDatabaseHelper db=new GravityDatabaseHelper(getApplicationContext());
        int rowCount=db.getCarCount();
        if (rowCount > 0) {
            // A car already chosen is kept. Only a null sessionKey falls back to the first stored
            // nickname.
            if (WelriTor.sessionKey == null) {
                List carlist = db.getAllCarNicknames();
                if (carlist.size() > 0)
                    WelriTor.sessionKey = carlist.get(0).toString();
            }
            // Tells the trips screen which car is selected; the extra is the current sessionKey.
            Intent i=new Intent("refresh_mytrips");
            i.putExtra("selected_item",WelriTor.sessionKey);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
            // Runs on every resume that finds cars: each call sends a request right away and
            // queues another delayed run on the handler.
            startInitializationCheck();
        }
    }
}
