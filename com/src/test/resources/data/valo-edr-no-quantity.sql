-- An EDR without quantity, on top of valo-base.sql.
update rating_edr set quantity = null;
