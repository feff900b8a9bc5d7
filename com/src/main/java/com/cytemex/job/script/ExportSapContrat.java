/*
 * Exports subscription contracts as a tab-separated file with one row per subscription, for the
 * request types A (subscriptions created in a date window), M (active, unterminated subscriptions
 * reached through subscriptions, customer accounts or payment methods changed in the window) and B
 * (terminated subscriptions updated in the window). execute first reads the sequence number, then
 * collects subscriptions for each requested type and passes each one to addLineToCSV. That method
 * checks the point-of-delivery grid through verifFlag, appends a 31-column row to the shared
 * csvBuilder and counts rows in nbLig. execute then advances the sequence through fileName and
 * calls generateFile, which writes csvBuilder under the provider's chroot directory when at least
 * one row exists. All per-run state lives in instance fields that execute resets, so two runs at
 * once on one instance would share them.
 */
package com.cytemex.job.script;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.CsvBuilder;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.commons.utils.ParamBean;
import org.cyberix.model.BaseEntity;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.AccountStatusEnum;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.SubscriptionStatusEnum;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.crm.CustomerSequence;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.mediation.Access;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.DDPaymentMethod;
import org.cyberix.model.payments.PaymentMethod;
import org.cyberix.model.sequence.GenericSequence;
import org.cyberix.model.shared.DateUtils;
import org.cyberix.service.PointOfDeliveryElecService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.catalog.impl.CustomerSequenceService;
import org.cyberix.service.crm.impl.ProviderService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.payments.impl.CustomerAccountService;
import org.cyberix.service.payments.impl.PaymentMethodService;
import org.cyberix.service.script.Script;

/**
 * Script run with a context map: it reads cf_date and cf_type_demande from it and writes
 * RESULT_NB_OK, RESULT_NB_KO and RESULT_REPORT back into it.
 */
public class ExportSapContrat extends Script {

    /**
     * Custom table that maps an EIC grid code (column code_eic) to the catalog code (column
     * code_catalog) written in the grid column.
     */
    private static final String CUSTOM_TABLE_CT_GRID = "ct_grid";
	/**
	 * The services are looked up when the instance is built, so every run of this instance uses
	 * the same service references.
	 */
	private CustomerSequenceService customerSequenceService = (CustomerSequenceService) getServiceInterface(CustomerSequenceService.class.getSimpleName());
	private SubscriptionService subscriptionService  = (SubscriptionService) getServiceInterface(SubscriptionService.class.getSimpleName());
	private CustomerAccountService customerAccountService  = (CustomerAccountService) getServiceInterface(CustomerAccountService.class.getSimpleName());
	private PointOfDeliveryElecService pointOfDeliveryElecService = (PointOfDeliveryElecService) EjbUtils.getServiceInterface(PointOfDeliveryElecService.class.getSimpleName());
    private transient CustomTableService customTableService = (CustomTableService) EjbUtils.getServiceInterface(CustomTableService.class.getSimpleName());
	private PaymentMethodService paymentMethodService = (PaymentMethodService) getServiceInterface(PaymentMethodService.class.getSimpleName());

    private static final long serialVersionUID = 1L;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Types to run, in order, built by execute from cf_type_demande or from the default A, B, M.
     */
    private String[] splitCfTypeDemande;
    /**
     * Raw cf_type_demande value. It also names the file and picks the output subdirectory, and it
     * stays empty when the parameter is absent.
     */
    private String cfTypeDemande = "";

    /** The request type whose rows are being written (A, M or B). */
    private String currentType = "";

    /**
     * Final file name, built at the end of execute by fileName.
     */
    private String fileName = "";

    /**
     * The sequence's current number, read once per run by sequenceNumber. It is left-padded to 10
     * digits in the file name and in every row.
     */
    private String currentSequenceNumber = "";
    
    /**
     * Rows written so far in this run. It is the reported count and also the per-row line number,
     * which keeps counting across all types in one run.
     */
    private int nbLig = 0;

    /**
     * Rows accumulate here across every type of a run. generateFile writes this field, so it must
     * only be called after execute has appended the rows.
     */
    CsvBuilder csvBuilder = new CsvBuilder("\t", false, "\n");

