-- On top of valo-abo-four.sql: the flat fee starts after the EDR's days.
update ct_contracted_price_elements set cf_validity_start_date = '2024-02-01';
