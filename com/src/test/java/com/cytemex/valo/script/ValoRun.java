package com.cytemex.valo.script;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.rating.EDR;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.script.Script;
import org.cyberix.service.script.ScriptRunner;

/**
 * One run of a rating script on CONTEXT_ENTITY=WalletOperation:1, on a fresh database loaded with
 * base.sql, valo-base.sql and the given files of src/test/resources/data.
 */
public class ValoRun {

	public final ScriptRunner runner = new ScriptRunner();

	public final Map<String, Object> context;

	public ValoRun(Class<? extends Script> script, String... dataFiles) throws Exception {
		runner.load(Path.of("src/test/resources/data/base.sql")).load(Path.of("src/test/resources/data/valo-base.sql"));
		for (String dataFile : dataFiles) {
			runner.load(Path.of("src/test/resources/data", dataFile));
		}
		context = runner.run(script, "CONTEXT_ENTITY=WalletOperation:1");
	}

	/** The wallet operations left, by start date. */
	public List<WalletOperation> operations() {
		return runner.getEntityManager()
				.createQuery("select w from WalletOperation w order by w.startDate, w.id", WalletOperation.class)
				.getResultList();
	}

	public EDR edr() {
		return runner.getEntityManager().find(EDR.class, 1L);
	}

	/** Checks quantity, unit price and amount without tax (as numbers), and the days. */
	public static void assertOperation(WalletOperation wo, String quantity, String unitPrice, String amount,
			String start, String end) {
		assertNumber(quantity, wo.getQuantity());
		assertNumber(unitPrice, wo.getUnitAmountWithoutTax());
		assertNumber(amount, wo.getAmountWithoutTax());
		assertEquals(start + " " + end, DateUtils.formatDateWithPattern(wo.getStartDate(), "yyyy-MM-dd") + " "
				+ DateUtils.formatDateWithPattern(wo.getEndDate(), "yyyy-MM-dd"));
	}

	public static void assertNumber(String expected, Object actual) {
		assertEquals(0, new BigDecimal(expected).compareTo(new BigDecimal(actual.toString())), expected + " <> " + actual);
	}
}