    public void execute(Map<String, Object> context) throws BusinessException {

        int nbOK = 0;
        int nbKO = 0;
        // Reset before anything else, because a thrown exception in an earlier run could have left
        // these fields filled.
        fileName = "";
        // A run keeps nothing of an earlier run of the same instance: rows, line numbers, parameters.
        csvBuilder = new CsvBuilder("\t", false, "\n");
        nbLig = 0;
        cfTypeDemande = "";

        try {

            Date theDayDate = null;
            String dateList = "";

            // la sequence
            sequenceNumber();

            // récupération des CF
            if(context.get("cf_date") != null) {
                dateList = (String) context.get("cf_date");
            }
            String[] allDate = null;

            if(context.get("cf_type_demande") != null) {
                cfTypeDemande = (String) context.get("cf_type_demande");
            }

            if(StringUtils.isBlank(dateList)) {
                theDayDate = new Date();
            } else {
                // Dates are yyyy-MM-dd separated by ";". One date selects that whole day and two
                // dates select from the first day to the end of the second. With more than two,
                // types A and B match nothing.
                allDate = dateList.split(";");
            }



            // With no cf_type_demande all three types run in the order A, B, M. cfTypeDemande then
            // stays empty, which affects the file name and the output directory; each row's type
            // column and termination date follow the type that selected it.
            if(StringUtils.isBlank(cfTypeDemande)) {
                // The default order is A, B, M, so in a full run the terminated rows come before
                // the modification rows, and nbLig numbers them in that order.
                splitCfTypeDemande = new String[]{"A", "B", "M"};
            } else {
                splitCfTypeDemande = cfTypeDemande.split(";");
            }

            if(splitCfTypeDemande != null && splitCfTypeDemande.length > 0) {
                // Any unparsable date raises a ParseException, which the outer catch turns into a
                // BusinessException, so the run writes no file.
                SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");
                for(String type : splitCfTypeDemande) {
                	// Blank entries such as the empty piece in "A;;B" are skipped. currentType
                	// must be set before any row is written, because addLineToCSV reads it for the
                	// type column and the termination date.
                	if(type!=null && StringUtils.isNotBlank(type.trim())) {
                    type = type.trim();
                    currentType = type;
                    if("A".equals(type)) {
                    	List<Subscription> subscriptions = new ArrayList<>();
                    	if(theDayDate != null) {
                         	 // With no cf_date the window is today, from midnight to 23:59:59.999
                         	 // in the default time zone.
                         	 Date dateBefore = modifDateFrom(theDayDate);
                             Date dateAfter = modifDate(theDayDate);

                             subscriptions = subscriptionService.getEntityManager()
                                 .createQuery("select ae from Subscription ae where ae.auditable.created BETWEEN :date1 AND :dateTo", Subscription.class)
                                 .setParameter("date1", dateBefore)
                                 .setParameter("dateTo", dateAfter)
                                 .getResultList();
                             } else if(allDate != null && allDate.length == 1) {
                                 // read one date
                                 Date date = dateParser.parse(allDate[0].trim());
                                 Date dateBefore = modifDateFrom(date);
                                 Date dateAfter = modifDate(date);

                                 subscriptions = subscriptionService.getEntityManager()
                                         .createQuery("select ae from Subscription ae where ae.auditable.created BETWEEN :date1 AND :dateTo", Subscription.class)
                                         .setParameter("date1", dateBefore)
                                         .setParameter("dateTo", dateAfter)
                                         .getResultList();

                             } else if(allDate != null && allDate.length == 2) {
                                 // read two date

                                 Date date1 = dateParser.parse(allDate[0].trim());
                                 Date date2 = dateParser.parse(allDate[1].trim());
                                 Date dateTo = modifDate(date2);

                                 subscriptions = subscriptionService.getEntityManager()
                                         .createQuery("select ae from Subscription ae where ae.auditable.created BETWEEN :date1 AND :dateTo", Subscription.class)
                                         .setParameter("date1", date1)
                                         .setParameter("dateTo", dateTo)
                                         .getResultList();
                             }
                            
                             // Every subscription created in the window is passed on, whatever its
                             // status. addLineToCSV may still reject it by throwing for an unknown
                             // grid.
                             for(Subscription sub : subscriptions) {
         						log.error("création file");
         						addLineToCSV(csvBuilder, sub);
         						nbOK++;
         					}
                    } else if("M".equals(type)) {
                    	// M collects subscriptions from three sources and merges them before
                    	// writing, so one subscription reached in several ways yields a single
                    	// row.
                    	List<CustomerAccount>   customerAccounts = new ArrayList<>();
                    	List<PaymentMethod> paymentMethods=new ArrayList<>();
                    	List<Subscription> subscriptions = new ArrayList<>();
           			 	Date dateBefore = null;
                        Date dateAfter = null;
                    	if(theDayDate != null) { 
                    		 dateBefore = modifDateFrom(theDayDate);
                             dateAfter = modifDate(theDayDate);
                    	} else if(allDate != null && allDate.length == 1) {
                    		// Unlike in A and B, the string goes to the parser untrimmed, and both
                    		// bounds are normalised to day start and day end.
                    		dateBefore = modifDateFrom(dateParser.parse(allDate[0]));
                            dateAfter = modifDate(dateParser.parse(allDate[0]));
                    	} else if(allDate != null && allDate.length == 2) {
                    		dateBefore = modifDateFrom(dateParser.parse(allDate[0]));
                            dateAfter = modifDate(dateParser.parse(allDate[1]));
                        }
                    	log.info("recuperation des souscript pour les dates : dateBefore:"+dateBefore+", dateAfter : " + dateAfter);
                		// recupération des listes
                		subscriptions = subscriptionService.getEntityManager()
           			                     .createQuery("select ae from Subscription ae where ae.auditable.updated BETWEEN :dateBefore AND :dateAfter AND ae.status=:status", Subscription.class)
           			                     .setParameter("dateBefore", dateBefore)
           			                     .setParameter("dateAfter", dateAfter)
           			                     .setParameter("status", SubscriptionStatusEnum.ACTIVE)
           			                     .getResultList();
                		// Source two: payment methods whose audit dates fall in the window. Only
                		// their customer accounts are used, in the loop further down.
                		paymentMethods=paymentMethodService.getEntityManager()
						                .createQuery("select ae from PaymentMethod ae where ( ae.auditable.updated BETWEEN :dateBefore AND :dateAfter ) OR ( ae.auditable.created BETWEEN :dateBefore AND :dateAfter ) AND ae.preferred = true  " , PaymentMethod.class)
						                .setParameter("dateBefore", dateBefore)
						                .setParameter("dateAfter", dateAfter)
						                .getResultList();
           			   // Source three: customer accounts updated in the window, used to reach
           			   // their subscriptions.
           			   customerAccounts=customerAccountService.getEntityManager()
           				                .createQuery("select ae from CustomerAccount ae where ae.auditable.updated BETWEEN :dateBefore AND :dateAfter", CustomerAccount.class)
           				                .setParameter("dateBefore", dateBefore)
           				                .setParameter("dateAfter", dateAfter)
           				                .getResultList();
           			   log.info("size of sub : " + subscriptions.size());
               			// recupération des souscription lie a ca pour type de données M
           		    for(CustomerAccount cA : customerAccounts) {
           		    	// A subscription is taken only when its billing account, its user account
           		    	// and the subscription itself are all ACTIVE.
           		    	List<Subscription> subs = cA.getBillingAccounts().stream().filter(ba -> ba.getStatus() == AccountStatusEnum.ACTIVE)
							    		.flatMap(ba -> ba.getUsersAccounts().stream())
							    		.filter(ua -> ua.getStatus() == AccountStatusEnum.ACTIVE)
							    		.flatMap(ua -> ua.getSubscriptions().stream())
							    		.filter(sub -> sub.getStatus()==SubscriptionStatusEnum.ACTIVE)
							    		.collect(Collectors.toList());
           			    	subscriptions.addAll(subs);	
           		    }
           		    
           		   
               		    log.info("size of sub + sub of ca : " + subscriptions.size());
           		   // recupération des souscription lie a payment method  pour type de données M
           		    int subPayment=0;
           		    for(PaymentMethod paymentMethod : paymentMethods) {
           		    	// Payment methods without a customer account add nothing.
           		    	CustomerAccount cA =paymentMethod.getCustomerAccount();
           		    	if(cA!=null) {
           		    		log.info("CA : " + cA.getCode());
           		    		List<Subscription> subs = cA.getBillingAccounts().stream().filter(ba -> ba.getStatus() == AccountStatusEnum.ACTIVE)
							    		.flatMap(ba -> ba.getUsersAccounts().stream())
							    		.filter(ua -> ua.getStatus() == AccountStatusEnum.ACTIVE)
							    		.flatMap(ua -> ua.getSubscriptions().stream())
							    		.filter(sub -> sub.getStatus()==SubscriptionStatusEnum.ACTIVE)
							    		.collect(Collectors.toList());
           		    		
           		    		log.info("each sub of CA : " + subPayment);
           		    		subPayment+=subs.size();
           		    		
           		    		
           			    	subscriptions.addAll(subs);	

           		    	}
           		    	
           		    }
           		   log.info("sub of payment : " + subPayment);
           		   log.info("size of sub + sub of ca  + sub of payment : " + subscriptions.size());
           		// souscriptions non résiliées, sans doublons (par id)
           		List<Subscription> subscriptionFiltre = subscriptions.stream()
						.filter(sub -> sub.getTerminationDate()==null)
						.collect(Collectors.collectingAndThen(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparingLong(BaseEntity::getId))), ArrayList::new));
           		    //l'écriture une par une dans un fichier présisant en subscription
           		    for(Subscription sub : subscriptionFiltre) {
           		    	// Rows for M are written in ascending subscription id, because the TreeSet
           		    	// sorts by id while it removes duplicates.
           		    	addLineToCSV(csvBuilder, sub);
           		    	nbOK++;
           		    }
                    } else if("B".equals(type)) {
                    	List<Subscription> subscriptions = new ArrayList<>();

                        if(theDayDate != null) {
                       	 Date dateBefore = modifDateFrom(theDayDate);
                           Date dateAfter = modifDate(theDayDate);

                           subscriptions = subscriptionService.getEntityManager()
                               .createQuery("select ae from Subscription ae where ae.auditable.updated BETWEEN :date1 AND :dateTo", Subscription.class)
                               .setParameter("date1", dateBefore)
                               .setParameter("dateTo", dateAfter)
                               .getResultList();
                        } else if(allDate != null && allDate.length == 1) {
                           // read one date
                           Date date = dateParser.parse(allDate[0].trim());
                           Date dateBefore = modifDateFrom(date);
                           Date dateAfter = modifDate(date);

                           subscriptions = subscriptionService.getEntityManager()
                                   .createQuery("select ae from Subscription ae where ae.auditable.updated BETWEEN :date1 AND :dateTo", Subscription.class)
                                   .setParameter("date1", dateBefore)
                                   .setParameter("dateTo", dateAfter)
                                   .getResultList();

                       } else if(allDate != null && allDate.length == 2) {
                           // read two date

                           Date date1 = dateParser.parse(allDate[0].trim());
                           Date date2 = dateParser.parse(allDate[1].trim());
                           Date dateTo = modifDate(date2);

                           subscriptions = subscriptionService.getEntityManager()
                                   .createQuery("select ae from Subscription ae where ae.auditable.updated BETWEEN :date1 AND :dateTo", Subscription.class)
                                   .setParameter("date1", date1)
                                   .setParameter("dateTo", dateTo)
                                   .getResultList();
                       }
                       
                        for(Subscription sub : subscriptions) {
    						// Only terminated subscriptions are written for B. This also
    						// guarantees the non-null termination date that addLineToCSV formats
    						// for type B.
    						if(sub.getTerminationDate()!=null) {
    							log.error("création file");
    							addLineToCSV(csvBuilder, sub);
    							nbOK++;
    						}
    					}
                    }
                }}
            }

