-- ExportSapContrat: on 2024-12-30 subscription SUB2 is created (A), SUB1 is updated and its customer account
-- gets a direct debit (M), and SUB3 is terminated (B). All three use delivery point 1 (C5 on ENEDIS).
insert into ct_offer_client_type (offer_ibis, segment_pod, offer_sap) values ('OF_VEMS_ELEC_PF', '*', 'ZELEC_PF');
insert into billing_subscrip_termin_reason (id, code) values (1, 'DEMENAGEMENT');
update billing_subscription set updated = '2024-12-30 10:00:00',
  cf_values = '{"cf_sub_cc_sap":[{"string":"CC01"}],"cf_sub_valid_from":[{"date":"2024-01-01"}],"cf_sub_valid_to":[{"date":"2025-12-31"}]}';
update account_entity set cf_values = '{"cf_ba_alternative_recipient":[{"boolean":true}],"cf_ba_billing_sending_type":[{"string":"EMAIL"}],"cf_ba_billing_type_change_date":[{"date":"2024-06-01"}]}'
  where id = 3;
insert into billing_subscription (id, code, status, subscription_date, termination_date, created, updated, offer_id,
  user_account_id, subscription_termination_reason_id, cf_values) values
  (2, 'SUB2', 'ACTIVE', '2024-12-30', null, '2024-12-30 09:00:00', '2024-12-30 09:00:00', 1, 4, null,
   '{"cf_sub_cc_sap":[{"string":"CC02"}]}'),
  (3, 'SUB3', 'RESILIATED', '2023-01-01', '2024-12-30', '2023-01-01 09:00:00', '2024-12-30 15:00:00', 1, 4, 1,
   '{"cf_sub_cc_sap":[{"string":"CC03"}]}');
insert into medina_access (id, access_user_id, subscription_id) values (2, '12345678901234', 2), (3, '12345678901234', 3);
insert into ar_payment_method (id, payment_type, preferred, customer_account_id, created, updated, iban, bic,
  mandate_identification, mandate_date) values
  (1, 'DIRECTDEBIT', true, 2, '2024-12-30 08:00:00', '2024-12-30 08:00:00', 'FR7630006000011234567890189',
   'AGRIFRPP', 'RUM001', '2024-12-30');
