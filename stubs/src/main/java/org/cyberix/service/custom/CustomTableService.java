package org.cyberix.service.custom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.model.BaseEntity;
import org.cyberix.model.customEntities.CustomEntityTemplate;
import org.cyberix.service.base.PersistenceService;
import org.hibernate.query.NativeQuery;
import org.hibernate.transform.AliasToEntityMapResultTransformer;
import org.primefaces.model.SortOrder;

/**
 * Stand-in for the host platform: custom tables, kept as plain SQL tables. Rows come back as maps keyed by
 * the lower-case column names.
 */
public class CustomTableService extends PersistenceService<BaseEntity> {

    private static final String WILDCARD_OR = "wildcardOr ";

    public CustomTableService() {
        super(BaseEntity.class);
    }

    public CustomEntityTemplate getCET(String code) {
        return new CustomEntityTemplate(code);
    }

    public List<Map<String, Object>> list(String tableName) {
        return list(tableName, null);
    }

    /**
     * The rows whose columns equal the filters' values (a "wildcardOr COL" filter also takes the rows whose
     * COL is '*'), in the configured order.
     */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> list(String tableName, PaginationConfiguration config) {
        StringBuilder sql = new StringBuilder("select * from ").append(tableName);
        List<Object> values = new ArrayList<>();
        if (config != null && config.getFilters() != null) {
            String where = " where ";
            for (Map.Entry<String, Object> filter : config.getFilters().entrySet()) {
                String column = filter.getKey();
                boolean wildcard = column.startsWith(WILDCARD_OR);
                column = wildcard ? column.substring(WILDCARD_OR.length()) : column;
                sql.append(where);
                if (filter.getValue() == null) {
                    sql.append(column).append(" is null");
                } else {
                    values.add(filter.getValue());
                    sql.append(wildcard ? "(" : "").append(column).append(" = ?").append(values.size());
                    sql.append(wildcard ? " or " + column + " = '*')" : "");
                }
                where = " and ";
            }
        }
        if (config != null && config.getSortField() != null) {
            sql.append(" order by ").append(config.getSortField())
                    .append(config.getSortOrder() == SortOrder.DESCENDING ? " desc" : " asc");
        }
        Query query = getEntityManager().createNativeQuery(sql.toString());
        for (int i = 0; i < values.size(); i++) {
            query.setParameter(i + 1, values.get(i));
        }
        query.unwrap(NativeQuery.class).setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE);
        return query.getResultList();
    }
}
