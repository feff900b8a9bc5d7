package org.cyberix.service.billing.impl;

import org.cyberix.model.rating.EDR;
import org.cyberix.service.base.PersistenceService;

/**
 * Stand-in for the host platform: EDRs.
 */
public class EdrService extends PersistenceService<EDR> {

    public EdrService() {
        super(EDR.class);
    }
}
