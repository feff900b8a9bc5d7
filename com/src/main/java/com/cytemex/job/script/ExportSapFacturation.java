/*
 * Exports invoices to SAP as a JSON file, driven by a script context. execute validates the
 * request type and invoice type, then selectCreatedInvoice picks the invoices created in a date
 * window whose number matches patterns for that type. For each invoice it finds the delivery point
 * and gathers custom-field JSON and rated transactions, fills an ExportSapModel through a chain of
 * fill calls and checks it by reflection. Models that pass are written together by saveFile under
 * a name from fileName, and the OK and KO counts plus an error report go back into the context.
 */
package com.cytemex.job.script;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cytemex.job.model.BillingLine;
import com.cytemex.job.model.CheckNullableByType;
import com.cytemex.job.model.ContractInfo;
import com.cytemex.job.model.ExportSapModel;
import com.cytemex.job.model.HistoricalConsumption;
import com.cytemex.job.model.InvoiceAdress;
import com.cytemex.job.model.InvoiceInfo;
import com.cytemex.job.model.MeterReading;
import com.cytemex.job.model.PodInfo;
import com.cytemex.job.model.PowerC2C4;
import com.cytemex.job.model.SupplyCostDetails;
import com.cytemex.job.model.TechnicalInfo;
import com.cytemex.job.model.TypeRequest;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.persistence.Query;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.CsvBuilder;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.PointOfDeliveryGridEnum;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.crm.CustomerSequence;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.customEntities.CustomEntityTemplate;
import org.cyberix.model.mediation.Access;
import org.cyberix.model.sequence.GenericSequence;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.PointOfDeliveryElecService;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.billing.impl.RatedTransactionService;
import org.cyberix.service.catalog.impl.CustomerSequenceService;
import org.cyberix.service.crm.impl.ProviderService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.script.Script;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportSapFacturation extends Script {

    private static final Logger log = LoggerFactory.getLogger(ExportSapFacturation.class);
    private static final long serialVersionUID = 1L;

    /**
     * Keys read from the context by execute: CF_DATE is an optional "yyyy/MM/dd" day or "from;to"
     * range, CF_TYPE_DEMANDE the request type, and CF_INVOICE_TYPE the invoice type, which also
     * picks the cycle pattern for type 01.
     */
    private static final String CF_DATE = "cf_date";

    private static final String CF_TYPE_DEMANDE = "cf_type_demande";

    private static final String CF_INVOICE_TYPE = "cf_invoice_type";

    /**
     * Code of the custom entity template whose table getCtGridInfo searches by EIC code.
     */
    private static final String CT_GRID = "ct_grid";

    private ParamBeanFactory paramBeanFactory;

    private InvoiceService invoiceService;

    private PointOfDeliveryElecService pointOfDeliveryElecService;

    private RatedTransactionService ratedTransactionService;

    private CustomerSequenceService customerSequenceService;

    private CustomTableService customTableService;
    
    private BillingAccountService billingAccountService;

    /**
     * Services are resolved by simple name when the script is built, some through the script's own
     * lookup and some through EjbUtils; every later method relies on them being set here.
     */
    public ExportSapFacturation() {
        super();
        this.paramBeanFactory = (ParamBeanFactory) getServiceInterface(ParamBeanFactory.class.getSimpleName());
        this.invoiceService = (InvoiceService) getServiceInterface(InvoiceService.class.getSimpleName());
        this.pointOfDeliveryElecService = (PointOfDeliveryElecService) EjbUtils.getServiceInterface("PointOfDeliveryElecService");
        this.ratedTransactionService = (RatedTransactionService) EjbUtils.getServiceInterface("RatedTransactionService");
        this.customerSequenceService = (CustomerSequenceService) EjbUtils.getServiceInterface("CustomerSequenceService");
        this.customTableService = (CustomTableService) getServiceInterface("CustomTableService");
        this.billingAccountService = (BillingAccountService) getServiceInterface("BillingAccountService");
    }

    @Override
    public void execute(Map<String, Object> context) throws BusinessException {
        log.info("context ==> " + context);
        String dateFromString = (String) context.get(CF_DATE);
        String typeDemande = (String) context.get(CF_TYPE_DEMANDE);
        String invoiceType = (String) context.get(CF_INVOICE_TYPE);
        List<Invoice> invoices = null;
        if (StringUtils.isBlank(typeDemande)) {
            throw new BusinessException("type demande is mandatory");
        }
        // Only these four codes are accepted; they also choose the invoice-number patterns in
        // selectCreatedInvoice and the required fields in checkNull.
        List<String> typeDemandes = Arrays.asList("01", "02", "03", "04");
        if (!typeDemandes.contains(typeDemande)) {
            throw new BusinessException("type demande must be one of the values : " + typeDemandes.toString());
        } else if (StringUtils.isBlank(invoiceType)) {
            throw new BusinessException("type invoice is mandatory");
        } else {
            invoices = selectCreatedInvoice(dateFromString, invoiceType, typeDemande);
        }

        log.info("get all invoices for type " + typeDemande + " and type : " + invoiceType);
        log.info("invoices found for type " + typeDemande + " are : " + invoices.size());
        if (CollectionUtils.isNotEmpty(invoices)) {
            StringBuilder errorMsg = new StringBuilder();
            ArrayList<ExportSapModel> listExport = new ArrayList<>();
            int ko = 0;
            // The label lets the rated-transaction checks below skip the whole invoice, not just
            // the inner loop.
            outer_loop: for (Invoice invoice : invoices) {
                List<RatedTransaction> ratedTransactions = ratedTransactionService.listRatedTransactionsByInvoice(invoice);
                // Type 03 keeps an invoice only if every rated transaction has parameter1
                // CORRECTIF; an invoice with no transactions passes. Type 04 drops a VEMS_MANUEL
                // invoice as soon as one transaction is CORRECTIF, so manual corrective invoices
                // are exported only under 03.
                if (typeDemande.equals("03")) {
                    for (RatedTransaction ratedTr : ratedTransactions) {
                        if (!"CORRECTIF".equals(ratedTr.getParameter1())) {
                            continue outer_loop;
                        }
                    }
                } else if (typeDemande.equals("04") && invoice.getInvoiceNumber().contains("VEMS_MANUEL")) {
                    for (RatedTransaction ratedTr : ratedTransactions) {
                        if ("CORRECTIF".equals(ratedTr.getParameter1())) {
                            continue outer_loop;
                        }
                    }
                }
                PointOfDeliveryElec pointOfDeliveryElec = null;
                try {
                    log.info("invoice id = " + invoice.getId());
                    log.info("subscription of the invoice is : " + invoice.getSubscription());
                    // With no subscription or no access points on it, the first subscription of
                    // the first user account of the billing account is used instead; sub then
                    // stays the invoice's own subscription only when that fallback did not apply.
                    List<Access> accessPoint = invoice.getSubscription() == null ? new ArrayList<>() : invoice.getSubscription().getAccessPoints();
                    Subscription sub = null;
                    if (accessPoint.isEmpty() && invoice.getBillingAccount() != null && !invoice.getBillingAccount().getUsersAccounts().isEmpty()
                            && invoice.getBillingAccount().getUsersAccounts().get(0) != null
                            && !invoice.getBillingAccount().getUsersAccounts().get(0).getSubscriptions().isEmpty()) {
                        sub = invoice.getBillingAccount().getUsersAccounts().get(0).getSubscriptions().get(0);
                        accessPoint = sub.getAccessPoints();
                    }
                    if (sub == null) {
                        sub = invoice.getSubscription();
                    }
                    if (CollectionUtils.isNotEmpty(accessPoint)) {
                        // Only the first access point counts: its cf_access_pod_id reference gives
                        // the PRM code looked up on the ENEDIS grid.
                        EntityReferenceWrapper erw = (EntityReferenceWrapper) accessPoint.get(0).getCfValue("cf_access_pod_id");
                        if (erw != null) {
                            String code = erw.getCode();
                            log.info("get access pod from access point. code is : " + code);
                            if (StringUtils.isNotBlank(code)) {
                                pointOfDeliveryElec = pointOfDeliveryElecService.findByPrmIdAndGrid(code, PointOfDeliveryGridEnum.ENEDIS);
                            }
                            log.info("point of delivery found : " + pointOfDeliveryElec);
                        }
                    }
                    // Without a delivery point the model cannot be filled, so this throws, and the
                    // catch below turns that into a failure of the whole run.
                    if (pointOfDeliveryElec == null) {
                        throw new BusinessException("Aucun point of delivery n'a ete trouvé");
                    }
                    log.info("list of rated transaction are : " + ratedTransactions.size());
                    // Sums the quantity of every energy-consumption transaction; with none the sum
                    // is zero. It is later rounded up to two decimals, so 10.001 becomes 10.01.
                    final BigDecimal realConsumption = ratedTransactions.stream().filter(rt -> "ISCAT_VEMS_CONSO_ENERGIE".equalsIgnoreCase(rt.getCode()))
                        .map(RatedTransaction::getQuantity).reduce(BigDecimal.ZERO, BigDecimal::add);
                    // cf_values are read straight from the table as raw JSON and parsed with Gson,
                    // so the fill methods see every custom field as stored.
                    Object row = invoiceService.getEntityManager().createNativeQuery("select cf_values from billing_invoice where id=:id")
                        .setParameter("id", invoice.getId()).getSingleResult();
                    JsonObject json = new JsonParser().parse(row.toString()).getAsJsonObject();
                    JsonObject jsonBilling = null;
                    if (invoice.getBillingAccount() != null) {
                        Object rowBilling = billingAccountService.getEntityManager().createNativeQuery("select cf_values from account_entity where id=:id")
                                .setParameter("id", invoice.getBillingAccount().getId()).getSingleResult();
                        jsonBilling = new JsonParser().parse(rowBilling.toString()).getAsJsonObject();
                    }
                    ExportSapModel exportModel = new ExportSapModel(invoiceType, invoice, pointOfDeliveryElec, json, typeDemande);
                    // The processing-operation id comes from the first energy-consumption
                    // transaction that carries it; when none does, null is passed to
                    // fillMeterReading.
                    Optional<RatedTransaction> operationTransaction = ratedTransactions.stream()
                        .filter(rt -> rt.getCfValue("cf_rt_id_operation_de_traitement") != null && rt.getCode().equals("ISCAT_VEMS_CONSO_ENERGIE"))
                        .findFirst();
                    String idOperationTraitement = operationTransaction.isPresent() ? (String) operationTransaction.get().getCfValue("cf_rt_id_operation_de_traitement")
                            : null;
                    // Each fill call returns the model so the calls chain. The original invoice
                    // reference is the "string" member of the first element of cf_inv_linked_ref,
                    // or null when the field is absent or JSON null. The grid info comes from the
                    // delivery point's EIC code.
                    exportModel.fillGeneralInfo(typeDemande)
                        .fillOriginalInvoiceReference(
                            json.get("cf_inv_linked_ref") != null && !json.get("cf_inv_linked_ref").isJsonNull()
                                    ? json.get("cf_inv_linked_ref").getAsJsonArray().get(0).getAsJsonObject().get("string").getAsString() : null,
                            typeDemande)
                        .fillPod(sub).fillInvoiceAdress(invoice.getBillingAccount()).fillContractInfo(sub)
                        .fillInvoiceInfo(getCtGridInfo((String) pointOfDeliveryElec.getCfValue("cf_pod_code_eic_grid")),
                                realConsumption.setScale(2, RoundingMode.CEILING), accessPoint.get(0).getAccessUserId(), jsonBilling)
                        .fillMeterReading(idOperationTraitement, paramBeanFactory, sub).fillHistoricalConsumption(paramBeanFactory).fillTechnicalInfo(sub)
                        .fillBillingLine(ratedTransactions, customTableService);
                    exportModel.setContractAccountId((String) sub.getCfValue("cf_sub_cc_sap"));
                    // A model with missing or too-long fields is not exported; its messages are
                    // added under the invoice id and counted as KO.
                    StringBuilder errorTmpMsg = checkNull(ExportSapModel.class, exportModel, typeDemande);
                    if (errorTmpMsg.length() > 0) {
                        errorMsg.append("Invoice id : ").append(invoice.getId()).append("\n").append(errorTmpMsg.toString());
                        ko++;
                    } else {
                        listExport.add(exportModel);
                    }
                } catch (Exception e) {
                    log.error("error while exporting SAP facturation", e);
                    throw new BusinessException(e.getMessage());
                }
            }
            // The file is written even when every invoice was rejected or skipped, in which case
            // it holds an empty JSON array.
            String fileExportName = fileName(typeDemande);
            saveFile(fileExportName, listExport);
            context.put("RESULT_NB_OK", listExport.size());
            context.put("RESULT_NB_KO", ko);
            context.put("RESULT_REPORT", "total of invoices are : " + invoices.size() + "\n" + errorMsg.toString());
        } else {
            context.put("RESULT_NB_OK", invoices.size());
            context.put("RESULT_NB_KO", 0);
            context.put("RESULT_REPORT", "total of invoices are : " + invoices.size() + "\n");
        }
    }

    /**
     * Lists ct_grid rows whose code_eic equals the given code and returns the first one whose
     * code_eic is not "C5", or an empty map when no row qualifies, so callers never get null.
     */
    private Map<String, Object> getCtGridInfo(String cfPodCodeEicGrid) {
        CustomEntityTemplate gridCet = customTableService.getCET(CT_GRID);
        Map<String, Object> filters = new HashMap<>();
        filters.put("code_eic", cfPodCodeEicGrid);
        PaginationConfiguration conf = new PaginationConfiguration(filters);
        List<Map<String, Object>> gridList = customTableService.list(gridCet.getDbTablename(), conf);
        Optional<Map<String, Object>> exist = Optional.empty();
        if (!gridList.isEmpty()) {
            exist = gridList.stream().filter(m -> !"C5".equals(m.get("code_eic"))).findFirst();
        }
        return exist.isPresent() ? exist.get() : new HashMap<>();
    }

    /**
     * Walks the declared fields of a class and collects one message line per broken rule. Fields
     * whose declared type accepts one of the nested model types are checked by recursing into that
     * object. Elements of list fields are checked by recursing on known element types. Other
     * fields are checked only when they carry CheckNullableByType. Reflection errors become a
     * message instead of stopping the walk.
     */
    private <T> StringBuilder checkNull(Class<T> export, T object, String demandeType) {
        StringBuilder errorMsg = new StringBuilder();
        Field[] fields = export.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            Class<?> typeClass = field.getType();
            try {
                if (typeClass.isAssignableFrom(PodInfo.class)) {
                    errorMsg.append(checkNull(PodInfo.class, (PodInfo) field.get(object), demandeType));

                } else if (typeClass.isAssignableFrom(InvoiceAdress.class)) {
                    errorMsg.append(checkNull(InvoiceAdress.class, (InvoiceAdress) field.get(object), demandeType));

                } else if (typeClass.isAssignableFrom(ContractInfo.class)) {
                    errorMsg.append(checkNull(ContractInfo.class, (ContractInfo) field.get(object), demandeType));

                } else if (typeClass.isAssignableFrom(InvoiceInfo.class)) {
                    errorMsg.append(checkNull(InvoiceInfo.class, (InvoiceInfo) field.get(object), demandeType));

                } else if (typeClass.isAssignableFrom(TechnicalInfo.class)) {
                    errorMsg.append(checkNull(TechnicalInfo.class, (TechnicalInfo) field.get(object), demandeType));

                } else if (typeClass.isAssignableFrom(List.class)) {
                    List lists = (List) field.get(object);
                    // A list left null (no original invoice reference, say) has nothing to check.
                    if (lists == null) {
                        continue;
                    }
                    // Elements whose type is not listed below are passed over without any check.
                    log.info("field : " + field.getName() + " reflect list : current list : " + object.getClass().getSimpleName() + ", and size of the list is : "
                            + lists.size());
                    for (Object obj : lists) {
                        log.info("current obj is " + obj);
                        if (obj instanceof PowerC2C4) {
                            errorMsg.append(checkNull(PowerC2C4.class, (PowerC2C4) obj, demandeType));

                        } else if (obj instanceof MeterReading) {
                            errorMsg.append(checkNull(MeterReading.class, (MeterReading) obj, demandeType));

                        } else if (obj instanceof HistoricalConsumption) {
                            errorMsg.append(checkNull(HistoricalConsumption.class, (HistoricalConsumption) obj, demandeType));

                        } else if (obj instanceof SupplyCostDetails) {

                            errorMsg.append(checkNull(SupplyCostDetails.class, (SupplyCostDetails) obj, demandeType));

                        } else if (obj instanceof BillingLine) {
                            errorMsg.append(checkNull(BillingLine.class, (BillingLine) obj, demandeType));
                        }
                    }
                } else if (!typeClass.isAssignableFrom(List.class)) {
                    CheckNullableByType nullable = field.getAnnotation(CheckNullableByType.class);
                    if (nullable != null) {
                        TypeRequest[] typeRequest = nullable.type();
                        // A field is required when its annotation lists ALL or the TypeRequest
                        // mapped from this request type; a field not required for the type may
                        // stay null.
                        boolean isRequired = Arrays.asList(typeRequest).stream()
                                .anyMatch(type -> type.equals(TypeRequest.ALL) || type.equals(TypeRequest.getByTypeDemande(demandeType)));
                        Object value = field.get(object);
                        if (isRequired && value == null) {
                            errorMsg.append("field : " + field.getName() + " can not be null").append("\n");
                        } else if (nullable.length() > 0 && value != null) {
                            String stringValue = (String) value;
                            if (stringValue.length() > nullable.length()) {
                                errorMsg.append("size of the field : " + field.getName() + " can not be more than : " + nullable.length()).append("\n");
                            }
                        }
                    }
                }
            } catch (IllegalArgumentException | IllegalAccessException e) {
                errorMsg.append("\nerror generic : " + e.getMessage());
            }
        }
        return errorMsg;
    }

    /**
     * The target is the provider's chroot directory plus export/SapBilling/in. The whole list goes
     * in as a single value, so the file holds one JSON array rather than CSV rows.
     */
    private void saveFile(String fileName, List<ExportSapModel> sapModel) {
        Provider appProvider = ((ProviderService) getServiceInterface("ProviderService")).getProvider();
        String absolutFileName = ParamBean.getInstance().getChrootDir(appProvider.getCode());
        absolutFileName += "/export/SapBilling/in/" + File.separator + fileName;
        CsvBuilder builder = new CsvBuilder(";", false);
        builder.appendValue(convertObjectToJSON(sapModel));
        builder.toFile(absolutFileName);
    }

    public static String convertObjectToJSON(Object toJson) {

        ObjectMapper mapper = new ObjectMapper();
        String json = null;
        if (toJson != null) {
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            // The second inclusion setting replaces the first; NON_EMPTY already leaves out nulls
            // as well as empty strings and collections.
            mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
            // BigDecimal is written as a JSON string, so a value such as 12.50 keeps its scale
            // instead of becoming the number 12.5. A null input returns null without serializing.
            mapper.configOverride(BigDecimal.class).setFormat(JsonFormat.Value.forShape(JsonFormat.Shape.STRING));
            try {
                json = mapper.writer().writeValueAsString(toJson);
            } catch (JsonProcessingException e) {
                log.error("Error while converting invoices to json", e);
                throw new BusinessException(e.getMessage());
            }
        }
        return json;
    }

    private String fileName(String type) {
        // The same sequence code is used for every request type. getNextNumber is called before
        // reading the number, so each file takes a fresh value.
        CustomerSequence sequence = customerSequenceService.findByCode("EXPO_SAP_TYPE_01_SEQ");
        if (sequence == null) {
            throw new BusinessException("Sequence EXPO_SAP_TYPE_01_SEQ n'est pas présent");
        }
        sequence = customerSequenceService.getNextNumber(sequence);
        GenericSequence genericSequence = sequence.getGenericSequence();
        String sequenceNumber = org.cyberix.commons.utils.StringUtils.getLongAsNChar(genericSequence.getCurrentSequenceNb(), genericSequence.getSequenceSize());
        // The name is the sequence prefix, then the request type, an underscore, a timestamp to
        // the minute, another underscore and the padded sequence number.
        return new StringBuilder(genericSequence.getPrefix()).append(type).append("_").append(new SimpleDateFormat("yyyyMMddHHmm").format(new Date())).append("_")
            .append(sequenceNumber).toString();
    }

    /**
     * The patterns go into SQL LIKE clauses on the invoice number. Type 04 matches either of its
     * two patterns. A cf_date with more than two ";" parts matches neither branch below and yields
     * an empty list.
     */
    private List<Invoice> selectCreatedInvoice(String dateFromString, String typeInvoice, String type) {
        List<Invoice> invoices = new ArrayList<>();
        String[] prefix = new String[2];
        if (type.equals("01")) {
            prefix[0] = "ZP".equalsIgnoreCase(typeInvoice) ? "%VEMS_CYCL%" : "%VEMS_RES%";
        } else if (type.equals("03")) {
            prefix[0] = "%VEMS_MANUEL%";
        } else if (type.equals("02")) {
            prefix[0] = "%AN-%";
        } else if (type.equals("04")) {
            prefix[0] = "%VEMS_FRAIS%";
            prefix[1] = "%VEMS_MANUEL%";
        }
        if (dateFromString == null) {
            invoices = getInvoiceByDate(prefix);
        } else {
            String[] dateSplited = dateFromString.split(";");
            Date dateFrom = null;
            Date dateTo = null;
            if (dateSplited.length == 1) {
                dateFrom = getDateFromString(dateSplited[0]);
                invoices = getInvoiceByDate(dateFrom, prefix);
            } else if (dateSplited.length == 2) {
                dateFrom = getDateFromString(dateSplited[0]);
                dateTo = getDateFromString(dateSplited[1]);
                invoices = getInvoiceByDate(dateFrom, dateTo, prefix);
            }
        }

        return invoices;
    }

    private Date getDateFromString(String dateString) {
        // The regex only checks the shape, four digits, two digits and two digits separated by
        // slashes. Parsing then rejects values that fit the shape but cannot be converted.
        if (!dateString.matches("^\\d{4}/\\d{2}/\\d{2}$")) {
            throw new BusinessException("date fromat incorrect(" + dateString + "), correct format is : YYYY/MM/dd");
        }
        Date date = DateUtils.parseDateWithPattern(dateString, "yyyy/MM/dd");
        if (date == null) {
            throw new BusinessException("Can not convert this date = " + dateString + " to format YYYY/MM/dd");
        }
        return date;
    }

    /**
     * Window for the current day, from midnight to 23:59:59.999 in the JVM's default time zone.
     */
    private List<Invoice> getInvoiceByDate(String... prefix) {
        Calendar datefrom = Calendar.getInstance();
        // HOUR_OF_DAY is set after AM_PM, so the hour of day set here is what fixes the time.
        datefrom.set(Calendar.AM_PM, Calendar.PM);
        datefrom.set(Calendar.HOUR_OF_DAY, 0);
        datefrom.set(Calendar.MINUTE, 0);
        datefrom.set(Calendar.SECOND, 0);
        datefrom.set(Calendar.MILLISECOND, 0);
        Calendar dateto = Calendar.getInstance();
        dateto.set(Calendar.AM_PM, Calendar.PM);
        dateto.set(Calendar.HOUR_OF_DAY, 23);
        dateto.set(Calendar.MINUTE, 59);
        dateto.set(Calendar.SECOND, 59);
        dateto.set(Calendar.MILLISECOND, 999);
        return generateQueryAndExecute(datefrom.getTime(), dateto.getTime(), prefix);
    }

    /**
     * From the parsed date, which is midnight, to 23:59:59.999 of the same day.
     */
    private List<Invoice> getInvoiceByDate(Date date, String... prefix) {
        Calendar datefrom = Calendar.getInstance();
        datefrom.setTime(date);
        Calendar dateto = Calendar.getInstance();
        dateto.setTime(date);
        dateto.set(Calendar.HOUR, 23);
        dateto.set(Calendar.MINUTE, 59);
        dateto.set(Calendar.SECOND, 59);
        dateto.set(Calendar.MILLISECOND, 999);
        return generateQueryAndExecute(datefrom.getTime(), dateto.getTime(), prefix);
    }

    /**
     * dateTo is pushed to 23:59:59.999 so the last day is fully included.
     */
    private List<Invoice> getInvoiceByDate(Date dateFrom, Date dateTo, String... prefix) {
        Calendar datefrom = Calendar.getInstance();
        datefrom.setTime(dateFrom);
        Calendar dateto = Calendar.getInstance();
        dateto.setTime(dateTo);
        dateto.set(Calendar.HOUR, 23);
        dateto.set(Calendar.MINUTE, 59);
        dateto.set(Calendar.SECOND, 59);
        dateto.set(Calendar.MILLISECOND, 999);
        return generateQueryAndExecute(datefrom.getTime(), dateto.getTime(), prefix);
    }

    private List<Invoice> generateQueryAndExecute(Date dateFrom, Date dateTo, String... prefix) {
        // JPQL on the entity's creation timestamp, both bounds included. With two patterns the
        // clause reads "(i.invoiceNumber like :code_0 or i.invoiceNumber like :code_1)", and the
        // loop below binds code_0 and code_1 in the same order.
        StringBuilder sql = new StringBuilder("from Invoice i where i.auditable.created between :dateFrom and :dateTo");
        if (prefix.length > 0) {
            sql.append(" and (");
            for (int i = 0; i < prefix.length; i++) {
                sql.append("i.invoiceNumber like :code_" + i);
                if (i < prefix.length - 1) {
                    sql.append(" or ");
                }
            }
            sql.append(")");
        }
        Query query = invoiceService.getEntityManager().createQuery(sql.toString());
        query.setParameter("dateFrom", dateFrom);
        query.setParameter("dateTo", dateTo);
        for (int i = 0; i < prefix.length; i++) {
            query.setParameter("code_" + i, prefix[i]);
        }
        return query.getResultList();
    }

}
