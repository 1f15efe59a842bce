/*
 * Returns a calendar set to the current time and moved by a recurrence's interval in the
 * recurrence's unit. A negative interval moves it backwards. The result is null for a null
 * recurrence or for a unit with no case in the switch.
 */
package com.elnerio.android.lib.checkout;

import com.elnerio.android.lib.model.Recurrence;

import java.util.Calendar;

public final class CalendarUtil {

    /**
     * Offsets a calendar instance.
     * @param recurrency - defines the offset
     * @return Calendar
     */
    public static Calendar offsetCalendar(final Recurrence recurrency) {
        if (recurrency == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();

        // The value -1 means that no Calendar field was chosen, and the check below turns it into
        // a null result.
        int calendarPeriod = -1;

        switch (recurrency.getUnit()) {
        case day:
            calendarPeriod = Calendar.DAY_OF_MONTH;
            break;
        case hour:
            calendarPeriod = Calendar.HOUR_OF_DAY;
            break;
        case minute:
            calendarPeriod = Calendar.MINUTE;
            break;
        case month:
            calendarPeriod = Calendar.MONTH;
            break;
        case second:
            calendarPeriod = Calendar.SECOND;
            break;
        case week:
            // A week is added through WEEK_OF_YEAR, so an interval of 2 moves the date by 14 days.
            calendarPeriod = Calendar.WEEK_OF_YEAR;
            break;
        case year:
            calendarPeriod = Calendar.YEAR;
        break;
        default:
            break;
        }

        if (calendarPeriod == -1) {
            return null;
        }

        // Calendar.add carries into larger fields and clamps the day, so adding 1 MONTH to January
        // 31 gives the last day of February.
        calendar.add(calendarPeriod, recurrency.getInterval());

        return calendar;
    }

}
