package com.cytemex.valo.script;

import static com.cytemex.valo.script.ValoRun.assertNumber;
import static com.cytemex.valo.script.ValoRun.assertOperation;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obroto.valo.script.utils.IbisLoadConsumCapacityValoScript;

import java.util.List;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.rating.EDRStatusEnum;
import org.junit.jupiter.api.Test;

/**
 * One run per rating script on contracted prices (capacity, CEE, customer service, supply consumption) on its
 * own small data (see ValoRun for the files every run loads).
 */
class ValoContractScriptsTest {

	@Test
	void capacityVolumeValoPricesTheVolumeByTheDay() throws Exception {
		List<WalletOperation> wos = new ValoRun(IbisCapacityVolumeValo.class, "valo-capacity-volume.sql").operations();
		assertEquals(1, wos.size());
		// 1 x 31 days at 36.6 x volume 10 / 366 days (2024) = 1.0000 a day.
		assertOperation(wos.get(0), "31", "1.0000", "31.0000", "2024-01-01", "2024-01-31");
		assertNumber("10", wos.get(0).getCfValue("cf_wo_coef_capacity_volume"));
		// The yearly and monthly prices of the volume: 36.6 x 10 and that / 12.
		assertNumber("366", wos.get(0).getCfValue("cf_wo_prix_unitaire_annuel"));
		assertNumber("30.5", wos.get(0).getCfValue("cf_wo_prix_unitaire_mensuel"));
	}

	@Test
	void loadConsumCapacityValoRatesTheEdrTimeOfUseOnly() throws Exception {
		List<WalletOperation> wos = new ValoRun(IbisLoadConsumCapacityValoScript.class,
				"valo-load-consum-capacity.sql").operations();
		// No operation for the F_HP price; 31/31 days x 40 MWh x coefficient 0.5 = 20 at 2.
		assertEquals(1, wos.size());
		assertOperation(wos.get(0), "20", "2", "40", "2024-01-01", "2024-01-31");
		assertNumber("0.5", wos.get(0).getCfValue("cf_wo_coef_capacity_base"));
	}

	@Test
	void loadConsumCapacityValoReadsAnyNumberAndAMissingCoefficientAsZero() throws Exception {
		List<WalletOperation> wos = new ValoRun(IbisLoadConsumCapacityValoScript.class,
				"valo-load-consum-capacity.sql", "valo-load-consum-capacity-long.sql").operations();
		assertOperation(wos.get(0), "80", "2", "160", "2024-01-01", "2024-01-31");
		wos = new ValoRun(IbisLoadConsumCapacityValoScript.class, "valo-load-consum-capacity.sql",
				"valo-load-consum-capacity-hp.sql").operations();
		assertOperation(wos.get(0), "0", "2", "0", "2024-01-01", "2024-01-31");
	}

	@Test
	void serviceClientValoTurnsTheMonthlyPriceIntoADailyOne() throws Exception {
		List<WalletOperation> wos = new ValoRun(IbisServiceClientValo.class, "valo-service-client.sql").operations();
		assertEquals(1, wos.size());
		// 1 x 31 days at 30.50 x 12 / 366 days = 1.00 a day.
		assertOperation(wos.get(0), "31", "1.00", "31.00", "2024-01-01", "2024-01-31");
		assertNumber("366", wos.get(0).getCfValue("cf_wo_prix_unitaire_annuel"));
	}

	@Test
	void consoFourValoProratesTheQuantityOverEachPrice() throws Exception {
		List<WalletOperation> wos = new ValoRun(ObrotoConsoFourValo.class, "valo-conso-four.sql").operations();
		assertEquals(2, wos.size());
		// 3.1 MWh x 10/31 days at 150, then 3.1 MWh x 21/31 days at 200.
		assertOperation(wos.get(0), "1", "150", "150", "2024-01-01", "2024-01-10");
		assertOperation(wos.get(1), "2.1", "200", "420", "2024-01-11", "2024-01-31");
		assertNumber("21", wos.get(1).getCfValue("cf_wo_nb_jours_sous_periode"));
	}

	@Test
	void consoFourValoThrowsOnAZeroQuantityInsteadOfRejecting() {
		BusinessException e = assertThrows(BusinessException.class,
				() -> new ValoRun(ObrotoConsoFourValo.class, "valo-conso-four.sql", "valo-conso-four-zero.sql"));
		assertEquals("Aucune quantité déterminée au niveau de l'EDR", e.getMessage());
	}

	@Test
	void consoCeeValoPricesTheEdrQuantity() throws Exception {
		List<WalletOperation> wos = new ValoRun(IbisConsoCeeValo.class, "valo-conso-cee.sql").operations();
		assertEquals(1, wos.size());
		// 31 days x 3.1 / 31 EDR days = 3.1 at 4.5: the days are counted once.
		assertOperation(wos.get(0), "3.1", "4.5", "13.95", "2024-01-01", "2024-01-31");
		assertEquals("CEE1", wos.get(0).getCfValue("cf_wo_code_prix"));
	}

	@Test
	void consoCeeValoKeepsNoOperationForAnExoneratedSubscription() throws Exception {
		ValoRun run = new ValoRun(IbisConsoCeeValo.class, "valo-conso-cee.sql", "valo-conso-cee-exonerated.sql");
		assertEquals(0, run.operations().size());
		assertEquals(EDRStatusEnum.OPEN, run.edr().getStatus());
	}
}
