package org.cyberix.model.catalog;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

/**
 * Stand-in for the host platform: a offer.
 */
@Entity
@Table(name = "cat_offer_template")
public class OfferTemplate extends BusinessEntity {

    private static final long serialVersionUID = 1L;
}
