-- CTA (IbisCtaInfValo, IbisCtaValo), on top of valo-abo-turpe-inf.sql or valo-abo-turpe.sql: coefficient 0.2.
insert into tab_vems_cta (coef_cta, type_energie, type_cta, date_debut) values (0.2, 'ELEC', 'DIST', '2023-01-01');
