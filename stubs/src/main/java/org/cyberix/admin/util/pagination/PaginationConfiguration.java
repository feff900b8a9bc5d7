package org.cyberix.admin.util.pagination;

import java.util.Map;

import org.primefaces.model.SortOrder;

/**
 * Stand-in for the host platform: the filters and sort of a custom table listing. A filter key is a column
 * name; a key "wildcardOr COL" also matches rows whose COL is '*'.
 */
public class PaginationConfiguration {

    private final Map<String, Object> filters;

    private final String sortField;

    private final SortOrder sortOrder;

    public PaginationConfiguration(Map<String, Object> filters) {
        this(filters, null, null);
    }

    public PaginationConfiguration(Map<String, Object> filters, String sortField, SortOrder sortOrder) {
        this.filters = filters;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    public Map<String, Object> getFilters() {
        return filters;
    }

    public String getSortField() {
        return sortField;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }
}
