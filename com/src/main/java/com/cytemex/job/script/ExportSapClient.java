/*
 * Exports customers, billing accounts and customer accounts into one tab-separated file, with one
 * row per entity, chosen by the audit time when they were created or updated. execute reads its
 * parameters from the context and reads the export sequence's current number. It then runs one JPA
 * query for each requested account type and hands each entity to addLineToCSV, which appends a row
 * to the shared csvBuilder. It then builds the file name, which advances the sequence, and writes
 * the file under the provider's chroot directory only when at least one row was added. Builder,
 * counters and parameter fields are reset at the start of every execute run. addLineToCSV reads
 * them, so sequenceNumber and the parameter fields must be set before any row is built.
 */
package com.cytemex.job.script;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.CsvBuilder;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.model.AccountEntity;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.crm.CustomerSequence;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.sequence.GenericSequence;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.catalog.impl.CustomerSequenceService;
import org.cyberix.service.crm.impl.CustomerService;
import org.cyberix.service.crm.impl.ProviderService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.payments.impl.CustomerAccountService;
import org.cyberix.service.script.Script;

public class ExportSapClient extends Script {

	/**
	 * Services are resolved when the instance is built. The three entity services supply the
	 * entity managers that execute queries through, and the sequence service backs both
	 * sequenceNumber and fileName.
	 */
	private CustomerService customerService = (CustomerService) getServiceInterface("CustomerService");
	private CustomerSequenceService customerSequenceService = (CustomerSequenceService) getServiceInterface(CustomerSequenceService.class.getSimpleName());
	private BillingAccountService billingAccountService = (BillingAccountService) getServiceInterface(BillingAccountService.class.getSimpleName());
	private final CustomerAccountService customerAccountService = (CustomerAccountService) getServiceInterface(CustomerAccountService.class.getSimpleName());
	/**
	 * Used only by the constructor, to read the legal status table.
	 */
	private transient CustomTableService customTableService = (CustomTableService) EjbUtils.getServiceInterface(CustomTableService.class.getSimpleName());

	private static final long serialVersionUID = 1L;

	/**
	 * Custom table whose rows give a code and its code_transco; it is read into
	 * legalStatusTransco.
	 */
	private static final String CT_LEGAL_STATUS = "ct_legal_status";

	private String dateFormat = "ddMMyyy";

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Account types to export: cf_account_type split on ';', or the three defaults.
	 */
	private String[] splitCfAccountType;

	/**
	 * Request types from cf_type_demande split on ';'. They only choose the output folder, not
	 * which entities are queried.
	 */
	private String[] splitCfTypeDemande;

	private String cfAccountType = "";

	/**
	 * Raw cf_type_demande value. It is written as-is into each row and also starts the file name.
	 */
	private String cfTypeDemande = "";

	private String fileName = "";

	/**
	 * Current number of the export sequence as set by sequenceNumber, written into every row and
	 * into the file name.
	 */
	private String currentSequenceNumber = "";

	/**
	 * Row counter for the current run. addLineToCSV increments it before writing, so the first row
	 * gets 00001.
	 */
	private int nbLig = 0;

	/**
	 * Tab is the field separator and "\n" ends each row. Each run of execute starts a new one.
	 */
	CsvBuilder csvBuilder = new CsvBuilder("	", false, "\n");

	/**
	 * Maps each ct_legal_status code to its code_transco, or to an empty string when that column
	 * is null. It is filled once per instance, not per run.
	 */
	Map<String, String> legalStatusTransco = new HashMap<String, String>();


	// Constructor

	public ExportSapClient() {
		List<Map<String, Object>> list = customTableService.list(CT_LEGAL_STATUS,
				null);

		list.stream().forEach(map -> {
			// Keys are stored exactly as in the table, while lookups upper-case the entity's
			// value, so only upper-case codes can match. A duplicate code keeps the last row read.
			legalStatusTransco.put((String) map.get("code"), map.get("code_transco") != null ? (String) map.get("code_transco") : "");
		});
	}

