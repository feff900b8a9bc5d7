/*
 * Defines constant fields only, with no methods or shared state. The values fall into groups:
 * camelCase parameter names, two three-letter customer-number prefixes, HTTP status numbers with
 * an error status string, snake_case names mostly prefixed cf_ or ct_, a date pattern, and three
 * account-level labels. The String fields are compile-time constants, so Java copies their values
 * into each class that reads them, and changing a value here needs those classes recompiled too.
 */
package com.cytemex.neworder;

/**
 * Only static fields are declared, so the implicit public constructor builds instances that hold
 * nothing.
 */
public class NewOrderConstant {

	/**
	 * Each value from here to timeOfUse is a camelCase parameter name. Changing a value changes
	 * the text itself, while renaming a field changes only the Java identifier.
	 */
	public static final String PARAM_JSON_CODE_SELLER = "codeSeller";
	public static final String PARAM_JSON_CUSTOMER = "customer";
	public static final String PARAM_JSON_COMPANY = "company";
	public static final String PARAM_JSON_COMPANY_NAME = "companyName";
	public static final String PARAM_JSON_ACTIVITY_SECTOR = "activitySector";
	public static final String PARAM_JSON_NAF_CODE = "nafCode";
	public static final String PARAM_JSON_CATEGORY = "category";
	public static final String PARAM_JSON_ADDRESS = "address";
	public static final String PARAM_JSON_ADDRESS_1 = "address1";
	public static final String PARAM_JSON_COUNTRY = "country";
	public static final String PARAM_JSON_ZIP_CODE = "zipCode";
	public static final String PARAM_JSON_CITY = "city";
	public static final String PARAM_JSON_INTERLOCUTOR = "interlocutor";
	public static final String PARAM_JSON_TITLE = "title";
	public static final String PARAM_JSON_FIRST_NAME = "firstName";
	public static final String PARAM_JSON_LAST_NAME = "lastName";
	public static final String PARAM_JSON_EMAIL = "email";
	public static final String PARAM_JSON_PHONE = "phone";
	public static final String PARAM_JSON_CONTACTS = "contacts";
	public static final String PARAM_JSON_CUSTOMER_ACCOUNT = "customerAccount";
	public static final String PARAM_JSON_CUSTOMER_ACCOUNT_PARAM = "customerAccountParam";
	public static final String PARAM_JSON_PAYMENT_DETAILS = "paymentDetails";
	public static final String PARAM_JSON_TYPE = "type";
	public static final String PARAM_JSON_ALTERNATIVE_PAYER = "alternativePayer";
	public static final String PARAM_JSON_ALTERNATIVE_RECIPIENT = "alternativeRecipient";
	public static final String PARAM_JSON_BILLING_ACCOUNT = "billingAccount";
	public static final String PARAM_JSON_BILLING_ACCOUNT_PARAM = "billingAccountParam";
	public static final String PARAM_JSON_USER_ACCOUNT = "userAccount";
	public static final String PARAM_JSON_USER_ACCOUNT_PARAM = "userAccountParam";
	public static final String PARAM_JSON_SITE_NAME = "siteName";
	public static final String PARAM_JSON_POD = "pod";
	public static final String PARAM_JSON_POD_PARAM = "podParam";
	public static final String PARAM_JSON_POD_NUMBER = "podNumber";
	public static final String PARAM_JSON_ENERGY_TYPE = "energyType";
	public static final String PARAM_JSON_POD_CODE_INSEE = "podCodeInsee";
	public static final String PARAM_JSON_CODE_EIC = "codeEIC";
	public static final String PARAM_JSON_ELEC = "elec";
	/**
	 * Some values keep French words, such as optionTarifaire and unite, and must stay spelled
	 * exactly as they are.
	 */
	public static final String PARAM_JSON_REQUESTED_OPTION_TARIFAIRE = "requestedOptionTarifaire";
	public static final String PARAM_JSON_OPTION_TARIFAIRE = "optionTarifaire";
	public static final String PARAM_JSON_FTA = "fta";
	public static final String PARAM_JSON_REQUESTED_FTA = "requestedFta";
	public static final String PARAM_JSON_ACTIVATION_REQUEST_DATE = "activationRequestDate";
	public static final String PARAM_JSON_REQUEST_CODE = "requestCode";
	public static final String PARAM_JSON_CONTRACT = "contract";
	public static final String PARAM_JSON_OFFER_CODE = "offerCode";
	public static final String PARAM_JSON_START_DATE = "startDate";
	public static final String PARAM_JSON_END_DATE = "endDate";
	public static final String PARAM_JSON_SIGN_DATE = "signDate";
	public static final String PARAM_JSON_UNITE = "unite";
	public static final String PARAM_JSON_PRICE = "price";
	public static final String PARAM_JSON_PRICE_LIST_CODE_EXT = "priceListCodeExt";
	public static final String PARAM_JSON_PRICE_ELEMENT_TYPE = "priceElementType";
	public static final String PARAM_JSON_LINES = "lines";
	public static final String PARAM_JSON_VALUES = "values";
	public static final String PARAM_JSON_VALIDITY_START_DATE = "validityStartDate";
	public static final String PARAM_JSON_VALIDITY_END_DATE = "validityEndDate";
	public static final String PARAM_JSON_PRICE_WITHOUT_TAX = "priceWithoutTax";
	public static final String PARAM_JSON_IBAN = "iban";
	public static final String PARAM_JSON_TIME_OF_USE = "timeOfUse";
	
	
	/**
	 * Both prefixes are three characters long, so any number made of a prefix plus a suffix has
	 * its suffix starting at index 3.
	 */
	public static final String PREFIX_NUM_CUSTOMER_OBROTO = "ALP";
	public static final String PREFIX_NUM_CUSTOMER_ENDESA = "END";
	/**
	 * These are boxed Integer, not int. Compare them with equals or by unboxing, because 200, 400
	 * and 500 lie outside the range -128 to 127 that Java guarantees to cache, so two boxed
	 * instances need not be the same object under ==.
	 */
	public static final Integer HTTP_SUCCESS_CODE = 200;	
	public static final Integer HTTP_BAD_REQUEST_ERROR_CODE = 400;
	public static final Integer HTTP_TECH_ERROR_CODE = 500;
	/**
	 * Same literal as the private CODE in NewOrderException, so changing one without the other
	 * makes the two strings differ.
	 */
	public static final String HTTP_ERROR_STATUS = "NEW_ORDER_EXCEPTION";
	
