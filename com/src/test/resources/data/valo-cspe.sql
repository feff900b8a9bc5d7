-- CSPE (IbisCspeValo), on top of valo-base.sql: 3.1 MWh, 21 per MWh to 15 January 2024, then 22.5.
update rating_edr set parameter9 = 'CSPE', quantity = 3.1;
insert into ct_cspe (prix_ticfe_mwh, date_debut, date_fin) values (21, '2023-01-01', '2024-01-15'),
  (22.5, '2024-01-16', null);
