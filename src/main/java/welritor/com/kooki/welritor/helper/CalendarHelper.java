/*
 * Builds the time windows used to filter trips. Each public method takes local midnights from
 * startOfDay, and range turns them into epoch-second strings, upper bound first. Yesterday and
 * today are one-day windows, while week and month run up to tomorrow's midnight, so the whole of
 * today is included.
 */
package welritor.com.kooki.welritor.helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/*
date ranges for the trip lists: two epoch-second strings in local time, the upper bound first
*/
public final class CalendarHelper {

    //[start of today, start of yesterday]
    public List<String> getYesterdayRange() {
        return range(startOfDay(0), startOfDay(-1));
    }

    //[start of tomorrow, start of today]
    public List<String> getTodayRange() {
        return range(startOfDay(1), startOfDay(0));
    }

    //[start of tomorrow, start of this week]
    public List<String> getWeekRange() {
        Calendar from = startOfDay(0);
        // The first day of the week comes from the default locale (Sunday in some, Monday in
        // others), so the week window's start depends on it.
        from.set(Calendar.DAY_OF_WEEK, from.getFirstDayOfWeek());
        return range(startOfDay(1), from);
    }

    //[start of tomorrow, start of this month]
    public List<String> getMonthRange() {
        Calendar from = startOfDay(0);
        // Midnight on day 1 of the current month.
        from.set(Calendar.DAY_OF_MONTH, 1);
        return range(startOfDay(1), from);
    }

    //local midnight, days away from today
    private static Calendar startOfDay(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Adding after zeroing the time lets Calendar roll over month and year: on 1 January, -1
        // gives 31 December of the year before.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar;
    }

    private static List<String> range(Calendar to, Calendar from) {
        List<String> list = new ArrayList<>();
        // Integer division is exact here because every bound is a whole midnight.
        list.add(String.valueOf(to.getTimeInMillis() / 1000));
        list.add(String.valueOf(from.getTimeInMillis() / 1000));
        return list;
    }
}
