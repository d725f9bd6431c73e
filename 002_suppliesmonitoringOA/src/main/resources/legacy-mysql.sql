-- Таблица старого SqlExec (old.classes), MySQL/MariaDB: в неё пишет WalkerInSuppliesDTO
CREATE TABLE IF NOT EXISTS suppliesLog (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    devId BIGINT,
    type VARCHAR(16),
    color VARCHAR(128),
    val VARCHAR(32),
    description VARCHAR(1024),
    snSupp VARCHAR(128) DEFAULT '',
    timeInsert TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
