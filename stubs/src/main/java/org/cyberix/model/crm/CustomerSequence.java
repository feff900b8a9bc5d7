package org.cyberix.model.crm;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;
import org.cyberix.model.sequence.GenericSequence;

/**
 * Stand-in for the host platform: a named sequence.
 */
@Entity
@Table(name = "crm_customer_sequence")
public class CustomerSequence extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    @Embedded
    private GenericSequence genericSequence;

    public GenericSequence getGenericSequence() {
        return genericSequence;
    }
}
