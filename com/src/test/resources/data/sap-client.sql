-- ExportSapClient: accounts created on 2024-12-30: customer CUST2, billing account BA1 (now an alternative
-- recipient), customer accounts CA2 (alternative payer) and CA3 (not one); and the legal statuses.
insert into ct_legal_status (code, code_transco) values ('SAS', '5'), ('SARL', '6');
update account_entity set created = '2024-12-30 08:00:00',
  cf_values = '{"cf_ba_alternative_recipient":[{"boolean":true}],"cf_ba_sap_bp":[{"string":"BP003"}]}' where id = 3;
insert into account_entity (id, account_type, code, description, address1, address2, zip_code, city, mobile, email,
  vat_no, registration_no, status, created, updated, customer_id, cf_values) values
  (5, 'Customer', 'CUST2', 'Durand SAS', '5 avenue Foch', 'Bâtiment B', '69006', 'Lyon', '+33698765432',
   'contact@durand.example.org', 'FR12345678901', '12345678900012', 'ACTIVE', '2024-12-30 09:00:00',
   '2024-12-30 09:00:00', null, '{"cf_cus_legal_entity_type":[{"string":"sas"}],"cf_cus_sector":[{"string":"TERT"}],"cf_cus_class":[{"string":"02"}],"cf_cus_sap_bp":[{"string":"BP005"}],"cf_cus_ref_ext_2":[{"string":"MAG005"}],"cf_cus_gnl_code":[{"string":"GNL1"}],"cf_cus_code_naf":[{"string":"6201Z"}]}'),
  (6, 'CustomerAccount', 'CA2', 'Durand payeur', '5 avenue Foch', null, '69006', 'Lyon', null, null, null, null,
   'ACTIVE', '2024-12-30 09:00:00', '2024-12-30 09:00:00', 5, '{"cf_ca_alternative_payer":[{"boolean":true}],"cf_ca_sap_bp":[{"string":"BP006"}]}'),
  (7, 'CustomerAccount', 'CA3', 'Durand', '5 avenue Foch', null, '69006', 'Lyon', null, null, null, null,
   'ACTIVE', '2024-12-30 09:00:00', '2024-12-30 09:00:00', 5, '{"cf_ca_alternative_payer":[{"boolean":false}]}');
