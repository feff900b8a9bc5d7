package com.cytemex.job.model;

/**
 * Supply cost detail of the SAP export. No fill method adds one yet, so the list stays empty and is
 * left out of the JSON.
 */
public class SupplyCostDetails {

}
