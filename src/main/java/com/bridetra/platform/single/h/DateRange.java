/*
 * Holds a start and an end Date set once by the constructor with no setters; neither is checked
 * for null or for order.
 */
package com.bridetra.platform.single.h;

import java.util.Date;

public class DateRange {
    private Date start;
    private Date end;
    public DateRange(Date start, Date end) {
        this.start = start;
        this.end = end;
    }
    public Date getStart() {
        return start;
    }
    public Date getEnd() {
        return end;
    }
}
