package com.cytemex.valo.script;

import static com.cytemex.valo.script.ValoRun.assertNumber;
import static com.cytemex.valo.script.ValoRun.assertOperation;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.rating.EDRStatusEnum;
import org.cyberix.service.script.Script;
import org.junit.jupiter.api.Test;

/**
 * One run per TURPE subscription, CTA and tax rating script on its own small data (see ValoRun for
 * the files every run loads). 2024 is a leap year: the yearly prices are divided by 366.
 */
class ValoTaxScriptsTest {

	@Test
	void aboTurpeINFValoRatesTheC5Withdrawal() throws Exception {
		List<WalletOperation> wos = new ValoRun(IbisAboTurpeINFValo.class, "valo-abo-turpe-inf.sql").operations();
		assertEquals(1, wos.size());
		// 9 kVA x 12.2 = 109.8 a year, / 366 = 0.3 a day, 31 days x EDR quantity 1.
		assertOperation(wos.get(0), "31", "0.3", "9.3", "2024-01-01", "2024-01-31");
		assertNumber("109.8", wos.get(0).getCfValue("cf_wo_prix_unitaire_annuel"));
	}

	@Test
	void aboTurpeValoRatesEachPowerStepOfAC4() throws Exception {
		List<WalletOperation> wos = new ValoRun(IbisAboTurpeValo.class, "valo-abo-turpe.sql").operations();
		assertEquals(1, wos.size());
		// 100 x 3 + (120-100) x 6 + (150-120) x 8 + (160-150) x 5 + (200-160) x 0.55 = 732 a year, / 366 = 2.
		assertOperation(wos.get(0), "31", "2", "62", "2024-01-01", "2024-01-31");
		assertNumber("732", wos.get(0).getCfValue("cf_wo_prix_unitaire_annuel"));
	}

	@Test
	void ctaInfValoRatesEachOverlapOfTheC5TurpeAndTheCtaOnItsOwnDays() throws Exception {
		List<WalletOperation> wos = new ValoRun(IbisCtaInfValo.class, "valo-abo-turpe-inf.sql", "valo-cta.sql",
				"valo-cta-inf.sql").operations();
		assertEquals(3, wos.size());
		// (9 kVA x 8.2 + 84.2 + 25) = 183 a year x 0.2 / 366 = 0.1 a day; then 366 x 0.2 / 366 and 366 x 0.3 / 366.
		assertOperation(wos.get(0), "31", "0.1", "3.1", "2024-01-01", "2024-01-31");
		assertOperation(wos.get(1), "15", "0.2", "3", "2024-02-01", "2024-02-15");
		assertOperation(wos.get(2), "14", "0.3", "4.2", "2024-02-16", "2024-02-29");
		assertNumber("0.3", wos.get(2).getCfValue("cf_wo_coefficient_cta"));
	}

	@Test
	void ctaValoRatesTheC4Turpe() throws Exception {
		List<WalletOperation> wos = new ValoRun(IbisCtaValo.class, "valo-abo-turpe.sql", "valo-cta.sql").operations();
		assertEquals(1, wos.size());
		// (732 + 100 + 83) = 915 a year x 0.2 / 366 = 0.5 a day.
		assertOperation(wos.get(0), "31", "0.5", "15.5", "2024-01-01", "2024-01-31");
		assertNumber("31", wos.get(0).getCfValue("cf_wo_nb_jours_sous_periode"));
		// Without EDR quantity every day of the overlap is still billed.
		wos = new ValoRun(IbisCtaValo.class, "valo-abo-turpe.sql", "valo-cta.sql", "valo-edr-no-quantity.sql").operations();
		assertOperation(wos.get(0), "31", "0.5", "15.5", "2024-01-01", "2024-01-31");
	}

	@Test
	void turpeAndCtaScriptsSkipTheOtherSegments() throws Exception {
		assertSkipped(IbisAboTurpeINFValo.class, "valo-abo-turpe-inf.sql", "valo-sup36.sql");
		assertSkipped(IbisCtaInfValo.class, "valo-abo-turpe-inf.sql", "valo-sup36.sql");
		assertSkipped(IbisAboTurpeValo.class, "valo-abo-turpe-inf.sql");
		assertSkipped(IbisCtaValo.class, "valo-abo-turpe-inf.sql");
	}

	/** The operation is created then deleted: no row left, the EDR not rejected. */
	private static void assertSkipped(Class<? extends Script> script, String... files) throws Exception {
		ValoRun run = new ValoRun(script, files);
		assertEquals(0, run.operations().size(), script.getSimpleName());
		assertEquals(EDRStatusEnum.OPEN, run.edr().getStatus(), script.getSimpleName());
	}

	@Test
	void cspeValoProratesTheQuantityOverEachPrice() throws Exception {
		List<WalletOperation> wos = new ValoRun(IbisCspeValo.class, "valo-cspe.sql").operations();
		assertEquals(2, wos.size());
		// 3.1 MWh x 15/31 days = 1.5 at 21, then 3.1 x 16/31 = 1.6 at 22.5.
		assertOperation(wos.get(0), "1.5", "21", "31.5", "2024-01-01", "2024-01-15");
		assertOperation(wos.get(1), "1.6", "22.5", "36", "2024-01-16", "2024-01-31");
		assertNumber("16", wos.get(1).getCfValue("cf_wo_nb_jours_sous_periode"));
	}

	@Test
	void tccfeValoRatesAC5AtTheBtinfPrice() throws Exception {
		ValoRun run = new ValoRun(IbisTccfeValo.class, "valo-tccfe.sql");
		List<WalletOperation> wos = run.operations();
		assertEquals(1, wos.size());
		// 3.1 MWh x 31/31 days at 3.2 (BTINF), not 9.9 (BTSUP_HT).
		assertOperation(wos.get(0), "3.1", "3.2", "9.92", "2024-01-01", "2024-01-31");
		assertEquals("75102", wos.get(0).getCfValue("cf_wo_code_insee"));
		assertEquals("BTINF", run.edr().getParameter9());
	}

	@Test
	void tccfeValoSkipsASubscriptionWithoutAnExplicitNoExemption() throws Exception {
		// base.sql's subscription has no cf_sub_exo_tccfe.
		assertSkipped(IbisTccfeValo.class);
	}
}
