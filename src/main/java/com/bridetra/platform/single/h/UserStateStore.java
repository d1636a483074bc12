/*
 * Keeps a process-wide set of date ranges parsed from strings and tells whether today lies outside
 * all of them for a user who is not logged in. setRanges must run before isOutsideRanges for any
 * range to count; until then, or after null or empty input, every check for a non-logged-in user
 * returns true.
 */
package com.bridetra.platform.single.h;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserStateStore {
    private static UserStateStore instance;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("");
    private DateRange[] dateRanges;

    private UserStateStore() {
    }

    /**
     * Created on first call and reused afterwards; the context argument is not read here.
     */
    public static UserStateStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserStateStore();
        }
        return instance;
    }

    public void setRanges(String[] ranges) {
        if (ranges == null || ranges.length < 1) {
            dateRanges = null;
            return;
        }
        // The array keeps the input length; entries that are empty, don't split into exactly two
        // fields, or fail to parse stay null and are skipped by isOutsideRanges.
        dateRanges = new DateRange[ranges.length];
        for (int i = 0; i < ranges.length; i++) {
            Date start;
            Date end;
            String range = ranges[i];
            Log.d("", "" + range);
            if (TextUtils.isEmpty(range)) {
                continue;
            }
            String[] fields = range.split("");
            if (fields == null || fields.length != 2) {
                continue;
            }

            try {
                start = parseDate(fields[0]);
                end = parseDate(fields[1]);
                DateRange dateRange = new DateRange(start, end);
                dateRanges[i] = dateRange;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isOutsideRanges(boolean isLogin, boolean regist) {
        // no check while logged in
        if (isLogin) {
            return false;
        }
        boolean result = true;

        try {
            // Formatting and then parsing the current time keeps only what dateFormat's pattern
            // holds, so today is compared with the bounds at that same precision.
            String today = dateFormat.format(new Date());
            Date todayDate = dateFormat.parse(today);
            if (dateRanges == null || dateRanges.length <= 0) {
                result = true;
            } else {
                for (int i = 0; i < dateRanges.length; i++) {
                    DateRange dateRange = dateRanges[i];
                    if (dateRange == null) {
                        continue;
                    }
                    // Both bounds are inclusive: a day equal to a range's start or end counts as
                    // inside and returns false.
                    if (todayDate.before(dateRange.getStart()) ||
                            todayDate.after(dateRange.getEnd())) {
                        continue;
                    } else {
                        return false;
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    private Date parseDate(String date) throws ParseException {
        return dateFormat.parse(date);
    }
}
