/*
 * Converts between Date, Calendar, epoch milliseconds and the many string shapes the app
 * exchanges, such as US and European sign-up dates, zone-less ISO-like cloud and schedule strings,
 * compact server timestamps and SQL-style timestamps. It also builds display text such as
 * countdowns, relative "ago" phrases, schedule ranges and month section headers. Every method is
 * static and creates its own SimpleDateFormat or Calendar per call, so no formatter object is
 * shared between calls. The only shared state is the configured time zone: configTimeZone and
 * timeZone are filled when the class loads, getEventTimeZone(-1) overwrites timeZone, and
 * getRightNowTime and convertStartTimeToUtc read it. Elapsed-time methods chain
 * millisecondsBetween down to daysBetween, truncating at each step, and callers subtract the
 * larger units to get remainders.
 */
package com.symenix.android.base.helper;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.symenix.android.base.R;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helper functions to query the system related to time
 *
 */
public class DateTimeHelper
{
    /**
     * The pattern uses uppercase HH, so hours run 0 to 23.
     */
    private static String FORMAT_DATE_ISO = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Read once when the class loads, and nothing in this class reassigns it, so getDesiredFormate
     * keeps using this load-time value. The config string is used as a time-zone ID; a null or
     * empty value falls back to the device zone.
     */
    static String configTimeZone = Config.Instance.getConfigStrVal(54);
    /**
     * Declared after configTimeZone, so that field is already set when this initializer runs.
     * TimeZone.getTimeZone returns GMT for an ID it does not recognise. The field is public and
     * mutable, and getEventTimeZone(-1) overwrites it.
     */
    public static TimeZone timeZone = TextUtils.isEmpty(configTimeZone) ? TimeZone.getDefault() : TimeZone.getTimeZone(configTimeZone);

    /**
     * Return a display string for date time
     * @param locale Current locale
     * @return "yyyy-MM-dd HH:mm:ss"
     */
    public static String getDateTimeString (Locale locale)
    {
        // Uses the device's default zone and the current instant, e.g. 2013-11-22 14:05:09.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
        return dateFormat.format(new Date());
    }

    /**
     * Return a datetime
     * @param dateStr Date time in string
     * @param locale Current locale
     * @return Date, or null if the string cannot be parsed
     */
    public static Date getDateTimeFromString (String dateStr, Locale locale)
    {
        Date dt = null;
        try
        {
            // Any failure, including a null or mismatched string, is swallowed and leaves dt null.
            // Parsing is lenient by default, so out-of-range fields roll over instead of failing,
            // e.g. 2013-02-30 becomes March 2.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
            dt = sdf.parse(dateStr);
        }
        catch (Exception e)
        {
            
        }
        return dt;
    }
    
    public static String getShortDateTimeString (Date date)
    {
        // Formats the instant as its UTC calendar day, so a late-evening local time west of UTC
        // shows the next day's date.
        SimpleDateFormat serverFormat = new SimpleDateFormat("M/dd/yy");
        serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return serverFormat.format(date);
    }
    
    public static String getSignupDateStr (Calendar cal)
    {
        // Formats in the Calendar's own zone with no zero padding, e.g. 3 July 2015 gives
        // 7/3/2015.
        return (String) DateFormat.format("M/d/yyyy", cal);
    }

    public static String getSignupDateStrEurope (Calendar cal)
    {
        // Same fields with day and month swapped, e.g. 3 July 2015 gives 3/7/2015.
        return (String) DateFormat.format("d/M/yyyy", cal);
    }
    
    public static Date getSignupDate (String date)
        throws ParseException
    {
        // Parses as device-local midnight. When parsing, numeric fields ignore the letter count,
        // so 7/3/2015 is accepted as well as 07/03/2015.
        return new SimpleDateFormat("MM/dd/yyyy").parse(date);
    }
    
    public static String getUStoEuropeSignupDateStr (String usDate)
        throws ParseException
    {
        // Reads the US order and rewrites it in the European order, e.g. 03/07/2015 is March 7 and
        // comes back as 7/3/2015. A malformed string throws ParseException to the caller.
        Date us = new SimpleDateFormat("MM/dd/yyyy").parse(usDate);        
        return (String) DateFormat.format("d/M/yyyy", us);
    }
    
    public static String formatCloudSignupDate (String cloudDate)
        throws ParseException
    {
        // The string carries no zone, so it is read as device-local time and the result is that
        // local calendar day, e.g. 2013-11-22T08:02:33 gives 11/22/2013. parse(String) ignores
        // trailing text after the seconds.
        Date date = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss").parse(cloudDate);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return getSignupDateStr(cal);
    }
    
    public static String formatCloudDate (Date cloudDate)
        throws ParseException
    {
        // Calendar.getInstance uses the device zone, so the result is the device-local calendar
        // day of the instant, in the M/d/yyyy form of getSignupDateStr.
        Calendar cal = Calendar.getInstance();
        cal.setTime(cloudDate);
        return getSignupDateStr(cal);
    }
    
    public static Date parseCloudDate (String cloudDate)
        throws ParseException
    {
        // Read as device-local time, unlike convertUtcToDeviceTimeZone, which reads the same
        // pattern as UTC.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(cloudDate);
    }
    
