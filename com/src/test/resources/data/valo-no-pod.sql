-- On top of valo-base.sql: the EDR names a PRM that has no delivery point.
update rating_edr set access_code = '00000000000000';
