/*
 * Holds string and integer constants for ticket handling: HTTP status values, an error status
 * word, custom field codes used in JSON and entities, and the codes of the ticket, category and
 * note tables. It has no methods and no state beyond these fixed values.
 */
package com.oc.ticket;

public class OcTicketConstants {
	
	/**
	 * These are boxed Integer values, so compare them with equals: 200 and 400 lie outside the
	 * default Integer cache of -128 to 127, and == may compare distinct objects.
	 */
	public static final Integer HTTP_SUCCESS_CODE=200;
	public static final Integer TECHNICAL_HTTP_ERROR_CODE=400;
	
	public static final String ERROR_STATUS="error";
	
	public static final String PARAM_JSON_ID_CUSTOMER="cf_tkt_client_id";
	public static final String PARAM_JSON_ID_SUB="cf_tkt_subscription_id";
	public static final String PARAM_JSON_STATUS="cf_tkt_status";
	public static final String PARAM_JSON_CODE_CATEGORY="cf_tkt_sub_category_code";
	public static final String PARAM_JSON_CATEGORY="cf_tkt_category";
	public static final String PARAM_JSON_SUB_CATEGORY="cf_tkt_sub_category";
	public static final String PARAM_JSON_ASSIGNED_TEAM="cf_tkt_assigned_team";
	public static final String PARAM_JSON_CHANNEL="cf_tkt_channel";
	public static final String CF_TKT_CATEGORY_ID="cf_tkt_category_id";
	
	/**
	 * Holds the same string as FIELD_NOTE, so both constants name one field.
	 */
	public static final String PARAM_NOTE="cf_tktn_note";
	
	/**
	 * Table codes use the ct_ prefix, while field codes use cf_.
	 */
	public static final String TAB_TICKET="ct_tkt_ticket";
	
	public static final String TAB_CATEGORY="ct_tkt_categories";
	public static final String TAB_NOTE="ct_tkt_note";
	
	// CUSTOM FIELDS
	// TKT SUB_CATEGORY
	public static final String FIELD_CATEGORY = "cf_tktcat_category";
	public static final String FIELD_SUB_CATEGORY = "cf_tktcat_sub_category";
	
	// TKTNOT 
	public static final String FIELD_NOTE="cf_tktn_note";
	public static final String FIELD_VISIBILITY= "cf_tktnot_visibility";
	public static final String FIELD_NOTE_ID_TICKET= "cf_tktnot_ticketid";
	public static final String FIELD_NOTE_DATE_CREATION="cf_tktnot_date_time_creation";
	public static final String FIELD_NOTE_USER_CREATION="cf_tktnot_creation_user";
	
	
	//TICKET
	public static final String FIELD_TICKET_DATE_CREATION="cf_tkt_date_time_creation";
	public static final String FIELD_TICKET_USER_CREATION="cf_tkt_creation_user";
	public static final String PARAM_JSON_ID_TICKET="cf_tkt_ticket_id";
	public static final String FIELD_TICKET_USER_MODIF="cf_tkt_last_modification_user";
	public static final String FIELD_TICKET_DATE_MODIF="cf_tkt_date_time_modification";
}
