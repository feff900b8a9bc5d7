/*
 * Checks the SAP customer export script on data from base.sql and sap-client.sql, with the
 * providers' root set to a fresh temporary folder, so each test reads back only files its own runs
 * wrote under CYTEMEX. Most tests start the script through the runner with key=value context
 * entries and find the output by file-name pattern. One test runs a single instance twice in its
 * own transactions. Expected names end in a ten-digit number that rises by one per run.
 */
package com.cytemex.job.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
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
        // Must be set before any run: the exported files land under this root, in CYTEMEX.
        System.setProperty("providers.rootDir", root.toString());
        runner = new ScriptRunner().load(Path.of("src/test/resources/data/base.sql"))
                .load(Path.of("src/test/resources/data/sap-client.sql"));
    }

    /** The file written in this folder whose name matches the pattern. */
    private String written(String folder, String namePattern) throws Exception {
        // Files.list holds the directory open until the stream closes; orElseThrow fails the test
        // when no name matches.
        try (Stream<Path> files = Files.list(root.resolve("CYTEMEX/" + folder))) {
            Path file = files.filter(path -> path.getFileName().toString().matches(namePattern)).findFirst().orElseThrow();
            return Files.readString(file);
        }
    }

    @Test
    void exportsCustomersBillingAndCustomerAccountsOfTheDay() throws Exception {
        Map<String, Object> context = runner.run(ExportSapClient.class, "cf_type_demande=01", "cf_date=2024-12-30");
        // CA3 is not an alternative payer; the accounts of base.sql were created another day.
        assertEquals(3, context.get("RESULT_NB_OK"));
        // Whole-file comparison, so column order, separators and line ends all count.
        assertEquals(Files.readString(Path.of("src/test/resources/data/sap-client-01.csv")),
                written("client_creation", "SAP_CLIENT_01_\\d{12}_0000000007\\.csv"));
    }

    @Test
    void withoutDateModificationsOfTodayGoToTheModificationFolder() throws Exception {
        // Marking account 1 as updated now is what makes it today's modification, since this run
        // gives no cf_date.
        runner.load(new StringReader("update account_entity set updated = current_timestamp where id = 1"));
        runner.run(ExportSapClient.class, "cf_type_demande=02", "cf_account_type=ACCT_CUST");
        // Row 0 is the customer code padded to 25 characters, 8 the legal status, 21 the running
        // number, 22 the request type.
        String[] row = written("client_modification", "SAP_CLIENT_02_\\d{12}_0000000007\\.csv").split("\n")[0].split("\t");
        // Customer CUST1 alone; its legal status "sarl" is looked up in upper case.
        assertEquals(List.of("CUST100000000000000000000", "6", "00001", "02"), List.of(row[0], row[8], row[21], row[22]));
    }

    @Test
    void aTypeListHoldingTheModificationTypeGoesToTheModificationFolder() throws Exception {
        // The type goes verbatim into the file name, semicolon included; written throws if the
        // file is missing, so the call is the assertion.
        runner.run(ExportSapClient.class, "cf_type_demande=02;", "cf_account_type=ACCT_CUST", "cf_date=2024-12-30");
        written("client_modification", "SAP_CLIENT_02;_\\d{12}_0000000007\\.csv");
    }

    @Test
    void aSecondRunOfTheSameScriptKeepsNothingOfTheFirst() throws Exception {
        // One instance serves both runs, so any state it kept would change the second file.
        ExportSapClient script = new ExportSapClient();
        for (Map<String, Object> context : List.of(
                new HashMap<String, Object>(Map.of("cf_type_demande", "01", "cf_date", "2024-12-30", "cf_account_type", "ACCT_CUST")),
                new HashMap<String, Object>(Map.of("cf_type_demande", "01", "cf_date", "2024-12-30")))) {
            // Calling execute directly, the test begins and commits each transaction itself, so
            // the second run sees the first run's writes.
            runner.getEntityManager().getTransaction().begin();
            script.execute(context);
            runner.getEntityManager().getTransaction().commit();
        }
        // The second run exports every account type, numbered from 00001, as a first run would.
        assertEquals(Files.readString(Path.of("src/test/resources/data/sap-client-01.csv")).replace("0000000007", "0000000008"),
                written("client_creation", "SAP_CLIENT_01_\\d{12}_0000000008\\.csv"));
    }

    @Test
    void missingSequenceStopsTheExport() throws Exception {
        // The message quotes a different code than the row deleted here; both are matched exactly.
        runner.load(new StringReader("delete from crm_customer_sequence where code = 'Export_CLIENT_INCREMENT_SAP'"));
        assertEquals("Sequence Export_CLIENT_INC_SEQ n'est pas présent", assertThrows(BusinessException.class,
                () -> runner.run(ExportSapClient.class, "cf_type_demande=01", "cf_date=2024-12-30")).getMessage());
    }
}
