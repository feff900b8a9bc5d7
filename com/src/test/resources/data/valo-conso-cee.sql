-- CEE (IbisConsoCeeValo), on top of valo-base.sql: 4.50 per unit; an EDR of 3.1 over its 31 days.
update rating_edr set quantity = 3.1;
insert into ct_cee (code_prix, cf_price_value, date_debut) values ('CEE1', 4.5, '2023-01-01');