            // RESULT_NB_OK reports nbLig, the rows actually written, not the nbOK counter of
            // subscriptions passed to addLineToCSV.
            context.put("RESULT_NB_OK", nbLig);
            context.put("RESULT_NB_KO", nbKO);
            context.put("RESULT_REPORT", "nombre de lignes exportés. : " +nbLig);


            DateUtils.setDateToStartOfDay(theDayDate);
            DateUtils.setDateToEndOfDay(theDayDate);

            String outputDirCreation = "";
            String outputDirModification = "";
            String outputDirResiliation = "";

            // A subdirectory is chosen only when cf_type_demande is exactly one type. A value such
            // as "A;M", or an empty one, writes the file directly in the chroot directory.
            if(!cfTypeDemande.isEmpty() && "A".equals(cfTypeDemande)) {

                outputDirCreation = "contrat_activation";

             } else if(!cfTypeDemande.isEmpty() && "M".equals(cfTypeDemande)) {

            	 outputDirModification = "contrat_modification";

            } else if(!cfTypeDemande.isEmpty() && "B".equals(cfTypeDemande)) {

            	outputDirResiliation = "contrat_resiliation";

           }
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmm");		
            String dateNow = LocalDateTime.now().format(formatter);
            // For example, type "M" gives "M_" followed by the 12-digit minute timestamp. With an
            // empty cfTypeDemande the name starts with "_".
            fileName = cfTypeDemande + "_" +  dateNow;
            // fileName advances the sequence. The file name and every row still use
            // currentSequenceNumber, which was read at the start of execute before that advance.
            fileName = fileName(fileName);

