-- SplitInvoice: invoice types, a payment method and five rated transactions of billing account 3 in three
-- groups (parameter2 G1, G2 and none).
insert into billing_invoice_type (id, code) values (1, 'VEMS_COM'), (2, 'VEMS_CYCL'), (3, 'VEMS_MES'),
  (4, 'VEMS_RES'), (5, 'VEMS_MANUEL');
insert into ar_payment_method (id, payment_type, preferred, customer_account_id) values (1, 'CHECK', true, 2);
insert into billing_rated_transaction (id, code, parameter1, parameter2) values
  (1, 'RT_ABO', 'PLANIFIEE', 'G1'),
  (2, 'RT_CONSO', 'PLANIFIEE', 'G1'),
  (3, 'RT_MES', 'MES', 'G2'),
  (4, 'RT_RES', 'RES', 'G2'),
  (5, 'RT_CORR', 'CORRECTIF', null);
