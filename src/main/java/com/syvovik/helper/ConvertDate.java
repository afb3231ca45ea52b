package com.syvovik.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Writes the server's queue time ("yyyy-MM-dd HH:mm:ss") for the ticket: "TH" gives the Thai
 * month and the Buddhist year ("12 ธ.ค. 2569 20:43"), any other language the English form
 * ("12 Dec 2026 20:43"). A time in another form is returned as it is.
 */
public class ConvertDate {
    private static final String[] MONTHS_TH = {"ม.ค.", "ก.พ.", "มี.ค.", "เม.ย.", "พ.ค.", "มิ.ย.",
            "ก.ค.", "ส.ค.", "ก.ย.", "ต.ค.", "พ.ย.", "ธ.ค."};

    public static String DateByLanguage(String datetime, String language) {
        // Parse and format both use the device's default time zone, so the time shows as the
        // server wrote it.
        Calendar calendar = Calendar.getInstance();
        try {
            // Locale.US keeps the parse independent of the device's language. A null datetime
            // throws NullPointerException and comes back as null.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(datetime));
        } catch (ParseException | NullPointerException e) {
            return datetime;
        }
        if ("TH".equalsIgnoreCase(language)) {
            // The Buddhist year is the Gregorian year plus 543, so 2026 gives 2569. Calendar.MONTH
            // starts at 0, which lets it index MONTHS_TH directly.
            return String.format(Locale.US, "%d %s %d %02d:%02d", calendar.get(Calendar.DAY_OF_MONTH),
                    MONTHS_TH[calendar.get(Calendar.MONTH)], calendar.get(Calendar.YEAR) + 543,
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        }
        // Locale.US gives the English month abbreviations whatever the device's language.
        return new SimpleDateFormat("d MMM yyyy HH:mm", Locale.US).format(calendar.getTime());
    }
}
