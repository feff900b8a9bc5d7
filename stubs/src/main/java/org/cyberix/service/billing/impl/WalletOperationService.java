package org.cyberix.service.billing.impl;

import org.cyberix.model.billing.WalletOperation;
import org.cyberix.service.base.PersistenceService;

/**
 * Stand-in for the host platform: wallet operations.
 */
public class WalletOperationService extends PersistenceService<WalletOperation> {

    public WalletOperationService() {
        super(WalletOperation.class);
    }
}
