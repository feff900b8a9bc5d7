package com.cytemex.job.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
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
        System.setProperty("providers.rootDir", root.toString());
        runner = new ScriptRunner().load(Path.of("src/test/resources/data/base.sql"))
                .load(Path.of("src/test/resources/data/sap-contrat.sql"));
    }

    /** Runs the export of one type for 2024-12-30 and gives the file it wrote in this folder, then removes it. */
    private String export(String type, String folder) throws Exception {
        runner.run(ExportSapContrat.class, "cf_type_demande=" + type, "cf_date=2024-12-30");
        try (Stream<Path> files = Files.list(root.resolve("CYTEMEX/" + folder))) {
            Path file = files.findFirst().orElseThrow();
            assertTrue(file.getFileName().toString().matches("SAP_CONTRAT_" + type + "_\\d{12}_\\d{10}\\.csv"), file.toString());
            String text = Files.readString(file);
            Files.delete(file);
            return text;
        }
    }

    private static List<String> column(String text, int index) {
        return Arrays.stream(text.split("\n")).map(row -> row.split("\t", -1)[index]).collect(Collectors.toList());
    }

    @Test
    void exportsCreatedModifiedAndTerminatedSubscriptions() throws Exception {
        assertEquals(Files.readString(Path.of("src/test/resources/data/sap-contrat-A.csv")), export("A", "contrat_activation"));
        // The updated SUB1 and, through the new direct debit of their customer account, the active SUB1 and SUB2,
        // each once; the sequence has moved on since the first run.
        String modified = export("M", "contrat_modification");
        assertEquals(List.of("SUB1000000000000000000000", "SUB2000000000000000000000"), column(modified, 0));
        assertEquals(List.of("0000000004", "0000000004"), column(modified, 18));
        assertEquals(List.of("99991231", "99991231"), column(modified, 6));
        // Among the subscriptions updated that day, only the terminated one, with its date and reason.
        String terminated = export("B", "contrat_resiliation");
        assertEquals(List.of("SUB3000000000000000000000"), column(terminated, 0));
        assertEquals(List.of("20241230"), column(terminated, 6));
        assertEquals(List.of("DEMENAGEMENT"), column(terminated, 29));
    }

    @Test
    void gridsOtherThanEnedisC5AreTranslatedByTheGridTableOrStopTheExport() throws Exception {
        runner.load(new StringReader("update pod_elec set cf_values = replace(cf_values, '17X100A100A0001A', '10XFR-RTE------Q')"));
        assertEquals("12345678901234 Grid inconnu ", assertThrows(BusinessException.class,
                () -> export("A", "contrat_activation")).getMessage());
        runner.load(new StringReader("insert into ct_grid (code_eic, code_catalog) values ('10XFR-RTE------Q', 'RTE_CAT')"));
        assertEquals(List.of("RTE_CAT"), column(export("A", "contrat_activation"), 28));
    }

    @Test
    void missingSequenceStopsTheExport() throws Exception {
        runner.load(new StringReader("delete from crm_customer_sequence where code = 'Export_Contart_INCREMENT'"));
        assertEquals("Sequence Export_Contart_INC_SEQ n'est pas présent",
                assertThrows(BusinessException.class, () -> export("A", "contrat_activation")).getMessage());
    }
}
