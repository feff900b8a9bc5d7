-- Capacity volume (IbisCapacityVolumeValo), on top of valo-base.sql: 36.60 a year per unit for a volume of 10.
update billing_subscription set cf_values = '{"cf_sub_volume_capacity":[{"double":10.0}]}';
insert into ct_contracted_price_elements (cf_price_element_type, cf_price_value, cf_validity_start_date) values
  ('CAPA', 36.6, '2023-01-01');
