package org.cyberix.model.crm.custom;

import java.io.Serializable;

import org.cyberix.model.shared.DatePeriod;

/**
 * Stand-in for the host platform: one value of a custom field, with the period it holds for (both ends
 * null for an unversioned value).
 */
public class CustomFieldValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DatePeriod period;

    private final Object value;

    public CustomFieldValue(Object value) {
        this(new DatePeriod(null, null), value);
    }

    public CustomFieldValue(DatePeriod period, Object value) {
        this.period = period;
        this.value = value;
    }

    public DatePeriod getPeriod() {
        return period;
    }

    public Object getValue() {
        return value;
    }
}