	/**
	 * From here to OFFER_IBIS the values are snake_case, and most carry a cf_ or ct_ prefix that
	 * is part of the string. CONTACT_ID, CONTACT_LINKED_HIERARCHY, KAM and OFFER_IBIS have no
	 * prefix.
	 */
	public static final String CONTACT_ID = "contact_id";
	public static final String CONTACT_LINKED_HIERARCHY = "contact_linked_hierarchy";
	public static final String KAM = "kam";	
	/**
	 * Value is "ct_" followed by the value of CONTACT_LINKED_HIERARCHY, so the two differ only by
	 * that prefix.
	 */
	public static final String CT_CONTACT_LINKED_HIERARCHY = "ct_contact_linked_hierarchy";
	public static final String CT_MASTER_CONTRACT = "ct_master_contract";
	public static final String CF_CONTRACTOR_ID = "cf_contractor_id";
	public static final String CF_MASTER_CONTRACT_CODE = "cf_master_contract_code";
	public static final String CF_START_DATE = "cf_start_date";
	public static final String CF_END_DATE = "cf_end_date";
	public static final String CF_PRICE_LIST_CODE = "cf_price_list_code";
	public static final String CF_PRICE_ELEMENT_TYPE = "cf_price_element_type";
	public static final String CF_VALIDITY_START_DATE = "cf_validity_start_date";
	public static final String CF_VALIDITY_END_DATE = "cf_validity_end_date";
	public static final String CF_TIME_OF_USE = "cf_time_of_use";
	public static final String CF_PS_FROM = "cf_ps_from";
	public static final String CF_PS_TO = "cf_ps_to";
	public static final String CF_FTA = "cf_fta";
	public static final String CF_PRICE_VALUE = "cf_price_value";
	public static final String CF_ORIGINE_ELEC_VERTE = "cf_origine_elec_verte";
	public static final String CF_TECHNO_ELEC_VERTE = "cf_techno_elec_verte";
	public static final String CF_OPTION_TARIFAIRE = "cf_option_tarifaire";
	public static final String CF_PRICE_LIST_CODE_EXT = "cf_price_list_code_ext";
	public static final String CT_CONTRACTED_PRICE_ELEMENTS = "ct_contracted_price_elements";
	/**
	 * Three numbered pairs, each an identifier name with a matching label name, running from 1 to
	 * 3.
	 */
	public static final String CF_IDENTIFIANT_1 = "cf_identifiant_1";
	public static final String CF_LABEL_IDENTIFIANT_1 = "cf_label_identifiant_1";
	public static final String CF_IDENTIFIANT_2 = "cf_identifiant_2";
	public static final String CF_LABEL_IDENTIFIANT_2 = "cf_label_identifiant_2";
	public static final String CF_IDENTIFIANT_3 = "cf_identifiant_3";
	public static final String CF_LABEL_IDENTIFIANT_3 = "cf_label_identifiant_3";
	public static final String CT_OFFER_CLIENT_TYPE = "ct_offer_client_type";
	public static final String CT_PARAM_TIME_OF_USE = "ct_param_time_of_use";
	public static final String CF_MARKET_NUMBER = "cf_market_number";
	public static final String CF_TERMINATION_NOTICE = "cf_termination_notice";
	public static final String CF_STATUS = "cf_status";
	public static final String CF_OFFER_ID = "cf_offer_id";
	public static final String OFFER_IBIS = "offer_ibis";
	/**
	 * Pattern for a four-digit year, two-digit month and two-digit day joined by hyphens. In Java
	 * date formatters MM means month and mm means minutes, so the letter case matters. The same
	 * pattern appears in the text of NewOrderException.ERROR_DATE_DATE_FORMAT.
	 */
	public static final String DATE_FORMATER = "yyyy-MM-dd";
	
	/**
	 * Unlike the other values, these labels hold spaces and capital letters.
	 */
	public static final String CUSTOMER_ACCOUNT = "Customer Account";
	public static final String BILLING_ACCOUNT = "Billing Account";
	public static final String USER_ACCOUNT = "User Account";		






}
