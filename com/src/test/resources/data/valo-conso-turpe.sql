-- TURPE consumption (ObrotoConsoTurpeValo), on top of valo-base.sql: 3.1 MWh at 10.50 per MWh for FTA BTINFCU4.
update rating_edr set parameter9 = 'TURPE_CONSO', quantity = 3.1;
insert into ct_turpe_conso (fta, classe_temporelle, prix_conso_mwh, date_debut) values
  ('BTINFCU4', 'F_BASE', 10.5, '2023-08-01');
