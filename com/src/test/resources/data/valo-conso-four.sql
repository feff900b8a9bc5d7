-- Supply consumption (ObrotoConsoFourValo), on top of valo-base.sql: 3.1 MWh in F_BASE, 150 per MWh until
-- 10 January 2024 and 200 from 11 January.
update rating_edr set quantity = 3.1;
insert into ct_contracted_price_elements (cf_price_element_type, cf_time_of_use, cf_price_value,
  cf_validity_start_date, cf_validity_end_date) values ('CONSO_FOUR', 'F_BASE', 150, '2023-01-01', '2024-01-10'),
  ('CONSO_FOUR', 'F_BASE', 200, '2024-01-11', null);
