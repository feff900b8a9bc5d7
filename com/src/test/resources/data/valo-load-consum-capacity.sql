-- Capacity by time of use (IbisLoadConsumCapacityValoScript), on top of valo-base.sql: 40 MWh in F_BASE,
-- coefficient 0.5 and 2.00 in F_BASE; an F_HP price that the F_BASE EDR leaves aside.
update rating_edr set quantity = 40;
update billing_subscription set cf_values = '{"cf_sub_coef_capacity_base":[{"double":0.5}]}';
insert into ct_contracted_price_elements (cf_price_element_type, cf_time_of_use, cf_price_value,
  cf_validity_start_date) values ('CAPACITE', 'F_BASE', 2, '2023-01-01'), ('CAPACITE', 'F_HP', 7, '2023-01-01');
