package com.cytemex.job.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.service.script.ScriptRunner;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportSapClientTest {

    @TempDir
    Path root;

    private ScriptRunner runner;

    @BeforeEach
    void load() throws Exception {
        System.setProperty("providers.rootDir", root.toString());
        runner = new ScriptRunner().load(Path.of("src/test/resources/data/base.sql"))
                .load(Path.of("src/test/resources/data/sap-client.sql"));
    }

    /** The one file written in this folder, checked against the name pattern. */
    private String written(String folder, String namePattern) throws Exception {
        try (Stream<Path> files = Files.list(root.resolve("CYTEMEX/" + folder))) {
            Path file = files.findFirst().orElseThrow();
            assertTrue(file.getFileName().toString().matches(namePattern), file.toString());
            return Files.readString(file);
        }
    }

    @Test
    void exportsCustomersBillingAndCustomerAccountsOfTheDay() throws Exception {
        Map<String, Object> context = runner.run(ExportSapClient.class, "cf_type_demande=01", "cf_date=2024-12-30");
        // CA3 is not an alternative payer; the accounts of base.sql were created another day.
        assertEquals(3, context.get("RESULT_NB_OK"));
        assertEquals(Files.readString(Path.of("src/test/resources/data/sap-client-01.csv")),
                written("client_creation", "SAP_CLIENT_01_\\d{12}_0000000007\\.csv"));
    }

    @Test
    void withoutDateModificationsOfTodayGoToTheModificationFolder() throws Exception {
        runner.load(new StringReader("update account_entity set updated = current_timestamp where id = 1"));
        runner.run(ExportSapClient.class, "cf_type_demande=02", "cf_account_type=ACCT_CUST");
        String[] row = written("client_modification", "SAP_CLIENT_02_\\d{12}_0000000007\\.csv").split("\n")[0].split("\t");
        // Customer CUST1 alone; its legal status "sarl" is looked up in upper case.
        assertEquals(List.of("CUST100000000000000000000", "6", "00001", "02"), List.of(row[0], row[8], row[21], row[22]));
    }

    @Test
    void missingSequenceStopsTheExport() throws Exception {
        runner.load(new StringReader("delete from crm_customer_sequence where code = 'Export_CLIENT_INCREMENT_SAP'"));
        assertEquals("Sequence Export_CLIENT_INC_SEQ n'est pas présent", assertThrows(BusinessException.class,
                () -> runner.run(ExportSapClient.class, "cf_type_demande=01", "cf_date=2024-12-30")).getMessage());
    }
}
