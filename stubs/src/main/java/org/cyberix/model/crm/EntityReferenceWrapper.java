package org.cyberix.model.crm;

import java.io.Serializable;

/**
 * Stand-in for the host platform: a custom field value that refers to another entity by its code.
 */
public class EntityReferenceWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String code;

    public EntityReferenceWrapper(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code;
    }
}
