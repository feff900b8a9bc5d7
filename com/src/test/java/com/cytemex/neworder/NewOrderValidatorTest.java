/*
 * Tests take a fresh JSON copy of a valid order request, edit one spot, and run it through the
 * validator's three checks. A failing case is compared on the exception message, built with
 * String.format from the same error constant. checkRequiredField parses the JSON text and returns
 * the mapped request, which checkContractOptionsAndPrices needs, so the contract cases run it
 * first. checkElecControls gets an Elec that Gson maps straight from the nested elec object, so
 * the elec cases bypass the first check.
 */
package com.cytemex.neworder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cytemex.neworder.exception.NewOrderException;
import com.cytemex.neworder.model.Elec;
import com.cytemex.neworder.model.NewOrderImplementationRequest;
import com.cytemex.neworder.utils.NewOrderUtils;
import com.cytemex.neworder.utils.NewOrderValidator;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class NewOrderValidatorTest {

	/** A fresh copy of the valid request that each case edits. */
	private static JsonObject base() throws IOException {
		// The resource must be on the test classpath; try-with-resources closes the stream once
		// the bytes are read.
		try (InputStream in = NewOrderValidatorTest.class.getResourceAsStream("/neworder/request.json")) {
			// Decoding as UTF-8 keeps non-ASCII values intact, such as the euro sign in the price
			// unit that the valid case checks.
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/**
	 * Takes the first customer account, then its first billing account; JsonArray.get(0) throws on
	 * an empty array, so the base data must hold at least one of each.
	 */
	private static JsonObject billingAccount(JsonObject request) {
		return request.getAsJsonArray("customerAccount").get(0).getAsJsonObject()
				.getAsJsonArray("billingAccount").get(0).getAsJsonObject();
	}

	private static JsonObject userAccount(JsonObject request) {
		return billingAccount(request).getAsJsonArray("userAccount").get(0).getAsJsonObject();
	}

	/**
	 * Returns the live nested object, so edits made through it change the request it came from.
	 */
	private static JsonObject elec(JsonObject request) {
		return userAccount(request).getAsJsonObject("pod").getAsJsonObject("elec");
	}

	private static String error(Executable call) {
		return assertThrows(NewOrderException.class, call).getMessage();
	}

	/**
	 * The tree is serialised back to text because checkRequiredField takes the raw JSON string.
	 */
	private static String requiredFieldError(JsonObject request) {
		return error(() -> NewOrderValidator.checkRequiredField(request.toString()));
	}

	/**
	 * Mapping runs outside error(), so these requests must pass the structural check; if that
	 * check threw, the test would fail on it instead of matching the contract error.
	 */
	private static String contractError(JsonObject request) {
		NewOrderImplementationRequest mapped = NewOrderValidator.checkRequiredField(request.toString());
		return error(() -> NewOrderValidator.checkContractOptionsAndPrices(mapped));
	}

	/**
	 * Gson maps only the elec object, so these cases reach checkElecControls without any
	 * required-field rule.
	 */
	private static String elecError(JsonObject elec) {
		Elec mapped = new Gson().fromJson(elec, Elec.class);
		return error(() -> NewOrderValidator.checkElecControls(mapped));
	}

	/**
	 * Runs the three checks in turn on untouched data, where none may throw, then reads mapped
	 * values back to show that types survived the mapping.
	 */
	@Test
	void validRequestIsMappedAndPassesEveryCheck() throws IOException {
		NewOrderImplementationRequest request = NewOrderValidator.checkRequiredField(base().toString());
		NewOrderValidator.checkContractOptionsAndPrices(request);
		Elec elec = request.getCustomerAccount().get(0).getBillingAccount().get(0).getUserAccount().get(0).getPod().getElec();
		NewOrderValidator.checkElecControls(elec);

		assertEquals("ENDESA", request.getCodeSeller());
		assertEquals("B2B", request.getCustomer().getCompany().getCategory());
		// GregorianCalendar counts months from 0, so (2099, 0, 1) is 1 January 2099 at midnight in
		// the default time zone.
		assertEquals(new GregorianCalendar(2099, 0, 1).getTime(), elec.getActivationRequestDate());
		// BigDecimal.equals also compares scale, so the mapped value must be exactly 0.5; 0.50
		// would fail here.
		assertEquals(new BigDecimal("0.5"), elec.getPercentageGo());
		assertEquals("OPTION_GO", request.getContract().getOptions().get(0).getCodeOption());
		assertEquals("\u20ac/MWh", request.getContract().getPrice().get(0).getLines().get(0).getValues().get(0).getUnite());
	}

	@Test
	void checkRequiredFieldRejectsMissingTagValueOutsideListAndBadFormat() throws IOException {
		JsonObject missing = base();
		missing.getAsJsonObject("customer").getAsJsonObject("address").remove("city");
		// The message names the field as customer.city, without the address level it was removed
		// from.
		assertEquals(String.format(NewOrderException.ERROR_003, "customer.city"), requiredFieldError(missing));

		JsonObject outsideList = base();
		elec(outsideList).addProperty("requestCode", "XXX");
		// ERROR_001 covers both a value outside the allowed list and a badly formatted value, as
		// the zip code case below shows.
		assertEquals(String.format(NewOrderException.ERROR_001, "elec.requestCode"), requiredFieldError(outsideList));

		// Passes the structural pass, then fails the zip code rule in checkFormat.
		JsonObject badFormat = base();
		// A four-digit zip code is well formed JSON but too short for the format rule.
		badFormat.getAsJsonObject("customer").getAsJsonObject("address").addProperty("zipCode", "7500");
		assertEquals(String.format(NewOrderException.ERROR_001, "customer.zipCode"), requiredFieldError(badFormat));

		JsonObject noCustomerAccount = base();
		noCustomerAccount.remove("customerAccount");
		// Removing the whole array gives ERROR_003 with the array's own name.
		assertEquals(String.format(NewOrderException.ERROR_003, "customerAccount"), requiredFieldError(noCustomerAccount));

		// The user account's sector is read in its company.
		JsonObject noUserCompany = base();
		userAccount(noUserCompany).getAsJsonObject("userAccountParam").remove("company");
		assertEquals(String.format(NewOrderException.ERROR_003, "userAccount.activitySector"), requiredFieldError(noUserCompany));

		// An alternative recipient without company nor phone: the message names no company.
		JsonObject noRecipientPhone = base();
		billingAccount(noRecipientPhone).addProperty("alternativeRecipient", true);
		billingAccount(noRecipientPhone).add("billingAccountParam", JsonParser.parseString("{\"address\": {\"address1\": \"1 rue Haute\","
				+ " \"zipCode\": \"69001\", \"city\": \"Lyon\", \"country\": \"France\"}, \"interlocutor\": {\"title\": \"M.\","
				+ " \"firstName\": \"Paul\", \"lastName\": \"Roux\"}}"));
		assertEquals(String.format(NewOrderException.ERROR_040, ""), requiredFieldError(noRecipientPhone));
	}

	@Test
	void optionalBlocksLeftOutPassEveryCheck() throws IOException {
		// No customer company nor interlocutor, an empty pod, and a contract code instead of a contract.
		JsonObject request = base();
		request.getAsJsonObject("customer").remove("company");
		request.getAsJsonObject("customer").remove("interlocutor");
		// The empty pod has no elec, and checkElecControls is not called in this case.
		userAccount(request).add("pod", new JsonObject());
		// With the contract block gone, a codeContract lets checkContractOptionsAndPrices pass;
		// the noContract case below has neither and gets ERROR_026.
		request.remove("contract");
		request.addProperty("codeContract", "CTR-001");
		NewOrderImplementationRequest mapped = NewOrderValidator.checkRequiredField(request.toString());
		NewOrderValidator.checkContractOptionsAndPrices(mapped);
		assertEquals("CTR-001", mapped.getCodeContract());

		JsonObject noOptions = base();
		noOptions.getAsJsonObject("contract").remove("options");
		// A contract without options passes the option checks.
		NewOrderValidator.checkContractOptionsAndPrices(NewOrderValidator.checkRequiredField(noOptions.toString()));
	}

	@Test
	void checkContractOptionsAndPricesRejectsEachFault() throws IOException {
		JsonObject noContract = base();
		noContract.remove("contract");
		assertEquals(NewOrderException.ERROR_026, contractError(noContract));

		JsonObject sameDates = base();
		// Only endDate changes, so ERROR_031 comes from its relation to the other contract dates
		// in the base data.
		sameDates.getAsJsonObject("contract").addProperty("endDate", "2099-01-01");
		assertEquals(NewOrderException.ERROR_031, contractError(sameDates));

		JsonObject duplicate = base();
		JsonArray options = duplicate.getAsJsonObject("contract").getAsJsonArray("options");
		// deepCopy appends an independent second option with the same code, which is what the
		// duplicate rule catches.
		options.add(options.get(0).deepCopy());
		assertEquals(NewOrderException.ERROR_CODE_OPTION_DOUBLANT, contractError(duplicate));

		JsonObject unknown = base();
		unknown.getAsJsonObject("contract").getAsJsonArray("options").get(0).getAsJsonObject().addProperty("codeOption", "OPTION_X");
		assertEquals(NewOrderException.ERROR_032, contractError(unknown));
	}

	@Test
	void checkElecControlsRejectsEachFault() throws IOException {
		JsonObject past = elec(base());
		// The base date lies in 2099, so only this past date trips ERROR_019.
		past.addProperty("activationRequestDate", "2020-01-01");
		assertEquals(NewOrderException.ERROR_019, elecError(past));

		JsonObject overOne = elec(base());
		// Just over 1 fails, while the base value of 0.5 passes.
		overOne.addProperty("percentageGo", 1.01);
		assertEquals(NewOrderException.ERROR_022, elecError(overOne));

		// BTINFCU4 is of the BTINF family, which needs the subscribed power.
		JsonObject noPower = elec(base());
		noPower.remove("requestedPuissanceSouscrite");
		assertEquals(NewOrderException.ERROR_023, elecError(noPower));

		JsonObject bothGo = elec(base());
		// The base elec already has percentageGo, so adding a yearly GO quantity means both are
		// set.
		bothGo.addProperty("annualGoQuantity", 10);
		assertEquals(NewOrderException.ERROR_024, elecError(bothGo));
	}

	@Test
	void generateCustomerCodeShufflesDigitsBehindSellerAndCategoryPrefix() {
		// 12345 x 3 = 00037035, shuffled to 03050307.
		assertEquals("END103-050-307", NewOrderUtils.generateCustomerCode(12345, "ENDESA", "B2C"));
		// For 1 the digits come out as 00030000. The three letters in front are not the seller
		// name's first letters in this case. The digit after them differs with the category: 1 for
		// B2C and 2 for B2B in these two cases.
		assertEquals("ALP200-030-000", NewOrderUtils.generateCustomerCode(1, "OBROTO", "B2B"));
	}
}
