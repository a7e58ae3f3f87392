/*
 * Lists stored car notifications in a vertical RecyclerView and lets the user filter them by car
 * from the options menu. onCreate loads every notification from GravityDatabaseHelper into one
 * list that the adapter holds by reference. Filtering empties and refills that same list in place
 * and then calls notifyDataSetChanged, so the list object itself must not be replaced. The menu is
 * rebuilt from the stored car nicknames each time it is prepared, and tapping a card opens
 * MapActivity at that notification's position.
 */
package welritor.com.kooki.welritor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.helper.WelriTor;
import welritor.com.kooki.welritor.helper.CarNotification;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;

import java.util.List;

public class NotificationActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView noNotificationsText;
    /**
     * Raw list shared with the adapter, which reads its entries as CarNotification, so only such
     * objects may be put in it.
     */
    List notifications;
    NotificationActivity.NotificationAdapter adapter;
    String logTag = "NotificationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        noNotificationsText = (TextView)findViewById(R.id.no_notifications_tv);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        notifications = new GravityDatabaseHelper(getApplicationContext()).getAllNotifications();
        Log.d(logTag,"notifications"+notifications.size());
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.notification_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new NotificationAdapter(notifications);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Entries added in onPrepareOptionsMenu always carry a title, so a null title is taken as
        // the up arrow enabled in onCreate.
        if(item.getTitle()==null){
            onBackPressed();
        }
        else if(item.getTitle().toString().equals("All")){
            List all_car_notifications = new GravityDatabaseHelper(getApplicationContext()).getAllNotifications();
            WelriTor.logDebug(logTag,"all_car_notification count:"+all_car_notifications.size());
            //reset the sub title
            toolbar.setSubtitle("");
            //reset the list
            int size = notifications.size();
            // Removing index 0 size times empties the list without replacing the object the
            // adapter holds. For example, size 3 means three removals.
            if(size > 0 ){
                for(int i = 0 ; i < size ; i++){
                    notifications.remove(0);
                }
            }
            for(int i = 0 ; i < all_car_notifications.size(); i++){
                notifications.add(all_car_notifications.get(i));
            }
            adapter.notifyDataSetChanged();
            //place all car in the list instead

        }
        else{
            // Any other title is a car nickname. It becomes the subtitle, and only that car's
            // notifications, fetched by nickname, are placed in the list; an empty result leaves
            // the list empty.
            GravityDatabaseHelper helper = new GravityDatabaseHelper(getApplicationContext());
            toolbar.setSubtitle(item.getTitle().toString());
            //placing the car_notifications in the list
            List car_notifications = helper.getNotifications(item.getTitle().toString());
            WelriTor.logDebug(logTag,"selected_car_notification count:"+car_notifications.size());

            //reset the list
            int size = notifications.size();
            if(size > 0){
                for(int i = 0 ; i < size ; i++){
                    notifications.remove(0);
                }
            }

            if(car_notifications.size() > 0){
                for(int i = 0; i < car_notifications.size() ; i++){
                    notifications.add(car_notifications.get(i));
                }
            }
            //notify the adapter
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first keeps entries from piling up, since this runs each time the menu is
        // shown. With one car or none, no filter entries are added. With two cars A and B, the
        // menu reads All, A, B.
        menu.clear();
        List<String> nicknames = new GravityDatabaseHelper(getApplicationContext()).getAllCarNicknames();
        if(nicknames.size()>1){
            menu.add("All");
            for(int i = 0 ; i < nicknames.size() ; i++){
                menu.add(nicknames.get(i));
            }
        }
        return true;
    }

    /**
     * Adapter over the activity's notification list. It keeps the same list reference passed in,
     * so changes the activity makes show up after notifyDataSetChanged.
     */
    final class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>{
        List<CarNotification> notifications;

        NotificationAdapter(List notifaications){
            this.notifications = notifaications;
        }
        @Override
        public int getItemCount() {
            return notifications.size();
        }

        @Override
        public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_notification,parent,false);
            NotificationViewHolder pvh = new NotificationViewHolder(v);
            return pvh;
        }

        @Override
        public void onBindViewHolder(NotificationViewHolder holder, int i) {

            final CarNotification notification = notifications.get(i);
            holder.titleText.setText(notification.title);
            holder.bodyText.setText(notification.body);
            // The stored timestamp is in seconds, and appending three zeros to its text turns it
            // into milliseconds (12 becomes 12000) before formatting as month, day and year. A
            // non-numeric timestamp makes parseLong throw.
            holder.timestampText.setText(WelriTor.formatTime(Long.parseLong(notification.timestamp+"000"),"MMM, dd yyyy"));
            String notificationType = notifications.get(i).type;
            // Only the start and overspeed types set an icon; any other type sets none here.
            if(notificationType.equals("start"))
                holder.iconImage.setImageResource(R.drawable.ic_directions_car_black_24dp);
            if(notificationType.equals("overspeed"))
                holder.iconImage.setImageResource(R.drawable.ic_warning_black_48dp);
            // The tap passes the notification's coordinates, and its timestamp as text, to
            // MapActivity.
            holder.cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent int_viewAlert = new Intent(NotificationActivity.this,MapActivity.class);
                    int_viewAlert.putExtra("lat_alert",notification.latitude);
                    int_viewAlert.putExtra("lng_alert",notification.longitude);
                    int_viewAlert.putExtra("timestamp",notification.timestamp+"");
                    NotificationActivity.this.startActivity(int_viewAlert);
                }
            });

        }

        /**
         * Caches the card's views, found once per inflated layout, so binding does not search the
         * view tree again.
         */
        final class NotificationViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            TextView bodyText;
            TextView timestampText;
            ImageView iconImage;
            RelativeLayout cardLayout;

            NotificationViewHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.notification_title);
                bodyText = (TextView) itemView.findViewById(R.id.notification_body);
                iconImage = (ImageView) itemView.findViewById(R.id.imageView_notification);
                timestampText = (TextView)itemView.findViewById(R.id.timestamp_notification);
                cardLayout = (RelativeLayout) itemView.findViewById(R.id.notification_card_layout);

            }
        }
    }
}
