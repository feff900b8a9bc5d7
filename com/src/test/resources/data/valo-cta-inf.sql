-- CTA of a C5 (IbisCtaInfValo), on top of valo-abo-turpe-inf.sql and valo-cta.sql: the EDR runs to 29 February
-- 2024, a second TURPE row (9 kVA x 10 + 251 + 25 = 366 a year) from 1 February, the coefficient 0.3 from 16 February,
-- and coefficients of other types that the C5 CTA leaves aside.
update rating_edr set date_param2 = '2024-02-29';
update ct_turpe_abo set date_fin = '2024-01-31';
insert into ct_turpe_abo (fta, code_prix, tarif_composante_gestion, tarif_composante_comptage,
  tarif_composante_soutirage, prix_composant_soutirage_bt, date_debut) values
  ('BTINFCU4', 'P1', 251, 25, 10, 12.2, '2024-02-01');
update tab_vems_cta set date_fin = '2024-02-15';
insert into tab_vems_cta (coef_cta, type_energie, type_cta, date_debut) values (0.3, 'ELEC', 'DIST', '2024-02-16'),
  (0.5, 'GAZ', 'DIST', '2023-01-01'), (0.9, 'ELEC', 'TRANS', '2023-01-01');
