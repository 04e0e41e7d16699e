-- Tables of the JDBC log (JdbcLogModule, JdbcLogService), of its audit reader (JdbcLogAuditModule)
-- and of the database global log filter (LogGlobalFilterDBImpl). H2 runs this script when the
-- JDBC URL of the shipped home opens the database (INIT=RUNSCRIPT FROM 'classpath:...').

-- One row per event. PARTITION_NO is the month of the event (0 to 11); the other columns are the
-- fields of JdbcLogService, in its order, which is also the storage.scheme of the shipped home.
CREATE TABLE IF NOT EXISTS UAMS_LOG (
    PARTITION_NO INT,
    LOG_DATE BIGINT,
    BUNDLE VARCHAR(255),
    EVENT_ID INT,
    SEVERITY INT,
    FACILITY INT,
    HOST VARCHAR(255),
    PROCESS VARCHAR(255),
    SYSTEM_NAME VARCHAR(255),
    SESSION_ID VARCHAR(1024),
    C_UID VARCHAR(255),
    CS_USER VARCHAR(255),
    CS_DATA VARCHAR(4000)
);

-- Events that the database global log filter lets through: EVENT_ID is the bundle class name, a
-- dot and the event name; ISLOGGABLE 0 drops the event, any other value logs it.
CREATE TABLE IF NOT EXISTS UAMS_LOG_EVENT_FILTER (
    EVENT_ID VARCHAR(255) PRIMARY KEY,
    ISLOGGABLE SMALLINT
);