	public void execute(Map<String, Object> context) throws BusinessException {
		// nbOK counts exported rows across all account types. nbKO stays 0, since nothing in this
		// method increments it.
		int nbOK = 0;
		int nbKO = 0;

		fileName = "";
		// A run keeps nothing of an earlier run of the same instance: rows, line numbers, parameters.
		csvBuilder = new CsvBuilder("	", false, "\n");
		nbLig = 0;
		cfAccountType = "";
		cfTypeDemande = "";
		splitCfTypeDemande = null;

		try {
			Date theDayDate = null;

			String dateList = "";

			String outputDirCreation = "";

			String outputDirModification = "";

			if (context.get("cf_date") != null) {
				dateList = (String) context.get("cf_date");
			}

			String[] allDate = null;

			if (context.get("cf_account_type") != null) {
				cfAccountType = (String) context.get("cf_account_type");
			}

			if (context.get("cf_type_demande") != null) {
				cfTypeDemande = (String) context.get("cf_type_demande");
			}

			// The literal text null or NULL counts as no date, and the export then covers today.
			// Any other non-blank value is split on ';' into one date (a single day) or two dates
			// (a range).
			if (dateList.equals("null") || dateList.equals("NULL") || dateList.equals("")
					|| StringUtils.isBlank(dateList)) {
				allDate = null;
				theDayDate = new Date();
			} else {
				allDate = dateList.split(";");
			}

			// With no account types given, all three kinds are exported in the order customers,
			// billing accounts, customer accounts, which is also the row order in the file.
			if (cfAccountType.equals("null") || cfAccountType.equals("NULL") || StringUtils.isBlank(cfAccountType)) {
				splitCfAccountType = new String[] { "ACCT_CUST", "ACCT_BA", "ACCT_CA" };
			} else {
				splitCfAccountType = cfAccountType.split(";");
			}

			// Reads the sequence's current number before any line is built. Every line's sequence
			// column and the file name both use this value, and the increment in fileName does
			// not change it.
			sequenceNumber();

			if (splitCfAccountType != null && splitCfAccountType.length > 0) {

				// The audit field is chosen from the whole cf_type_demande: 01 gives
				// auditable.created and 02 gives auditable.updated. Anything else, such as 01;02
				// or blank, leaves it null, and the query then takes every row with no date
				// filter, except with two dates, where no query runs.
				String typeDemande = cfTypeDemande.equals("01") ? "created"
						: (cfTypeDemande.equals("02") ? "updated" : null);

				for (String accountType : splitCfAccountType) {
					// Blank entries are skipped, and an unknown type name adds no rows.
					if (accountType != null && StringUtils.isNotBlank(accountType.trim())) {
						accountType = accountType.trim();
						if (accountType.equals("ACCT_CUST")) {
							List<Customer> customers = new ArrayList<>();
							// Dates are cut to whole days. A single date D gives D 00:00:00.000 to
							// D 23:59:59.999, and two dates give the first day's start to the
							// second day's end. Three or more dates match no branch and leave the
							// list empty.
							if (theDayDate != null) {
								if (typeDemande != null) {
									Date dateFrom = modifDateFrom(theDayDate);
									Date dateTo = modifDate(theDayDate);
									customers = customerService.getEntityManager()
											.createQuery("select ae from Customer ae where ae.auditable." + typeDemande
													+ " BETWEEN :date1 AND :dateTo",
													Customer.class)
											.setParameter("date1", dateFrom).setParameter("dateTo", dateTo)
											.getResultList();
								} else {
									customers = customerService.getEntityManager()
											.createQuery("select ae from Customer ae", Customer.class).getResultList();
								}

							} else if (allDate != null && allDate.length == 1) {
								// Dates must be yyyy-MM-dd. A bad one throws ParseException, which
								// the outer catch turns into a BusinessException, and no file is
								// written.
								Date date = new SimpleDateFormat("yyyy-MM-dd").parse(allDate[0]);

								Date dateFrom = modifDateFrom(date);
								Date dateTo = modifDate(date);

								if (typeDemande != null) {
									customers = customerService.getEntityManager()
											.createQuery("select ae from Customer ae where ae.auditable." + typeDemande
													+ " BETWEEN :date1 AND :dateTo",
													Customer.class)
											.setParameter("date1", dateFrom).setParameter("dateTo", dateTo)
											.getResultList();
								} else {
									customers = customerService.getEntityManager()
											.createQuery("select ae from Customer ae", Customer.class)
											.getResultList();

								}
							} else if (allDate != null && allDate.length == 2) {
								// With two dates and no created or updated choice, no query runs
								// and no customers are exported.
								Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(allDate[0]);
								Date date2 = new SimpleDateFormat("yyyy-MM-dd").parse(allDate[1]);

								Date dateFrom = modifDateFrom(date1);
								Date dateTo = modifDate(date2);
								if (typeDemande != null) {
									customers = customerService.getEntityManager()
											.createQuery("select ae from Customer ae where ae.auditable." + typeDemande
													+ " BETWEEN :date1 AND :dateTo",
													Customer.class)
											.setParameter("date1", dateFrom).setParameter("dateTo", dateTo)
											.getResultList();
								}
							}

							for (Customer customer : customers) {
								addLineToCSV(csvBuilder, customer);
								nbOK++;
							}
						} else if (accountType.equals("ACCT_BA")) {
							List<BillingAccount> billingAccounts = new ArrayList<>();
							if (theDayDate != null) {
								if (typeDemande != null) {
									Date dateFrom = modifDateFrom(theDayDate);
									Date dateTo = modifDate(theDayDate);
									billingAccounts = billingAccountService.getEntityManager().createQuery(
											"from BillingAccount ba where ba.auditable." + typeDemande
													+ " BETWEEN :dateFrom AND :dateTo",
													BillingAccount.class)
											.setParameter("dateFrom", dateFrom).setParameter("dateTo", dateTo)
											.getResultList();
								} else {
									billingAccounts = billingAccountService.getEntityManager().createQuery(
											"select ae from BillingAccount ae",
											BillingAccount.class)
											.getResultList();
								}

							} else if (allDate != null && allDate.length == 1) {
								Date date = new SimpleDateFormat("yyyy-MM-dd").parse(allDate[0]);

								Date dateFrom = modifDateFrom(date);
								Date dateTo = modifDate(date);

								if (typeDemande != null) {
									billingAccounts = billingAccountService.getEntityManager().createQuery(
											"from BillingAccount ba where ba.auditable." + typeDemande
													+ " BETWEEN :dateFrom AND :dateTo",
													BillingAccount.class)
											.setParameter("dateFrom", dateFrom)
											.setParameter("dateTo", dateTo)
											.getResultList();
								} else {
									billingAccounts = billingAccountService.getEntityManager().createQuery(
											"select ae from BillingAccount ae",
											BillingAccount.class)
											.getResultList();
								}
							} else if (allDate != null && allDate.length == 2) {
								Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(allDate[0]);
								Date date2 = new SimpleDateFormat("yyyy-MM-dd").parse(allDate[1]);

								Date dateFrom = modifDateFrom(date1);
								Date dateTo = modifDate(date2);
								if (typeDemande != null) {
									billingAccounts = billingAccountService.getEntityManager().createQuery(
											"select ae from BillingAccount ae where ae.auditable." + typeDemande
													+ " BETWEEN :date1 AND :dateTo",
													BillingAccount.class)
											.setParameter("date1", dateFrom).setParameter("dateTo", dateTo)
											.getResultList();
								}
							}

							// Only billing accounts whose cf_ba_alternative_recipient is the
							// Boolean TRUE object are kept. A non-Boolean value makes the cast
							// throw, which ends the run through the outer catch.
							billingAccounts = billingAccounts.stream()
									.filter(ba -> ba.getCfValue("cf_ba_alternative_recipient") != null
											&& (Boolean) ba.getCfValue("cf_ba_alternative_recipient") == Boolean.TRUE)
									.collect(Collectors.toList());

							for (BillingAccount billingAccount : billingAccounts) {
								addLineToCSV(csvBuilder, billingAccount);
								nbOK++;
							}
						} else if (accountType.equals("ACCT_CA")) {
							List<CustomerAccount> customerAccounts = new ArrayList<>();
							if (theDayDate != null) {
								Date dateFrom = modifDateFrom(theDayDate);
								Date dateTo = modifDate(theDayDate);
								if (typeDemande != null) {
									customerAccounts = customerAccountService.getEntityManager()
											.createQuery("from CustomerAccount ca where ca.auditable." + typeDemande
													+ " BETWEEN :dateFrom AND :dateTo",
													CustomerAccount.class)
											.setParameter("dateFrom", dateFrom).setParameter("dateTo", dateTo)
											.getResultList();
								} else {
									customerAccounts = customerAccountService.getEntityManager()
											.createQuery("select ae from CustomerAccount ae", CustomerAccount.class)
											.getResultList();
								}
							} else if (allDate != null && allDate.length == 1) {
								Date date = new SimpleDateFormat("yyyy-MM-dd").parse(allDate[0]);

								Date dateFrom = modifDateFrom(date);
								Date dateTo = modifDate(date);

								if (typeDemande != null) {
									customerAccounts = customerAccountService.getEntityManager()
											.createQuery("from CustomerAccount ca where ca.auditable." + typeDemande
													+ " BETWEEN :dateFrom AND :dateTo",
													CustomerAccount.class)
											.setParameter("dateFrom", dateFrom).setParameter("dateTo", dateTo)
											.getResultList();
								} else {
									customerAccounts = customerAccountService.getEntityManager()
											.createQuery("select ae from CustomerAccount ae", CustomerAccount.class)
											.getResultList();
								}
							} else if (allDate != null && allDate.length == 2) {
								Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(allDate[0]);
								Date date2 = new SimpleDateFormat("yyyy-MM-dd").parse(allDate[1]);

								Date dateFrom = modifDateFrom(date1);
								Date dateTo = modifDate(date2);

								if (typeDemande != null) {
									customerAccounts = customerAccountService.getEntityManager()
											.createQuery("from CustomerAccount ca where ca.auditable." + typeDemande
													+ " BETWEEN :dateFrom AND :dateTo",
													CustomerAccount.class)
											.setParameter("dateFrom", dateFrom).setParameter("dateTo", dateTo)
											.getResultList();
								}
							}

							// Same filtering for customer accounts, on cf_ca_alternative_payer.
							customerAccounts = customerAccounts.stream()
									.filter(ca -> ca.getCfValue("cf_ca_alternative_payer") != null
											&& (Boolean) ca.getCfValue("cf_ca_alternative_payer") == Boolean.TRUE)
									.collect(Collectors.toList());

							for (CustomerAccount customerAccount : customerAccounts) {

								log.error("création file");
								addLineToCSV(csvBuilder, customerAccount);
								nbOK++;
							}
						}
					}
				}
			}

			// The split value only picks folders below; the queries above already used the unsplit
			// value.
			if (StringUtils.isNotBlank(cfTypeDemande) && StringUtils.isNotBlank(cfTypeDemande.trim())) {
				splitCfTypeDemande = cfTypeDemande.split(";");
			}

			context.put("RESULT_NB_OK", nbOK);
			context.put("RESULT_NB_KO", nbKO);
			context.put("RESULT_REPORT", "nombre de lignes exportées. : " + nbOK);

			DateUtils.setDateToStartOfDay(theDayDate);
			DateUtils.setDateToEndOfDay(theDayDate);

			// 01 selects the creation folder and 02 the modification folder. With 01;02 both are
			// set, and generateFile uses the creation folder because it checks that one first.
			if (splitCfTypeDemande != null && splitCfTypeDemande.length > 0) {
				for (String demandType : splitCfTypeDemande) {
					if (demandType != null && StringUtils.isNotBlank(demandType.trim())) {
						demandType = demandType.trim();

						if (demandType.equals("01") || demandType.equals("02")) {
							if (demandType.equals("01")) {
								outputDirCreation = "client_creation";
							} else if (demandType.equals("02")) {
								outputDirModification = "client_modification";
							}
						}
					}
				}
			}

			if (!cfTypeDemande.isEmpty() && cfTypeDemande.equals("01")) {
				outputDirCreation = "client_creation"; // ecrase outputdir client_creation
			} else if (!cfTypeDemande.isEmpty() && cfTypeDemande.equals("02")) {
				outputDirModification = "client_modification"; // ecrase outputdir client_modification
			}

			// When neither 01 nor 02 is present, both folders are set, so generateFile writes into
			// client_creation.
			if (StringUtils.isBlank(outputDirCreation) && StringUtils.isBlank(outputDirModification)) {
				outputDirCreation = "client_creation";
				outputDirModification = "client_modification";
			}

			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
			String dateNow = LocalDateTime.now().format(formatter);

			// With cf_type_demande 01 this gives 01_ followed by the yyyyMMddHHmm timestamp.
			// fileName then puts the sequence prefix in front and appends _, the 10-digit sequence
			// number and .csv.
			fileName = cfTypeDemande + "_" + dateNow;

			// The sequence is advanced here even when no rows were exported, because this runs
			// before the nbOK check.
			fileName = fileName(fileName);

			// An empty export writes no file but still reports its counts in the context.
			if (nbOK > 0) {
				generateFile(outputDirCreation, outputDirModification, fileName);
			}

		} catch (Exception e) {
			// Every failure, including date parsing, a missing sequence and file errors, leaves as
			// a BusinessException that carries only the cause's message.
			log.error("Error sExportComptableJobScript : ", e);
			throw new BusinessException(e.getMessage());
		}
	}

