package org.cyberix.model.shared;

import java.io.Serializable;
import java.util.Date;

/**
 * Stand-in for the host platform: a period from a date (inclusive) to a date (exclusive); a null end is open.
 */
public class DatePeriod implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Date from;

    private final Date to;

    public DatePeriod(Date from, Date to) {
        this.from = from;
        this.to = to;
    }

    public Date getFrom() {
        return from;
    }

    public Date getTo() {
        return to;
    }

    public boolean isCorrespondsToPeriod(Date date) {
        return (from == null || !date.before(from)) && (to == null || date.before(to));
    }
}
