/*
 * Checks the SAP contract export script on base.sql plus sap-contrat.sql, for request types A, M
 * and B, which write into contrat_activation, contrat_modification and contrat_resiliation under a
 * temporary providers root. The export helper runs one type for 2024-12-30, checks the file name,
 * returns the text and deletes the file, so later exports in the same test find only their own
 * output. Output rows are tab-separated, and column pulls one field from every row for the
 * assertions. Further tests cover grid translation, a subscription lacking linked data, state kept
 * between runs and a missing sequence.
 */
package com.cytemex.job.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.service.script.ScriptRunner;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportSapContratTest {

    @TempDir
    Path root;

    private ScriptRunner runner;

    @BeforeEach
    void load() throws Exception {
        // Read by the script at run time, so it must be set before any export.
        System.setProperty("providers.rootDir", root.toString());
        runner = new ScriptRunner().load(Path.of("src/test/resources/data/base.sql"))
                .load(Path.of("src/test/resources/data/sap-contrat.sql"));
    }

    /** Runs the export of one type for 2024-12-30 and gives the file it wrote in this folder, then removes it. */
    private String export(String type, String folder) throws Exception {
        // Every type is exported for the same day, 2024-12-30.
        runner.run(ExportSapContrat.class, "cf_type_demande=" + type, "cf_date=2024-12-30");
        try (Stream<Path> files = Files.list(root.resolve("CYTEMEX/" + folder))) {
            // Takes the first file, relying on the previous export's file having been deleted
            // below.
            Path file = files.findFirst().orElseThrow();
            // Name is SAP_CONTRAT_, the type, a 12-digit stamp and a 10-digit number; the path is
            // the failure message.
            assertTrue(file.getFileName().toString().matches("SAP_CONTRAT_" + type + "_\\d{12}_\\d{10}\\.csv"), file.toString());
            String text = Files.readString(file);
            // Deleting keeps the folder to one file, so a later export of the same type finds its
            // own.
            Files.delete(file);
            return text;
        }
    }

    private static List<String> column(String text, int index) {
        // The limit -1 keeps trailing empty fields; without it split drops them and a high index
        // could be out of range.
        return Arrays.stream(text.split("\n")).map(row -> row.split("\t", -1)[index]).collect(Collectors.toList());
    }

    @Test
    void exportsCreatedModifiedAndTerminatedSubscriptions() throws Exception {
        // The activation file is compared whole with the expected CSV.
        assertEquals(Files.readString(Path.of("src/test/resources/data/sap-contrat-A.csv")), export("A", "contrat_activation"));
        // The updated SUB1 and, through the new direct debit of their customer account, the active SUB1 and SUB2,
        // each once; the sequence has moved on since the first run.
        String modified = export("M", "contrat_modification");
        assertEquals(List.of("SUB1000000000000000000000", "SUB2000000000000000000000"), column(modified, 0));
        // Column 18 is the file number, the same on every row of one file.
        assertEquals(List.of("0000000004", "0000000004"), column(modified, 18));
        // Active subscriptions carry 99991231 in column 6; the terminated one below carries its
        // termination day.
        assertEquals(List.of("99991231", "99991231"), column(modified, 6));
        // Among the subscriptions updated that day, only the terminated one, with its date and reason.
        String terminated = export("B", "contrat_resiliation");
        assertEquals(List.of("SUB3000000000000000000000"), column(terminated, 0));
        assertEquals(List.of("20241230"), column(terminated, 6));
        assertEquals(List.of("DEMENAGEMENT"), column(terminated, 29));
    }

    @Test
    void gridsOtherThanEnedisC5AreTranslatedByTheGridTableOrStopTheExport() throws Exception {
        // Replacing the grid code inside the JSON cf_values moves the point to a grid the script
        // does not map yet; the message, trailing space included, must match exactly.
        runner.load(new StringReader("update pod_elec set cf_values = replace(cf_values, '17X100A100A0001A', '10XFR-RTE------Q')"));
        assertEquals("12345678901234 Grid inconnu ", assertThrows(BusinessException.class,
                () -> export("A", "contrat_activation")).getMessage());
        // Once ct_grid maps the code, the export succeeds and column 28 carries the mapped
        // catalogue code.
        runner.load(new StringReader("insert into ct_grid (code_eic, code_catalog) values ('10XFR-RTE------Q', 'RTE_CAT')"));
        assertEquals(List.of("RTE_CAT"), column(export("A", "contrat_activation"), 28));
    }

    @Test
    void aSubscriptionWithoutAccessPointNorBillingAccountKeepsEveryColumnInPlace() throws Exception {
        // Subscription 2 moves to new user account 8 and loses its access row, so it has neither
        // access point nor billing account data.
        runner.load(new StringReader("insert into account_entity (id, account_type, code, status, created, updated) values"
                + " (8, 'UserAccount', 'UA2', 'ACTIVE', '2024-12-30 09:00:00', '2024-12-30 09:00:00');"
                + " update billing_subscription set user_account_id = 8 where id = 2; delete from medina_access where id = 2"));
        String created = export("A", "contrat_activation");
        // Still 31 fields: missing values become empty fields rather than shifting later columns.
        assertEquals(31, created.split("\n")[0].split("\t", -1).length);
        assertEquals(List.of("0000000003"), column(created, 18));
        assertEquals(List.of("01"), column(created, 24));
    }

    @Test
    void aSecondRunOfTheSameScriptKeepsNothingOfTheFirst() throws Exception {
        ExportSapContrat script = new ExportSapContrat();
        // The second context has no type, so a type kept from the first run would wrongly narrow
        // it.
        for (Map<String, Object> context : List.of(new HashMap<String, Object>(Map.of("cf_type_demande", "A", "cf_date", "2024-12-30")),
                new HashMap<String, Object>(Map.of("cf_date", "2024-12-30")))) {
            runner.getEntityManager().getTransaction().begin();
            script.execute(context);
            runner.getEntityManager().getTransaction().commit();
        }
        // Without a type the second run exports A, B then M, in the provider's folder, numbered from 00001.
        try (Stream<Path> files = Files.list(root.resolve("CYTEMEX"))) {
            // With no type, the name has an empty type part, SAP_CONTRAT__, and the file lies
            // directly in CYTEMEX.
            String all = Files.readString(files.filter(file -> file.getFileName().toString().startsWith("SAP_CONTRAT__")).findFirst().orElseThrow());
            assertEquals(List.of("SUB2000000000000000000000", "SUB3000000000000000000000", "SUB1000000000000000000000",
                    "SUB2000000000000000000000"), column(all, 0));
            // Column 19 counts rows across the whole file, 00001 to 00004 over the A, B and M
            // rows.
            assertEquals(List.of("00001", "00002", "00003", "00004"), column(all, 19));
        }
    }

    @Test
    void missingSequenceStopsTheExport() throws Exception {
        // Deleting the sequence row stops the run; the message quotes the code the script reports.
        runner.load(new StringReader("delete from crm_customer_sequence where code = 'Export_Contart_INCREMENT'"));
        assertEquals("Sequence Export_Contart_INC_SEQ n'est pas présent",
                assertThrows(BusinessException.class, () -> export("A", "contrat_activation")).getMessage());
    }
}
