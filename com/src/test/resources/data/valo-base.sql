-- Rating base, on top of base.sql: EDR 1 (1 to 31 January 2024, quantity 1, PRM of delivery point 1) and its
-- wallet operation 1 (charge instance 1, subscription 1, quantity 1, tax 20 %), and one ct_valo_config row
-- per profile. A script that does not switch parameter9 itself needs "update rating_edr set parameter9 = ...".
insert into rating_edr (id, subscription_id, access_code, parameter3, parameter5, parameter6, parameter7,
  date_param1, date_param2, date_param3, date_param4, quantity, status) values
  (1, 1, '12345678901234', 'F_BASE', 'OPT-1', 'MES', 'ABO', '2024-01-01', '2024-01-31', '2024-01-01', '2024-01-31',
   1, 'OPEN');
insert into billing_wallet_operation (id, code, edr_id, charge_instance_id, subscription_id, quantity, tax_percent)
  values (1, 'CH_VEMS', 1, 1, 1, 1, 20);
insert into ct_valo_config (profile, price_table, filters, date_from, date_to, rounding, rounding_mode) values
  ('ABO_FOUR', 'ct_contracted_price_elements', 'cf_price_element_type=parameter9', 'cf_validity_start_date',
   'cf_validity_end_date', 2, 'HALF_UP'),
  ('CONSO_FOUR', 'ct_contracted_price_elements', 'cf_price_element_type=parameter9;cf_time_of_use=parameter3',
   'cf_validity_start_date', 'cf_validity_end_date', 4, 'HALF_UP'),
  ('CAPA', 'ct_contracted_price_elements', 'cf_price_element_type=parameter9', 'cf_validity_start_date',
   'cf_validity_end_date', 4, 'HALF_UP'),
  ('CAPACITE', 'ct_contracted_price_elements', 'cf_price_element_type=parameter9', 'cf_validity_start_date',
   'cf_validity_end_date', 4, 'HALF_UP'),
  ('SERVICE_CLIENT', 'ct_contracted_price_elements', 'cf_price_element_type=parameter9', 'cf_validity_start_date',
   'cf_validity_end_date', 2, 'HALF_UP'),
  ('TURPE_ABO', 'ct_turpe_abo', 'fta=cf_pod_elec_fta', 'date_debut', 'date_fin', 4, 'HALF_UP'),
  ('TURPE_CONSO', 'ct_turpe_conso', 'fta=cf_pod_elec_fta;classe_temporelle=parameter3', 'date_debut', 'date_fin', 4,
   'HALF_UP'),
  ('CSPE', 'ct_cspe', null, 'date_debut', 'date_fin', 4, 'HALF_UP'),
  ('CONSO_CEE', 'ct_cee', null, 'date_debut', 'date_fin', 4, 'HALF_UP'),
  ('BTINF', 'ct_tccfe', 'niveau_tension=parameter9', 'date_debut', 'date_fin', 4, 'HALF_UP'),
  ('BTSUP_HT', 'ct_tccfe', 'niveau_tension=parameter9', 'date_debut', 'date_fin', 4, 'HALF_UP');
