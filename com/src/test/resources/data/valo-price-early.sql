-- On top of valo-abo-four.sql: the flat fee ends on 10 January 2024.
update ct_contracted_price_elements set cf_validity_end_date = '2024-01-10';
