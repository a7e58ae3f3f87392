/*
 * Shows every car stored in the local database as one card. The list is read once in the
 * constructor and never refreshed, so a car stored later (for example by RegisterActivity) appears
 * only in a newly made adapter. Each row inflates cardview_car_details, its holder keeps the six
 * text views, and binding copies one CarDetails into them by position.
 */
package welritor.com.kooki.welritor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.helper.CarDetails;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;

import java.util.List;

/**
 * One card per stored car with its details, read from the database when the adapter is made.
 */
public final class CarDetailsAdapter extends RecyclerView.Adapter<CarDetailsAdapter.CarDetailsViewHolder> {

    /**
     * Snapshot taken at construction; its size is the item count the RecyclerView sees.
     */
    private List<CarDetails> cars;

    public CarDetailsAdapter(Context context) {
        cars = new GravityDatabaseHelper(context).getAllCarDetails();
    }

    @Override
    public int getItemCount() {
        return cars.size();
    }

    @Override
    public CarDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_car_details, parent, false);
        return new CarDetailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CarDetailsViewHolder holder, int position) {
        CarDetails car = cars.get(position);
        holder.nickname.setText(car.car_nickname);
        holder.registrationNumber.setText(car.registration_number);
        // Three fields joined by single spaces, e.g. manufacturer "A", model "B", variant "C"
        // shows "A B C"; a null field would show as the text "null".
        holder.model.setText(car.manufacturer + " " + car.car_model + " " + car.variant);
        holder.year.setText(car.manufactured_year);
        holder.fuelType.setText(car.fuel_type);
        holder.deviceId.setText(car.device_id);
    }

    /**
     * Views are looked up once per holder, so rebinding on scroll only sets text.
     */
    static final class CarDetailsViewHolder extends RecyclerView.ViewHolder {
        TextView nickname;
        TextView registrationNumber;
        TextView model;
        TextView year;
        TextView fuelType;
        TextView deviceId;

        CarDetailsViewHolder(View itemView) {
            super(itemView);
            nickname = (TextView) itemView.findViewById(R.id.car_details_nickname);
            registrationNumber = (TextView) itemView.findViewById(R.id.car_details_registration_number);
            model = (TextView) itemView.findViewById(R.id.car_details_model);
            year = (TextView) itemView.findViewById(R.id.car_details_year);
            fuelType = (TextView) itemView.findViewById(R.id.car_details_fuel_type);
            deviceId = (TextView) itemView.findViewById(R.id.car_details_device_id);
        }
    }
}
