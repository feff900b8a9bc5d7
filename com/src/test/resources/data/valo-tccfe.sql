-- TCCFE (IbisTccfeValo), on top of valo-base.sql: 3.1 MWh, a subscription not exempted, 3.2 per MWh in BTINF.
update rating_edr set quantity = 3.1;
update billing_subscription set cf_values = '{"cf_sub_exo_tccfe":[{"boolean":false}]}';
insert into ct_tccfe (niveau_tension, code_insee, prix_tccfe_mwh, date_debut) values
  ('BTINF', '75102', 3.2, '2023-01-01'), ('BTSUP_HT', '75102', 9.9, '2023-01-01');
