-- C4 TURPE subscription (IbisAboTurpeValo, soutirage charge), on top of valo-base.sql: FTA BTSUPCU, powers
-- HPH 120, HCH 150, HPE 160, HCE 200, PTE 100 kVA.
update rating_edr set parameter9 = 'TURPE_ABO';
update cat_charge_template set code = 'CH_VEMS_USG_ABO_TURPE_SOUTIRAGE_SUP_36_HT';
update pod_elec set prm_segment = 'C4', cf_values = '{"cf_pod_elec_puiss_souscrite_1":[{"long":120}],"cf_pod_elec_puiss_souscrite_2":[{"long":150}],"cf_pod_elec_puiss_souscrite_3":[{"long":160}],"cf_pod_elec_puiss_souscrite_4":[{"long":200}],"cf_pod_elec_puiss_souscrite_5":[{"long":100}],"cf_pod_elec_fta":[{"string":"BTSUPCU"}]}';
insert into ct_turpe_abo (fta, code_prix, tarif_composante_gestion, tarif_composante_comptage,
  prix_composant_soutirage_hph, prix_composant_soutirage_hch, prix_composant_soutirage_hpe,
  prix_composant_soutirage_hce, prix_composant_soutirage_pte, date_debut) values
  ('BTSUPCU', 'P2', 100, 83, 6, 8, 5, 0.55, 3, '2023-08-01');
