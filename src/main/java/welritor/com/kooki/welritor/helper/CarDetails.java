/*
 * Mutable record of one car with public fields and no validation. The first eight fields hold what
 * the registration form collects; the rest hold reported location, live state, timestamps and an
 * initialized flag. RegisterActivity fills those with "no data", false, four nulls and false.
 */
package welritor.com.kooki.welritor.helper;

//one car of the user, as stored by GravityDatabaseHelper
public final class CarDetails {
    public String device_id;
    public String registration_number;
    public String manufactured_year;
    public String car_nickname;
    public String fuel_type;
    public String manufacturer;
    public String car_model;
    public String variant;
    public String last_known_location;
    public boolean live_status;
    public String car_is_at_time_ts;
    public String latitude;
    public String longitude;
    public String server_timestamp;
    public boolean is_initialized;

    /**
     * Thirteen strings and two booleans by position: swapping two strings, such as year and
     * nickname, still compiles and stores the wrong data silently.
     */
    public CarDetails(String device_id, String registration_number, String manufactured_year,
                      String car_nickname, String fuel_type, String manufacturer, String car_model,
                      String variant, String last_known_location, boolean live_status,
                      String car_is_at_time_ts, String latitude, String longitude,
                      String server_timestamp, boolean is_initialized) {
        this.device_id = device_id;
        this.registration_number = registration_number;
        this.manufactured_year = manufactured_year;
        this.car_nickname = car_nickname;
        this.fuel_type = fuel_type;
        this.manufacturer = manufacturer;
        this.car_model = car_model;
        this.variant = variant;
        this.last_known_location = last_known_location;
        this.live_status = live_status;
        this.car_is_at_time_ts = car_is_at_time_ts;
        this.latitude = latitude;
        this.longitude = longitude;
        this.server_timestamp = server_timestamp;
        this.is_initialized = is_initialized;
    }
}
