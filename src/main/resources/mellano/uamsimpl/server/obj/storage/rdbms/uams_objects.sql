-- Object tables of the RDBMS object store that the free-OID repair (UamsFreeOIDConversion)
-- reads: UAMS_OBJECT holds one row per stored object, UAMS_FREE_OID the next free object id
-- (a single row). H2 runs this script when the JDBC URL of the shipped home opens the database
-- (INIT=RUNSCRIPT FROM 'classpath:...').
CREATE TABLE IF NOT EXISTS UAMS_OBJECT (
    OID BIGINT PRIMARY KEY,
    TYPE VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS UAMS_FREE_OID (
    OID BIGINT
);
