-- C5 TURPE subscription (IbisAboTurpeINFValo, soutirage charge), on top of valo-base.sql: FTA BTINFCU4, 9 kVA.
update rating_edr set parameter9 = 'TURPE_ABO';
update cat_charge_template set code = 'CH_VEMS_USG_ABO_TURPE_SOUTIRAGE_INF_36';
insert into ct_turpe_abo (fta, code_prix, tarif_composante_gestion, tarif_composante_comptage,
  tarif_composante_soutirage, prix_composant_soutirage_bt, date_debut) values
  ('BTINFCU4', 'P1', 84.2, 25, 8.2, 12.2, '2023-08-01');
