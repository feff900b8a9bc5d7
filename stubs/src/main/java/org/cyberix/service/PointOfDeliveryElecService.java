package org.cyberix.service;

import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.PointOfDeliveryGridEnum;
import org.cyberix.service.base.PersistenceService;

/**
 * Stand-in for the host platform: delivery points.
 */
public class PointOfDeliveryElecService extends PersistenceService<PointOfDeliveryElec> {

    public PointOfDeliveryElecService() {
        super(PointOfDeliveryElec.class);
    }


    /** The delivery point of this PRM id (its code) on this grid, or null. */
    public PointOfDeliveryElec findByPrmIdAndGrid(String prmId, PointOfDeliveryGridEnum grid) {
        return getEntityManager()
                .createQuery("select p from PointOfDeliveryElec p where p.code = :code and p.grid = :grid",
                        PointOfDeliveryElec.class)
                .setParameter("code", prmId).setParameter("grid", grid).getResultStream().findFirst().orElse(null);
    }
}
