package com.cytemex.job.model;

/**
 * Request types of the SAP invoice export. ALL stands for every type; the others match the request
 * codes "01" to "04".
 */
public enum TypeRequest {

	ALL(null), TYPE_01("01"), TYPE_02("02"), TYPE_03("03"), TYPE_04("04");

	private final String typeDemande;

	TypeRequest(String typeDemande) {
		this.typeDemande = typeDemande;
	}

	/**
	 * The type of a request code, e.g. "03" gives TYPE_03. An unknown code gives null.
	 */
	public static TypeRequest getByTypeDemande(String typeDemande) {
		for (TypeRequest type : values()) {
			if (type.typeDemande != null && type.typeDemande.equals(typeDemande)) {
				return type;
			}
		}
		return null;
	}
}
