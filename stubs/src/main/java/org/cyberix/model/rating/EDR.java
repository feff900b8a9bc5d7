package org.cyberix.model.rating;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.cyberix.model.BaseEntity;
import org.cyberix.model.billing.Subscription;

/**
 * Stand-in for the host platform: an event data record, with its rating status and reject reason.
 */
@Entity
@Table(name = "rating_edr")
public class EDR extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private Subscription subscription;

    private String parameter1;

    private String parameter2;

    private String parameter3;

    private String parameter4;

    private String parameter5;

    private String parameter6;

    private String parameter7;

    private String parameter8;

    private String parameter9;

    private String accessCode;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dateParam1;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dateParam2;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dateParam3;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dateParam4;

    @Column(precision = 23, scale = 12)
    private BigDecimal quantity;

    @Enumerated(EnumType.STRING)
    private EDRStatusEnum status;

    @Column(length = 2000)
    private String rejectReason;

    public Subscription getSubscription() {
        return subscription;
    }

    public String getParameter1() {
        return parameter1;
    }

    public String getParameter2() {
        return parameter2;
    }

    public String getParameter3() {
        return parameter3;
    }

    public String getParameter4() {
        return parameter4;
    }

    public String getParameter5() {
        return parameter5;
    }

    public String getParameter6() {
        return parameter6;
    }

    public String getParameter7() {
        return parameter7;
    }

    public String getParameter8() {
        return parameter8;
    }

    public String getParameter9() {
        return parameter9;
    }

    public void setParameter9(String parameter9) {
        this.parameter9 = parameter9;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public Date getDateParam1() {
        return dateParam1;
    }

    public Date getDateParam2() {
        return dateParam2;
    }

    public Date getDateParam3() {
        return dateParam3;
    }

    public Date getDateParam4() {
        return dateParam4;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public EDRStatusEnum getStatus() {
        return status;
    }

    public void setStatus(EDRStatusEnum status) {
        this.status = status;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }
}
