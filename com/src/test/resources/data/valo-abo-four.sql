-- Supplier flat fee (IbisAboFournisseurPfValo36, SUP36), on top of valo-base.sql: 366 a year (2024), 1.00 a day.
update rating_edr set parameter9 = 'ABO_FOUR';
update billing_wallet_operation set code = 'CH_VEMS_USG_ABO_FOUR_PF_INF_36';
insert into ct_contracted_price_elements (cf_price_element_type, cf_price_value, cf_validity_start_date) values
  ('ABO_FOUR', 366, '2023-01-01');
