package org.cyberix.model.billing;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.BusinessCFEntity;

/**
 * Stand-in for the host platform: a rated transaction, billed on an invoice.
 */
@Entity
@Table(name = "billing_rated_transaction")
public class RatedTransaction extends BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    private String parameter1;

    private String parameter2;

    private String parameter3;

    @Temporal(TemporalType.TIMESTAMP)
    private Date startDate;

    @Temporal(TemporalType.TIMESTAMP)
    private Date endDate;

    @Column(precision = 23, scale = 12)
    private BigDecimal quantity;

    @Column(precision = 23, scale = 12)
    private BigDecimal unitAmountWithoutTax;

    @Column(precision = 23, scale = 12)
    private BigDecimal amountWithoutTax;

    @ManyToOne
    private Tax tax;

    @ManyToOne
    private InvoiceSubCategory invoiceSubCategory;

    @ManyToOne
    private Invoice invoice;

    public String getParameter1() {
        return parameter1;
    }

    public String getParameter2() {
        return parameter2;
    }

    public String getParameter3() {
        return parameter3;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public BigDecimal getUnitAmountWithoutTax() {
        return unitAmountWithoutTax;
    }

    public BigDecimal getAmountWithoutTax() {
        return amountWithoutTax;
    }

    public Tax getTax() {
        return tax;
    }

    public InvoiceSubCategory getInvoiceSubCategory() {
        return invoiceSubCategory;
    }
}
