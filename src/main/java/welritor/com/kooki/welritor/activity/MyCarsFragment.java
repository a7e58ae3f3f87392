/*
 * Shows the signed-in user's cars in a swipe-to-refresh list backed by the local database. Stored
 * cars fill the list as soon as the view is created, and loadCars then fetches the devices from
 * the server. Parsed cars go to GeocodeTask, which resolves each car's town off the main thread,
 * writes the result into the database, and calls refreshCarList to copy the database rows into the
 * list the adapter holds. The statusCode field carries the HTTP status from parseNetworkResponse
 * to the listeners. A local "refresh_mytrips" broadcast carrying check_new_car_added triggers a
 * reload, and a 401 reply sends a local "logout" broadcast.
 */
package welritor.com.kooki.welritor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.fragments.MyTrips;
import welritor.com.kooki.welritor.helper.WelriTor;
import welritor.com.kooki.welritor.helper.CarDetails;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MyCarsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
  CarsAdapter adapter;
  CardView amazonGiftCard;
  /**
   * This is the same list instance passed to CarsAdapter, so refreshCarList changes it in place
   * rather than replacing it, and the adapter sees the new contents.
   */
  public List<CarDetails> cars;
  RecyclerView recyclerView;
  SwipeRefreshLayout swipeRefreshLayout;
  RelativeLayout snackBarLayout;
  /**
   * Written by parseNetworkResponse on a Volley worker thread before onResponse runs, and by
   * onErrorResponse; read by onResponse to decide whether to parse the body.
   */
  int statusCode;

  String tag = "MyCars";
  /**
   * Registered in onCreateView and unregistered in onDestroyView, so it only fires while the view
   * exists; of the two extras it checks, only check_new_car_added leads to a reload.
   */
  private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
    @Override public final void onReceive(Context context, Intent intent) {
      WelriTor.logDebug(tag, "fragment is refreshed");
      if (intent.hasExtra("selected_item")) {
        intent.getExtras().getString("selected_item");
      } else if (intent.hasExtra("check_new_car_added")) {
        loadCars();
      }
    }
  };

  private List getStoredCars() {
    GravityDatabaseHelper db = new GravityDatabaseHelper(getActivity().getApplicationContext());
    List cars = db.getAllCarDetails();
    return cars;
  }

  /**
   * Returns false when there is no active network (getActiveNetworkInfo gives null) or when the
   * active one is not connected; any exception during the check also yields false.
   */
  private Boolean isNetworkAvailable() {
    ConnectivityManager conManager =
        (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
    try {
      if (networkInfo != null && networkInfo.isConnected()) {
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Needs onCreateView to have run first, because both callbacks and the offline branch use
   * swipeRefreshLayout and snackBarLayout. getActivity must also be non-null when it is called.
   */
  final void loadCars() {
    if (isNetworkAvailable()) {
      String url = WelriTor.apiBaseUrl + "/api/devices";
      WelriTor.logDebug(tag, "requesting url :" + url);
      List emailAndToken =
          new GravityDatabaseHelper(getActivity().getApplicationContext()).getUserEmailAndToken();
      // Index 0 is read as the email and index 1 as the token; both are captured as finals for
      // getHeaders.
      final String email_id = (String) emailAndToken.get(0);
      final String auth_token = (String) emailAndToken.get(1);
      JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
        @Override public final void onResponse(JSONObject response) {
          WelriTor.logDebug(tag, "response from server:" + response.toString());
          // The reply can arrive after the fragment has been detached, when there is no activity
          // for the toast or the database context.
          if (getActivity() == null) {
            return;
          }
          try {
            swipeRefreshLayout.setRefreshing(false);
            // Any other status leaves the body unparsed and the displayed list unchanged.
            if (statusCode == 200 || statusCode == 304) {
              JSONArray devices = response.getJSONArray("devices");
              List<CarDetails> newCars = new ArrayList();
              // An empty device array only shows a toast; no geocoding runs, so the stored cars
              // and the database are kept.
              if (devices.length() > 0) {
                for (int i = 0; i < devices.length(); i++) {
                  JSONObject device = devices.getJSONObject(i);
                  // getBoolean and getString throw if a key is missing, and the catch sits outside
                  // the loop. One malformed device therefore ends the whole parse before
                  // GeocodeTask starts.
                  Boolean isRunning = device.getBoolean("isRunning");
                  Boolean isInitialized = device.getBoolean("isInitialized");
                  String status = null;
                  String id = device.getString("_id");
                  String nickname = null;
                  String vehicleRegNo = null;
                  String manufacturer = null;
                  String year = null;
                  String model = null;
                  String variant = null;
                  String ts = null;
                  String serverTs = null;
                  String lat = null;
                  String lng = null;

                  // Without vehicleRef, the nickname, registration, make, year, model, variant and
                  // status fields all stay null.
                  if (device.has("vehicleRef")) {
                    JSONObject vehicleReference = device.getJSONObject("vehicleRef");
                    nickname = vehicleReference.getString("nickName");
                    status = "dont know";
                    vehicleRegNo = vehicleReference.getString("vehicleRegNo");
                    manufacturer = vehicleReference.getString("manufacturer");
                    year = vehicleReference.getString("manufacturedYear");
                    model = vehicleReference.getString("model");
                    variant = vehicleReference.getString("variant");
                  }
                  // When gps is absent, lat and lng stay null. In GeocodeTask,
                  // Double.parseDouble(null) then throws, the exception is caught, and that car
                  // keeps its existing location text.
                  if (device.has("currentStatus")) {
                    JSONObject currentStatus = device.getJSONObject("currentStatus");
                    if (currentStatus.has("gps")) {
                      JSONObject gps = currentStatus.getJSONObject("gps");
                      lat = gps.getString("lat");
                      lng = gps.getString("lng");
                    }
                    if (currentStatus.has("ts")) {
                      ts = currentStatus.getString("ts");
                    }
                    // Unlike gps and ts, serverTs is required whenever currentStatus exists.
                    serverTs = currentStatus.getString("serverTs");
                  }
                  // Arguments are positional and must follow the CarDetails constructor order; the
                  // Boolean values are unboxed here.
                  newCars.add(
                      new CarDetails(id, vehicleRegNo, year, nickname, status, manufacturer,
                          model, variant, "no data", isRunning.booleanValue(), ts, lat, lng,
                          serverTs, isInitialized.booleanValue()));
                }
                // The new cars are not shown directly: they appear only after GeocodeTask stores
                // them and reloads from the database.
                new GeocodeTask().execute(newCars);
              } else {
                Toast.makeText(getActivity().getApplicationContext(), "No car found", Toast.LENGTH_SHORT)
                    .show();
              }
            }
          } catch (JSONException e) {
            WelriTor.logDebug(tag, "error:" + e.toString());
          }
        }
      }, new Response.ErrorListener() {
        @Override public final void onErrorResponse(VolleyError error) {
          // The spinner is stopped before the detached check, so the refresh indicator ends on
          // every error.
          swipeRefreshLayout.setRefreshing(false);
          if (getActivity() == null) {
            return;
          }
          // A networkResponse means the server answered with an error status. Without one, the
          // request got no reply, for example after a timeout or a lost connection.
          if (error.networkResponse != null) {
            statusCode = error.networkResponse.statusCode;
            if (statusCode == 401) {
              // A 401 reply asks local receivers of "logout" to end the session.
              Intent intent = new Intent("logout");
              WelriTor.logDebug(tag, "called logout ");
              LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
            }
            WelriTor.logVolleyError(error.networkResponse, tag);
          } else {
            WelriTor.handleVolleyError(error, getActivity().getApplicationContext());
            WelriTor.logDebug(tag, "server is down please try later :" + error.toString());
          }
        }
      }) {
        // Keep the HTTP status so the response listener can check it
        @Override protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
          // Runs on the worker thread before onResponse is delivered, so the status is set by the
          // time the listener checks it.
          statusCode = response.statusCode;
          return super.parseNetworkResponse(response);
        }

        @Override public final Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
          Map<String, String> headers = new HashMap<String, String>();
          headers.put("Content-type", "application/json");
          // The email and token sent here are the ones read when the request was built, not at
          // send time.
          headers.put("auth_token", auth_token);
          headers.put("email_id", email_id);

          return headers;
        }
      };
      WelriTor.getInstance().addToRequestQueue(jsonObjReq);
    } else {
      // When offline, no request is made, and the spinner started by onRefresh is stopped here.
      Snackbar.make(snackBarLayout, "No Internet Connection", Snackbar.LENGTH_SHORT).show();
      swipeRefreshLayout.setRefreshing(false);
    }
  }

  /**
   * Fields are assigned before loadCars runs, because its callbacks and refreshCarList depend on
   * them. Stored cars are shown before the network reply arrives.
   */
  @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.activity_my_cars, container, false);
    LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, new IntentFilter("refresh_mytrips"));
    snackBarLayout = (RelativeLayout) view.findViewById(R.id.snack_bar_layout);
    recyclerView = (RecyclerView) view.findViewById(R.id.my_cars_recyclerview);
    snackBarLayout = (RelativeLayout) view.findViewById(R.id.snack_bar_layout);
    swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh);
    swipeRefreshLayout.setOnRefreshListener(this);
    amazonGiftCard = (CardView) view.findViewById(R.id.amazon_giftcard);
    amazonGiftCard = (CardView) view.findViewById(R.id.amazon_giftcard);
    cars = getStoredCars();
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
    adapter = new CarsAdapter(cars);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    // With an empty database, the gift card view is shown; refreshCarList hides it once cars are
    // stored.
    if (cars.size() <= 0) {
      amazonGiftCard.setVisibility(View.VISIBLE);
    }
    loadCars();
    return view;
  }

  @Override public final void onRefresh() {
    swipeRefreshLayout.setRefreshing(true);
    loadCars();
  }

  /**
   * Reloads from the database so that rows written while the fragment was paused are shown; this
   * relies on onCreateView having set the adapter and card view.
   */
  @Override public final void onResume() {
    super.onResume();
    refreshCarList();
  }

  @Override public final void onDestroyView() {
    super.onDestroyView();
    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
  }

  /**
   * Binds CarDetails to card views. The cars list is not copied, so it is the fragment's list,
   * which refreshCarList refills in place.
   */
  final class CarsAdapter extends RecyclerView.Adapter<CarsAdapter.CarViewHolder> {
    List<CarDetails> cars;
    GravityDatabaseHelper dbHelper =
        new GravityDatabaseHelper(MyCarsFragment.this.getActivity().getApplicationContext());
    ImageLoader imageLoader = WelriTor.getInstance().getImageLoader();

    CarsAdapter(List<CarDetails> cars) {
      this.cars = cars;
      // The loader is taken again if the field initializer got null.
      if (imageLoader == null) {
        imageLoader = WelriTor.getInstance().getImageLoader();
      }
    }

    @Override public final int getItemCount() {
      return this.cars.size();
    }

    @Override public final CarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.cardview_my_cars, parent, false);
      CarViewHolder vh = new CarViewHolder(itemView);
      return vh;
    }

    @Override public final void onBindViewHolder(final CarViewHolder carViewHolder, final int position) {
      final CarDetails carDetails = cars.get(position);
      carViewHolder.nickname.setText(carDetails.car_nickname);
      carViewHolder.model.setText(
          carDetails.manufacturer + " " + carDetails.car_model + " " + carDetails.variant);
      carViewHolder.location.setText("Last Location: " + carDetails.last_known_location);
      // The relative-time text is built from car_is_at_time_ts, the value parsed from the status
      // ts, which may be null.
      String lastUpdatedOn = WelriTor.getTimeDifference(carDetails.car_is_at_time_ts);
      carViewHolder.locationTime.setText(lastUpdatedOn);
      if (carDetails.live_status) {
        carViewHolder.liveButton.setVisibility(View.VISIBLE);
      } else {
        carViewHolder.liveButton.setVisibility(View.GONE);
      }
      carViewHolder.carImage.setOnClickListener(new View.OnClickListener() {
        @Override public final void onClick(View v) {
          // The chosen car's nickname reaches MapActivity only through the static
          // WelriTor.sessionKey; the intent carries no extra.
          WelriTor.sessionKey = carDetails.car_nickname;
          Intent mapIntent =
              new Intent(MyCarsFragment.this.getContext().getApplicationContext(), MapActivity.class);
          MyCarsFragment.this.startActivity(mapIntent);
        }
      });
      carViewHolder.tripsButton.setOnClickListener(new View.OnClickListener() {
        @Override public final void onClick(View v) {
          Intent tripsIntent = new Intent(MyCarsFragment.this.getActivity(), MyTrips.class);
          // This looks up the car by the bound position when the button is clicked, not the
          // carDetails captured during binding.
          CarDetails car = cars.get(position);
          tripsIntent.putExtra("car_nickname", car.car_nickname);
          MyCarsFragment.this.startActivity(tripsIntent);
        }
      });
      String url_to_load = "https://cars.example/img/cars/" + carDetails.car_model + ".jpg";
      WelriTor.logDebug(tag, "image url to load:" + url_to_load);
    }

    /**
     * Caches the card's child views once per inflated card, so binding avoids repeated
     * findViewById calls.
     */
    final class CarViewHolder extends RecyclerView.ViewHolder {
         Button liveButton;
         TextView location;
         TextView locationTime;
         TextView model;
         TextView nickname;
         Button tripsButton;
         ImageView carImage;

         CarViewHolder(View v) {
         super(v);
         nickname = (TextView) v.findViewById(R.id.car_nickname);
         model = (TextView) v.findViewById(R.id.car_model);
         location = (TextView) v.findViewById(R.id.last_known_location);
         locationTime = (TextView) v.findViewById(R.id.car_at_location_time);
         liveButton = (Button) v.findViewById(R.id.is_car_live);
         tripsButton = (Button) v.findViewById(R.id.cartrips);
         carImage = (ImageView) v.findViewById(R.id.my_cars_image);
      }
    }
  }

  /**
   * Resolves each car's coordinates to a locality on a background thread, then stores the cars and
   * refreshes the list on the main thread.
   */
  final class GeocodeTask extends AsyncTask<List<CarDetails>, Void, List<CarDetails>> {
    /**
     * Only the first varargs list is read. The same CarDetails objects are changed and returned,
     * and each car is added whether or not its lookup fails.
     */
    private List<CarDetails> geocodeCars(List<CarDetails>... carList) {
      List<CarDetails> newList = new ArrayList<>();
      for (int i = 0; i < carList[0].size(); i++) {
        CarDetails carDetails = carList[0].get(i);
        try {
          Geocoder geocoder = new Geocoder(getActivity().getApplicationContext());
          // When no geocoder backend is present, the car is added with its location unchanged.
          if (geocoder.isPresent()) {
            // Asks for at most one address. An empty result makes addresses.get(0) throw, and the
            // catch below handles that.
            List<Address> addresses = geocoder.getFromLocation(
                Double.parseDouble(carDetails.latitude), Double.parseDouble(carDetails.longitude),
                1);

            // getLocality can return null, which the card then shows as "Last Location: null".
            carDetails.last_known_location = addresses.get(0).getLocality();
          }
        } catch (Exception e) {
          WelriTor.logDebug(tag, "error in GeoLocation_AsyncTask :" + e.toString());
        }
        newList.add(carDetails);
      }
      return newList;
    }

    protected final List<CarDetails> doInBackground(List<CarDetails>... cars) {
      return geocodeCars(cars);
    }

    protected final void onPostExecute(List<CarDetails> carDetailsList) {
      super.onPostExecute(carDetailsList);
      // The user may have left the screen while geocoding ran; a detached fragment has no activity.
      if (getActivity() == null) {
        return;
      }
      // The list shown is rebuilt from the database, so the screen matches what replaceCars
      // stored.
      new GravityDatabaseHelper(getActivity().getApplicationContext()).replaceCars(carDetailsList);
      refreshCarList();
    }
  }

  /**
   * Copies the stored cars into the adapter's list. An empty database leaves the current list as
   * it is and only shows the gift card view.
   */
  final void refreshCarList() {
    List<CarDetails> dbCars = getStoredCars();

    if (dbCars.size() > 0) {
      amazonGiftCard.setVisibility(View.GONE);

      // Refill the list shared with the adapter in place
      for (int i = 0, size = cars.size(); i < size; i++) {
        cars.remove(0);
      }

      for (int i = 0; i < dbCars.size(); i++) {
        cars.add(dbCars.get(i));
      }
      // A full data-set notification, because the whole list was replaced.
      adapter.notifyDataSetChanged();
    } else {
      amazonGiftCard.setVisibility(View.VISIBLE);
    }
  }
}
