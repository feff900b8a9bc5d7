/*
 * Exercises the shared rating rules through real script runs, each overlaying extra SQL files on
 * the abo-four price data. The cases cover a period cut on a versioned power, a cut on a price
 * change, and rejection on missing prices unless the script sets IS_CUSTOME. They also cover a
 * skipped operation and rejection for a missing delivery point.
 */
package com.obroto.valo.script.utils;

import static com.cytemex.valo.script.ValoRun.assertNumber;
import static com.cytemex.valo.script.ValoRun.assertOperation;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.cytemex.valo.script.IbisAboFournisseurPfValo36;
import com.cytemex.valo.script.IbisAboFournisseurPfValoSUP36;
import com.cytemex.valo.script.IbisAboTurpeValo;
import com.cytemex.valo.script.ValoRun;

import java.util.List;

import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.rating.EDR;
import org.cyberix.model.rating.EDRStatusEnum;
import org.junit.jupiter.api.Test;

/**
 * The rules of ObrotoValoScript and its helper, each through a rating script run by ScriptRunner.
 */
class ValoEngineTest {

	@Test
	void aVersionedPowerChangeCutsThePeriod() throws Exception {
		List<WalletOperation> wos = new ValoRun(IbisAboFournisseurPfValo36.class, "valo-abo-four.sql",
				"valo-power-change.sql").operations();
		// The split comes from the power version, not the price: the unit price stays 1.00 while
		// cf_wo_ps_1 goes from 6 to 9. That gives 15 + 16 = 31 days.
		assertEquals(2, wos.size());
		assertOperation(wos.get(0), "15", "1.00", "15.00", "2024-01-01", "2024-01-15");
		assertNumber("6", wos.get(0).getCfValue("cf_wo_ps_1"));
		assertOperation(wos.get(1), "16", "1.00", "16.00", "2024-01-16", "2024-01-31");
		assertNumber("9", wos.get(1).getCfValue("cf_wo_ps_1"));
	}

	@Test
	void aPriceChangeInsideTheEdrDaysGivesOneLinePerPrice() throws Exception {
		List<WalletOperation> wos = new ValoRun(IbisAboFournisseurPfValo36.class, "valo-abo-four.sql",
				"valo-price-change.sql").operations();
		// 20 days at 1.00 plus 11 days at 2.00 = 42 over the 31 days.
		assertEquals(2, wos.size());
		assertOperation(wos.get(0), "20", "1.00", "20.00", "2024-01-01", "2024-01-20");
		assertOperation(wos.get(1), "11", "2.00", "22.00", "2024-01-21", "2024-01-31");
	}

	/**
	 * The second reject reason names the uncovered sub-period and the criteria the price was
	 * searched with, including the power 9 of the second power version.
	 */
	@Test
	void missingPricesRejectUnlessIsCustome() throws Exception {
		// No price over the EDR's days at all.
		assertPriceError("ERR_VAL_001-Impossible de sélectionner un prix pour cette période", 0, "valo-abo-four.sql",
				"valo-price-late.sql");
		// A price until 10 January only: none over the period from 16 January.
		assertPriceError("ERR_VAL_206-Aucun Prix déterminé pour : du 2024-01-16 au 2024-01-31 "
				+ "{cf_pod_elec_puiss_souscrite_1=9, cf_pod_elec_fta=BTINFCU4, cf_sub_cc_sap=CC01}", 1,
				"valo-abo-four.sql", "valo-power-change.sql", "valo-price-early.sql");
	}

	/**
	 * IbisAboFournisseurPfValo36 rejects the EDR with the error; IbisAboTurpeValo, which sets
	 * IS_CUSTOME, gets the lines found and leaves the EDR open.
	 */
	private static void assertPriceError(String error, int lines, String... files) throws Exception {
		// A fresh run rejects the EDR with the exact message.
		EDR edr = new ValoRun(IbisAboFournisseurPfValo36.class, files).edr();
		assertEquals(EDRStatusEnum.REJECTED, edr.getStatus());
		assertEquals(error, edr.getRejectReason());
		// A second run on the same files starts from a new database, so the custom script's
		// outcome is independent of the first run.
		ValoRun custom = new ValoRun(IbisAboTurpeValo.class, files);
		assertEquals(EDRStatusEnum.OPEN, custom.edr().getStatus());
		// The custom case is counted in the run context's VALO_RESULT, the lines found before any
		// persistence.
		assertEquals(lines, ((List<?>) custom.context.get("VALO_RESULT")).size());
	}

	@Test
	void aSkippedOperationLeavesNoRow() throws Exception {
		// IbisAboFournisseurPfValoSUP36 does not rate the C5 delivery point of the base data.
		ValoRun run = new ValoRun(IbisAboFournisseurPfValoSUP36.class, "valo-abo-four.sql");
		// A skip deletes the created operation and leaves no reject reason, unlike a rejection.
		assertEquals(0, run.operations().size());
		assertNull(run.edr().getRejectReason());
	}

	@Test
	void noDeliveryPointRejectsTheEdr() throws Exception {
		ValoRun run = new ValoRun(IbisAboFournisseurPfValo36.class, "valo-abo-four.sql", "valo-no-pod.sql");
		assertEquals(EDRStatusEnum.REJECTED, run.edr().getStatus());
		assertEquals("ERR_VAL_231 - Aucun segment récupérée dans la l'objet PoD", run.edr().getRejectReason());
		// On this rejection the operation row stays, but it has no amount.
		assertNull(run.operations().get(0).getAmountWithoutTax());
	}
}
