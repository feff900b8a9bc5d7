-- Custom tables that the jobs read (the rows are the user's data).

-- SAP exports
-- ct_grid: per EIC grid code, the catalogue (emergency) code and the invoice information text.
CREATE TABLE ct_grid (code_eic VARCHAR(255), code_catalog VARCHAR(255), invoice_information VARCHAR(1000));
-- ct_legal_status: legal-status code (upper case) and its SAP code.
CREATE TABLE ct_legal_status (code VARCHAR(255), code_transco VARCHAR(255));
-- ct_concept_catalogue: billing-line concept per rated transaction code (and parameter3 in filterparam);
-- the lowest priorite wins. "Startdate" and "Enddate" in description are replaced with the line's dates.
CREATE TABLE ct_concept_catalogue (codeRt VARCHAR(255), filterparam VARCHAR(255), priorite BIGINT,
  value VARCHAR(255), groupe VARCHAR(255), unit VARCHAR(50), description VARCHAR(1000));
-- ct_offer_client_type: SAP offer per offer code and delivery point segment ('*' for every segment).
CREATE TABLE ct_offer_client_type (offer_ibis VARCHAR(255), segment_pod VARCHAR(50), offer_sap VARCHAR(255));

-- Rating
-- ct_valo_config: one row per profile (the EDR's parameter9, which some scripts switch). price_table is the rate
-- table; filters "col=key;col=key" keep the rows whose col holds the same text as key: an EDR field (parameter1 to
-- parameter9, accessCode) or a custom field of the delivery point or of the subscription over the period (so a
-- filtered column is text or BIGINT, not DECIMAL). date_from and date_to name the rate table's validity columns
-- (both days included, a null end is open); rounding and rounding_mode (HALF_UP, ...) round the scripts' divisions.
CREATE TABLE ct_valo_config (profile VARCHAR(50), price_table VARCHAR(100), filters VARCHAR(500),
  date_from VARCHAR(100), date_to VARCHAR(100), rounding INT, rounding_mode VARCHAR(20));
-- ct_contracted_price_elements: contracted prices by element type (ABO_FOUR, CONSO_FOUR, CAPA, CAPACITE,
-- SERVICE_CLIENT) and time of use (F_HP, F_HC, F_BASE, ...).
CREATE TABLE ct_contracted_price_elements (cf_price_element_type VARCHAR(50), cf_time_of_use VARCHAR(50),
  cf_price_value DECIMAL(20,8), cf_validity_start_date DATE, cf_validity_end_date DATE);
-- ct_turpe_abo: yearly TURPE subscription components by FTA (withdrawal per kVA: _bt for C5, _hph to _pte for
-- C4 to C2, tarif_composante_soutirage for the C5 CTA).
CREATE TABLE ct_turpe_abo (fta VARCHAR(50), code_prix VARCHAR(50), tarif_composante_gestion DECIMAL(20,8),
  tarif_composante_comptage DECIMAL(20,8), tarif_composante_soutirage DECIMAL(20,8),
  prix_composant_soutirage_bt DECIMAL(20,8), prix_composant_soutirage_hph DECIMAL(20,8),
  prix_composant_soutirage_hch DECIMAL(20,8), prix_composant_soutirage_hpe DECIMAL(20,8),
  prix_composant_soutirage_hce DECIMAL(20,8), prix_composant_soutirage_pte DECIMAL(20,8), date_debut DATE,
  date_fin DATE);
-- ct_turpe_conso: TURPE price per MWh by FTA and time class (the EDR's parameter3).
CREATE TABLE ct_turpe_conso (fta VARCHAR(50), classe_temporelle VARCHAR(50), prix_conso_mwh DECIMAL(20,8),
  date_debut DATE, date_fin DATE);
-- ct_cspe: CSPE (TICFE) price per MWh.
CREATE TABLE ct_cspe (prix_ticfe_mwh DECIMAL(20,8), date_debut DATE, date_fin DATE);
-- ct_tccfe: TCCFE price per MWh by voltage level (BTINF, BTSUP_HT) and INSEE code.
CREATE TABLE ct_tccfe (niveau_tension VARCHAR(50), code_insee VARCHAR(5), prix_tccfe_mwh DECIMAL(20,8),
  date_debut DATE, date_fin DATE);
-- ct_cee: CEE price per unit of consumption.
CREATE TABLE ct_cee (code_prix VARCHAR(50), cf_price_value DECIMAL(20,8), date_debut DATE, date_fin DATE);
-- tab_vems_cta: CTA coefficient by energy type (ELEC, ...) and CTA type (DIST, ...); the C5 CTA reads the ELEC DIST
-- rows. Its validity columns are read with the TURPE profile's config.
CREATE TABLE tab_vems_cta (coef_cta DECIMAL(20,8), type_energie VARCHAR(50), type_cta VARCHAR(50), date_debut DATE,
  date_fin DATE);
