package org.cyberix.model.billing;

import java.util.ArrayList;
import java.util.List;

import org.cyberix.model.BusinessEntity;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.payments.PaymentMethod;

/**
 * Stand-in for the host platform: the rated transactions that go on one invoice. The invoice key is built
 * from the codes of the billing account, seller, billing cycle and invoice type.
 */
public class RatedTransactionGroup {

    private String invoiceKey;

    private InvoiceType invoiceType;

    private PaymentMethod paymentMethod;

    private final List<RatedTransaction> ratedTransactions = new ArrayList<>();

    public RatedTransactionGroup(BillingAccount billingAccount, Seller seller, BillingCycle billingCycle,
            InvoiceType invoiceType, boolean prepaid) {
        this.invoiceType = invoiceType;
        this.invoiceKey = code(billingAccount) + "_" + code(seller) + "_" + code(billingCycle) + "_" + code(invoiceType);
    }

    private static String code(BusinessEntity entity) {
        return entity == null ? "" : entity.getCode();
    }

    public String getInvoiceKey() {
        return invoiceKey;
    }

    public void setInvoiceKey(String invoiceKey) {
        this.invoiceKey = invoiceKey;
    }

    public InvoiceType getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(InvoiceType invoiceType) {
        this.invoiceType = invoiceType;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public List<RatedTransaction> getRatedTransactions() {
        return ratedTransactions;
    }

    @Override
    public String toString() {
        return "RatedTransactionGroup[invoiceKey=" + invoiceKey + ", invoiceType=" + invoiceType + ", paymentMethod="
                + paymentMethod + ", ratedTransactions=" + ratedTransactions + "]";
    }
}
