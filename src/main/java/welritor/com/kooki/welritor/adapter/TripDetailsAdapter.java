/*
 * Shows the details of one trip as a RecyclerView list that mixes two kinds of element.
 * getItemViewType looks at each element's runtime class: a StringTriplet becomes type 0, a card
 * with a name, a value and a hint, and a DetailItem becomes type 1, a card that splits a duration
 * into days, hours and minutes. onCreateViewHolder inflates the layout for that code, and
 * onBindViewHolder casts both the holder and the element by the same code, so the list contents
 * and the type codes must agree. Both holders draw their numbers in a digital-style font loaded
 * from the app's assets.
 */
package welritor.com.kooki.welritor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.helper.DetailItem;
import welritor.com.kooki.welritor.helper.StringTriplet;

import com.facebook.FacebookSdk;

import java.util.List;

public final class TripDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    String logTag = "RvAdapterTripDetails";
    private Context context;
    /**
     * Raw list whose elements are expected to be StringTriplet or DetailItem. The constructor
     * keeps the caller's list itself, so a later change to it needs a RecyclerView notify call
     * before the screen shows it.
     */
    private List items;

    public TripDetailsAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view types 0 and 1 produce a holder here.
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 0: {
                view = inflater.inflate(R.layout.cardview_tripactivity, parent, false);
                viewHolder = new TripDetailViewHolder(view);
                break;
            }
            case 1: {
                view = inflater.inflate(R.layout.cardview_tripactivity_duration, parent, false);
                viewHolder = new DurationViewHolder(view);
                break;
            }
        }
        return viewHolder;
    }


    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0: {
                TripDetailViewHolder mHolder = (TripDetailViewHolder) holder;
                // The triplet's second field is the label, its first is the value in the digital
                // font, and its third becomes the hint of the text view below.
                StringTriplet mData = (StringTriplet) items.get(position);
                mHolder.name.setText(mData.second);
                mHolder.value.setText(mData.first);
                mHolder.valueTxt.setHint(mData.third);
                break;
            }
            case 1: {
                DurationViewHolder mHolder = (DurationViewHolder) holder;
                DetailItem mData = (DetailItem) items.get(position);
                mHolder.name.setText(mData.name);
                // Days is checked first. When days is "NA", hours is shown unless it is "NA" too, and
                // only minutes can stand alone. Days and hours are first made visible again in this
                // method.
                mHolder.days.setVisibility(View.VISIBLE);
                mHolder.daysLabel.setVisibility(View.VISIBLE);
                mHolder.hours.setVisibility(View.VISIBLE);
                mHolder.hoursLabel.setVisibility(View.VISIBLE);
                // The comparisons ignore case, so "na" also counts as missing, and days and hours
                // must not be null. Example: days "NA", hours "2", mins "15" shows only the hours
                // and minutes.
                if (mData.days.equalsIgnoreCase("NA") && !mData.hours.equalsIgnoreCase("NA")) {
                    mHolder.days.setVisibility(View.GONE);
                    mHolder.daysLabel.setVisibility(View.GONE);
                    mHolder.hours.setText(mData.hours);
                    mHolder.hoursLabel.setText(mData.hoursLabel);
                    mHolder.mins.setText(mData.mins);
                    mHolder.minsLabel.setText(mData.minsLabel);
                } else if (mData.hours.equalsIgnoreCase("NA")) {
                    mHolder.days.setVisibility(View.GONE);
                    mHolder.daysLabel.setVisibility(View.GONE);
                    mHolder.hours.setVisibility(View.GONE);
                    mHolder.hoursLabel.setVisibility(View.GONE);
                    mHolder.mins.setText(mData.mins);
                    mHolder.minsLabel.setText(mData.minsLabel);
                } else {
                    mHolder.days.setText(mData.days);
                    mHolder.daysLabel.setText(mData.daysLabel);
                    mHolder.hours.setText(mData.hours);
                    mHolder.hoursLabel.setText(mData.hoursLabel);
                    mHolder.mins.setText(mData.mins);
                    mHolder.minsLabel.setText(mData.minsLabel);
                }
                break;
            }
        }

    }

    @Override
    public final int getItemViewType(int position) {
        Object mObject = items.get(position);
        if (mObject instanceof StringTriplet) {
            return 0;
        } else if (mObject instanceof DetailItem) {
            return 1;
        } else return 8;
    }

    final class TripDetailViewHolder extends RecyclerView.ViewHolder {
        TextView name, value, valueTxt;
        TripDetailViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.trip_details_name);
            value = (TextView) view.findViewById(R.id.trip_details_value);
            valueTxt = (TextView) view.findViewById(R.id.trip_details_value_txt);
            // The font is created again for every new holder, through the application context from
            // FacebookSdk rather than the adapter's context.
            Typeface tfDigital7 = Typeface.createFromAsset(FacebookSdk.getApplicationContext().getAssets(), "fonts/digital-7.ttf");
            value.setTypeface(tfDigital7);
        }
    }

    final class DurationViewHolder extends RecyclerView.ViewHolder {

        TextView name, days, hours, mins, daysLabel, hoursLabel, minsLabel;

        DurationViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.duration_details_name);
            days = (TextView) view.findViewById(R.id.duration_details_value_days);
            hours = (TextView) view.findViewById(R.id.duration_details_value_hrs);
            mins = (TextView) view.findViewById(R.id.duration_details_value_mins);
            daysLabel = (TextView) view.findViewById(R.id.duration_details_value_txt_days);
            hoursLabel = (TextView) view.findViewById(R.id.duration_details_value_txt_hrs);
            minsLabel = (TextView) view.findViewById(R.id.duration_details_value_txt_mins);
            Typeface tfDigital7 = Typeface.createFromAsset(FacebookSdk.getApplicationContext().getAssets(), "fonts/digital-7.ttf");
            days.setTypeface(tfDigital7);
            hours.setTypeface(tfDigital7);
            mins.setTypeface(tfDigital7);
        }
    }

}
