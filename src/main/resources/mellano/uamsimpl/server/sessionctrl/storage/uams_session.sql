-- Tables of the database session storages. H2 runs this script when the JDBC URL of the shipped
-- home opens the database (INIT=RUNSCRIPT FROM 'classpath:...').

-- BaseRdbmsSessionStorageModule and its async and retry variants. The inserts name no columns, so
-- the order matters. IDLE is the time of the last activity in ms; SESSION_OBJ the serialized
-- session; LOG_SID is ENABLED or DISABLED.
CREATE TABLE IF NOT EXISTS UAMS_SESSION (
    UAMS_SID VARCHAR(255) PRIMARY KEY,
    UAMS_UID VARCHAR(255),
    IDLE BIGINT,
    EXPIRATION BIGINT,
    CLIENT_HOST VARCHAR(255),
    ACCESS_HOST VARCHAR(255),
    LOG_SID VARCHAR(16),
    SESSION_OBJ BLOB
);

-- V8BaseRdbmsSessionStorageModule and V8RdbmsSessionReconnManagerModule (two tables, prefix SEC_).
CREATE TABLE IF NOT EXISTS SEC_SESSION (
    SESSION_ID VARCHAR(255) PRIMARY KEY,
    USER_ID VARCHAR(255),
    EXPIRATION BIGINT,
    CLIENT_HOST VARCHAR(255),
    ACCESS_HOST VARCHAR(255),
    STATUS VARCHAR(16),
    SER_DATA BLOB
);

CREATE TABLE IF NOT EXISTS SEC_SESSION_IDLE (
    SESSION_ID VARCHAR(255) PRIMARY KEY,
    IDLE BIGINT,
    REPLICATED VARCHAR(3)
);
