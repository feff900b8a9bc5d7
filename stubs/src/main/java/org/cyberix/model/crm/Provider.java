package org.cyberix.model.crm;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

/**
 * Stand-in for the host platform: a provider, whose code names its folder under providers.rootDir.
 */
@Entity
@Table(name = "crm_provider")
public class Provider extends BusinessEntity {

    private static final long serialVersionUID = 1L;
}
