package org.cyberix.model;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;

/**
 * Stand-in for the host platform: an entity with custom fields, kept as JSON text in its cf_values column
 * (see {@link CustomFieldValues} for the shape).
 */
@MappedSuperclass
public abstract class BusinessCFEntity extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "cf_values", length = 20000)
    private String cfValues;

    /** Never null: an entity without custom fields gives an empty set. */
    public CustomFieldValues getCfValues() {
        return CustomFieldValues.fromJson(cfValues);
    }

    /** Replaces every custom field value of the entity. */
    public void setCfValues(CustomFieldValues values) {
        this.cfValues = values == null ? null : values.toJson();
    }

    public boolean hasCfValue(String code) {
        return getCfValues().getValuesByCode().containsKey(code);
    }

    /** The value that holds today. */
    public Object getCfValue(String code) {
        return getCfValue(code, new Date());
    }

    /** The value whose period holds the date (an unversioned value holds every date), or null. */
    public Object getCfValue(String code, Date date) {
        List<CustomFieldValue> values = getCfValues().getValuesByCode().get(code);
        if (values != null) {
            for (CustomFieldValue value : values) {
                if (value.getPeriod().isCorrespondsToPeriod(date)) {
                    return value.getValue();
                }
            }
        }
        return null;
    }
}
