package org.cyberix.service.crm.impl;

import org.cyberix.model.crm.Provider;
import org.cyberix.service.base.PersistenceService;

/**
 * Stand-in for the host platform: the provider.
 */
public class ProviderService extends PersistenceService<Provider> {

    public ProviderService() {
        super(Provider.class);
    }


    /** The provider this platform runs for (the first one). */
    public Provider getProvider() {
        return getEntityManager().createQuery("select p from Provider p order by p.id", Provider.class)
                .getResultStream().findFirst().orElse(null);
    }
}
