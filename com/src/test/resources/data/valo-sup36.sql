-- On top of valo-abo-four.sql: a C4 delivery point, rated by IbisAboFournisseurPfValoSUP36.
update pod_elec set prm_segment = 'C4';
