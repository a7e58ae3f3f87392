/*
 * Shows tracked cars on a Google map, either as a single marker at the coordinates passed in the
 * launching intent or by polling a tracking endpoint for one stored device after another.
 * fetchRunnable ticks on mapHandler every 500 ms and, while fetchPending is true, sends a Volley
 * request whose answer fills latitudes and longitudes and starts plotRunnable. plotRunnable steps
 * through that batch on pointHandler, sliding a marker from each point to the next over
 * delayMillis, and at the last point addMarker places a titled marker, fits the camera and moves
 * deviceIndex on to the next device. fetchPending is the hand-off between the two loops: the fetch
 * loop clears it when it sends a request, and plotRunnable or a listener sets it again. onPause
 * and onDestroy remove both callbacks, and onResume restarts them when the map exists and no
 * extras were given.
 */
package welritor.com.kooki.welritor.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.Toast;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.helper.WelriTor;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapActivity extends AppCompatActivity implements com.google.android.gms.maps.OnMapReadyCallback{
	/**
	 * Only gates the tick log line in fetchRunnable.
	 */
	Boolean verbose=true;
	String logTag="Maps";
	/**
	 * Milliseconds between two ticks of fetchRunnable.
	 */
	int mapRefreshDelay=500;
	private GoogleMap googleMap;
	/**
	 * Index into latitudes and longitudes of the next point plotRunnable plots; it runs one past
	 * the last index before being reset to 0, and onResume reads a value above 0 as a batch left
	 * half plotted.
	 */
	int pointIndex=0;
	/**
	 * Latest position per device, kept at the same index as deviceIndex, so the camera bounds in
	 * addMarker cover one point per device plotted so far.
	 */
	List<LatLng> points;
	/**
	 * True when the next fetchRunnable tick may send a request; false while a request is in flight
	 * or a batch is being plotted.
	 */
	Boolean fetchPending=true;
	/**
	 * Current batch from the server, parallel to longitudes and of the same length; replaced only
	 * after a whole answer has parsed.
	 */
	double[] latitudes;
	double[] longitudes;
	/**
	 * Time per plotted point, 10000 divided by the batch size, so a batch takes about ten seconds;
	 * 4 points give 2500 ms.
	 */
	long delayMillis;
	Boolean mapReady=true;
	/**
	 * One marker slot per stored device id, indexed by deviceIndex; the old marker in a slot is
	 * removed before a new one is added, so each device shows at most one.
	 */
	Marker[] markers;
	private com.google.android.gms.maps.model.Polyline polyline;
	Marker selectedMarker=null;
	/**
	 * Bearing of the last plotted segment, in degrees from north; addMarker reuses it to rotate
	 * the final marker.
	 */
	float bearing=0;
	/**
	 * Both handlers are made in onCreate on the main thread, so the runnables and the map calls
	 * they make run on the UI thread; having two lets the fetch and plot loops be stopped one at a
	 * time.
	 */
	Handler mapHandler;
	Handler pointHandler;
	/**
	 * Zoom used when the camera is moved to a point; the camera-move listeners copy the user's
	 * zoom into it and cap it at 17.
	 */
	float zoomLevel=(float)13.0;
	String url;
	/**
	 * "NA" stands for no timestamp yet, and addMarker then gives the marker an empty title.
	 */
	String lastUpdatedAt="NA";
	List<String> deviceIds;
	List<String> timestamps;
	/**
	 * Device whose points are fetched and plotted; addMarker increments it and fetchRunnable wraps
	 * it back with a modulo.
	 */
	int deviceIndex=0;
	/**
	 * Set in parseNetworkResponse before Volley hands the body to onResponse, and in the error
	 * listener, since the success listener receives only the JSON.
	 */
	int responseCode;
	String requestTag="gps_request";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);
		Toolbar tb = (Toolbar) findViewById(R.id.toolbar_mapactivity);
		setSupportActionBar(tb);
		tb.setTitleTextColor(0xFFFFFFFF);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Both permissions must be granted (0 is PackageManager.PERMISSION_GRANTED), else they are
		// requested together with code 20, which onRequestPermissionsResult matches.
		int accessCoursePermission = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
		int accessfinePermission = android.support.v4.content.ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
		if (!(accessCoursePermission==0&&accessfinePermission==0)) {
			if(android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)){
				Toast.makeText(getApplicationContext(), "please allow permissioin", Toast.LENGTH_SHORT).show();
			}
			android.support.v4.app.ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION},20);
		}
		mapHandler=new Handler();
		pointHandler=new Handler();
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.socialfeed_card_image)).getMapAsync(this);
	}
	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		WelriTor.logDebug(logTag, "map ready");
		mapReady=true;
		assert googleMap != null;
		googleMap.clear();
		// From API 23 the location layer needs a runtime grant of either permission; below that
		// the install-time grant is enough.
		if (Build.VERSION.SDK_INT >= 23) {
			if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				googleMap.setMyLocationEnabled(true);
			}
		} else {
			googleMap.setMyLocationEnabled(true);
		}
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		googleMap.getUiSettings().setMyLocationButtonEnabled(true);
		googleMap.getUiSettings().setCompassEnabled(true);
		googleMap.getUiSettings().setZoomGesturesEnabled(true);
		googleMap.getUiSettings().setScrollGesturesEnabled(true);
		googleMap.getUiSettings().setIndoorLevelPickerEnabled(true);
		googleMap.getUiSettings().setTiltGesturesEnabled(true);
			points=new ArrayList<>();
			deviceIds = new ArrayList<>();
			timestamps =new ArrayList<>();
			// markers is sized from the stored device ids, so deviceIndex must stay below that
			// count whenever a slot is used.
			GravityDatabaseHelper db=new GravityDatabaseHelper(getApplicationContext());
			deviceIds=db.getAllDeviceIds();
			markers=new Marker[deviceIds.size()];
		Bundle extras = getIntent().getExtras();
		// Extras mean an alert launch: a single marker at the given point and no polling, and
		// onResume then does not start the loops either.
		if (extras != null) {

			if(extras.containsKey("lat_alert")) {
				String alertLat = extras.getString("lat_alert");
				String alertLng = extras.getString("lng_alert");
				lastUpdatedAt = extras.getString("timestamp");
				timestamps.add(lastUpdatedAt);
				WelriTor.logDebug(logTag, "lat:" + alertLat + "\tlng:" + alertLng);
				try {
					// Parsing failures and any exception thrown inside addMarker are only logged.
					addMarker(Double.parseDouble(alertLat), Double.parseDouble(alertLng));
				}
				catch (Exception e){
					Log.e(logTag, "error:" + e.toString());
				}
			}
		}
		else{

			deviceIndex=0;
			WelriTor.logDebug(logTag, "started thread");
			// The first tick runs right away; from then on it reposts itself on mapHandler.
			fetchRunnable.run();

		}
		// Starts the camera on a fixed default target at zoom 4; moveToDefaultPosition repeats the
		// same view.
		CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
		cameraPosition.target(new LatLng(21.146633, 79.08886));//target
		cameraPosition.zoom(4.0F);
		final CameraPosition defaultPosition=cameraPosition.build();
		googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(defaultPosition));

	}

	/**
	 * Used when the server gives no usable location for the device.
	 */
	public void moveToDefaultPosition(){
		CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
		cameraPosition.target(new LatLng(21.146633, 79.08886));//target
		cameraPosition.zoom(4.0F);
		final CameraPosition defaultPosition=cameraPosition.build();
		googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(defaultPosition));
	}
	/**
	 * Each tick plots the point at pointIndex, advances and reposts itself after delayMillis. With
	 * 3 points it runs for index 0 and 1 (slide to the next point), 2 (final marker via addMarker)
	 * and then 3, which ends the batch, so n points take n+1 ticks.
	 */
	Runnable plotRunnable=new Runnable() {
		@Override
		public void run() {
			if(pointIndex<(latitudes.length-1)) {
				WelriTor.logDebug(logTag, "more than one coordinates available");
				plotNextPoint();
				pointIndex++;
				pointHandler.postDelayed(plotRunnable,delayMillis);
			}
			else if(pointIndex==(latitudes.length-1)){
				WelriTor.logDebug(logTag, "Only one coordinate available");
				plotNextPoint();
				pointIndex++;
				pointHandler.postDelayed(plotRunnable, delayMillis);
			}
			else{
				WelriTor.logDebug(logTag,"no coordinates available");
				pointIndex=0;
				// After a plotted batch, setting fetchPending back to true here is what
				// lets fetchRunnable request the next batch.
				stopPointPlotting();
				fetchPending=true;
			}
		}
	};
	/**
	 * Below the last index it draws a marker at the current point, rotated toward the next one,
	 * and slides it there over delayMillis; at the last index it hands over to addMarker, which
	 * also advances deviceIndex. Needs a stored batch and pointIndex within it.
	 */
	public void plotNextPoint(){
		WelriTor.logDebug(logTag, "IN runnable plotPointThread");
		int endIndex=latitudes.length-1;
		final LatLng endLatLng;
		LatLng startLatLng;
		List<LatLng> polyPoints= new ArrayList<LatLng>();
		PolylineOptions polyLineOption = new PolylineOptions();
		if(pointIndex<endIndex) {
			float distance;
			Location locationA = new Location("startingPoint");
			locationA.setLatitude(latitudes[pointIndex]);
			locationA.setLongitude(longitudes[pointIndex]);

			Location locationB = new Location("endingPoint");
			locationB.setLatitude(latitudes[pointIndex + 1]);
			locationB.setLongitude(longitudes[pointIndex + 1]);

			distance = locationA.distanceTo(locationB);
			WelriTor.logDebug(logTag,"distance is: " + distance);

			bearing=locationA.bearingTo(locationB);
			// endLatLng holds the current point and startLatLng the next one; the slide goes from
			// the former toward the latter.
			endLatLng = new LatLng(latitudes[pointIndex], longitudes[pointIndex]);
			polyPoints.add(endLatLng);
			startLatLng = new LatLng(latitudes[pointIndex + 1], longitudes[pointIndex + 1]);

			if(markers[deviceIndex]!=null){
				markers[deviceIndex].remove();
				markers[deviceIndex]=null;
				WelriTor.logDebug(logTag,"current marker not null");
			}
			if(markers[deviceIndex]==null) {
				WelriTor.logDebug(logTag,"bearing is: "+bearing);
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(endLatLng);
				markerOptions.rotation(bearing);
				// Anchor (0,0) pins the icon's top-left corner to the point, unlike the
				// bottom-centre anchor addMarker uses.
				markers[deviceIndex]=googleMap.addMarker(markerOptions.anchor(0.0f, 0.0f));
				PolylineOptions polylineOption = new PolylineOptions();
				polylineOption = polylineOption.add(endLatLng);
				polylineOption.width(10.0F);
				polylineOption.color(Color.TRANSPARENT);
				polyline=googleMap.addPolyline(polylineOption);
				// GoogleMap keeps one camera-move listener, so this replaces the earlier one; it
				// recentres on this segment's current point when the zoom goes past 17.
				googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
					@Override
					public void onCameraMove()  {
						WelriTor.logDebug(logTag,"camera move listner ");
						// keep the zoom level from going past 17
						zoomLevel = googleMap.getCameraPosition().zoom;
						if (zoomLevel > 17) {
							zoomLevel = 17;
							CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
							cameraPosition.target(endLatLng);
							cameraPosition.zoom(zoomLevel);
							CameraPosition screenPosition =cameraPosition.build();
							googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(screenPosition));

						}
					}
				});

				// The camera follows only when the marker leaves the visible region, and keeps the
				// current zoom.
				if (!googleMap.getProjection().getVisibleRegion().latLngBounds.contains(markers[deviceIndex].getPosition())) {
					WelriTor.logDebug(logTag,"trying to move camera");
					CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
					cameraPosition.target(endLatLng);//target
					cameraPosition.zoom(zoomLevel);
					CameraPosition screenPosition =cameraPosition.build();
					googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(screenPosition));
				}
				final Marker marker=markers[deviceIndex];
				final long duration = delayMillis;
				final Handler handler = new Handler();
				final long start = SystemClock.uptimeMillis();
				final com.google.android.gms.maps.Projection proj = googleMap.getProjection();
				// The slide starts from the marker position sent through the screen projection and
				// back.
				final Point startPoint = proj.toScreenLocation(marker.getPosition());
				final LatLng startLatLng1 = proj.fromScreenLocation(startPoint);
				final Interpolator interpolator = new LinearInterpolator();
				// slide the marker towards the next point, one step about every 16 ms
				handler.post(new Runnable() {
					@Override
					public void run() {
						long elapsed = SystemClock.uptimeMillis() - start;
						// t is the share of duration elapsed: with duration 2500 and 1250 ms
						// elapsed, t is 0.5 and the marker sits halfway between the two points.
						float t = interpolator.getInterpolation((float) elapsed/duration);
						double delta_lng = t * startLatLng.longitude  + (1-t) * startLatLng1.longitude;
						double delta_lat = t * startLatLng.latitude + (1-t) * startLatLng1.latitude;
						LatLng newPosition =new LatLng(delta_lat ,delta_lng);
						marker.setPosition(newPosition);
						if(t<1.0){
							handler.postDelayed(this, 16);
						}
						else{
							// Once the slide ends the marker is hidden; the next tick removes it
							// and adds a new one.
							if(true){
								marker.setVisible(false);
							}
							else{
								marker.setVisible(true);
								marker.showInfoWindow();
							}
						}
					}
				});
			}

		}
		// Only the last index takes this branch, since the branch above needs pointIndex below
		// endIndex.
		if(pointIndex==endIndex){
			addMarker(latitudes[pointIndex],longitudes[pointIndex]);
		}
	}
	void stopPointPlotting(){
		// Removes only the pending plot tick; slides already posted on their own handlers run to
		// their end.
		pointHandler.removeCallbacks(plotRunnable);
	}
	Runnable fetchRunnable=new Runnable() {
		@Override
		public void run() {
			if(verbose)
				WelriTor.logDebug(logTag, "In mapthread :" + fetchPending);
			// With no car stored there is nothing to track, and the loop ends.
			if(deviceIds.isEmpty())
				return;
			if (fetchPending) {
				GravityDatabaseHelper db = new GravityDatabaseHelper(getApplicationContext());
				db.getDeviceIdByNickname(WelriTor.sessionKey);
				// addMarker leaves deviceIndex one past the device just plotted; with 2 devices it
				// goes 0, 1, 2, and the modulo turns 2 back to 0.
				deviceIndex%=deviceIds.size();
				android.util.Log.d(logTag, "device id position after:" + deviceIndex);
				String deviceId=deviceIds.get(deviceIndex);
				android.util.Log.d(logTag, "device id position after:" + deviceIndex);
				// Asks for the device's track at the current time in whole seconds.
				url= WelriTor.apiBaseUrl+"/api/devices/"+ deviceId +"/time/"+WelriTor.currentTimeMillis()/1000+"/tracking";
				// Email at index 0 and token at index 1, sent as headers by getHeaders.
				final List<String> userDetails = db.getUserEmailAndToken();
				final String email=userDetails.get(0);
				final String token=userDetails.get(1);
				final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url,null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								// An answer lets the next fetch go, unless it brings a batch to plot.
								fetchPending=true;
								WelriTor.logDebug(logTag,"response from server:"+response.toString());
								JSONObject point;
								// responseCode was set in parseNetworkResponse for this answer;
								// any other code leaves the map as it is.
								if(responseCode==200 || responseCode ==304){
									try{
										lastUpdatedAt=response.getString("lastUpdatedAt");
										// addMarker titles the marker from the last entry of this
										// list.
										timestamps.add(response.getString("lastUpdatedAt"));
										JSONArray jsonArray =response.getJSONArray("points");
										if(jsonArray.length()>0) {
											double tempLatPoints[] = new double[jsonArray.length()];
											double tempLngPoints[] = new double[jsonArray.length()];
											for (int index = 0; index < jsonArray.length(); index++) {
												point = jsonArray.getJSONObject(index);
												// A single "NA" point drops the whole batch: default
												// view, a snackbar, nothing plotted, and
												// fetchPending stays true so polling goes on.
												if(point.getString("lat").equals("NA")||point.getString("lng").equals("NA")){
													moveToDefaultPosition();
													Snackbar.make((RelativeLayout) findViewById(R.id.snack_bar_layout), "Location not available", Snackbar.LENGTH_INDEFINITE)
															.setAction("Done", new View.OnClickListener() {
																@Override
																public void onClick(View view) {

																}
															}).show();
													// Leaves onResponse only; the fetch loop keeps
													// ticking.
													return;
												}
												else {
													tempLatPoints[index] = Double.parseDouble(point.getString("lat"));
													tempLngPoints[index] = Double.parseDouble(point.getString("lng"));
												}
											}
											WelriTor.logDebug(logTag, "IN runnable plotPointThread: xyz");
											latitudes = new double[tempLatPoints.length];
											System.arraycopy(tempLatPoints, 0, latitudes, 0, tempLatPoints.length);
											WelriTor.logDebug(logTag, "array is: " + Arrays.toString(latitudes));
											longitudes = new double[tempLngPoints.length];
											System.arraycopy(tempLngPoints, 0, longitudes, 0, tempLngPoints.length);
											WelriTor.logDebug(logTag, "array is: " + Arrays.toString(longitudes));
											// Integer division: 3 points give 3333 ms per step.
											delayMillis = 10000 / latitudes.length;
											// Holds fetching until plotRunnable has finished this
											// batch.
											fetchPending=false;

											// The first point is plotted at once; later ones come
											// from pointHandler.
											plotRunnable.run();
											WelriTor.logDebug(logTag,"After Background send");
										}
										else{
											moveToDefaultPosition();
											Snackbar.make((RelativeLayout) findViewById(R.id.snack_bar_layout), "Location not available", Snackbar.LENGTH_INDEFINITE)
													.setAction("Done", new View.OnClickListener() {
														@Override
														public void onClick(View view) {

														}
													}).show();
											return;
										}
									}
									catch (Exception e){
										// A parse error before the batch is stored leaves
										// fetchPending true from the start of onResponse, so the
										// next tick asks again.
										Log.e(logTag,"error:"+e.toString());
										e.printStackTrace();
									}
								}
							}
						}, new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError error){
						// A failed request is sent again on the next tick.
						fetchPending=true;
						if (error.networkResponse!= null){
							responseCode=error.networkResponse.statusCode;
							// A 401 status sends a local "logout" broadcast.
							if(responseCode==401){
								Intent intent = new Intent("logout");
								android.support.v4.content.LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
							}
							WelriTor.logVolleyError(error.networkResponse,logTag);
						}
						else {
							WelriTor.handleVolleyError(error,getApplicationContext());
							WelriTor.logDebug(logTag,"error message:" + error.toString());
						}

					}
				}
				){
					@Override
					protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
						responseCode=response.statusCode;
						return super.parseNetworkResponse(response);
					}
					@Override
					public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
						Map<String, String>params = new HashMap<>();
						params.put("Content-type", "application/json");
						params.put("auth_token", token);
						params.put("email_id", email);
						return params;
					}
				};
				// onPause cancels pending requests by this tag.
				WelriTor.getInstance().addToRequestQueue(jsonObjReq,"tag_json_getgpsLocation");
				// Cleared here so the next ticks do not send another request until plotRunnable
				// sets it again, or a listener does when the answer has no batch to plot.
				fetchPending=false;
				}
			// Reposts itself whether or not a request went out; only the empty device list and the
			// callbacks removed in onPause and onDestroy end the loop.
			mapHandler.postDelayed(fetchRunnable, mapRefreshDelay);
		}

	};
	/**
	 * Stores the device's latest point, replaces its marker with one titled with the car nickname
	 * and age of the data, fits the camera around the latest points of the devices so far and
	 * advances deviceIndex. Needs markers sized and deviceIndex below its length.
	 */
	private void addMarker(double lat,double lng){
		final LatLng currPos=new LatLng(lat,lng);
		// This replaces the device's earlier point. It throws IndexOutOfBoundsException
		// if deviceIndex is greater than points.size().
		if(points.size()>deviceIndex)
			points.remove(deviceIndex);
		points.add(deviceIndex, currPos);
		List<LatLng> polyPoints= new ArrayList<>();

		if(markers[deviceIndex]!=null){
			markers[deviceIndex].remove();
			markers[deviceIndex]=null;
			WelriTor.logDebug(logTag,"current marker not null");
		}
		if(markers[deviceIndex]==null) {

			WelriTor.logDebug(logTag, "bearing is: " + bearing);
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(currPos);
			markerOptions.rotation(bearing);
			// Bottom-centre anchor puts the tip of the pin on the point.
			markerOptions = markerOptions.anchor(0.5f, 1.0f);
			String markerTitle;
			// Without a timestamp the nickname is not looked up and the title stays empty.
			if(!lastUpdatedAt.equals("NA")) {
				GravityDatabaseHelper db = new GravityDatabaseHelper(getApplicationContext());
				String device_id=deviceIds.get(deviceIndex);
				String carNickname;
				SQLiteDatabase database1 = db.getReadableDatabase();
				String sql1 = " SELECT car_nickname FROM device_details WHERE device_id = ?";
				WelriTor.logDebug("DataBase_WelriTor", "query:" + sql1);
				// Reads the nickname stored for this device id, or "NA" when no row matches;
				// cursor and database are closed on both paths.
				Cursor cursor = database1.rawQuery(sql1, new String[]{String.valueOf(device_id)});

				if (cursor.moveToFirst()) {
					carNickname = cursor.getString(0);
					cursor.close();
					database1.close();
				} else {
					carNickname = "NA";
					cursor.close();
					database1.close();
				}
				// The title reads "nickname,time difference", with the time difference worked out
				// from the latest stored timestamp, that of this batch.
				markerTitle= carNickname+","+WelriTor.getTimeDifference(timestamps.get(timestamps.size()-1));
			}
			else{
				markerTitle="";
			}
			markerOptions.title(markerTitle);
			markers[deviceIndex] = googleMap.addMarker(markerOptions);

			PolylineOptions polylineOption = new PolylineOptions();
			polylineOption = polylineOption.add(currPos);
			polylineOption.width(5.0F);
			polylineOption.color(Color.BLUE);
			polyline = googleMap.addPolyline(polylineOption);
			CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
			cameraPosition.target(currPos);//target
			cameraPosition.zoom(zoomLevel);
			cameraPosition.build();
			// fit the camera to the latest point of every device
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (LatLng point : points) {
				builder.include(point);
			}
			LatLngBounds bounds = builder.build();
			// Zero padding; with a single point the bounds shrink to that point.
			com.google.android.gms.maps.CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, 0);
			googleMap.moveCamera(update);
			// Replaces the plotting listener, so a zoom past 17 now recentres on this final point.
			googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
				@Override
				public void onCameraMove()  {
					WelriTor.logDebug(logTag,"camera move listner ");
					zoomLevel = googleMap.getCameraPosition().zoom;
					if (zoomLevel > 17) {
						zoomLevel = 17;
						CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
						cameraPosition.target(currPos);
						cameraPosition.zoom(zoomLevel);
						CameraPosition screenPosition =cameraPosition.build();
						googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(screenPosition));

					}
				}
			});

		}
		// Moves on to the next device; fetchRunnable wraps the index with a modulo.
		deviceIndex++;


	}
	@Override
	protected void onDestroy() {
		// Stops both loops so no tick touches the map after the activity is gone.
		super.onDestroy();
		stopMapThread();
		stopPointPlotting();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem){
		// Goes back only for an item with no title; every item is reported as handled.
		if(menuItem.getTitle() == null){
			onBackPressed();}
		return true;
	}
	@Override
	protected void onPause() {
		// Stopping the loops and cancelling the request by its tag keeps a late answer from
		// starting a plot while paused.
		super.onPause();
		stopMapThread();
		stopPointPlotting();
		WelriTor.getInstance().getRequestQueue().cancelAll("tag_json_getgpsLocation");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts what onPause stopped: a batch half plotted goes on, else the cancelled or next
		// fetch goes. At first start the map is not ready yet, and onMapReady runs the first tick.
		if(googleMap!=null&&getIntent().getExtras()==null){
			if(pointIndex>0)
				pointHandler.postDelayed(plotRunnable, delayMillis);
			else
				fetchPending=true;
			// Restarts the polling tick either way; while a batch is being plotted fetchPending is
			// false, so the tick only reposts itself.
			fetchRunnable.run();
		}
	}
	private void stopMapThread(){
		WelriTor.logDebug(logTag,"Stopped thread");
		mapHandler.removeCallbacks(fetchRunnable);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case 20: {

				// Results follow the request order from onCreate, index 0 coarse and index 1 fine
				// location; each branch only logs.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					WelriTor.logDebug(logTag, "audio record permission granted ");
				}
				else if(grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED){
					WelriTor.logDebug(logTag, "location permission is granted " );
				}
				else {
					WelriTor.logDebug(logTag, "permission is denied");
				}
			}
		}
	}
}
