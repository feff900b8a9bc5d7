package org.cyberix.model;

import javax.persistence.MappedSuperclass;

/**
 * Stand-in for the host platform: an entity known by its code.
 */
@MappedSuperclass
public abstract class BusinessEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String code;

    private String description;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return super.toString() + "[" + code + "]";
    }
}
