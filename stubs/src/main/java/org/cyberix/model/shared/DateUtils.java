package org.cyberix.model.shared;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the host platform: date helpers. Those that take a date accept null and then give null.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /** SimpleDateFormat rules. */
    public static String formatDateWithPattern(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** Null when the text does not follow the pattern. */
    public static Date parseDateWithPattern(String text, String pattern) {
        try {
            return text == null ? null : new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date setTimeToZero(Date date) {
        return setDateToStartOfDay(date);
    }

    /** The same day at 00:00:00.000. */
    public static Date setDateToStartOfDay(Date date) {
        return setTime(date, 0, 0, 0, 0);
    }

    /** The same day at 23:59:59.999. */
    public static Date setDateToEndOfDay(Date date) {
        return setTime(date, 23, 59, 59, 999);
    }

    private static Date setTime(Date date, int hour, int minute, int second, int millisecond) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTime();
    }

    /** Whole days from the first date's day to the second's: 1 to 31 January gives 30. */
    public static double daysBetween(Date from, Date to) {
        return ChronoUnit.DAYS.between(toLocalDate(from), toLocalDate(to));
    }

    private static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
