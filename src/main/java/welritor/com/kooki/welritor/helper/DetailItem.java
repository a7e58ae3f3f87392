/*
 * Holds a duration already split for display: each amount comes with its own label, so this class
 * does no arithmetic or wording and shows whatever strings the caller passes.
 */
package welritor.com.kooki.welritor.helper;

//a named duration shown as days, hours and minutes with their labels
public final class DetailItem {
    public String days;
    public String daysLabel;
    public String hours;
    public String hoursLabel;
    public String mins;
    public String minsLabel;
    public String name;

    public DetailItem(String days, String daysLabel, String hours, String hoursLabel, String mins,
                      String minsLabel, String name) {
        this.days = days;
        this.daysLabel = daysLabel;
        this.hours = hours;
        this.hoursLabel = hoursLabel;
        this.mins = mins;
        this.minsLabel = minsLabel;
        this.name = name;
    }
}
