-- ExportSapFacturation: on 2024-12-30, invoices for each request type (01 VEMS_RES, 02 AN-, 03 and 04
-- VEMS_MANUEL, 04 VEMS_FRAIS) with their rated transactions, the concept catalogue and the ENEDIS grid.
-- VEMS_RES-0001 reads its meters from the MACO stand-in (operation 501, see ../sap-maco.json).
-- The FTA gets an end date: fillTechnicalInfo compares the operation end date with both bounds.
update pod_elec set cf_values = '{"cf_pod_elec_puiss_souscrite_1":[{"long":9}],"cf_pod_code_eic_grid":[{"string":"17X100A100A0001A"}],"cf_pod_elec_fta":[{"string":"BTINFCU4","from":"2020-01-01","to":"2030-01-01"}],"cf_pod_elec_profil":[{"string":"RES1"}]}';
update billing_subscription set cf_values = '{"cf_sub_cc_sap":[{"string":"CC01"}],"cf_sub_option_tarifaire":[{"string":"HPHC"}]}';
insert into ct_grid (code_eic, code_catalog, invoice_information) values
  ('17X100A100A0001A', 'ENEDIS_CAT', 'Dépannage Enedis');
insert into ct_concept_catalogue (codeRt, filterparam, priorite, value, groupe, unit, description) values
  ('ISCAT_VEMS_CONSO_ENERGIE', 'HP', 2, 'CONSO_HP', 'CONSO', 'kWh', 'Heures pleines du Startdate au Enddate'),
  ('ISCAT_VEMS_CONSO_ENERGIE', 'HC', 3, 'CONSO_HC', 'CONSO', 'kWh', 'Heures creuses'),
  ('ISCAT_VEMS_ABO', '*', 5, 'ABO_ANCIEN', 'ABO', 'j', 'Ancien abonnement'),
  ('ISCAT_VEMS_ABO', '*', 1, 'ABO', 'ABO', 'j', 'Abonnement du Startdate au Enddate');
insert into billing_tax (id, code) values (1, 'TAX_20'), (2, 'TAX_5_5');
insert into billing_accounting_code (id, code) values (1, '706100');
insert into billing_invoice_sub_cat (id, code, accounting_code_id) values (1, 'SC_ELEC', 1);
insert into billing_invoice (id, invoice_number, billing_account_id, subscription_id, created, cf_values) values
  (1, 'VEMS_RES-0001', 3, 1, '2024-12-30 10:00:00', '{"cf_inv_date_debut_operation":[{"date":"2024-12-01"}],"cf_inv_date_fin_operation":[{"date":"2024-12-31"}],"cf_pod_date_prochain_releve":[{"date":"2025-01-31"}]}'),
  (2, 'VEMS_RES-0002', 3, 1, '2024-12-29 23:30:00', '{"cf_inv_date_fin_operation":[{"date":"2024-11-30"}]}'),
  (3, 'AN-0001', 3, null, '2024-12-30 11:00:00', '{"cf_inv_cancelation_reason":[{"string":"ERREUR_INDEX"}],"cf_inv_date_fin_operation":[{"date":"2024-12-31"}]}'),
  (4, 'VEMS_MANUEL-0001', 3, 1, '2024-12-30 12:00:00', '{"cf_inv_linked_ref":[{"string":"VEMS_RES-0001,VEMS_RES-0000"}],"cf_inv_date_fin_operation":[{"date":"2024-12-31"}]}'),
  (5, 'VEMS_MANUEL-0002', 3, 1, '2024-12-30 12:00:00', '{"cf_inv_date_fin_operation":[{"date":"2024-12-31"}]}'),
  (6, 'VEMS_FRAIS-0001', 3, 1, '2024-12-30 12:00:00', '{"cf_inv_date_fin_operation":[{"date":"2024-12-31"}]}');
insert into billing_rated_transaction (id, code, parameter1, parameter3, start_date, end_date, quantity,
  unit_amount_without_tax, amount_without_tax, tax_id, invoice_sub_category_id, invoice_id, cf_values) values
  (1, 'ISCAT_VEMS_CONSO_ENERGIE', null, 'HP', '2024-12-01', '2024-12-31', 10.001, 0.15, 1.50, 1, 1, 1, '{"cf_rt_id_operation_de_traitement":[{"string":"501"}]}'),
  (2, 'ISCAT_VEMS_CONSO_ENERGIE', null, 'HC', '2024-12-01', '2024-12-31', 5, 0.10, 0.50, 1, 1, 1, null),
  (3, 'ISCAT_VEMS_ABO', null, null, '2024-12-01', '2024-12-31', 30, 0.40, 12, 2, 1, 1, null),
  (4, 'ISCAT_VEMS_CSPE', null, null, '2024-12-01', '2024-12-31', 15, 0, 0, 1, 1, 1, null),
  (5, 'ISCAT_VEMS_ABO', 'CORRECTIF', null, '2024-11-01', '2024-11-30', 30, -0.40, -12, 2, 1, 4, null),
  (6, 'ISCAT_VEMS_ABO', 'PLANIFIEE', null, '2024-11-01', '2024-11-30', 30, 0.40, 12, 2, 1, 5, null),
  (7, 'ISCAT_VEMS_ABO', null, null, '2024-12-01', '2024-12-31', 1, 25, 25, 1, 1, 6, null);
