package org.cyberix.commons.utils;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.cyberix.service.PointOfDeliveryElecService;
import org.cyberix.service.admin.impl.SellerService;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.billing.impl.EdrService;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.billing.impl.InvoiceTypeService;
import org.cyberix.service.billing.impl.RatedTransactionService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.billing.impl.WalletOperationService;
import org.cyberix.service.catalog.impl.CustomerSequenceService;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;
import org.cyberix.service.crm.impl.CustomerService;
import org.cyberix.service.crm.impl.ProviderService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.payments.impl.CustomerAccountService;
import org.cyberix.service.payments.impl.PaymentMethodService;

/**
 * Stand-in for the host platform: looks up the one instance of a service by its simple class name.
 */
public final class EjbUtils {

    private static final Map<String, Object> SERVICES = Stream
            .of(new ParamBeanFactory(), new PointOfDeliveryElecService(), new SellerService(),
                    new BillingAccountService(), new EdrService(), new InvoiceService(), new InvoiceTypeService(),
                    new RatedTransactionService(), new SubscriptionService(), new WalletOperationService(),
                    new CustomerSequenceService(), new CustomFieldInstanceService(), new CustomerService(),
                    new ProviderService(), new CustomTableService(), new CustomerAccountService(),
                    new PaymentMethodService())
            .collect(Collectors.toMap(service -> service.getClass().getSimpleName(), Function.identity()));

    private EjbUtils() {
    }

    public static Object getServiceInterface(String serviceName) {
        return SERVICES.get(serviceName);
    }
}
