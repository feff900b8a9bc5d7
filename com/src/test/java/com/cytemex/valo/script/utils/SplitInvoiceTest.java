/*
 * Runs SplitInvoice before each test on billing account 3 with every rated transaction, then
 * indexes the returned groups by invoice key. The tests check that transactions are grouped by
 * parameter2 and that each group gets the invoice type its rules pick.
 */
package com.cytemex.valo.script.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.billing.RatedTransactionGroup;
import org.cyberix.service.script.Script;
import org.cyberix.service.script.ScriptRunner;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SplitInvoiceTest {

    private Map<String, RatedTransactionGroup> groups;

    @BeforeEach
    @SuppressWarnings("unchecked")
    void split() throws Exception {
        ScriptRunner runner = new ScriptRunner().load(Path.of("src/test/resources/data/base.sql"))
                .load(Path.of("src/test/resources/data/split.sql"));
        Map<String, Object> context = runner.run(SplitInvoice.class, "CONTEXT_ENTITY=BillingAccount:3",
                "ratedTransactions=RatedTransaction:*", "invoiceType=InvoiceType:1", "paymentMethod=PaymentMethod:1");
        // A TreeMap sorts the keys, and "G1" and "G2" sort before "null" because uppercase letters
        // come before lowercase. A second group with the same key would replace the first.
        groups = new TreeMap<>();
        ((List<RatedTransactionGroup>) context.get(Script.RESULT_VALUE))
                .forEach(group -> groups.put(group.getInvoiceKey(), group));
    }

    @Test
    void oneGroupPerParameter2WithItsKeySuffix() {
        String base = "BA1_MAIN_SELLER_CYC_MENSUEL_VEMS_COM_";
        // Transactions whose parameter2 is null share one group whose key ends in the literal text
        // "null".
        assertEquals(List.of(base + "G1", base + "G2", base + "null"), List.copyOf(groups.keySet()));
        assertEquals(List.of("RT_ABO", "RT_CONSO"), codes(groups.get(base + "G1")));
        assertEquals(List.of("RT_MES", "RT_RES"), codes(groups.get(base + "G2")));
        assertEquals(List.of("RT_CORR"), codes(groups.get(base + "null")));
    }

    @Test
    void invoiceTypeRulesApplyInOrder() {
        // Concatenating with "" turns a null parameter2 into "null". Collectors.toMap throws
        // IllegalStateException on a repeated key, so this also requires distinct parameter2
        // values across the groups' first transactions.
        Map<String, String> types = groups.values().stream().collect(Collectors.toMap(
                group -> group.getRatedTransactions().get(0).getParameter2() + "",
                group -> group.getInvoiceType().getCode()));
        // PLANIFIEE gives the cycle type; MES wins over RES; CORRECTIF gives the manual type.
        assertEquals(Map.of("G1", "VEMS_CYCL", "G2", "VEMS_MES", "null", "VEMS_MANUEL"), types);
    }

    /**
     * Keeps the group's own transaction order, which the list comparisons depend on.
     */
    private static List<String> codes(RatedTransactionGroup group) {
        return group.getRatedTransactions().stream().map(RatedTransaction::getCode).collect(Collectors.toList());
    }
}
