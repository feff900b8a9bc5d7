package org.cyberix.model;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

import org.cyberix.model.billing.AccountStatusEnum;
import org.cyberix.model.shared.Address;
import org.cyberix.model.shared.ContactInformation;
import org.cyberix.model.shared.Name;

/**
 * Stand-in for the host platform: customers, customer accounts, billing accounts and user accounts, in one
 * table; account_type holds the entity name (Customer, CustomerAccount, BillingAccount, UserAccount).
 */
@Entity
@Table(name = "account_entity")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "account_type")
public abstract class AccountEntity extends BusinessCFEntity {

    private static final long serialVersionUID = 1L;

    @Embedded
    private Name name;

    @Embedded
    private Address address;

    @Embedded
    private ContactInformation contactInformation;

    private String vatNo;

    private String registrationNo;

    @Enumerated(EnumType.STRING)
    private AccountStatusEnum status;

    @Embedded
    private Auditable auditable;

    public Name getName() {
        return name;
    }

    public Address getAddress() {
        return address;
    }

    public ContactInformation getContactInformation() {
        return contactInformation;
    }

    public String getVatNo() {
        return vatNo;
    }

    public String getRegistrationNo() {
        return registrationNo;
    }

    public AccountStatusEnum getStatus() {
        return status;
    }
}
