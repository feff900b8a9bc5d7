-- On top of valo-load-consum-capacity.sql: a coefficient for F_HP only, none for the EDR's F_BASE.
update billing_subscription set cf_values = '{"cf_sub_coef_capacity_hp":[{"double":0.5}]}';
