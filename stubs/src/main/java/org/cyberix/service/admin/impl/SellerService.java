package org.cyberix.service.admin.impl;

import org.cyberix.model.admin.Seller;
import org.cyberix.service.base.PersistenceService;

/**
 * Stand-in for the host platform: sellers.
 */
public class SellerService extends PersistenceService<Seller> {

    public SellerService() {
        super(Seller.class);
    }
}
