-- On top of valo-base.sql: the subscribed power goes from 6 to 9 kVA on 16 January 2024.
update pod_elec set cf_values = '{"cf_pod_elec_puiss_souscrite_1":[{"long":6,"to":"2024-01-16"},{"long":9,"from":"2024-01-16"}],"cf_pod_elec_fta":[{"string":"BTINFCU4","from":"2020-01-01"}]}';
