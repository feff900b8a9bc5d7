package org.cyberix.model.customEntities;

/**
 * Stand-in for the host platform: a custom table, whose database table is its code in lower case.
 */
public class CustomEntityTemplate {

    private final String dbTablename;

    public CustomEntityTemplate(String code) {
        this.dbTablename = code.toLowerCase();
    }

    public String getDbTablename() {
        return dbTablename;
    }
}
