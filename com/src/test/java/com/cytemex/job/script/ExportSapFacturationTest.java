/*
 * Checks the SAP billing export script, which writes a JSON array of invoice exports to
 * CYTEMEX/export/SapBilling/in and reads meter data from a MACO server. One server, started once
 * for the class from sap-maco.json, serves every test; each test points maco.url at its port and
 * loads base.sql and sap-facturation.sql into a fresh runner with a temporary providers root. The
 * export helper runs the script with request type, invoice type and date, keeps the returned
 * context for the result counters, then parses and deletes the written file, returning null when
 * none was written. Tests cover the four request types, invoice selection, segment-dependent
 * fields, per-invoice failures and errors that stop the run.
 */
package com.cytemex.job.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.service.script.ScriptRunner;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cytemex.maco.server.MacoServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class ExportSapFacturationTest {

    /**
     * Static so a single server lives from startMaco to stopMaco across all tests.
     */
    private static MacoServer maco;

    @TempDir
    Path root;

    private ScriptRunner runner;

    /**
     * Replaced by each export call, so assertions read the counters of the latest run.
     */
    private Map<String, Object> context;

    /**
     * Keeps its previous value when a run writes no file.
     */
    private String fileName;

    @BeforeAll
    static void startMaco() throws Exception {
        // The port passed here is not used by the tests; the actual port is read back with
        // getPort.
        maco = MacoServer.start(Path.of("src/test/resources/sap-maco.json"), 0);
    }

    @AfterAll
    static void stopMaco() {
        maco.stop();
    }

    @BeforeEach
    void load() throws Exception {
        System.setProperty("providers.rootDir", root.toString());
        // Rebuilt per test from the server's port; the script reads it as a system property.
        System.setProperty("maco.url", "http://localhost:" + maco.getPort());
        runner = new ScriptRunner().load(Path.of("src/test/resources/data/base.sql"))
                .load(Path.of("src/test/resources/data/sap-facturation.sql"));
    }

    /** Runs the export (a null value is left out of the context) and gives the file it wrote, then removes it. */
    private JsonArray export(String type, String invoiceType, String date) throws Exception {
        // Entries ending in =null are dropped, so a null argument leaves the key out of the
        // context instead of passing the text null.
        context = runner.run(ExportSapFacturation.class,
                Stream.of("cf_type_demande=" + type, "cf_invoice_type=" + invoiceType, "cf_date=" + date)
                        .filter(value -> !value.endsWith("=null")).toArray(String[]::new));
        Path dir = root.resolve("CYTEMEX/export/SapBilling/in");
        // No folder or no file both give null, which is how a run that selects nothing is
        // detected.
        if (!Files.isDirectory(dir)) {
            return null;
        }
        try (Stream<Path> files = Files.list(dir)) {
            Path file = files.findFirst().orElse(null);
            if (file == null) {
                return null;
            }
            // Kept before deletion so the caller can check the name.
            fileName = file.getFileName().toString();
            JsonArray exports = JsonParser.parseString(Files.readString(file)).getAsJsonArray();
            Files.delete(file);
            return exports;
        }
    }

    private static List<String> values(JsonElement array, String key) {
        // Reads key as a string from each object of the array, in array order.
        return StreamSupport.stream(array.getAsJsonArray().spliterator(), false)
                .map(element -> element.getAsJsonObject().get(key).getAsString()).collect(Collectors.toList());
    }

    @Test
    void type01ExportsTheInvoiceWithItsMacoReadingsAndSortedBillingLines() throws Exception {
        JsonArray exports = export("01", "ZF", "2024/12/30");
        // No extension; the name ends in the ten-digit sequence value.
        assertTrue(fileName.matches("SAP_FACT_01_\\d{12}_0000000042"), fileName);
        // Gson compares parsed trees: object key order and formatting in the expected file do not
        // matter, array order does.
        assertEquals(JsonParser.parseString(Files.readString(Path.of("src/test/resources/data/sap-facturation-01.json"))),
                exports);
        assertEquals(1, context.get("RESULT_NB_OK"));
    }

    @Test
    void type02ExportsOnlyTheCancellationPart() throws Exception {
        // keySet must equal exactly these ten keys, so an extra key fails as well as a missing
        // one.
        JsonObject export = export("02", "ZF", "2024/12/30").get(0).getAsJsonObject();
        // No delivery point, historical consumption nor billing lines; the invoice refers to itself.
        assertEquals(Set.of("ibisDocumentNumber", "ibisInvoiceDate", "contractAccountId", "requestType",
                "originalInvoiceReference", "invoiceAdress", "contractInfo", "invoiceInfo", "technicalInfo", "meterReading"),
                export.keySet());
        // Compared as compact JSON text, so member order counts here.
        assertEquals("[{\"originalInvoice\":\"AN-0001\"}]", export.get("originalInvoiceReference").toString());
        assertEquals("{\"reversalReason\":\"ERREUR_INDEX\"}", export.get("invoiceInfo").toString());
    }

    @Test
    void type03ExportsFullyCorrectiveInvoicesWithTheirLinkedReferences() throws Exception {
        JsonArray exports = export("03", "ZP", "2024/12/30");
        // VEMS_MANUEL-0002 holds a transaction that is not CORRECTIF.
        assertEquals(List.of("VEMS_MANUEL-0001"), values(exports, "ibisDocumentNumber"));
        JsonObject export = exports.get(0).getAsJsonObject();
        // The linked references are checked in order, VEMS_RES-0001 before VEMS_RES-0000.
        assertEquals(List.of("VEMS_RES-0001", "VEMS_RES-0000"), values(export.get("originalInvoiceReference"), "originalInvoice"));
        assertEquals("X", export.getAsJsonObject("invoiceInfo").get("multiCancelation").getAsString());
    }

    @Test
    void type04ExportsFeeAndManualInvoicesWithoutCorrectiveOnes() throws Exception {
        JsonArray exports = export("04", "ZF", "2024/12/30");
        assertEquals(List.of("VEMS_MANUEL-0002", "VEMS_FRAIS-0001"), values(exports, "ibisDocumentNumber"));
        // The second export is the fee invoice VEMS_FRAIS-0001.
        JsonObject export = exports.get(1).getAsJsonObject();
        assertFalse(export.getAsJsonObject("invoiceInfo").has("multiCancelation"));
        // Without an operation id, a C5 point gets zero readings for each class of its tariff option (HPHC).
        assertEquals(List.of("HP", "HC"), values(export.get("meterReading"), "timeOfUse"));
        // Consumption comes as a string with three decimals.
        assertEquals(List.of("0.000", "0.000"), values(export.get("meterReading"), "consumption"));
    }

    @Test
    void invoicesAreSelectedByNumberPatternAndCreationDay() throws Exception {
        // A ';'-separated date list selects invoices created on either day; sorting removes any
        // dependence on export order.
        assertEquals(List.of("VEMS_RES-0001", "VEMS_RES-0002"),
                values(export("01", "ZF", "2024/12/29;2024/12/30"), "ibisDocumentNumber").stream().sorted()
                        .collect(Collectors.toList()));
        // ZP asks for VEMS_CYCL numbers, and no date means today: nothing is selected and no file is written.
        assertNull(export("01", "ZP", "2024/12/30"));
        assertEquals(0, context.get("RESULT_NB_OK"));
        // A null date is dropped from the context by export.
        assertNull(export("01", "ZF", null));
        assertEquals(0, context.get("RESULT_NB_OK"));
    }

    @Test
    void emergencyCodeAndPowersFollowTheSegment() throws Exception {
        // Sets the point to segment C4 with two power classes in cf_values JSON form; class 1 is
        // stored as lower-case hp.
        runner.load(new StringReader("update pod_elec set prm_segment = 'C4', cf_values = '{\"cf_pod_code_eic_grid\":[{\"string\":\"17X100A100A0001A\"}],"
                + "\"cf_pod_elec_puiss_souscrite_classe_1\":[{\"string\":\"hp\"}],\"cf_pod_elec_puiss_souscrite_1\":[{\"long\":36}],"
                + "\"cf_pod_elec_puiss_souscrite_classe_2\":[{\"string\":\"HC\"}],\"cf_pod_elec_puiss_souscrite_2\":[{\"long\":30}]}'"));
        JsonObject export = export("01", "ZF", "2024/12/30").get(0).getAsJsonObject();
        // Only C5 on the ENEDIS grid builds "T5" + zip; any other point takes the grid's catalogue code.
        assertEquals("ENEDIS_CAT", export.getAsJsonObject("invoiceInfo").get("emergencyPhone").getAsString());
        // One power per class: the largest PA index, DD in hours, DD in another unit (none for HC).
        assertFalse(export.getAsJsonObject("technicalInfo").has("power"));
        // Compared as text, so member order inside each object is checked too; the stored hp comes
        // out as HP.
        assertEquals("[{\"timeOfUse\":\"HP\",\"contractedPower\":\"36\",\"reachedPower\":\"42\",\"overrunPower\":\"3\","
                + "\"avOverrunPower\":\"5\"},{\"timeOfUse\":\"HC\",\"contractedPower\":\"30\"}]",
                export.get("powerC2C4").toString());

        runner.load(new StringReader("update pod_elec set cf_values = replace(cf_values, '17X100A100A0001A', '10XFR-RTE------Q')"));
        // The message starts with 12345678901234 and must match exactly.
        assertEquals("12345678901234 Grid inconnue",
                assertThrows(BusinessException.class, () -> export("01", "ZF", "2024/12/30")).getMessage());
    }

    @Test
    void anInvoiceWhoseExportLacksARequiredFieldIsCountedKoAndLeftOut() throws Exception {
        // Renaming cf_sub_cc_sap in the subscription's custom fields leaves contractAccountId
        // without a value.
        runner.load(new StringReader("update billing_subscription set cf_values = replace(cf_values, 'cf_sub_cc_sap', 'cf_other')"));
        // A file is still written, holding an empty array: export would return null if none were.
        assertEquals(0, export("01", "ZF", "2024/12/30").size());
        assertEquals(1, context.get("RESULT_NB_KO"));
        // The failed invoice appears in the report under the missing field's name.
        assertTrue(((String) context.get("RESULT_REPORT")).contains("field : contractAccountId can not be null"));
    }

    @Test
    void badRequestsMissingDeliveryPointAndMissingSequenceStopTheExport() throws Exception {
        // Each call provokes one error and compares its message verbatim.
        assertEquals("type demande is mandatory", error(null, "ZF", "2024/12/30"));
        assertEquals("type demande must be one of the values : [01, 02, 03, 04]", error("05", "ZF", "2024/12/30"));
        assertEquals("type invoice is mandatory", error("01", null, "2024/12/30"));
        assertEquals("date fromat incorrect(2024-12-30), correct format is : YYYY/MM/dd", error("01", "ZF", "2024-12-30"));
        // Deleting the sequence row with this code stops the run with this message.
        runner.load(new StringReader("delete from crm_customer_sequence where code = 'EXPO_SAP_TYPE_01_SEQ'"));
        assertEquals("Sequence EXPO_SAP_TYPE_01_SEQ n'est pas présent", error("01", "ZF", "2024/12/30"));
        // Clearing the access custom fields leaves no delivery point to find.
        runner.load(new StringReader("update medina_access set cf_values = null"));
        assertEquals("Aucun point of delivery n'a ete trouvé", error("01", "ZF", "2024/12/30"));
    }

    private String error(String type, String invoiceType, String date) {
        // Fails the test if nothing is thrown; otherwise gives the exception's message.
        return assertThrows(BusinessException.class, () -> export(type, invoiceType, date)).getMessage();
    }
}
