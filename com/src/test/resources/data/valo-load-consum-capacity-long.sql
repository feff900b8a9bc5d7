-- On top of valo-load-consum-capacity.sql: the F_BASE coefficient stored as a whole number, 2.
update billing_subscription set cf_values = '{"cf_sub_coef_capacity_base":[{"long":2}]}';
