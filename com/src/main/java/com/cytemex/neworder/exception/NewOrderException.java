/*
 * Defines an unchecked exception for new-order errors that carries a message and an optional data
 * object, along with French message templates. A caller picks a template, fills any %s
 * placeholders with String.format, and passes the text to a constructor. The one-argument
 * constructor also sets data to the fixed code string. As a RuntimeException subclass, it needs no
 * throws clause and propagates until something catches it.
 */
package com.cytemex.neworder.exception;

public class NewOrderException  extends RuntimeException {
	/**
	 * Fixed serial version keeps serialized forms compatible while the class fields stay the same.
	 * Because data is typed Object, serializing an instance works only if the value stored there
	 * is itself Serializable or null.
	 */
	private static final long serialVersionUID = 1L;

	     
        /**
         * Holds null after the no-argument constructor, CODE after the one-argument constructor,
         * and the given object after the two-argument one.
         */
        private Object data;
        
        /**
         * Same literal as NewOrderConstant.HTTP_ERROR_STATUS.
         */
        private static final String CODE = "NEW_ORDER_EXCEPTION";
        /**
         * Read only by the no-argument constructor, as the default message.
         */
        private static final String MESSAGE = "NewOrder Param Bad Request";
        /**
         * Same number as NewOrderConstant.HTTP_BAD_REQUEST_ERROR_CODE.
         */
        private static final int STATUS = 400;
        
