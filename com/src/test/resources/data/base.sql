-- Base data shared by the tests and README's examples: provider, sequences, seller, accounts, subscription,
-- delivery point (PRM 12345678901234, segment C5) and a charge. Each test adds the few rows it needs.
insert into crm_provider (id, code) values (1, 'CYTEMEX');
insert into crm_customer_sequence (id, code, prefix, sequence_size, current_sequence_nb) values
  (1, 'EXPO_SAP_TYPE_01_SEQ', 'SAP_FACT_', 10, 41),
  (2, 'Export_CLIENT_INCREMENT_SAP', 'SAP_CLIENT_', 10, 7),
  (3, 'Export_Contart_INCREMENT', 'SAP_CONTRAT_', 10, 3);
insert into crm_seller (id, code) values (1, 'MAIN_SELLER');
insert into billing_cycle (id, code) values (1, 'CYC_MENSUEL');
insert into cat_offer_template (id, code) values (1, 'OF_VEMS_ELEC_PF');
insert into account_entity (id, account_type, code, description, first_name, last_name, address1, zip_code, city,
  phone, email, status, created, updated, seller_id, customer_id, customer_account_id, billing_cycle_id,
  billing_account_id, cf_values) values
  (1, 'Customer', 'CUST1', 'Martin SARL', 'Jean', 'Martin', '12 rue de la Paix', '75002', 'Paris', '+33612345678',
   'jean.martin@example.org', 'ACTIVE', '2024-03-01 09:00:00', '2024-03-01 09:00:00', null, null, null, null, null,
   '{"cf_cus_legal_entity_type":[{"string":"sarl"}],"cf_cus_sap_bp":[{"string":"BP001"}]}'),
  (2, 'CustomerAccount', 'CA1', 'Martin SARL', 'Jean', 'Martin', '12 rue de la Paix', '75002', 'Paris', null, null,
   'ACTIVE', '2024-03-01 09:00:00', '2024-03-01 09:00:00', null, 1, null, null, null,
   '{"cf_ca_code_naf":[{"string":"3514Z"}],"cf_ca_class":[{"string":"01"}],"cf_ca_alternative_payer":[{"boolean":false}]}'),
  (3, 'BillingAccount', 'BA1', 'Martin SARL facturation', null, null, '12 rue de la Paix', '75002', 'Paris', null,
   null, 'ACTIVE', '2024-03-01 09:00:00', '2024-03-01 09:00:00', null, null, 2, 1, null,
   '{"cf_ba_next_billing_date":[{"date":"2024-04-01"}],"cf_ba_alternative_recipient":[{"boolean":false}]}'),
  (4, 'UserAccount', 'UA1', 'Site Paris', null, null, null, null, null, null, null, 'ACTIVE', '2024-03-01 09:00:00',
   '2024-03-01 09:00:00', null, null, null, null, 3, null);
insert into billing_subscription (id, code, status, subscription_date, created, updated, offer_id, user_account_id,
  cf_values) values
  (1, 'SUB1', 'ACTIVE', '2024-01-01', '2024-03-01 09:00:00', '2024-03-01 09:00:00', 1, 4,
   '{"cf_sub_cc_sap":[{"string":"CC01"}]}');
insert into pod_elec (id, code, grid, prm_segment, address_street_num, address_street, zip_code, city, cf_values)
  values (1, '12345678901234', 'ENEDIS', 'C5', '12', 'rue de la Paix', '75002', 'Paris',
   '{"cf_pod_elec_puiss_souscrite_1":[{"long":9}],"cf_pod_elec_fta":[{"string":"BTINFCU4","from":"2020-01-01"}],"cf_pod_code_eic_grid":[{"string":"17X100A100A0001A"}]}');
insert into medina_access (id, access_user_id, subscription_id, cf_values) values
  (1, '12345678901234', 1, '{"cf_access_pod_id":[{"entity":{"code":"12345678901234"}}]}');
insert into cat_charge_template (id, code, unit_multiplicator) values (1, 'CH_VEMS', 1);
insert into billing_charge_instance (id, code, charge_template_id) values (1, 'CH_VEMS', 1);
