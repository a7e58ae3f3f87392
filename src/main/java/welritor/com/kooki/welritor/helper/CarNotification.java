/*
 * Holds one car alert as public fields set by the constructor; the timestamp is a long, while
 * latitude, longitude and type are kept as text exactly as given.
 */
package welritor.com.kooki.welritor.helper;

//a stored alert about a car, with where it was
public final class CarNotification {
    public String title;
    public String body;
    public long timestamp;
    public String deviceId;
    public String latitude;
    public String longitude;
    public String type;

    public CarNotification(String title, String body, long timestamp, String deviceId,
                           String latitude, String longitude, String type) {
        this.title = title;
        this.body = body;
        this.timestamp = timestamp;
        this.deviceId = deviceId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.type = type;
    }
}