        /**
         * Templates holding %s are meant for String.format. For example, String.format(ERROR_003,
         * "codeSeller") yields "ERROR_003:La balise codeSeller est manquante". Passing one of them
         * straight to a constructor leaves the literal %s in the message.
         */
        public static final String ERROR_DATE_DATE_FORMAT =     "ERROR: Format %s  est incorrecte (yyyy-MM-dd)";
        public static final String ERROR_001 =                  "ERROR_001:La balise %s n'est pas au format adéquat";
        public static final String ERROR_002 =                  "ERROR_002:La balise %s n'existe pas";
        public static final String ERROR_003 =                  "ERROR_003:La balise %s est manquante";
        /**
         * Templates without %s, such as this one, can be used as they are. If String.format gets
         * extra arguments for them, it ignores the extras.
         */
        public static final String ERROR_004 =                  "ERROR_004:Le seller transmis n'existe pas dans le systeme";
        public static final String ERROR_005 =                  "ERROR_005 :%s Le customer transmis n'existe pas dans le système";
        public static final String ERROR_006 =                  "ERROR_006:%s  Les détails du customer manquants";
        public static final String ERROR_007 =                  "ERROR_007:%s Les détails du  customerAccount manquants";
        /**
         * Constants are grouped by topic, not sorted by number, so look codes up by name.
         */
        public static final String ERROR_020 =                  "ERROR_020: %s Les détails de paiement absents";
        public static final String ERROR_009 =                  "ERROR_009:%s le customerAccount n'existe pas dans le système";
        public static final String ERROR_037 =                 	"ERROR_037:%s Les détails du compte de facturation manquants";
        public static final String ERROR_021 =                  "ERROR_021:%s le mode d'envoi de facture n'existe pas dans le système";
        public static final String ERROR_010 =                  "ERROR_010:Le billingAccount transmis n'existe pas dans le système";
        public static final String ERROR_008 =                  "ERROR_008:%s le userAccount est manquant";
        public static final String ERROR_011 =                  "ERROR_011:Le userAccount transmis n'existe pas dans le système";
        public static final String ERROR_012 =                  "ERROR_012:%s le contrat n'est pas relié au codeCustomer transmis";
        public static final String ERROR_013 =                  "ERROR_013:%s le statut legal transmis n'existe pas dans le système";
        /**
         * The accepted titles M. and Mme appear only in this message text. The class itself checks
         * nothing.
         */
        public static final String ERROR_014 =                  "ERROR_014:%s la civilité transmise n'existe pas dans le système. Les valeurs possibles M. ou Mme";
        public static final String ERROR_015 =                  "ERROR_015:%s la category du customer n'existe pas dans le système";
        public static final String ERROR_018 =                  "ERROR_018:%s La FTA transmise n'existe pas dans le système";
        public static final String ERROR_019 =                  "ERROR_019:La date d'activation doit être supérieure à la date du jour";
        public static final String ERROR_022 =                  "ERROR_022:Le pourcentage d'énergie verte doit être compris entre 0 et 1";
        public static final String ERROR_023 =                  "ERROR_023:Les puissances transmises sont incohérentes avec la FTA";
        public static final String ERROR_024 =                  "ERROR_024:Il est impossible de transmettre un volume annuel et un pourcentage de garantie d'origine";
        public static final String ERROR_025 =                  "ERROR_025:Il est impossible de transmettre un volume annuel et des coefficients de capacité";
        public static final String ERROR_026 =                  "ERROR_026:Il est obligatoire de préciser un et un seul élément contractuel pour le client";
        public static final String ERROR_027 =                  "ERROR_027:Le code de l'offre transmis n'existe pas dans le système. Le contrat n'est pas relié au CodeOffre transmis";
        public static final String ERROR_028 =                  "ERROR_028:Il est impossible de souscrire simultanément à l'option cee en volume et en consommation";
        public static final String ERROR_029 =                  "ERROR_029:Il est impossible de souscrire simultanément à l'option énergie verte en volume et en consommation";
        public static final String ERROR_030 =                  "ERROR_030:Il est impossible de souscrire simultanément à l'option capacité en volume et en consommation";
        public static final String ERROR_031 =                  "ERROR_031:La date de fin de contrat doit être strictement supérieure à la date de début de contrat";
        public static final String ERROR_032 =                  "ERROR_032:Le code de l'option arenh tranmis n'existe pas dans le système";
        public static final String ERROR_033 =                  "ERROR_033:Le code de la table de prix tranmis n'existe pas dans le système";
        public static final String ERROR_034 =                  "ERROR_034:%s implique la présence de la table de prix associée";
        public static final String ERROR_035 =                  "ERROR_035:Le code de la colone transmise n'existe pas";
        public static final String ERROR_036 =                  "ERROR_036:Il est impossible d'avoir des valeurs de type différent";
        public static final String ERROR_038 =                  "ERROR_038:%s le POD est manquant";
        public static final String ERROR_039 =                  "ERROR_039:%s le code INSEE du POD est manquant";
        public static final String ERROR_040 =                  "ERROR_040:%s le numéro de téléphone est manquant";
        public static final String ERROR_041 =                  "ERROR_041:Le code liste de prix externe manquant";
        public static final String ERROR_042 =                  "ERROR_042:La date de fin de validité de la ligne de prix  doit être strictement supérieur à la date de début de validité de la ligne de prix";
        public static final String ERROR_043 =                  "ERROR_043:Le prix de la ligne de prix manquant";
        public static final String ERROR_044 =                  "ERROR_044:L'unité prix de la ligne de prix manquante";
        public static final String ERROR_045 =                  "ERROR_045:La date de signature du contrat manquante";
   
        /**
         * This message and the two below have no numbered code prefix.
         */
        public static final String ERROR_CODE_OPTION_DOUBLANT = "ERROR: Il y a des codes d'option en double";
        /**
         * Takes three %s arguments, in order: the thing being created, the customer code and the
         * existing hierarchy code. String.format with fewer than three arguments throws
         * MissingFormatArgumentException.
         */
        public static final String HIERCHY_ALREADY_EXIST =      "Impossible de créer %s pour le customer de code %s  car il est déjà attaché à une autre hiérarchie avec code %s";
        public static final String CUSTOMER_ALREADY_EXIST =     "Le Customer existe déjà avec code %s ";
        
        /**
         * Message becomes MESSAGE and data stays null.
         */
        public NewOrderException() {
	    super(MESSAGE);
	}
        
        /**
         * Chains to the two-argument constructor, so data becomes the CODE string rather than
         * null.
         */
        public NewOrderException(String message)
    	{
    	this(message,CODE);
    	}
        
        /**
         * Stores data exactly as given, null included. Nothing checks the message.
         */
        public NewOrderException(final String message, Object data) {
    	super(message);  
    	this.data = data;
        }
}
