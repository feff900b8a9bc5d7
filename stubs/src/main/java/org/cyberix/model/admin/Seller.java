package org.cyberix.model.admin;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

/**
 * Stand-in for the host platform: a seller.
 */
@Entity
@Table(name = "crm_seller")
public class Seller extends BusinessEntity {

    private static final long serialVersionUID = 1L;
}
