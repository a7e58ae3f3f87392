/*
 * Holds one trip entirely as text: coordinates, duration and distance are strings with no parsing
 * or unit attached, and every field is public and set only by the constructor. The constructor
 * takes twelve strings in a fixed order, so a swapped pair such as start latitude and longitude
 * compiles and stores the wrong values silently.
 */
package welritor.com.kooki.welritor.helper;

//one trip card: its end points, stats, places and who it is shared with
public final class TripItem {
    public String tripId;
    public String startLatitude;
    public String startLongitude;
    public String endLatitude;
    public String endLongitude;
    public String duration;
    public String distance;
    public String carNickname;
    public String personName;
    public String source;
    public String destination;
    public String shareWith;

    public TripItem(String tripId, String startLatitude, String startLongitude, String endLatitude,
                    String endLongitude, String duration, String distance, String carNickname,
                    String personName, String source, String destination, String shareWith) {
        this.tripId = tripId;
        this.startLatitude = startLatitude;
        this.startLongitude = startLongitude;
        this.endLatitude = endLatitude;
        this.endLongitude = endLongitude;
        this.duration = duration;
        this.distance = distance;
        this.carNickname = carNickname;
        this.personName = personName;
        this.source = source;
        this.destination = destination;
        this.shareWith = shareWith;
    }
}
