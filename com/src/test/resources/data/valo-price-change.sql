-- On top of valo-abo-four.sql: the flat fee doubles from 21 January 2024.
update ct_contracted_price_elements set cf_validity_end_date = '2024-01-20';
insert into ct_contracted_price_elements (cf_price_element_type, cf_price_value, cf_validity_start_date) values
  ('ABO_FOUR', 732, '2024-01-21');