	/**
	 * Appends one row of exactly 29 tab-separated columns. Each branch below appends the same
	 * number of values, so columns stay aligned whether or not name, address or contact data is
	 * present. It reads nbLig, currentSequenceNumber, cfTypeDemande and legalStatusTransco, so
	 * execute must set them first.
	 */
	void addLineToCSV(CsvBuilder file, AccountEntity ao) {
		nbLig++;
		// The code is right-padded with '0' to 25 characters, so C12 becomes C12 followed by 22
		// zeros. Longer codes stay as they are, and a null code becomes null through castString.
		file.appendValue(castString(StringUtils.rightPad(ao.getCode(), 25, "0"))).appendValue("E");

		// Custom field names default to the billing account ones, and Customer and CustomerAccount
		// switch to their own prefixes. cf_cus_gnl_code is read under that one name for every
		// entity type.
		String codeClientSap = "cf_ba_sap_bp";
		String codeClientMagia = "cf_ba_ref_ext_2";
		String codeNaf = "cf_ba_code_naf";
		String codeClass = "cf_ba_class";
		String codeSector = "cf_ba_sector";
		String transco = "cf_ba_legal_entity_type";

		if (ao instanceof Customer) {
			codeClientSap = "cf_cus_sap_bp";
			codeClientMagia = "cf_cus_ref_ext_2";
			codeNaf = "cf_cus_code_naf";
			codeClass = "cf_cus_class";
			codeSector = "cf_cus_sector";
			transco = "cf_cus_legal_entity_type";

		} else if (ao instanceof CustomerAccount) {
			codeClientSap = "cf_ca_sap_bp";
			codeClientMagia = "cf_ca_ref_ext_2";
			codeNaf = "cf_ca_code_naf";
			codeClass = "cf_ca_class";
			codeSector = "cf_ca_sector";
			transco = "cf_ca_legal_entity_type";
		}

		file.appendValue(castString(ao.getCfValue(codeSector))).appendValue(castString(ao.getDescription()));

		if (ao.getName() != null) {
			file.appendValue(castString(ao.getName().getLastName())).appendValue(
					castString(ao.getName().getFirstName()));
		} else {
			file.appendValue(null).appendValue(null);
		}
		file.appendValue(null);
		file.appendValue(castString(ao.getVatNo()));

		String tran = null;
		// The entity's legal entity type is upper-cased and looked up in legalStatusTransco. A
		// blank value or an unknown code leaves the column null, and a known code without
		// code_transco gives an empty string.
		transco = castString(ao.getCfValue(transco));

		if (!StringUtils.isBlank(transco)) {
			tran = legalStatusTransco.get(transco.toUpperCase());
		}

		file.appendValue(tran);

		if (ao.getAddress() != null) {
			// suppRue drops the first word of address1, so 12 rue de la Paix is written as rue de
			// la Paix.
			file.appendValue(suppRue(castString(ao.getAddress().getAddress1())))
					.appendValue(castString(ao.getAddress().getAddress2())).appendValue(
							castString(ao.getAddress().getAddress3()))
					.appendValue(null)
					.appendValue(castString(ao.getAddress().getZipCode()))
					.appendValue(castString(ao.getAddress().getCity()));
		} else {
			file.appendValue(null).appendValue(null).appendValue(null).appendValue(null).appendValue(null).appendValue(
					null);
		}

		file.appendValue(null)
				.appendValue("FR");

		if (ao.getContactInformation() != null) {
			// Phone is used whenever it is set, and the mobile is used only when phone is null.
			// With both null, suppPlus returns an empty string.
			if (ao.getContactInformation().getPhone() != null && ao.getContactInformation().getMobile() != null) {
				file.appendValue(castString(suppPlus(ao.getContactInformation().getPhone())));
			} else if (ao.getContactInformation().getPhone() != null) {
				file.appendValue(castString(suppPlus(ao.getContactInformation().getPhone())));
			} else {
				file.appendValue(castString(suppPlus(ao.getContactInformation().getMobile())));
			}
			file.appendValue(castString(ao.getContactInformation().getEmail()));
		} else {
			file.appendValue(null).appendValue(null);
		}

		// The sequence number is left-padded to 10 characters and the line number to 5, so the
		// third row of a run reads 00003.
		file.appendValue(castString(ao.getCfValue(codeClass)))
				.appendValue(castString(StringUtils.leftPad(currentSequenceNumber, 10, "0")))
				.appendValue(castString(StringUtils.leftPad(String.valueOf(nbLig), 5, "0")))
				.appendValue(castString(cfTypeDemande))
				.appendValue(null)
				.appendValue(castString(ao.getCfValue(codeClientSap)))
				.appendValue(castString(ao.getCfValue(codeClientMagia)))
				.appendValue(castString(ao.getRegistrationNo()))
				.appendValue(castString(ao.getCfValue("cf_cus_gnl_code")))
				.appendValue(castString(ao.getCfValue(codeNaf)));

		file.startNewLine();
	}

