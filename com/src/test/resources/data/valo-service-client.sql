-- Customer service (IbisServiceClientValo), on top of valo-base.sql: 30.50 a month, so 366 a year (2024).
insert into ct_contracted_price_elements (cf_price_element_type, cf_price_value, cf_validity_start_date) values
  ('SERVICE_CLIENT', 30.5, '2023-01-01');
