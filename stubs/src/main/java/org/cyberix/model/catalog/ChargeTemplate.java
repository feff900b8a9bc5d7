package org.cyberix.model.catalog;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

/**
 * Stand-in for the host platform: a charge template and its unit multiplicator (null means 1).
 */
@Entity
@Table(name = "cat_charge_template")
public class ChargeTemplate extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    @Column(precision = 23, scale = 12)
    private BigDecimal unitMultiplicator;

    public BigDecimal getUnitMultiplicator() {
        return unitMultiplicator;
    }
}