            log.info("nombre des lignes exportés : " + nbLig);
            
			// The sequence has already advanced above, so a run with no rows still consumes a
			// sequence number without writing a file.
			if(nbLig > 0) {
				generateFile(outputDirCreation, outputDirModification, outputDirResiliation, fileName);
			}


        }  catch (Exception e) {
            // Every failure, including a missing sequence, a parse error or an unknown grid,
            // reaches the caller as a BusinessException carrying only the original message.
            log.error("Error sExportComptableJobScript : ", e);
            throw new BusinessException(e.getMessage());
        }

    }



	/**
	 * Appends one row for sub unless verifFlag is true. Every branch below appends the same number
	 * of values, so each row keeps 31 columns; a new column must be added in every branch.
	 */
	void addLineToCSV(CsvBuilder file, Subscription sub) {
		// verifFlag returns false or throws. An unknown grid therefore aborts the run here, before
		// nbLig is incremented and before any value of this row is appended.
		boolean flag = verifFlag(sub);
		log.info("sub code : "+ sub.getCode() +" flag : " + flag);
		 if(!flag){
		 // Incremented before the row is built, so the first row carries line number 00001.
		 nbLig += 1;
			 
			PointOfDeliveryElec pointOfDeliveryElec=null;
			CustomerAccount cust=null;
			BillingAccount bill=null;
			Customer customer=null;
			
			String codeUser = String.valueOf(sub.getUserAccount().getId());
			

			// The billing account, customer account and customer are resolved in a chain. Each
			// stays null once a link is missing, and that turns its columns into empty values.
			if(StringUtils.isBlank(codeUser) || sub.getUserAccount().getBillingAccount()==null ) {

			} else {
				bill=sub.getUserAccount().getBillingAccount();
				if(bill!=null) {cust=sub.getUserAccount().getBillingAccount().getCustomerAccount();}

				if(cust!=null) { customer=sub.getUserAccount().getBillingAccount().getCustomerAccount().getCustomer();}
											
			}
			DDPaymentMethod ddPaymentMethod=null;
			PaymentMethod paymentMethod=null;
			// With a single payment method it is used whatever its flag. With several, the last
			// preferred one in list order wins, and none is chosen if no method is preferred.
			if(cust!=null && cust.getPaymentMethods()!=null && cust.getPaymentMethods().size() >0) {
				int siz = cust.getPaymentMethods().size();
                if(siz == 1) {
                    paymentMethod = cust.getPaymentMethods().get(0);
                } else {
                    for(PaymentMethod pay : cust.getPaymentMethods()) {
                        if(pay.isPreferred()) {
                        	paymentMethod = pay;
                        }
                    }
                }
			}
			Access access=null;
			
			// Every date column uses yyyyMMdd, eight digits with no separators.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			// Codes are right-padded with '0' to 25 characters, so "SUB12" becomes "SUB12"
			// followed by twenty zeros. Codes longer than 25 stay unchanged.
			file.appendValue(castString(StringUtils.rightPad(sub.getCode(), 25, "0")));
			List<Access> accessPoints = sub.getAccessPoints();
			if(accessPoints!=null && accessPoints.size()>0) {
				int size = accessPoints.size();
                // Both branches take the last access point of the list. Its access user id is also
                // the code used later to look up the point of delivery.
                if(size == 1) {
                	access = accessPoints.get(0);
                } else {
                	access = accessPoints.get(size-1);
                }
				file.appendValue(castString(access.getAccessUserId()));
			} else {
				file.appendValue(null);
			}
			if(customer!=null) { file.appendValue(StringUtils.rightPad(customer.getCode(), 25, "0")); } else { file.appendValue(null); }
			// The custom field values are cast to Date, so they must hold dates.
			if(sub.getCfValue("cf_sub_valid_from")!=null) { file.appendValue(dateFormat.format((Date) sub.getCfValue("cf_sub_valid_from"))); }else { file.appendValue(null); } /*date de début du forfait consommation*/
			if(sub.getCfValue("cf_sub_valid_to")!=null) { file.appendValue(dateFormat.format((Date) sub.getCfValue("cf_sub_valid_to"))); }else { file.appendValue(null); } /*date de fin du forfait consommation*/
			if(sub.getSubscriptionDate()!=null) { file.appendValue(castString(dateFormat.format(sub.getSubscriptionDate()))); }else { file.appendValue(null); }
			// The real termination date is written only for the rows of type B. Every other row
			// gets "99991231".
			if("B".equals(currentType)) {
				String dateTerm = dateFormat.format(sub.getTerminationDate());
				file.appendValue(castString(dateTerm));
			} else {
				// compléter par "99991231"
				file.appendValue("99991231");
			}
			// The payment type's string form is mapped: DIRECTDEBIT gives 1, WIRETRANSFER gives 2,
			// and anything else gives an empty column.
			if(paymentMethod != null) {
				if(castString(paymentMethod.getPaymentType()).equals("DIRECTDEBIT")) {
					file.appendValue(castString("1"));
				} else if(castString(paymentMethod.getPaymentType()).equals("WIRETRANSFER")) {
					file.appendValue(castString("2"));
				} else {
					file.appendValue(null);
				}
			} else {
					file.appendValue(null);
			}
			
			if(cust!= null) { 
				log.info("ca code : " + cust.getCode());
			    // The customer account code is written only when its cf_ca_alternative_payer flag
			    // is true. A missing flag counts as false.
			    Boolean pay = (Boolean) cust.getCfValue("cf_ca_alternative_payer");
			    if(pay != null && pay) {
				    file.appendValue(castString(StringUtils.rightPad(cust.getCode(), 25, "0")));
			    } else {
			    	file.appendValue(null); 
			    }
			} else {
				file.appendValue(null);
			}
			if(bill!= null) { 
			    Boolean ba = (Boolean) bill.getCfValue("cf_ba_alternative_recipient");
			    if(ba != null && ba) {
				    file.appendValue(castString(StringUtils.rightPad(bill.getCode(), 25, "0")));
			    } else {
			    	file.appendValue(null); 
			    }
			} else {
				file.appendValue(null);
			}
			
			if(cust != null) {
                 
                // The direct-debit method is chosen with the same rule as the payment method
                // above: the only one, or else the last preferred one.
                if(cust.getDDPaymentMethods() != null && cust.getDDPaymentMethods().size() > 0) {
                    int siz = cust.getDDPaymentMethods().size();
                    if(siz == 1) {
                        ddPaymentMethod = cust.getDDPaymentMethods().get(0);
                    } else {
                        for(DDPaymentMethod pay : cust.getDDPaymentMethods()) {
                            if(pay.isPreferred()) {
                                ddPaymentMethod = pay;
                            }
                        }
                    }
                }
 
                if(ddPaymentMethod != null) {
                    if(ddPaymentMethod.getBankCoordinates() != null) {
                        file.appendValue(ddPaymentMethod.getBankCoordinates().getIban());
                        file.appendValue(ddPaymentMethod.getBankCoordinates().getBic());
                        file.appendValue(ddPaymentMethod.getMandateIdentification());
                    } else {
                    	// Without bank coordinates the IBAN, BIC and mandate id columns stay
                    	// empty, but the mandate date is still written.
                    	file.appendValue(null).appendValue(null).appendValue(null);
                    }
	                if(ddPaymentMethod.getMandateDate()!=null) {
						String  mandateDate = dateFormat.format( ddPaymentMethod.getMandateDate());
						file.appendValue(castString(mandateDate));
					} else {
							file.appendValue(null);
					}
                } else {
                	// Four empty values stand for IBAN, BIC, mandate id and mandate date, so the
                	// following columns keep their positions.
                	file.appendValue(null)
                    .appendValue(null)
                    .appendValue(null)
                    .appendValue(null);
    			}
            } else {
            	file.appendValue(null)
                .appendValue(null)
                .appendValue(null)
                .appendValue(null);
			}
			if(cust!=null) { 
				file.appendValue(castString(cust.getCfValue("cf_ca_payment_delay")));
				// Class "01" gives Z1. Any other value, including a missing one, gives Z2.
				if("01".equals(cust.getCfValue("cf_ca_class"))) {
					file.appendValue(castString("Z1"));

				} else {
					file.appendValue(castString("Z2"));
				}
		} else {
			file.appendValue(null).appendValue(null);
		}
			// Two columns that are always left empty.
			file.appendValue(null);
			file.appendValue(null);
			
			// Trailing block: the 10-digit sequence number, the 5-digit line number (the seventh
			// row gives "00007"), the request type and the padded subscription code again.
			file.appendValue(castString(StringUtils.leftPad(currentSequenceNumber, 10, "0")))
				.appendValue(castString(StringUtils.leftPad(String.valueOf(nbLig), 5, "0")))
				.appendValue(castString(currentType))
				.appendValue(castString(StringUtils.rightPad(sub.getCode(), 25, "0")))
				.appendValue(castString(sub.getCfValue("cf_sub_cc_sap")));
			if(customer!=null) { file.appendValue(castString(customer.getCfValue("cf_cus_ref_ext_2"))); } else { file.appendValue(null); }
			// Constant value for every row.
			file.appendValue(castString("01"));
			if(bill!=null) { 
				file.appendValue(castString(bill.getCfValue("cf_ba_billing_sending_type")));
				if(bill.getCfValue("cf_ba_billing_type_change_date") != null) {
					String  billingTypeChangeDate = dateFormat.format(bill.getCfValue("cf_ba_billing_type_change_date"));
					file.appendValue(castString(billingTypeChangeDate));
				} else {
					file.appendValue(null);
				}
			} else {
				file.appendValue(null).appendValue(null);
			}
			// Unlike the Z1/Z2 column, a missing cf_ca_class leaves this column empty. Any value
			// other than "01" gives "02".
			if(cust!=null && cust.getCfValue("cf_ca_class")!=null) { file.appendValue(cust.getCfValue("cf_ca_class").equals("01") ? "01" : "02" ); } else { file.appendValue(null); }
			
			
	
			 
			// Grid column, computed from the point of delivery whose code is the last access
			// point's user id.
			if(access!=null) {
				pointOfDeliveryElec = pointOfDeliveryElecService.findByCode( access.getAccessUserId());
				if(pointOfDeliveryElec!=null) { 
					
					String eicGrid = (String) pointOfDeliveryElec.getCfValue("cf_pod_code_eic_grid");
                    String prmSegment = pointOfDeliveryElec.getPrmSegment();

                    // For this specific grid code with segment C5, the column is "T5" plus the
                    // first two characters of the zip code, so zip "75011" gives "T575".
                    if(!StringUtils.isBlank(eicGrid) && !StringUtils.isBlank(prmSegment) &&
                            eicGrid.equals("17X100A100A0001A") && prmSegment.equals("C5")) {

                        String zipCode = pointOfDeliveryElec.getZipCode();
                        String code = suppReste(zipCode);
                        if(!StringUtils.isBlank(code)) {
                            file.appendValue(castString("T5" + code));
                        } else {
                            file.appendValue(null);
                        }
                    } else if(!StringUtils.isBlank(eicGrid)) {

                        String code = verifCodeCtGrid(eicGrid);
                        if(StringUtils.isBlank(code)) {
                            // verifFlag has already made this same lookup for this subscription
                            // and would have thrown first, so an unknown grid never leaves a
                            // partial row here.
                            throw new BusinessException(access.getAccessUserId() + " Grid inconnu ");
                        } else {
                            file.appendValue(castString(code));
                        }
                        
                    } else {
                    	file.appendValue(null);
                    }
				}else {file.appendValue(null);}
			}else { file.appendValue(null); }
			
			file.appendValue(castString(sub.getSubscriptionTerminationReason() != null ? sub.getSubscriptionTerminationReason().getCode() : null));
			if(pointOfDeliveryElec!=null) {
				// The filter matches the offer code exactly and the point-of-delivery segment
				// through the "wildcardOr" key. The first matching row's offer_sap is written.
				Map<String, Object> filter=new HashMap<>();
				filter.put("offer_ibis",sub.getOffer().getCode());
				filter.put("wildcardOr segment_pod",pointOfDeliveryElec.getPrmSegment());
				List<Map<String, Object>> list = customTableService.list(CT_OFFER_CLIENT_TYPE,new PaginationConfiguration(filter));
				if(!list.isEmpty()) { 
					file.appendValue((String) list.get(0).get("offer_sap"));
				} else {
					file.appendValue(null);
				}
			}else {file.appendValue(null);}
			// Closes the row. Rows that are never closed here do not exist, because an exception
			// abandons the whole run.
			file.startNewLine();
		 }

	}


	/**
	 * Custom table that maps an offer code and a point-of-delivery segment to the offer_sap value
	 * written in the last column.
	 */
	private static String CT_OFFER_CLIENT_TYPE = "ct_offer_client_type";


	/**
	 * Returns the same day at 23:59:59.999, used as the inclusive upper bound of BETWEEN.
	 */
	Date modifDate(Date dateTo) {
        // Calendar.getInstance uses the default time zone, so day boundaries follow the server's
        // zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTo);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /**
     * Returns the same day at 00:00:00.000, used as the lower bound.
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


    /**
     * Builds "<prefix><name>_<10-digit currentSequenceNumber>.csv". Fails when the
     * Export_Contart_INCREMENT sequence does not exist.
     */
    private String fileName(String name) {



        // The sequence must exist, but sequenceNumber has already checked it at the start of
        // execute.
        CustomerSequence sequence = customerSequenceService.findByCode("Export_Contart_INCREMENT");
        if (sequence == null) {
            throw new BusinessException("Sequence Export_Contart_INC_SEQ n'est pas présent");
        }

        // Advances the stored sequence as a side effect. The prefix comes from the sequence's
        // generic sequence, and the number in the name is the one read earlier.
        sequence = customerSequenceService.getNextNumber(sequence);
        GenericSequence genericSequence = sequence.getGenericSequence();
        return new StringBuilder(genericSequence.getPrefix()).append(name).append("_").append(StringUtils.leftPad(currentSequenceNumber, 10, "0")).append(".csv").toString();
    }

    /**
     * Reads the current number without advancing it. execute calls this before any query, so a
     * missing sequence stops the run before any work is done.
     */
    private void sequenceNumber() {

        CustomerSequence sequence = customerSequenceService.findByCode("Export_Contart_INCREMENT");
        if (sequence == null) {
            throw new BusinessException("Sequence Export_Contart_INC_SEQ n'est pas présent");
        }

        GenericSequence genericSequence = sequence.getGenericSequence();
        // The number is formatted by getLongAsNChar with the sequence's configured size. The
        // callers then left-pad it to 10.
        currentSequenceNumber = org.cyberix.commons.utils.StringUtils.getLongAsNChar(genericSequence.getCurrentSequenceNb(), genericSequence.getSequenceSize());
    }

	
	/**
	 * Writes the shared csvBuilder to the chroot directory of the current provider, inside the
	 * first non-blank of the three subdirectory names if there is one.
	 */
	public void generateFile(String outputDirCreation, String outputDirModification, String outputDirResiliation, String fileName) throws BusinessException {
		try {
            ProviderService providerService = (ProviderService) getServiceInterface("ProviderService");
            Provider appProvider = providerService.getProvider();

            String absolutFileName = ParamBean.getInstance().getChrootDir(appProvider.getCode());

            if(!StringUtils.isBlank(outputDirCreation)) {
                // The regex removes every dot together with the character after it. The constants
                // passed in by execute contain no dots, so they are used as they are.
                absolutFileName = absolutFileName + File.separator + outputDirCreation.replaceAll("\\..","");
            } else if(!StringUtils.isBlank(outputDirModification)) {
                absolutFileName = absolutFileName + File.separator + outputDirModification.replaceAll("\\..","");
            } else if(!StringUtils.isBlank(outputDirResiliation)) {
                absolutFileName = absolutFileName + File.separator + outputDirResiliation.replaceAll("\\..","");
            }

            absolutFileName = absolutFileName + File.separator + fileName;
            
            // Only the field is written. A builder passed to addLineToCSV is not what ends up in
            // the file unless it is this same field.
            csvBuilder.toFile(absolutFileName);

        } catch (Exception e) {
            e.printStackTrace();
            throw new BusinessException(e.getMessage());
        }
		
		
	}

    /**
     * Turns null into null and anything else into its string form. A value whose text is exactly
     * "null" also becomes null.
     */
    String castString(Object obj) {
        String value = String.valueOf(obj);
        if("null".equals(value)) {
            return null;
        }
        return value;
    }

    /**
     * Returns the text before the first space, for example "12 rue" gives "12". A blank input
     * gives null.
     */
    String separateur(String adress1){
        String[] splite=null;
        String rue=null;
        if(StringUtils.isNotBlank(adress1)) {
            splite=adress1.split(" ");
            rue=splite[0];
        }
        return rue;
    }

    /**
     * Keeps the first two characters of the zip code, for example "75011" gives "75". A blank zip
     * gives an empty string.
     */
    String suppReste(String zipCode) {
        String code="";
        if(StringUtils.isNotBlank(zipCode)) {
            char[] myChars=zipCode.toCharArray();
            code=Character.toString(myChars[0])+Character.toString(myChars[1]);
        }
        return code;
    }

    /**
     * Returns code_catalog from the first ct_grid row whose code_eic matches, or an empty string
     * when no row matches. Lookup failures are rethrown as BusinessException.
     */
    String verifCodeCtGrid(String eicGrid) {
        String code="";
        try {
            Map<String, Object> filter=new HashMap<>();
            filter.put("code_eic",eicGrid);
            PaginationConfiguration paginationConfiguration = new PaginationConfiguration(filter);
            List<Map<String, Object>> list = customTableService.list(CUSTOM_TABLE_CT_GRID, paginationConfiguration);
            if(list!=null &&list.size() >0) {
                code=(String) list.get(0).get("code_catalog");
            }
            return code;
        }catch(Exception e) {
            e.printStackTrace();
            throw new BusinessException(e.getMessage());
        }
    }

	 /**
	  * Resolves the point of delivery the same way addLineToCSV does. It returns false in every
	  * branch and throws when the grid has no ct_grid entry, which makes it a validation step for
	  * the grid.
	  */
	 Boolean verifFlag(Subscription sub){
		 
		 boolean flag=false;
		 PointOfDeliveryElec pointOfDeliveryElec=null;
		 try {
			 Access access=null;
				List<Access> accessPoints = sub.getAccessPoints();
				if(accessPoints!=null && accessPoints.size()>0) {
					int size = accessPoints.size();
	                if(size == 1) {
	                	access = accessPoints.get(0);
	                } else {
	                	access = accessPoints.get(size-1);
	                }
				
				}
				if(access!=null) {
					pointOfDeliveryElec = pointOfDeliveryElecService.findByCode( access.getAccessUserId());
				if(pointOfDeliveryElec!=null) { 
					
					String eicGrid = (String) pointOfDeliveryElec.getCfValue("cf_pod_code_eic_grid");
                    String prmSegment = pointOfDeliveryElec.getPrmSegment();

                    // With the special grid and segment C5, the zip code decides the column, so no
                    // ct_grid lookup is needed.
                    if(!StringUtils.isBlank(eicGrid) && !StringUtils.isBlank(prmSegment) &&
                            eicGrid.equals("17X100A100A0001A") && prmSegment.equals("C5")) {

                        String zipCode = pointOfDeliveryElec.getZipCode();
                        String code = suppReste(zipCode);
                        if(!StringUtils.isBlank(code)) {
                            flag= false;
                        }
                    } else if(!StringUtils.isBlank(eicGrid)) {

                        String code = verifCodeCtGrid(eicGrid);
                        if(StringUtils.isBlank(code)) {
                            // Thrown inside the try, so the catch below rethrows it as a new
                            // BusinessException with the same message.
                            throw new BusinessException(access.getAccessUserId() + " Grid inconnu ");
                        } else {
                        	flag=false;
                        }
                        
                    } 

				}
				}
		 } catch(Exception e) {
			 e.printStackTrace();
	            throw new BusinessException(e.getMessage());
		 }
		 return flag;
	 }
}
