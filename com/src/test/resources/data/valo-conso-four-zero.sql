-- On top of valo-conso-four.sql: the EDR has no quantity (0).
update rating_edr set quantity = 0;
