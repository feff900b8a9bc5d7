/*
 * Groups a billing account's rated transactions by their parameter2 value, one rated-transaction
 * group per value, then sets each group's invoice type from the parameter1 values found in it.
 * execute reads the invoice type, payment method, entity and transaction list from the context map
 * and builds the groups. It hands each group to resolveInvoiceType and writes the groups back as a
 * list under the result key. The invoice types that resolveInvoiceType can pick are looked up
 * once, when the script object is built, and kept in fields that every call shares.
 */
package com.cytemex.valo.script.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.admin.Seller;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.BillingCycle;
import org.cyberix.model.billing.InvoiceType;
import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.billing.RatedTransactionGroup;
import org.cyberix.model.payments.PaymentMethod;
import org.cyberix.service.admin.impl.SellerService;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.billing.impl.EdrService;
import org.cyberix.service.billing.impl.InvoiceTypeService;
import org.cyberix.service.script.Script;

/**
 * Splits the rated transactions of a billing account into invoice groups by parameter2
 * and picks each group's invoice type from the parameter1 values it contains.
 */
public class SplitInvoice extends Script {

	private static final long serialVersionUID = 1L;
    
    /**
     * Field initializers run in declaration order, so invoiceTypeService must be assigned in this
     * block before the invoice type lookups below use it.
     */
    SellerService sellerService = (SellerService) getServiceInterface("SellerService");
    BillingAccountService billingAccountService = (BillingAccountService) getServiceInterface("BillingAccountService");
    InvoiceTypeService invoiceTypeService = (InvoiceTypeService) getServiceInterface("InvoiceTypeService");
    EdrService edrService = (EdrService) getServiceInterface("EdrService");
        
    private static final String MAIN_SELLER = "MAIN_SELLER";

    /**
     * Each lookup may give null; resolveInvoiceType then keeps the group's current type instead of
     * setting a null one.
     */
    private InvoiceType invoiceTypeIBISCYCL = invoiceTypeService.findByCode("VEMS_CYCL");
    private InvoiceType invoiceTypeIBISMES = invoiceTypeService.findByCode("VEMS_MES");
    private InvoiceType invoiceTypeIBISRES = invoiceTypeService.findByCode("VEMS_RES");
    private InvoiceType invoiceTypeIBISFRAIS = invoiceTypeService.findByCode("VEMS_FRAIS");
    private InvoiceType invoiceTypeIBISMANUEL= invoiceTypeService.findByCode("VEMS_MANUEL");
    private InvoiceType invoiceTypeIBISCOM = invoiceTypeService.findByCode("VEMS_COM");

    public void execute(Map<String, Object> context) throws BusinessException {

        InvoiceType invoiceType = (InvoiceType) context.get("invoiceType");
        PaymentMethod paymentMethod = (PaymentMethod) context.get("paymentMethod");
        
        BillingAccount billingAccount = billingAccountService.refreshOrRetrieve((BillingAccount) context.get(Script.CONTEXT_ENTITY));
        BillingCycle billingCycle = billingAccount.getBillingCycle();        
        Seller seller;
        // Uses the customer's seller when it is set and otherwise the seller with code
        // MAIN_SELLER, so all groups of this call share one seller.
        if(billingAccount.getCustomerAccount().getCustomer().getSeller()!=null) {
            seller = billingAccount.getCustomerAccount().getCustomer().getSeller();
        }else {
            seller = sellerService.findByCode(MAIN_SELLER);
        }
        
        List<RatedTransaction> allRT = (List<RatedTransaction>) context.get("ratedTransactions");
        
        Map<String, RatedTransactionGroup> invoices = new HashMap<>();
        Map<String, Set<String>> invoicesParam1 = new HashMap<>();
        
        // The first transaction with a given parameter2 value creates that value's group and
        // parameter1 set. Every transaction, the first one included, is then added to both, and
        // adding the first one's parameter1 twice is harmless because a set ignores duplicates.
        allRT.stream().forEach((rt) -> {

            // A null parameter2 is a valid HashMap key, so all transactions without it form one
            // group of their own.
            String invoicingGroup = rt.getParameter2();

            if (!invoices.containsKey(invoicingGroup)) {
            	 log.debug("SplitInvoice - RT ="+rt.getCode());
            	RatedTransactionGroup rtGroup = new RatedTransactionGroup(billingAccount, seller, billingCycle, invoiceType, false);
                rtGroup.setPaymentMethod(paymentMethod);
                // Appends the group value so that groups of one account get different keys: key K
                // with group "A" gives "K_A", and a null group gives "K_null".
                rtGroup.setInvoiceKey(rtGroup.getInvoiceKey()+"_"+invoicingGroup);
                invoices.put(invoicingGroup, rtGroup);
                
                Set<String> params1 = new HashSet<>();
                params1.add(rt.getParameter1());
                invoicesParam1.put(invoicingGroup, params1);

            }

            invoices.get(invoicingGroup).getRatedTransactions().add(rt);
            invoicesParam1.get(invoicingGroup).add(rt.getParameter1());
        });

       
        invoices.forEach((k,v)->{
        	// A transaction without parameter1 brings no value: a group with none gets the commercial type.
        	invoicesParam1.get(k).remove(null);
        	resolveInvoiceType(v, invoicesParam1.get(k));
         });
        
        
        // The list follows HashMap iteration order, which need not match the order in which the
        // groups were first met.
        context.put(Script.RESULT_VALUE, new ArrayList<>(invoices.values()));

    }

    /**
     * Checks the values in a fixed priority, so {"MES","PLANIFIEE"} gives the VEMS_CYCL type
     * because PLANIFIEE is tested first. When a matched type was not found, the group keeps its
     * current type. If no value matches, as with {"OTHER"}, the group keeps the type taken from
     * the context.
     */
    private void resolveInvoiceType(RatedTransactionGroup rtGroup, Set<String> params1) {
    	
    	if(params1.size()==0) {
    		rtGroup.setInvoiceType(invoiceTypeIBISCOM!=null ? invoiceTypeIBISCOM :rtGroup.getInvoiceType());
    	}
    	else if(params1.contains("PLANIFIEE")) {
    		rtGroup.setInvoiceType(invoiceTypeIBISCYCL!=null ? invoiceTypeIBISCYCL :rtGroup.getInvoiceType());
    	}else if(params1.contains("FRAIS_SEUL")) {
    		rtGroup.setInvoiceType(invoiceTypeIBISFRAIS!=null ? invoiceTypeIBISFRAIS :rtGroup.getInvoiceType());
    	}else if(params1.contains("MES")) {
    		rtGroup.setInvoiceType(invoiceTypeIBISMES!=null ? invoiceTypeIBISMES :rtGroup.getInvoiceType());
    	}else if(params1.contains("RES")) {
    		rtGroup.setInvoiceType(invoiceTypeIBISRES!=null ? invoiceTypeIBISRES :rtGroup.getInvoiceType());
    	}else if(params1.contains("MANUEL") || params1.contains("CORRECTIF")) {
    		rtGroup.setInvoiceType(invoiceTypeIBISMANUEL!=null ? invoiceTypeIBISMANUEL :rtGroup.getInvoiceType());
    	}
    }
   
  
}
