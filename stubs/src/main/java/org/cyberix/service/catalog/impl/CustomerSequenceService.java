package org.cyberix.service.catalog.impl;

import org.cyberix.model.crm.CustomerSequence;
import org.cyberix.model.sequence.GenericSequence;
import org.cyberix.service.base.PersistenceService;

/**
 * Stand-in for the host platform: named sequences.
 */
public class CustomerSequenceService extends PersistenceService<CustomerSequence> {

    public CustomerSequenceService() {
        super(CustomerSequence.class);
    }


    /** Advances the sequence's current number by one and saves it. */
    public CustomerSequence getNextNumber(CustomerSequence sequence) {
        GenericSequence genericSequence = sequence.getGenericSequence();
        Long current = genericSequence.getCurrentSequenceNb();
        genericSequence.setCurrentSequenceNb(current == null ? 1L : current + 1);
        return getEntityManager().merge(sequence);
    }
}
