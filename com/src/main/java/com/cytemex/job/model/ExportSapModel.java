/*
 * Builds one export record from an invoice, its point of delivery, its subscription, its rated
 * transactions and the meter-reading service data. Each fill method fills its own section field
 * and returns this, so the calls can be chained. Several of them skip most of their work when the
 * request code held in demande is "02". Call order matters: fillGeneralInfo resets the
 * original-invoice references, fillInvoiceInfo reads those references to set the
 * multi-cancellation flag, and fillPowerC2C4 (also reached through fillTechnicalInfo) reads the
 * meter details that fillMeterReading leaves behind. Dates leave as yyyyMMdd strings, and decimals
 * go through one shared three-decimal format that uses a dot.
 */
package com.cytemex.job.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.cytemex.maco.endpoint.MeterReadingMaco;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.customEntities.CustomEntityTemplate;
import org.cyberix.model.shared.Address;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.custom.CustomTableService;
import org.primefaces.model.SortOrder;

public class ExportSapModel {
    /**
     * Pattern passed to DateUtils for the invoice date, the next reading date and billing-line
     * dates; DATE_FORMAT_2 is used only inside billing-line labels.
     */
    public static final String DATE_FORMAT = "yyyyMMdd";
    public static final String DATE_FORMAT_2 = "dd/MM/yyyy";
    /**
     * Keys of the identifier maps built in fillContractInfo; DESC is also the catalogue column
     * read for billing-line labels.
     */
    private  static final String CODE = "code";
    private  static final String DESC = "description";
    @CheckNullableByType(type = TypeRequest.ALL,length = 20)
    private String ibisDocumentNumber;
    @CheckNullableByType(type = TypeRequest.ALL,length = 8)
    private String ibisInvoiceDate;
    @CheckNullableByType(type = TypeRequest.ALL,length = 20)
    private String contractAccountId;
    @CheckNullableByType(length = 10)
    private String communFacture;
    @CheckNullableByType(type = TypeRequest.ALL,length = 2)
    private String requestType;
    /**
     * Stays null until fillOriginalInvoiceReference or the setter fills it; each entry is a
     * single-key map under "originalInvoice".
     */
    private List<Map<String, String>> originalInvoiceReference;
    private PodInfo podInfo;
    private InvoiceAdress invoiceAdress;
    private ContractInfo contractInfo;
    private InvoiceInfo invoiceInfo;
    private TechnicalInfo technicalInfo;
    private List<PowerC2C4> powerC2C4 = new ArrayList<>();
    private List<MeterReading> meterReading=new ArrayList<>();
    private List<HistoricalConsumption> historicalConsumption =new ArrayList<>();
    private List<SupplyCostDetails> supplyCostDetails=new ArrayList<>();
    private List<BillingLine> billingLine = new ArrayList<>();
    /**
     * Raw JSON from the meter-reading service, replaced by fillMeterReading; meterDetail ends up
     * holding only the details of the last header it processed, and fillPowerC2C4 then scans it.
     */
    private JsonArray meterHeader = new JsonArray();
    private JsonArray meterDetail = new JsonArray();
    /**
     * Invoice type codes; of these only ZP is tested, in fillOriginalInvoiceReference.
     */
    public static final String ZF = "ZF";
    public static final String ZP = "ZP";
    public static final String ZS = "ZS";

    /**
     * typeDemande is exported as the invoice type and compared with ZP, while demande is the
     * request code that the fill methods compare with "01", "02" and "03".
     */
    private String typeDemande;
    private Invoice invoice;
    /**
     * Invoice custom-field JSON; its date entries are arrays, which convertToDateString reads.
     */
    private JsonObject invoiceCfValues;
    private PointOfDeliveryElec pointOfDeliveryElec;
    /**
     * Shared by every numeric output: 1234.5 becomes "1234.500", and no grouping separators are
     * written.
     */
    static DecimalFormat df = new DecimalFormat("0.000");
    static DecimalFormatSymbols ds= df.getDecimalFormatSymbols();
    private String demande;
    private static final String CT_CONCEPT_CATALOGUE = "CT_CONCEPT_CATALOGUE";
    static {
        // getDecimalFormatSymbols returns a copy, so the changed symbols must be set back on df;
        // without this step the separator would follow the default locale and could be a comma.
        ds.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(ds);
    }



    /**
     * Only stores its inputs; no section exists until the fill methods run.
     */
    public ExportSapModel(String typeDemande, Invoice invoice,
                          PointOfDeliveryElec pointOfDeliveryElec, JsonObject invoiceCfValues,String demande ) {
        this.typeDemande = typeDemande;
        this.invoice = invoice;
        this.pointOfDeliveryElec = pointOfDeliveryElec;
        this.invoiceCfValues = invoiceCfValues;
        this.demande = demande;
    }

    public String getIbisDocumentNumber() {
        return ibisDocumentNumber;
    }

    public void setIbisDocumentNumber(String ibisDocumentNumber) {
        this.ibisDocumentNumber = ibisDocumentNumber;
    }

    public String getIbisInvoiceDate() {
        return ibisInvoiceDate;
    }

    public void setIbisInvoiceDate(String ibisInvoiceDate) {
        this.ibisInvoiceDate = ibisInvoiceDate;
    }

    public String getContractAccountId() {
        return contractAccountId;
    }

    public void setContractAccountId(String contractAccountId) {
        this.contractAccountId = contractAccountId;
    }

    public String getCommunFacture() {
        return communFacture;
    }