    public static String getAdReportTimestamp (long millis) 
        throws ParseException
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        // Setting the zone after the millis keeps the instant and only changes how its fields are
        // read, so the output shows UTC wall-clock time, e.g. 2013-11-22T12:02:33Z.
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        return (String) DateFormat.format(FORMAT_DATE_ISO, cal);
    }
    
    public static String getServerChangecountTimestamp (String dbTimestamp)
            throws ParseException
    {
        // dbFormat uses the device zone and serverFormat uses UTC, so the same pattern is shifted
        // by the device offset. On a device at UTC+2, 20131122140000 becomes 20131122120000.
        SimpleDateFormat dbFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return serverFormat.format(dbFormat.parse(dbTimestamp));
    }

    public static String getServerModifiedTimestamp (Date date)
            throws ParseException
    {
        // Compact UTC form, the same shape getServerChangecountTimestamp returns, e.g.
        // 20131122120000.
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return serverFormat.format(date);
    }

    /**
     * Formats the time of day in UTC as "hh:mm a".
     */
    public static String getServerModifiedTimesNYFW(Date modifiedTime) {
        // Only the time of day is kept, with 12-hour hours and the AM/PM marker of the default
        // locale, e.g. 08:05 PM.
        SimpleDateFormat serverFormat = new SimpleDateFormat("hh:mm a");
        serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return serverFormat.format(modifiedTime);
    }
    
    public static String getDBModifiedTimestamp ()
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // The zone is set after the millis, so the current instant is shown in UTC rather than in
        // device time.
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The pattern uses lowercase yyyy, which android.text.format.DateFormat treats as a year.
        return (String) DateFormat.format("yyyy-MM-dd HH:mm:ss", cal);
    }

    public static Date getSqlLiteDate (String dateStr)
            throws ParseException
    {
        // Reads the string as device-local time because no zone is set on the parser.
        SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return iso8601Format.parse(dateStr);
    }

    public static String getLocalTimestamp (long millis)
    {
        // Same pattern as getDBModifiedTimestamp but left in the device zone, so for the same
        // instant the two strings differ by the device's UTC offset.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        return (String) DateFormat.format("yyyy-MM-dd HH:mm:ss", cal);
    }
    
    public static String getScheduleHeader (Date date, TimeZone tz, Locale locale, String format)
    {
        // The caller chooses pattern, locale and zone. An invalid pattern throws
        // IllegalArgumentException from the SimpleDateFormat constructor.
        SimpleDateFormat simpleFormat = new SimpleDateFormat(format, locale);
        simpleFormat.setTimeZone(tz);
        return simpleFormat.format(date);
    }
    
    public static String getStartsInDateTimeString (Context context, Date gameDate)
    {
        // Each count is the total time to the start, truncated toward zero. For a start 1 day 3 h
        // 20 min away: days 1, hours 27, min 1640.
        int days = getDaysFromNow(gameDate);
        int hours  = getHoursFromNow(gameDate);
        long min = getMinutesFromNow(gameDate);
        
        // Order matters: min is reduced using total hours before hours is reduced to its
        // remainder. In the example min becomes 1640 - 1620 = 20 and hours 27 - 24 = 3, giving "1d
        // 3h".
        min = min - hours * 60;
        hours = hours - days * 24;
        
        // When both days and hours are non-zero, the minutes are left out of the text.
        if (days > 0)
        {
            // Time to start is > 24 hours
            if (hours > 0)
                return String.format("%dd %dh", days, hours);
            else
            {
                if (min > 0)
                    return String.format("%dd %dm", days, min);
                else
                    return String.format("%dd", days);
            }
            
        }
        else
        {
            if (hours > 0)
            {
                // Time to start between 1 and 24 hours
                if (min > 0)
                    return String.format("%dh %dm", hours, min);
                else
                    return String.format("%dh", hours);
            }
            else
            {
                // A start in the past or less than a minute away leaves every count at zero or
                // below, so the PreGame string is shown.
                if (min > 0)
                    return String.format("%dm", min);
                else
                    return context.getResources().getString(R.string.PreGame);
            }
        }
    }

    public static String getSectionHeaderDateForSchedule(String dateString1, String dateString2)
    {
        // Returns a month header such as November 2013 taken from date2 only when it starts a new
        // month. That holds when there is no previous item (dateString1 empty) or when date1 and
        // date2 differ in month or year; otherwise the result stays null.
        String sectionHeader = null;
        Date date1 = null, date2 = null;
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM yyyy");

        try
        {
            if (TextUtils.isEmpty(dateString1))
            {
                if(!TextUtils.isEmpty(dateString2))
                {
                    // Tries the UTC ISO form first and falls back to the 12-hour form read in the
                    // device zone.
                    date2 = convertUtcToDeviceTimeZone(dateString2);
                    if (date2 == null)
                    {
                        try
                        {
                            SimpleDateFormat sdf3 = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
                            date2 = sdf3.parse(dateString2);
                        }
                        catch (Exception e)
                        {

                        }
                    }

                    // If both parses failed, date2 is null and format throws; the outer catch then
                    // returns the still-null header.
                    sectionHeader = sdf2.format(date2);
                }
            }
            else
            {
                if (!TextUtils.isEmpty(dateString2))
                {
                    // An AM or PM marker selects the 12-hour pattern. Any other string is read as
                    // UTC ISO, which returns null on failure; a null date then throws in the
                    // comparison below, and the catch returns null.
                    if (dateString1.contains(" AM")||dateString1.contains(" PM"))
                    {
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.getDefault());
                        date1=sdf.parse(dateString1);
                    }
                    else
                    {
                        date1 = convertUtcToDeviceTimeZone(dateString1);
                    }

                    if (dateString2.contains(" AM")||dateString2.contains(" PM"))
                    {
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.getDefault());
                        date2=sdf.parse(dateString2);
                    }
                    else
                    {
                        date2 = convertUtcToDeviceTimeZone(dateString2);
                    }

                    // Date.getMonth and getYear read the device zone, so months are compared as
                    // local months.
                    if (date1.getMonth() != date2.getMonth() || date1.getYear() != date2.getYear())
                    {

                        sectionHeader = sdf2.format(date2);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return sectionHeader;
    }

    /**
     * Same header rule as getSectionHeaderDateForSchedule, but both strings are in the
     * configured-zone start-time form, e.g. 2/18/13 8:00:00 PM. Each goes through
     * convertStartTimeToUtc and back to a Date. An unparseable string yields a null date and
     * therefore no header.
     */
    public static String getSectionHeaderDateForScheduleUsingStartTime(String dateString1, String dateString2)
    {
        String sectionHeader = null;
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM yyyy");
        Date date1 = null, date2 = null;
        try
        {
            if (TextUtils.isEmpty(dateString1))
            {
                if(!TextUtils.isEmpty(dateString2))
                {
                    date2 = getRequiredFormatforScheduleDate(convertStartTimeToUtc(dateString2));
                    if(date2 != null)
                        sectionHeader = sdf2.format(date2);
                }
            }
            else
            {
                if (!TextUtils.isEmpty(dateString2))
                {
                    date1 = getRequiredFormatforScheduleDate(convertStartTimeToUtc(dateString1));
                    date2 = getRequiredFormatforScheduleDate(convertStartTimeToUtc(dateString2));

                    if (date1 != null && date2 != null && (date1.getMonth() != date2.getMonth() || date1.getYear() != date2.getYear()))
                    {

                        sectionHeader = sdf2.format(date2);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return sectionHeader;
    }

    /**
     * Reads the device-local ISO string that convertStartTimeToUtc produces. An empty or malformed
     * string prints the trace and returns null.
     */
    private static Date getRequiredFormatforScheduleDate(String date){
        String formateStrings="yyyy-MM-dd'T'HH:mm:ss"; // 2013-11-22T12:02:33
        SimpleDateFormat sdf1 = new SimpleDateFormat(formateStrings);
        Date date1 = null;
        try {
            date1 = sdf1.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date1;
    }

    /** Content string for games that is final played.
     */
    public static String getPastGameString(String dateString){

        Date date = null;

        // An empty result from convertStartTimeToUtc means the string is not in the start-time
        // form, so the UTC ISO form is tried instead. getDate is the last fallback.
        if(TextUtils.isEmpty(convertStartTimeToUtc(dateString)))
            date = convertUtcToDeviceTimeZone(dateString);
        else
            date = getRequiredFormatforScheduleDate(convertStartTimeToUtc(dateString));

        if(date == null)
            date = getDate(dateString);

        if(date != null){
            try {
                // e.g. 2013-11-22 gives "Final 11/22/13". When no form parses, only "Final" is
                // returned.
                SimpleDateFormat historyFormat = new SimpleDateFormat("M/d/yy");
                return "Final " + historyFormat.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "Final";
    }

    /** Formats the future game date to "MM/dd/yy".
     */
    public static String getFormattedFutureGameTime(String dateString){

        String finalDate = null;
        Date date = null;
        String formateStrings="MMM/dd/yyyy"; // Dec/14/2013
        // Month abbreviations are matched with the default locale's names, e.g. Dec/14/2013
        // becomes 12/14/13. An empty or unparseable input returns null.
        SimpleDateFormat sdf1 = new SimpleDateFormat(formateStrings);
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy");

        try {
            if(!TextUtils.isEmpty(dateString)) {
                date = sdf1.parse(dateString);
                finalDate = format.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return finalDate;
    }

    public static String[] getFutureGameInDateTimeString (String dateString)
    {

        // Returned as-is when the string cannot be parsed: zero minutes and zero seconds.
        String[] date = {"00", "Min", "00", "Sec"};

        String dayString;
        String hourString;
        String minString;
        String secString;

        try {
            // The game time is read as UTC ISO, e.g. 2013-11-22T12:02:33.
            Date gameDate = convertUtcToDeviceTimeZone(dateString);

            if (gameDate == null)
                return date;

            int days  = getDaysFromNowCT(gameDate);
            int hours  = getHoursFromNowCT(gameDate);
            long min = getMinutesFromNowCT(gameDate);
            long sec = getSecondsFromNowCT(gameDate);

            // Each total is truncated, and then the next larger total is subtracted. For 2 h 5 min
            // 30 s away, sec 7530, min 125, hours 2 and days 0 become sec 30, min 5 and hours 2.
            sec = sec - 60 * min;
            min = min - hours * 60;
            hours = hours - days * 24;

            dayString = String.valueOf(days);
            hourString = String.valueOf(hours);
            minString = String.valueOf(min);
            secString = String.valueOf(sec);

            // Only the two largest units are shown: days and hours, hours and minutes, or minutes
            // and seconds. The example gives [02, Hours, 05, Mins].
            if (days > 0)
            {
                if(days < 10)
                    dayString = "0" + dayString;

                date[0] = dayString;
                date[1] = (days == 1) ? "Day" : "Days";

                if(hours < 10)
                    hourString = "0" + hourString;

                date[2] = hourString;
                // The singular is used below 2, so both 0 and 1 read Hour.
                date[3] = (hours < 2)? "Hour" : "Hours";
            }
            else
            {
                if (hours > 0)
                {
                    if(hours < 10)
                        hourString = "0" + hourString;

                    date[0] = hourString;
                    date[1] = (hours == 1) ? "Hour" : "Hours";

                    if(min < 10)
                        minString = "0" + minString;

                    date[2] = minString;
                    date[3] = (min < 2)? "Min" : "Mins";
                }
                else
                {
                    // A game already started has negative min and sec, which show here as 00.
                    // Single digits get a leading zero, e.g. 4 min 7 s gives [04, Mins, 07, Sec].
                    if (min < 0)
                        minString = "00";
                    else
                        if (minString.length() == 1)
                            minString = "0" + minString;

                    date[0] = minString;
                    date[1] = (min < 2)? "Min" : "Mins";

                    if (sec < 0)
                        secString = "00";
                    else
                        if (secString.length() == 1)
                            secString = "0" + secString;

                    date[2] = secString;
                    date[3] =  "Sec";

                }
            }

        } catch (Exception e) {
            // Any exception prints the trace and returns the array as filled so far.
            e.printStackTrace();            }

        return date;
    }

    public static String getMonthOfYear (Date date, Locale locale)
    {
        // These three use SimpleDateFormat letters in the device zone, e.g. Nov, Fri and 22 for
        // 2013-11-22 in an English locale. A null date gives an empty string.
        return getDateTimeStr(date, "MMM",locale);
    }

    public static String getDayOfWeek (Date date, Locale locale)
    {
        return getDateTimeStr(date, "EEE",locale);
    }

    public static String getDayOfMonth (Date date, Locale locale)
    {
        return getDateTimeStr(date, "d",locale);
    }

    /** Constructs date and time given in different formats
     */
    public static String getFullDateTimeString (Context context, Date date, Locale locale, String format)
    {
        // An empty format falls back to hour, minutes, AM/PM marker and zone, e.g. 8:05 PM PST.
        if(TextUtils.isEmpty(format))
            format = "h:mm a z";

        String ret = getDateTimeStr(date, format, locale);
        // Compares local calendar days, so any time on the current day, earlier or later than now,
        // gets the Today prefix on its own line.
        if (getDaysDifferenceFromToday(date) == 0)
        {
            ret = context.getResources().getString(R.string.Today) +
                    "\n" + ret;
        }
        return ret;
    }

    public static String getFutureGameTimeInScoreBoard(Date date, Locale locale, String format){

        if(TextUtils.isEmpty(format))
            format = "h:mm a";

        String ret = getDateTimeStr(date,format, locale);

        StringBuilder builder = new StringBuilder();
        // Builds two lines: the full date, then the time followed by the device zone's initials,
        // e.g. Fri, Nov 22, 2013 and 8:05 PM PST.
        builder.append(getDateTimeStr(date,"EEE, MMM d, yyyy", locale))
                .append(System.getProperty("line.separator"))
                .append(ret + " " + DateTimeHelper.getDeviceTimezoneString());

        return builder.toString();
    }

    public static String getDateTimeString (Date date, Locale locale)
    {
        // e.g. Friday 11/22/13 8:05 PM PST in an English locale.
        return getDateTimeStr(date, "EEEE M/dd/yy h:mm a z",locale);
    }

    public static String getPastTimeSpanString(Context context, Date date)
    {
        long time = date.getTime();
        long now = Calendar.getInstance().getTimeInMillis();
        // Elapsed milliseconds since date. A future date gives a negative span, which falls into
        // the minutes branch.
        long timespan = now - time;

        String s;

        // The limits are fixed spans: 86400000 ms is one day, 3600000 is one hour and 604800000 is
        // seven days.
        if (timespan < 86400000L)
        {
            // Exactly one hour is not greater than 3600000, so it shows as 60 minutes ago.
            if (timespan > 3600000L)
            {
                int hours = (int) (timespan / 3600000L);
                if (hours == 1)
                    s = context.getString(R.string.timespan_an_hour_ago);
                else
                    s = String.format(context.getString(R.string.timespan_hours_ago), hours);
            }
            else
            {
                int minutes = (int) (timespan / 60000L);
                if (minutes == 1)
                    s = context.getString(R.string.timespan_a_minute_ago);
                else
                    s = String.format(context.getString(R.string.timespan_minutes_ago), minutes);
            }
        }
        else if (timespan < 604800000L)
        {
            int days = (int) (timespan / 86400000L);
            if (days == 1)
            {
                // A span of 24 to 48 hours counts as 1 day. If the day after date is not today's
                // day of year, date lies two calendar days back: e.g. now Wednesday 10:00 and date
                // Monday 20:00 give a 38 h span and days 1, Monday plus one is Tuesday, so days
                // becomes 2.
                Calendar today = Calendar.getInstance();
                Calendar thatDay = Calendar.getInstance();
                thatDay.setTime(date);
                thatDay.add(Calendar.DATE, 1);
                
                if(today.get(Calendar.DAY_OF_YEAR) != thatDay.get(Calendar.DAY_OF_YEAR)) {
                    // The day after the date is not today, so it lies further back
                    days = days + 1;
                }
            }
            if (days == 1)
                s = context.getString(R.string.timespan_yesterday);
            else
                s = String.format(context.getString(R.string.timespan_days_ago), days);
        }
        else
        {
            // Longer spans use fixed lengths: 62899200000 is 728 days, 31449600000 is 364,
            // 5184000000 is 60, 2592000000 is 30 and 1209600000 is 14. For example, a 100-day span
            // gives 100 / 30 = 3 months ago.
            if (timespan >= 62899200000L)
                s = String.format(context.getString(R.string.timespan_years_ago), (timespan / 31449600000L));
            else if (timespan >= 31449600000L)
                s = context.getString(R.string.timespan_a_year_ago);
            else if (timespan >= 5184000000L)
                s = String.format(context.getString(R.string.timespan_months_ago), (timespan / 2592000000L));
            else if (timespan >= 2592000000L)
                s = context.getString(R.string.timespan_a_month_ago);
            else if (timespan >= 1209600000L)
                s = String.format(context.getString(R.string.timespan_weeks_ago), (timespan / 604800000L));
            else
                s = context.getString(R.string.timespan_a_week_ago);
        }

        return s;
    }

    public static String getDayofWeekFormat(long date){
        // format accepts a Long as epoch milliseconds and applies the device zone and locale, e.g.
        // Fri, Nov 22, 2013.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy");
        String dayOfWeek = sdf.format(date);
        return dayOfWeek;
    }

    public static String getEventScheduleTimeStr(Date startTime, Date endTime)
    {
        // Short form, e.g. Fri. 19:00 - 21:00 for a same-day event; when the days differ, both
        // ends carry the weekday.
        return getEventScheduleTime(startTime, endTime, "EEE. HH:mm", "HH:mm", " - ");
    }

    public static String getEventScheduleTimeStrLong(Date startTime, Date endTime)
    {
        // Long form, e.g. Friday, 22 November 19:00 - 21:00, where LLLL is the stand-alone month
        // name.
        return getEventScheduleTime(startTime, endTime, "EEEE, dd LLLL HH:mm", "HH:mm", " - ");
    }


    /**
     * The result is the start in format1, then the separator, then the end in format2 when both
     * fall on the same day of month in the configured zone, or in format1 otherwise. A null start
     * gives the separator plus the end in format1, a null end gives only the start, and two nulls
     * give an empty string.
     */
    public static String getEventScheduleTime(Date startTime, Date endTime, String format1, String format2, String separator)
    {
        StringBuilder session = new StringBuilder();

        boolean goodStartTime = false;
        TimeZone timeZone;
        Calendar startCalendar = Calendar.getInstance();

        // Re-read from config on every call, unlike the static fields, and not written back to
        // timeZone.
        String configTimeZone = Config.Instance.getConfigStrVal(54);

        if (TextUtils.isEmpty(configTimeZone))
            timeZone = TimeZone.getDefault();
        else
            timeZone = TimeZone.getTimeZone(configTimeZone);

        if (startTime != null)
        {
            try
            {
                SimpleDateFormat dateformat = new SimpleDateFormat(format1);
                dateformat.setTimeZone(timeZone);
                session.append(dateformat.format(startTime));
                startCalendar.setTimeZone(timeZone);
                startCalendar.setTime(startTime);
                goodStartTime = true;
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }

        if (endTime != null)
        {
            // A null separator becomes one space.
            session.append(separator == null ? " " : separator);
            Calendar endCalendar = Calendar.getInstance();
            try
            {
                endCalendar.setTimeZone(timeZone);
                endCalendar.setTime(endTime);

                // Only DAY_OF_MONTH is compared. goodStartTime is false when the start was null or
                // failed to format, which forces format1.
                SimpleDateFormat dateformat = new SimpleDateFormat(goodStartTime && startCalendar.get(Calendar.DAY_OF_MONTH) == endCalendar
                        .get(Calendar.DAY_OF_MONTH) ? format2 : format1);
                dateformat.setTimeZone(timeZone);
                session.append(dateformat.format(endTime));
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }

        return session.toString();
    }

    /**
     *
     * @param startTime (UTC)
     * @param endTime
     * @param timezoneDiff offset added to both times, or -1 to use the configured time zone
     */
    public static String getEventScheduleTimeStrLong(Date startTime, Date endTime, long timezoneDiff)
    {
        // Same long patterns as the two-argument form, with the zone chosen by timezoneDiff
        // through getEventTimeZone.
        return getEventScheduleTime(startTime, endTime, "EEEE, dd LLLL HH:mm", "HH:mm", " - ", timezoneDiff);
    }

    /**
     * Returns the configured time zone when timezoneDiff is -1, otherwise UTC. The configured
     * zone is also stored in {@link #timeZone}; UTC is not.
     */
    public static TimeZone getEventTimeZone(long timezoneDiff)
    {
        TimeZone timeZone;
        if (timezoneDiff == -1L)
        {
            String configTimeZone = Config.Instance.getConfigStrVal(54);

            if (TextUtils.isEmpty(configTimeZone))
                timeZone = TimeZone.getDefault();
            else
                timeZone = TimeZone.getTimeZone(configTimeZone);
            // Refreshes the shared static field that getRightNowTime and convertStartTimeToUtc
            // read.
            DateTimeHelper.timeZone = timeZone;
        }
        else
        {
            // With an explicit offset, the caller shifts the instants itself, so formatting them
            // in UTC shows UTC plus that offset.
            timeZone = TimeZone.getTimeZone("UTC");
        }
        return timeZone;
    }

    /**
     *
     * @param startTime (UTC)
     * @param endTime
     * @param format1
     * @param format2
     * @param separator
     * @param timezoneDiff offset added to both times, or -1 to use the configured time zone
     */
    public static String getEventScheduleTime(Date startTime, Date endTime, String format1, String format2, String separator, long timezoneDiff)
    {
        StringBuilder session = new StringBuilder();

        boolean goodStartTime = false;
        Calendar startCalendar = Calendar.getInstance();
        // Calling this with -1 also updates the shared timeZone field as a side effect.
        TimeZone timeZone = getEventTimeZone(timezoneDiff);

        if (startTime != null)
        {
            try
            {
                // Any value other than -1 is a millisecond offset, e.g. 3600000 turns an 18:00 UTC
                // start into 19:00 in the output. -1 is therefore reserved and cannot serve as an
                // offset.
                if (timezoneDiff != -1L)
                {
                    startTime = new Date(startTime.getTime() + timezoneDiff);
                }

                SimpleDateFormat dateformat = new SimpleDateFormat(format1);
                dateformat.setTimeZone(timeZone);
                session.append(dateformat.format(startTime));
                startCalendar.setTimeZone(timeZone);
                startCalendar.setTime(startTime);
                goodStartTime = true;
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }

        if (endTime != null)
        {
            // The end gets the same shift as the start, so the same-day test below compares both
            // in one frame.
            if (timezoneDiff != -1L)
            {
                endTime = new Date(endTime.getTime() + timezoneDiff);
            }
            session.append(separator == null ? " " : separator);
            Calendar endCalendar = Calendar.getInstance();
            try
            {
                endCalendar.setTimeZone(timeZone);
                endCalendar.setTime(endTime);

                SimpleDateFormat dateformat = new SimpleDateFormat(goodStartTime && startCalendar.get(Calendar.DAY_OF_MONTH) == endCalendar
                        .get(Calendar.DAY_OF_MONTH) ? format2 : format1);
                dateformat.setTimeZone(timeZone);
                session.append(dateformat.format(endTime));
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }

        return session.toString();
    }

    public static String getEventDayStr(Date date)
    {
        // UTC calendar day with no year, e.g. Friday, November 22.
        SimpleDateFormat simpleFormat = new SimpleDateFormat("EEEE, MMMM dd");
        simpleFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleFormat.format(date);
    }

    public static String getEventDayStr(long millis, TimeZone tz, String format)
    {
        // The millisecond and Calendar overloads both delegate to the Date form below.
        return getEventDayStr(new Date(millis), tz, format);
    }

    public static String getEventDayStr(Calendar cal, TimeZone tz, String format)
    {
        return getEventDayStr(cal.getTime(), tz, format);
    }

    public static String getEventDayStr(Date date, TimeZone tz, String format)
    {
        // Pattern and zone come from the caller, so the same instant can give different days for
        // different zones.
        SimpleDateFormat simpleFormat = new SimpleDateFormat(format);
        simpleFormat.setTimeZone(tz);
        return simpleFormat.format(date);
    }

    public static boolean isSameDay(long milli1, long milli2, TimeZone tz)
    {
        // The zone is set before the millis on both calendars, so their fields are read as
        // calendar days in tz.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeZone(tz);
        cal1.setTimeInMillis(milli1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeZone(tz);
        cal2.setTimeInMillis(milli2);

        return isSameDay(cal1, cal2);
    }

    /**
     * With -1, the UTC calendar days are compared directly; otherwise both instants are shifted
     * first. For example, 23:30 UTC and 00:30 UTC the next day differ with -1 but match with an
     * offset of -3600000. A null date gives false.
     */
    public static boolean isSameDay(Date date1, Date date2, long timeZoneDiff){
        if (date1 != null && date2 != null) {
            if (timeZoneDiff != -1L)
            {
                date1 = new Date(date1.getTime() + timeZoneDiff);
                date2 = new Date(date2.getTime() + timeZoneDiff);
            }
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                return dateFormat.format(date1).equals(dateFormat.format(date2));
            }
            catch (Exception e){
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean isSameDay(Date date1, Date date2, TimeZone tz)
    {
        boolean sameDay;
        if (date1 != null && date2 != null)
        {
            Calendar cal1 = Calendar.getInstance();
            // setTimeZone after setTime keeps the instant, so the order differs from cal2 without
            // changing the result.
            cal1.setTime(date1);
            cal1.setTimeZone(tz);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTimeZone(tz);
            cal2.setTime(date2);
            sameDay = isSameDay(cal1, cal2);
        }
        else
            sameDay = false;
        return sameDay;
    }

    public static boolean isSameDay(Calendar cal1, Calendar cal2)
    {
        boolean sameDay;
        // ERA is compared as well, so equal year numbers in different eras do not match;
        // DAY_OF_YEAR then pins the day.
        if (cal1 != null && cal2 != null)
            sameDay = (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
        else
            sameDay = false;
        return sameDay;
    }

    /**
     * Method returns the remaining hours and minutes of any future event.
     */
    public static String[] getFutureGameRemainingTime(Context ctx,String dateString){

        // Returns total hours, not wrapped at 24, and minutes within the hour, e.g. 26 h 5 min
        // away gives [26, 05].
        String[] time = {"00", "00"};
        // The string is read as device-local ISO time. A ParseException leaves [00, 00].
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date currentdate = new Date();
        Date convertedDate = null;
        try
        {
            convertedDate = dateFormat.parse(dateString);

            int hours = getHoursFromNow(convertedDate);
            // A game started less than an hour ago still has hours 0, because division truncates
            // toward zero. Its negative minutes fail the check below and stay 00.
            if(hours >= 0){

                if(hours < 10)
                    time[0] = String.valueOf("0" + hours);
                else
                    time[0] = String.valueOf(hours);

                long minutes = getMinutesFromNow(convertedDate) % 60;

                if(minutes >= 0){

                    if(minutes < 10)
                        time[1] = String.valueOf("0" + minutes);
                    else
                        time[1] = String.valueOf(minutes);
                }
            }

        }

        catch (ParseException e) {
            e.printStackTrace();
        }

        return time;
    }

    /**
     * Method parses the date string and returns the Date object.
     */
    public static Date getDate(String dateTimeStr){

        // Tries the 12-hour form with seconds first, e.g. 2/18/2013 8:00:00 PM, then the 24-hour
        // form without seconds, e.g. 2/18/2013 20:00. Both are read as device-local time, and the
        // result is null if neither parses.
        SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yyyy hh:mm:ss a");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("M/d/yyyy HH:mm");
        Date gameDate = null;
        try
        {
            gameDate = dateFormat.parse(dateTimeStr);
        }

        catch (Exception e)
        {
            try
            {
                gameDate = dateFormat2.parse(dateTimeStr);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return gameDate;
    }

    /**
     * Method returns number of days between the given calendar.
     */
    private static int daysBetween(Calendar startDate, Calendar endDate) {
        // Each step divides with truncation toward zero, so 47 hours gives 1 day and negative
        // spans round toward zero, e.g. -90 minutes gives -1 hour.
        return hoursBetween(startDate, endDate) / 24;
    }

    /**
     *  Method returns number of hours between the given calendar.
     */
    private static int hoursBetween(Calendar startDate, Calendar endDate) {
        // The cast applies to the minute count before it is divided by 60.
        return (int) minutesBetween(startDate, endDate) / 60;
    }

    /**
     * Method to return the number of minutes between two calendar objects
     * 
     * @param startDate Start Date
     * @param endDate End Date
     * @return number of minutes between the given dates
     */
    private static long minutesBetween(Calendar startDate, Calendar endDate) {
        return secondsBetween(startDate, endDate) / 60;
    }

    /**
     * Method returns number of seconds between two given calendar date objects
     * 
     * @param startDate start Date
     * @param endDate end Date
     * @return number of seconds between given dates
     */
    private static long secondsBetween(Calendar startDate, Calendar endDate) {
        return millisecondsBetween(startDate, endDate) / 1000;
    }

    /**
     * Calculates the time difference between two dates
     * 
     * @param startDate start Date
     * @param endDate end Date
     * @return the time difference in milliseconds
     */
    private static long millisecondsBetween(Calendar startDate, Calendar endDate) {

        // Positive when endDate is later than startDate.
        return endDate.getTime().getTime() - startDate.getTime().getTime();
    }

    private static Calendar getCalendarDay(Date date) {
        // clear() before set() zeroes hour, minute, second and millisecond, so the result is local
        // midnight of date's day.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Calendar dayCal = Calendar.getInstance();
        dayCal.clear();
        dayCal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),  cal.get(Calendar.DATE));
        return dayCal;
    }

    private static int getDaysDifferenceFromToday(Date date) {
        Calendar today = getCalendarDay(new Date());

        Calendar gameDate = getCalendarDay(date);

        // Measures midnight to midnight, so tomorrow gives 24 hours, i.e. 1, and earlier days give
        // negative counts.
        return daysBetween(today, gameDate);
    }

    private static int getDaysFromNow(Date date) {
        // Unlike getDaysDifferenceFromToday, this measures from the current instant, so 30 hours
        // ahead is 1 day whatever the calendar days are.
        Calendar timeToGo = Calendar.getInstance();
        timeToGo.setTime(date);

        Calendar today = Calendar.getInstance();
        return daysBetween(today, timeToGo);
    }

    private static int getHoursFromNow(Date date) {
        Calendar timeToGo = Calendar.getInstance();
        timeToGo.setTime(date);

        Calendar today = Calendar.getInstance();
        return hoursBetween(today, timeToGo);
    }

    private static long getMinutesFromNow(Date date) {
        Calendar timeToGo = Calendar.getInstance();
        timeToGo.setTime(date);

        Calendar today = Calendar.getInstance();
        return minutesBetween(today, timeToGo);
    }

    /**
     * Method to obtain number of days between the given date and current date using CT
     * 
     * @param date Future game's date
     * @return number of days between given date and current date
     */
    private static int getDaysFromNowCT(Date date) {
        // The CT variants read now from System.currentTimeMillis instead of a fresh Calendar and
        // use the same truncating chain.
        Calendar timeToGo = Calendar.getInstance();
        timeToGo.setTime(date);

        long currentTimeMillis = System.currentTimeMillis();
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(currentTimeMillis);

        return daysBetween(currentTime, timeToGo);
    }

    /**
     * Method to obtain number of hours between the given date and current date using CT
     * 
     * @param date Future game's date
     * @return number of hours between given date and current date
     */
    private static int getHoursFromNowCT(Date date) {
        Calendar timeToGo = Calendar.getInstance();
        timeToGo.setTime(date);

        long currentTimeMillis = System.currentTimeMillis();
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(currentTimeMillis);

        return hoursBetween(currentTime, timeToGo);
    }

    /**
     * Method to obtain number of minutes between the given date and current date using CT
     * 
     * @param date Future game's date
     * @return number of minutes between given date and current date
     */
    private static long getMinutesFromNowCT(Date date) {
        Calendar timeToGo = Calendar.getInstance();
        timeToGo.setTime(date);

        long currentTimeMillis = System.currentTimeMillis();
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(currentTimeMillis);

        return minutesBetween(currentTime, timeToGo);
    }

    /**
     * Method to obtain number of seconds between the given date and current date using CT
     * 
     * @param date Future game's date
     * @return number of seconds between given date and current date
     */
    private static long getSecondsFromNowCT(Date date) {
        Calendar timeToGo = Calendar.getInstance();
        timeToGo.setTime(date);

        long currentTimeMillis = System.currentTimeMillis();
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(currentTimeMillis);

        return secondsBetween(currentTime, timeToGo);
    }

    private static String getDateTimeStr (Date date, String strFormat, Locale locale)
    {
        if(date!=null)
        {
            // Formats in the device's default zone; a null date returns an empty string instead of
            // throwing.
            SimpleDateFormat dateFormat = new SimpleDateFormat(strFormat, locale);
            dateFormat.setTimeZone(TimeZone.getDefault());
            return dateFormat.format(date);
        }
        else
        {
            return "";
        }
    }

    public static String getTwiitterDate(long milliSeconds)
    {
        // e.g. 8:05PM - 22 Nov 2013, using the device zone and locale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return getDateTimeStr(calendar.getTime(),"h:mma - d MMM yyyy",Locale.getDefault());
    }

    public static long getRightNowTime()
    {
        // Takes the current wall-clock reading in the shared timeZone and parses it back as
        // device-local time, so the result is now shifted by the gap between the two zones, with
        // milliseconds dropped. For example, with the device at UTC and timeZone at UTC-5, 12:00
        // UTC reads 7:00:00 AM and returns the millis of 07:00 UTC.
        Calendar rightNow = Calendar.getInstance();
        Date rightNowTime = rightNow.getTime();
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("M/dd/yyyy hh:mm:ss a");
        // This uses the static timeZone field, which getEventTimeZone refreshes from the config.
        dateFormat1.setTimeZone(timeZone);

        Date finalDate;
        long time = 0;

        String dateTime  = dateFormat1.format(rightNowTime);
        try
        {
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("M/dd/yyyy hh:mm:ss a");
            finalDate =dateFormat2.parse(dateTime);
            time =finalDate.getTime();
        }
        catch (ParseException e)
        {
            // On failure, time stays 0.
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Method to return the corresponding DeviceTimeZone from UTC in Date object
     * @param dateStr
     * @return Returns UTC to DeviceTimeZone converted DateTime.
     */
    public static Date convertUtcToDeviceTimeZone(String dateStr)
    {

        Date date = null;

        if(!TextUtils.isEmpty(dateStr)) {

            // The zone-less string is taken as UTC to give the matching instant, which device-zone
            // formatters then show as local time. Empty input or a parse error returns null.
            String formateStrings="yyyy-MM-dd'T'HH:mm:ss"; // 2013-11-22T12:02:33
            SimpleDateFormat sdf = new SimpleDateFormat(formateStrings);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            try{
                date = sdf.parse(dateStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    /**
     * Converts a date time in the configured time zone to a
     * "yyyy-MM-dd'T'HH:mm:ss" string in the device time zone.
     *
     * @param dateString
     * @return the converted string, or "" if it cannot be parsed
     */
    public static String convertStartTimeToUtc(String dateString){

        if(TextUtils.isEmpty(dateString))
            return "";

        // For example, with timeZone at UTC-5 and the device at UTC, 2/18/13 8:00:00 PM becomes
        // 2013-02-19T01:00:00. The result is device-local wall time, which
        // getRequiredFormatforScheduleDate reads back.
        String formateStrings="M/d/yy hh:mm:ss a"; // 2/18/13 8:00:00 PM
        SimpleDateFormat sdf = new SimpleDateFormat(formateStrings);
        Date date = null;
        // Reads the shared static timeZone, so an earlier getEventTimeZone(-1) call changes the
        // result.
        sdf.setTimeZone(timeZone);
        String utcString = "";
        try
        {
            date = sdf.parse(dateString);

            SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            destFormat.setTimeZone(TimeZone.getDefault());
            utcString = destFormat.format(date);

        } catch (Exception e) {

        }
        return utcString;
    }

    /* Builds a short code from the first letters of the words in the
     * device time zone's display name.
     */
    public static String getDeviceTimezoneString() {
        String tzStr = "";
        TimeZone tz = TimeZone.getDefault();
        // The display name comes from the default locale, e.g. Pacific Standard Time gives PST.
        String displayName = tz.getDisplayName();
        if (!TextUtils.isEmpty(displayName)) {
            String[] arr = displayName.split(" ");
            if (arr != null && arr.length > 0) {
                try {
                    for (String splittedStr : arr) {
                        // Splitting on single spaces yields empty pieces where spaces repeat, and
                        // these are skipped.
                        if (!TextUtils.isEmpty(splittedStr) && splittedStr.length() > 0) {
                            tzStr += splittedStr.substring(0, 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return tzStr;
    }

    public static boolean isFutureDate(String date) {
        boolean isFuture = false;
        if (!TextUtils.isEmpty(date)) {
            // Returns true when date, read as M/d/yyyy, is today or later. Both sides are local
            // midnight, because today is formatted to the same pattern and parsed back through the
            // Date(String) constructor. Empty or unparseable input returns false.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M/d/yyyy");
            SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");
            try {
                Long time = System.currentTimeMillis();
                String dateString = sdf.format(time);
                if (simpleDateFormat.parse(date).compareTo(new Date(dateString)) == 0) {
                    isFuture = true;
                } else {
                    isFuture = simpleDateFormat.parse(date).compareTo(new Date(dateString)) > 0;
                }
            } catch (Exception e) {
            }
        }
        return isFuture;
    }

    public static String getDesiredFormate(Date eventStartTime, String formate) {
        StringBuilder session = new StringBuilder();
        TimeZone timeZone;
        // Uses the configTimeZone captured at class load rather than the live config, and does not
        // touch timeZone.
        if (TextUtils.isEmpty(configTimeZone))
            timeZone = TimeZone.getDefault();
        else
            timeZone = TimeZone.getTimeZone(configTimeZone);

        // A null eventStartTime or a bad pattern yields an empty string; the pattern error is
        // logged.
        if (eventStartTime != null) {
            try {
                SimpleDateFormat dateformat = new SimpleDateFormat(formate);
                dateformat.setTimeZone(timeZone);
                session.append(dateformat.format(eventStartTime));
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return session.toString();
    }

    public static String getFeedDateTimeString(Date date) {

        long today = new Date().getTime();
        long thatDay = date.getTime();
        long timespan = today - thatDay;

        String s;
        // At most one elapsed whole minute shows Just Now. A future date has a negative span and
        // also lands here.
        if (timespan / 60000L <= 1) {
            s = "Just Now";
        } else if (DateUtils.isToday(date.getTime())) {
            s = "Today";
        } else if (timespan < 604800000L)
        {
            // Within seven days, the same day-after check as in getPastTimeSpanString applies. A
            // span under 24 hours that is not today stays 0 and shows Yesterday, while a one-day
            // span on a date before yesterday becomes 2.
            int days = (int) (timespan / 86400000L);
            if (days <= 1) {
                Calendar incrementedDate = Calendar.getInstance();
                incrementedDate.setTime(date);
                incrementedDate.add(Calendar.DATE, 1);

                Calendar todayDate = Calendar.getInstance();
                if (todayDate.get(Calendar.DAY_OF_YEAR) != incrementedDate.get(Calendar.DAY_OF_YEAR)) {
                    // The day after the date is not today, so it lies further back
                    days = days + 1;
                }
            }

            if (days <= 1) {
                s = "Yesterday";
            } else {
                // Two to six days back shows the weekday name, e.g. Monday.
                s = DateFormat.format("EEEE", date).toString();
            }
        } else {
            // Seven days or more shows the full date, e.g. 11/22/2013, in the device zone.
            s = new SimpleDateFormat("M/d/yyyy").format(date);
        }
        return s;
    }

}
