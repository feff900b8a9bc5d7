-- On top of valo-conso-cee.sql: the subscription is exonerated from CEE.
update billing_subscription set cf_values = '{"cf_sub_cee_exonerated":[{"boolean":true}]}';