    public void setCommunFacture(String communFacture) {
        this.communFacture = communFacture;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public List<Map<String, String>> getOriginalInvoiceReference() {
        return originalInvoiceReference;
    }

    public PodInfo getPodInfo() {
        return podInfo;
    }

    public void setPodInfo(PodInfo podInfo) {
        this.podInfo = podInfo;
    }

    public InvoiceAdress getInvoiceAdress() {
        return invoiceAdress;
    }

    public void setInvoiceAdress(InvoiceAdress invoiceAdress) {
        this.invoiceAdress = invoiceAdress;
    }

    public InvoiceInfo getInvoiceInfo() {
        return invoiceInfo;
    }

    public void setInvoiceInfo(InvoiceInfo invoiceInfo) {
        this.invoiceInfo = invoiceInfo;
    }

    public TechnicalInfo getTechnicalInfo() {
        return technicalInfo;
    }

    public void setTechnicalInfo(TechnicalInfo technicalInfo) {
        this.technicalInfo = technicalInfo;
    }

    public List<PowerC2C4> getPowerC2C4() {
        return powerC2C4;
    }

    public void setPowerC2C4(List<PowerC2C4> powerC2C4) {
        this.powerC2C4 = powerC2C4;
    }

    public List<MeterReading> getMeterReading() {
        return meterReading;
    }

    public void setMeterReading(List<MeterReading> meterReading) {
        this.meterReading = meterReading;
    }

    public List<HistoricalConsumption> getHistoricalConsumption() {
        return historicalConsumption;
    }

    public void setHistoricalConsumption(List<HistoricalConsumption> historicalConsumption) {
        this.historicalConsumption = historicalConsumption;
    }

    public List<SupplyCostDetails> getSupplyCostDetails() {
        return supplyCostDetails;
    }

    public void setSupplyCostDetails(List<SupplyCostDetails> supplyCostDetails) {
        this.supplyCostDetails = supplyCostDetails;
    }

    public List<BillingLine> getBillingLine() {
        return billingLine;
    }

    public void setBillingLine(List<BillingLine> billingLine) {
        this.billingLine = billingLine;
    }

    public ContractInfo getContractInfo() {
        return contractInfo;
    }

    public void setContractInfo(ContractInfo contractInfo) {
        this.contractInfo = contractInfo;
    }

    /**
     * The document number comes from the invoice, the date from the invoice's creation audit
     * stamp, and the contract account from the invoice field cf_sub_cc_sap. This method sets
     * originalInvoiceReference back to null, so it must run before fillOriginalInvoiceReference or
     * the references are lost.
     */
    public ExportSapModel fillGeneralInfo(String requestType){
        ibisDocumentNumber=invoice.getInvoiceNumber();
        ibisInvoiceDate=DateUtils.formatDateWithPattern(invoice.getAuditable().getCreated(),DATE_FORMAT);
        contractAccountId=(String) invoice.getCfValue("cf_sub_cc_sap");
        communFacture=null;
        this.requestType=requestType;
        originalInvoiceReference=null;
        return this;
    }

    public ExportSapModel fillPod(Subscription sub){
        // Returns early for "02", so podInfo stays null. fillHistoricalConsumption, which needs it,
        // returns early for "02" too.
        if(demande.equals("02")){
            return this;
        }
        // Location fields come from the point of delivery itself, not from the subscription.
        podInfo=new PodInfo();
        PodInfo pod=podInfo;
        pod.setPod(pointOfDeliveryElec.getCode());
        // The pod name is the user account description, or null when the subscription or its user
        // account is absent.
        pod.setPodName(sub!=null?sub.getUserAccount()!=null?sub.getUserAccount().getDescription():null:null);
        pod.setAdressStreet(pointOfDeliveryElec.getAddressStreet());
        pod.setAdressStreet2(pointOfDeliveryElec.getAddressStaircase());
        pod.setAdressStreet3(pointOfDeliveryElec.getAddressFloor());
        pod.setAdressNumber(pointOfDeliveryElec.getAddressStreetNum());
        pod.setAdressZipCode(pointOfDeliveryElec.getZipCode());
        pod.setCity(pointOfDeliveryElec.getCity());
        // The country is fixed to "FR" whatever the point-of-delivery data says.
        pod.setCountry("FR");
        // The NAF code is read from the customer account, reached through the billing account; it
        // stays unset when either link is missing.
        if(sub.getUserAccount().getBillingAccount()!=null &&
                sub.getUserAccount().getBillingAccount().getCustomerAccount()!=null){
            pod.setCodeNaf((String) sub.getUserAccount().getBillingAccount().getCustomerAccount().getCfValue("cf_ca_code_naf"));
        }
        return this;
    }

    /**
     * When the billing account has no address, only the name is filled and the address fields stay
     * null.
     */
    public ExportSapModel fillInvoiceAdress(BillingAccount billingAccount){
        invoiceAdress=new InvoiceAdress();
        InvoiceAdress invAdd=invoiceAdress;
        invAdd.setAdressName(billingAccount.getDescription());
        Address billingAdd=billingAccount.getAddress();
        if(billingAdd!=null){
            invAdd.setAdressStreet(billingAdd.getAddress1());
            invAdd.setAdressStreet1(billingAdd.getAddress2());
            invAdd.setAdressStreet3(billingAdd.getAddress3());
            invAdd.setAdressZipCode(billingAdd.getZipCode());
            invAdd.setCity(billingAdd.getCity());
            invAdd.setCountry("FR");
        }
        return this;
    }

    /**
     * The internal reference and the termination notice are filled for every request code; the
     * other fields are skipped for "02".
     */
    public ExportSapModel fillContractInfo(Subscription sub){
        contractInfo=new ContractInfo();
        ContractInfo info=contractInfo;
        // Left-pads the subscription code with zeros to 25 characters: "SUB42" becomes twenty
        // zeros followed by "SUB42". Codes that are already longer are kept whole.
        info.setInternalReference(StringUtils.leftPad(sub.getCode(),25,"0"));
        info.setTerminationNotice((String) sub.getCfValue("cf_sub_termination_notice"));
        if(demande.equals("02")){
            return this;
        }
        info.setOrderNumber( (String)sub.getCfValue("cf_sub_order_number"));
        // Each of the three identifiers is set only when its code field exists, as a fresh map
        // with CODE and DESC keys, so no two identifiers share a map.
        Map<String, String>identifiant=null;
        if(sub.getCfValue("cf_sub_identifiant_1")!=null){
            identifiant=new HashMap<>();
            identifiant.put(CODE,(String)sub.getCfValue("cf_sub_identifiant_1"));
            identifiant.put(DESC,(String)sub.getCfValue("cf_sub_label_identifiant_1"));
            info.setIdentifiant1(identifiant);
        }
        if(sub.getCfValue("cf_sub_identifiant_2")!=null){
            identifiant=new HashMap<>();
            identifiant.put(CODE,(String)sub.getCfValue("cf_sub_identifiant_2"));
            identifiant.put(DESC,(String)sub.getCfValue("cf_sub_label_identifiant_2"));
            info.setIdentifiant2(identifiant);
        }
        if(sub.getCfValue("cf_sub_identifiant_3")!=null){
            identifiant=new HashMap<>();
            identifiant.put(CODE,(String)sub.getCfValue("cf_sub_identifiant_3"));
            identifiant.put(DESC,(String)sub.getCfValue("cf_sub_label_identifiant_3"));
            info.setIdentifiant3(identifiant);
        }
        info.setMarketId((String)sub.getCfValue("cf_sub_market_number"));
        return this;
    }

    /**
     * The reversal reason is filled for every request, and "02" stops there. Otherwise the method
     * fills dates, the emergency phone, consumption and flags. realConsumption must be non-null,
     * and customTablesData must supply code_catalog whenever the grid rule below does not apply.
     */
    public ExportSapModel fillInvoiceInfo(Map<String,Object> customTablesData,BigDecimal realConsumption,String accessPoint,JsonObject jsonBilling){
        invoiceInfo=new InvoiceInfo();
        InvoiceInfo info=invoiceInfo;
        info.setReversalReason((String)invoice.getCfValue("cf_inv_cancelation_reason"));
        if(demande.equals("02")){
            return this;
        }
        info.setInvoiceStartDate(convertToDateString(invoiceCfValues,"cf_inv_date_debut_operation"));
        info.setInvoiceEndDate(convertToDateString(invoiceCfValues,"cf_inv_date_fin_operation"));
        String codeGrid=(String)pointOfDeliveryElec.getCfValue("cf_pod_code_eic_grid");
        String emergencyPhone=null;
        // For this grid code on segment C5, the value is "T5" plus the first two characters of the
        // point-of-delivery zip code; for example, zip "12345" gives "T512".
        if(StringUtils.isNotBlank(codeGrid) && StringUtils.isNotBlank(pointOfDeliveryElec.getPrmSegment())){
            if(codeGrid.equals("17X100A100A0001A") && pointOfDeliveryElec.getPrmSegment().equals("C5")){
                emergencyPhone="T5"+pointOfDeliveryElec.getZipCode().substring(0,2);
            }
        }
        // Fallback to the catalogue code from customTablesData; if that is also missing, the
        // export stops with a BusinessException that names the access point.
        if(emergencyPhone==null){
            emergencyPhone=(String) customTablesData.get("code_catalog");
            if(emergencyPhone==null){
                throw new BusinessException( accessPoint + " Grid inconnue");
            }
        }

        info.setEmergencyPhone(emergencyPhone);
        // The next reading date is a Date custom field on the invoice, while the next invoice date
        // is read from the array form in the billing-account JSON.
        info.setNextMeterReading(DateUtils.formatDateWithPattern((Date)invoice.getCfValue("cf_pod_date_prochain_releve"),DATE_FORMAT));
        info.setNextInvoice(convertToDateString(jsonBilling,"cf_ba_next_billing_date"));
        // For example, 12.3456 becomes "12.346".
        info.setRealConsumption(df.format(realConsumption.doubleValue()));
        info.setInformation((String) customTablesData.get("invoice_information"));
        info.setInvoiceType(typeDemande);
        // "01" sets no flag. "03" writes "X" or a blank depending on how many references there
        // are. Any other code writes "X" only when the list holds more than one reference.
        if(!demande.equals("01")){
            if(demande.equals("03")){
                info.setMultiCancelation(originalInvoiceReference != null &&
                        originalInvoiceReference.size()>1? "X" : " ");
            }else{
                if(originalInvoiceReference != null && originalInvoiceReference.size()>1){
                    info.setMultiCancelation("X");
                }
            }
        }
        return this;
    }

    public ExportSapModel fillTechnicalInfo(Subscription sub){
        technicalInfo=new TechnicalInfo();
        TechnicalInfo info=technicalInfo;
        info.setSegment(pointOfDeliveryElec.getPrmSegment());
        // The FTA field is versioned: the tariff comes from the entry whose period contains the
        // operation end date, with both bounds inclusive. The first match wins, and no match
        // leaves the tariff unset.
        List<CustomFieldValue> fta=pointOfDeliveryElec.getCfValues().getValuesByCode().get("cf_pod_elec_fta");
        Date dateFinOperation=(Date) invoice.getCfValue("cf_inv_date_fin_operation");
        if(fta!=null &&!fta.isEmpty() && dateFinOperation!=null){
            for(CustomFieldValue cfValue:fta){
                if(dateFinOperation.compareTo(cfValue.getPeriod().getFrom())>=0 &&
                        dateFinOperation.compareTo(cfValue.getPeriod().getTo())<=0){
                    info.setTariff((String) cfValue.getValue());
                    break;
                }
            }
        }

        info.setMeterReadingFrequency((String)pointOfDeliveryElec.getCfValue("cf_pod_elec_reading_frequency"));
        info.setPodProfile((String)pointOfDeliveryElec.getCfValue("cf_pod_elec_profil"));
        // Annual consumption goes through df, so 1500 becomes "1500.000"; when absent it is an
        // empty string.
        info.setCac(sub.getCfValue("cf_sub_annual_consumption")!=null?df.format(sub.getCfValue("cf_sub_annual_consumption")):"");
        info.setDeviceNumber((String)pointOfDeliveryElec.getCfValue("cf_pod_elec_num_serie"));
        info.setDeviceType((String)pointOfDeliveryElec.getCfValue("cf_pod_elec_type_compteur"));
        // Defaults to "Secondaire" when the point of delivery has no power level.
        info.setPowerSupplyLevel(pointOfDeliveryElec.getCfValue("cf_pod_power_level")!=null
                ?(String)pointOfDeliveryElec.getCfValue("cf_pod_power_level")
                :"Secondaire"
        );
        info.setElectricityOrigin((String) sub.getCfValue("cf_sub_origin_elec"));
        // Segment C5, in any case, exports a single subscribed power from slot 1. Other segments
        // get the per-class list from fillPowerC2C4, which reads meterDetail, so fillMeterReading
        // should already have run.
        if(StringUtils.isNoneBlank(pointOfDeliveryElec.getPrmSegment()) &&
                pointOfDeliveryElec.getPrmSegment().equalsIgnoreCase("C5")){
            info.setPower(pointOfDeliveryElec.getCfValue("cf_pod_elec_puiss_souscrite_1")!=null
                    ?pointOfDeliveryElec.getCfValue("cf_pod_elec_puiss_souscrite_1").toString()
                    :null);
        }
       else{
            fillPowerC2C4();
       }
        return this;
    }

    public ExportSapModel fillPowerC2C4(){
        String puiss="cf_pod_elec_puiss_souscrite_";
        String puisClass="cf_pod_elec_puiss_souscrite_classe_";
        if(demande.equals("02")){
            return this;
        }
        // Covers slots 1 to 8. A slot with either a class or a power value adds one entry to
        // powerC2C4, so calling this twice duplicates the entries.
        for(int i=1;i<9;i++){
            if(pointOfDeliveryElec.getCfValue(puisClass+i)!=null ||
                    pointOfDeliveryElec.getCfValue(puiss+i)!=null){
                PowerC2C4 power=new PowerC2C4();
                // The class name is upper-cased and then matched, ignoring case, against
                // idClasseTemporelle in the meter details.
                power.setTimeOfUse(pointOfDeliveryElec.getCfValue(puisClass+i)!=null
                        ?pointOfDeliveryElec.getCfValue(puisClass+i).toString().toUpperCase()
                        :null);

                power.setContractedPower(pointOfDeliveryElec.getCfValue(puiss+i)!=null
                                    ?pointOfDeliveryElec.getCfValue(puiss+i).toString()
                                    :null);
                if(StringUtils.isNotBlank(power.getTimeOfUse()) && meterDetail!=null && meterDetail.size()>0
                    ){
                    // Keeps three maxima per class. PA rows give the reached power, DD rows in
                    // unit "h" give the overrun power, and DD rows in any other unit (or none)
                    // give the AvOverrun value. Rows without indexVal are ignored.
                    List<Long>indexValReached=new ArrayList<>();
                    List<Long>indexValOverrun=new ArrayList<>();
                    List<Long>indexValAvOverrun=new ArrayList<>();
                    for (JsonElement detail : meterDetail) {
                        JsonObject dt=detail.getAsJsonObject();
                        String typeMesure=getAsStringFromJson(dt,"typeMesure",null);
                        String idClasseTemporelle=getAsStringFromJson(dt,"idClasseTemporelle",null);
                        String unitMesure=getAsStringFromJson(dt,"uniteMesure",null);

                        // The call with a null default tests whether a value is present, so the 0L
                        // default on the next fetch never takes effect.
                        if("PA".equals(typeMesure)&& idClasseTemporelle!=null &&
                                idClasseTemporelle.equalsIgnoreCase(power.getTimeOfUse()) &&
                                getAsLongFromJson(dt,"indexVal",null)!=null){
                            indexValReached.add(getAsLongFromJson(dt,"indexVal",0L));
                        }
                        if("DD".equals(typeMesure)&& idClasseTemporelle!=null &&
                                idClasseTemporelle.equalsIgnoreCase(power.getTimeOfUse()) &&
                                "h".equalsIgnoreCase(unitMesure)&&
                                getAsLongFromJson(dt,"indexVal",null)!=null){
                            indexValOverrun.add(getAsLongFromJson(dt,"indexVal",0L));
                        }
                        if("DD".equals(typeMesure)&& idClasseTemporelle!=null &&
                                idClasseTemporelle.equalsIgnoreCase(power.getTimeOfUse()) &&
                                !"h".equalsIgnoreCase(unitMesure)&&
                                getAsLongFromJson(dt,"indexVal",null)!=null){
                            indexValAvOverrun.add(getAsLongFromJson(dt,"indexVal",0L));
                        }
                    }

                    // For example, PA rows with indexVal 36 and 42 for this class give
                    // reachedPower "42"; with no matching rows the field stays null.
                    Optional<Long> maxReached=indexValReached.stream().max(Long::compareTo);
                    Optional<Long> maxOverrun=indexValOverrun.stream().max(Long::compareTo);
                    Optional<Long> maxAvOverrun=indexValAvOverrun.stream().max(Long::compareTo);
                    power.setReachedPower(maxReached.isPresent()?""+maxReached.get():null);
                    power.setOverrunPower(maxOverrun.isPresent()?""+maxOverrun.get():null);
                    power.setAvOverrunPower(maxAvOverrun.isPresent()?""+maxAvOverrun.get():null);
                }
                powerC2C4.add(power);
            }
        }
        return this;
    }

    /**
     * Builds one reading from its arguments without touching any list; callers append the result.
     */
    private MeterReading addMeterReading(String timeOfUse,String startDate,String endDate,String startMeterMesure,
                                         String endMeterMesure,String consumption,String type,String flag){
        MeterReading meterReading=new MeterReading();
        meterReading.setTimeOfUse(timeOfUse);
        meterReading.setStartDate(startDate);
        meterReading.setEndDate(endDate);
        meterReading.setStartMeterMesure(startMeterMesure);
        meterReading.setEndMeterMesure(endMeterMesure);
        meterReading.setConsumption(consumption);
        meterReading.setType(type);
        meterReading.setFlagZero(flag);
        return meterReading;
   }

    /**
     * Works in two modes. A blank idOperation produces placeholder readings with zero indexes;
     * otherwise the readings come from the service's headers for that operation and from each
     * header's details.
     */
    public ExportSapModel fillMeterReading(String idOperation,ParamBeanFactory paramBeanFactory,Subscription sub){
        if(StringUtils.isBlank(idOperation)){
            // Both dates come from the invoice JSON arrays and may be null; only the C5 branch
            // requires the end date, and it checks the invoice custom field for it.
            String endDate=convertToDateString(invoiceCfValues,"cf_inv_date_fin_operation");
            String start=convertToDateString(invoiceCfValues,"cf_inv_date_debut_operation");
            if("C5".equals(pointOfDeliveryElec.getPrmSegment())){
                if(invoice.getCfValue("cf_inv_date_fin_operation")==null){
                    throw  new BusinessException("invoiceEndDate est obligatoire");
                }
                // The option is read as a versioned value at the operation end date. The checks
                // run in order: containing "BASE" gives one reading; otherwise containing "HPHC"
                // gives HP and HC; otherwise exactly "F_4T" (any case) gives four. Any other
                // option adds nothing.
                String optionTarifaire=(String)sub.getCfValue("cf_sub_option_tarifaire", (Date) invoice.getCfValue("cf_inv_date_fin_operation"));
                if(optionTarifaire!=null){
                    if(optionTarifaire.contains("BASE")){
                       // Each placeholder has indexes "0", consumption "0.000", type "02" and a
                       // single space as flag.
                       this.meterReading.add(addMeterReading("BASE",start,endDate,"0","0","0.000","02"," "));
                    }
                    else if(optionTarifaire.contains("HPHC")){
                        this.meterReading.add(addMeterReading("HP",start,endDate,"0","0","0.000","02"," "));
                        this.meterReading.add(addMeterReading("HC",start,endDate,"0","0","0.000","02"," "));
                    }
                    else if("F_4T".equalsIgnoreCase(optionTarifaire)){
                        this.meterReading.add(addMeterReading("HPH",start,endDate,"0","0","0.000","02"," "));
                        this.meterReading.add(addMeterReading("HCH",start,endDate,"0","0","0.000","02"," "));
                        this.meterReading.add(addMeterReading("HPB",start,endDate,"0","0","0.000","02"," "));
                        this.meterReading.add(addMeterReading("HCB",start,endDate,"0","0","0.000","02"," "));
                    }
                }
            } else {
                // For segments other than C5, one placeholder is added per non-blank class name
                // among slots 1 to 8, named as stored and not upper-cased.
                for(int i=1;i<9;i++){
                   String souscrClass=pointOfDeliveryElec.getCfValue("cf_pod_elec_puiss_souscrite_classe_"+i)!=null
                           ?(String)pointOfDeliveryElec.getCfValue("cf_pod_elec_puiss_souscrite_classe_"+i)
                           :null;
                   if(!StringUtils.isBlank(souscrClass)){
                    this.meterReading.add(addMeterReading((String)pointOfDeliveryElec.getCfValue("cf_pod_elec_puiss_souscrite_classe_"+i),
                            start,endDate,"0","0","0.000","02"," "));
                   }
                }
            }
        }else{
            ParamBean paramBean=paramBeanFactory.getInstance();
            // The request body is built as text, with the operation id inserted unquoted and a
            // limit of 150 headers.
            StringBuilder builderBody=new StringBuilder("{\"filters\" : ");
            builderBody.append("[{\"key\":\"idOperationTraitement.id\", \"operation\": \"=\",\"value\" : ").append(idOperation).append("}],");
            builderBody.append("\"limit\" : 150}");
             meterHeader = MeterReadingMaco.getHeaderByOperationTraitement(paramBean,
                    builderBody.toString());
             // With no headers, the method returns without adding any reading.
             if(meterHeader == null){
                 return this;
             }
          for (JsonElement je : meterHeader) {
                JsonObject header=je.getAsJsonObject();
                String paramDetailBody = "{\"filters\" : [{\"key\":\"headerId.id\", \"operation\": \"=\",\"value\" : " +
                        header.get("id").getAsString() + "}], \"limit\" : 150}";
                 // meterDetail is replaced for each header; a null answer returns at once and
                 // skips all later headers.
                 meterDetail = MeterReadingMaco
                        .getDetailByHeaderId(paramBean, paramDetailBody);
                if(meterDetail==null){
                    return this;
                }
                String natureConsommation=getAsStringFromJson(header,"natureConsommation","");
                // Service date strings keep their first ten characters with the dashes removed, so
                // a yyyy-MM-dd prefix becomes yyyyMMdd; JSON nulls give null.
                String startDate=JsonNull.INSTANCE.equals(header.get("dateRelevePrec"))? null :convertToDateStringFromMaco(header,"dateRelevePrec");
                String endDate=JsonNull.INSTANCE.equals(header.get("dateReleve"))? null :convertToDateStringFromMaco(header,"dateReleve");
                String type="";
                 // The consumption nature maps to type codes "01" to "04"; any other value falls
                 // back to the header's natureIndex text, or to null.
                 switch (natureConsommation){
                     case "REEL" :
                         type="01";
                         break;
                     case "ESTIME" :
                         type="02";
                         break;
                     case "REGULARISE" :
                         type="03";
                         break;
                     case "ANNULE" :
                         type="04";
                         break;
                     default:
                         type=header.get("natureIndex")!=null &&
                                 !header.get("natureIndex").isJsonNull()
                                 ?header.get("natureIndex").getAsString():null;
                 }
                 String indexPrecedent;
                 String indexVal;
                 String timeOfUse;
                 if(meterDetail!=null ){
                    for (JsonElement dt : meterDetail) {
                        JsonObject detail=dt.getAsJsonObject();
                        indexPrecedent=getAsStringFromJson(detail,"indexPrecedent",null);
                        indexVal=getAsStringFromJson(detail,"indexVal",null);
                        timeOfUse=getAsStringFromJson(detail,"idClasseTemporelle",null);
                        timeOfUse=timeOfUse!=null?timeOfUse.toUpperCase():null;
                        boolean typeMesureMissing = detail.get("typeMesure") == null || detail.get("typeMesure").isJsonNull();
                        MeterReading meterReading=new MeterReading();
                        // True only for details whose typeMesure is present and equals "EA"; all
                        // other details are skipped.
                        if (!typeMesureMissing && (typeMesureMissing || detail.get("typeMesure").getAsString().equals("EA"))) {
                            meterReading.setTimeOfUse(timeOfUse!=null?timeOfUse.toUpperCase():null);
                            // Without a previous reading date, the period starts and ends on the
                            // reading date; likewise, without a previous index, the start index
                            // equals the end index.
                            if(startDate!=null){
                                meterReading.setStartDate(startDate);
                            }else{
                                meterReading.setStartDate(endDate);
                            }
                            meterReading.setEndDate(endDate);
                            meterReading.setType(type);
                            if(indexPrecedent!=null){
                                meterReading.setStartMeterMesure(indexPrecedent);
                            }else{
                                meterReading.setStartMeterMesure(indexVal);
                            }
                            meterReading.setEndMeterMesure(indexVal);
                            if(detail.get("consommation")!=null && !detail.get("consommation").isJsonNull()){
                                // Scales by 0.001, so 12345 becomes "12.345". A small value such
                                // as 0.4 formats as "0.000" and so gets flagZero "X"; non-zero
                                // readings leave flagZero unset.
                                BigDecimal calculConso=detail.get("consommation").getAsBigDecimal().multiply(new BigDecimal(0.001));
                                meterReading.setConsumption(df.format(calculConso.doubleValue()));
                            } else {
                                meterReading.setConsumption("0.000");
                            }
                            if(meterReading.getConsumption().equals("0.000")){
                                meterReading.setFlagZero("X");
                            }
                            // Appends to the field's list; the local variable named meterReading
                            // hides that field inside this loop.
                            getMeterReading().add(meterReading);
                        }
                    }
                }
            }
        }
        return this;
    }

   /**
    * A missing key and a JSON null both return the default; any other value goes through
    * getAsString.
    */
   private String getAsStringFromJson(JsonObject element,String key,String defaultValue){
        if(element.get(key)==null ){
            return defaultValue;
        }
       return JsonNull.INSTANCE.equals(element.get(key))? defaultValue :element.get(key).getAsString();
   }
    /**
     * Also returns the default for a null object; a value that is not numeric makes getAsLong
     * throw.
     */
    private Long getAsLongFromJson(JsonObject element,String key,Long defaultValue){
        if(element==null || element.get(key)==null || element.get(key).isJsonNull()){
            return defaultValue;
        }
        return JsonNull.INSTANCE.equals(element.get(key))? defaultValue :element.get(key).getAsLong();
    }

    /**
     * Skipped for "02". Builds one line per rated transaction with a non-zero amount, using a
     * catalogue lookup, then sorts all lines by priority and numbers them.
     */
    public ExportSapModel fillBillingLine(List<RatedTransaction> rts, CustomTableService customTableService){
        if(demande.equals("02")){
            return this;
        }
        for (RatedTransaction ratedTransaction:rts) {
            // compareTo treats 0.00 as zero, so zero at any scale is skipped; a null amount is not
            // skipped by this test.
            if(ratedTransaction.getAmountWithoutTax()!=null
                    && ratedTransaction.getAmountWithoutTax().compareTo(BigDecimal.ZERO)==0){
                continue;
            }
            // Catalogue rows are matched on the rated-transaction code, and also on filterparam
            // when parameter3 is set, sorted by priorite ascending. The first row, which has the
            // lowest priority number, supplies the type, group, unit, label and priority.
            CustomEntityTemplate catalogueCet = customTableService.getCET(CT_CONCEPT_CATALOGUE);
            Map<String, Object> filters = new HashMap<>();
            filters.put("codeRt",ratedTransaction.getCode());
            if(ratedTransaction.getParameter3()!=null){
                filters.put("filterparam",ratedTransaction.getParameter3());
            }
            PaginationConfiguration conf = new PaginationConfiguration(filters, "priorite", SortOrder.ASCENDING);
            List<Map<String, Object>> catalogueList = customTableService.list(catalogueCet.getDbTablename(), conf);
            BillingLine line=new BillingLine();
            if(catalogueList!=null && !catalogueList.isEmpty()){
                Map<String, Object> element = catalogueList.get(0);
                line.setLineType((String) element.get("value"));
                line.setLineGroup((String) element.get("groupe"));
                line.setUnit((String) element.get("unit"));
                if(element.get(DESC)!=null){
                    // Replaces the placeholders Startdate and Enddate in the catalogue description
                    // with the transaction dates written as dd/MM/yyyy.
                    line.setLabel(element.get(DESC).toString().replace("Startdate",
                            DateUtils.formatDateWithPattern(ratedTransaction.getStartDate(),DATE_FORMAT_2))
                            .replace("Enddate",
                            DateUtils.formatDateWithPattern(ratedTransaction.getEndDate(),DATE_FORMAT_2))
                    );
                }
                line.setPriority(((BigInteger) element.get("priorite")).intValue());
            }
            line.setTermeFixeType("ECHU");
            if(ratedTransaction.getTax()!=null){
                String tax="";
                // TAX_5_5, TAX_20 and TAX_00 map to TAX5.5, TAX20 and TAX00. Any other tax code
                // gives an empty string, and a transaction without a tax leaves the tax code null.
                if(ratedTransaction.getTax().getCode().equals("TAX_5_5")){
                    tax="TAX5.5";
                }else if(ratedTransaction.getTax().getCode().equals("TAX_20")){
                    tax="TAX20";
                }else if(ratedTransaction.getTax().getCode().equals("TAX_00")){
                    tax="TAX00";
                }
                line.setTaxCode(tax);
            }

            line.setStartDate(DateUtils.formatDateWithPattern(ratedTransaction.getStartDate(),DATE_FORMAT));
            line.setEndDate(DateUtils.formatDateWithPattern(ratedTransaction.getEndDate(),DATE_FORMAT));

            // Units "j" and "m" export a truncated integer, so 30.9 gives "30"; other units use
            // three decimals, so 30.9 gives "30.900".
            if(line.getUnit()!=null && ( line.getUnit().equals("j")|| line.getUnit().equals("m")) ){
                line.setQuantity(""+ratedTransaction.getQuantity().intValue());
            }else{
                line.setQuantity(df.format(ratedTransaction.getQuantity().doubleValue()));
            }
            // A zero unit price is written as "0.000"; any other price is formatted through df.
            if(ratedTransaction.getUnitAmountWithoutTax()!=null
                    && ratedTransaction.getUnitAmountWithoutTax().compareTo(BigDecimal.ZERO)==0){
                line.setPrice("0.000");
            } else{
                line.setPrice(df.format(ratedTransaction.getUnitAmountWithoutTax().doubleValue()));
            }

            line.setAmountWithoutTax(df.format(ratedTransaction.getAmountWithoutTax().doubleValue()));
            line.setAccountingCode(ratedTransaction.getInvoiceSubCategory().getAccountingCode().getCode());
            line.setNotToAccount(" ");
            billingLine.add(line);
        }
        // Collections.sort is stable, so lines with equal priority keep their transaction order.
        // The sort covers the whole billingLine list, including lines added by earlier calls.
        Comparator<BillingLine> compareByPriority = (BillingLine e1, BillingLine e2) ->
                e1.getPriority().compareTo(e2.getPriority());
        Collections.sort(billingLine,compareByPriority);
        // Numbering follows the sorted order: the seventh line gets lineId "0007" and printOrder
        // "007".
        int id=0;
        for (BillingLine bl: billingLine) {
            ++id;
            bl.setLineId(StringUtils.leftPad(""+id,4,"0"));
            bl.setPrintOrder(StringUtils.leftPad(""+id,3,"0"));
        }
        return this;
    }
    /**
     * For type ZP with refDemande "03", the comma-separated linkedRef gives one reference per
     * item. Otherwise, refDemande "02" gives a single reference to this invoice's own number. Any
     * other case, including an empty linkedRef, leaves the list as it was.
     */
    public ExportSapModel fillOriginalInvoiceReference(String linkedRef,String refDemande){
        if(linkedRef!=null && typeDemande.equals(ZP) && refDemande.equals("03")){
            if(StringUtils.isNoneEmpty(linkedRef)){
                originalInvoiceReference=new ArrayList<>();
                // split does not trim, so "A, B" gives "A" and " B". Two or more references later
                // make fillInvoiceInfo set multiCancelation to "X".
                String[] refs=linkedRef.split(",");
                for(String ref:refs){
                    originalInvoiceReference.add(Map.of("originalInvoice",ref));

                }
            }
        }else
            if(refDemande.equals("02")){
                originalInvoiceReference=new ArrayList<>();
                originalInvoiceReference.add(Map.of("originalInvoice",invoice.getInvoiceNumber()));
            }
        return this;
    }
    /**
     * Needs podInfo from fillPod for the point-of-delivery code. Sums the consumption of every
     * matching EA detail, up to the 150 returned, into one HistoricalConsumption entry.
     */
    public ExportSapModel fillHistoricalConsumption(ParamBeanFactory paramBeanFactory){
        if(demande.equals("02")){
            return this;
        }
        ParamBean paramBean=paramBeanFactory.getInstance();
        ArrayList<Map<String, Object>> mapFilters=new ArrayList<>();
        HashMap<String, Object> mapBody=new HashMap<>();
        mapFilters.add(addFilterDetail("headerId.prmId",podInfo.getPod()));
        mapFilters.add(addFilterDetail("typeMesure","EA"));
        mapBody.put("filters",mapFilters);
        mapBody.put("limit",150);
        JsonArray details= null;
        try {
            // A JsonProcessingException from the service is wrapped in a BusinessException, with
            // the cause kept.
            details = MeterReadingMaco
                    .getDetailByParam( paramBean,mapBody);
        } catch (JsonProcessingException e) {
            throw  new BusinessException("Impossible de récupérer les infos de la maco",e);
        }

        if(details == null){
            return this;
        }
        String endDate = null;
        String startDate = null;
        BigDecimal consommation=BigDecimal.ZERO;
        // The dates are overwritten for each detail, so the entry carries the dates of the last
        // detail's header; a missing previous date falls back to the reading date.
        for(JsonElement detail:details){
            JsonObject dt=detail.getAsJsonObject();
             startDate=convertToDateStringFromMaco(dt.get("headerId").getAsJsonObject(),"dateRelevePrec");
             endDate=convertToDateStringFromMaco(dt.get("headerId").getAsJsonObject(),"dateReleve");
            if(StringUtils.isEmpty(startDate)){
                startDate=endDate;
            }
            if(dt.get("consommation")!=null &&
                    !dt.get("consommation").isJsonNull()){
                consommation=new BigDecimal(dt.get("consommation").getAsDouble()).add(consommation);
            }
        }
        // For example, consumptions of 1000 and 2500 give 3500 × 0.001, which is "3.500". An empty
        // result still adds one entry, with null dates and "0.000".
        consommation=consommation.multiply(new BigDecimal(0.001));
        historicalConsumption.add(new HistoricalConsumption(startDate,endDate,df.format(consommation.doubleValue())));
       return this;
    }



    /**
     * Map.of rejects null keys and values, so a null point-of-delivery code throws here.
     */
    private Map<String, Object> addFilterDetail(String key, Object value){
      return Map.of("key",key,
                "operation","=",
                "value",value);
    }

    /**
     * Lists only the section fields; the source objects and the raw meter JSON are left out.
     */
    @Override
    public String toString() {
        return "ExportSapModel{" +
                "ibisDocumentNumber='" + ibisDocumentNumber + '\'' +
                ", ibisInvoiceDate='" + ibisInvoiceDate + '\'' +
                ", contractAccountId='" + contractAccountId + '\'' +
                ", communFacture='" + communFacture + '\'' +
                ", requestType='" + requestType + '\'' +
                ", originalInvoiceReference='" + originalInvoiceReference + '\'' +
                ", podInfo=" + podInfo +
                ", invoiceAdress=" + invoiceAdress +
                ", contractInfo=" + contractInfo +
                ", invoiceInfo=" + invoiceInfo +
                ", technicalInfo=" + technicalInfo +
                ", powerC2C4=" + powerC2C4 +
                ", meterReading=" + meterReading +
                ", historicalConsumption=" + historicalConsumption +
                ", supplyCostDetails=" + supplyCostDetails +
                ", billingLine=" + billingLine +
                '}';
    }
    /**
     * Expects the value to be an array: takes the "date" string of its first element, keeps ten
     * characters and drops the dashes. A missing key or a value that is not an array gives null.
     */
    private String convertToDateString(JsonObject json,String key){
        if(json!=null &&
                json.get(key)!=null &&
                !json.get(key).isJsonNull() && json.get(key).isJsonArray()){
            String dateString = json.get(key).getAsJsonArray().get(0).getAsJsonObject().get("date").getAsString();
            if(dateString!=null){
                dateString = dateString.substring(0, 10);
                return dateString.replaceAll("-", "");
            }
        }
        return null;
    }
    /**
     * Applies the same trimming to a plain string value, the form the meter-reading service sends.
     */
    private String convertToDateStringFromMaco(JsonObject json,String key){
        if(json!=null &&
                json.get(key)!=null &&
                !json.get(key).isJsonNull()){
            String dateString = json.get(key).getAsString();
            if(dateString!=null){
                dateString = dateString.substring(0, 10);
                return dateString.replaceAll("-", "");
            }
        }
        return null;
    }

    /**
     * Replaces the references list. For it to affect the multi-cancellation flag, call it after
     * fillGeneralInfo (which resets the list) and before fillInvoiceInfo.
     */
    public void setOriginalInvoiceReference(List<Map<String, String>> originalInvoiceReference) {
        this.originalInvoiceReference = originalInvoiceReference;
    }
}
