/*
 * Each test builds a ValoRun with one rating script and its data files. It runs the script on
 * wallet operation 1 in a fresh database and reads back the remaining operations ordered by start
 * date. Amounts are compared with BigDecimal.compareTo, so "1.00" and "1" match.
 */
package com.cytemex.valo.script;

import static com.cytemex.valo.script.ValoRun.assertNumber;
import static com.cytemex.valo.script.ValoRun.assertOperation;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.shared.DateUtils;
import org.junit.jupiter.api.Test;

/**
 * One run per rating script on its own small data (see ValoRun for the files every run loads).
 */
class ValoScriptsTest {

	@Test
	void aboFournisseurPfValo36RatesTheC5FlatFee() throws Exception {
		List<WalletOperation> wos = new ValoRun(IbisAboFournisseurPfValo36.class, "valo-abo-four.sql").operations();
		assertEquals(1, wos.size());
		// 366 a year over 366 days: 1.00 a day for 31 days, 20 % tax.
		assertOperation(wos.get(0), "31", "1.00", "31.00", "2024-01-01", "2024-01-31");
		// 31.00 without tax plus 20 % gives 37.20.
		assertNumber("37.20", wos.get(0).getAmountWithTax());
		assertNumber("9", wos.get(0).getCfValue("cf_wo_ps_1"));
	}

	@Test
	void aboFournisseurPfValoSUP36RatesANonC5DeliveryPoint() throws Exception {
		// The SUP36 script needs valo-sup36.sql on top of the same price data; on the base C5
		// point alone it skips the operation, as ValoEngineTest shows.
		List<WalletOperation> wos = new ValoRun(IbisAboFournisseurPfValoSUP36.class, "valo-abo-four.sql",
				"valo-sup36.sql").operations();
		assertEquals(1, wos.size());
		assertOperation(wos.get(0), "31", "1.00", "31.00", "2024-01-01", "2024-01-31");
		// 30.50 a month x 12 = 366 a year, / 366 days = 1.00 a day.
		assertNumber("30.50", wos.get(0).getCfValue("cf_wo_prix_unitaire_mensuel"));
	}

	@Test
	void consoTurpeValoPricesTheProratedQuantity() throws Exception {
		List<WalletOperation> wos = new ValoRun(ObrotoConsoTurpeValo.class, "valo-conso-turpe.sql").operations();
		assertEquals(1, wos.size());
		// 3.1 MWh x 10.50, not the operation's former quantity 1 x 10.50.
		assertOperation(wos.get(0), "3.1", "10.5", "32.55", "2024-01-01", "2024-01-31");
		assertEquals("BTINFCU4", wos.get(0).getCfValue("cf_wo_fta"));
	}

	@Test
	void enedisValoCopiesTheEdr() throws Exception {
		// No extra data files: only the two base files are loaded.
		ValoRun run = new ValoRun(IbisEnedisValo.class);
		WalletOperation wo = run.operations().get(0);
		assertNumber("1", wo.getQuantity());
		assertNumber("1", wo.getAmountWithoutTax());
		assertEquals("2024-01-31", DateUtils.formatDateWithPattern(wo.getEndDate(), "yyyy-MM-dd"));
		assertEquals("12345678901234", wo.getCfValue("cf_wo_id_prm"));
		// A null reject reason shows that copying the EDR did not reject it.
		assertNull(run.edr().getRejectReason());
	}
}