	/**
	 * Moves the date to 23:59:59.999 in the default time zone.
	 */
	Date modifDate(Date dateTo) {

		// Only the time-of-day fields change; year, month and day stay those of the given date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateTo);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);

		return calendar.getTime();
	}

	/**
	 * Moves the date to 00:00:00.000 in the default time zone.
	 */
	Date modifDateFrom(Date dateFrom) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateFrom);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTime();
	}

	private String fileName(String name) {

		CustomerSequence sequence = customerSequenceService.findByCode("Export_CLIENT_INCREMENT_SAP");
		if (sequence == null) {
			throw new BusinessException("Sequence Export_CLIENT_INC_SEQ n'est pas présent");
		}
		// getNextNumber moves the stored sequence on, but the name is built from
		// currentSequenceNumber, read earlier by sequenceNumber. The file name therefore carries
		// the same number as the rows inside it.
		sequence = customerSequenceService.getNextNumber(sequence);
		GenericSequence genericSequence = sequence.getGenericSequence();

		return new StringBuilder(genericSequence.getPrefix()).append(name).append("_").append(StringUtils
				.leftPad(currentSequenceNumber, 10, "0"))
				.append(".csv")
				.toString();
	}

	private GenericSequence sequenceNumber() {
		CustomerSequence sequence = customerSequenceService.findByCode("Export_CLIENT_INCREMENT_SAP");
		if (sequence == null) {
			throw new BusinessException("Sequence Export_CLIENT_INC_SEQ n'est pas présent");
		}
		GenericSequence genericSequence = sequence.getGenericSequence();

		// The current number is formatted with the sequence's own size. addLineToCSV and fileName
		// then left-pad it to 10 characters.
		currentSequenceNumber = org.cyberix.commons.utils.StringUtils.getLongAsNChar(genericSequence.getCurrentSequenceNb(),
				genericSequence.getSequenceSize());

		return genericSequence;
	}

	public void generateFile(String outputDirCreation, String outputDirModification, String fileName)
			throws BusinessException {
		try {
			// The target path is the provider's chroot directory, then one of the two folders,
			// then the file name, and the creation folder takes priority.
			Provider appProvider = ((ProviderService) getServiceInterface("ProviderService")).getProvider();
			String absolutFileName = ParamBean.getInstance().getChrootDir(appProvider.getCode());
			if (!StringUtils.isBlank(outputDirCreation)) {
				// replaceAll removes each '.' from the folder name together with the character
				// that follows it.
				absolutFileName += File.separator + outputDirCreation.replaceAll("\\..", "");
			} else if (!StringUtils.isBlank(outputDirModification)) {
				absolutFileName += File.separator + outputDirModification.replaceAll("\\..", "");
			}
			absolutFileName += File.separator + fileName;

			// Writes every row collected since execute last reset csvBuilder.
			csvBuilder.toFile(absolutFileName);

		} catch (Exception e) {
			e.printStackTrace();
			throw new BusinessException(e.getMessage());
		}
	}

	String castString(Object obj) {
		// String.valueOf turns null into the text null, which is mapped back to null. An object
		// whose text is literally null also comes back as null, and any other value keeps its
		// toString form.
		String value = String.valueOf(obj);
		if ("null".equals(value)) {
			return null;
		}

		return value;
	}

	/**
	 * Returns the text before the first space, the whole text when there is no space, and null for
	 * null or blank input.
	 */
	String separateur(String adress1) {
		String[] parts = null;
		String rue = null;

		if (StringUtils.isNotBlank(adress1)) {
			parts = adress1.split(" ");

			rue = parts[0];
		}

		return rue;
	}

	/**
	 * Drops the first space-separated word and rejoins the rest with spaces. A one-word or blank
	 * address gives an empty string, never null.
	 */
	String suppRue(String adress1) {
		String[] parts = null;
		String adres = "";

		if (StringUtils.isNotBlank(adress1)) {
			parts = adress1.split(" ");

			for (int i = 1; i < parts.length; i++) {
				if (StringUtils.isBlank(adres)) {
					adres = parts[i];
				} else {
					adres = adres + " " + parts[i];
				}
			}
		}

		return adres;
	}

	/**
	 * Removes every '+' and keeps the other characters in order, so +33 6 12 becomes 33 6 12. Null
	 * or blank input gives an empty string.
	 */
	String suppPlus(String num) {
		String numF = "";

		if (StringUtils.isNotBlank(num)) {
			char[] myChars = num.toCharArray();

			for (int i = 0; i < myChars.length; i++) {
				if (!Character.toString(myChars[i]).equals("+")) {
					numF = numF + Character.toString(myChars[i]);
				}
			}
		}

		return numF;
	}
}
